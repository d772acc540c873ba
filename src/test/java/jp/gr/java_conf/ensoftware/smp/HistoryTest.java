/*
 * These Robolectric tests drive the app's tabs on data they write themselves: a pulse file is read
 * through tab 2 and analysed on tab 3, and a history CSV is read by tab 4's graph, tab 5's table
 * and the psycho tab. The helpers start the activity with one person registered through
 * RecordedTest.register, switch tabs by tag, drain the main looper and write Shift_JIS files into
 * the person's folder. The app reads and saves on its worker thread m_thread and posts its results
 * to the main looper. So every step that reads or saves is followed by waitWorker before anything
 * is asserted.
 */
package jp.gr.java_conf.ensoftware.smp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Print, the history graph and table, and the psycho tab on read data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class HistoryTest {
	/**
	 * T0 is an epoch time in milliseconds and HOUR is one hour in milliseconds, so T0 + i * HOUR
	 * spaces records one hour apart.
	 */
	static final long T0 = 1705282200000L, HOUR = 3600000L;

	/** The app starts, and one person (ID 1, Taro) is registered. */
	static MainActivity start() {
		// setup() runs the activity through create, start and resume; idle() then runs what those
		// steps posted before the person is registered.
		MainActivity ma = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		RecordedTest.register(ma, "1", "Taro");
		return ma;
	}

	static void idle() {
		// Runs every task queued on the main looper, including those the worker thread posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T> T show(MainActivity ma, String tag) {
		ma.getTabHost().setCurrentTabByTag(tag);
		idle();
		// The cast is unchecked: if the caller's declared type does not match the tab's activity,
		// a ClassCastException is thrown where the result is assigned.
		@SuppressWarnings("unchecked") T a = (T) ma.getLocalActivityManager().getCurrentActivity();
		return a;
	}

	/** Waits for the app's worker thread (read/save) and runs what it posted. */
	static void waitWorker(MainActivity ma) throws InterruptedException {
		// A null m_thread means no read or save was started; the join is bounded at 120 s.
		if (ma.m_thread != null) ma.m_thread.join(120000);
		// Fails the test at once if the worker is still running, rather than asserting on
		// half-done work.
		assertFalse(ma.m_thread != null && ma.m_thread.isAlive());
		idle();
	}

	static void write(File f, String s) throws Exception {
		f.getParentFile().mkdirs();
		// The file is written in Shift_JIS, the same charset rows() reads with.
		try (Writer w = new OutputStreamWriter(new FileOutputStream(f), "Shift_JIS")) {
			w.write(s);
		}
	}

	/** A record_new.csv row: time, date, gain, pulse, b/a..V.age, b..f positions. */
	static String row(long t, int gain, int pulse, float bPos) {
		// Column 0 is the time, columns 7 and 8 the gain and pulse, and column 15 the b position;
		// the other columns are fixed. Locale.US keeps a '.' decimal point, so row(T0, 1, 60,
		// 0.1f) puts "0.10" at column 15.
		return String.format(Locale.US, "%d,2024,1,15,10,30,0,%d,%d,-0.5,0.2,-0.3,-0.1,10,45,%.2f,0.2,0.25,0.34,0.4\r\n",
				t, gain, pulse, bPos);
	}

	static File history(MainActivity ma, String rows) throws Exception {
		File f = new File(ma.GetUserDir(), "record_new.csv");
		// The two header lines ahead of the rows are the ones rows() skips.
		write(f, "Ver,1\r\ntime,year,month,day,hour,minute,second,gain level,pulse rate\r\n" + rows);
		return f;
	}

	/** The rows of record_new.csv as written by the app: {time, gain, pulse, b position * 100}. */
	static List<long[]> rows(File f) throws Exception {
		List<long[]> out = new ArrayList<>();
		List<String> lines = Files.readAllLines(f.toPath(), Charset.forName("Shift_JIS"));
		// subList(2, …) skips the version and header lines.
		for (String l : lines.subList(2, lines.size())) {
			String[] c = l.split(",");
			// The b position is kept as a rounded hundredth so it can be compared exactly: "0.14"
			// gives 14.
			out.add(new long[] {Long.parseLong(c[0]), Long.parseLong(c[7]), Long.parseLong(c[8]),
					Math.round(Float.parseFloat(c[15]) * 100)});
		}
		return out;
	}

	/** A 60 s pulse wave at 200 Hz whose rate follows a 0.25 Hz breath; read in through tab 2's file callback. */
	static void readAndAnalyze(MainActivity ma) throws Exception {
		// The first line is the app's name, by which its readers recognise their own raw format.
		StringBuilder sb = new StringBuilder(RecordedTest.appName() + "\r\nSampling Freq,200\r\n"
				+ "Start Time,2024,01,15,10,30,00\r\nType of Sensor,AYAP05-S\r\nNo. Of Data,12000\r\n");
		for (int i = 0; i < 12000; i++) {
			double t = i / 200.0, w = 2 * Math.PI * 0.25;
			// The beat rate is 1.2 per second plus 0.1·sin(w·t), a swing at the 0.25 Hz breath
			// rate; this term is its integral, and % 1.0 keeps the position within the current
			// beat.
			double ph = (1.2 * t + 0.1 * (1 - Math.cos(w * t)) / w) % 1.0;
			// There are two Gaussian peaks, at beat phases 0.15 and 0.45, over a 2048 baseline,
			// plus a 100-count breath sine.
			double v = 2048 + 600 * Math.exp(-Math.pow((ph - 0.15) / 0.05, 2))
					+ 250 * Math.exp(-Math.pow((ph - 0.45) / 0.08, 2)) + 100 * Math.sin(w * t);
			sb.append(String.format(Locale.US, "%.2f\r\n", v));
		}
		File f = new File(ma.GetUserDir(), "2024-01-15/10-30-00-araw.csv");
		write(f, sb.toString());
		Tab2Activity t2 = show(ma, "tab2");
		// The file is handed straight to FileSelect instead of going through the dialog; the read
		// runs on the worker thread.
		t2.FileSelect(f.getPath());
		waitWorker(ma);
		// 12000 samples are 60 s at 200 Hz.
		assertEquals(12000, ma.m_View.m_nNoOfFileData);
		t2.findViewById(R.id.analyze_btn).performClick();
		idle();
		assertEquals("tab3", ma.getTabHost().getCurrentTabTag());
	}

	static void touch(MainActivity ma, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		ma.dispatchTouchEvent(e);
		e.recycle();
	}

	static void drag(MainActivity ma, float x1, float x2, float y) {
		touch(ma, MotionEvent.ACTION_DOWN, x1, y);
		touch(ma, MotionEvent.ACTION_MOVE, x2, y);
		touch(ma, MotionEvent.ACTION_UP, x2, y);
	}

	@Test
	public void printOutOnTab3PrintsTheAnalysis() throws Exception {
		MainActivity ma = start();
		readAndAnalyze(ma);
		Tab3Activity t3 = (Tab3Activity) ma.getLocalActivityManager().getCurrentActivity();
		t3.findViewById(R.id.print_out_btn).performClick();
		waitWorker(ma);
		// The print job renders to printed/temp.png in the app's external files folder; the page
		// must match the size of tab 3's draw view.
		Bitmap page = BitmapFactory.decodeFile(new File(ma.getExternalFilesDir(null), "printed/temp.png").getPath());
		assertNotNull(page);
		assertEquals(t3.m_DrawView.getWidth(), page.getWidth());
		assertEquals(t3.m_DrawView.getHeight(), page.getHeight());
		// The generated wave runs at about 72 beats a minute.
		assertTrue(ma.m_View.m_fPulseRateVal_Tab2 > 60);
	}

	@Test
	public void trendGraphShowsHistoryButtonsSwitchItTouchMovesCursorAndScrolls() throws Exception {
		MainActivity ma = start();
		StringBuilder sb = new StringBuilder();
		// There are five records one hour apart, with pulse rates 60 to 64.
		for (int i = 0; i < 5; i++) sb.append(row(T0 + i * HOUR, 1, 60 + i, 0.1f));
		history(ma, sb.toString());
		Tab4Activity t4 = show(ma, "tab4");
		assertEquals(5, ma.m_View.m_nNoOfRec);

		// Each pressed kind button is disabled. Autonomic sets graph check 30; arteriosclerosis
		// sets 25, clears 30 and stores "1" under transition_kind_key; detailed setting gives kind
		// 2 and enables the others again.
		t4.findViewById(R.id.autonomic_nervous_btn).performClick();
		assertFalse(t4.findViewById(R.id.autonomic_nervous_btn).isEnabled());
		assertTrue(ma.m_View.m_bGraphCheck2[30]);
		t4.findViewById(R.id.arteriosclerosis_btn).performClick();
		assertTrue(ma.m_View.m_bGraphCheck2[25] && !ma.m_View.m_bGraphCheck2[30]);
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(ma).getString("transition_kind_key", ""));
		t4.findViewById(R.id.detailed_setting_btn).performClick();
		assertTrue(t4.findViewById(R.id.arteriosclerosis_btn).isEnabled());
		assertEquals(2, ma.m_View.m_nTransitionKind);

		StartApp.snapshot(ma.getWindow().getDecorView(), null, new File("target/history-graph.png"));
		CFFTWaveView v = ma.m_View;
		assertEquals(4, v.m_nCursolPos);	// the cursor starts on the newest record
		int[] at = new int[2];
		t4.m_DrawView.getLocationOnScreen(at);
		// m_ax[1] * time + m_bx[1] maps a time to an x pixel in graph 1. Both points are offset by
		// the view's place on screen, because touches are dispatched to the whole activity.
		float y = at[1] + (v.m_sy[1] + v.m_ey[1]) / 2f;
		float x0 = at[0] + (float) (v.m_ax[1] * T0 + v.m_bx[1]);
		drag(ma, at[0] + v.m_nCursolX, x0, y);	// drag the cursor onto the oldest record
		assertEquals(0, v.m_nCursolPos);
		assertEquals(60f, v.m_fPulseRateVal, 0f);
		long sta = v.m_lHisSta;
		// A 200 px drag to the left moves the graph's start time m_lHisSta later.
		drag(ma, at[0] + 600, at[0] + 400, y);	// drag the graph to the left: later times come in
		assertTrue(v.m_lHisSta > sta);
	}

	@Test
	public void trendTableDeletesTheSelectedRowAndRewritesTheFile() throws Exception {
		MainActivity ma = start();
		StringBuilder sb = new StringBuilder();
		// Gain, pulse and b position differ in every row, so each row can be identified after the
		// delete.
		for (int i = 0; i < 5; i++) sb.append(row(T0 + i * HOUR, i, 60 + i, 0.1f + i / 100f));
		File f = history(ma, sb.toString());
		Tab5Activity t5 = show(ma, "tab5");
		ListView lv = t5.findViewById(R.id.listView2);
		assertEquals(5, lv.getCount());
		assertTrue(((String) lv.getItemAtPosition(0)).contains(" 64 "));	// newest first

		// The list is newest first, so position 1 is record 3.
		shadowOf(lv).performItemClick(1);	// 04:30, the fourth record
		t5.findViewById(R.id.delete_btn2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(4, lv.getCount());
		List<long[]> r = rows(f);
		assertEquals(4, r.size());
		// Record 3 is gone, and the file keeps oldest-first order: j = 3 gives i = 4, {T0 + 4 *
		// HOUR, 4, 64, 14}.
		int[] kept = {0, 1, 2, 4};
		for (int j = 0; j < 4; j++) {
			int i = kept[j];	// each row keeps its own gain and peak position
			assertArrayEquals(new long[] {T0 + i * HOUR, i, 60 + i, 10 + i}, r.get(j));
		}
	}

	@Test
	public void psychoTabDrawsReadDataSavesAndShowsTheBreathSpectrum() throws Exception {
		MainActivity ma = start();
		readAndAnalyze(ma);
		// Joins any worker work started after the read before the psycho tab is shown.
		waitWorker(ma);
		// The psycho tab's tag is the empty string.
		TabPsychoActivity tp = show(ma, "");
		PsychoObj p = ma.m_View.m_PsychoObj;
		Bitmap screen = tp.m_SView.GetBitmap();	// what the surface shows
		assertNotNull(screen);
		assertTrue(p.m_nNoOfATT > 0 && p.m_nNoOfUPO > 0);
		assertTrue(ma.m_View.m_fLLELatterHalfAve > 0);
		// 60000 / 72 ≈ 833 ms for one beat, allowing 20 ms.
		assertEquals(833f, ma.m_View.m_fRRLatterHalfAve, 20f);

		tp.findViewById(R.id.save).performClick();	// nothing is being measured
		waitWorker(ma);
		// The saved files are named after the read file's date folder and start time.
		File dir = new File(ma.GetUserDir(), "2024-01-15");
		assertTrue(new File(dir, "10-30-00-psycho.png").length() > 0);
		List<String> fft = Files.readAllLines(new File(dir, "10-30-00-BR_FFT.csv").toPath(), Charset.forName("Shift_JIS"));
		assertTrue(fft.size() > 100);

		tp.findViewById(R.id.spectrum_btn).performClick();
		// In spectrum mode the save button is disabled.
		assertFalse(tp.findViewById(R.id.save).isEnabled());
		tp.m_SView.GetBitmap();	// the spectrum is drawn
		assertTrue(ma.m_View.m_fFFTMax > 0);
		show(ma, "tab4");	// leaving the tab saves the spectrum picture
		waitWorker(ma);
		assertTrue(new File(dir, "10-30-00-BR_FFT.png").length() > 0);
	}

	@Test
	public void readHistoryDataReplacesARowWithTheSameTimeAndKeepsAtMost300() throws Exception {
		MainActivity ma = start();
		// Two rows share time T0; the second has gain 2, pulse 62 and b 0.12.
		StringBuilder sb = new StringBuilder(row(T0, 1, 61, 0.11f)).append(row(T0, 2, 62, 0.12f));
		// Along with T0 this makes 306 distinct times in 307 rows.
		for (int i = 1; i <= 305; i++) sb.append(row(T0 + i * HOUR, 3, 63, 0.13f));
		File f = history(ma, sb.toString());
		CFFTWaveView v = ma.m_View;
		v.ReadHistoryData();
		assertEquals(300, v.m_nNoOfRec);
		// Rewrites record_new.csv from the records held in memory.
		v.SaveHistoryDataAll();
		List<long[]> r = rows(f);
		assertEquals(300, r.size());
		// Of the 300 kept, the first is T0 with the later duplicate's values, followed by T0 +
		// HOUR.
		assertArrayEquals(new long[] {T0, 2, 62, 12}, r.get(0));
		assertArrayEquals(new long[] {T0 + HOUR, 3, 63, 13}, r.get(1));
	}
}
