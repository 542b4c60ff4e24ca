// Stand-in for the MTOP client's base listener.
package mtopsdk.mtop.common;

public class DefaultMtopCallback {
	public void onFinished(MtopFinishEvent event, Object context) {
	}
}
