package connector.common.http.exception;

/**
 * An HTTP request answered with an error status; {@link #getErrorCode()} is that status.
 */
public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public HttpException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
