// Replacement for the tax base module's service result: success flag, data and message.
package kd.taxc.bdtaxr.common.dto;

public class TaxResult<T> {
    private boolean success;
    private T data;
    private String message;

    public TaxResult() {
    }

    public TaxResult(boolean success, T data, String message) {
        this.success = success;
        this.data = data;
        this.message = message;
    }

    public static <T> TaxResult<T> success(T data) {
        return new TaxResult<>(true, data, null);
    }

    public static <T> TaxResult<T> fail(String message) {
        return new TaxResult<>(false, null, message);
    }

    /** A failed result; data may carry an empty default so callers can stream it safely. */
    public static <T> TaxResult<T> fail(String message, T data) {
        return new TaxResult<>(false, data, message);
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
