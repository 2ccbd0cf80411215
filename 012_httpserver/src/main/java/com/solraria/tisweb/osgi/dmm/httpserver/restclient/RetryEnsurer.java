/*
 * Wraps one resilience4j Retry that lives for the life of this instance, configured from string
 * properties for attempt limit and base backoff delay. A null or unparsable property falls back to
 * its default. The retry method reruns a function only when it throws RetryException; any other
 * exception propagates at once, and after the last attempt the RetryException itself is rethrown.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.restclient;

import io.github.resilience4j.core.IntervalFunction;
import io.github.resilience4j.retry.Retry;
import io.github.resilience4j.retry.RetryConfig;

import java.util.Optional;
import java.util.function.Function;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class RetryEnsurer {

    /**
     * Base wait in milliseconds for the exponential randomized backoff, so later waits grow from
     * 5000 with jitter.
     */
    private final static long RETRY_DELAY = 5000;
    /**
     * Counts the first call too, so 3 means at most two retries.
     */
    private final static int RETRIES_LIMIT = 3;

    private Retry retryEnsurer;

    public RetryEnsurer(String retryDelay, String retriesLimit) {
        RetryConfig retryConfig = RetryConfig.custom()
                .maxAttempts(getRetriesLimit(retriesLimit))
                .intervalFunction(IntervalFunction.ofExponentialRandomBackoff(getRetryDelay(retryDelay)))
                .retryExceptions(RetryException.class).build();
        retryEnsurer = Retry.of("retry ensurer", retryConfig);
    }

    public <T, R> R retry(Function<T, R> function, T data) {
        return Retry.decorateFunction(retryEnsurer, function).apply(data);
    }

    private long getRetryDelay(String retryDelay) {
        try {
            // Long.valueOf rejects "5s" or "" with NumberFormatException, so such input gives
            // 5000.
            return Optional.ofNullable(retryDelay)
                    .map(Long::valueOf).orElse(RETRY_DELAY);
        } catch (NumberFormatException exception) {
            log.warn("Could not parse retry delay property, default value {} will be used", RETRY_DELAY);
            return RETRY_DELAY;
        }
    }

    private int getRetriesLimit(String retriesLimit) {
        try {
            // For example "7" allows seven attempts, while "three" falls back to 3.
            return Optional.ofNullable(retriesLimit)
                    .map(Integer::valueOf).orElse(RETRIES_LIMIT);
        } catch (NumberFormatException exception) {
            log.warn("Could not parse retry limit property, default value {} will be used", RETRIES_LIMIT);
            return RETRIES_LIMIT;
        }
    }
}
