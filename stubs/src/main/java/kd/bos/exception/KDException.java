// Stand-in for the platform's unchecked base exception carrying an error code.
package kd.bos.exception;

public class KDException extends RuntimeException {

    private final ErrorCode errorCode;

    public KDException(ErrorCode errorCode, Object... args) {
        this(null, errorCode, args);
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(text(errorCode, args), cause);
        this.errorCode = errorCode;
    }

    protected KDException(String message, Throwable cause, ErrorCode errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    static String text(ErrorCode code, Object... args) {
        if (code == null || code.getMessage() == null) {
            return code == null ? null : code.getCode();
        }
        if (args == null || args.length == 0) {
            return code.getMessage();
        }
        try {
            return String.format(code.getMessage(), args);
        } catch (RuntimeException e) {
            return code.getMessage();
        }
    }
}
