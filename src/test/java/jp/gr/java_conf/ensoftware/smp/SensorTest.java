package jp.gr.java_conf.ensoftware.smp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostShadows.Screen.class)
public class SensorTest {
	MainActivity ma;

	/** A registered person, the link kind and other settings (key, value pairs), then MainActivity. */
	MainActivity start(String kind, Object... prefs) {
		settings(kind, prefs);
		return launch();
	}

	/** A person registered by an earlier start of the app (whose timer is then stopped); the link kind and other settings. */
	static void settings(String kind, Object... prefs) {
		Context ctx = RuntimeEnvironment.getApplication();
		MainActivity earlier = Robolectric.buildActivity(MainActivity.class).create().get();
		((Timer) ReflectionHelpers.getField(earlier, "mainTimer")).cancel();
		RecordedTest.register(earlier, "001", "Sato");
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("ComKind_key2", kind);
		for (int i = 0; i < prefs.length; i += 2) {
			if (prefs[i + 1] instanceof Boolean) e.putBoolean((String) prefs[i], (Boolean) prefs[i + 1]);
			else e.putString((String) prefs[i], (String) prefs[i + 1]);
		}
		e.commit();
	}

	MainActivity launch() {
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

	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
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

	/** Ends what the app left running: its timers and the draw threads. */
	@After
	public void stopThreads() {
		if (ma != null) ((Timer) ReflectionHelpers.getField(ma, "mainTimer")).cancel();
		if (ma != null) ma.m_View.m_nMeasMode = 0;		// idles the calculation thread
		if (GlobalVariable.m_tp != null) ((Timer) ReflectionHelpers.getField(GlobalVariable.m_tp, "mainTimer")).cancel();
		for (ShadowSurfaceView.FakeSurfaceHolder h : HostShadows.Screen.ALL) for (SurfaceHolder.Callback cb : h.getCallbacks()) cb.surfaceDestroyed(h);
		HostShadows.Screen.ALL.clear();
	}

	@Test
	public void shortMeasurementOnTab2OverBle() throws Exception {
		start("4", "auto_stop_time_key", "4");
		SensorStandIn sensor = SensorStandIn.ble(ma);
		Tab2Activity t2 = tab("tab2");
		click(t2, R.id.start_btn);				// CHECK
		assertTrue(sensor.runUntil(() -> ma.m_View.m_nMeasMode == 2 && ma.m_View.m_nLastPos > 200, 8000));
		assertTrue(sensor.commands.contains("S240,12"));
		assertTrue(sensor.runUntil(() -> sensor.commands.contains("g01"), 2000));	// the gain, 1 s after the start
		int nCmd = sensor.commands.size();
		click(t2, R.id.gain_up_btn);			// no gain steps on the NS kinds
		assertEquals(nCmd, sensor.commands.size());
		assertEquals(" START ", ((Button) t2.findViewById(R.id.start_btn)).getText().toString());
		click(t2, R.id.start_btn);				// START
		assertEquals(3, ma.m_View.m_nMeasMode);
		sensor.run(1000);
		sensor.drop();
		assertFalse(ma.m_BLEObj.m_bConnectFlg);
		click(t2, R.id.reconect_btn2);			// connects to the known address and starts again
		assertTrue(sensor.runUntil(() -> sensor.streaming, 5000));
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
		ma.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 400, 0));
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
	public void gainChannelReconnectAndAnalysisOfAUsbMeasurement() throws Exception {
		start("3", "BLESampling_key", "480", "Node2_key", "1");
		SensorStandIn sensor = SensorStandIn.usb(ma, 3);
		Tab2Activity t2 = tab("tab2");
		click(t2, R.id.start_btn);				// CHECK
		assertTrue(sensor.runUntil(() -> ma.m_View.m_nMeasMode == 2 && ma.m_View.m_nLastPos > 200, 8000));
		assertTrue(sensor.commands.toString(), sensor.commands.containsAll(Arrays.asList("g01", "g11")));
		assertEquals(2, ma.m_nCertifyFlg);		// no certification on kinds 2 and 3
		for (int i = 0; i < 16; i++) click(t2, R.id.gain_up_btn);	// up to the last of 16 levels, no further
		click(t2, R.id.gain2_down_btn);
		click(t2, R.id.gain2_down_btn);				// down to 0, no further
		sensor.run(100);
		assertEquals("[g0F, g10, g10]", sensor.commands.subList(sensor.commands.size() - 3, sensor.commands.size()).toString());
		click(t2, R.id.switch_btn);
		assertEquals(1, ma.m_View.m_nCalcCh);
		click(t2, R.id.start_btn);				// START
		sensor.run(3000);
		sensor.drop();
		assertEquals(null, ma.m_UsbCom.m_Connection);
		click(t2, R.id.reconect_btn2);
		int nPos = ma.m_View.m_nLastPos;
		assertTrue(sensor.runUntil(() -> ma.m_View.m_nLastPos > nPos + 8000, 20000));	// 20 s in all, more than the 10 s shown
		click(t2, R.id.stop_btn);
		String files = saved();
		assertTrue(files, files.contains("-multi_raw.csv"));
		click(t2, R.id.analyze_btn);			// the beats shown are averaged, and the result goes into the history
		assertEquals("tab3", ma.getTabHost().getCurrentTabTag());
		RecordedTest.draw(GlobalVariable.m_t3.m_DrawView);
		saved();
		List<String> rows = RecordedTest.lines(new File(ma.GetUserDir(), "record_new.csv"));
		assertEquals(72, Float.parseFloat(rows.get(rows.size() - 1).split(",")[8]), 3);	// read at the settings' 480 Hz
	}

