package com.oblalor.jianzhi.domain;

/**
 * A job category entry of the home screen: title, list query param and image.
 */
public class CaseList {
    /**
     * The class has getters only, so the app never changes these values.
     */
    private String title;
    private String param;
    private String image;

    public String getTitle() {
        return title;
    }

    public String getParam() {
        return param;
    }

    public String getImage() {
        return image;
    }
}
