/*
 * Marks a class with the name of its database table, and the mark stays readable through
 * reflection at runtime.
 */
package com.oblalor.jianzhi.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DBTable {
    String name();
}
