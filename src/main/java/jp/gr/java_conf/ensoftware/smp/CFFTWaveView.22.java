package jp.gr.java_conf.ensoftware.smp;
import android.util.Log;

/**
 * Per-beat pulse, delay, pulse-wave-velocity and spectrum bookkeeping. Every per-beat array is
 * indexed by m_nNoOfData, which advances only when a beat is accepted at the end of
 * CalcDelayTimeSub.
 */
class CFFTWaveView {
    public int m_nTabIndex;
    int m_nPulseMethod;					//脈拍・呼吸数の計算法
    long m_lLastUpdateTime, m_lLastUpdateTime2;	//最終更新時間

    boolean m_bLumberFlg;
    boolean m_bHartFlg;
    float m_fAB, m_fABAve;
    float[] m_fABArray, m_fABAveArray;
    float m_fBPMSTD, m_fBPMSTDAve, m_fBPMSTDAveSQ;
    float[] m_fBreathBPM, m_fBreathBPMAve;
    float m_fBreathBPMAveValue, m_fBreathBPMValue;
    float[] m_fBreathEnvelop, m_fBreathEnvelopAve;
    float m_fBreathEnvelopAveValue, m_fBreathEnvelopValue;
    float[] m_fDataTime;
    float m_fErrorLevel;
    float[] m_fFFTPulse, m_fFFTPulseRate;
    float[] m_fHFAve;
    float m_fHFAveValue, m_fHFValue;
    float[] m_fLFAve;
    float m_fLFAveValue, m_fLFValue;
    float[] m_fLF_HFAve;
    float m_fLF_HFAveValue, m_fLF_HFValue;
    float[] m_fLLEArray, m_fLLEAveArray;
    float m_fLumberLevel;
    float[] m_fMove;
    float m_fOldResultAve;
    float[] m_fPulseInterval, m_fPulseRate, m_fPulseRateAve;
    float m_fPulseRateAve2;
    float[] m_fRRArray, m_fRRAveArray, m_fRRRArray;
    float m_fSTD;
    long m_lMeasStartTime;
    long[] m_lTime;
    int[][] m_nChPeakPos;
    int m_nNoOfData, m_nNoOfData1, m_nNoOfData2, m_nNoOfData3;
    int[] m_nPeakArray;
    int[] m_nOldCh1;
    MainActivity m_ma;
    PsychoObj m_PsychoObj;
    CalcFFT m_fft;

