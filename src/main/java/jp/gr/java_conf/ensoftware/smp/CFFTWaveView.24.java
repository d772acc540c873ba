package jp.gr.java_conf.ensoftware.smp;

/**
 * Holds per-beat pulse wave analysis results. Per-beat arrays are indexed by m_nNoOfData, and
 * every running average uses m_nNoOfData3 as its count.
 */
class CFFTWaveView
{
	//変数宣言コーナ
	MainActivity m_ma;

	int		m_nCalcCh;			// PWV計算を行うScanData内のChIndex
	int		m_nSamplingRate;	// サンプリング周波数[Hz]
	float	m_fDistance;		// 2点間の距離[cm]
	int m_nKindOfPWV;		// 得られるPWVの個数
	int m_nPulseKind;		// 正か負か

	// 脈波ごとの変数
	float[] m_fRawAmpArray;			// PPGp-p
	float   m_fRawAmpValue;	


	//////////////////////////////
	//// 脈波解析値 /////////////
	/////////////////////////////

	float   m_fEnvelopValue;
	float   m_fStrokeValue;
	float   m_fCardiacValue;
	
	int		m_nAPos;
	
	int		m_nBPos;
	int		m_nCPos;
	int		m_nDPos;
	int		m_nEPos;
	int		m_nAPos2;
	
	short[]	m_sAA;
	short[]	m_sBA;
	short[]	m_sCA;
	short[]	m_sDA;
	short[]	m_sEA;

	float   m_fAVal;
	float   m_fBVal;
	float   m_fCVal;
	float   m_fDVal;
	float   m_fEVal;

	float[] m_fB_A;
	float   m_fB_A_Val;
	float   m_fB_A_Ave2;
	float[] m_fB_A_Ave;
	float[] m_fC_A;
	float   m_fC_A_Val;
	float   m_fC_A_Ave2;
	float[] m_fC_A_Ave;
	float[] m_fD_A;
	float   m_fD_A_Val;
	float   m_fD_A_Ave2;
	float[] m_fD_A_Ave;
	float[] m_fE_A;
	float   m_fE_A_Val;
	float   m_fE_A_Ave2;
	float[] m_fE_A_Ave;
	float[] m_fD_B;
	float   m_fD_B_Val;
	float   m_fD_B_Ave2;
	float[] m_fD_B_Ave;
	
	float[] m_fAI;
	float   m_fAI_Val;
	float   m_fAI_Ave2;
	float[] m_fAI_Ave;

	float[] m_fStroke;		//1回拍出量
	float   m_fStrokeAve2;
	float[] m_fStrokeAve;
	float[] m_fCardiac;	//心拍出量
	float   m_fCardiacAve2;
	float[] m_fCardiacAve;

	float[] m_fAge;
	float   m_fV_Age;
	float   m_fV_Age_Ave2;
	float   m_fConstA;
	float   m_fConstB;
	float   m_fConstC;
	float[] m_fAge_Ave;
	
	float[] m_fEnvelop;
	float   m_fEnvelopAve2;
	float[] m_fEnvelopAve;
	float[] m_fEnvelopSNRArray;
	float   m_fEnvelopSigmaSq;
	float   m_fEnvelopSNR;	

	float[] m_fDelayTime;
	float[] m_fDelayTimeSigma;
	float[] m_fDelayTimeSigmaSq;
	float[] m_fAPWV;
	float[] m_fAPWV_Ave;
	float[] m_fSNR;			// 遅延時間のSNR

	float[] m_fDelayTime_Ave;
	float[][] m_fAPWVArray;
	float[][] m_fAPWVArray_Ave;
	float[][] m_fDelayTimeArray;
	float[][] m_fDelayTimeArray_Ave;
	float[][] m_fDelayTimeSigmaArray;
	float[][] m_fSNRArray;
	float[]     m_fRAIArray;	
	float     m_fRAIValue;
	float	  m_fRAIAveValue;
	float[]     m_fRAIAveArray;
	float[]     m_fRAI75Array;		
	float     m_fRAI75Value;
	float     m_fRAI75AveValue;
	float[]     m_fRAI75AveArray;		
	float[]     m_fPW50Array;		
	float     m_fPW50Value;
	float     m_fPW50AveValue;
	float[]     m_fPW50AveArray;		

