// Stand-in for the MTOP client's error codes.
package mtopsdk.mtop.util;

public class ErrorConstant {
	public static Integer getIntErrCodeByStrErrorCode(String retCode) {
		return "SUCCESS".equals(retCode) ? 0 : "FAIL_SYS_SESSION_EXPIRED".equals(retCode) ? -2001 : -1;
	}
}
