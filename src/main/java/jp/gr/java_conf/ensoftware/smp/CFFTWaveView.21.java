package jp.gr.java_conf.ensoftware.smp;

class CFFTWaveView {
	int     m_nNoOfAllocCalcData;
	float  [][] m_fRawData;
	float  [][] m_fRawData2;
	int		m_nLastPos;
	int		m_nLastPos4;
	int		m_nLastPos3;
	boolean m_bAutoGainFlg;
	int		m_nSamplingRate;
	public int		m_nTabIndex;
	int		m_nCalcCh;
	boolean m_bEnvelopFlg;				// Envelopの場合 true
	boolean m_bLumberFlg;
	int		m_nNoOfData;
	int		m_nWaveKind;
	float  [][] m_fDiffData1;
	float  [][] m_fDiffData2;
	int[]	m_nLastCalcPos;
	int[]   m_nNoOfPeak;
	int[]   m_nLastPeak;
	int[][] m_nPeakCount;
	float[] m_dX;
	float[] m_dY;
	int[][] m_nAWork;
	int[]	m_nACount;
	boolean	m_bNotchFlg;
	int		m_nPulseMethod;
	long[]	m_lPrevCheckTime;
	Spline	m_spline;
	MainActivity	m_ma;
	int		m_nPWVCh;

	public void	CalcMain(int	nCh)
	{
		float[][] fData = m_fRawData;
		if (1 < m_ma.m_nComKind && m_ma.m_nComKind < 4 && m_nPWVCh == 1 && !m_bLumberFlg)
			m_nCalcCh = 1;
		else
			m_nCalcCh = 0;
		// Snapshot of the end position so every step of this call works on the same range.
		m_nLastPos3 = m_nLastPos4;
		float[]	fMax =new float[2];
		float[]	fMin =new float[2];
		float[]	fW =new float[2];
		float[]	fAve =new float[2];

		for (int	i = 0; i < nCh; i++){
			fMax[i] = -10000000000.0f;
			fMin[i] = 10000000000.0f;
			int nRate = m_nSamplingRate;
			if (i == 1 && m_bLumberFlg)	nRate = 6 * nRate;
			// Wait for at least one second of new data (six seconds for channel 1 in lumber mode).
			if (m_nLastPos3 - m_nLastCalcPos[i] < nRate)	continue;
			fAve[i] = fW[i] = 0;
			int		nCount = 0;
			for (int j = m_nLastCalcPos[i]; j < m_nLastPos3; j++){
				fW[i] += fData[i][j];
				nCount++;
			}
			if (nCount > 0)	fAve[i] = fW[i] / nCount;

			fMax[i] = fMin[i] = fData[i][m_nLastCalcPos[i]];
			for (int j = m_nLastCalcPos[i] + 1; j < m_nLastPos3; j++){
				if (fMax[i] < fData[i][j])	fMax[i] = fData[i][j];
				if (fMin[i] > fData[i][j])	fMin[i] = fData[i][j];
			}
			fMax[i] -= fAve[i];
			fMin[i] -= fAve[i];
		}
		// A skipped channel keeps its -1e10 maximum, so only channels that have enough data and an
		// amplitude above 30 can trigger detection.
		if (30.0f < fMax[0] || 30.0f < fMax[1]){
			if (m_nPulseMethod < 2)	
				CalcPeakPich(fData, nCh, fMax, fMin, fAve);
			else							// FM検知
				CalcFMDetection(fData, nCh, fMax, fMin, fAve);
		}
				
			if (m_nSamplingRate == 0)	m_nSamplingRate = 200;
			for (int	ii = 0; ii < nCh; ii++){
				int		nData = m_nLastPos3 - m_nLastCalcPos[ii];
				float f = (float)nData / m_nSamplingRate;
				float fSec = 2; 
				if (ii == 1 && m_bLumberFlg)	
					fSec = 12;			// 12秒
				// Keep at most the last 2 s (12 s) unprocessed; e.g. 200 Hz and 2 s leaves 400
				// samples.
				if (fSec < f)	m_nLastCalcPos[ii] = m_nLastPos3 - (m_nSamplingRate * (int)fSec);

			}
	}
	public int	CalcFMDetection(float  [][]fData, int	nCh , float	fMax[], float	fMin[], float fAve[])
	{
		int		nOldPitch = -1;
		for (int ii = 0; ii < nCh; ii++){
			if (fMax[ii] < 0)	continue;
			for (int i = m_nLastCalcPos[ii]; i < m_nLastPos3 - 1; i++)			{
				float			ff1 = fData[ii][i] - fAve[ii];
				float			ff2 = fData[ii][i + 1] - fAve[ii];
				// Rising crossing of the mean; the buffer holds 512 entries and wraps to index 0.
				if (ff1 <= 0 && ff2 > 0){						// プラス側にクロスしたところ
					m_nAWork[ii][m_nACount[ii]] = i;
					m_nACount[ii]++;
					if (m_nACount[ii] == 512) 	m_nACount[ii] = 0;
					nOldPitch = i;
				}

			}	
			if (nOldPitch > 0)	m_nLastCalcPos[ii] = nOldPitch;    
		}
		return CheckPeakPich2(nCh);
	}

