/*
 * The base for requests that send raw bytes as application/octet-stream and hand the parsed result
 * to a listener; subclasses supply the parsing.
 */
package cn.brisarex.http.toolbox;

import cn.brisarex.http.Request;
import cn.brisarex.http.Response;

/**
 * 以字节数据（如文件）为请求体的请求的基类，子类解析回应
 */
public abstract class ByteRequest<T> extends Request<T> {
    private final Response.Listener<T> listener;
    private final byte[] body;

    public ByteRequest(int method, String url, byte[] body, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.body = body;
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
        return "application/octet-stream";
    }

    @Override
    public byte[] getBody() {
        // The array is sent exactly as given, and a null array sends no body.
        return body;
    }
}
