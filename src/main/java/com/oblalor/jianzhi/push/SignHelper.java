/*
 * Computes a request signature from parameters. It merges the GET parameters, the POST parameters
 * and any query string parsed from the URL into one map. It writes that map as sorted key=value
 * pairs with URL-encoded values, then hashes the result twice with constants mixed in. The
 * fromPushSDK flag picks which constants are used.
 */
package com.oblalor.jianzhi.push;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SignHelper {

    /**
     * These constants are only mixed into the hash input; they are never sent as parameters.
     */
    private static final String TOKEN = "SIGN_TOKEN_PLACEHOLDER";
    private static final String SEED = "SIGN_SEED_PLACEHOLDER";
    private static final String SEED1 = "SIGN_SEED1_PLACEHOLDER";

    /**
     * @param fromPushSDK 是否来自于推送SDK团队
     */
    public static String getTokens(String url, Map<String, String> getParams,
            Map<String, String> postParams, boolean fromPushSDK) {
        String tokens = "1=1";

        HashMap<String, String> tParams = new HashMap<String, String>();

        // On a duplicate key the POST value replaces the GET value, and a value from the URL query
        // then replaces both.
        tParams.putAll(getParams);
        tParams.putAll(postParams);

        /**
         * 将含有的 ？ 的url中的参数，转成 map
         */

        if (!TextUtils.isEmpty(url)) {
            // The "?" must come after at least one character, so a URL that starts with "?" is not
            // parsed.
            if (url.indexOf("?") > 0) {
                int start = url.indexOf("?") + 1;
                String infosub = url.substring(start,
                        url.length());
                // A query without "=" adds nothing to the map.
                if (infosub.contains("=")) {
                    String[] pairs;
                    if (infosub.contains("&")) {
                        pairs = infosub.split("&");
                        for (int j = 0, s = pairs.length; j < s; j++) {
                            // Only a pair with exactly one "=" keeps its value: "a=b" gives a→b,
                            // while "a=" and "a=b=c" both store a with "". Query values are stored
                            // without decoding.
                            if (pairs[j].split("=").length == 2) {
                                tParams.put(pairs[j].split("=")[0],
                                        pairs[j].split("=")[1]);
                            } else {
                                tParams.put(pairs[j].split("=")[0], "");
                            }
                        }
                    } else {
                        if (infosub.split("=").length == 2) {
                            tParams.put(infosub.split("=")[0],
                                    infosub.split("=")[1]);
                        } else {
                            tParams.put(infosub.split("=")[0], "");
                        }
                    }
                }
            }
        }
        // An empty map gives "", which is replaced by "1=1" before hashing.
        tokens = getEncodeString(tParams);
        if (TextUtils.isEmpty(tokens)) {
            tokens = "1=1";
        }

        // With fromPushSDK true the result is md5s(md5s(params + SEED) + SEED1); otherwise TOKEN
        // is used in both places.
        if (fromPushSDK) {
            tokens = tokens + SEED;
            tokens = Md5.md5s(Md5.md5s(tokens) + SEED1);
        } else {
            tokens = tokens + TOKEN;
            tokens = Md5.md5s(Md5.md5s(tokens) + TOKEN);
        }

        return tokens;
    }

    /**
     * 按键名排序后拼接成 key=value 形式，值经 URL 编码
     */
    private static String getEncodeString(HashMap<String, String> params) {
        Iterator<String> keys = params.keySet().iterator();
        ArrayList<String> sortedKeys = new ArrayList<String>();
        while (keys.hasNext()) {
            sortedKeys.add(keys.next());
        }
        // Keys sort in natural String order, which puts uppercase letters before lowercase ones,
        // so "AppID" comes before "Platform".
        Collections.sort(sortedKeys);
        StringBuffer sb = new StringBuffer();

        // Pairs are joined with no separator between them, so {a: "x y", b: "2"} gives "a=xyb=2".
        for (int j = 0; j < sortedKeys.size(); j++) {
            String key = sortedKeys.get(j);
            sb.append(key);
            sb.append("=");
            String v = null;
            try {
                // Spaces, newlines and tabs are removed before encoding, and "*", which URLEncoder
                // leaves as it is, is then turned into %2A.
                v = URLEncoder
                        .encode(params.get(key).replaceAll(" ", "")
                                .replaceAll("\n", "").replaceAll("\t", ""),
                                "UTF-8");
                v = v.replaceAll("\\*", "%2A");
                
            } catch (UnsupportedEncodingException | NullPointerException e) {
            }
            // A null value makes the encode throw; v stays null, and StringBuffer appends it as
            // the text "null".
            sb.append(v);
        }
        return sb.toString();
    }

}
