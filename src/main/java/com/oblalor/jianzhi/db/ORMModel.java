/*
 * Gives subclasses a long _id field that maps to the column "_id".
 */
package com.oblalor.jianzhi.db;

/**
 * 此类不应该在项目中直接使用,而是应该你要使用数据库的地方直接继承就行了(就是当做自己类的一个变量 )
 */
public class ORMModel {

    @DBColumn(name = "_id")
    public long _id;
}
