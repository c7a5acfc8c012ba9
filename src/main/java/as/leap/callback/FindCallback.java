/*
 * Typed callback for list results: internalDone forwards the list and the error unchanged to done.
 */
package as.leap.callback;

import as.leap.exception.LASException;

import java.util.List;

public abstract class FindCallback<T> extends LASCallback<List<T>> {

    public abstract void done(List<T> objects, LASException e);

    @Override
    public void internalDone(List<T> objects, LASException e) {
        done(objects, e);
    }
}
