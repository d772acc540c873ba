package jp.gr.java_conf.ensoftware.smp;

/**
 *  脈波表示クラス
 *
 */
class CFFTWaveView {
	int[] m_sx;
	int[] m_ex;
	double[] m_ax;
	double[] m_bx;

	// 加速度脈波解析値
	float m_fAVal, m_fBVal, m_fCVal, m_fDVal, m_fEVal;		// A、B、C、D、E値
	float[] m_fB_A;											// １波形毎のB/A値
	float[] m_fC_A;											// １波形毎のC/A値
	float[] m_fD_A;											// １波形毎のD/A値
	float[] m_fE_A;											// １波形毎のE/A値
	float[] m_fD_B;											// １波形毎のD/B値
	
	// 加速度脈波解析値（平均値）
	float m_fB_A_Val, m_fB_A_Val_Tab2;
	float m_fC_A_Val, m_fC_A_Val_Tab2;
	float m_fD_A_Val, m_fD_A_Val_Tab2;
	float m_fE_A_Val, m_fE_A_Val_Tab2;
	float m_fD_B_Val, m_fD_B_Val_Tab2;

	float[] m_fAI;											// １波形毎のAI値
	float[] m_fAge;											// １波形毎の血管年齢値

	float m_fAI_Val, m_fAI_Val_Tab2, m_fV_Age, m_fV_Age_Tab2;				// 平均AI値、血管年齢
	float m_fPulseRateVal, m_fPulseRateVal_Tab2;							// 脈拍
	float m_fPulseRateAve2;								// 1脈の間隔平均値
	float m_fEnvelopValue, m_fLFValue, m_fHFValue, m_fLF_HFValue;
	float m_fBRValue;
	float m_fRAIValue;
	float m_fRAI75Value;
	float m_fPW50Value;
	float m_fRawAmpValue;
	float m_fLLEValue;
	float m_fNewABValue;
	float m_fTonusValue;
	float m_fEnvelopSNR;								// 包絡線カーブのSNR

	float m_fEnvelop_Tab2, m_fLF_Tab2, m_fHF_Tab2, m_fLF_HF_Tab2;
	float m_fRAITab2;
	float m_fRAI75Tab2;
	float m_fPW50Tab2;
	float m_fRawAmpTab2;
	float m_fEnvelopSNR_Tab2;							// 包絡線カーブのSNR

	float[] m_fDelayTime;								// 伝達時間
	float[] m_fAPWV;									// １脈の脈波伝播速度
	float[] m_fSNR;										// １脈のSNR

	float[] m_fDelayTime_Tab2;							// タブ２用の伝達時間
	float[] m_fAPWV_Tab2;
	float[] m_fSNR_Tab2;

	float[] m_fDelayTimeSigma_Tab2;						// 伝達時間の標準偏差（タブ２用）
	float[] m_fDelayTimeSigma;							// 伝達時間の標準偏差

	int m_nPulseKind;
	int m_nNoOfData;									// データ最大数
	int m_nNoOfAnalyze;									// チェック部分の１画面の表示数
	int m_nCursolPos;									// カーソルの位置
	int m_nSelectPeak;									// カーソルが掴んでいる位置
	int m_nMarginAnalyzeWave;							// カフ脈波波形の解析用のマージン

	int m_nSamplingRate;								// サンプリングレート
	int m_nCalcCh;										// 解析に使用するチャンネル
	int m_nKindOfPWV;									// 脈波伝播速度の種類数
	float[] m_fPulseRateH;								// 脈拍
	float[][] m_fDelayTimeArrayH;						// 履歴格納用構造体
	float[][] m_fDelayTimeSigmaArrayH;					// 履歴格納用構造体
	float[][] m_fAPWVArrayH;							// 履歴格納用構造体
	float[][] m_fSNRArrayH;								// 履歴格納用構造体

	float m_fConstA;									// 血管年齢計算定数
	float m_fConstB;
	float m_fConstC;