	/** The link kind changed in the settings while a USB measurement runs: it goes on over BLE, calculated as BLE data. */
	@Test
	public void linkChangedWhileMeasuringIsCalculatedAsTheNewKind() throws Exception {
		start("3");
		SensorStandIn usb = SensorStandIn.usb(ma, 3);
		Tab2Activity t2 = tab("tab2");
		click(t2, R.id.start_btn);				// CHECK
		assertTrue(usb.runUntil(() -> ma.m_View.m_nMeasMode == 2, 8000));
		click(t2, R.id.switch_btn);				// the pulse from channel 2
		assertEquals(1, ma.m_View.m_nCalcCh);
		SensorStandIn ble = SensorStandIn.ble(ma);
		ma.m_nComKind2 = 4;						// as the settings screen sets it; MainActivity.onStart then calls
		ma.ChangeComKind();
		assertTrue(ble.runUntil(() -> ble.streaming, 8000));
		assertTrue(ble.runUntil(() -> ma.m_View.m_nCalcCh == 0, 3000));	// BLE has channel 1 only
	}

	@Test
	public void psychoMeasurementDrawsItsValuesAndSaves() throws Exception {
		start("2", "Node2_key", "1");
		SensorStandIn sensor = SensorStandIn.usb(ma, 2);
		TabPsychoActivity tp = tab("");
		click(tp, R.id.start_btn2);				// CHECK
		assertTrue(sensor.runUntil(() -> ma.m_View.m_nMeasMode == 2, 8000));
		click(tp, R.id.start_btn2);				// START
		assertTrue(sensor.runUntil(() -> ma.m_View.m_PsychoObj.m_nNoOfPsycho > 3, 40000));
		assertEquals(0, ma.m_View.m_PsychoObj.m_nLLE_Calc);
		click(tp, R.id.stop_btn2);
		String files = saved();
		assertTrue(files, files.contains("-psycho.png") && files.contains("-BR_FFT.csv") && files.contains("-craw.csv"));
	}

	/** Kind 1 (here the unattended measurement): the stand-in has no key, so its reply is refused, and no reply times out. */
	@Test
	public void certificationOfKind1EndsInItsErrors() throws Exception {
		settings("1", "AutoMeasFlg_key", true);
		SensorStandIn sensor = SensorStandIn.ble(RuntimeEnvironment.getApplication());
		sensor.certifyReply = "0123456789ABCDEF0123456789ABCDEF";
		launch();
		assertNotEquals(ma.m_View.m_nProtectNo, ma.m_View.m_nDevID);
		assertEquals("tab6", ma.getTabHost().getCurrentTabTag());
		assertTrue(ma.m_bStartFlg5);
		assertTrue(sensor.runUntil(() -> ma.m_nCertifyFlg == 3, 8000));
		assertEquals(ma.getString(R.string.certify_err), message());
		sensor.certifyReply = null;
		click(GlobalVariable.m_t6, R.id.menu_reconnect);		// 3 -> 0: certifies again
		assertTrue(sensor.runUntil(() -> ma.m_nCertifyFlg == 1, 3000));
		assertTrue(sensor.runUntil(() -> ma.m_nCertifyFlg == 3, 5000));
		assertEquals(ma.getString(R.string.certify_timeout_err), message());
		assertEquals("[C, C]", sensor.commands.toString());		// no start command
		assertEquals(0, ma.m_View.m_nLastPos);
	}

