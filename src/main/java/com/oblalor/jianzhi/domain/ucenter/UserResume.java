/*
 * Read-only holder of the resume fields, named after the server's snake-case keys with matching
 * getters. Gender and school status each come twice: as a code (gender, at_school) and as display
 * text (gender_str, at_school_str). No code here maps one to the other. With no setters, fields
 * are filled only by reflection-based parsing and otherwise stay null or 0.
 */
package com.oblalor.jianzhi.domain.ucenter;

import java.util.ArrayList;

/**
 * The resume as the server sends it: the user's tags in tags, the tags to choose from in tags_list.
 */
public class UserResume {
    private String real_name;
    private int gender;
    private String gender_str;
    private int at_school;
    private String at_school_str;
    private String school_name;
    private String major;
    private String certificate_num;
    private String declaration;
    /**
     * Both lists are handed out as is, not copied, so a caller that changes one changes this
     * object.
     */
    private ArrayList<Tags> tags;
    private ArrayList<Tags> tags_list;
    private String account;
    private String birth_date;
    /**
     * enrol_date is an int while birth_date is a String, so the two dates need different handling.
     */
    private int enrol_date;
    private String nick_name;
    private String logo;

    public String getReal_name() {
        return real_name;
    }

    public int getGender() {
        return gender;
    }

    public String getGender_str() {
        return gender_str;
    }

    public int getAt_school() {
        return at_school;
    }

    public String getAt_school_str() {
        return at_school_str;
    }

    public String getSchool_name() {
        return school_name;
    }

    public String getMajor() {
        return major;
    }

    public String getCertificate_num() {
        return certificate_num;
    }

    public String getDeclaration() {
        return declaration;
    }

    public ArrayList<Tags> getTags() {
        return tags;
    }

    public ArrayList<Tags> getTags_list() {
        return tags_list;
    }

    public String getAccount() {
        return account;
    }

    public String getBirth_date() {
        return birth_date;
    }

    public int getEnrol_date() {
        return enrol_date;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getLogo() {
        return logo;
    }
}
