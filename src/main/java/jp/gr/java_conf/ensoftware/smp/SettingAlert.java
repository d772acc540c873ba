/*
 * Shows the alert threshold settings from R.layout.pref_alert and keeps each entry's summary line
 * equal to its stored text. onCreate limits the keyboards of the level 1 to 7 upper and lower
 * fields and the pulse-less time field, then DspSummary fills every summary; it runs again on
 * resume and on any SharedPreferences change while the screen is in front. On resume tab 6 is
 * marked current in the main activity. On pause the listener is removed and the main activity
 * rereads the preferences and recalculates, so edits reach it when the screen is left.
 */
package jp.gr.java_conf.ensoftware.smp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;

public class SettingAlert extends PreferenceActivity {

	/**
	 * Taken from GlobalVariable in onCreate; onResume and onPause dereference it without a check,
	 * so it must be set before this screen opens.
	 */
	MainActivity m_ma;
	/**
	 * Becomes 1 once onCreate has done its first summary pass.
	 */
	int m_nInitFlg = 0;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        m_ma = GlobalVariable.m_ma;

        // 設定画面のレイアウトを設定する
        addPreferencesFromResource(R.layout.pref_alert);

		android.preference.EditTextPreference edit;

 		// Each key must name an EditTextPreference in pref_alert: findPreference returns null for
 		// an unknown key and another preference type fails the cast.
 		edit = (android.preference.EditTextPreference)getPreferenceScreen().findPreference("calc_upper_level1_key");
		// Number class plus decimal and signed flags lets the field take values such as -12.5; the
		// flags limit the typed characters, not the range of the value.
		edit.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
 		edit = (android.preference.EditTextPreference)getPreferenceScreen().findPreference("calc_lower_level1_key");
		edit.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

 		// Levels 2 through 7 repeat the same upper and lower pair with identical flags; a new
 		// level needs its pair here and in DspSummary.
 		edit = (android.preference.EditTextPreference)getPreferenceScreen().findPreference("calc_upper_level2_key");
		edit.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
 		edit = (android.preference.EditTextPreference)getPreferenceScreen().findPreference("calc_lower_level2_key");
		edit.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

 		edit = (android.preference.EditTextPreference)getPreferenceScreen().findPreference("calc_upper_level3_key");
		edit.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
 		edit = (android.preference.EditTextPreference)getPreferenceScreen().findPreference("calc_lower_level3_key");
		edit.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

 		edit = (android.preference.EditTextPreference)getPreferenceScreen().findPreference("calc_upper_level4_key");
		edit.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
 		edit = (android.preference.EditTextPreference)getPreferenceScreen().findPreference("calc_lower_level4_key");
		edit.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

 		edit = (android.preference.EditTextPreference)getPreferenceScreen().findPreference("calc_upper_level5_key");
		edit.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
 		edit = (android.preference.EditTextPreference)getPreferenceScreen().findPreference("calc_lower_level5_key");
		edit.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

 		edit = (android.preference.EditTextPreference)getPreferenceScreen().findPreference("calc_upper_level6_key");
		edit.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
 		edit = (android.preference.EditTextPreference)getPreferenceScreen().findPreference("calc_lower_level6_key");
		edit.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

 		edit = (android.preference.EditTextPreference)getPreferenceScreen().findPreference("calc_upper_level7_key");
		edit.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
 		edit = (android.preference.EditTextPreference)getPreferenceScreen().findPreference("calc_lower_level7_key");
		edit.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

 		// Only TYPE_CLASS_NUMBER, with no decimal or sign flag, so this field takes whole numbers
 		// such as 30.
 		edit = (android.preference.EditTextPreference)getPreferenceScreen().findPreference("pulse_less_time_key");
		edit.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);


		// First fill of the summaries; onResume fills them again each time the screen returns.
		DspSummary();
        m_nInitFlg = 1;

     }
	@Override
		public boolean onPreferenceTreeClick(PreferenceScreen prefScreen, Preference a_preference) {
			super.onPreferenceTreeClick(prefScreen, a_preference);

			// The clicked item is found again by its key; for a text field the cursor moves past
			// the end of the stored text so typing appends, and true reports the click handled.
			// Other kinds return false, and the super call's result is not used.
			Preference preference = findPreference(a_preference.getKey());
			if (preference instanceof EditTextPreference) {
				EditTextPreference editText = (EditTextPreference) preference;
				Editable text = editText.getEditText().getText();
				Selection.setSelection(text, text.length());
				return true;
			}
			return false;
		}

	@Override
	protected void onResume()
	{
        super.onResume();
        // Tab 6 is written to both the view and the main activity, the reverse flag is cleared and
        // normal colours are restored before the screen shows.
        m_ma.m_View.m_nTabIndex = 6;
        m_ma.m_nPrevTabIndex = 6;
        m_ma.m_View.m_bReverseFlg = false;
        m_ma.m_View.SetNormalCorlor();

		// SettingsActivityはPreferenceActivityを拡張しているのでgetPreferenceScreenでPreferenceScreenが取れる。
	    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);

	    // Runs after registering, so the summaries match values that changed while the screen was
	    // paused.
	    DspSummary();
    }

	@Override
    protected void onPause()
    {
        super.onPause();
	    // Removing the listener here pairs with its registration in onResume, so summaries refresh
	    // only while the screen is in front.
	    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(listener);
    	// Called ahead of GetPeakPos, ChangeComKind and ChangeSamplingFreq, so those three run
    	// after the stored settings are reread.
    	m_ma.readPreferences();

       	m_ma.m_View.GetPeakPos();
       	m_ma.ChangeComKind();				// 通信方式切り替え
       	m_ma.ChangeSamplingFreq();			// 各種パラメータを再計算

    }

	 /**
     * SharedPreferenceのonChangeイベントを監視する。項目が変更されたら表示を更新する。
     */
	 private SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		 @Override
		 public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
				 String key) {
			 // Every change on these SharedPreferences, whatever its key, triggers a full refresh
			 // of all summaries.
			 DspSummary();
		 }
	 };
	 
