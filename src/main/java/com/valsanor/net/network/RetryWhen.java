/*
 * Supplies the retry rule for retryWhen. Each error on the error stream is mapped either to a
 * timer, which makes the source resubscribe after the delay, or to an error, which ends the
 * stream.
 */
package com.valsanor.net.network;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * For retryWhen: resubscribes after each error, delayMs later, at most maxRetries times; the
 * error after that is passed on.
 */
public class RetryWhen implements Function<Observable<Throwable>, ObservableSource<?>> {
    private final int maxRetries;
    private final int delayMs;
    /**
     * This count is never reset, so one instance allows maxRetries retries in total across
     * everything it is used for.
     */
    private int retryCount;

    public RetryWhen(int maxRetries, int delayMs) {
        this.maxRetries = maxRetries;
        this.delayMs = delayMs;
    }

    @Override
    public ObservableSource<?> apply(Observable<Throwable> errors) {
        return errors.flatMap(new Function<Throwable, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Throwable throwable) {
                if (++retryCount <= maxRetries) {
                    return Observable.timer(delayMs, TimeUnit.MILLISECONDS);
                }
                return Observable.error(throwable);
            }
        });
    }
}
