package jp.gr.java_conf.ensoftware.smp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/** SMPService as a client app uses it: MainActivity started with OPTION=StartMeas, then bind, messages, unbind. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	/**
	 * The same package name is installed as the client and stored as client_app_name_key, so the
	 * app can find the client and start it.
	 */
	static final String CLIENT = "com.example.client";
	MainActivity ma;
	ServiceController<SMPService> sc;
	IBinder binder;
	final List<Bundle> replies = new ArrayList<>();
	/**
	 * The handler runs on the main looper, so replies stay queued until the looper is idled, which
	 * send() does after each message.
	 */
	final Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {	// the client's stand-in
		@Override
		public void handleMessage(Message msg) {
			replies.add((Bundle) msg.obj);
		}
	});

	/**
	 * bindWithoutTheClientInstalledStillMeasures sets this to false before bind(), which then
	 * skips registering the package.
	 */
	boolean installed = true;

	/** The client installed (unless told otherwise), the app started as the client starts it, the service bound. */
	SensorStandIn bind() {
		Application app = RuntimeEnvironment.getApplication();
		if (installed) {
			PackageInfo pi = new PackageInfo();
			pi.packageName = CLIENT;
			shadowOf(app.getPackageManager()).installPackage(pi);
			// A launcher activity (ACTION_MAIN with CATEGORY_LAUNCHER) lets a start intent for the
			// client resolve; bindInquiryAndUnbind checks that the next started activity belongs
			// to this package.
			ComponentName main = new ComponentName(CLIENT, CLIENT + ".MainActivity");
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
			IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
			f.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, f);
		}
		// The settings are committed before the activity is built, so its start sees them.
		SensorTest.settings("3", "client_app_name_key", CLIENT, "Node2_key", "1", "BLESampling_key", "1000");
		SensorStandIn sensor = SensorStandIn.usb(app, 3);
		ma = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("OPTION", "StartMeas")).setup().get();
		SensorTest.idle();
		assertEquals("tab6", ma.getTabHost().getCurrentTabTag());
		// onBind is called directly instead of through bindService; send() wraps the IBinder it
		// returns.
		sc = Robolectric.buildService(SMPService.class).create();
		binder = sc.get().onBind(new Intent(app, SMPService.class));
		SensorTest.idle();
		return sensor;
	}

	void send(int what, Object obj) {
		Message m = Message.obtain(null, what);
		m.obj = obj;
		m.replyTo = client;
		try {
			new Messenger(binder).send(m);
		} catch (Exception e) {
			// A failed send fails the test at this call instead of being lost.
			throw new AssertionError(e);
		}
		// Idling runs the service's handler and then the client's handler, so replies is filled by
		// the time send() returns.
		SensorTest.idle();
	}

	static Bundle inquiry() {
		Bundle b = new Bundle();
		b.putString("key", "Inquiry");
		return b;
	}

	@After
	public void stopThreads() {
		if (ma != null) ((Timer) ReflectionHelpers.getField(ma, "mainTimer")).cancel();
		if (ma != null) ma.m_View.m_nMeasMode = 0;		// idles the calculation thread
	}

	@Test
	public void bindInquiryAndUnbind() throws Exception {
		SensorStandIn sensor = bind();
		assertTrue(ma.m_bStartFlg5);
		assertEquals(CLIENT, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());
		// Waits for both the averaged pulse and the fourth delay average to be above 0, so the
		// inquiry reply carries measured values.
		assertTrue(sensor.runUntil(() -> ma.m_View.m_fPulseRateAve2 > 0 && ma.m_View.m_fDelayTime_Ave[3] > 0, 20000));
		send(0, inquiry());
		assertEquals(1, replies.size());
		Bundle r = replies.get(0);
		assertEquals(1, r.getInt("ret"));
		assertEquals(72, r.getFloat("Pulse"), 3);
		assertEquals(ma.m_View.m_fSNR[3], r.getFloat("SNR"), 0);
		assertEquals(80, r.getFloat("Delay"), 5);		// the stand-in's second channel lags by 80 ms
		// Unbinding ends the measurement: both start flags drop and the measuring mode returns to
		// 0.
		sc.get().onUnbind(new Intent());
		SensorTest.idle();
		assertFalse(ma.m_bStartFlg5);
		assertFalse(ma.m_bServiceStartFlg);
		assertEquals(0, ma.m_View.m_nMeasMode);
		assertEquals("SMP 測定終了　切断", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void otherMessagesGetTheToastsAndNoReply() throws Exception {
		bind();
		// A message with what 1 only shows a toast, and a null obj shows a failure toast; neither
		// one adds a reply.
		send(1, inquiry());
		assertEquals("Messageを受信しました", ShadowToast.getTextOfLatestToast());
		send(0, null);
		assertEquals("Messageの受信に失敗しました。Service", ShadowToast.getTextOfLatestToast());
		assertEquals(0, replies.size());
	}

	@Test
	public void bindWithoutTheClientInstalledStillMeasures() throws Exception {
		// Without the client package its start cannot resolve, yet the measurement still starts
		// and binding still returns a binder.
		installed = false;
		bind();
		assertTrue(ma.m_bStartFlg5);
		assertNotNull(binder);
	}
}
