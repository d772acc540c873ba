/*
 * Edits the parameters defined in R.layout.pref_aopwv and keeps each entry's summary line showing
 * its stored value. onCreate sets signed decimal keyboards on the coefficient, height-constant,
 * arrhythmia-level and rAI fields, then DspSummary writes every summary; it runs again on resume
 * and on any SharedPreferences change while the screen is in front. Two list entries have their
 * stored codes turned into resource strings by GetLeftEndFlgType and GetBreathPeakSearchFlgType.
 * Leaving the screen makes the main activity reread the preferences and recalculate, and on resume
 * tab 6 is marked current.
 */
package jp.gr.java_conf.ensoftware.smp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;

public class SettingAoPWV extends PreferenceActivity {

	/**
	 * Set from GlobalVariable in onCreate and dereferenced without a check in onResume and
	 * onPause.
	 */
	MainActivity m_ma;
	/**
	 * Becomes 1 after the first summary pass in onCreate.
	 */
	int m_nInitFlg = 0;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        m_ma = GlobalVariable.m_ma;

        // 設定画面のレイアウトを設定する
        addPreferencesFromResource(R.layout.pref_aopwv);

		android.preference.EditTextPreference xValue;

 		// Each key must name an EditTextPreference in pref_aopwv; findPreference returns null for
 		// an unknown key, and the setInputType call after it would then throw.
 		xValue = (android.preference.EditTextPreference)getPreferenceScreen().findPreference("XValue_key");

		// The decimal and signed flags let values such as -1.25 be typed.
		xValue.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

 		xValue = (android.preference.EditTextPreference)getPreferenceScreen().findPreference("C1Value_key");
		xValue.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

 		xValue = (android.preference.EditTextPreference)getPreferenceScreen().findPreference("C2Value_key");
		xValue.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

 		xValue = (android.preference.EditTextPreference)getPreferenceScreen().findPreference("C3Value_key");
		xValue.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

 		xValue = (android.preference.EditTextPreference)getPreferenceScreen().findPreference("HeightConstA_key");
		xValue.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

 		xValue = (android.preference.EditTextPreference)getPreferenceScreen().findPreference("HeightConstB_key");
		xValue.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

 		xValue = (android.preference.EditTextPreference)getPreferenceScreen().findPreference("ArrhythmiaLevel_key");
		xValue.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

 		// The four rAI entries, male and female A and B, use the keys ending in 2 and the same
 		// signed decimal keyboard.
 		xValue = (android.preference.EditTextPreference)getPreferenceScreen().findPreference("VAge_rAI_Male_A_key2");
		xValue.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
 		xValue = (android.preference.EditTextPreference)getPreferenceScreen().findPreference("VAge_rAI_Male_B_key2");
		xValue.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

 		xValue = (android.preference.EditTextPreference)getPreferenceScreen().findPreference("VAge_rAI_Female_A_key2");
		xValue.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
 		xValue = (android.preference.EditTextPreference)getPreferenceScreen().findPreference("VAge_rAI_Female_B_key2");
		xValue.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);


		// First summary pass; onResume repeats it so the summaries are current whenever the screen
		// returns.
		DspSummary();
        m_nInitFlg = 1;

     }
	@Override
		public boolean onPreferenceTreeClick(PreferenceScreen prefScreen, Preference a_preference) {
			super.onPreferenceTreeClick(prefScreen, a_preference);

			// The clicked item is found again by key; for a text field the cursor is placed after
			// the stored text and true marks the click handled, while other kinds return false.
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
        // Tab 6 goes to both the view and the main activity, the reverse flag is cleared and
        // normal colours are restored.
        m_ma.m_View.m_nTabIndex = 6;
        m_ma.m_nPrevTabIndex = 6;
        m_ma.m_View.m_bReverseFlg = false;
        m_ma.m_View.SetNormalCorlor();

		// SettingsActivityはPreferenceActivityを拡張しているのでgetPreferenceScreenでPreferenceScreenが取れる。
	    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);

	    // Runs after registering, so summaries catch values changed while the screen was paused.
	    DspSummary();
    }

	@Override
    protected void onPause()
    {
        super.onPause();
	    // Pairs with onResume's registration, so no refresh runs while another screen is in front.
	    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(listener);
    	// Preferences are reread first, then GetPeakPos, ChangeComKind and ChangeSamplingFreq run.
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
			 // Refreshes every summary whatever key changed.
			 DspSummary();
		 }
	 };
	
