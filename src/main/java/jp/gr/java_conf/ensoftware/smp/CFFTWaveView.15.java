package jp.gr.java_conf.ensoftware.smp;

class CFFTWaveView
{
	public int m_nTabIndex;									// 選択タブ

	MainActivity			m_ma;						// アクティビティ
	int						m_nKind;					// 移動する場所
	public int				m_nTouchWidth;				// タッチ幅
	float					m_fDspRawData;				// 生データ画面表示時間(s)
	float					m_zsx1;						// ズーム開始X座標1
	float					m_zex1;						// ズーム終了X座標1
	float					m_zsx2;						// ズーム開始X座標2
	float					m_zex2;						// ズーム終了X座標2
	float					m_zsy1;						// ズーム開始Y座標1
	float					m_zey1;						// ズーム終了Y座標1
	float					m_zsy2;						// ズーム開始Y座標2
	float					m_zey2;						// ズーム終了Y座標2
	float[]					m_fDataTime;				// データ時間

	float					m_fWaveMax;					// 波形最大値
	float					m_fWaveMin;					// 波形最小値
	float					m_fFFTMax;					// FFTグラフ最大値
	float					m_fFFTMin;					// FFTグラフ最小値
	long					m_lHisSta;					// ヒストリ開始時間
	long					m_lHisEnd;					// ヒストリ終了時間
	long					m_lTimeH[];					// ヒストリ時間
	float					m_fDspRawStart;				// 生データ表示開始秒
	float					m_fDspRawEnd;				// 生データ表示終了秒
	int						m_nNoOfFFT;					// FFTデータ数
	int						m_nCursolX;					// カーソル表示のX座標
	int						m_nCursolPos;				// カーソル表示位置
	int						m_nSelectPeak;				// 選択したピークの番号
	float					m_fCalcMax;					// 心拍グラフ最大値
	float					m_fCalcMin;					// 心拍グラフ最小値
	float					m_fPulseMax;				// 脈波グラフ最大値
	float					m_fPulseMin;				// 脈波グラフ最小値
	double					m_bx[];						// X座標変換の切片
	double					m_by[];						// Y座標変換の切片
	double					m_ax[];						// X座標変換の傾き
	double					m_ay[];						// Y座標変換の傾き
	int						m_sx[];						// グラフ領域の開始X座標
	int						m_ex[];						// グラフ領域の終了X座標
	int						m_sy[];						// グラフ領域の開始Y座標
	int						m_ey[];						// グラフ領域の終了Y座標
	int						m_nPeakPosX[];				// ピークのX座標
	int						m_nFFTStaPos;				// FFT解析開始位置
	int						m_nFFTEndPos;				// FFT解析終了位置
	int						m_nLastPos2;				// 2枚目表示の最終位置
	boolean					m_bEndRangeFlg;				// 終了範囲ドラッグフラグ
	boolean					m_bStartRangeFlg;			// 開始範囲ドラッグフラグ
	boolean					m_bZoomFlg;					// ズームフラグ
	boolean					m_bShiftFlg;				// シフトフラグ
	boolean					m_bSelectPeakFlg;			// ピーク位置変更フラグ
	boolean  				m_bDspWaveFlg;				// 2枚目の波形表示フラグ
	double					m_dHisMax1;					// ヒストリ1最大値
	double					m_dHisMin1;					// ヒストリ1最小値
	double					m_dHisMax2;					// ヒストリ2最大値
	double					m_dHisMin2;					// ヒストリ2最小値
	int						m_nRawDataRange;			// 生データ表示範囲
	int						m_nCalcDataRange;			// 心拍データ表示範囲
	int						m_nNoOfRec;					// ヒストリ個数
	int						m_nMemSwitch;				// メモリモード
	boolean					m_bDrawFlg;					// 波形描画フラグ
	boolean					m_bAutoScaleFlg;			// 自動スケールフラグ
	int						m_nSamplingRate;			// サンプリングレート
	boolean					m_bSpecFlg;					// スペクトラム表示フラグ

