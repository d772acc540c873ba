/*
 * Settings screen for smoothing and differentiation parameters, built from the pref_smoothing
 * layout and tied to the shared MainActivity taken from GlobalVariable. While the screen is in
 * front, a listener rewrites each item's summary through DspSummary whenever a stored value
 * changes. When the screen leaves the foreground, the listener is removed and MainActivity rereads
 * the preferences and reapplies the derived state, so edits take effect in the main screen only
 * after onPause.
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

/*
 * スムージングのパラメータを変更する場合に使う
 * 
 */
public class SettingSmoothing extends PreferenceActivity {
	
	MainActivity m_ma;
	
	// 初期化済みフラグ
	int m_nInitFlg = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// onResume and onPause use this directly, so GlobalVariable.m_ma has to be set before this
		// screen is started.
		m_ma = GlobalVariable.m_ma;
		
		addPreferencesFromResource(R.layout.pref_smoothing);
		
		// Summaries are filled once here so the first display already shows the stored values.
		DspSummary();
		
		// 初期化があったことを記録する
		m_nInitFlg = 1;
  
	}
	
	/*
	 * 設定画面の項目がクリックされた時に呼ばれる
	 */
	@Override
	public boolean onPreferenceTreeClick(
	    PreferenceScreen preferenceScreen, Preference preference) {
	    super.onPreferenceTreeClick(preferenceScreen, preference);

	    preference.getKey();
	    Preference prefs = findPreference(preference.getKey());

	    //cast to EditTextPreference, PreferenceScreen, ListPreference, etc
	    if (prefs instanceof EditTextPreference) {
	        // Puts the cursor at the end of the current text so the user continues after the
	        // stored value; returning true marks the click as handled.
	        EditTextPreference editTextPref = (EditTextPreference)prefs;
	        Editable text = editTextPref.getEditText().getText();
	        Selection.setSelection(text, text.length());

	        return true;
	    }

	    return false;
	}

	/*
	 * 再開時に呼ばれる
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Marks the main view and its previous-tab record as tab 6 and resets the reverse flag and
		// colors while these settings are shown.
		m_ma.m_View.m_nTabIndex = 6;
		m_ma.m_nPrevTabIndex = 6;
		m_ma.m_View.m_bReverseFlg = false;
 	    m_ma.m_View.SetNormalCorlor();

    	// 設定を変更したときに呼ばれるようにする
        getPreferenceScreen().getSharedPreferences()
		.registerOnSharedPreferenceChangeListener(listener);
		
    	// Refreshed on every resume because changes made while the listener was unregistered did
    	// not update the summaries.
    	DspSummary();

	}

	/*
	 * 停止時に呼ばれる
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
 	    // 設定の変更をチェックする
		getPreferenceScreen().getSharedPreferences()
			.unregisterOnSharedPreferenceChangeListener(listener);
	    // Unregistering first stops further writes from calling DspSummary; the main activity then
	    // reloads all values and recomputes peak positions, communication kind and sampling
	    // frequency, in that order.
	    m_ma.readPreferences();
	    m_ma.m_View.GetPeakPos();
		
		// 通信方法がかわった場合を考慮
		m_ma.ChangeComKind();
		// サンプリング周波数が変わった場合を考慮
		m_ma.ChangeSamplingFreq();
	}

	/*
	 * SharedPreferencesに変更があった時の処理
	 */
    private SharedPreferences.OnSharedPreferenceChangeListener listener = 
    		new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, 
                    String key) {
            	DspSummary();
            }
        };
        
 	/*
 	 * 設定画面内部の表記を書き換える
 	 */
	public void DspSummary() {
		String str;
		
    	EditTextPreference editTextPreference =
    			(EditTextPreference)getPreferenceScreen().findPreference("smoothing_point_key");
    	// The point count summary shows the raw entered text, while the two lists below show a
    	// label, a space and the readable name of the selected value.
    	editTextPreference.setSummary(editTextPreference.getText());

    	// スムージングのタイプ
    	ListPreference listPreference =
    			(ListPreference)getPreferenceScreen().findPreference("SmoothingMethod_key");
    	str = GetSmoothingMethodType(listPreference.getValue());
    	listPreference.setSummary(getString(R.string.h_CurrentSmoothingMethod) + " " + str);
    	
    	// 微分のタイプ
    	listPreference =
    			(ListPreference)getPreferenceScreen().findPreference("DiffMethod_key");
    	str = GetDiffMethodType(listPreference.getValue());
    	listPreference.setSummary(getString(R.string.h_CurrentDiffMethod) + " " + str);
 	}
	
	/*
	 *  スムージングのタイプを文字列化する
	 */
	public String GetSmoothingMethodType(String idx) {
		String str;
		// Values "0" and "1" get their own names, and any other value falls through to method 2,
		// so "5" shows h_SmoothingMethod2.
		if (idx.equals("0")) {
			str = getString(R.string.h_SmoothingMethod0);
		} else if (idx.equals("1")) {
			str = getString(R.string.h_SmoothingMethod1);
		} else {
			str = getString(R.string.h_SmoothingMethod2);
		}
		return str;
	}
	
	/*
	 *  微分のタイプを文字列化する
	 */
	public String GetDiffMethodType(String idx) {
		String str;
		// Same mapping as the smoothing type: anything other than "0" or "1" shows h_DiffMethod2.
		if (idx.equals("0")) {
			str = getString(R.string.h_DiffMethod0);
		} else if (idx.equals("1")) {
			str = getString(R.string.h_DiffMethod1);
		} else {
			str = getString(R.string.h_DiffMethod2);
		}
		return str;
	}

}
