/*
 * Posts each result to the main looper, where it goes to the request's listener or error listener;
 * then the request is finished and an optional runnable runs.
 */
package com.oblalor.framework.net.volley;

import android.os.Handler;
import android.os.Looper;

/**
 * Delivers responses and errors on the main thread; a request cancelled by then gets neither.
 */
public class ExecutorDelivery implements ResponseDelivery {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void postResponse(Request<?> request, Response<?> response) {
        postResponse(request, response, null);
    }

    @Override
    public void postResponse(final Request<?> request, final Response<?> response, final Runnable runnable) {
        mHandler.post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                if (!request.isCanceled()) {
                    if (response.isSuccess()) {
                        ((Request<Object>) request).deliverResponse(response.result);
                    } else {
                        request.deliverError(response.error);
                    }
                }
                // Runs for cancelled requests too, so a request added to a queue leaves its
                // current set even when cancelled.
                request.finish();
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    @Override
    public void postError(Request<?> request, VolleyError error) {
        // An error is wrapped as a failed Response and takes the same path.
        postResponse(request, Response.error(error), null);
    }
}
