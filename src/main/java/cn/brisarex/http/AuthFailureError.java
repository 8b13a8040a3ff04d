/*
 * An error for refused authentication that keeps the server response, so its status and body can
 * be read.
 */
package cn.brisarex.http;

/**
 * 身份验证失败（401/403）
 */
@SuppressWarnings("serial")
public class AuthFailureError extends VolleyError {
    public AuthFailureError(NetworkResponse response) {
        super(response);
    }
}
