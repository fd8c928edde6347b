/*
 * Read-only id and name of a resume tag. It has no setters, so values come only from
 * reflection-based filling.
 */
package com.oblalor.jianzhi.domain.ucenter;

/**
 * A resume tag.
 */
public class Tags {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
