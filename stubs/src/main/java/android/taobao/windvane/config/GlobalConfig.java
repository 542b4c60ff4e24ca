// Stand-in for the hybrid container's global settings, set by the app.
package android.taobao.windvane.config;

import android.content.Context;

public class GlobalConfig {
	public static Context context;
	private static final GlobalConfig instance = new GlobalConfig();
	private String ttid;

	public static GlobalConfig getInstance() {
		return instance;
	}

	public String getTtid() {
		return ttid;
	}

	public void setTtid(String ttid) {
		this.ttid = ttid;
	}
}
