/*
 * Job operations, all asynchronous, that report through a success and error listener pair instead
 * of a return value. The listing takes a string query map and yields a typed Page<Job>. The
 * detail, apply, cancel, report and phone-number calls hand back raw JSONObject results for the
 * caller to read. Job ids are passed as strings throughout.
 */
package com.oblalor.jianzhi.service;

import com.oblalor.framework.net.volley.Response;
import com.oblalor.jianzhi.domain.Job;
import com.oblalor.jianzhi.domain.Page;

import java.util.Map;

import org.json.JSONObject;

public interface JobService extends BaseService{
	public void getJobs(Map<String, String> query, Response.Listener<Page<Job>> listener,
			Response.ErrorListener errorListener);
	
	public void getJobDetail(String jobId, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener);
	
	public void applyJob(String job_id, String addr_id, String invitation_code,
			String ca_source, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener);
	
	public void cancelJob(String jobId, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener);
	
	public void reportJob(String jobId, String reasonId, String remark,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);
	
	public void getPhoneNumber(String jobId, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener);
}
