package cn.brisarex.http;

/**
 * 为请求提供重试策略。
 */
public interface RetryPolicy {

    /**
     * 返回当前重试超时。
     */
    public int getCurrentTimeout();

    /**
     * 返回当前重试次数。
     */
    public int getCurrentRetryCount();

    /**
     * 通知失败与给定的{@link VolleyError}尝试重试。
     * @param error 导致本次失败的错误
     * @throws VolleyError 不再重试时抛出。
     */
    public void retry(VolleyError error) throws VolleyError;
}
