package jp.gr.java_conf.ensoftware.smp;

import android.app.ProgressDialog;
import android.graphics.Paint;
import android.media.ToneGenerator;

/**
 * State holder whose fields carry no initializer, so until assigned, numbers read 0, flags read
 * false, and arrays, strings and objects read null. A float field still at 0 gives Infinity or NaN
 * when used as a divisor instead of throwing, while an int field at 0 throws ArithmeticException.
 */
class CFFTWaveView {

	// 呼吸数
	float[] m_fBreathRateFFT;
	float[] m_fBreathRateSF;

	/**
	 * Holding this reference keeps the activity, and everything it references, reachable for as
	 * long as this object is.
	 */
	MainActivity m_ma;

	String[] m_UploadFile;
	int m_nNoOfUploadFile;

	// UI周り
	float m_fArrhythmiaLevel;
	boolean[] m_bArrhythmiaFlg1;
	boolean[] m_bArrhythmiaFlg2;
	boolean[] m_bArrhythmiaFlg3;

	int m_Text_ey;

	// 処理フラグ
	boolean m_bSpecFlg;
	boolean m_bDrawFlg;
	boolean m_bShiftFlg;
	boolean m_bZoomFlg;
	boolean m_bCompare3_5Flg;
	boolean m_bDspSelectionBarFlg;

	// 脈拍エラーチェックのための変数群
	long m_lLastUpdateTime;
	long m_lLastUpdateTime2;
	/**
	 * Starts at 0, so the first comparison reports a change unless the current kind is also 0.
	 */
	int m_nOldDspWave;	// 表示波の種類がかわったことの判断材料
	int m_nOldPsychoWave;

	// スペクトル軸データ
	float[] m_dX;		//スペクトル
	/**
	 * Like m_dX, a float array despite the d prefix. A double result stored into it needs an
	 * explicit cast and loses precision.
	 */
	float[] m_dY;


	int m_nDspWave;
	float m_fTonusValue;
	float m_fMeanHR;
	float m_fLF_HF_Tab2;
	float m_fHF_Tab2;
	float m_fLF_Tab2;
	float m_fpNN50;
	float m_fRRStdDev;
	float m_fBRValue;
	// 計測器種類
	int m_nDataKind;
	// FFT周波数
	float m_fFFTSampling;

	// 標準偏差
	float m_fSTD;

	// 脈波種類
	int m_nPulseKind;


	int m_nCalcItem;	// 算出項目

	// 算出結果表示用変数
	float[] m_fCalcResult;

	// SNRチェック用閾値
	float m_fSNRCheckLevel;
	int m_nSNRCheckTimes;
	boolean m_bSNRCheckFlg;

	int m_nMemSwitch;	// メモリスイッチ

	// 計測開始時間
	long m_lMeasStartTime;
	long m_lOldMeasStartTime;

	int m_nMethod;
	int m_nDiffMethod;
	float m_fDistance;
	float m_fLength;
	float m_fMaxMeasDay;
	int m_nMeasMode;		// 測定モード
	int m_nRawDataKind;		// 生データの種類

	// 記録・再生機能保存ファイル名
	String m_RawFileName;
	String m_CalcFileName;
	String m_ImgFileName1;
	String m_ImgFileName2;
	String m_ImgFileName3;
	String m_ImgFileName4;
	String m_ReadCSVFileName;

	boolean m_bInitDataFlg;

	// CSV読み込み
	String m_ReadCSVFolder;
	boolean m_bReadCSVFlg;
	long m_lReadCSVTime;

	// ＦＴＰ設定
	String m_FTPHost;
	String m_FTPUser;
	String m_FTPPassword;
	String m_FTPFolder;
	String m_FTPStr;
	boolean m_bFTPUploadFlg;
	boolean m_bFTPProfileFlg;

	int m_nAutoSaveTime;
	int m_nAutoStopTime;

	int m_nPsychoWave;
	int m_nPsychoAutoStopTime;

	float[] m_fGainAmp;

