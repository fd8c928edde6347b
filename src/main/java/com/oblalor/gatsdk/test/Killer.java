package com.oblalor.gatsdk.test;

/**
 * Each method triggers one kind of runtime exception to exercise crash reporting. noCrash
 * throws nothing.
 */
public class Killer {
	public static void nullPoint() {
		// attemp to use a null object
		String str = null;
		System.out.print("" + str.equals(new String("welcome")));
	}

	public static void outofbound() {
		// attemp to read an out of bound array
		int[] b = { 1, 2, 3 };
		System.out.print("" + b[4]);
	}

	public static void parseError() {
		// parse int error
		String a = "wer";
		int b = Integer.parseInt(a);
	}

	public static void divideByZero() {
		// divide by zero
		int a = 100;
		int result = a / 0;
	}

	public static void noCrash() {
		float f = (float) Math.abs(-1.23);
	}

}
