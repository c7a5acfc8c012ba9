package as.leap.callback;

import as.leap.exception.LASException;

/**
 * Base of every callback: the SDK hands a result or an error to internalDone, which passes it on
 * to the typed done method of the subclass.
 */
public abstract class LASCallback<T> {

    /**
     * Called with a null error on success, or with the error on failure.
     */
    public abstract void internalDone(T result, LASException e);
}
