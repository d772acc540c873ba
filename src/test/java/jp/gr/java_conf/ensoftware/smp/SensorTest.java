package jp.gr.java_conf.ensoftware.smp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Timer;

@RunWith(RobolectricTestRunner.class)
public class SensorTest {
	MainActivity ma;

	/** A registered person, the link kind and other settings (key, value pairs), then MainActivity. */
	MainActivity start(String kind, Object... prefs) {
		Context ctx = RuntimeEnvironment.getApplication();
		ctx.getSharedPreferences("SmartPulseAnalzer", Context.MODE_PRIVATE).edit().putInt("NoOfRegist", 1)
				.putString("RegistID0_key", "001").putString("RegistName0_key", "Sato").commit();
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("ComKind_key2", kind);
		for (int i = 0; i < prefs.length; i += 2) {
			if (prefs[i + 1] instanceof Boolean) e.putBoolean((String) prefs[i], (Boolean) prefs[i + 1]);
			else e.putString((String) prefs[i], (String) prefs[i + 1]);
		}
		e.commit();
		ma = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return ma;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	<T> T tab(String tag) {
		ma.getTabHost().setCurrentTabByTag(tag);
		idle();
		return (T) ma.getLocalActivityManager().getCurrentActivity();
	}

	static void click(android.app.Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** Waits (bounded) for the save thread, then returns the files of the person's folder. */
	String saved() throws Exception {
		if (ma.m_thread != null) ma.m_thread.join(20000);
		idle();
		StringBuilder sb = new StringBuilder();
		list(new File(ma.GetUserDir()), sb);
		return sb.toString();
	}

	static void list(File f, StringBuilder sb) {
		File[] fs = f.listFiles();
		if (fs == null) return;
		for (File c : fs) {
			sb.append(c.getName()).append('\n');
			list(c, sb);
		}
	}

	@After
	public void stopTimer() {
		if (ma != null) ((Timer) ReflectionHelpers.getField(ma, "mainTimer")).cancel();
	}

	@Test
	public void shortMeasurementOnTab2OverBle() throws Exception {
		start("4", "auto_stop_time_key", "4");
		SensorStandIn sensor = SensorStandIn.ble(ma);
		Tab2Activity t2 = tab("tab2");
		click(t2, R.id.start_btn);				// CHECK
		assertTrue(sensor.runUntil(() -> ma.m_View.m_nMeasMode == 2 && ma.m_View.m_nLastPos > 200, 8000));
		assertTrue(sensor.commands.contains("S240,12"));
		assertEquals(" START ", ((Button) t2.findViewById(R.id.start_btn)).getText().toString());
		click(t2, R.id.start_btn);				// START
		assertEquals(3, ma.m_View.m_nMeasMode);
		sensor.run(1000);
		click(t2, R.id.start_btn);				// PAUSE
		int nPos = ma.m_View.m_nLastPos;
		sensor.run(500);
		assertEquals(nPos, ma.m_View.m_nLastPos);
		click(t2, R.id.start_btn);				// RESTART
		assertTrue(sensor.runUntil(() -> !ma.m_bStartFlg1, 8000));	// auto-stop after 4 s of data
		assertEquals("E", sensor.commands.get(sensor.commands.size() - 1));
		String files = saved();
		assertTrue(files, files.contains("-araw.csv"));
	}

	@Test
	public void continuousMonitoringOnTab6RaisesAndSilencesTheAlarm() throws Exception {
		start("5", "calc_upper_level0_key", "60", "b_a_check_key", false, "c_a_check_key", false, "d_a_check_key", false,
				"e_a_check_key", false, "ai_check_key", false, "age_check_key", false);
		SensorStandIn sensor = SensorStandIn.ble(ma);
		Tab6Activity t6 = tab("tab6");
		click(t6, R.id.start_btn2);				// CHECK
		assertTrue(sensor.runUntil(() -> ma.m_View.m_nMeasMode == 2, 8000));
		click(t6, R.id.start_btn2);				// START
		assertTrue(sensor.runUntil(() -> ma.m_View.m_bOverFlg, 30000));	// 72 bpm > 60
		assertEquals(72, ma.m_View.m_fPulseRateVal, 3);
		ma.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 300, 400, 0));
		assertTrue(!ma.m_View.m_bOverFlg && ma.m_View.m_bAlertOffFlg);
		sensor.run(2000);
		assertTrue(!ma.m_View.m_bOverFlg);
		click(t6, R.id.spec);
		assertTrue(ma.m_View.m_bSpecFlg);
		click(t6, R.id.stop_btn2);
		String files = saved();
		assertTrue(files, files.contains("-craw.csv"));
	}

	@Test
	public void gainChannelAndReconnectDuringAUsbMeasurement() throws Exception {
		start("3", "BLESampling_key", "480", "Node2_key", "1");
		SensorStandIn sensor = SensorStandIn.usb(ma);
		sensor.rate = 480;
		Tab2Activity t2 = tab("tab2");
		click(t2, R.id.start_btn);				// CHECK
		assertTrue(sensor.runUntil(() -> ma.m_View.m_nMeasMode == 2 && ma.m_View.m_nLastPos > 200, 8000));
		assertTrue(sensor.commands.toString(), sensor.commands.containsAll(java.util.Arrays.asList("g01", "g11")));
		click(t2, R.id.gain_up_btn);
		click(t2, R.id.gain2_down_btn);
		sensor.run(100);
		assertEquals("[2, 0]", java.util.Arrays.toString(sensor.gain));
		click(t2, R.id.switch_btn);
		assertEquals(1, ma.m_View.m_nCalcCh);
		click(t2, R.id.start_btn);				// START
		sensor.run(3000);
		ma.sendBroadcast(new android.content.Intent(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_DETACHED));
		idle();
		assertEquals(null, ma.m_UsbCom.m_Connection);
		click(t2, R.id.reconect_btn2);
		int nPos = ma.m_View.m_nLastPos;
		assertTrue(sensor.runUntil(() -> ma.m_View.m_nLastPos > nPos + 2000, 8000));
		click(t2, R.id.stop_btn);
		String files = saved();
		assertTrue(files, files.contains("-multi_raw.csv"));
		assertEquals(72, ma.m_View.m_fPulseRateVal, 3);		// read at the settings' 480 Hz
	}
}
