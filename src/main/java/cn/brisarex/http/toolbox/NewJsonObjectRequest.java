/*
 * Sends an optional JSON string body and parses the reply as a JSON object. The reply is decoded
 * as UTF-8, and an empty reply yields an empty object. The cache entry comes from the response
 * headers.
 */
package cn.brisarex.http.toolbox;

import cn.brisarex.http.NetworkResponse;
import cn.brisarex.http.ParseError;
import cn.brisarex.http.Response;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送json请求
 */
public class NewJsonObjectRequest extends JsonRequest<JSONObject> {

    /**
     * 创建一个新的请求
     * @param method
     * @param url
     * @param jsonRequestStr
     * @param listener
     * @param errorListener
     */
    public NewJsonObjectRequest(int method, String url, String jsonRequestStr,
                                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        // jsonRequestStr must be non-null because equals is called on it; an empty string is sent
        // as no body.
        super(method, url, jsonRequestStr.equals("") ? null : jsonRequestStr, listener,
                errorListener);

    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The response charset header is ignored here, unlike JsonArrayRequest.
            String jsonString = new String(response.data, "utf-8" );
            // A blank reply becomes an empty JSONObject instead of a parse error.
            if (jsonString == null || "".equals(jsonString.trim())) {
                jsonString = "{}";
            }
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both failure kinds reach the error listener as ParseError.
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
