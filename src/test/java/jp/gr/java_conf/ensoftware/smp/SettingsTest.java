/*
 * Tests tab 7 (settings screens, presets, parameter and table files), tab 8 (help) and quitting.
 * startTab7 builds MainActivity, switches to tab 7 and keeps its controller in mc. run() pauses
 * the main screen and builds the screen an intent names, and leave() stops that screen and resumes
 * the main one. The tests show that a value set on a screen reaches the program only after
 * leave(). Files are written and read as Shift-JIS text with CRLF lines in the save folder the
 * view reports. Dialogs are read back through Robolectric's latest-dialog shadows, so each check
 * must come right after the click that opens its dialog.
 */
package jp.gr.java_conf.ensoftware.smp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.IntSupplier;

/** Tab 7 (settings screens, presets, parameter files), tab 8 (help) and quitting. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The controller is kept so run() and leave() can pause and resume the main screen around each
	 * settings screen, and so the quit test can destroy it.
	 */
	ActivityController<MainActivity> mc;
	MainActivity ma;

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	Tab7Activity startTab7() {
		mc = Robolectric.buildActivity(MainActivity.class).setup();
		ma = mc.get();
		// Idling runs the work the activity posted during setup before the tab is switched.
		idle();
		ma.getTabHost().setCurrentTabByTag("tab7");
		idle();
		return (Tab7Activity) ma.getLocalActivityManager().getCurrentActivity();
	}

	/** Runs a screen tab 7 started, as Android does: the main screen pauses while it is shown. */
	ActivityController<? extends Activity> run(Intent it) throws Exception {
		// The main screen pauses as it would on a device; leave() resumes it, and the values set
		// on the screen show up in the program from that point.
		mc.pause();
		// The class is loaded by the name in the intent's component, so one helper serves every
		// settings screen.
		return Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it).setup();
	}

	/** Leaves a screen and returns to the main screen. */
	void leave(ActivityController<? extends Activity> c) {
		// The screen is paused and stopped before the main screen resumes, in the same order as
		// returning from a screen.
		c.pause().stop();
		mc.resume();
		idle();
	}

	static void set(ActivityController<? extends Activity> c, String key, String value) {
		// Only list and edit-text preferences are handled; any other kind fails the cast.
		Preference p = ((PreferenceActivity) c.get()).findPreference(key);
		if (p instanceof ListPreference) ((ListPreference) p).setValue(value);
		else ((EditTextPreference) p).setText(value);
	}

	static String summary(ActivityController<? extends Activity> c, String key) {
		// String.valueOf turns a null summary into "null" instead of throwing.
		return String.valueOf(((PreferenceActivity) c.get()).findPreference(key).getSummary());
	}

	static String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	File saved(String name) {
		return new File(ma.m_View.GetSaveDir(), name);
	}

	File write(String name, String text) throws Exception {
		File f = saved(name);
		// The file is written as Shift-JIS bytes, the same charset the tests use to decode the
		// app's own files.
		Files.write(f.toPath(), text.getBytes("SJIS"));
		return f;
	}

	@Test
	public void settingScreensShowSummariesAndTheirValuesReachTheProgramOnLeaving() throws Exception {
		Tab7Activity t7 = startTab7();
		// Each row holds the button, the screen class it must start, a key, the ending of that
		// key's default summary, a new value, and a reader for the value inside the program. For
		// example, the first row expects a summary ending in "240Hz", sets 300, and after leaving
		// reads 300 as the psycho object's sampling frequency.
		Object[][] screens = {
				{R.id.MeasSettingBtn, SettingMeas.class, "BLESampling_key", "240Hz", "300", (IntSupplier) () -> ma.m_View.m_PsychoObj.m_nSamplingFreq},
				{R.id.GraphSettingBtn, SettingGraph.class, "average_time_key", "10points.", "20", (IntSupplier) () -> ma.m_View.m_nAverageTime},
				{R.id.AlertSettingBtn, SettingAlert.class, "pulse_less_time_key", "10", "15", (IntSupplier) () -> ma.m_View.m_nPulseLessTime},
				{R.id.SmoothingSettingBtn, SettingSmoothing.class, "smoothing_point_key", "25", "11", (IntSupplier) () -> ma.m_View.m_nSmoothingPoint},
				{R.id.PsychoSettingBtn, SettingPsycho.class, "window_time_key", "10", "20", (IntSupplier) () -> ma.m_View.m_PsychoObj.m_nWindowTime},
				{R.id.FontSettingBtn, SettingFont.class, "btn_font_size_key3", "14", "20",
						(IntSupplier) () -> (int) ((Button) t7.findViewById(R.id.MeasSettingBtn)).getTextSize()},
				{R.id.EtcSettingBtn, SettingEtc.class, "auto_stop_time_key", "300", "120", (IntSupplier) () -> ma.m_View.m_nAutoStopTime},
		};
		for (Object[] s : screens) {
			t7.findViewById((Integer) s[0]).performClick();
			Intent it = shadowOf(t7).getNextStartedActivity();
			assertEquals(((Class<?>) s[1]).getName(), it.getComponent().getClassName());
			ActivityController<? extends Activity> c = run(it);
			String key = (String) s[2];
			// Before the change the summary shows the default; after set() it must contain the new
			// value, so the screen updates its summaries.
			assertTrue(key, summary(c, key).endsWith((String) s[3]));
			set(c, key, (String) s[4]);
			assertTrue(key, summary(c, key).contains((String) s[4]));
			leave(c);
			// This check comes after leave(), because only then has the program taken the new
			// value.
			assertEquals(key, Integer.parseInt((String) s[4]), ((IntSupplier) s[5]).getAsInt());
		}
	}

	/** Presses the AoPWV button for ms milliseconds of the program's clock. */
	static Intent hold(Tab7Activity t7, long ms) {
		View b = t7.findViewById(R.id.AoPWVSettingBtn);
		// The times come from Robolectric's clock, and advanceBy moves that clock, so the UP event
		// and the program both see ms milliseconds pass.
		long t = SystemClock.uptimeMillis();
		b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
		b.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 5, 5, 0));
		return shadowOf(t7).getNextStartedActivity();
	}

	// The app's own classes are instrumented so that its System.currentTimeMillis() follows
	// Robolectric's clock.
	@Test
	@Config(instrumentedPackages = "jp.gr.java_conf.ensoftware.smp")
	public void aoPwvButtonOpensItsScreenAndAFiveSecondHoldOpensTheNsScreen() throws Exception {
		// A 4900 ms hold opens the AoPWV screen and a 5000 ms hold opens the NS screen, so the
		// line between them lies in that last 100 ms.
		Tab7Activity t7 = startTab7();
		assertEquals(View.VISIBLE, t7.findViewById(R.id.AoPWVSettingBtn).getVisibility());
		Intent it = hold(t7, 4900);
		assertEquals(SettingAoPWV.class.getName(), it.getComponent().getClassName());
		ActivityController<? extends Activity> c = run(it);
		assertEquals("1.0", summary(c, "aortic_factor_key"));
		set(c, "aortic_factor_key", "2.5");
		leave(c);
		// A delta of 0 works because 2.5 is exact as a float.
		assertEquals(2.5f, ma.m_View.m_fAorticFactor, 0f);

		it = hold(t7, 5000);
		assertEquals(SettingNS.class.getName(), it.getComponent().getClassName());
		c = run(it);
		set(c, "DspWave_key", "0");
		leave(c);
		assertEquals(0, ma.m_View.m_nDspWave);
	}

	@Test
	public void timeCourseScreenOpensAgainWhileMoreThan12ItemsAreOn() throws Exception {
		Tab7Activity t7 = startTab7();
		t7.findViewById(R.id.TimeCourseGraphBtn).performClick();
		Intent it = shadowOf(t7).getNextStartedActivity();
		ActivityController<? extends Activity> c = run(it);
		leave(c);
		// The canceled result reaches tab 7 as if the screen had closed; with 27 items on, tab 7
		// shows the many_items toast and starts the same screen again.
		shadowOf(t7).receiveResult(it, Activity.RESULT_CANCELED, null);
		assertEquals(t7.getString(R.string.many_items, 27), ShadowToast.getTextOfLatestToast());
		it = shadowOf(t7).getNextStartedActivity();
		assertEquals(SettingTimeCourse.class.getName(), it.getComponent().getClassName());

		c = run(it);
		PreferenceActivity pa = (PreferenceActivity) c.get();
		// Unchecks every preference from index 11 on; after leaving, the program counts 12 items
		// and does not reopen the screen.
		for (int i = 11; i < pa.getPreferenceScreen().getPreferenceCount(); i++) {
			((CheckBoxPreference) pa.getPreferenceScreen().getPreference(i)).setChecked(false);
		}
		leave(c);
		// Cleared so the null check at the end sees only a start caused by this second result.
		shadowOf(t7).clearNextStartedActivities();
		shadowOf(t7).receiveResult(it, Activity.RESULT_CANCELED, null);
		assertEquals(12, ma.m_View.m_nTCNoOfItem);
		assertNull(shadowOf(t7).getNextStartedActivity());
	}

	@Test
	public void presetsSaveTheCurrentSettingsAskAndApplyOnYes() throws Exception {
		Tab7Activity t7 = startTab7();
		File tmp = saved("temp_param.csv");
		// Each row holds the preset button, the message string shown after Yes, the link kind it
		// sets, and a reader for one value it changes.
		Object[][] presets = {
				{R.id.BreathRateSettingBtn, R.string.BreathRateSetParam, 3, (IntSupplier) () -> ma.m_View.m_bLumberFlg ? 1 : 0},
				{R.id.InterAppComSettingBtn, R.string.InterAppComSetParam, 3, (IntSupplier) () -> ma.m_nBLESamplingRate},
				{R.id.BcgPwvBtn, R.string.BcgPwvSetParam, 3, (IntSupplier) () -> ma.m_View.m_nPWVCh},
				{R.id.AutoMeasFTPBtn, R.string.AutoMeasFTPSetParam, 1, (IntSupplier) () -> ma.m_bAutoMeasFlg ? 1 : 0},
				{R.id.DefaultSettingBtn, R.string.DefaultSetParam, 1, (IntSupplier) () -> ma.m_bAutoMeasFlg ? 1 : 0},
		};
		// These are the expected reader values, row by row; the defaults row turns the auto
		// measurement back off.
		int[] expected = {1, 480, 1, 1, 0};
		for (int i = 0; i < presets.length; i++) {
			Object[] p = presets[i];
			// The file is deleted first, so the read below proves that each click writes it again.
			tmp.delete();
			int kindBefore = ma.m_nComKind2;
			t7.findViewById((Integer) p[0]).performClick();
			// Before asking, the preset saves the current settings to temp_param.csv, including
			// the link kind from before the change.
			assertTrue(new String(Files.readAllBytes(tmp.toPath()), "SJIS").contains("Type of communication," + kindBefore + "\r\n"));
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			// Yes applies the preset and then shows a second dialog with the preset's message.
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals(t7.getString((Integer) p[1]), message(ShadowAlertDialog.getLatestAlertDialog()));
			assertEquals(p[2], ma.m_nComKind2);
			// The link kind is stored both in the field and in the preferences, as a string.
			assertEquals(String.valueOf(p[2]), ma.m_preferences.getString("ComKind_key2", ""));
			assertEquals(expected[i], ((IntSupplier) p[3]).getAsInt());
		}
		// No leaves the settings as they are.
		t7.findViewById(R.id.BreathRateSettingBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(1, ma.m_nComKind2);
	}

	@Test
	public void saveParamFileWritesTheNamedCsvInTheSaveFolder() throws Exception {
		Tab7Activity t7 = startTab7();
		// Set directly so that the saved file must show 600.
		ma.m_nBLESamplingRate = 600;
		t7.findViewById(R.id.SaveParamFileBtn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edit_file_name)).setText("mine.txt");
		d.findViewById(R.id.file_save_ok).performClick();
		idle();
		assertEquals(t7.getString(R.string.ParamFileSaveSuccess), message(ShadowAlertDialog.getLatestAlertDialog()));
		String text = new String(Files.readAllBytes(saved("mine.csv").toPath()), "SJIS");
		// Rows are name,value and sometimes a unit, each ending in CRLF; the file starts with
		// DspWave and ends with the sixteenth gain-table row.
		assertTrue(text.startsWith("DspWave,1\r\nPsychoWave,1\r\n"));
		assertTrue(text.contains("\r\nSampling Frequency,600\r\n"));
		assertTrue(text.contains("\r\nPulse wave upper threshold,100.00,bpm\r\n"));
		assertTrue(text.endsWith("\r\nGain Table15,204.800\r\n"));
	}

	/** Picks a file in the file chooser that ReadParamFileBtn opens. */
	static void choose(Tab7Activity t7, String name) {
		t7.findViewById(R.id.ReadParamFileBtn).performClick();
		// The chooser dialog's view is a list of FileInfo items, matched here by file name.
		ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		for (int i = 0; i < list.getCount(); i++) {
			if (((FileInfo) list.getItemAtPosition(i)).getFile().getName().equals(name)) {
				shadowOf(list).performItemClick(i);
				idle();
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void readParamFileAppliesAParameterFileAndRejectsOtherFiles() throws Exception {
		Tab7Activity t7 = startTab7();
		// This file has a Name row; o.csv below has none and is refused as not a parameter file.
		File p = write("p.csv", "Name,Taro\r\nSampling Frequency,600\r\nTable font size,21\r\nBeep Flg,off\r\n");
		choose(t7, "p.csv");
		assertEquals(t7.getString(R.string.ParamFileReadSuccess), message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(600, ma.m_nBLESamplingRate);
		assertEquals("600", ma.m_preferences.getString("BLESampling_key", ""));
		assertEquals(21, ma.m_nTableSize);
		// "off" turns the beep off.
		assertFalse(ma.m_View.m_bBeepFlg);
		// The path of the applied file is kept in the program.
		assertEquals(p.getPath(), ma.m_ParamFileName);

		write("o.csv", "DspWave,0\r\n");
		choose(t7, "o.csv");
		assertEquals(t7.getString(R.string.NotParamFile), message(ShadowAlertDialog.getLatestAlertDialog()));
		// DspWave is still 1, so the refused file changed nothing.
		assertEquals(1, ma.m_View.m_nDspWave);
	}

	@Test
	public void paramSetStringMatchesExactKeysAndReadsOnOffAndGainRows() throws Exception {
		startTab7();
		CFFTWaveView v = ma.m_View;
		// The first argument is the number of fields. Only the exact value "on" turns the beep on;
		// "On" turns it off, and a key in other letter case is ignored, leaving the beep off.
		v.ParamSetString(2, new String[]{"Beep Flg", "on"});
		assertTrue(v.m_bBeepFlg);
		v.ParamSetString(2, new String[]{"Beep Flg", "On"});
		assertFalse(v.m_bBeepFlg);
		v.ParamSetString(2, new String[]{"beep flg", "on"});
		assertFalse(v.m_bBeepFlg);
		v.ParamSetString(2, new String[]{"Type of communication", "3"});
		assertEquals(3, ma.m_nComKind2);
		// A row with a unit has three fields: key, value and unit.
		v.ParamSetString(3, new String[]{"Calculation wave graph presentation range", "7", "min"});
		assertEquals(7, v.m_nCalcDataRange);
		// Gain rows are named by index, so Gain Table1 sets m_fGainAmp[1].
		v.ParamSetString(2, new String[]{"No Of Gain Table", "2"});
		v.ParamSetString(2, new String[]{"Gain Table1", "5.5"});
		v.ParamSetString(2, new String[]{"Gain Table2", "6.5"});
		assertEquals(5.5f, v.m_fGainAmp[1], 0f);
		assertEquals(38.1f, v.m_fGainAmp[2], 0f);
		try {
			// An integer setting given "5.0" throws NumberFormatException from parsing, and the
			// setting keeps its value of 25.
			v.ParamSetString(2, new String[]{"Smoothing Point", "5.0"});
			throw new AssertionError("no exception");
		} catch (NumberFormatException e) {
			assertEquals(25, v.m_nSmoothingPoint);
		}
	}

	@Test
	public void readParamFileSubReadsBackASavedFileAndStopsAtABadNumber() throws Exception {
		startTab7();
		CFFTWaveView v = ma.m_View;
		ma.m_nUserIndex = 0;
		ma.m_nBLESamplingRate = 600;
		v.m_bGraphCheck[24] = false;
		ma.m_DeviceName = "";
		// SaveParamFileSub returns true when it writes back.csv.
		assertTrue(v.SaveParamFileSub("back"));
		// The values are changed after saving, so reading the file back proves they come from it.
		ma.m_nBLESamplingRate = 200;
		v.m_bGraphCheck[24] = true;
		ma.m_DeviceName = "other";
		ma.m_ParamFileName = saved("back.csv").getPath();
		v.ReadParamFileSub(true);
		assertEquals(600, ma.m_nBLESamplingRate);
		assertFalse(v.m_bGraphCheck[24]);
		assertEquals("", ma.m_DeviceName);

		// Reading stops at the bad Auto Stop Time row. Auto Save Time, which comes before it, is
		// applied as 30, but Pulse Less Time after it stays 10, and auto_save_time_key in the
		// preferences stays "60".
		ma.m_ParamFileName = write("bad.csv", "Name,x\r\nAuto Save Time,30\r\nAuto Stop Time,x\r\nPulse Less Time,3\r\n").getPath();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		v.ReadParamFileSub(true);
		assertEquals(30, v.m_nAutoSaveTime);
		assertEquals(10, v.m_nPulseLessTime);
		assertEquals("60", ma.m_preferences.getString("auto_save_time_key", ""));
		// The latest dialog is the same object as before, so a bad file shows no dialog.
		assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());

		// A missing file shows no dialog either.
		ma.m_ParamFileName = saved("none.csv").getPath();
		v.ReadParamFileSub(true);
		assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void gainTableFileReplacesTheTableAndIsKept() throws Exception {
		Tab7Activity t7 = startTab7();
		// A "gain table" header, then index,value rows.
		write("g.csv", "gain table\r\n0,11.5\r\n1,22.5\r\n");
		choose(t7, "g.csv");
		// The message lists each row as "index, value".
		assertEquals("Loaded gain table\n0, 11.5\r\n1, 22.5\r\n", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(2, ma.m_View.m_nNoOfGain);
		assertEquals(22.5f, ma.m_View.m_fGainAmp[1], 0f);
		// The count and each value are stored in the preferences as strings.
		assertEquals("2", ma.m_preferences.getString("NoOfGainKey", ""));
		assertEquals("22.5", ma.m_preferences.getString("GainAmp1Key", ""));
	}

	@Test
	public void firTableFileSetsBothChannelsAndATooLongOneIsRefused() throws Exception {
		Tab7Activity t7 = startTab7();
		// The header carries the length, 3, and the three coefficient rows follow.
		write("fir.csv", "FIR table,3\r\n0,0.25\r\n1,0.5\r\n2,0.25\r\n");
		choose(t7, "fir.csv");
		assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Loaded FIR Coef\n0, 0.250\r\n"));
		// Every FIRObj of the view gets the same coefficients.
		for (FIRObj f : ma.m_View.m_FIRObj) {
			assertEquals(3, f.m_nLength);
			assertEquals(0.5f, f.m_fCoef[1], 0f);
		}
		assertEquals("3", ma.m_preferences.getString("NoOfFIRCh2", ""));
		assertEquals("0.5", ma.m_preferences.getString("Coef1Ch1Key", ""));

		// A table with 102 rows is refused: the earlier length of 3 stays.
		StringBuilder sb = new StringBuilder("FIR table,1\r\n");
		for (int i = 0; i < 102; i++) sb.append(i).append(",1\r\n");
		write("long.csv", sb.toString());
		choose(t7, "long.csv");
		assertEquals(3, ma.m_View.m_FIRObj[0].m_nLength);
	}

	@Test
	public void helpTabShowsThePageOfTheTabShownBefore() throws Exception {
		startTab7();
		ma.getTabHost().setCurrentTabByTag("tab8");
		idle();
		Tab8Activity t8 = (Tab8Activity) ma.getLocalActivityManager().getCurrentActivity();
		WebView wv = t8.findViewById(R.id.webView1);
		// The anchor follows the tab shown before help: #0090 after tab 7, and #0020 after tab 1.
		assertEquals("file:///android_asset/eng_apwv/help.html#0090", shadowOf(wv).getLastLoadedUrl());
		ma.getTabHost().setCurrentTabByTag("tab1");
		ma.getTabHost().setCurrentTabByTag("tab8");
		idle();
		assertEquals("file:///android_asset/eng_apwv/help.html#0020", shadowOf(wv).getLastLoadedUrl());
		// The asset has an element with id 0020, so that anchor lands on a real place in the page.
		assertTrue(new String(ma.getAssets().open("eng_apwv/help.html").readAllBytes(), Charset.forName("UTF-8")).contains("id=\"0020\""));
	}

	@Test
	public void backThenEndWritesParameterCsvAndEndsTheProgram() throws Exception {
		startTab7();
		// Back asks with is_end; Yes writes Parameter.csv and finishes the activity.
		ma.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ma.getString(R.string.is_end), message(d));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(saved("Parameter.csv").exists());
		assertTrue(ma.isFinishing());
		// Robolectric's killProcess only records the call.
		mc.pause().stop().destroy();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
