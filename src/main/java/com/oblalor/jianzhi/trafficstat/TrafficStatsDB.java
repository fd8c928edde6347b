/*
 * Names the TrafficStats SQLite file, sets schema version 1 and registers the UriUsage and
 * GlobalUsage model classes as its tables for the Database base class.
 */
package com.oblalor.jianzhi.trafficstat;

import com.oblalor.jianzhi.db.Database;
import com.oblalor.jianzhi.db.ORMModel;

import java.util.ArrayList;
import java.util.List;

public class TrafficStatsDB extends Database {
	@Override
	protected String getDBName() {
		return "TrafficStats.db";
	}

	@Override
	protected int getDBVersion() {
		return 1;
	}

	@Override
	protected List<Class<? extends ORMModel>> getDBTables() {
		ArrayList<Class<? extends ORMModel>> clazzes = new ArrayList<Class<? extends ORMModel>>();
		clazzes.add(UriUsage.class);
		clazzes.add(GlobalUsage.class);
		return clazzes;
	}
}