    //===============================================================================================
    private void CalcDelayTimeSub(int nMS1StartPos1, int nMS1StartPos2, int nMS2StartPos1, int nMS2StartPos2, int nChannel) {
        // Processes one detected peak pair: Pos1 is the current peak and Pos2 the next one.
        // Channel 0 carries both sensors, and channels 1 and 2 carry one each.
        float fDelayTime = 0.0f;
        float fPulseRate = 0.0f;

        m_lLastUpdateTime = m_lLastUpdateTime2 = System.currentTimeMillis();

        // Channel 2 with the lumbar sensor gets its own duplicate-check slot. Every other case
        // shares slot 0.
        int ch_num=0;
        // nChannel is [0-2]
        if (nChannel==2 && m_bLumberFlg == true) {
            ch_num=1;
        }

        // A peak that has not moved past the last one handled for this slot is ignored, so the
        // same beat is never counted twice.
        if (nMS1StartPos1<=m_nOldCh1[ch_num]){
            return;
        }
        else if (nChannel==0){
            CheckAutoGain(0,nMS1StartPos1,nMS1StartPos2);
            CheckAutoGain(1,nMS2StartPos1,nMS2StartPos2);
        }
        else if (nChannel==1){
            CheckAutoGain(0,nMS1StartPos1,nMS1StartPos2);
        }
        else if (nChannel==2){
            CheckAutoGain(1,nMS1StartPos1,nMS1StartPos2);
        }
        m_nOldCh1[ch_num] = nMS1StartPos1;

        boolean bAveFlg = false;
        int nPeakPos1, nPeakPos2;			//各チャンネルのピーク位置
        if(nChannel==0) {
            bAveFlg = false;
            //2チャンネル間の時間差
            fDelayTime = CalcTimeLag(nMS1StartPos1,nMS1StartPos2,nMS2StartPos1,nMS2StartPos2);
            nPeakPos1 = nMS1StartPos1; nPeakPos2 = nMS2StartPos1;

        }
        else{
            bAveFlg = true;
            fDelayTime = m_fOldResultAve;		//遅延時間は前回の平均値を採用
            if(nChannel==1){ nPeakPos1 = nMS1StartPos1; nPeakPos2 = 0; }
            else{ nPeakPos2 = nMS1StartPos1; nPeakPos1 = 0; }
        }

        // Beat interval in samples, turned into seconds below; 240 samples at 240 Hz gives 1.0 s,
        // which is 60 per minute.
        float fTemp = (float)(nMS1StartPos2 - nMS1StartPos1);
        // In this mode channel 0 uses the second sensor's interval, and channel 1 returns here
        // after its auto-gain and duplicate check have already run.
        if( 2 <= m_ma.m_nComKind && m_ma.m_nComKind <= 3 &&
                m_bNotchFlg == true && m_nPulseMethod !=2 ){
            if(nChannel==0)	fTemp = (float)(nMS2StartPos2 - nMS2StartPos1);
            else if(nChannel==1) return;
        }
        fTemp /= (float)m_nSamplingRate;	//サンプリング周波数

        //------------------------ Peak波形時間からの脈拍 -----------------------------------------
        if(fTemp == 0.0f) return;				//0割り回避
        fPulseRate = 60.0f / fTemp;

        //------------------------ FFT脈拍 --------------------------------------------------------
        if(m_nPulseMethod==1){
            CalcFFTPulse();
            if(1 < m_ma.m_nComKind && m_ma.m_nComKind < 4 ){
                if(!m_bLumberFlg){											//腰センサなし
                    if(m_fFFTPulseRate[0]!=0)			fPulseRate = m_fFFTPulseRate[0];
                    else if(m_fFFTPulseRate[1]!=0)		fPulseRate = m_fFFTPulseRate[1];
                }
                else{														//腰センサあり
                    if(nChannel==1 && m_fFFTPulseRate[0]!=0)fPulseRate = m_fFFTPulseRate[0];
                    if(nChannel==2 && m_fFFTPulseRate[1]!=0)fPulseRate = m_fFFTPulseRate[1];
                }
            }
            else{
                if(m_fFFTPulseRate[0]!=0)fPulseRate = m_fFFTPulseRate[0];
            }
        }

        //---------------------------------------------------------------------------------------
        //呼吸の計算
        if(nChannel==2 && m_bLumberFlg==true){
            double fTemp2 = (double)fPulseRate;
            // Breath rates outside 5 to 100 per minute keep the previous breath values. The
            // channel always returns here, so it never fills a beat slot.
            if( fTemp2<5.0 || 100.0<fTemp2){
            }
            else{
                m_fBreathEnvelopValue = CalcBreathEnvelop(nMS1StartPos2, nMS1StartPos1);
                m_fBreathBPMValue = fPulseRate;
            }
            return;
        }
        //---------------------------------------------------------------------------------------

        double fTemp2 = (double)fPulseRate;
        // Pulse rates outside 20 to 400 are dropped before anything is written to the current
        // slot.
        if(fTemp2<20.0 || 400.0<fTemp2) return;

        m_lTime[m_nNoOfData] = m_lMeasStartTime + (long)(m_fDataTime[nMS1StartPos1]*1000.0f);
        m_nChPeakPos[0][m_nNoOfData] = nPeakPos1;
        m_nChPeakPos[1][m_nNoOfData] = nPeakPos2;

        //体動情報の格納
        if( 0<m_nNoOfData && m_bLumberFlg==true && 1 < m_ma.m_nComKind && m_ma.m_nComKind < 4 ){
            // Needs the previous entry's peak position, so the first entry always gets no
            // movement.
            m_fMove[m_nNoOfData] = CheckMoveLevel(m_nChPeakPos[0][m_nNoOfData-1], m_nChPeakPos[0][m_nNoOfData]);
            m_fMoveValue = m_fMove[m_nNoOfData];
        }
        else{
            m_fMove[m_nNoOfData] = 0.0f;
            m_fMoveValue = 0.0f;
        }

        //---------------------------------------------------------------------------------------
        // 各種データの格納
        // Ch3 は時間差
        m_fDelayTimeArray[3][m_nNoOfData] = fDelayTime; m_fDelayTime[3] = fDelayTime;
        //各脈波の脈拍
        m_fPulseRate[m_nNoOfData] = fPulseRate; m_fPulseRateVal = fPulseRate;
        //次の拍動までの時間
        if(0<fPulseRate){ m_fRRArray[m_nNoOfData] = m_fRRRArray[m_nNoOfData] = 60000.0f/fPulseRate;}
        else{ m_fRRRArray[m_nNoOfData] = m_fRRArray[m_nNoOfData] = 0.0f;}
        m_fPulseInterval[m_nNoOfData] = fTemp;
        //脈波速度
        float APWV = 0.0f;
        // A delay of zero or below leaves the velocity at 0 instead of dividing by it.
        if(0<fDelayTime) APWV = m_fLength / fDelayTime / 1000.0f;
        m_fAPWVArray[3][m_nNoOfData] = APWV; m_fAPWV[3] = APWV;
        //平均値の計算(遅延時間)
        m_fOldResultAve = m_fDelayTime_Ave[3];
        if(bAveFlg==false){
            m_fDelayTime_Ave[3] = CalcAve(m_nNoOfData2, m_fDelayTime_Ave[3], m_fDelayTime[3]);
            if(m_fDelayTime_Ave[3]!=0)	m_fAPWV_Ave[3] = m_fLength / m_fDelayTime_Ave[3] / 1000.0f;
            else 						m_fAPWV_Ave[3] = 0.0f;
            m_fSTD = (float)Math.pow((m_fDelayTime_Ave[3] - m_fDelayTime[3]), 2);
            m_fDelayTimeSigmaSq[3] = CalcAve(m_nNoOfData2, m_fDelayTimeSigmaSq[3], m_fSTD);
            //標準偏差とSNRの計算
            if( 0 < m_fDelayTimeSigmaSq[3] ) m_fDelayTimeSigma[3] = (float)Math.sqrt(m_fDelayTimeSigmaSq[3]);
            else								m_fDelayTimeSigma[3] = 0;
            // SNR = 20*log10(delay/sigma); a delay of 0.1 with a sigma of 0.01 gives 20 dB. A
            // ratio that is not positive leaves it at 0.
            m_fSNR[3] = 0;
            if(m_fDelayTimeSigma[3] != 0 ){
                float fRatio = m_fDelayTime[3] / m_fDelayTimeSigma[3];
                if( 0.0f < fRatio)	m_fSNR[3] = (float)( 20.0 * Math.log10(fRatio));
            }
            // Counts only channel-0 beats, which are the ones with a measured delay.
            m_nNoOfData2++;
        }
        m_fDelayTimeArray_Ave[3][m_nNoOfData] = m_fDelayTime_Ave[3];
        m_fAPWVArray_Ave[3][m_nNoOfData] = m_fAPWV_Ave[3];
        m_fDelayTimeSigmaArray[3][m_nNoOfData] = m_fDelayTimeSigma[3];
        m_fSNRArray[3][m_nNoOfData] = m_fSNR[3];
        //平均値の計算(脈拍)
        m_fPulseRateAve[m_nNoOfData] = fPulseRate;
        m_fPulseRateAve[m_nNoOfData] = CalcAve(m_nNoOfData1, m_fPulseRateAve2, m_fPulseRateAve[m_nNoOfData]);
        m_fPulseRateAve2 = m_fPulseRateAve[m_nNoOfData];
        if(	0<m_fPulseRateAve2 ) m_fRRAveArray[m_nNoOfData] = 60000.0f/m_fPulseRateAve2;
        else 					 m_fRRAveArray[m_nNoOfData] = 0;

        //--------- 脈拍の標準偏差の計算 ----------
        m_fBPMSTD = (float)Math.pow(m_fPulseRateAve[m_nNoOfData]-m_fPulseRate[m_nNoOfData],2);
        m_fBPMSTDAveSQ = CalcAve(m_nNoOfData1,m_fBPMSTDAveSQ, m_fBPMSTD);
        if( 0.0 < m_fBPMSTDAveSQ ) m_fBPMSTDAve = (float)Math.sqrt(m_fBPMSTDAveSQ);
        else					   m_fBPMSTDAve = 0;

        //--------- パワースペクトルの計算 ----------
        CalcFFTSpec();
        m_fLFAveValue = m_fLFAve[m_nNoOfData] = CalcAve(m_nNoOfData1,m_fLFAveValue, m_fLFValue);
        m_fHFAveValue = m_fHFAve[m_nNoOfData] = CalcAve(m_nNoOfData1,m_fHFAveValue, m_fHFValue);
        m_fLF_HFAveValue = m_fLF_HFAve[m_nNoOfData] = CalcAve(m_nNoOfData1,m_fLF_HFAveValue, m_fLF_HFValue);
        m_fABAve = CalcAve(m_nNoOfData1, m_fABAve, m_fAB);
        m_fBreathBPMAveValue = m_fBreathBPMAve[m_nNoOfData] = CalcAve(m_nNoOfData1,m_fBreathBPMAveValue, m_fBreathBPM[m_nNoOfData] = m_fBreathBPMValue);
        m_fBreathEnvelopAveValue = m_fBreathEnvelopAve[m_nNoOfData] = CalcAve(m_nNoOfData1,m_fBreathEnvelopAveValue, m_fBreathEnvelop[m_nNoOfData] = m_fBreathEnvelopValue);

        // Counts every beat that passed the rate check, whether or not it is committed below.
        m_nNoOfData1++;

        //---------------------------------------------------------------------------------------
        //脈波速度を求める
        boolean bContinueFlg = false;
        if(1 < m_ma.m_nComKind && m_ma.m_nComKind < 4 && m_bLumberFlg==true){
            SetOldValue();
            CheckThreshold();
            bContinueFlg = true;
        }
        else if(m_nCalcCh==0){
            if(nChannel == 1 || nChannel ==0){
                bContinueFlg = CalcAPWV( nMS1StartPos1, nMS1StartPos2);
            }
            else{
                SetOldValue();
                bContinueFlg = true;
            }
        }
        else{
            if(nChannel == 2 ){
                bContinueFlg = CalcAPWV( nMS1StartPos1, nMS1StartPos2);
            }
            else if(nChannel ==0){
                bContinueFlg = CalcAPWV( nMS2StartPos1, nMS2StartPos2);
            }
            else{
                SetOldValue();
                bContinueFlg = true;
            }
        }
        // A false result leaves the slot uncommitted and m_bHartFlg unchanged.
        if(bContinueFlg==false) return;

        //STD,STD-APWV
        float STDBPM, STDAPWV;
        // The square root of one squared deviation is this beat's absolute deviation from the
        // average.
        if( 0<m_fBPMSTD )	STDBPM = (float)Math.sqrt(m_fBPMSTD);
        else				STDBPM = 0;

        if( 0<m_fSTD )		STDAPWV = (float)Math.sqrt(m_fSTD);
        else				STDAPWV = 0;

        //各種チェック
        if(CheckFloatError(m_fAge[m_nNoOfData],"m_fAge")==false) return;

        //各種オブジェクト計算・加算
        float fErrorLevel = m_fErrorLevel;
        // Widens the outlier bounds by 1000 times for tab 1 with the license flag set.
        if(m_nTabIndex==1 && m_ma.m_bLicenseFlg==true) fErrorLevel = 1000.0f;
        // The first five entries are always kept. After that, both deviations must stay below
        // fErrorLevel times their running sigma, and the delay test is skipped for single-channel
        // calls.
        if( m_nNoOfData<5 ||
                ( ((STDAPWV < m_fDelayTimeSigma[3]*fErrorLevel) || bAveFlg) && (STDBPM < m_fBPMSTDAve*fErrorLevel) ) ){
            if(m_nTabIndex != 8 )	m_PsychoObj.CalcPsychoData(m_nNoOfData);

            m_fLLEArray[m_nNoOfData] = m_PsychoObj.m_fLLEInst;
            m_fABArray[m_nNoOfData]	= m_fAB;
            m_fLLEAveArray[m_nNoOfData] = m_PsychoObj.m_fLLEAve;
            m_fABAveArray[m_nNoOfData] = m_fABAve;

            m_nNoOfData++;
        }
        m_bHartFlg=true;
        //---------------------------------------------------------------------------------------
    }
    //===============================================================================================
    public boolean CheckFloatError(float fData, String strMessage)
    {
        boolean bError = true;
        // Magnitudes above 1e10, or nonzero magnitudes below 1e-10, fail with a log entry. Exact
        // zero passes, and true means the value is acceptable.
        if( fData< -10000000000.0f || 10000000000.0f < fData ) bError = false;
        if( -0.0000000001<fData && fData<0.0000000001 && fData!=0.0f) bError = false;
        if(bError==false)Log.e("Float Error",strMessage);
        return bError;
    }
    //===============================================================================================
    boolean m_bNotchFlg;
    /**
     * Returns 1 if either of the first two raw channels exceeds m_fLumberLevel anywhere in the
     * inclusive range. A reversed range is swapped, and an empty range returns 0.
     */
    public float CheckMoveLevel(int nStart,int nEnd)
    {
        float retFlg=0.0f;
        if( nStart==nEnd ){
            return 0.0f;
        }
        else if( nEnd<nStart ){
            int nTemp = nStart; nStart = nEnd; nEnd = nTemp;
        }

        float fValue1,fValue2;
        for(int x=nStart; x<=nEnd; x++){
            fValue1 = m_fRawData[0][x];
            fValue2 = m_fRawData[1][x];
            if( m_fLumberLevel < fValue1 || m_fLumberLevel < fValue2 ){
                retFlg=1.0f;
                break;
            }
        }
        return retFlg;
    }
    //===============================================================================================
    float m_fRawData[][];
    float m_fPulseRateVal, m_fMoveValue;
    int m_nLastPos;
    int m_nLastPos1, m_nLastPos2;
    private void CalcFFTPulse() {
        int nSize;
        if (m_nPulseMethod!=1) return;

        // The FFT length follows the sampling rate. Rates from 241 to 299 also get 4096.
        if(m_nSamplingRate>=200 && m_nSamplingRate<=240)		nSize = 1024;
        else if(m_nSamplingRate>=300 && m_nSamplingRate<=480)	nSize = 2048;
        else													nSize = 4096;

        CalcFFTPulseSub(0, nSize);
        if(1 < m_ma.m_nComKind && m_ma.m_nComKind < 4){
            CalcFFTPulseSub(1, nSize);
        }
    }