//****************************************************************************
//		void DspSummary()				DspSummary関数（設定されている値の表示）
//****************************************************************************
	public void DspSummary()
	{
		// Level 0 is the only pair with a unit, added with no space, e.g. stored "120" shows as
		// "120bpm"; onCreate sets no input type for it, so it keeps the layout's own.
		EditTextPreference nDigit0 = (EditTextPreference)getPreferenceScreen().findPreference("calc_upper_level0_key");
		nDigit0.setSummary(nDigit0.getText() + "bpm");
		nDigit0 = (EditTextPreference)getPreferenceScreen().findPreference("calc_lower_level0_key");
		nDigit0.setSummary(nDigit0.getText() + "bpm");


		// Levels 1 to 7 show the stored text unchanged, e.g. "-0.5" stays "-0.5".
		EditTextPreference nDigit1 = (EditTextPreference)getPreferenceScreen().findPreference("calc_upper_level1_key");
		nDigit1.setSummary(nDigit1.getText());
		nDigit1 = (EditTextPreference)getPreferenceScreen().findPreference("calc_lower_level1_key");
		nDigit1.setSummary(nDigit1.getText());

		EditTextPreference nDigit2 = (EditTextPreference)getPreferenceScreen().findPreference("calc_upper_level2_key");
		nDigit2.setSummary(nDigit2.getText());
		nDigit2 = (EditTextPreference)getPreferenceScreen().findPreference("calc_lower_level2_key");
		nDigit2.setSummary(nDigit2.getText());

		EditTextPreference nDigit3 = (EditTextPreference)getPreferenceScreen().findPreference("calc_upper_level3_key");
		nDigit3.setSummary(nDigit3.getText());
		nDigit3 = (EditTextPreference)getPreferenceScreen().findPreference("calc_lower_level3_key");
		nDigit3.setSummary(nDigit3.getText());

		EditTextPreference nDigit4 = (EditTextPreference)getPreferenceScreen().findPreference("calc_upper_level4_key");
		nDigit4.setSummary(nDigit4.getText());
		nDigit4 = (EditTextPreference)getPreferenceScreen().findPreference("calc_lower_level4_key");
		nDigit4.setSummary(nDigit4.getText());

		EditTextPreference nDigit5 = (EditTextPreference)getPreferenceScreen().findPreference("calc_upper_level5_key");
		nDigit5.setSummary(nDigit5.getText());
		nDigit5 = (EditTextPreference)getPreferenceScreen().findPreference("calc_lower_level5_key");
		nDigit5.setSummary(nDigit5.getText());

		EditTextPreference nDigit6 = (EditTextPreference)getPreferenceScreen().findPreference("calc_upper_level6_key");
		nDigit6.setSummary(nDigit6.getText());
		nDigit6 = (EditTextPreference)getPreferenceScreen().findPreference("calc_lower_level6_key");
		nDigit6.setSummary(nDigit6.getText());

		EditTextPreference nDigit7 = (EditTextPreference)getPreferenceScreen().findPreference("calc_upper_level7_key");
		nDigit7.setSummary(nDigit7.getText());
		nDigit7 = (EditTextPreference)getPreferenceScreen().findPreference("calc_lower_level7_key");
		nDigit7.setSummary(nDigit7.getText());

		// 脈が途切れたの場合は、計算を終了する時間
		nDigit0 = (EditTextPreference)getPreferenceScreen().findPreference("pulse_less_time_key");
		// The reused nDigit0 now holds the pulse-less time field, whose summary gets no unit.
		nDigit0.setSummary(nDigit0.getText() );
	}

}
