/*
 * Error record with an int code, a name and a message.
 */
package com.oblalor.jianzhi.domain;

public class ServerError {
	public int code;
	public String name;
	public String message;

}