	int m_nSpecScaleRange;
	// グラフの最大数
	int m_nNoOfMaxGraph;
	// タブ1のグラフ
	Paint m_wavePaint;
	Paint m_5minPaint;
	Paint m_3minPaint;
	Paint m_Diff2Paint;
	Paint m_RawPaint;
	Paint m_IntePaint;
	Paint m_winPaint;
	Paint m_frPaint;
	Paint m_Text;
	Paint m_Bold;
	Paint m_ErrText;
	Paint m_OverRangeText;
	Paint m_OKText;
	Paint m_AgePaint;
	Paint m_memPaint;
	Paint m_TableText;
	Paint m_TableTitle;
	Paint m_TablePaint1, m_TablePaint2;
	Paint m_TableFrame;
	Paint m_bkPaint;
	Paint m_SelectPaint;
	Paint m_MarkerPaint;
	Paint m_SelectPeakPaint;
	Paint m_CursolPaint, m_CursolPaint2;
	Paint m_TitlePaint;

	boolean m_bTab1MeasFlg;
	boolean m_bTab1MeasSaveFlg;

	// 計測時の横軸
	int m_nWaveKind;
	float m_fXValue;
	int m_nTCNoOfItem;
	int[] m_nTCWidth;

	// フォント
	int m_nCharSize;
	int m_nCharSize2;
	float m_zex1, m_zey1, m_zex2, m_zey2, m_zsx1, m_zsy1, m_zsx2, m_zsy2;

	/**
	 * Marked public, but the class itself is package-private, so code outside this package still
	 * cannot name the type. These fields and the public filter and object references further down
	 * are in effect as reachable as the package-private ones.
	 */
	public int m_nProtectNo;
	public int m_nDevID;
	public int m_nTabIndex;
	// 計測サンプリング周波数
	int m_nSamplingRate;
	int m_nNoOfDataPerSec;
	// 平均化時間
	int m_nAverageTime;
	// カウント
	int m_nCount;
	int m_nOldCount;
	int m_nNoOfRec;
	// 位置
	int m_nMarkerNo;
	int[] m_GlobalPos;
	int m_nBalanceX;
	int m_nBalanceY;
	int m_nOffset1;
	int m_nOffset2;
	int m_nOffset3;
	int m_nOffset4;
	public int m_nTouchWidth;
	int m_nCursolX;
	int m_nCalcGraphAveFlg;
	// 描画領域
	int m_nWidth;
	int m_nHeight;
	int m_nMarginAnalyzeWave;
	int[] m_sx;
	int[] m_ex;
	int[] m_sy;
	int[] m_ey;
	double[] m_ax;
	double[] m_bx;
	double[] m_ay;
	double[] m_by;

	// 異常脈波対策用
	// エラーレベル
	float m_fErrorLevel;
	// 非表示時間
	long m_lAlarmDspTime;
	// アラート時間
	long m_lLastAlertTime;
	// 過負荷表示時間
	long m_nOverRangeDspTime;
	// 過負荷でタイマーをつくったか
	boolean m_bOverFlg;
	// 非表示フラグ
	boolean m_bAlertOffFlg;

	// CSV読み込みキャンセルフラグ
	boolean m_bReadCancelFlg;

	// 計測時の縦軸
	String m_Comment;
	String[] m_Comment_H;
	String m_AlarmString;
	String m_str;
	int m_nBPos;
	int m_nCPos;
	int m_nDPos;
	int m_nEPos;
	int m_nAPos;
	int m_nAPos2;

	boolean m_bFTPErrorFlg; // FTP送信エラーフラグ

	int m_nKind;

	// 指定した波形をファイルとして保存するかの保持
	boolean m_bDataSaveFlg;
	// 波形送信をしないかの保持
	boolean m_bFTPRawNotUploadFlg;
	boolean m_bRawSaveFlg;
	float m_fDspRawStart, m_fDspRawEnd, m_fDspRawEnd2, m_fDspRawStart2;
	int m_nRawStartPos;
	int m_nRawEndPos;

	// 計測中判別フラグ
	boolean m_bStopSaveFlg;
	boolean m_bShouldSaveFlg;

