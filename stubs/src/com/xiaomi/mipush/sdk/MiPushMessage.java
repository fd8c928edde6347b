// Stand-in for Xiaomi push's MiPushMessage: a pushed message (id, title, content).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * This stub keeps only id, title and content; Xiaomi's MiPushMessage also carries description,
 * extras and more.
 */
public class MiPushMessage implements Serializable {
    private String mMessageId;
    private String mTitle;
    private String mContent;

    public String getMessageId() {
        return mMessageId;
    }

    public void setMessageId(String messageId) {
        mMessageId = messageId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }
}
