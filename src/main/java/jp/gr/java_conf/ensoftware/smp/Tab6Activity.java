/*
 * Runs one measurement tab that drives the shared MainActivity (m_ma) and its view object
 * (m_ma.m_View) through buttons: start, pause and restart, stop, save, reconnect, per-channel
 * gain, a spectrum/pulse toggle, CSV open and a channel switch. All measurement state lives on
 * those shared objects, reached through GlobalVariable, so GlobalVariable.m_ma must already be
 * non-null when onCreate runs. The start button steps m_nMeasMode through its values and the stop
 * button returns it to 0. onResume re-syncs the button labels, sizes and visibility with that
 * shared state and builds the drawing surface once.
 */
package jp.gr.java_conf.ensoftware.smp;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import java.io.File;

public class Tab6Activity extends Activity implements	FileSelectionDialog.OnFileSelectListener	{
	
	private static final int REQUEST_FILESELECT = 0;
	
	MainActivity m_ma;
	/**
	 * Holds this same instance, read back from GlobalVariable right after it is stored; it serves
	 * as both context and listener for FileSelectionDialog.
	 */
	Tab6Activity m_t6;
	SurfaceView	m_surfaceView;
	MySurfaceView	m_SView;
	boolean	m_bButtonFlg;

    Button	m_StartBtn;
    Button	m_StopBtn;
    Button	m_SaveBtn;
	Button	m_ReConnectBtn;
    Button	m_GainDownBtn;
    Button	m_GainUpBtn;
    Button	m_Gain2DownBtn;
    Button	m_Gain2UpBtn;
    Button	m_SpecBtn;
    Button	m_FileBtn;
    Button	m_SwitchBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered before anything else so that code reaching GlobalVariable.m_t6 gets this
		// instance.
		GlobalVariable.m_t6 = this;
		
		m_ma	= GlobalVariable.m_ma;
		m_t6	= GlobalVariable.m_t6;
		setContentView(R.layout.tab6_fragment);

		// Left null so that the first onResume builds the surface exactly once.
		m_surfaceView   = null;
		m_SView			= null;

        m_StartBtn = (Button) findViewById(R.id.start_btn2);
        m_StopBtn = (Button) findViewById(R.id.stop_btn2);
		m_SaveBtn = (Button) findViewById(R.id.save);
		m_ReConnectBtn = (Button) findViewById(R.id.menu_reconnect);
		m_GainDownBtn = (Button) findViewById(R.id.gain_down_btn);
		m_GainUpBtn = (Button) findViewById(R.id.gain_up_btn);
		m_Gain2DownBtn = (Button) findViewById(R.id.gain2_down_btn);
		m_Gain2UpBtn = (Button) findViewById(R.id.gain2_up_btn);
		m_SpecBtn = (Button) findViewById(R.id.spec);
		m_FileBtn = (Button) findViewById(R.id.file_open);
		m_SwitchBtn = (Button) findViewById(R.id.switch_btn);

		// The same sizing is repeated in onResume, so a size change made while away from this tab
		// still takes effect.
		m_StartBtn.setTextSize( m_ma.m_nBtnSize );
		m_StopBtn.setTextSize( m_ma.m_nBtnSize );
		m_SaveBtn.setTextSize( m_ma.m_nBtnSize );
		m_ReConnectBtn.setTextSize( m_ma.m_nBtnSize );
		m_GainDownBtn.setTextSize( m_ma.m_nBtnSize );
		m_GainUpBtn.setTextSize( m_ma.m_nBtnSize );
		m_Gain2DownBtn.setTextSize( m_ma.m_nBtnSize );
		m_Gain2UpBtn.setTextSize( m_ma.m_nBtnSize );
		m_SpecBtn.setTextSize( m_ma.m_nBtnSize );
		m_FileBtn.setTextSize( m_ma.m_nBtnSize );
		m_SwitchBtn.setTextSize( m_ma.m_nBtnSize );

