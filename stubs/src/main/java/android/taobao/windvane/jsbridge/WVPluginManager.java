// Stand-in for the hybrid container's plug-in registry.
package android.taobao.windvane.jsbridge;

import java.util.HashMap;
import java.util.Map;

public class WVPluginManager {
	private static final Map<String, Class<? extends WVApiPlugin>> plugins = new HashMap<String, Class<? extends WVApiPlugin>>();

	public static void registerPlugin(String name, Class<? extends WVApiPlugin> plugin) {
		plugins.put(name, plugin);
	}

	public static WVApiPlugin createPlugin(String name) throws Exception {
		return plugins.get(name).getDeclaredConstructor().newInstance();
	}
}
