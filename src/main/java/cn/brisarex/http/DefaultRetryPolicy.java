/*
 * Tracks the timeout and retry count for one request. Each call to retry counts one attempt and
 * lengthens the timeout, and it rethrows the given error once the retries run out.
 */
package cn.brisarex.http;

/**
 * 默认重试策略：每次重试超时乘以 (1 + backoffMultiplier)
 */
public class DefaultRetryPolicy implements RetryPolicy {
    private int currentTimeoutMs;
    private int currentRetryCount;
    private final int maxNumRetries;
    private final float backoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.currentTimeoutMs = initialTimeoutMs;
        this.maxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return currentRetryCount;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        currentRetryCount++;
        // With a 2500 ms start and multiplier 1, the timeout becomes 5000 and then 10000. It grows
        // even on the call that then throws.
        currentTimeoutMs += (int) (currentTimeoutMs * backoffMultiplier);
        // With maxNumRetries 1, the first retry returns normally and the second one throws.
        if (currentRetryCount > maxNumRetries) {
            throw error;
        }
    }
}
