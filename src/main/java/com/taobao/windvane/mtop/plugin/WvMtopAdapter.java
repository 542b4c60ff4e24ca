/*
 * Hooks the host app supplies so the mtop plugin can read server time and login parameters and can
 * start a login.
 */
package com.taobao.windvane.mtop.plugin;

import android.os.Handler;

import java.util.Map;

public interface WvMtopAdapter {

    /**
     * Login reports back through the given Handler using these as Message.what: WvMtopServer
     * resends the request on 1 and fails it on 0.
     */
    public static int NOTIFY_SUCCESS = 1;
    public static int NOTIFY_FAIL = 0;

    /**
     * 获取服务端时间
     *
     */
    public long getTimestamp();

    /**
     * 登录参数
     */
    public Map<String,String> getLoginInfo(Handler callback);
    public void login(Handler callback);
}
