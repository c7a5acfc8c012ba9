// Stand-in for android.support.v4.util.Pair of the Android support library, which the registry
// does not serve at a version that has it: a pair of two values, as the library's code uses it.
package android.support.v4.util;

/**
 * Unlike the library's Pair, this has no equals or hashCode, so pairs compare by identity.
 */
public class Pair<F, S> {
    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
