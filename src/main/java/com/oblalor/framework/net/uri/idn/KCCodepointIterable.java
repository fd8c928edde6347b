package com.oblalor.framework.net.uri.idn;

import java.util.Iterator;

/**
 *
 * Iterable object, wrapping a KCCodepointIterator that can be used in a for-each-construct.
 */
public class KCCodepointIterable implements Iterable<Integer>
{
	final private String mSequence;

	/**
	 * A null sequence fails only when iteration starts.
	 */
	public KCCodepointIterable(String aSequence)
	{
		mSequence = aSequence;
	}

	@Override
	public Iterator<Integer> iterator()
	{
		// A fresh iterator is made on each call, so the same sequence can be walked more than
		// once.
		return new KCCodepointIterator(mSequence);
	}

}
