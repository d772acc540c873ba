/*
 * Runs the measurement tab's controls. onCreate looks up twelve buttons and wires each to code
 * that reads and writes state on the shared MainActivity (m_ma) and its view object m_View, both
 * reached through GlobalVariable. The check button moves m_View.m_nMeasMode from 0 to 1 and then
 * between 3 and 4, StopMeas returns it to 0, and onResume rebuilds labels, visibility and data
 * ranges from that mode, the start flags and the communication kind. File choices come back
 * through FileSelect and onMultiSelect, and a long press on STOP opens HiddenDlg, whose edits
 * HiddenListener copies back. GlobalVariable.m_ma must be set before onCreate runs, since onCreate
 * dereferences it at once.
 */
package jp.gr.java_conf.ensoftware.smp;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import java.io.File;

/**
 * Implements the file-dialog listener so this activity can pass itself as the callback target for
 * both file buttons.
 */
public class Tab2Activity extends Activity implements FileSelectionDialog.OnFileSelectListener {
	/**
	 * Taken from GlobalVariable in onCreate; the start flags, communication kinds and view state
	 * all live on this object, not on this activity.
	 */
	MainActivity m_ma;
	/**
	 * Same object as this once onCreate has run; the anonymous listeners use it because inside
	 * them this means the listener.
	 */
	Tab2Activity m_t2;

	Button 	m_FileOpenBtn;
	Button 	m_FileUploadBtn;
	Button 	m_GainDownBtn;
	Button 	m_GainUpBtn;
	Button 	m_Gain2DownBtn;
	Button 	m_Gain2UpBtn;
	Button 	m_SwitchBtn;
	Button	m_CheckBtn;
	Button	m_ReConnectBtn;
	Button 	m_StopBtn;
	Button 	m_AnalyzeBtn;
	Button 	m_SaveBtn;

	/**
	 * Set to cyan at the end of onCreate; no code in this class reads it afterwards.
	 */
	int 	m_nBkColor;				// 背景
	boolean m_bButtonFlg;
	/**
	 * Kept as a field so HiddenListener can read the edited values back from the dialog that
	 * showHiddenDlg opened.
	 */
	HiddenDlg m_dialog;
	/**
	 * Written on ACTION_DOWN of the STOP button and subtracted from the time at ACTION_UP to get
	 * the hold duration.
	 */
	long	m_lTouchTime;

	MySurfaceView	m_SView;
	SurfaceView		m_surfaceView;

