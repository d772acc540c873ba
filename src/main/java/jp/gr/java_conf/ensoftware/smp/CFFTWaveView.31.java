package jp.gr.java_conf.ensoftware.smp;

class CFFTWaveView {
    PsychoObj  m_PsychoObj;

    float[][]     m_fBreathFFT;              //FFT 呼吸
    float[][]     m_fBreathFFTAve;         //FFT 呼吸
    int[][]       m_nBreathPeakPos;          //
    int[]         m_nBreathRateMaxPoint;                //
    int           m_nBreathPeakSearchFlg;                      //
    float[]       m_fBreathRateFFT;                   //
    float[]       m_fBreathRateSF;                   //
    int[]         m_nBreathFFTPoint;                     //
    int[]         m_nNoOfBreathFFTPoint;                 //

    float[]       m_fConst_AB_A;                           //
    float[]       m_fConst_AB_B;                            //

    boolean[]     m_bSelectFlg;      //選択フラグ
    float[]       m_fDataTime;       //時間データ
    boolean       m_bDrawFlg ;         //リドローフラグ
    float         m_fDspRawData ;           //表示データ範囲
    float         m_fDspRawStart ;          //描画範囲先頭の時刻
    float         m_fDspRawStart2 ;             //補間データ描画範囲先頭の時刻
    float         m_fDspRawEnd ;                //描画範囲終端の時刻
    float         m_fDspRawEnd2 ;               //補間データ描画範囲終端の時刻
    int[][]       m_nChPeakPos;         //
    int           m_nCalcCh;      //解析
    float[][]     m_fRawData;         //補間データ
    int           m_nNoOfData;        //データ数
    int           m_nLastPos ;
    int           m_nLastPos2 ;              //補間データの最終位置
    int           m_nSamplingRate;    //サンプリングレート
    float[]       m_fAnalyzeSumWave;      //加算データ平均化
    float[]       m_fAnalyzeSumWaveDiff2; //2次微分
    float[]       m_fAnalyzeSumWaveDiff3; //3次微分
    float[]       m_fAnalyzeSumWaveRaw;   //元データ
    float[]       m_fAnalyzeSumWaveInte;  //積分値（絶対値）
    int           m_nNoOfAnalyze;         //加算データ数
    int           m_nNoOfAnalyzeAlloc;    //加算データ配列
    int           m_nArrhythmiaCount;     //不整脈カウント
    boolean[]     m_bArrhythmiaFlg1;      //不整脈フラグ 中心一カ所のみ
    boolean[]     m_bArrhythmiaFlg2;      //不整脈フラグ 範囲
    int           m_nSelectMethodFlg;     //波形チェック 手動 / SNR
    float         m_fArrhythmiaPerMin;
    int           m_nArrhythmiaGrade;
    boolean       m_bCompare3_5Flg;       //3分5分比較

    MarkerData[]      m_Marker;
    String  m_Comment;
    int     m_nNoOfMarker;
    int     m_nMarkerNo ;

    float[]   m_fRRRArray;        //RRR Rr 周期
    float     m_fRRRStd;            //RRRの標準偏差 Standard Deviation
    float     m_fRMS_SD ;            //2拍間の差の標準偏差
    float     m_fpNN50;             //RR間隔が50以上の割合
    float     m_fMeanHR ;
    float[]   m_fABAllAve ;     //交感神経活性化度
    float[]   m_fTP;
    float[]   m_fVLF;
    float[]   m_fLFAll; //低周波
    float[]   m_fHFAll; //高周波
    float[]   m_fLN_LF_HF;  //LN_LF_HF LN（LF/HF）
    float[]   m_fLF_HF_VAL; //LF_HF_VAL (LF/HF) の値
    float[]   m_fAB_LN_LF_HF;  //生体状態値 LN（LF/HF）の補正値
    float[]   m_fHR;             //心拍数
    float[]   m_fTonus;           //緊張度

    float     m_fPulseRateAve2 ; //脈拍、平均心拍数 3-5分

    float     m_fConst_HR_E ;         //定数
    float     m_fConst_HR_F ;
    float     m_fConst_Age_G ;
    float     m_fConst_Age_H ;
    float     m_fConst_Tonus_C ;
    float     m_fConst_Tonus_D ;