	public int		CalcPeakPich(float  [][]fData, int nCh  , float	fMax[], float	fMin[], float fAve[])
	{
		int		nOldPitch = 0;
		float	f1;

		int		nPos = 0;
		int 	nLen = 0;
		int		nFlg = 0;
		float	fMaxCenter, fMinCenter;
		int		nKakuFlg;
		int		nSetCount = m_nSamplingRate / 40;

		for (int ii = 0; ii < nCh; ii++){
			if (fMax[ii] < 0)	continue;
			// In this mode channel 0 gets its peaks from GetNotchCh1Peak instead.
			if (1 < m_ma.m_nComKind && m_ma.m_nComKind < 4 && m_bNotchFlg && ii == 0)	continue;
			if ((m_bEnvelopFlg || m_bLumberFlg) && 1 < m_ma.m_nComKind && m_ma.m_nComKind < 4)
				f1 = 0.5f;
			else
				f1 = 0.7f;
			nLen = m_nLastPos3;
			float	fCenter = fMax[ii] - fMin[ii]; 
			// Hysteresis thresholds as fractions of the peak-to-peak range; e.g. fMin -20, fMax
			// 80, f1 0.7 gives a candidate level of 50 and a confirm level of 12.
			fMaxCenter = fCenter * f1 + fMin[ii];	
			fMinCenter = fCenter * 0.32f + fMin[ii];	
			float	ff1 = fMaxCenter; 	
			nFlg = 0;
			nKakuFlg = 0;
			for (int i = m_nLastCalcPos[ii]; i < nLen ; i++)			{
				float			ff2 = fData[ii][i] - fAve[ii];
				// nFlg starts at 0, so no candidate is taken until the signal has once dropped
				// below the lower threshold; a peak already in progress at the window start is
				// ignored.
				if (nFlg == 0 || ff1 >= ff2){
				}
				else{							// 最大値を見つけた
					ff1 = ff2;	
					nPos = i;
					nFlg = 1;
					nKakuFlg = 1;
				}
				// A candidate becomes a peak only once the signal falls below 32% of the range,
				// and this is the only place m_nLastCalcPos advances here.
				if (ff2 < fMinCenter){
					if (nKakuFlg != 0){
						m_nAWork[ii][m_nACount[ii]] = nPos;
						m_nACount[ii]++;
						if (m_nACount[ii] == 512) 	m_nACount[ii] = 0;
						nOldPitch = nPos;
						m_nLastCalcPos[ii] = nOldPitch;

						ff1 = fMaxCenter;
						nFlg = 1;
						nKakuFlg = 0;
					}
					else{
						ff1 = fMaxCenter;
						nFlg = 1;
					}
				}
			}	
		}
		return CheckPeakPich2(nCh);
	}
						// 検出点の間隔からピーク位置を確定する
	private int		CheckPeakPich2(int nCh)
	{
		if (m_nSamplingRate == 0)	m_nSamplingRate = 200;
		// One tenth of the rate, at least 10; at 200 Hz, intervals under 20 samples (above 600 per
		// minute) are dropped.
		int			nFilterCount = m_nSamplingRate * 60 / 600;
		if (nFilterCount < 10)	nFilterCount = 10;

		for (int iii = 0; iii < nCh; iii++){
			if (m_nACount[iii] < 2)	continue;

			for (int nNo = 1; nNo < m_nACount[iii]; nNo++){
				int W1 = m_nAWork[iii][nNo] - m_nAWork[iii][nNo - 1];
				// Half the interval bounds the backward search in SearchPeakPoint.
				int OLDPOS = W1 / 2;
				if ((W1 < nFilterCount) && 
					(m_nTabIndex != 1 || !m_ma.m_bLicenseFlg))continue; 
				if (W1 < 0)			continue;
				float	fPulse = (float)W1 / m_nSamplingRate;
				if (fPulse == 0)	continue;
				// Beats per minute; e.g. 160 samples at 200 Hz is 0.8 s, giving 75.
				fPulse = 60.0f / fPulse;
				if (!CheckPulseRate(iii , fPulse))	continue;
				if (m_nNoOfPeak[iii] >= m_nNoOfAllocCalcData * 2)	continue;
				int	nWork1, nWork2, nNewPoint;
				nNewPoint = m_nAWork[iii][nNo - 1];
				if (m_nPulseMethod == 2)				{
					nWork1 = m_nAWork[iii][nNo - 1];
					nWork2 = m_nAWork[iii][nNo];
					int	nP0 = SearchPeakPointFM(iii , nWork1, nWork2);
					nNewPoint = nP0;
				}
				int nP = SearchPeakPoint(iii ,  nNewPoint, OLDPOS);

				// Peaks are stored strictly increasing, so repeats and earlier positions are
				// dropped.
				if (m_nNoOfPeak[iii] == 0 ||
					m_nPeakCount[iii][m_nNoOfPeak[iii] - 1] < nP){
					m_nPeakCount[iii][m_nNoOfPeak[iii]] = nP;

					// Called before the count is incremented, so for channel 1 it reads the peak
					// just stored.
					if (m_bNotchFlg && m_nPulseMethod != 2)	GetNotchCh1Peak(OLDPOS);

					m_nNoOfPeak[iii]++;
				}
			}
			if (m_nACount[iii] > 1){
				// The last detection becomes the start of the next interval, so intervals span
				// calls.
				m_nAWork[iii][0] = m_nAWork[iii][m_nACount[iii] - 1];
				m_nACount[iii] = 1;
			}
		}
		if (m_nNoOfData >= 0 || m_nNoOfAllocCalcData > m_nNoOfData){
			if (nCh == 1)	CalcDelayTimeSingle(0);
			else{
				if (m_bLumberFlg){
					CalcDelayTimeSingle(1);
					CalcDelayTimeSingle(0);
				}
				else
					CalcDelayTime();
			}
			return 1;
		}
		return 0;
	}
	int 	SearchPeakPointFM(int	nCh , int st, int	ed)
	{
		float f1 = m_fRawData[nCh][st];
		int		nPos = st;
		for (int iii = st + 1; iii < ed; iii++){
			float			f2 = m_fRawData[nCh][iii];
			if (f1 < f2){
				f1 = f2;
				nPos = iii;
			}
		}
		return nPos;
	}
	
