/*
 * Maps an int service code to the shared instance of one service implementation. Callers cast the
 * returned BaseService to the interface they need, as the URI code does with CITY_SERVICE and
 * CityService, so the code must match the type expected.
 */
package com.oblalor.jianzhi.utils;

import android.content.Context;

import com.oblalor.jianzhi.service.BaseService;
import com.oblalor.jianzhi.service.impl.AppManagerServiceImpl;
import com.oblalor.jianzhi.service.impl.CityServiceImpl;
import com.oblalor.jianzhi.service.impl.FilterServiceImpl;
import com.oblalor.jianzhi.service.impl.JobServiceImpl;
import com.oblalor.jianzhi.service.impl.MainIndexServiceImpl;
import com.oblalor.jianzhi.service.impl.MessageServiceImpl;
import com.oblalor.jianzhi.service.impl.UCenterServiceImpl;

public class ServiceFactory {

    public static final int UCENTER_SERVICE = 1;
    public static final int APP_MANAGER_SERVICE = 2;
    public static final int MESSAGE_SERVICE = 3;
    public static final int MAIN_INDEX_SERVICE = 4;
    public static final int FILTER_SERVICE = 5;
    public static final int CITY_SERVICE = 6;
    public static final int JOB_SERVICE = 7;

	/**
	 * Has an empty body, so calling it has no effect.
	 */
	public static void init(Context appContext) {

	}

	/**
	 * Returns whatever the chosen implementation's getInstance gives. Any code outside 1 to 7
	 * falls through to default and returns null.
	 */
	public static BaseService getService(int serviceType) {
		BaseService service = null;
		switch (serviceType) {
		case UCENTER_SERVICE:
			service = UCenterServiceImpl.getInstance();
			break;
		case APP_MANAGER_SERVICE:
			service = AppManagerServiceImpl.getInstance();
			break;
		case MESSAGE_SERVICE:
			service = MessageServiceImpl.getInstance();
			break; 
		case MAIN_INDEX_SERVICE:
			service = MainIndexServiceImpl.getInstance();
			break; 
		case FILTER_SERVICE:
			service = FilterServiceImpl.getInstance();
			break; 
		case CITY_SERVICE:
			service = CityServiceImpl.getInstance();
			break;
		case JOB_SERVICE:
			service = JobServiceImpl.getInstance();
			break;

		default:
			break;
		}
		return service;
	}
}
