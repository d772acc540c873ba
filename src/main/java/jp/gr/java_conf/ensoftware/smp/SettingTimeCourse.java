/*
 * Time course settings screen whose layout depends on the license flag of the shared MainActivity:
 * pref_time_course without a license, pref_time_course2 with one. It marks the main view as tab 6
 * on resume and makes MainActivity reread its preferences on pause, so edits reach the main screen
 * when this one leaves the foreground.
 */
package jp.gr.java_conf.ensoftware.smp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/*
 * タイムコースの設定
 */
public class SettingTimeCourse extends PreferenceActivity {
	
	MainActivity m_ma;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		m_ma = GlobalVariable.m_ma;
		
		// The flag is read only at creation, so a license change shows up the next time this
		// screen is created.
		if (! m_ma.m_bLicenseFlg) {		// ライセンスが無い場合
			addPreferencesFromResource(R.layout.pref_time_course);
		} else {
			addPreferencesFromResource(R.layout.pref_time_course2);
		}
  
	}
	
	/*
	 * 再開時に呼ばれる
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		m_ma.m_View.m_nTabIndex = 6;
		m_ma.m_nPrevTabIndex = 6;
		m_ma.m_View.m_bReverseFlg = false;
 	    m_ma.m_View.SetNormalCorlor();

    	// 設定を変更したときに呼ばれるようにする
        getPreferenceScreen().getSharedPreferences()
		.registerOnSharedPreferenceChangeListener(listener);
		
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
	    m_ma.readPreferences();
		
	}

	/*
	 * SharedPreferencesに変更があった時の処理
	 */
    private SharedPreferences.OnSharedPreferenceChangeListener listener = 
    		new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, 
                    String key) {
    	    			
            }
        };

}
