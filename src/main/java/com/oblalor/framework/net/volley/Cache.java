package com.oblalor.framework.net.volley;

import java.util.Collections;
import java.util.Map;

public interface Cache {
    /**
     * 获取缓存条目
     *
     * @param key Cache main key.
     * @return 数据相应的cache项，未找到则返回null
     */
    public Entry get(String key);

    /**
     * 添加Cache条目.
     *
     * @param key   Cache main key.
     * @param entry Data to store and metadata for cache coherency, TTL, etc.
     */
    public void put(String key, Entry entry);

    /**
     * 删除缓存项
     */
    public void remove(String key);

    /**
     * 清空缓存.
     */
    public void clear();


    public void initialize();

    /**
     * Invalidates an entry in the cache.
     *
     * @param key        Cache key
     * @param fullExpire True to fully expire the entry, false to soft expire
     */
    public void invalidate(String key, boolean fullExpire);

    /**
     * Data and metadata for an entry returned by the cache.
     */
    public static class Entry {
        /**
         * The data returned from cache.
         */
        public byte[] data;

        /**
         * ETag for cache coherence.
         */
        public String etag;

        /**
         * Date of this response as reported by the server.
         */
        public long serverDate;

        /**
         * 此条目过期时间
         */
        public long ttl;

        /**
         * Soft TTL for this record. Unlike the TTL, if the soft TTL is past but the ttl is not,
         * the cached response can be returned to the client, but an asynchronous fetch should be
         * invoked to refresh the cache.
         */
        public long softTtl;

        /**
         * Immutable response headers as received from server; must be non-null.
         */
        public Map<String, String> responseHeaders = Collections.emptyMap();

        /**
         * 最后修改
         */
        public long lastModified;

        /**
         * 如果该Cache条目过期则返回true
         */
        public boolean isExpired() {
            // ttl is compared with System.currentTimeMillis(), so it is an absolute time in
            // milliseconds, not a duration. For example, ttl = now - 1 means expired.
            return this.ttl < System.currentTimeMillis();
        }

        /**
         * 如果soft TTL已过、需要刷新则返回true
         */
        public boolean refreshNeeded() {
            // Once softTtl has passed but ttl has not, the cached data may still be returned, but
            // it should be refreshed in the background.
            return this.softTtl < System.currentTimeMillis();
        }

    }
}
