// Stand-in for the hybrid container's mark on methods a page may call.
package android.taobao.windvane.jsbridge;

public @interface WindVaneInterface {
}
