/*
 * Database row model for the GlobalUsage table, mapped through DBTable and DBColumn annotations on
 * an ORMModel. Each row holds a date, a network type, and total, sent and received byte counts.
 * The column name constants are the same strings the annotations use, so queries can refer to
 * columns by them.
 */
package com.oblalor.jianzhi.trafficstat;

import com.oblalor.jianzhi.db.DBColumn;
import com.oblalor.jianzhi.db.DBTable;
import com.oblalor.jianzhi.db.ORMModel;

@DBTable(name = GlobalUsage.TABLE_NAME)
public class GlobalUsage extends ORMModel {

    public static final String TABLE_NAME = "GlobalUsage";

    public static final String COL_DATE = "date";
    public static final String COL_NETWORK_TYPE = "networkType";
    public static final String COL_TOTAL_BYTES = "totalBytes";
    public static final String COL_SEND_BYTES = "sendBytes";
    public static final String COL_RECEIVE_BYTES = "receiveBytes";


    @DBColumn(name = COL_DATE)
    public long date;

    @DBColumn(name = COL_NETWORK_TYPE)
    public int networkType;

    /**
     * The total is stored in its own column, not computed from sent plus received when the row is
     * read.
     */
    @DBColumn(name = COL_TOTAL_BYTES)
    public long totalBytes;

    @DBColumn(name = COL_SEND_BYTES)
    public long sendBytes;

    @DBColumn(name = COL_RECEIVE_BYTES)
    public long receiveBytes;

}
