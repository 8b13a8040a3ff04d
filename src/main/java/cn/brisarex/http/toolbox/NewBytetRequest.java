/*
 * Sends a byte array as the request body and parses the reply as a JSON object. The reply is
 * always decoded as UTF-8. An empty or whitespace-only reply counts as success with an empty
 * object.
 */
package cn.brisarex.http.toolbox;

import cn.brisarex.http.NetworkResponse;
import cn.brisarex.http.ParseError;
import cn.brisarex.http.Response;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送字节数据请求，返回json
 */
public class NewBytetRequest extends ByteRequest<JSONObject> {

    /**
     * 创建一个新的请求
     * @param method
     * @param url
     * @param fileBytes
     * @param listener
     * @param errorListener
     */
    public NewBytetRequest(int method, String url, byte[] fileBytes, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // ByteRequest handles sending fileBytes.
        super(method, url, fileBytes, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // UTF-8 is used whatever charset the headers declare.
            String jsonString = new String(response.data, "utf-8" );
            // An empty or whitespace-only body becomes "{}", so it yields an empty JSONObject, not
            // a ParseError.
            if (jsonString == null || "".equals(jsonString.trim())) {
                jsonString = "{}";
            }
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Decoding and JSON syntax failures are both reported as ParseError.
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