	float[] m_fB_AH;									// 履歴格納用構造体
	float[] m_fC_AH;
	float[] m_fD_AH;
	float[] m_fE_AH;
	float[] m_fD_BH;
	float[] m_fAIH;
	float[] m_fAgeH;
	float[] m_fEnve_H;									// 履歴格納用構造体
	float[] m_fEnveSNR_H;
	float[] m_fLF_H;
	float[] m_fHF_H;
	float[] m_fLF_HF_H;
	float[] m_fRAI_H;
	float[] m_fRAI75_H;
	float[] m_fPW50_H;
	float[] m_fBR_H;
	float[] m_fRawAmp_H;
	float[] m_fLLE_H;
	float[] m_fNewAB_H;
	float[] m_fTonus_H;
	long[]   m_lTimeH;
	float[] m_fAB_H;
	int[] m_nGainLevelH;
	String[] m_Comment_H;

	// 波形データ
	float[][] m_fRawData;
	
	boolean[] m_bSelectFlg;

	boolean m_bSelectPeakFlg;
	float m_fBPos, m_fCPos, m_fDPos, m_fEPos, m_fFPos;	// マウスタッチ位置(0.0-1.0)
	float m_fBPos_Tab2, m_fCPos_Tab2, m_fDPos_Tab2, m_fEPos_Tab2, m_fFPos_Tab2;	// マウスタッチ位置(0.0-1.0)

	MainActivity m_ma;
	float m_zex1;				// マウスの一つ前のex
	int[][] m_nChPeakPos;		// ピーク位置

	int m_nBPos, m_nCPos, m_nDPos, m_nEPos, m_nAPos, m_nAPos2;	// B、C、D、E、A位置のサンプルデータ
	int m_nLastPos;
	short[] m_sBA;
	short[] m_sCA;
	short[] m_sDA;
	short[] m_sEA;
	short[] m_sAA;