	/**
	 * カーソルをタッチ位置に最も近いデータへ移動し、グラフをシフトする
	 */
	public void onActionMove3()
	{
		// A zero X slope would divide by zero at the time conversion below, and with no records
		// there is no cursor target, so the move is ignored.
		if (m_ax[1] == 0 || 0 == m_nNoOfRec )
		{
			return;
		}
		if (m_bSelectPeakFlg)
		{
			double fPos;
			// The touch X is clamped to area 1 so the cursor cannot land beyond the first or last
			// drawn record.
			if( m_zex1 < m_sx[1] )
			{
				fPos = m_sx[1];
			}
			else
			{
				fPos = m_zex1;
			}
		
			if( m_ex[1] < fPos )
			{
				fPos = m_ex[1];
			}
			// This inverts the mapping x = ax*t + bx to turn the pixel into a time value.
			fPos = (fPos - m_bx[1]) / m_ax[1];
			long lGap;
			long lMinGap = Long.MAX_VALUE;
			int nPos = 0;

			for( int i = 0; i < m_nNoOfRec; i++ )
			{
				// This finds the record nearest in time. A strict "<" means a tie keeps the
				// earlier index.
				lGap = Math.abs((long) fPos - m_lTimeH[i]);
				if( 0 == i )
				{
					lMinGap = lGap;
					nPos = i;
				}
				else
				{
					if (lGap < lMinGap)
					{
						lMinGap = lGap;
						nPos = i;
					}
				}
			}

			// Redraws only when the cursor moves to a different record.
			if( m_nCursolPos != nPos )
			{
				GlobalVariable.m_t4.m_DrawView.invalidate();
			}
			SetHistoryDataIndex(nPos);
		}
		if (m_bShiftFlg)
		{
			float fOffsetX = Math.abs(m_zsx1-m_zex1);
			float fOffsetY = Math.abs(m_zsy1-m_zey1);
			// Kinds 3 and 4 always scroll the bar. Other kinds shift along whichever axis moved
			// farther.
			if( 3 == m_nKind || 4 == m_nKind )
			{ 
				ShiftScrollBar(m_nKind);
			}
			else if (fOffsetY < fOffsetX)
			{
				// 横方向
				ShiftX(m_nKind);
			}
			else
			{
				// 縦方向
				ShiftY(m_nKind);
			}
			// The start point is moved to the current point, so each move shifts only by the step
			// since the previous event, not by the whole drag.
			m_zsx1 = m_zex1;
			m_zsy1 = m_zey1;
			GlobalVariable.m_t4.m_DrawView.invalidate();
		}
	}
	
