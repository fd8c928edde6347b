package com.oblalor.framework.net.uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A parsed "scheme://host/path?query#fragment"; the path stays encoded, query values are decoded.
 */
public class KCURI
{
	private final String mScheme;
	private final String mHost;
	private final String mPath;
	private final List<KCNameValuePair> mQueries = new ArrayList<KCNameValuePair>();

	public KCURI(String aUri)
	{
		String lRest = aUri;
		int lHashIndex = lRest.indexOf('#');
		if (lHashIndex >= 0)
			lRest = lRest.substring(0, lHashIndex);
		int lSchemeEnd = lRest.indexOf("://");
		// Without "://" the scheme is null and the whole rest is host and path, so "mailto:x"
		// gives host "mailto:x".
		mScheme = lSchemeEnd >= 0 ? lRest.substring(0, lSchemeEnd) : null;
		lRest = lSchemeEnd >= 0 ? lRest.substring(lSchemeEnd + 3) : lRest;
		String lQuery = null;
		int lQueryIndex = lRest.indexOf('?');
		if (lQueryIndex >= 0)
		{
			lQuery = lRest.substring(lQueryIndex + 1);
			lRest = lRest.substring(0, lQueryIndex);
		}
		int lPathIndex = lRest.indexOf('/');
		mHost = lPathIndex >= 0 ? lRest.substring(0, lPathIndex) : lRest;
		// The path keeps its leading '/'; with no '/' it is empty.
		mPath = lPathIndex >= 0 ? lRest.substring(lPathIndex) : "";
		if (lQuery != null)
		{
			for (String lPair : lQuery.split("&"))
			{
				// Empty pairs, as in "a=1&&b=2", are skipped.
				if (lPair.length() == 0)
					continue;
				int lEq = lPair.indexOf('=');
				String lKey = lEq >= 0 ? lPair.substring(0, lEq) : lPair;
				String lValue = lEq >= 0 ? lPair.substring(lEq + 1) : "";
				mQueries.add(new KCNameValuePair(decode(lKey), decode(lValue)));
			}
		}
	}

	private static String decode(String aText)
	{
		try
		{
			// URLDecoder also turns '+' into a space; a bad escape such as "%zz" throws
			// IllegalArgumentException, and the text is then kept undecoded.
			return URLDecoder.decode(aText, "UTF-8");
		}
		catch (UnsupportedEncodingException | IllegalArgumentException e)
		{
			return aText;
		}
	}

	public String getScheme()
	{
		return mScheme;
	}

	public String getHost()
	{
		return mHost;
	}

	public String getPath()
	{
		return mPath;
	}

	public List<KCNameValuePair> getQueries()
	{
		// The list itself is returned, so changes to it change this object.
		return mQueries;
	}
}