    public int        m_nTabIndex;    //表示ページの区別
    MainActivity      m_ma;
    int       m_nRawDataRange;                //表示データ範囲
    public void CheckWaveDspRange() {

        float fEnd = m_fDspRawEnd;
        float fStart = m_fDspRawStart;
        if (fEnd < fStart  ) {                  //前後逆の場合は切り替え
          m_fDspRawStart = fEnd;
          m_fDspRawEnd = fStart;
        }
        // When the end is 0, the previous m_fDspRawData is kept and used as the window width.
        if (m_fDspRawEnd != 0) {
            m_fDspRawData = m_fDspRawEnd - m_fDspRawStart;
        }
        

        // At least two time points are needed before reading the last one.
        if (m_nLastPos2 < 2)return ;              //正しくない場合は何もしない
        float fData = m_fDataTime[m_nLastPos2 - 1];
        // Shifts the window to end at the data while keeping its width.
        if (fData < m_fDspRawEnd) {
            m_fDspRawEnd = fData;                   //表示終了位置　データの最終位置
            m_fDspRawStart = fData - m_fDspRawData; //表示開始位置　表示データ範囲
        }
        // Shifting can push the start below zero. The window is then reset to [0, span], which can
        // reach past the last data time. With span 30 and last time 25 the shift gives [-5, 25],
        // and this resets it to [0, 30].
        if (m_fDspRawStart < 0 || m_fDspRawEnd < 0  ) {         //スタート位置がマイナスの場合
          m_fDspRawStart = 0;
          m_fDspRawEnd = m_fDspRawData;
        }
        m_nRawDataRange = (int) m_fDspRawData;

        //補間データの表示範囲を設定
        if (m_nTabIndex == 1 && !m_ma.m_bStartFlg1 ) {
            if (m_nSamplingRate <= 0)return ;

            // Trims 2 off the end only when the last time exceeds 3. With last time 30, the end is
            // capped at 28.
            if (3 < fData) {                                 //端はカットして表示はCSVチェックよりFFTはカット
                fData -= 2;
            }
            float fEnd2 = m_fDspRawEnd2;
            float fStart2 = m_fDspRawStart2;
            if (fEnd2 < fStart2 ) {                //前後逆の場合は切り替え
                m_fDspRawStart2 = fEnd2;
                m_fDspRawEnd2 = fStart2;
            }
            // The interpolated range is only clamped, never shifted, so its width can shrink.
            if (fData < m_fDspRawEnd2 ) {                     //表示終了位置　データの最終位置
                m_fDspRawEnd2 = fData;
            }
            if (m_fDspRawStart2 < 0 ) {                                  //スタート位置がマイナスの場合
                m_fDspRawStart2 = 0;
            }
        }


    }
    //データのマーカー追加
    public void AddMarker() {
        // Requires a MarkerData object at index m_nNoOfMarker. No bounds check is made.
        m_Marker[m_nNoOfMarker].Comment = m_Comment;
        m_Marker[m_nNoOfMarker].nNo = m_nMarkerNo;
        m_nNoOfMarker++;

        //詰め替え 小さい順番
        SortMarker();
        m_bDrawFlg = true;
    }
    
