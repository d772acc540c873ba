/*
 * Shows the registered IDs kept in the shared main activity (GlobalVariable.m_ma) as a checkable
 * list, and lets the user add, delete or edit an entry, or switch to tab 1. The list text is built
 * from m_ma.m_Data up to m_nNoOfRegist. New and edit both open NewIdSetting for a result, and edit
 * first asks for the entry's password when one is stored. Delete asks for confirmation, then
 * shifts the later entries down one slot. Picking a different row resets the measurement state on
 * m_ma.m_View, and onPause/onResume sync tab state with the main activity.
 */
package jp.gr.java_conf.ensoftware.smp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class Tab1Activity extends Activity {

	ListView m_ListView;
	Button m_NewIDBtn;
	Button m_DeleteBtn;
	Button m_EditBtn;
	Button m_DspPulseBtn;
	InputPassword m_dialog;
	
	ArrayList<String> m_items;
	private HighlightListItemAdapter m_adapter;
	MainActivity m_ma;
	TextView m_textView;
	/**
	 * User index saved before a new or edit flow starts; onActivityResult puts it back when
	 * NewIdSetting does not return RESULT_OK.
	 */
	int m_nOldIndex = -1;
	/**
	 * Lets onActivityResult recognise the result coming back from NewIdSetting.
	 */
	final static int REQUEST_CODE = 123123;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab1_fragment);

		// All shared state is read through this reference, so GlobalVariable.m_ma must be set
		// before this activity is created.
		m_ma = GlobalVariable.m_ma;
		m_textView = (TextView)findViewById(R.id.textView2);
		m_NewIDBtn= (Button)findViewById(R.id.new_id_btn);
		m_DeleteBtn= (Button)findViewById(R.id.delete_btn);
		m_EditBtn= (Button)findViewById(R.id.edit_btn);
		m_DspPulseBtn= (Button)findViewById(R.id.dsp_pulse_btn);
		m_NewIDBtn.setTextSize(m_ma.m_nBtnSize);
		m_DeleteBtn.setTextSize(m_ma.m_nBtnSize);
		m_EditBtn.setTextSize(m_ma.m_nBtnSize);
		m_DspPulseBtn.setTextSize(m_ma.m_nBtnSize);
		m_textView.setTextSize(m_ma.m_nBtnSize);

		m_ListView = (ListView) findViewById(R.id.listView1);
		// Must run after m_ListView is found, because SetListItem sets its adapter and checks the
		// current user row.
		SetListItem();

		//新規登録ボタン
		m_NewIDBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_ma.m_View.m_bFTPProfileFlg = false;
				// When the count has reached the maximum, nothing opens; otherwise the index
				// becomes -1 so that no existing entry is selected while the new one is entered.
				if (m_ma.m_nNoOfMaxRegist <= m_ma.m_nNoOfRegist) {
					m_ma.MessageBox(m_ma.getString(R.string.No_More_Entry));
				} else {
					m_nOldIndex = m_ma.m_nUserIndex;
					m_ma.m_nUserIndex = -1;
					showRegistDialog();
				}
			}
		});

		//削除ボタン
		m_DeleteBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				int nIndex = m_ListView.getCheckedItemPosition();
				// getCheckedItemPosition gives -1 when no row is checked, so this range check also
				// covers "nothing selected".
				if (nIndex >= 0 && nIndex < m_ma.m_nNoOfRegist) {
					YesNoMessage();
				} else {
					m_ma.MessageBox(m_ma.getString(R.string.Select_Delete_Item));
				}
			}
		});

		//編集ボタン
		m_EditBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				int nIndex = m_ListView.getCheckedItemPosition();
				if (nIndex >= 0 && nIndex < m_ma.m_nNoOfRegist) {
					m_ma.m_bInputFailFlg = false;
					m_nOldIndex = m_ma.m_nUserIndex;
					m_ma.m_nUserIndex = nIndex;
					// An entry with an empty password skips the password dialog and goes straight
					// to editing.
					if (m_ma.m_Data[m_ma.m_nUserIndex].Password.isEmpty())
					{
						showRegistDialog();
					}
					else {
						showInputPassword();
					}
				} else {
					m_ma.MessageBox(m_ma.getString(R.string.Select_Edit_Item));
				}
			}
		});
		
		//表示ボタン
		m_DspPulseBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_ma.mTabHost.setCurrentTab(1);
			}
		});
		
	}

	public class ResultListener implements InputPassword.DialogListener {
		
		@Override
		//パスワード入力完了
		public void onRegistSelected() {
			// The typed text is read from m_dialog.m_Comment; only an exact match opens the
			// setting screen for m_nUserIndex.
			if (m_ma.m_Data[m_ma.m_nUserIndex].Password.equals(m_dialog.m_Comment)) {
				showRegistDialog();
			} else {
				m_ma.MessageBox(m_ma.getString(R.string.Incorrect_Password));
			}
		}
		
		@Override
		//パスワード入力キャンセル
		public void onCancel() {
		}
	 }
	
	//削除の確認
	public void YesNoMessage() {
		//アラートダイアログのビルダー生成
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		//ダイアログのタイトルを設定します
		dialog.setTitle(getString(R.string.app_name));
		//ダイアログのメッセージを設定します
		dialog.setMessage(m_ma.getString(R.string.Are_You_Sure_Delete_Select_Item));
		//肯定ボタンに表示する文字列を設定します
		dialog.setPositiveButton(m_ma.getString(R.string.Yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// DeleteItem reads the checked row again when the user confirms, rather than using
				// the index seen when Delete was pressed.
				DeleteItem();
			}
		});
		//否定ボタンに表示する文字列を設定します
		dialog.setNegativeButton(m_ma.getString(R.string.No), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		//戻るボタンでキャンセル可能にします
		dialog.setCancelable(true);
		//ダイアログを生成して表示
		dialog.create();
		dialog.show();
	}

	//識別IDリストの選択
	private AdapterView.OnItemClickListener listViewOnItemClickListener = new ListView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			// Redraws the highlight adapter so that the newly checked row shows as selected.
			m_adapter.notifyDataSetChanged();
			try {
				// Only a change of entry resets the stored positions and data count. In that case
				// preferences are written first if any start flag was on, then the flags are
				// cleared and measurement is reinitialised. Picking the same row again keeps the
				// current data.
				if (m_ma.m_nUserIndex != position) {
					m_ma.m_View.m_nLastPos4 = 0;
					m_ma.m_View.m_nLastPos2 = 0;
					m_ma.m_View.m_nLastPos1 = 0;
					m_ma.m_View.m_nLastPos = 0;
					m_ma.m_View.m_nNoOfData = 0;
					if (m_ma.m_bStartFlg1 || m_ma.m_bStartFlg5 || m_ma.m_bStartFlgP) {
						m_ma.WritePreferences(true);
					}
					m_ma.m_bStartFlg1 = false;
					m_ma.m_bStartFlg5 = false;
					m_ma.m_bStartFlgP = false;
					m_ma.m_View.m_nDataKind = 0;
					m_ma.m_View.InitMeas(true, false);
				}
				m_ma.m_View.m_bFTPProfileFlg = false;
				m_ma.m_nUserIndex = position; 
				m_ma.SetActionBarText();
				m_ma.m_View.ReadAnalyzeInfo();
			} catch (Exception e) {
			}
		}
	};
	
	//識別IDリストの削除処理
	public void DeleteItem() {
		int nIndex = m_ListView.getCheckedItemPosition();

		//配列を一つずつずらす。
		for (int i = nIndex; i < m_ma.m_nNoOfRegist - 1; i++) {
			m_ma.m_Data[i].Caution = m_ma.m_Data[i + 1].Caution;
			m_ma.m_Data[i].fBPos = m_ma.m_Data[i + 1].fBPos;
			m_ma.m_Data[i].fCPos = m_ma.m_Data[i + 1].fCPos;
			m_ma.m_Data[i].fDPos = m_ma.m_Data[i + 1].fDPos;
			m_ma.m_Data[i].fEPos = m_ma.m_Data[i + 1].fEPos;
			m_ma.m_Data[i].fFPos = m_ma.m_Data[i + 1].fFPos;
			m_ma.m_Data[i].fHeight = m_ma.m_Data[i + 1].fHeight;
			m_ma.m_Data[i].fWeight = m_ma.m_Data[i + 1].fWeight;
			m_ma.m_Data[i].nDay = m_ma.m_Data[i + 1].nDay;
			m_ma.m_Data[i].nMonth = m_ma.m_Data[i + 1].nMonth;
			m_ma.m_Data[i].nNoOfTabaco = m_ma.m_Data[i + 1].nNoOfTabaco;
			m_ma.m_Data[i].nPaceMaker = m_ma.m_Data[i + 1].nPaceMaker;
			m_ma.m_Data[i].nSake = m_ma.m_Data[i + 1].nSake;
			m_ma.m_Data[i].nSex = m_ma.m_Data[i + 1].nSex;
			m_ma.m_Data[i].nSports = m_ma.m_Data[i + 1].nSports;
			m_ma.m_Data[i].nTabacco = m_ma.m_Data[i + 1].nTabacco;
			m_ma.m_Data[i].nYear = m_ma.m_Data[i + 1].nYear;
			m_ma.m_Data[i].nYearOfTabaco = m_ma.m_Data[i + 1].nYearOfTabaco;
			m_ma.m_Data[i].Password = m_ma.m_Data[i + 1].Password;
			m_ma.m_Data[i].RegistID = m_ma.m_Data[i + 1].RegistID;
			m_ma.m_Data[i].RegistName = m_ma.m_Data[i + 1].RegistName;
			m_ma.m_Data[i].nAge = m_ma.m_Data[i + 1].nAge;
			m_ma.m_Data[i].fDistance = m_ma.m_Data[i + 1].fDistance;
			m_ma.m_Data[i].nAntihypertensive = m_ma.m_Data[i + 1].nAntihypertensive;
			m_ma.m_Data[i].fLength = m_ma.m_Data[i + 1].fLength;
		}
		// The count is decreased only after the shift, so the loop bound still counts the deleted
		// entry.
		m_ma.m_nNoOfRegist--;

		m_ma.WriteRegistPreferences();
		// Rebuilds the list and clamps m_nUserIndex into the smaller range.
		SetListItem();
		m_ma.SetActionBarText();
	}

	//識別IDリストの作成処理
	private void SetListItem() {
		MakeString();
		m_adapter = new HighlightListItemAdapter(this, m_items,
				0);
		m_ListView.setAdapter(m_adapter);
		m_ListView.setOnItemClickListener(listViewOnItemClickListener);
		// Clamps the index to 0 first, then to count-1. For example, with 3 entries an index of 5
		// becomes 2. With no entries the index ends at -1 and no row is checked.
		if (m_ma.m_nUserIndex < 0) {
			m_ma.m_nUserIndex = 0;
		}
		if (m_ma.m_nNoOfRegist <= m_ma.m_nUserIndex) {
			m_ma.m_nUserIndex = m_ma.m_nNoOfRegist - 1;
		}
		if (m_ma.m_nNoOfRegist > 0) {
			m_ListView.setItemChecked(m_ma.m_nUserIndex, true);
		}
	}

	private void MakeString() {
		m_items = null;
		m_items = new ArrayList<String>();
		for(int i = 0; i < m_ma.m_nNoOfRegist;i++){
			// Character count, used as a fallback if Shift_JIS encoding is unavailable.
			int len = m_ma.m_Data[i].RegistID.length();
			try {
				len = m_ma.m_Data[i].RegistID.getBytes("sjis").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String str = m_ma.m_Data[i].RegistID;
			// Pads the ID with full-width spaces, half of the bytes left over from 30, so that
			// names roughly line up. A 10-byte ID gets 10 spaces; an ID of 29 bytes or more gets
			// none.
			int nSpace = (30 - len) / 2;
			for(int k = 0; k < nSpace; k++){
				str = str + "　";
			}
			str = str + m_ma.m_Data[i].RegistName;
			m_items.add(str);
		}
	}

	private void showRegistDialog() {
		Intent	intent = new Intent(this, NewIdSetting.class);
		startActivityForResult(intent, REQUEST_CODE);
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		if (requestCode == REQUEST_CODE) {
			// On success the list is rebuilt and the profile saved; otherwise the index saved
			// before the dialog is restored.
			if (resultCode == Activity.RESULT_OK) {
				SetListItem();
				m_ma.SaveProfile();
				m_ma.SetActionBarText();
			} else {
				m_ma.m_nUserIndex = m_nOldIndex;
			}
		}
	}
	public void showInputPassword() {
		m_dialog = new InputPassword(this, new ResultListener());
		// Cleared before the dialog is shown, so ResultListener compares only the text entered
		// this time.
		m_dialog.m_Comment = "";
		m_dialog.show();
	}
	//このタブがポーズされたとき
	@Override
	public void onPause() {
		super.onPause();
		
		// Before leaving the tab, preferences and peak positions are reloaded and the
		// communication kind is updated.
		m_ma.readPreferences();
		m_ma.m_View.GetPeakPos();
		{
			m_ma.ChangeComKind();
		}
		m_ma.m_bTabReMakeFlg2 = false;
		// When the chosen user has changed since the last pause, that user's analysis info is
		// loaded and all history data is saved, and the index is then remembered so this runs only
		// once per change.
		if (m_ma.m_nUserIndex != m_ma.m_nUserIndexOld) {
			m_ma.m_View.ReadAnalyzeInfo();
			m_ma.m_View.SaveHistoryDataAll();
			m_ma.m_nUserIndexOld = m_ma.m_nUserIndex;
		}
		// With no user selected, distance and length are set to zero instead of being read for an
		// entry.
		if (m_ma.m_nUserIndex >= 0) {
			m_ma.m_View.m_fDistance = m_ma.GetDistance();
			m_ma.m_View.m_fLength = m_ma.GetLength();
		} else {
			m_ma.m_View.m_fDistance = 0.0f; 
			m_ma.m_View.m_fLength = 0.0f; 
		}
	}
	@Override
	//このタブが表示されたとき
	protected void onResume() {
		super.onResume();
		// Marks this tab as index 0. The button sizes are applied again because m_nBtnSize may
		// have changed while another tab was showing.
		m_ma.m_View.m_nTabIndex = 0;
		m_ma.m_nPrevTabIndex = 0;
		m_NewIDBtn.setTextSize(m_ma.m_nBtnSize);
		m_DeleteBtn.setTextSize(m_ma.m_nBtnSize);
		m_EditBtn.setTextSize(m_ma.m_nBtnSize);
		m_DspPulseBtn.setTextSize(m_ma.m_nBtnSize);
		m_textView.setTextSize(m_ma.m_nBtnSize);
		m_ma.ChangeButtonSize(m_NewIDBtn);
		m_ma.ChangeButtonSize(m_DeleteBtn);
		m_ma.ChangeButtonSize(m_EditBtn);
		m_ma.ChangeButtonSize(m_DspPulseBtn);
		m_ma.m_View.m_bReverseFlg = false;
		m_ma.m_View.SetNormalCorlor();
	}
	
}