	int 	SearchPeakPoint(int	nCh , int nNewPoint, int OLDPOS)
	{

		if (0 < m_nWaveKind && m_nWaveKind < 3){ 	// 2次微分か3次微分を使う場合
 			nNewPoint = SearchPrevPeak(nNewPoint ,  2, OLDPOS, m_fDiffData1[nCh]);
 			if (1 < m_nWaveKind)				// 3次微分を使う場合
 				nNewPoint = SearchPrevPeak(nNewPoint ,  3, OLDPOS, this.m_fDiffData2[nCh]);
		}

		return nNewPoint;
	}
	/**
	 * Climbs backward while values rise; gives up only after a non-rising step more than nWL
	 * samples back.
	 */
	int SearchPrevPeak(int nPeakPos , int nKind , int nWL, float[] fData)
	{
		float	f1 = fData[nPeakPos], f2;
		int		IndexY_F = nPeakPos;

		int		i = nPeakPos;
		for (; i >= 0; i--){
			f2 = fData[i];

			if (f1 < f2){
				IndexY_F = i;	
				f1 = f2;
			}
			else if (nPeakPos - i > nWL)	break;
		}   

		return IndexY_F;
	}
	
	/**
	 * Walks channel 0 backward from the channel-1 peak; after a maximum is found, a drop below 90%
	 * of it confirms the peak.
	 */
	void GetNotchCh1Peak(int OLDPOS)
	{
		int		nPeakPos = m_nPeakCount[1][m_nNoOfPeak[1]];
		float[][] fData = m_fRawData;
		if (1 < m_ma.m_nComKind && m_ma.m_nComKind < 4 && !m_bEnvelopFlg && !m_bLumberFlg){
			if (m_nWaveKind == 1)
				fData = m_fDiffData1;
			else if (m_nWaveKind == 2)
				fData = m_fDiffData2;
		}

		float	fMax = fData[0][m_nLastCalcPos[0]];
		float	fMin = fMax;
		int		nPeakPos1 = 0;

		for (int i = m_nLastCalcPos[0]; i < m_nLastPos; i++){
			if (fMax < fData[0][i])	fMax = fData[0][i];
			if (fMin > fData[0][i])	fMin = fData[0][i];
		}

		float	f2 = fData[0][nPeakPos];
		float	f1 = fMax - (fMax - fMin) * 0.2f;
		boolean bMaxFlg = false;
		boolean bFound = false;
		while (m_nLastCalcPos[0] <= nPeakPos){
			float	f3 = fData[0][nPeakPos];
			if (f2 < f3){
				nPeakPos1 = nPeakPos;
				f1 = f3 * 0.9f;
				f2 = f3;
				bMaxFlg = true;
			}else if (f3 < f1 && bMaxFlg){
				bFound = true;
				break;
			}
			nPeakPos--;
		}

		if (bFound){
			m_nPeakCount[0][m_nNoOfPeak[0]] = nPeakPos1;
			m_nNoOfPeak[0]++;
			if (m_nLastCalcPos[0] < nPeakPos1)	
				m_nLastCalcPos[0] = nPeakPos1 + OLDPOS;

		}
	}
	
