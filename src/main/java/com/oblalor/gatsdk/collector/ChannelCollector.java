package com.oblalor.gatsdk.collector;

import android.content.Context;

import com.oblalor.gatsdk.GatSDKConfig;
import com.oblalor.gatsdk.util.CommonUtil;

import java.io.IOException;

/**
 * The channel is the "channel=" line of the agency.txt asset; N/A when the file or line is missing.
 */
public class ChannelCollector {
	private static String mChannel;

	public static String getChannel(Context c) {
		// Read only once. An N/A result is kept too, so a failed read is not tried again.
		if (mChannel == null) {
			mChannel = GatSDKConfig.NO_RESULT;
			try {
				for (String line : CommonUtil.loadStringLinesFromStream(c.getAssets().open(GatSDKConfig.AGENCY_NAME))) {
					// If several lines match, the last one wins. The value is trimmed.
					if (line.startsWith("channel=")) {
						mChannel = line.substring(8).trim();
					}
				}
			} catch (IOException e) {
			}
		}
		return mChannel;
	}
}