	/**
	 * Y軸を縮小する
	 * @param nKind  何のグラフか
	 */
	public void ZoomOutY(int nKind)
	{
		double	lZMax;
		double  lZMin;
		int nType;
		int nSta;
		int nEnd;
		double	lMax;
		double	lMin;
		double	lMax1;
		double	lMin1;
		double	dSlope;
		double	dOffset;

		// Kind 2 shares area 1's pixel bounds but keeps its own conversion coefficients.
		if( 2 == nKind )
		{
			nType = 1;
		}
		else
		{
			nType = nKind;
		}
		// A zero Y slope would divide by zero below.
		if( 0.0 == m_ay[nKind] )
		{
			return;
		}
		nSta = m_sy[nType];
		nEnd = m_ey[nType];
		
		// Fingers moved toward each other. Each finger's end pixel is mapped to the value that was
		// under its start pixel, and the line is then extrapolated to the area edges. For example,
		// take starts 20 and 80, ends 40 and 60, and an old value of 100-y. The slope is
		// (80-20)/(40-60) = -3 and the offset is 200, so edge 0 shows 200 and edge 100 shows -100.
		if( m_zsy1 < m_zey1 && m_zey1 < m_zey2 && m_zey2 < m_zsy2 )
		{
			lMax = m_zsy1;
			lMax1 = m_zey2;
			lMin = m_zey1;
			lMin1 = m_zsy2;
		}
		else
		{
			lMax = m_zsy2;
			lMax1 = m_zey1;
			lMin = m_zey2;
			lMin1 = m_zsy1;
		}
		if( lMax == lMin1 )
		{
			return;
		}
		lZMax = (lMax - m_by[nKind]) / m_ay[nKind];

		dSlope = (lZMax-(lMin1-m_by[nKind]) / m_ay[nKind])/(lMin-lMax1);
		dOffset = lZMax-lMin*dSlope;

		lZMax = nSta * dSlope + dOffset;
		lZMin = nEnd * dSlope + dOffset;

		switch( nKind )
		{
			case 0:
				// The spectrum view on tab 5 keeps its floor at 0 and scales only the maximum.
				if( m_bSpecFlg && 5 == m_nTabIndex )
				{
					m_fFFTMax = (float)lZMax;
					m_fFFTMin = 0;
				}
				else
				{
					// Manual zoom turns auto scale off, so later data keeps the chosen scale.
					m_bAutoScaleFlg = false;
					m_fWaveMax = (float)lZMax;
					m_fWaveMin = (float)lZMin;
					CheckWaveScale();
					if(m_bDspWaveFlg == true )
					{
						m_bDrawFlg = true;
					}
				}
				break;
			case 1:
				if( 3 == m_nTabIndex )
				{
					m_dHisMax1 = lZMax;
					m_dHisMin1 = lZMin;
				}
				else
				{
					m_fCalcMax = (float)lZMax;
					m_fCalcMin = (float)lZMin;
					CheckCalcScale();
				}
				break;
			case 2:
				if( 3 == m_nTabIndex )
				{
					 m_dHisMax2 = lZMax;
					 m_dHisMin2 = lZMin;
				}
				else
				{
					m_fPulseMax = (float)lZMax;
					m_fPulseMin = (float)lZMin;
					CheckPulseScale();
				}
				break;
		}
	}

	/**
	 * X軸を縮小する
	 * @param nKind 何のグラフか
	 */
	public void ZoomOutX(int nKind)
	{
		int nSta;
		int nEnd;
		double	lMax;
		double	lMin;
		double	lMax1;
		double	lMin1;
		double	lZMax;
		double  lZMin;
		double	dSlope;
		double	dOffset;

		// Memory mode 1 ignores X zoom on kind 1, and mode 0 ignores it on kind 2.
		if (1 == m_nMemSwitch && 1 == nKind)
		{
			return;
		}
		if (0 == m_nMemSwitch && 2 == nKind)
		{
			return;
		}
		if( 2 == nKind )
		{
			nKind = 1;
		}
		if( 0.0 == m_ax[nKind] )
		{
			return;
		}
		nSta = m_sx[nKind];
		nEnd = m_ex[nKind];
		
		if( m_zsx1 < m_zex1 && m_zex1 < m_zex2 && m_zex2 < m_zsx2 )
		{
			lMax = m_zsx1;
			lMax1 = m_zex2;
			lMin = m_zex1;
			lMin1 = m_zsx2;
		}
		else
		{
			lMax = m_zsx2;
			lMax1 = m_zex1;
			lMin = m_zex2;
			lMin1 = m_zsx1;
		}
		// Guards the divisor used in the slope below.
		if (lMin == lMax1)
		{
			return;
		}
		lZMax = (lMax - m_bx[nKind]) / m_ax[nKind];

		dSlope = (lZMax-(lMin1-m_bx[nKind]) / m_ax[nKind])/(lMin-lMax1);
		dOffset = lZMax-lMin*dSlope;

		lZMax = nSta * dSlope + dOffset;
		lZMin = nEnd * dSlope + dOffset;

		switch( nKind )
		{
			case 0:
				if( m_bSpecFlg && 5 == m_nTabIndex )
				{
					// The spectrum zooms out straight to the full FFT range.
					m_nFFTStaPos = 0;
					m_nFFTEndPos = m_nNoOfFFT - 1;
				}
				else
				{
					m_fDspRawStart = (float)lZMax;
					m_fDspRawEnd = (float)lZMin;
					if (m_bDspWaveFlg == true || m_ma.m_nFileReadFlg != 0)
					{
						CheckWaveDspRange();
						m_bDrawFlg = true;
					}
					else
					{
						// Only the span is kept. It is clamped to 1..60 s, then the window ends at
						// the last sample shown in the second view, or starts at 0 when that view
						// is empty.
						m_fDspRawData = m_fDspRawEnd - m_fDspRawStart;
						CheckWavePos();
						if( 0 < m_nLastPos2 )
						{
							m_fDspRawEnd = m_fDataTime[m_nLastPos2-1];
							m_fDspRawStart = m_fDspRawEnd - m_fDspRawData;
						}
						else
						{
							m_fDspRawStart = 0;
							m_fDspRawEnd = m_fDspRawData;
						}
					}
				}
				break;
			default:
				if (3 == m_nTabIndex)
				{
					m_lHisSta = (long)lZMax;
					m_lHisEnd = (long)lZMin;
				}
				else
				{
					// lZMax is the left edge and lZMin the right edge. Integer division makes a
					// span under 60000 give 0, which is raised to 1. The result is capped at
					// 7*24*60 = 10080.
					m_nCalcDataRange = (int)(((long)lZMin - (long)lZMax) / 60000L);
					if( 0 == m_nCalcDataRange )
					{
						m_nCalcDataRange = 1;
					}
					else if( 7*24*60 < m_nCalcDataRange )
					{
						m_nCalcDataRange = 7*24*60;
					}
				}
				break;
		}
	}