	//=========================================================================================
	// 生成
	//=========================================================================================
	@Override
    public void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.tab2_fragment);

		GlobalVariable.m_t2 = this;		// クラスのポインタをグローバルに保持する
	    m_ma = GlobalVariable.m_ma;
	    m_t2 = GlobalVariable.m_t2;

	    // Both start null so the first onResume, which checks that both are null, creates the
	    // surface exactly once.
	    m_surfaceView	= null;
	    m_SView			= null;

		// Mode 0 is the state the check button treats as not yet receiving, so the first tap
		// starts a measurement.
		m_ma.m_View.m_nMeasMode = 0;	// 測定モード

		// ボタン
		m_CheckBtn      	= (Button) findViewById(R.id.start_btn);
		m_StopBtn      		= (Button) findViewById(R.id.stop_btn);
		m_AnalyzeBtn      	= (Button) findViewById(R.id.analyze_btn);
		m_SaveBtn      		= (Button) findViewById(R.id.save_btn1);
		m_ReConnectBtn      = (Button) findViewById(R.id.reconect_btn2);
		m_GainDownBtn      	= (Button) findViewById(R.id.gain_down_btn);
		m_GainUpBtn      	= (Button) findViewById(R.id.gain_up_btn);
		m_Gain2DownBtn      = (Button) findViewById(R.id.gain2_down_btn);
		m_Gain2UpBtn      	= (Button) findViewById(R.id.gain2_up_btn);
		m_SwitchBtn      	= (Button) findViewById(R.id.switch_btn);
		m_FileOpenBtn      	= (Button) findViewById(R.id.file_open_btn);
		m_FileUploadBtn     = (Button) findViewById(R.id.file_upload_btn);

		// ボタンで文字サイズを指定
		m_CheckBtn.setTextSize(m_ma.m_nBtnSize);
		m_StopBtn.setTextSize(m_ma.m_nBtnSize);
		m_AnalyzeBtn.setTextSize(m_ma.m_nBtnSize);
		m_SaveBtn.setTextSize(m_ma.m_nBtnSize);
		m_ReConnectBtn.setTextSize(m_ma.m_nBtnSize);
		m_GainDownBtn.setTextSize(m_ma.m_nBtnSize);
		m_GainUpBtn.setTextSize(m_ma.m_nBtnSize);
		m_Gain2DownBtn.setTextSize(m_ma.m_nBtnSize);
		m_Gain2UpBtn.setTextSize(m_ma.m_nBtnSize);
		m_SwitchBtn.setTextSize(m_ma.m_nBtnSize);
		m_FileOpenBtn.setTextSize(m_ma.m_nBtnSize);
		m_FileUploadBtn.setTextSize(m_ma.m_nBtnSize);

		//--------------------------
		// START or PAUSEボタン
		//---------------------------
		m_CheckBtn.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		if (m_ma.m_View.m_nMeasMode == 0) {			// 生データを受信
                	// If either check fails the handler returns with the mode still 0, so the next
                	// tap runs the checks again.
                	if (m_ma.CheckNSSupport() == false) return;

                	if (m_ma.CheckUserRegist() == false) return;

        			// 生データを受信
        			m_ma.m_View.m_nMeasMode = 1;
            		m_ma.m_nComKind	= m_ma.m_nComKind2;		// Rawデータ通信種別

            		// Certification flag is set to 2 only when the device ID equals the protect
            		// number; otherwise it keeps its previous value.
            		if (m_ma.m_View.m_nDevID == m_ma.m_View.m_nProtectNo) {
            			m_ma.m_nCertifyFlg = 2;
            		}
        			m_ma.m_View.m_nDataKind = 0;							// 計測データ種別

        			// Passing true here, unlike the false used when pausing, is the start-time
        			// initialisation; the start flag is raised only after it.
        			m_ma.m_View.InitMeas(true, false);						// 測定開始
	            	m_ma.m_bStartFlg1 = true;								//			測定ボタン
	            	m_ma.m_bStartFlg5 = false; m_ma.m_bStartFlgP = false;

	            	// 生データ表示範囲
	            	m_ma.m_View.m_nRawDataRange = m_ma.m_View.m_nRawDataRange1;
	            	m_ma.m_View.m_bDspWaveFlg = false;
	            	m_ma.m_View.m_nRawDataKind = 0;

	            	// Reconnect runs after the raw data range and kind are set, and before auto
	            	// gain and max/min are initialised.
	            	m_ma.ReConnect();								// 再接続

	            	// オートゲイン設定
					m_ma.m_View.InitAutoGain();

	            	// 測定ボタンを変更
        	    	m_CheckBtn.setText(" START ");

	            	// データの最大値最小値を設定
	                m_ma.m_View.SetMaxMin();

	                m_ma.m_View.m_bReadCSVFlg = false;		// CSVファイル読み込み中フラグをクリア

        	    	// 画面ロックを無効化する
        	    	m_ma.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

				} else if (m_ma.m_View.m_nMeasMode == 3) {				// PAUSE

					m_CheckBtn.setText("RESTART");
					m_ma.m_View.m_nMeasMode = 4;
				}
				else if (m_ma.m_View.m_nMeasMode == 4) {				// RESTART

					m_CheckBtn.setText(" PAUSE ");
					m_ma.m_View.m_nMeasMode = 3;
				}
				else {
        			// ポーズ
					m_CheckBtn.setText(" PAUSE ");
					m_ma.m_View.SetOldFlg();
        			m_ma.m_View.m_nMeasMode = 3;
            		m_ma.m_View.InitMeas(false, false);

            		m_ma.m_View.SetMaxMin();
        			m_ma.m_View.m_nDataKind = 1;
				}
        	}
    	});

		//---------------------
		// STOPボタン
		//----------------------
		m_StopBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				StopMeas();
			}
    	});

		//---------------------
		// STOPボタン 隠し機能
		//----------------------
		m_StopBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent e) {

				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					// 画面を押したときの処理

					// 押した時の時間を取得
					m_lTouchTime = System.currentTimeMillis();
				}
				else if (e.getAction() == MotionEvent.ACTION_UP) {
					// 画面から離したときの処理

					// 押していたときの時間
					long	lTime = (System.currentTimeMillis() - m_lTouchTime) / 1000;

					// Integer division truncates to whole seconds, so the hold must last at least
					// 10 s; a 9.9 s hold gives 9 and shows nothing.
					if (9 < lTime) showHiddenDlg();		// 隠し機能を表示する
				}

				// Returning false lets the click listener still fire, so releasing after a long
				// hold also calls StopMeas.
				return false;
			}
    	});

		//----------------------
		// ANALYZEボタン
		//---------------------
		m_AnalyzeBtn.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {

        		// Analysis is refused while the raw measurement flag is set; the message tells the
        		// user why.
        		if (m_ma.m_bStartFlg1 == true) {
        			m_ma.MessageBox(m_ma.getString(R.string.Cannot_Analysis_In_Measure));
        		} else {
        			m_ma.m_bStartFlg1 = false; m_ma.m_bStartFlg5 = false;  m_ma.m_bStartFlgP = false; 	// 測定停止

        			// At least two recorded positions are needed; with m_nLastPos at 0 or 1 only a
        			// message is shown.
        			if (m_ma.m_View.m_nLastPos < 2) {
        				m_ma.MessageBox(m_ma.getString(R.string.No_Measurement_Data));
        			} else {
        				try {
							m_ma.m_View.SaveImageData2(0);	// 画像保存

							// Only when averaging succeeds does it mark tab 3 for auto-save,
							// switch to tab index 2 and redraw through GlobalVariable.m_t3.
							if (m_ma.m_View.MakeAveWave() == true) {
								m_ma.m_bTab3AutoSaveFlg = true;							// データを保存する

								m_ma.mTabHost.setCurrentTab(2);
								GlobalVariable.m_t3.m_DrawView.invalidate();
							}
						} catch (Exception e) {
							m_ma.m_View.SaveFTPErrorLog("An error occurred while saving data \r\n");
						}
        			}
        		}
        	}
    	});

		//----------------------
		// SAVEボタン
		//---------------------
		m_SaveBtn.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {

	        	if (m_ma.m_bStartFlg1 == true) {
	    			m_ma.MessageBox(m_ma.getString(R.string.Cannot_Save_In_Measure));
	    		} else {
	    			if (m_ma.m_View.m_nLastPos < 2) {
	    				m_ma.MessageBox(m_ma.getString(R.string.No_Measurement_Data));
	    			} else {
	    				// Same guards as ANALYZE; data saving is started first, then the image is
	    				// saved.
	    				m_ma.SaveDataStart(false, false);
	    				m_ma.m_View.SaveImageData2(0);	// 画像を保存する
	    			}
	    		}
	        }
		});

		//---------------------
		// ReConnectボタン
		//----------------------
		m_ReConnectBtn.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {

	    	    // Reconnection is offered only while the raw measurement runs; otherwise the user
	    	    // is asked to tap start.
	    	    if (m_ma.m_bStartFlg1 == true) {
	        		m_ma.ReConnect();
	        	} else {
	    			m_ma.MessageBox(m_ma.getString(R.string.Tap_Start_Button));
	        	}
	        }
		});

		//-----------------
		// GainDownボタン
		//-----------------
		m_GainDownBtn.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	// Argument 0 drives the first gain pair; the Gain2 buttons pass 1 for the second
	        	// channel.
	        	m_ma.m_View.GainDown(0);
	        }
		});

		//---------------
		// GainUpボタン
		//--------------
		m_GainUpBtn.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	m_ma.m_View.GainUp(0);
	        }
		});

		//-----------------
		// Gain2Downボタン
		//-----------------
		m_Gain2DownBtn.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	m_ma.m_View.GainDown(1);
	        }
		});

		//---------------
		// Gain2Upボタン
		//--------------
		m_Gain2UpBtn.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	m_ma.m_View.GainUp(1);
	        }
		});

		//------------------
		// Switch ボタン
		//------------------
		m_SwitchBtn.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	// 計算ch、表示chを切り替え
	        	m_ma.m_View.m_nPWVCh = m_ma.m_View.m_nPWVCh == 1 ? 0 : 1;

	            // The calculation channel becomes 1 only when the communication kind is 2 or 3,
	            // the display channel is 1 and the lumber flag is off; kind 4, for example, always
	            // gives 0.
	            if ((1 < m_ma.m_nComKind) && (m_ma.m_nComKind < 4) && (m_ma.m_View.m_nPWVCh == 1) && (m_ma.m_View.m_bLumberFlg == false)) {
	            	m_ma.m_View.m_nCalcCh = 1;
				} else {
					m_ma.m_View.m_nCalcCh = 0;
				}

				// ボタンの表示文字を切り替え
	        	if (m_ma.m_View.m_nPWVCh == 0)	m_SwitchBtn.setText("Switch Ch2");
	        	else							m_SwitchBtn.setText("Switch Ch1");

	        	// The new channel is written to preferences, and the draw flag asks the view to
	        	// repaint.
	        	m_ma.WritePreferences(true);

                m_ma.m_View.m_bDrawFlg = true;
	        }
		});

		//--------------------
		// FileOpen ボタン
		//--------------------
		m_FileOpenBtn.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {

	    	    if (m_ma.m_bStartFlg1 == true) {
        			m_ma.MessageBox(m_ma.getString(R.string.Cannot_Open_In_Measure));
	    	    } else {

		    		// The activity is passed as both context and listener with a csv filter; the
		    		// upload button differs only in the final boolean being true.
		    		FileSelectionDialog dialog = new FileSelectionDialog(m_t2, m_t2,
		    		    "csv; CSV", true, false);
		    		String str = m_ma.GetUserDir();
		    		File file = new File(str); 				// ルートを指定
		    		dialog.show(file);

		    	}
	        	}
    	  });

		//--------------------
		// FileUpload ボタン
		//--------------------
		m_FileUploadBtn.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {

    	    if (m_ma.m_bStartFlg1 == true) {
        			m_ma.MessageBox(m_ma.getString(R.string.Cannot_Upload_In_Measure));
    	    } else {

	    		FileSelectionDialog dialog = new FileSelectionDialog(m_t2, m_t2,
	    		    "csv; CSV", true, true);
	    		String str = m_ma.GetUserDir();
	    		File file = new File(str); 				// ルートを指定
	    		dialog.show(file);
    		}
        }
		});

		// 測定停止にする
		m_ma.m_bStartFlg1 = false;
		m_ma.m_bStartFlg5 = false;
		m_ma.m_bStartFlgP = false;

		m_nBkColor = Color.parseColor("cyan");			// 背景
	}

	// 選択ファイル名
	public void FileSelect(String fileName){
		// The chosen file's folder becomes the initial directory, the CSV is read, and then that
		// directory is saved.
		m_ma.m_strInitialDir = m_ma.m_View.GetOnlyPathName(fileName);
		m_ma.m_View.m_SelectFileName = fileName;					// ファイル名を保存

		m_ma.ReadCSVStart(fileName, false);

		m_ma.SaveInitialDir();								// アプリの初期フォルダを保存
	}

	// Multi select （ダイアログで選択した複数のファイル）
	public void onMultiSelect(boolean uploadFlg, int nDataCounter, String[] fileName_s) {

		if (uploadFlg == false) {
			// Without upload only the first selected file is read; the rest are ignored.
			FileSelect(fileName_s[0]);	// 最初の1件読み込むだけ
		} else {
			m_ma.UploadFile(nDataCounter, fileName_s);
		}
	}

	//=========================================================================================
	// Measure Stop
	//=========================================================================================
	public void StopMeas( ) {
		// 画面ロックを有効化する
    	m_ma.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	// Cleared first so a later run that does not pause will not save.
    	m_ma.m_View.m_bShouldSaveFlg = false;		// デフォルトでは保存しない

    	// 波形をクリアするかしないか選択する
    	if ((m_ma.m_View.m_nMeasMode == 3) || (m_ma.m_View.m_nMeasMode == 4)) {
    		m_ma.m_View.m_bShouldSaveFlg = true;
    	} else {
    		m_ma.m_View.InitMeas(true, false);		// 初期化
    	}

    	// Mode returns to 0 after the stop processing, so the next check tap begins a new
    	// measurement.
    	m_ma.m_View.Tab1MeasStop();				// 測定停止処理
    	m_ma.m_View.m_nMeasMode = 0;			// 測定モード

    	m_ma.m_View.SetOldFlg();

    	m_CheckBtn.setText(" CHECK ");

        m_ma.m_View.m_bDrawFlg = true;

        // Delay averaging and best-SNR selection run on every stop, before the optional save.
        m_ma.m_View.CalcDelayTimeAve(true);		// 遅延時間の平均計算
        m_ma.m_View.SelectBestSNR();			// ベストポジション記録

        if (m_ma.m_View.m_bShouldSaveFlg == true) {
			m_ma.m_View.m_bReadCSVFlg = false;

			// Psycho measurement flag is set to 0 just before saving.
			m_ma.m_nPsychoMeasFlg = 0;		// 通常測定
        	m_ma.SaveDataStart(false, false);
        }
	}

	//=========================================================================================
	// 隠し機能（FTP設定の編集）
	//=========================================================================================
	public void showHiddenDlg() {
        // The dialog receives copies of the current FTP fields; edits reach m_View only through
        // HiddenListener.onRegistSelected.
        m_dialog = new HiddenDlg(this, new HiddenListener());

        m_dialog.m_FTPHost 	   = m_ma.m_View.m_FTPHost;
        m_dialog.m_FTPUser 	   = m_ma.m_View.m_FTPUser;
        m_dialog.m_FTPPassword = m_ma.m_View.m_FTPPassword;
        m_dialog.m_FTPFolder   = m_ma.m_View.m_FTPFolder;
        m_dialog.m_bFTPErrorFlg = m_ma.m_View.m_bFTPErrorFlg;

        m_dialog.show();
    }

    public class HiddenListener implements HiddenDlg.DialogListener {
        public void onRegistSelected() {

        	// ダイアログデータを設定する
    		m_ma.m_View.m_FTPHost 	   = m_dialog.m_FTPHost;
    		m_ma.m_View.m_FTPUser 	   = m_dialog.m_FTPUser;
    		m_ma.m_View.m_FTPPassword  = m_dialog.m_FTPPassword;
    		m_ma.m_View.m_FTPFolder    = m_dialog.m_FTPFolder;
    		m_ma.m_View.m_bFTPErrorFlg  = m_dialog.m_bFTPErrorFlg;

    		// Each FTP field is copied back and then persisted; onCancel leaves m_View unchanged.
    		m_ma.WritePreferences2();
        }

        public void onCancel() {
        	// 何もしない
        }
    }

	//=========================================================================================
	// 表示
	//=========================================================================================
	//* @see Activity#onResume()
	@Override
	protected void onResume() {
		super.onResume();

		// Both indexes record that this tab, index 1, is now showing.
		m_ma.m_View.m_nTabIndex = 1;
		m_ma.m_nPrevTabIndex    = 1;

		// ボタンで文字サイズを指定
		m_CheckBtn.setTextSize(m_ma.m_nBtnSize);
		m_StopBtn.setTextSize(m_ma.m_nBtnSize);
		m_AnalyzeBtn.setTextSize(m_ma.m_nBtnSize);
		m_SaveBtn.setTextSize(m_ma.m_nBtnSize);
		m_ReConnectBtn.setTextSize(m_ma.m_nBtnSize);
		m_GainDownBtn.setTextSize(m_ma.m_nBtnSize);
		m_GainUpBtn.setTextSize(m_ma.m_nBtnSize);
		m_Gain2DownBtn.setTextSize(m_ma.m_nBtnSize);
		m_Gain2UpBtn.setTextSize(m_ma.m_nBtnSize);
		m_SwitchBtn.setTextSize(m_ma.m_nBtnSize);
		m_FileOpenBtn.setTextSize(m_ma.m_nBtnSize);
		m_FileUploadBtn.setTextSize(m_ma.m_nBtnSize);

		// ボタンサイズを設定
		m_ma.ChangeButtonSize(m_CheckBtn);
		m_ma.ChangeButtonSize(m_StopBtn);
		m_ma.ChangeButtonSize(m_AnalyzeBtn);
		m_ma.ChangeButtonSize(m_SaveBtn);
		m_ma.ChangeButtonSize(m_ReConnectBtn);
		m_ma.ChangeButtonSize(m_GainDownBtn);
		m_ma.ChangeButtonSize(m_GainUpBtn);
		m_ma.ChangeButtonSize(m_Gain2DownBtn);
		m_ma.ChangeButtonSize(m_Gain2UpBtn);
		m_ma.ChangeButtonSize(m_SwitchBtn);
		m_ma.ChangeButtonSize(m_FileOpenBtn);
		m_ma.ChangeButtonSize(m_FileUploadBtn);

	    // サーフェイスの座標獲得
	    if ((m_surfaceView == null) && (m_SView == null)) {
	    	m_surfaceView = (SurfaceView) findViewById(R.id.surfaceView2);
	    	m_SView = new MySurfaceView(this);

	    	m_SView.SetSurface(m_surfaceView);

		}
		m_SView.m_nTabIndex = 1;

		// 測定中の場合でもレジュームするとファイル格納フォルダを更新
		if ((m_ma.m_bStartFlg1 == true) || (m_ma.m_bStartFlg5 == true) || (m_ma.m_bStartFlgP == true)) {
			m_ma.WritePreferences(true);
		}

    	// Flags from other measurement kinds are cleared and the view re-initialised without a
    	// clear.
    	if ((m_ma.m_bStartFlg5 == true) || (m_ma.m_bStartFlgP == true)) {					// 状態のみ戻す
    		m_ma.m_bStartFlg5 = false; m_ma.m_bStartFlgP = false;
        	m_ma.m_View.InitMeas(false, false);						// デフォルトのままで初期化
        }

        // While the raw measurement runs, range 1 is used with the wave hidden; otherwise range 2
        // is used, the device is told to end over BLE for kinds 1, 4 and 5 or over UART for the
        // rest, and the mode drops to 0.
        if (m_ma.m_bStartFlg1 == true) {
        	m_ma.m_View.m_bDspWaveFlg = false;
			m_ma.m_View.m_nRawDataRange = m_ma.m_View.m_nRawDataRange1;
        } else {
        	m_ma.m_View.m_nRawDataRange = m_ma.m_View.m_nRawDataRange2;
        	m_ma.m_View.m_bDspWaveFlg = true;
        	if ((m_ma.m_nComKind2 == 1) || (m_ma.m_nComKind2 == 4) || (m_ma.m_nComKind2 == 5)) {
        		m_ma.m_BLEObj.EndBLEMeas();
        	} else {
    			m_ma.SendMeasEndUART();
        	}

        	m_ma.m_View.m_nMeasMode = 0;
        }

        // In modes 1 and 2, communication kinds below 4 show wave 0 and the rest show wave 4.
        if ((m_ma.m_View.m_nMeasMode == 1) || (m_ma.m_View.m_nMeasMode == 2)) {
        	if (m_ma.m_nComKind < 4) {
        		m_ma.m_View.m_nDspWave = 0;		// トノメータ
            } else {
            	m_ma.m_View.m_nDspWave = 4;		// PPG
            }
        } else {
        	m_ma.m_View.SetOldFlg();
        }

		// Labels follow the same mode meanings as the check button handler, so the button resumes
		// with the text for its next action.
		if (m_ma.m_View.m_nMeasMode == 0)  m_CheckBtn.setText(" CHECK ");
        else	if (m_ma.m_View.m_nMeasMode == 3) m_CheckBtn.setText(" PAUSE ");
        else	if (m_ma.m_View.m_nMeasMode == 4) m_CheckBtn.setText("RESTART");
        else			  m_CheckBtn.setText(" START ");

        m_ma.m_View.m_bReverseFlg = false;		// 反時計回り
        m_ma.m_View.SetNormalCorlor();

		// データの最大値最小値を設定
		m_ma.m_View.SetMaxMin();

    	// Runs on every resume, after max/min are set.
    	m_ma.m_View.InitMeas(false, false);		// No Clear

		// The two-channel layout, with the Ch2 gain and Switch buttons visible, appears only when
		// the Raw communication kind is 2 or 3.
		boolean bButtonKind = ((1 < m_ma.m_nComKind2) && (m_ma.m_nComKind2 < 4)) ? true : false;
		if (bButtonKind == false) {
			m_GainDownBtn.setText("Gain-");
			m_GainUpBtn.setText("Gain+");

			// ch2ボタンは非表示にする
			m_Gain2DownBtn.setVisibility(View.GONE);
			m_Gain2UpBtn.setVisibility(View.GONE);

			m_SwitchBtn.setVisibility(View.GONE);
		} else {
			m_GainDownBtn.setText("Ch1 Gain-");
			m_GainUpBtn.setText("Ch1 Gain+");

			// ch2ボタンは表示する
			m_Gain2DownBtn.setVisibility(View.VISIBLE);
			m_Gain2UpBtn.setVisibility(View.VISIBLE);

			m_SwitchBtn.setVisibility(View.VISIBLE);
		}

		// ボタンの表示文字を切り替え
        if (m_ma.m_View.m_nPWVCh == 0)	m_SwitchBtn.setText("Switch Ch2");
        else							m_SwitchBtn.setText("Switch Ch1");
	}

	//=========================================================================================
	// Pause（終了）
	//=========================================================================================
	@Override
	public void onPause() {

		// The start/end range is read from the view before the activity pauses.
		m_ma.m_View.GetStartEndRange();

        super.onPause();
	}

	//=========================================================================================
	// 	Destroy
	//=========================================================================================
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