	PWVObj		m_PWVObj;

	float[] m_fGainAmp;	// ゲインアンプの値

	float[]		m_fDiffData1[];
	float[]		m_fDiffData2[];
	float[]		m_fDiffData3[];
	float[]		m_fRawData[];
	float[]		m_fRawIntegral[];
	float[]		m_fOffset;

	float[]		m_fMineRawData;

	int m_nLastPos4;

	int m_nNoOfData;
	int m_nNoOfData1;
	int m_nNoOfData2;
	int m_nNoOfData3;			// Ave計算数

	int		m_nGainLevel[];		// ゲインの順位

// ********************************************************************
// * 関数名 : private boolean CalcAPWV(int start,int end)
// * 機能   : 1拍分のデータから波比・AI・見かけ年齢・PWVなどを計算し、
//              それぞれの平均を更新する
// * 引数   : start 拍の開始位置, end 拍の終了位置
// * 戻り値 : ユーザー未選択・A/B波が0・値の異常・PWV計算失敗のときfalse
	private boolean CalcAPWV(int start,int end) {
		float[] tmp = new float[2];
		int i;
		int len = end - start;					// 計算の長さを記録
		if(m_ma.m_nUserIndex < 0) return false;		//　選んでいるユーザーが無いならば何もしない

		// A zero rate is replaced by 200 and kept in the field, so the later divisions by the rate
		// never divide by zero.
		if(m_nSamplingRate == 0) {
			m_nSamplingRate = 200;
		}
		// This must run before the checks below, because it sets m_fAVal to m_fEVal and the A to E
		// positions that the rest of the method reads.
		CalcABCDE(start,end);

		// For example, 160 samples at 200 Hz give 0.8 s, so heartRate is 60 / 0.8 = 75 beats per
		// minute.
		float fPulseTime = (float)len / (float)m_nSamplingRate;		// ここが脈波の1拍の時間[時間単位は秒]

		// This returns before any ratio divides by the A wave.
		if(m_fAVal==0 || m_fBVal == 0) return false;				//AとBが０なら何も計算しない
		

		// ************************************
		// * PWV計算(アドホックはなし）
		if(CheckFloatError(m_fAVal,"m_fAVal") == false)		return false;
		if(CheckFloatError(m_fBVal,"m_fBVal") == false)		return false;
		if(CheckFloatError(m_fCVal,"m_fCVal") == false)		return false;
		if(CheckFloatError(m_fDVal,"m_fDVal") == false)		return false;
		if(CheckFloatError(m_fEVal,"m_fEVal") == false)		return false;

		float heartRate;		// 脈拍
		float fAPWV = (float)0.0;
		float fEnvelop = (float)0.0;
		float fAI = (float)0.0;

		// 拍の時間が0なら何も計算せずに終了
		if(fPulseTime == 0.0 || m_fAVal == 0.0)
			return true;

		heartRate = 60 / fPulseTime;		// 脈拍
		float ArrayPeakA = m_fAVal;
		
		fEnvelop =CalcEnvelop(start,tmp);
		// Offsets of the B to E waves and of the next A wave are measured from A and narrowed to
		// short.
		m_sBA[m_nNoOfData] = (short)(m_nBPos - m_nAPos);
		m_sCA[m_nNoOfData] = (short)(m_nCPos - m_nAPos);
		m_sDA[m_nNoOfData] = (short)(m_nDPos - m_nAPos);
		m_sEA[m_nNoOfData] = (short)(m_nEPos - m_nAPos);
		m_sAA[m_nNoOfData] = (short)(m_nAPos2 - m_nAPos);
		m_fB_A_Val = m_fB_A[m_nNoOfData] = m_fBVal / m_fAVal;		// B波/A波
		m_fC_A_Val = m_fC_A[m_nNoOfData] = m_fCVal / m_fAVal;		// C波/A波
		m_fD_A_Val = m_fD_A[m_nNoOfData] = m_fDVal / m_fAVal;		// D波/A波
		m_fE_A_Val = m_fE_A[m_nNoOfData] = m_fEVal / m_fAVal;		// E波/A波
		m_fD_B[m_nNoOfData] = m_fDVal / m_fBVal;		//D波/B波
		m_fD_B_Val = m_fD_B[m_nNoOfData];		//D波/B波
		// The sign pattern depends on the pulse kind. For kind 0 the result is (B-C-D-E)/A,
		// otherwise (E-B-C-D)/A. With B=0.8, C=0.1, D=0.2, E=0.1 and A=1, kind 0 gives 0.4.
		if(m_nPulseKind == 0) {
			m_fAI_Val = m_fAI[m_nNoOfData] = (m_fBVal + (-1)*m_fCVal + (-1)*m_fDVal + (-1)*m_fEVal)/ArrayPeakA;
		}else {
			m_fAI_Val = m_fAI[m_nNoOfData] = (-1*m_fBVal + (-1)*m_fCVal + (-1)*m_fDVal + m_fEVal)/ArrayPeakA;
		}

		fAI = m_fAI_Val;
		m_fEnvelopValue = m_fEnvelop[m_nNoOfData] = fEnvelop;
		m_fStrokeValue = m_fStroke[m_nNoOfData] = tmp[0];
		m_fCardiacValue = m_fCardiac[m_nNoOfData] = tmp[1];

		// A zero divisor is replaced by 1 and kept in the field.
		if(m_fConstB == (float)0.0) m_fConstB = 1;

		// 見かけ年齢
		m_fV_Age = m_fAge[m_nNoOfData] = (fAI + m_fConstA)/m_fConstB;
		int nAge =  m_ma.m_Data[m_ma.m_nUserIndex].nAge;
		if(nAge != 0) {
			// A stored age of 0 keeps the raw value. Otherwise the value is pulled toward the real
			// age: age 50, ConstC 0.5 and raw 60 give 55.
			m_fV_Age = m_fAge[m_nNoOfData] = nAge + m_fConstC*(m_fV_Age - nAge);
		}

		// The delay time is reset before each PWVCalc call.
		m_PWVObj.m_fDelayTime = 0.1f;

		// ***************************************
		// *  PWV計算内で、近傍のピーク探索の補助をしてもらうために生データなどを入れる
		if(m_PWVObj.PWVCalc(start,end,m_fRawData[m_nCalcCh],m_fDiffData1[m_nCalcCh], m_fDiffData2[m_nCalcCh], m_fDiffData3[m_nCalcCh], m_fRawIntegral[m_nCalcCh],m_nLastPos4, m_nSamplingRate, m_fOffset[m_nCalcCh], heartRate,m_fMineRawData) != 1)
			return false;
		if(CheckFloatError(fAPWV,"m_fPWVPitch")	== false) return false;
		if(CheckFloatError(fAPWV,"m_fPWVPitch2")	== false) return false;
		if(CheckFloatError(fAPWV,"m_fPWVPitch3")	== false) return false;
		if(CheckFloatError(fAPWV,"m_fRAI")	== false) return false;
		if(CheckFloatError(fAPWV,"m_fRAI75")	== false) return false;
		if(CheckFloatError(fAPWV,"m_fPW50")	== false) return false;

		// *******************************
		// * PWVCalcの中の変数を持って来る
		float fPWVPitch = m_PWVObj.m_fPWVPitch;
		float fPWVPitch2 = m_PWVObj.m_fPWVPitch2;
		float fPWVPitch3 = m_PWVObj.m_fPWVPitch3;
		float fRAI = m_PWVObj.m_fRAI;
		float fRAI75 = m_PWVObj.m_fRAI75;
		float fPW50 = m_PWVObj.m_fPW50;
		float fRawAmp = m_PWVObj.m_fRawAmp;

		// *****************************************
		// * Average計算
		m_fB_A_Ave[m_nNoOfData] = m_fB_A_Ave2 = CalcAve(m_nNoOfData3,m_fB_A_Ave2,m_fB_A[m_nNoOfData]);		//平均したB/A波比
		m_fC_A_Ave[m_nNoOfData] = m_fC_A_Ave2 = CalcAve(m_nNoOfData3,m_fC_A_Ave2,m_fC_A[m_nNoOfData]);		//平均したC/A波比
		m_fD_A_Ave[m_nNoOfData] = m_fD_A_Ave2 = CalcAve(m_nNoOfData3,m_fD_A_Ave2,m_fD_A[m_nNoOfData]);		//平均したD/A波比
		m_fE_A_Ave[m_nNoOfData] = m_fE_A_Ave2 = CalcAve(m_nNoOfData3,m_fE_A_Ave2,m_fE_A[m_nNoOfData]);		//平均したE/A波比
		m_fD_B_Ave[m_nNoOfData] = m_fD_B_Ave2 = CalcAve(m_nNoOfData3,m_fD_B_Ave2,m_fD_B[m_nNoOfData]);		//平均したD/B波比
		m_fAI_Ave[m_nNoOfData] = m_fAI_Ave2 = CalcAve(m_nNoOfData3,m_fAI_Ave2,m_fAI[m_nNoOfData]);		// 平均AI
		m_fAge_Ave[m_nNoOfData] = m_fV_Age_Ave2 = CalcAve(m_nNoOfData3,m_fV_Age_Ave2,m_fAge[m_nNoOfData]);		// 血管良年齢血管良年齢の計算
		m_fEnvelopAve[m_nNoOfData] = m_fEnvelopAve2 = CalcAve(m_nNoOfData3,m_fEnvelopAve2,m_fEnvelop[m_nNoOfData]);		//平均包絡線
		m_fStrokeAve[m_nNoOfData] = m_fStrokeAve2 = CalcAve(m_nNoOfData3,m_fStrokeAve2,m_fStroke[m_nNoOfData]);		//平均1回拍出量
		m_fCardiacAve[m_nNoOfData] = m_fCardiacAve2 = CalcAve(m_nNoOfData3,m_fCardiacAve2,m_fCardiac[m_nNoOfData]);		//平均心拍出量


		// **************************************
		// * 包絡線から、SNR計算
		double tmp2 = (m_fEnvelopAve[m_nNoOfData] - m_fEnvelop[m_nNoOfData]);
		// The squared deviation from the running mean is averaged into a variance, and its square
		// root below is the standard deviation.
		float fAveCard =(float)Math.pow(tmp2,2.0);
		m_fEnvelopSigmaSq = CalcAve(m_nNoOfData3,m_fEnvelopSigmaSq,fAveCard);
		float fEnvelope;
		fEnvelope = (float)0.0;
		if(0 < m_fEnvelopSigmaSq) {
			fEnvelope = (float)Math.sqrt(m_fEnvelopSigmaSq);
		}else {
			fEnvelope = 0;
		}
		// The SNR stays 0 when the deviation is 0 or the ratio is not positive, since log10 needs
		// a positive value. Envelope 10 with deviation 1 gives 20 dB.
		float fEnvelopeSNR = m_fEnvelopSNRArray[m_nNoOfData] = 0;
		m_fEnvelopSNR = (float)0.0;
		if(fEnvelope != (float)0.0) {
			tmp2 = m_fEnvelop[m_nNoOfData] / fEnvelope;
			if(0<tmp2) {
				fEnvelopeSNR = m_fEnvelopSNRArray[m_nNoOfData] = (float)(20.0 * (double)Math.log10(tmp2));
				m_fEnvelopSNR = fEnvelopeSNR;
			}
		}

		// ********************************
		// * Average処理のためにArrayにデータを入れる
		m_fDelayTimeArray[0][m_nNoOfData] = fPWVPitch;
		m_fDelayTime[0] = fPWVPitch;
		m_fDelayTimeArray[1][m_nNoOfData] = fPWVPitch2;
		m_fDelayTime[1] = fPWVPitch2;
		m_fDelayTimeArray[2][m_nNoOfData] = fPWVPitch3;
		m_fDelayTime[2] = fPWVPitch3;
		m_fRAIArray[m_nNoOfData] = fRAI;
		m_fRAIValue = fRAI;
		m_fRAI75Array[m_nNoOfData] = fRAI75;
		m_fRAI75Value = fRAI75;
		m_fPW50Array[m_nNoOfData] = fPW50;
		m_fPW50Value = fPW50;

			// 振幅はゲインの違いを補正する
			if(m_fGainAmp[m_nGainLevel[0]] != 0 && m_ma.m_nComKind < 4) {
				// The amplitude is rescaled to gain level 0 only when m_nComKind < 4 and the
				// selected gain is nonzero. Raw 8 with gain[0]=1 and the selected gain 4 gives 2.
				m_fRawAmpValue = m_fRawAmpArray[m_nNoOfData] = fRawAmp * (m_fGainAmp[0] / (float)m_fGainAmp[m_nGainLevel[0]]);
			}else {
				m_fRawAmpValue = m_fRawAmpArray[m_nNoOfData] = fRawAmp;
			}

			for(i=0;i<m_nKindOfPWV-1;i++) {
				// m_fDistance : [cm]
				float fPWVRatio = 0.0f;
				// The first three delay times use twice the distance.
				if(i==0 || i==1 || i==2) {
					fPWVRatio = 2.0f;
				} else {
					fPWVRatio = 1.0f;
				}

				// With 50 cm, ratio 2 and a 0.1 s delay, the result is 2 * 0.5 / 0.1 = 10 m/s.
				m_fAPWV[i] = m_fAPWVArray[i][m_nNoOfData] = (float)(fPWVRatio * m_fDistance * 0.01 / m_fDelayTime[i]); // fPWVRatio * m_fDistance * 0.01 cm => m
				m_fDelayTime_Ave[i] = m_fDelayTimeArray_Ave[i][m_nNoOfData] = CalcAve(m_nNoOfData3,m_fDelayTime_Ave[i],m_fDelayTime[i]);
				// The averaged PWV comes from the averaged delay, not from averaging the per-beat
				// PWVs.
				m_fAPWV_Ave[i] = m_fAPWVArray_Ave[i][m_nNoOfData] = (float)(fPWVRatio * m_fDistance * 0.01 / m_fDelayTime_Ave[i]);

				double fSigma = (m_fDelayTime_Ave[i] - m_fDelayTime[i]);
				float fAveSigma =(float)Math.pow(fSigma,2.0);
				m_fDelayTimeSigmaSq[i] = CalcAve(m_nNoOfData3,m_fDelayTimeSigmaSq[i],fAveSigma);
				float SDelayTimeSigma = 0;
				if(0 < m_fDelayTimeSigmaSq[i]) {
					SDelayTimeSigma = (float)Math.sqrt(m_fDelayTimeSigmaSq[i]);
				}else {
					SDelayTimeSigma = 0;
				}
				m_fDelayTimeSigma[i] = m_fDelayTimeSigmaArray[i][m_nNoOfData] = SDelayTimeSigma;
				m_fSNR[i] = m_fSNRArray[i][m_nNoOfData] = 0;
				if(m_fDelayTimeSigma[i] != 0) {
					tmp2 = m_fDelayTime[i] / (float)m_fDelayTimeSigma[i];
					if(tmp2 != 0) {
						// A delay of 0.1 s with sigma 0.01 gives 20 dB.
						m_fSNR[i] = m_fSNRArray[i][m_nNoOfData] = (float)(20 * Math.log10(tmp2));
					}
				}
			}
		m_fRAIAveValue = m_fRAIAveArray[m_nNoOfData] = CalcAve(m_nNoOfData3,m_fRAIAveValue,m_fRAIValue);
		m_fRAI75AveValue = m_fRAI75AveArray[m_nNoOfData] = CalcAve(m_nNoOfData3,m_fRAI75AveValue,m_fRAI75Value);
		m_fPW50AveValue = m_fPW50AveArray[m_nNoOfData] = CalcAve(m_nNoOfData3,m_fPW50AveValue,m_fPW50Value);
		// ****************************************
		// * 上下限など
		CheckThreshold();

		// The count is raised only after every array slot for this beat is written.
		m_nNoOfData3++;

		return true;
	}