	private void	CalcDelayTimeSingle(int nCh)
	{
		for (int ii = m_nLastPeak[nCh]; ii < m_nNoOfPeak[nCh] - 1; ii++){
			CalcDelayTimeSub(m_nPeakCount[nCh][ii], m_nPeakCount[nCh][ii + 1], 0, 0, nCh + 1);
		}
		// The last peak stays pending so the next call pairs it with the next new one.
		m_nLastPeak[nCh] = m_nNoOfPeak[nCh] - 1;
		if (m_nLastPeak[nCh] < 0)	m_nLastPeak[nCh] = 0;
	}
	private void	CalcDelayTime()
	{
		if (m_nNoOfPeak[0] <= 1)	return;

		int				ii, jj, kk = -1 ,  nWork2 = -1;

		for (ii = m_nLastPeak[1];ii < m_nNoOfPeak[1] - 1; ii++)		{
			int			nWork1 = m_nPeakCount[1][ii] ;
			int			nWorkTime1 = m_nPeakCount[1][ii + 1] - m_nPeakCount[1][ii] ;
			if (nWork1 < m_nPeakCount[0][m_nNoOfPeak[0] - 1]) {
				for (jj = m_nNoOfPeak[0] - 2; jj >= m_nLastPeak[0] ; jj--)				{
					int			nWork0 = m_nPeakCount[0][jj] ;
					int			nWorkTime0 = m_nPeakCount[0][jj + 1] - m_nPeakCount[0][jj] ;

					int			nOffset = nWork1 - nWork0;
					int			jjj;
					if (nWorkTime0 < nWorkTime1)	jjj = nWorkTime0;
					else							jjj = nWorkTime1;
					if (jjj == 0)	continue;
					float fPC;
					if (Math.abs(nWorkTime0 - nWorkTime1) > 30 + jjj)	fPC = 1.0f;
					else 	fPC = (float)Math.abs(nWorkTime0 - nWorkTime1) / jjj;    
					// Pairs a channel-1 peak with the latest channel-0 peak before it that lies
					// within one channel-1 interval and whose interval differs by under 30%; e.g.
					// 160 against 170 gives 0.0625.
					if ((nOffset > 0) && (nOffset < nWorkTime1) && (fPC < 0.3f || m_bNotchFlg)){
						CalcDelayTimeSub(m_nPeakCount[0][jj], m_nPeakCount[0][jj + 1], 
							m_nPeakCount[1][ii], m_nPeakCount[1][ii + 1]	, 0);

						nWork2 = ii;
						kk = jj;
						break;
					}
				}
			}
		}

		// Without a pair, single-channel processing advances only when more than two peaks are
		// pending.
		if ((kk != -1) && (nWork2 != -1)){
			m_nLastPeak[0] = kk + 1;
			m_nLastPeak[1] = nWork2 + 1;
		}
		else
		{
			int		nSetCount = m_nSamplingRate / 40;
			if (!m_bNotchFlg){
				if (m_nNoOfPeak[0] - m_nLastPeak[0] > 2){
					CalcDelayTimeSub(m_nPeakCount[0][m_nLastPeak[0]], m_nPeakCount[0][m_nLastPeak[0] + 1], 
						0, 0, 1);
					m_nLastPeak[0] = m_nLastPeak[0] + 1;
				}
			}
			if (m_nNoOfPeak[1] - m_nLastPeak[1] > 2){
				CalcDelayTimeSub(m_nPeakCount[1][m_nLastPeak[1]], m_nPeakCount[1][m_nLastPeak[1] + 1], 
					0, 0, 2);
				m_nLastPeak[1] = m_nLastPeak[1] + 1;
			}
		}
	}
	
