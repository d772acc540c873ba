package jp.gr.java_conf.ensoftware.smp;

class CFFTWaveView {
	MainActivity m_ma;

	int m_nRealAll[];
	float m_fRealSum[];
	float m_fRealOffset[];

	public int m_nTabIndex;							// タブのインデックス

	long[] m_lTime;
	long m_lMeasStartTime;

	float[] m_fDataTime;


	long m_lLastUpdateTime;
	long m_lLastUpdateTime2;			// 無脈用
	long m_lLastPulseLessTime;	// 無脈期間（間隔用）
	boolean m_bPulseLessAlarmFlg;
	boolean m_bPulseLessAlarmFlgOld;
	String m_AlarmString;
	boolean m_bStopAlertFlg;

	int m_nPulseLessTime;
	int m_nPulseLessMethod;

	int m_nLastPos3;
	boolean m_bPulseLessAlarmFlg2;
	int[] m_nLastCalcPos;

	float[][] m_fAPWVArray;
	float[][] m_fDelayTimeArray;
	float[][] m_fDelayTimeArray_Ave;
	float[][] m_fAPWVArray_Ave;
	float[][] m_fDelayTimeSigmaArray;
	float[][] m_fSNRArray;
	int m_nKindOfPWV;
	int[][] m_nChPeakPos;
	float[] m_fLLEArray;
	float[] m_fLLEAveArray;
	float[] m_fABArray;
	float[] m_fABAveArray;
	float[] m_fRRArray;
	float[] m_fRRAveArray;
	float[] m_fRRRArray;
	float[] m_fBreathBPM;
	float[] m_fBreathBPMAve;
	float[] m_fBreathEnvelop;
	float[] m_fBreathEnvelopAve;

	float[] m_fRawAmpArray;

	float[] m_fLFAve;
	float[] m_fHFAve;
	float[] m_fLF_HFAve;
	float[] m_fPulseRate;
	float[] m_fPulseInterval;
	float[] m_fPulseRateAve;
	float[] m_fPW50Array;
	float[] m_fPW50AveArray;
	float[] m_fRAI75Array;
	float[] m_fRAI75AveArray;
	float[] m_fRAIArray;
	float[] m_fRAIAveArray;

	float[] m_fEnvelopSNRArray;
	float[] m_fEnvelop;
	float[] m_fEnvelopAve;

	short[] m_sAA;
	float[] m_fStroke;
	float[] m_fCardiac;
	float[] m_fAge;
	short[] m_sDA;

	float[] m_fAI;

	int m_nNoOfData;
	int m_nNoOfData1;
	int m_nNoOfData2;
	int m_nNoOfData3;

	int m_nMeasMode;

	short[] m_sBA;
	short[] m_sCA;
	float[] m_fB_A;
	float[] m_fD_A;
	float[] m_fC_A;
	float[] m_fE_A;
	float[] m_fD_B;

	short[] m_sEA;

	float[] m_fB_A_Ave;
	float[] m_fD_A_Ave;
	float[] m_fC_A_Ave;
	float[] m_fE_A_Ave;
	float[] m_fD_B_Ave;
	float[] m_fAge_Ave;
	float[] m_fAI_Ave;
	float[] m_fStrokeAve;
	float[] m_fCardiacAve;


