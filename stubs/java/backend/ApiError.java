package backend;

/**
 * Part of the server stand-in (see BackendServer): an error answer, sent as the envelope's code and message.
 */
public class ApiError extends Exception {
    final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }

    public static ApiError badRequest(String message) {
        return new ApiError(BackendServer.CODE_BAD_REQUEST, message);
    }
}