	/**
	 * Searches forward from nFirst over twice the peak width, clipped to the data end. Thresholds
	 * come from the first sample's deviation from the window mean. Returns -1 when nothing is
	 * found, or when the peak lies under rate*60/300 or over rate*3 samples away; at 200 Hz that
	 * range is 40 to 600 samples.
	 */
	public int SearchNextPeak(int nFirst,int nPeakWidth,float[] fArray2,int nDataSize)
	{
		int nIndex = -1;
		float fPeakValue = -10000000000.0f;
		int n = nFirst;
		int nEnd;

		nEnd = n + nPeakWidth*2;		//開始位置からピーク幅の2倍まで拡げる

		if(nDataSize <= nEnd) nEnd = nDataSize-1;
		float fAverage = 0;

		// nEnd becomes the sample count. nFirst 100, width 50 and size 1000 give 101 samples.
		nEnd = nEnd - n + 1;
		int i;
		for(i=n;i<=n + nEnd-1;i++) {
			fAverage += fArray2[i];
		}
		fAverage = fAverage / nEnd;		//平均値を求める

		boolean bMax = false;

		float fPeakStart = (fArray2[n] - fAverage)*0.7f;			// ピーク取り始め判定の値
		float fPeakEnd = (fArray2[n] - fAverage)*0.3f;
		float fTmp;
		// 一度下限を下回った後に上限を超えた最大値をピークとし、再び下限を下回ったら終了
		for(i=n;i<=n + nEnd-1;i++) {
			fTmp = (fArray2[i] - fAverage);
			if(bMax && fPeakValue < fTmp && fPeakStart < fTmp) {
				nIndex = i;
				fPeakValue = fTmp;
			}else if(fTmp < fPeakEnd) {
				if(nIndex != -1) {
					break;
				}
				bMax = true;
			}
		}

		if(nIndex != -1) {
				if( (nIndex - n) < (m_nSamplingRate*60/300) || (m_nSamplingRate*3) < (nIndex - n)) nIndex = -1;
		}
		return nIndex;
	}