	/**
	 * Y軸を拡大する
	 * @param nKind 何のグラフか
	 */
	public void ZoomInY(int nKind)
	{
		double	lZMax;
		double  lZMin;
		int nType;
		int nSta;
		int nEnd;
		double	lMax2;
		double	lMin2;
		double	lMax1;
		double	lMin1;
		double	dSlope;
		double	dOffset;

		if( 2 == nKind )
		{
			nType = 1;
		}
		else
		{
			nType = nKind;
		}
		if( 0.0 == m_ay[nKind] )
		{
			return;
		}
		nSta = m_sy[nType];
		nEnd = m_ey[nType];
		
		// Fingers moved apart. The same mapping as zooming out applies, so the range narrows.
		if (m_zey1 < m_zsy1 && m_zsy1 < m_zsy2 && m_zsy2 < m_zey2)
		{
			lMax2 = m_zey1;
			lMax1 = m_zsy2;
			lMin2 = m_zsy1;
			lMin1 = m_zey2;
		}
		else
		{
			lMax2 = m_zey2;
			lMax1 = m_zsy1;
			lMin2 = m_zsy2;
			lMin1 = m_zey1;
		}
		// Guards the divisor used in the slope below.
		if( lMax2 == lMin1 )
		{
			return;
		}
		lZMax = (lMin2 - m_by[nKind]) / m_ay[nKind];
		lZMin = (lMax1 - m_by[nKind]) / m_ay[nKind];

		dSlope = (lZMax-lZMin)/(lMax2-lMin1);
		dOffset = lZMax-lMax2*dSlope;
	
		lZMax = nSta * dSlope + dOffset;
		lZMin = nEnd * dSlope + dOffset;

		switch( nKind )
		{
			case 0:
				if( m_bSpecFlg && 5 == m_nTabIndex )
				{
					m_fFFTMax = (float)lZMax;
					m_fFFTMin = 0;
				}
				else
				{
					m_bAutoScaleFlg = false;
					m_fWaveMax = (float)lZMax;
					m_fWaveMin = (float)lZMin;
					CheckWaveScale();
					if( m_bDspWaveFlg == true )
					{
						m_bDrawFlg = true;
					}
				}
				break;
			case 1:
				if( 3 == m_nTabIndex )
				{
					m_dHisMax1 = lZMax;
					m_dHisMin1 = lZMin;
				}
				else
				{
					m_fCalcMax = (float)lZMax;
					m_fCalcMin = (float)lZMin;
					CheckCalcScale();
				}
				break;
			case 2:
				if( 3 == m_nTabIndex )
				{
					m_dHisMax2 = lZMax;
					m_dHisMin2 = lZMin;
				}
				else
				{
					m_fPulseMax = (float)lZMax;
					m_fPulseMin = (float)lZMin;
					CheckPulseScale();
				}
				break;
		}
	}
	