	// 脈拍欠損対策用タイマ
	int m_nPulseLessTime;		// 脈が途切れていた時間を格納する変数
	long m_lLastPulseLessTime;
	int m_nFTPErrorNo;
	int m_nPulseMethod;
	int m_nPulseLessMethod;	// 脈欠損対策時の基線補正アルゴリズム
	int m_nFTPErrorFlg2;

	// フラグ系
	boolean m_bFlashFlg;
	boolean m_bStopAlertFlg;
	boolean m_bSignalFlg;
	boolean m_bSignalFlg2;
	boolean m_bDataCutFlg;
	boolean m_bAbsoluteTimeFlg;
	float m_fDataCutLevel;

	// 時間関連
	// 最終アラート心電鳴動時刻
	long m_nPrevWarnTime;

	// サウンド関連
	// 心電電子音設定フラグ
	boolean m_bBeepFlg;
	// トーンジェネレータ
	ToneGenerator m_toneGenerator;

	float m_fBPos_Tab2;
	float m_fCPos_Tab2;
	float m_fDPos_Tab2;
	float m_fEPos_Tab2;
	float m_fFPos_Tab2;

	int m_nNoOfData2;
	int m_nNoOfData3;

	// 試験用変数追加
	boolean[] m_bSelectFlg;

	// ///////////////////////////////////////////////////////////////////////////////////////
	// 関数用変数
	CalcFFT m_fft;
	Spline m_spline;

	PeakPosData m_PeakPosObj;	// ピークポジションデータ構造体

	String m_LicenseKey;

	// 実験用に追加
	boolean[] m_bGraphCheck;
	boolean[] m_bGraphCheck2;
	float[] m_fRealSum;
	float[] m_fRealOffset;
	/**
	 * Blank final: Java requires every constructor to assign it exactly once, and nothing can
	 * change it afterwards. The same holds for the two fields below it.
	 */
	final float m_fEnvMagCh1;
	final float m_fEnvMagCh2;	// 第二波形定数
	final int m_nPacketSize;	// 1表示周期内のインデックス数

	int m_nPWVCh;
	int m_nCalcCh;
	int m_nNoOfAllocCalcData;
	int[] m_nRealAll;
	/**
	 * A long despite the n prefix, like m_nOverRangeDspTime, m_nPrevWarnTime, m_nGainTime and
	 * m_nPrevDataTime. Casting any of them to int drops the high 32 bits.
	 */
	long m_nPrevDspTime;
	long[] m_lPrevCheckTime;

	String[] m_BreathRateFileName;	// 呼吸数FFT用ファイル

	int m_nBreathPeakSearchFlg;	// 呼吸数算出の時にピークサーチを行うかどうか

	// スムージングフラグ
	boolean m_bSmoothingFlg1;
	boolean m_bSmoothingFlg2;
	boolean m_bSmoothingFlg3;
	boolean m_bSmoothingFlg4;
	int m_nSmoothingPoint;

	// 警告フラグ
	boolean m_bPulseLessFlg;

	int m_nNoOfSelectPeak;
	int m_nSelectPeak;
	int m_nSelectMethodFlg;

	// 読み込みファイル数
	int m_nNoOfFileData;


	float m_fRMS_SD;

	// 呼吸数検討用 算出ポイント
	int[] m_nNoOfBreathFFTPoint;	// 呼吸数計算を行う個数を指定
	int[] m_nBreathRateCalcPoint;	// 呼吸数計算を実行したポイントを記録
	int[] m_nBreathRateMaxPoint;	// 呼吸数計算でピークとしたポイントを記録
	int[] m_nBreathFFTPoint;
	int[][] m_nBreathPeakPos;

	// 呼吸数用バッファ
	float[] m_fDataTime;
	float[][] m_fBreathFFT;
	float[][] m_fBreathFFTDummy;
	float[][] m_fBreathFFTDummy2;
	float[][] m_fBreathFFTDummy3;
	float[][] m_fBreathFFTDummy4;
	float[][] m_fBreathFFTAve;
	int m_nKindOfPWV;	// 算出脈波の指定

