/*
 * A request whose result is the body decoded as a string in the response's charset and handed to a
 * listener.
 */
package cn.brisarex.http.toolbox;

import cn.brisarex.http.NetworkResponse;
import cn.brisarex.http.ParseError;
import cn.brisarex.http.Request;
import cn.brisarex.http.Response;

import java.io.UnsupportedEncodingException;

/**
 * 以字符串返回回应体的请求，按 Content-Type 的 charset 解码
 */
public class StringRequest extends Request<String> {
    private final Response.Listener<String> listener;

    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from Content-Type and defaults to ISO-8859-1, so "text/plain;
            // charset=utf-8" decodes as UTF-8.
            String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name makes the String constructor throw, and this is reported as
            // a ParseError rather than an uncaught exception.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        // A null listener drops the result.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