	/**
	 * Pads the result arrays with a zero or held record when no pulse arrives for m_nPulseLessTime
	 * seconds. Nothing happens on tab index 1.
	 */
	public void CheckPulse(boolean bInterval){

		if(m_nTabIndex == 1) return;

		// 無脈チェック
		if( bInterval == false ){
			long lTime = System.currentTimeMillis();
			long lTime2 = lTime - m_lLastUpdateTime2;

			// m_nPulseLessTime is in seconds and the gap in milliseconds. For example, 5 gives
			// 5000 ms, so a 6000 ms gap pads a record. Padding happens only in measurement mode 3.
			if( m_nPulseLessTime * 1000 < lTime2 && m_nMeasMode == 3 ){
				// Resetting this stamp makes the next padded record come only after another full
				// m_nPulseLessTime.
				m_lLastUpdateTime2 = lTime;

				// The timestamp goes into slot m_nNoOfData before SetResultZero/SetResultHold
				// advance m_nNoOfData, so it lands on the padded record they write.
				m_lTime[m_nNoOfData] = m_lMeasStartTime + (long)(m_fDataTime[m_nLastCalcPos[0]] * 1000.0);

				// Hold copies from index m_nNoOfData-1, so with no records yet it falls back to
				// zero values.
				if(m_nPulseLessMethod == 0 || m_nNoOfData == 0){
					SetResultZero();
				}else{
					SetResultHold();
				}
			}

			lTime2 = lTime - m_lLastUpdateTime;

			if( m_nPulseLessTime * 1000 < lTime2 ){
				m_bPulseLessAlarmFlg = true;
				m_lLastPulseLessTime = lTime;
			}else{
				m_bPulseLessAlarmFlg = false;
			}

			if( m_bPulseLessAlarmFlg ){
				// The alarm string and m_bPulseLessAlarmFlg2 are set only when the flag turns from
				// false to true, not on every call while pulseless.
				if(m_bPulseLessAlarmFlgOld == false) {
					m_bPulseLessAlarmFlg2 = true;
					m_AlarmString = m_ma.getString(R.string.PulseLessError);
				}
			}
			m_bPulseLessAlarmFlgOld = m_bPulseLessAlarmFlg;

			if( m_bStopAlertFlg ){
				// m_lLastPulseLessTime is refreshed on every pulseless call, so this clears the
				// second flag about 3 s after the pulseless state ends.
				if( lTime-m_lLastPulseLessTime>3000 ) m_bPulseLessAlarmFlg2 = false;
			}
		}else{	// 間隔用

			if(m_nLastPos3 <= 0) return;

			// This uses the data clock (measurement start plus sample time), not the wall clock of
			// the other branch.
			long lTime = m_lMeasStartTime + (long)(m_fDataTime[m_nLastCalcPos[0]] * 1000.0);

			// A previous timestamp at m_nNoOfData-1 is needed, so SetResultHold below always has a
			// record to copy.
			if(m_nNoOfData==0) return;
			long lTime2 = lTime - m_lTime[m_nNoOfData-1];
			if( m_nPulseLessTime * 1000 < lTime2 ){		// 指定時間以上ピークがない場合
				m_lTime[m_nNoOfData] = lTime;
				if(m_nPulseLessMethod == 0){
					SetResultZero();
				}else{
					SetResultHold();
				}
			}
		}
	}

