/*
 * Settings tab that takes the shared MainActivity from GlobalVariable and registers itself there
 * as m_t7. Each button either opens a settings screen or, for a preset, first backs up the current
 * parameters to "temp_param.csv" and then asks Yes/No. On Yes, the preset method on m_ma.m_View is
 * chosen by m_nMessageKind. Parameter files are read through m_View, or saved under a name typed
 * into a FileSaveDlg. onResume records tab index 6, turns night mode off, and reapplies the button
 * sizes and the AoPWV visibility. FileSelect receives the path from the file-selection callback.
 */
package jp.gr.java_conf.ensoftware.smp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class Tab7Activity extends Activity implements FileSelectionDialog.OnFileSelectListener {

	private static final int REQUEST_FILESELECT = 0;

	Button m_MeasBtn;
	Button m_GraphBtn;
	Button m_AlertBtn;
	Button m_SmoothingBtn;
	Button m_PsychoBtn;
	Button m_FontBtn;
	Button m_EtcBtn;
	Button m_AoPWVBtn;
	Button m_BcgPwvBtn;
	Button m_BreathBtn;
	Button m_InterAppBtn;
	Button m_DefaultBtn;
	Button m_AutoMeasFTPBtn;
	Button m_TimeCourseBtn;

	Button m_ReadParamBtn;
	Button m_SaveParamBtn;

	MainActivity m_ma;

	FileSaveDlg m_dialog;

	/**
	 * Reset to false in onCreate, and set to true each time a preset confirmation is opened, after
	 * the temp backup has been written.
	 */
	boolean m_bSettingFlg = false;
	
	int m_nInitFlg = 0;

	/**
	 * Preset waiting on the Yes/No dialog: 0 is BCG PWV, 1 breath rate, 2 inter-app, 3 default;
	 * any other value falls through to auto-measure FTP when Yes is pressed.
	 */
	int m_nMessageKind = 0;

	/**
	 * True after the read button was pressed and false after the save button, so it records which
	 * file action came last.
	 */
	boolean m_bReadParamFlg = false;
	
	/**
	 * Time in milliseconds of the last ACTION_DOWN on the AoPWV button, used on ACTION_UP to
	 * measure how long it was held.
	 */
	long m_lTouchTime;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// GlobalVariable.m_ma must be set before this activity is created, because every handler
		// and onResume dereference m_ma.
		m_ma = GlobalVariable.m_ma;
		GlobalVariable.m_t7 = this;
		
		m_bSettingFlg = false;

		//Set the view from layout resource
		setContentView(R.layout.tab7_fragment);

		m_MeasBtn = findViewById(R.id.MeasSettingBtn);
		m_GraphBtn = findViewById(R.id.GraphSettingBtn);
		m_AlertBtn = findViewById(R.id.AlertSettingBtn);
		m_SmoothingBtn = findViewById(R.id.SmoothingSettingBtn);
		m_PsychoBtn = findViewById(R.id.PsychoSettingBtn);
		m_FontBtn = findViewById(R.id.FontSettingBtn);
		m_EtcBtn = findViewById(R.id.EtcSettingBtn);
		m_AoPWVBtn = findViewById(R.id.AoPWVSettingBtn);
		m_BcgPwvBtn = findViewById(R.id.BcgPwvBtn);
		m_BreathBtn = findViewById(R.id.BreathRateSettingBtn);
		m_InterAppBtn = findViewById(R.id.InterAppComSettingBtn);
		m_DefaultBtn = findViewById(R.id.DefaultSettingBtn);
		m_AutoMeasFTPBtn = findViewById(R.id.AutoMeasFTPBtn);
		m_TimeCourseBtn = findViewById(R.id.TimeCourseGraphBtn);

	
		m_ReadParamBtn = findViewById(R.id.ReadParamFileBtn);
		m_SaveParamBtn = findViewById(R.id.SaveParamFileBtn);

		// Text size comes from MainActivity's m_nBtnSize; onResume applies it again, so a size
		// changed elsewhere shows on return.
		m_MeasBtn.setTextSize(m_ma.m_nBtnSize);
	    m_GraphBtn.setTextSize(m_ma.m_nBtnSize);
	    m_AlertBtn.setTextSize(m_ma.m_nBtnSize);
	    m_SmoothingBtn.setTextSize(m_ma.m_nBtnSize);
	    m_PsychoBtn.setTextSize(m_ma.m_nBtnSize);
	    m_FontBtn.setTextSize(m_ma.m_nBtnSize);
	    m_EtcBtn.setTextSize(m_ma.m_nBtnSize);
	    m_AoPWVBtn.setTextSize(m_ma.m_nBtnSize);
	    m_BcgPwvBtn.setTextSize(m_ma.m_nBtnSize);
	    m_BreathBtn.setTextSize(m_ma.m_nBtnSize);
	    m_InterAppBtn.setTextSize(m_ma.m_nBtnSize);
	    m_DefaultBtn.setTextSize(m_ma.m_nBtnSize);
	    m_AutoMeasFTPBtn.setTextSize(m_ma.m_nBtnSize);
	    m_TimeCourseBtn.setTextSize(m_ma.m_nBtnSize);
	    m_ReadParamBtn.setTextSize(m_ma.m_nBtnSize);
		m_SaveParamBtn.setTextSize(m_ma.m_nBtnSize);

		// The AoPWV button is shown only when the license flag is set; INVISIBLE keeps its space
		// in the layout, so the other buttons do not move.
		if(m_ma.m_bLicenseFlg) {
			m_AoPWVBtn.setVisibility(View.VISIBLE);
		}
		else {
			m_AoPWVBtn.setVisibility(View.INVISIBLE);
		}

		m_MeasBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MeasSetting();
			}
		});

		m_GraphBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GraphSetting();
			}
		});
        
		m_AlertBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertSetting();
			}
		});

		m_SmoothingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SmoothingSetting();
			}
		});

		m_PsychoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PsychoSetting();
			}
		});

		m_FontBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FontSetting();
			}
		});

		m_EtcBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EtcSetting();
			}
		});

		// A touch listener is used instead of a click listener so the press can be timed. The hold
		// is converted to whole seconds by integer division, and returning false leaves the event
		// unconsumed.
		m_AoPWVBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					m_lTouchTime = System.currentTimeMillis();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP) {
					// 長押し（4秒超）でNS設定へ
					long time = (System.currentTimeMillis() - m_lTouchTime)/1000;

					// Only a hold above 4 whole seconds opens the NS screen. For example, 4999 ms
					// gives 4 and opens AoPWV; a hold needs at least 5000 ms, which gives 5, to
					// reach NS.
					if(4 < time) {
						NSSetting();
					}
					else {
						AoPWVSetting();
					}
				}
				return false;
			}
		});

		m_BcgPwvBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BcgPwvSetting();
			}
		});

		m_BreathBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BreathRateSetting();
			}
		});

		m_InterAppBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InterAppSetting();
			}
		});

		m_AutoMeasFTPBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AutoMeasFTPSetting();
			}
		});

		m_TimeCourseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimeCourseSetting();
			}
		});

		m_DefaultBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DefaultSetting();
			}
		});

		m_ReadParamBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_bReadParamFlg = true;
				ReadParamFile();
			}
		});

		m_SaveParamBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_bReadParamFlg = false;
				SaveParamFile();
			}
		});

    } // End of - protected void onCreate( Bundle savedInstanceState )

	/**
	 * Opens the measurement settings screen; the other screen-opening methods below follow the
	 * same pattern with their own activity class.
	 */
	void MeasSetting() {
		//----- 測定条件設定画面へ -----
		Intent nextIntent = new Intent(this, SettingMeas.class);
		startActivity(nextIntent);
	}

	void GraphSetting() {
		//----- グラフ設定画面へ -----
		Intent nextIntent = new Intent(this, SettingGraph.class);
		startActivity(nextIntent);
	}

	void AlertSetting() {
		//----- アラーム設定 -----
		Intent nextIntent = new Intent(this, SettingAlert.class);
		startActivity(nextIntent);
	}

	void SmoothingSetting() {
		//----- スムージング設定 -----
		Intent nextIntent = new Intent(this, SettingSmoothing.class);
		startActivity(nextIntent);
	}

	void PsychoSetting() {
		//----- 心理状態設定 -----
		Intent nextIntent = new Intent(this, SettingPsycho.class);
		startActivity(nextIntent);
	}

	void FontSetting() {
		//----- フォント設定 -----
		Intent nextIntent = new Intent(this, SettingFont.class);
		startActivity(nextIntent);
	}

	void EtcSetting() {
		//----- その他の設定 -----
		Intent nextIntent = new Intent(this, SettingEtc.class);
		startActivity(nextIntent);
	}

	void AoPWVSetting() {
		//----- AoPWV設定 -----
		Intent nextIntent = new Intent(this, SettingAoPWV.class);
		startActivity(nextIntent);
	}

	void NSSetting() {
		//----- NS設定 -----
		Intent nextIntent = new Intent(this, SettingNS.class);
		startActivity(nextIntent);
	}

	void BcgPwvSetting() {
		//----- BCG用設定 -----
		String message = m_ma.getString(R.string.BcgPwvSetParam2);
		// The current parameters are backed up before the question is asked, so the backup is
		// written even when the user answers No.
		m_ma.m_View.SaveParamFileSub("temp_param.csv");
		m_bSettingFlg = true;
		MessageBoxYesNo(message, 0);
	}

	void BreathRateSetting() {
		//----- 呼吸数用設定 -----
		String message = m_ma.getString(R.string.BreathRateSetParam2);
		m_ma.m_View.SaveParamFileSub("temp_param.csv");
		m_bSettingFlg = true;
		MessageBoxYesNo(message, 1);
	}

	void InterAppSetting() {
		//----- アプリ間通信用設定 -----
		String message = m_ma.getString(R.string.InterAppComSetParam2);
		m_ma.m_View.SaveParamFileSub("temp_param.csv");
		m_bSettingFlg = true;
		MessageBoxYesNo(message, 2);
	}

	void DefaultSetting() {
		//----- 標準値設定 -----
		String message = m_ma.getString(R.string.DefaultSetParam2);
		m_ma.m_View.SaveParamFileSub("temp_param.csv");
		m_bSettingFlg = true;
		MessageBoxYesNo(message, 3);
	}

	void AutoMeasFTPSetting() {
		//----- 自動測定FTP設定 -----
		String message = m_ma.getString(R.string.AutoMeasFTPSetParam2);
		m_ma.m_View.SaveParamFileSub("temp_param.csv");
		m_bSettingFlg = true;
		MessageBoxYesNo(message, 4);
	}

	void TimeCourseSetting() {
		//----- 時系列グラフ設定 -----
		Intent nextIntent = new Intent(this, SettingTimeCourse.class);
		// Request code 12 is matched in onActivityResult to check the item count when this screen
		// returns.
		startActivityForResult(nextIntent, 12);
	}

	static final int REQUEST_CODE = 0;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The result code is ignored. If more than 12 time-course items are configured, a toast
		// shows the count and the screen reopens; for example, 13 items reopen it, and this
		// repeats until 12 or fewer remain.
		if (requestCode == 12) {
			if(12 < m_ma.m_View.m_nTCNoOfItem) {
				String text_format = getString(R.string.many_items);
				Toast toast = Toast.makeText( this, String.format(text_format, m_ma.m_View.m_nTCNoOfItem), Toast.LENGTH_LONG );
				toast.show();

				TimeCourseSetting();
			}
		}
	}

	/**
	 * The dialog is built on MainActivity's context, not this activity's. The mode is stored in a
	 * field so the Yes handler, which runs later, knows which preset to apply.
	 */
	public void MessageBoxYesNo(String message, int nMode) {
		m_nMessageKind = nMode;
        
        //----- ダイアログ作成 -----
		AlertDialog.Builder alert = new AlertDialog.Builder(m_ma);
		alert.setTitle(R.string.app_name);
        alert.setMessage(message);
        // No only dismisses the dialog; the temp backup written before the dialog opened stays in
        // place.
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int whichButton){
            	   // Cancel ＞＞＞ 何もしない
               }
           } 
        );
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int whichButton){
            	   // 選択された種類の設定を実行
            	   if(m_nMessageKind == 0) {
            		   m_ma.m_View.BcgPwvSetting();
            	   }
            	   else if(m_nMessageKind == 1) {
            		   m_ma.m_View.BreathRateSetting();
            	   }
            	   else if(m_nMessageKind == 2) {
            		   m_ma.m_View.InterAppSetting();
            	   }
            	   else if(m_nMessageKind == 3) {
            		   m_ma.m_View.DefaultSetting();
               	   }
            	   else {
            		   m_ma.m_View.AutoMeasFTPSetting();
            	   }
               }
           }
        );

		// Any exception from creating or showing the dialog is caught and ignored; in that case no
		// question appears and no preset is applied.
		try {
			AlertDialog alertDialog = alert.create();

			alertDialog.show();
		} catch(Exception e) {
			// no operate
		}

	}
	
	//----------------------------------------------------------
	// パラメータファイル読み込み
	//----------------------------------------------------------
	void ReadParamFile() {
		// Reading is delegated to m_View; the actual load after a file is picked happens in
		// FileSelect.
		m_ma.m_View.ReadParamFile();
	}

	//----------------------------------------------------------
	// パラメータファイル保存
	//----------------------------------------------------------
	void SaveParamFile() {
		// A new dialog is built for each save with its file name cleared. The listener reads the
		// name through m_dialog, so m_dialog must reference the dialog being shown.
		m_dialog = new FileSaveDlg(this, new FileSaveListener());
		m_dialog.m_FileName= "";
		//----- ダイアログ表示 -----
		m_dialog.show();
	}

	//----------------------------------------------------------
	//*****  ダイアログ　リスナー
	//----------------------------------------------------------
	public class FileSaveListener implements FileSaveDlg.DialogListener {
		@Override
		public void onRegistSelected() {
			// 登録時に実行したい処理
			String FileNameTmp = m_dialog.m_FileName;
			// The name the user typed goes straight to SaveParamFileSub, and its boolean result
			// picks the success or error message.
			if(m_ma.m_View.SaveParamFileSub(FileNameTmp) == true) {
				String message = m_ma.getString(R.string.ParamFileSaveSuccess);
				m_ma.MessageBox(message);
			}
			else {
				String message = m_ma.getString(R.string.ParamFileSaveError);
				m_ma.MessageBox(message);
			}
		}
		@Override
		public void onCancel() {
			// キャンセル時に実行したい処理（処理なし）
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Both indexes are set to 6; Tab8Activity reads m_nPrevTabIndex 6 to open the settings
		// section of the help page.
		m_ma.m_View.m_nTabIndex = 6;
		m_ma.m_nPrevTabIndex = 6;

		//ナイトモード初期化
		m_ma.m_View.m_bReverseFlg = false;
		m_ma.m_View.SetNormalCorlor();

		// ボタンサイズ変更
		m_MeasBtn.setTextSize(m_ma.m_nBtnSize);
	    m_GraphBtn.setTextSize(m_ma.m_nBtnSize);
	    m_AlertBtn.setTextSize(m_ma.m_nBtnSize);
	    m_SmoothingBtn.setTextSize(m_ma.m_nBtnSize);
	    m_PsychoBtn.setTextSize(m_ma.m_nBtnSize);
	    m_FontBtn.setTextSize(m_ma.m_nBtnSize);
	    m_EtcBtn.setTextSize(m_ma.m_nBtnSize);
	    m_AoPWVBtn.setTextSize(m_ma.m_nBtnSize);
	    m_BcgPwvBtn.setTextSize(m_ma.m_nBtnSize);
	    m_BreathBtn.setTextSize(m_ma.m_nBtnSize);
	    m_InterAppBtn.setTextSize(m_ma.m_nBtnSize);
	    m_DefaultBtn.setTextSize(m_ma.m_nBtnSize);
	    m_AutoMeasFTPBtn.setTextSize(m_ma.m_nBtnSize);
	    m_TimeCourseBtn.setTextSize(m_ma.m_nBtnSize);
	    m_ReadParamBtn.setTextSize(m_ma.m_nBtnSize);
		m_SaveParamBtn.setTextSize(m_ma.m_nBtnSize);

		// Each button is also passed to MainActivity's ChangeButtonSize, which is called only
		// here, not in onCreate.
		m_ma.ChangeButtonSize(m_MeasBtn);
		m_ma.ChangeButtonSize(m_GraphBtn);
		m_ma.ChangeButtonSize(m_AlertBtn);
		m_ma.ChangeButtonSize(m_SmoothingBtn);
		m_ma.ChangeButtonSize(m_PsychoBtn);
		m_ma.ChangeButtonSize(m_FontBtn);
		m_ma.ChangeButtonSize(m_EtcBtn);
		m_ma.ChangeButtonSize(m_AoPWVBtn);
		m_ma.ChangeButtonSize(m_BcgPwvBtn);
		m_ma.ChangeButtonSize(m_BreathBtn);
		m_ma.ChangeButtonSize(m_InterAppBtn);
		m_ma.ChangeButtonSize(m_DefaultBtn);
		m_ma.ChangeButtonSize(m_AutoMeasFTPBtn);
		m_ma.ChangeButtonSize(m_TimeCourseBtn);
		m_ma.ChangeButtonSize(m_ReadParamBtn);
		m_ma.ChangeButtonSize(m_SaveParamBtn);

		// Visibility is checked again in case the license flag changed while the tab was away.
		if(m_ma.m_bLicenseFlg) {
			m_AoPWVBtn.setVisibility(View.VISIBLE);
		}
		else {
			m_AoPWVBtn.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


    //-----------------------------------------------------------------------------------
    //	パラメータファイル選択
    //-----------------------------------------------------------------------------------
    public void FileSelect(String path)
    {
		// The directory part and the full path are stored on MainActivity and written to
		// preferences before ReadParamFileSub(true) loads the file.
		m_ma.m_ParamFileDir = m_ma.m_View.GetOnlyPathName(path);
    	m_ma.m_ParamFileName = path;
    	m_ma.WritePreferences(false);
		m_ma.m_View.ReadParamFileSub(true);
    }

	@Override
	public void onMultiSelect(boolean isMulti, int which, String[] files) {
		// Only single selection is handled, using the first entry of files; a multi-select result
		// is ignored.
		if (!isMulti) {
			FileSelect(files[0]);
		}
	}

}
