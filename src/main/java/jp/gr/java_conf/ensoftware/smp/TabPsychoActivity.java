/*
 * Hosts a measurement tab whose buttons drive a mode value, m_nMeasMode, that lives on the shared
 * view of the main activity taken from GlobalVariable. START steps 0 to 1, then from 1 or 2 into
 * 3, and toggles between 3 and 4, while StopMeas always returns it to 0. onCreate must run first:
 * it reads m_ma, registers itself as GlobalVariable.m_tp and starts a Timer. Every 300 ms the
 * Timer posts work to the UI handler that saves data when another part sets m_bTab1MeasSaveFlg,
 * but only while m_bDrawEndFlg is true, which is from the end of onResume until onPause.
 */
package jp.gr.java_conf.ensoftware.smp;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

public class TabPsychoActivity extends Activity {
	Button m_SaveBtn;
	Button m_ReConnectBtn;
	Button m_GainUpBtn;
	Button m_GainDownBtn;
	Button m_ScaleUpBtn;
	Button m_ScaleDownBtn;
	Button m_SpectrumBtn;
	Button m_StartBtn, m_StopBtn;
	MySurfaceView m_SView;
	SurfaceView m_surfaceView;
	MainActivity m_ma;
	/**
	 * Created on the thread that constructs the activity, so the runnables the timer posts run
	 * there instead of on the Timer thread.
	 */
	private Handler mHandler = new Handler(); // UI Handler
	private Timer mainTimer; // タイマー用
	private TabPsychoActivity.PsychoTimerTask mainTimerTask = null; // タイマータスク
	/**
	 * Gates the timer's save, so it cannot fire before onResume has finished its setup and
	 * drawing.
	 */
	boolean m_bDrawEndFlg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_psycho_fragment);
		m_bDrawEndFlg = false;
		this.mainTimer = new Timer();
		mainTimerTask = new TabPsychoActivity.PsychoTimerTask();
		// First run after 100 ms, then every 300 ms until onDestroy cancels the timer.
		this.mainTimer.schedule(mainTimerTask, 100, 300);

		m_ma = GlobalVariable.m_ma;
		GlobalVariable.m_tp = this;
		// Both start null so that onResume builds the surface only on its first call.
		m_surfaceView = null;
		m_SView = null;

		m_StartBtn = findViewById(R.id.start_btn2);
		m_StopBtn = findViewById(R.id.stop_btn2);
		m_SaveBtn = (Button) findViewById(R.id.save);
		m_ReConnectBtn = (Button) findViewById(R.id.menu_reconnect);
		m_GainUpBtn = (Button) findViewById(R.id.gain_up_btn);
		m_GainDownBtn = (Button) findViewById(R.id.gain_down_btn);
		m_ScaleUpBtn = (Button) findViewById(R.id.scale_up_btn);
		m_ScaleDownBtn = (Button) findViewById(R.id.scale_down_btn);
		m_SpectrumBtn = findViewById(R.id.spectrum_btn);

		// ボタンのテキストのサイズを設定
		m_StartBtn.setTextSize(m_ma.m_nBtnSize);
		m_StopBtn.setTextSize(m_ma.m_nBtnSize);
		m_SaveBtn.setTextSize(m_ma.m_nBtnSize);
		m_ReConnectBtn.setTextSize(m_ma.m_nBtnSize);
		m_GainUpBtn.setTextSize(m_ma.m_nBtnSize);
		m_GainDownBtn.setTextSize(m_ma.m_nBtnSize);
		m_ScaleUpBtn.setTextSize(m_ma.m_nBtnSize);
		m_ScaleDownBtn.setTextSize(m_ma.m_nBtnSize);
		m_SpectrumBtn.setTextSize(m_ma.m_nBtnSize);

		// Spectrum view starts off, so ChangeBtnStatus enables every measuring button.
		m_ma.m_View.m_PsychoObj.m_bSpectrumFlg = false;
		ChangeBtnStatus();

		m_StartBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_ma.m_View.m_bTab1MeasFlg = false;
				// Mode 0 is idle. The first press returns with nothing changed if either check
				// fails; otherwise it moves to mode 1.
				if (m_ma.m_View.m_nMeasMode == 0) {
					if (!m_ma.CheckNSSupport())
						return;
					if (!m_ma.CheckUserRegist())
						return;
					m_ma.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					m_ma.m_View.m_nMeasMode = 1;
					m_ma.m_nComKind = m_ma.m_nComKind2;
					// When m_bStartFlgP is already set, initialisation and reconnect are skipped
					// and only the flags below are refreshed.
					if (m_ma.m_bStartFlgP == false) {
						m_ma.m_View.m_nDataKind = 0;
						m_ma.m_View.InitMeas(true, false);
						m_ma.ReConnect(); // 計測状態にする
					}
					m_ma.m_bStartFlg1 = false;
					m_ma.m_bStartFlg5 = false;
					m_ma.m_bStartFlgP = true;
					m_ma.m_bDrawAveFlg = false;
					m_ma.m_View.m_nRawDataKind = 1;
					m_ma.m_View.InitAutoGain();
					m_StartBtn.setText(" START ");
					m_ma.m_View.m_bReadCSVFlg = false;
				} else if (m_ma.m_View.m_nMeasMode == 3) {
					// PAUSE
					m_StartBtn.setText("RESTART");
					m_ma.m_View.m_nMeasMode = 4;
				} else if (m_ma.m_View.m_nMeasMode == 4) {
					// RESTART
					m_StartBtn.setText(" PAUSE ");
					m_ma.m_View.m_nMeasMode = 3;
				} else {
					m_ma.m_View.SetOldFlg();
					m_ma.m_View.m_nMeasMode = 3;
					m_ma.m_View.InitMeas(false, false);
					m_ma.m_View.SetMaxMin();
					m_StartBtn.setText(" PAUSE ");
					m_ma.m_View.m_PsychoObj.m_nStartTime = System.currentTimeMillis();
					m_ma.m_View.m_nDataKind = 2;
				}
				ChangeBtnStatus();
			}
		});
		m_StopBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StopMeas();
			}
		});
		m_SaveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving is refused while started, or with fewer than 2 positions; for example
				// m_nLastPos 1 shows the no-data message.
				if (m_ma.m_bStartFlgP) {
					m_ma.MessageBox(m_ma.getString(R.string.Cannot_Save_In_Measure));
				} else if (m_ma.m_View.m_nLastPos < 2) {
					m_ma.MessageBox(m_ma.getString(R.string.No_Measurement_Data));
				} else {
					// Nothing is saved while the spectrum is shown. WaitDrawEnd comes first so the
					// image is not taken mid-draw.
					if (!m_ma.m_View.m_PsychoObj.m_bSpectrumFlg) {
						m_ma.m_nPsychoMeasFlg = 1; // 精神分析
						WaitDrawEnd();
						m_ma.m_View.SaveImageData2(1);
						m_ma.m_View.SaveBreathRateFFTMain(); // 呼吸数推定
						m_ma.SaveDataStart(false, true);
					}
				}
			}
		});
		m_ReConnectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_ma.m_bStartFlgP) {
					m_ma.ReConnect(); // 計測状態にする
				} else {
					m_ma.MessageBox(m_ma.getString(R.string.Tap_Start_Button));
				}

			}
		});
		m_GainUpBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_ma.m_View.GainUp(m_ma.m_View.m_nCalcCh);
			}
		});
		m_GainDownBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_ma.m_View.GainDown(m_ma.m_View.m_nCalcCh);
			}
		});
		m_ScaleUpBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_ma.m_View.m_PsychoObj.ScaleDown();
			}
		});
		m_ScaleDownBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_ma.m_View.m_PsychoObj.ScaleUp();
			}
		});
		m_SpectrumBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_ma.m_View.m_PsychoObj.onSpectrum();
				ChangeBtnStatus();
			}
		});
	}

	void ChangeBtnStatus() {
		// Spectrum can be toggled only in mode 0. While it is shown, all other buttons are
		// disabled and its label names the view it switches back to.
		m_SpectrumBtn.setEnabled(m_ma.m_View.m_nMeasMode == 0);
		boolean flg = !m_ma.m_View.m_PsychoObj.m_bSpectrumFlg;
		m_StartBtn.setEnabled(flg);
		m_StopBtn.setEnabled(flg);
		m_SaveBtn.setEnabled(flg);
		m_ReConnectBtn.setEnabled(flg);
		m_GainUpBtn.setEnabled(flg);
		m_GainDownBtn.setEnabled(flg);
		m_ScaleUpBtn.setEnabled(flg);
		m_ScaleDownBtn.setEnabled(flg);
		if (flg)
			m_SpectrumBtn.setText(R.string.Spectrum);
		else
			m_SpectrumBtn.setText(R.string.Psycho_Anal);
	}

	public void StopMeas() {
		m_ma.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Captured before the mode is reset to 0, because the save decision below needs the mode
		// at the time stop was pressed.
		int nMeasMode = m_ma.m_View.m_nMeasMode;
		// Stopping from idle or mode 1 or 2 re-initialises the data; stopping from 3 or 4 keeps it
		// and marks it for saving.
		if (m_ma.m_View.m_nMeasMode != 3 && m_ma.m_View.m_nMeasMode != 4) {
			m_ma.m_View.InitMeas(true, false);
		} else {
			m_ma.m_View.m_bShouldSaveFlg = true;
		}
		// 計測終了
		m_ma.m_View.Tab6MeasStop();
		m_ma.m_View.CalcDelayTimeAve(true); // 計測終了の時のみtrueで呼ぶ
		m_ma.m_View.m_nMeasMode = 0;
		WaitDrawEnd();
		m_ma.m_View.CalcLatterHalf(); // 後半部分の計算
		m_ma.m_View.CalcBreathRateMain(); // 呼吸数推定
		m_ma.m_bDrawAveFlg = true; // メインループで表示
		// Requests a redraw of the computed results, and WaitDrawEnd2 blocks until the drawing
		// side clears m_bDrawFlg, so results are drawn before any save.
		m_ma.m_View.m_bDrawFlg = true; // 手動でも表示
		WaitDrawEnd2();
		// Auto-save only when stopped while running (mode 3, not paused 4), the stop-save flag is
		// set and more than 3 positions exist, e.g. m_nLastPos 4.
		if (nMeasMode == 3 && m_ma.m_View.m_bStopSaveFlg && 3 < m_ma.m_View.m_nLastPos) {
			m_ma.m_nPsychoMeasFlg = 1; // 精神分析
			WaitDrawEnd();
			m_ma.m_View.SaveImageData2(1);
			m_ma.m_View.SaveBreathRateFFTMain(); // 呼吸数推定
			m_ma.SaveDataStart(false, true);
		}
		m_ma.m_View.SetOldFlg();
		m_StartBtn.setText(" CHECK ");
		m_ma.m_View.m_bReverseFlg = false;
		m_ma.m_View.SetNormalCorlor();
		ChangeBtnStatus();
	}

	public void WaitDrawEnd2() {
		// Polls every 100 ms on the calling thread, which is the UI thread when called from a
		// click. It returns only when other code clears the flag.
		while (m_ma.m_View.m_bDrawFlg) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void WaitDrawEnd() {
		// Same polling as WaitDrawEnd2, but on the psycho object's draw-in-progress flag.
		while (m_ma.m_View.m_PsychoObj.m_bDrawDataInFlg) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records this tab as index 8 on both the view and the main activity.
		m_ma.m_View.m_nTabIndex = 8;
		m_ma.m_nPrevTabIndex = 8;

		m_ma.m_View.m_PsychoObj.m_bSpectrumFlg = false;

		// ボタンのテキストのサイズを設定
		m_StartBtn.setTextSize(m_ma.m_nBtnSize);
		m_StopBtn.setTextSize(m_ma.m_nBtnSize);
		m_SaveBtn.setTextSize(m_ma.m_nBtnSize);
		m_ReConnectBtn.setTextSize(m_ma.m_nBtnSize);
		m_GainUpBtn.setTextSize(m_ma.m_nBtnSize);
		m_GainDownBtn.setTextSize(m_ma.m_nBtnSize);
		m_ScaleUpBtn.setTextSize(m_ma.m_nBtnSize);
		m_ScaleDownBtn.setTextSize(m_ma.m_nBtnSize);
		m_SpectrumBtn.setTextSize(m_ma.m_nBtnSize);

		m_ma.ChangeButtonSize(m_StartBtn);
		m_ma.ChangeButtonSize(m_StopBtn);
		m_ma.ChangeButtonSize(m_SaveBtn);
		m_ma.ChangeButtonSize(m_ReConnectBtn);
		m_ma.ChangeButtonSize(m_GainUpBtn);
		m_ma.ChangeButtonSize(m_GainDownBtn);
		m_ma.ChangeButtonSize(m_ScaleUpBtn);
		m_ma.ChangeButtonSize(m_ScaleDownBtn);
		m_ma.ChangeButtonSize(m_SpectrumBtn);

		// If no measurement was started here, any running one is ended: communication kinds 1, 4
		// and 5 go through the BLE object, all others through UART. The mode is then set to 0.
		if (m_ma.m_bStartFlgP == false) {
			m_ma.m_bStartFlg1 = false;
			m_ma.m_bStartFlg5 = false;
			if (m_ma.m_nComKind2 == 1 || m_ma.m_nComKind2 == 4 || m_ma.m_nComKind2 == 5) // BLEか
				m_ma.m_BLEObj.EndBLEMeas();
			else
				m_ma.SendMeasEndUART();
			m_ma.m_View.m_nMeasMode = 0;
		}
		m_ma.m_View.m_nRawDataRange = m_ma.m_View.m_nRawDataRange1;
		m_ma.m_View.m_bDspWaveFlg = false;

		// The surface is created on the first resume and reused after that.
		if (m_surfaceView == null && m_SView == null) {
			m_surfaceView = findViewById(R.id.surfaceView3);
			m_SView = new MySurfaceView(this);
			m_SView.SetSurface(m_surfaceView);
		}
		m_SView.m_nTabIndex = 8;
		m_ma.m_View.m_bReverseFlg = false;
		m_ma.m_View.SetNormalCorlor();

		// In modes 1 and 2 the wave choice follows the communication kind: below 4 gives 0, and 4
		// or more gives 4.
		if (m_ma.m_View.m_nMeasMode == 1 || m_ma.m_View.m_nMeasMode == 2) {
			if (m_ma.m_nComKind < 4) {
				m_ma.m_View.m_nPsychoWave = 0;
			} else {
				m_ma.m_View.m_nPsychoWave = 4;
			}
		} else
			m_ma.m_View.SetOldFlg();

		// The label mirrors the mode: 0 shows CHECK, 3 PAUSE, 4 RESTART, and 1 or 2 START.
		if (m_ma.m_View.m_nMeasMode == 0) {
			m_StartBtn.setText(" CHECK ");
		} else if (m_ma.m_View.m_nMeasMode == 3) {
			m_StartBtn.setText(" PAUSE ");
		} else if (m_ma.m_View.m_nMeasMode == 4) {
			m_StartBtn.setText("RESTART");
		} else {
			m_StartBtn.setText(" START ");
		}
		m_ma.m_View.SetMaxMin();

		// Both rectangles are zeroed in place on the shared object before the redraw.
		Rect rect = m_ma.m_View.m_PsychoObj.m_Rect1;
		rect.left = rect.top = 0;
		rect.right = rect.bottom = 0;
		rect = m_ma.m_View.m_PsychoObj.m_Rect2;
		rect.left = rect.top = 0;
		rect.right = rect.bottom = 0;
		m_ma.m_View.DrawPsychoObj();
		ChangeBtnStatus();
		// Only now may the timer save.
		m_bDrawEndFlg = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves the spectrum when leaving, and clears the flag so timer saves stop while the tab
		// is hidden.
		m_ma.m_View.m_PsychoObj.SaveSpectrum();
		m_bDrawEndFlg = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		m_bDrawEndFlg = false;
		mainTimer.cancel();
	}

	class PsychoTimerTask extends TimerTask {
		public void run() {
			mHandler.post(new Runnable() {
				public void run() {
					// m_bTab1MeasSaveFlg is cleared before saving, so each time it is set produces
					// one save. SaveSpectrum below runs on every tick whatever m_bDrawEndFlg is.
					if (m_ma.m_View.m_bTab1MeasSaveFlg && m_bDrawEndFlg) {
						m_ma.m_View.m_bTab1MeasSaveFlg = false;
						m_ma.m_nPsychoMeasFlg = 1; // 精神分析
						m_ma.m_View.SaveImageData2(1);
						m_ma.m_View.SaveBreathRateFFTMain(); // 呼吸数推定
						m_ma.SaveDataStart(false, true);
					}
					m_ma.m_View.m_PsychoObj.SaveSpectrum();
				}
			});
		}
	}
}