    /**
     * Repeats exchange passes until none swaps, leaving markers in ascending nNo order. Equal nNo
     * may change relative order.
     */
    public void SortMarker() {
        boolean bSort;
        MarkerData buff = new MarkerData();

        bSort = true;
        while (bSort){
          bSort = false;
          // With 0 or 1 markers, nothing runs.
          for (int i = 0; i <= m_nNoOfMarker - 1 - 1; i++) {
            for (int j = i + 1; j <= m_nNoOfMarker - 1; j++) {
                if (m_Marker[j].nNo < m_Marker[i].nNo) {
                  buff = m_Marker[j];
                  m_Marker[j] = m_Marker[i];
                  m_Marker[i] = buff;
                  bSort = true;
                }
            }
          }
        }
    }
    public boolean MakeAveWave() {
        // Fewer than two points shows a message and returns false.
        if (m_nLastPos < 2)  {
          m_ma.MessageBox(m_ma.getString(R.string.There_Is_No_Data));
          return false;
        }
        //自動と手動で切り替え
        if (m_nSelectMethodFlg == 0 || m_ma.m_bLicenseFlg) {

          CheckWaveDspRange();
          SetSelectFlgRange();
        }
        else {
          SelectBestSNR();
        }
        CalcDelayTimeAve(false );                          //平均周期計算
        // One beat period in samples. At 75 per minute the rate is 1.25 per second, and at 250
        // samples per second that gives 200 samples. With no average rate it falls back to two
        // seconds of samples.
        float fPulseFreq = m_fPulseRateAve2 / 60;         //1秒あたりの拍数
        float fAnalyzeTime;                               //解析時間 周期×サンプリングレート
        if (fPulseFreq != 0) {
          fAnalyzeTime = m_nSamplingRate / fPulseFreq;
        }
        else {
          fAnalyzeTime = m_nSamplingRate * 2;
        }
        return MakeAveWaveSub(fAnalyzeTime);
    }
    //選択フラグの設定
    public void SetSelectFlgRange() {
        int i;
        int[] nStartEnd = new int[2];

        for ( i = 0; i < m_nNoOfData; i++) {
            m_bSelectFlg[i] = false;
        }
        GetStartEnd(nStartEnd);       //スタート、エンドのポジションを取得

        int nStart = nStartEnd[0];
        int nEnd = nStartEnd[1];

        // The message does not stop the loop. If nEnd < nStart nothing is selected.
        if (nEnd - nStart < 1) {
            m_ma.MessageBox(m_ma.getString(R.string.SelectRangeTooNarrow));
        }
        //選択範囲の設定
        for ( i = nStart; i <= nEnd; i++) {
            m_bSelectFlg[i] = true;
        }
    }
    //平均波形の設定
    public boolean MakeAveWaveSub(float fAnalyzeTime) {
        // Rounding by +0.5 then truncating holds only for non-negative values.
        int  nAnalyzeTime = (int) (fAnalyzeTime + 0.5f);    //整数に変更 四捨五入
        int j;
        boolean bRet = false;
        int k = 0;
        // Clears the whole allocated length, not just nAnalyzeTime, so values from a longer
        // previous run do not remain.
        for ( j = 0; j < m_nNoOfAnalyzeAlloc ; j++) {
          m_fAnalyzeSumWave[j] = 0;
          m_fAnalyzeSumWaveDiff2[j] = 0;
          m_fAnalyzeSumWaveDiff3[j] = 0;
          m_fAnalyzeSumWaveRaw[j] = 0;
          m_fAnalyzeSumWaveInte[j] = 0;
        }
        //平均間変化
        int nStart, nLeftEnd, nRightStart;
        k = 0;
        // The last index (m_nNoOfData - 1) is neither processed nor cleared here.
        for ( j = 0; j < m_nNoOfData - 1; j++) {
            m_bArrhythmiaFlg1[j] = false;
            m_bArrhythmiaFlg2[j] = false;
            if (m_bSelectFlg[j]) {
              nStart = m_nChPeakPos[m_nCalcCh][j];
              nLeftEnd = SearchNearPeak(nStart, nAnalyzeTime, m_fRawData[m_nCalcCh], m_nLastPos);
              nRightStart = SearchNextPeak(nLeftEnd, nAnalyzeTime, m_fRawData[m_nCalcCh], m_nLastPos);
                // -1 means no following peak, and the beat is skipped. k counts only beats that
                // AddSumBuff accepted.
                if (nRightStart != -1) {
                  if (   AddSumBuff(nLeftEnd, nRightStart, fAnalyzeTime, j) ){
                        k++;
                  }
                }
            }
        }
        m_nNoOfAnalyze = nAnalyzeTime;
        bRet = CalcAnalyzeAveWave(k);

        //不整脈数のチェック
        m_nArrhythmiaCount = 0;
        // Consecutive flagged beats count as one event. When beat j+1 is also flagged it is
        // skipped, so flags at 4, 5 and 6 give a count of 2 (4 and 6), and only 4 and 6 get
        // m_bArrhythmiaFlg2. The j+1 index stays in bounds because the loop stops at m_nNoOfData -
        // 2.
        for ( j = 0; j < m_nNoOfData - 1; j++) {
           if (m_bArrhythmiaFlg1[j]) {
            //不整脈です
               m_nArrhythmiaCount++;
               m_bArrhythmiaFlg2[j] = true;
               if (m_bArrhythmiaFlg1[j + 1]) {
                    j++;                //次は不整脈
               }
            }   
        }
        //1分間あたりの不整脈の数
        float fLen = 0;
        m_fArrhythmiaPerMin = 0;
        // The rate uses the interpolated display length. Three events over 120 give 1.5 per
        // minute, which is grade 2.
        fLen = m_fDspRawEnd2 - m_fDspRawStart2;

        if (0 < fLen) {
            m_fArrhythmiaPerMin = m_nArrhythmiaCount * 60.0f / fLen;
        }
        //等級の設定
        if (m_fArrhythmiaPerMin == 0) {
          m_nArrhythmiaGrade = 0;
        }
        else if (m_fArrhythmiaPerMin <= 1) {
          m_nArrhythmiaGrade = 1;
        }
        else if (m_fArrhythmiaPerMin <= 5) {
          m_nArrhythmiaGrade = 2;
        }
        else if (m_fArrhythmiaPerMin <= 10) {
          m_nArrhythmiaGrade = 3;
        }
        else {
          m_nArrhythmiaGrade = 4;
        }
        //暫定的にFFTの結果で好意研
        CalcBreathRateMain();

        //RRRの計算
        CalcRRFactor();
        return bRet;
    }

