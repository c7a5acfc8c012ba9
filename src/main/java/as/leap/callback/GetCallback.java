/*
 * Typed callback for a single object: internalDone forwards the object and the error to done.
 */
package as.leap.callback;

import as.leap.exception.LASException;

public abstract class GetCallback<T> extends LASCallback<T> {

    public abstract void done(T object, LASException e);

    @Override
    public void internalDone(T object, LASException e) {
        done(object, e);
    }
}
