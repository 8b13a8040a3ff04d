/*
 * Sends one request over HttpURLConnection and returns the raw reply only for a 2xx status. A
 * socket timeout loops back and tries again under the request's RetryPolicy, which lengthens the
 * timeout each time and finally throws TimeoutError. Any other I/O failure becomes
 * NoConnectionError, and a non-2xx status becomes ServerError with the body attached.
 */
package cn.brisarex.http.toolbox;

import cn.brisarex.http.Network;
import cn.brisarex.http.NetworkResponse;
import cn.brisarex.http.NoConnectionError;
import cn.brisarex.http.Request;
import cn.brisarex.http.RetryPolicy;
import cn.brisarex.http.ServerError;
import cn.brisarex.http.TimeoutError;
import cn.brisarex.http.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

/**
 * 基于 HttpURLConnection 的 {@link Network}：超时和重试按请求的 {@link RetryPolicy}
 */
public class BasicNetwork implements Network {
    /** 请求方法，下标是 Request 的 method */
    private static final String[] METHODS = {"GET", "POST"};

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        // Each pass of this loop is one attempt; it ends by returning, or by an error that leaves
        // the method.
        while (true) {
            // The same policy object comes back on every pass, so its timeout has already grown
            // after each retry.
            RetryPolicy policy = request.getRetryPolicy();
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                connection.setConnectTimeout(policy.getCurrentTimeout());
                connection.setReadTimeout(policy.getCurrentTimeout());
                connection.setUseCaches(false);
                // Method 0 maps to GET and 1 to POST; any other value throws an index exception,
                // which RequestQueue wraps.
                connection.setRequestMethod(METHODS[request.getMethod()]);
                byte[] body = request.getBody();
                // Only a non-null body turns on output and sets Content-Type, so a GET sends
                // neither.
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", request.getBodyContentType());
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();
                }
                int statusCode = connection.getResponseCode();
                // -1 means the reply was not valid HTTP; throwing IOException turns this into
                // NoConnectionError.
                if (statusCode == -1) {
                    throw new IOException("No valid HTTP response");
                }
                // Case-insensitive ordering lets a lookup such as "Content-Type" match whatever
                // casing the server used.
                Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
                for (String name : connection.getHeaderFields().keySet()) {
                    // HttpURLConnection lists the status line under a null key, so that entry is
                    // skipped.
                    if (name != null) {
                        // For a header sent more than once, only the last value is kept, because
                        // that is what getHeaderField returns.
                        headers.put(name, connection.getHeaderField(name));
                    }
                }
                // Bodies for 4xx and 5xx replies come from the error stream, which may be null;
                // readBytes turns null into an empty array.
                InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
                NetworkResponse response = new NetworkResponse(statusCode, readBytes(in), headers);
                if (statusCode >= 200 && statusCode < 300) {
                    return response;
                } else {
                    // ServerError is not an IOException, so neither catch below handles it; it
                    // leaves the method with no retry, and 3xx replies end up here too.
                    throw new ServerError(response);
                }
            } catch (SocketTimeoutException e) {
                // Returns normally while retries remain, which loops for another attempt; once the
                // retries are used up it throws TimeoutError out of the method.
                policy.retry(new TimeoutError());
            } catch (IOException e) {
                // Other I/O failures, including a reply that is not valid HTTP, are never retried.
                throw new NoConnectionError(e);
            } finally {
                // Disconnects on every way out of an attempt: return, throw or retry.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * Reads the stream to its end in 4 KB chunks and returns an empty array for a null stream.
     */
    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            in.close();
        }
        return bytes.toByteArray();
    }
}
