/*
 * Runs requests on four dispatcher threads that take from one priority queue. add registers a
 * request in mCurrentRequests, numbers it and queues it. Each dispatcher answers from the cache or
 * the network, parses the answer, and hands the result to ExecutorDelivery, whose finish on the
 * main thread removes the request from mCurrentRequests. cancelAll and onPause only mark requests
 * as cancelled; start must run before queued requests are served.
 */
package com.oblalor.framework.net.volley;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 请求队列: dispatcher threads take requests by priority, answer a GET from the cache while its
 * entry is fresh, else from the network (storing the answer when it may be cached), and deliver
 * the result on the main thread.
 */
public class RequestQueue {
    private static final int DEFAULT_NETWORK_THREAD_POOL_SIZE = 4;

    private final AtomicInteger mSequenceGenerator = new AtomicInteger();
    /**
     * Requests added and not yet finished, guarded by the set's own monitor; cancelAll and onPause
     * walk it.
     */
    private final Set<Request<?>> mCurrentRequests = new HashSet<Request<?>>();
    private final PriorityBlockingQueue<Request<?>> mQueue = new PriorityBlockingQueue<Request<?>>();
    private final Cache mCache;
    private final Network mNetwork;
    private final ResponseDelivery mDelivery;
    /**
     * Empty at first, so the stop() inside the first start() interrupts nothing.
     */
    private Thread[] mDispatchers = new Thread[0];

    public RequestQueue(Cache cache, Network network) {
        mCache = cache;
        mNetwork = network;
        mDelivery = new ExecutorDelivery();
    }

    /**
     * 启动队列的分发线程 (stopping any running ones first).
     */
    public void start() {
        stop();
        mCache.initialize();
        mDispatchers = new Thread[DEFAULT_NETWORK_THREAD_POOL_SIZE];
        for (int i = 0; i < mDispatchers.length; i++) {
            mDispatchers[i] = new Thread("volley-dispatcher-" + i) {
                @Override
                public void run() {
                    // stop() ends a thread waiting in take() through InterruptedException; a
                    // thread inside dispatch is checked here again once dispatch returns.
                    while (!isInterrupted()) {
                        try {
                            dispatch(mQueue.take());
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            };
            mDispatchers[i].start();
        }
    }

    public void stop() {
        for (Thread dispatcher : mDispatchers) {
            dispatcher.interrupt();
        }
    }

    private void dispatch(Request<?> request) {
        // Cancelled before sending: finished without any listener being called.
        if (request.isCanceled()) {
            request.finish();
            return;
        }
        boolean cacheable = request.shouldCache() && request.getMethod() == Request.Method.GET;
        try {
            Cache.Entry entry = cacheable ? mCache.get(request.getCacheKey()) : null;
            // A stored but expired entry counts as a miss and goes to the network.
            boolean hit = entry != null && !entry.isExpired();
            // A hit is dressed as a 200 answer with notModified true, so parseNetworkResponse
            // handles cached and network data alike.
            NetworkResponse networkResponse = hit
                    ? new NetworkResponse(200, entry.data, entry.responseHeaders, true)
                    : mNetwork.performRequest(request);
            Response<?> response = request.parseNetworkResponse(networkResponse);
            // Only network answers are stored, and only when the parse produced a cache entry.
            if (cacheable && !hit && response.cacheEntry != null) {
                mCache.put(request.getCacheKey(), response.cacheEntry);
            }
            mDelivery.postResponse(request, response);
        } catch (VolleyError error) {
            mDelivery.postError(request, error);
        } catch (RuntimeException e) {
            // Other runtime failures from the cache, network or parse are wrapped so the error
            // listener still hears of them.
            mDelivery.postError(request, new VolleyError(e));
        }
    }

    public <T> Request<T> add(Request<T> request) {
        request.setRequestQueue(this);
        synchronized (mCurrentRequests) {
            mCurrentRequests.add(request);
        }
        // The sequence is set before the queue insert because PriorityBlockingQueue compares on
        // add and compareTo needs it.
        request.setSequence(mSequenceGenerator.incrementAndGet());
        mQueue.add(request);
        return request;
    }

    /**
     * 取消所有带此tag的请求.
     */
    public void cancelAll(Object tag) {
        synchronized (mCurrentRequests) {
            for (Request<?> request : mCurrentRequests) {
                // Requests with no tag never match; tag itself must be non-null.
                if (tag.equals(request.getTag())) {
                    request.cancel();
                }
            }
        }
    }

    /**
     * Cancels the requests still waiting in the queue; with forcePause, also those being sent.
     */
    public void onPause(boolean forcePause) {
        synchronized (mCurrentRequests) {
            for (Request<?> request : mCurrentRequests) {
                // A request still in mQueue has not been taken by a dispatcher. Once taken, only
                // forcePause cancels it, and it is then still sent but not delivered.
                if (forcePause || mQueue.contains(request)) {
                    request.cancel();
                }
            }
        }
    }

    void finish(Request<?> request) {
        synchronized (mCurrentRequests) {
            mCurrentRequests.remove(request);
        }
    }
}
