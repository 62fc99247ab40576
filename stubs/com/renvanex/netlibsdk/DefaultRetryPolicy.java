/*
 * Replacement for the maker's network library (netlibsdk): how long to wait and how often to retry.
 * Each retry waits the timeout grown by the backoff multiplier.
 */
package com.renvanex.netlibsdk;

public class DefaultRetryPolicy {
    final int timeoutMs;
    final int maxRetries;
    final float backoffMultiplier;

    public DefaultRetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }
}
