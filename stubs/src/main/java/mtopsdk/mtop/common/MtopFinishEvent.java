// Stand-in for the MTOP client's event of a network answer.
package mtopsdk.mtop.common;

import mtopsdk.mtop.domain.MtopResponse;

public class MtopFinishEvent {
	private final MtopResponse response;

	public MtopFinishEvent(MtopResponse response) {
		this.response = response;
	}

	public MtopResponse getMtopResponse() {
		return response;
	}
}
