/*
 * Per-user notification calls: fetch a page of NotificationMsg items, mark chosen messages read,
 * or mark all of them read. Results arrive asynchronously, and both read-marking calls yield a
 * ResponseResult.
 */
package com.oblalor.jianzhi.service;

import com.oblalor.framework.net.volley.Response;
import com.oblalor.jianzhi.domain.NotificationMsg;
import com.oblalor.jianzhi.domain.Page;
import com.oblalor.jianzhi.domain.ResponseResult;

import java.util.List;

public interface MessageService extends BaseService {

	public void getMessages(String userId, Response.Listener<Page<NotificationMsg>> listener,
							Response.ErrorListener errorListener);
	/**
	 * userId and the msgIds list together mark which messages are read.
	 */
	public void setMessagesReaded(String userId, List<String> msgIds, Response.Listener<ResponseResult> listener,
							Response.ErrorListener errorListener);
	/**
	 * Takes only the user id, with no message list to choose from.
	 */
	public void setAllMessagesReaded(String userId,Response.Listener<ResponseResult> listener,
							Response.ErrorListener errorListener);
	
}