    //===============================================================================================
    float[][]	m_fAPWVArray, m_fAPWVArray_Ave, m_fDelayTimeArray,m_fDelayTimeArray_Ave,m_fDelayTimeSigmaArray,m_fSNRArray;
    float [] m_fAPWV, m_fAPWV_Ave, m_fDelayTime, m_fDelayTime_Ave,m_fDelayTimeSigma,m_fDelayTimeSigmaSq,m_fSNR;

	int m_nSamplingRate, m_nCalcCh ;
    float[] m_fAge;
    float m_fLength;
    private void CalcFFTPulseSub(int nCh, int nSize)
    {
        int nStart = m_nLastPos - nSize;
        float fMaxValue;
        // Zero means no FFT rate was found, and the callers then keep the peak-interval rate.
        m_fFFTPulseRate[0] = m_fFFTPulseRate[1] = 0;
        // At least one second of samples is needed.
        if(m_nLastPos < m_nSamplingRate) return;

        if( m_nLastPos < nSize ){
            // A short record is apodized, centred and zero-padded. For 600 samples in 1024, nStart
            // is 212, data fills 212 to 811 and both ends are zero.
            for (int x=0; x<m_nLastPos; x++) m_fFFTPulse[x] = m_fRawData[nCh][x];
            m_fft.Apodization(m_fFFTPulse, m_nLastPos, 0);
            nStart = ( nSize - m_nLastPos ) / 2;
            // Copies backwards so the overlapping right shift does not overwrite samples it has
            // not moved yet.
            for (int x=m_nLastPos-1; x>=0; x--) m_fFFTPulse[x+nStart] = m_fFFTPulse[x];
            for (int x=0; x<nStart;    x++){ m_fFFTPulse[nSize-1-x] = 0.0f; m_fFFTPulse[x] = 0.0f;}
        }
        else{
            // Otherwise the last nSize samples up to m_nLastPos are used.
            for (int x=0; x < nSize; x++) m_fFFTPulse[x] = m_fRawData[nCh][x+nStart];
        }
        OffsetCorrect(nSize, m_fFFTPulse,true);
        int nSpecPos = m_fft.CalcFFTExe(m_fFFTPulse, nSize, 0 , 8, 1, true);
        // Upper limit of the peak search, rounded to the nearest point.
        int nStartPos2 = (int)(FreqToPoint(16, nSpecPos,m_nSamplingRate) + 0.5);
        int nPeakCnt = 0;
        float fPeakM = 5.0f;
        // The threshold is halved up to five times, 5 down to 0.3125, until more than one peak is
        // found.
        for (int x=0; x<5; x++){
            nPeakCnt = PeakFind(m_fFFTPulse, 0, nStartPos2, 100, m_nPeakArray, fPeakM);
            if( 1 < nPeakCnt ) break;
            else               fPeakM *= 0.5f;
        }
        if( 1 == nPeakCnt){
            int nFftStartPos = m_nPeakArray[0];
        }
        else if( 1 < nPeakCnt ){
            fMaxValue = m_fFFTPulse[m_nPeakArray[0]];
            for (int x=1; x<nPeakCnt; x++){
                if( fMaxValue < m_fFFTPulse[m_nPeakArray[x]] ) fMaxValue = m_fFFTPulse[m_nPeakArray[x]];
            }
            //他のピークの整数倍付近に位置する基本波を探す
            for (int y=0; y<nPeakCnt-1; y++){
                for (int x=y+1; x<nPeakCnt; x++){
                    // Peak y counts as the fundamental if a multiple 2 to 5 of its position lies
                    // within 25% of peak x. For peaks at 10 and 21 the window is 15 to 26, so 10*2
                    // matches.
                    int nLowPos  = (int)(m_nPeakArray[x] * 0.75);
                    int nHighPos = (int)(m_nPeakArray[x] * 1.25);
                    for (int z=2; z<6; z++){
                        if( nLowPos < m_nPeakArray[y]*z && m_nPeakArray[y]*z < nHighPos ){
                            // It must also exceed half of the strongest peak.
                            if( fMaxValue *0.5f < m_fFFTPulse[m_nPeakArray[y]] ) {
                                // Frequency times 60 gives the rate per minute.
                                m_fFFTPulseRate[nCh] = (float)( 60.0 * PointToFreq(m_nPeakArray[y], nSpecPos, m_nSamplingRate) );
                                return;
                            }
                        }
                        else if( nHighPos < m_nPeakArray[y]*z ) break;
                    }
                }
            }
        }
    }
}