	// 履歴位置インデックスを入れ替える
	public void SwapHistoryDataIndex(int nIndex1, int nIndex2) {
		int nGain;
		nGain = m_nGainLevelH[nIndex1];
		m_nGainLevelH[nIndex1] = m_nGainLevelH[nIndex2];
		m_nGainLevelH[nIndex2] = nGain;

		long lTime;
		lTime = m_lTimeH[nIndex1];
		m_lTimeH[nIndex1] = m_lTimeH[nIndex2];
		m_lTimeH[nIndex2] = lTime;

		float fPulse;
		fPulse = m_fPulseRateH[nIndex1];
		m_fPulseRateH[nIndex1] = m_fPulseRateH[nIndex2];
		m_fPulseRateH[nIndex2] = fPulse;

		fPulse = m_fB_AH[nIndex1];
		m_fB_AH[nIndex1] = m_fB_AH[nIndex2];
		m_fB_AH[nIndex2] = fPulse;
		fPulse = m_fC_AH[nIndex1];
		m_fC_AH[nIndex1] = m_fC_AH[nIndex2];
		m_fC_AH[nIndex2] = fPulse;
		fPulse = m_fD_AH[nIndex1];
		m_fD_AH[nIndex1] = m_fD_AH[nIndex2];
		m_fD_AH[nIndex2] = fPulse;
		fPulse = m_fE_AH[nIndex1];
		m_fE_AH[nIndex1] = m_fE_AH[nIndex2];
		m_fE_AH[nIndex2] = fPulse;
		fPulse = m_fD_BH[nIndex1];
		m_fD_BH[nIndex1] = m_fD_BH[nIndex2];
		m_fD_BH[nIndex2] = fPulse;
		fPulse = m_fAIH[nIndex1];
		m_fAIH[nIndex1] = m_fAIH[nIndex2];
		m_fAIH[nIndex2] = fPulse;
		fPulse = m_fAgeH[nIndex1];
		m_fAgeH[nIndex1] = m_fAgeH[nIndex2];
		m_fAgeH[nIndex2] = fPulse;

		float fTime;
		// PWV history is indexed [kind][record], so each kind is swapped separately.
		for (int ii=0; ii<m_nKindOfPWV; ii++){
			fTime = m_fDelayTimeArrayH[ii][nIndex1];
			m_fDelayTimeArrayH[ii][nIndex1] = m_fDelayTimeArrayH[ii][nIndex2];
			m_fDelayTimeArrayH[ii][nIndex2] = fTime;

			fTime = m_fDelayTimeSigmaArrayH[ii][nIndex1];
			m_fDelayTimeSigmaArrayH[ii][nIndex1] = m_fDelayTimeSigmaArrayH[ii][nIndex2];
			m_fDelayTimeSigmaArrayH[ii][nIndex2] = fTime;

			fTime = m_fAPWVArrayH[ii][nIndex1];
			m_fAPWVArrayH[ii][nIndex1] = m_fAPWVArrayH[ii][nIndex2];
			m_fAPWVArrayH[ii][nIndex2] = fTime;

			fTime = m_fSNRArrayH[ii][nIndex1];
			m_fSNRArrayH[ii][nIndex1] = m_fSNRArrayH[ii][nIndex2];
			m_fSNRArrayH[ii][nIndex2] = fTime;
		}

		fPulse = m_fEnve_H[nIndex1];
		m_fEnve_H[nIndex1] = m_fEnve_H[nIndex2];
		m_fEnve_H[nIndex2] = fPulse;
		fPulse = m_fEnveSNR_H[nIndex1];
		m_fEnveSNR_H[nIndex1] = m_fEnveSNR_H[nIndex2];
		m_fEnveSNR_H[nIndex2] = fPulse;
		fPulse = m_fLF_H[nIndex1];
		m_fLF_H[nIndex1] = m_fLF_H[nIndex2];
		m_fLF_H[nIndex2] = fPulse;
		fPulse = m_fHF_H[nIndex1];
		m_fHF_H[nIndex1] = m_fHF_H[nIndex2];
		m_fHF_H[nIndex2] = fPulse;
		fPulse = m_fLF_HF_H[nIndex1];
		m_fLF_HF_H[nIndex1] = m_fLF_HF_H[nIndex2];
		m_fLF_HF_H[nIndex2] = fPulse;
		fPulse = m_fRAI_H[nIndex1];
		m_fRAI_H[nIndex1] = m_fRAI_H[nIndex2];
		m_fRAI_H[nIndex2] = fPulse;
		fPulse = m_fRAI75_H[nIndex1];
		m_fRAI75_H[nIndex1] = m_fRAI75_H[nIndex2];
		m_fRAI75_H[nIndex2] = fPulse;
		fPulse = m_fPW50_H[nIndex1];
		m_fPW50_H[nIndex1] = m_fPW50_H[nIndex2];
		m_fPW50_H[nIndex2] = fPulse;
		fPulse = m_fBR_H[nIndex1];
		m_fBR_H[nIndex1] = m_fBR_H[nIndex2];
		m_fBR_H[nIndex2] = fPulse;
		fPulse = m_fRawAmp_H[nIndex1];
		m_fRawAmp_H[nIndex1] = m_fRawAmp_H[nIndex2];
		m_fRawAmp_H[nIndex2] = fPulse;
		fPulse = m_fAB_H[nIndex1];
		m_fAB_H[nIndex1] = m_fAB_H[nIndex2];
		m_fAB_H[nIndex2] = fPulse;

		fPulse = m_fLLE_H[nIndex1];
		m_fLLE_H[nIndex1] = m_fLLE_H[nIndex2];
		m_fLLE_H[nIndex2] = fPulse;

		fPulse = m_fNewAB_H[nIndex1];
		m_fNewAB_H[nIndex1] = m_fNewAB_H[nIndex2];
		m_fNewAB_H[nIndex2] = fPulse;

		fPulse = m_fTonus_H[nIndex1];
		m_fTonus_H[nIndex1] = m_fTonus_H[nIndex2];
		m_fTonus_H[nIndex2] = fPulse;

		String sComment;
		sComment = m_Comment_H[nIndex1];
		m_Comment_H[nIndex1] = m_Comment_H[nIndex2];
		m_Comment_H[nIndex2] = sComment;
	}
	
