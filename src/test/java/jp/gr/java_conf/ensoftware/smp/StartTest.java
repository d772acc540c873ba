/*
 * Starts the main activity under Robolectric, lets the main looper finish work posted during
 * setup, then checks that nine tabs exist, the first tab is current and its new-ID button is
 * shown.
 */
package jp.gr.java_conf.ensoftware.smp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void mainActivityShowsTabsAndPersonTab() {
		MainActivity ma = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		TabWidget tabs = ma.getTabWidget();
		assertEquals(9, tabs.getTabCount());
		assertEquals("tab1", ma.getTabHost().getCurrentTabTag());
		// The cast throws ClassCastException if the current tab's activity is not a Tab1Activity.
		Tab1Activity t1 = (Tab1Activity) ma.getLocalActivityManager().getCurrentActivity();
		assertNotNull(t1.findViewById(R.id.new_id_btn));
		// isShown also needs every ancestor to be visible, so it checks more than the lookup
		// above.
		assertTrue(t1.findViewById(R.id.new_id_btn).isShown());
	}
}
