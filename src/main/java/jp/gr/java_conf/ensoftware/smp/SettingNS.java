/*
 * Preference screen built from pref_ns that labels the display-wave, communication-kind and
 * psycho-wave choices, with the same lifecycle as the other settings screens. DspSummary fills the
 * summaries in onCreate and onResume, and through the listener after each stored change while the
 * screen is visible. Its GetComKindType call also writes the chosen kind into the shared
 * MainActivity. onPause unregisters the listener and has MainActivity re-read and apply the
 * preferences.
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
import android.text.Selection;
import android.widget.EditText;

public class SettingNS  extends PreferenceActivity{
	MainActivity m_ma;
	int m_nInitFlg = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must be set before DspSummary, because GetComKindType writes m_nComKind2 on it.
		m_ma = GlobalVariable.m_ma;
	
		addPreferencesFromResource(R.layout.pref_ns);
		
		DspSummary();
		m_nInitFlg = 1;
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
	                                     Preference preference) {
	    super.onPreferenceTreeClick(preferenceScreen, preference);
	    preference.getKey();
	    Preference pref= findPreference(preference.getKey());
	    // For text-entry preferences the cursor goes to the end of the current text and the click
	    // counts as handled; every other kind returns false.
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
		
	    // Summaries follow stored changes only between resume and pause; the call on resume picks
	    // up anything that changed in between.
	    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);
		DspSummary();
	}

	@Override
	protected void onPause() {
		super.onPause();
	    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(listener);
	    
	    // Leaving the screen has the main activity re-read the settings, then apply the
	    // communication kind and the sampling frequency.
	    m_ma.readPreferences();
	    m_ma.m_View.GetPeakPos();
		m_ma.ChangeComKind();
	    m_ma.ChangeSamplingFreq();
	    
	}

	//サマリの変更
	public void DspSummary(){
		ListPreference lstPref;
		// Both wave lists decode their codes through GetDspWaveType.
		lstPref = (ListPreference)getPreferenceScreen().findPreference("DspWave_key");
		lstPref.setSummary(getString(R.string.h_ComKind2) + " " + GetDspWaveType(lstPref.getValue()));
		
		lstPref = (ListPreference)getPreferenceScreen().findPreference("ComKind_key2");
		lstPref.setSummary(getString(R.string.h_ComKind2) + " " + GetComKindType(lstPref.getValue()));

		lstPref = (ListPreference)getPreferenceScreen().findPreference("PsychoWave_key");
		lstPref.setSummary(getString(R.string.h_ComKind2) + " " + GetDspWaveType(lstPref.getValue()));
			
	}


	/**
	 * Codes "0" to "4" map to resource labels, and any other code gives "NONE".
	 */
	public String GetDspWaveType(String strType){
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

	/**
	 * Any code other than "0" to "4" falls to kind 5. The chosen kind is written to
	 * m_ma.m_nComKind2 as a side effect of building the summary.
	 */
	public String GetComKindType(String strType){
		String strRet = ""; 
		if(strType.equals("0")){
			strRet = getString(R.string.com_kind_select0);
			m_ma.m_nComKind2 = 0;
		}
		else if(strType.equals("1")){
			strRet = getString(R.string.com_kind_select1);
			m_ma.m_nComKind2 = 1;
		}
		else if(strType.equals("2")){
			strRet = getString(R.string.com_kind_select2);
			m_ma.m_nComKind2 = 2;
		}
		else if(strType.equals("3")){
			strRet = getString(R.string.com_kind_select3);
			m_ma.m_nComKind2 = 3;
		}
		else if(strType.equals("4")){
			strRet = getString(R.string.com_kind_select4);
			m_ma.m_nComKind2 = 4;
		}
		else{
			strRet = getString(R.string.com_kind_select5);
			m_ma.m_nComKind2 = 5;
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
