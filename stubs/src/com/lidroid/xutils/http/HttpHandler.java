/* Stand-in for xUtils 2's HttpHandler (not served here): lets a running transfer be cancelled. */
package com.lidroid.xutils.http;

public class HttpHandler<T> {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
