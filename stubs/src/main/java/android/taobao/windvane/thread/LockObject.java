// Stand-in for the hybrid container's one-shot lock: lwait() returns once lnotify() has come.
package android.taobao.windvane.thread;

public class LockObject {
	private boolean notified = false;

	public synchronized void lwait() {
		while (!notified) {
			try {
				wait();
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public synchronized void lnotify() {
		notified = true;
		notifyAll();
	}
}
