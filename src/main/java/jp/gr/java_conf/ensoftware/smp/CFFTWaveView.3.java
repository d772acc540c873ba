package jp.gr.java_conf.ensoftware.smp;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Holds the display settings, measurement state and drawing paints. Arrays of length 2 are indexed
 * by channel.
 */
class CFFTWaveView
{
int			m_nSpecScaleRange=0;					//スペクトラムの縦軸範囲

/**
 * Sizes m_CalcPaint, m_bGraphCheck and m_bGraphCheck2. The constructor sets colors on indices
 * 0..31, so a value below 32 throws ArrayIndexOutOfBoundsException. Extra slots above 32 keep the
 * default color with width 4.
 */
int			m_nNoOfMaxGraph=32;
boolean		m_bReadCSVFlg=false;
float[] 	m_fGainAmp=new float[20];
int			m_nTCWidth[]=new int[12];
int[] 		m_nBreathRateCalcPoint=new int[2];
int[] 		m_nBreathRateMaxPoint=new int[2];
int 		m_nBreathPeakSearchFlg=0;				//ピーク点のみを検索する:1 それ以外:0
float[] 	m_fBreathRateFFT=new float[2];
float[] 	m_fBreathRateSF=new float[2];
float[] 	m_fPSDConst=new float[2];
int[] 		m_nBreathFFTPoint=new int[2];
int[] 		m_nNoOfBreathFFTPoint=new int[2];
int 		m_nRawStartPos=0;
int 		m_nRawEndPos=0;
boolean		m_bTab1MeasFlg=false;
boolean		m_bTab1MeasSaveFlg=false;
float[] 	m_fConst_AB_A=new float[2];
float[] 	m_fConst_AB_B=new float[2];
boolean		m_bAutoScaleFlg2=true;
boolean		m_bAutoScaleFlg=true;
boolean		m_bShouldSaveFlg=false;
int			m_nPulseLessTime=10;							//無拍動時間
long		m_nOverRangeDspTime=0;							//エラー表示時刻
long		m_lAlarmDspTime=0;								//エラー表示(ある場合)
long		m_lLastAlertTime=0;
long		m_lLastPulseLessTime=0;							//最終の無拍動時間
boolean		m_bPulseLessFlg=false;							//無拍動を表示している(true:している)
boolean		m_bFTPProfileFlg=false;
int			m_nFTPErrorNo=0;
int			m_nPulseMethod=0;
int			m_nPulseLessMethod=0;
int			m_nFTPErrorFlg2=0;
int			m_nAllCount=0;
boolean		m_bSignalFlg=true;
boolean		m_bSignalFlg2=true;
boolean		m_bDataCutFlg=true;
boolean 	m_bAbsoluteTimeFlg=true;
boolean		m_bInitDataFlg=false;
float 		m_fDataCutLevel=10.0f;
int[] 		m_nRealAll=new int[4];
float[] 	m_fRealSum=new float[4];
float[] 	m_fRealOffset=new float[4];
/**
 * These are final, so the envelope scale per channel can only change here.
 */
final float	m_fEnvMagCh1=5.0f;							//envelopの倍率:Ch1
final float	m_fEnvMagCh2=1.0f;							//envelopの倍率:Ch2
final int	m_nPacketSize=100;							//1データ量(100個 100個=1s)
int			m_nPWVCh=0;
int			m_nCalcCh=0;
/**保存関連**/
long[] 		m_lPrevCheckTime=new long[2];
int 		m_nNoOfFileData=0;
String[] 	m_BreathRateFileName=new String[2];					//呼吸データのファイル名
boolean		m_bSpecFlg=false;
float[] 	m_dX=new float[9];
float[] 	m_dY=new float[9];
/**データの種類**/
int			m_nDataKind=0;
/**FFTのサンプリングレート**/
float		m_fFFTSampling=0;
float		m_fSTD=0;										//標準偏差
int			m_nPulseKind=0;									//関数の種類
/**計算する項目の数**/
int			m_nCalcItem=41;
/**
 * The length must equal m_nCalcItem (41) so that a loop up to m_nCalcItem stays in bounds.
 */
float[] 	m_fCalcResult=new float[41];					//計算値
float 		m_fSNRCheckLevel=25;							//しきい値
int 		m_nSNRCheckTimes=5;								//許可回数
boolean 	m_bSNRCheckFlg=true;							//有効ﾌﾗｸﾞ
String		m_LicenseKey="";								//ライセンスキー
int			m_nMemSwitch=0;									//多重計測
int			m_nMethod=2;									//積分の方法

int			m_nDiffMethod=0;								//微分方法

float		m_fDistance=0;									//測定場所の動脈長
float		m_fLength=0;									//脈波通過時間の差分
int[] 		m_nGainLevel=new int[2];
int 		m_nMeasMode=0;
/**
 * Read as a fraction of a day, 0.042 × 1440 min is about 60.5 minutes.
 */
float 		m_fMaxMeasDay=0.042f;							//最大計測時間
int			m_nRawDataKind=0;								//波形データの種類
/**
 * These are per-channel ints, not booleans. A flat line gives a count of 1 or more, and the flag
 * arrays hold 0 or 1.
 */
int[]		m_nFlatCount=new int[2];							//フラットライン時は１以上が入る
int[]		m_nMaxFlatCount=new int[2];
int[]		m_nUnFlatCount=new int[2];
int[]		m_bFlatFlg=new int[2];							//フラットラインフラグ
int[]		m_bOverRangeErrFlg=new int[2];					//オーバーレンジエラーフラグ
long[]		m_nOverRangeTime=new long[2];


Paint 		m_wavePaint;
Paint 		m_5minPaint;
Paint 		m_3minPaint;
Paint 		m_Diff2Paint;
Paint 		m_RawPaint;
Paint 		m_IntePaint;
Paint 		m_winPaint;
Paint 		m_frPaint;
Paint 		m_Text;
Paint 		m_Bold;
Paint 		m_ErrText;
Paint 		m_OverRangeText;
Paint 		m_OKText;
Paint 		m_AgePaint;
Paint 		m_memPaint;
Paint 		m_TableText;
Paint 		m_TableTitle;
Paint 		m_TablePaint1;
Paint 		m_TablePaint2;
Paint 		m_TableFrame;
Paint 		m_bkPaint;
/**選択したときの四角形**/
Paint		m_SelectPaint;
Paint		m_MarkerPaint;
Paint		m_SelectPeakPaint;
Paint		m_CursolPaint;
Paint		m_CursolPaint2;
Paint		m_TitlePaint;
/**全体にたいするデータの位置**/
int[] 		m_GlobalPos=new int[2];						//x y
int			m_nCharSize=15;									//文字サイズ
int 		m_nCharSize2=20;
int 		m_nSamplingRate=1000;
int			m_nAverageTime=1;
int			m_nRawDataRange1=10;							//Raw波形表示時間
int			m_nRawDataRange2=180;
int			m_nRawDataRange3=10;
int			m_nCalcDataRange=3;
int			m_nFFTPoint=16;									//ＦＦＴのスペクトルの点数
int			m_nNoOfFFT=0;
/**
 * Field initializers run before the constructor body, so the PWV arrays are built with this value
 * (4). Changing it after construction does not resize them.
 */
int			m_nKindOfPWV=4;
int[] 		m_nNoOfPeak=new int[2];
int[] 		m_nLastPeak=new int[2];
int[] 		m_nOldCh1=new int[2];
int			m_nLastPos3=0;
int			m_nLastPosMine=0;
int			m_nMaxHistry=300;								//保存する数(スクロールバー用)

int[]		m_nNoOfCalc=new int[2];
boolean		m_bDspDiff1Flg;
boolean		m_bDspDiff2Flg;
boolean		m_bDspRawFlg;
boolean		m_bDspInteFlg;
float		m_fEnvFilterFreq;
boolean		m_bEnvelopFlg;
int			m_nTransitionKind=0;							//表示させるグラフの種類
int			m_nPowerFreq=60;
float		m_fAorticFactor;
float[]		m_fABAllAve;
float[]		m_fTP;
float[]		m_fVLF;
float[]		m_fLFAll;

public CFFTWaveView()
{
	m_fCalcUpperLevel=new float[9];
	m_fCalcLowerLevel=new float[9];
	m_fCheckPulse=new float[2][4];
	m_nAWork=new int[2][512];
	// 400*10 = 4000 chars.
	m_char=new char[400*10];
	m_nACount=new int[2];
	m_fAorticFactor=1.0f;
	m_fABAllAve=new float[2];

	m_fTP=new float[2];
	m_fVLF=new float[2];
	m_fLFAll=new float[2];
	m_fHFAll=new float[2];
	m_fLN_LF_HF=new float[2];
	m_fLF_HF_VAL=new float[2];
	m_fAB_LN_LF_HF=new float[2];
	m_fHR=new float[2];
	m_fTonus=new float[2];
	m_nNoOfUploadFile=0;
	m_ma=GlobalVariable.m_ma;
	// These start at 1 rather than the float default of 0.
	m_fPSDConst[0] = m_fPSDConst[1] = 1;
	m_fOffset=new float[2];
	m_fOffsetSum=new float[2];
	m_ImgFileName2="";
	m_ImgFileName1="";
	m_CalcFileName="";
	m_RawFileName="";
	m_ScrollBar=new CMyScrollBar[2];
	m_ScrollBar[0]=new CMyScrollBar();
	m_ScrollBar[1]=new CMyScrollBar();
	m_nLastCalcPos=new int[2];
	m_PsychoObj=new PsychoObj();
	// These are per-channel breath FFT buffers of 512 points each.
	m_fBreathFFT=new float[2][512];
	m_fBreathFFTDummy=new float[2][512];
	m_fBreathFFTAve=new float[2][512];
	m_fBreathFFTDummy2=new float[2][512];
	m_fBreathFFTDummy3=new float[2][512];
	m_fBreathFFTDummy4=new float[2][512];
	m_nBreathPeakPos=new int[2][100];
	m_fDelayTime=new float[m_nKindOfPWV];
	m_fDelayTimeAllAve=new float[m_nKindOfPWV];
	m_fDelayTimeSigma=new float[m_nKindOfPWV];
	m_fDelayTimeSigmaSq=new float[m_nKindOfPWV];
	m_fAPWV=new float[m_nKindOfPWV];
	m_fAPWV_Ave=new float[m_nKindOfPWV];
	m_fSNR=new float[m_nKindOfPWV];
	m_fDelayTime_Ave=new float[m_nKindOfPWV];
	m_fDelayTimeSigma_Ave=new float[m_nKindOfPWV];
	m_fDelayTime_Tab2=new float[m_nKindOfPWV];
	m_fDelayTimeSigma_Tab2=new float[m_nKindOfPWV];
	m_fAPWV_Tab2=new float[m_nKindOfPWV];
	m_fSNR_Tab2=new float[m_nKindOfPWV];
	// Only the outer dimension is allocated here. Each row stays null until it is assigned its own
	// array.
	m_fAPWVArray=new float[m_nKindOfPWV][];
	m_fAPWVArray_Ave=new float[m_nKindOfPWV][];
	m_fDelayTimeArray=new float[m_nKindOfPWV][];
	m_fDelayTimeArray_Ave=new float[m_nKindOfPWV][];
	m_fDelayTimeSigmaArray=new float[m_nKindOfPWV][];
	m_fSNRArray=new float[m_nKindOfPWV][];
	m_fDelayTimeArrayH=new float[m_nKindOfPWV][];
	m_fDelayTimeSigmaArrayH=new float[m_nKindOfPWV][];
	m_fAPWVArrayH=new float[m_nKindOfPWV][];
	m_fSNRArrayH=new float[m_nKindOfPWV][];
	// This is reset for both channels. The flat-line and over-range arrays have length 2, one slot
	// per channel.
	for(int i=0 ; i<2 ; i++){
		m_nMaxFlatCount[i]=0;
		m_nFlatCount[i]=0;
		m_nUnFlatCount[i]=0;
		m_bFlatFlg[i]=0;
		m_bOverRangeErrFlg[i]=0;
		// This is seeded with the construction time, not 0, so an elapsed time taken from it
		// starts at zero instead of at the epoch.
		m_nOverRangeTime[i]=System.currentTimeMillis();
	}
	m_PeakPosObj=new PeakPosData();
	m_bShiftFlg=false;
	m_bZoomFlg=false;
	m_bChangeInitFlg=false;
	m_fBPos=0.21f;
	m_fCPos=0.3f;
	m_fDPos=0.45f;
	m_fEPos=0.6f;
	m_fFPos=0.75f;
	m_nProtectNo=0;
	m_IntegralObj=new IntegralObj[2];
	m_EnvFilter=new IIRFilterObj[2];
	m_FIRObj=new FIRObj[2];
	// Each channel gets its own filter, integrator and FIR instances, so filter state is never
	// shared between channels.
	for(int i=0 ; i<2 ; i++){
		m_FIRObj[i]=new FIRObj();
		m_IntegralObj[i]=new IntegralObj();
		m_EnvFilter[i]=new IIRFilterObj();
		m_EnvFilter[i].InitObj();
	}
	m_MineObj=new MineObj();
	m_MineObj.InitObj(40.0f,1000);
	m_HartObj=new HartObj();
	m_HartObj.InitObj();
	m_bHartFlg=false;
	// 2 channels × 4 differentiators. Every slot is filled so no element is null.
	m_DiffObj=new DifferentialObj[2][4];
	for(int i=0 ; i<2 ; i++){
		for(int j=0 ; j<4 ; j++){
			m_DiffObj[i][j]=new DifferentialObj();
		}
	}
	m_PWVObj=new PWVObj();
	m_spline=new Spline();
	m_fft=new CalcFFT();
	m_bSmoothingFlg1=true;
	m_bSmoothingFlg2=true;
	m_bSmoothingFlg3=true;
	m_bSmoothingFlg4=true;
	m_nSmoothingPoint=5;
	m_fLowCutFreq=0.1f;
	m_lOldMeasStartTime=0;
	m_nNoOfMarkerAlloc=100;
	m_Marker=new MarkerData[100];
	// The loop bound is m_nNoOfMarkerAlloc but the array length is the literal 100, so the two
	// must change together. Every slot holds an object, and m_nNoOfMarker counts the slots in use.
	for(int i=0 ; i<m_nNoOfMarkerAlloc ; i++){
		m_Marker[i]=new MarkerData();
	}
	m_nNoOfMarker=0;
	m_bEndRangeFlg=false;
	m_bStartRangeFlg=false;
	// The raw display starts with the first range setting, 10.
	m_nRawDataRange=m_nRawDataRange1;
	m_ProgressDlg=null;
	m_bSaveInFlg=false;
	m_bPhaseInvFlg=false;
	m_bSaveCancelFlg=false;
	m_bUploadCancelFlg=false;
	m_nDspWave=0;
	//スプライン
	m_ax=new double[2];
	m_bx=new double[2];
	m_ay=new double[3];
	m_by=new double[3];
	m_sx=new int[4];
	m_ex=new int[4];
	m_sy=new int[4];
	m_ey=new int[4];
	// There is one check flag per graph, all false at start.
	m_bGraphCheck=new boolean[m_nNoOfMaxGraph];
	m_bGraphCheck2=new boolean[m_nNoOfMaxGraph];
	m_bDspDiff1Flg=false;
	m_bDspDiff2Flg=false;
	m_bDspRawFlg=false;
	m_bDspInteFlg=false;
	m_fEnvFilterFreq=3.0f;
	m_bEnvelopFlg=false;

    // Style FILL makes shapes drawn with these paints solid instead of outlined.
    m_winPaint = new Paint();					// 結果画面ﾍﾟﾝ
    m_AgePaint = new Paint();					// Ageﾍﾟﾝ
    m_SelectPaint = new Paint();
    m_winPaint.setStyle(Paint.Style.FILL);
    m_AgePaint.setStyle(Paint.Style.FILL);
    m_SelectPaint.setStyle(Paint.Style.FILL);
	m_wavePaint = new Paint();					// TAB2のChannel1ﾍﾟﾝ
	m_5minPaint = new Paint();					// TAB2のChannel1ﾍﾟﾝ
	m_3minPaint = new Paint();				// TAB2のChannel2ﾍﾟﾝ
	m_Diff2Paint = new Paint();
	m_RawPaint = new Paint();					// Raw波形
	m_IntePaint = new Paint();
	m_wavePaint.setColor(Color.BLUE);
	m_wavePaint.setStrokeWidth(3);
	m_5minPaint.setColor(Color.rgb(0x00,0x80,0x00));
	m_5minPaint.setStrokeWidth(3);
	m_3minPaint.setColor(Color.RED);
	m_3minPaint.setStrokeWidth(3);
	m_Diff2Paint.setColor(Color.RED);
	m_Diff2Paint.setStrokeWidth(2);
	m_RawPaint.setColor(Color.BLACK);
	m_RawPaint.setStrokeWidth(2);
	m_IntePaint.setColor(Color.GREEN);
	m_IntePaint.setStrokeWidth(4);
    // This paint is drawn in the background color (white) to hide table frame lines.
    m_bkPaint = new Paint();					//表フレーム(背景と同色)
    m_bkPaint.setStyle(Paint.Style.FILL);
	m_bkPaint.setColor(Color.WHITE);
	m_bkPaint.setStrokeWidth(2);
	m_TableFrame=new Paint();					//表フレーム(白)
	m_TableFrame.setColor(Color.WHITE);
	m_TableFrame.setStrokeWidth(2);
	m_TableTitle= new Paint();					//タイトル(アオ)
	m_TablePaint1= new Paint();					//表機材部分(薄いアオ)
	m_TablePaint2= new Paint();					//表生体部分(濃いアオ)
    m_TableTitle.setStyle(Paint.Style.FILL);
    m_TablePaint1.setStyle(Paint.Style.FILL);
    m_TablePaint2.setStyle(Paint.Style.FILL);
    m_TableTitle.setStrokeWidth(4);
	m_CalcPaint=new Paint[m_nNoOfMaxGraph];

	// Every graph paint starts at width 4. The overrides below must run after this loop or they
	// would be reset to 4.
	for(int i=0 ; i<m_nNoOfMaxGraph ; i++){
		m_CalcPaint[i]=new Paint();
		m_CalcPaint[i].setStrokeWidth(4);
	}
	// Graphs 7..14 are drawn at width 8, except 11, which stays at 4.
	for(int i=7 ; i<15 ; i++){
		if(i!=11)m_CalcPaint[i].setStrokeWidth(8);
	}
	// Graphs 22 and 23 are thinner than the default, at width 2.
	for(int i=22 ; i<24 ; i++){
		m_CalcPaint[i].setStrokeWidth(2);
	}
	m_CalcPaint[0].setColor(Color.BLUE);
	m_CalcPaint[1].setColor(Color.RED);
	m_CalcPaint[2].setColor(Color.GREEN);
	m_CalcPaint[3].setColor(Color.CYAN);
	m_CalcPaint[4].setColor(Color.MAGENTA);
	m_CalcPaint[5].setColor(Color.argb(0xff,0xaa,0xaa,0x00));
	m_CalcPaint[6].setColor(Color.GRAY);
	m_CalcPaint[7].setColor(Color.argb(0xff,0xff,0x80,0x00));
	m_CalcPaint[8].setColor(Color.BLUE);
	m_CalcPaint[9].setColor(Color.RED);
	m_CalcPaint[10].setColor(Color.GREEN);
	m_CalcPaint[11].setColor(Color.argb(0xff,0xff,0x80,0x00));
	m_CalcPaint[12].setColor(Color.MAGENTA);
	m_CalcPaint[13].setColor(Color.GRAY);
	m_CalcPaint[14].setColor(Color.CYAN);
	m_CalcPaint[15].setColor(Color.argb(0xff,0x80,0x80,0x00));
	m_CalcPaint[16].setColor(Color.argb(0xff,0x00,0x80,0xff));
	m_CalcPaint[17].setColor(Color.argb(0xff,0x00,0xae,0x00));
	m_CalcPaint[18].setColor(Color.argb(0xff,0xc9,0xbf,0x0c));
	m_CalcPaint[19].setColor(Color.RED);
	m_CalcPaint[20].setColor(Color.GREEN);
	m_CalcPaint[21].setColor(Color.CYAN);
	m_CalcPaint[22].setColor(Color.BLUE);
	m_CalcPaint[23].setColor(Color.RED);
	m_CalcPaint[24].setColor(Color.CYAN);
	m_CalcPaint[25].setColor(Color.argb(0xff,0xe0,0x80,0x20));
	m_CalcPaint[26].setColor(Color.RED);
	m_CalcPaint[27].setColor(Color.argb(0xff,0x80,0x00,0xff));
	m_CalcPaint[28].setColor(Color.argb(0xff,0xff,0x80,0x80));
	m_CalcPaint[28].setStrokeWidth(8);
	m_CalcPaint[29].setColor(Color.argb(0xff,0x00,0x80,0x00));
	m_CalcPaint[29].setStrokeWidth(8);
	m_CalcPaint[30].setColor(Color.argb(0xff,0xff,0x80,0xff));
	m_CalcPaint[30].setStrokeWidth(8);
	m_CalcPaint[31].setColor(Color.argb(0xff,0x80,0x00,0x00));
	m_CalcPaint[31].setStrokeWidth(8);

	m_memPaint = new Paint();					// ﾒﾓﾘﾓｰﾄﾞﾍﾟﾝ(黒)
	m_memPaint.setColor(Color.BLACK);
	m_frPaint = new Paint();					//ＦＦＲウィンドウ範囲
	m_frPaint.setColor(Color.BLACK);
	m_frPaint.setStrokeWidth(2);
	m_winPaint.setColor(Color.WHITE);
	m_winPaint.setStrokeWidth(3);
	// This is an ARGB value. Alpha 0x66 = 102/255, about 40% opacity, so the green selection
	// rectangle lets the wave under it show through.
	m_SelectPaint.setColor(0x6600ff00);
	m_TableTitle.setColor(Color.argb(0xff,0x11,0x56,0xf9));
	m_TablePaint2.setColor(Color.argb(0xff,0xb3,0xc9,0xfd));
	m_TablePaint1.setColor(Color.argb(0xff,0xde,0xe8,0xfe));
	m_OverRangeText = new Paint();				//装置エラー？部分のテキスト
	m_OverRangeText.setColor(Color.RED);
	m_OverRangeText.setStrokeWidth(4);
	m_ErrText = new Paint();					//Warningエラーテキスト部分(AC)
	m_ErrText.setColor(Color.RED);
	m_ErrText.setStrokeWidth(2);
	m_OKText = new Paint();						//Warningエラーテキスト(DC)
	m_OKText.setColor(Color.argb(0xff,0x4a,0xb4,0x2c));
	m_OKText.setStrokeWidth(2);
	m_Text = new Paint();						//通常データテキスト
	m_Text.setColor(Color.BLACK);
	m_TitlePaint = new Paint();					//検査タイトル英語
	m_TitlePaint.setColor(Color.BLACK);
	m_TableText = new Paint();					//表内容テキスト
	m_TableText.setColor(Color.BLACK);
	m_AgePaint.setColor(Color.YELLOW);
	m_bkPaint.setColor(Color.WHITE);
	m_Bold= new Paint();						//BaseLine + 5sec ﾍﾟﾝ
	m_Bold.setColor(Color.argb(0xff,0x00,0x80,0x00));
	m_Bold.setTextAlign(Paint.Align.LEFT);
	m_SelectPeakPaint=new Paint();
	m_SelectPeakPaint.setColor(Color.RED);
	m_SelectPeakPaint.setStrokeWidth(4);
	m_MarkerPaint=new Paint();
	m_MarkerPaint.setColor(Color.RED);
	m_MarkerPaint.setTextAlign(Paint.Align.LEFT);
	m_MarkerPaint.setStrokeWidth(8);
	m_CursolPaint=new Paint();
	m_CursolPaint.setColor(Color.rgb(0x00,0x80,0x00));
	m_CursolPaint.setTextAlign(Paint.Align.LEFT);
	m_CursolPaint.setStrokeWidth(8);
	m_CursolPaint2=new Paint();
}

}