	// 呼吸数算出窓関数
	float[] m_fPSDConst;
	// 算出窓関数タイプ指定用フラグ
	int m_nWindowFunc;
	public IIRFilterObj[] m_EnvFilter;
	public IntegralObj[] m_IntegralObj;
	FIRObj[] m_FIRObj;
	public HartObj m_HartObj;
	boolean m_bHartFlg;
	public MineObj m_MineObj;
	DifferentialObj[][] m_DiffObj;
	PWVObj m_PWVObj;

	boolean m_bAutoScaleFlg;
	boolean m_bAutoScaleFlg2;

	int m_nReadSize;				// 実際に入力されている計測器からのデータ量(byte)を格納
	int m_nReadPos;

	float m_fWaveMin, m_fWaveMax;
	float m_fCalcMin, m_fCalcMax;
	float m_fFFTMin, m_fFFTMax;

	// 心電系波形用
	float[] m_fB_A;
	float[] m_fC_A;
	float[] m_fD_A;
	float[] m_fD_B;
	float[] m_fE_A;
	float[] m_fB_AH;
	float[] m_fC_AH;
	float[] m_fD_AH;
	float[] m_fD_BH;
	float[] m_fE_AH;
	float[] m_fB_A_Ave;
	float[] m_fC_A_Ave;
	float[] m_fD_A_Ave;
	float[] m_fD_B_Ave;
	float[] m_fE_A_Ave;
	int m_nLastPos;
	float m_fBPos;
	float m_fCPos;
	float m_fDPos;
	float m_fEPos;
	float m_fFPos;
	int[] m_nOldCh1;
	// 補正テーブルオフセット
	float[] m_fOffset;
	float[] m_fOffsetSum;
	int m_nLastPos0, m_nLastPos1, m_nLastPos2;
	int m_nLastPos4;

	// 補正テーブル定数
	float m_fConstA, m_fConstB, m_fConstC;

	int m_nCursolPos;

	// マーカ
	MarkerData[] m_Marker;
	/**
	 * Allocated capacity, kept as its own count next to m_nNoOfMarker, the number of entries in
	 * use.
	 */
	int m_nNoOfMarkerAlloc;
	int m_nNoOfMarker;

	// データコンテナ
	int m_nNoOfAllocRawData;
	float m_fEnvFilterFreq;	// 透過周波数

	float[][] m_fRawData;
	float[][] m_fRawData2;
	float[][] m_fRawIntegral;
	float[][] m_fWork;
	float[] m_fMineRawData;
	boolean m_bMineRawFlg;

	String m_SelectFileName;

	// 基準心拍数
	int m_nHartWidth;
	// 閾値を越えたデータの連番をメモリーする
	int m_nFlatCount[];
	/**
	 * The brackets after the name still declare an int array, the same type as int[] written
	 * before it.
	 */
	int m_nMaxFlatCount[];
	int m_nUnFlatCount[];

	// 閾値突破でフラットがかかったフラグ
	int[] m_bFlatFlg;

	/**
	 * Despite the b prefix, this and m_bFlatFlg above are int arrays, not boolean. Tests must
	 * compare against numbers, and unset entries read 0.
	 */
	int[] m_bOverRangeErrFlg;
	long[] m_nOverRangeTime;
	// Diff表示波形の表示・非表示を判定するフラグ
	boolean m_bDspDiff1Flg;
	boolean m_bDspDiff2Flg;
	boolean m_bDspRawFlg;
	boolean m_bDspInteFlg;

	int[] m_nGainLevel;	// 各グラフのGain設定
	int[] m_nGainLevelH;

	long m_nGainTime;
	long m_nPrevDataTime;

	// 算出のメリハリづけ
	int m_nCalcDataRange;
	int[] m_nLastCalcPos;
	int[] m_nNoOfCalc;
	int m_nMaxHistry;

	float[] m_fStroke, m_fStrokeAve;
	float[] m_fHR;
	float[] m_fTonus;
	float m_fStrokeValue;
	float m_fStrokeAve2;

