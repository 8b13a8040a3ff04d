/*
 * An error raised when a response body cannot be turned into the request's result type.
 */
package cn.brisarex.http;

/**
 * 回应解析错误
 */
@SuppressWarnings("serial")
public class ParseError extends VolleyError {
    public ParseError(NetworkResponse response) {
        super(response);
    }

    public ParseError(Throwable cause) {
        super(cause);
    }
}
