/*
 * Header helpers for the request classes. One turns Cache-Control and Expires into a cache entry;
 * the other picks the body charset from Content-Type.
 */
package com.oblalor.framework.net.volley.toolbox;

import com.oblalor.framework.net.volley.Cache;
import com.oblalor.framework.net.volley.NetworkResponse;

import java.util.Date;
import java.util.Map;

import org.apache.http.client.utils.DateUtils;

/**
 * 解析HTTP头的工具.
 */
public class HttpHeaderParser {

    /**
     * The cache entry of a response, fresh until Cache-Control max-age (or else Expires) runs
     * out; null when the answer may not be kept or names no freshness.
     */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();
        long expires = 0;
        String cacheControl = response.headers.get("Cache-Control");
        String expiresHeader = response.headers.get("Expires");
        if (cacheControl != null) {
            for (String token : cacheControl.split(",")) {
                token = token.trim();
                // These return null wherever they appear in the list, even after a max-age.
                if (token.equals("no-cache") || token.equals("no-store")) {
                    return null;
                } else if (token.startsWith("max-age=")) {
                    try {
                        // Example: "max-age=60" gives now + 60,000 ms. A later max-age token
                        // overrides an earlier one, and "max-age=0" sets expires to now, which the
                        // check below rejects.
                        expires = now + Long.parseLong(token.substring(8)) * 1000;
                    } catch (NumberFormatException e) {
                        return null;
                    }
                }
            }
        }
        // Expires is consulted only when no max-age was found; an unparsable date counts as none.
        if (expires == 0 && expiresHeader != null) {
            Date date = DateUtils.parseDate(expiresHeader);
            expires = date == null ? 0 : date.getTime();
        }
        // Covers both no freshness info (0) and times already past, such as those from a negative
        // max-age.
        if (expires <= now) {
            return null;
        }
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.ttl = expires;
        // Both limits get the same time, so soft and hard expiry coincide.
        entry.softTtl = expires;
        entry.responseHeaders = response.headers;
        return entry;
    }

    /**
     * The charset named in Content-Type, or defaultCharset.
     */
    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                // Example: "text/html; charset=UTF-8" gives the pair ["charset", "UTF-8"] and
                // returns "UTF-8" as written, quotes included if present; "charset=" splits into
                // one part and is skipped.
                String[] pair = param.trim().split("=");
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1];
                }
            }
        }
        return defaultCharset;
    }
}
