// Stand-in for the platform's business exception: a message shown to the user.
package kd.bos.exception;

public class KDBizException extends KDException {

    public KDBizException(String message) {
        super(message, null, null);
    }

    public KDBizException(Throwable cause, ErrorCode errorCode) {
        super(text(errorCode), cause, errorCode);
    }

    public KDBizException(ErrorCode errorCode, Object... args) {
        super(text(errorCode, args), null, errorCode);
    }
}