    //RRRの計算
    void CalcRRFactor() {
       int i;
       float fAve = 0;

       if (m_nNoOfData < 2)return ;

       //平均 MEAN Average値
       for ( i = 0; i < m_nNoOfData; i++) {
         fAve = fAve + m_fRRRArray[i];
       }
       fAve = fAve / m_nNoOfData;

       if (0 < fAve) {
          m_fMeanHR = 60000 / fAve;
       }
       else {
            m_fMeanHR = 0;
       }

       //標準偏差 Standard Deviation
       float  fVar = (float) 0.0;
       for ( i = 0; i < m_nNoOfData; i++) {
         fVar = fVar + (m_fRRRArray[i] - fAve) * (m_fRRRArray[i] - fAve) ;
       }
       if (0 < m_nNoOfData) {
         fVar = fVar / m_nNoOfData;                        //分散
       }
       //ルートをとる　2乗根の計算
       m_fRRRStd = (float) Math.sqrt(fVar);

       //RR間隔の2拍ごとの差の標準偏差
       fAve = 0;
       for ( i = 1; i < m_nNoOfData  ; i++) {
         fAve = fAve + m_fRRRArray[i - 1] - m_fRRRArray[i];
       }

       if (1 < m_nNoOfData) {
         fAve = fAve / (m_nNoOfData - 1);
       }
       float  fSum ;
       fSum = (float) 0.0;
       for ( i = 1; i < m_nNoOfData  ; i++) {
         fSum = fSum + (m_fRRRArray[i - 1] - m_fRRRArray[i] - fAve) * (m_fRRRArray[i - 1] - m_fRRRArray[i] - fAve);
       }
       if (1 < m_nNoOfData  ) {
         fSum = fSum / (m_nNoOfData - 1);
       }
       //ルートをとる　2乗根の計算
       m_fRMS_SD = (float) Math.sqrt(fSum);

       //RR間隔が50以上の割合
       int  nCount = 0;
       for ( i = 1; i < m_nNoOfData; i++) {
            // Only drops (previous minus current) of at least 50 after rounding count: 850 to 800
            // counts, 800 to 850 does not. Dividing by m_nNoOfData - 1 below cannot hit zero
            // because of the early return for fewer than 2.
            if (50 <= (int) (m_fRRRArray[i - 1] - m_fRRRArray[i] + 0.5f)) {     //四捨五入する
                nCount++;
            }
       }
       m_fpNN50 = (float) 100.0 * ((float) nCount / (m_nNoOfData - 1));
    }

    //呼吸の計算
    void CalcBreathRateMain() {

        //フーリエ変換
       if (!m_bCompare3_5Flg) {                 //通常計算
         CalcBreathRateFFT(0);
       }
       else {
         CalcBreathRateFFT(0);
         CalcBreathRateFFT(1);
       }

    }
    