//****************************************************************************
//		void DspSummary()				DspSummary関数（設定されている値の表示）
//****************************************************************************
	public void DspSummary()
	{
		// aortic_factor and CPeakDepth get summaries here but no input type in onCreate, so they
		// keep whatever the layout sets.
		EditTextPreference aortic_factor = (EditTextPreference)getPreferenceScreen().findPreference("aortic_factor_key");
		aortic_factor.setSummary(aortic_factor.getText() );

		// 現在の選択
		ListPreference leftEnd = (ListPreference)getPreferenceScreen().findPreference("LeftEndFlg_key");
		// The summary is the h_CurrentLeftEndFlg text, a space, then the label, e.g. stored "1"
		// shows that prefix followed by h_LeftEndFlg1.
		String str2 = GetLeftEndFlgType(leftEnd.getValue());
		leftEnd.setSummary(this.getString(R.string.h_CurrentLeftEndFlg) + " " + str2);

		EditTextPreference xValue = (EditTextPreference)getPreferenceScreen().findPreference("XValue_key");
		xValue.setSummary(xValue.getText() );

		xValue = (EditTextPreference)getPreferenceScreen().findPreference("C1Value_key");
		xValue.setSummary(xValue.getText() );

		xValue = (EditTextPreference)getPreferenceScreen().findPreference("C2Value_key");
		xValue.setSummary(xValue.getText() );

		xValue = (EditTextPreference)getPreferenceScreen().findPreference("C3Value_key");
		xValue.setSummary(xValue.getText() );

		EditTextPreference CPeakDepth = (EditTextPreference)getPreferenceScreen().findPreference("CPeakDepth_key");
		CPeakDepth.setSummary(CPeakDepth.getText() );

		EditTextPreference HeightParaA = (EditTextPreference)getPreferenceScreen().findPreference("HeightConstA_key");
		HeightParaA.setSummary(HeightParaA.getText() );

		EditTextPreference HeightParaB = (EditTextPreference)getPreferenceScreen().findPreference("HeightConstB_key");
		HeightParaB.setSummary(HeightParaB.getText() );

		EditTextPreference Arrhythmia_lebel = (EditTextPreference)getPreferenceScreen().findPreference("ArrhythmiaLevel_key");
		// Only entry with a unit, added after a space, e.g. "20" shows as "20 %".
		Arrhythmia_lebel.setSummary(Arrhythmia_lebel.getText() + " %");

		EditTextPreference Male_rAI_A1 = (EditTextPreference)getPreferenceScreen().findPreference("VAge_rAI_Male_A_key2");
		Male_rAI_A1.setSummary(Male_rAI_A1.getText() );

		EditTextPreference Male_rAI_B1 = (EditTextPreference)getPreferenceScreen().findPreference("VAge_rAI_Male_B_key2");
		Male_rAI_B1.setSummary(Male_rAI_B1.getText() );

		EditTextPreference Female_rAI_A1 = (EditTextPreference)getPreferenceScreen().findPreference("VAge_rAI_Female_A_key2");
		Female_rAI_A1.setSummary(Female_rAI_A1.getText() );

		EditTextPreference Female_rAI_B1 = (EditTextPreference)getPreferenceScreen().findPreference("VAge_rAI_Female_B_key2");
		Female_rAI_B1.setSummary(Female_rAI_B1.getText() );

		// 上の呼吸波の振幅最大を捕まえる
		ListPreference BreathPeakSearch = (ListPreference)getPreferenceScreen().findPreference("BreathPeakSearchFlg_key");
		// Unlike the left-end list, this summary is the label alone, with no prefix.
		str2 = GetBreathPeakSearchFlgType(BreathPeakSearch.getValue());
		BreathPeakSearch.setSummary(str2);

	}

	/**
	 * "0" maps to BreathPeakSearch0 and any other code to BreathPeakSearch1, so a stored "2" also
	 * shows the second label; the code must not be null, since equals is called on it.
	 */
	public String GetBreathPeakSearchFlgType(String str)
	{
		String strFlg = "";
		if(str.equals("0"))  {
			strFlg = this.getString(R.string.BreathPeakSearch0);
		}else{
			strFlg = this.getString(R.string.BreathPeakSearch1);
		}

		return strFlg;
	}

	/**
	 * "0" and "1" pick their own labels and any other code falls to h_LeftEndFlg2, e.g. "5" shows
	 * h_LeftEndFlg2; a null code throws at equals.
	 */
	public String GetLeftEndFlgType(String str)
	{
		String strFlg = "";
		if(str.equals("0"))  {
			strFlg = this.getString(R.string.h_LeftEndFlg0);
		}else if(str.equals("1")){
			strFlg = this.getString(R.string.h_LeftEndFlg1);
		}else{
			strFlg = this.getString(R.string.h_LeftEndFlg2);
		}

		return strFlg;
	}

}
