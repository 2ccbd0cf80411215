/*
 * Runs a Callable and, if it throws, calls it again with a linearly growing pause until it
 * succeeds or the attempt limit is reached. If all attempts fail, it rethrows the first exception.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.core;

import java.util.concurrent.Callable;

public class RetryOperation<T> {

    private final int maxRetryTry;

    private final int initialInterval;

    private Exception exception;

    public RetryOperation(final int maxRetryTry, final int initialInterval) {
        this.maxRetryTry = maxRetryTry;
        this.initialInterval = initialInterval;
    }

    public T runProcess(Callable<T> function) throws Exception {
        try {
            return function.call();
        } catch (Exception ex) {
            exception = ex;
            return retryProcess(function);
        }
    }

    /**
     * With maxRetryTry 10 there are up to 9 more calls, waiting initialInterval × 1 … × 9 before
     * each. A limit of 1 or less throws at once.
     */
    private T retryProcess(Callable<T> function) throws Exception {
        long actualRetryCounter = 1;
        while (actualRetryCounter < maxRetryTry) {
            //linearly growing backOff
            Thread.sleep(initialInterval * actualRetryCounter);
            try {
                return function.call();
            } catch (Exception exc) {
                actualRetryCounter++;
            }
        }
        throw exception;
    }
}