	/**
	 * 表示する生データの秒数を範囲内に収める
	 */
	public void CheckWavePos()
	{
		int nMaxSec;				// 最大秒数

		nMaxSec = 60;
		if (nMaxSec < m_fDspRawData)
		{
			m_fDspRawData = nMaxSec;
		}
		if (m_fDspRawData < 1)
		{
			m_fDspRawData = 1;
		}
		// The cast truncates, so 2.7 s gives a range of 2.
		m_nRawDataRange = (int)m_fDspRawData;
		if (m_nRawDataRange == 0)
		{
			m_nRawDataRange = 1;
		}
		else if (60 < m_nRawDataRange)
		{
			m_nRawDataRange = 60;
		}
	
	}

	/**
	 * 波形のスケールを範囲内に収める
	 */
	public void CheckWaveScale()
	{
		float tmp;

		if (m_fWaveMax < m_fWaveMin)
		{
			tmp = m_fWaveMax;
			m_fWaveMax = m_fWaveMin;
			m_fWaveMin = tmp;
		}
		// Spans under 10 are widened by 5 on each side.
		if (m_fWaveMax - m_fWaveMin < 10)
		{
			m_fWaveMin = m_fWaveMin - 5;
			m_fWaveMax = m_fWaveMax + 5;
		}
		// Communication kinds above 3 allow ±65536, others ±9999.
		if (3 < m_ma.m_nComKind)
		{
			if (m_fWaveMin < -65536)
			{
				m_fWaveMin = -65536;
			}
			if (65536 <= m_fWaveMax)
			{
				m_fWaveMax = 65536;
			}
		}
		else
		{
			if (m_fWaveMin < -9999)
			{
				m_fWaveMin = -9999;
			}
			if (9999 <= m_fWaveMax)
			{
				m_fWaveMax = 9999;
			}
		}
	}

	/**
	 * 心拍グラフのスケールを範囲内に収める
	 */
	public void CheckCalcScale()
	{
		float tmp;

		if (m_fCalcMax < m_fCalcMin)
		{
			tmp = m_fCalcMax;
			m_fCalcMax = m_fCalcMin;
			m_fCalcMin = tmp;
		}
		// Spans under 0.01 are widened by 0.01 on each side. The result is then kept within ±100.
		if (m_fCalcMax - m_fCalcMin < 0.01f)
		{
			m_fCalcMin = m_fCalcMin - 0.01f;
			m_fCalcMax = m_fCalcMax + 0.01f;
		}
		if (m_fCalcMin < -100)
		{
			m_fCalcMin = -100;
		}
		if (100 <= m_fCalcMax)
		{
			m_fCalcMax = 100;
		}
	}

	/**
	 * 脈波グラフのスケールを範囲内に収める
	 */
	public void CheckPulseScale()
	{
		float tmp;
	
		if( m_fPulseMax < m_fPulseMin )
		{
			tmp  = m_fPulseMax;
			m_fPulseMax = m_fPulseMin;
			m_fPulseMin = tmp;
		}
		// Spans under 10 are widened by 10 on each side. The result is then kept within ±1000.
		if( m_fPulseMax - m_fPulseMin < 10 )
		{
			m_fPulseMin = m_fPulseMin-10;
			m_fPulseMax = m_fPulseMax+10;
		}
		if( m_fPulseMin < -1000 )
		{
			m_fPulseMin = -1000;
		}
		if( 1000 <= m_fPulseMax )
		{
			m_fPulseMax = 1000;
		}
	}

