/*
 * VolleyError for an error response from the server, optionally carrying that NetworkResponse.
 */
package cn.brisarex.http;

/**
 * 服务器响应错误的异常。ServerError
 */
@SuppressWarnings("serial")
public class ServerError extends VolleyError {
    public ServerError(NetworkResponse response) {
        super(response);
    }

    public ServerError() {
        super();
    }
}
