// Stand-in for the MTOP client's response, read from the gateway's JSON body.
package mtopsdk.mtop.domain;

import org.json.JSONArray;
import org.json.JSONObject;

public class MtopResponse {
	private final int responseCode;
	private final byte[] bytedata;
	private String retCode = "ANDROID_SYS_NETWORK_ERROR";

	public MtopResponse(int responseCode, byte[] bytedata) {
		this.responseCode = responseCode;
		this.bytedata = bytedata;
		JSONArray ret = body().optJSONArray("ret");
		if (ret != null)
			retCode = ret.optString(0).split("::")[0];
	}

	private JSONObject body() {
		try {
			return new JSONObject(new String(bytedata, "utf-8"));
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getRetCode() {
		return retCode;
	}

	public byte[] getBytedata() {
		return bytedata;
	}

	public boolean isApiSuccess() {
		return "SUCCESS".equals(retCode);
	}

	public JSONObject getDataJsonObject() {
		return body().optJSONObject("data");
	}
}
