/*
 * Lets the user enter or edit one person's record on a preference screen and copy it into the main
 * activity's record table. On resume the fields are filled from the selected record, or for a new
 * person with blanks and the next ID, and a shared-preferences listener redraws the summary lines
 * whenever a field changes. Pressing back runs GetPreference, which checks the fields, writes them
 * into a table slot, saves through the main activity and sets RESULT_OK only on success. The main
 * activity's selected index, record count and input-failure flag are shared state: an index of -1
 * means a new person, and the flag stays set after a rejected save so the next resume keeps what
 * the user typed.
 */
package jp.gr.java_conf.ensoftware.smp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import java.util.Locale;

// 新規登録画面のクラス
public class NewIdSetting extends PreferenceActivity {
    /**
     * Main activity taken from GlobalVariable in onCreate; every read and write goes through its
     * record array m_Data, the count m_nNoOfRegist, the selected index m_nUserIndex and the flag
     * m_bInputFailFlg, so this screen holds no copy of the data of its own.
     */
    MainActivity m_ma;
    boolean m_bFaileFlg;
    
    // 画面生成時の処理
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The main activity is fetched and the layout loaded before DspSummary runs, because
        // DspSummary reads both the preferences and m_ma's strings.
        super.onCreate(savedInstanceState);
        // メインアクティビティを取得する
        m_ma = GlobalVariable.m_ma;
        // 新規登録用PreferenceScreenを読み込む
        addPreferencesFromResource( R.layout.new_id_pref);
        // サマリー行に手動で設定した内容を表示
        DspSummary();
    }

	/**
	 * Lets the base class open the clicked preference first, then for a text field moves the
	 * cursor to the end of the text already in its edit box; returns true only for text fields, so
	 * other clicks are reported as unhandled.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		super.onPreferenceTreeClick(preferenceScreen, preference);
		String key = preference.getKey();
		Preference p = this.findPreference(preference.getKey());
		if (p instanceof EditTextPreference){
			// カーソルを入力済みテキストの末尾に置く
			EditText tv = ((EditTextPreference) p).getEditText();
			Editable text = tv.getText();
			Selection.setSelection(text, text.length());
			return true;
		}
		return false;
	}

	// 画面表示時の処理
    @Override
    protected void onResume() {
        super.onResume();
        //  リスナーを登録
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);
        // The failure flag is left set by a rejected GetPreference; while it is set the record is
        // not reloaded, so the fields keep what the user typed instead of reverting to the stored
        // record. The listener is registered before this call so the values SetPreference writes
        // also refresh the summaries.
        if(m_ma.m_bInputFailFlg == false) {
        	// PreferenceScreenで手動設定した項目の値を読み込む
        	SetPreference(); 
        }
    }
    
    @Override
    protected void onPause() {
      // Removes the same listener instance that onResume registered, so summaries are not redrawn
      // while the screen is not shown.
      super.onPause();
      //  リスナーを解除
      getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(listener);
    }
    
    // 「バック」ボタン押下時の処理
	@Override
	public void onBackPressed() {
        // 入力内容が正しく読み込めた場合は結果を返却する
		if(GetPreference()) {
			// RESULT_OK is set only after a successful save; on failure no result is set here and
			// super.onBackPressed still closes the screen.
			Intent intent = new Intent();
			// The extra has an empty key and an empty value, so the intent carries nothing beyond
			// the result code.
			intent.putExtra("", "");
			setResult(Activity.RESULT_OK, intent);
		}
		super.onBackPressed();
	}

    // PreferenceScreenで手動設定したユーザー情報を読み込むメソッド
    public boolean GetPreference() {
    	// Returns true only when every check passes and the record is saved; false on an empty ID,
    	// a duplicate new ID and name pair, a zero or unreadable height or age, or any exception.
    	boolean result = true;
    	int index;
    	
    	// A selected index of -1 means a new person, whose record goes into the first unused slot,
    	// m_nNoOfRegist; otherwise the selected record is edited in place. Example: with 3 records
    	// and index -1, slot 3 is filled.
    	if(m_ma.m_nUserIndex == -1) {
    		index = m_ma.m_nNoOfRegist;
    	} else {
    		index = m_ma.m_nUserIndex;
    	}
    	try {
    		// Set first and cleared only after WriteRegistPreferences returns, so every early
    		// return and every exception leaves it true and onResume then skips reloading the
    		// record.
    		m_ma.m_bInputFailFlg = true;
	        // ユーザーID
	        EditTextPreference idtext = (EditTextPreference)getPreferenceScreen().findPreference("id_key");
	        String text_str = idtext.getText();
	        // An empty ID is rejected; a null text throws on length and ends in the Input_Error
	        // branch instead.
	        if(text_str.length() == 0) {
	        	m_ma.MessageBox(m_ma.getString(R.string.Invalid_Personal_ID), m_ma);
	        	return false;
	        }
	        // 名前
	        idtext = (EditTextPreference)getPreferenceScreen().findPreference("name_key");
	        String name_str = idtext.getText();
	        // The duplicate check runs only for new people; an edited record would otherwise match
	        // itself.
	        if(m_ma.m_nUserIndex == -1) {
	        	if(CheckSameID(text_str, name_str)) {
	        		m_ma.MessageBox(m_ma.getString(R.string.Already_Exist));
	        		return false;
	        	}
	        }

	        // GetFloatValue returns the 0.0 fallback for empty or non-numeric text, so an
	        // unreadable height fails this check just like an explicit 0; the age check below
	        // works the same way with GetIntValue.
	        if(GetFloatValue("height_key", 0.0f) == 0.0f) {
	        	m_ma.MessageBox(m_ma.getString(R.string.Invalid_Height), m_ma);
	        	return false;
	        }
	        if(GetIntValue("age_key", 0) == 0) {
	        	m_ma.MessageBox(m_ma.getString(R.string.Invalid_Age), m_ma);
	        	return false;
	        }

	        // 「新しい人物」選択時のみ変更可能とする
	        if((m_ma.m_nUserIndex != -1) && (!text_str.equals(m_ma.m_Data[index].RegistID))) {
	        	m_ma.MessageBox(m_ma.getString(R.string.Cannot_Change_Personal_ID));
	        } else {
	        	//ユーザーID
	        	m_ma.m_Data[index].RegistID = text_str;	        
	        }
	        if((m_ma.m_nUserIndex != -1) && (!name_str.equals(m_ma.m_Data[index].RegistName))) {
	        	m_ma.MessageBox(m_ma.getString(R.string.Cannot_Change_Name));
	        } else {
	        	//名前
	        	m_ma.m_Data[index].RegistName = name_str;        	
	        }
	        // パスワード
	        idtext = (EditTextPreference)getPreferenceScreen().findPreference("password_key");
	        // Fields are copied into the record as they are read; height and age are checked
	        // before any of them is written.
	        m_ma.m_Data[index].Password = idtext.getText();
	        // 生年月日
			// 文字列からの値を生年月日に格納
	    	int[] year = new int[1];
	    	int[] month = new int[1];
	    	int[] day = new int[1];
	    	idtext = (EditTextPreference)getPreferenceScreen().findPreference("birth_key");
	    	String strBirth = idtext.getText();
	    	// The one-element arrays act as output parameters for CheckBirth; their contents are
	    	// copied into the record right after.
	    	m_ma.CheckBirth(strBirth, year, month, day, false, this);
	    	m_ma.m_Data[index].nYear = year[0];
	    	m_ma.m_Data[index].nMonth = month[0];
	    	m_ma.m_Data[index].nDay = day[0];
	        // 身長
	        m_ma.m_Data[index].fHeight = GetFloatValue("height_key", 0.0f);
	        // 体重
	        m_ma.m_Data[index].fWeight = GetFloatValue("weight_key", 0.0f);
	        // タバコ本数
	        m_ma.m_Data[index].nNoOfTabaco = GetIntValue("tabaco_no_key", 0);
	        // タバコ年数
	        m_ma.m_Data[index].nYearOfTabaco = GetIntValue("tabaco_year_key", 0);
	        // 年齢
	        m_ma.m_Data[index].nAge = GetIntValue("age_key", 0);
	        // へそから計測点までの距離(左側)
	        m_ma.m_Data[index].fDistance  = GetFloatValue("distance_navel_key", 0.0f);
	        // 血管長さ(左側) 
	        m_ma.m_Data[index].fLength = GetFloatValue("vascular_length_key", 0.0f);
	        //備考
	        EditTextPreference tv = (EditTextPreference)getPreferenceScreen().findPreference("etc_key");
	        m_ma.m_Data[index].Caution = tv.getText();
	        // 性別
	        ListPreference lp = (ListPreference)getPreferenceScreen().findPreference("sex_key");
	        // List values are parsed as integers; a null or non-numeric value throws
	        // NumberFormatException, which reaches the catch and reports Input_Error after the
	        // earlier fields have already been written into the record.
	        m_ma.m_Data[index].nSex = Integer.parseInt(lp.getValue());
	        // タバコ
	        lp = (ListPreference)getPreferenceScreen().findPreference("tabaco_key");
	        m_ma.m_Data[index].nTabacco = Integer.parseInt(lp.getValue());
	        // 飲酒
	        lp = (ListPreference)getPreferenceScreen().findPreference("sake_key");
	        m_ma.m_Data[index].nSake = Integer.parseInt(lp.getValue());
	        // スポーツ
	        lp = (ListPreference)getPreferenceScreen().findPreference("sports_key");
	        m_ma.m_Data[index].nSports = Integer.parseInt(lp.getValue());
	        // ペースメーカ
	        lp = (ListPreference)getPreferenceScreen().findPreference("pacemaker_key");
	        m_ma.m_Data[index].nPaceMaker = Integer.parseInt(lp.getValue());
	        // 降圧剤服用有無
	        lp = (ListPreference)getPreferenceScreen().findPreference("antihypertensive_key");
	        m_ma.m_Data[index].nAntihypertensive = Integer.parseInt(lp.getValue());
	    	// New person only: default B to F positions are set, then the new slot becomes the
	    	// selected user and the count grows, so a later save from this screen edits it in
	    	// place and CheckSameID includes it. Example: count 3 gives selected index 3 and count
	    	// 4.
	    	if(m_ma.m_nUserIndex == -1) {
	    	     //B～Fの位置のデフォルト値を設定
	    	     m_ma.m_Data[index].fBPos = 0.21f;
	    	     m_ma.m_Data[index].fCPos = 0.30f;
	    	     m_ma.m_Data[index].fDPos = 0.45f;
	    	     m_ma.m_Data[index].fEPos = 0.60f;
	    	     m_ma.m_Data[index].fFPos = 0.75f;
	    	     
	    		m_ma.m_nUserIndex = m_ma.m_nNoOfRegist;
	    		m_ma.m_nNoOfRegist++;
	    	}
	    	// 設定された値を保存
	    	m_ma.WriteRegistPreferences();
			m_ma.m_bInputFailFlg = false;
	    } catch (Exception e) {
	        // Any exception in the steps above, such as a failed cast or parse, becomes one
	        // message and a false result; fields written before the failure stay in the record.
	        m_ma.MessageBox(m_ma.getString(R.string.Input_Error), m_ma);
	        result = false;
	    }

    	return(result);
    }
    
	/**
	 * Parses the text of the EditTextPreference under key as a float, returning bkup_value when
	 * the text is null, empty or not a number, or no text field exists under that key. Example:
	 * "172.5" gives 172.5, "" gives bkup_value.
	 */
	public float GetFloatValue(String key, float bkup_value) {
		float f_value;
		
		try {
	        EditTextPreference ftxt = (EditTextPreference)getPreferenceScreen().findPreference(key);
	        f_value = Float.parseFloat(ftxt.getText());
	    } catch (Exception e) {
	    	f_value = bkup_value;
	    }
	    return(f_value);
	}
	
	/**
	 * Same as GetFloatValue but for int; text with a decimal point such as "25.0" is not an int
	 * and yields bkup_value.
	 */
	public int GetIntValue(String key, int bkup_value) {
		int i_value;
		        
		try {
	        EditTextPreference itxt = (EditTextPreference)getPreferenceScreen().findPreference(key);
	        i_value = Integer.parseInt(itxt.getText());
	    } catch (Exception e) {
	    	i_value = bkup_value;
	    }
	    return(i_value);
	}
	
	/**
	 * Scans only the first m_nNoOfRegist records and reports a duplicate only when both ID and
	 * name match. Example: with a record 001 named A, ID 001 with name B is not a duplicate.
	 */
	public boolean CheckSameID(String idText, String nameText) {
		boolean result = false;
		
		for(int k=0;k < m_ma.m_nNoOfRegist;k++) {
			if((m_ma.m_Data[k].RegistID.equals(idText)) && (m_ma.m_Data[k].RegistName.equals(nameText))) {
				return(true);
			}
		}
		return(result);
	}
	
	// ユーザー情報テーブルから選択されたユーザーに対応するレコードを読み込んで表示
    public void SetPreference() {
        String RegistID, RegistName, Password, Caution;
        int nYear, nMonth, nDay;
        int nSex, nTabacco, nSake, nSports, nNoOfTabaco, nYearOfTabaco, nAge, nPaceMaker; 
        float fHeight, fWeight, fDistance, fLength;
        int nAntihypertensive;
        boolean bExistingUser;
        int index = m_ma.m_nUserIndex;
        // Any index outside 0 to m_nNoOfRegist-1, including -1 for a new person, takes the
        // blank-entry branch.
        if((m_ma.m_nUserIndex >= 0) && (m_ma.m_nUserIndex < m_ma.m_nNoOfRegist)) {
        	RegistID = m_ma.m_Data[index].RegistID;
        	RegistName = m_ma.m_Data[index].RegistName;
        	Password = m_ma.m_Data[index].Password;
        	Caution = m_ma.m_Data[index].Caution;
        	nYear = m_ma.m_Data[index].nYear;
        	nMonth = m_ma.m_Data[index].nMonth;
        	nDay = m_ma.m_Data[index].nDay;
        	nSex = m_ma.m_Data[index].nSex;
        	nTabacco = m_ma.m_Data[index].nTabacco;
        	nSake = m_ma.m_Data[index].nSake;
        	nNoOfTabaco = m_ma.m_Data[index].nNoOfTabaco;
        	nYearOfTabaco = m_ma.m_Data[index].nYearOfTabaco;
        	nSports = m_ma.m_Data[index].nSports;
        	fHeight = m_ma.m_Data[index].fHeight;
        	fWeight = m_ma.m_Data[index].fWeight;
        	nPaceMaker = m_ma.m_Data[index].nPaceMaker;
        	nAge = m_ma.m_Data[index].nAge;
        	nAntihypertensive = m_ma.m_Data[index].nAntihypertensive;
        	fDistance = m_ma.m_Data[index].fDistance;
        	fLength = m_ma.m_Data[index].fLength;
        	bExistingUser = true;
        } else {
	    	// 名前欄の現在の値を取得
	    	EditTextPreference details = (EditTextPreference)getPreferenceScreen().findPreference("name_key");
	    	// The name typed so far is kept for a new entry rather than cleared.
	    	RegistName = details.getText();
        	// 最終ユーザー番号にあわせて、新規作成時のユーザー番号の初期値を設定
        	details = (EditTextPreference)getPreferenceScreen().findPreference("id_key");
        	RegistID = details.getText();
        	String new_id;
        	try {
        		// The ID field still holds the last shown ID; it is read as a number, incremented
        		// and zero-padded to three digits. Example: "007" gives 8 and then "008", "999"
        		// gives "1000", and an empty or non-numeric ID leaves the field empty.
        		int id_num = Integer.parseInt(RegistID);
        		id_num++;
        		new_id = String.format("%03d",id_num);
        	} catch(Exception e) {
        		new_id = "";
        	}
			RegistID = new_id ;
	    	Password = "";
	    	Caution = "";
	    	nYear = 1900;
	    	nMonth = 1;
	    	nDay = 1;
	    	nSex = 0;
	    	nTabacco = 1;
	    	nSake = 0;
	    	nNoOfTabaco = 0;
	    	nYearOfTabaco = 0;
	    	nSports = 1;
	    	fHeight = 0.0f;
	    	fWeight = 60.0f;
	    	nPaceMaker = 1;
	    	nAge = 0;
	    	nAntihypertensive = 0;
	    	fDistance = 0.0f;
	    	fLength = 0.0f;
	    	// With bExistingUser false the numeric fields are shown empty, so defaults such as 1900/1/1
	    	// and a weight of 60.0 never appear on screen; only the list indices and the empty
	    	// password and note take effect.
	    	bExistingUser = false;
        }
		// ユーザー情報レコードの値を記載する。新しい人物選択時は初期値を設定する。
        // ユーザーID
    	EditTextPreference details = (EditTextPreference)getPreferenceScreen().findPreference("id_key");
    	// Each setText stores the value in the shared preferences, which fires the listener when
    	// the value changes, so DspSummary redraws the summaries to match.
    	details.setText(RegistID);
        // 名前
    	details = (EditTextPreference)getPreferenceScreen().findPreference("name_key");
    	details.setText(RegistName);
        // パスワード
    	details = (EditTextPreference)getPreferenceScreen().findPreference("password_key");
    	details.setText(Password);
        // 生年月日
    	details = (EditTextPreference)getPreferenceScreen().findPreference("birth_key");
    	String strBirth;
    	if(bExistingUser) { 
    		// Birth date is written as year/month/day with two-digit month and day; example: 1985,
    		// 3, 7 gives "1985/03/07".
    		strBirth = String.format("%d/%02d/%02d", nYear, nMonth, nDay);
    	} else {
    		strBirth = "";
    	}
		details.setText(strBirth);
        // 身長
    	details = (EditTextPreference)getPreferenceScreen().findPreference("height_key");
    	if(bExistingUser) {
    		// Locale.US keeps a dot as the decimal separator, so Float.parseFloat in GetFloatValue
    		// can read the text back; example: 172.5 gives "172.5", where a comma locale would
    		// give "172,5" and fail to parse.
    		details.setText(String.format(Locale.US, "%.1f", fHeight));
		} else {
			details.setText("");
		}
        // 体重
    	details = (EditTextPreference)getPreferenceScreen().findPreference("weight_key");
    	if(bExistingUser) {
    		details.setText(String.format(Locale.US, "%.1f", fWeight));
		} else {
			details.setText("");
		}
        // タバコ本数
    	details = (EditTextPreference)getPreferenceScreen().findPreference("tabaco_no_key");
    	if(bExistingUser) {
    		details.setText(String.format("%d", nNoOfTabaco));
    	} else {
    		details.setText("");
    	}
        // タバコ年数
    	details = (EditTextPreference)getPreferenceScreen().findPreference("tabaco_year_key");
    	if(bExistingUser) {
    		details.setText(String.format("%d", nYearOfTabaco));
    	} else {
    		details.setText("");
    	}
        // 年齢
    	details = (EditTextPreference)getPreferenceScreen().findPreference("age_key");
    	if(bExistingUser) {
    		details.setText(String.format("%d", nAge));
    	} else {
			details.setText("");
		}
        // へそから計測点までの距離(左側)
    	details = (EditTextPreference)getPreferenceScreen().findPreference("distance_navel_key");
    	if(bExistingUser) {
    		details.setText(String.format(Locale.US, "%.1f", fDistance));
    	} else {
			details.setText("");
		}
        // 血管長さ(左側)
    	details = (EditTextPreference)getPreferenceScreen().findPreference("vascular_length_key");
    	if(bExistingUser) {
			details.setText(String.format(Locale.US, "%.1f", fLength));
		} else {
			details.setText("");
		}
        // 備考
    	details = (EditTextPreference)getPreferenceScreen().findPreference("etc_key");
    	details.setText(Caution);
        // 性別
    	ListPreference lp = (ListPreference)getPreferenceScreen().findPreference("sex_key");
    	// setValueIndex uses the stored number as a position in the list's entries, while
    	// GetPreference stores the parsed entry value; the two agree only when each entry value
    	// equals its position. For a new person these are the defaults set above.
    	lp.setValueIndex(nSex);
    	// タバコ
    	lp = (ListPreference)getPreferenceScreen().findPreference("tabaco_key");
    	lp.setValueIndex(nTabacco);
        // 飲酒
    	lp = (ListPreference)getPreferenceScreen().findPreference("sake_key");
    	lp.setValueIndex(nSake);
    	// スポーツ
    	lp = (ListPreference)getPreferenceScreen().findPreference("sports_key");
    	lp.setValueIndex(nSports);
    	// ペースメーカ
    	lp = (ListPreference)getPreferenceScreen().findPreference("pacemaker_key");
    	lp.setValueIndex(nPaceMaker);
    	// 降圧剤服用
    	lp = (ListPreference)getPreferenceScreen().findPreference("antihypertensive_key");
    	lp.setValueIndex(nAntihypertensive);
    }
    
	// 設定値が変更された場合にサマリー表示を更新するリスナー
    private SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
    	
    	//  プリファレンスが変更された場合のリスナー
        // （サマリー表示を更新する）
        public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key) {
        	
        	// Any change under any key redraws every summary; the key is not inspected. The
        	// listener lives in a field so onResume and onPause register and remove the same
        	// instance and it stays referenced while registered.
        	DspSummary();
        }
    };
    
    /**
     * Rebuilds each summary from the current preference values; runs at creation and on every
     * preference change. The ID, name, height and age titles are coloured red over their whole
     * length.
     */
    public void DspSummary() {
        EditTextPreference details;
        ListPreference lp;
        
        // 性別の設定値をサマリーに表示
        lp = (ListPreference)getPreferenceScreen().findPreference("sex_key");
        // The lookup methods call equals on the value, so each list must hold a non-null value
        // when this runs.
        lp.setSummary(m_ma.getString(R.string.Sex) + "　" + GetSexType(lp.getValue()));
        lp = (ListPreference)getPreferenceScreen().findPreference("tabaco_key");
        lp.setSummary(m_ma.getString(R.string.Smoked) + "　" + GetTabacoType(lp.getValue()));
        lp = (ListPreference)getPreferenceScreen().findPreference("sake_key");
        lp.setSummary(m_ma.getString(R.string.Drink) + "　" + GetSakeType(lp.getValue()));
        lp = (ListPreference)getPreferenceScreen().findPreference("sports_key");
        lp.setSummary(m_ma.getString(R.string.Excercise) + "　" + GetSportsType(lp.getValue()));
        lp = (ListPreference)getPreferenceScreen().findPreference("pacemaker_key");
        lp.setSummary(m_ma.getString(R.string.PaceMaker) + "　" + GetPacemakerType(lp.getValue()));
        
        details = (EditTextPreference)getPreferenceScreen().findPreference("id_key");
        String text_str = details.getText();
        details.setSummary(text_str);
        // The ID and age titles are rebuilt from a label plus the current text each time, so old
        // text never piles up; the name and height titles keep their layout text and are only
        // recoloured.
        details.setTitle(m_ma.getString(R.string.personal_id_required) + "：" + text_str);
        SpannableString ss = new SpannableString(details.getTitle());
        ss.setSpan(new ForegroundColorSpan(Color.RED), 0, ss.length(), 0);
        details.setTitle(ss);
        //  名前
        details = (EditTextPreference)getPreferenceScreen().findPreference("name_key");
        details.setSummary(details.getText());
        ss = new SpannableString(details.getTitle());
        ss.setSpan(new ForegroundColorSpan(Color.RED), 0, ss.length(), 0);
        details.setTitle(ss);
        //  生年月日(yyyy/mm/dd形式のテキストを生年月日として読み込む)
    	details = (EditTextPreference)getPreferenceScreen().findPreference("birth_key");
    	String strBirth = details.getText();
    	int[] year = new int[1];
    	int[] month = new int[1];
    	int[] day = new int[1];
    	// The summary line shows the birth text as entered, not the values CheckBirth writes to
    	// the arrays.
    	m_ma.CheckBirth(strBirth, year, month, day, false, this);
    	details.setSummary(strBirth);
		// 身長
    	details = (EditTextPreference)getPreferenceScreen().findPreference("height_key");
        details.setSummary(details.getText());
        ss = new SpannableString(details.getTitle());
        ss.setSpan(new ForegroundColorSpan(Color.RED), 0, ss.length(), 0);
        details.setTitle(ss);
		// 体重
    	details = (EditTextPreference)getPreferenceScreen().findPreference("weight_key");
        details.setSummary(details.getText());
		// タバコ本数
    	details = (EditTextPreference)getPreferenceScreen().findPreference("tabaco_no_key");
        // Unit strings are appended to the raw text; a field never set yields the text null before
        // the unit, since Java string concatenation prints null.
        details.setSummary(details.getText() + m_ma.getString(R.string.Honn));
		// タバコ年数
    	details = (EditTextPreference)getPreferenceScreen().findPreference("tabaco_year_key");
        details.setSummary(details.getText() + m_ma.getString(R.string.Year));
        //備考
        details = (EditTextPreference)getPreferenceScreen().findPreference("etc_key");
        details.setSummary(details.getText());
   	 	// 　年齢
        details = (EditTextPreference)getPreferenceScreen().findPreference("age_key");
        text_str = details.getText();
        details.setSummary(text_str) ;
        details.setTitle(m_ma.getString(R.string.age) + "：" + text_str);
        ss = new SpannableString(details.getTitle());
        ss.setSpan(new ForegroundColorSpan(Color.RED), 0, ss.length(), 0);
        details.setTitle(ss);
       	// へそから計測位置までの距離(左側)
        details = (EditTextPreference)getPreferenceScreen().findPreference("distance_navel_key");
        details.setSummary(details.getText() + "cm");
       	// 血管の長さ(左側)
        details = (EditTextPreference)getPreferenceScreen().findPreference("vascular_length_key");
        details.setSummary(details.getText() + "mm");
        
        lp = (ListPreference)getPreferenceScreen().findPreference("antihypertensive_key");
        // Unlike the other lists, this summary has no label prefix, only the mapped text.
        lp.setSummary(GetAntihypertensiveType(lp.getValue()));
        
    }
    
    /**
     * Each lookup matches only the listed codes and sends any other value to its final branch.
     * Example: "0" gives not_used, anything else gives used.
     */
    public String GetAntihypertensiveType(String mode) {
    	String mode_str;
    	
	    if(mode.equals("0")) {
	    	mode_str = m_ma.getString(R.string.not_used);
	    } else {
	    	mode_str = m_ma.getString(R.string.used);
	    }
	    return(mode_str);
	}
  
    /**
     * "0" gives Man and any other value gives Weman.
     */
    public String GetSexType(String mode) {
    	String mode_str;
    	
	    if(mode.equals("0")) {
	    	mode_str = m_ma.getString(R.string.Man);
	    } else {
	    	mode_str = m_ma.getString(R.string.Weman);
	    }
	    return(mode_str);
    }

    /**
     * Codes 0, 1 and 2 are matched; 3 or any other value gives two_of_month_.
     */
    public String GetSakeType(String mode) {
    	String mode_str;
    	
	    if(mode.equals("0")) {
	    	mode_str = m_ma.getString(R.string.None_Drinker_);
	    } else if(mode.equals("1")) {
	    	mode_str = m_ma.getString(R.string.Daily_Drinker_);
	    } else if(mode.equals("2")) {
	    	mode_str = m_ma.getString(R.string.two_of_week_);
	    } else {
	    	mode_str = m_ma.getString(R.string.two_of_month_);
	    }
    	
	    return(mode_str);
    }
  
	/**
	 * "0" gives extensive_, "1" gives Regularly_, anything else gives None_Exercise_.
	 */
	public String GetSportsType(String mode) {
    	String mode_str;

    	if(mode.equals("0")) {
	    	mode_str = m_ma.getString(R.string.extensive_);
	    } else if(mode.equals("1")){
	    	mode_str = m_ma.getString(R.string.Regularly_);
	    } else {
	    	mode_str = m_ma.getString(R.string.None_Exercise_);
	    }
    	
	    return(mode_str);
    }
  
	/**
	 * GetTabacoType and GetPacemakerType both map "0" to Yes_ and any other value to No_.
	 */
	public String GetTabacoType(String mode) {
    	String mode_str;
    	
	    if(mode.equals("0")) {
	    	mode_str = m_ma.getString(R.string.Yes_);
	    } else {
	    	mode_str = m_ma.getString(R.string.No_);
	    }
    	
	    return(mode_str);
    }
  
	public String GetPacemakerType(String mode) {
		String mode_str;
		
	    if(mode.equals("0")) {
	    	mode_str = m_ma.getString(R.string.Yes_);
	    } else {
	    	mode_str = m_ma.getString(R.string.No_);
	    }

	    return(mode_str);
    }
  
    /**
     * From here on the lookups read strings through this activity's own getString rather than
     * through m_ma.
     */
    public String GetGraphAveType(String mode) {
    	String mode_str;
    	
	    if(mode.equals("0")) {
	    	mode_str = getString(R.string.calc_graph_ave_select0);
	    } else {
	    	mode_str = getString(R.string.calc_graph_ave_select1);
	    }
    	
	    return(mode_str);
    }
  
    public String GetPeakPickSpecType(String mode) {
    	String mode_str;
    	
	    if(mode.equals("0")) {
	    	mode_str = getString(R.string.peak_pick_select0);
	    } else if(mode.equals("1")) {
	    	mode_str = getString(R.string.peak_pick_select1);
	    } else {
	    	mode_str = getString(R.string.peak_pick_select2);
	    }
    	
	    return(mode_str);
    }
  
    /**
     * Codes 0 to 4 map to resource strings; any other code gives the literal NONE.
     */
    public String GetParityType(String mode) {
    	String mode_str;
    	
	    if(mode.equals("0")) {
	    	mode_str = getString(R.string.parity_select0);
	    } else if(mode.equals("1")) {
	    	mode_str = getString(R.string.parity_select1);
	    } else if(mode.equals("2")) {
	    	mode_str = getString(R.string.parity_select2);
	    } else if(mode.equals("3")) {
	    	mode_str = getString(R.string.parity_select3);
	    } else if(mode.equals("4")) {
	    	mode_str = getString(R.string.parity_select4);
	    } else {
	    	mode_str = "NONE";
	    }
    	
	    return(mode_str);
    }
  
	/**
	 * Codes 0 to 3 map to resource strings; any other code gives NONE.
	 */
	public String GetFlowCtrlType(String mode) {
    	String mode_str;
    	
	    if(mode.equals("0")) {
	    	mode_str = getString(R.string.flowctrl_select0);
	    } else if(mode.equals("1")) {
	    	mode_str = getString(R.string.flowctrl_select1);
	    } else if(mode.equals("2")) {
	    	mode_str = getString(R.string.flowctrl_select2);
	    } else if(mode.equals("3")) {
	    	mode_str = getString(R.string.flowctrl_select3);
	    } else {
	    	mode_str = "NONE";
	    }
    	
	    return(mode_str);
    }

	/**
	 * "0" gives ac_coupling and any other value gives dc_coupling.
	 */
	public String GetCouplingType(String mode) {
		String couplName;
	    
		if(mode.equals("0")) {
	    	couplName = getString(R.string.ac_coupling);
	    } else {
	    	couplName = getString(R.string.dc_coupling);
	    }
	    
	    return(couplName);
	}

	/**
	 * Code 1 gives Wave, 2 gives Spec., and any other code, including 0, gives the combined label.
	 */
	public String GetGraphType(String mode) {
		String modeStr;
		
	    if(mode.equals("1")){
	    	modeStr = "Wave";
	    } else if(mode.equals("2")) {
	    	modeStr = "Spec.";
        } else {
	    	modeStr = "Wave/Spec.";
	    }
	    return(modeStr);
    }

	/**
	 * HANNING is the fallback, so both "0" and any unknown code give it.
	 */
	public String GetWindowFuncStr(String mode) {
		String modeStr;
	
		if(mode.equals("1")) {
			modeStr = "HAMMING";
		} else if(mode.equals("2")) {
			modeStr = "BLACKMAN";
		} else if(mode.equals("3")) {
			modeStr = "TRIANGLE";
		} else if(mode.equals("4")){
			modeStr = "BOX";
		} else {
			modeStr = "HANNING";
	    }
		return(modeStr);
	}

	/**
	 * Starts from the logarithmic label and switches to linear only for "1".
	 */
	public String GetFrequencyAxisStr(String mode) {
		String freqStr;
		
		freqStr = getString(R.string.log_scale);
		if(mode.equals("1")) {
			freqStr = getString(R.string.linear_scale);
		}
		return(freqStr);
	}
}
