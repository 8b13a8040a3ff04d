/*
 * The base for requests that send a JSON string as a UTF-8 body and hand the parsed result to a
 * listener; subclasses supply the parsing.
 */
package cn.brisarex.http.toolbox;

import cn.brisarex.http.Request;
import cn.brisarex.http.Response;

import java.nio.charset.Charset;

/**
 * 以 JSON 字符串为请求体的请求的基类，子类解析回应
 */
public abstract class JsonRequest<T> extends Request<T> {
    private final Response.Listener<T> listener;
    private final String requestBody;

    public JsonRequest(int method, String url, String requestBody, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.requestBody = requestBody;
    }

    @Override
    protected void deliverResponse(T response) {
        // A null listener drops the result.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // The string is encoded again on every call, and a null string sends no body.
        // Charset.forName avoids the checked exception that getBytes with a charset name would
        // throw.
        return requestBody == null ? null : requestBody.getBytes(Charset.forName("UTF-8"));
    }
}
