package com.oblalor.jianzhi.domain;

/**
 * A banner of the home screen: its image and the page it opens.
 */
public class FocusImg {
    /**
     * Read-only: the class has getters but no setters.
     */
    private String image;
    private String url;

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