    //*************************************************************************
    //ＦＦＴ
    //*************************************************************************
    void CalcBreathRateFFT(int nFlg) {                         //0, 3-5分データ,1 5-10分データ

        int nNoOfBreathFFTPoint;         //

        //初期化
        m_fBreathRateFFT[nFlg] = 0;
        m_fBreathRateSF[nFlg] = 0;

        // Both outputs are zeroed first, so an FFT with 0 points leaves rate and frequency at 0,
        // skips the spectrum work and leaves the save flag unset.
        SetBreathRateFFTData(nFlg);

        nNoOfBreathFFTPoint = m_nNoOfBreathFFTPoint[nFlg];        //
        if (nNoOfBreathFFTPoint == 0) return ;

        CalcAveSpec(nFlg);

        SearchMaxPoint(nFlg);       //最大値の算出

        CalcABAveValue(nFlg);
        m_PsychoObj.m_nSpecSaveFlg = 1;        //セーブフラグの設定
    }
    //生体状態値（Ａ，Ｂ）の計算
    void CalcABAveValue(int nFlg) {

        if (m_nNoOfBreathFFTPoint[nFlg] == 0)return ;     //

        float  fSamplingFreq = m_fBreathRateSF[nFlg];
        int nSite1 = FreqToPointInt(0.04, m_nNoOfBreathFFTPoint[nFlg], fSamplingFreq);
        int nSite2 = FreqToPointInt(0.15, m_nNoOfBreathFFTPoint[nFlg], fSamplingFreq);
        int nSite3 = FreqToPointInt(0.4, m_nNoOfBreathFFTPoint[nFlg], fSamplingFreq);

        float  fFreqRatio = (float) 1.0;
        float  fValVLF = 0;
        float  fValLow = 0;
        float  fValHigh = 0;

        int k=1;
        for (; k < nSite1; k++){
            fValVLF += m_fBreathFFT[nFlg][k] * fFreqRatio;
        }
        for (k = nSite1; k < nSite2; k++){
            fValLow += m_fBreathFFT[nFlg][k] * fFreqRatio ;
        }
        for (k = nSite2; k < nSite3; k++){
            fValHigh += m_fBreathFFT[nFlg][k] * fFreqRatio ;
        }

        float  fBuff = fValLow + fValHigh;
        //LF/HF
        float  fLF_HFVal;
        if ((float) 0.0 != fValHigh) {
          fLF_HFVal = fValLow / fValHigh;
        }
        else {
          fLF_HFVal = (float) 0.0;
        }
        //LF/Tot×100
        float  fDivVal ;
        if (0.0 != fBuff) {
            fDivVal = 100 * fValLow / fBuff;
        }
        else {
            fDivVal = (float) 0.0;
        }
        //ＬＮ（ＬＦ／ＨＦ）
        float  f3_5minCompare ;
        if ((float) 0.0 < fLF_HFVal  ) {
          f3_5minCompare = (float) Math.log(fLF_HFVal);
        }
        else {
          f3_5minCompare = (float) 0.0;
        }

        m_fABAllAve[nFlg] = fDivVal;
        m_fTP[nFlg] = fValVLF + fValLow + fValHigh;
        m_fVLF[nFlg] = fValVLF;
        m_fLFAll[nFlg] = fValLow;
        m_fHFAll[nFlg] = fValHigh;

        m_fLF_HF_VAL[nFlg] = fLF_HFVal;       //正規化前
        m_fLN_LF_HF[nFlg] = f3_5minCompare;
        m_fAB_LN_LF_HF[nFlg] = 0;
        //成人式生体状態
        int nSex = m_ma.m_Data[m_ma.m_nUserIndex].nSex;
        int nAge = m_ma.m_Data[m_ma.m_nUserIndex].nAge;
        // Sex indexes the constant arrays, and age is applied as an offset from 63.
        m_fAB_LN_LF_HF[nFlg] = (m_fConst_AB_A[nSex] * m_fLN_LF_HF[nFlg] - m_fConst_AB_B[nSex]) + m_fConst_Age_H * (63 - nAge);

        //心拍数、緊張度
        m_fHR[nFlg] = m_fConst_HR_E * (m_fLFAll[nFlg] + m_fHFAll[nFlg]) - m_fConst_HR_F;
        // Tonus is 2 when HR is not positive and is never lower than 2 otherwise.
        m_fTonus[nFlg] = 2;
        if (0 < m_fHR[nFlg] ) {
          m_fTonus[nFlg] = (float) (m_fConst_Tonus_C * Math.log(m_fHR[nFlg]) - m_fConst_Tonus_D);
          m_fTonus[nFlg] = m_fTonus[nFlg] + m_fConst_Age_G * (63 - nAge);
          if (m_fTonus[nFlg] < 2) {
            m_fTonus[nFlg] = (float) 2.0;
          }
        }
        return ;
    }
    //MaxPoint算出
    void SearchMaxPoint(int  nFlg){

        // The search end and peak window scale with FFT size: base 60 and 15 (or 6), doubled at
        // 256 and quadrupled at 512. Other sizes keep the base. The end is clamped to the last
        // bin.
        int nEnd = 60;
        int nLen = 15;
        if (m_nBreathPeakSearchFlg == 0) {
            nLen = 15;
        }
        else {
            nLen = 6;
        }
        if (m_nBreathFFTPoint[nFlg] == 256) {
          nEnd = 60 * 2;
          nLen = nLen * 2;
        }
        else if (m_nBreathFFTPoint[nFlg] == 512) {
          nEnd = 60 * 4;
          nLen = nLen * 4;
        }

        if (m_nNoOfBreathFFTPoint[nFlg] <= nEnd)nEnd = m_nNoOfBreathFFTPoint[nFlg] - 1;

        int nCount = PeakFind(m_fBreathFFTAve[nFlg], nLen, nEnd, 100, m_nBreathPeakPos[nFlg], 0);

        // No peak leaves the rate at the 0 set by the caller.
        if (nCount == 0)return ;

        //MaxPointを探す 一番上をとる可能性がある
        int i;
        int nMaxPoint = m_nBreathPeakPos[nFlg][0];
        float  fMaxVal = m_fBreathFFTAve[nFlg][nMaxPoint];

        // Strict comparison keeps the earliest peak on a tie.
        for ( i = 1; i < nCount; i++) {
          if (fMaxVal < m_fBreathFFTAve[nFlg][m_nBreathPeakPos[nFlg][i]]) {
            nMaxPoint = m_nBreathPeakPos[nFlg][i];
            fMaxVal = m_fBreathFFTAve[nFlg][nMaxPoint];
          }
        }

        //値の算出
        m_nBreathRateMaxPoint[nFlg] = nMaxPoint;
        //フーリエ平均データより求める
        m_fBreathRateFFT[nFlg] = (float) PointToFreq(nMaxPoint, m_nNoOfBreathFFTPoint[nFlg], m_fBreathRateSF[nFlg]);
        // Bin frequency to per minute, so 0.25 gives 15.
        m_fBreathRateFFT[nFlg] = m_fBreathRateFFT[nFlg] * 60;     //１分間あたりに表示
        return ;
    }
    //平均スペクトルの設定
    void CalcAveSpec(int nFlg) {
        int k = 0;

        // Bins 0 to 2 are zeroed. Bins 3 to N-2 become three-point means, for example bin 5 is
        // (b4+b5+b6)/3. The last bin is copied unsmoothed.
        m_fBreathFFTAve[nFlg][2] = 0;         //最初の部分はカット
        m_fBreathFFTAve[nFlg][1] = 0;         //最初の部分はカット
        m_fBreathFFTAve[nFlg][0] = 0;         //最初の部分はカット
        for ( k = 3; k < m_nNoOfBreathFFTPoint[nFlg] - 1; k++) {
          m_fBreathFFTAve[nFlg][k] = ((m_fBreathFFT[nFlg][k - 1] + m_fBreathFFT[nFlg][k] + m_fBreathFFT[nFlg][k + 1]) / 3);   //FFT
        }
        m_fBreathFFTAve[nFlg][m_nNoOfBreathFFTPoint[nFlg] - 1] = m_fBreathFFT[nFlg][m_nNoOfBreathFFTPoint[nFlg] - 1];         //最後の点はそのまま
    }
    
}