	float[] m_fPW50Array, m_fPW50AveArray;
	float[] m_fBR_H, m_fPW50_H, m_fAB_H, m_fAIH, m_fTonus_H, m_fNewAB_H;
	float m_fNewABValue;
	int m_nTransitionKind;
	float[] m_fABAveArray, m_fABArray;
	float[] m_fAR, m_fAI_Ave, m_fAI, m_fHF, m_fLF, m_fVLF, m_fLF_HF, m_fLF_HF_VAL, m_fLN_LF_HF, m_fAISNR;
	float[] m_fLFAll, m_fHFAll, m_fAB_LN_LF_HF;
	float[] m_fHFAve, m_fLFAve, m_fLF_HFAve;
	float m_fLFValue, m_fLFAveValue, m_fLF_HFValue, m_fLF_HFAveValue;
	float[] m_fAge, m_fAge_Ave;
	float[] m_fAgeH;
	float m_fRRLatterHalfAve;
	float m_fABStdDev;
	float m_fAB;
	float m_fAorticFactor;

	int[][] m_nPeakCount;

	short[] m_sAA;
	short[] m_sBA;
	short[] m_sCA;
	short[] m_sDA;
	short[] m_sEA;

	int m_nNoOfPeak[];
	int m_nLastPeak[];
	int[] m_nPeakArray;	// PeakがどこにあるかをDATA(m_fPaketBuf2配列)のindex値で記録
	float[] m_fRawAmpArray;	// Peak位置のRawAmpをRaw波形の中から探して記録する
	float[] m_fPulseInterval; // ピーク間インターバル
	int m_nLastPos3;
	int m_nLastPosMine;

	float m_fPulseMax, m_fPulseMin;
	float[][] m_fDiffData2;
	float[][] m_fDiffData3;
	float[][] m_fDiffData1;
	int m_nAllCount;

	// For Calculation
	float[] m_fBreathBPM;
	float[] m_fBreathBPMAve;
	float m_fBreathBPMValue, m_fBreathBPMAveValue;
	float[] m_fBreathEnvelop;
	float[] m_fBreathEnvelopAve;
	float m_fBreathEnvelopValue, m_fBreathEnvelopAveValue;

	float[] m_fRAI75Array;
	float[] m_fRAI75AveArray;
	float[] m_fRRArray;
	float[] m_fRRAveArray;
	float[] m_fRRRArray;
	float m_fRRRStd;
	float m_fPW50AveValue;
	float m_fPW50Tab2;

	float m_fBPMSTD, m_fBPMSTDAve, m_fBPMSTDAveSQ;

	// 形状系グラフ
	float[] m_fTP;
	float[] m_fABAllAve;
	long[] m_lTime, m_lTimeH;

	// 推移グラフ
	float[] m_fNormalBPM;
	float[] m_fPaketBuf, m_fPaketBuf2, m_fPaketBuf3, m_fPaketBuf4, m_fPaketMine;
	float[][] m_fPaketRaw;
	float[] m_fAnalyzeWave;
	float[] m_fAnalyzeWaveDiff2;
	float[] m_fAnalyzeWaveDiff3;
	float[] m_fAnalyzeWaveInte;
	float[] m_fAnalyzeWaveRaw;
	float[] m_fAnalyzeSumWave;
	float[] m_fAnalyzeSumWaveDiff2;
	float[] m_fAnalyzeSumWaveDiff3;
	float[] m_fAnalyzeSumWaveInte;
	float[] m_fAnalyzeSumWaveRaw;
	float[] m_fDspAnalyzeWave;
	float[] m_fDspAnalyzeWaveDiff2;
	float[] m_fDspAnalyzeWaveDiff3;
	float[] m_fDspAnalyzeWaveInte;
	float[] m_fDspAnalyzeWaveRaw;
	float[][] m_fIntegralBuf;
	int m_nFFTStaPos;		// FFTを行う時の開始位置(インデックス)
	int m_nFFTEndPos;		// FFTを行う時の終了位置
	int m_nNoOfFFT;
	float[] m_fFFT;
	float[] m_fFFTPulse;
	float[] m_fFFTPulseRate;
	float[] m_fIRCoef;
	int m_nDspNoOfAnalyze;	// 表示数
	int m_nNoOfAnalyze;		// 算出数
	/**
	 * Kept as its own field, so the two counts above have a fixed bound to check against when they
	 * grow.
	 */
	int m_nNoOfAnalyzeAlloc;	// 上記の最大値

