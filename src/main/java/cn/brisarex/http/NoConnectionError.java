/*
 * Network error raised when no connection can be made, optionally wrapping the cause.
 */
package cn.brisarex.http;

/**
 * 无连接错误
 */
public class NoConnectionError extends NetworkError {
    public NoConnectionError() {
        super();
    }

    public NoConnectionError(Throwable reason) {
        super(reason);
    }
}
