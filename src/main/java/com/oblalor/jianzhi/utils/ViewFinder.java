package com.oblalor.jianzhi.utils;

public class ViewFinder {

}
