package com.oblalor.jianzhi.service;

/**
 * 该类所有的serice接口父类
 *
 */
public interface BaseService {

}
