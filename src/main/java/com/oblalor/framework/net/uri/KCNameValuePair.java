/*
 * Holds an immutable name and value pair that renders as a query fragment and sorts by name, then
 * value.
 */
package com.oblalor.framework.net.uri;

/**
 * Class representing a name and value pair.  Instances are immutable.
 *
 */
public class KCNameValuePair implements Comparable<KCNameValuePair>
{
	public final String mKey;
	public final String mValue;

	public KCNameValuePair(String aKey, String aValue)
	{
		mKey = aKey;
		mValue = aValue;
	}

	@Override
	public String toString()
	{
		// Writes key=value; the '=' appears only when both are non-null, so key "a" with a null
		// value gives "a".
		StringBuffer lResult = new StringBuffer();
		lResult.append(mKey != null ? mKey : "");
		lResult.append(mKey != null && mValue != null ? '=' : "");
		lResult.append(mValue != null ? mValue : "");

		return KCUtilURI.normalize(lResult.toString(),
				"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-._~!$&'()*+;=%/?");
	}

	@Override
	public int compareTo(KCNameValuePair aRhs)
	{
		// Orders by key, then value; both must be non-null or compareTo throws.
		int compare = mKey.compareTo(aRhs.mKey);
		if (compare == 0)
			compare = mValue.compareTo(aRhs.mValue);

		return compare;
	}
}