		m_StartBtn.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				StartMeasBtn();
			}
		});
		
		m_StopBtn.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				StopMeasTab6();
			}
		});
		
		m_SaveBtn.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Saving is refused while this tab's measurement runs, or when m_nLastPos is below
				// 2; for example, a value of 1 shows the no-data message.
				if (m_ma.m_bStartFlg5) {
					m_ma.MessageBox(m_ma.getString(R.string.Cannot_Save_In_Measure));					
				} else if (m_ma.m_View.m_nLastPos < 2) {
					m_ma.MessageBox(m_ma.getString(R.string.No_Measurement_Data));					
				} else {
					m_ma.SaveDataStart(false,true);
				} 
			}
		});

		m_ReConnectBtn.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Reconnecting is offered only while a measurement is running.
				if (m_ma.m_bStartFlg5) {
					m_ma.ReConnect();
				} else {
					m_ma.MessageBox(m_ma.getString(R.string.Tap_Start_Button));
				}
			}
		});
		
		m_GainDownBtn.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Argument 0 adjusts the first channel's gain and argument 1 the second, as the
				// other three gain buttons show.
				m_ma.m_View.GainDown(0);
			}
		});

		m_GainUpBtn.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				m_ma.m_View.GainUp(0);
			}
		});

		m_Gain2DownBtn.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				m_ma.m_View.GainDown(1);
			}
		});

		m_Gain2UpBtn.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				m_ma.m_View.GainUp(1);
			}
		});

		m_SpecBtn.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String str;
				// After the flag flips, the label names the opposite mode: when m_bSpecFlg is
				// true, the button shows the pulse text.
				m_ma.m_View.m_bSpecFlg = !m_ma.m_View.m_bSpecFlg;
				str = m_ma.m_View.m_bSpecFlg ? m_ma.getString(R.string.pulse_btn) : m_ma.getString(R.string.spec_btn);
				m_SpecBtn.setText(str);
			}
		});

		m_FileBtn.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (m_ma.m_bStartFlg5) {
					m_ma.MessageBox( m_ma.getString(R.string.Cannot_Open_In_Measure) );
				} else {
					String		strTempName, strFileType;
					// Extension filter handed to the dialog, which opens on the user directory and
					// reports its choice through onMultiSelect.
					strFileType = "csv; CSV";
					FileSelectionDialog dlg = new FileSelectionDialog(
							m_t6, m_t6, strFileType, true, false);
					
					strTempName = m_ma.GetUserDir();
					File fs = new File(strTempName);				
					dlg.show(fs);
				}
			}
		});
		
		m_SwitchBtn.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Flips the PWV channel between 0 and 1.
				m_ma.m_View.m_nPWVCh = m_ma.m_View.m_nPWVCh==1 ? 0 : 1;
				// The calc channel stays 0 unless m_nComKind is 2 or 3, the PWV channel is 1 and
				// m_bLumberFlg is false. For example, kind 2 after a flip to 1 with the flag false
				// gives m_nCalcCh 1.
				if		(m_ma.m_nComKind<=1 || m_ma.m_nComKind>=4)	m_ma.m_View.m_nCalcCh = 0;
				else if (m_ma.m_View.m_nPWVCh==1 && !m_ma.m_View.m_bLumberFlg) {
					m_ma.m_View.m_nCalcCh = 1;
				} else {
					m_ma.m_View.m_nCalcCh = 0;
				}
				if (m_ma.m_View.m_nPWVCh == 0) {
					m_SwitchBtn.setText("Switch Ch2");	
				} else {
					m_SwitchBtn.setText("Switch Ch1");
				}
				// Persists the new channel choice.
				m_ma.WritePreferences(true);
			}
		});

		m_bButtonFlg = true;
	}

	/**
	 * Clears keep-screen-on. In modes 3 and 4 the data is kept by marking a file read and setting
	 * the should-save flag, while other modes reinitialise the measurement.
	 */
	public void StopMeasTab6() {
		m_ma.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (m_ma.m_View.m_nMeasMode == 3 || m_ma.m_View.m_nMeasMode == 4) {
			m_ma.m_nFileReadFlg = 1;
			m_ma.m_View.m_bShouldSaveFlg = true;
		} else {
			m_ma.m_View.InitMeas(true, false);
		}
		m_ma.m_View.Tab6MeasStop();
		// An automatic save happens only when stopping from mode 3 with m_bStopSaveFlg set.
		if (m_ma.m_View.m_nMeasMode==3 && m_ma.m_View.m_bStopSaveFlg) {
			m_ma.SaveDataStart(false,true);
		}
		// Mode 0 with the CHECK label makes the next start tap take the first branch of
		// StartMeasBtn.
		m_ma.m_View.m_nMeasMode = 0;
		m_ma.m_View.SetOldFlg();
		m_StartBtn.setText( " CHECK " );
		m_ma.m_View.m_bReverseFlg = false;
		m_ma.m_View.SetNormalCorlor();
	}

	/**
	 * Mode 0 moves to 1 after checks and a reconnect; modes 3 and 4 toggle pause and restart; any
	 * other mode goes to 3 with a fresh InitMeas(false, false) and data kind 2.
	 */
	public void StartMeasBtn() {
		m_ma.m_View.m_bTab1MeasFlg = false;
		if (m_ma.m_View.m_nMeasMode==0) {
			// A failed check returns before the keep-screen flag or any mode change, leaving mode
			// 0.
			if (m_ma.CheckNSSupport() == false) return;
			if (m_ma.CheckUserRegist() == false) return;
			m_ma.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);			
			// The active link kind is copied from m_nComKind2 at the start of each measurement.
			m_ma.m_nComKind = m_ma.m_nComKind2;
			m_ma.m_View.m_nMeasMode = 1;
			m_ma.m_View.m_nDataKind = 0;
			m_ma.m_View.InitMeas(true, false);
			m_ma.ReConnect();

			m_ma.m_bStartFlg1 = false;
			m_ma.m_bStartFlgP = false;
			// Only this tab's start flag is raised, and the other tabs' flags are cleared.
			m_ma.m_bStartFlg5 = true;

			m_ma.m_View.m_nRawDataKind = 1;
			m_ma.m_View.InitAutoGain();
			m_StartBtn.setText( " START " );
			m_ma.m_View.SetMaxMin();
			m_ma.m_View.m_bReadCSVFlg = false;
		} else if (m_ma.m_View.m_nMeasMode == 3) {
			m_StartBtn.setText("RESTART");
			m_ma.m_View.m_nMeasMode = 4;
		} else if (m_ma.m_View.m_nMeasMode == 4) {
			m_StartBtn.setText( " PAUSE " );
			m_ma.m_View.m_nMeasMode = 3;
		} else {
			m_ma.m_View.SetOldFlg();
			m_ma.m_View.m_nMeasMode = 3;
			m_ma.m_View.InitMeas(false, false);
			m_ma.m_View.SetMaxMin();
			m_StartBtn.setText( " PAUSE " );
			m_ma.m_View.m_nDataKind = 2;
		}

	}
	
	/**
	 * Remembers the chosen file's directory and name, starts the CSV read, then saves the
	 * directory for the next dialog.
	 */
	public void FileSelect(String strData) {
		m_ma.m_strInitialDir = m_ma.m_View.GetOnlyPathName(strData);
		m_ma.m_View.m_SelectFileName = strData;
		m_ma.ReadCSVStart(strData, false);
		m_ma.SaveInitialDir();
	}

	@Override
    public void onMultiSelect(boolean bMulti, int nSelected, String[] strPath) {
		// Only a single selection is handled, using its first path.
		if ( bMulti == false ){
			FileSelect(strPath[0]);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Marks index 5 as both the current and the previous tab.
		m_ma.m_View.m_nTabIndex = 5;
		m_ma.m_nPrevTabIndex = 5;
		
		m_StartBtn.setTextSize( m_ma.m_nBtnSize );
		m_StopBtn.setTextSize( m_ma.m_nBtnSize );
		m_SaveBtn.setTextSize( m_ma.m_nBtnSize );
		m_ReConnectBtn.setTextSize( m_ma.m_nBtnSize );
		m_GainDownBtn.setTextSize( m_ma.m_nBtnSize );
		m_GainUpBtn.setTextSize( m_ma.m_nBtnSize );
		m_Gain2DownBtn.setTextSize( m_ma.m_nBtnSize );
		m_Gain2UpBtn.setTextSize( m_ma.m_nBtnSize );
		m_SpecBtn.setTextSize( m_ma.m_nBtnSize );
		m_FileBtn.setTextSize( m_ma.m_nBtnSize );
		m_SwitchBtn.setTextSize( m_ma.m_nBtnSize );
		
		m_ma.ChangeButtonSize(m_StartBtn);
		m_ma.ChangeButtonSize(m_StopBtn);
		m_ma.ChangeButtonSize(m_SaveBtn);
		m_ma.ChangeButtonSize(m_ReConnectBtn);
		m_ma.ChangeButtonSize(m_GainDownBtn);
		m_ma.ChangeButtonSize(m_GainUpBtn);
		m_ma.ChangeButtonSize(m_Gain2DownBtn);
		m_ma.ChangeButtonSize(m_Gain2UpBtn);
		m_ma.ChangeButtonSize(m_SpecBtn);
		m_ma.ChangeButtonSize(m_FileBtn);
		m_ma.ChangeButtonSize(m_SwitchBtn);
		
		// Preferences are written when any tab's measurement flag is set.
		if (m_ma.m_bStartFlg1 || m_ma.m_bStartFlg5 || m_ma.m_bStartFlgP) {
			m_ma.WritePreferences(true);
		}
		// If this tab is not measuring and no file read is pending, the measurement is reset and
		// an end command is sent: over BLE for m_nComKind2 values 1, 4 and 5, and over UART
		// otherwise.
		if (m_ma.m_bStartFlg5 || m_ma.m_nFileReadFlg != 0) {
		} else {
			m_ma.m_View.InitMeas(false, false);
			m_ma.m_bStartFlg1 = false;
			m_ma.m_bStartFlgP = false;
			if(m_ma.m_nComKind2 == 1 || m_ma.m_nComKind2 == 4 || m_ma.m_nComKind2 == 5){
				m_ma.m_BLEObj.EndBLEMeas();
			}else{
				m_ma.SendMeasEndUART(); 
			}
			
			m_ma.m_View.m_nMeasMode =  0;
		}
		// Data kind 1 is reset to 0 with a reinitialised measurement.
		if  (m_ma.m_View.m_nDataKind == 1 ) {
			m_ma.m_View.m_nDataKind = 0;
			m_ma.m_View.InitMeas(false, false);
		}
		
		m_ma.m_View.m_nRawDataRange = m_ma.m_View.m_nRawDataRange1;
		m_ma.m_View.m_bDspWaveFlg	= false;

		// Both fields are null only after onCreate, so the surface is built on the first resume
		// alone.
		if (m_surfaceView == null && m_SView==null) {
			m_surfaceView   = (SurfaceView)   findViewById( R.id.surfaceView1 );
			m_SView			= new MySurfaceView( this );
			m_SView.SetSurface(m_surfaceView);
		}
		m_SView.m_nTabIndex = 5;
		m_ma.m_View.m_bReverseFlg = false;
		m_ma.m_View.SetNormalCorlor();
		// In modes 1 and 2 the wave display is 0 for link kinds below 4 and 4 otherwise.
		if (m_ma.m_View.m_nMeasMode == 1 || m_ma.m_View.m_nMeasMode == 2) {
			if (m_ma.m_nComKind < 4) {	
				m_ma.m_View.m_nDspWave = 0;
			} else {	//m_nComKind >= 4
				m_ma.m_View.m_nDspWave = 4;
			}
		} else {
			m_ma.m_View.SetOldFlg();
		}
		// The labels follow the mode: 0 shows CHECK, 3 PAUSE, 4 RESTART, and 1 or 2 START.
		if (m_ma.m_View.m_nMeasMode==0) {
			m_StartBtn.setText( " CHECK " );
		} else if (m_ma.m_View.m_nMeasMode == 3) {
			m_StartBtn.setText( " PAUSE " );
		} else if (m_ma.m_View.m_nMeasMode == 4) {
			m_StartBtn.setText("RESTART");
		} else {
			m_StartBtn.setText( " START " );
		}
		
		// True only for m_nComKind2 values 2 and 3; only then are the second-channel gain and
		// switch buttons shown.
		boolean pd_sensor = (1<m_ma.m_nComKind2 && m_ma.m_nComKind2<4) ? true : false;
		if (pd_sensor == false) {
			//テキスト変更
			m_GainDownBtn.setText("Gain-");
			m_GainUpBtn.setText("Gain+");
			//Ch.2用非表示
			m_Gain2DownBtn.setVisibility(View.GONE);
			m_Gain2UpBtn.setVisibility(View.GONE);
			m_SwitchBtn.setVisibility(View.GONE);
		} else {
			//テキスト変更
			m_GainDownBtn.setText("Ch1 Gain-");
			m_GainUpBtn.setText("Ch1 Gain+");
			//Ch.2用表示
			m_Gain2DownBtn.setVisibility(View.VISIBLE);
			m_Gain2UpBtn.setVisibility(View.VISIBLE);
			m_SwitchBtn.setVisibility(View.VISIBLE);
		}
		if (m_ma.m_View.m_nPWVCh == 0) {
			m_SwitchBtn.setText("Switch Ch2");	
		} else {
			m_SwitchBtn.setText("Switch Ch1");
		}
		m_ma.m_View.SetMaxMin();
		
	}

	@Override
	public void onPause() {
		// 別のアクティビティ(か別のアプリ)に移った時
		// 自動回転の後
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// この activity が終了する時か、
		// 回転の為に一旦終了され作り直される時
		super.onDestroy();
	}
}