	int m_nNoOfData;
	int m_nNoOfData1;
	// 波形表示フラグ
	boolean m_bDspWaveFlg;

	// Scrollbar用
	CMyScrollBar[] m_ScrollBar;

	float m_fAI_Val_Tab2, m_fB_A_Val_Tab2, m_fC_A_Val_Tab2, m_fD_A_Val_Tab2, m_fE_A_Val_Tab2, m_fD_B_Val_Tab2, m_fV_Age_Tab2;

	float m_fConst_aoPWV_A;
	float m_fConst_aoPWV_B;
	float m_fConst_Age_G;
	float m_fConst_Age_H;
	float m_fConst_HR_E;
	float m_fConst_HR_F;
	float m_fConst_Tonus_C;
	float m_fConst_Tonus_D;
	float m_fConstRAI_MaleA;
	float m_fConstRAI_MaleB;
	float m_fConstRAI_FemaleA;
	float m_fConstRAI_FemaleB;
	float[] m_fConst_AB_A;
	float[] m_fConst_AB_B;

	// 血圧推定
	float m_fOldResultAve;

	float[] m_fEnveSNR_H;
	float[] m_fEnve_H;

	// アラーム表示抑制
	int m_nOldLastPos;


	// 血圧推定
	float m_fLowCutFreq;
	long m_lSignalTime;
	float[] m_fEnvelop;
	float[] m_fEnvelopAve;
	float m_fEnvelopAve2;
	float[][] m_fEnvBuf;
	float[] m_fEnvelopSNRArray;
	float m_fEnvelopSNR;
	float m_fEnvelopSNR_Tab2;
	float m_fEnvelopSigmaSq;
	float m_fEnvelopValue;
	float m_fEnvelop_Tab2;

	float m_fRAIValue, m_fRAI75Value, m_fB_A_Val, m_fC_A_Val, m_fD_A_Val, m_fE_A_Val, m_fAI_Val, m_fD_B_Val, m_fV_Age, m_fABLatterHalfAve, m_fHFValue;
	float m_fPW50Value;
	float[] m_fCardiac, m_fCardiacAve;
	float m_fCardiacAve2, m_fCardiacValue;

	float[] m_fHF_H;
	float[] m_fLF_H;
	float[] m_fLF_HF_H;
	float[] m_fPulseRate;
	float[] m_fPulseRateAve;
	float[] m_fPulseRateH;
	float m_fPulseRateAve2, m_fPulseRateVal, m_fPulseRateVal_Tab2;
	float[] m_fRAIArray, m_fRAIAveArray, m_fRAI75_H;
	float m_fRAIAveValue, m_fRAI75AveValue;
	float[] m_fLLEArray, m_fLLEAveArray, m_fLLE_H;
	float m_fLLEValue, m_fLLEStdDev, m_fLLELatterHalfAve;
	float[] m_fRawAmp_H;
	float m_fRawAmpTab2, m_fRawAmpValue;

	float m_fRAITab2, m_fRAISigma, m_fRAIAllAve, m_fRAI75Tab2, m_fRAI75Sigma, m_fRAI75AllAve, m_fB_A_Ave2;
	int m_nArrhythmiaCount;
	float m_fArrhythmiaPerMin;
	int m_nArrhythmiaGrade;
	float m_fHFAveValue;

	int m_nFFTPoint;

	boolean m_bPhaseInvFlg;
	boolean m_bPhaseInvFlg2;
	boolean m_bSelectPeakFlg;
	float m_fCVal;
	float m_fBVal;
	float m_fDVal;
	float m_fEVal;
	float m_fAVal;
	float m_fCPeakDepth;