	/**
	 * Searches 0.8 times the peak width on each side of nFirst, clipped to the data. Width 50 and
	 * nFirst 100 give samples 60 to 140.
	 */
	public int SearchNearPeak(int nFirst,int nPeakWidth,float[] fArray2,int nDataSize)
	{
		int nIndex = -1;
		int nWidth = (int)(nPeakWidth * 0.8);
		int n = nFirst - nWidth;		// 開始位置の前後にピーク幅の0.8倍ずつ拡げる
		if(n<0) n=0;
		int nEnd;

		nEnd = nFirst + nWidth;
		if(nDataSize <= nEnd) nEnd = nDataSize-1;
		float fAverage = 0;

		int i;
		nEnd = nEnd - n + 1;
		for(i=n;i<=n + nEnd-1;i++) {
			fAverage += fArray2[i];
		}
		fAverage = fAverage / (float)nEnd;		//平均値を求める
		float fMaxValue = fArray2[n] - fAverage;			//最大値を取得する
		int nMaxIndex = n;
		for(i=n;i<=n + nEnd-1;i++) {
			if(fMaxValue < fArray2[i] - fAverage) {
				fMaxValue = fArray2[i] - fAverage;
				nMaxIndex = i;
			}
		}

		boolean bMax = false;

		// These thresholds come from the window maximum, not from the first sample.
		float fPeakStart = fMaxValue*0.7f;			// ピーク取り始め判定の値
		float fPeakEnd = fMaxValue*0.3f;
		float fTmp,fPeakValue;

		fPeakValue = -10000000000.0f;
		// 一度下限を下回った後に上限を超えた最大値をピークとし、再び下限を下回ったら終了
		for(i=n;i<=n + nEnd-1;i++) {
			fTmp = (fArray2[i] - fAverage);
			if(bMax && fPeakValue < fTmp && fPeakStart < fTmp) {
				nIndex = i;
				fPeakValue = fTmp;
			}else if(fTmp < fPeakEnd) {
				if(nIndex != -1) {
					break;
				}
				bMax = true;
			}
		}

		// If the dip-then-rise pattern is never seen, the window maximum is returned, so the
		// result is never -1.
		if(nIndex == -1) nIndex = nMaxIndex;

		return nIndex;
	}

}
