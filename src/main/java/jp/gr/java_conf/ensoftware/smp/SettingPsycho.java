/*
 * Preference screen from pref_psycho for the analysis settings: averaging points, LLE mode and
 * graph range, window and slider times, the wave used, auto-stop time, the constants A to H,
 * spectrum scale range and window function. onCreate limits the ten constant fields to signed
 * decimal input and then fills every summary. While the screen is visible, the listener reruns
 * DspSummary after each stored change. Text values are shown as typed, and list codes are turned
 * into labels by the Get helpers. onPause unregisters the listener and has the shared MainActivity
 * re-read and apply the preferences.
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
import android.widget.EditText;

public class SettingPsycho  extends PreferenceActivity{
	MainActivity m_ma;
	int m_nInitFlg = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Here the main activity is used only by the resume and pause handlers; DspSummary does
		// not write to it.
		m_ma = GlobalVariable.m_ma;
	
		addPreferencesFromResource(R.layout.pref_psycho);
		
		EditTextPreference editTextPref = (EditTextPreference)getPreferenceScreen().findPreference("AB_const_A_key");
		EditText et = editTextPref.getEditText();
		// Each of the ten constant fields gets a keyboard for digits, a decimal point and a minus
		// sign; the values are still stored as text.
		et.setInputType(InputType.TYPE_CLASS_NUMBER | 
				InputType.TYPE_NUMBER_FLAG_DECIMAL |
				InputType.TYPE_NUMBER_FLAG_SIGNED );

		editTextPref = (EditTextPreference)getPreferenceScreen().findPreference("AB_const_B_key");
		et = editTextPref.getEditText();
		et.setInputType(InputType.TYPE_CLASS_NUMBER | 
				InputType.TYPE_NUMBER_FLAG_DECIMAL |
				InputType.TYPE_NUMBER_FLAG_SIGNED );

		editTextPref = (EditTextPreference)getPreferenceScreen().findPreference("AB_const_A_female_key");
		et = editTextPref.getEditText();
		et.setInputType(InputType.TYPE_CLASS_NUMBER | 
				InputType.TYPE_NUMBER_FLAG_DECIMAL |
				InputType.TYPE_NUMBER_FLAG_SIGNED );

		editTextPref = (EditTextPreference)getPreferenceScreen().findPreference("AB_const_B_female_key");
		et = editTextPref.getEditText();
		et.setInputType(InputType.TYPE_CLASS_NUMBER | 
				InputType.TYPE_NUMBER_FLAG_DECIMAL |
				InputType.TYPE_NUMBER_FLAG_SIGNED );

		editTextPref = (EditTextPreference)getPreferenceScreen().findPreference("Tonus_const_C_key");
		et = editTextPref.getEditText();
		et.setInputType(InputType.TYPE_CLASS_NUMBER | 
				InputType.TYPE_NUMBER_FLAG_DECIMAL |
				InputType.TYPE_NUMBER_FLAG_SIGNED );

		editTextPref = (EditTextPreference)getPreferenceScreen().findPreference("Tonus_const_D_key");
		et = editTextPref.getEditText();
		et.setInputType(InputType.TYPE_CLASS_NUMBER | 
				InputType.TYPE_NUMBER_FLAG_DECIMAL |
				InputType.TYPE_NUMBER_FLAG_SIGNED );

		editTextPref = (EditTextPreference)getPreferenceScreen().findPreference("HR_const_E_key");
		et = editTextPref.getEditText();
		et.setInputType(InputType.TYPE_CLASS_NUMBER | 
				InputType.TYPE_NUMBER_FLAG_DECIMAL |
				InputType.TYPE_NUMBER_FLAG_SIGNED );

		editTextPref = (EditTextPreference)getPreferenceScreen().findPreference("HR_const_F_key");
		et = editTextPref.getEditText();
		et.setInputType(InputType.TYPE_CLASS_NUMBER | 
				InputType.TYPE_NUMBER_FLAG_DECIMAL |
				InputType.TYPE_NUMBER_FLAG_SIGNED );

		editTextPref = (EditTextPreference)getPreferenceScreen().findPreference("Tonus_age_const_G_key");
		et = editTextPref.getEditText();
		et.setInputType(InputType.TYPE_CLASS_NUMBER | 
				InputType.TYPE_NUMBER_FLAG_DECIMAL |
				InputType.TYPE_NUMBER_FLAG_SIGNED );

		editTextPref = (EditTextPreference)getPreferenceScreen().findPreference("AB_age_const_H_key");
		et = editTextPref.getEditText();
		et.setInputType(InputType.TYPE_CLASS_NUMBER | 
				InputType.TYPE_NUMBER_FLAG_DECIMAL |
				InputType.TYPE_NUMBER_FLAG_SIGNED );
			
		// Summaries are filled only after the input types are set.
		DspSummary();
		m_nInitFlg = 1;
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
	                                     Preference preference) {
	    super.onPreferenceTreeClick(preferenceScreen, preference);
	    preference.getKey();
	    Preference pref= findPreference(preference.getKey());
	    // For text-entry preferences the cursor moves after the existing text and the click counts
	    // as handled; every other kind returns false.
	    if (pref instanceof android.preference.EditTextPreference) {
	    	EditText p=		((EditTextPreference)pref).getEditText();
	        Editable etext = p.getText();
	        Selection.setSelection(etext,etext.length());
	    	return true;
	    }
	    return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	    m_ma.m_View.m_nTabIndex = 6;
	    m_ma.m_nPrevTabIndex = 6;
	    m_ma.m_View.m_bReverseFlg = false;
	    m_ma.m_View.SetNormalCorlor();
		
	    // The listener is paired with the unregister in onPause. The summary pass here shows
	    // anything stored while the screen was not listening.
	    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);
		DspSummary();
	}

	@Override
	protected void onPause() {
		super.onPause();
	    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(listener);
	    
	    // Edits reach the main activity only when the screen is left: it re-reads the settings,
	    // then applies the communication kind and the sampling frequency.
	    m_ma.readPreferences();
	    m_ma.m_View.GetPeakPos();
		m_ma.ChangeComKind();
	    m_ma.ChangeSamplingFreq();
	    
	}

	//サマリの変更
	public void DspSummary(){
		ListPreference lstPref;
		EditTextPreference edtpref;
		edtpref = (EditTextPreference)getPreferenceScreen().findPreference("psycho_ave_point_key");
		// Text preferences show their stored text unchanged as the summary.
		edtpref.setSummary(edtpref.getText());
				
		lstPref = (ListPreference)getPreferenceScreen().findPreference("LLEMode_key");
		lstPref.setSummary(GetLLEMode(lstPref.getValue()));
		
		lstPref = (ListPreference)getPreferenceScreen().findPreference("LLEGraphXRange_key");
		lstPref.setSummary(GetLLEGraphXRange(lstPref.getValue()));

		edtpref = (EditTextPreference)getPreferenceScreen().findPreference("window_time_key");
		edtpref.setSummary(edtpref.getText());

		edtpref = (EditTextPreference)getPreferenceScreen().findPreference("slider_time_key");
		edtpref.setSummary(edtpref.getText());

		lstPref = (ListPreference)getPreferenceScreen().findPreference("PsychoWave_key");
		lstPref.setSummary(getString(R.string.h_ComKind2) + " " + GetDspWaveType(lstPref.getValue()));
			
		edtpref = (EditTextPreference)getPreferenceScreen().findPreference("psycho_auto_stop_time_key");
		// The unit is appended with no space, for example "30sec.".
		edtpref.setSummary(edtpref.getText() + "sec.");

		edtpref = (EditTextPreference)getPreferenceScreen().findPreference("AB_const_A_key");
		edtpref.setSummary(edtpref.getText());

		edtpref = (EditTextPreference)getPreferenceScreen().findPreference("AB_const_B_key");
		edtpref.setSummary(edtpref.getText());

		edtpref = (EditTextPreference)getPreferenceScreen().findPreference("AB_const_A_female_key");
		edtpref.setSummary(edtpref.getText());

		edtpref = (EditTextPreference)getPreferenceScreen().findPreference("AB_const_B_female_key");
		edtpref.setSummary(edtpref.getText());

		edtpref = (EditTextPreference)getPreferenceScreen().findPreference("Tonus_const_C_key");
		edtpref.setSummary(edtpref.getText());

		edtpref = (EditTextPreference)getPreferenceScreen().findPreference("Tonus_const_D_key");
		edtpref.setSummary(edtpref.getText());

		edtpref = (EditTextPreference)getPreferenceScreen().findPreference("HR_const_E_key");
		edtpref.setSummary(edtpref.getText());

		edtpref = (EditTextPreference)getPreferenceScreen().findPreference("HR_const_F_key");
		edtpref.setSummary(edtpref.getText());

		edtpref = (EditTextPreference)getPreferenceScreen().findPreference("Tonus_age_const_G_key");
		edtpref.setSummary(edtpref.getText());

		edtpref = (EditTextPreference)getPreferenceScreen().findPreference("AB_age_const_H_key");
		edtpref.setSummary(edtpref.getText());

		lstPref = (ListPreference)getPreferenceScreen().findPreference("SpecScaleRange_key");
		// The spectrum range uses a two-way decode that has no "NONE" fallback.
		lstPref.setSummary(GetSpecScaleRange(lstPref.getValue()));
		
		lstPref = (ListPreference)getPreferenceScreen().findPreference("WindowFunc_key");
		lstPref.setSummary(GetWindowFunc(lstPref.getValue()));
	}

	//スペクトル表示範囲の表示
	public String GetSpecScaleRange(String strType){
		// "0" picks the first label; every other code, unknown ones included, picks the second.
		String strRet;
		if(strType.equals("0")){
			strRet = getString(R.string.SpecScaleRange_select0);
		}
		else {
			strRet = getString(R.string.SpecScaleRange_select1);
		}
		return strRet;
	}

	//LLEモードの表示
	public String GetLLEMode(String strType){
		// Codes "0" to "2" map to resource labels, and any other code gives "NONE".
		String strRet = "NONE"; 
		if(strType.equals("0")){
			strRet = getString(R.string.LLEMode_select0);
		}
		else if(strType.equals("1")){
			strRet = getString(R.string.LLEMode_select1);
		}
		else if(strType.equals("2")){
			strRet = getString(R.string.LLEMode_select2);
		}
		return strRet;
	}

	//LLEグラフX軸範囲の表示
	public String GetLLEGraphXRange(String strType){
		// Codes "0" and "1" map to resource labels, and any other code gives "NONE".
		String strRet = "NONE"; 
		if(strType.equals("0")){
			strRet = getString(R.string.LLEGraphXRange_select0);
		}
		else if(strType.equals("1")){
			strRet = getString(R.string.LLEGraphXRange_select1);
		}
		return strRet;
	}

	//波形種別の表示
	public String GetDspWaveType(String strType){
		// This is the same decode as on the NS screen: codes "0" to "4" map to labels, and
		// anything else gives "NONE".
		String strRet = "NONE"; 
		if(strType.equals("0")){
			strRet = getString(R.string.DspWave_select0);
		}
		else if(strType.equals("1")){
			strRet = getString(R.string.DspWave_select1);
		}
		else if(strType.equals("2")){
			strRet = getString(R.string.DspWave_select2);
		}
		else if(strType.equals("3")){
			strRet = getString(R.string.DspWave_select3);
		}
		else if(strType.equals("4")){
			strRet = getString(R.string.DspWave_select4);
		}
		return strRet;
	}

	//窓関数の表示
	public String GetWindowFunc(String strType){
		// The names are literals rather than string resources, so they read the same in every
		// language; any code other than "0" or "1" shows "NONE".
		String strRet = "NONE"; 
		if(strType.equals("0")){
			strRet = "HANNING";
		}
		else if(strType.equals("1")){
			strRet = "BOX";
		}
		return strRet;
	}


	//設定変更要求の確認
	private SharedPreferences.OnSharedPreferenceChangeListener listener = 
			new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        	DspSummary();
		}
	};		
}