	/** Kind 0: no reply, so certification times out and no start command goes out: START records and saves nothing. */
	@Test
	public void certificationOfUartKind0TimesOut() throws Exception {
		start("0");
		SensorStandIn sensor = SensorStandIn.usb(ma, 0);
		Tab2Activity t2 = tab("tab2");
		click(t2, R.id.start_btn);
		assertTrue(sensor.runUntil(() -> ma.m_nCertifyFlg == 3, 8000));
		assertEquals(ma.getString(R.string.certify_timeout_err), message());
		assertEquals(1, ma.m_View.m_nMeasMode);
		click(t2, R.id.start_btn);				// START all the same
		sensor.run(1000);
		click(t2, R.id.stop_btn);
		assertEquals(0, ma.m_View.m_nLastPos);
		String files = saved();
		assertFalse(files, files.contains("-araw.csv"));
	}

	/** TroubleBLE stops the continuous measurement, logs the gap, and starts it again 5 s later. */
	@Test
	public void troubleBleRestartsTheContinuousMeasurement() throws Exception {
		start("4");
		SensorStandIn sensor = SensorStandIn.ble(ma);
		Tab6Activity t6 = tab("tab6");
		click(t6, R.id.start_btn2);
		assertTrue(sensor.runUntil(() -> ma.m_View.m_nMeasMode == 2, 8000));
		long t0 = System.currentTimeMillis();
		ma.TroubleBLE(t0, true);
		assertFalse(ma.m_bStartFlg5);
		assertTrue(new File(ma.m_View.GetSaveDir(), "ErrorLog_Ver6_107.txt").exists());
		assertTrue(sensor.runUntil(() -> ma.m_bStartFlg5 && ma.m_View.m_nMeasMode == 2, 10000));
		assertTrue(System.currentTimeMillis() - t0 > 5000);
	}

	/** The pulse-rate levels: outside them alarms; after a touch only a new crossing alarms; stop_alert clears it 3 s after. */
	@Test
	public void alarmLevelsOfThePulseRate() throws Exception {
		start("4", "calc_upper_level0_key", "100", "calc_lower_level0_key", "50", "stop_alert_key", true);
		CFFTWaveView v = ma.m_View;
		v.m_nMeasMode = 3;
		v.m_nTabIndex = 5;
		v.m_nNoOfData = 5;
		v.m_fPulseRateAve[4] = v.m_fPulseRateAve2 = 70;
		v.CheckThreshold();
		assertFalse(v.m_bOverFlg);
		v.m_fPulseRateAve2 = 45;
		v.CheckThreshold();
		assertTrue(v.m_bOverFlg);
		assertEquals(ma.getString(R.string.CalcLower0), v.m_AlarmString);
		v.m_bOverFlg = false;
		v.m_bAlertOffFlg = true;				// what a touch does
		v.m_fPulseRateAve[4] = 45;
		v.CheckThreshold();
		assertFalse(v.m_bOverFlg);
		v.m_fPulseRateAve[4] = 70;
		v.m_fPulseRateAve2 = 110;
		v.CheckThreshold();
		assertTrue(v.m_bOverFlg);
		assertEquals(ma.getString(R.string.CalcUpper0), v.m_AlarmString);
		v.m_fPulseRateAve2 = 70;
		v.CheckThreshold();
		assertTrue(v.m_bOverFlg);
		v.m_lLastAlertTime -= 3100;				// 3.1 s later
		v.CheckThreshold();
		assertFalse(v.m_bOverFlg);
	}
}
