package jp.gr.java_conf.ensoftware.smp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs on a recorded pulse file: read it on tab 2, analyse it on tab 3, save the result
 * and the data, put a comment marker on it, move about its graph; and the readers' formats.
 * The static helpers (a registered person, a recorded file, reading it through tab 2) serve other
 * tests too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class RecordedTest {

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the app with one registered person, stored as Tab1 stores one, and shows tab 2. */
	static MainActivity startOnTab2() {
		MainActivity ma = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		register(ma, "1", "Taro");
		ma.getTabHost().setCurrentTabByTag("tab2");
		idle();
		return ma;
	}

	/** Registers one person (170 cm, 40 years) as Tab1 stores one (m_pref_private), and reads the registry back. */
	static void register(MainActivity ma, String id, String name) {
		ma.m_Data[0].RegistID = id;
		ma.m_Data[0].RegistName = name;
		ma.m_Data[0].fHeight = 170;
		ma.m_Data[0].nAge = 40;
		ma.m_nNoOfRegist = 1;
		ma.m_nUserIndex = 0;
		ma.WriteRegistPreferences();
		ma.readRegistPreferences();
	}

	/**
	 * The program's name for its files: the name of the save folder that GetSaveDir() gives below
	 * Android Q on mounted storage. The readers take a file as the app's own by this first line.
	 */
	static String appName() {
		int sdk = Build.VERSION.SDK_INT;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
		try {
			return new File(new CFFTWaveView().GetSaveDir()).getName();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		}
	}

	/** Writes text (Shift_JIS, as the app writes) to a file under the person's folder. */
	static File writeFile(MainActivity ma, String name, String text) throws Exception {
		File f = new File(ma.GetUserDir() + "/" + name);
		f.getParentFile().mkdirs();
		try (Writer w = new OutputStreamWriter(new FileOutputStream(f), "SJIS")) {
			w.write(text);
		}
		return f;
	}

	/**
	 * Sample i of a pulse wave of nBpm beats a minute at nRate Hz (a systolic and a reflected
	 * peak); the beat intervals swing with a breath rate of 15 a minute.
	 */
	static double pulse(int i, int nBpm, int nRate) {
		double t = (double) i / nRate;
		double p = t * nBpm / 60.0 - 0.06 * Math.cos(Math.PI * t / 2);
		p -= Math.floor(p);
		return 2048 + 600 * Math.exp(-Math.pow((p - 0.15) / 0.06, 2)) + 250 * Math.exp(-Math.pow((p - 0.45) / 0.08, 2));
	}

	/** A recorded file in the app's own raw format: nSec seconds of nBpm beats a minute at 200 Hz. */
	static File writeRaw(MainActivity ma, int nBpm, int nSec) throws Exception {
		StringBuilder sb = new StringBuilder(appName() + "\r\nSampling Freq,200\r\nStart Time,1705282200000\r\n"
				+ "Start Time,2024,01,15,10,30,00\r\nType of Sensor,AYAP05-S\r\nNo. Of Data," + 200 * nSec + "\r\n");
		for (int i = 0; i < 200 * nSec; i++) sb.append(String.format("%.2f,0.00,0.00,0.00\r\n", pulse(i, nBpm, 200)));
		return writeFile(ma, "2024-01-15/10-30-00-araw.csv", sb.toString());
	}

	/** Waits (bounded) for the app's worker thread (reading or saving) and runs what it posted. */
	static void waitWorker(MainActivity ma) throws Exception {
		if (ma.m_thread != null) ma.m_thread.join(60000);
		idle();
	}

	/** Reads a file under the person's folder through tab 2's file_open_btn and the file dialog. */
	static void readThroughTab2(MainActivity ma, File f) throws Exception {
		GlobalVariable.m_t2.findViewById(R.id.file_open_btn).performClick();
		idle();
		assertEquals(ma.GetUserDir(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		for (String name : f.getPath().substring(ma.GetUserDir().length() + 1).split("/")) {
			ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
			int pos = -1;
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (((FileInfo) list.getAdapter().getItem(i)).getName().equals(name)) pos = i;
			assertTrue(name + " listed", pos >= 0);
			list.performItemClick(null, pos, pos);
			idle();
		}
		waitWorker(ma);
	}

	/** Draws a view once, as the system does after invalidate(). */
	static void draw(View v) {
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** The texts tab 2's drawing (CFFTWaveView.DrawObj, as MySurfaceView calls it) writes on the graph. */
	static List<String> textsOnTab2(MainActivity ma) {
		List<String> texts = new ArrayList<>();
		View sv = GlobalVariable.m_t2.m_surfaceView;
		ma.m_View.DrawObj(new Canvas(Bitmap.createBitmap(sv.getWidth(), sv.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	/** A touch on the shown tab's graph, at points given in the graph view's own coordinates. */
	static void touch(MainActivity ma, View graph, int action, float... xy) {
		int[] at = new int[2];
		graph.getLocationOnScreen(at);
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = at[0] + xy[2 * i];
			pc[i].y = at[1] + xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
		ma.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** A one-finger drag on a graph from (x1,y1) to (x2,y2). */
	static void drag(MainActivity ma, View graph, float x1, float y1, float x2, float y2) {
		touch(ma, graph, MotionEvent.ACTION_DOWN, x1, y1);
		touch(ma, graph, MotionEvent.ACTION_MOVE, x2, y2);
		touch(ma, graph, MotionEvent.ACTION_UP, x2, y2);
	}

	/** Reads the file and presses Analyze on tab 2; tab 3's first draw saves the result. */
	static Tab3Activity analyze(MainActivity ma, File f) throws Exception {
		readThroughTab2(ma, f);
		GlobalVariable.m_t2.findViewById(R.id.analyze_btn).performClick();
		idle();
		assertEquals("tab3", ma.getTabHost().getCurrentTabTag());
		Tab3Activity t3 = GlobalVariable.m_t3;
		draw(t3.m_DrawView);
		waitWorker(ma);
		return t3;
	}

	/** Shows tab 3's peak bar and drags peak c to just after peak a (b is then looked for before it). */
	static void dragPeakC(MainActivity ma, Tab3Activity t3) {
		CFFTWaveView v = ma.m_View;
		if (ma.m_bHideBarFlg) t3.findViewById(R.id.hide_bar_btn).performClick();
		draw(t3.m_DrawView);
		float y = (v.m_sy[0] + v.m_ey[0]) / 2f;
		drag(ma, t3.m_DrawView, v.m_nPeakPosX[2], y, v.m_nPeakPosX[0] + 20, y);
	}

	static File beside(File raw, String suffix) {
		return new File(raw.getPath().replace("-araw.csv", suffix));
	}

	static List<String> lines(File f) throws Exception {
		return Files.readAllLines(f.toPath(), Charset.forName("SJIS"));
	}

	/** Runs the app's main-looper work, its 100 ms timer included, until a message with this text shows. */
	static String waitMessage(String text) throws Exception {
		String msg = null;
		for (int k = 0; k < 100 && !text.equals(msg); k++) {
			Thread.sleep(50);
			idle();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			msg = d == null || d instanceof android.app.ProgressDialog ? null : String.valueOf(shadowOf(d).getMessage());
		}
		return msg;
	}

	@Test
	public void readRecordedFileShowsWaveAndPulseRate() throws Exception {
		MainActivity ma = startOnTab2();
		readThroughTab2(ma, writeRaw(ma, 72, 30));
		CFFTWaveView v = ma.m_View;
		assertTrue(v.m_bReadCSVFlg);
		assertEquals(6000, v.m_nNoOfFileData);
		assertEquals(72, v.m_fPulseRateAve2, 1);
		// tab 2's surface shows the whole file, and the pulse rate above it
		assertNotNull(GlobalVariable.m_t2.m_SView.GetBitmap());
		assertEquals(0, v.m_fDspRawStart, 0.01);
		assertEquals(30, v.m_fDspRawEnd, 0.1);
		assertEquals((v.m_ex[0] - v.m_sx[0]) / 30.0, v.m_ax[0], 0.5);
		assertTrue(textsOnTab2(ma).contains("72"));
	}

	@Test
	public void analyzeShowsPeaksAndDraggingAPeakMovesIt() throws Exception {
		MainActivity ma = startOnTab2();
		Tab3Activity t3 = analyze(ma, writeRaw(ma, 72, 30));
		CFFTWaveView v = ma.m_View;
		assertEquals(72, v.m_fPulseRateVal_Tab2, 1);
		float fC = v.m_fCPos, fBA = v.m_fB_A_Val_Tab2;
		assertTrue(0 < v.m_fBPos && v.m_fBPos < fC && fC < v.m_fDPos);
		assertTrue(fBA < -0.5);
		dragPeakC(ma, t3);
		assertTrue(v.m_fCPos < v.m_fBPos);
		assertNotEquals(fBA, v.m_fB_A_Val_Tab2, 1e-3);
		// analyze_start_btn detects the peaks again
		t3.findViewById(R.id.analyze_start_btn).performClick();
		assertEquals(fC, v.m_fCPos, 1e-4);
		assertEquals(fBA, v.m_fB_A_Val_Tab2, 1e-4);
	}

	@Test
	public void resultSaveWritesPeaksImageWavesAndBreathRateButNoHistoryRow() throws Exception {
		MainActivity ma = startOnTab2();
		File raw = writeRaw(ma, 72, 60);
		Tab3Activity t3 = analyze(ma, raw);	// its first draw saves the result
		CFFTWaveView v = ma.m_View;
		File dir = new File(ma.GetUserDir());
		assertTrue(beside(raw, "-ana.png").length() > 0);
		List<String> ave = lines(beside(raw, "-ave.csv"));
		assertEquals(appName() + " Average Waveform", ave.get(0));
		assertEquals(v.m_nDspNoOfAnalyze, ave.size() - 1 - ave.indexOf("Time(sec),Raw,First derivative,Second derivative,Integral"));
		for (String w : new String[] {"wave", "diff2", "raw", "inte"}) {
			assertEquals(4 + v.m_nNoOfAnalyze, lines(new File(dir, "last_" + w + ".csv")).get(0).split(",").length);
			assertEquals(1, lines(new File(dir, "record_" + w + ".csv")).size());
		}
		String br = lines(beside(raw, "-BR_FFT.csv")).stream().filter(l -> l.startsWith("BreathRate")).findFirst().get();
		assertEquals(15, Float.parseFloat(br.split(",")[1]), 1);
		// result_save_btn keeps a moved peak; a read file adds no row to the history
		dragPeakC(ma, t3);
		t3.findViewById(R.id.result_save_btn).performClick();
		assertEquals(Float.toString(v.m_fCPos), ma.m_pref_private.getString("fCPos0_key", ""));
		assertEquals(2, lines(new File(dir, "record_new.csv")).size());
	}

	@Test
	public void saveDataWritesDataFilesAndTheRawFileReadsBack() throws Exception {
		MainActivity ma = startOnTab2();
		File raw = writeRaw(ma, 72, 30);
		List<String> written = lines(raw);
		readThroughTab2(ma, raw);
		CFFTWaveView v = ma.m_View;
		float fRate = v.m_fPulseRateAve2;
		GlobalVariable.m_t2.findViewById(R.id.save_btn1).performClick();
		waitWorker(ma);
		assertTrue(beside(raw, ".png").length() > 0);
		assertTrue(new File(ma.GetUserDir(), ".profile.csv").exists());
		assertTrue(lines(new File(v.GetSaveDir(), ".AllProfile.csv")).get(1).startsWith("1,Taro,"));
		// -ana.csv: one row a beat, then the averages; a-a is one beat, 833 ms at 72 a minute
		List<String> ana = lines(beside(raw, "-ana.csv"));
		String[] head = ana.stream().filter(l -> l.startsWith("Pulse,")).findFirst().get().split(",");
		String[] aves = ana.stream().filter(l -> l.startsWith("ave,")).findFirst().get().split(",");
		assertEquals("a-a(ms)", head[12]);
		assertEquals(833, Float.parseFloat(aves[12]), 15);
		// the raw file is rewritten by the app (raw, first and second derivative, integral) ...
		List<String> saved = lines(raw);
		assertEquals(appName(), saved.get(0));
		assertEquals(4, saved.get(saved.size() - 1).split(",").length);
		// ... and reads back with the same values and pulse rate
		readThroughTab2(ma, raw);
		assertEquals(6000, v.m_nNoOfFileData);
		for (int i = 0; i < 6000; i++)
			assertEquals(Float.parseFloat(written.get(6 + i).split(",")[0]), v.m_fRawData2[0][i], 0.001);
		assertEquals(fRate, v.m_fPulseRateAve2, 0.01);
	}

	@Test
	public void tapOnTheWaveMakesACommentMarkerKeptInTheRawFile() throws Exception {
		MainActivity ma = startOnTab2();
		File raw = writeRaw(ma, 72, 30);
		readThroughTab2(ma, raw);
		CFFTWaveView v = ma.m_View;
		Tab2Activity t2 = GlobalVariable.m_t2;
		t2.m_SView.GetBitmap();
		float x = (float) (v.m_ax[0] * 10 + v.m_bx[0]), y = (v.m_sy[0] + v.m_ey[0]) / 2f;	// at 10 s
		touch(ma, t2.m_surfaceView, MotionEvent.ACTION_DOWN, x, y);
		touch(ma, t2.m_surfaceView, MotionEvent.ACTION_UP, x, y);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof InputComment);
		((EditText) d.findViewById(R.id.edit_comment)).setText("memo");
		d.findViewById(R.id.comment_ok).performClick();
		assertEquals(1, v.m_nNoOfMarker);
		assertEquals(2000, v.m_Marker[0].nNo, 2);
		assertTrue(textsOnTab2(ma).contains("memo"));
		t2.findViewById(R.id.save_btn1).performClick();
		waitWorker(ma);
		List<String> saved = lines(raw);
		int nRow = saved.indexOf(saved.stream().filter(l -> l.endsWith(",memo")).findFirst().get());
		assertEquals(v.m_Marker[0].nNo, nRow - (saved.size() - 6000));
		readThroughTab2(ma, raw);
		assertEquals(1, v.m_nNoOfMarker);
		assertEquals("memo", v.m_Marker[0].Comment);
	}

	@Test
	public void twoFingersZoomAndADragScrollsTheWave() throws Exception {
		MainActivity ma = startOnTab2();
		readThroughTab2(ma, writeRaw(ma, 72, 30));
		CFFTWaveView v = ma.m_View;
		View sv = GlobalVariable.m_t2.m_surfaceView;
		GlobalVariable.m_t2.m_SView.GetBitmap();
		float cx = (v.m_sx[0] + v.m_ex[0]) / 2f, y = (v.m_sy[0] + v.m_ey[0]) / 2f;
		// two fingers spread apart on the wave: fewer seconds shown
		touch(ma, sv, MotionEvent.ACTION_DOWN, cx - 50, y);
		touch(ma, sv, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 50, y, cx + 50, y);
		touch(ma, sv, MotionEvent.ACTION_MOVE, cx - 150, y, cx + 150, y);
		touch(ma, sv, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 150, y, cx + 150, y);
		touch(ma, sv, MotionEvent.ACTION_UP, cx - 150, y);
		float fStart = v.m_fDspRawStart, fWidth = v.m_fDspRawEnd - v.m_fDspRawStart;
		assertTrue(fWidth < 15);
		// a drag along the scroll bar (CMyScrollBar) moves the shown part later, the width kept
		GlobalVariable.m_t2.m_SView.GetBitmap();
		float sy = (v.m_sy[2] + v.m_ey[2]) / 2f;
		drag(ma, sv, cx, sy, cx + 100, sy);
		assertEquals(fStart + 100f * 30 / (v.m_ex[2] - v.m_sx[2]), v.m_fDspRawStart, 0.1);
		assertEquals(fWidth, v.m_fDspRawEnd - v.m_fDspRawStart, 0.01);
		// a drag on the wave itself pulls it along: earlier data comes into view
		GlobalVariable.m_t2.m_SView.GetBitmap();
		fStart = v.m_fDspRawStart;
		drag(ma, sv, cx, y, cx + 100, y);
		assertEquals(fStart - 100 / v.m_ax[0], v.m_fDspRawStart, 0.05);
	}

	@Test
	public void readsTheTwoChannelMultiFileAndAPlainList() throws Exception {
		MainActivity ma = startOnTab2();
		CFFTWaveView v = ma.m_View;
		StringBuilder sb = new StringBuilder("AYAPMulti DATA File\r\nVersion,4\r\nSampling Freq(Hz),200\r\n"
				+ "Start Time,1705282200000\r\nType of Sensor,AYAP05-S\r\nNo. Of Data,6000\r\nTime(sec),Ch1,Ch2\r\n");
		for (int i = 0; i < 6000; i++) sb.append(String.format("%.4f,%.2f,%.2f\r\n", i / 200.0, pulse(i, 72, 200), pulse(i + 20, 72, 200)));
		readThroughTab2(ma, writeFile(ma, "multi-araw.csv", sb.toString()));
		assertEquals(2, ma.m_nComKind);
		assertEquals(6000, v.m_nNoOfFileData);
		assertEquals(pulse(25, 72, 200), v.m_fRawData2[1][5], 0.01);
		assertEquals(72, v.m_fPulseRateAve2, 1);
		// a plain list of values: a MINE sensor's 1000 Hz signal, analysed at 400 Hz
		sb = new StringBuilder();
		for (int i = 0; i < 30000; i++) sb.append(String.format("%.2f\r\n", 30000 + 10 * pulse(i, 72, 1000)));
		readThroughTab2(ma, writeFile(ma, "list-araw.csv", sb.toString()));
		assertEquals(4, ma.m_nComKind);
		assertEquals(400, v.m_nSamplingRate);
		assertEquals(30000, v.m_nNoOfFileData);
		assertEquals(72, v.m_fPulseRateAve2, 1);
	}

	@Test
	public void filesInNoFormatEndInTheCodesMessage() throws Exception {
		MainActivity ma = startOnTab2();
		String cannot = ma.getString(R.string.Cannot_DEAL), error = ma.getString(R.string.FILE_ERROR);
		readThroughTab2(ma, writeFile(ma, "text-araw.csv", "hello,world\r\n1,2\r\n"));
		assertEquals(cannot, waitMessage(cannot));
		readThroughTab2(ma, writeFile(ma, "date-araw.csv", appName() + "\r\ndate,hour\r\n1,2\r\n"));
		assertEquals(cannot, waitMessage(cannot));
		// values out of range are left out, and FILE_ERROR follows
		readThroughTab2(ma, writeFile(ma, "range-araw.csv", appName() + "\r\nType of Sensor,AYAP05-S\r\n"
				+ "No. Of Data,3\r\n2000\r\n6000\r\n2100\r\n"));
		assertEquals(error, waitMessage(error));
		assertEquals(2, ma.m_View.m_nNoOfFileData);
		readThroughTab2(ma, writeFile(ma, "list-araw.csv", "30000\r\n-5\r\n30010\r\n"));
		assertEquals(error, waitMessage(error));
		assertEquals(2, ma.m_View.m_nNoOfFileData);
		assertEquals("tab2", ma.getTabHost().getCurrentTabTag());
	}
}
