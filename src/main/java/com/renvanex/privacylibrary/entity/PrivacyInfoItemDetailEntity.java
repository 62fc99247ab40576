package com.renvanex.privacylibrary.entity;

/**
 * A titled value; content is a string or, from JSON, a list of strings.
 */
public class PrivacyInfoItemDetailEntity {
    private String title;
    /**
     * Typed Object because it holds either a String or a list; callers must check the type before
     * casting.
     */
    private Object content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }
}
