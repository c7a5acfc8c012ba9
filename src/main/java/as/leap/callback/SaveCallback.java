/*
 * Callback for saves, which carry no result: internalDone drops the Void and passes only the
 * error.
 */
package as.leap.callback;

import as.leap.exception.LASException;

public abstract class SaveCallback extends LASCallback<Void> {

    public abstract void done(LASException e);

    @Override
    public void internalDone(Void result, LASException e) {
        done(e);
    }
}
