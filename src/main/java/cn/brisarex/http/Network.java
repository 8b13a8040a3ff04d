/*
 * Contract for running one Request and returning its raw NetworkResponse, failing with a
 * VolleyError.
 */
package cn.brisarex.http;

/**
 * 网络接口
 */
public interface Network {
    public NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
