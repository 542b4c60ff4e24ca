/*
 * Builds a JSON reply for a JavaScript bridge call from a success flag, the caller's JS context
 * and a JSONObject, which toString turns into the callback payload.
 */
package com.taobao.windvane.mtop.plugin.jsbridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mtop结果封装
 * 
 *
 */
class MtopResult {
	private Object jsContext = null;
	private boolean success = false;
	private JSONObject result = new JSONObject();

	public MtopResult() {

	}

	public MtopResult(Object context) {
		this.jsContext = context;
	}

	/**
	 * A null object is ignored; a non-null one replaces every field added so far.
	 */
	public void setData(JSONObject result) {
		if (result != null)
			this.result = result;
	}

	public void addData(String key, String value) {
		// Null keys or values are skipped without error, so optional fields can be passed
		// unchecked.
		if (key == null || value == null)
			return;
		try {
			this.result.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void addData(String key, JSONArray array) {
		if (key == null || array == null)
			return;
		try {
			this.result.put(key, array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Object getJsContext() {
		return jsContext;
	}

	@Override
	public String toString() {
		return result.toString();
	}
}
