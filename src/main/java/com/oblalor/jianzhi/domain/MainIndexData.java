/*
 * Index payload bundling a City, a token string and three lists, one of them Job entries. All
 * fields are private and reached only through plain accessors that store and return references as
 * given.
 */
package com.oblalor.jianzhi.domain;

import java.util.ArrayList;

public class MainIndexData {
    private City cityInfo;
    private String _token;
    private ArrayList<FocusImg> focus_imgs;
    private ArrayList<CaseList> case_list;
    private ArrayList<Job> post_list;

    public City getCityInfo() {
        return cityInfo;
    }

    public void setCityInfo(City cityInfo) {
        this.cityInfo = cityInfo;
    }

    /**
     * The accessor names keep the leading underscore: get_token and set_token.
     */
    public String get_token() {
        return _token;
    }

    public void set_token(String _token) {
        this._token = _token;
    }

    public ArrayList<FocusImg> getFocus_imgs() {
        return focus_imgs;
    }

    public void setFocus_imgs(ArrayList<FocusImg> focus_imgs) {
        this.focus_imgs = focus_imgs;
    }

    public ArrayList<CaseList> getCase_list() {
        return case_list;
    }

    public void setCase_list(ArrayList<CaseList> case_list) {
        this.case_list = case_list;
    }

    /**
     * Returns the stored list itself, so edits made through it change this object.
     */
    public ArrayList<Job> getPost_list() {
        return post_list;
    }

    public void setPost_list(ArrayList<Job> post_list) {
        this.post_list = post_list;
    }
}