	private float	CalcTimeLag(int	nPeakPos , int nData1, int	nPeakPos2 , int nData2)
	{
			float what1[] =new float[1];
			float what2[] =new float[1];
			float[][] fData = m_fRawData;
			float d1;
			if (1 < m_ma.m_nComKind && m_ma.m_nComKind < 4 && !m_bEnvelopFlg && !m_bLumberFlg){
				if (m_nWaveKind == 1)
					fData = m_fDiffData1;
				else if (m_nWaveKind == 2)
					fData = m_fDiffData2;
			}

			float		ff1 = GetRealPeak(nPeakPos , m_nLastPos , fData[0] , what1);
			d1  = 	GetRealPeak(nPeakPos2 , m_nLastPos , fData[1] , what2) - ff1;
			// Samples to seconds; e.g. 30.4 samples at 200 Hz is 0.152 s.
			d1 = d1 / m_nSamplingRate;
			return d1;
	}

	float GetRealPeak(int	nVer , int	nSize , float[]	pToneData , float what[])
	{
		float gg;

		// Nine samples centred on nVer, indices clamped into the buffer.
		for (int i = 0; i < 9; i++)	{
			int f = nVer - 4 + i;
			if (f < 0) f = 0; else if (f >= nSize) f = nSize - 1;
			m_dX[i] = f;
			m_dY[i] = pToneData[f];
		}

		m_spline.SetSplineTable(9, m_dX, m_dY);
		float max = -10000.0f;
		float	realVer = nVer;
		// About 41 steps of 0.1 within two samples of nVer; returns a fractional index, with the
		// peak value in what[0].
		for (float i = nVer - 2; i <= nVer + 2; i += 0.1f)		{
 			gg = m_spline.GetSpline(i );
			if (max < gg){
				max = gg;
				realVer = i;
			}
		}
		what[0] = max;
		return realVer;
	}
	private void	CheckAutoGain(int	i, int nSt, int nEd)
	{
		float	fMaxVal = 4000;
		float	fMiniVal = 2300;
		if (m_ma.m_nBLEDataBit == 10 && m_ma.m_nComKind == 1){
			fMaxVal = 1000;
			fMiniVal = 600;
		}
		long t = System.currentTimeMillis();

		if (!m_bAutoGainFlg)	return;
		float fl = m_fRawData2[i][nSt];
		int		nMax = nSt;
		for (int ii = nSt ; ii <= nEd; ii++){
			if (fl < m_fRawData2[i][ii]){
				nMax = ii;
				fl = m_fRawData2[i][ii];
			}
		}


		// Gain changes at most once every 4000 ms per channel.
		if (m_lPrevCheckTime[i] + 4000 < t){

			m_lPrevCheckTime[i] = t;
			if (fMaxVal < m_fRawData2[i][nMax])
				GainDown(i);			// 最大値が上限より大きいと入力が大きすぎる可能性
			else if (fl < fMiniVal 
			&& (!m_bEnvelopFlg || m_ma.m_nComKind < 2)){// 最大値が下限未満なら入力が小さすぎる可能性
				GainUp(i);
			}
		}
	}

}
