// Stand-in for the MTOP client's listener types.
package mtopsdk.mtop.common;

public interface MtopCallback {
	interface MtopCacheListener {
		void onCached(MtopCacheEvent event, Object context);
	}
}
