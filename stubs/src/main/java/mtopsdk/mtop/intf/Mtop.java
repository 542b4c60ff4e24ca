// Stand-in for the MTOP client: holds the session and the cache of answers.
package mtopsdk.mtop.intf;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;

public class Mtop {
	private static final Mtop instance = new Mtop();
	final Map<String, MtopResponse> cache = new ConcurrentHashMap<String, MtopResponse>();
	volatile String sid;

	public static Mtop instance(Context context) {
		return instance;
	}

	public MtopBuilder build(MtopRequest request, String ttid) {
		return new MtopBuilder(this, request, ttid);
	}

	public void registerSession(String sid) {
		this.sid = sid;
	}
}
