/*
 * Base class for the SDK tests. Before each test it starts a new HTTP server on a free local port
 * and initialises the SDK against it, and after the test it stops the server, so no data carries
 * from one test to the next. Callbacks are delivered on the Robolectric main looper, so await
 * drains that looper in a polling loop, and Reply records what a callback received.
 */
package as.leap;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import apistub.ApiServer;
import as.leap.callback.FindCallback;
import as.leap.callback.GetCallback;
import as.leap.callback.SaveCallback;
import as.leap.exception.LASException;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the API stand-in and initialises the SDK against it, as a host app does at its start.
 */
public abstract class WithServer {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // The server must start first, because url() reads the port it bound.
        server = ApiServer.start();
        LASConfig.initialize(RuntimeEnvironment.getApplication(), "test-app", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs what is due on the main looper, such as the work of a click. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, where replies are delivered, until the condition holds.
     */
    public static void await(BooleanSupplier condition) {
        await(condition, 10000);
    }

    /**
     * The condition is checked before the deadline, so a condition that already holds returns at
     * once. Otherwise each round fails once the timeout has passed, runs the due looper work, then
     * sleeps 5 ms so the server's threads can answer.
     */
    public static void await(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What a callback was given. */
    public static final class Reply<T> {
        public boolean done;
        public T value;
        public LASException error;

        /**
         * value and error are stored before done, so an await that finishes sees both; tests check
         * error for a failed call.
         */
        void set(T value, LASException error) {
            this.value = value;
            this.error = error;
            done = true;
        }

        public T await() {
            WithServer.await(() -> done);
            return value;
        }

        /**
         * E is independent of T, so the list is cast unchecked, and callers must choose T as
         * List<E>.
         */
        public <E> FindCallback<E> find() {
            return new FindCallback<E>() {
                @SuppressWarnings("unchecked")
                @Override
                public void done(List<E> objects, LASException e) {
                    set((T) objects, e);
                }
            };
        }

        public GetCallback<T> get() {
            return new GetCallback<T>() {
                @Override
                public void done(T object, LASException e) {
                    set(object, e);
                }
            };
        }

        public SaveCallback save() {
            return new SaveCallback() {
                @Override
                public void done(LASException e) {
                    set(null, e);
                }
            };
        }
    }
}
