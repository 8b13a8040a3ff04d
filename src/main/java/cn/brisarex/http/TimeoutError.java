package cn.brisarex.http;

/**
 * 请求超时错误
 */
@SuppressWarnings("serial")
public class TimeoutError extends VolleyError {
}
