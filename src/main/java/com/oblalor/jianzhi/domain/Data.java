package com.oblalor.jianzhi.domain;

/**
 * 定义基础文件
 * 
 */
public class Data {
}
