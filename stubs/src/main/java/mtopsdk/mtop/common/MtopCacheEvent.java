// Stand-in for the MTOP client's event of a cached answer.
package mtopsdk.mtop.common;

import mtopsdk.mtop.domain.MtopResponse;

public class MtopCacheEvent extends MtopFinishEvent {
	public MtopCacheEvent(MtopResponse response) {
		super(response);
	}
}
