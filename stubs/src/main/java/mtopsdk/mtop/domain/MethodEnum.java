// Stand-in for the MTOP client's HTTP methods.
package mtopsdk.mtop.domain;

public enum MethodEnum {
	GET, POST
}
