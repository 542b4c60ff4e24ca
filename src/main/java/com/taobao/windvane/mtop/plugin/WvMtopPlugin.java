/*
 * Registers WvMtopServer with WindVane under the name MtopWVPlugin and holds the host's login
 * adapter, which login-dependent requests need.
 */
package com.taobao.windvane.mtop.plugin;

import android.taobao.windvane.jsbridge.WVPluginManager;

import com.taobao.windvane.mtop.plugin.jsbridge.WvMtopServer;

public class WvMtopPlugin {

	private static final String TAG = "WvMtopPlugin";
	public static void init(){
		WVPluginManager.registerPlugin("MtopWVPlugin", WvMtopServer.class);
	}
	
	public static WvMtopAdapter wvAdapter = null;
}
