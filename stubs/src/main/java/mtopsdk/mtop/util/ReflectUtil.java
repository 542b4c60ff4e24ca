// Stand-in for the MTOP client's data helper.
package mtopsdk.mtop.util;

import java.util.Map;

import org.json.JSONObject;

public class ReflectUtil {
	public static String converMapToDataStr(Map<String, String> map) {
		return new JSONObject(map).toString();
	}
}
