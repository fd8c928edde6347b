/*
 * Plain data holder with public gender, user id, phone and age fields.
 */
package com.oblalor.jianzhi.domain;

public class User {

    public String gender;

    public String userId;

    public String phone;

    public int age;

}
