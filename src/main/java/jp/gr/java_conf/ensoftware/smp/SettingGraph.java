/*
 * Shows and edits graph settings: the displayed waveform, smoothing, scale side, display ranges
 * and averaging time. It follows the same lifecycle as the other settings screens. onCreate loads
 * R.layout.pref_graph and fills the summaries, and the Get* helpers map list codes to labels. A
 * listener refreshes the summaries while the screen is resumed, and onPause has the MainActivity
 * from GlobalVariable reread and apply the settings.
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

public class SettingGraph extends PreferenceActivity {
	
	//メインアクティビティ
	MainActivity	m_ma;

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
		
	    // Has to precede DspSummary, since each key it looks up is defined in this resource.
	    addPreferencesFromResource(R.layout.pref_graph);
	    
		//設定値表示
		DspSummary();
		
		m_nInitFlg = 1;
	}	
	
	
	//EditTextPreferenceを選択した時にカーソル位置を一番後ろにする
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
	    // The base result is ignored, and for text entries the cursor is moved behind the existing
	    // value.
	    super.onPreferenceTreeClick(preferenceScreen, preference);

	    Preference pref = findPreference(preference.getKey());
	    if (pref instanceof EditTextPreference) {
	        Editable value = ((EditTextPreference)pref).getEditText().getText();
	        Selection.setSelection(value, value.length()); // カーソルを末尾に設定
	        return true;
	    }
	    return false;
	}	
    
	//アプリ再開時の処理
	@Override
	protected void onResume() {
		super.onResume();

		m_ma.m_View.m_nTabIndex	= 6;
		m_ma.m_nPrevTabIndex	= 6;

		m_ma.m_View.m_bReverseFlg  = false;
		m_ma.m_View.SetNormalCorlor();
		
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);
		//設定値表示
		DspSummary();
	}
 
	//アプリ停止時の処理
	@Override
	protected void onPause(){
		super.onPause();
		
		// The listener comes off before MainActivity reloads the preferences and reapplies peak
		// position, communication type and sampling frequency.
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
		String g_str = "";

		//グラフ波形
		ListPreference pre3			=	(ListPreference)getPreferenceScreen().findPreference("DspWave_key");
		// Shows the h_ComKind2 heading, a space and the waveform label for the stored code.
		pre3.setSummary(getString(R.string.h_ComKind2) + " " + GetDspWaveType(pre3.getValue()));	
        
		//グラフデータの平滑化
		ListPreference pre4			=	(ListPreference)getPreferenceScreen().findPreference("calc_graph_ave_key");
		pre4.setSummary(GetGraphAveType(pre4.getValue()));	

		
		//メモリスイッチ
		ListPreference pre200		=	(ListPreference)getPreferenceScreen().findPreference("MemSwitch_key");
		g_str = pre200.getValue();
		g_str = GetMemSwitchType(g_str);
		// g_str carries the stored code and then its left or right label, e.g. "0" gives the
		// h_MemSwitchRight text.
		pre200.setSummary(getString(R.string.h_MemSwitch2) + " " + g_str);	

		//実測「データ」表示範囲
		EditTextPreference pref101	=	(EditTextPreference)getPreferenceScreen().findPreference("raw_data_range_key");
		// Units are appended with no space, so "10" shows as "10sec." and the next entry shows,
		// say, "5min.".
		pref101.setSummary(pref101.getText()  + "sec.");	

		//加速度脈波「データ」表示範囲
		EditTextPreference pref102	=	(EditTextPreference)getPreferenceScreen().findPreference("calc_data_range_key");
		pref102.setSummary(pref102.getText()  + "min.");

		//ばね指「データ」表示範囲
		EditTextPreference pref112	=	(EditTextPreference)getPreferenceScreen().findPreference("raw_data_range_key22");
		pref112.setSummary(pref112.getText()  + "sec.");	
		
		//基礎代謝「データ」表示範囲
		EditTextPreference pref113	=	(EditTextPreference)getPreferenceScreen().findPreference("raw_data_range_key3");
		pref113.setSummary(pref113.getText()  + "sec.");			

		
		//平均化時間
		EditTextPreference pref110	=	(EditTextPreference)getPreferenceScreen().findPreference("average_time_key");
		// The averaging time is shown as a count of points, e.g. "8points.".
		pref110.setSummary(pref110.getText()  + "points.");	
								
	}
	
	//受信波形の取得
	public String GetDspWaveType(String strData){
		// Codes "0" to "4" each have a label, and anything else returns "NONE"; a null code throws
		// at equals.
		if(strData.equals("0")){
			strData	=	getString(R.string.DspWave_select0);
		}else if(strData.equals("1")){
			strData	=	getString(R.string.DspWave_select1);	
		}else if(strData.equals("2")){
			strData	=	getString(R.string.DspWave_select2);	
		}else if(strData.equals("3")){
			strData	=	getString(R.string.DspWave_select3);	
		}else if(strData.equals("4")){
			strData	=	getString(R.string.DspWave_select4);				
		}else {
			strData	=	"NONE";
		}
		return strData;
	}

	//平滑化処理
	public String GetGraphAveType(String strData){
		// Only "0" gets the first label, and every other value gets the second.
		if(strData.equals("0")){
			strData	=	getString(R.string.calc_graph_ave_select0);
		}else{
			strData	=	getString(R.string.calc_graph_ave_select1);	
		}
		return strData;
	}
	
	//メモリスイッチ
	public String GetMemSwitchType(String strData){
		// "0" means the right side, and any other value means the left.
		if(strData.equals("0")){
			strData	=	getString(R.string.h_MemSwitchRight);
		}else {
			strData	=	getString(R.string.h_MemSwitchLeft);
		}
		return strData;
	}


	/**
	 * Stored in a field so that unregister gets the same instance; every change rebuilds all graph
	 * summaries, whatever key changed.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener(){
		
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key){
			DspSummary();
		}
	};	
}
