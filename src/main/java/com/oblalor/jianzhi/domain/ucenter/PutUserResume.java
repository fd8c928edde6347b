package com.oblalor.jianzhi.domain.ucenter;

/**
 * Public fields for the resume sent to the server. The gender and at_school fields are int codes
 * and default to 0 when not set.
 */
public class PutUserResume {

    public String real_name;           // 真实姓名
    public int gender;                 // 性别
    public int at_school;              // 是否在读大学生
    public String school_name;         // 学校名字
    public String major;               // 专业
    public String certificate_num;     // 学生证书编号
    public String declaration;         // 个人宣言、评价
    public String tags;                // 个人标签
    public String account;             // 账号
    /**
     * The birth date and the enrolment date are plain strings; no date format is checked here.
     */
    public String birth_date;          // 出生日期
    public String enrol_date;          // 入学日期
    public String nick_name;           // 昵称
    public String logo;                // 头像url

}