	/**
	 * Writes one all-zero record at index m_nNoOfData and advances it, so every array must have
	 * room for that index.
	 */
	public void SetResultZero(){
		SetZeroValue();		// 0値セット

		m_nChPeakPos[0][m_nNoOfData]		 =
		m_nChPeakPos[1][m_nNoOfData]		 = 0;			// 定期に0にする

		m_fDelayTimeArray[3][m_nNoOfData]	 =
		m_fPulseRate[m_nNoOfData]				 =
		m_fPulseInterval[m_nNoOfData]	 =
		m_fAPWVArray[3][m_nNoOfData] =
		m_fDelayTimeArray_Ave[3][m_nNoOfData] =
		m_fAPWVArray_Ave[3][m_nNoOfData] =
		m_fDelayTimeSigmaArray[3][m_nNoOfData] =
		m_fSNRArray[3][m_nNoOfData] =
		m_fPulseRateAve[m_nNoOfData]	 =
		m_fLFAve[m_nNoOfData]	 =
		m_fHFAve[m_nNoOfData]	 =
		m_fLF_HFAve[m_nNoOfData]	 =
		m_fBreathBPM[m_nNoOfData]			 =
		m_fBreathBPMAve[m_nNoOfData]		 =
		m_fBreathEnvelop[m_nNoOfData]	 =
		m_fBreathEnvelopAve[m_nNoOfData]	 = 0;			// 定期に0にする

		m_sAA[m_nNoOfData]					 			 =
		m_sBA[m_nNoOfData]								 =
		m_sCA[m_nNoOfData]								 =
		m_sDA[m_nNoOfData]								 =
		m_sEA[m_nNoOfData]								 = 0;

		m_fB_A[m_nNoOfData]								 =
		m_fC_A[m_nNoOfData]								 =
		m_fD_A[m_nNoOfData]								 =
		m_fE_A[m_nNoOfData]								 =
		m_fD_B[m_nNoOfData]								 =
		m_fAI[m_nNoOfData] 	 			 =
		m_fEnvelop[m_nNoOfData] 	 	 =
		m_fStroke[m_nNoOfData] 	 	 =
		m_fCardiac[m_nNoOfData] 	 	 =
		m_fAge[m_nNoOfData] 	 	 		 =
		m_fB_A_Ave[m_nNoOfData]			 =
		m_fC_A_Ave[m_nNoOfData]			 =
		m_fD_A_Ave[m_nNoOfData]			 =
		m_fE_A_Ave[m_nNoOfData]			 =
		m_fD_B_Ave[m_nNoOfData]			 =
		m_fAI_Ave[m_nNoOfData] 	 			 =
		m_fAge_Ave[m_nNoOfData] 	 		 =
		m_fEnvelopAve[m_nNoOfData] 	 	 =
		m_fStrokeAve[m_nNoOfData] 	 	 =
		m_fCardiacAve[m_nNoOfData] 	 	 =
		m_fEnvelopSNRArray[m_nNoOfData] 	 =
		m_fDelayTimeArray[0][m_nNoOfData]	 =
		m_fDelayTimeArray[1][m_nNoOfData]	 =
		m_fDelayTimeArray[2][m_nNoOfData]	 =
		m_fRAIArray[m_nNoOfData]		 =
		m_fRAI75Array[m_nNoOfData]		 =
		m_fPW50Array[m_nNoOfData]		 =
		m_fRawAmpArray[m_nNoOfData]	 =
		m_fRRArray[m_nNoOfData]	 = 0;

		m_fABArray[m_nNoOfData] = 0;
		m_fLLEArray[m_nNoOfData] = 0;
		m_fRRAveArray[m_nNoOfData] = 0;
		m_fABAveArray[m_nNoOfData] = 0;
		m_fLLEAveArray[m_nNoOfData] = 0;


		// Runs m_nKindOfPWV-1 times and not at all when m_nKindOfPWV <= 1. Index 3 is zeroed
		// above.
		for(int i=0 ; i < m_nKindOfPWV-1 ; i++){
			m_fAPWVArray[i][m_nNoOfData]	 =
			m_fDelayTimeArray_Ave[i][m_nNoOfData]	 =
			m_fAPWVArray_Ave[i][m_nNoOfData]	 =
			m_fDelayTimeSigmaArray[i][m_nNoOfData]	 =
			m_fSNRArray[i][m_nNoOfData] =
			m_fRAIAveArray[m_nNoOfData] =
			m_fRAI75AveArray[m_nNoOfData] =
			m_fPW50AveArray[m_nNoOfData] = 0;
		}

		m_nNoOfData++;
		// Unlike SetResultHold, a zero record also resets these three counters.
		m_nNoOfData1 = 0;
		m_nNoOfData2 = 0;
		m_nNoOfData3 = 0;
	}