	// 履歴データからタブ１などの一時パラメータにセットする
	public void SetHistoryDataIndex(int nHistoryDataIndex){
		// A negative index leaves the current values untouched. The upper bound is not checked, so
		// an index past the history length throws.
		if (nHistoryDataIndex < 0)
			return;
		
		// Moves the cursor as well, so the loaded record and the cursor stay in step.
		m_nCursolPos = nHistoryDataIndex;
		m_fPulseRateVal = m_fPulseRateH[m_nCursolPos];	// 脈拍
		m_fB_A_Val = m_fB_AH[m_nCursolPos]; 
		m_fC_A_Val = m_fC_AH[m_nCursolPos]; 
		m_fD_A_Val = m_fD_AH[m_nCursolPos]; 
		m_fE_A_Val = m_fE_AH[m_nCursolPos]; 
		m_fD_B_Val = m_fD_BH[m_nCursolPos];
		m_fAI_Val = m_fAIH[m_nCursolPos]; 	// 平均AI値
		m_fV_Age = m_fAgeH[m_nCursolPos]; 	// 血管年齢
		for (int ii=0; ii<m_nKindOfPWV; ii++){
			m_fDelayTime[ii] = m_fDelayTimeArrayH[ii][m_nCursolPos];
			m_fDelayTimeSigma[ii] = m_fDelayTimeSigmaArrayH[ii][m_nCursolPos];
			m_fAPWV[ii] = m_fAPWVArrayH[ii][m_nCursolPos];
			m_fSNR[ii] = m_fSNRArrayH[ii][m_nCursolPos];
		}
		m_fEnvelopValue = m_fEnve_H[m_nCursolPos]; 
		m_fEnvelopSNR = m_fEnveSNR_H[m_nCursolPos];			// 包絡線カーブのSNR
		m_fLFValue = m_fLF_H[m_nCursolPos]; 
		m_fHFValue = m_fHF_H[m_nCursolPos];
		m_fLF_HFValue = m_fLF_HF_H[m_nCursolPos];
		m_fRAIValue = m_fRAI_H[m_nCursolPos]; 
		m_fRAI75Value = m_fRAI75_H[m_nCursolPos]; 
		m_fPW50Value = m_fPW50_H[m_nCursolPos]; 
		m_fBRValue = m_fBR_H[m_nCursolPos];
		m_fRawAmpValue = m_fRawAmp_H[m_nCursolPos];

		m_fLLEValue = m_fLLE_H[m_nCursolPos];
		m_fNewABValue = m_fNewAB_H[m_nCursolPos];
		m_fTonusValue = m_fTonus_H[m_nCursolPos];
	}
	
	// 心拍をマウスでタッチ＆移動したとき、心拍の位置からパラメータを再計算する
	public void onActionMove2() {
		// 心拍波形を掴んでいる場合は以下を処理
		if(m_bSelectPeakFlg){
			// m_ax[0] and m_nNoOfAnalyze are divisors below. Nothing is recomputed while the bar
			// is hidden.
			if(m_ax[0] != 0 && m_nNoOfAnalyze != 0 && !m_ma.m_bHideBarFlg){
				double bufex1 = m_zex1;
				// Clamps the touch x into the drawn range [m_sx[0], m_ex[0]].
				if (m_zex1 < m_sx[0]) {
					bufex1 = m_sx[0];
				}
				double bufex2 = bufex1;
				if (m_ex[0] < bufex1) {
					bufex2 = m_ex[0];
				}
				// Inverts the screen mapping x = ax * sample + bx, then turns the sample index
				// past the margin into a fraction of the analysed window.
				double bufdt = (bufex2 - m_bx[0]) / m_ax[0];
				bufdt = (bufdt - m_nMarginAnalyzeWave) / (double)m_nNoOfAnalyze;
				if (bufdt < 0) {
					bufdt = 0;
				}
				if (1 < bufdt) {
					bufdt = 1;
				}

				// カーソル位置を移動する
				if (m_nSelectPeak == 1){
					m_fBPos = (float)bufdt;
				}else if (m_nSelectPeak == 2){
					m_fCPos = (float)bufdt;
				}else if (m_nSelectPeak == 3){
					m_fDPos = (float)bufdt;
				}else if (m_nSelectPeak == 4){
					m_fEPos = (float)bufdt;
				}else if (m_nSelectPeak == 5){
					m_fFPos = (float)bufdt;
				}else if (m_nSelectPeak == 0)
					return;
				
				// Positions are copied to Tab2 before the values are recomputed, and the delay
				// times follow.
				CopyPeakPos();
				// カーソル位置からタブ２への各パラメータの再計算
				CalcEachValu();	
				CalcDelayTimeAve(false);
				
				// タブ３もすぐに変更されるようにタブ３画面の更新
				GlobalVariable.m_t3.m_DrawView.invalidate();
			}
		}
	}

