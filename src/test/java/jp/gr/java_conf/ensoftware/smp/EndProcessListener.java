package jp.gr.java_conf.ensoftware.smp;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Host set-up, named in pom.xml: on a device the app's own threads (its timer, its calculation
 * loop, which never ends, and the workers it starts) end with its process. Under Robolectric each
 * test starts the app anew in one JVM, so after each test this ends the threads that the app left
 * running, which would otherwise keep every earlier test's app in memory.
 */
public class EndProcessListener extends RunListener {
	@Override
	@SuppressWarnings("removal")
	public void testFinished(Description description) {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t != Thread.currentThread() && t.getName().matches("(Thread|Timer)-\\d+")) t.stop();
		}
	}
}