	// タブ3用
	int m_sUpperLevel;
	/**
	 * These four levels are int despite the s prefix, so they hold the full int range, not just
	 * the short range.
	 */
	int m_sLowerLevel;
	int m_sUpperLimitLevel;
	int m_sLowerLimitLevel;

	int m_nRawDataRange1, m_nRawDataRange2, m_nRawDataRange3, m_nRawDataRange;

	float m_fDspRawData;

	boolean m_bEndRangeFlg, m_bStartRangeFlg;

	float[] m_fRAI_H;

	boolean m_bMineDebugDataFlg;

	/**
	 * A ProgressDialog is an Android Dialog. Show and dismiss it on the UI thread, and dismiss it
	 * before its activity is destroyed, or the window leaks.
	 */
	ProgressDialog m_ProgressDlg;

	// ヒステリシス計算用
	double m_dHisMin1, m_dHisMax1, m_dHisMin2, m_dHisMax2, m_dHisInitMin1, m_dHisInitMax1, m_dHisInitMin2, m_dHisInitMax2;
	long m_lHisSta, m_lHisEnd, m_lHisInitSta, m_lHisInitEnd;

	boolean m_bLumberFlg;
	float m_fLumberLevel;

	// オート調整モード
	boolean m_bAutoGainFlg;
	boolean m_bChangeInitFlg;

	// ノッチフィルタ
	boolean m_bNotchFlg;
	int[] m_nPeakPosX;

	PsychoObj m_PsychoObj;

	boolean m_bOldReverseFlg;

	// 検討用
	float[] m_fDelayTime;
	float[] m_fDelayTimeAllAve;
	float[] m_fDelayTimeSigma;
	float[] m_fDelayTimeSigmaSq;
	float[] m_fAPWV;
	float[] m_fAPWV_Ave;
	float[] m_fDelayTimeSigma_Ave;
	float[] m_fSNR;
	float[] m_fDelayTime_Ave;
	float[] m_fDelayTime_Tab2;
	float[] m_fDelayTimeSigma_Tab2;
	float[] m_fAPWV_Tab2;
	float[] m_fSNR_Tab2;
	float[][] m_fAPWVArray;
	float[][] m_fAPWVArray_Ave;
	float[][] m_fDelayTimeArray;
	float[][] m_fDelayTimeArray_Ave;
	float[][] m_fDelayTimeSigmaArray;
	float[][] m_fSNRArray;
	float[][] m_fDelayTimeArrayH;
	float[][] m_fDelayTimeSigmaArrayH;
	float[][] m_fAPWVArrayH;
	float[][] m_fSNRArrayH;
	float[] m_fMove;
	float m_fMoveValue;
	boolean m_bReverseFlg;
	long m_lDspStartTime;
	float m_fDays;

	int m_nLeftEndFlg;

	float m_fP1Pos, m_fP1Base, m_fP1PeakTop, m_fP2Pos, m_fP2Base, m_fP2PeakTop;
	float m_fReflectionInte, m_fReflectionPos, m_fStaFreq, m_fEndFreq;

	int m_nNoOfGain;

	boolean m_bEnvelopFlg;
	boolean m_bFIRCorrectFlg;
	float m_fABAve;

	int m_nPowerFreq;	// 商用電源周波数

	float m_fV_Age_Ave2;
	float m_fAI_Ave2;
	float m_fC_A_Ave2;
	float m_fD_A_Ave2;
	float m_fD_B_Ave2;
	float m_fE_A_Ave2;

	// タブ選択時の動作調整
	boolean m_bLastDspFlg;
	boolean m_bPulseLessAlarmFlgOld;
	boolean m_bPulseLessAlarmFlg;
	boolean m_bPulseLessAlarmFlg2;
	boolean m_bFFTSplineCorrectFlg;

	int m_nNoOfFIR;
	boolean m_bSaveInFlg;

	boolean m_bSaveCancelFlg;
	boolean m_bUploadCancelFlg;
	int[][] m_nChPeakPos;
}
