/*
 * Percent-encodes text outside a given set of allowed characters, one code point at a time.
 */
package com.oblalor.framework.net.uri;

import com.oblalor.framework.net.uri.idn.KCCodepointIterable;

import java.nio.charset.Charset;

public class KCUtilURI
{
	/**
	 * Percent-encodes (UTF-8) every code point of aText that is not in aLegalChars.
	 */
	public static String normalize(String aText, String aLegalChars)
	{
		StringBuilder lResult = new StringBuilder();
		for (int lCodepoint : new KCCodepointIterable(aText))
		{
			String lChar = new String(Character.toChars(lCodepoint));
			if (aLegalChars.contains(lChar))
			{
				lResult.append(lChar);
			}
			else
			{
				// Each UTF-8 byte becomes %XX; & 0xff keeps the byte unsigned, so é gives %C3%A9.
				for (byte b : lChar.getBytes(Charset.forName("UTF-8")))
					lResult.append(String.format("%%%02X", b & 0xff));
			}
		}
		return lResult.toString();
	}
}
