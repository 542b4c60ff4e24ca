// Stand-in for the MTOP client's request.
package mtopsdk.mtop.domain;

import java.util.Map;

public class MtopRequest {
	public String apiName, version, data;
	public boolean needEcode, needSession;
	public Map<String, String> dataParams;

	public void setApiName(String apiName) {
		this.apiName = apiName;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setNeedEcode(boolean needEcode) {
		this.needEcode = needEcode;
	}

	public void setNeedSession(boolean needSession) {
		this.needSession = needSession;
	}

	public void setData(String data) {
		this.data = data;
	}
}
