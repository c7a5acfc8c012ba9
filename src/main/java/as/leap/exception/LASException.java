package as.leap.exception;

/**
 * An error of a request: the server's error code and message, or one of the codes below.
 */
public class LASException extends Exception {

    /**
     * These codes are set on the client side; any other code comes from the server's error reply.
     */
    public static final int CONNECTION_FAILED = 100;
    public static final int OBJECT_NOT_FOUND = 105;
    public static final int INVALID_JSON = 107;

    private final int code;

    public LASException(int code, String message) {
        super(message);
        this.code = code;
    }

    public LASException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
