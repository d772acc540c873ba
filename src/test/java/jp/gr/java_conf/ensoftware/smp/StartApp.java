package jp.gr.java_conf.ensoftware.smp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the program as Android does, with Robolectric as its host, and writes a PNG of
 * the screen. Not a test (surefire leaves it out unless named):
 * mvn -q test -Dtest=StartApp -Dtab=tab2   (a tab's tag, tab1 … tab8, or its index; none: the first)
 * -Dsensor=ble|usb attaches the sensor's stand-in (SensorStandIn) with link kind 4 or 3 and a
 * registered person; on a measuring tab the start button is then pressed twice (CHECK, START) and
 * the wave runs for 3 s before the screen is taken.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-mdpi", shadows = HostShadows.Screen.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		String sensor = System.getProperty("sensor", "");
		if (!sensor.isEmpty()) SensorTest.settings(sensor.equals("ble") ? "4" : "3");
		SensorStandIn s = sensor.isEmpty() ? null : sensor.equals("ble") ? SensorStandIn.ble(RuntimeEnvironment.getApplication())
				: SensorStandIn.usb(RuntimeEnvironment.getApplication(), 3);
		MainActivity ma = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		String tab = System.getProperty("tab", "");
		if (tab.matches("\\d+")) ma.getTabHost().setCurrentTab(Integer.parseInt(tab));
		else if (!tab.isEmpty()) ma.getTabHost().setCurrentTabByTag(tab);
		shadowOf(Looper.getMainLooper()).idle();
		View b = ma.getLocalActivityManager().getCurrentActivity().findViewById(ma.m_View.m_nTabIndex == 1 ? R.id.start_btn : R.id.start_btn2);
		if (s != null && b != null) {
			b.performClick();
			s.runUntil(() -> ma.m_View.m_nMeasMode == 2, 10000);
			b.performClick();
			s.runUntil(() -> false, 3000);
			System.out.println("sensor: " + sensor + ", mode " + ma.m_View.m_nMeasMode + ", " + ma.m_View.m_nLastPos + " samples, pulse " + ma.m_View.m_fPulseRateVal);
		}
		File png = new File(System.getProperty("screen", "target/screen.png")).getAbsoluteFile();
		android.app.Activity cur = ma.getLocalActivityManager().getCurrentActivity();
		MySurfaceView sv = cur instanceof Tab2Activity ? ((Tab2Activity) cur).m_SView : cur instanceof Tab6Activity ? ((Tab6Activity) cur).m_SView
				: cur instanceof TabPsychoActivity ? ((TabPsychoActivity) cur).m_SView : null;
		System.out.println("screen: " + snapshot(ma.getWindow().getDecorView(), sv, png));
	}

	/**
	 * Lays out and draws a view into a PNG file, and returns the file. A tab's graph is drawn on its
	 * own surface, which a view's drawing leaves out: it is drawn in at its place, as the screen shows it.
	 */
	static File snapshot(View v, MySurfaceView sv, File png) throws Exception {
		v.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 1280, 800);
		Bitmap bmp = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
		android.graphics.Canvas c = new android.graphics.Canvas(bmp);
		v.draw(c);
		Bitmap graph = sv == null ? null : sv.GetBitmap();
		if (graph != null) {
			int[] at = new int[2];
			sv.m_SurfaceView.getLocationInWindow(at);
			c.drawBitmap(graph, at[0], at[1], null);
		}
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png;
	}
}
