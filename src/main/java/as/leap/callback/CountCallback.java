/*
 * Adapts the SDK's Integer result to done(int, e) by unboxing the count on the way.
 */
package as.leap.callback;

import as.leap.exception.LASException;

public abstract class CountCallback extends LASCallback<Integer> {

    public abstract void done(int count, LASException e);

    @Override
    public void internalDone(Integer count, LASException e) {
        done(count, e);
    }
}
