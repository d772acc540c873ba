/*
 * Shows and edits the measurement, analysis, PWV, node and calibration settings on a preference
 * screen, and hands the edited values back to the shared MainActivity. onCreate loads the screen
 * from R.layout.pref_etc, limits four text fields to numeric input and fills every summary through
 * DspSummary. DspSummary turns list codes into readable labels through the Get* helpers. While the
 * screen is resumed, a change listener reruns DspSummary on each change. onPause removes the
 * listener and makes MainActivity reread and apply the stored settings, so GlobalVariable.m_ma
 * must already be set when this activity is created.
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

public class SettingEtc extends PreferenceActivity {
	
	//メインアクティビティ
	MainActivity	m_ma;

	/**
	 * Stays 0 until onCreate has loaded the screen and filled the summaries once, then becomes 1.
	 */
	int m_nInitFlg = 0;
	
	//*******************************************************************
	//  アプリのライフサイクル
	//*******************************************************************
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//メインアクティビティ
		m_ma				=	GlobalVariable.m_ma;
		
	    // Has to run before any findPreference call, because every lookup and cast below relies on
	    // keys defined in this resource; a key that is missing yields null and fails at
	    // getEditText or setSummary.
	    addPreferencesFromResource(R.layout.pref_etc);

		//入力オプションの設定
		//自動計測停止「時間」
		EditText m_edTmp1 = ((EditTextPreference)getPreferenceScreen().findPreference("auto_stop_time_key")).getEditText();
		// Opens a numeric keyboard that also allows a sign and a decimal point, so an entry such
		// as "-2.5" can be typed.
		m_edTmp1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		
		//定数A
		EditText m_edTmp2 = ((EditTextPreference)getPreferenceScreen().findPreference("constA_key")).getEditText();
		// Constants A, B and C get the same flags as the stop time, so each of them may be
		// negative or fractional.
		m_edTmp2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);

		//定数B
		EditText m_edTmp3 = ((EditTextPreference)getPreferenceScreen().findPreference("constB_key")).getEditText();
		m_edTmp3.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);

		//定数C
		EditText m_edTmp4 = ((EditTextPreference)getPreferenceScreen().findPreference("constC_key")).getEditText();
		m_edTmp4.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);

		//設定値表示
		DspSummary();
		
		// The flag is raised only after the first summary pass has completed.
		m_nInitFlg = 1;
	}	
	
	
	//EditTextPreferenceを選択した時にカーソル位置を一番後ろにする
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
	    // The base handling runs first, but its return value is dropped and this method decides
	    // the result on its own.
	    super.onPreferenceTreeClick(preferenceScreen, preference);

	    // Fetches the preference again by its key, so the type test below acts on the entry
	    // registered in this screen.
	    Preference pref = findPreference(preference.getKey());
	    if (pref instanceof EditTextPreference) {
	        Editable value = ((EditTextPreference)pref).getEditText().getText();
	        // Puts the cursor after the last character so typing appends to the value, e.g. stored
	        // text "120" has length 3, which puts the cursor at index 3.
	        Selection.setSelection(value, value.length()); // カーソルを末尾に設定
	        // Returning true marks the click as handled for text entries; any other type returns
	        // false.
	        return true;
	    }
	    return false;
	}	
	//アプリ再開時の処理
	@Override
	protected void onResume() {
		super.onResume();

		// Puts both the view and MainActivity on tab index 6 while this settings screen is shown.
		m_ma.m_View.m_nTabIndex	= 6;
		m_ma.m_nPrevTabIndex	= 6;

		m_ma.m_View.m_bReverseFlg  = false;
		m_ma.m_View.SetNormalCorlor();
		
		// Listens only while the screen is in the foreground, and onPause removes this listener
		// again.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);	
		
		//設定値表示
		DspSummary();
	}
 
	//アプリ停止時の処理
	@Override
	protected void onPause(){
		super.onPause();
		
		// The listener comes off first, so no summary refresh happens while MainActivity rereads
		// the settings and then applies peak position, communication type and sampling frequency
		// in that order.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(listener);	
		
		//設定値読込
		m_ma.readPreferences();
		
		//ピークの位置補正
		m_ma.m_View.GetPeakPos();
		
		//通信種類の変更に伴う変更
		m_ma.ChangeComKind();

		//サンプリング周波数の変更に伴う変更
		m_ma.ChangeSamplingFreq();
	}

	//設定値の反映処理(Summaryの表示)
	//設定値を読み込んで、Summaryを更新
	public void DspSummary(){
		// Starts empty and is then overwritten with the stored code and then its label.
		String g_str = "";

		//測定モード
		ListPreference pre1		=	(ListPreference)getPreferenceScreen().findPreference("PulseKind_key");
		g_str = pre1.getValue();
		g_str = GetPulseKind(g_str);
        // The label follows a fixed heading, e.g. stored code "1" becomes the heading, a space and
        // the h_PulseKind1 text.
        pre1.setSummary(getString(R.string.h_CurrentPulseKind) + " " + g_str);	
        
		//自動計測停止「時間」
		EditTextPreference pref1	=	(EditTextPreference)getPreferenceScreen().findPreference("auto_stop_time_key");		
		// Plain text entries show their stored text unchanged as the summary.
		pref1.setSummary(pref1.getText());	

		//場所指定の許容値
		EditTextPreference pref2	=	(EditTextPreference)getPreferenceScreen().findPreference("ErrorLevel_key2");
		pref2.setSummary(pref2.getText());	
        
		//抽出ピークの選択方式
		ListPreference pre3		=	(ListPreference)getPreferenceScreen().findPreference("SelectMethod_key2");
		pre3.setSummary(GetSelectMethod(pre3.getValue()));	

		//脈波解析方式
		ListPreference pre4		=	(ListPreference)getPreferenceScreen().findPreference("PulseMethod_key");
		pre4.setSummary(GetPulseMethod(pre4.getValue()));	

		//脈波なし解析方式
		ListPreference pre5		=	(ListPreference)getPreferenceScreen().findPreference("PulseLessMethod_key");
		pre5.setSummary(GetPulseLessMethod(pre5.getValue()));	
		
		//重心の選択点数
		EditTextPreference pref6	=	(EditTextPreference)getPreferenceScreen().findPreference("NoOfSelectPeakKey");
		// The unit is appended with no space, so a stored "5" shows as "5peaks.".
		pref6.setSummary(pref6.getText()  + "peaks.");	
		
		//繰り返し日数設定
		EditTextPreference pref30	=	(EditTextPreference)getPreferenceScreen().findPreference("max_meas_day_key3");
		pref30.setSummary(pref30.getText());	

		//クライアントアプリ名
		EditTextPreference pref40	=	(EditTextPreference)getPreferenceScreen().findPreference("client_app_name_key");
		pref40.setSummary(pref40.getText());	
		
		//定数A
		EditTextPreference pref100	=	(EditTextPreference)getPreferenceScreen().findPreference("constA_key");
		pref100.setSummary(pref100.getText());	

		//定数B
		EditTextPreference pref101	=	(EditTextPreference)getPreferenceScreen().findPreference("constB_key");
		pref101.setSummary(pref101.getText());	

		//定数C
		EditTextPreference pref102	=	(EditTextPreference)getPreferenceScreen().findPreference("constC_key");
		pref102.setSummary(pref102.getText());	
        
		//ロースカットフリルタ周波数
		EditTextPreference pref104	=	(EditTextPreference)getPreferenceScreen().findPreference("low_cut_freq_key");
		// Here a space comes before the unit, so "60" shows as "60 Hz"; a null text would show as
		// "null Hz" through string concatenation.
		pref104.setSummary(pref104.getText()  + " Hz");	
        
		//診断周波数
		EditTextPreference pref105	=	(EditTextPreference)getPreferenceScreen().findPreference("Shindan_Freq_key");
		pref105.setSummary(pref105.getText()  + " Hz");	

	
		//欠測判断レベル
		EditTextPreference pref107	=	(EditTextPreference)getPreferenceScreen().findPreference("data_cut_level_key");
		pref107.setSummary(pref107.getText());	

		//血管音検出レベル
		EditTextPreference pref108	=	(EditTextPreference)getPreferenceScreen().findPreference("lumber_level_key");
		pref108.setSummary(pref108.getText());	

		//PWV算出用波形
		ListPreference pre300		=	(ListPreference)getPreferenceScreen().findPreference("PWVWave_key");
		// Both PWV lists share the h_ComKind2 heading, followed by the label their helper picks.
		pre300.setSummary(getString(R.string.h_ComKind2) + " " + GetPWVWaveType(pre300.getValue()));	
        
		//PWV算出用チャンネル
		ListPreference pre301		=	(ListPreference)getPreferenceScreen().findPreference("PWVCh_key");
		pre301.setSummary(getString(R.string.h_ComKind2) + " " + GetPWVChannel(pre301.getValue()));	


		//血管長係数A
		EditTextPreference pref400	=	(EditTextPreference)getPreferenceScreen().findPreference("LengthConstA_key");
		pref400.setSummary(pref400.getText());	
		//血管長係数B
		EditTextPreference pref401	=	(EditTextPreference)getPreferenceScreen().findPreference("LengthConstB_key");
		pref401.setSummary(pref401.getText());	

		//ノード１のプロトコル指定
		ListPreference node1		=	(ListPreference)getPreferenceScreen().findPreference("Node1_key");
		// The raw list value is shown after "Node", e.g. "2" becomes "Node2".
		node1.setSummary("Node" + node1.getValue());	
				
		//ノード２のプロトコル指定
		ListPreference node2		=	(ListPreference)getPreferenceScreen().findPreference("Node2_key");
		node2.setSummary("Node" + node2.getValue());					

		//不可圧による圧迫判断
		EditTextPreference pref500	=	(EditTextPreference)getPreferenceScreen().findPreference("snr_check_valu_key");
		pref500.setSummary(pref500.getText());	

		//不可圧のモニタ時間
		EditTextPreference pref501	=	(EditTextPreference)getPreferenceScreen().findPreference("snr_check_ave_key");
		pref501.setSummary(pref501.getText());	
				
	}
	
	//計測方法の取得
	public String GetPulseKind(String strData){
		
		// Only "0" and "1" get their own labels; any other code, including an empty one, falls
		// through to the third label. A null argument throws at equals.
		if(strData.equals("0")){
			strData	=	getString(R.string.h_PulseKind0);
		}else if(strData.equals("1")){
			strData	=	getString(R.string.h_PulseKind1);
		}else{
			strData	=	getString(R.string.h_PulseKind2);
		}
		return strData;
	}
	
	//抽出ピークの選択方式の取得
	public String GetSelectMethod(String strData){
		
		// A two-way choice: "0" gives the first label and every other value gives the second.
		if(strData.equals("0")){
			strData	=	getString(R.string.SelectMethod0);
		}else{
			strData	=	getString(R.string.SelectMethod1);
		}
		return strData;
	}
	
    //パラメータ表示用項目に変える
	public String GetPWVWaveType(String strData){
		
		// Codes outside "0" to "2" produce the literal text "NONE", not a string resource.
		if(strData.equals("0")){
			strData	=	getString(R.string.PWVWave_select0);
		}else if(strData.equals("1")){
			strData	=	getString(R.string.PWVWave_select1);	
		}else if(strData.equals("2")){
			strData	=	getString(R.string.PWVWave_select2);				
		}else {
			strData	=	"NONE";
		}
		
		return strData;
	}

	//PWV算出用チャンネルの設定
	public String GetPWVChannel(String strData){
		
		// Only "0" and "1" are known codes, and anything else returns "NONE".
		if(strData.equals("0")){
			strData	=	getString(R.string.PWVCh_select0);
		}else if(strData.equals("1")){
			strData	=	getString(R.string.PWVCh_select1);	
		}else {
			strData	=	"NONE";
		}
		
		return strData;
	}
	//ピーク検出方式の取得
	public String GetPeakPickSpecType(String strData){
		
		// Like GetPulseKind, any code other than "0" or "1" maps to the third label, never to
		// "NONE".
		if(strData.equals("0")){
			strData	=	getString(R.string.peak_pick_select0);
		}else if(strData.equals("1")){
			strData	=	getString(R.string.peak_pick_select1);	
		}else {
			strData	=	getString(R.string.peak_pick_select2);				
		}
		
		return strData;
	}
	
	//脈波解析方式の取得
	public String GetPulseMethod(String strData){
		
		// "0", "1" and "2" map to the three method labels, and any other code maps to "NONE".
		if(strData.equals("0")){
			strData	=	getString(R.string.PulseMethod0);
		}else if(strData.equals("1")){
			strData	=	getString(R.string.PulseMethod1);	
		}else if(strData.equals("2")){
			strData	=	getString(R.string.PulseMethod2);				
		}else {
			strData	=	"NONE";
		}
		
		return strData;
	}

	//脈波なし方式の取得
	public String GetPulseLessMethod(String strData){
		
		// Two known codes; all others give "NONE".
		if(strData.equals("0")){
			strData	=	getString(R.string.PulseLessMethod0);
		}else if(strData.equals("1")){
			strData	=	getString(R.string.PulseLessMethod1);	
		}else {
			strData	=	"NONE";
		}
		
		return strData;
	}
	

	/**
	 * Held in a field because the same instance has to be passed to both register and unregister,
	 * and SharedPreferences does not keep a strong reference to its listeners.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener(){
		
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key){
			// Ignores which key changed and rebuilds every summary, so one edit refreshes all
			// shown values.
			DspSummary();
		}
	};	

}