	// マウスでタッチ＆移動したとき、タブ２表示時はタブ２の各パラメータ値も更新するために
	// 位置パラメータをWaveViewからタブ２にコピーする
	public void CopyPeakPos(){
		m_fBPos_Tab2 = m_fBPos;
		m_fCPos_Tab2 = m_fCPos;
		m_fDPos_Tab2 = m_fDPos;
		m_fEPos_Tab2 = m_fEPos;
		m_fFPos_Tab2 = m_fFPos;
	}

	// カーソル位置からタブ２への各パラメータの再計算
	public void CalcEachValu()
	{
		float[] work = new float[8];
		int nNum = 0;
		
		int nLast = m_nNoOfData -2;
		// 心拍時のカウント分
		int m_nMaxHeartVal = m_nSamplingRate * 3;
		// Below 10 the interval average is treated as unset and a 3-second window is used.
		// Otherwise one beat is 60 * rate / bpm samples, e.g. 1000 Hz at 75 bpm gives 800.
		if (10 < m_fPulseRateAve2)
			m_nMaxHeartVal = (int)(60.0F * m_nSamplingRate / m_fPulseRateAve2);
		
		// Runs to m_nNoOfData - 2 inclusive, so m_nNoOfData - 1 beats are processed. Each beat
		// needs the following peak to close it.
		for (int ii=0; ii<=nLast; ii++){		// 心拍数分の処理
			// 血管年齢計算用の各パラメータを１波形毎求める
			// マウスで選択した脈波の場合は、その脈波に最も近いピーク位置を取得
			int nAPos = SearchNearPeak(m_nChPeakPos[m_nCalcCh][ii], m_nMaxHeartVal, m_fRawData[m_nCalcCh], m_nLastPos);
			// 次の脈を探す
			int nNextPos = SearchNextPeak(nAPos, m_nMaxHeartVal, m_fRawData[m_nCalcCh], m_nLastPos);			
			// A beat with no following peak keeps whatever values its arrays held before.
			if (nNextPos != -1){
				CalcABCDE(nAPos, nNextPos);
				// Offsets are stored as 16-bit values, so a distance above 32767 samples wraps.
				m_sBA[ii] = (short)(m_nBPos -m_nAPos);
				m_sCA[ii] = (short)(m_nCPos -m_nAPos);
				m_sDA[ii] = (short)(m_nDPos -m_nAPos);
				m_sEA[ii] = (short)(m_nEPos -m_nAPos);
				m_sAA[ii] = (short)(m_nAPos2 -m_nAPos);
			
				// These are aliases of the field arrays, not copies, so the writes below land in
				// the per-beat fields.
				float[] bufB_A = m_fB_A;
				float[] bufC_A = m_fC_A;
				float[] bufD_A = m_fD_A;
				float[] bufE_A = m_fE_A;
				float[] bufD_B = m_fD_B;
				float[] bufAI = m_fAI;
				float[] bufAge = m_fAge;
				
				// Zeroing first means a beat with A or B equal to 0 reports 0 instead of a stale
				// value.
				bufB_A[ii] = bufC_A[ii] = bufD_A[ii] = bufE_A[ii] = bufD_B[ii] = bufAI[ii] = bufAge[ii] = 0;

				if (m_fAVal != 0){
					bufB_A[ii] = m_fBVal / m_fAVal;		//  B / A
					bufC_A[ii] = m_fCVal / m_fAVal;		//  C / A		
					bufD_A[ii] =  m_fDVal / m_fAVal;	//  D / A
					bufE_A[ii] =  m_fEVal / m_fAVal;	//  E / A
				}
				if (m_fBVal != 0)
					bufD_B[ii] = m_fDVal / m_fBVal;	//  D / B
				
				// 脈波の種類によりB、Eの符号を反転する
				float a, b, c, d;
				// Kind 0 gives (B - C - D - E) / A; any other kind gives (-B - C - D + E) / A.
				if (m_nPulseKind == 0){ 
					a = 1; b = -1; c = -1; d = -1;  
				}else{
					a = -1; b = -1; c = -1; d = 1;  
				}
						
				// AI index
				if (m_fAVal != 0){
					bufAI[ii] = (a*m_fBVal + b*m_fCVal + c*m_fDVal + d*m_fEVal) / m_fAVal;
					
					// 血管年齢計算
					if (m_fConstB == 0)
						m_fConstB = 1.0F;

					bufAge[ii] = (bufAI[ii] + m_fConstA) / m_fConstB;	
					int nOldAge = m_ma.m_Data[m_ma.m_nUserIndex].nAge;
					// An age of 0 means none is recorded. Otherwise the estimate is pulled toward
					// the recorded age by m_fConstC; a value of 1 leaves it unchanged.
					if (nOldAge != 0){
						bufAge[ii] = (bufAge[ii] - (float)nOldAge) * m_fConstC + (float)nOldAge;
					}
				}

				// Only selected beats with non-zero A and B enter the averages. Any other beat
				// still gets its per-beat values.
				if (m_bSelectFlg[ii] == true){
					if (m_fAVal != 0 && m_fBVal != 0){
						work[0] += bufB_A[ii]; work[1] += bufC_A[ii]; work[2] += bufD_A[ii];
						work[3] += bufE_A[ii]; work[4] += bufD_B[ii]; work[5] += bufAI[ii];
						work[6] += bufAge[ii]; work[7] += m_sAA[ii];

						nNum++;
					}
				}
			}
		}
		if (nNum > 0){
			m_fB_A_Val_Tab2 = work[0] / nNum;		// B / A
			m_fC_A_Val_Tab2 = work[1] / nNum;		// C / A	
			m_fD_A_Val_Tab2 = work[2] / nNum;		// D / A
			m_fE_A_Val_Tab2 = work[3] / nNum;		// E / A
			m_fD_B_Val_Tab2 = work[4] / nNum;		// D / B
			m_fAI_Val_Tab2 = work[5] / nNum;
			m_fV_Age_Tab2 = work[6] / nNum;
			m_fPulseRateVal_Tab2 = m_fPulseRateAve2;
			if (m_nSamplingRate > 0){
				// 脈拍はＡ点間の時間平均値から算出する
				float avePulse = work[7] / (m_nSamplingRate * nNum);
				if (0 < avePulse)
					m_fPulseRateVal_Tab2 = 60 / avePulse;
			}
		}else{
			// With no usable beat, every Tab2 value is cleared rather than left from the previous
			// cursor position.
			ResetTab2Val();
		}
	}
	
	// タブ２の表示値をリセットする
	public void ResetTab2Val()
	{
		m_fV_Age_Tab2 = m_fAI_Val_Tab2 = m_fD_B_Val_Tab2 = m_fE_A_Val_Tab2 = m_fD_A_Val_Tab2 = 0;
		m_fC_A_Val_Tab2= m_fB_A_Val_Tab2= m_fPulseRateVal_Tab2 = 0;
		m_fLF_HF_Tab2 = m_fHF_Tab2 = m_fLF_Tab2 = 0;
		m_fEnvelopSNR_Tab2 = m_fEnvelop_Tab2= 0;
		m_fRawAmpTab2 = 0;
		m_fPW50Tab2 = m_fRAI75Tab2 = m_fRAITab2 = 0;
		// Only the first m_nKindOfPWV entries of each per-kind array are cleared.
		for (int ii=0; ii<m_nKindOfPWV; ii++){
			m_fSNR_Tab2[ii] = 0;				// カフ脈波のSNR
			m_fAPWV_Tab2[ii] = 0;
			m_fDelayTimeSigma_Tab2[ii] = 0;		// 伝達時間のばらつき
			m_fDelayTime_Tab2[ii] = 0;
		}
	}

};
