/*
 * Request whose response body is parsed as a JSON array. The charset and cache entry both come
 * from the response headers. Parse failures become error responses instead of exceptions.
 */
package cn.brisarex.http.toolbox;

import cn.brisarex.http.NetworkResponse;
import cn.brisarex.http.ParseError;
import cn.brisarex.http.Response;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 请求的基类读则jsonarray回应一个JSON主体。
 */
public class JsonArrayRequest extends JsonRequest<JSONArray> {
    /**
     * 创建一个新的请求。
     */
    public JsonArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // Passes method code 0 and no request body to JsonRequest.
        super(0, url, null, listener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in the response headers, not a fixed one.
            String jsonString =
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The cache entry built from the headers travels with the result.
            return Response.success(new JSONArray(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset and malformed JSON both become ParseError.
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
