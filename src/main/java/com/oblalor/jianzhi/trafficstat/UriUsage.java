/*
 * Maps one row of the UriUsage table through the ORM annotations: for a uri, network type and
 * date, it holds bytes sent, bytes received, a total and a request count.
 */
package com.oblalor.jianzhi.trafficstat;

import com.oblalor.jianzhi.db.DBColumn;
import com.oblalor.jianzhi.db.DBTable;
import com.oblalor.jianzhi.db.ORMModel;
import com.oblalor.jianzhi.utils.TimeUtil;

@DBTable(name = UriUsage.TABLE_NAME)
public class UriUsage extends ORMModel {

	public static final String TABLE_NAME = "UriUsage";

	@DBColumn(name = COL_URI)
	public String uri;

	@DBColumn(name = COL_NETWORK_TYPE)
	public int networkType;

	@DBColumn(name = COL_DATE)
	public long date;

	// 网络上发送的数据量
	@DBColumn(name = COL_SEND_BYTES)
	public long sendBytes;

	// 从网络获取到的数据量
	@DBColumn(name = COL_RECEIVE_BYTES)
	public long receiveBytes;

	@DBColumn(name = COL_TOTAL_BYTES)
	public long totalBytes;

	// 请求数
	@DBColumn(name = COL_REQUEST_COUNT)
	public int requestCount;

	/**
	 * Annotation values must be compile-time constants, which is why the column names are static
	 * final String literals used directly in the DBColumn annotations above.
	 */
	public static final String COL_DATE = "date";
	public static final String COL_SEND_BYTES = "sendBytes";
	public static final String COL_RECEIVE_BYTES = "receiveBytes";
	public static final String COL_TOTAL_BYTES = "totalBytes";
	public static final String COL_REQUEST_COUNT = "requestCount";
	public static final String COL_NETWORK_TYPE = "networkType";
	public static final String COL_URI = "uri";

	@Override
	public String toString() {
		// The date prints as yyyy-MM-dd only and networkType is left out, so rows for different
		// networks on one day print alike apart from their counts.
		StringBuilder buf = new StringBuilder()
		.append("uri: ").append(uri)
		.append(", date: ").append(TimeUtil.formatTime(date, "yyyy-MM-dd"))
		.append(", sendBytes: ").append(sendBytes)
		.append(", receiveBytes: ").append(receiveBytes)
		.append(", totalBytes: ").append(totalBytes)
		.append(", requestCount: ").append(requestCount);
		return buf.toString();
	}

}
