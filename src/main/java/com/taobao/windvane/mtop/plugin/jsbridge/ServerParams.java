/*
 * Carries one page request's MTOP settings and its data pairs, which keep the order they were
 * added in.
 */
package com.taobao.windvane.mtop.plugin.jsbridge;

import java.util.LinkedHashMap;
import java.util.Map;

class ServerParams {
	public String api;
	public String v;
	public boolean post;
	public boolean ecode;
	public boolean isSec;
	public String ttid;
	public int timer;
	private Map<String, String> data = new LinkedHashMap<String, String>();

	/**
	 * A repeated key replaces the value but keeps the place it was first added in.
	 */
	public void addData(String key, String value) {
		data.put(key, value);
	}

	public Map<String, String> getData() {
		return data;
	}
}