	/**
	 * マルチタッチ開始時にズーム対象のグラフを判定する
	 */
	public void onMultiDown()
	{
		int nKind;

		nKind = CheckPoint();			// どのグラフか
		// -1 means the touch is outside every graph, so no zoom starts.
		if( -1 == nKind )
		{
			return;
		}
		m_bZoomFlg = true;
		m_nKind = nKind;
	}

	/**
	 * タッチ位置の処理を行う
	 */
	public void onActionDown()
	{
		if(1 == m_nTabIndex)
		{
			onActionDown1();
		}
		else if(2 == m_nTabIndex)
		{
			onActionDown2();
		}
		else if(3 == m_nTabIndex)
		{
			onActionDown3();
		}
	}

	/**
	 * カーソルがタッチされたかチェックする
	 */
	public void onActionDown3()
	{
		int nTouchW;

		nTouchW = m_nTouchWidth;
	
		// Acts only when both stored touch points coincide.
		if (m_zsx1==m_zsx2 && m_zsy1==m_zsy2)
		{
			// The cursor is grabbed only inside area 1 and within the touch width of its X.
			// Otherwise the graph under the point starts shifting.
			if (m_sy[1] < m_zsy1 && m_zsy1 < m_ey[1])
			{
				if (m_zsx1-nTouchW < m_nCursolX && m_nCursolX < m_zsx1+nTouchW)
				{
					m_bSelectPeakFlg = true;
				}
			}

			if (false == m_bSelectPeakFlg)
			{
				int nKind;

				nKind = CheckPoint();			// どのグラフか
				if( -1 == nKind )
				{
					return;
				}
				m_bShiftFlg = true;
				m_nKind = nKind;
			}
		}
	}
	
	/**
	 * ピークがタッチされたかチェックする
	 */
	public void onActionDown2()
	{
		int i = 0;
		int nTouchW;

		nTouchW = m_nTouchWidth;
	
		if (m_zsx1 == m_zsx2 && m_zsy1 == m_zsy2)
		{
			if (m_sy[0] < m_zsy1 && m_zsy1 < m_ey[0])
			{
				int nSelect = -1;
				for (i=0; i<6; i++)
				{
					if (m_zsx1-nTouchW < m_nPeakPosX[i] && m_nPeakPosX[i] < m_zsx1+nTouchW)
					{
						nSelect = i;		// 0番以外のピークが見つかればそれを優先
						if( 0 != i )
						{
						    break;
						}
					}
				}
				if (-1 != nSelect)
				{
					// Peak 0 cannot be moved, so a message is shown instead of selecting it.
					if (0 == nSelect)
					{
						m_ma.MessageBox(m_ma.getString(R.string.Cannot_Move_Peak_A));
					}
					else
					{
						m_nSelectPeak = nSelect;
						m_bSelectPeakFlg = true;
					}
				}
			}
		}
	}
	
	/**
	 * 範囲選択線がタッチされたかチェックする
	 */
	public void onActionDown1()
	{
		int	nKind;

		nKind = CheckSelectRange();
		switch (nKind)
		{
			// 4 is the start line and 5 the end line. Any other value clears both drag flags.
			case 4:
				m_bStartRangeFlg = true;
				break;
			case 5:
				m_bEndRangeFlg = true;
				break;
			default:
				m_bStartRangeFlg = false;
				m_bEndRangeFlg = false;
				break;
		}
	}
	
	/**
	 * タッチされたエリアの変更処理を行う
	 */
	public void onActionMove()
	{
		if(1 == m_nTabIndex)
		{
			onActionMove1();
		}
		else if(2 == m_nTabIndex)
		{
			onActionMove2();
		}
		else if(3 == m_nTabIndex)
		{
			onActionMove3();
		}
	}


}
