/*
 * Lets for-each loops walk a string's code points, keeping a char index that next moves past each
 * one.
 */
package com.oblalor.framework.net.uri.idn;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks a string code point by code point, surrogate pairs taken as one.
 */
public class KCCodepointIterator implements Iterator<Integer>
{
	private final String mSequence;
	private int mIndex;

	public KCCodepointIterator(String aSequence)
	{
		mSequence = aSequence;
	}

	@Override
	public boolean hasNext()
	{
		return mIndex < mSequence.length();
	}

	@Override
	public Integer next()
	{
		if (!hasNext())
			throw new NoSuchElementException();
		int codepoint = mSequence.codePointAt(mIndex);
		// A surrogate pair moves the index by 2; a lone surrogate is returned as its own value and
		// moves it by 1.
		mIndex += Character.charCount(codepoint);
		return codepoint;
	}

	@Override
	public void remove()
	{
		throw new UnsupportedOperationException();
	}
}
