// Backend stand-in (see Backend.java): an error answer.
package stubs.backend;

/** A non-zero code and its message, answered in the envelope; data rides along where the app reads it. */
class ApiError extends RuntimeException {
    final int code;
    final Object data;

    ApiError(int code, String msg) {
        this(code, msg, null);
    }

    ApiError(int code, String msg, Object data) {
        super(msg);
        this.code = code;
        this.data = data;
    }
}