	/**
	 * Repeats the previous record at index m_nNoOfData, but peak positions are still cleared to 0.
	 * Does nothing when there is no previous record.
	 */
	public void SetResultHold(){
		if(m_nNoOfData <= 0) return;

		m_nChPeakPos[0][m_nNoOfData]		 =
		m_nChPeakPos[1][m_nNoOfData]		 = 0;			// 定期に0にする
		m_fPulseRate[m_nNoOfData]				 = m_fPulseRate[m_nNoOfData-1];
		m_fPulseInterval[m_nNoOfData]	 = m_fPulseInterval[m_nNoOfData-1];
		m_fPulseRateAve[m_nNoOfData]	 = m_fPulseRateAve[m_nNoOfData-1];
		m_fLFAve[m_nNoOfData]	 = m_fLFAve[m_nNoOfData-1];
		m_fHFAve[m_nNoOfData]	 = m_fHFAve[m_nNoOfData-1];
		m_fLF_HFAve[m_nNoOfData]	 = m_fLF_HFAve[m_nNoOfData-1];
		m_fBreathBPM[m_nNoOfData]			 = m_fBreathBPM[m_nNoOfData-1];
		m_fBreathBPMAve[m_nNoOfData]		 = m_fBreathBPMAve[m_nNoOfData-1];
		m_fBreathEnvelop[m_nNoOfData]	 = m_fBreathEnvelop[m_nNoOfData-1];
		m_fBreathEnvelopAve[m_nNoOfData]	 = m_fBreathEnvelopAve[m_nNoOfData-1];

		m_sBA[m_nNoOfData] = m_sBA[m_nNoOfData-1];
		m_sCA[m_nNoOfData] = m_sCA[m_nNoOfData-1];
		m_sDA[m_nNoOfData] = m_sDA[m_nNoOfData-1];
		m_sEA[m_nNoOfData] = m_sEA[m_nNoOfData-1];
		m_sAA[m_nNoOfData] = m_sAA[m_nNoOfData-1];
		m_fB_A[m_nNoOfData] = m_fB_A[m_nNoOfData-1];
		m_fC_A[m_nNoOfData] = m_fC_A[m_nNoOfData-1];
		m_fD_A[m_nNoOfData] = m_fD_A[m_nNoOfData-1];
		m_fE_A[m_nNoOfData] = m_fE_A[m_nNoOfData-1];
		m_fD_B[m_nNoOfData] = m_fD_B[m_nNoOfData-1];
		m_fAI[m_nNoOfData] = m_fAI[m_nNoOfData-1];
		m_fEnvelop[m_nNoOfData] = m_fEnvelop[m_nNoOfData-1];
		m_fStroke[m_nNoOfData] = m_fStroke[m_nNoOfData-1];
		m_fCardiac[m_nNoOfData] = m_fCardiac[m_nNoOfData-1];
		m_fAge[m_nNoOfData] = m_fAge[m_nNoOfData-1];
		m_fB_A_Ave[m_nNoOfData] = m_fB_A_Ave[m_nNoOfData-1];
		m_fC_A_Ave[m_nNoOfData] = m_fC_A_Ave[m_nNoOfData-1];
		m_fD_A_Ave[m_nNoOfData] = m_fD_A_Ave[m_nNoOfData-1];
		m_fE_A_Ave[m_nNoOfData] = m_fE_A_Ave[m_nNoOfData-1];
		m_fD_B_Ave[m_nNoOfData] = m_fD_B_Ave[m_nNoOfData-1];
		m_fAI_Ave[m_nNoOfData] = m_fAI_Ave[m_nNoOfData-1];
		m_fAge_Ave[m_nNoOfData] = m_fAge_Ave[m_nNoOfData-1];
		m_fEnvelopAve[m_nNoOfData] = m_fEnvelopAve[m_nNoOfData-1];
		m_fStrokeAve[m_nNoOfData] = m_fStrokeAve[m_nNoOfData-1];
		m_fCardiacAve[m_nNoOfData] = m_fCardiacAve[m_nNoOfData-1];
		m_fEnvelopSNRArray[m_nNoOfData] = m_fEnvelopSNRArray[m_nNoOfData-1];
		m_fDelayTimeArray[0][m_nNoOfData] = m_fDelayTimeArray[0][m_nNoOfData-1];
		m_fDelayTimeArray[1][m_nNoOfData] = m_fDelayTimeArray[1][m_nNoOfData-1];
		m_fDelayTimeArray[2][m_nNoOfData] = m_fDelayTimeArray[2][m_nNoOfData-1];
		m_fRAIArray[m_nNoOfData] = m_fRAIArray[m_nNoOfData-1];
		m_fRAI75Array[m_nNoOfData] = m_fRAI75Array[m_nNoOfData-1];
		m_fPW50Array[m_nNoOfData] = m_fPW50Array[m_nNoOfData-1];
		m_fRawAmpArray[m_nNoOfData] = m_fRawAmpArray[m_nNoOfData-1];
		m_fRRArray[m_nNoOfData] = m_fRRArray[m_nNoOfData-1];

		m_fRRRArray[m_nNoOfData] = m_fRRRArray[m_nNoOfData-1];
		m_fABArray[m_nNoOfData] = m_fABArray[m_nNoOfData-1];
		m_fLLEArray[m_nNoOfData] = m_fLLEArray[m_nNoOfData-1];
		m_fRRAveArray[m_nNoOfData] = m_fRRAveArray[m_nNoOfData-1];
		m_fABAveArray[m_nNoOfData] = m_fABAveArray[m_nNoOfData-1];
		m_fLLEAveArray[m_nNoOfData] = m_fLLEAveArray[m_nNoOfData-1];

		for(int i=0 ; i < m_nKindOfPWV-1 ; i++){
			m_fDelayTimeArray[i][m_nNoOfData] = m_fDelayTimeArray[i][m_nNoOfData-1];
			m_fAPWVArray[i][m_nNoOfData] = m_fAPWVArray[i][m_nNoOfData-1];
			m_fDelayTimeArray_Ave[i][m_nNoOfData] = m_fDelayTimeArray_Ave[i][m_nNoOfData-1];
			m_fAPWVArray_Ave[i][m_nNoOfData] = m_fAPWVArray_Ave[i][m_nNoOfData-1];
			m_fDelayTimeSigmaArray[i][m_nNoOfData] = m_fDelayTimeSigmaArray[i][m_nNoOfData-1];
			m_fSNRArray[i][m_nNoOfData] = m_fSNRArray[i][m_nNoOfData-1];
		}
		m_fRAIAveArray[m_nNoOfData] = m_fRAIAveArray[m_nNoOfData-1];
		m_fRAI75AveArray[m_nNoOfData] = m_fRAI75AveArray[m_nNoOfData-1];
		m_fPW50AveArray[m_nNoOfData] = m_fPW50AveArray[m_nNoOfData-1];
		m_nNoOfData++;
	}

	public void InitOffsetCorrectParam(){
		// Four channels are kept, so nCh passed to OffsetCorrectReal must be 0..3.
		for(int i=0 ; i<4 ; i++){
			m_nRealAll[i] = 0;
			m_fRealSum[i] = 0;
			m_fRealOffset[i] = 0;
		}
	}

	// Subtracts the running mean of the channel from each of the first nColor values
	public void OffsetCorrectReal(int nCh, int nColor, float[] channelReal){
		// channelReal must hold at least nColor values.
		if(nColor == 0) return;

		for(int j=0 ; j < nColor ; j++){
			m_fRealSum[nCh] += channelReal[j];
			++m_nRealAll[nCh];
			// The count is raised before dividing, so it is never 0 here. The mean runs across
			// calls and includes the current value. For example, 10 becomes 0, then 20 gives
			// (10+20)/2 = 15 and becomes 5.
			m_fRealOffset[nCh] = m_fRealSum[nCh] / m_nRealAll[nCh];
			channelReal[j] -= m_fRealOffset[nCh];
		}
	}

}
