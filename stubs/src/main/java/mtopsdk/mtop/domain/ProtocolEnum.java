// Stand-in for the MTOP client's protocols.
package mtopsdk.mtop.domain;

public enum ProtocolEnum {
	HTTP, HTTPS
}
