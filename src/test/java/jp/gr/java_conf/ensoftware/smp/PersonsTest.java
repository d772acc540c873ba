/*
 * These Robolectric tests cover tab 1's person registry by going the way a user does: a button,
 * the NewIdSetting preference screen filled in through its own dialogs, then Back. The setting
 * screen's result is handed to tab 1 with receiveResult, as Android would deliver it. The tests
 * check the list rows, the window title, the private preferences (m_pref_private) keyed by person
 * index, and the profile file in the person's folder. They also cover refusal messages, the
 * password gate on editing, deletion, the tabs that stay locked while no one is registered, and
 * birth date parsing.
 */
package jp.gr.java_conf.ensoftware.smp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Locale;

/** Tab 1: register, edit, delete and select persons. */
@RunWith(RobolectricTestRunner.class)
public class PersonsTest {

	/** The tabs other than 1, 7 and 8 (the psycho tab's tag is ""). */
	static final String[] LOCKED = {"tab2", "tab3", "tab4", "tab5", "tab6", ""};

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static MainActivity start() {
		MainActivity ma = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return ma;
	}

	static Tab1Activity tab1(MainActivity ma) {
		ma.getTabHost().setCurrentTabByTag("tab1");
		return (Tab1Activity) ma.getLocalActivityManager().getCurrentActivity();
	}

	/** Runs the NewIdSetting screen that tab 1 has just started. */
	static NewIdSetting startedSetting(Tab1Activity t1) {
		idle();
		// The setting screen must have been started with tab 1's request code; building it from
		// the same intent lets it see what tab 1 passed.
		ShadowActivity.IntentForResult started = shadowOf(t1).getNextStartedActivityForResult();
		assertEquals(Tab1Activity.REQUEST_CODE, started.requestCode);
		return Robolectric.buildActivity(NewIdSetting.class, started.intent).setup().get();
	}

