/*
 * Shows and edits the measurement and communication settings loaded from pref_meas, and keeps each
 * entry's summary line in step with its stored value. onCreate and onResume call DspSummary, and
 * while the screen is in the foreground the listener reruns it after every stored change.
 * DspSummary also writes the communication kind and the BLE sampling rate into the shared
 * MainActivity taken from GlobalVariable. It rebuilds the sampling-rate list from that kind and
 * the power frequency. onPause stops listening and has MainActivity re-read the preferences and
 * apply them.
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

public class SettingMeas  extends PreferenceActivity{
	MainActivity m_ma;
	int m_nInitFlg = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every later step reads or writes fields on this shared main activity, so it has to be
		// set before DspSummary runs.
		m_ma = GlobalVariable.m_ma;
	
		addPreferencesFromResource(R.layout.pref_meas);
		
		EditTextPreference editTextPref = (EditTextPreference)getPreferenceScreen().findPreference("auto_save_time_key");
		EditText et = editTextPref.getEditText();
		// The dialog keyboard accepts digits, a decimal point and a minus sign; the value is still
		// stored as text and shown unchanged in the summary.
		et.setInputType(InputType.TYPE_CLASS_NUMBER | 
				InputType.TYPE_NUMBER_FLAG_DECIMAL |
				InputType.TYPE_NUMBER_FLAG_SIGNED );

		// The first summary pass can already rewrite the sampling-rate list and its stored value
		// (see DspSummary).
		DspSummary();
		m_nInitFlg = 1;
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
	                                     Preference preference) {
	    super.onPreferenceTreeClick(preferenceScreen, preference);
	    preference.getKey();
	    Preference pref= findPreference(preference.getKey());
	    // For text-entry preferences the cursor is put after the existing text so typing appends,
	    // and true reports the click as handled; every other kind returns false.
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
		
	    // The listener is registered only between onResume and onPause. The extra DspSummary call
	    // catches any change stored while the screen was not listening.
	    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);
		DspSummary();
	}

	@Override
	protected void onPause() {
		super.onPause();
	    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(listener);
	    
	    // When the screen is left, the main activity re-reads the stored settings, then the
	    // communication kind and the sampling frequency are applied in that order, so edits take
	    // effect only on leaving.
	    m_ma.readPreferences();
	    m_ma.m_View.GetPeakPos();
		m_ma.ChangeComKind();
	    m_ma.ChangeSamplingFreq();
	    
	}

	//サマリの変更
	public void DspSummary(){
		// Each summary is a string-resource label plus the stored value or its decoded name, with
		// a unit where one applies.
		ListPreference lstPref;
		lstPref = (ListPreference)getPreferenceScreen().findPreference("BaudRate_key");
		lstPref.setSummary(getString(R.string.h_BaudRate2) + " " + lstPref.getValue() + "bps");		
		
		lstPref = (ListPreference)getPreferenceScreen().findPreference("DataBit_key");
		lstPref.setSummary(getString(R.string.h_DataBit2) + " " + lstPref.getValue() + "bit");
		
		lstPref = (ListPreference)getPreferenceScreen().findPreference("Parity_key");
		String strParatyType = GetParityType(lstPref.getValue());
		lstPref.setSummary(getString(R.string.h_ParityBit2) + " " + strParatyType);
		
		lstPref = (ListPreference)getPreferenceScreen().findPreference("StopBit_key");
		lstPref.setSummary(getString(R.string.h_StopBit2) + " " + lstPref.getValue() + "bit");
		
		lstPref = (ListPreference)getPreferenceScreen().findPreference("FlowControl_key");
		String strFlowCtrlType =  GetFlowCtrlType(lstPref.getValue());
		lstPref.setSummary(getString(R.string.h_FlowControl2) + " " + strFlowCtrlType);
		
		EditTextPreference edtpref;
		edtpref = (EditTextPreference)getPreferenceScreen().findPreference("auto_save_time_key");
		edtpref.setSummary(edtpref.getText());

		edtpref = (EditTextPreference)getPreferenceScreen().findPreference("disconnect_time_key3");
		edtpref.setSummary(edtpref.getText() + " min." );

		edtpref = (EditTextPreference)getPreferenceScreen().findPreference("device_name_aya_key");
		edtpref.setSummary(edtpref.getText());

		edtpref = (EditTextPreference)getPreferenceScreen().findPreference("sensor_name_key");
		edtpref.setSummary(edtpref.getText());

		lstPref = (ListPreference)getPreferenceScreen().findPreference("ComKind_key2");
		// This must run before the sampling block below: GetComKindType stores the chosen kind in
		// m_ma.m_nComKind2, and that block sizes and fills the list from it.
		lstPref.setSummary(getString(R.string.h_ComKind2) + " " + GetComKindType(lstPref.getValue()));

		lstPref = (ListPreference)getPreferenceScreen().findPreference("BLEDataBit_key");
		lstPref.setSummary(getString(R.string.h_BLEDataBit2) + " " + lstPref.getValue() + "bit");

		lstPref = (ListPreference)getPreferenceScreen().findPreference("PowerFreq_key");
		String strPowerFreqType =  GetPowerFreqType(lstPref.getValue());
		lstPref.setSummary(getString(R.string.h_PowerFreq2) + " " + strPowerFreqType);
		// Kept to choose between the 50 Hz and the other sampling-rate lists below.
		String strPowerFreqVal = lstPref.getValue();
		
		lstPref = (ListPreference)getPreferenceScreen().findPreference("BLESampling_key");
		String[] pListArrayEntries;
		String[] pListArrayEntryValues;
		// Kinds 2 and 3 get five slots (four rates plus 1000 Hz), kinds 4 and 5 a single fixed
		// slot, and kinds 0 and 1 four slots.
		if(( 1 < m_ma.m_nComKind2) && (m_ma.m_nComKind2 < 4)){
			pListArrayEntries = new String[5];
			pListArrayEntryValues = new String[5];
		}
		else if(3 < m_ma.m_nComKind2){
			pListArrayEntries = new String[1];
			pListArrayEntryValues = new String[1];			
		}
		else{
			pListArrayEntries = new String[4];
			pListArrayEntryValues = new String[4];			
		}

		String strBLESamplingVal = lstPref.getValue();
		// Kinds 4 and 5 force one rate, 1000 or 400 Hz, whatever was stored and whatever the power
		// frequency, and copy it into m_nBLESamplingRate.
		if(4 == m_ma.m_nComKind2){
			pListArrayEntryValues[0] = "1000";
			pListArrayEntries[0] = "1000Hz";
			m_ma.m_nBLESamplingRate = 1000;
			strBLESamplingVal = "1000";
		}
		else if(5 == m_ma.m_nComKind2){
			pListArrayEntryValues[0] = "400";
			pListArrayEntries[0] = "400Hz";
			m_ma.m_nBLESamplingRate = 400;
			strBLESamplingVal = "400";
		}
		else if(strPowerFreqVal.equals("50")){
			// At 50 Hz the choices are 200/300/400/600. A stored 240 or 480 from the other list
			// moves to 200 or 400 so it stays selectable; 300 and 600 are in both lists and stay
			// as they are.
			pListArrayEntryValues[0] = "200";
			pListArrayEntryValues[1] = "300";
			pListArrayEntryValues[2] = "400";
			pListArrayEntryValues[3] = "600";
			pListArrayEntries[0] = "200Hz";
			pListArrayEntries[1] = "300Hz";
			pListArrayEntries[2] = "400Hz";
			pListArrayEntries[3] = "600Hz";

			if(strBLESamplingVal.equals("240")){
				m_ma.m_nBLESamplingRate = 200;
				strBLESamplingVal = "200";
			}
			else if(strBLESamplingVal.equals("480")){
				m_ma.m_nBLESamplingRate = 400;
				strBLESamplingVal = "400";
			}
		}
		else{
			// Any other power frequency offers 240/300/480/600 and moves a stored 200 to 240 and a
			// stored 400 to 480.
			pListArrayEntryValues[0] = "240";
			pListArrayEntryValues[1] = "300";
			pListArrayEntryValues[2] = "480";
			pListArrayEntryValues[3] = "600";
			pListArrayEntries[0] = "240Hz";
			pListArrayEntries[1] = "300Hz";
			pListArrayEntries[2] = "480Hz";
			pListArrayEntries[3] = "600Hz";

			if(strBLESamplingVal.equals("200")){
				m_ma.m_nBLESamplingRate = 240;
				strBLESamplingVal = "240";
			}
			else if(strBLESamplingVal.equals("400")){
				m_ma.m_nBLESamplingRate = 480;
				strBLESamplingVal = "480";
			}
		}

		// Only kinds 2 and 3 get the fifth entry; for example kind 2 at 50 Hz offers 200, 300,
		// 400, 600 and 1000 Hz.
		if(( 1 < m_ma.m_nComKind2) && (m_ma.m_nComKind2 < 4)){
			pListArrayEntryValues[4] = "1000";
			pListArrayEntries[4] = "1000Hz";
		}
		else{
			// Kinds 0 and 1 have no 1000 Hz entry, so a stored 1000 drops to 400. For example,
			// kind 1 at 50 Hz with "1000" stored ends at 400 Hz.
			if((m_ma.m_nComKind2 < 2 ) && (strBLESamplingVal.equals("1000"))){
				//1000>400へ
				m_ma.m_nBLESamplingRate = 400;
				strBLESamplingVal = "400";
			}
		}

		lstPref.setEntries(pListArrayEntries);
		lstPref.setEntryValues(pListArrayEntryValues);
		// setValue stores the adjusted rate, so the saved preference agrees with
		// m_nBLESamplingRate; the summary then reads that value back.
		lstPref.setValue(strBLESamplingVal);		
		lstPref.setSummary(getString(R.string.h_BLESampling2) + " " + lstPref.getValue() + "Hz");		
		
	}

	/**
	 * Each code from "0" to "4" maps to its label and kind number. Any other string, "5" included,
	 * falls to kind 5, so m_nComKind2 always ends between 0 and 5. A null code would throw, since
	 * equals is called on it.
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

	public String GetParityType(String strType){
		// Parity codes "0" to "4" map to resource labels, and any other code is shown as the
		// literal "NONE".
		String strRet = "NONE"; 
		if(strType.equals("0")){
			strRet = getString(R.string.parity_select0);
		}
		else if(strType.equals("1")){
			strRet = getString(R.string.parity_select1);
		}
		else if(strType.equals("2")){
			strRet = getString(R.string.parity_select2);
		}
		else if(strType.equals("3")){
			strRet = getString(R.string.parity_select3);
		}
		else if(strType.equals("4")){
			strRet = getString(R.string.parity_select4);
		}
		return strRet;
	}

	public String GetFlowCtrlType(String strType){
		// Flow-control codes "0" to "3" map to resource labels, and any other code is shown as
		// "NONE".
		String strRet = "NONE"; 
		if(strType.equals("0")){
			strRet = getString(R.string.flowctrl_select0);
		}
		else if(strType.equals("1")){
			strRet = getString(R.string.flowctrl_select1);
		}
		else if(strType.equals("2")){
			strRet = getString(R.string.flowctrl_select2);
		}
		else if(strType.equals("3")){
			strRet = getString(R.string.flowctrl_select3);
		}
		return strRet;
	}

	public String GetPowerFreqType(String strType){
		// Only "60" gives "60Hz"; every other value, unknown ones included, is shown as "50Hz".
		String strRet = "50Hz"; 
		if(strType.equals("50")){
			strRet = "50Hz";
		}
		else if(strType.equals("60")){
			strRet="60Hz";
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
