/*
 * Lets the user edit the display scale factors for text, scale, buttons, tabs and tables, and
 * shows each stored value as its summary. The lifecycle matches the other settings screens.
 * onCreate loads R.layout.pref_font and fills the summaries, a listener refreshes them on each
 * change while the screen is resumed, and onPause makes the MainActivity taken from GlobalVariable
 * reread and apply all settings.
 */
package jp.gr.java_conf.ensoftware.smp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.Editable;
import android.text.Selection;

public class SettingFont extends PreferenceActivity {
	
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
		
	    // Must run before DspSummary, because every key looked up there comes from this resource.
	    addPreferencesFromResource(R.layout.pref_font);

		//設定値表示
		DspSummary();
		
		m_nInitFlg = 1;
	}	
	
	
	//EditTextPreferenceを選択した時にカーソル位置を一番後ろにする
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
	    // The base result is discarded and the cursor is moved to the end of the current text,
	    // e.g. "1.5" puts it at index 3.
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
		
		// Registered after the tab state is reset, and removed again in onPause.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);
		//設定値表示
		DspSummary();
	}
 
	//アプリ停止時の処理
	@Override
	protected void onPause(){
		super.onPause();
		
		// Removing the listener first means the summaries are not rebuilt while MainActivity
		// rereads and applies the stored values.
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

		//表示拡大率「テキスト」
		EditTextPreference pref0	=	(EditTextPreference)getPreferenceScreen().findPreference("text_font_size_key2");		
		// Each scale factor shows its stored text as-is, with no unit added.
		pref0.setSummary(pref0.getText());	

		//表示拡大率「メモリ」
		EditTextPreference pref1	=	(EditTextPreference)getPreferenceScreen().findPreference("mem_font_size_key2");
		pref1.setSummary(pref1.getText());	

		//表示拡大率「ボタン」
		EditTextPreference pref2	=	(EditTextPreference)getPreferenceScreen().findPreference("btn_font_size_key3");
		pref2.setSummary(pref2.getText());	

		//表示拡大率「タブ」
		EditTextPreference pref3	=	(EditTextPreference)getPreferenceScreen().findPreference("tab_font_size_key2");
		pref3.setSummary(pref3.getText());	

		//表示拡大率
		EditTextPreference pref6	=	(EditTextPreference)getPreferenceScreen().findPreference("table_font_size_key2");
		pref6.setSummary(pref6.getText());	
		

	}
	
	/**
	 * Kept as a field so the same object can be unregistered, and because SharedPreferences holds
	 * listeners only weakly; any change redraws all five summaries.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener(){
		
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key){
			DspSummary();
		}
	};
}