	/** Fills preferences (key, value, key, value …) through their dialogs, presses Back and
	 *  hands the result to tab 1 as Android does. */
	static void fillAndBack(Tab1Activity t1, NewIdSetting s, String... keyValues) {
		// The arguments are key/value pairs; an odd count would index past the end at i + 1.
		for (int i = 0; i < keyValues.length; i += 2) {
			Preference p = s.findPreference(keyValues[i]);
			ListAdapter rows = s.getListView().getAdapter();
			// Finds the row showing this preference by identity; a key not on the screen runs past
			// the adapter's end.
			int pos = 0;
			while (rows.getItem(pos) != p) pos++;
			// Clicking the row opens that preference's dialog.
			shadowOf(s.getListView()).performItemClick(pos);
			idle();
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			if (p instanceof ListPreference) {
				// Clicking the entry at the value's index picks it and closes the dialog; a value
				// not among the entries gives index -1.
				shadowOf(d.getListView()).performItemClick(((ListPreference) p).findIndexOfValue(keyValues[i + 1]));
			} else {
				((EditTextPreference) p).getEditText().setText(keyValues[i + 1]);
				d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
			idle();
		}
		// Back finishes the setting screen and sets the result that tab 1 reads.
		s.onBackPressed();
		assertTrue(s.isFinishing());
		// Passes the intent, result code and result data to tab 1's onActivityResult.
		shadowOf(t1).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		idle();
	}

	/** new_id_btn, fill in the screen, Back. */
	static void register(Tab1Activity t1, String... keyValues) {
		t1.findViewById(R.id.new_id_btn).performClick();
		fillAndBack(t1, startedSetting(t1), keyValues);
	}

	/** Starts the program and registers a person through tab 1 (height 170, age 40); the person
	 *  is then the selected one. */
	static MainActivity startWithPerson(String id, String name, String password) {
		MainActivity ma = start();
		register(tab1(ma), "id_key", id, "name_key", name, "password_key", password, "height_key", "170", "age_key", "40");
		return ma;
	}

	static String lastMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert dialog has been shown.
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	static SharedPreferences registry(MainActivity ma) {
		return ma.m_pref_private;
	}

	/** edit_btn, then the password typed into InputPassword and OK. */
	static void typePassword(Tab1Activity t1, String typed) {
		// With a password set, edit_btn shows the InputPassword dialog first.
		t1.findViewById(R.id.edit_btn).performClick();
		InputPassword d = (InputPassword) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edit_password)).setText(typed);
		d.findViewById(R.id.password_ok).performClick();
		idle();
	}

	static void clickRow(Tab1Activity t1, int position) {
		// Clicking a row selects that person.
		shadowOf(t1.m_ListView).performItemClick(position);
		idle();
	}

	@Test
	public void registerShowsPersonStoresAndWritesProfile() throws Exception {
		MainActivity ma = startWithPerson("001", "Taro", "");
		Tab1Activity t1 = tab1(ma);
		assertEquals(1, t1.m_ListView.getAdapter().getCount());
		String row = (String) t1.m_ListView.getAdapter().getItem(0);
		// A list row begins with the ID and ends with the name.
		assertTrue(row, row.startsWith("001") && row.endsWith("Taro"));
		assertTrue(ma.getTitle().toString().endsWith("001Taro"));
		assertEquals(1, registry(ma).getInt("NoOfRegist", 0));
		assertEquals("Taro", registry(ma).getString("RegistName0_key", null));
		// The height is stored as a float string, "170.0".
		assertEquals("170.0", registry(ma).getString("fHeight0_key", null));
		// Each person's folder under the save folder is named ID@name.
		File prof = new File(ma.m_View.GetSaveDir() + "/001@Taro/.profile.csv");
		String text = new String(Files.readAllBytes(prof.toPath()), Charset.forName("SJIS"));
		assertTrue(text, text.contains("001") && text.contains("Taro"));
		// The next start reads the person back.
		MainActivity again = start();
		// A second activity reads the person back from the preferences alone.
		assertEquals(1, again.m_nNoOfRegist);
		assertEquals("001", again.m_Data[0].RegistID);
		assertEquals(170f, again.m_Data[0].fHeight, 0);
		assertEquals(1, tab1(again).m_ListView.getAdapter().getCount());
	}

	@Test
	public void refusalsKeepTheRegistry() {
		MainActivity ma = startWithPerson("001", "Taro", "");
		Tab1Activity t1 = tab1(ma);
		// Each row gives ID, name, height, age and the message expected: an empty ID, a duplicate
		// ID and name, a height of 0, and an age of 0.
		String[][] refused = {
				{"", "Jiro", "170", "40", ma.getString(R.string.Invalid_Personal_ID)},
				{"001", "Taro", "170", "40", ma.getString(R.string.Already_Exist)},
				{"002", "Jiro", "0", "40", ma.getString(R.string.Invalid_Height)},
				{"002", "Jiro", "170", "0", ma.getString(R.string.Invalid_Age)},
		};
		for (String[] r : refused) {
			register(t1, "id_key", r[0], "name_key", r[1], "height_key", r[2], "age_key", r[3]);
			assertEquals(r[4], lastMessage());
			// After a refusal the count in memory and in the preferences stays 1, and the
			// selection stays on index 0.
			assertEquals(1, ma.m_nNoOfRegist);
			assertEquals(1, registry(ma).getInt("NoOfRegist", 0));
			assertEquals(0, ma.m_nUserIndex);
		}
		// The same ID under another name is another person.
		register(t1, "id_key", "001", "name_key", "Jiro", "height_key", "170", "age_key", "40");
		// Only the ID-plus-name pair must be unique.
		assertEquals(2, ma.m_nNoOfRegist);
		assertEquals(2, t1.m_ListView.getAdapter().getCount());
	}

	@Test
	public void editAsksPasswordAndKeepsIdAndName() {
		MainActivity ma = startWithPerson("001", "Taro", "secret");
		Tab1Activity t1 = tab1(ma);
		typePassword(t1, "secret");
		NewIdSetting s = startedSetting(t1);
		// The screen opens loaded with the stored height, "170.0".
		assertEquals("170.0", ((EditTextPreference) s.findPreference("height_key")).getText());
		// The name change is refused with Cannot_Change_Name, but the height and sake changes in
		// the same edit are still saved.
		fillAndBack(t1, s, "name_key", "Jiro", "height_key", "180", "sake_key", "2");
		assertEquals(ma.getString(R.string.Cannot_Change_Name), lastMessage());
		assertEquals("Taro", ma.m_Data[0].RegistName);
		assertEquals("001", ma.m_Data[0].RegistID);
		assertEquals(180f, ma.m_Data[0].fHeight, 0);
		assertEquals("180.0", registry(ma).getString("fHeight0_key", null));
		assertEquals("2", registry(ma).getString("Sake0_key", null));
		assertEquals(1, ma.m_nNoOfRegist);
	}

	@Test
	public void refusedEditKeepsRecordAndSelection() {
		MainActivity ma = startWithPerson("001", "Taro", "");
		Tab1Activity t1 = tab1(ma);
		t1.findViewById(R.id.edit_btn).performClick();
		// The empty height refuses the whole edit, so the password change made with it is dropped
		// too.
		fillAndBack(t1, startedSetting(t1), "password_key", "new", "height_key", "");
		assertEquals(ma.getString(R.string.Invalid_Height), lastMessage());
		assertEquals("", ma.m_Data[0].Password);
		assertEquals(170f, ma.m_Data[0].fHeight, 0);
		assertEquals(0, ma.m_nUserIndex);
	}

	@Test
	public void editSavesUnderACommaDecimalLocale() {
		Locale old = Locale.getDefault();
		// A default locale with a decimal comma must not spoil the stored 170.
		Locale.setDefault(Locale.GERMANY);
		try {
			MainActivity ma = startWithPerson("001", "Taro", "");
			Tab1Activity t1 = tab1(ma);
			t1.findViewById(R.id.edit_btn).performClick();
			fillAndBack(t1, startedSetting(t1), "sake_key", "2");
			assertEquals(170f, ma.m_Data[0].fHeight, 0);
			assertEquals("2", registry(ma).getString("Sake0_key", null));
		} finally {
			// Restores the locale so later tests are unaffected.
			Locale.setDefault(old);
		}
	}

	@Test
	public void wrongPasswordIsRefused() {
		MainActivity ma = startWithPerson("001", "Taro", "secret");
		Tab1Activity t1 = tab1(ma);
		// The stored "secret" differs from the typed "Secret" only in case, and the password is
		// refused.
		typePassword(t1, "Secret");
		assertEquals(ma.getString(R.string.Incorrect_Password), lastMessage());
		ShadowActivity.IntentForResult next = shadowOf(t1).getNextStartedActivityForResult();
		// No setting screen with tab 1's request code has been started.
		assertTrue(next == null || next.requestCode != Tab1Activity.REQUEST_CODE);
	}

	@Test
	public void editWithoutPasswordOpensDirectly() {
		MainActivity ma = startWithPerson("001", "Taro", "");
		Tab1Activity t1 = tab1(ma);
		// Clears earlier dialogs, so a null afterwards means edit_btn showed none.
		ShadowDialog.reset();
		t1.findViewById(R.id.edit_btn).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("Taro", ((EditTextPreference) startedSetting(t1).findPreference("name_key")).getText());
	}

	/** The row, delete_btn, and OK. */
	static void delete(Tab1Activity t1, int position) {
		// Selects the row, presses delete_btn and confirms with OK.
		clickRow(t1, position);
		t1.findViewById(R.id.delete_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Each tab but 1, 7 and 8 asks for a registration and goes back to tab 1; tab 7 opens. */
	static void assertTabsLocked(MainActivity ma) {
		for (String tag : LOCKED) {
			// Clears earlier alerts, so the message read belongs to this tab switch.
			ShadowAlertDialog.reset();
			ma.getTabHost().setCurrentTabByTag(tag);
			idle();
			// The tag is the assertion message, so a failure names the tab.
			assertEquals(tag, ma.getString(R.string.EntryRegist), lastMessage());
			assertEquals("tab1", ma.getTabHost().getCurrentTabTag());
		}
		// Tab 7 opens without anyone being registered.
		ma.getTabHost().setCurrentTabByTag("tab7");
		idle();
		assertEquals("tab7", ma.getTabHost().getCurrentTabTag());
	}

	@Test
	public void deleteRemovesFromListAndRegistry() {
		MainActivity ma = startWithPerson("001", "Taro", "");
		Tab1Activity t1 = tab1(ma);
		register(t1, "id_key", "002", "name_key", "Hanako", "height_key", "160", "age_key", "30");
		ma.getTabHost().setCurrentTabByTag("tab2");		// a visit to tab 2 makes the tabs anew
		idle();
		t1 = tab1(ma);
		// Row 0 is Taro, registered first.
		delete(t1, 0);
		assertEquals(1, ma.m_nNoOfRegist);
		assertEquals(1, t1.m_ListView.getAdapter().getCount());
		assertTrue(((String) t1.m_ListView.getAdapter().getItem(0)).endsWith("Hanako"));
		assertEquals(1, registry(ma).getInt("NoOfRegist", 0));
		// The remaining person moves down to index 0's keys.
		assertEquals("002", registry(ma).getString("RegistID0_key", null));
		assertEquals("Hanako", registry(ma).getString("RegistName0_key", null));
		delete(t1, 0);									// the last one: the tabs are locked again
		assertEquals(0, ma.m_nNoOfRegist);
		assertTabsLocked(ma);
	}

	@Test
	public void selectShowsPersonReadsHistoryAndOpensTabs() throws Exception {
		MainActivity ma = startWithPerson("001", "Taro", "");
		Tab1Activity t1 = tab1(ma);
		File dir = new File(ma.m_View.GetSaveDir() + "/001@Taro");
		dir.mkdirs();
		// Taro's history has two header lines and one row, with time 1700000000000.
		try (FileWriter w = new FileWriter(new File(dir, "record_new.csv"))) {
			w.write("head\r\nhead2\r\n1700000000000,0,0,0,0,0,0,3\r\n");
		}
		register(t1, "id_key", "002", "name_key", "Hanako", "height_key", "160", "age_key", "30");
		// A newly registered person becomes the selected one.
		assertTrue(ma.getTitle().toString().endsWith("002Hanako"));
		clickRow(t1, 0);
		assertEquals(0, ma.m_nUserIndex);
		assertTrue(ma.getTitle().toString().endsWith("001Taro"));
		// Selecting Taro reads his one history record.
		assertEquals(1, ma.m_View.m_nNoOfRec);
		assertEquals(1700000000000L, ma.m_View.m_lTimeH[0]);
		for (String tag : LOCKED) {
			ma.getTabHost().setCurrentTabByTag(tag);
			idle();
			assertEquals(tag, ma.getTabHost().getCurrentTabTag());
		}
		// The last tag in LOCKED, "", is the psycho tab.
		assertTrue(ma.getLocalActivityManager().getCurrentActivity() instanceof TabPsychoActivity);
	}

	@Test
	public void tabsLockedUntilAPersonIsRegistered() {
		assertTabsLocked(start());
	}

	@Test
	public void checkBirthParsesYearMonthDay() {
		MainActivity ma = start();
		// One-element arrays serve as out-parameters for the year, month and day.
		int[] y = new int[1], m = new int[1], d = new int[1];
		// The last two arguments are a flag and a context; each refusal below passing true is
		// checked for the message it shows.
		assertTrue(ma.CheckBirth("1985/03/07", y, m, d, false, ma));
		assertEquals(1985, y[0]);
		assertEquals(3, m[0]);
		assertEquals(7, d[0]);
		// A two-digit year is refused.
		assertFalse(ma.CheckBirth("85/3/7", y, m, d, true, ma));
		assertEquals(ma.getString(R.string.Input_four_digit), lastMessage());
		assertFalse(ma.CheckBirth("1985/13/07", y, m, d, true, ma));
		assertEquals(ma.getString(R.string.Month_Range), lastMessage());
		// Day 32 is refused and leaves 0 in d[0].
		assertFalse(ma.CheckBirth("1985/03/32", y, m, d, false, ma));
		assertEquals(0, d[0]);
		assertFalse(ma.CheckBirth("1985/03", y, m, d, true, ma));
		assertEquals(ma.getString(R.string.Date_Format), lastMessage());
	}

	@Test
	public void ageComesFromBirthDateAndBirthYearFromAge() {
		MainActivity ma = startWithPerson("001", "Taro", "");
		Tab1Activity t1 = tab1(ma);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// The birth date overrides the age typed in: the age becomes the current year minus 1980.
		register(t1, "id_key", "002", "name_key", "Hanako", "birth_key", "1980/01/01", "height_key", "160", "age_key", "1");
		assertEquals(year - 1980, ma.m_Data[1].nAge);
		assertEquals(Integer.toString(year - 1980), registry(ma).getString("age1_key", null));
		// No birth date: the year is worked out from the age.
		assertEquals(0, ma.m_Data[0].nMonth);
		// Taro, with age 40 and no birth date, has month 0 and the current year minus 41 stored.
		assertEquals(year - 41, ma.m_Data[0].nYear);
	}
}
