package jp.gr.java_conf.ensoftware.smp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.print.PrintHelper;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

/**
 * State holder. Fields start at the value of their initializer or of the constructor; until
 * assigned, the others read 0 (numbers), false (flags) or null (arrays, strings and objects). A
 * float field still at 0 gives Infinity or NaN
 * when used as a divisor instead of throwing, while an int field at 0 throws ArithmeticException.
 */
class CFFTWaveView {

	// 呼吸数
	//呼吸数
	//!< 計算結果数値(BR)
	/* Breath Rate */
	float[] 	m_fBreathRateFFT=new float[2];
	// 呼吸データのサンプリング周波数
	float[] 	m_fBreathRateSF=new float[2];

	/**
	 * Holding this reference keeps the activity, and everything it references, reachable for as
	 * long as this object is.
	 */
	// アクティビティ
	//変数宣言コーナ
	//!< メインクラスへのポインタ
	MainActivity m_ma=null;

	String[] m_UploadFile;
	int m_nNoOfUploadFile;

	// UI周り
	//アリズムの程度（％）
	float m_fArrhythmiaLevel;
	//不整脈フラグ 中心一カ所のみ
	boolean[] m_bArrhythmiaFlg1;
	//不整脈フラグ 範囲
	boolean[] m_bArrhythmiaFlg2;
	boolean[] m_bArrhythmiaFlg3;

	int m_Text_ey = 0;

	// 処理フラグ
	// スペクトラム表示フラグ
	boolean		m_bSpecFlg=false;
	// 波形描画フラグ
	// redraw request
	//リドローフラグ
	boolean m_bDrawFlg;
	// シフトフラグ
	boolean m_bShiftFlg;
	// ズームフラグ
	boolean m_bZoomFlg;
	//3分5分比較
	/* 2番目のデータも保存するときtrue */
	boolean m_bCompare3_5Flg = false; // 3分と5分で比較するときのフラグ
	boolean m_bDspSelectionBarFlg;

	// 脈拍エラーチェックのための変数群
	//最終更新時間
	long m_lLastUpdateTime;
	// 無脈用
	long m_lLastUpdateTime2;
	/**
	 * Starts at 0, so the first comparison reports a change unless the current kind is also 0.
	 */
	int m_nOldDspWave;	// 表示波の種類がかわったことの判断材料
	int m_nOldPsychoWave;

	// スペクトル軸データ
	//スペクトル
	float[] 	m_dX=new float[9];
	/**
	 * Like m_dX, a float array despite the d prefix. A double result stored into it needs an
	 * explicit cast and loses precision.
	 */
	float[] 	m_dY=new float[9];


	int m_nDspWave;
	//New
	float m_fTonusValue;
	float m_fMeanHR;
	//!< 計算結果数値(LF/HF)
	float m_fLF_HF_Tab2 = 0;
	//!< 計算結果数値(HF)
	float m_fHF_Tab2 = 0;
	//!< 計算結果数値(LF)
	float m_fLF_Tab2 = 0;
	//RR間隔が50以上の割合
	float m_fpNN50;
	// RR列の後半の標準偏差
	float m_fRRStdDev;
	//New
	float m_fBRValue = 0;
	// 計測器種類
	/**データの種類**/
	int			m_nDataKind=0;
	// FFT周波数
	/**FFTのサンプリングレート**/
	float		m_fFFTSampling=0;

	// 標準偏差
	float		m_fSTD=0;										//標準偏差

	// 脈波種類
	//脈波波形種類(0:フィルタなし オリジナルファイル, 1:フィルタなし 脈波, 2:デバッグ用)
	// 正か負か
	//取り出すデータの種類
	int			m_nPulseKind=0;									//関数の種類


	/**計算する項目の数**/
	// 算出項目
	// 計算項目数
	int			m_nCalcItem=41;

	// 算出結果表示用変数
	/**
	 * The length is m_nCalcItem, so that a loop up to m_nCalcItem stays in bounds.
	 */
	// 平均値の計算結果
	float[] 	m_fCalcResult=new float[m_nCalcItem];					//計算値

	// SNRチェック用閾値
	float 		m_fSNRCheckLevel=25;							//しきい値
	int 		m_nSNRCheckTimes=5;								//許可回数
	boolean 	m_bSNRCheckFlg=true;							//有効ﾌﾗｸﾞ

	// メモリスイッチ
	/**
	 * Chooses which channel gets full grid lines and which gets short ticks with labels on the
	 * right edge.
	 */
	// メモリモード
	int			m_nMemSwitch=0;									//多重計測

	// 計測開始時間
	//開始時刻
	//!< 測定開始時刻
	// 測定開始時間
	long m_lMeasStartTime;
	//比較用開始時間
	//!< 前回保存時の測定開始時刻
	long m_lOldMeasStartTime;

	int			m_nMethod=2;									//積分の方法
	int			m_nDiffMethod=0;								//微分方法
	// 2点間の距離[cm]
	// PWV
	//仮想血管長
	float		m_fDistance=0;									//測定場所の動脈長
	float		m_fLength=0;									//脈波通過時間の差分
	/**
	 * Read as a fraction of a day, 0.042 × 1440 min is about 60.5 minutes.
	 */
	float 		m_fMaxMeasDay=0.042f;							//最大計測時間
	// 測定モード
	int 		m_nMeasMode=0;
	// 生データの種類
	int			m_nRawDataKind=0;								//波形データの種類

	// 記録・再生機能保存ファイル名
	String m_RawFileName;
	String m_CalcFileName;
	//作成した画像のファイル名
	String m_ImgFileName1;
	String m_ImgFileName2;
	String m_ImgFileName3;
	String m_ImgFileName4;
	String m_ReadCSVFileName;

	boolean		m_bInitDataFlg=false;

	// CSV読み込み
	// 外部からのCSVファイルの場合はそのフルパス名が入る
	//読み込んだCSVのフォルダ保存用
	//読み込みCSVファイルの親フォルダ
	/* ＣＳＶを読込んだときのフォルダ名 */
	String m_ReadCSVFolder;
	//読み込み時のみTRUE
	//CSVファイルを読み込み中
	//!< CSVファイルを読み込んだかのフラグ
	/* ＣＳＶを読込んだときTRUE */
	boolean		m_bReadCSVFlg=false;
	// CSVファイルから読み込んだ測定開始時刻(msec)
	long m_lReadCSVTime;

	// ＦＴＰ設定
	String m_FTPHost;
	String m_FTPUser;
	String m_FTPPassword;
	String m_FTPFolder;
	String m_FTPStr;
	boolean m_bFTPUploadFlg = false;
	boolean		m_bFTPProfileFlg=false;

	int m_nAutoSaveTime;
	int m_nAutoStopTime;

	int m_nPsychoWave;
	int m_nPsychoAutoStopTime;

	// ゲインアンプの値
	/**
	 * Filled by "Gain TableN" keys and must be at least m_nNoOfGain long.
	 */
	float[] 	m_fGainAmp=new float[20];

	// スペクトルの表示範囲
	int			m_nSpecScaleRange=0;					//スペクトラムの縦軸範囲
	// グラフの最大数
	/**
	 * Sizes m_CalcPaint, m_bGraphCheck and m_bGraphCheck2. The constructor sets colors on indices
	 * 0..31, so a value below 32 throws ArrayIndexOutOfBoundsException. Extra slots above 32 keep the
	 * default color with width 4.
	 */
	int			m_nNoOfMaxGraph=32;
	// タブ1のグラフ
	//解析波形画面の描画用
	//一次微分波形用
	Paint m_wavePaint;
	Paint m_5minPaint;
	Paint m_3minPaint;
	//二次微分波形用
	Paint m_Diff2Paint;
	//生データ波形用
	Paint m_RawPaint;
	//積分波形用
	Paint m_IntePaint;
	//画面背景色用ペイント
	//ウィンドウ表示用
	Paint m_winPaint = null;
	//枠用ペイント
	//枠・文字表示用
	Paint m_frPaint = null;        // 枠のペイント
	//テキスト用ペイント
	Paint m_Text = null;        // 脈波線グラフのテキストのペイント
	Paint m_Bold;
	Paint m_ErrText;
	Paint m_OverRangeText;
	Paint m_OKText;
	Paint m_AgePaint = null;    // 血管年齢の枠のペイント
	//メモリ表示用
	Paint m_memPaint;
	Paint m_TableText;
	//表の題名用
	Paint m_TableTitle;
	Paint m_TablePaint1, m_TablePaint2;
	Paint m_TableFrame;
	//背景用
	Paint m_bkPaint;
	/**選択したときの四角形**/
	Paint m_SelectPaint;
	Paint m_MarkerPaint;
	Paint m_SelectPeakPaint;
	Paint m_CursolPaint, m_CursolPaint2;
	Paint m_TitlePaint;

	boolean		m_bTab1MeasFlg=false;
	boolean		m_bTab1MeasSaveFlg=false;

	// 計測時の横軸
	int m_nWaveKind;
	float m_fXValue;
	int m_nTCNoOfItem;
	int			m_nTCWidth[]=new int[12];

	// フォント
	int			m_nCharSize=15;									//文字サイズ
	int 		m_nCharSize2=20;
	// ズーム開始X座標1
	// ズーム終了X座標1
	// ズーム開始X座標2
	// ズーム終了X座標2
	// ズーム開始Y座標1
	// ズーム終了Y座標1
	// ズーム開始Y座標2
	// ズーム終了Y座標2
	// マウスの一つ前のex
	// swipe
	// start x
	// start y
	// end x
	// end y
	float m_zex1, m_zey1, m_zex2, m_zey2, m_zsx1, m_zsy1, m_zsx2, m_zsy2;

	/**
	 * Marked public, but the class itself is package-private, so code outside this package still
	 * cannot name the type. These fields and the public filter and object references further down
	 * are in effect as reachable as the package-private ones.
	 */
	public int m_nProtectNo;
	//	Android端末のシリアル番号
	public int m_nDevID = 0;
	/**
	 * Value 3 makes DrawCalcGraph read the H arrays and m_lTimeH and mark every point with a
	 * cross.
	 */
	// 選択タブ
	// タブのインデックス
	//表示ページの区別
	public int m_nTabIndex;
	// 計測サンプリング周波数
	// サンプリングレート
	// サンプリング周波数[Hz]
	//サンプリングレート
	//Sampling rate
	int 		m_nSamplingRate=1000;
	int m_nNoOfDataPerSec;
	// 平均化時間
	int			m_nAverageTime=1;
	// カウント
	int m_nCount;
	int m_nOldCount;
	// ヒストリ個数
	//レコード数
	/* defines, member variable */
	/* 記録されている個数 */
	int m_nNoOfRec;
	// 位置
	int m_nMarkerNo;
	/**全体にたいするデータの位置**/
	int[] 		m_GlobalPos=new int[2];						//x y
	// 5分のキャプションの表示位置
	int m_nBalanceX;
	int m_nBalanceY;
	int m_nOffset1;
	int m_nOffset2;
	int m_nOffset3;
	int m_nOffset4;
	// タッチ幅
	public int m_nTouchWidth;
	// カーソル表示のX座標
	int m_nCursolX;
	/**
	 * Zero selects the per-sample arrays, any other value the averaged ones, unless m_nTabIndex is
	 * 3.
	 */
	int m_nCalcGraphAveFlg = 0;
	// 描画領域
	int m_nWidth = 0;
	int m_nHeight;
	// カフ脈波波形の解析用のマージン
	//表示用配列の前後に付ける余白のデータ数
	int m_nMarginAnalyzeWave;
	//	画面表示内容パラメータ
	// グラフの開始Ｘ座標
	// グラフ領域の開始X座標
	// graph areas, per graph
	// left
	//解析窓枠の座標
	int[] m_sx = {0, 0};
	// グラフの終了Ｘ座標
	// グラフ領域の終了X座標
	// right
	int[] m_ex = {0, 0};
	// グラフの開始Ｙ座標
	// グラフ領域の開始Y座標
	// top
	int[] m_sy = {0, 0};
	// グラフの終了Ｙ座標
	// グラフ領域の終了Y座標
	// bottom
	int[] m_ey = {0, 0};
	// データ領域（傾き・オフセットと描画範囲）
	// X座標スケール用の傾き
	/**
	 * Per area, pixel = m_ax * value + m_bx.
	 */
	// X座標変換の傾き
	// x = m_ax * value + m_bx
	//解析窓枠の座標系変換用
	double[] m_ax = {0., 0.};
	// X座標スケール用の切片
	// X座標変換の切片
	double[] m_bx = {0., 0.};
	// Y座標スケール用の傾き
	// Y座標変換の傾き
	// y = m_ay * value + m_by
	double[] m_ay = {0., 0.};
	// Y座標スケール用の切片
	// Y座標変換の切片
	double[] m_by = {0., 0.};

	// 異常脈波対策用
	// エラーレベル
	// 外れ値判定に用いるσの倍率
	float m_fErrorLevel;
	// 非表示時間
	long		m_lAlarmDspTime=0;								//エラー表示(ある場合)
	// アラート時間
	long		m_lLastAlertTime=0;
	// 過負荷表示時間
	long		m_nOverRangeDspTime=0;							//エラー表示時刻
	// 過負荷でタイマーをつくったか
	boolean m_bOverFlg;
	// 非表示フラグ
	boolean m_bAlertOffFlg;

	// CSV読み込みキャンセルフラグ
	boolean m_bReadCancelFlg;

	// 計測時の縦軸
	String m_Comment;
	//Comment
	String[] m_Comment_H;
	String m_AlarmString;
	// その他保存するデータ
	String m_str;
	// B、C、D、E、A位置のサンプルデータ
	int m_nBPos;
	int m_nCPos;
	int m_nDPos;
	int m_nEPos;
	int m_nAPos;
	int m_nAPos2;

	boolean m_bFTPErrorFlg; // FTP送信エラーフラグ

	// 移動する場所
	int m_nKind;

	// 指定した波形をファイルとして保存するかの保持
	boolean m_bDataSaveFlg;
	// 波形送信をしないかの保持
	boolean m_bFTPRawNotUploadFlg;
	boolean m_bRawSaveFlg;
	//	表示開始時間
	//	表示終了時間
	//時間の範囲を示す変数。表示画面のダブルバッファ用変数
	// 生データ表示開始秒
	// 生データ表示終了秒
	//描画範囲先頭の時刻
	//補間データ描画範囲先頭の時刻
	//描画範囲終端の時刻
	//補間データ描画範囲終端の時刻
	float m_fDspRawStart, m_fDspRawEnd, m_fDspRawEnd2, m_fDspRawStart2;
	int 		m_nRawStartPos=0;
	int 		m_nRawEndPos=0;

	// 計測中判別フラグ
	boolean m_bStopSaveFlg;
	boolean		m_bShouldSaveFlg=false;

	// 脈拍欠損対策用タイマ
	// 脈が途切れていた時間を格納する変数
	int			m_nPulseLessTime=10;							//無拍動時間
	// 無脈期間（間隔用）
	long		m_lLastPulseLessTime=0;							//最終の無拍動時間
	int			m_nFTPErrorNo=0;
	//脈拍・呼吸数の計算法
	int			m_nPulseMethod=0;
	// 脈欠損対策時の基線補正アルゴリズム
	int			m_nPulseLessMethod=0;
	//FTPエラーのあった場合１に
	int			m_nFTPErrorFlg2=0;

	// フラグ系
	boolean m_bFlashFlg;
	boolean m_bStopAlertFlg;
	boolean		m_bSignalFlg=true;
	boolean		m_bSignalFlg2=true;
	boolean		m_bDataCutFlg=true;
	boolean 	m_bAbsoluteTimeFlg=true;
	float 		m_fDataCutLevel=10.0f;

	// 時間関連
	// 最終アラート心電鳴動時刻
	long m_nPrevWarnTime;

	// サウンド関連
	// 心電電子音設定フラグ
	boolean m_bBeepFlg;
	// トーンジェネレータ
	ToneGenerator m_toneGenerator;

	// マウスタッチ位置(0.0-1.0)
	//!< 計算結果数値(Pos of b)
	float m_fBPos_Tab2;
	//!< 計算結果数値(Pos of c)
	float m_fCPos_Tab2;
	//!< 計算結果数値(Pos of d)
	float m_fDPos_Tab2;
	//!< 計算結果数値(Pos of e)
	float m_fEPos_Tab2;
	//!< 計算結果数値(Pos of f)
	float m_fFPos_Tab2;

	int m_nNoOfData2;
	// Ave計算数
	int m_nNoOfData3;

	// 試験用変数追加
	//選択フラグ
	boolean[] m_bSelectFlg;

	// ///////////////////////////////////////////////////////////////////////////////////////
	// 関数用変数
	CalcFFT m_fft;
	Spline m_spline;

	//履歴のピーク位置
	PeakPosData m_PeakPosObj;	// ピークポジションデータ構造体

	String		m_LicenseKey="";								//ライセンスキー

	// 実験用に追加
	/**
	 * One slot per graph kind, set by the "... Graph Flg" keys in ParamSetString.
	 */
	boolean[] m_bGraphCheck;
	boolean[] m_bGraphCheck2;
	float[] 	m_fRealSum=new float[4];
	float[] 	m_fRealOffset=new float[4];
	/**
	 * These are final, so the envelope scale per channel can only change here.
	 */
	final float	m_fEnvMagCh1=5.0f;							//envelopの倍率:Ch1
	// 第二波形定数
	final float	m_fEnvMagCh2=1.0f;							//envelopの倍率:Ch2
	// 1表示周期内のインデックス数
	final int	m_nPacketSize=100;							//1データ量(100個 100個=1s)

	int			m_nPWVCh=0;
	//計算データのCh
	// 解析に使用するチャンネル
	// PWV計算を行うScanData内のChIndex
	//解析
	//使用データのチャンネル
	//何chを演算するか
	//!< 解析対象チャンネル
	int			m_nCalcCh=0;
	int m_nNoOfAllocCalcData;
	int[] 		m_nRealAll=new int[4];
	/**
	 * A long despite the n prefix, like m_nOverRangeDspTime, m_nPrevWarnTime, m_nGainTime and
	 * m_nPrevDataTime. Casting any of them to int drops the high 32 bits.
	 */
	long m_nPrevDspTime;
	/**保存関連**/
	long[] 		m_lPrevCheckTime=new long[2];

	// 呼吸数FFT用ファイル
	String[] 	m_BreathRateFileName=new String[2];					//呼吸データのファイル名

	// 呼吸数算出の時にピークサーチを行うかどうか
	int 		m_nBreathPeakSearchFlg=0;				//ピーク点のみを検索する:1 それ以外:0

	// スムージングフラグ
	boolean m_bSmoothingFlg1;
	boolean m_bSmoothingFlg2;
	boolean m_bSmoothingFlg3;
	boolean m_bSmoothingFlg4;
	int m_nSmoothingPoint;

	// 警告フラグ
	boolean		m_bPulseLessFlg=false;							//無拍動を表示している(true:している)

	int m_nNoOfSelectPeak;
	// 選択したピークの番号
	// カーソルが掴んでいる位置
	int m_nSelectPeak;
	// 0:range 1:peak
	//波形チェック 手動 / SNR
	int m_nSelectMethodFlg;

	// 読み込みファイル数
	// ファイルから読み込んだデータ数
	int 		m_nNoOfFileData=0;


	//2拍間の差の標準偏差
	float m_fRMS_SD;

	// 呼吸数検討用 算出ポイント
	// 呼吸数計算を行う個数を指定
	// 呼吸のFFTのポイント数
	int[] 		m_nNoOfBreathFFTPoint=new int[2];
	// 呼吸数計算を実行したポイントを記録
	int[] 		m_nBreathRateCalcPoint=new int[2];
	// 呼吸数計算でピークとしたポイントを記録
	int[] 		m_nBreathRateMaxPoint=new int[2];
	int[] 		m_nBreathFFTPoint=new int[2];
	int[][] m_nBreathPeakPos;

	// 呼吸数用バッファ
	//	表示時間軸のデータ(ｓｅｃ)
	// データ時間
	//時間データ
	// 各データの時刻(sec)
	float[] m_fDataTime;
	// 呼吸のFFTデータ
	//FFT 呼吸
	/**
	 * The per-set FFT arrays use the first index as the set: 0 for the first data set, 1 for the
	 * second.
	 */
	float[][] m_fBreathFFT;
	float[][] m_fBreathFFTDummy;
	float[][] m_fBreathFFTDummy2;
	float[][] m_fBreathFFTDummy3;
	float[][] m_fBreathFFTDummy4;
	//FFT 呼吸
	float[][] m_fBreathFFTAve;
	/**
	 * Field initializers run before the constructor body, so the PWV arrays are built with this value
	 * (4). Changing it after construction does not resize them.
	 */
	// 算出脈波の指定
	// 脈波伝播速度の種類数
	// 得られるPWVの個数
	//PWV種別(0:下腿脈波(桡骨脈波/上腕基準) 1:脈波伝播時間 2:C-CAVI(橈骨-LL間脈波伝播時間) 3:純CAVI)
	/* 脈波伝播速度の種類 */
	int			m_nKindOfPWV=4;

	// 呼吸数算出窓関数
	// パワースペクトル算出用定数
	/* Breath Rate FFT */
	float[] 	m_fPSDConst=new float[2];
	// 算出窓関数タイプ指定用フラグ
	// FFT窓関数
	/* 窓関数 */
	int m_nWindowFunc;
	public IIRFilterObj[] m_EnvFilter;
	public IntegralObj[] m_IntegralObj;
	FIRObj[] m_FIRObj;
	public HartObj m_HartObj;
	boolean m_bHartFlg;
	public MineObj m_MineObj;
	DifferentialObj[][] m_DiffObj;
	//	for PWV
	PWVObj m_PWVObj;

	// 自動スケールフラグ
	boolean		m_bAutoScaleFlg=true;
	boolean		m_bAutoScaleFlg2=true;

	int m_nReadSize;				// 実際に入力されている計測器からのデータ量(byte)を格納
	int m_nReadPos;

	// 波形最大値
	// 波形最小値
	// 波形グラフの上限値
	// 波形グラフの下限値
	float m_fWaveMin, m_fWaveMax;
	//計算データの最大値
	//計算データの最小値
	// 心拍グラフ最大値
	// 心拍グラフ最小値
	float m_fCalcMin, m_fCalcMax;
	// FFTグラフ最大値
	// FFTグラフ最小値
	// FFT Min
	// FFT Max
	// FFTグラフの振幅上限値
	// FFTグラフの振幅下限値
	float m_fFFTMin, m_fFFTMax;

	// 心電系波形用
	// １波形毎のB/A値
	float[] m_fB_A;
	// １波形毎のC/A値
	// reflection
	float[] m_fC_A;
	// １波形毎のD/A値
	float[] m_fD_A;
	// １波形毎のD/B値
	float[] m_fD_B;
	// １波形毎のE/A値
	// ユーザーが選んだ拍のデータ
	float[] m_fE_A;
	//	B/A
	// 履歴格納用構造体
	//B-A値配列
	/* 加速度脈波記録 */
	float[] m_fB_AH;
	//	C/A
	//C-A値配列
	float[] m_fC_AH;
	//	D/A
	//D-A値配列
	float[] m_fD_AH;
	//	D/B
	//D-B値配列
	float[] m_fD_BH;
	//	E/A
	//E-A値配列
	float[] m_fE_AH;
	float[] m_fB_A_Ave;
	float[] m_fC_A_Ave;
	float[] m_fD_A_Ave;
	float[] m_fD_B_Ave;
	float[] m_fE_A_Ave;
	//グラフ表示データの終了位置
	int m_nLastPos;
	// マウスタッチ位置(0.0-1.0)
	float m_fBPos;
	float m_fCPos;
	float m_fDPos;
	float m_fEPos;
	float m_fFPos;
	int[] 		m_nOldCh1=new int[2];
	// 補正テーブルオフセット
	float[] m_fOffset;
	float[] m_fOffsetSum;
	// 2枚目表示の最終位置
	//補間データの最終位置
	int m_nLastPos0, m_nLastPos1, m_nLastPos2;
	int m_nLastPos4;

	// 補正テーブル定数
	// 血管年齢計算定数
	float m_fConstA, m_fConstB, m_fConstC;

	// カーソル表示位置
	// カーソルの位置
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
	// 生データ配列サイズ
	int m_nNoOfAllocRawData;
	float m_fEnvFilterFreq;	// 透過周波数

	//	生データ　２統合
	// 波形データ
	//===============================================================================================
	//補間データ
	float[][] m_fRawData;
	float[][] m_fRawData2;
	float[][] m_fRawIntegral;
	float[][] m_fWork;
	// 生波形データ（Mine0,1）
	float[] m_fMineRawData;
	// 生波形データ有りフラグ
	boolean m_bMineRawFlg;

	String m_SelectFileName;

	// 基準心拍数
	int m_nHartWidth;
	// 閾値を越えたデータの連番をメモリーする
	/**
	 * These are per-channel ints, not booleans. A flat line gives a count of 1 or more, and the flag
	 * arrays hold 0 or 1.
	 */
	int[]		m_nFlatCount=new int[2];							//フラットライン時は１以上が入る
	/**
	 * The brackets after the name still declare an int array, the same type as int[] written
	 * before it.
	 */
	int[]		m_nMaxFlatCount=new int[2];
	int[]		m_nUnFlatCount=new int[2];

	// 閾値突破でフラットがかかったフラグ
	int[]		m_bFlatFlg=new int[2];							//フラットラインフラグ

	/**
	 * Despite the b prefix, this and m_bFlatFlg above are int arrays, not boolean. Tests must
	 * compare against numbers, and unset entries read 0.
	 */
	int[]		m_bOverRangeErrFlg=new int[2];					//オーバーレンジエラーフラグ
	/**
	 * Times come from System.currentTimeMillis, in ms.
	 */
	long[]		m_nOverRangeTime=new long[2];
	// Diff表示波形の表示・非表示を判定するフラグ
	//一次微分結果を表示する
	boolean m_bDspDiff1Flg;
	//二次微分結果を表示する
	boolean m_bDspDiff2Flg;
	//生データを表示する
	boolean m_bDspRawFlg;
	//積分を表示する
	boolean m_bDspInteFlg;

	// 各グラフのGain設定
	// ゲインの順位
	//アンプゲイン
	// 現在のゲインレベル
	int[] 		m_nGainLevel=new int[2];
	//ゲインレベル
	int[] m_nGainLevelH;

	// オートゲインの前回判定時刻
	long m_nGainTime;
	long m_nPrevDataTime;

	// 算出のメリハリづけ
	// 心拍データ表示範囲
	// displayed time range [min]
	int			m_nCalcDataRange=3;
	int[] m_nLastCalcPos;
	int[]		m_nNoOfCalc=new int[2];
	//ヒストリの最大数
	int			m_nMaxHistry=300;								//保存する数(スクロールバー用)

	//1回拍出量
	// 一回拍出量
	float[] m_fStroke, m_fStrokeAve;
	//心拍数
	float[] m_fHR;
	//緊張度
	//!< 計算結果数値(Tonus)
	float[] m_fTonus;
	float m_fStrokeValue = 0;
	float m_fStrokeAve2 = 0;

	// 50%高さの幅
	float[] m_fPW50Array = null;
	float[] m_fPW50AveArray = null;
	//	AI
	//	BR
	//	PW50アドバンス
	//	New AB
	//  Tonus
	//AI値履歴データ配列
	//A/B値
	//PW50
	//B/R値
	//newA/B値
	//Tonus
	float[] m_fBR_H, m_fPW50_H, m_fAB_H, m_fAIH, m_fTonus_H, m_fNewAB_H;
	//NewA/B値
	float m_fNewABValue;
	int			m_nTransitionKind=0;							//表示させるグラフの種類
	float[] m_fABArray = null;
	float[] m_fABAveArray = null;
	// １波形毎のAI値
	// 心拍変動のLFパワーレベル
	// 心拍変動のHFパワーレベル
	// 心拍変動のLF/HF
	//LN_LF_HF LN（LF/HF）
	//LF_HF_VAL (LF/HF) の値
	float[] m_fAR, m_fAI_Ave, m_fAI, m_fHF, m_fLF, m_fVLF, m_fLF_HF, m_fLF_HF_VAL, m_fLN_LF_HF, m_fAISNR;
	//低周波
	//高周波
	//生体状態値 LN（LF/HF）の補正値
	//!< 計算結果数値(NewAB)
	float[] m_fLFAll, m_fHFAll, m_fAB_LN_LF_HF;
	float[] m_fHFAve, m_fLFAve, m_fLF_HFAve;
	float m_fLFValue = 0;
	float m_fLF_HFValue = 0;
	float m_fLFAveValue = 0;
	float m_fLF_HFAveValue = 0;
	// １波形毎の血管年齢値
	float[] m_fAge, m_fAge_Ave;
	//	LCE
	//年齢履歴データ配列
	/* ＶａｓｃＡｇｅ値 */
	float[] m_fAgeH;
	// RR列の後半の平均
	float m_fRRLatterHalfAve;
	// AB列の後半の標準偏差
	float m_fABStdDev;
	float m_fAB;
	float m_fAorticFactor;

	int[][] m_nPeakCount;

	short[] m_sAA;
	short[] m_sBA;
	short[] m_sCA;
	short[] m_sDA;
	short[] m_sEA;

	int[] 		m_nNoOfPeak=new int[2];
	int[] 		m_nLastPeak=new int[2];
	int[] m_nPeakArray;	// PeakがどこにあるかをDATA(m_fPaketBuf2配列)のindex値で記録
	// 脈波ごとの変数
	// PPGp-p
	float[] m_fRawAmpArray;	// Peak位置のRawAmpをRaw波形の中から探して記録する
	float[] m_fPulseInterval; // ピーク間インターバル
	int			m_nLastPos3=0;
	int			m_nLastPosMine=0;

	//脈拍データの最大値
	//脈拍データの最小値
	// 脈波グラフ最大値
	// 脈波グラフ最小値
	float m_fPulseMax, m_fPulseMin;
	//	微分データ ２
	float[][] m_fDiffData2;
	float[][] m_fDiffData3;
	//	微分データ １
	float[][] m_fDiffData1;
	int			m_nAllCount=0;

	// For Calculation
	// 呼吸波形の呼吸数
	float[] m_fBreathBPM;
	float[] m_fBreathBPMAve;
	float m_fBreathBPMValue, m_fBreathBPMAveValue;
	// 呼吸波形のエンベロープ
	float[] m_fBreathEnvelop;
	float[] m_fBreathEnvelopAve;
	float m_fBreathEnvelopValue, m_fBreathEnvelopAveValue;

	// 75%高さの幅
	float[] m_fRAI75Array;
	float[] m_fRAI75AveArray;
	float[] m_fRRArray;
	float[] m_fRRAveArray = null;
	//RRR Rr 周期
	float[] m_fRRRArray;
	//RRRの標準偏差 Standard Deviation
	float m_fRRRStd;
	float m_fPW50AveValue;
	//PW50
	//!< 計算結果数値(PW50)
	float m_fPW50Tab2;

	float m_fBPMSTD, m_fBPMSTDAve, m_fBPMSTDAveSQ;

	// 形状系グラフ
	/* Only Breath Rate */
	float[] m_fTP;
	//交感神経活性化度
	//!< 計算結果数値(AB ave)
	float[] m_fABAllAve = null;
	//	時刻関係のｈ
	// グラフ保存用配列
	// ヒストリ時間
	//時間データ
	/* 記録時刻 */
	long[] m_lTime, m_lTimeH;

	// 推移グラフ
	float[] m_fNormalBPM;
	float[] m_fPaketBuf, m_fPaketBuf2, m_fPaketBuf3, m_fPaketBuf4, m_fPaketMine;
	float[][] m_fPaketRaw;
	// 解析波形
	//解析波形
	//dp
	//!< 波形解析用
	float[] m_fAnalyzeWave;
	//dp2
	//!< 波形解析用（2次微分）
	float[] m_fAnalyzeWaveDiff2;
	//!< 波形解析用（3次微分）
	float[] m_fAnalyzeWaveDiff3;
	//!< 波形解析用（積分）
	float[] m_fAnalyzeWaveInte;
	//!< 波形解析用（生データ）
	float[] m_fAnalyzeWaveRaw;
	//加算データ平均化
	//加算平均波形
	float[] m_fAnalyzeSumWave;
	//2次微分
	float[] m_fAnalyzeSumWaveDiff2;
	//3次微分
	float[] m_fAnalyzeSumWaveDiff3;
	//積分値（絶対値）
	float[] m_fAnalyzeSumWaveInte;
	//元データ
	float[] m_fAnalyzeSumWaveRaw;
	//解析波形画面表示配列
	//dp
	float[] m_fDspAnalyzeWave;
	//dp2
	//!< 波形解析用（2次微分）（DSP処理後）
	float[] m_fDspAnalyzeWaveDiff2;
	//!< 波形解析用（3次微分）（DSP処理後）
	float[] m_fDspAnalyzeWaveDiff3;
	//積分
	//!< 波形解析用（積分）（DSP処理後）
	float[] m_fDspAnalyzeWaveInte;
	//Raw
	//!< 波形解析用（生データ）（DSP処理後）
	float[] m_fDspAnalyzeWaveRaw;
	float[][] m_fIntegralBuf;
	// FFT解析開始位置
	int m_nFFTStaPos;		// FFTを行う時の開始位置(インデックス)
	// FFT解析終了位置
	int m_nFFTEndPos;		// FFTを行う時の終了位置
	// FFTデータ数
	int			m_nNoOfFFT=0;
	float[] m_fFFT;
	float[] m_fFFTPulse;
	float[] m_fFFTPulseRate;
	float[] m_fIRCoef;
	//表示用配列のデータ数
	int m_nDspNoOfAnalyze;	// 表示数
	// チェック部分の１画面の表示数
	// 解析波形のデータ数
	//加算データ数
	//解析データ数
	//解析したデータ個数
	//!< 波形解析書き込み位置
	int m_nNoOfAnalyze;		// 算出数
	/**
	 * Kept as its own field, so the two counts above have a fixed bound to check against when they
	 * grow.
	 */
	//加算データ配列
	//!< 波形解析用最大値
	int m_nNoOfAnalyzeAlloc;	// 上記の最大値

	//データ数
	// データ最大数
	int m_nNoOfData;
	int m_nNoOfData1;
	// 波形表示フラグ
	// 2枚目の波形表示フラグ
	boolean m_bDspWaveFlg;

	// Scrollbar用
	CMyScrollBar[] m_ScrollBar;

	//!< 計算結果数値(B/A)
	float m_fB_A_Val_Tab2 = 0;
	//!< 計算結果数値(C/A)
	float m_fC_A_Val_Tab2 = 0;
	//!< 計算結果数値(D/A)
	float m_fD_A_Val_Tab2 = 0;
	//!< 計算結果数値(E/A)
	float m_fE_A_Val_Tab2 = 0;
	//!< 計算結果数値(D/B)
	float m_fD_B_Val_Tab2 = 0;
	//!< 計算結果数値(AI)
	float m_fAI_Val_Tab2 = 0;
	//!< 計算結果数値(Vasc age)
	float m_fV_Age_Tab2 = 0;

	float m_fConst_aoPWV_A = 0.0f;
	float m_fConst_aoPWV_B = 0.0f;
	float m_fConst_Age_G;
	float m_fConst_Age_H;
	//定数
	float m_fConst_HR_E;
	float m_fConst_HR_F;
	float m_fConst_Tonus_C;
	float m_fConst_Tonus_D;
	float m_fConstRAI_MaleA = 0.0f;
	float m_fConstRAI_MaleB = 0.0f;
	float m_fConstRAI_FemaleA = 0.0f;
	float m_fConstRAI_FemaleB = 0.0f;
	/**
	 * Index 0 is set by the plain AB keys and index 1 by the female ones.
	 */
	float[] 	m_fConst_AB_A=new float[2];
	float[] 	m_fConst_AB_B=new float[2];

	// 血圧推定
	float m_fOldResultAve;

	//	Envelop SNR
	//EnveDataのSNR　履歴データ
	/* SNR値 */
	float[] m_fEnveSNR_H;
	//	Envelop レベル
	// 履歴格納用構造体
	//Enveデータ　履歴データ
	/* 包絡線用のメンバ変数 */
	/* 包絡線 */
	float[] m_fEnve_H;

	// アラーム表示抑制
	int m_nOldLastPos;


	// 血圧推定
	float m_fLowCutFreq;
	long m_lSignalTime;
	// エンベロープ
	float[] m_fEnvelop;
	float[] m_fEnvelopAve;
	float m_fEnvelopAve2 = 0;
	float[][] m_fEnvBuf;
	float[] m_fEnvelopSNRArray = null;
	// 包絡線カーブのSNR
	//New
	float m_fEnvelopSNR = 0;
	// 包絡線カーブのSNR
	//!< 計算結果数値(Enve S/N-R)
	float m_fEnvelopSNR_Tab2 = 0;
	float m_fEnvelopSigmaSq;
	//////////////////////////////
	//// 脈波解析値 /////////////
	/////////////////////////////
	//New
	float m_fEnvelopValue = 0;
	//!< 計算結果数値(Envelop)
	float m_fEnvelop_Tab2 = 0;

	float m_fHFValue = 0;
	// 加速度脈波解析値（平均値）
	float m_fB_A_Val = 0;
	float m_fC_A_Val = 0;
	float m_fD_A_Val = 0;
	float m_fE_A_Val = 0;
	//New
	float m_fD_B_Val = 0;
	// 平均AI値、血管年齢
	float m_fAI_Val = 0;
	float m_fV_Age = 0;
	float m_fRAIValue = 0;
	float m_fRAI75Value = 0;
	// AB列の後半の平均
	float	m_fABLatterHalfAve;
	//New
	float m_fPW50Value = 0;
	//心拍出量
	// 心拍出量
	float[] m_fCardiac, m_fCardiacAve;
	float m_fCardiacValue = 0;
	float m_fCardiacAve2 = 0;

	//	HF
	//HF履歴データ配列
	/* HF */
	float[] m_fHF_H;
	//	LF
	//LF履歴データ配列
	/* LF */
	float[] m_fLF_H;
	//	LF/HF
	//LF_HF値履歴データ配列
	/* LF/HF */
	float[] m_fLF_HF_H;
	float[] m_fPulseRate;
	float[] m_fPulseRateAve;
	//	PulseRate
	// 脈拍
	//脈拍数
	/* 脈拍数記録 */
	float[] m_fPulseRateH;
	//推定心拍数
	//脈拍数
	//!< 計算結果数値(脈拍数)
	float m_fPulseRateVal_Tab2 = 0;
	// 脈拍
	float m_fPulseRateVal = 0;
	// 1脈の間隔平均値
	//脈拍、平均心拍数 3-5分
	float m_fPulseRateAve2 = 0;
	//	ＲＡＩ２５・７５
	//RAI75値
	float[] m_fRAI75_H;
	float[] m_fRAIArray = null;
	float[] m_fRAIAveArray = null;
	float m_fRAIAveValue, m_fRAI75AveValue;
	//	ＬＬＥ
	//LLE
	float[] m_fLLE_H;
	float[] m_fLLEArray = null;
	float[] m_fLLEAveArray = null;
	//New
	//!< 計算結果数値(LLE ave)
	// LLE列の後半の標準偏差
	float m_fLLEValue, m_fLLEStdDev, m_fLLELatterHalfAve;
	//	Wave Amplitude
	//RawAmp値
	float[] m_fRawAmp_H;
	//New
	float m_fRawAmpValue = 0;
	//TAA(Raw Amp)
	//!< 波形の大きさ
	float m_fRawAmpTab2;

	float m_fB_A_Ave2 = 0;
	//RAI
	//!< 計算結果数値(rAI)
	float m_fRAITab2;
	//RAI@75
	//!< 計算結果数値(rAI75)
	float m_fRAI75Tab2;
	float m_fRAI75AllAve;
	// sigma
	float m_fRAI75Sigma;
	float m_fRAIAllAve;
	float m_fRAISigma;
	//不整脈カウント
	int m_nArrhythmiaCount;
	//不整脈指数
	float m_fArrhythmiaPerMin;
	//不整脈の評価
	int m_nArrhythmiaGrade;
	float m_fHFAveValue = 0;

	int			m_nFFTPoint=16;									//ＦＦＴのスペクトルの点数

	boolean m_bPhaseInvFlg;
	boolean m_bPhaseInvFlg2;
	// ピーク位置変更フラグ
	boolean m_bSelectPeakFlg;
	float m_fCVal;
	float m_fBVal;
	float m_fDVal;
	float m_fEVal;
	// 加速度脈波解析値
	// A、B、C、D、E値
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

	int			m_nRawDataRange1=10;							//Raw波形表示時間
	int			m_nRawDataRange2=180;
	int			m_nRawDataRange3=10;
	//表示データ範囲
	int						m_nRawDataRange;			// 生データ表示範囲

	// 生データ画面表示時間(s)
	//表示データ範囲
	float m_fDspRawData;

	// 終了範囲ドラッグフラグ
	// 開始範囲ドラッグフラグ
	boolean m_bEndRangeFlg, m_bStartRangeFlg;

	//	ＲＡＩ
	//RAI値
	float[] m_fRAI_H;

	boolean m_bMineDebugDataFlg;

	/**
	 * A ProgressDialog is an Android Dialog. Show and dismiss it on the UI thread, and dismiss it
	 * before its activity is destroyed, or the window leaks.
	 */
	ProgressDialog m_ProgressDlg;

	// ヒステリシス計算用
	// ヒストリ1最大値
	// ヒストリ1最小値
	// ヒストリ2最大値
	// ヒストリ2最小値
	double m_dHisMin1, m_dHisMax1, m_dHisMin2, m_dHisMax2, m_dHisInitMin1, m_dHisInitMax1, m_dHisInitMin2, m_dHisInitMax2;
	// ヒストリ開始時間
	// ヒストリ終了時間
	// unit mSec
	long m_lHisSta, m_lHisEnd, m_lHisInitSta, m_lHisInitEnd;

	boolean m_bLumberFlg;
	float m_fLumberLevel;

	// オート調整モード
	boolean m_bAutoGainFlg;
	boolean m_bChangeInitFlg;

	// ノッチフィルタ
	//===============================================================================================
	boolean m_bNotchFlg;
	// ピークのX座標
	//a～fの座標
	int[] m_nPeakPosX;

	PsychoObj m_PsychoObj;

	boolean m_bOldReverseFlg;

	// 検討用
	// 伝達時間
	float[] m_fDelayTime;
	float[] m_fDelayTimeAllAve;
	// 伝達時間の標準偏差
	float[] m_fDelayTimeSigma;
	float[] m_fDelayTimeSigmaSq;
	// １脈の脈波伝播速度
	float[] m_fAPWV;
	float[] m_fAPWV_Ave;
	float[] m_fDelayTimeSigma_Ave;
	// １脈のSNR
	// 遅延時間のSNR
	float[] m_fSNR;
	float[] m_fDelayTime_Ave;
	// タブ２用の伝達時間
	//Delay Time
	//!< 計算結果数値(左脈波と右脈波の時差)
	float[] m_fDelayTime_Tab2;
	// 伝達時間の標準偏差（タブ２用）
	//!< 計算結果数値(左脈波と右脈波の時差標準偏差)
	float[] m_fDelayTimeSigma_Tab2;
	//aoPWV
	//!< 計算結果数値(AoPWV)
	float[] m_fAPWV_Tab2;
	//SNR
	//!< 計算結果数値(S/N-R)
	float[] m_fSNR_Tab2;
	//===============================================================================================
	// 大動脈のPWV
	/**
	 * The first index selects one of four series. Indices 0 to 2 are saved only with the license
	 * flag, and index 3 is always saved. The second index is the row, from 0 to m_nNoOfData - 1.
	 */
	float[][] m_fAPWVArray;
	float[][] m_fAPWVArray_Ave;
	// ＰＷＶを計算する
	float[][] m_fDelayTimeArray;
	float[][] m_fDelayTimeArray_Ave;
	// delta tの標準偏差
	float[][] m_fDelayTimeSigmaArray;
	// ＳＮ比
	float[][] m_fSNRArray;
	// 履歴格納用構造体
	//伝播時間データ
	/**
	 * The first index is the pulse-wave-velocity kind and the second is the record number. The
	 * history save reads kinds 0 to 3.
	 */
	/* 遅延時間 */
	float[][] m_fDelayTimeArrayH;
	// 履歴格納用構造体
	/* 遅延時間の標準偏差 */
	float[][] m_fDelayTimeSigmaArrayH;
	// 履歴格納用構造体
	//脈波伝播速度データ
	/* 脈波伝播速度記録 */
	float[][] m_fAPWVArrayH;
	// 履歴格納用構造体
	/* SNR値 */
	float[][] m_fSNRArrayH;
	// 体動レベル
	float[] m_fMove;
	float m_fMoveValue;
	boolean m_bReverseFlg;
	long m_lDspStartTime;
	float m_fDays;

	int m_nLeftEndFlg;

	float m_fP1Pos, m_fP1Base, m_fP1PeakTop, m_fP2Pos, m_fP2Base, m_fP2PeakTop;
	// データ領域
	float m_fReflectionInte, m_fReflectionPos, m_fStaFreq, m_fEndFreq;

	// ゲイン段数
	/**
	 * Limits which "Gain Table" entries ParamSetString accepts, so it has to be set before those
	 * entries are read.
	 */
	int m_nNoOfGain;

	// Envelopの場合 true
	boolean m_bEnvelopFlg;
	boolean m_bFIRCorrectFlg;
	float m_fABAve;

	// 商用電源周波数
	int			m_nPowerFreq=60;

	float m_fV_Age_Ave2 = 0;
	float m_fAI_Ave2 = 0;
	float m_fC_A_Ave2 = 0;
	float m_fD_A_Ave2 = 0;
	float m_fD_B_Ave2 = 0;
	float m_fE_A_Ave2 = 0;

	// タブ選択時の動作調整
	// show the latest data
	boolean m_bLastDspFlg;
	boolean m_bPulseLessAlarmFlgOld;
	boolean m_bPulseLessAlarmFlg;
	boolean m_bPulseLessAlarmFlg2;
	/* スプライン補間 */
	boolean m_bFFTSplineCorrectFlg;

	int m_nNoOfFIR;
	boolean m_bSaveInFlg;

	// SaveCalcData中にキャンセルが押されたか否か
	boolean m_bSaveCancelFlg;
	boolean m_bUploadCancelFlg;
	//ピーク位置テーブル.どのChの時も対応する位置を格納
	// ピーク位置
	int[][] m_nChPeakPos;

	/*
	 * Holds drawing levels, pulse-check arrays and paints; every array field starts null.
	 */
    /** 描画用グラフ計算値 */
	/**
	 * Paired with m_fCalcLowerLevel by index, one slot per calculated quantity.
	 */
    float m_fCalcUpperLevel[];
    /** 描画用グラフ計算値 */
    float m_fCalcLowerLevel[];
    /** パルス検出用配列 */
    float m_fCheckPulse[][];
    /** 計算用ワーク */
    int m_nAWork[][];
    /** 書き込み用文字 */
    char m_char[];
    /** カウント用配列 */
    int m_nACount[];

    /** 計算グラフ描画用ペイント */
	//脈波計算結果表示用ペイント
	Paint	[] m_CalcPaint = null;	// 計算用枠のペイント

	/*
	 * Holds the display settings, measurement state and drawing paints. Arrays of length 2 are indexed
	 * by channel.
	 */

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
	m_Marker=new MarkerData[m_nNoOfMarkerAlloc];
	// Every slot holds an object, and m_nNoOfMarker counts the slots in use.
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


	void	ReadFIRPreferences()
	{
		m_FIRObj[0].ReadPreferences(0);
		m_FIRObj[1].ReadPreferences(1);
	}
	void	WriteFIRPreferences()
	{
		m_FIRObj[0].WritePreferences(0);
		m_FIRObj[1].WritePreferences(1);
	}

	// Multiplies the decimal value of the last five digits by that of the first five, modulo 100000.
	public int GetDevID(String devName) {

		int	p,nLen,nResult;
		long	nH,nL;

		byte temp[] = null;
		try {
			temp = devName.getBytes("sjis");
			nLen = temp.length;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			// Zero length makes both loops skip, so the result is 0 and temp is never read.
			nLen = 0;
		}

		if(nLen > 5) {
			p = nLen-5;
		} else {
			p = 0;
		}

		nL = 0;
		for(long i=nLen-1,nc=1; i>=p; i--) {
			nL += (temp[(int) i]-(byte)'0')*nc;
			nc *= 10;
		}

		if(nLen > 4) {
			p = 4;
		} else {
			// Names under five bytes make both windows span the whole name.
			p = nLen - 1;
		}

		nH = 0;
		for(long i=p,nc=1; i>=0; i--) {
			nH += (temp[(int) i]-(byte)'0')*nc;
			nc *= 10;
		}

		// Example: "1234567890" gives 12345*67890 = 838102050, so the result is 2050.
		nResult = (int) ((nH*nL)%100000);

		return nResult;
	}


    // Sets up the device ID and allocates the history, buffer and calculation arrays.
    // On OutOfMemoryError the number of days to hold is reduced by 20% and allocation is retried.
    public void InitObj( MainActivity rActivity )
    {
        m_ma = rActivity;
        SetMaxMin();

        // Prepare for Device ID
        String	strAndroidId = Settings.Secure.getString(
                m_ma.getContentResolver(),
                Settings.Secure.ANDROID_ID
        );
        
        String	IMEI = "";

        // The phone identifier is only requested below Android Q (API 29). It also needs
        // m_bPhoneFlg, a granted READ_PHONE_STATE and a non-null TelephonyManager; otherwise IMEI
        // stays empty.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
        {
            try
            {
                if( m_ma.m_bPhoneFlg )
                {
                    TelephonyManager telManager = (TelephonyManager)m_ma.getSystemService(Context.TELEPHONY_SERVICE);
                    if(ContextCompat.checkSelfPermission(m_ma, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED && telManager != null)
                    {
                        //deprecated in 29
                        IMEI = telManager.getDeviceId();
                    }
                }
            }
            catch( Exception e )
            {
                // Any exception from the telephony query leaves IMEI empty, so the ID falls
                // through to the next source instead of aborting startup.
                IMEI = "";
            }
        }
        
        String	strBOARD = Build.SERIAL;
        
        // The ID source is chosen in priority order: IMEI, then ANDROID_ID, then Build.SERIAL,
        // then the empty string. Null and empty values are both skipped.
        if      ( IMEI != null && !IMEI.isEmpty() )			m_nDevID = GetDevID( IMEI );			//	DevID取得
        else if ( strAndroidId != null && !strAndroidId.isEmpty()) 	m_nDevID = GetDevID( strAndroidId );
        else if ( strBOARD != null && !strBOARD.isEmpty())	m_nDevID = GetDevID( strBOARD );
        else													m_nDevID = GetDevID( "" );

        m_SelectFileName		= "";
        m_nTouchWidth			= 30;
        m_bSelectPeakFlg		= false;
        m_nCursolX				= 0;
        m_nCursolPos			= 0;
        m_nSelectPeak			= 0;									//	Graph View Common

        int nAlloc;

        // Only the fixed-size buffers are allocated here. A failure at this stage is not retried:
        // it shows Startup_Error, finishes the activity and returns before the
        // device-ID-independent setup continues.
        try
        {														//			共通データの取得

            //////////////////////////　共通

            m_nNoOfDataPerSec = m_nSamplingRate = 1000;

            m_fNormalBPM		= new float [2];

            m_fNormalBPM[1]	= 0F;
            m_fNormalBPM[0]	= 0F;

            // Both integral objects get a rate of 1000 here, because m_nSamplingRate was just set
            // to 1000. Channel 0 uses the literal, channel 1 the field.
            m_IntegralObj[0].InitObj(1000, m_fOffset[0], m_fLowCutFreq );
            m_IntegralObj[1].InitObj(m_nSamplingRate, m_fOffset[1], m_fLowCutFreq );

            //////////////////////////　脈波振幅側

            m_nNoOfAnalyzeAlloc 	= m_nNoOfDataPerSec * 10;
            m_nNoOfAnalyze			= 0;
            m_nDspNoOfAnalyze		= 0;
            // The analysis and display buffers hold 10 seconds at the data rate, which is 10,000
            // samples each.
            m_fDspAnalyzeWave		= new float [m_nNoOfAnalyzeAlloc];
            m_fDspAnalyzeWaveDiff2	= new float [m_nNoOfAnalyzeAlloc];
            m_fDspAnalyzeWaveDiff3	= new float [m_nNoOfAnalyzeAlloc];

            m_fAnalyzeWave			= new float [m_nNoOfAnalyzeAlloc];
            m_fAnalyzeSumWave		= new float [m_nNoOfAnalyzeAlloc];
            m_fAnalyzeSumWaveDiff2	= new float [m_nNoOfAnalyzeAlloc];

            m_fAnalyzeWaveDiff2		= new float [m_nNoOfAnalyzeAlloc];
            m_fAnalyzeSumWaveDiff3	= new float [m_nNoOfAnalyzeAlloc];
            m_fAnalyzeWaveDiff3		= new float [m_nNoOfAnalyzeAlloc];


            m_fDspAnalyzeWaveRaw	= new float [m_nNoOfAnalyzeAlloc];
            m_fAnalyzeWaveRaw		= new float [m_nNoOfAnalyzeAlloc];
            m_fAnalyzeSumWaveRaw	= new float [m_nNoOfAnalyzeAlloc];

            m_fDspAnalyzeWaveInte	= new float [m_nNoOfAnalyzeAlloc];
            m_fAnalyzeWaveInte		= new float [m_nNoOfAnalyzeAlloc];
            m_fAnalyzeSumWaveInte	= new float [m_nNoOfAnalyzeAlloc];
            m_nPeakPosX				= new int [5+1];									// 1 は余分マージン

            // The record count is reset to zero before the history arrays are recreated. Each
            // history array has one slot per record, up to m_nMaxHistry.
            m_nNoOfRec				= 0;
            m_lTimeH				= new long [m_nMaxHistry];
            m_fPulseRateH			= new float [m_nMaxHistry];
            m_fB_AH					= new float [m_nMaxHistry];
            m_fC_AH					= new float [m_nMaxHistry];
            m_fD_AH					= new float [m_nMaxHistry];
            m_fE_AH					= new float [m_nMaxHistry];
            m_fD_BH					= new float [m_nMaxHistry];
            m_fAIH					= new float [m_nMaxHistry];			// 脈波 III の AI
            m_fAgeH					= new float [m_nMaxHistry];				// 脈波 AGE
            m_fEnve_H               = new float [m_nMaxHistry];
            m_fEnveSNR_H            = new float [m_nMaxHistry];
            m_fLF_H                 = new float [m_nMaxHistry];
            m_fHF_H                 = new float [m_nMaxHistry];
            m_fLF_HF_H              = new float [m_nMaxHistry];
            m_fRAI_H                = new float [m_nMaxHistry];
            m_fRAI75_H              = new float [m_nMaxHistry];
            m_fPW50_H               = new float [m_nMaxHistry];
            m_fBR_H                 = new float [m_nMaxHistry];
            m_fRawAmp_H             = new float [m_nMaxHistry];
            m_fAB_H                 = new float [m_nMaxHistry];
            m_fLLE_H                = new float [m_nMaxHistry];
            m_fNewAB_H              = new float [m_nMaxHistry];
            m_fTonus_H				= new float [m_nMaxHistry];
            m_Comment_H				= new String[m_nMaxHistry];

            // Every comment slot starts as an empty string, so entries are never null.
            for (int i = 0; i < m_nMaxHistry; i++)
            {
                m_Comment_H[i] = "";
            }

            // The four per-PWV-kind history arrays are sized like the other histories, one row per
            // kind.
            for (int i=0; i<m_nKindOfPWV; i++)
            {
                m_fDelayTimeArrayH[i]		= new float [m_nMaxHistry];
                m_fDelayTimeSigmaArrayH[i]	= new float [m_nMaxHistry];
                m_fAPWVArrayH[i]          	= new float [m_nMaxHistry];
                m_fSNRArrayH[i]				= new float [m_nMaxHistry];
            }

            m_nGainLevelH			= new int  [m_nMaxHistry];
            //////////////////////////　生体側

            m_fPaketBuf		= new float [100];											// パケットエンベロープ用バッファ
            m_fPaketBuf2	= new float [100];											// パケットエンベロープ2用バッファ
            m_fPaketMine	= new float [100];											// 高速ミニマム検出用バッファ
            m_fPaketBuf3	= new float [100];			// ＳＮＲ計算用バッファ
            m_fPaketBuf4	= new float [100];			// ＳＮＲ計算用バッファ
            m_fPaketRaw		= new float [2] [100];		// パケットエンベロープRAW用バッファ
            m_fWork			= new float [2] [100];		// 圧脈波解析用ワークバッファ
            m_fIntegralBuf	= new float [2] [100];		// 振幅部分の積分ワークバッファ
            m_fEnvBuf		= new float [2] [100];		// 裏側包絡線を合成する一時領域


            m_fAR			= new float [1024];											// オートリグレッション演算用バッファ

            m_fFFT			= new float [1024];			// FFT用データバッファ
            // 32 × 1024 = 32,768 samples.
            m_fFFTPulse		= new float [32*1024];		// 脈波計測用データバッファ
            m_fFFTPulseRate	= new float [2];			// 脈波の振幅と周波数の出力バッファ
            m_nPeakArray	= new int [100];

            // m_fCalcMax, m_fCalcMin and the pulse limits are assigned after SetMaxMin, so these
            // values replace anything it set for them.
            SetMaxMin();
            m_fCalcMax		= 1.5F;
            // The calculation range is symmetric around zero: −1.5 to 1.5.
            m_fCalcMin		= - m_fCalcMax;
            m_fPulseMin		= 0F  ;
            m_fPulseMax		= 140F ;

            //////////////////////////　バッファ初期設定

            nAlloc = m_nNoOfDataPerSec * 60 * 60 * 24;		// 24 hour

            // The display range starts at m_nRawDataRange1.
            m_fDspRawData	= m_nRawDataRange1;

            // The measuring span is clamped to 0.001–7 days and written back, so the retry loop
            // always starts within that range. At 0.001 day the raw arrays hold 86,400 samples.
            float fMax = m_fMaxMeasDay;
            if (fMax < 0.001F)
            {
                fMax = 0.001F;
            }
            else if (7.0F < fMax)
            {
                fMax = 7.0F;
            }
            m_fMaxMeasDay = fMax;
            m_fDays = fMax;

        }
        catch( OutOfMemoryError e )
        {
            String	str = m_ma.getString(R.string.Startup_Error);
            Toast.makeText( m_ma, str, Toast.LENGTH_LONG ).show();
            m_ma.finish();
            return;
        }

        // Each pass sizes the per-day arrays from m_fDays. The loop leaves only through the break
        // after the last array is allocated, so m_fAge_Ave is non-null only when every array in
        // the block exists.
        do
        {

            // m_fAge_Ave が main から使われているのでこれで最終判定
            m_nNoOfAllocRawData		= (int)(nAlloc*m_fDays);
            // This is 144,000 slots per day (8 × 3600 × 5), or 1,008,000 at 7 days. The
            // calculated-result arrays use this length, not the raw sample count.
            m_nNoOfAllocCalcData	= (int)(8*3600*5*m_fDays);


            {    //	前回のバッファを解放してから確保し直す

                // float[][]
                {
                    // Old references are dropped before any new request, so the garbage collector
                    // can reclaim the previous buffers. Otherwise old and new arrays would be held
                    // at the same time during the retry.
                    m_fRawData		= null;
                    m_fDataTime     = null;
                    m_fRawData2		= null;
                    m_fMineRawData	= null;

                    m_fDiffData1	= null;
                    m_fDiffData2	= null;
                    m_fDiffData3	= null;

                    m_fRawIntegral	= null;
                }

                m_bSelectFlg        = null;     //	描画用フラグ

                // short[]
                {
                    m_sEA           = null;
                    m_sDA           = null;
                    m_sCA           = null;
                    m_sBA           = null;
                    m_sAA           = null;
                }

                // float[]
                {
                    m_fAISNR		= null;

                    m_fEnvelop		= null;         // 包絡線の平均振幅

                    m_fAge          = null;         // 血管年齢

                    m_fAI           = null;
                    m_fE_A          = null;
                    m_fD_A          = null;
                    m_fC_A          = null;
                    m_fB_A          = null;

                    m_fPulseRate	= null;     // 脈拍数用バッファ
                    m_fPulseInterval	= null;     // 脈波間隔用バッファ
                    m_fLF_HFAve			= null;		//	平均ＬＦ／ＨＦ
                    m_fHFAve			= null;		//	平均ＨＦ
                    m_fLFAve			= null;		//	平均ＬＦ
                    m_fLF_HF			= null;		//	ＬＦ／ＨＦ
                    m_fHF				= null;		//	ＨＦ
                    m_fLF				= null;		//	ＬＦ
                    m_fMove				= null;		//	体動

                    m_fBreathEnvelopAve	= null;		//	呼吸性成分の吸気と呼気の差分の平均値
                    m_fBreathBPMAve		= null;		//	呼吸数
                    m_fBreathEnvelop	= null;		//	呼吸性成分の吸気と呼気の差分
                    m_fBreathBPM		= null;		//	呼吸数

                    m_fEnvelopAve		= null;		//	包絡線の平均振幅
                    m_fAge_Ave			= null;		//	血管年齢の平均

                    m_fAI_Ave           = null;		//	Augmentation Index 平均
                    m_fE_A_Ave          = null;
                    m_fD_A_Ave          = null;
                    m_fC_A_Ave          = null;		//	ACC 平均
                    m_fB_A_Ave          = null;

                    m_fPulseRateAve 	= null;		//	脈波数の移動平均
                    m_fD_B_Ave			= null;		//	m_fD_Bデータの移動平均
                    m_fD_B				= null;		//	CURS_D_B
                    m_fEnvelopSNRArray	= null;		//	SNR
                    m_fCardiacAve		= null;		//	心拍出量の移動平均
                    m_fCardiac			= null;		//	心拍出量
                    m_fStrokeAve		= null;		//	心拍出量の移動平均
                    m_fStroke			= null;		//	心拍出量
                }

                // The per-kind rows are cleared individually because the outer arrays are kept and
                // only their rows are reallocated.
                for (int i=0; i<m_nKindOfPWV; i++)
                {
                    //[][]				// PWV の DelayTime
                    {
                        m_fDelayTimeSigmaArray[i]	= null;
                        m_fDelayTimeArray_Ave[i]	= null;
                        m_fDelayTimeArray[i]		= null;

                        //[][]
                        {
                            m_fSNRArray[i]				= null;
                        }

                        //[][]
                        {
                            m_fAPWVArray_Ave[i]			= null;
                            m_fAPWVArray[i]				= null;
                        }
                    }
                }

                m_fRawAmpArray		= null;			// 心拍の amplitude
                m_fPW50AveArray		= null;			// 心拍のPW50の移動平均
                m_fPW50Array		= null;			// 心拍のPW50
                m_fRAI75AveArray	= null;			// 心拍のAIの移動平均
                m_fRAI75Array		= null;			// 心拍のAI
                m_fRAIAveArray		= null;			// 心拍のAIの移動平均
                m_fRAIArray			= null;			// 心拍のAI
                m_fABAveArray		= null;			// 心拍の AB の移動平均
                m_fLLEAveArray		= null;			// 心拍のLLEの移動平均
                m_fRRAveArray		= null;			// 心拍のRRの移動平均
                m_fABArray			= null;			// 心拍の AB
                m_fLLEArray			= null;			// 心拍のLLE
                m_fRRRArray			= null;			// 心拍のRRRの移動平均
                m_fRRArray			= null;			// 心拍のRR


                m_lTime             = null;		// タイムスタンプ

                m_nPeakCount		= null;			// PCG 心音の「P,R,AC,AO」を「P,R」「AC,AO」に分けて格納する
                m_nChPeakPos		= null;			// PCG 平均後のトランジッション格納領域
            }

            try
            {															//			共通データの取得

                //////////////////////////　生体側				// Raw Data 用メモリの確保開始

                m_bArrhythmiaFlg1	= new boolean [m_nNoOfAllocRawData];
                m_bArrhythmiaFlg2	= new boolean [m_nNoOfAllocRawData];
                m_bArrhythmiaFlg3	= new boolean [m_nNoOfAllocRawData];

                m_bSelectFlg		= new boolean [m_nNoOfAllocRawData];

                // Raw arrays are sized per sample. Two-row arrays hold one row per channel, so
                // each of them needs 2 × m_nNoOfAllocRawData floats.
                m_fDataTime         = new float [m_nNoOfAllocRawData];
                m_fRawIntegral	= new float [2] [m_nNoOfAllocRawData];

                m_fRawData			= new float [2] [m_nNoOfAllocRawData];
                m_fRawData2		= new float [2] [m_nNoOfAllocRawData];
                m_fMineRawData		= new float [m_nNoOfAllocRawData];

                m_fDiffData1		= new float [2] [m_nNoOfAllocRawData];
                m_fDiffData2		= new float [2] [m_nNoOfAllocRawData];
                m_fDiffData3		= new float [2] [m_nNoOfAllocRawData];

                // Per-result arrays are sized by m_nNoOfAllocCalcData, which is far smaller than
                // the raw sample count.
                m_lTime             = new long [m_nNoOfAllocCalcData];
                m_nChPeakPos		= new int  [2] [m_nNoOfAllocCalcData];

                m_fPulseRate        = new float [m_nNoOfAllocCalcData];
                m_fPulseInterval	= new float [m_nNoOfAllocCalcData];

                m_fLF				= new float [m_nNoOfAllocCalcData];
                m_fHF				= new float [m_nNoOfAllocCalcData];
                m_fLF_HF			= new float [m_nNoOfAllocCalcData];

                m_fLFAve			= new float [m_nNoOfAllocCalcData];
                m_fHFAve			= new float [m_nNoOfAllocCalcData];
                m_fLF_HFAve			= new float [m_nNoOfAllocCalcData];

                m_fBreathBPM		= new float [m_nNoOfAllocCalcData];
                m_fBreathBPMAve		= new float [m_nNoOfAllocCalcData];
                m_fBreathEnvelop	= new float [m_nNoOfAllocCalcData];
                m_fBreathEnvelopAve	= new float [m_nNoOfAllocCalcData];

                m_fMove				= new float [m_nNoOfAllocCalcData];
                m_fB_A				= new float [m_nNoOfAllocCalcData];
                m_fC_A				= new float [m_nNoOfAllocCalcData];
                m_fD_A				= new float [m_nNoOfAllocCalcData];
                m_fE_A				= new float [m_nNoOfAllocCalcData];
                m_fD_B				= new float [m_nNoOfAllocCalcData];

                m_fAI				= new float [m_nNoOfAllocCalcData];
                m_fAISNR			= new float [m_nNoOfAllocCalcData];

                m_fAge				= new float [m_nNoOfAllocCalcData];			// 解析結果を全部格納する

                m_fEnvelop			= new float [m_nNoOfAllocCalcData];
                m_fEnvelopAve		= new float [m_nNoOfAllocCalcData];
                m_fStroke			= new float [m_nNoOfAllocCalcData];
                m_fStrokeAve		= new float [m_nNoOfAllocCalcData];
                m_fCardiac			= new float [m_nNoOfAllocCalcData];
                m_fCardiacAve		= new float [m_nNoOfAllocCalcData];

                m_fPulseRateAve		= new float [m_nNoOfAllocCalcData];
                m_fEnvelopSNRArray	= new float [m_nNoOfAllocCalcData];

                for (int i=0; i<m_nKindOfPWV; i++)
                {
                    m_fDelayTimeArray[i]		= new float [m_nNoOfAllocCalcData];
                    m_fDelayTimeArray_Ave[i]	= new float [m_nNoOfAllocCalcData];
                    m_fDelayTimeSigmaArray[i]	= new float [m_nNoOfAllocCalcData];

                    m_fAPWVArray[i]				= new float [m_nNoOfAllocCalcData];
                    m_fAPWVArray_Ave[i]			= new float [m_nNoOfAllocCalcData];

                    m_fSNRArray[i]				= new float [m_nNoOfAllocCalcData];
                }

                m_fRAIArray			= new float [m_nNoOfAllocCalcData];			// 心拍のAI
                m_fRAIAveArray		= new float [m_nNoOfAllocCalcData];			// 心拍のAIの移動平均
                m_fRAI75Array		= new float [m_nNoOfAllocCalcData];			// 心拍のAI
                m_fRAI75AveArray	= new float [m_nNoOfAllocCalcData];			// 心拍のAIの移動平均
                m_fPW50Array		= new float [m_nNoOfAllocCalcData];			// 心拍のPW50
                m_fRawAmpArray		= new float [m_nNoOfAllocCalcData];			// 心拍の amplitude
                m_fPW50AveArray		= new float [m_nNoOfAllocCalcData];			// 心拍のPW50の移動平均

                m_fLLEArray			= new float [m_nNoOfAllocCalcData];			// 心拍のLLE
                m_fRRArray			= new float [m_nNoOfAllocCalcData];			// 心拍のRR
                m_fRRRArray			= new float [m_nNoOfAllocCalcData];			// 心拍のRRRの移動平均
                m_fABArray			= new float [m_nNoOfAllocCalcData];			// 心拍のAB

                m_fLLEAveArray		= new float [m_nNoOfAllocCalcData];			// 心拍のLLEの移動平均
                m_fRRAveArray		= new float [m_nNoOfAllocCalcData];			// 心拍のRRの移動平均
                m_fABAveArray		= new float [m_nNoOfAllocCalcData];			// 心拍のABの移動平均

                m_sAA				= new short [m_nNoOfAllocCalcData];       	// 心拍ＡＡの点位置
                m_sBA				= new short [m_nNoOfAllocCalcData];       	// 心拍ＢＡの点位置
                m_sCA				= new short [m_nNoOfAllocCalcData];       	// 心拍ＣＡの点位置
                m_sDA				= new short [m_nNoOfAllocCalcData];       	// 心拍ＤＡの点位置
                m_sEA				= new short [m_nNoOfAllocCalcData];       	// 心拍ＥＡの点位置

                // Each of the two rows gets twice the result length, because a result can store
                // two peak entries in each row.
                m_nPeakCount		= new int [2] [m_nNoOfAllocCalcData*2];	// PCG 心音の「P,R,AC,AO」を「P,R」「AC,AO」に分けて格納する

                m_fB_A_Ave			= new float [m_nNoOfAllocCalcData];			//	B/Aの平均
                m_fC_A_Ave			= new float [m_nNoOfAllocCalcData];			//	C/Aの平均
                m_fD_A_Ave			= new float [m_nNoOfAllocCalcData];			//	D/Aの平均
                m_fE_A_Ave			= new float [m_nNoOfAllocCalcData];			//	E/Aの平均
                m_fD_B_Ave			= new float [m_nNoOfAllocCalcData];			//	D-Bの平均
                m_fAI_Ave			= new float [m_nNoOfAllocCalcData];			//	AIの平均
                // m_fAge_Ave is allocated last, so it is non-null only when every earlier
                // allocation in this pass has succeeded.
                m_fAge_Ave			= new float [m_nNoOfAllocCalcData];			//	年齢の平均

                // Leaves the loop as soon as the whole set fits.
                break;
            }
            catch( OutOfMemoryError e )
            {
                // After an OutOfMemoryError the next pass asks for 80% of the previous span, for
                // example 7 → 5.6 → 4.48 days. There is no lower bound, so the loop repeats until
                // all arrays fit.
                m_fDays = m_fDays * (float)0.8;
            }
        } while (m_fAge_Ave == null);

        // The tone generator is created only after buffer allocation has finished. It uses the
        // system stream at maximum volume.
        m_toneGenerator = new ToneGenerator( AudioManager.STREAM_SYSTEM , ToneGenerator.MAX_VOLUME );

        // The data kind is reset before InitMeas so measurement starts from kind 0.
        m_nDataKind			= 0;
        InitMeas( true, false );
    }

    //-------------------------------------------------------------------
    //		void InitMeas(boolean bClear, boolean bKeepSource)
    //		測定の初期化
    //		bClear      : true=カウンタ・計算結果・各オブジェクトを初期化して新しいデータにする
    //		              false=データはクリアしない（測定中のレジュームでも呼ばれる）
    //		bKeepSource : true=記録済みの元データとその時間軸、マーカーを残す（読み込みデータの再計算）
    //-------------------------------------------------------------------
    public void InitMeas( boolean bClear, boolean bKeepSource )
    {
        m_bLastDspFlg	= true;		// 最新のデータを表示
        m_bDrawFlg		= true;
        if( !bClear ) return;

        // 書き込み位置とカウンタ
        m_nLastPos = m_nLastPos0 = m_nLastPos1 = m_nLastPos2 = m_nLastPos3 = m_nLastPos4 = m_nLastPosMine = 0;
        m_nAllCount = m_nCount = 0;
        m_nOffset1 = m_nOffset2 = m_nOffset3 = m_nOffset4 = 0;
        m_nNoOfData = m_nNoOfData1 = m_nNoOfData2 = m_nNoOfData3 = 0;
        m_nNoOfFileData = 0;

        // ピーク検出・脈拍チェックと各チャンネルのフィルタ
        for( int i=0; i<2; i++ )
        {
            m_fOffsetSum[i] = 0;
            m_nLastCalcPos[i] = m_nNoOfPeak[i] = m_nLastPeak[i] = m_nACount[i] = m_nOldCh1[i] = m_nNoOfCalc[i] = 0;
            m_fNormalBPM[i] = 0;
            for( int j=0; j<4; j++ )
            {
                m_fCheckPulse[i][j] = 0;
                m_DiffObj[i][j].InitObj();
            }
            m_IntegralObj[i].InitIntegral( m_nSamplingRate, m_fLowCutFreq );
            m_EnvFilter[i].InitFilter();
        }
        m_MineObj.InitData();
        m_PsychoObj.InitData();
        m_PWVObj.InitObj();
        InitOffsetCorrectParam();

        // 計算結果
        SetZeroValue();
        m_fOldResultAve = 0;

        // 無脈・アラームの状態
        long lNow = System.currentTimeMillis();
        m_lLastUpdateTime = m_lLastUpdateTime2 = lNow;
        m_bPulseLessAlarmFlg = m_bPulseLessAlarmFlg2 = m_bPulseLessAlarmFlgOld = false;
        m_bOverFlg = m_bAlertOffFlg = false;
        m_AlarmString = "";

        if( bKeepSource ) return;
        m_lMeasStartTime = m_nPrevDataTime = lNow;		// 測定開始時刻
        m_nNoOfMarker = 0;
    }

	
	//-------
	// 自律神経バランスの領域描画
	//--------------------
	public void DrawAB(Canvas c, int sx, int sy, int ex, int ey, int nDataIndex) {
		// Only index 0 sets the axis mapping and draws the background, so index 0 must be drawn
		// before index 1, which reuses m_ax[0] and the other slots.
		if (nDataIndex == 0) {
			m_sx[0] = sx;
			m_ex[0] = ex;
			m_sy[0] = sy;
			m_ey[0] = ey;
			
			// 傾き・オフセット（X: -10～10, Y: 0～20）
			m_ax[0] = (m_ex[0] - m_sx[0]) / 20.0;
			m_bx[0] = m_sx[0] - m_ax[0] * -10.0;
			// Y from 0..20 maps with value 0 at ey and 20 at sy, which puts higher tonus nearer
			// sy.
			m_ay[0] = (m_sy[0] - m_ey[0]) / 20.0;
			m_by[0] = m_ey[0] - m_ay[0] * 0.0;
			
			// 背景領域の描画
			DrawABArea(c, -10.0f, 10.0f, 0.0f, 20.0f);
			
			// 目盛りの描画
			m_memPaint.setColor(Color.rgb(160, 160, 160));
			DrawXMemory(c, m_memPaint, m_frPaint, -10.0f, 10.0f, 4);
			DrawYMemory(0, c, m_memPaint, m_frPaint, 20.0f, 0.0f, true);
			m_memPaint.setColor(Color.BLACK);
			
			// 各領域の説明文を表示する
			DrawDescription(c);
			
			// Y軸項目表示
			m_frPaint.setTextAlign(Paint.Align.CENTER);
			DrawPosText(c, "Tonus", m_sx[0] - (int)(m_nCharSize * 2.2), (m_sy[0] + m_ey[0]) / 2, m_nCharSize, m_frPaint);
			m_frPaint.setTextAlign(Paint.Align.LEFT);
		}
		
		// データの描画
		if (m_nNoOfBreathFFTPoint[nDataIndex] > 0 && 0.0f < m_fBreathRateSF[nDataIndex]) {
			// The value is clamped so the star always stays inside the plot area.
			int nX = (int)(m_fAB_LN_LF_HF[nDataIndex] * m_ax[0] + m_bx[0]);
			
			if (nX < m_sx[0]) {
				nX = m_sx[0];
			}
			else if (m_ex[0] < nX) {
				nX = m_ex[0];
			}
			
			int nY = (int)(m_fTonus[nDataIndex] * m_ay[0] + m_by[0]);
			
			if (nY < m_sy[0]) {
				nY = m_sy[0];
			}
			else if (m_ey[0] < nY) {
				nY = m_ey[0];
			}
			
			m_CursolPaint.setTextAlign(Paint.Align.LEFT);
			
			if (nDataIndex == 0) {
				m_CursolPaint.setColor(Color.rgb(0, 128, 0));
			}
			else {
				m_CursolPaint.setColor(Color.rgb(255, 0, 0));
			}
			
			// These offsets place the glyph roughly centred on the point.
			c.drawText("★", nX - m_nCharSize / 2, nY + m_nCharSize / 3.0f, m_CursolPaint);
			
			// 3分・5分の表示
			if (m_bCompare3_5Flg) {
				DrawBalanceCaption(c,  nX - m_nCharSize / 2, nY + m_nCharSize / 3, nDataIndex, m_CursolPaint);
			}
			
			// This restores green for later use of the cursor paint.
			m_CursolPaint.setColor(Color.rgb(0, 128, 0));
		}
	}
	
	//-----------------
	// 自律神経バランスのキャプションを描画
	//-----------------
	private void DrawBalanceCaption(Canvas c, int nX, int nY, int nDataIndex, Paint ptx) {
		String str;
		int nRelX, nRelY;
		
		if (nDataIndex == 0) {
			// 3分のキャプションと重ならないよう位置を記憶
			m_nBalanceX = nX;
			m_nBalanceY = nY;
			
			nRelX = nX;
			nRelY = nY;
			
			str = "5min.";
		}
		else {
			// If the 3min. caption falls within one character height of the remembered 5min. one,
			// it moves to exactly one height above or below. An identical Y is left unmoved,
			// because neither test holds.
			if (m_nBalanceY - m_nCharSize < nY && nY < m_nBalanceY) {
				nY = m_nBalanceY - m_nCharSize;
			}
			else if (m_nBalanceY < nY && nY < m_nBalanceY + m_nCharSize) {
				nY = m_nBalanceY + m_nCharSize;
			}
			
			nRelX = nX;
			nRelY = nY;
			
			str = "3min.";
		}
		
		// 描画
		c.drawText(str, nRelX + m_nCharSize, nRelY, ptx);
	}
	
	//-----------------
	// 各領域の説明文を表示する。
	//-----------------
	private void DrawDescription(Canvas c) {
		// Only the exact ja_JP locale counts as Japanese. Plain "ja" or another region gets the
		// extra English labels.
		boolean bLangIsEn = !Locale.JAPAN.equals(Locale.getDefault()); // 日本語以外
		
		int nWNumber = bLangIsEn ? 16 : 13; // 日本語以外のときに説明文を追加
		double[] dWAB = new double[nWNumber];
		double[] dWTE = new double[nWNumber];
		String[] strWord = new String[nWNumber];
		
		int i = 0;
		
		// 領域の説明文の位置と文字列
		dWAB[i] = -6.75; dWTE[i] = 19.0; strWord[i++] = m_ma.getString(R.string.parasympathetic);
		dWAB[i] = 0.0; dWTE[i] = 19.0; strWord[i++] = m_ma.getString(R.string.balance);
		dWAB[i] = 6.75; dWTE[i] = 19.0; strWord[i++] = m_ma.getString(R.string.sympathetic);
		dWAB[i] = 0.0; dWTE[i] = 17.0; strWord[i++] = m_ma.getString(R.string.autonomic);
		dWAB[i] = 0.0; dWTE[i] = 16.0; strWord[i++] = m_ma.getString(R.string.hypertonia);
		dWAB[i] = -6.75; dWTE[i] = 12.0; strWord[i++] = m_ma.getString(R.string.relaxation);
		dWAB[i] = 0.0; dWTE[i] = 12.0; strWord[i++] = m_ma.getString(R.string.balanced);
		dWAB[i] = 6.75; dWTE[i] = 12.0; strWord[i++] = m_ma.getString(R.string.stress);
		dWAB[i] = -6.75;
		dWTE[i] = 1.2;
		strWord[i++] = m_ma.getString(R.string.sympathetic2);
		dWAB[i] = 0.0;
		dWTE[i] = 1.2;
		strWord[i++] = m_ma.getString(R.string.autonomic2);
		dWAB[i] = 6.75;
		dWTE[i] = 1.2;
		strWord[i++] = m_ma.getString(R.string.vagal);
		dWAB[i] = -6.75; dWTE[i] = 0.2; strWord[i++] = m_ma.getString(R.string.dystonia);
		dWAB[i] = 6.75; dWTE[i] = 0.2; strWord[i++] = m_ma.getString(R.string.dystonia);
		
		// 日本語以外のときの追加の説明文
		if (bLangIsEn) {
			dWAB[i] = -6.75; dWTE[i] = 18.0; strWord[i++] = m_ma.getString(R.string.dominance);
			dWAB[i] = 6.75; dWTE[i] = 18.0; strWord[i++] = m_ma.getString(R.string.dominance);
			dWAB[i] = 0.0; dWTE[i] = 18.0; strWord[i++] = m_ma.getString(R.string.total);
		}
		
		// 幅の基準値
		final int nLRWidth = (int)(3.5 * m_ax[0] + m_bx[0]) - (int)(-3.5 * m_ax[0] + m_bx[0]);
		int nWidth = 0;
		
		m_TitlePaint.setTextAlign(Paint.Align.CENTER);
		
		for (i = 0; i < nWNumber; i++) {
			// This is the pixel width of one X unit, and it caps the font size.
			float fXBtm = (float)(1.0 * m_ax[0] + m_bx[0]) - (float)(0.0 * m_ax[0] + m_bx[0]);
			int nWX = (int)(dWAB[i] * m_ax[0] + m_bx[0]), nWY = (int)(dWTE[i] * m_ay[0] + m_by[0]);
			
			// 字数に応じたフォントサイズの変更
			int nCount;
			
			if (bLangIsEn) {
				// In non-Japanese text, two characters count as one width unit. For example, with
				// nLRWidth=140 and a 10-character word, nCount=5 and fF=140/6≈23.3.
				nCount = strWord[i].length() / 2;
			}
			else {
				nCount = strWord[i].length();
			}
			
			nWidth = nLRWidth;
			
			float fF = nWidth / (nCount + 1.0f);
		
			float fFontSize = (fF < fXBtm) ? fF : fXBtm;
			
			// Indices 11 and 12 are the two dystonia labels, which are drawn 20% smaller.
			// Reordering the list above changes which labels shrink.
			if (i == 11 || i == 12) {
				fFontSize *= 0.8f;
			}
			
			m_TitlePaint.setTextSize(fFontSize);
			
			// 描画
			c.drawText(strWord[i], nWX, nWY, m_TitlePaint);
		}
	}
	
	//------------------
	// 自律神経バランスの背景を描画
	//------------------
	private void DrawABArea(Canvas c, float fX1, float fX2, float fY1, float fY2) {
		// Bands are split at ±3.5 on X and at 6.5 and 13.5 on Y, with 0.2-unit gaps between them
		// and inside the frame.
		int nBasePX1 = (int)((fX1 + 0.2) * m_ax[0] + m_bx[0]);
		int nBasePX2 = (int)(-3.6 * m_ax[0] + m_bx[0]);
		int nBasePX3 = (int)(-3.4 * m_ax[0] + m_bx[0]);
		int nBasePX4 = (int)(3.4 * m_ax[0] + m_bx[0]);
		int nBasePX5 = (int)(3.6 * m_ax[0] + m_bx[0]);
		int nBasePX6 = (int)((fX2 - 0.2) * m_ax[0] + m_bx[0]);
		int nBasePY1 = (int)((fY1 + 0.2) * m_ay[0] + m_by[0]);
		int nBasePY2 = (int)(6.4 * m_ay[0] + m_by[0]);
		int nBasePY3 = (int)(6.6 * m_ay[0] + m_by[0]);
		int nBasePY4 = (int)(13.4 * m_ay[0] + m_by[0]);
		int nBasePY5 = (int)(13.6 * m_ay[0] + m_by[0]);
		int nBasePY6 = (int)((fY2 - 0.2) * m_ay[0] + m_by[0]);
		
		m_winPaint.setColor(Color.argb(255, 203, 203, 203));
		
		// 一番下の帯
		c.drawRect(nBasePX1, nBasePY2, nBasePX2, nBasePY1, m_winPaint);
		c.drawRect(nBasePX3, nBasePY2, nBasePX4, nBasePY1, m_winPaint);
		c.drawRect(nBasePX5, nBasePY2, nBasePX6, nBasePY1, m_winPaint);
		
		m_winPaint.setColor(Color.argb(255, 199, 212, 237));
		
		// 中央の帯
		c.drawRect(nBasePX3, nBasePY3, nBasePX4, nBasePY4, m_winPaint);
		
		m_winPaint.setColor(Color.argb(255, 255, 194, 194));
		
		// 一番右の帯
		c.drawRect(nBasePX5, nBasePY6, nBasePX6, nBasePY3, m_winPaint);
		
		m_winPaint.setColor(Color.argb(255, 198, 220, 199));
		
		// 一番左の帯
		c.drawRect(nBasePX1, nBasePY3, nBasePX2, nBasePY6, m_winPaint);
		
		m_winPaint.setColor(Color.argb(255, 173, 162, 214));
		
		// 一番上の帯
		c.drawRect(nBasePX3, nBasePY5, nBasePX4, nBasePY6, m_winPaint);
		
		m_winPaint.setColor(Color.WHITE);
	}
	
	// ------------------
	// スペクトル描画処理
	// ------------------
	public void DrawBreathFFT(Canvas c, int sx, int sy, int ex, int ey, int nDataIndex) {
		// Bounds are stored on every call, but the slopes are recomputed only for index 0.
		m_sx[0] = sx;
		m_ex[0] = ex;
		m_sy[0] = sy;
		m_ey[0] = ey;
		m_fStaFreq = 0.0f;
		m_fEndFreq = 0.5f;
		m_fFFTMin = 0.0f;
		m_fFFTMax = 10.0f;
		
		if (nDataIndex == 0) {
			// 描画対象データの最大値を取得
			if (m_nNoOfBreathFFTPoint[nDataIndex] > 0 && 0.0f < m_fBreathRateSF[nDataIndex]) {
				int nSPTsta, nSPTend;
				
				// 表示範囲の拡張設定
				if (m_nSpecScaleRange == 0) {
					// Adds 10% headroom above the peak, scaled by the PSD constant.
					m_fFFTMax = GetMaxData(m_nNoOfBreathFFTPoint[nDataIndex], m_fBreathFFT[nDataIndex]) * 1.1f * m_fPSDConst[nDataIndex];
				}
				else {
					// Limits the peak search to 0.04–0.40 Hz, rounding each frequency to the
					// nearest point.
					nSPTsta = (int)(FreqToPoint(0.04, m_nNoOfBreathFFTPoint[nDataIndex], m_fBreathRateSF[nDataIndex]) + 0.5);
					nSPTend = (int)(FreqToPoint(0.40, m_nNoOfBreathFFTPoint[nDataIndex], m_fBreathRateSF[nDataIndex]) + 0.5);
					
					m_fFFTMax = GetMaxData2(m_nNoOfBreathFFTPoint[nDataIndex], m_fBreathFFT[nDataIndex], nSPTsta, nSPTend) * 1.1f * m_fPSDConst[nDataIndex];
				}
			}
			
			// 3分・5分で比較するときは両方のデータから最大値を取得
			if (m_bCompare3_5Flg) {
				if (m_nNoOfBreathFFTPoint[1] > 0 && 0.0f < m_fBreathRateSF[1]) {
					int nSPTsta1, nSPTend1;
					float fDatMax3;
					
					// 3分のデータ
					if (m_nSpecScaleRange == 0) {
						fDatMax3 = GetMaxData(m_nNoOfBreathFFTPoint[1], m_fBreathFFT[1]) * 1.1f * m_fPSDConst[1];
					}
					else {
						nSPTsta1 = (int)(FreqToPoint(0.04, m_nNoOfBreathFFTPoint[1], m_fBreathRateSF[1]) + 0.5);
						nSPTend1 = (int)(FreqToPoint(0.40, m_nNoOfBreathFFTPoint[1], m_fBreathRateSF[1]) + 0.5);
						
						fDatMax3 = GetMaxData2(m_nNoOfBreathFFTPoint[1], m_fBreathFFT[1], nSPTsta1, nSPTend1) * 1.1f * m_fPSDConst[1];
					}
					
					// When comparing, both curves share the larger maximum so they use one scale.
					m_fFFTMax = m_fFFTMax < fDatMax3 ? fDatMax3 : m_fFFTMax;
				}
			}
			
			// Without this, a zero maximum would make m_ay[0] divide by zero just below.
			if (m_fFFTMax == 0.0f) {
				m_fFFTMax = 10.0f;
			}
			
			// 傾き・オフセット
			m_ax[0] = (double)(m_ex[0] - m_sx[0]) / (m_fEndFreq - m_fStaFreq);
			m_bx[0] = m_sx[0] - m_ax[0] * m_fStaFreq;
			m_ay[0] = (double)(m_sy[0] - m_ey[0]) / (m_fFFTMax - m_fFFTMin);
			m_by[0] = m_ey[0] - m_ay[0] * m_fFFTMin;
			
			DrawArea(c);
			
			// 目盛りの描画
			DrawXMemory(c, m_memPaint, m_frPaint, m_fStaFreq, m_fEndFreq, 3);
			DrawYMemory(0, c, m_memPaint, m_frPaint, m_fFFTMax, m_fFFTMin, false);
			
			// Y軸項目表示
			m_frPaint.setTextAlign(Paint.Align.CENTER);
			DrawPosText(c,  "Power Spectrum", m_sx[0] - (int)(m_nCharSize * 2.5), (m_sy[0] + m_ey[0]) / 2, m_nCharSize, m_frPaint);
			m_frPaint.setTextAlign(Paint.Align.LEFT);
		}
		
		if (m_nNoOfBreathFFTPoint[nDataIndex] > 0 && 0.0f < m_fBreathRateSF[nDataIndex]) {
			int nSPFsta, nSPFend;
			
			nSPFsta = 0;
		
			nSPFend = m_nNoOfBreathFFTPoint[nDataIndex] - 1;
			
			// The drawn points stop at 0.5 Hz or at the last point, whichever comes first.
			int nE = (int)FreqToPoint(m_fEndFreq, m_nNoOfBreathFFTPoint[nDataIndex], m_fBreathRateSF[nDataIndex]);
			if (nE < nSPFend) {
				nSPFend = nE;
			}
			
			// スペクトル
			Paint ptx = nDataIndex == 0 ? m_5minPaint : m_3minPaint;
			
			DrawFFTSub(c, ptx, nSPFsta, nSPFsta, nSPFend, m_fBreathFFT[nDataIndex], m_nNoOfBreathFFTPoint[nDataIndex], m_fBreathRateSF[nDataIndex], m_fPSDConst[nDataIndex]);
		}
		// 3分・5分で比較するときは最後のデータの描画後に表示
		if (!m_bCompare3_5Flg || nDataIndex == 1) {
			// 計算結果を表示
			DrawResult(c);
		}
	}

	//-------
	// 文字列を1文字ずつ縦に並べて描く　(x, y) が中央、nSize が文字の間隔
	//--------------------
	void DrawPosText(Canvas c, String str, int x, int y, int nSize, Paint p) {
		int nLen = str.length();
		int nTop = y - nLen * nSize / 2;
		for (int i = 0; i < nLen; i++) {
			c.drawText(str, i, i + 1, x, nTop + (i + 1) * nSize, p);
		}
	}

	//-------
	// fData[0]～fData[nNum-1] の最大値（データがなければ 0）
	//--------------------
	float GetMaxData(int nNum, float[] fData) {
		return GetMaxData2(nNum, fData, 0, nNum - 1);
	}

	//-------
	// fData[nStart]～fData[nEnd] の最大値　nNum 個より先は見ない
	//--------------------
	float GetMaxData2(int nNum, float[] fData, int nStart, int nEnd) {
		float fMax = 0.0f;
		for (int i = nStart; i <= nEnd && i < nNum; i++) {
			if (fMax < fData[i]) fMax = fData[i];
		}
		return fMax;
	}

	/*
	 * Draws the FFT spectrum in the lower part of the view and a table of results over it. Index 0 of
	 * the per-condition arrays is the main (5 min.) condition; index 1 is the 3 min. condition, used
	 * only when m_bCompare3_5Flg is set.
	 */

    /**
     * Columns are laid out right to left from the plot's right edge in row-height units. With
     * m_nCharSize 18 (y_step 20), the value column ends 20 px in, the label column is 110 px wide,
     * and each value column takes 60 px. Comparing adds one value column and a header row (num =
     * 1).
     */
    private void DrawResult(Canvas canvas)
    {
        String sText;
        int num, sx, sy, ex, ey, i;
        final int l_nRowNum = 13;
        int l_nTextEx, l_nTextSx, l_nTitleEx, l_nValueEx;	//Subject("TP" etc) EX / SX / Condition("5min." etc) EX / Value EX
        float x, y, fVal;
        int y_step = m_nCharSize + 2;

        m_frPaint.setTextAlign(Paint.Align.LEFT);
        int nValueColW = (int) ( (double)y_step * 3.0 );
        int nLabelColW = (int) ( (double)y_step * 5.5);
        if( m_bCompare3_5Flg == false ){
            l_nTitleEx  = m_ex[0] - y_step;
            l_nValueEx  = l_nTitleEx;
            l_nTextEx   = l_nTitleEx  - nValueColW;
            l_nTextSx   = l_nTextEx  - nLabelColW;
            num         = 0;
        }else{
            l_nTitleEx  = m_ex[0] - y_step;
            l_nValueEx  = l_nTitleEx  - nValueColW;
            l_nTextEx   = l_nValueEx  - nValueColW;
            l_nTextSx   = l_nTextEx  - nLabelColW;
            num         = 1;
        }

        int l_nTop = m_sy[0] + (int) ( (double)y_step * 0.5 );

        sx	 = l_nTextSx - 4;
        sy	 = l_nTop + 4;
        ex  = l_nTitleEx + 4;
        ey	 = y_step * (l_nRowNum+num) + l_nTop + 4;
        m_winPaint.setStrokeWidth(2.f);
        m_winPaint.setColor(Color.WHITE);
        canvas.drawRect(sx,sy,ex,ey,m_winPaint);
        m_winPaint.setColor(Color.BLACK);
        for(i=0; i<=(l_nRowNum+num); i++){
            y = sy + y_step * i;
            canvas.drawLine(sx,y,ex,y,m_winPaint);
        }
        canvas.drawLine(sx,sy,sx,ey,m_winPaint);
        canvas.drawLine(l_nTextEx,sy,l_nTextEx,ey,m_winPaint);
        canvas.drawLine(l_nValueEx+4,sy,l_nValueEx+4,ey,m_winPaint);
        if( m_bCompare3_5Flg ){
            canvas.drawLine(ex,sy,ex,ey,m_winPaint);
        }

        sx  = l_nTextSx;
        y = y_step * (1+num) + l_nTop;

        canvas.drawText("TP",sx,y,m_frPaint);
        y += y_step;
        canvas.drawText("VLF",sx,y,m_frPaint);
        y += y_step;
        canvas.drawText("LF",sx,y,m_frPaint);
        y += y_step;
        canvas.drawText("HF",sx,y,m_frPaint);
        y += y_step;
        canvas.drawText("LF/HF",sx,y,m_frPaint);
        y += y_step;
        canvas.drawText("LF/(LF+HF)",sx,y,m_frPaint);
        y += y_step;
        canvas.drawText("AB",sx,y,m_frPaint);
        y += y_step;
        canvas.drawText("Tonus",sx,y,m_frPaint);
        y += y_step;
        canvas.drawText("Arrhythmias",sx,y,m_frPaint);
        y += y_step;
        canvas.drawText("RR-Std.",sx,y,m_frPaint);
        y += y_step;
        canvas.drawText("RMS-SD",sx,y,m_frPaint);
        y += y_step;
        canvas.drawText("pNN50",sx,y,m_frPaint);
        y += y_step;
        canvas.drawText("Mean HR",sx,y,m_frPaint);

        // Values appear only when breath FFT data exists. Without it, only the labels are drawn.
        if( (m_nNoOfBreathFFTPoint[0] > 0) && (0.f < m_fBreathRateSF[0]) ){
            m_frPaint.setTextAlign(Paint.Align.RIGHT);
            x = l_nValueEx;
            // Powers are scaled by m_fPSDConst and cut to 7 characters. The ratios below are
            // printed as they are.
            fVal = m_fTP[0] * m_fPSDConst[0];
            sText = String.format("%.1f", fVal);
            sText = CutUnderDigit(sText, 7);
            y = y_step * (1+num) + l_nTop;
            canvas.drawText(sText,x,y,m_frPaint);
            fVal = m_fVLF[0] * m_fPSDConst[0];
            sText = String.format("%.1f", fVal);
            sText = CutUnderDigit(sText, 7);
            y += y_step;
            canvas.drawText(sText,x,y,m_frPaint);
            fVal = m_fLFAll[0] * m_fPSDConst[0];
            sText = String.format("%.1f", fVal);
            sText = CutUnderDigit(sText, 7);
            y += y_step;
            canvas.drawText(sText,x,y,m_frPaint);
            fVal = m_fHFAll[0] * m_fPSDConst[0];
            sText = String.format("%.1f", fVal);
            sText = CutUnderDigit(sText, 7);
            y += y_step;
            canvas.drawText(sText,x,y,m_frPaint);
            // Values must stay in the same order as the labels above, one y_step per row.
            y += y_step;
            sText = String.format("%.1f", m_fLF_HF_VAL[0]);
            canvas.drawText(sText,x,y,m_frPaint);
            y += y_step;
            sText = String.format("%.1f", m_fABAllAve[0]);
            canvas.drawText(sText,x,y,m_frPaint);
            y += y_step;
            sText = String.format("%.1f", m_fAB_LN_LF_HF[0]);
            canvas.drawText(sText,x,y,m_frPaint);
            y += y_step;
            sText = String.format("%.1f", m_fTonus[0]);
            canvas.drawText(sText,x,y,m_frPaint);
            y += y_step;
            sText = String.format("%d", m_nArrhythmiaCount );
            canvas.drawText(sText,x,y,m_frPaint);
            y += y_step;
            sText = String.format("%.1f", m_fRRRStd );
            canvas.drawText(sText,x,y,m_frPaint);
            y += y_step;
            sText = String.format("%.1f", m_fRMS_SD );
            canvas.drawText(sText,x,y,m_frPaint);
            y += y_step;
            sText = String.format("%.1f", m_fpNN50 );
            canvas.drawText(sText,x,y,m_frPaint);
            y += y_step;
            sText = String.format("%.1f", m_fMeanHR );
            canvas.drawText(sText,x,y,m_frPaint);
            m_frPaint.setTextAlign(Paint.Align.LEFT);
        }

        // The second column shows only the first eight rows. Arrhythmias, RR-Std., RMS-SD, pNN50
        // and Mean HR exist for index 0 only.
        if( (m_bCompare3_5Flg ) && (m_nNoOfBreathFFTPoint[1] > 0) && (0.f < m_fBreathRateSF[1 ]) ){
            m_frPaint.setTextAlign(Paint.Align.RIGHT);
            y = y_step * num + l_nTop;
            canvas.drawText("5min.",l_nValueEx,y,m_frPaint);
            // Legend line to the left of each condition title
            int l_nLineY = l_nTop + y_step / 2;
            int l_nLineOffset = (int) ( (double)y_step * 2.5 );
            canvas.drawLine(l_nTextEx+4,l_nLineY, l_nValueEx-l_nLineOffset,l_nLineY,m_5minPaint);

            canvas.drawText("3min.",l_nTitleEx,y,m_frPaint);
            canvas.drawLine(l_nValueEx+4,l_nLineY, l_nTitleEx-l_nLineOffset,l_nLineY,m_3minPaint);

            x = l_nTitleEx;
            fVal = m_fTP[1] * m_fPSDConst[1];
            sText = String.format("%.1f", fVal);
            sText = CutUnderDigit(sText, 7);
            y = y_step * (1+num) + l_nTop;
            canvas.drawText(sText,x,y,m_frPaint);
            fVal = m_fVLF[1] * m_fPSDConst[1];
            sText = String.format("%.1f", fVal);
            sText = CutUnderDigit(sText, 7);
            y += y_step;
            canvas.drawText(sText,x,y,m_frPaint);
            fVal = m_fLFAll[1] * m_fPSDConst[1];
            sText = String.format("%.1f", fVal);
            sText = CutUnderDigit(sText, 7);
            y += y_step;
            canvas.drawText(sText,x,y,m_frPaint);
            fVal = m_fHFAll[1] * m_fPSDConst[1];
            sText = String.format("%.1f", fVal);
            sText = CutUnderDigit(sText, 7);
            y += y_step;
            canvas.drawText(sText,x,y,m_frPaint);
            y += y_step;
            sText = String.format("%.1f", m_fLF_HF_VAL[1]);
            canvas.drawText(sText,x,y,m_frPaint);
            y += y_step;
            sText = String.format("%.1f", m_fABAllAve[1]);
            canvas.drawText(sText,x,y,m_frPaint);
            y += y_step;
            sText = String.format("%.1f", m_fAB_LN_LF_HF[1]);
            canvas.drawText(sText,x,y,m_frPaint);
            y += y_step;
            sText = String.format("%.1f", m_fTonus[1]);
            canvas.drawText(sText,x,y,m_frPaint);
            m_frPaint.setTextAlign(Paint.Align.LEFT);
        }

        // Leaves m_winPaint at width 3 for later drawing; the table itself used 2.
        m_winPaint.setStrokeWidth(3.f);
    }

    /**
     * Shortens a formatted number to nLength characters by dropping fraction digits, but never
     * cuts into the integer part. With nLength 7, "1234567.8" gives "1234567" and "123456789.0"
     * gives "123456789". A string with no '.' is kept whole.
     */
    private String CutUnderDigit(String sText, int nLength )
    {
        int n = sText.length();

        if( n <= nLength ){
            return sText;
        }else{
            char n_dot = '.';

            //　小数点を見つける
            for( int i=0; i < n; i++ ){
                if( sText.charAt(i) == n_dot ){
                    n = i;
                    break;
                }
            }

            // Here n is the index of the '.', or the full length if there is none.
            if( nLength <= n ){
                return sText.substring(0,n);
            }else{
                return sText.substring(0,nLength);
            }
        }
    }

    /**
     * Uses the x scale that DrawFFT stores, so it must run after it. Band edges are at 0.04, 0.15
     * and 0.40 in the units of m_fFFTSampling, and +0.5 rounds to the nearest pixel.
     */
    private void DrawArea(Canvas canvas)
    {
        int[] s_x,e_x;
        s_x = new int[3];
        e_x = new int[3];

        s_x[0]	= (int)(m_ax[0] * 0.04 + m_bx[0] + 0.5);
        e_x[0]	= (int)(m_ax[0] * 0.15 + m_bx[0] + 0.5);
        s_x[1]	= e_x[0];
        e_x[1]	= (int)(m_ax[0] * 0.40 + m_bx[0] + 0.5);
        m_winPaint.setColor(Color.argb(255,192,205,229));
        canvas.drawRect((float) s_x[0], (float) m_sy[0], (float) e_x[0], (float) m_ey[0], m_winPaint);
        m_winPaint.setColor(Color.BLUE);
        DrawRect(canvas, s_x[0], m_sy[0], e_x[0],m_ey[0],m_winPaint);
        m_winPaint.setColor(Color.argb(255,231,237,247));
        canvas.drawRect((float) s_x[1], (float) m_sy[0], (float) e_x[1], (float) m_ey[0], m_winPaint);
        m_winPaint.setColor(Color.BLUE);
        DrawRect(canvas, s_x[1], m_sy[0], e_x[1],m_ey[0],m_winPaint);
        // Leaves m_winPaint white for the next fill that uses it.
        m_winPaint.setColor(Color.WHITE);
        m_Text.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("VLF",(m_sx[0]+s_x[0])/2,m_sy[0]+m_nCharSize2,m_Text);
        canvas.drawText("LF",(s_x[0]+e_x[0])/2,m_sy[0]+m_nCharSize2,m_Text);
        // Places HF at a quarter of the way into its band rather than at the middle.
        canvas.drawText("HF",(e_x[0]*3+e_x[1])/4,m_sy[0]+m_nCharSize2,m_Text);
        m_Text.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Draws an outline with four lines, so the paint's fill style has no effect.
     */
    void DrawRect(Canvas canvas, int s_x, int s_y, int e_x, int e_y, Paint a_linePaint)
    {
        canvas.drawLine((float) s_x,(float) s_y,(float) e_x,(float) s_y,a_linePaint);
        canvas.drawLine((float) e_x,(float) e_y,(float) s_x,(float) e_y,a_linePaint);
        canvas.drawLine((float) e_x,(float) s_y,(float) e_x,(float) e_y,a_linePaint);
        canvas.drawLine((float) s_x,(float) e_y,(float) s_x,(float) s_y,a_linePaint);
    }

    private void DrawFFT(Canvas canvas)
    {
        m_sx[0]	= m_nCharSize * 4;
        m_ex[0]	= m_nWidth - m_nCharSize * 2;
        // The plot takes the lower half of the space below the text area. For example, height 1000
        // and m_Text_ey 400 give a top of 700.
        int l_nTop = (m_nHeight - m_Text_ey) / 2 + m_Text_ey;
        m_sy[0]	= (int)((double)m_nCharSize * 0.5) + l_nTop;
        m_ey[0]	= m_nHeight - m_nCharSize * 2;

        canvas.drawRect(0.f, (float) l_nTop, (float) m_nWidth, (float) m_nHeight, m_winPaint);
        canvas.drawRect((float) m_sx[0], (float) m_sy[0], (float) m_ex[0], (float) m_ey[0], m_bkPaint);
        canvas.drawLine(m_sx[0],m_sy[0],m_ex[0],m_sy[0],m_frPaint);
        canvas.drawLine(m_ex[0],m_ey[0],m_sx[0],m_ey[0],m_frPaint);
        canvas.drawLine(m_ex[0],m_sy[0],m_ex[0],m_ey[0],m_frPaint);
        canvas.drawLine(m_sx[0],m_ey[0],m_sx[0],m_sy[0],m_frPaint);

        // A zero-width range means no range was chosen, so the whole spectrum up to half the
        // sampling rate is shown.
        if( m_nFFTEndPos == m_nFFTStaPos ){
            m_nFFTStaPos	= 0;
            m_nFFTEndPos	= m_nNoOfFFT - 1;
            m_fStaFreq		= 0.f;
            m_fEndFreq		= m_fFFTSampling / 2.f;
        }
        m_fStaFreq	= (float)PointToFreq(m_nFFTStaPos, m_nNoOfFFT, m_fFFTSampling);
        m_fEndFreq	= (float)PointToFreq(m_nFFTEndPos, m_nNoOfFFT, m_fFFTSampling);

        // A zero maximum would make the y scale divide by zero, so a range of -1 to 1 is used
        // instead.
        if( m_fFFTMax == 0.f ){
            m_fFFTMax	= 1.f;
            m_fFFTMin	= -1.f;
        }

        // Scale: screen = a * value + b
        m_ax[0]	= (double)(m_ex[0] - m_sx[0]) / (double)(m_fEndFreq - m_fStaFreq);
        m_bx[0]	= (double)m_sx[0] - (double)m_fStaFreq * m_ax[0];
        m_ay[0]	= (double)(m_sy[0] - m_ey[0]) / (double)(m_fFFTMax - m_fFFTMin);
        m_by[0]	= (double)m_ey[0] - (double)m_fFFTMin * m_ay[0];

        DrawXMemory(canvas, m_memPaint, m_frPaint, m_nFFTStaPos, m_nFFTEndPos, 1);
        DrawYMemory(0, canvas, m_memPaint, m_frPaint, m_fFFTMax, m_fFFTMin, false);
        DrawHart(canvas);

        // Axes and labels are still drawn, but one point cannot form a line.
        if( m_nNoOfFFT < 2 ){
            return;
        }
        CheckFFTPos();
        DrawFFTSub(canvas, m_wavePaint, 0, m_nFFTStaPos, m_nFFTEndPos, m_fFFT, m_nNoOfFFT, m_fFFTSampling, 1.f);
        DrawTitle(canvas);
    }

    /**
     * Draws fft[nStart..nEnd] as one polyline using the scale in slot num. The caller must keep
     * both indexes inside fft. Points are clamped to the plot's top and bottom.
     */
    public void DrawFFTSub
            (Canvas canvas, Paint a_Paint, int num, int nStart, int nEnd, float []fft,int fftNum,float sampling,float a_fDrawAmp)
    {
        //:描画
        int x1	= (int)(m_ax[num] * nStart + m_bx[num]);
        int y1	= (int)((m_ay[num] * (fft[nStart]) * a_fDrawAmp) + m_by[num]);
        if( y1 < m_sy[num] ){
            y1	= m_sy[num];
        }else if( m_ey[num] < y1 ){
            y1	= m_ey[num];
        }

        float a_fTmpFreq;
        int x2, y2;
        for(int i=nStart+1; i<=nEnd; i++){
            a_fTmpFreq	= (float)PointToFreq(i,fftNum,sampling);

            x2	= (int)(m_ax[num] * a_fTmpFreq + m_bx[num]);
            y2	= (int)((m_ay[num] * (fft[i]) * a_fDrawAmp) + m_by[num]);

            if( y2 < m_sy[num] ){
                y2	= m_sy[num];
            }else if( m_ey[num] < y2 ){
                y2	= m_ey[num];
            }

            canvas.drawLine(x1,y1,x2,y2,a_Paint);
            x1 = x2;
            y1 = y2;
        }
    }

    /**
     * Keeps the shown range inside the array and at least 10 bins wide. For example, start 3 and
     * end 6 become -2 and 11, then 0 and 11. Widening happens once and before clamping, so with
     * fewer than 11 bins the range ends up narrower. When m_nNoOfFFT is 0, the end becomes -1.
     */
    public void CheckFFTPos()
    {
        if( m_nFFTEndPos < m_nFFTStaPos ) {
            //:逆転しないようにするため
            int i = m_nFFTEndPos;
            m_nFFTEndPos = m_nFFTStaPos;
            m_nFFTStaPos = i;
        }
        if( (m_nFFTEndPos - m_nFFTStaPos) < 10 ){
            //:狭すぎないように
            m_nFFTStaPos -= 5;
            m_nFFTEndPos += 5;
        }
        if( m_nFFTStaPos < 0 ){
            //:マイナスだと配列外
            m_nFFTStaPos = 0;
        }
        if( m_nNoOfFFT <= m_nFFTEndPos ){
            //:配列範囲外
            m_nFFTEndPos = m_nNoOfFFT - 1;
        }
    }


    private void DrawPeakInfo(Canvas dc) {

        int		h, i, p, c, x, y;
        Paint	DrawPaint;
        int		py = m_ey[0] - 5;
        float[][]	fRawData;

        if(m_nDspWave == 0)
            fRawData = m_fRawData;
        else if(m_nDspWave == 1)
            fRawData = m_fDiffData1;
        else if(m_nDspWave == 2)
            fRawData = m_fDiffData2;
        else
            return;

        // Visible sample index range; peaks outside it are not drawn.
        int		nStartIndex = TimeToWavePos( m_fDspRawStart );
        int		nEndIndex = TimeToWavePos( m_fDspRawEnd );

        if( 1 < m_ma.m_nComKind && m_ma.m_nComKind < 4 && m_bLumberFlg ) {
            for(c=0;c<2;c++) {		//	Ch(0:1
                if( c == 0 ) {
                    DrawPaint = m_wavePaint;
                }
                else {
                    DrawPaint = m_Diff2Paint;
                    py = m_sy[0] + ( m_nCharSize2 * 2 );
                }
                for(p=0;p<m_nNoOfPeak[c];p++) {
                    i = m_nPeakCount[c][p];	//	インデックス
                    if( i < nStartIndex ) continue;
                    // Peak indexes must ascend, because the first one past the visible end stops
                    // the loop.
                    if( nEndIndex < i ) break;

                    double	fVal = (double)fRawData[c][i];	//	データ
                    double	fTime = (double)m_fDataTime[i];	//	時間

                    //	表示位置へ変換
                    y = (int)( m_ay[0] * fVal + m_by[0] + 0.5 );
                    x = (int)( m_ax[0] * fTime + m_bx[0] + 0.5 );

                    //	表示の制限時の処理
                    if( y < m_sy[0] )		y = m_sy[0];		//	上に制限
                    else if( m_ey[0] < y )	y = m_ey[0];		//	下に制限
                    dc.drawLine( x, py - m_nCharSize, x, y, DrawPaint );

                }
            }
        }
        else {
            // Each p is a pair of peaks: index i in channel 0 and h in channel 1. A pair is
            // skipped if i is before the window, and the loop stops once h is past it.
            for(p=0;p<m_nNoOfData;p++) {
                i = m_nChPeakPos[0][p];
                h = m_nChPeakPos[1][p];
                if( i < nStartIndex ) continue;
                if( nEndIndex < h ) break;

                double	ftime1;
                double	ftime2;
                ftime1 = (double)m_fDataTime[ i ];		//	時間
                ftime2 = (double)m_fDataTime[ h ];		//	時間
                double	fVd = (double)fRawData[ 0 ][ i ];
                double	fVa = (double)fRawData[ 1 ][ h ];

                //	表示位置へ変換
                int		y1;
                y1 = (int)( m_ay[0] * fVd + m_by[0] + 0.5 );
                x = (int)( m_ax[0] * ftime1 + m_bx[0] + 0.5 );


                if( y1 < m_sy[0] )		y1 = m_sy[0];
                else if( m_ey[0] < y1 )	y1 = m_ey[0];

                dc.drawLine( x, py - m_nCharSize, x, y1, m_wavePaint );
                //	遅延時間の表示
                dc.drawText( String.format("%.1f",m_fDelayTimeArray[3][p]*1000f), x, py, m_Text);


                int		y2;
                y2 = (int)( m_ay[0] * fVa + m_by[0] + 0.5 );
                x = (int)( m_ax[0] * ftime2 + m_bx[0] + 0.5 );
                if( y2 < m_sy[0] )		y2 = m_sy[0];
                else if( m_ey[0] < y2 )	y2 = m_ey[0];
                dc.drawLine( x, py - m_nCharSize, x, y2, m_Diff2Paint );
            }
        }

    }

    /**
     * Coarse-to-fine search over m_fDataTime, which must ascend over [0, m_nLastPos2). It returns
     * the first index whose time exceeds ftime, m_nLastPos2 - 1 if none does, and 0 when there is
     * no data. With 1000 samples it scans in steps of 100, then 10, then 1.
     */
    int TimeToWavePos(float ftime) {
        int		i;
        int		step = m_nLastPos2 / 10;
        int		i2 = 0, step2;

        if( m_nLastPos2 < 1 )	return(0);

        while(true) {
            if( step < 1 )		step = 1;
            if( i2 < 0 )		i2 = 0;
            for(i=i2;i<m_nLastPos2;) {
                if(ftime < m_fDataTime[i])	{
                    if( step == 1 ) {
                        return(i);
                    }
                    step2 = step;
                    step = step / 10;
                    // Back up one coarse step so the finer pass starts before the crossing; a
                    // negative start is clamped to 0 at the top of the loop.
                    i2 = i - step2;
                    break;
                }
                else {
                    i += step;		//	Step By Step
                }
            }
            if( m_nLastPos2 <= i ) {
                if( step == 1 )	return( m_nLastPos2 - 1 );
                step2 = step;
                step = step / 10;
                // The scan ran off the end without a crossing, so the last coarse step is
                // rescanned with a step ten times finer.
                i2 = m_nLastPos2 - 1 - step2;
            }
        }
    }

    public void DrawMarker(Canvas dc) {

        int		i;
        int		nPx;
        int		nEx = 0;	//	前のマークの右端
        int		nLevel = 1;

        for(i=0;i<m_nNoOfMarker;i++) {
            // Sample number / sampling rate gives seconds, then the axis coefficients give pixels.
            // Only markers strictly inside the plot are drawn or affect stacking.
            nPx = (int)( m_ax[0] * ((double)m_Marker[i].nNo / (double)m_nSamplingRate) + m_bx[0] + 0.5 );
            if( (m_sx[0] < nPx) && (nPx < m_ex[0]) ) {				//	画面内にある時だけ表示
                int		nPy = m_ey[0] - nLevel * m_nCharSize;
                // A label that starts right of the previous label's estimated end drops back to
                // the bottom row. Otherwise it stacks one character height higher.
                if( nEx < nPx ) {
                    nPy = m_ey[0] - m_nCharSize;
                    nLevel = 1;
                }
                nPy = nPy - m_nCharSize / 2;
                dc.drawText(m_Marker[i].Comment, nPx + m_nCharSize / 2, nPy, m_MarkerPaint);
                // Estimated right end, one m_nCharSize per character. With size 20, "AB" at x=100
                // ends at 140, so a marker at 130 goes one row up.
                nEx = nPx + ( m_nCharSize * m_Marker[i].Comment.length() );
                nLevel++;
            }
        }
    }

    //-------------------------------------------------------------------
    //		void DrawObj(Canvas c)
    //		表示中のタブのグラフを描く
    //		タブ2(1):数値と波形　タブ6(5):数値と計算値の推移、下半分に波形かスペクトル
    //		心理タブ(8):PsychoObj の表示
    //-------------------------------------------------------------------
    public void DrawObj(Canvas c) {

        m_bDrawFlg = false;
        m_nWidth = c.getWidth();
        m_nHeight = c.getHeight();
        // 数値表示欄の下端（測定時間の行の下）
        m_Text_ey = m_nCharSize2 * 2 + (int)( m_nCharSize * 2.5 );

        if( m_nTabIndex == 8 ) {
            m_PsychoObj.DrawData( c, m_nWidth, m_nHeight );
            return;
        }
        if( m_nTabIndex != 1 && m_nTabIndex != 5 ) return;

        boolean	b2Ch = 1 < m_ma.m_nComKind && m_ma.m_nComKind < 4;
        if( m_nTabIndex == 5 && m_bLumberFlg && b2Ch )	DrawValuLumber( c );
        else											DrawValu( c );

        if( m_nTabIndex == 5 ) {
            DrawCalcData( c );
            if( m_bSpecFlg ) {		//	RRIのパワースペクトル
                DrawFFT( c );
                return;
            }
        }

        //	表示波形　0:生波形 1:一次微分 2:二次微分 3:積分 4:NSセンサの生波形
        float[][]	fData = m_fRawData;
        if( m_nDspWave == 1 )		fData = m_fDiffData1;
        else if( m_nDspWave == 2 )	fData = m_fDiffData2;
        else if( m_nDspWave == 3 )	fData = m_fRawIntegral;
        else if( m_nDspWave == 4 )	fData = m_fRawData2;

        //	スクロールバーはタブ6では常に、タブ2では測定後の表示の時だけ
        boolean	bScroll = m_nTabIndex == 5 || m_bDspWaveFlg;
        DrawWave( c, fData[0], m_fDspRawStart, m_fDspRawEnd, bScroll, false );
        if( b2Ch ) DrawWave( c, fData[1], m_fDspRawStart, m_fDspRawEnd, bScroll, true );

        if( m_nTabIndex == 1 ) {
            DrawMarker( c );
            DrawPeakInfo( c );
        }
        if( m_bZoomFlg ) DrawZPos( c );
    }

    public void RunObj(SurfaceHolder holder) {

        float	fNewStart = 0.0f;
        try {
            //	新しい開始時刻の計算
            fNewStart = m_fDataTime[ m_nLastPos2 - 1 ];	//	時刻のエンド時刻を算出
        }
        catch( Exception ee ) {
            fNewStart = 0;
        }
        // The window shows the last m_fDspRawData seconds, ending at the newest sample.
        m_fDspRawStart = fNewStart - m_fDspRawData;
        m_fDspRawEnd = fNewStart;

        long	nCurTime = System.currentTimeMillis();
        long	nTimeDiff = nCurTime - m_nPrevDspTime;
        // m_nPrevDspTime only advances in the once-a-second block below, so any call more than 100
        // ms after it redraws.
        if( 100 < nTimeDiff ) {	//	ミリ秒単位
            Canvas	Dc = holder.lockCanvas();
            if( Dc != null ) {

                try {
                    DrawObj( Dc );
                }
                catch( Exception ee ) {}
                // The surface is posted even when DrawObj throws, because the exception is
                // swallowed; every canvas from lockCanvas is released.
                holder.unlockCanvasAndPost( Dc );
            }

            if( 1000 < nTimeDiff ) {	//	1000ms 毎

                m_nPrevDspTime = nCurTime;

                if( m_nMeasMode == 3 && m_bFlashFlg && (m_bOverFlg || m_bPulseLessAlarmFlg2) && m_nTabIndex==5 ) {	//	ｴﾗｰの時点滅する
                    // Toggled once per second to make the screen flash. The paints below change
                    // only when the flag differs from the last second.
                    m_bReverseFlg = !m_bReverseFlg;
                }
                else {	//	正常に戻ったので画面の色を元に戻す
                    m_bReverseFlg = false;
                }
                if( m_bReverseFlg != m_bOldReverseFlg ) {
                    if( !m_bReverseFlg ) {
                        SetNormalCorlor();
                    }
                    else {
                        m_memPaint.setColor( 0xffffffff );
                        m_frPaint.setColor( 0xffffffff );
                        m_winPaint.setColor( 0xff000000 );
                        m_Text.setColor( 0xffffffff );
                        m_AgePaint.setColor( 0xff0000ff );
                        m_bkPaint.setColor( 0xff000000 );
                    }
                }
                m_bOldReverseFlg = m_bReverseFlg;
            }
        }

        //	ERO の閾値警報音の処理
        if( 1000 < (nCurTime - m_nPrevWarnTime) ) {	//	1000ms 毎
            if( m_nMeasMode == 3 && (m_bOverFlg || m_bPulseLessAlarmFlg2) && m_bBeepFlg && m_nTabIndex==5 ) {	//	閾値オーバーで警報音が設定の時は鳴らす
                m_toneGenerator.startTone( 97 );
            }
            // Advanced whether or not a tone plays, so the beep sounds at most once per second.
            m_nPrevWarnTime = nCurTime;
        }
    }

    public void SetNormalCorlor() {

        m_memPaint.setColor( 0xff000000 );
        m_frPaint.setColor( 0xff000000 );
        m_winPaint.setColor( 0xffffffff );
        m_Text.setColor( 0xff000000 );
        m_AgePaint.setColor( 0xffffff00 );
        m_bkPaint.setColor( 0xffFFFFFF );
    }

    public void DrawZPos(Canvas dc) {
        //	各ズーム位置に×印を表示する

        dc.drawLine( m_zsx1 - 5, m_zsy1 - 5, m_zsx1 + 5, m_zsy1 + 5, m_wavePaint );
        dc.drawLine( m_zsx1 - 5, m_zsy1 + 5, m_zsx1 + 5, m_zsy1 - 5, m_wavePaint );
        dc.drawLine( m_zex1 - 5, m_zey1 - 5, m_zex1 + 5, m_zey1 + 5, m_wavePaint );
        dc.drawLine( m_zex1 - 5, m_zey1 + 5, m_zex1 + 5, m_zey1 - 5, m_wavePaint );
        dc.drawLine( m_zsx2 - 5, m_zsy2 - 5, m_zsx2 + 5, m_zsy2 + 5, m_wavePaint );
        dc.drawLine( m_zsx2 - 5, m_zsy2 + 5, m_zsx2 + 5, m_zsy2 - 5, m_wavePaint );
        dc.drawLine( m_zex2 - 5, m_zey2 - 5, m_zex2 + 5, m_zey2 + 5, m_wavePaint );
        dc.drawLine( m_zex2 - 5, m_zey2 + 5, m_zex2 + 5, m_zey2 - 5, m_wavePaint );

    }


    public float OffsetCorrect(int no, float[] data, boolean flg) {
        int		i;
        float	sum = 0f;
        float	avr;
        // An empty count returns 0 and leaves data untouched.
        if( no == 0 )	return(0f);

        for(i=0;i<no;i++) {
            sum += data[i];
        }
        // Mean of the first no values; {1,2,3} gives 2 and, with flg set, becomes {-1,0,1} in
        // place.
        avr = sum / (float) no;
        if(flg) {
            for(i=0;i<no;i++) {
                data[i] -= avr;
            }
        }
        return(avr);
    }

    public void ViewChanged(int w, int h) {
        // The touch tolerance is 1/20 of the width, e.g. 54 px for 1080.
        m_nTouchWidth = w / 20;
        m_nWidth = w;
        m_nHeight = h;

        m_bDrawFlg = true;

    }


    /**
     * idx is the column order used by GetTCItemString, not the ChangeTCNo number; num is a record
     * index. An unknown idx gives "".
     */
    String GetTCItemValue( int idx, int  num )
    {
        String	sd;
        //	数値文字列作成
        if( idx == 0 )
            sd = String.format(" %d ", (int) ( m_fPulseRateH[ num ] + 0.5) );
        else if( idx == 1 )
            sd = String.format("%.2f", m_fB_AH[ num ] );
        else if( idx == 2 )
            sd = String.format("%.2f", m_fC_AH[ num ] );
        else if( idx == 3 )
            sd = String.format("%.2f", m_fD_AH[ num ] );
        else if( idx == 4 )
            sd = String.format("%.2f", m_fE_AH[ num ] );
        else if( idx == 5 )
            sd = String.format("%.2f", m_fD_BH[ num ] );

        else if( idx == 6 )
            sd = String.format("%.2f", m_fAIH[ num ] );
        else if( idx == 7 )
            sd = String.format("%.1f", m_fAgeH[ num ] );
        else if( idx == 8 ) {
        	sd = String.format("%.1fms", m_fDelayTimeArrayH[ 3][ num ]*1000f );
        }
        else if( idx == 9 )
            sd = String.format("%.1fdB", m_fSNRArrayH[ 3 ][ num ] );
        else if( idx == 10 )
            sd = String.format("%.2fm/s", m_fAPWVArrayH[ 3 ][ num ] );

        else if( idx == 11 )
            sd = String.format("%.0f", m_fEnve_H[ num ] );
        else if( idx == 12 )
            sd = String.format("%.1fdB", m_fEnveSNR_H[ num ] );
        else if( idx == 13 )
            sd = String.format("%.2f", m_fLF_H[ num ] );
        else if( idx == 14 )
            sd = String.format("%.2f", m_fHF_H[ num ] );
        else if( idx == 15 ) {
            sd = String.format("%.2f", m_fLF_HF_H[ num ] );
        }
        else if( idx == 16 )
            sd = String.format("%5.1fms", m_fDelayTimeArrayH[ 2 ][ num ]*1000f);//ｓｅｃをｍｓｅｃに
        else if( idx == 17 )
            sd = String.format("%.1fdB", m_fSNRArrayH[0][num]);
        else if( idx == 18 )
            sd = String.format("%.2fm/s", m_fAPWVArrayH[2][num]);
        else if( idx == 19 )
            sd = String.format("%.1f", m_fRAI_H[num]);
        else if( idx == 20 )
            sd = String.format("%.1f", m_fRAI75_H[num]);
        else if( idx == 21 )
            sd = String.format("%.1f", m_fPW50_H[num]);
        else if( idx == 22 )
            sd = String.format("%.1f", m_fBR_H[num]);
        else if( idx == 23 ) {
            sd = String.format("%6.1f", m_fRawAmp_H[num]);
        }
        else if( idx == 24 ) {
            sd = String.format("%.2f", m_fLLE_H[num]);
        }
        else if( idx == 25 ) {
            sd = String.format("%.2f", m_fNewAB_H[num]);
        }
        else if(idx == 26) {
            sd = String.format("%.2f", m_fTonus_H[num]);
        }
        else
            sd = "";

        return( sd );
    }

    public String GetListString(int n )
    {
        String	s = "";
        int		idx;
        int		len, n1, i2;
        long	t;
        String	s1;
        int		max_item = 16;

        // An out-of-range record gives an empty line.
        if( n < 0 || m_nNoOfRec <= n )	return(s);	//	要求のデータ番号が範囲外
        t = m_lTimeH[n];
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(t);
        int		Sec = mCalendar.get( Calendar.SECOND );
        int		Min = mCalendar.get( Calendar.MINUTE );
        int		Hour = mCalendar.get( Calendar.HOUR_OF_DAY );
        int		Day = mCalendar.get( Calendar.DAY_OF_MONTH );
        // Calendar months start at 0.
        int		Month = mCalendar.get( Calendar.MONTH ) + 1;
        int		Year = mCalendar.get( Calendar.YEAR );

        s1 = String.format("%4d/%02d/%02d　%02d:%02d　", Year, Month, Day, Hour, Min );
        s += s1;

        if( m_ma.m_bLicenseFlg ) {	//	ライセンスがあれば拡張TCを表示
            max_item = 27;
        }

        len = 0;
        i2 = 0;
        // Padding relies on m_nTCWidth from SetTCItemString. That must run first with the same
        // license flag and checks, or the columns misalign.
        for(idx=0;idx<max_item;idx++) {
            int itemno = ChangeTCNo( idx );	//	要求されたイテム番号

            if( i2 < 12 ) {	//	表示項目が12未満の時
                if( m_bGraphCheck2[itemno] ) {		//	チェックが付いている時表示
                    s1 = GetTCItemValue( idx, n );	//	値文字列の取得
                    n1 = s1.length();				//	文字列の長さは？
                    // Width is counted in half-width units and each full-width space adds 2, so an
                    // odd length gets one half-width space.
                    if( ( n1 % 2 ) == 1 ) {		//	文字の長さの数が一文字文足りない時一つ加える
                        s1 += " ";
                        n1++;
                    }
                    len += n1;					//	全長は？
                    // Pads until the running width reaches the header's cumulative column end.
                    for(;len<m_nTCWidth[i2];len+=2) {
                        s1 += "　";				//	タイトルより長さが足りない分漢字の空白で足す
                    }
                    s += s1;
                    i2++;
                }
            }
        }
        return(s);
    }

    /**
     * Builds the header and records each column's cumulative end in half-width units in
     * m_nTCWidth. At most 12 columns are used.
     */
    public String SetTCItemString() {
        int		i, n, z2;
        int		max_item = 16;
        String	s, s1;

        if( m_ma.m_bLicenseFlg ) {	//	ライセンスがあれば拡張TCを表示
            max_item = 27;
        }
        s = "　　　Date　　　Time　";

        n = 0;
        z2 = 0;
        for(i=0;i<max_item;i++) {
            int itemno = ChangeTCNo( i );

            if( n < 12 ) {	//	表示項目が12未満の時
                if( m_bGraphCheck2[itemno] ) {
                    s1 = GetTCItemString( i ) + "　";
                    // The +1 counts the trailing full-width space as two units. A 3-character
                    // label gives 5 and is padded to 11, adding 11 to z2.
                    int	len = s1.length() + 1;		//	ラベル文字列の長さ＋１
                    for(;len<10;len+=2) {
                        s1 += "　";				//	足りない分全角空白（半角二文字分）を加える
                    }
                    z2 += len;
                    m_nTCWidth[n] = z2;
                    s += s1;
                    n++;
                }
            }
        }
        return( s );
    }

    public void DrawValuTC(Canvas dc) {
        dc.drawRect( 0, 0, m_nWidth, m_Text_ey, m_winPaint );
        int		nMaxItemNo = 16;		//	表示項目イテムの数
        int		nEySp = 2 * m_nCharSize2 + m_nCharSize / 2;		//	縦線の長さのオフセット値
        int		nSp = m_nCharSize2 / 2;
        String	s1, s2;
        int		i1;
        int		n, idx;

        // drawText x is then the left edge of each column.
        m_frPaint.setTextAlign( Paint.Align.LEFT );
        m_Text.setTextAlign( Paint.Align.LEFT );

        if( m_ma.m_bLicenseFlg ) {	//	ライセンスがあれば拡張TCを表示
            nMaxItemNo = 27;
        }

        n = 0;
        for(idx=0;idx<nMaxItemNo;idx++) {
            int itemno = ChangeTCNo( idx );
            if( n < 12 ) {	//	表示項目が12未満の時
                if( m_bGraphCheck2[itemno] ) {
                    s1 = GetTCItemString( idx );
                    dc.drawText( s1, nSp, m_nCharSize2, m_Text );	//	項目ラベルの表示
                    s2 = GetTCItemValue( idx, m_nCursolPos );
                    dc.drawText( s2, nSp, m_nCharSize2 + m_nCharSize2, m_Text );	//	項目値の表示
                    // Colour bar under the label, picked by the mapped item number like
                    // m_bGraphCheck2.
                    dc.drawLine( nSp, nEySp, nSp + 2*m_nCharSize2, nEySp, m_CalcPaint[itemno] );
                    i1 = s1.length();
                    int i2 = s2.length();
                    if( i1 < i2 )	i1 = i2;
                    if( i1 % 2 != 0 )	i1++;		//	奇数なら１文字足す
                    // Advance by the longer of label and value, in half characters. A length of 5
                    // rounds to 6 and moves 4 * m_nCharSize2.
                    nSp = nSp +  ( i1/2 + 1 ) * m_nCharSize2;
                    n++;
                }
            }

        }

    }

    public void DrawValu(Canvas canvas) {
        String cc;

        // テキスト横揃えを左にする
        m_frPaint.setTextAlign(Paint.Align.LEFT);
        m_Text.setTextAlign(Paint.Align.LEFT);

        // Columns are laid out in units of m_nCharSize2. After the pulse column each step is 3.5
        // units, so with m_nCharSize2 = 20: nPulseX 20, nBAX 80, nCAX 150, nDAX 220, and so on in
        // steps of 70.
        int nHalf = m_nCharSize2 / 2;
        // 各項目のX座標
        int nPulseX = m_nCharSize2 * 1;
        int nBAX = nPulseX + m_nCharSize2 * 3;
        int nCAX = nBAX + m_nCharSize2 * 3 + nHalf;
        int nDAX = nCAX + m_nCharSize2 * 3 + nHalf;
        int nEAX = nDAX + m_nCharSize2 * 3 + nHalf;
        int nDBX = nEAX + m_nCharSize2 * 3 + nHalf;
        int nAIX = nDBX + m_nCharSize2 * 3 + nHalf;
        int nAgeX = nAIX + m_nCharSize2 * 3 + nHalf;
        int nAgeEndX = nAgeX + m_nCharSize2 * 3 + nHalf;

        // 値・下線・計測時刻のY座標
        int nValueY = m_nCharSize2 + m_nCharSize2;
        // Row baselines: headers at m_nCharSize2, values at twice that, and the underline half a
        // character below the values. With m_nCharSize2 = 20 and m_nCharSize = 24 this gives
        // nValueY 40, nLineY 52, nMeasTimeY 88.
        int nLineY = nValueY + m_nCharSize / 2;
        int nMeasTimeY = nLineY + (int) (m_nCharSize * 1.5);

        // Fills the whole text band with m_winPaint first, so values from the previous frame don't
        // show through.
        canvas.drawRect(0, 0, m_nWidth, m_Text_ey, m_winPaint);

        // 日本語表示では文字幅を2倍で計算する
        int nAgeCharCount = m_ma.getString(R.string.vascular_age).length();
        // A full-width glyph takes one m_nCharSize2 and a Latin glyph half of one, so the
        // character count is doubled here. With 4 characters and m_nCharSize2 = 20 the box is 80
        // px wide in Japanese and 40 px otherwise.
        if (Locale.JAPAN.equals(Locale.getDefault()))
            nAgeCharCount = nAgeCharCount * 2;
        // Multiplies before dividing by 2, so an odd m_nCharSize2 is not truncated for each
        // character.
        int nAgeBoxRight = nAgeCharCount * m_nCharSize2 / 2 + nAgeX;
        // The box ends 0.4 character above the underline. With m_nCharSize = 24 that is 52 - 9 =
        // 43.
        int nAgeBoxBottom = nLineY - (int) (m_nCharSize * 0.4);

        int nDelay1X = nAgeBoxRight + m_nCharSize2 / 2;
        int nDelay1CharCount = m_ma.getString(R.string.delay_time1).length();
        if (Locale.JAPAN.equals(Locale.getDefault()))
            nDelay1CharCount = nDelay1CharCount * 2 - 2;
        // Three extra half-widths of gap follow the delay label before the S/N column.
        int nSNR1X = (nDelay1CharCount + 3) * m_nCharSize2 / 2 + nDelay1X;
        int nAoPWVX = nSNR1X + m_nCharSize2 * 8 / 2;
        // Multiplying first keeps the half width. With m_nCharSize2 = 21, 21 * 11 / 2 = 115, while
        // 21 * (11 / 2) would give 105.
        int nDelay4X = nAoPWVX + m_nCharSize2 * 11 / 2;
        int nDelay2CharCount = m_ma.getString(R.string.delay_time2).length();
        if (Locale.JAPAN.equals(Locale.getDefault()))
            nDelay2CharCount = nDelay2CharCount * 2 - 2;
        int nSNR2X = nDelay4X + nDelay2CharCount * m_nCharSize2 / 2;
        int nPWVX = nSNR2X + m_nCharSize2 * 8 / 2;

        // 血管年齢の枠
        canvas.drawRect(nAgeX, 0, nAgeBoxRight, nAgeBoxBottom, m_AgePaint);
        canvas.drawLine(nAgeX, 0, nAgeBoxRight, 0, m_CalcPaint[1]);
        canvas.drawLine(nAgeBoxRight, 0, nAgeBoxRight, nAgeBoxBottom, m_CalcPaint[1]);
        canvas.drawLine(nAgeBoxRight, nAgeBoxBottom, nAgeX, nAgeBoxBottom, m_CalcPaint[1]);
        canvas.drawLine(nAgeX, nAgeBoxBottom, nAgeX, 0, m_CalcPaint[1]);

        // Drawn one m_nCharSize2 left of nPulseX, which is x = 0 with the layout above.
        canvas.drawText(m_ma.getString(R.string.pulse_rate), nPulseX - m_nCharSize2, m_nCharSize2, m_Text);        // 心拍数/分
        canvas.drawText("b/a", nBAX + nHalf, m_nCharSize2, m_Text);
        canvas.drawText("c/a", nCAX + nHalf, m_nCharSize2, m_Text);
        canvas.drawText("d/a", nDAX + nHalf, m_nCharSize2, m_Text);
        canvas.drawText("e/a", nEAX + nHalf, m_nCharSize2, m_Text);
        canvas.drawText("d/b", nDBX + nHalf, m_nCharSize2, m_Text);
        canvas.drawText("A.I.", nAIX + nHalf, m_nCharSize2, m_Text);
        canvas.drawText(m_ma.getString(R.string.vascular_age), nAgeX, m_nCharSize2, m_Text);

        int nEnvelopeX;
        if (m_ma.m_bLicenseFlg) {
            canvas.drawText(m_ma.getString(R.string.delay_time3), nDelay1X, m_nCharSize2, m_Text);
            canvas.drawText("S/N-R1", nSNR1X, m_nCharSize2, m_Text);
            canvas.drawText("AoPWV", nAoPWVX, m_nCharSize2, m_Text);
            // The second channel columns are drawn only when m_nComKind is 2 or 3. The same test
            // guards every second channel item below, so all of them must be changed together.
            if (1 < m_ma.m_nComKind && m_ma.m_nComKind < 4)
                nEnvelopeX = nPWVX + m_nCharSize2 * 5 + nHalf;
            else
                nEnvelopeX = nAoPWVX + m_nCharSize2 * 5 + nHalf;
        } else {
            // Without the license the delay, S/N and AoPWV columns are not drawn, so Envelope
            // follows the age column directly.
            nEnvelopeX = nAgeX + m_nCharSize2 * 5 + nHalf;
            if (1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) {
                // ライセンスなしでは2ch目の列を左に詰める
                nEnvelopeX = nAoPWVX + m_nCharSize2 * 5 + nHalf;
                // These three moves must stay in step with nEnvelopeX above, or the second channel
                // columns overlap Envelope.
                nSNR2X = nSNR1X;
                nDelay4X = nDelay1X;
                nPWVX = nAoPWVX;
            }
        }

        // 下線の長さ
        int nLineLen = (nBAX - nPulseX) - m_nCharSize2 / 2;
        int nEnvSNRX = nEnvelopeX + m_nCharSize2 * 4 + nHalf;
        int nLFX = nEnvSNRX + m_nCharSize2 * 3 + nHalf;
        int nHFX = nLFX + m_nCharSize2 * 3 + nHalf;
        int nLFHFX = nHFX + m_nCharSize2 * 3 + nHalf;
        int nStrokeX = nLFHFX + m_nCharSize2 * 4;
        int nCardiacX = nStrokeX + m_nCharSize2 * 3 + nHalf;

        canvas.drawText("Envelope", nEnvelopeX, m_nCharSize2, m_Text);
        canvas.drawText("S/N-R", nEnvSNRX, m_nCharSize2, m_Text);
        canvas.drawText(" LF ", nLFX, m_nCharSize2, m_Text);
        canvas.drawText(" HF ", nHFX, m_nCharSize2, m_Text);
        canvas.drawText("LF/HF-1 ", nLFHFX, m_nCharSize2, m_Text);

        // The extra columns start where Stroke would be. They are drawn only on tab 3, and Stroke
        // and Cardiac only on tab 5, so the two never share the row.
        if (m_ma.m_bLicenseFlg && m_nTabIndex == 3) {
            int nRAIX = nLFHFX + m_nCharSize2 * 4;
            int nRAI75X = nRAIX + m_nCharSize2 * 3 + nHalf;
            int nPW50X = nRAI75X + (int) (m_nCharSize2 * 3.5) + nHalf;
            int nBRX = nPW50X + m_nCharSize2 * 3 + nHalf;
            int nTAAX = nBRX + m_nCharSize2 * 3 + nHalf;

            canvas.drawText(" rAI ", nRAIX, m_nCharSize2, m_Text);
            canvas.drawText(" rAI@75 ", nRAI75X, m_nCharSize2, m_Text);
            canvas.drawText(" PW50 ", nPW50X, m_nCharSize2, m_Text);
            canvas.drawText(" BR ", nBRX, m_nCharSize2, m_Text);
            canvas.drawText(" TAA/10 ", nTAAX, m_nCharSize2, m_Text);

            // m_CalcPaint is indexed up to 28 here, so it must hold at least 29 paints.
            canvas.drawLine(nRAIX, nLineY, nRAIX + nLineLen, nLineY, m_CalcPaint[24]);
            canvas.drawLine(nRAI75X, nLineY, nRAI75X + nLineLen, nLineY, m_CalcPaint[25]);
            canvas.drawLine(nPW50X, nLineY, nPW50X + nLineLen, nLineY, m_CalcPaint[26]);
            canvas.drawLine(nBRX, nLineY, nBRX + nLineLen, nLineY, m_CalcPaint[27]);
            canvas.drawLine(nTAAX, nLineY, nTAAX + nLineLen, nLineY, m_CalcPaint[28]);

            canvas.drawText(String.format("%4.1f", m_fRAIValue), nRAIX, nValueY, m_Text);
            canvas.drawText(String.format("%4.1f", m_fRAI75Value), nRAI75X, nValueY, m_Text);
            canvas.drawText(String.format("%4.1f", m_fPW50Value), nPW50X, nValueY, m_Text);
            canvas.drawText(String.format("%4.1f", m_fBRValue), nBRX, nValueY, m_Text);
            canvas.drawText(String.format("%4.1f", m_fRawAmpValue), nTAAX, nValueY, m_Text);
        }

        if (1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) {
            canvas.drawText(m_ma.getString(R.string.delay_time4), nDelay4X, m_nCharSize2, m_Text);
            canvas.drawText("S/N-R", nSNR2X, m_nCharSize2, m_Text);
            canvas.drawText("PWVx10", nPWVX, m_nCharSize2, m_Text);
        }

        if (m_nTabIndex == 5) {
            canvas.drawText(m_ma.getString(R.string.stroke), nStrokeX + nHalf, m_nCharSize2, m_Text);
            canvas.drawLine(nStrokeX, nLineY, nStrokeX + nLineLen, nLineY, m_CalcPaint[22]);
            canvas.drawText(m_ma.getString(R.string.cardiac), nCardiacX, m_nCharSize2, m_Text);
            canvas.drawLine(nCardiacX, nLineY, nCardiacX + nLineLen, nLineY, m_CalcPaint[23]);
        }

        // Underlines are drawn only on tabs 3 and 5. Each one uses the m_CalcPaint entry of its
        // column, presumably so it matches that item's graph color.
        if (m_nTabIndex == 5 || m_nTabIndex == 3) {
            canvas.drawLine(nEnvelopeX, nLineY, nEnvelopeX + nLineLen, nLineY, m_CalcPaint[11]);
            canvas.drawLine(nEnvSNRX, nLineY, nEnvSNRX + nLineLen, nLineY, m_CalcPaint[18]);
            canvas.drawLine(nLFX, nLineY, nLFX + nLineLen, nLineY, m_CalcPaint[15]);
            canvas.drawLine(nHFX, nLineY, nHFX + nLineLen, nLineY, m_CalcPaint[16]);
            canvas.drawLine(nLFHFX, nLineY, nLFHFX + nLineLen, nLineY, m_CalcPaint[17]);
            // The columns from Pulse to Age stop their underline one full m_nCharSize2 before the
            // next column. The other columns use nLineLen instead.
            canvas.drawLine(nPulseX, nLineY, nBAX - m_nCharSize2, nLineY, m_CalcPaint[0]);
            canvas.drawLine(nBAX, nLineY, nCAX - m_nCharSize2, nLineY, m_CalcPaint[1]);
            canvas.drawLine(nCAX, nLineY, nDAX - m_nCharSize2, nLineY, m_CalcPaint[2]);
            canvas.drawLine(nDAX, nLineY, nEAX - m_nCharSize2, nLineY, m_CalcPaint[3]);
            canvas.drawLine(nEAX, nLineY, nDBX - m_nCharSize2, nLineY, m_CalcPaint[4]);
            canvas.drawLine(nDBX, nLineY, nAIX - m_nCharSize2, nLineY, m_CalcPaint[5]);
            canvas.drawLine(nAIX, nLineY, nAgeX - m_nCharSize2, nLineY, m_CalcPaint[6]);
            canvas.drawLine(nAgeX, nLineY, nAgeEndX - m_nCharSize2, nLineY, m_CalcPaint[7]);
            if (m_ma.m_bLicenseFlg) {
                canvas.drawLine(nDelay1X, nLineY, nDelay1X + nLineLen, nLineY, m_CalcPaint[8]);
                canvas.drawLine(nSNR1X, nLineY, nSNR1X + nLineLen, nLineY, m_CalcPaint[9]);
                canvas.drawLine(nAoPWVX, nLineY, nAoPWVX + nLineLen, nLineY, m_CalcPaint[10]);
            }
            if (1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) {
                canvas.drawLine(nDelay4X, nLineY, nDelay4X + nLineLen, nLineY, m_CalcPaint[12]);
                canvas.drawLine(nSNR2X, nLineY, nSNR2X + nLineLen, nLineY, m_CalcPaint[13]);
                canvas.drawLine(nPWVX, nLineY, nPWVX + nLineLen, nLineY, m_CalcPaint[14]);
            }
        }

        // Tab 2 reads only the _Tab2 fields. The other tabs choose between averages and current
        // values below. Tabs not listed get headers but no values.
        if (m_nTabIndex == 2) {
            // 四捨五入
            cc = String.format("%d", (int) (m_fPulseRateVal_Tab2 + 0.5));
            canvas.drawText(cc, nPulseX, nValueY, m_Text);
            canvas.drawText(String.format("%5.2f", m_fB_A_Val_Tab2), nBAX, nValueY, m_Text);
            canvas.drawText(String.format("%5.2f", m_fC_A_Val_Tab2), nCAX, nValueY, m_Text);
            canvas.drawText(String.format("%5.2f", m_fD_A_Val_Tab2), nDAX, nValueY, m_Text);
            canvas.drawText(String.format("%5.2f", m_fE_A_Val_Tab2), nEAX, nValueY, m_Text);
            canvas.drawText(String.format("%5.2f", m_fD_B_Val_Tab2), nDBX, nValueY, m_Text);
            canvas.drawText(String.format("%5.2f", m_fAI_Val_Tab2), nAIX, nValueY, m_Text);
            canvas.drawText(String.format("%5.1f", m_fV_Age_Tab2), nAgeX, nValueY, m_Text);

            if (m_ma.m_bLicenseFlg) {
                // Delays are multiplied by 1000 for display in ms, so they are held in seconds.
                // Index 2 is the first channel and index 3 the second. Every delay and PWV array
                // read here must have at least 4 elements.
                canvas.drawText(String.format("%5.1fms", m_fDelayTime_Tab2[2] * 1000.0f), nDelay1X, nValueY, m_Text);
                // S/N for the first channel is read from index 0, not 2 like the delay and PWV
                // values beside it.
                canvas.drawText(String.format("%4.1fdB", m_fSNR_Tab2[0]), nSNR1X, nValueY, m_Text);
                canvas.drawText(String.format("%4.2fm/s", m_fAPWV_Tab2[2]), nAoPWVX, nValueY, m_Text);
            }

            if (1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) {
                canvas.drawText(String.format("%5.1fms", m_fDelayTime_Tab2[3] * 1000.0f), nDelay4X, nValueY, m_Text);
                canvas.drawText(String.format("%4.1fdB", m_fSNR_Tab2[3]), nSNR2X, nValueY, m_Text);
                canvas.drawText(String.format("%4.2fm/s", m_fAPWV_Tab2[3]), nPWVX, nValueY, m_Text);
            }

            canvas.drawText(String.format("%3.0f", m_fEnvelop_Tab2), nEnvelopeX, nValueY, m_Text);
            canvas.drawText(String.format("%4.1fdB", m_fEnvelopSNR_Tab2), nEnvSNRX, nValueY, m_Text);
            canvas.drawText(String.format("%4.2f", m_fLF_Tab2), nLFX, nValueY, m_Text);
            canvas.drawText(String.format("%4.2f", m_fHF_Tab2), nHFX, nValueY, m_Text);
            canvas.drawText(String.format("%4.2f", m_fLF_HF_Tab2), nLFHFX, nValueY, m_Text);

        } else {
            // m_nCalcGraphAveFlg picks the averaged values (1) or the current ones (0). Any other
            // flag value leaves tabs 1 and 5 with no values drawn.
            if ((m_nTabIndex == 5 || m_nTabIndex == 1) && m_nCalcGraphAveFlg == 1) {

                // With pulse-less mode and method 0 the rate shows as "0" instead of a rounded
                // value.
                if (m_bPulseLessFlg && m_nPulseLessMethod == 0)
                    cc = "0";
                else {
                    // 四捨五入
                    cc = String.format("%d", (int) (m_fPulseRateAve2 + 0.5));
                }

                canvas.drawText(cc, nPulseX, nValueY, m_Text);
                canvas.drawText(String.format("%5.2f", m_fB_A_Ave2), nBAX, nValueY, m_Text);
                canvas.drawText(String.format("%5.2f", m_fC_A_Ave2), nCAX, nValueY, m_Text);
                canvas.drawText(String.format("%5.2f", m_fD_A_Ave2), nDAX, nValueY, m_Text);
                canvas.drawText(String.format("%5.2f", m_fE_A_Ave2), nEAX, nValueY, m_Text);
                canvas.drawText(String.format("%5.2f", m_fD_B_Ave2), nDBX, nValueY, m_Text);
                canvas.drawText(String.format("%5.2f", m_fAI_Ave2), nAIX, nValueY, m_Text);
                canvas.drawText(String.format("%5.1f", m_fV_Age_Ave2), nAgeX, nValueY, m_Text);

                if (m_ma.m_bLicenseFlg) {
                    canvas.drawText(String.format("%5.1fms", m_fDelayTime_Ave[2] * 1000.0f), nDelay1X, nValueY, m_Text);
                    // In this averaged branch the S/N values and m_fEnvelopSNR are read from the
                    // same fields as in the current-value branch. Only the other columns use _Ave
                    // fields.
                    canvas.drawText(String.format("%4.1fdB", m_fSNR[0]), nSNR1X, nValueY, m_Text);
                    canvas.drawText(String.format("%4.2fm/s", m_fAPWV_Ave[2]), nAoPWVX, nValueY, m_Text);
                }

                canvas.drawText(String.format("%3.0f", m_fEnvelopAve2), nEnvelopeX, nValueY, m_Text);
                canvas.drawText(String.format("%4.1fdB", m_fEnvelopSNR), nEnvSNRX, nValueY, m_Text);
                canvas.drawText(String.format("%4.2f", m_fLFAveValue), nLFX, nValueY, m_Text);
                canvas.drawText(String.format("%4.2f", m_fHFAveValue), nHFX, nValueY, m_Text);
                canvas.drawText(String.format("%4.2f", m_fLF_HFAveValue), nLFHFX, nValueY, m_Text);

                if (1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) {
                    canvas.drawText(String.format("%5.1fms", m_fDelayTime_Ave[3] * 1000.0f), nDelay4X, nValueY, m_Text);
                    canvas.drawText(String.format("%4.1fdB", m_fSNR[3]), nSNR2X, nValueY, m_Text);
                    canvas.drawText(String.format("%4.2fm/s", m_fAPWV_Ave[3]), nPWVX, nValueY, m_Text);
                }

                if (m_nTabIndex == 5) {
                    // Stroke Value
                    canvas.drawText(String.format("%4.0f", m_fStrokeAve2), nStrokeX, nValueY, m_Text);
                    // Cardiac Value
                    canvas.drawText(String.format("%4.0f", m_fCardiacAve2), nCardiacX, nValueY, m_Text);
                }
            } else if (m_nTabIndex == 3 || ((m_nTabIndex == 5 || m_nTabIndex == 1) && m_nCalcGraphAveFlg == 0)) {
                if (m_bPulseLessFlg && m_nPulseLessMethod == 0)
                    cc = "0";
                else {
                    // 四捨五入
                    cc = String.format("%d", (int) (m_fPulseRateVal + 0.5));
                }
                canvas.drawText(cc, nPulseX, nValueY, m_Text);
                canvas.drawText(String.format("%5.2f", m_fB_A_Val), nBAX, nValueY, m_Text);
                canvas.drawText(String.format("%5.2f", m_fC_A_Val), nCAX, nValueY, m_Text);
                canvas.drawText(String.format("%5.2f", m_fD_A_Val), nDAX, nValueY, m_Text);
                canvas.drawText(String.format("%5.2f", m_fE_A_Val), nEAX, nValueY, m_Text);
                canvas.drawText(String.format("%5.2f", m_fD_B_Val), nDBX, nValueY, m_Text);
                canvas.drawText(String.format("%5.2f", m_fAI_Val), nAIX, nValueY, m_Text);
                canvas.drawText(String.format("%5.1f", m_fV_Age), nAgeX, nValueY, m_Text);

                if (m_ma.m_bLicenseFlg) {
                    canvas.drawText(String.format("%5.1fms", m_fDelayTime[2] * 1000.0f), nDelay1X, nValueY, m_Text);
                    canvas.drawText(String.format("%4.1fdB", m_fSNR[0]), nSNR1X, nValueY, m_Text);
                    canvas.drawText(String.format("%4.2fm/s", m_fAPWV[2]), nAoPWVX, nValueY, m_Text);
                }

                if (1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) {
                    canvas.drawText(String.format("%5.1fms", m_fDelayTime[3] * 1000.0f), nDelay4X, nValueY, m_Text);
                    canvas.drawText(String.format("%4.1fdB", m_fSNR[3]), nSNR2X, nValueY, m_Text);
                    canvas.drawText(String.format("%4.2fm/s", m_fAPWV[3]), nPWVX, nValueY, m_Text);
                }

                canvas.drawText(String.format("%3.0f", m_fEnvelopValue), nEnvelopeX, nValueY, m_Text);
                canvas.drawText(String.format("%4.1fdB", m_fEnvelopSNR), nEnvSNRX, nValueY, m_Text);
                canvas.drawText(String.format("%4.2f", m_fLFValue), nLFX, nValueY, m_Text);
                canvas.drawText(String.format("%4.2f", m_fHFValue), nHFX, nValueY, m_Text);
                canvas.drawText(String.format("%4.2f", m_fLF_HFValue), nLFHFX, nValueY, m_Text);

                if (m_nTabIndex == 5) {
                    // Stroke Value
                    canvas.drawText(String.format("%4.0f", m_fStrokeValue), nStrokeX, nValueY, m_Text);
                    // Cardiac Value
                    canvas.drawText(String.format("%4.0f", m_fCardiacValue), nCardiacX, nValueY, m_Text);
                }
            }
        }

        DrawValueMeasTime(canvas, nMeasTimeY);

        if (m_nTabIndex == 1 && 1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) {
            // m_nCalcCh is stored from 0 and shown from 1. It is drawn just above the
            // measurement-time row with m_frPaint.
            canvas.drawText(String.format("Calculated channel%d", m_nCalcCh + 1), m_nCharSize * 5, nMeasTimeY - 2, m_frPaint);
        }
    }

	// Draws the measured values, the measurement time and the value labels on the wave view.
	// GetOnlyFileName(String) is declared elsewhere in this class.
	private static final int VALUE_LINE_WIDTH = 3;

    public void DrawRAIValue(Canvas canvas, boolean upper, int ix, int iy) {
		String str = "";
		if ( !m_ma.m_bLicenseFlg ) return;	//ライセンス認証ができていれば表示する
		if ( m_nPulseKind != 1 ) return;	//グラフが脈波以外なら表示しない

		// Tab 2 draws only on the lower graph, tab 5 only on the upper, and tab 1 only on the
		// lower.
		if( m_nTabIndex == 2 ) {	//フィルタなしの脈波のタブだけ
			if(upper) return;
			str = String.format("rAI:%.1f　rAI@75:%.1f　PW50:%.1f　TAA:%.1f　",m_fRAITab2,m_fRAI75Tab2,m_fPW50Tab2,m_fRawAmpTab2);
		}else if( m_nTabIndex == 5 ||	//計算値のタブだけ
			m_nTabIndex == 1 ) {
			if(!upper && m_nTabIndex == 5) return;		//上のグラフだけ
			if(upper && m_nTabIndex == 1) return;
			if ( m_nCalcGraphAveFlg == 1 )
				str = String.format("rAI:%.1f　rAI@75:%.1f　PW50:%.1f　TAA:%.1f　",m_fRAIAveValue,m_fRAI75AveValue,m_fPW50AveValue,m_fRawAmpValue);
			else
				str = String.format("rAI:%.1f　rAI@75:%.1f　PW50:%.1f　TAA:%.1f　",m_fRAIValue, m_fRAI75Value,m_fPW50Value,m_fRawAmpValue);
		}else{
			if ( m_nTabIndex == 3 ) {	//Nコントローラーのリアルタイム計算値
				str = String.format("rAI:%.1f　rAI@75:%.1f　PW50:%.1f　TAA:%.1f　",m_fRAIValue,m_fRAI75Value,m_fPW50Value,m_fRawAmpValue);
			}else
				return;
		}
		
		iy += m_nCharSize2;
		// In portrait, the text moves down one more line.
		if ( m_nWidth < m_nHeight ) iy += m_nCharSize2; 
		// m_Text is shared with the other draws, which expect LEFT, so alignment is restored right
		// after drawing.
		m_Text.setTextAlign(Paint.Align.RIGHT); 
		canvas.drawText(str, ix, iy, m_Text);
		m_Text.setTextAlign(Paint.Align.LEFT); 
	}

	public void DrawValueMeasTime(Canvas canvas , int iy) {
		if ( m_nTabIndex != 5 ) return;
		// The difference is divided by 1000 and truncated to whole seconds.
		int nElapsedTime = (int)((m_nPrevDataTime - m_lMeasStartTime) / 1000);
		
		String str = 
			SecToString(nElapsedTime) + 
			" / " + 
			SecToString(GetMaxMeasTime(nElapsedTime));
		canvas.drawText(str, m_nCharSize*5 , iy -2, m_frPaint );

        str = "Sensor : " + m_ma.m_SensorName;
        // The calculated channel is shown only when m_nComKind is 2 or 3, and is one-based on
        // screen.
        if (1 < m_ma.m_nComKind && m_ma.m_nComKind < 4)  str +=String.format("　　Calculated channel%d", m_nCalcCh+1);

		if ( m_ma.m_nFileReadFlg == 2 ) {	//切り替え読み込み中
			String strFn = "　　File name : ";
			String pfn = GetOnlyFileName(m_SelectFileName);
			str = str + strFn + pfn;
		}
		canvas.drawText(str, m_nCharSize*18 , iy -2, m_frPaint );
        
		return ;
	}

    public void DrawValuLumber(Canvas canvas) {
    	
    	int ix1,ix2,ix3,ix4,ix5,ix6,ix7,iy;
    	String str;
		m_frPaint.setTextAlign(Paint.Align.LEFT);
		m_Text.setTextAlign(Paint.Align.LEFT);
		
    	//項目名表示する矩形を塗る
    	canvas.drawRect(0, 0, (float)m_nWidth, (float)m_Text_ey, m_winPaint);
    	boolean japon = Locale.JAPAN.equals(Locale.getDefault());
    	
    	ix1 = m_nCharSize2*1;	//x位置
    	iy = m_nCharSize2 + m_nCharSize2;	//値表示のy位置
    	int iyLine = iy + m_nCharSize/2;	//色サンプル線のy位置
    	int iyTime = iyLine + (int)(m_nCharSize * 1.5);	//測定時間表示のy位置

    	//脈拍数ラベル
    	str =  m_ma.getString(R.string.pulse_rate);
    	int len = str.length();
    	// Outside the Japanese locale the character count is halved, so a 10-letter label takes 5
    	// cells. The next column starts one cell after that, at ix1 + 6 × m_nCharSize2.
    	if ( !japon ) len = len/2;
    	canvas.drawText(str, ix1, m_nCharSize2, m_Text);
		//呼吸数ラベル
    	ix2 = ix1+m_nCharSize2*(len+1);
    	str =  m_ma.getString(R.string.breath_rate);
    	len = str.length();
    	if ( !japon ) len = len/2;
    	canvas.drawText(str, ix2, m_nCharSize2, m_Text);
		//呼吸数エンベロープラベル
    	ix3 = ix2+m_nCharSize2*(len+1);
    	str =  m_ma.getString(R.string.breath_rate_envelop);
    	len = str.length();
    	if ( !japon ) len = len/2;
    	canvas.drawText(str, ix3, m_nCharSize2, m_Text);

    	//体動ラベル
    	ix4 = ix3+m_nCharSize2*(len+1);
    	str =  m_ma.getString(R.string.body_motion);
    	len = str.length();
    	if ( !japon ) len = len/2;
    	canvas.drawText(str, ix4, m_nCharSize2, m_Text);
    	//低域
    	ix5 = ix4+m_nCharSize2*(len+1);
    	canvas.drawText(" LF ", ix5, m_nCharSize2, m_Text);
    	//高域
    	ix6 = ix5+m_nCharSize2*5;
    	canvas.drawText(" HF ", ix6, m_nCharSize2, m_Text);
    	//低域/高域
    	ix7 = ix6+m_nCharSize2*5;
    	canvas.drawText("LF/HF-1 ", ix7, m_nCharSize2, m_Text);

		
	    // m_CalcPaint must hold at least 22 entries, since index 21 is used.
	    canvas.drawLine(ix1, iyLine, ix1 + m_nCharSize2*VALUE_LINE_WIDTH, iyLine, m_CalcPaint[0] );	//脈拍色
		canvas.drawLine(ix2, iyLine, ix2 + m_nCharSize2*VALUE_LINE_WIDTH, iyLine, m_CalcPaint[19] );	//呼吸色
		canvas.drawLine(ix3, iyLine, ix3 + m_nCharSize2*VALUE_LINE_WIDTH, iyLine, m_CalcPaint[20] );	//呼吸エンベロープ色
		canvas.drawLine(ix4, iyLine, ix4 + m_nCharSize2*VALUE_LINE_WIDTH, iyLine, m_CalcPaint[21] );	//体動色
		canvas.drawLine(ix5, iyLine, ix5 + m_nCharSize2*VALUE_LINE_WIDTH, iyLine, m_CalcPaint[15] );	//LF色
		canvas.drawLine(ix6, iyLine, ix6 + m_nCharSize2*VALUE_LINE_WIDTH, iyLine, m_CalcPaint[16] );	//HF色
	    canvas.drawLine(ix7, iyLine, ix7 + m_nCharSize2*VALUE_LINE_WIDTH, iyLine, m_CalcPaint[17] );	//LF/HF色


    	if ( m_nCalcGraphAveFlg == 0 ) {
	    	// Adding 0.5 before the int cast rounds non-negative values to the nearest integer.
	    	str = String.format("%d", (int)(m_fPulseRateVal +0.5) );	//脈拍数
	        canvas.drawText(str, ix1+m_nCharSize2, iy, m_Text);
	    	str = String.format("%d", (int)(m_fBreathBPMValue +0.5) );	//呼吸数
	        canvas.drawText(str, ix2+m_nCharSize2, iy, m_Text);
	    	str = String.format("%.1f", m_fBreathEnvelopValue );	//呼吸エンベロープ
	        canvas.drawText(str, ix3+m_nCharSize2, iy, m_Text);
	    	str = String.format("%d", (int)(m_fMoveValue +0.5) );	//体動
	        canvas.drawText(str, ix4+m_nCharSize2, iy, m_Text);
	        str = String.format("%4.2f", m_fLFValue );
	        canvas.drawText(str, ix5, iy, m_Text);
	        str = String.format("%4.2f", m_fHFValue );
	        canvas.drawText(str, ix6, iy, m_Text);
	        str = String.format("%4.2f", m_fLF_HFValue );
	        canvas.drawText(str, ix7, iy, m_Text);
    	}else{
	    	str = String.format("%d", (int)(m_fPulseRateAve2 +0.5) );	//脈拍数平均
	        canvas.drawText(str, ix1+m_nCharSize2, iy, m_Text);
	    	str = String.format("%d", (int)(m_fBreathBPMAveValue +0.5) );	//呼吸数平均
	        canvas.drawText(str, ix2+m_nCharSize2, iy, m_Text);
	    	str = String.format("%.1f", m_fBreathEnvelopAveValue );	//呼吸エンベロープ平均
	        canvas.drawText(str, ix3+m_nCharSize2, iy, m_Text);
	    	// Body motion shows the current value in both modes; no average is used.
	    	str = String.format("%d", (int)(m_fMoveValue +0.5) );	//体動
	        canvas.drawText(str, ix4+m_nCharSize2, iy, m_Text);
	        str = String.format("%4.2f", m_fLFAveValue );
	        canvas.drawText(str, ix5, iy, m_Text);
	        str = String.format("%4.2f", m_fHFAveValue );
	        canvas.drawText(str, ix6, iy, m_Text);
	        str = String.format("%4.2f", m_fLF_HFAveValue );
	        canvas.drawText(str, ix7, iy, m_Text);
    	}
    	DrawValueMeasTime(canvas , iyTime);
    	return;
    }

	/**
	 * Returns the smaller of the raw-buffer and calc-buffer capacity estimates, floored to whole
	 * minutes. For example, 3,659 s becomes 3,600.
	 */
	public int GetMaxMeasTime(int nSec) {
		int nMax1 = 0;
		int nMax2 = 0;
		// Every estimate that divides is guarded by a zero check. With no position yet, the limit
		// is the m_fDays setting in seconds, so 0.5 days gives 43,200.
		if ( m_nLastPos == 0 )
			nMax1 = (int)(m_fDays*60*60*24);
		else if ( m_nLastPos < 10000 ) {
			// This assigns the default into the field itself, so later calls also see 200. With
			// 720,000 allocated samples the limit is 3,600 s.
			if ( m_nSamplingRate == 0 ) m_nSamplingRate = 200;	//未設定なら既定のサンプリングレート
			// Below 10,000 positions the buffer size over the sampling rate is used. At or above
			// that, the elapsed time is scaled by the buffer-to-used ratio: 1,000,000 × 100 /
			// 20,000 = 5,000 s.
			nMax1 = m_nNoOfAllocRawData/m_nSamplingRate;
		}
		else
			nMax1 = (int)((float)m_nNoOfAllocRawData * nSec/m_nLastPos);
		if ( m_nNoOfData == 0 )	//データがなければ計測時間
			nMax2 = (int)(m_fDays*60*60*24);
		else
			nMax2 = (int)((float)m_nNoOfAllocCalcData * nSec/m_nNoOfData);
		// The +0.5 rounding used elsewhere is not applied here; each result is truncated to a
		// minute boundary.
		if ( nMax1 < nMax2 )
			return((nMax1 / 60)*60);
		else
			return((nMax2 / 60)*60);
	}

	/**
	 * Formats as days:hh:mm:ss, e.g. 90,061 s gives "1:01:01:01". Days are not zero-padded.
	 */
	public String SecToString(int nSec) {
		int nDays = nSec / (24*60*60);
		nSec = nSec - nDays*24*60*60;
		int nHour = nSec / (60*60);
		nSec = nSec - nHour*60*60;
		int nMin = nSec / 60;
		int nSecond = nSec - nMin*60;
		return String.format("%d:%02d:%02d:%02d",nDays, nHour, nMin, nSecond);
	}


    /**
     * Draws the visible span of pSrcData; with bDiff2_2 true it only adds a second trace and
     * reuses the frame and scale stored by an earlier call with bDiff2_2 false.
     */
    public void DrawWave(Canvas canvas, float[] pSrcData, float fStart, float fEnd, boolean bDspScrollBar, boolean bDiff2_2) {
        double fL;
        double fH;
        int pos0 = TimeToWavePos(fStart);
        int pos1 = TimeToWavePos(fEnd);
        // Clamp both ends to the last stored sample (m_nLastPos1 - 1) and then to 0, so with no
        // data both become 0 and nothing is plotted.
        if (m_nLastPos1 <= pos1) pos1 = m_nLastPos1 - 1;
        if (m_nLastPos1 <= pos0) pos0 = m_nLastPos1 - 1;
        if (pos0 < 0) pos0 = 0;
        if (pos1 < 0) pos1 = 0;
        // Sample count; the trace and the auto scale need at least two samples.
        int pnt1 = pos1 - pos0 + 1;
        float gm = fEnd - fStart;

        if (bDiff2_2 == false) {
            m_sx[0] = 4 * m_nCharSize;
            m_ex[0] = m_nWidth - 2 * m_nCharSize;
            if (m_nTabIndex == 5) {
                // the window starts halfway down the area below the text
                int cy = (m_nHeight - m_Text_ey) / 2 + m_Text_ey;
                m_sy[0] = cy + (int) (m_nCharSize * .5);
                canvas.drawRect(0, cy, m_nWidth, m_nHeight, m_winPaint);
            } else {
                m_sy[0] = m_Text_ey;
                canvas.drawRect(0, m_sy[0], m_nWidth, m_nHeight, m_winPaint);
            }
            if (bDspScrollBar == true)
                m_ey[0] = m_nHeight - (int) (m_nCharSize * 3.5);
            else m_ey[0] = m_nHeight - (int) (m_nCharSize * 2.0);
            canvas.drawRect(m_sx[0], m_sy[0], m_ex[0], m_ey[0], m_bkPaint);
            canvas.drawLine(m_sx[0], m_sy[0], m_ex[0], m_sy[0], m_frPaint);
            canvas.drawLine(m_ex[0], m_ey[0], m_sx[0], m_ey[0], m_frPaint);
            canvas.drawLine(m_ex[0], m_sy[0], m_ex[0], m_ey[0], m_frPaint);
            canvas.drawLine(m_sx[0], m_ey[0], m_sx[0], m_sy[0], m_frPaint);
        }

        // gm was taken before this reset, so a span under 0.1 s falls back to a 0..10 s axis while
        // pos0 and pos1 keep the original samples.
        if (gm < 0.1) {
            fStart = 0;
            fEnd = 10.0f;
        }
        if (m_bAutoScaleFlg == true && 1 < pnt1) {
            float[] fAutoWaveMinMax = new float[2];
            GetMaxMinData(pSrcData, pos0, pos1, fAutoWaveMinMax);
            fH = fAutoWaveMinMax[0];
            fL = fAutoWaveMinMax[1];
        } else {
            fH = m_fWaveMax;
            fL = m_fWaveMin;
        }
        // A flat range would make m_ay divide by zero.
        if (fH == fL) fH += 1;

        if (bDiff2_2 == false) {
            // Linear maps x = ax*t + bx and y = ay*v + by; e.g. sx=40, ex=440 over 0..10 s gives
            // ax=40 px/s, bx=40. ay is negative because fH maps to the top (sy) and fL to the
            // bottom (ey).
            m_ax[0] = (double) (m_ex[0] - m_sx[0]) / (fEnd - fStart);
            m_bx[0] = m_sx[0] - fStart * m_ax[0];
            m_ay[0] = (double) (m_sy[0] - m_ey[0]) / (fH - fL);
            m_by[0] = m_ey[0] - fL * m_ay[0];

            if (m_bAbsoluteTimeFlg == true) {
                // Absolute axis: measurement start time plus the offset in msec.
                long nStart = m_lMeasStartTime + (long) (fStart * 1000);
                long nEnd = m_lMeasStartTime + (long) (fEnd * 1000);
                DrawXMemory2(canvas, m_memPaint, m_frPaint, nStart, nEnd, 0);
            } else {
                DrawXMemory(canvas, m_memPaint, m_frPaint, fStart, fEnd, 0); //グリッドの時間軸を描く
            }
            DrawYMemory(0, canvas, m_memPaint, m_frPaint, fH, fL, false);    //グリッドの縦軸を描く

            // Values 2 and 3 are the two channel kinds that get Ch1/Ch2 legends and labels.
            if (1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) {
                m_Text.setTextAlign(Paint.Align.LEFT);
                int pos = m_sy[0] + m_nCharSize2 * 3 / 2;
                int postx = m_sy[0] + m_nCharSize2 * 2;
                if (!m_bLumberFlg) {
                    canvas.drawLine(m_ex[0] - (int) (m_nCharSize2 * 5.0), pos, m_ex[0] - (int) (m_nCharSize2 * 2.5), pos, m_wavePaint);
                    canvas.drawText(" Ch1 ", m_ex[0] - (int) (m_nCharSize2 * 2.0), postx, m_Text);
                    pos += m_nCharSize2;
                    postx += m_nCharSize2;
                    canvas.drawLine(m_ex[0] - (int) (m_nCharSize2 * 5.0), pos, m_ex[0] - (int) (m_nCharSize2 * 2.5), pos, m_Diff2Paint);
                    canvas.drawText(" Ch2 ", m_ex[0] - (int) (m_nCharSize2 * 2.0), postx, m_Text);
                    // m_nHartWidth still holds the heart width from the previous frame here,
                    // because it is reset below and only set again by DrawHart.
                    DrawRAIValue(canvas, false, m_ex[0] - m_nHartWidth, m_sy[0]);
                } else {
                    canvas.drawLine(m_ex[0] - (int) (m_nCharSize2 * 14.0), pos, m_ex[0] - (int) (m_nCharSize2 * 11.5), pos, m_wavePaint);
                    canvas.drawText(" Ch1(pulse wave)", m_ex[0] - (int) (m_nCharSize2 * 11.0), postx, m_Text);
                    pos += m_nCharSize2;
                    postx += m_nCharSize2;
                    canvas.drawLine(m_ex[0] - (int) (m_nCharSize2 * 14.0), pos, m_ex[0] - (int) (m_nCharSize2 * 11.5), pos, m_Diff2Paint);
                    canvas.drawText(" Ch2(respiratory wave)", m_ex[0] - (int) (m_nCharSize2 * 11.0), postx, m_Text);
                }
            } else {
                DrawRAIValue(canvas, false, m_ex[0] - m_nHartWidth, m_sy[0]);
            }
        }

        if (1 < pnt1) {
            Paint paint = (bDiff2_2 == true) ? m_Diff2Paint : m_wavePaint;
            DrawGraphSub(canvas, paint, 0, pos0, pos1, pSrcData);
        }

        if (bDiff2_2 == true) return;

        if (bDspScrollBar == true) {
            int cy0 = m_nHeight - (int) (m_nCharSize * 1.5);
            long lRangeStart = (long) (fStart * 1000);  //見えている範囲の開始時刻[msec]
            long lRangeEnd = (long) (fEnd * 1000);      //同、最終時刻[msec]
            if (m_nTabIndex == 1) {
                if (m_nSelectMethodFlg == 0) DrawSelectRange(canvas);
                else DrawSelectPeak(canvas);
            }
            DrawScrollBar(canvas, m_sx[0], cy0, m_ex[0], m_nHeight, lRangeStart, lRangeEnd, 0);
        }

        // Must come after the legend and before DrawHart, which sets it again only when the heart
        // is drawn.
        m_nHartWidth = 0;

        if (m_nMeasMode == 3 && ((m_nTabIndex == 1 && m_bDspWaveFlg == false) || m_nTabIndex == 5))
            DrawHart(canvas);

        DrawTitle(canvas);

        String sMsg = "";
        if (m_bOverRangeErrFlg[0] == 1) {
            if (2 <= m_ma.m_nComKind && m_ma.m_nComKind <= 3) sMsg = "Over range. Ch1";
            else sMsg = "Over range.";
        } else if (m_bOverRangeErrFlg[1] == 1) sMsg = "Over range. Ch2";

        // Blinking message: hidden for 500 ms after each reset, then shown until more than 1500 ms
        // have passed, when the timer restarts.
        if (m_nMeasMode > 0 && (m_bOverRangeErrFlg[0] == 1 || m_bOverRangeErrFlg[1] == 1)) {
            long lTime = System.currentTimeMillis();
            long lDspTime = lTime - m_nOverRangeDspTime;
            if (500 < lDspTime) {
                int size;
                // Font size comes from the second frame (index 1) while the position uses the
                // first; a narrow screen gets a tenth of that height, a wide one a third.
                if (m_nWidth < m_nHeight) size = (m_ey[1] - m_sy[1]) / 10;
                else size = (m_ey[1] - m_sy[1]) / 3;
                m_OverRangeText.setTextSize(size);
                m_OverRangeText.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(sMsg, (m_sx[0] + m_ex[0]) / 2.0f, (m_sy[0] + m_ey[0]) / 2 + size / 2, m_OverRangeText);
            }
            if (1500 < lDspTime) m_nOverRangeDspTime = lTime;
        }
    }

    /**
     * Returns {max, min} over pos0..pos1 inclusive, padded by 5% of the range on each side; e.g.
     * 2..12 gives 1.5..12.5. A flat signal is padded by 1 instead. pos0 must be a valid index.
     */
    void GetMaxMinData(float[] pSrcData, int pos0, int pos1, float[] pRetData) {
        int i;
        float fMax = pSrcData[pos0];
        float fMin = fMax;
        for (i = pos0 + 1; i <= pos1; i++) {
            if (pSrcData[i] < fMin) fMin = pSrcData[i];
            else if (fMax < pSrcData[i]) fMax = pSrcData[i];
        }
        float gm = fMax - fMin;
        if (gm == 0) gm = 1.0f;
        else gm /= 20.0f;
        fMin -= gm;
        fMax += gm;
        pRetData[0] = fMax;
        pRetData[1] = fMin;
    }

    private void DrawTitle(Canvas canvas) {
        String sText = "  ";
        if (m_bSpecFlg == true && m_nTabIndex == 5) {
            sText = "  " + "RRI Power Spectrum";
        } else {
            if (m_nDspWave == 0) sText = "  " + m_ma.getString(R.string.DspWave_select0);
            else if (m_nDspWave == 1) sText = "  " + m_ma.getString(R.string.DspWave_select1);
            else if (m_nDspWave == 2) sText = "  " + m_ma.getString(R.string.DspWave_select2);
            else if (m_nDspWave == 3) sText = "  " + m_ma.getString(R.string.DspWave_select3);
            else if (m_nDspWave == 4) sText = "  " + m_ma.getString(R.string.DspWave_select4);
        }
        m_ErrText.setTextAlign(Paint.Align.LEFT);
        m_Text.setTextAlign(Paint.Align.LEFT);
        String msg;
        // Horizontal offset of the SNR text in half-character units; the wider two-channel gain
        // text needs 28.
        int interval = 14;
        if (m_nMeasMode == 1) {
            if (1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) msg = String.format("Auto Gain...Ch1:%d   Ch2:%d", m_nGainLevel[0], m_nGainLevel[1]);
            else msg = String.format("Auto Gain...%d", m_nGainLevel[0]);
            canvas.drawText(msg, m_sx[0] + 2, m_sy[0] + 5 + m_nCharSize2, m_Text);
        } else if (m_bOverRangeErrFlg[0] == 1) {
            String sMsg;
            sMsg = "Over range. ";
            sMsg += String.format("Ch1 Gain level:%d", m_nGainLevel[0]);
            if (m_nMeasMode == 3) sMsg += sText;
            canvas.drawText(sMsg, m_sx[0] + 2, m_sy[0] + 5 + m_nCharSize2, m_ErrText);
        } else if (1 < m_ma.m_nComKind && m_ma.m_nComKind < 4 && m_bOverRangeErrFlg[1] == 1) {
            String sMsg = "Over range. ";
            sMsg += String.format("Ch2 Gain level:%d", m_nGainLevel[1]);
            if (m_nMeasMode == 3) sMsg += sText;
            canvas.drawText(sMsg, m_sx[0] + 2, m_sy[0] + 5 + m_nCharSize2, m_ErrText);
        } else {
            if (1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) {
                interval = 28;
                msg = String.format("Gain Level Ch1:%d   Ch2:%d", m_nGainLevel[0], m_nGainLevel[1]);
            } else msg = String.format("Gain Level:%d", m_nGainLevel[0]);
            if (m_nMeasMode == 3) msg += sText;
            canvas.drawText(msg, m_sx[0] + 2, m_sy[0] + 5 + m_nCharSize2, m_Text);

            if (m_nMeasMode == 2 && m_bSNRCheckFlg == true) {
                int status = GetSNRStatus();
                msg = GetSNRString();
                Paint paint = m_Text;
                if (status == 0) paint = m_ErrText;
                else if (status == 1) paint = m_OKText;
                canvas.drawText(msg, m_sx[0] + 2 + (interval * m_nCharSize2 / 2), m_sy[0] + 5 + m_nCharSize2, paint);
            }
        }
    }
    /**
     * Heart icon sized to a tenth of the longer screen side, in the top-right corner.
     */
    private void DrawHart(Canvas canvas) {
        int Width = m_nWidth;
        int Height = m_nHeight;
        int wh;
        if (Height < Width) wh = Width / 10;
        else wh = Height / 10;
        m_nHartWidth = wh;
        int x = Width - wh;
        int y = 0;
        int w = wh;
        int h = wh;
        // Recomputed every call: no signal in modes 1 to 3 means pulseless.
        m_bPulseLessFlg = false;
        if (m_nMeasMode == 1 || m_nMeasMode == 2 || m_nMeasMode == 3) {
            if (m_bSignalFlg2 == false) m_bPulseLessFlg = true;
        }
        String sNo;
        if (m_bPulseLessFlg == true && m_nPulseLessMethod == 0) sNo = "0";
        else {
            // Adding 0.5 before the cast rounds a non-negative rate to the nearest integer.
            if (m_nCalcGraphAveFlg == 0) sNo = String.format("%d", (int) (m_fPulseRateVal + 0.5));
            else sNo = String.format("%d", (int) (m_fPulseRateAve2 + 0.5));
        }
        if (m_bHartFlg == true) {
            // draw the heart once at 80% of its width, shifted right
            m_bHartFlg = false;
            x += (int) (wh * 0.1 + 0.5);
            w = (int) (wh * 0.8 + 0.5);
        }
        m_HartObj.DrawHart(canvas, x, y, w, h, sNo);

        // Remaining seconds before auto stop; e.g. m_nLastPos=2500 at 250 Hz is 10 s, so 30 s
        // shows "20". A zero rate skips the countdown.
        if (m_nTabIndex == 1 && m_nMeasMode == 3 && m_nAutoStopTime != 0 && 0 < m_nSamplingRate) {
            int pos = m_nLastPos / m_nSamplingRate;
            pos = m_nAutoStopTime - pos;
            if (pos < 0) pos = 0;
            String str = String.format("%02d", pos);
            canvas.drawText(str, m_nWidth - wh - 4 * m_nCharSize2, 4 * m_nCharSize2, m_Bold);
        }
    }
    /**
     * -1 while fewer than m_nSNRCheckTimes results exist, 0 if either channel is below the level,
     * 1 if both reach it. The same rules are repeated in GetSNRString, so change both together.
     */
    private int GetSNRStatus() {
        int status;
        if (m_nNoOfData < m_nSNRCheckTimes) status = -1;
        else {
            status = 1;
            if (m_fSNR[1] < m_fSNRCheckLevel) status = 0;
            if (m_fSNR[0] < m_fSNRCheckLevel) status = 0;
        }
        return status;
    }
    private String GetSNRString() {
        String msg;
        if (m_nNoOfData < m_nSNRCheckTimes) {
            String strTmp = m_ma.getString(R.string.SNRCheckProgress);
            msg = strTmp + String.format("　%d / %d", m_nNoOfData, m_nSNRCheckTimes);
        } else {
            String strTmp = "OK　";
            if (m_fSNR[1] < m_fSNRCheckLevel) strTmp = "NG　";
            if (m_fSNR[0] < m_fSNRCheckLevel) strTmp = "NG　";
            msg = strTmp + String.format("SNR1　%4.1fdB　SNR2　%4.1fdB　/　%4.1fdB", m_fSNR[0], m_fSNR[1], m_fSNRCheckLevel);
        }
        return msg;
    }



	//選択範囲を表示。選択バー表示時は範囲内のピーク位置に線を引く
	public void DrawSelectRange(android.graphics.Canvas canvas){
		int sx,ex,tmp,nStart,nEnd,x;

		sx = (int)(m_ax[0]*m_fDspRawStart2 + m_bx[0] + 0.5);
		ex = (int)(m_ax[0]*m_fDspRawEnd2 + m_bx[0] + 0.5);
		if( sx < m_sx[0] ) sx = m_sx[0];
		if( ex < m_sx[0] ) ex = m_sx[0];
		if( m_ex[0] < sx ) sx = m_ex[0];
		if( m_ex[0] < ex ) ex = m_ex[0];
		// The range may have been dragged leftward, so the ends are swapped to keep sx <= ex for
		// drawRect.
		if( ex < sx ){
			tmp = sx;
			sx = ex;
			ex = tmp;
		}
		if( sx != ex && 1 < m_nLastPos ) canvas.drawRect(sx, m_sy[0], ex, m_ey[0], m_SelectPaint);
		if( m_bDspSelectionBarFlg && m_nNoOfData > 0 ){
			int[] se = new int[2];
			GetStartEnd(se);
			nStart = se[0];
			nEnd = se[1];
			for( ; nStart <= nEnd; nStart++ ){
				// m_nChPeakPos maps a data index to a raw-sample index, which is then turned into
				// a time and an x pixel.
				x = (int)(m_ax[0]*m_fDataTime[m_nChPeakPos[m_nCalcCh][nStart]] + m_bx[0] + 0.5);
				if( m_sx[0] < x && x < m_ex[0] ) canvas.drawLine(x, m_sy[0], x, m_ey[0], m_SelectPeakPaint);
			}
		}
	}

	//選択されているピーク位置に線を引く
	public void DrawSelectPeak(android.graphics.Canvas canvas){
		int i,x;

		for( i = 0; i < m_nNoOfData; i++ ){
			if( m_bSelectFlg[i] ){
				x = (int)(m_ax[0]*m_fDataTime[m_nChPeakPos[m_nCalcCh][i]] + m_bx[0] + 0.5);
				if( m_sx[0] < x && x < m_ex[0] ) canvas.drawLine(x, m_sy[0], x, m_ey[0], m_SelectPeakPaint);
			}
		}
	}

    //計算データをグラフ表示
    public void DrawCalcData(android.graphics.Canvas canvas){
    	int i;
    	int j,pos;
    	int nHeight,nBottom,nBarTop;
    	double dCalcMax,dCalcMin,dPulseMax,dPulseMin;

    	m_sx[1] = m_nCharSize * 4;
    	m_ex[1] = m_nWidth - m_nCharSize*4;
    	nHeight = m_nHeight - m_Text_ey;
    	m_sy[1] = m_Text_ey;
    	nBottom = m_sy[1] + nHeight/2;
    	m_ey[1] = nBottom - (int)(m_nCharSize * 2.5);
    	nBarTop = nBottom - (int)(m_nCharSize*1.5);	//スクロールバーの上端
   		canvas.drawRect(0,m_Text_ey,m_nWidth,nBottom,m_winPaint);
    	canvas.drawRect(m_sx[1], m_sy[1], m_ex[1], m_ey[1], m_bkPaint);
    	//外枠線を記入
    	canvas.drawLine(m_sx[1], m_sy[1], m_ex[1], m_sy[1], m_frPaint);	//上枠線
    	canvas.drawLine(m_ex[1], m_ey[1], m_sx[1], m_ey[1], m_frPaint);	//下枠線
    	canvas.drawLine(m_ex[1], m_sy[1], m_ex[1], m_ey[1], m_frPaint);	//右枠線
    	canvas.drawLine(m_sx[1], m_ey[1], m_sx[1], m_sy[1], m_frPaint);	//左枠線
    	DrawRAIValue(canvas,true,m_ex[1] - m_nHartWidth,m_sy[1]);	//心拍数を表示
    
    	// The frame and heart rate are drawn even when there is too little data to plot.
    	if( m_nNoOfData < 2 ) return;
    	if( m_bLastDspFlg ){
    		// When showing the latest data, the window ends at the last sample and starts at the
    		// first sample within the range before it.
    		j = m_nNoOfData - 1;
    		i = TimeToPos(m_lTime[j] - m_nCalcDataRange*60*1000,true);
    	}
    	else{
    		i = TimeToPos(m_lDspStartTime,true);
    		j = TimeToPos(m_lTime[i] + m_nCalcDataRange*60*1000,false);
    	}
    	long start = m_lTime[i];
    	long end   = start + m_nCalcDataRange*60*1000;
    
    	// This gives pixels per millisecond. For example, 800 px over 10 minutes (600000 ms) is
    	// about 0.00133 px/ms.
    	m_ax[1] = (m_ex[1] - m_sx[1])/(double)(end - start); //ベースラインの傾き
    	m_bx[1] = m_sx[1] - start * m_ax[1];     //ベースラインのｘオフセット
    	dCalcMax = m_fCalcMax;
    	dCalcMin = m_fCalcMin;
    	// Equal max and min would divide by zero, so the span is widened by 1.
    	if( dCalcMax == dCalcMin )  dCalcMax += 1;
    	// The value is negative because screen y grows downward. For example, with sy=100, ey=300
    	// and a range of 0..50, ay=-4 and by=300, so 50 maps to y=100.
    	m_ay[1] = (m_sy[1] - m_ey[1])/(dCalcMax - dCalcMin);   //流量ベースラインｙ
    	m_by[1] = m_ey[1] - m_ay[1] * dCalcMin;	//流量ベースラインのｙオフセット

    	//表のＸ枠を記入
    	DrawXMemory2( canvas, m_memPaint, m_frPaint, start, end, 1 );
    	//表のｙ枠を記入
    	DrawYMemory( 1, canvas, m_memPaint, m_frPaint, dCalcMax, dCalcMin, false );
    	
    	if( m_nMeasMode != 2 ){	//脈波
    
    		if( 1 < m_ma.m_nComKind  && m_ma.m_nComKind < 4 && m_bLumberFlg ){	//腰圧データ
    			DrawCalcGraph(21,canvas,i,j,dCalcMin,dCalcMax);
    		}
    		else{
    			for( pos = 1; pos < 7; pos++ ){
    				if( m_bGraphCheck[pos] ) DrawCalcGraph(pos,canvas,i,j,dCalcMin,dCalcMax);
    			}
    		}
    		if( m_bGraphCheck[17] )	//acc平面
    			DrawCalcGraph(17,canvas,i,j,dCalcMin,dCalcMax);
    	}
    	dPulseMax = m_fPulseMax;
    	dPulseMin = m_fPulseMin;
    	if( dPulseMax == dPulseMin ) dPulseMax += 1;
    	m_ay[2] = (m_sy[1] - m_ey[1])/(dPulseMax - dPulseMin);
    	m_by[2] = m_ey[1] - m_ay[2] * dPulseMin;

    	//表のｙ枠を記入
    	DrawYMemory( 2, canvas, m_memPaint, m_frPaint, dPulseMax, dPulseMin, false );
    
    	if( m_nMeasMode != 2 ) {
    		if( m_bGraphCheck[0] ) DrawCalcGraph(0,canvas,i,j,dPulseMin,dPulseMax); //流量
    		for( pos = 15; pos < 17; pos++ ){
    			if( m_bGraphCheck[pos] ) DrawCalcGraph(pos,canvas,i,j,dPulseMin,dPulseMax);
    		}
    
    		if( 1 < m_ma.m_nComKind  && m_ma.m_nComKind < 4 && m_bLumberFlg ){
    			DrawCalcGraph(19,canvas,i,j,dPulseMin,dPulseMax); //Pei
    			DrawCalcGraph(20,canvas,i,j,dPulseMin,dPulseMax); //SpO2
    		}
    		else{
    			if( m_ma.m_bLicenseFlg ){
    				for( pos = 8; pos < 11; pos++ ){
    					if( m_bGraphCheck[pos] ) DrawCalcGraph(pos,canvas,i,j,dPulseMin,dPulseMax); 
    				}
    			}
    			if( m_bGraphCheck[7] ) //Pei
    				DrawCalcGraph(7,canvas,i,j,dPulseMin,dPulseMax); 
    			if( m_bGraphCheck[11] ) //心拍
    				DrawCalcGraph(11,canvas,i,j,dPulseMin,dPulseMax); 
    			if( 1 < m_ma.m_nComKind  && m_ma.m_nComKind < 4 ){
    				for( pos = 12; pos < 15; pos++ ){
    					if( m_bGraphCheck[pos] ) DrawCalcGraph(pos,canvas,i,j,dPulseMin,dPulseMax);
    				}
    			}
    			if( m_bGraphCheck[18] ) //腰圧を表示
    				DrawCalcGraph(18,canvas,i,j,dPulseMin,dPulseMax);
    			if( m_bGraphCheck[22] ) //加速度ノルム
    				DrawCalcGraph(22,canvas,i,j,dPulseMin,dPulseMax);
    			if( m_bGraphCheck[23] ) //Ankle Cord2
    				DrawCalcGraph(23,canvas,i,j,dPulseMin,dPulseMax);
    		}
    	}

    	if( m_nMeasMode == 3 &&
    		( m_bBeepFlg || m_bFlashFlg ) && ( m_bOverFlg || m_bPulseLessAlarmFlg2 ) && m_nTabIndex == 5){
    		long lNow = System.currentTimeMillis();
    		long lElapsed = lNow - m_lAlarmDspTime;
    		// This blinks the alarm. The text is hidden for the first 500 ms and shown until the
    		// timer resets after 1500 ms, if redraws keep coming.
    		if( 500 < lElapsed ){
    			if( m_nWidth < m_nHeight )	//縦画面
    				pos = (m_ey[1] - m_sy[1])/10;
    			else
    				pos = (m_ey[1] - m_sy[1])/3;
    			m_OverRangeText.setTextSize(pos);
    			m_OverRangeText.setTextAlign(android.graphics.Paint.Align.CENTER);
    			// Adding half the text size to the middle puts the baseline so the text is roughly
    			// centred vertically.
    			canvas.drawText(m_AlarmString,(m_sx[1]+m_ex[1])/2.0F,(m_sy[1]+m_ey[1])/2+pos/2,m_OverRangeText);
    		}
    		if( 1500 < lElapsed )
    			m_lAlarmDspTime = lNow;
    	}
    	DrawScrollBar(canvas,m_sx[1],nBarTop,m_ex[1],nBottom,start,end,1);

    }

	//スクロールバーを表示.0 最新のCHデータ、1  計算データ、2  レコード
	public void DrawScrollBar( android.graphics.Canvas canvas, int sx, int sy, int ex, int ey, long start, long end, int nKind ){
		int n,m;
		
		if( m_nTabIndex == 5 && nKind == 0 ){	//リアルタイム状態
			n = 3;
			m = 1;
		}
		else{
			n = 2;
			m = 0;
		}

		// The bar bounds are stored before the no-data returns, so the slot always holds the
		// current bar area.
		m_sx[n] = sx;
		m_sy[n] = sy;
		m_ex[n] = ex;
		m_ey[n] = ey;

		if( nKind == 1  && m_nNoOfData < 2 ) return;	//計算データのときはデータがないケース
		else
		if( nKind == 0 && m_nLastPos2 < 2 ) return;	//リアルタイムのとき
		else
		if( nKind == 2 && m_nNoOfRec < 2  ) return; //記録ノードのとき
		// end becomes an inclusive width, end-start+1.
		end = end - start + 1;
		
		m_ScrollBar[m].SetSize(sx,sy,ex,ey);
		// m_fDataTime is in seconds and is scaled to milliseconds to match the other kinds.
		if( nKind == 0 ) m_ScrollBar[m].SetMaxMin((long)(m_fDataTime[0]*1000),(long)(m_fDataTime[m_nLastPos2-1]*1000));
		else
		if( nKind == 1 ) m_ScrollBar[m].SetMaxMin(m_lTime[0],m_lTime[m_nNoOfData-1]);
		else
		if( nKind == 2 ) m_ScrollBar[m].SetMaxMin(m_lTimeH[0],m_lTimeH[m_nNoOfRec-1]);
		m_ScrollBar[m].SetWidth(end);
		m_ScrollBar[m].SetStartDspPos(start);
		m_ScrollBar[m].DrawObj(canvas,m_bReverseFlg);

	}
	//現在の評価データの日付・時刻でm_lTimeの配列見てその要素番号を返す。最初が0から順に番号を付ける
	//lStartTime:評価開始の時刻
	//falseの時は直前のデータ、trueの時は直後のデータの配列番号を返す
	public int TimeToPos(long lStartTime,boolean bAfter){
		int nPos,i;
		
		// With fewer than 2 samples, or equal first and last times, the interpolation would divide
		// by zero, so 0 is returned.
		if( m_nNoOfData < 2 ) return 0;
		if( m_lTime[0] == m_lTime[m_nNoOfData-1] ) return 0;	//先頭と末尾の時刻が同じときは0を返す
		nPos = (int)((double)(lStartTime-m_lTime[0])*(m_nNoOfData-1)/(double)(m_lTime[m_nNoOfData-1]-m_lTime[0]) + 0.5);
		if( nPos < 0  ) nPos = 0;
		else
		if( m_nNoOfData-1 < nPos ) nPos = m_nNoOfData-1;
		if( m_lTime[nPos] < lStartTime ){	//現在の仮の値が引数より小さい
			for( i = nPos; i < m_nNoOfData; i++ ){
				if( lStartTime <= m_lTime[i] ){
					if( !bAfter && i  > 0 ) i--;	//直前のデータのときは--する
					break;
				}
			}
			// If no later sample is found, i runs to m_nNoOfData, so it is clamped back to the
			// last index.
			return Math.min(i,m_nNoOfData-1);
		}
		else{	//現在の仮の値が引数より大きいまたは等しい場合
			for( i = nPos; i >= 0; i-- ){
				if( m_lTime[i] <= lStartTime ){	//仮の位置から０に向けて初めて引数の値以下を見つけたところ
					if( bAfter && i < m_nNoOfData-1 ) i++;	//直後のデータのときは++する
					break;
				}
			}
			// If no earlier sample is found, i ends at -1, so it is clamped to 0.
			return Math.max(i,0);
		}
	}

	/*
	 * Draws graph axes, tick labels and trend curves onto a Canvas. Each channel index (0, 1, 2) has
	 * its own linear scale, screen = a * value + b, and its own frame in m_sx..m_ey.
	 */

	private void DrawXMemory(Canvas canvas, Paint paint, Paint paint2, float start1, float end1, int flag) {
		// One-element arrays act as out parameters for GetMemoryStep1.
		double MemoryStep[] = new double[1];
		double MemoryStart[] = new double[1];
		double start;
		double end;

		// Flags 0, 3 and 4 take the range as given, 1 converts FFT points with PointToFreq, 2
		// converts samples to seconds; anything else, or a zero sampling rate, falls back to
		// 0..60.
		if (flag == 0 || flag == 3 || flag == 4) {
			start = start1;
			end = end1;
		}
		else if (flag == 1) {
			start = PointToFreq(start1, m_nNoOfFFT, m_fFFTSampling);
			end = PointToFreq(end1, m_nNoOfFFT, m_fFFTSampling);
		}
		else if (flag == 2) {
			if (m_nSamplingRate != 0) {
				start = (double)start1 / (double)m_nSamplingRate;
				end = (double)end1 / (double)m_nSamplingRate;
			}
			else {
				start = 0.0;
				end = 60.0;
			}
		}
		else {
			start = 0.0;
			end = 60.0;
		}
		GetMemoryStep1(end, start, MemoryStep, MemoryStart, false, 0.0);

		String sFormat = "%.2f";
		if (flag == 4)
			sFormat = "%.0f";
		else if (flag == 3)
			sFormat = "%.1f";
		paint2.setTextAlign(Paint.Align.CENTER);

		if (flag == 4) {
			paint.setStrokeWidth(1);// Makeup lines in paint
			double start2 = MemoryStart[0];
			// Flag 4 adds thin lines at every whole unit, separate from the labelled step.
			while (start2 <= end) {
				int s = (int)(m_ax[0] * start2 + m_bx[0]);
				if (m_sx[0] <= s && s <= m_ex[0])
					canvas.drawLine(s, m_sy[0], s, m_ey[0], paint);
				start2 += 1.0;// makeup lines on every 1.0
			}
			paint.setStrokeWidth(2.0f);
		}
		// Makeup numbers, such as 0.00, in paint2
		double start1_ = MemoryStart[0];
		while (start1_ <= end) {// With each step
			String s = String.format(sFormat, start1_);
			int sx = (int)(m_ax[0] * start1_ + m_bx[0]);
			if (flag == 2) {// It's "sec", on the bottom
				// The seconds are turned back into samples because m_ax[0] scales samples; at 100
				// Hz, 1.5 s maps to sample 150.
				sx = (int)(m_ax[0] * ((double)m_nSamplingRate * start1_) + m_bx[0]);
			}
			if (m_sx[0] <= sx && sx <= m_ex[0]) {
				canvas.drawLine(sx, m_sy[0], sx, m_ey[0], paint);
				canvas.drawText(s, sx, m_ey[0] + m_nCharSize, paint2);
			}
			start1_ += MemoryStep[0];
		}
		String Unit = "sec";
		if (flag == 4 )
			Unit = "Autonomic balance ln(LF/HF)";
		else if (flag == 1 || flag == 3)
			Unit = "Hz";

		canvas.drawText(Unit, (m_sx[0] + m_ex[0]) / 2, m_ey[0] + m_nCharSize * 2, paint2);
		// Leaves the stroke at 1 whatever width it had on entry.
		paint.setStrokeWidth(1.0f);
	}

	private void DrawXMemory2(Canvas canvas, Paint paint, Paint paint2, long lStartTime, long lEndTime, int nFlag) {
		double MemoryStep[] = new double[1];
		double MemoryStart[] = new double[1];

		double start2 = lStartTime;
		double end2 = lEndTime;
		// Floors the start to a whole multiple of 86,400,000 ms; 90,000,000 becomes 86,400,000.
		long offset = lStartTime / 86400000L * 86400000L;
		GetMemoryStepTime(end2 / 1000.0, start2 / 1000.0, MemoryStep, MemoryStart, false, (double)offset / 1000.0);
		// A zero step would never advance i, so the loop would not end.
		if (MemoryStep[0] == 0.0) {// Step must not be 0.0
			return;
		}

		paint2.setTextAlign(Paint.Align.CENTER);
		int pos = 0;
		double i = MemoryStart[0];
		while (i <= end2/1000.0) {
			long l = (long)(i * 1000);
			String s;
			s = GetTimeString(l, lStartTime, lEndTime);
			int s0;
			if (nFlag == 0) {
				// Channel 0 is scaled in seconds since m_lMeasStartTime, the other channels in
				// absolute milliseconds.
				s0 = (int)(m_ax[nFlag] * (double)(l - m_lMeasStartTime)/1000.0 + m_bx[nFlag]);
			}
			else {
				s0 = (int)(m_ax[nFlag] * (double)l + m_bx[nFlag]);
			}
			if (m_sx[nFlag] <= s0 && s0 <= m_ex[nFlag]) {
				canvas.drawLine(s0, m_sy[nFlag], s0, m_ey[nFlag], paint);
				// pos reserves five character widths after each label; ticks are still drawn, only
				// crowded labels are dropped.
				if (pos < s0) {
					canvas.drawText(s, s0, m_ey[nFlag] + m_nCharSize, paint2);
					pos = s0 + m_nCharSize * 5;
				}
			}
			i += MemoryStep[0];
		}
	}

	private void DrawYMemory(int nCh, Canvas canvas, Paint paint, Paint paint2, double end1, double start1, boolean bFlag0) {
		double[] MemoryStart = new double[1];
		double[] MemoryStep = new double[1];

		int nYCh = nCh;
		// Channel 2 shares channel 1's frame but keeps its own Y scale in m_ay[2] and m_by[2].
		if (nCh == 2)// For Turn Back lines
			nYCh = 1;

		double step1 = 1.0;
		double start = start1 / step1;
		double end = end1 / step1;
		GetMemoryStep1(end, start, MemoryStep, MemoryStart, true, 0.0);

		paint2.setTextAlign(Paint.Align.RIGHT);

		// Shift numbers above the lowest line
		int lowy = m_ey[nYCh] - m_nCharSize / 2;
		if (bFlag0) {// thin grid lines on every 1.0
			paint.setStrokeWidth(1);// set makeup lines to thin, realized in paint
			double start2 = MemoryStart[0];
			while (start2 <= end) {// each unit (local = 1.0)
				int s0 = (int)(m_ay[nCh] * start2 * step1 + m_by[nCh]);
				canvas.drawLine(m_sx[nYCh], s0, m_ex[nYCh], s0, paint);
				start2 += 1.0;
			}
			paint.setStrokeWidth(2);
		}
		double start1_ = MemoryStart[0];
		while (start1_ <= end) {// each step
			String s = GetVertScale(start1_, MemoryStep[0]);
			int s0 = (int)(m_ay[nCh] * start1_ * step1  + m_by[nCh]);

			// makeup lines
			if (m_nMemSwitch == 0) {
				if (nCh == 2) {// For Turn Back lines
					canvas.drawLine(m_ex[nYCh], s0, m_ex[nYCh] + m_nCharSize / 2, s0, paint);
				}
				else {
					canvas.drawLine(m_sx[nYCh], s0, m_ex[nYCh], s0, paint);
				}
			}
			else {
				if (nCh == 1)
					canvas.drawLine(m_ex[nYCh], s0, m_ex[nYCh] + m_nCharSize / 2, s0, paint);
				else {
					canvas.drawLine(m_sx[nYCh], s0, m_ex[nYCh], s0, paint);
				}
			}

			if (lowy < s0)
				s0 = lowy;
			if (m_nMemSwitch == 0) {
				if (nCh == 0 || nCh == 1) {
					canvas.drawText(s, m_sx[nYCh] - m_nCharSize / 4, s0 + m_nCharSize / 2, paint2);
				}
				else {
					// Text is right-aligned, so it ends 2.5 characters to the right of the frame.
					canvas.drawText(s, m_ex[nYCh] + (int)(m_nCharSize*2.5), s0 + m_nCharSize / 2, paint2);
				}
			}
			else {
				if (nCh == 0 || nCh == 2) {
					canvas.drawText(s, m_sx[nYCh] - m_nCharSize / 4, s0 + m_nCharSize / 2, paint2);
				}
				else {
					canvas.drawText(s, m_ex[nYCh] + (int)(m_nCharSize*2.5), s0 + m_nCharSize / 2, paint2);
				}
			}
			start1_ += MemoryStep[0];
		}
		paint.setStrokeWidth(1);
	}

	public void DrawCalcGraph(int nSelect, Canvas canvas, int nFrom, int nTo, double dMin, double dMax) {
		long[] lTimeA;// graph ptr
		float[] fSelData;// data ptr

		// Tab 3 accepts nSelect 0-18 and 24-31; the other tabs accept 0-23. Any other value
		// returns without drawing.
		if (m_nTabIndex == 3) {
			lTimeA = m_lTimeH;
			if (nSelect == 0) fSelData = m_fPulseRateH;
			else if (nSelect == 1) fSelData = m_fB_AH;
			else if (nSelect == 2) fSelData = m_fC_AH;
			else if (nSelect == 3) fSelData = m_fD_AH;
			else if (nSelect == 4) fSelData = m_fE_AH;
			else if (nSelect == 5) fSelData = m_fD_BH;
			else if (nSelect == 6) fSelData = m_fAIH;
			else if (nSelect == 7) fSelData = m_fAgeH;
			else if (nSelect == 8) {
				fSelData = m_fDelayTimeArrayH[2];
			}
			else if (nSelect == 9) {
				fSelData = m_fSNRArrayH[0];
			}
			else if (nSelect == 10) {
				fSelData = m_fAPWVArrayH[2];
			}
			else if (nSelect == 11) {
				fSelData = m_fEnve_H;
			}
			else if (nSelect == 12) {
				fSelData = m_fDelayTimeArrayH[3];
			}
			else if (nSelect == 13) {
				fSelData = m_fSNRArrayH[3];
			}
			else if (nSelect == 14) {
				fSelData = m_fAPWVArrayH[3];
			}
			else if (nSelect == 15) {
				fSelData = m_fLF_H;
			}
			else if (nSelect == 16) {
				fSelData = m_fHF_H;
			}
			else if (nSelect == 17) {
				fSelData = m_fLF_HF_H;
			}
			else if (nSelect == 18) {
				fSelData = m_fEnveSNR_H;
			}
			else if (nSelect == 24) {
				fSelData = m_fRAI_H;
			}
			else if (nSelect == 25) {
				fSelData = m_fRAI75_H;
			}
			else if (nSelect == 26) {
				fSelData = m_fPW50_H;
			}
			else if (nSelect == 27) {
				fSelData = m_fBR_H;
			}
			else if (nSelect == 28) {
				fSelData = m_fRawAmp_H;
			}
			else if (nSelect == 29) {
				fSelData = m_fLLE_H;
			}
			else if (nSelect == 30) {
				fSelData = m_fNewAB_H;
			}
			else if (nSelect == 31) {
				fSelData = m_fTonus_H;
			}
			else {
				return;
			}
		}
		else if (m_nCalcGraphAveFlg == 0) {
			lTimeA = m_lTime;
			if (nSelect == 0) fSelData = m_fPulseRate;
			else if (nSelect == 1) fSelData = m_fB_A;
			else if (nSelect == 2) fSelData = m_fC_A;
			else if (nSelect == 3) fSelData = m_fD_A;
			else if (nSelect == 4) fSelData = m_fE_A;
			else if (nSelect == 5) fSelData = m_fD_B;
			else if (nSelect == 6) fSelData = m_fAI;
			else if (nSelect == 7) fSelData = m_fAge;
			else if (nSelect == 8) {
				fSelData = m_fDelayTimeArray[2];
			}
			else if (nSelect == 9) {
				fSelData = m_fSNRArray[0];
			}
			else if (nSelect == 10) {
				fSelData = m_fAPWVArray[2];
			}
			else if (nSelect == 11) {
				fSelData = m_fEnvelop;
			}
			else if (nSelect == 12) {
				fSelData = m_fDelayTimeArray[3];
			}
			else if (nSelect == 13) {
				fSelData = m_fSNRArray[3];
			}
			else if (nSelect == 14) {
				fSelData = m_fAPWVArray[3];
			}
			else if (nSelect == 15) {
				fSelData = m_fLF;
			}
			else if (nSelect == 16) {
				fSelData = m_fHF;
			}
			else if (nSelect == 17) {
				fSelData = m_fLF_HF;
			}
			else if (nSelect == 18) {
				fSelData = m_fEnvelopSNRArray;
			}
			else if (nSelect == 19) {
				fSelData = m_fBreathBPM;
			}
			else if (nSelect == 20) {
				fSelData = m_fBreathEnvelop;
			}
			else if (nSelect == 21) {
				fSelData = m_fMove;
			}
			else if (nSelect == 22) {
				fSelData = m_fStroke;
			}
			else if (nSelect == 23) {
				fSelData = m_fCardiac;
			}
			else {
				return;
			}
		}
		else {
			lTimeA = m_lTime;
			if (nSelect == 0) fSelData = m_fPulseRateAve;
			else if (nSelect == 1) fSelData = m_fB_A_Ave;
			else if (nSelect == 2) fSelData = m_fC_A_Ave;
			else if (nSelect == 3) fSelData = m_fD_A_Ave;
			else if (nSelect == 4) fSelData = m_fE_A_Ave;
			else if (nSelect == 5) fSelData = m_fD_B_Ave;
			else if (nSelect == 6) fSelData = m_fAI_Ave;
			else if (nSelect == 7) fSelData = m_fAge_Ave;
			else if (nSelect == 8) {
				fSelData = m_fDelayTimeArray_Ave[2];
			}
			else if (nSelect == 9) {
				fSelData = m_fSNRArray[0];
			}
			else if (nSelect == 10) {
				fSelData = m_fAPWVArray_Ave[2];
			}
			else if (nSelect == 11) {
				fSelData = m_fEnvelopAve;
			}
			else if (nSelect == 12) {
				fSelData = m_fDelayTimeArray_Ave[3];
			}
			else if (nSelect == 13) {
				fSelData = m_fSNRArray[3];
			}
			else if (nSelect == 14) {
				fSelData = m_fAPWVArray_Ave[3];
			}
			else if (nSelect == 15) {
				fSelData = m_fLFAve;
			}
			else if (nSelect == 16) {
				fSelData = m_fHFAve;
			}
			else if (nSelect == 17) {
				fSelData = m_fLF_HFAve;
			}
			else if (nSelect == 18) {
				fSelData = m_fEnvelopSNRArray;
			}
			else if (nSelect == 19) {
				fSelData = m_fBreathBPMAve;
			}
			else if (nSelect == 20) {
				fSelData = m_fBreathEnvelopAve;
			}
			else if (nSelect == 21) {
				fSelData = m_fMove;
			}
			else if (nSelect == 22) {
				fSelData = m_fStrokeAve;
			}
			else if (nSelect == 23) {
				fSelData = m_fCardiacAve;
			}
			else {
				return;
			}
		}

		int psize = m_nCharSize / 5;// point lines size

		int nCh = 2;// graph channel
		// nSelect 1-6 and 15, 16, 17, 21, 30 use channel 1's scale; all the others use channel
		// 2's.
		if (nSelect != 0 && 6 >= nSelect)
			nCh = 1;
		if (nSelect == 15 || nSelect == 16 || nSelect == 17 || nSelect == 21 || nSelect == 30)
			nCh = 1;

		// Thins the data to about 300 points; indices 0..899 give step 3. Fewer than 300 points
		// gives step 0, which is raised to 1. nTo is inclusive and must be a valid index.
		int step = nTo - nFrom + 1;
		step /= 300;// draw about 300 points at most
		if (step <= 0)
			step = 1;
		// -1 marks "no previous point", so no segment is drawn to the first sample.
		int x0 = -1;
		int y0 = -1;
		for (int cnt = nFrom; cnt <= nTo; cnt += step) {

			// X coordinates, local
			long l = lTimeA[cnt];
			// X always uses channel 1's scale, and is clamped so that out-of-range times stick to
			// the frame edge.
			int x = (int)(m_ax[1] * (double)l + m_bx[1]);
			if (x < m_sx[1])
				x = m_sx[1];
			else if (m_ex[1] < x)
				x = m_ex[1];

			// Y coordinates, local
			int y;
			// These selections are rescaled to the axis units: 0.125 becomes 125 for 8 and 12, and
			// 350 becomes 3.5 for 23.
			if (nSelect == 8 || nSelect == 12)
				y = (int)(m_ay[nCh] * fSelData[cnt] * 1000.0 + m_by[nCh]);
			else if (nSelect == 10 || nSelect == 14)
				y = (int)(m_ay[nCh] * fSelData[cnt] * 10 + m_by[nCh]);
			else if (nSelect == 28)
				y = (int)(m_ay[nCh] * ((double)fSelData[cnt] / 10.0) + m_by[nCh]);
			else if (nSelect == 23)
				y = (int)(m_ay[nCh] * ((double)fSelData[cnt] / 100.0) + m_by[nCh]);
			else
				y = (int)(m_ay[nCh] * fSelData[cnt] + m_by[nCh]);

			// The clamp uses channel 1's frame even for channel 2, which shares that frame.
			if (y < m_sy[1])
				y = m_sy[1];
			else if (m_ey[1] < y)
				y = m_ey[1];

			// draw lines
			if (x0 != -1 && y0 != -1)
				canvas.drawLine(x0, y0, x, y, m_CalcPaint[nSelect]);
			if (m_nTabIndex == 3) {// make points
				canvas.drawLine(x - psize, y - psize, x + psize, y + psize, m_CalcPaint[nSelect]);
				canvas.drawLine(x - psize, y + psize, x + psize, y - psize, m_CalcPaint[nSelect]);
			}

			x0 = x;
			y0 = y;
		}
	}

	/**
	 * Decimal places follow the step size: step 0.05 gives "%.2f" and step 2 gives "%.0f". The
	 * trailing space keeps right-aligned text off the axis.
	 */
	String GetVertScale(double start, double step) {
		String S;

		if (Math.abs(step) < 0.00001)
			S = String.format("%.6f ", start);
		else if (Math.abs(step) <  0.0001)
			S = String.format("%.5f ", start);			
		else if (Math.abs(step) <  0.001)
			S = String.format("%.4f ", start);
		else if (Math.abs(step) <  0.01)
			S = String.format("%.3f ", start);
		else if (Math.abs(step) <  0.1)
			S = String.format("%.2f ", start);
		else if (Math.abs(step) <  1)
			S = String.format("%.1f ", start);
		else
			S = String.format("%.0f ", start);
		// Only the one-decimal format can yield "-0.0 ", and it is shown as "0.0 ".
		if ("-0.0 ".equals(S))
			return "0.0 ";
		else
			return S;
	}
	public String GetTimeString(long lTime, long lStartTime, long lEndTime) {
		Calendar c;
		String s;
		int nDay, nHour, nMin, nSec;

		// Calendar uses the default time zone, so labels show local time.
		c = Calendar.getInstance();
		c.setTimeInMillis(lTime);
		nSec = c.get(Calendar.SECOND);
		nMin = c.get(Calendar.MINUTE);
		nHour = c.get(Calendar.HOUR_OF_DAY);

		// 172,800,000 ms still fits in an int. Spans of 48 hours or more add the day of the month
		// in front.
		if (lEndTime - lStartTime < 1000 * 60 * 60 * 48) {// within 2days
			s = String.format("%d:%02d:%02d", nHour, nMin, nSec);
		}
		else {// over 2days
			nDay = c.get(Calendar.DAY_OF_MONTH);
			s = String.format("%d:%d:%02d:%02d", nDay, nHour, nMin, nSec);
		}
		return s;
	}

	/*
	*  波形表示クラス
	*/

    /**
     * sXfont needs at least three slots: year, month/day, hour:minute. Returns the snapped time.
     */
    public long GetDayString(long time, long hissta, long hisend,  String[] sXfont)
    {
        Calendar cal = Calendar.getInstance() ;
        cal.setTimeInMillis(time) ;

        int   nSec,nMinute, nHour, nDay, nMonth, nYear;
        nSec	= cal.get(Calendar.SECOND) ;
        nMinute	= cal.get(Calendar.MINUTE) ;
        nHour	= cal.get(Calendar.HOUR_OF_DAY) ;
        nDay	= cal.get(Calendar.DATE) ;
        nMonth	= cal.get(Calendar.MONTH) + 1;
        nYear	= cal.get(Calendar.YEAR) ;

        // 604800000 ms is seven days. A wider history span snaps to midnight and shows 0:00;
        // otherwise seconds are cleared unless already 0.
        if((long)(604800000.0) < hisend - hissta){
            cal.set(nYear, nMonth-1, nDay, 0, 0, 0);
            time	= cal.getTimeInMillis();
            nHour	= 0;
            nMinute	= 0;
        }else if(nSec == 0) {
        }else{
            nSec = 0;
            cal.set(nYear, nMonth-1, nDay, nHour, nMinute, nSec);
            time	= cal.getTimeInMillis();
        }

        sXfont[0] = String.format("%d", nYear);
        sXfont[1] = String.format("%02d/%02d", nMonth, nDay);
        sXfont[2] = String.format("%d:%02d", nHour, nMinute);
        return time;
    }

    void GetMemoryStepTime(double min, double max, double[] step, double[] st, boolean y, double y1)
    {
        double			min1, max1, tmax1, delta, sub;
        double[]		sx;
        // Inputs beyond ±1e16 return at once, leaving step and st untouched.
        if((min < -1e16) ||(1e16 < min)||(max < -1e16)||(1e16 < max )){
            return;
        }

        if(min < max) {
            min1	= min;
            max1	= max;
        }else{
            min1	= max;
            max1	= min;
        }

        delta 	= max1 - min1;

        if( delta == 0 ){
            step[0] = 1;
            st[0]	= min1;
            return;
        }

        sx		= new double[1];

        int		p1 = 10;
        int		p2 = 60;
        int		m1 = 0;

        // Below 1 the span scales by 10 and above 60 by 60, with m1 capped at about ±10. Example:
        // 7200 becomes 2 with m1=2, giving step 0.5*3600 = 1800.
        while( delta < 1){
            delta *= p1;
            m1--;
            if(m1 < -p1){
                delta = p1;
                break;
            }
        }

        // time steps are counted in units of 60
        while( p2 < delta){
            delta = delta / p2;
            m1++;
            if(m1 > p1){
                delta	= p1;
                break;
            }
        }

        if(delta < 2){
            sx[0] = 0.2;
        }else if ( delta < 6){
            sx[0]	= 0.5;
        }else if ( delta < 13){
            sx[0]	= 1;
        }else if (delta < 33){
            sx[0]	= 5;
        }else{
            sx[0]	= 10;
        }


        tmax1 		= max1;

        if(y == true){
            sx[0] /= 2;
        }

        step[0] = sx[0] * Math.pow(p2, m1);
        sub		= step[0];
        st[0]		= 0;

        // y1 is a grid origin walked by whole steps. st gets the first grid value at or above
        // min1; if the walk cannot reach it, st stays 0.
        if(min1 < 0){
            while(true){
                if(min1 - sub <= y1){
                    if(y1 < min1){
                        st[0] = y1 + sub;
                        break;
                    }
                    y1		-= sub;
                }else{
                    break;
                }
            }
        }else{
            while(true){
                if( y1 < tmax1){
                    if(min1 <= y1){
                        st[0] = y1;
                        break;
                    }
                    y1 += sub;
                }else{
                    break;
                }
            }
        }
        step[0] = sub;
    }

    /**
     * Same search as GetMemoryStepTime, but base 10 with steps 0.2, 0.5, 1, 2 and a ±1e10 limit.
     * Example: span 37 gives 3.7 with m1=1, so step 5.
     */
    void GetMemoryStep1(double min, double max, double[] step, double[] st, boolean y, double y1)
    {
        double			min1, max1, delta, sub;
        double[]		sx;
        if((min < -1e10) ||(1e10 < min)||(max < -1e10)||(1e10 < max )){
            return;
        }

        if(min < max) {
            min1	= min;
            max1	= max;
        }else{
            min1	= max;
            max1	= min;
        }

        delta 	= max1 - min1;

        if( delta == 0 ){
            step[0] = 1;
            st[0]	= min1;
            return;
        }

        sx		= new double[1];

        int		p1 = 10;
        int		m1 = 0;
        double	m2 = 5e-1;

        while( delta < 1){
            delta *= p1;
            m1--;
            if(m1 < -p1){
                delta = p1;
                break;
            }
        }

        while( p1 < delta){
            delta = delta / p1;
            m1++;
            if(m1 > p1){
                delta	= p1;
                break;
            }
        }

        if(delta < 1.9){
            sx[0] = 2e-1;
        }else if ( delta < 3.9){
            sx[0]	= m2;
        }else if ( delta < 6.9){
            sx[0]	= 1;
        }else{
            sx[0]	= 2;
        }

        step[0] = sx[0]* Math.pow(p1, m1);
        sub		= step[0];
        st[0]		= 0;

        if(min1 < 0){
            while(true){
                if(min1 - sub <= y1){
                    if(y1 < min1){
                        st[0] = y1 + sub;
                        break;
                    }
                    y1		-= sub;
                }else{
                    break;
                }
            }
        }else{
            while(true){
                if( y1 < max1){
                    if(min1 <= y1){
                        st[0] = y1;
                        break;
                    }
                    y1 += sub;
                }else{
                    break;
                }
            }
        }
        step[0] = sub;
    }

    /**
     * Values are truncated, not rounded, to one digit of their own decade. Example: 0.0347 gives
     * "0.03"; 4567 gives 4000 and "4K".
     */
    double MakeMemString(double mem, String[] str, int nNoad)
    {
        double dm;
        double a;
        String s;

        if(mem < 1e-7){//1e-8
            a	= 1e8;
            dm	= (int)(mem * a);
            dm	/= a;
            s	= String.format("%.8f", dm);
        }else if(mem < 1e-6){//1e-7
            a	= 1e7;
            dm	= (int)(mem * a);
            dm	/= a;
            s	= String.format("%.7f", dm);
        }else if(mem < 1e-5){//1e-6
            a	= 1e6;
            dm	= (int)(mem * a);
            dm	/= a;
            s	= String.format("%.6f", dm);
        }else if(mem < 1e-4){//1e-5
            a	= 1e5;
            dm	= (int)(mem * a);
            dm	/= a;
            s	= String.format("%.5f", dm);
        }else if(mem < 1e-3){//1e-4
            a	= 1e4;
            dm	= (int)(mem * a);
            dm	/= a;
            s	= String.format("%.4f", dm);
        }else if(mem < 1e-2){//1e-3
            a	= 1e3;
            dm	= (int)(mem * a);
            dm	/= a;
            s	= String.format("%.3f", dm);
        }else if(mem < 1e-1){//1e-2
            a	= 1e2;
            dm	= (int)(mem * a);
            dm	/= a;
            s	= String.format("%.2f", dm);
        }else if(mem < 1e-00){//1e-1
            a	= 1.0e1;
            dm	= (int)(mem * a);
            dm	/= a;
            s	= String.format("%.1f", dm);
        }else if(mem < 10){
            int n = (int)mem;
            dm	= n;
            s	= String.format("%1.0f", dm);
        }else if(mem < 1e2){
            a	= 1e1;
            dm	= (int)(mem / a) * a;
            s	= String.format("%2.0f", dm);
        }else if(mem < 1e3){
            a	= 1e2;
            dm	= (int)( mem / a ) * a;
            s	= String.format("%3.0f", dm);
        }else if(mem < 1e4){
            a	= 1e3;
            dm	= (int)( mem / a ) * a;
            s	= String.format("%1.0fK", dm/1e3);
        }else if(mem < 1e5){
            a	= 1e4;
            dm	= (int)( mem / a ) * a;
            s	= String.format("%2.0fK", dm/1e3);
        }else if(mem < 1e6){
            a	= 1e5;
            dm	= (int)( mem / a ) * a;
            s	= String.format("%3.0fK", dm/1e3);
        }else{
            a	= 1e6;
            dm	= (int)( mem / a ) * 1000000;
            s	= String.format("%1.0fM", dm/1e6);
        }

        // A result of zero or below becomes 0.01, so the returned value is always positive.
        if( dm <= 0){
            dm	= 1e-2;
        }
        // A nonzero nNoad pads the text with one space on each side.
        if(nNoad == 0){
            str[0] = s;
        }else{
            str[0] = " " + s + " ";
        }
        return dm;
    }

    public void onMultiMove()
    {
        if(m_nTabIndex == 3)
        {
            TouchAction(false);			// Zoom更新
        }
    }
    public void TouchAction(boolean ZoomEnd)
    {
        if(! m_bZoomFlg)
            return;

        int 	kind = m_nKind;

        // Kinds -1, 3 and 4 never zoom. The axis that moved more in total over both fingers
        // decides between X and Y; fingers moving apart zoom in.
        if(! (kind == -1 || kind == 3 || kind == 4)) {
            float	fMoveX = Math.abs(m_zsx1 - m_zex1) + Math.abs(m_zsx2 - m_zex2);
            if (Math.abs(m_zsy1 - m_zey1) + Math.abs(m_zsy2 - m_zey2) < fMoveX) {
                if((m_zex1 < m_zsx1) && (m_zsx1 < m_zsx2)){
                    if(m_zsx2 < m_zex2)
                        ZoomInX(kind);
                    else if((m_zsx1 < m_zex1) && (m_zex1 < m_zex2) && (m_zex2 < m_zsx2))
                        ZoomOutX(kind);
                    else if((m_zsx2 < m_zex2) && (m_zex2 < m_zex1) && (m_zex1 < m_zsx1))
                        ZoomOutX(kind);
                }else if((m_zex2 < m_zsx2) && (m_zsx2 < m_zsx1) && (m_zsx1 < m_zex1))
                    ZoomInX(kind);
                else if((m_zsx1 < m_zex1) && (m_zex1 < m_zex2) && (m_zex2 < m_zsx2))
                    ZoomOutX(kind);
                else if((m_zsx2 < m_zex2) && (m_zex2 < m_zex1) && (m_zex1 < m_zsx1))
                    ZoomOutX(kind);
            } else {
                if((m_zey1 < m_zsy1) && (m_zsy1 < m_zsy2)){
                    if(m_zsy2 < m_zey2)
                        ZoomInY(kind);
                    else if((m_zsy1 < m_zey1) && (m_zey1 < m_zey2) && (m_zey2 < m_zsy2))
                        ZoomOutY(kind);
                    else if((m_zsy2 < m_zey2) && (m_zey2 < m_zey1) && (m_zey1 < m_zsy1))
                        ZoomOutY(kind);
                }else if((m_zey2 < m_zsy2) && (m_zsy2 < m_zsy1) && (m_zsy1 < m_zey1))
                    ZoomInY(kind);
                else if((m_zsy1 < m_zey1) && (m_zey1 < m_zey2) && (m_zey2 < m_zsy2))
                    ZoomOutY(kind);
                else if((m_zsy2 < m_zey2) && (m_zey2 < m_zey1) && (m_zey1 < m_zsy1))
                    ZoomOutY(kind);

            }
            if(m_nTabIndex == 3)
            {
                GlobalVariable.m_t4.m_DrawView.invalidate();
            }
            else if(m_nTabIndex == 5)
            {
                m_bDrawFlg = true;
            }

            // Start points move to the end points, so the next move event measures only the new
            // change.
            m_zsy1 = m_zey1;
            m_zsy2 = m_zey2;
            m_zsx1 = m_zex1;
            m_zsx2 = m_zex2;

            if(ZoomEnd) {
                m_bZoomFlg = false;
            }
        }
    }

    /**
     * Order sets priority: area 0, area 1, scroll bars, then the pulse scale. With m_nMemSwitch 1,
     * area 1 reports 2 and the scale reports 1.
     */
    public int CheckPoint()
    {
        int kind;

        kind = CheckPointSub(0);
        if(kind == -1){
            kind = CheckPointSub(1);
            if(m_nMemSwitch ==1 && kind == 1)
                kind = 2;
        }
        if(kind == -1){
            kind	= CheckScrollPos();
        }
        if(kind == -1) {
            kind = CheckPulseScalePos();
            if(m_nMemSwitch ==1 && kind == 2)
                kind = 1;
        }
        return kind;
    }

    public int CheckSelectRange()
    {
        if(! m_bDspWaveFlg)
            return -1;
        int		nW = m_nTouchWidth;

        // Only a single-point touch can select; both points then share one x.
        if(m_zsx1 != m_zsx2)
            return -1;
        // +0.5 rounds the range ends to pixels. Near both ends, the start (4) wins.
        int		sx	= (int)(m_ax[0] * m_fDspRawStart2 + m_bx[0] + 0.5);
        int		ex	= (int)(m_ax[0] * m_fDspRawEnd2 + m_bx[0] + 0.5);

        if(! (m_sy[0]< m_zsy1 && m_zsy1 < m_ey[0]))
            return -1;

        if((m_zsx1 - nW < sx) && (sx < m_zsx1 + nW))
            return 4;

        if((m_zsx1 - nW < ex) && (ex < m_zsx1 + nW))
            return 5;

        return -1;
    }

    public int CheckScrollPos()
    {
        int		kind = 0, kind1 = 0;

        if((m_sx[2] < m_zsx1) && (m_zsx1 < m_ex[2])) {
            // The scroll bars allow 10 px of vertical slack; both touch points must fall inside.
            // The bar at index 3 is checked only on tab 5.
            if((m_sy[2] - 10 < m_zsy1) && (m_zsy1 < m_ey[2]+10)){
                kind++;
            }
        }
        if((m_sx[2] < m_zsx2) && (m_zsx2 < m_ex[2])) {
            if ((m_sy[2] - 10 < m_zsy2) && (m_zsy2 < m_ey[2] + 10)) {
                kind++;
            }
        }

        if(1 < kind)
            return 3;

        if(m_nTabIndex == 5)
        {
            if((m_sx[3] < m_zsx1) && (m_zsx1 < m_ex[3])) {
                if((m_sy[3] - 10 < m_zsy1) && (m_zsy1 < m_ey[3]+10)){
                    kind1++;
                }
            }
            if((m_sx[3] < m_zsx2) && (m_zsx2 < m_ex[3])) {
                if ((m_sy[3] - 10 < m_zsy2) && (m_zsy2 < m_ey[3] + 10)) {
                    kind1++;
                }
            }

            if(1 < kind1)
                return 4;
        }
        return -1;
    }

    public int CheckPulseScalePos()
    {
        // Both points must lie right of area 1, and at least one within its height.
        if(m_ex[1] < m_zsx1 && m_ex[1] < m_zsx2)
            if((m_sy[1] < m_zsy1) && (m_zsy1 < m_ey[1]))
                return 2;
            else if((m_sy[1] < m_zsy2) && (m_zsy2 < m_ey[1]))
                return 2;

        return -1;
    }

    /**
     * Returns i only when both touch points are strictly inside area i, else -1.
     */
    public int CheckPointSub(int i)
    {
        int		kind = 0;

        if((m_sx[i] < m_zsx1) && (m_zsx1 < m_ex[i])) {
            if((m_sy[i] < m_zsy1) && (m_zsy1 < m_ey[i])){
                kind++;
            }
        }
        if((m_sx[i] < m_zsx2) && (m_zsx2 < m_ex[i])) {
            if ((m_sy[i] < m_zsy2) && (m_zsy2 < m_ey[i])) {
                kind++;
            }
        }

        if(1 < kind)
            return i;

        return -1;
    }

    public void ZoomInX(int kind)//	＋
    {
        double			sx, ex;
        double			a, b, c, d, wkEx;
        double			wkAx;
        double			wkBx;

        // With m_nMemSwitch 1 kind 1 is ignored; with 0, kind 2 is. Kind 2 then uses area 1's
        // bounds and map.
        if(m_nMemSwitch == 1 && kind == 1){
            return;
        }
        if(m_nMemSwitch == 0 && kind == 2){
            return;
        }

        if(kind == 2)
            kind = 1;

        if(0 == m_ax[kind])
            return;

        sx	= m_sx[kind];
        ex	= m_ex[kind];

        if((m_zex1 < m_zsx1) && (m_zsx1 < m_zsx2) && (m_zsx2 < m_zex2)){
            a	= m_zex1;
            b	= m_zsx1;
            c	= m_zsx2;
            d	= m_zex2;
        }else{
            a	= m_zex2;
            b	= m_zsx2;
            c	= m_zsx1;
            d	= m_zex1;
        }

        // Equal outer points would divide by zero in the next step; the check on m_ax above guards
        // the other division.
        if(a == d)
            return;
        wkAx = m_ax[kind];

        // map the inner touch points back to data values, then stretch them to the outer touch points
        b	= (b - m_bx[kind]) / wkAx;
        c	= (c - m_bx[kind]) / wkAx;
        wkAx	= (b - c) / (a - d);
        wkBx	= b - a * wkAx;

        a	=  wkAx * sx + wkBx;
        d	=  wkAx * ex + wkBx;
        if(kind == 0) {
            if (m_bSpecFlg && m_nTabIndex == 5) {
                m_nFFTStaPos = 0;
                m_nFFTEndPos = m_nNoOfFFT - 1;
                return;
            }
            wkEx = ((float)d - (float)a);

            // A live view keeps only the new width and anchors it to the newest sample
            // (m_nLastPos2 - 1), or to 0 before any sample.
            if((m_bDspWaveFlg == false) && (m_ma.m_nFileReadFlg == 0)){
                m_fDspRawData	= (float)wkEx;
                CheckWavePos();
                if(m_nLastPos2 > 0){
                    m_fDspRawStart	= m_fDataTime[m_nLastPos2 - 1] - m_fDspRawData;
                    m_fDspRawEnd	= m_fDataTime[m_nLastPos2 - 1];

                }else{
                    m_fDspRawStart	= 0;
                    m_fDspRawEnd	= m_fDspRawData;
                }
            }else{
                m_fDspRawStart	= (float)a;
                m_fDspRawEnd	= (float)d;

                CheckWaveDspRange();
                m_bDrawFlg = true;
            }

        }else{
            long		t1, t2;
            t1 = (long)a;
            t2 = (long)d;
            if(m_nTabIndex == 3){
                m_lHisSta	= t1;
                m_lHisEnd	= t2;
            }else{
                // The range is held in whole minutes and clamped to 1..10080 (seven days).
                // Example: a span of 90000 ms gives 1.
                m_nCalcDataRange = (int)((t2 - t1) / (1000*60));
                if(m_nCalcDataRange == 0){
                    m_nCalcDataRange = 1;
                }else if(7*24*60 < m_nCalcDataRange){
                    m_nCalcDataRange = 7*24*60;
                }
            }
        }
    }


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

	/*
	 *  脈波表示クラス
	 *
	 */

	// 履歴位置インデックスを入れ替える
	public void SwapHistoryDataIndex(int nIndex1, int nIndex2) {
		int nGain;
		nGain = m_nGainLevelH[nIndex1];
		m_nGainLevelH[nIndex1] = m_nGainLevelH[nIndex2];
		m_nGainLevelH[nIndex2] = nGain;
		// The peak positions belong to the record and are written with it.
		m_PeakPosObj.SwapData(nIndex1, nIndex2);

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
		int nMaxHeartVal = m_nSamplingRate * 3;
		// Below 10 the interval average is treated as unset and a 3-second window is used.
		// Otherwise one beat is 60 * rate / bpm samples, e.g. 1000 Hz at 75 bpm gives 800.
		if (10 < m_fPulseRateAve2)
			nMaxHeartVal = (int)(60.0F * m_nSamplingRate / m_fPulseRateAve2);
		
		// Runs to m_nNoOfData - 2 inclusive, so m_nNoOfData - 1 beats are processed. Each beat
		// needs the following peak to close it.
		for (int ii=0; ii<=nLast; ii++){		// 心拍数分の処理
			// 血管年齢計算用の各パラメータを１波形毎求める
			// マウスで選択した脈波の場合は、その脈波に最も近いピーク位置を取得
			int nAPos = SearchNearPeak(m_nChPeakPos[m_nCalcCh][ii], nMaxHeartVal, m_fRawData[m_nCalcCh], m_nLastPos);
			// 次の脈を探す
			int nNextPos = SearchNextPeak(nAPos, nMaxHeartVal, m_fRawData[m_nCalcCh], m_nLastPos);			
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
				float fSignB, fSignC, fSignD, fSignE;
				// Kind 0 gives (B - C - D - E) / A; any other kind gives (-B - C - D + E) / A.
				if (m_nPulseKind == 0){ 
					fSignB = 1; fSignC = -1; fSignD = -1; fSignE = -1;  
				}else{
					fSignB = -1; fSignC = -1; fSignD = -1; fSignE = 1;  
				}
						
				// AI index
				if (m_fAVal != 0){
					bufAI[ii] = (fSignB*m_fBVal + fSignC*m_fCVal + fSignD*m_fDVal + fSignE*m_fEVal) / m_fAVal;
					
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


    public void onActionMove1() {
        int i;
        double tmp;

        // clamp x to the graph area
        tmp = m_zex1;
        if (tmp < m_sx[0]) {
            tmp = m_sx[0];
        }
        if (m_ex[0] < tmp) {
            tmp = m_ex[0];
        }

        // The start edge is checked first, so it wins if both flags are set.
        if( m_bStartRangeFlg == true ){
            if( m_ax[0] != 0 ){
                // Inverse of x = m_ax * value + m_bx, rounded to the nearest whole value. The m_ax
                // check avoids dividing by zero.
                i = (int) ((tmp - m_bx[0])/m_ax[0] + 0.5);
                m_fDspRawStart2 = i ;
                m_bDrawFlg = true;
            }
        } else if( m_bEndRangeFlg == true ){
            if( m_ax[0] != 0 ){
                i = (int) ((tmp - m_bx[0])/m_ax[0] + 0.5);
                m_fDspRawEnd2 = i ;
                m_bDrawFlg = true;
            }
        }

    }

    public void TouchShift(){

        // Only tabs 1, 2, 3 and 5 react; other tab indexes ignore the gesture.
        if( m_nTabIndex == 1 ){
            TouchShift1();
        } else if( m_nTabIndex == 2 ){
            TouchShift2();
        } else if( m_nTabIndex == 3 ){
            TouchShift3();
        }  else if( m_nTabIndex == 5 ){
            TouchShift5();
        }

    }
    /**
     * Every gesture ends with both range flags cleared, so the next move starts with no range edge
     * picked.
     */
    public void TouchShift1() {
        int i;
        float f1, f2;
        if( (m_bStartRangeFlg == false) && (m_bEndRangeFlg == false) ) {
            i = CheckPoint();
            if( i == -1 ) return;

            // Movement under 20 px on both axes counts as a tap.
            if( Math.abs(m_zsx1 - m_zex1) < 20 && Math.abs(m_zsy1 - m_zey1) < 20 ){
                // tap: add a marker at the touched time
                if( 0 != m_ax[0] ){
                    // No marker is added once m_nNoOfMarker reaches the allocated count.
                    if( m_nNoOfMarkerAlloc <= m_nNoOfMarker ){
                        m_ma.MessageBox(m_ma.getString(R.string.Cannot_Entory_Marker));
                    } else {
                        // The value under the touch times the sampling rate gives a sample number,
                        // e.g. 2.5 at 1000 gives 2500. A negative number opens no comment input.
                        m_nMarkerNo = (int) ((m_zex1 - m_bx[0])/m_ax[0] * m_nSamplingRate);
                        if( 0 <= m_nMarkerNo ){
                            m_ma.showInputComment();
                        }
                    }
                }
            } else {
                // drag: shift the graph along the larger movement
                f1 = Math.abs(m_zsx1 - m_zex1);
                f2 = Math.abs(m_zsy1 - m_zey1);
                // 3, 4: scroll bars
                if( i != 3 && i != 4 ){
                    if( f2 < f1 ) ShiftX(i);
                    else ShiftY(i);
                } else {
                    ShiftScrollBar(i);
                }
            }
        } else {
            onActionMove();
        }
        m_bStartRangeFlg = false;
        m_bEndRangeFlg = false;
    }

    public void TouchShift2() {

        onActionMove();

        m_bSelectPeakFlg = false;
    }

    public void TouchShift3() {

        m_bShiftFlg = false;

        m_bSelectPeakFlg = false;

        onActionMove();

        GlobalVariable.m_t4.m_DrawView.invalidate();
    }

    public void TouchShift5() {
        int i;

        i = CheckPoint();
        if( i == -1 ) return;

        // Uses the same 20 px threshold as TouchShift1, but here a tap resets the scale instead of
        // adding a marker.
        if( 20 <= Math.abs(m_zsx1 - m_zex1) || 20 <= Math.abs(m_zsy1 - m_zey1) ){
            // drag: shift the graph; 3, 4: scroll bars
            if( i != 3 && i != 4 ){
                float f1, f2;
                f1 = Math.abs(m_zsx1 - m_zex1);
                f2 = Math.abs(m_zsy1 - m_zey1);
                if( f2 < f1 ) ShiftX(i);
                else ShiftY(i);
            } else {
                ShiftScrollBar(i);
            }
        } else {
            // tap: reset the scale of the touched graph
            if( i == 0 ) {
                if( (m_bSpecFlg == true) && (m_nTabIndex == 5) ){
                    m_nFFTStaPos = 0;
                    m_nFFTEndPos = m_nNoOfFFT - 1;
                    m_fFFTMax = 100; m_fFFTMin = 0;
                } else {
                    m_nRawDataRange = m_nRawDataRange1;
                    m_fDspRawData = m_nRawDataRange1;
                    SetMaxMin();
                }
            } else if( i == 1 ) {
                m_bLastDspFlg = true;
                m_nCalcDataRange = 5;
                m_fCalcMin = -1.5f;
                m_fCalcMax = 1.5f;
            } else if( i == 2 ) {
                m_bLastDspFlg = true;
                m_nCalcDataRange = 5;
                m_fPulseMin = 50;
                m_fPulseMax = 140;
            }
        }

        m_bDrawFlg = true;
    }

    /**
     * Moves the y scale so the value under the start point lands under the end point. With m_ay =
     * -2 and m_by = 400, a drag from 300 to 320 gives st = 50 and en = 420, so a top edge at 100
     * gets the value 160.
     */
    public void ShiftY(int i) {
        int	j = i;

        if ( i == 2 ) j = 1;	// graph 2 uses the area bounds of graph 1
        // Graph 2 keeps its own m_ay and m_by; only the area bounds are borrowed.
        if ( 0. == m_ay[i] ) return;

        double	d1, d2, d3, d4, st, en;

        d1 = m_sy[j]; d2 = m_ey[j];
        d3 = m_zsy1; d4 = m_zey1;

        // value under the start point
        st = (d3 - m_by[i]) / m_ay[i];
        // offset that puts that value under the end point
        en = d4 - m_ay[i] * st;

        // new values at the top and bottom edges
        d1 = (d1 - en)/ m_ay[i];
        d2 = (d2 - en)/ m_ay[i];

        m_bDrawFlg = true;

        if( i == 0 ) {
            // In the spectrum tab only the top moves; the minimum stays at 0.
            if( m_bSpecFlg == true && m_nTabIndex == 5 ) {
                m_fFFTMax = (float) d1;
                m_fFFTMin = 0;
            }else {
                m_bAutoScaleFlg = false;
                m_fWaveMax = (float) d1; m_fWaveMin = (float) d2;
                CheckWaveScale();
            }
        } else if( i == 1 ) {
            // On tab 3 graph 1 is not shifted vertically.
            if( m_nTabIndex != 3 ) {
                m_fCalcMax = (float) d1; m_fCalcMin = (float) d2;
                CheckCalcScale();
            }
        } else if( i == 2 ) {
            if( m_nTabIndex == 3 ) {
                m_dHisMax2 = d1; m_dHisMin2 = d2;
            } else {
                m_fPulseMax = (float) d1; m_fPulseMin = (float) d2;
                CheckPulseScale();
            }
        }

    }

    public void ShiftX(int i) {
        // Graph 1 is fixed when m_nMemSwitch is 1, graph 2 when it is 0.
        if( ((m_nMemSwitch==1) && (i==1)) || ((m_nMemSwitch==0) && (i==2)) ) return;

        if( i==2 ) i=1;	// graph 2 uses the x axis of graph 1
        if ( 0. == m_ax[i] ) return;

        double	d1, d2, d3, d4, st, en;

        d1 = m_sx[i]; d2 = m_ex[i];
        d3 = m_zsx1; d4 = m_zex1;

        // value under the start point
        st = ( d3 - m_bx[i]) / m_ax[i];
        // offset that puts that value under the end point
        en = d4 - m_ax[i] * st;

        // new values at the left and right edges
        d1 = (d1 - en)/ m_ax[i];
        d2 = (d2 - en)/ m_ax[i];

        if( i == 0 ) {
            if( m_bSpecFlg == true && m_nTabIndex == 5 ) {
                // A spectrum x drag resets to the full FFT range rather than shifting.
                m_nFFTStaPos = 0; m_nFFTEndPos = m_nNoOfFFT - 1;
            } else {
                float	fs, fe;
                fs = (float) d1; fe = (float) d2;
                // Only the width of the range is kept here; CheckWavePos sets the position.
                if( m_bDspWaveFlg == false && m_ma.m_nFileReadFlg == 0 ) {
                    m_fDspRawData = fe - fs + 1;
                    CheckWavePos();
                } else {
                    m_fDspRawStart = fs; m_fDspRawEnd = fe;
                    CheckWaveDspRange();
                    m_bDrawFlg = true;
                }
            }
        } else {
            if( m_nTabIndex == 3 ) {
                m_lHisSta = (long) d1; m_lHisEnd = (long) d2;
            } else {
                long	ll1, ll2;
                ll1 = (long) d1; ll2 = (long) d2;
                // Needs at least two data points, and the start is clamped to the first time.
                if( 1 < m_nNoOfData ) {
                    if( m_lTime[m_nNoOfData - 1] < ll2 ) {	// past the last data: follow the latest
                        m_bLastDspFlg = true;
                    } else {
                        m_bLastDspFlg = false;
                        m_lDspStartTime = ll1;
                        if( ll1 < m_lTime[0] ) m_lDspStartTime = m_lTime[0];
                    }
                }
            }
        }
    }

    public void ShiftScrollBar(int i) {
        int	inx;
        // Scroll bar 4 drives m_ScrollBar[1]; all others drive m_ScrollBar[0].
        if( i == 4 ) inx = 1;
        else inx = 0;

        long	l1;
        l1 = m_ScrollBar[inx].ShiftScroll(m_zsx1, m_zex1);
        // -1 means the scroll bar did not move.
        if( l1 == -1 ) return;

        if( (m_bDspWaveFlg == true && m_nTabIndex == 1) || ( i == 4 && m_nTabIndex == 5 ) ) {
            // The start is l1 divided by 1000, and the current width m_fDspRawData is kept.
            m_fDspRawStart = l1/1000F;
            m_fDspRawEnd = m_fDspRawStart + m_fDspRawData;
            CheckWaveDspRange();
            m_bDrawFlg = true;
        } else if( m_nTabIndex == 3 ) {

            // Keeps the history width: the end moves by the same amount as the start.
            m_lHisEnd += l1 - m_lHisSta;
            m_lHisSta = l1;
        } else {
            long	l2;
            // Minutes to ms, e.g. 5 min adds 300000 to the start.
            l2 = m_nCalcDataRange * 60 * 1000 + l1;
            if( 1 < m_nNoOfData ) {
                if( m_lTime[m_nNoOfData - 1] < l2 ) {	// past the last data: follow the latest
                    m_bLastDspFlg = true;
                } else {
                    m_bLastDspFlg = false;
                    m_lDspStartTime = l1;
                    if( l1 < m_lTime[0] ) m_lDspStartTime = m_lTime[0];
                }
            }
        }
    }

    /**
     * x comes from m_fDataTime, which must be ascending: points left of the area are skipped and
     * the first one right of it ends the loop. y is clamped to the area.
     */
    public void DrawGraphSub(Canvas canvas, Paint paint, int i, int ofs1, int ofs2, float[]	z1){
        int   j;
        int x = 0, y, ox = 0, oy = 0, x2, y2 = 0;
        int	min1 = 0, max1 = 0;

        if( ((ofs2-ofs1+1) >= 4000) ){
            // many points: thin out and draw the min/max range per pixel column
            int k = (ofs2-ofs1+1)/8000;
            if( k == 0 ) k= 1;
            if( 170 < k ) k = 170;
            for( j=ofs1; j<=ofs2; j+=k ) {
                x = (int) (m_ax[i] * m_fDataTime[j] + m_bx[i]);
                if( x < m_sx[i] ) {
                    continue;
                }
                if( m_ex[i] < x ) {
                    break;
                }
                y = (int) (m_ay[i] * z1[j] + m_by[i]);
                if( y < m_sy[i] ) y = m_sy[i];
                else if( m_ey[i] < y ) y = m_ey[i];

                if( j == ofs1 ) {
                    ox = x; min1=max1=y; oy=y2=y;
                }

                if( max1 < y ) max1 = y; if( y < min1 ) min1 = y;

                // When the pixel column changes, the previous column's min/max span is joined to
                // the new point so the trace stays continuous.
                if( x != ox ) {
                    if( oy < min1 ) {
                        canvas.drawLine(ox, oy, x, max1, paint);
                    } else if( max1 < y2 ) {
                        canvas.drawLine(ox, y2, x, min1, paint);
                    } else {
                        canvas.drawLine(ox, max1, ox, min1, paint);
                        canvas.drawLine(ox, max1, x, y, paint);
                    }
                    oy = max1; ox = x;
                    y2 = min1; min1= max1 = y;
                }
            }
            // Draws the span of the last column, which the loop never closes.
            canvas.drawLine(x, max1, x, min1, paint);
        } else {
            x = (int) (m_ax[i] * m_fDataTime[ofs1] + m_bx[i]);
            y = (int) (m_ay[i] * z1[ofs1] + m_by[i]);
            if( y < m_sy[i] ) y = m_sy[i];
            else if( m_ey[i] < y ) y = m_ey[i];
            for( j=ofs1+1; j<=ofs2; j++ ) {
                x2 = (int) (m_ax[i] * m_fDataTime[j] + m_bx[i]);
                if( x2 < m_sx[i] ) {
                    continue;
                }
                if( m_ex[i] < x2 ) {
                    break;
                }
                y2 = (int) (m_ay[i] * z1[j] + m_by[i]);
                if( y2 < m_sy[i] ) y2 = m_sy[i];
                else if( m_ey[i] < y2 ) y2 = m_ey[i];
                canvas.drawLine(x, y, x2, y2, paint);
                x = x2; y= y2;
            }
        }
    }

    /**
     * x comes from the sample index j, not from time, and points are not culled against the left
     * or right edge; only y is clamped.
     */
    public void DrawGraphSub2(Canvas canvas, Paint paint, int i, int ofs1, int ofs2, float[]	z1){
        int   j;
        int x = 0, y, ox = 0, oy = 0, x2, y2 = 0;
        int	min1 = 0, max1 = 0;

        if( ((ofs2-ofs1+1) < 4000) ) {
            x = (int) (m_ax[i] * ofs1 + m_bx[i]);
            y = (int) (m_ay[i] * z1[ofs1] + m_by[i]);
            if( y < m_sy[i] ) y = m_sy[i];
            else if( m_ey[i] < y ) y = m_ey[i];

            for( j=ofs1+1; j<=ofs2; j++ ) {
                x2 = (int) (m_ax[i] * j + m_bx[i]);
                y2 = (int) (m_ay[i] * z1[j] + m_by[i]);
                if( y2 < m_sy[i] ) y2 = m_sy[i];
                else if( m_ey[i] < y2 ) y2 = m_ey[i];
                canvas.drawLine(x, y, x2, y2, paint);
                x = x2; y= y2;
            }
        } else {
            // many points: thin out and draw the min/max range per pixel column
            int k = (ofs2-ofs1+1)/8000;
            if( k == 0 ) k= 1;
            if( 170 < k ) k = 170;
            for( j=ofs1; j<=ofs2; j+=k ) {
                x = (int) (m_ax[i] * j + m_bx[i]);
                y = (int) (m_ay[i] * z1[j] + m_by[i]);
                if( y < m_sy[i] ) y = m_sy[i];
                else if( m_ey[i] < y ) y = m_ey[i];

                if( j == ofs1 ) {
                    ox = x; min1=max1=y; oy=y2=y;
                }

                if( max1 < y ) max1 = y; if( y < min1 ) min1 = y;

                if( x != ox ) {
                    if( oy < min1 ) {
                        canvas.drawLine(ox, oy, x, max1, paint);
                    } else if( max1 < y2 ) {
                        canvas.drawLine(ox, y2, x, min1, paint);
                    } else {
                        canvas.drawLine(ox, max1, ox, min1, paint);
                        canvas.drawLine(ox, max1, x, y, paint);
                    }
                    oy = max1; ox = x;
                    y2 = min1; min1= max1 = y;
                }
            }
            canvas.drawLine(x, max1, x, min1, paint);
        }
    }

    /**
     * Order matters: Tab6MeasStop saves the preferences while the start flags are still set, and
     * the mode is reset before the data is reprocessed.
     */
    public void Tab1MeasStop() {

        Tab6MeasStop();

        m_ma.m_View.m_nMeasMode = 0;
        Tab1DataFunc(false);
    }

    public void Tab1DataFunc(boolean bBLEFlg) {

        // Recalculates before the display range is set from m_nRawDataRange2.
        ReCalcForOffsetCut(true, bBLEFlg);

        m_bDspWaveFlg = true;
        m_nRawDataRange = m_nRawDataRange2;
        SetInitWaveDspRange();

        m_bDrawFlg = true;

        // The latter half is calculated only for more than 100 file data.
        if (100 < m_nNoOfFileData) {
            m_bTab1MeasFlg = true;
            CalcLatterHalf();
        }

    }

    public void Tab6MeasStop() {

        // save the settings if a measurement was running
        if (m_ma.m_bStartFlg1 == true || m_ma.m_bStartFlg5 == true || m_ma.m_bStartFlgP == true) m_ma.WritePreferences(true);

        m_ma.m_bStartFlg1 = false;
        m_ma.m_bStartFlg5 = false;
        m_ma.m_bStartFlgP = false;

        // Kinds 1, 4 and 5 end over BLE; every other kind ends over UART.
        if (m_ma.m_nComKind2 == 1 || m_ma.m_nComKind2 == 4 || m_ma.m_nComKind2 == 5) {
            m_ma.m_BLEObj.EndBLEMeas();
        }
        else {
            m_ma.SendMeasEndUART();
        }

    }

    public void TabPMeasStop() {
        Tab6MeasStop();
    }

    /**
     * Counts per channel inx. Samples strictly above fFlat form a flat run. A run's length reaches
     * m_nMaxFlatCount only when an in-range sample ends it, so a run still going at the end of wk
     * raises no error yet.
     */
    public void CheckOverRangeError(int inx, int nNumOfData, int[] wk) {
        int i;

        long	nNow = System.currentTimeMillis();
        float	fFlat;

        // over-range threshold depends on the data bit width and the connection kind
        if( m_ma.m_nBLEDataBit == 14 && m_ma.m_nComKind == 0 ) fFlat = 6100;
        else if( m_ma.m_nBLEDataBit == 10 && m_ma.m_nComKind == 1 ) fFlat = 1010;
        else if( m_ma.m_nComKind == 4 ) fFlat = 65000;
        else fFlat = 4050;

        for( i=0; i<nNumOfData; i++ ) {
            if( fFlat < wk[i] ) {
                m_bFlatFlg[inx] = 1;
                m_nFlatCount[inx]++;
                m_nUnFlatCount[inx] = 0;
            } else {
                if( m_bFlatFlg[inx] == 1 ) {
                    m_bFlatFlg[inx] = 0;
                    m_nMaxFlatCount[inx] = m_nFlatCount[inx];
                    m_nFlatCount[inx] = 0;
                }
                m_nUnFlatCount[inx]++;
            }
        }

        // While a finished run is recorded, the error stays set and its time is refreshed on every
        // call.
        if( 0 < m_nMaxFlatCount[inx] ) {
            m_bOverRangeErrFlg[inx] = 1;
            m_nOverRangeTime[inx] = nNow;
        } else {
            // clear the error 3 s after the last over-range
            if( 3000 < (nNow - m_nOverRangeTime[inx]) ) {
                m_bOverRangeErrFlg[inx] = 0;
            }
        }

        // More than 100 consecutive in-range samples drop the recorded run, and the error then
        // clears 3 s later.
        if( 100 < m_nUnFlatCount[inx] ) m_nMaxFlatCount[inx] = 0;
    }


    /**
     * Both flags start true on every call and are cleared only when the window stays quiet long
     * enough; with nMemCopy of zero or less they stay true and m_lSignalTime is not touched.
     */
    void CheckSignal(int nMemCopy, int[] nMemA, int[] nMemB) {
        m_bSignalFlg2 = true;
        m_bSignalFlg = true;
        if (nMemCopy > 0) {
            boolean bSignalFail = false;
            long lTime = System.currentTimeMillis();
            int i;
            float fData[] = new float[2], fDCOffNum[] = new float[2];
            int nDataNum[] = new int[2];

            for (int ch = 0; ch < 2; ch++) {
                int[] nMem = ch == 0 ? nMemA : nMemB;
                nDataNum[ch] = 0;
                for (i = 0; i < nMemCopy; i++) {
                    nDataNum[ch] += nMem[i];
                }
                // Per-channel DC offset is the mean of the first nMemCopy samples, e.g. 10, 12, 14
                // gives 12, so deviations are 2, 0, 2. Both arrays need at least nMemCopy entries.
                fDCOffNum[ch] = (float) nDataNum[ch] / nMemCopy;
            }

            for (i = 0; i < nMemCopy; i++) {
                fData[0] = Math.abs(nMemA[i] - fDCOffNum[0]);
                fData[1] = Math.abs(nMemB[i] - fDCOffNum[1]);
                // One sample over the cut level on either channel marks the whole window as signal
                // present and restarts the 3000 ms quiet timer.
                if (m_fDataCutLevel < fData[0] || m_fDataCutLevel < fData[1]) {
                    bSignalFail = true;
                    m_lSignalTime = lTime;
                    break;
                }
            }
            // Signal is reported lost only after 3 seconds without exceeding the cut level
            if (!bSignalFail && m_lSignalTime + 3000 < lTime) {
                // m_bSignalFlg drops only when data cutting is enabled, while m_bSignalFlg2 drops
                // whenever the quiet period has run out.
                if (m_bDataCutFlg) {
                    m_bSignalFlg = false;
                }
                m_bSignalFlg2 = false;
            }
        }
    }

    /**
     * Clears measured values only; the signal flags, m_lSignalTime, m_fDataCutLevel and
     * m_nKindOfPWV keep their values.
     */
    public void SetZeroValue() {

        m_fEnvelopValue = 0;
        m_fEnvelopSNR = 0;
        m_fPulseRateAve2 = 0;
        m_fEnvelopAve2 = 0;
        m_fV_Age_Ave2 = 0;
        m_fAI_Ave2 = 0;
        m_fE_A_Ave2 = 0;
        m_fD_A_Ave2 = 0;
        m_fC_A_Ave2 = 0;
        m_fB_A_Ave2 = 0;
        m_fStrokeAve2 = 0;
        m_fStrokeValue = 0;
        m_fCardiacAve2 = 0;
        m_fCardiacValue = 0;
        m_fD_B_Ave2 = 0;
        m_fBPMSTDAveSQ = 0;
        m_fBPMSTDAve = 0;
        m_fBPMSTD = 0;
        m_fLF_HFAveValue = 0;
        m_fHFAveValue = 0;
        m_fLFAveValue = 0;
        m_fABAve = 0;
        m_fAB = 0;
        m_fBreathEnvelopAveValue = 0;
        m_fBreathBPMAveValue = 0;
        m_fBreathEnvelopValue = 0;
        m_fBreathBPMValue = 0;
        // Every per-PWV array must hold at least m_nKindOfPWV elements.
        for (int i = 0; i < m_nKindOfPWV; i++) {

            m_fAPWV_Ave[i] = m_fDelayTimeSigmaSq[i] = m_fDelayTimeSigma[i] = m_fDelayTimeSigma_Ave[i] = 0;
            m_fDelayTimeAllAve[i] = m_fDelayTime_Ave[i] = m_fDelayTime[i] = m_fAPWV[i] = m_fSNR[i] = 0;
        }
        m_fRAI75AllAve = 0;
        m_fRAI75Sigma = m_fRAIAllAve = m_fRAISigma = 0;
        m_fPW50AveValue = m_fRAI75AveValue = m_fRAIAveValue = m_fEnvelopSigmaSq = m_fPulseRateVal = 0;
        m_fLFValue = m_fHFValue = m_fLF_HFValue = 0;
        m_fBreathBPMValue = m_fBreathEnvelopValue = m_fMoveValue = m_fBreathEnvelopAveValue = 0;
        m_fBreathBPMAveValue = m_fPulseRateAve2 = 0;
        m_fLF_HFAveValue = m_fHFAveValue = m_fLFAveValue = 0;
        m_fV_Age = 0;
        m_fAI_Val = m_fD_B_Val = m_fE_A_Val = m_fD_A_Val = m_fC_A_Val = m_fB_A_Val = 0;

    }


	/**
	 * Appends one packet of nNo samples per channel to the view buffers. Each channel is phase
	 * inverted and FIR corrected, then run through the smoothing, differential, integral and
	 * envelope stages. The psycho buffer is fed along the way.
	 */
	public void SetDataView(int nNo, int[] nData1, int[] nData2, boolean bFileFlg, float fOffset1, float fOffset2) {
		if(m_nMeasMode == 4) return;
		if(m_bSaveInFlg) return;
		// A packet that would overrun the raw buffers is dropped whole; nothing is written in
		// part.
		if(m_nNoOfAllocRawData < m_nLastPos + nNo) return;
		if(m_nNoOfAllocCalcData < m_nNoOfData + 10) return;

		// The count is raised only while the signal and pulse checks run. If the packet is dropped
		// for lack of signal, the increase is kept.
		m_nAllCount += nNo;
		if(!bFileFlg) CheckSignal(nNo, nData1, nData2);
		CheckPulse(bFileFlg);
		if(!m_bSignalFlg && m_ma.m_nComKind < 4) return;
		m_nAllCount -= nNo;

		// Defaults to 200 so the time division below never divides by zero.
		if(m_nSamplingRate == 0) m_nSamplingRate = 200;
		// Milliseconds since start. For example, 1000 stored plus 10 new samples at 200 Hz gives
		// 1010 * 1000 / 200 = 5050 ms.
		long lDataTime = (m_nLastPos + nNo) * 1000 / m_nSamplingRate + m_lMeasStartTime;
		// measurement on tab 1 is limited to one hour
		if(m_nTabIndex == 1 && 3600000L < lDataTime - m_lMeasStartTime) {
			// The stop and message happen only while tab 1 is running. Later packets are still
			// dropped.
			if(m_ma.m_bStartFlg1) {
				Tab1MeasStop();
				m_ma.MessageBox(m_ma.getString(R.string.Cannot_Meas_One_Hour));
			}
			return;
		}

		// full scale of the input data, used for phase inversion
		int nMaxValue = 4096;
		if(m_ma.m_nBLEDataBit == 10 && m_ma.m_nComKind == 1)
			nMaxValue = 1024;
		else if(m_ma.m_nComKind == 4)
			nMaxValue = 65536;

		CheckOverRangeError(0, nNo, nData1);
		for(int i=0; i<nNo; i++) m_fPaketRaw[0][i] = nData1[i];
		if(m_bPhaseInvFlg) {
			// Inversion mirrors within full scale, so 1000 becomes 4096 - 1000 = 3096 at 12 bits.
			for(int i=0; i<nNo; i++) m_fPaketBuf[i] = nMaxValue - nData1[i];
		}
		else {
			for(int i=0; i<nNo; i++) m_fPaketBuf[i] = nData1[i];
		}
		if(m_bFIRCorrectFlg && m_ma.m_nComKind != 4 && m_ma.m_nComKind != 5) {
			for(int i=0; i<nNo; i++)
				m_fPaketBuf[i] = m_FIRObj[0].CalcFIR(m_fPaketBuf[i] - 2048.0F) + 2048.0F;
		}
		// Copy taken before the differential stages overwrite m_fPaketBuf in place. The integral
		// reads this copy.
		for(int i=0; i<nNo; i++) m_fPaketBuf2[i] = m_fPaketBuf[i];

		// Only link kinds 2 and 3 carry a second channel.
		if(1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) {
			CheckOverRangeError(1, nNo, nData2);
			for(int i=0; i<nNo; i++) m_fPaketRaw[1][i] = nData2[i];
			if(m_bPhaseInvFlg2) {
				for(int i=0; i<nNo; i++) m_fPaketBuf3[i] = nMaxValue - nData2[i];
			}
			else {
				for(int i=0; i<nNo; i++) m_fPaketBuf3[i] = nData2[i];
			}
			if(m_bFIRCorrectFlg) {
				for(int i=0; i<nNo; i++)
					m_fPaketBuf3[i] = m_FIRObj[1].CalcFIR(m_fPaketBuf3[i] - 2048.0F) + 2048.0F;
			}
			for(int i=0; i<nNo; i++) m_fPaketBuf4[i] = m_fPaketBuf3[i];
		}

		int nSmooth1, nSmooth2, nSmooth3, nSmooth4;
		if(m_bSmoothingFlg1) nSmooth1 = m_nSmoothingPoint;
		else nSmooth1 = 0;
		if(m_bSmoothingFlg2) nSmooth2 = m_nSmoothingPoint;
		else nSmooth2 = 0;
		if(m_bSmoothingFlg3) nSmooth3 = m_nSmoothingPoint;
		else nSmooth3 = 0;
		nSmooth4 = m_bSmoothingFlg4 ? m_nSmoothingPoint : 0;

		if(m_bMineRawFlg) {
			// Mine mode fixes the rate at 400 for this and all later packets.
			m_nSamplingRate = 400;
			int nNoMine = m_MineObj.SetData(nNo, m_fPaketBuf, m_fPaketMine, nSmooth4, m_nMethod, 400);
			// MineObj may take samples without giving any back. The packet then stops here with no
			// position advanced.
			if(nNoMine == 0) return;
			if(bFileFlg) {
				for(int i=0; i<nNoMine; i++)
					m_fDataTime[m_nLastPosMine + i] = (float)(m_nLastPosMine + i) / m_nSamplingRate;
			}
			for(int i=0; i<nNoMine; i++) m_fMineRawData[m_nLastPosMine + i] = m_fPaketMine[i];
			m_nLastPosMine += nNoMine;
			// From here nNo is the count MineObj returned, not the packet size.
			nNo = m_MineObj.SetData2(nNoMine, m_fPaketMine, m_fPaketBuf, m_nDiffMethod, m_nSamplingRate);
			if(nNo == 0) return;
			for(int i=0; i<nNo; i++) {
				m_fPaketRaw[0][i] = m_fPaketBuf[i];
				m_fPaketBuf2[i] = m_fPaketBuf[i];
			}
		}
		else {
			// Outside mine mode nData2 must hold nNo values even for a single channel.
			for(int i=0; i<nNo; i++) m_fPaketMine[i] = nData2[i];
		}

		if(m_ma.m_nComKind == 1 && m_ma.m_nBLEDataBit == 12 && nNo == 12) {
			m_nOffset1 = 24;
			m_nOffset2 = 48;
			m_nOffset3 = 72;
			m_nOffset4 = 96;
		}
		else {
			// the offsets grow with the first packets only
			if(m_nCount <= 3) {
				if(m_nCount <= 2) {
					if(m_nCount <= 1) {
						if(m_nCount == 0) m_nOffset1 += nNo;
						m_nOffset2 += nNo;
					}
					m_nOffset3 += nNo;
				}
				m_nOffset4 += nNo;
			}
		}

		// Smooths in place and may return fewer samples than given. The returned count drives the
		// position.
		int nNoRaw = m_DiffObj[0][0].SetDataRealTime(nNo, m_fPaketBuf, m_fPaketBuf, nSmooth1, 0, m_nMethod, m_nDiffMethod, m_nSamplingRate);
		// In envelope mode with two channels, this block is skipped and the envelope stage fills
		// m_fRawData instead. The position still advances.
		if(!m_bEnvelopFlg || m_ma.m_nComKind < 2 || 3 < m_ma.m_nComKind
				|| m_nMeasMode == 1 || m_nMeasMode == 2) {
			for(int i=0; i<nNoRaw; i++) {
				m_fRawData[0][m_nLastPos + i + m_nOffset1] = m_fPaketBuf[i];
				m_fOffsetSum[0] += m_fPaketBuf[i];
			}
		}
		if(1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) {
			nNoRaw = m_DiffObj[1][0].SetDataRealTime(nNo, m_fPaketBuf3, m_fPaketBuf3, nSmooth1, 0, m_nMethod, m_nDiffMethod,
					m_nSamplingRate);
			if(!m_bEnvelopFlg || m_nMeasMode == 1 || m_nMeasMode == 2) {
				for(int i=0; i<nNoRaw; i++) {
					m_fRawData[1][m_nLastPos + i + m_nOffset1] = m_fPaketBuf3[i];
					m_fOffsetSum[1] += m_fPaketBuf3[i];
				}
			}
		}
		// With two channels this is the second channel's count, so both channels must return the
		// same count.
		m_nLastPos += nNoRaw;
		m_nPrevDataTime = lDataTime;
		m_nCount++;

		// The psycho buffer takes the stage chosen by m_nPsychoWave from channel m_nCalcCh. 0 is
		// raw, 1 the first differential, 2 the second, 3 the integral and 4 the mine data. In file
		// playback it is fed only within NO_OF_DATA + 200 samples of the file end.
		if(m_bMineRawFlg) {
			if(m_ma.m_View.m_nMeasMode != 1 && m_ma.m_View.m_nMeasMode != 2 && (m_nPsychoWave != 4
					|| m_ma.m_View.m_nMeasMode != 3
					&& (!bFileFlg || m_nNoOfFileData >= m_nLastPos + m_PsychoObj.NO_OF_DATA + 200))) {
				if(m_nPsychoWave == 0 && (m_ma.m_View.m_nMeasMode == 3
						|| bFileFlg && m_nNoOfFileData < m_nLastPos + m_PsychoObj.NO_OF_DATA + 200)) {
					m_PsychoObj.m_DspData.AddBuffer(nNoRaw, m_fPaketBuf);
				}
			}
			else {
				m_PsychoObj.m_DspData.AddBuffer(nNo, m_fPaketMine);
			}
		}
		else if(m_ma.m_View.m_nMeasMode != 1 && m_ma.m_View.m_nMeasMode != 2 && (m_nPsychoWave != 0
				|| m_ma.m_View.m_nMeasMode != 3
				&& (!bFileFlg || m_nNoOfFileData >= m_nLastPos + m_PsychoObj.NO_OF_DATA + 200))) {
			if(m_nPsychoWave == 4 && bFileFlg && m_nNoOfFileData < m_nLastPos + m_PsychoObj.NO_OF_DATA + 200) {
				m_PsychoObj.m_DspData.AddBuffer(nNo, m_fPaketMine);
			}
		}
		else if(m_nCalcCh == 0) {
			m_PsychoObj.m_DspData.AddBuffer(nNoRaw, m_fPaketBuf);
		}
		else {
			m_PsychoObj.m_DspData.AddBuffer(nNoRaw, m_fPaketBuf3);
		}

		// the mean value is used as offset unless one is given
		if(0.0F < m_fOffsetSum[0] && m_nLastPos > 0 && fOffset1 == 2048.0F && fOffset2 == 2048.0F) {
			m_fOffset[0] = m_fOffsetSum[0] / m_nLastPos;
			if(1 < m_ma.m_nComKind && m_ma.m_nComKind < 4)
				m_fOffset[1] = m_fOffsetSum[1] / m_nLastPos;
		}
		else {
			m_fOffset[0] = fOffset1;
			m_fOffset[1] = fOffset2;
		}

		// first differential
		int nNoDiff1 = m_DiffObj[0][1]
				.SetDataRealTime(nNoRaw, m_fPaketBuf, m_fWork[0], nSmooth2, 1, m_nMethod, m_nDiffMethod,
				m_nSamplingRate);
		for(int i=0; i<nNoDiff1; i++)
			m_fDiffData1[0][m_nLastPos0 + i + m_nOffset2] = m_fWork[0][i];
		if(1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) {
			int nNoDiff1Ch2 = m_DiffObj[1][1]
					.SetDataRealTime(nNoRaw, m_fPaketBuf3, m_fWork[1], nSmooth2, 1, m_nMethod, m_nDiffMethod,
					m_nSamplingRate);
			for(int i=0; i<nNoDiff1Ch2; i++)
				m_fDiffData1[1][m_nLastPos0 + i + m_nOffset2] = m_fWork[1][i];
		}
		if(m_nPsychoWave == 1 && (m_ma.m_View.m_nMeasMode == 3 || m_ma.m_View.m_nMeasMode == 4
				|| bFileFlg && m_nNoOfFileData < m_nLastPos + m_PsychoObj.NO_OF_DATA + 200)) {
			if(m_nCalcCh == 0)
				m_PsychoObj.m_DspData.AddBuffer(nNoDiff1, m_fWork[0]);
			else
				m_PsychoObj.m_DspData.AddBuffer(nNoDiff1, m_fWork[1]);
		}
		m_nLastPos0 += nNoDiff1;

		// second differential
		int nNoDiff2 = m_DiffObj[0][2].SetDataRealTime(nNoDiff1, m_fWork[0], m_fWork[0], nSmooth3, 1, m_nMethod, m_nDiffMethod, m_nSamplingRate);
		for(int i=0; i<nNoDiff2; i++)
			m_fDiffData2[0][m_nLastPos1 + i + m_nOffset3] = m_fWork[0][i];
		if(1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) {
			int nNoDiff2Ch2 = m_DiffObj[1][2].SetDataRealTime(nNoDiff1, m_fWork[1], m_fWork[1], nSmooth3, 1, m_nMethod, m_nDiffMethod,
					m_nSamplingRate);
			for(int i=0; i<nNoDiff2Ch2; i++)
				m_fDiffData2[1][m_nLastPos1 + i + m_nOffset3] = m_fWork[1][i];
		}
		if(m_nPsychoWave == 2 && (m_ma.m_View.m_nMeasMode == 3 || m_ma.m_View.m_nMeasMode == 4
				|| bFileFlg && m_nNoOfFileData < m_nLastPos + m_PsychoObj.NO_OF_DATA + 200)) {
			if(m_nCalcCh == 0)
				m_PsychoObj.m_DspData.AddBuffer(nNoDiff2, m_fWork[0]);
			else
				m_PsychoObj.m_DspData.AddBuffer(nNoDiff2, m_fWork[1]);
		}
		m_nLastPos1 += nNoDiff2;

		// third differential
		int nNoDiff3 = m_DiffObj[0][3].SetDataRealTime(nNoDiff2, m_fWork[0], m_fWork[0], nSmooth3, 1, m_nMethod, m_nDiffMethod,
				m_nSamplingRate);
		for(int i=0; i<nNoDiff3; i++)
			m_fDiffData3[0][m_nLastPos4 + i + m_nOffset4] = m_fWork[0][i];
		if(1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) {
			int nNoDiff3Ch2 = m_DiffObj[1][3].SetDataRealTime(nNoDiff2, m_fWork[1], m_fWork[1], nSmooth3, 1, m_nMethod, m_nDiffMethod,
					m_nSamplingRate);
			for(int i=0; i<nNoDiff3Ch2; i++)
				m_fDiffData3[1][m_nLastPos4 + i + m_nOffset4] = m_fWork[1][i];
		}
		m_nLastPos4 += nNoDiff3;

		// integral
		m_IntegralObj[0].AddIntegral(nNo, m_fPaketBuf2, m_fIntegralBuf[0], false, m_fOffset[0]);
		// File playback keeps its stored times. Live data gets the time from the running count,
		// for example 400 / 200 Hz = 2.0 s.
		if(bFileFlg) {
			for(int i=0; i<nNo; i++)
				m_fRawIntegral[0][m_nLastPos2 + i] = m_fIntegralBuf[0][i];
			if(m_ma.m_nComKind == 4) {
				for(int i=0; i<nNo; i++)
					m_fRawData2[0][m_nLastPos2 + i] = m_fPaketRaw[0][i];
			}
		}
		else {
			for(int i=0; i<nNo; i++) {
				m_fRawData2[0][m_nLastPos2 + i] = m_fPaketRaw[0][i];
				m_fRawIntegral[0][m_nLastPos2 + i] = m_fIntegralBuf[0][i];
				m_fDataTime[m_nLastPos2 + i] = (float)m_nAllCount / m_nSamplingRate;
				m_nAllCount++;
			}
		}
		if(1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) {
			m_IntegralObj[1].AddIntegral(nNo, m_fPaketBuf4, m_fIntegralBuf[1], false, m_fOffset[1]);
			if(bFileFlg) {
				for(int i=0; i<nNo; i++)
					m_fRawIntegral[1][m_nLastPos2 + i] = m_fIntegralBuf[1][i];
			}
			else {
				for(int i=0; i<nNo; i++) {
					m_fRawData2[1][m_nLastPos2 + i] = m_fPaketRaw[1][i];
					m_fRawIntegral[1][m_nLastPos2 + i] = m_fIntegralBuf[1][i];
				}
			}
		}
		if(m_nPsychoWave == 3 && (m_ma.m_View.m_nMeasMode == 3 || m_ma.m_View.m_nMeasMode == 4
				|| bFileFlg && m_nNoOfFileData < m_nLastPos + m_PsychoObj.NO_OF_DATA + 200)) {
			if(m_nCalcCh == 0)
				m_PsychoObj.m_DspData.AddBuffer(nNo, m_fIntegralBuf[0]);
			else
				m_PsychoObj.m_DspData.AddBuffer(nNo, m_fIntegralBuf[1]);
		}

		// envelope
		if(m_bEnvelopFlg && 1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) {
			// Channel 1 is offset corrected, rectified, corrected again and filtered, then scaled
			// by 5. Channel 2 is filtered without rectifying.
			if(2 < m_nMeasMode || m_nMeasMode == 0) {
				OffsetCorrectReal(0, nNo, m_fPaketBuf2);
				for(int i=0; i<nNo; i++) m_fPaketBuf2[i] = Math.abs(m_fPaketBuf2[i]);
				OffsetCorrectReal(1, nNo, m_fPaketBuf2);
				m_EnvFilter[0].CutSignalArray(nNo, m_fPaketBuf2, m_fEnvBuf[0]);
				OffsetCorrectReal(2, nNo, m_fPaketBuf4);
				m_EnvFilter[1].CutSignalArray(nNo, m_fPaketBuf4, m_fEnvBuf[1]);
				for(int i=0; i<nNo; i++) {
					m_fRawData[0][m_nLastPos2 + i] = m_fEnvBuf[0][i] * m_fEnvMagCh1;
					m_fRawData[1][m_nLastPos2 + i] = m_fEnvBuf[1][i] * m_fEnvMagCh2;
				}
				m_fOffset[1] = 0.0F;
				m_fOffset[0] = 0.0F;
			}
		}
		m_nLastPos2 += nNo;
		// While this flag is set the calculation position is left alone.
		if(m_ma.m_bStartFlgP) return;

		// keep the calculation position within the last seconds of data
		int nNoOfCh = 1 < m_ma.m_nComKind && m_ma.m_nComKind < 4 ? 2 : 1;
		for(int nCh=0; nCh<nNoOfCh; nCh++) {
			int nSec;
			if(nCh == 1 && m_bLumberFlg)
				nSec = 15;
			else
				nSec = 5;
			if(m_nLastCalcPos[nCh] < m_nLastPos1 - m_nSamplingRate * nSec) {
				m_nLastCalcPos[nCh] = m_nLastPos1 - m_nSamplingRate * nSec;
				if(m_nLastCalcPos[nCh] < 0) m_nLastCalcPos[nCh] = 0;
			}
			if(m_nLastPos1 < m_nLastCalcPos[nCh]) m_nLastCalcPos[nCh] = m_nLastPos1;
		}
	}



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

	// Subtracts the running mean of the channel from each of the first nNum values
	public void OffsetCorrectReal(int nCh, int nNum, float[] channelReal){
		// channelReal must hold at least nNum values.
		if(nNum == 0) return;

		for(int j=0 ; j < nNum ; j++){
			m_fRealSum[nCh] += channelReal[j];
			++m_nRealAll[nCh];
			// The count is raised before dividing, so it is never 0 here. The mean runs across
			// calls and includes the current value. For example, 10 becomes 0, then 20 gives
			// (10+20)/2 = 15 and becomes 5.
			m_fRealOffset[nCh] = m_fRealSum[nCh] / m_nRealAll[nCh];
			channelReal[j] -= m_fRealOffset[nCh];
		}
	}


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
				int nHalfInterval = W1 / 2;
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
				int nP = SearchPeakPoint(iii ,  nNewPoint, nHalfInterval);

				// Peaks are stored strictly increasing, so repeats and earlier positions are
				// dropped.
				if (m_nNoOfPeak[iii] == 0 ||
					m_nPeakCount[iii][m_nNoOfPeak[iii] - 1] < nP){
					m_nPeakCount[iii][m_nNoOfPeak[iii]] = nP;

					// Called before the count is incremented, so for channel 1 it reads the peak
					// just stored.
					if (m_bNotchFlg && m_nPulseMethod != 2)	GetNotchCh1Peak(nHalfInterval);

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
	
	int 	SearchPeakPoint(int	nCh , int nNewPoint, int nHalfInterval)
	{

		if (0 < m_nWaveKind && m_nWaveKind < 3){ 	// 2次微分か3次微分を使う場合
 			nNewPoint = SearchPrevPeak(nNewPoint ,  2, nHalfInterval, m_fDiffData1[nCh]);
 			if (1 < m_nWaveKind)				// 3次微分を使う場合
 				nNewPoint = SearchPrevPeak(nNewPoint ,  3, nHalfInterval, this.m_fDiffData2[nCh]);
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
	void GetNotchCh1Peak(int nHalfInterval)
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
				m_nLastCalcPos[0] = nPeakPos1 + nHalfInterval;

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
			float fPeakVal1[] =new float[1];
			float fPeakVal2[] =new float[1];
			float[][] fData = m_fRawData;
			float d1;
			if (1 < m_ma.m_nComKind && m_ma.m_nComKind < 4 && !m_bEnvelopFlg && !m_bLumberFlg){
				if (m_nWaveKind == 1)
					fData = m_fDiffData1;
				else if (m_nWaveKind == 2)
					fData = m_fDiffData2;
			}

			float		ff1 = GetRealPeak(nPeakPos , m_nLastPos , fData[0] , fPeakVal1);
			d1  = 	GetRealPeak(nPeakPos2 , m_nLastPos , fData[1] , fPeakVal2) - ff1;
			// Samples to seconds; e.g. 30.4 samples at 200 Hz is 0.152 s.
			d1 = d1 / m_nSamplingRate;
			return d1;
	}

	float GetRealPeak(int	nVer , int	nSize , float[]	pToneData , float fPeakValOut[])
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
		// peak value in fPeakValOut[0].
		for (float i = nVer - 2; i <= nVer + 2; i += 0.1f)		{
 			gg = m_spline.GetSpline(i );
			if (max < gg){
				max = gg;
				realVer = i;
			}
		}
		fPeakValOut[0] = max;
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

	/*
	 * Per-beat pulse, delay, pulse-wave-velocity and spectrum bookkeeping. Every per-beat array is
	 * indexed by m_nNoOfData, which advances only when a beat is accepted at the end of
	 * CalcDelayTimeSub.
	 */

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

	// Computes the LF/HF spectrum of the pulse intervals, converts between frequency and FFT bin
	// positions, and carries the stored history values forward by one step.

    /**
     * Every result for slot m_nNoOfData is zeroed first, so each early return leaves zeros there
     * rather than values from an earlier run.
     */
    private void CalcFFTSpec()
    {
        m_fLF[m_nNoOfData] = 0.0f;
        m_fHF[m_nNoOfData] = 0.0f;
        m_fLF_HF[m_nNoOfData] = 0.0f;
        m_fLF_HFValue = 0.0f;
        m_fHFValue = 0.0f;
        m_fLFValue = 0.0f;
        m_fAB = 0.0f;
        if ( m_fPulseRateAve2 <= 0.0f ) {
            return;
        }

        // At least three stored intervals (m_nNoOfData >= 3) are needed before a spectrum is
        // computed.
        if ( m_nNoOfData < 3 ) {
            return;	// データ数か少ない場合
        }

        if ( m_nFFTPoint * 60.0 / m_fPulseRateAve2 <= 0.0 ) {
            return;
        }
        // One sample per beat, so the sampling rate is the beat rate per second; for example, 72
        // per minute gives 1.2 Hz.
        m_fFFTSampling = m_fPulseRateAve2 / 60.0f;

        int i;
        for ( int k = 0; k < 1; k++ )
        {
            // With enough history, the newest m_nFFTPoint intervals are used, ending at index
            // m_nNoOfData.
            if ( m_nFFTPoint <= m_nNoOfData + 1 ) {
                for ( i = 0; i < m_nFFTPoint; ++i ) {
                    m_fFFT[i] = m_fPulseInterval[i + m_nNoOfData - m_nFFTPoint + 1] * 1000.0f;
                }
                OffsetCorrect(m_nFFTPoint, m_fFFT, true);
            } else {
                for ( i = 0; i < m_nFFTPoint; ++i ) {
                    m_fFFT[i] = 0.0f;
                }

                m_fAR[0] = 0.0f;
                for ( i = 0; i <= m_nNoOfData; ++i ) {
                    m_fAR[i] = m_fPulseInterval[i] * 1000.0f;
                }
                OffsetCorrect(m_nNoOfData + 1, m_fAR, true);
                // With short history, the m_nNoOfData + 1 values are centred in a zero-filled
                // frame; for example, 256 points and 100 values gives zero = 78, so the values
                // occupy slots 78 to 177.
                int zero = ( m_nFFTPoint - m_nNoOfData - 1 ) / 2;
                if ( zero < 0 ) {
                    zero = 0;
                }
                for ( i = 0; i <= m_nNoOfData; ++i ) {
                    m_fFFT[i + zero] = m_fAR[i];
                }
            }
        }

        int nWinFunc;
        float nWinGain;
        if ( m_nWindowFunc == 0 ) {
            nWinFunc = 0;		// 窓関数の種類
            nWinGain = 1.5f;
        } else {
            nWinFunc = 4;		// 窓関数の種類
            nWinGain = 1.0f;
        }
        m_nNoOfFFT = m_fft.CalcFFTExe(m_fFFT, m_nFFTPoint, nWinFunc, 8, 1, true);

        for ( i = 0; i < m_nNoOfFFT; ++i ) {
            m_fFFT[i] = m_fFFT[i] * nWinGain * 4.0f;
        }
        // Width of one output bin; for example, 1.2 Hz over 128 bins gives 1.2 / 2 / 128 =
        // 0.0046875 Hz.
        float resolution = m_fFFTSampling / 2.0f / m_nNoOfFFT;	// 分解能

        int loPoint = FreqToPointInt(0.04, m_nNoOfFFT, m_fFFTSampling);
        int hiPoint = FreqToPointInt(0.15, m_nNoOfFFT, m_fFFTSampling);
        int MaxFreqPoint = FreqToPointInt(0.4, m_nNoOfFFT, m_fFFTSampling);

        float LF = 0.0f;
        float HF = 0.0f;
        float LF_HF;
        float factor;
        // The bands are half-open, [loPoint, hiPoint) and [hiPoint, MaxFreqPoint), so the boundary
        // bin is counted only in HF.
        for ( i = loPoint; i < hiPoint; i++ ) {
            LF += m_fFFT[i] * resolution;
        }
        for ( i = hiPoint; i < MaxFreqPoint; i++ ) {
            HF += m_fFFT[i] * resolution;
        }

        float Base = LF + HF;
        if ( 0.0f != HF ) {
            LF_HF = LF / HF;
        } else {
            LF_HF = 0.0f;
        }
        // m_fAB is LF as a percentage of LF + HF, and 0 when both are zero.
        if ( 0.0f != Base ) {
            factor = 100.0f * LF / Base;
        } else {
            factor = 0.0f;
        }

        m_fLF[m_nNoOfData] = LF;
        m_fLFValue = LF;

        m_fHF[m_nNoOfData] = HF;
        m_fHFValue = HF;

        m_fLF_HF[m_nNoOfData] = LF_HF;
        m_fLF_HFValue = LF_HF;

        m_fAB = factor;
    }

    /**
     * The point is clamped to [0, nPoint - 1]; for example, point 10, 128 points and 1.2 Hz give
     * 10 * 1.2 / 256 = 0.046875 Hz. nPoint 0 gives 0.
     */
    public double PointToFreq(double point, int nPoint, float SamplingFreq) {
        if ( point < 0.0 ) {
            point = 0.0;
        } else if ( nPoint - 1 <= point ) {
            point = nPoint - 1;
        }

        double freq = 0.0;
        if ( nPoint != 0 ) {
            freq = point * SamplingFreq / (nPoint * 2);
        }
        return freq;
    }

    /**
     * Inverse of PointToFreq, keeping the fractional bin and clamping it to [0, nPoint - 1].
     */
    double FreqToPoint(double freq, int nPoint, float SamplingFreq) {
        if ( SamplingFreq == 0.0f ) {
            return 0.0;
        }
        double point = freq * nPoint * 2.0 / SamplingFreq;
        if ( point < 0.0 ) {
            point = 0.0;
        } else if ( nPoint - 1 < point ) {
            point = nPoint - 1;
        }
        return point;
    }

    /**
     * Returns the first bin whose frequency is at least freq, rounding up. For example, 0.04 Hz,
     * 128 points and 1.2 Hz give an estimate of 8.53; bin 8 is 0.0375 Hz and bin 9 is 0.0422 Hz,
     * so the result is 9.
     */
    int FreqToPointInt(double freq, int nPoint, float SamplingFreq) {
        if ( SamplingFreq == 0.0f ) {
            return 0;
        }
        double point = freq * nPoint * 2.0 / SamplingFreq;
        if ( point < 0.0 ) {
            return 0;
        }
        if ( nPoint - 1 < point ) {
            return nPoint - 1;
        }
        // The search starts one bin below the estimate, so rounding in the division cannot skip
        // the right bin.
        int start = (int) ( point - 1 );
        if ( start < 0 ) {
            start = 0;
        }
        for ( int i = start; i < nPoint; i++ ) {
            if ( freq <= PointToFreq(i, nPoint, SamplingFreq) ) {
                return i;
            }
        }
        return start;
    }

    /**
     * Copies entry m_nNoOfData - 1 into m_nNoOfData for every stored series. This requires
     * m_nNoOfData >= 1 and every array longer than m_nNoOfData.
     */
    private void SetOldValue() {
        if ( m_nNoOfData < 1 ) {
            return;
        }

        m_sBA[m_nNoOfData] = m_sBA[m_nNoOfData - 1];
        m_sCA[m_nNoOfData] = m_sCA[m_nNoOfData - 1];
        m_sDA[m_nNoOfData] = m_sDA[m_nNoOfData - 1];
        m_sEA[m_nNoOfData] = m_sEA[m_nNoOfData - 1];
        m_sAA[m_nNoOfData] = m_sAA[m_nNoOfData - 1];

        m_fB_A[m_nNoOfData] = m_fB_A[m_nNoOfData - 1];
        m_fC_A[m_nNoOfData] = m_fC_A[m_nNoOfData - 1];
        m_fD_A[m_nNoOfData] = m_fD_A[m_nNoOfData - 1];
        m_fE_A[m_nNoOfData] = m_fE_A[m_nNoOfData - 1];
        m_fD_B[m_nNoOfData] = m_fD_B[m_nNoOfData - 1];
        m_fAI[m_nNoOfData] = m_fAI[m_nNoOfData - 1];

        m_fEnvelop[m_nNoOfData] = m_fEnvelop[m_nNoOfData - 1];
        m_fStroke[m_nNoOfData] = m_fStroke[m_nNoOfData - 1];
        m_fCardiac[m_nNoOfData] = m_fCardiac[m_nNoOfData - 1];

        m_fAge[m_nNoOfData] = m_fAge[m_nNoOfData - 1];

        m_fB_A_Ave[m_nNoOfData] = m_fB_A_Ave[m_nNoOfData - 1];
        m_fC_A_Ave[m_nNoOfData] = m_fC_A_Ave[m_nNoOfData - 1];
        m_fD_A_Ave[m_nNoOfData] = m_fD_A_Ave[m_nNoOfData - 1];
        m_fE_A_Ave[m_nNoOfData] = m_fE_A_Ave[m_nNoOfData - 1];
        m_fD_B_Ave[m_nNoOfData] = m_fD_B_Ave[m_nNoOfData - 1];
        m_fAI_Ave[m_nNoOfData] = m_fAI_Ave[m_nNoOfData - 1];
        m_fAge_Ave[m_nNoOfData] = m_fAge_Ave[m_nNoOfData - 1];

        m_fEnvelopAve[m_nNoOfData] = m_fEnvelopAve[m_nNoOfData - 1];
        m_fStrokeAve[m_nNoOfData] = m_fStrokeAve[m_nNoOfData - 1];
        m_fCardiacAve[m_nNoOfData] = m_fCardiacAve[m_nNoOfData - 1];

        for ( int k = 0; k < m_nKindOfPWV - 1; k++ ) {
            m_fDelayTimeArray[k][m_nNoOfData] = m_fDelayTimeArray[k][m_nNoOfData - 1];
            m_fAPWVArray[k][m_nNoOfData] = m_fAPWVArray[k][m_nNoOfData - 1];

            m_fDelayTimeArray_Ave[k][m_nNoOfData] = m_fDelayTimeArray_Ave[k][m_nNoOfData - 1];
            m_fAPWVArray_Ave[k][m_nNoOfData] = m_fAPWVArray_Ave[k][m_nNoOfData - 1];

            m_fDelayTimeSigmaArray[k][m_nNoOfData] = m_fDelayTimeSigmaArray[k][m_nNoOfData - 1];
            m_fSNRArray[k][m_nNoOfData] = m_fSNRArray[k][m_nNoOfData - 1];
        }

        m_fRAIArray[m_nNoOfData] = m_fRAIArray[m_nNoOfData - 1];
        m_fRAI75Array[m_nNoOfData] = m_fRAI75Array[m_nNoOfData - 1];
        m_fPW50Array[m_nNoOfData] = m_fPW50Array[m_nNoOfData - 1];
        m_fRawAmpArray[m_nNoOfData] = m_fRawAmpArray[m_nNoOfData - 1];
        m_fRRArray[m_nNoOfData] = m_fRRArray[m_nNoOfData - 1];
        m_fRRRArray[m_nNoOfData] = m_fRRRArray[m_nNoOfData - 1];

        m_fABArray[m_nNoOfData] = m_fABArray[m_nNoOfData - 1];
        m_fLLEArray[m_nNoOfData] = m_fLLEArray[m_nNoOfData - 1];

        m_fRRAveArray[m_nNoOfData] = m_fRRAveArray[m_nNoOfData - 1];
        m_fABAveArray[m_nNoOfData] = m_fABAveArray[m_nNoOfData - 1];
        m_fLLEAveArray[m_nNoOfData] = m_fLLEAveArray[m_nNoOfData - 1];
    }

	/*
	 * Holds per-beat pulse wave analysis results. Per-beat arrays are indexed by m_nNoOfData, and
	 * every running average uses m_nNoOfData3 as its count.
	 */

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
				fEnvelopeSNR = m_fEnvelopSNRArray[m_nNoOfData] = (float)(20.0 * Math.log10(tmp2));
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
				m_fRawAmpValue = m_fRawAmpArray[m_nNoOfData] = fRawAmp * (m_fGainAmp[0] / m_fGainAmp[m_nGainLevel[0]]);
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
					tmp2 = m_fDelayTime[i] / m_fDelayTimeSigma[i];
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

	/*
	 * Measurement state for one wave view: raw and integrated signals per channel, their derivative,
	 * the per-beat results with running averages, alarm limits and save and upload settings.
	 */



public float CalcEnvelop(int  nStartPos, float [] fValue){
	int		i, nMinPos1, nMinPos2, nPitch, nPos, nMargin;
	float	fMin, fMax, fAmp, fStrokeVolume, fStrokeVolumeAve;
	
	// Zeroed first, so the early returns report no stroke volume.
	fValue[0] = fValue[1] = 0;
	nPitch = m_nSamplingRate;
	// Samples per beat. For example, 200 Hz at 75 bpm gives 160. At 10 bpm or less it falls back
	// to one second.
	if(10 < m_fPulseRateAve2) nPitch = (int)(m_nSamplingRate * 60 / m_fPulseRateAve2);
	nPos = SearchNearPeak(nStartPos, nPitch, m_fRawIntegral[m_nCalcCh], m_nLastPos2);
	nMinPos1 = SearchValley(nPos - nPitch, nPos, m_fRawIntegral[m_nCalcCh], m_nLastPos2);
	nMinPos2 = SearchValley(nPos, nPos + nPitch, m_fRawIntegral[m_nCalcCh], m_nLastPos2);
	// the last tenth of the beat is left out of the amplitude search
	nMargin = (nMinPos2 - nMinPos1) / 10;
	if(nMinPos1 == nMinPos2) return(0);
	if(nMinPos2 == -1) return(0);
	fMax = fMin = m_fRawIntegral[m_nCalcCh][nMinPos1];
	for(i = nMinPos1 + 1;i < nMinPos2 - nMargin;++ i){
		if(m_fRawIntegral[m_nCalcCh][i] < fMin) fMin = m_fRawIntegral[m_nCalcCh][i];
		if(fMax < m_fRawIntegral[m_nCalcCh][i]) fMax = m_fRawIntegral[m_nCalcCh][i];
	}
	fAmp = fMax - fMin;
	fStrokeVolume = CalcStrokeVolume(nMinPos1, nMinPos2, m_fRawIntegral[m_nCalcCh], m_nLastPos2);
    // fValue[0] is stroke volume per sample-rate unit, with 200 used when the rate is not
    // positive. fValue[1] scales that by the average pulse rate.
    if(0 < m_nSamplingRate) fStrokeVolumeAve = fStrokeVolume / m_nSamplingRate;
    else fStrokeVolumeAve = fStrokeVolume / 200;
    fStrokeVolume = fStrokeVolumeAve * m_fPulseRateAve2;

	fValue[0] = fStrokeVolumeAve;
	fValue[1] = fStrokeVolume;
    return(fAmp);
}

/**
 * Returns the first index of the minimum in [nStartPos, nEndPos). The range is clamped to 0 and to
 * nEndPos2-1. If the range is empty, nStartPos is returned.
 */
private int SearchValley(int	nStartPos, int	nEndPos, float [] fValue, int	nEndPos2){
	int		i, nPos;
	float	fMin;
	
	if(0 > nStartPos) nStartPos = 0;
	if(nEndPos2 <= nEndPos) nEndPos = nEndPos2 - 1;
	fMin = fValue[nStartPos];
	nPos = nStartPos;
	for(i = nStartPos;i < nEndPos;++ i){
		if(fValue[i] < fMin){
			fMin = fValue[i];
			nPos = i;
		}
	}
	return(nPos);
}

private float CalcStrokeVolume(int	nStartPos, int	nEndPos, float [] fValue, int	nEndPos2){
	int	i;
	float	fA, fB, fVal, fTotal;
	
	if(nStartPos == nEndPos) return(0);
	if(nEndPos2 <= nEndPos) nEndPos = nEndPos2 - 1;
	if(nEndPos < nStartPos) return(0);
	// Straight baseline through both valley points. For example, values 2 at index 10 and 4 at
	// index 20 give a slope of 0.2 per sample. Only the signal above this line is summed.
	fA = (fValue[nStartPos] - fValue[nEndPos]) / (nStartPos - nEndPos);
	fB = fValue[nStartPos] - fA * nStartPos;
	fTotal = 0;
	for(i = nStartPos;i <= nEndPos;++ i){
		fVal = fValue[i] - (fA * i + fB);
		if(fVal < 0) fVal = 0;
		fTotal = fTotal + fVal;
	}
	return(fTotal);
}

/**
 * The two end positions may come in either order. Equal positions give 0.
 */
public float CalcBreathEnvelop(int	nStartPos, int	nEndPos){
	float	fMin, fMax;
	int		i, nTemp;

    if(nStartPos == nEndPos) return(0);
    if(nEndPos < nStartPos){
        nTemp = nStartPos;
        nStartPos = nEndPos;
        nEndPos = nTemp;
    }
	fMin = fMax = m_fRawData[0][nStartPos];
	for(i = nStartPos + 1;i <= nEndPos;++ i){
		if(fMax < m_fRawData[0][i]) fMax = m_fRawData[0][i];
	}
	return((fMax - fMin) / 10);
}

/**
 * Accepts or rejects a new pulse rate for a channel against the last accepted one, within ±30%.
 * For example, with an accepted rate of 70 the allowed change is 21. The three-slot history shifts
 * before the test, so rejected rates also enter it.
 */
public boolean CheckPulseRate(int	nCh, float	fPulseRate){
	int		i;
	float	fDiff1, fDiff2, fRange;

//NotchTest
	if((1 < m_ma.m_nComKind) && (m_ma.m_nComKind < 4)){
		if(m_bNotchFlg && (nCh == 0) && (m_nPulseMethod != 2)) return(true);
	}
	if((m_nTabIndex == 1) && m_ma.m_bLicenseFlg){
		if((m_ma.m_nComKind < 2) || (3 < m_ma.m_nComKind) || (nCh == m_nPWVCh)) return(true);
	}
	for(i = 0;i < 2;++ i){
		m_fCheckPulse[nCh][i] = m_fCheckPulse[nCh][i + 1];
	}
	m_fCheckPulse[nCh][2] = fPulseRate;
	// change against the rate two calculations ago
	fDiff1 = Math.abs(m_fCheckPulse[nCh][2] - m_fCheckPulse[nCh][0]);
	// change against the previous rate
	fDiff2 = Math.abs(m_fCheckPulse[nCh][2] - m_fCheckPulse[nCh][1]);
	++ m_nNoOfCalc[nCh];
	if(m_fNormalBPM[nCh] != 0) fRange = m_fNormalBPM[nCh] * 0.3f;
	else fRange = fPulseRate * 0.3f;
	// Only the first calculation is taken as is.
	if(m_nNoOfCalc[nCh] < 2){
		m_fNormalBPM[nCh] = fPulseRate;
	}
	else if((fDiff1 < fRange) && (fDiff2 < fRange)){
		m_fNormalBPM[nCh] = fPulseRate;
	}
	else{
		if(m_fNormalBPM[nCh] != 0){
			if(Math.abs(m_fNormalBPM[nCh] - fPulseRate) < fRange) return(true);
			Log.e("CheckPulseRate", "Pulse has changed more than 30bpm.");
		}
		return(false);
	}
	return(true);
}

public void CheckThreshold(){
	boolean	bStopFlg;
	long	lNowTime;
	int		i, nIndex, nComKind;
	float	fData, fBorderValue;

	if(m_nMeasMode != 3) return;
	if(m_nTabIndex != 5) return;
	if(m_nNoOfData < 5) return;
	lNowTime = System.currentTimeMillis();
	if((m_bLumberFlg == true) && (1 < m_ma.m_nComKind) && (m_ma.m_nComKind < 4)) nComKind = 1;
	else nComKind = 0;
	// Index 5 of m_bGraphCheck is skipped, so items 5 to 7 map to 6 to 8. In the lumber mode
	// (nComKind 1) only the pulse rate (0) and the breath rate (7) are checked. Otherwise breath
	// is never checked.
	for(i = 0,bStopFlg = false;i < 8;++ i){
		if(4 < i) nIndex = i + 1;
		else nIndex = i;
		if(((nComKind == 0) && (m_bGraphCheck[nIndex] == false)) || ((nComKind == 1) && (i != 0) && (i != 7)) || ((nComKind == 0) && (i == 7))) continue;
		fData = fBorderValue = 0;
		if(m_nCalcGraphAveFlg == 0){	// latest values
			if(i == 0){
				fData = m_fPulseRateVal;
				fBorderValue = m_fPulseRate[m_nNoOfData - 1];
			}
			else if(i == 1){
				fData = m_fB_A_Val;
				fBorderValue = m_fB_A[m_nNoOfData - 1];
			}
			else if(i == 2){
				fData = m_fC_A_Val;
				fBorderValue = m_fC_A[m_nNoOfData - 1];
			}
			else if(i == 3){
				fData = m_fD_A_Val;
				fBorderValue = m_fD_A[m_nNoOfData - 1];
			}
			else if(i == 4){
				fData = m_fE_A_Val;
				fBorderValue = m_fE_A[m_nNoOfData - 1];
			}
			else if(i == 5){
				fData = m_fAI_Val;
				fBorderValue = m_fAI[m_nNoOfData - 1];
			}
			else if(i == 6){
				fData = m_fV_Age;
				fBorderValue = m_fAge[m_nNoOfData - 1];
			}
			else if(i == 7){
				fData = m_fBreathBPMValue;
				fBorderValue = m_fBreathBPM[m_nNoOfData - 1];
			}
		}
		else{	// averaged values
			if(i == 0){
				fData = m_fPulseRateAve2;
				fBorderValue = m_fPulseRateAve[m_nNoOfData - 1];
			}
			else if(i == 1){
				fData = m_fB_A_Ave2;
				fBorderValue = m_fB_A_Ave[m_nNoOfData - 1];
			}
			else if(i == 2){
				fData = m_fC_A_Ave2;
				fBorderValue = m_fC_A_Ave[m_nNoOfData - 1];
			}
			else if(i == 3){
				fData = m_fD_A_Ave2;
				fBorderValue = m_fD_A_Ave[m_nNoOfData - 1];
			}
			else if(i == 4){
				fData = m_fE_A_Ave2;
				fBorderValue = m_fE_A_Ave[m_nNoOfData - 1];
			}
			else if(i == 5){
				fData = m_fAI_Ave2;
				fBorderValue = m_fAI_Ave[m_nNoOfData - 1];
			}
			else if(i == 6){
				fData = m_fV_Age_Ave2;
				fBorderValue = m_fAge_Ave[m_nNoOfData - 1];
			}
			else if(i == 7){
				fData = m_fBreathBPMAveValue;
				fBorderValue = m_fBreathBPMAve[m_nNoOfData - 1];
			}
		}
		// Alarm when the value crosses a limit relative to the last stored value, or when it lies
		// outside the limits at all while alerts are not off. If several items alarm, the last
		// one's text is kept.
		if(((fData < m_fCalcLowerLevel[i]) && (m_fCalcLowerLevel[i] < fBorderValue))
				|| ((fBorderValue < m_fCalcUpperLevel[i]) && (m_fCalcUpperLevel[i] < fData))
				|| ((m_bAlertOffFlg != true) && ((fData < m_fCalcLowerLevel[i]) || (m_fCalcUpperLevel[i] < fData)))){
			m_bOverFlg = true;
			m_AlarmString = SetAlarmString(i, fData);
		}
		if((fData < m_fCalcLowerLevel[i]) || (m_fCalcUpperLevel[i] < fData)){
			m_lLastAlertTime = lNowTime;
			bStopFlg = true;
		}
	}
	// The alarm clears only when nothing is out of range, stop-alert is set, and more than 3 s
	// have passed since the last out-of-range value.
	if((bStopFlg == false) && m_bStopAlertFlg && (3000 < (lNowTime - m_lLastAlertTime))) m_bOverFlg = false;
}

private	String	SetAlarmString(int	nIndex, float	fData)
{
	int		nType;
	String	szString;
	
	if(m_fCalcUpperLevel[nIndex] < fData) nType = 1;
	else if(fData < m_fCalcLowerLevel[nIndex]) nType = -1;
	else nType = 0;
	if(nType == 0) szString = "";
	else if(nType == 1){
    	if(nIndex == 0) szString = m_ma.getString(R.string.CalcUpper0);
    	else if(nIndex == 1) szString = m_ma.getString(R.string.CalcUpper1);
    	else if(nIndex == 2) szString = m_ma.getString(R.string.CalcUpper2);
    	else if(nIndex == 3) szString = m_ma.getString(R.string.CalcUpper3);
    	else if(nIndex == 4) szString = m_ma.getString(R.string.CalcUpper4);
    	else if(nIndex == 5) szString = m_ma.getString(R.string.CalcUpper5);
    	else if(nIndex == 6) szString = m_ma.getString(R.string.CalcUpper6);
    	else szString = m_ma.getString(R.string.CalcUpper7);
	}
	else{
    	if(nIndex == 0) szString = m_ma.getString(R.string.CalcLower0);
    	else if(nIndex == 1) szString = m_ma.getString(R.string.CalcLower1);
    	else if(nIndex == 2) szString = m_ma.getString(R.string.CalcLower2);
    	else if(nIndex == 3) szString = m_ma.getString(R.string.CalcLower3);
    	else if(nIndex == 4) szString = m_ma.getString(R.string.CalcLower4);
    	else if(nIndex == 5) szString = m_ma.getString(R.string.CalcLower5);
    	else if(nIndex == 6) szString = m_ma.getString(R.string.CalcLower6);
    	else szString = m_ma.getString(R.string.CalcLower7);
	}
	return(szString);	
}

public float	CalcAve(int nFlg,  float fVal, float fNew){	
	int nDiv;

	// A zero average is taken as "no data yet" and restarts from fNew, so a true average of 0 also
	// restarts.
	if(fVal == 0) fVal = fNew;	
    else{
    	nDiv = m_nAverageTime;
    	if(m_nMeasMode == 2) nDiv = m_nSNRCheckTimes;
    	// While fewer samples exist than the window, average over the samples seen. For example,
    	// with nDiv 5, average 70 and new value 80, the result is (70·4+80)/5 = 72.
    	if(nFlg + 1 < nDiv) nDiv = nFlg + 1;
    	// Keeps the division away from zero.
    	if(nDiv == 0) ++ nDiv;
    	fVal = (fVal * (nDiv - 1) + fNew) / nDiv;
    }
	return(fVal);
}

public int	SearchRawPeakToDiffPeak(int	nPeak, int	nSamplingInterval)
{
	int		i, nFlg, nPos;
	float	fMax, fMax2;
	
	nFlg = 0;
	fMax = m_fDiffData1[m_nCalcCh][nPeak];
	nPos = i = nPeak;
	// Walks backwards from nPeak and keeps the latest-highest derivative value. It stops once it
	// is more than m_nSamplingRate / 20 samples past that maximum, which is 10 samples at 200 Hz.
	// If it reaches index 0, it returns nPeak itself.
	while(0 <= i){
		fMax2 = m_fDiffData1[m_nCalcCh][i];
		if(fMax <= fMax2){
			fMax = fMax2;
			nPos = i;
			nFlg = 1;
		}
		else if(nFlg != 0){
			if(i < (nPos - (m_nSamplingRate / 20))) return(nPos);
 		}
		--i;
	}
	return(nPeak);
}

public	boolean	CalcABCDE(int	nPos, int	nPosE)
{
	int             i, nPosA, nLength, nBPos, nCPos, nDPos, nEPos, nFPos;
	float	fValue, fMin2, fLength;
	
	if(nPosE < nPos){
		i = nPos;
		nPos = nPosE;
		nPosE = i;
	}
	nLength = nPosE - nPos;
	
	m_nAPos = SearchRawPeakToDiffPeak(nPos, nLength);
	m_nAPos2 = SearchRawPeakToDiffPeak(nPosE, nLength);
	
	nPosA = m_nAPos;

	// expected positions of the B to F waves between the two A peaks
	fLength = m_nAPos2 - m_nAPos;
	nBPos = nPosA + (int)(m_fBPos * fLength + 0.5f);
	nCPos = nPosA + (int)(m_fCPos * fLength + 0.5f);
	nDPos = nPosA + (int)(m_fDPos * fLength + 0.5f);
	nEPos = nPosA + (int)(m_fEPos * fLength + 0.5f);
	nFPos = nPosA + (int)(m_fFPos * fLength + 0.5f);
	m_nBPos = m_nCPos = m_nDPos = m_nEPos = -1;
	m_fAVal = m_fDiffData1[m_nCalcCh][nPosA];
	// B: deepest valley from A up to the expected C position
	fValue = 0;
	for(i = nPosA;i <= nCPos;++ i){
		if(m_fDiffData1[m_nCalcCh][i] < fValue){
			fValue = m_fDiffData1[m_nCalcCh][i];
			m_nBPos = i;
		}
	}
	// no valley inside the range: use the expected position
	if((m_nBPos == nPosA) || (m_nBPos == nCPos) || (m_nBPos == -1)){
		m_nBPos = nBPos;
	}
	m_fBVal = m_fDiffData1[m_nCalcCh][m_nBPos];
	// C: highest peak from the expected B to the expected D position
	fValue = 0;
	for(i = nBPos;i <= nDPos;++ i){
		if(m_fDiffData1[m_nCalcCh][i] > fValue){
			fValue = m_fDiffData1[m_nCalcCh][i];
			m_nCPos = i;
		}
	}
	if((m_nCPos == nBPos) || (m_nCPos == nDPos) || (m_nCPos == -1)){
		m_nCPos = nCPos;
	}
	m_fCVal = m_fDiffData1[m_nCalcCh][m_nCPos];
	// D: deepest valley from the expected C to the expected E position
	fValue = 0;
	for(i = nCPos;i <= nEPos;++ i){
		if(m_fDiffData1[m_nCalcCh][i] < fValue){
			fValue = m_fDiffData1[m_nCalcCh][i];
			m_nDPos = i;
		}
	}
	if((m_nDPos == nCPos) || (m_nDPos == nEPos) || (m_nDPos == -1)){
		m_nDPos = nDPos;
	}
	m_fDVal = m_fDiffData1[m_nCalcCh][m_nDPos];
	// E: highest peak from the expected D to the expected F position
	fValue = 0;
	for(i = nDPos;i <= nFPos;++ i){
		if(m_fDiffData1[m_nCalcCh][i] > fValue){
			fValue = m_fDiffData1[m_nCalcCh][i];
			m_nEPos = i;
		}
	}
	if((m_nEPos == nDPos) || (m_nEPos == nFPos) || (m_nEPos == -1)){
		m_nEPos = nEPos;
	}
	m_fEVal = m_fDiffData1[m_nCalcCh][m_nEPos];
	// deepest valley after E up to the next A
	fMin2 = 0;
	for(i = nEPos;i < m_nAPos2;++ i){
		if(m_fDiffData1[m_nCalcCh][i] < fMin2){
			fMin2 = m_fDiffData1[m_nCalcCh][i];
		}
	}
	return(true);
}

public	void	SaveData(boolean bRawSaveFlg, boolean bCalcSaveFlg, ProgressDialog ProgressDlg)
{
	String	szFileName2, szFileName3;
	String	[]	szUploadFile;
    boolean	bFTPRawUpload;

    m_bSaveCancelFlg = false;
   	m_CalcFileName = m_RawFileName = "";
	// A raw save request with raw saving disabled only resets the measurement and returns, without
	// saving or uploading.
	if(bRawSaveFlg == true){
		if(m_bRawSaveFlg == false){
			m_nDataKind = 0;
			InitMeas(true, false);
			return;
		}
	}
    m_bSaveInFlg = true;
	m_ProgressDlg = ProgressDlg;
	m_ma.SaveProfile();
	if((bRawSaveFlg == false) || (m_bRawSaveFlg == true)) SaveRawData();
	if(bCalcSaveFlg == false){
		SaveCalcData2();
		m_ma.SaveAllProfile();
	}
	if((bCalcSaveFlg == true) && ((bRawSaveFlg == false) || (m_bDataSaveFlg == true))) SaveCalcData();
	if(m_bInitDataFlg == true){
		m_nDataKind = 0;
		InitMeas(true, false);
	}
	szFileName2 = m_ma.GetUserDir() + "/.profile.csv";
	szFileName3 = m_ma.GetUserDir() + "/record_new.csv";
	// The count passed to FTPUpLoad selects the first entries of this list. Slot 3 is the profile,
	// so count 3 leaves it out.
	szUploadFile = new String[7];
	szUploadFile[0] = m_RawFileName;
	szUploadFile[1] = m_CalcFileName;
	szUploadFile[2] = szFileName3;
	szUploadFile[3] = szFileName2;
	bFTPRawUpload = !m_bFTPRawNotUploadFlg;
	if(m_bReadCSVFlg == true) bFTPRawUpload = false;
	// Mode 2 uploads only the image placed in slot 0.
	if(m_ma.m_nPsychoMeasFlg == 2){
		szUploadFile[0] = m_ImgFileName4;
		FTPUpLoad(1, szUploadFile, true, m_ProgressDlg, false);
		m_ma.m_nPsychoMeasFlg = 0;
	}
	else if(m_ma.m_nPsychoMeasFlg == 1){
		szUploadFile[4] = m_ImgFileName3;
		szUploadFile[5] = m_BreathRateFileName[0];
		if(m_bCompare3_5Flg == false) FTPUpLoad(6, szUploadFile, bFTPRawUpload, m_ProgressDlg, false);
		else{
			szUploadFile[6] = m_BreathRateFileName[1];
			FTPUpLoad(7, szUploadFile, bFTPRawUpload, m_ProgressDlg, false);
		}
		m_ma.m_nPsychoMeasFlg = 0;
	}
	else if(m_ma.m_bAutoMeasFlg == false){
		szUploadFile[4] = m_ImgFileName1;
		szUploadFile[5] = m_ImgFileName2;
		FTPUpLoad(6, szUploadFile, bFTPRawUpload, m_ProgressDlg, false);
	}
	else{
		// In auto measurement the profile is uploaded only with the first save.
		if(m_bFTPProfileFlg == false){
			FTPUpLoad(4, szUploadFile, bFTPRawUpload, m_ProgressDlg, false);
			m_bFTPProfileFlg = true;
		}
		else{
			FTPUpLoad(3, szUploadFile, bFTPRawUpload, m_ProgressDlg, false);
		}
	}
	// The names are cleared so the next save does not upload these files again.
	m_ImgFileName1 = m_ImgFileName2 = m_ImgFileName3 = m_ImgFileName4 = m_CalcFileName = m_RawFileName = "";
	m_bSaveInFlg = false;
	m_bShouldSaveFlg = false;
}

public	void	UploadFile(ProgressDialog ProgressDlg)
{
	FTPUpLoad(m_nNoOfUploadFile, m_UploadFile, true, ProgressDlg, true);
}

/**
 * Strips the text from the last '.'. With no dot, or a dot as the last character, the name is
 * returned unchanged.
 */
String CutExtention(String fPathName)
{
    int             i, j;
    String  szName;

    j = fPathName.length() - 1;
    for(i = j;0 <= i;-- i){ 
        if(fPathName.charAt(i) == '.'){
            break;
        }
    }
    if((0 <= i) && (i < j)){
        szName = fPathName.substring(0, i);
    }
    else{
        szName = fPathName;
    }
    return(szName);
}

/**
 * Text after the last '.'. Returns "" when there is no dot or the name ends with one.
 */
String GetExtention(String fPathName)
{
    int             i, j;
    String  szName;

    j = fPathName.length() - 1;
    for(i = j;0 <= i;-- i){ 
        if(fPathName.charAt(i) == '.'){
            break;
        }
    }
    if((0 <= i) && (i < j)){
        szName = fPathName.substring(i + 1);
    }
    else{
        szName = "";
    }
    return(szName);
}

/**
 * Text before the last '/'. Returns "" when there is no slash or the path ends with one. For
 * example, "/a" gives "".
 */
String GetOnlyPathName(String fPathName)
{
    int             i, j;
    String  szName;

    j = fPathName.length() - 1;
    for(i = j;0 <= i;-- i){ 
        if(fPathName.charAt(i) == '/'){
            break;
        }
    }
    if((0 <= i) && (i < j)){
        szName = fPathName.substring(0, i);
    }
    else{
        szName = "";
    }
    return(szName);
}


    /**
     * Returns the nLoop-th name between slashes, counting from the first '/'. Text before the
     * first '/' is skipped.
     */
    String GetEachFolderName( String FilePath, int nLoop )
    {
        String FolderName = "";
        int nEachFolder = -1;   //とりあえず"/"の位置が見つかっていない
        int nPathLen = FilePath.length();
        int nLastEachFolder = -1;
        for( int i = 0; i < nPathLen; i++ ){
            if( FilePath.charAt( i ) == '/' ){
                if( nEachFolder == -1 ){
                    nEachFolder = i + 1;    //マッチング調査開始
                } else {
                    if (nLoop == 0) {
                        nLastEachFolder = i;
                        break;
                    }else {
                        nLoop--;
                        nEachFolder = i + 1;    //マッチング調査開始
                    }
                }
            }
        }
        if( nEachFolder != -1 && nLoop == 0 ) {
            FolderName = FilePath.substring( nEachFolder, (nLastEachFolder != -1) ? nLastEachFolder : nPathLen );
        }
        return FolderName;
    }

    /**
     * Returns the text after the last '/'. A path without '/', or one ending in '/', comes back
     * unchanged.
     */
    String GetOnlyFileName( String FilePath )
    {
        int i;
        int nLen = FilePath.length() - 1;
        for( i = nLen; i >= 0; i-- ){
            if( FilePath.charAt( i ) == '/' )break;
        }
        if( 0 <= i && i < nLen )FilePath = FilePath.substring( i + 1 );
        return FilePath;
    }

    /**
     * Builds the remote name m_FTPFolder/<m_nDevID>/..., where ".profile.csv" is stored as
     * "profile.csv".
     */
    public String MakeFTPFileName( String sFullFileName )
    {
        final int FOLDER_MAX = 20;
        String FTPFileName;
        String OnlyFileName;
        String FolderName[] = new String[FOLDER_MAX];

        String PathName;  //途中のフォルダ名取得用
        int idx = 0;
        String NewDirName = "";

        OnlyFileName = GetOnlyFileName( sFullFileName );
        PathName = GetOnlyPathName( sFullFileName );
        // idx becomes the number of folder names read before the first empty one.
        for( int i = 0; i < FOLDER_MAX; i++ ) {
            FolderName[i] = GetEachFolderName( PathName, i );
            if( FolderName[i].isEmpty() ){
                idx = i;
                break;
            }
        }

        boolean bFolderFileFlg = false;
        for( int i = idx - 1; i >= 0; i-- ){
            if( FolderName[i].equals( "files" ) ||
                    FolderName[i].equals( "Smart Pulse Analyzer" ) ){
                bFolderFileFlg = true;
                if( i > 0 ) {
                    for( int j = i + 1; j < idx; j++ ) {
                        NewDirName += FolderName[j] + "/";
                    }
                }
                break;
            }
        }

        String sDevID = String.format( "%d", m_nDevID );
        FTPFileName = m_FTPFolder + "/" + sDevID;
        if( idx > 1 ){
            if( bFolderFileFlg ) {
                if (OnlyFileName.equals(".profile.csv")) {
                    FTPFileName += "/" + NewDirName + "profile.csv";
                } else {
                    FTPFileName += "/" + NewDirName + OnlyFileName;
                }
            }else {
                if (OnlyFileName.equals(".profile.csv")){
                    FTPFileName += "/" + FolderName[idx-1] + "/profile.csv";
                }else if(OnlyFileName.equals("record_new.csv")){
                    FTPFileName += "/" + FolderName[idx-1] + "/record_new.csv";
                }else {
                    FTPFileName += "/" + FolderName[idx - 2] + "/" + FolderName[idx - 1] + "/" + OnlyFileName;
                }
            }
        } else {
            if( OnlyFileName.equals( ".profile.csv" ) ){
                FTPFileName += "/profile.csv";  //FTP 用ファイル名
            }else if( idx > 0 ){
                FTPFileName += "/" + OnlyFileName;   //FTP 用ファイル名
            }
        }
        return FTPFileName;
    }


    /**
     * Walks each folder of the path from the current working directory, creating any that are
     * missing. It stops with false at the first folder it cannot enter or create, and on success
     * it leaves the working directory in the deepest folder.
     */
    public boolean CheckMakeFolder( FTPSClient ftp, String sFullFileName ){
        final int FOLDER_MAX = 20;
        String OnlyFileName;
        String FolderName[] = new String[FOLDER_MAX];
        String PathName;  //途中のフォルダ名取得用
        OnlyFileName = GetOnlyFileName( sFullFileName );
        PathName = GetOnlyPathName( sFullFileName );
        int nError = 0;
        for( int i = 0; i < FOLDER_MAX; i++ ) {
            FolderName[i] = GetEachFolderName( PathName, i );
            if( FolderName[i].isEmpty() ){
                break;
            }

            try {
                if (!ftp.changeWorkingDirectory(FolderName[i])) {
                    if (ftp.makeDirectory(FolderName[i])) {
                        if (!ftp.changeWorkingDirectory(FolderName[i])) {
                            nError = 1;
                        }
                    } else {
                        nError = 1;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            if( nError != 0 ){
                return false;
            }
        }
        return true;
    }
    /**
     * Same walk for a plain FTPClient. An FTPSClient argument binds to the overload above.
     */
    public boolean CheckMakeFolder( FTPClient ftp, String sFullFileName ){
        final int FOLDER_MAX = 20;
        String OnlyFileName;
        String FolderName[] = new String[FOLDER_MAX];
        String PathName;  //途中のフォルダ名取得用
        OnlyFileName = GetOnlyFileName( sFullFileName );
        PathName = GetOnlyPathName( sFullFileName );
        int nError = 0;
        for( int i = 0; i < FOLDER_MAX; i++ ) {
            FolderName[i] = GetEachFolderName( PathName, i );
            if( FolderName[i].isEmpty() ){
                break;
            }

            try {
                if (!ftp.changeWorkingDirectory(FolderName[i])) {
                    if (ftp.makeDirectory(FolderName[i])) {
                        if (!ftp.changeWorkingDirectory(FolderName[i])) {
                            nError = 1;
                        }
                    } else {
                        nError = 1;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            if( nError != 0 ){
                return false;
            }
        }
        return true;
    }

    /**
     * Normalizes a folder to start with '/' and drop one trailing '/'. Example: "data/" becomes
     * "/data", "" becomes "/", and "/" stays "/".
     */
    public String CheckFTPFolder( String sFTPFolder ){
        String sFTPFolder2 =  sFTPFolder;
        if( ! sFTPFolder2.isEmpty() ) {
            if (sFTPFolder2.charAt(0) != '/' ) sFTPFolder2 = "/" + sFTPFolder2;
            int nLen = sFTPFolder2.length();
            if( 1 < nLen ){
                if( sFTPFolder2.charAt( nLen - 1 ) == '/' ){
                    sFTPFolder2 = sFTPFolder2.substring( 0, nLen - 1);
                }
            }
        }else{
            sFTPFolder2 = "/";
        }
        return sFTPFolder2;
    }

    /**
     * Runs up to three full upload passes 300 ms apart, and stops as soon as a pass leaves
     * m_nFTPErrorNo at 0. A pass that has nothing to send also leaves 0, so it is not repeated.
     */
    public void FTPUpLoad( int nSize, String FILE_NAME[], boolean bUploadFirstFile, ProgressDialog dialog, boolean bFTPD )
    {
        int i;
        for( i = 0; i < 3; i++ ) {
            if( Build.VERSION.SDK_INT < 21 ) {
                FTPUpLoadSub2(nSize, FILE_NAME, bUploadFirstFile, dialog, bFTPD);
            }else{
                FTPUpLoadSub(nSize, FILE_NAME, bUploadFirstFile, dialog, bFTPD);
            }
            if( m_nFTPErrorNo == 0 )break;
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
        }
    }

    public void FTPUpLoadSub( int nSize, String FILE_NAME[], boolean bUploadFirstFile, ProgressDialog dialog, boolean bFTPD )
    {
        int i, j, idx;
        int nReplyCode;
        // Reset first so the early returns below count as success and FTPUpLoad does not retry
        // them.
        m_nFTPErrorNo = 0;

        // When bUploadFirstFile is false, entry 0 of FILE_NAME is never uploaded.
        if( ! bUploadFirstFile ) i = 1;
        else i = 0;

        if( nSize == 0 ) return;

        // Uploads happen only when the caller forces them with bFTPD or m_bFTPUploadFlg is set.
        if( (! bFTPD ) && ( ! m_bFTPUploadFlg ) ) return;

        m_FTPFolder = CheckFTPFolder( m_FTPFolder );
        String FTPFileName[] = new String[nSize];
        boolean bErrorFlg = true;
        idx = nSize;
        // Entries with empty names keep a null FTPFileName. idx ends at the last non-empty entry
        // and is used only in the connection error text.
        for ( int k = i; k < nSize; k++ ) {
            if( ! FILE_NAME[k].isEmpty() ){
                FTPFileName[k] = MakeFTPFileName( FILE_NAME[k] );
                idx = k;
                bErrorFlg = false;
            }
        }
        if( bErrorFlg ) return; //アップロードするファイル無し

        m_FTPStr = "FTP upload succeeded.";
        String server = m_FTPHost;
        String username = m_FTPUser;
        String password = m_FTPPassword;
        FTPSClient client = new FTPSClient();
        // Set before connect so the control connection uses UTF-8 from the start.
        client.setControlEncoding("UTF-8");
        // The platform's trust store checks the server's certificate chain, and its name must match the host.
        client.setTrustManager(null);
        client.setEndpointCheckingEnabled(true);


        m_nFTPErrorNo = 1;
        bErrorFlg = false;
        String sErrorString2 = "\n" + GetDayTimeString();
        String sErrorString3 = "error";

        // FTPサーバーへの接続を3回まで試みる
        for( j = 0; j < 3; j++ ) {
            try {
                m_nFTPErrorNo = 1;
                client.setDefaultTimeout(10000);
                m_nFTPErrorNo = 10;
                client.connect(server);

                m_nFTPErrorNo = 11;
                nReplyCode = client.getReplyCode();
                m_nFTPErrorNo = 12;
                if (!FTPReply.isPositiveCompletion(nReplyCode)) {
                    m_nFTPErrorNo = 13;
                    bErrorFlg = true;
                    String sErrorString1 = String.format("\nReplyCode %d ", nReplyCode);
                    sErrorString3 = client.getReplyString();
                    m_FTPStr = "FTP Connection Error. WiFi is not connected. or The host name is wrong." + sErrorString1 + "\n" + sErrorString3;
                    throw new Exception("FTP Connection Error. WiFi is not connected. or The host name is wrong.");
                }
                m_nFTPErrorNo = 2;
                break;
            } catch (Exception e) {
                nReplyCode = client.getReplyCode();
                m_FTPStr = e.getMessage();
                String sErrorString1 = String.format("\nErrorNo:%d ReplyCode:%d\n%s\n%s", m_nFTPErrorNo, nReplyCode, FILE_NAME[idx], FTPFileName[idx]);
                m_FTPStr = m_FTPStr + sErrorString2 + sErrorString1;
            }
        }
        // All three connection attempts failed. The nonzero m_nFTPErrorNo makes FTPUpLoad try the
        // whole pass again.
        if( m_nFTPErrorNo != 2 ) {
            if( m_nFTPErrorFlg2 == 0 ) {
                m_nFTPErrorFlg2 = 1;
            }
            SaveFTPErrorLog( sErrorString3 );
            return;
        }

        try {
            // Called only after connect, because the socket timeout applies to the open control
            // socket. setDefaultTimeout above covers the connect itself.
            client.setSoTimeout(10000);

            if (client.login(username, password)) {
                m_nFTPErrorNo = 3;
                client.setDataTimeout(10000);
                // the files go over an encrypted data channel too
                client.execPBSZ(0);
                client.execPROT("P");
                for( j = i; j < nSize; j++ ) {
                    if (dialog != null && nSize > 0)
                        dialog.setProgress((j + 1) * 100 / nSize);
                    if ( FILE_NAME[j].isEmpty() ) continue;
                    // CheckMakeFolder leaves the working directory inside the previous file's
                    // folder, so each file starts again from the root.
                    if (!client.changeWorkingDirectory("/")) {
                        m_FTPStr = "FTP error. Can not move to the root folder.";
                        bErrorFlg = true;
                        throw new Exception("FTP error. Can not move to the root folder.");
                    }
                    m_nFTPErrorNo = 4;
                    if (CheckMakeFolder(client, FTPFileName[j])) {
                        m_nFTPErrorNo = 5;
                        String ExtName = GetExtention( FILE_NAME[j] );
                        ExtName = ExtName.toUpperCase();
                        // CSV files go in ASCII mode so the server may convert line endings.
                        // Everything else goes in binary mode so the bytes are sent unchanged.
                        if ( ! ExtName.equals( "CSV" ) ){
                            client.setFileType(FTPSClient.BINARY_FILE_TYPE);
                        }else {
                            client.setFileType( FTPClient.ASCII_FILE_TYPE );
                        }
                        client.enterLocalPassiveMode();

                        m_nFTPErrorNo = 6;
                        FileInputStream fis = new FileInputStream(FILE_NAME[j]);
                        try {
                            // A failed store does not throw. It is logged, and the loop moves on
                            // to the next file.
                            if (client.storeFile(FTPFileName[j], fis )) {
                                m_nFTPErrorNo = 0;
                            } else {
                                bErrorFlg = true;
                                String OnlyFileName = GetOnlyFileName( FILE_NAME[j] );
                                m_FTPStr = "FTP error. storeFile error.";
                                m_FTPStr += OnlyFileName;
                                if (m_nFTPErrorFlg2 == 0) {
                                    m_nFTPErrorFlg2 = 1;
                                }
                                SaveFTPErrorLog(m_FTPStr + "\r\n");
                            }
                        } finally {
                            fis.close();
                        }

                    } else {
                        m_FTPStr = "FTP error. Can not make the specified folder.";
                        bErrorFlg = true;
                        throw new Exception("FTP error. Can not make the specified folder.");
                    }
                }
            } else {
                m_FTPStr = "FTP Login Error. User name or password is incorrect.";
                bErrorFlg = true;
                throw new Exception("FTP Login Error. User name or password is incorrect.");
            }
        } catch (Exception e) {
            // When bErrorFlg is set, m_FTPStr already holds the specific message. Otherwise the
            // message is chosen from the stage code.
            if( ! bErrorFlg ) {
                if (m_nFTPErrorNo == 1) {
                    m_FTPStr = "FTP Connection Error. WiFi is not connected. or The host name is wrong.";
                } else if (m_nFTPErrorNo == 2) {
                    m_FTPStr = "FTP Login Error. User name or password is incorrect.";
                } else if (m_nFTPErrorNo == 3) {
                    m_FTPStr = "FTP error. Can not move to the root folder.";
                } else if (m_nFTPErrorNo == 4) {
                    m_FTPStr = "FTP error. Can not make the specified folder.";
                } else if (m_nFTPErrorNo == 5) {
                    m_FTPStr = "FTP error. SetFileType error.";
                } else if (m_nFTPErrorNo == 6) {
                    m_FTPStr = "FTP error. storeFile error.";
                }
            }

            // j may still hold the connection attempt counter, so it is clamped to a valid array
            // index.
            if( j >= nSize ) j = nSize - 1;
            String sErrorString = String.format("\nErrorNo:%d\n%s\n%s\n", m_nFTPErrorNo, FILE_NAME[j], FTPFileName[j]);
            String sErrorString4 = m_FTPStr + "  ";
            sErrorString4 += sErrorString2;
            sErrorString4 += sErrorString;
            if( m_nFTPErrorFlg2 == 0 ) {
                m_nFTPErrorFlg2 = 1;
            }
            SaveFTPErrorLog( sErrorString4 );
        } finally {
            // Runs on every path, including login failure. A disconnect failure sets the code to
            // 7, which makes FTPUpLoad repeat the pass even when the files were stored.
            if (client.isConnected()) {
                try {
                    client.disconnect();
                } catch (IOException f) {
                    m_FTPStr = "Disconnect Error  ";
                    m_nFTPErrorNo = 7;
                    if( j >= nSize ) j = nSize - 1;
                    String sErrorString = String.format("   ErrorNo:%d\r\n%s\r\n%s\r\n\r\n", m_nFTPErrorNo, FILE_NAME[j], FTPFileName[j]);
                    String sErrorString4 = m_FTPStr;
                    sErrorString4 += sErrorString2;
                    sErrorString4 += sErrorString;
                    if( m_nFTPErrorFlg2 == 0 ) {
                        m_nFTPErrorFlg2 = 1;
                        SaveFTPErrorLog( sErrorString4 );
                    }else{
                        SaveFTPErrorLog( sErrorString4 );
                    }
                }
            }
        }

    }




    public void FTPUpLoadSub2(int nFilePathMax, String[] strFilePath,
                              boolean bUploadFirstFile, ProgressDialog pBar, boolean bForce) {
        int i;
        m_nFTPErrorNo = 0;
        int nLastIndex = 0;
        String strRemoteFile[];
        String strInternalErr;
        String strHead = "\n";
        boolean bError = false;
        int nStart = 1;

        String strOnlyFileName = "";

        if( bUploadFirstFile == true ){
            nStart = 0;
        }

        if( nFilePathMax == 0 ){
            return;
        }
        if( bForce == false && m_bFTPUploadFlg == false ){
            return;
        }

        m_FTPFolder = CheckFTPFolder(m_FTPFolder);
        strRemoteFile = new String[nFilePathMax];
        bError = true;
        nLastIndex = 0;
        for( i = nStart; i < nFilePathMax; i++ ){
            if( strFilePath[i].isEmpty() == false ){
                strRemoteFile[i] = MakeFTPFileName(strFilePath[i]);
                nLastIndex = i;
                bError = false;
            }
        }
        if( bError == true ){
            return;
        }

        m_FTPStr = "FTP upload succeeded.";
        String strServer = m_FTPHost;
        String strUser = m_FTPUser;
        String strPass = m_FTPPassword;
        bError = false;
        FTPClient client = new FTPClient();
        client.setControlEncoding("UTF-8");

        m_nFTPErrorNo = 1;
        strHead = "\n" + GetDayTimeString();

        // reply text of the last refused connection, logged when every retry fails
        String strReplyStr = "error";
        // i counts the retries here and keeps that value for the error messages until login succeeds
        for( i = 0; i < 3; i++ ) {
            try {
                m_nFTPErrorNo = 1;
                String strErrStr = " ";

                client.setDefaultTimeout(10000);
                m_nFTPErrorNo = 10;
                // ftpサーバに接続します。

                client.connect(strServer);
                m_nFTPErrorNo = 11;
                int reply = client.getReplyCode();
                m_nFTPErrorNo = 12;
                if (FTPReply.isPositiveCompletion(reply)) {
                    m_nFTPErrorNo = 2;
                }else{
                    m_nFTPErrorNo = 13;
                    strErrStr = String.format("\nReplyCode %d ",reply);
                    strReplyStr = client.getReplyString();
                    m_FTPStr = "FTP Connection Error. WiFi is not connected. or The host name is wrong." + strErrStr + "\n" + strReplyStr;
                    bError = true;
                    throw new Exception("FTP Connection Error. WiFi is not connected. or The host name is wrong.");
                }
            } catch (Exception e) {
                m_FTPStr = e.getMessage();
                int reply = client.getReplyCode();
                strInternalErr = String.format("\nErrorNo:%d ReplyCode:%d\n%s\n%s",m_nFTPErrorNo,reply,strFilePath[nLastIndex],strRemoteFile[nLastIndex]);
                m_FTPStr += strHead + strInternalErr;
            }
            if (m_nFTPErrorNo == 2) {
                break;
            }
        }

//ERROR
        if (m_nFTPErrorNo != 2){
            if( m_nFTPErrorFlg2 == 0 ){
                m_nFTPErrorFlg2 = 1;
            }
            SaveFTPErrorLog(strReplyStr);
            return;
        }

        try {
            client.setSoTimeout(10000);
// ftpサーバにログインします。
            boolean bLoginFlg = client.login(strUser, strPass);

            if( !bLoginFlg ){
                bError = true;
                m_FTPStr = "FTP Login Error. User name or password is incorrect.";
                throw new Exception("FTP Login Error. User name or password is incorrect.");
            } else {
                m_nFTPErrorNo = 3;
                client.setDataTimeout(10000);
                for (i = nStart; i < nFilePathMax; i++) {
                    if( pBar != null && nFilePathMax > 0) {
                        int nPs = (i + 1) * 100 / nFilePathMax;
                        if (pBar != null) {
                            pBar.setProgress(nPs);
                        }
                    }
                    if( strFilePath[i].isEmpty() ){
                        continue;
                    }
                    if( !client.changeWorkingDirectory("/") ){
                        bError = true;
                        m_FTPStr = "FTP error. Can not move to the root folder.";
                        throw new Exception("FTP error. Can not move to the root folder.");
                    }

                    m_nFTPErrorNo = 4;
                    if( !CheckMakeFolder(client, strRemoteFile[i]) ){
                        bError = true;
                        m_FTPStr = "FTP error. Can not make the specified folder.";
                        throw new Exception("FTP error. Can not make the specified folder.");
                    }

                    m_nFTPErrorNo = 5;
//転送ファイルタブ
                    String strExt1 = GetExtention(strFilePath[i]);
                    if (strExt1.toUpperCase().equals("CSV")) {
                        client.setFileType(FTP.ASCII_FILE_TYPE);
                    } else {
                        client.setFileType(FTP.BINARY_FILE_TYPE);
                    }

                    client.enterLocalPassiveMode();

                    m_nFTPErrorNo = 6;
                    FileInputStream fs = new FileInputStream(strFilePath[i]);
                    if( client.storeFile(strRemoteFile[i], fs) ){
                        m_nFTPErrorNo = 0;
                    }else{
                        // a failed file is logged and the remaining files are still uploaded
                        strOnlyFileName = GetOnlyFileName(strFilePath[i]);
                        m_FTPStr = "FTP error. storeFile error." + strOnlyFileName;
                        if( m_nFTPErrorFlg2 == 0 ){
                            m_nFTPErrorFlg2 = 1;
                        }
                        SaveFTPErrorLog(m_FTPStr + "\r\n");
                        bError = true;
                    }

                    fs.close();
                }
            }
        } catch (Exception e) {
            // without an explicit error message, describe the failure by the stage reached
            if( bError == false ){
                if( m_nFTPErrorNo == 1 ){
                    m_FTPStr = "FTP Connection Error. WiFi is not connected. or The host name is wrong.";
                }else if( m_nFTPErrorNo == 2 ){
                    m_FTPStr = "FTP Login Error. User name or password is incorrect.";
                }else if( m_nFTPErrorNo == 3 ){
                    m_FTPStr = "FTP error. Can not move to the root folder.";
                }else if( m_nFTPErrorNo == 4 ){
                    m_FTPStr = "FTP error. Can not make the specified folder.";
                }else if( m_nFTPErrorNo == 5 ){
                    m_FTPStr = "FTP error. SetFileType error.";
                }else if( m_nFTPErrorNo == 6 ){
                    m_FTPStr = "FTP error. storeFile error.";
                }
            }

            if( nFilePathMax <= i ){
                i = nFilePathMax - 1;
            }
            strInternalErr = String.format("\nErrorNo:%d\n%s\n%s\n",m_nFTPErrorNo,strFilePath[i],strRemoteFile[i]);
            String strErrLog = m_FTPStr + "  " + strHead + strInternalErr;

            if( m_nFTPErrorFlg2 == 0){
                m_nFTPErrorFlg2 = 1;
            }
            SaveFTPErrorLog(strErrLog);
        }finally{
            if (client.isConnected()) {
                try {
                    client.disconnect();
                } catch (IOException e) {
                    m_FTPStr = "Disconnect Error  ";
                    m_nFTPErrorNo = 7;
                    if( nFilePathMax <= i ){
                        i = nFilePathMax - 1;
                    }
                    strInternalErr = String.format("   ErrorNo:%d\r\n%s\r\n%s\r\n\r\n",m_nFTPErrorNo,strFilePath[i],strRemoteFile[i]);
                    String strErrLog = m_FTPStr + strHead + strInternalErr;
                    if( m_nFTPErrorFlg2 == 0){
                        m_nFTPErrorFlg2 = 1;
                    }
                    SaveFTPErrorLog(strErrLog);
                }
            }
        }
    }

    public void SaveFTPErrorLog(String strErr){
        File file;
        String strSaveDir = GetSaveDir();
        String strPath = strSaveDir + "/ErrorLog_Ver6_107.txt";
        file = new File(strPath);
        if( strErr.equals("clear") ){
            if( file.exists() ){
                file.delete();
            }
            return;
        }
        file.getParentFile().mkdirs();

        try {
            FileOutputStream fos = new FileOutputStream(file,true);
            OutputStreamWriter osw = new OutputStreamWriter(fos,"SJIS");
            BufferedWriter bw = new BufferedWriter(osw);
            bw.write(strErr);
            bw.flush();
            bw.close();
        } catch (Exception e) {
        }
    }

    public int RawPosToCalcPos(int nPos, boolean bStart)
    {
        int i;
        int nRc = 0;
        if( m_nNoOfData <= 0 ){
            return nRc;
        }
        for( i = 0; i < m_nNoOfData; i++ ){
            if( nPos < m_nChPeakPos[m_nCalcCh][i] ){
                break;
            }
        }
        nRc = i;
        if( bStart == false ){
            if( nPos < m_nChPeakPos[m_nCalcCh][i] ){
                nRc--;
            }
            nRc--;
        }
        if( nRc < 0 ){
            nRc = 0;
            return nRc;
        }
        if( m_nNoOfData <= nRc ){
            nRc = m_nNoOfData - 1;
        }
        return nRc;
    }

    public void GetStartEndRange(){
        int nStart;
        int nEnd;
        nStart = TimeToWavePos(m_fDspRawStart2);
        nEnd = TimeToWavePos(m_fDspRawEnd2);
        m_nRawStartPos = nStart;
        m_nRawEndPos = nEnd;
    }

    public void GetStartEnd(int[] nRes){
        int nStart;
        int nEnd;
        nStart = TimeToWavePos(m_fDspRawStart2);
        nEnd = TimeToWavePos(m_fDspRawEnd2);
        int nStartDsp;
        int nEndDsp;
        nStartDsp = RawPosToCalcPos(nStart,true);
        nEndDsp = RawPosToCalcPos(nEnd,false);
        nRes[0] = nStartDsp;
        nRes[1] = nEndDsp;
    }

    public String GetSmoothingCondition(){
        String strRes = "";
        String strTmp = "";
        String strNo = "";
        if( m_nMethod == 0 ){
            strNo = "Simple moving average";
        }else if( m_nMethod == 1 ){
            strNo = "Savitzky-Golay(polynomial of degree 2 3)";
        }else{
            strNo = "Savitzky-Golay(polynomial of degree 4 5)";
        }
        strTmp = "Smoothing method," + strNo;
        strRes += strTmp;
        strRes += "\r\n";
        strTmp = String.format("Smoothing points,%d",m_nSmoothingPoint);
        strRes += strTmp;
        strRes += "\r\n";


        strTmp = "smoothing to raw waveform,";
        strRes += strTmp;
        strTmp = "Off";
        if( m_bSmoothingFlg1 == true ){
            strTmp = "On";
        }
        strRes += strTmp;
        strRes += "\r\n";
        strTmp = "smoothing to first differentiated waveform,";
        strRes += strTmp;
        strTmp = "Off";
        if( m_bSmoothingFlg2 == true ){
            strTmp = "On";
        }
        strRes += strTmp;
        strRes += "\r\n";
        strTmp = "smoothing to second differentiated waveform,";
        strRes += strTmp;
        strTmp = "Off";
        if( m_bSmoothingFlg3 == true ){
            strTmp = "On";
        }
        strRes += strTmp;
        strRes += "\r\n";
        strTmp = "smoothing to integral waveform (for mine sensor),";
        strRes += strTmp;
        strTmp = "Off";
        if( m_bSmoothingFlg4 == true ){
            strTmp = "On";
        }
        strRes += strTmp;
        strRes += "\r\n";
        strTmp = String.format("Ch1 Gain Level,%d",m_nGainLevel[0]);
        strRes += strTmp;
        strRes += "\r\n";
        if( 1 < m_ma.m_nComKind && m_ma.m_nComKind < 4 ) {
            strTmp = String.format("Ch2 Gain Level,%d", m_nGainLevel[1]);
            strRes += strTmp;
            strRes += "\r\n";
            strTmp = String.format("Vascular length(mm),%.0f", m_fLength);
            strRes += strTmp;
            strRes += "\r\n";
        }

        if( m_ma.m_bLicenseFlg == true) {
            strTmp = String.format("Delay time calculation X value(msec),%.2f", m_fXValue);
            strRes += strTmp;
            strRes += "\r\n";
            strTmp = String.format("C Peak detection threshold,%.2f", m_fCPeakDepth);
            strRes += strTmp;
            strRes += "\r\n";
            strTmp = String.format("Abnormal value detection threshold,%.2f", m_fErrorLevel);
            strRes += strTmp;
            strRes += "\r\n";

            strTmp = "";
            if (m_nLeftEndFlg == 0) {
                strTmp = "First peak of second derivative";
            } else if (m_nLeftEndFlg == 1) {
                strTmp = "Left zero cross";
            } else {
                strTmp = "Average value";
            }
            strRes += "Left edge of reflected wave," + strTmp;
            strRes += "\r\n";

            strTmp = String.format("Method-8 C1,%.2f", m_PWVObj.m_fC1Value);
            strRes += strTmp;
            strRes += "\r\n";
            strTmp = String.format("Method-8 C2,%.2f", m_PWVObj.m_fC2Value);
            strRes += strTmp;
            strRes += "\r\n";
            strTmp = String.format("Method-8 C3,%.2f", m_PWVObj.m_fC3Value);
            strRes += strTmp;
            strRes += "\r\n";
            strTmp = String.format("Distance(cm),%.2f", m_fDistance);
            strRes += strTmp;
            strRes += "\r\n";
            strTmp = String.format("Cutoff frequency of high pass filter for integral waveform(Hz),%.3f",  m_fLowCutFreq);
            strRes += strTmp;
            strRes += "\r\n";
        }
        return strRes;
    }

	/*
	 * Per-beat result arrays indexed by beat, with the overall averages and sigmas that the save uses
	 * for its outlier test.
	 */

	// 計算結果をファイルに保存する
	public void SaveCalcData2() {
		// Writes one CSV row per beat, an "ave" row and the analysis wave. Returns without writing
		// when there is no data or m_nFileReadFlg is 2.
		if (m_nNoOfData == 0)
			return;

		// m_nFileReadFlgが2の場合は保存しない
		if (m_ma.m_nFileReadFlg == 2) {
			return;
		}

		int i, j, k, l, n, c_data;
		int n_save;
		
		// 平均波形を作成する
		MakeAveWave();

		String filename, onlyFilename;
		// Rows are written for j = 0..m_nNoOfData-2, one fewer than m_nNoOfData. With m_nNoOfData
		// of 1, no beat row and no average row is written. Per-beat arrays need at least
		// m_nNoOfData-1 entries.
		int idx = m_nNoOfData - 2;

		onlyFilename = GetDefaultName(4);
		if (!m_bReadCSVFlg) {
			filename = m_ma.GetUserDir() + "/" + onlyFilename;
		}
		else {
			// For data read from an external CSV, the result is saved into that CSV's folder
			// instead of the user directory.
			onlyFilename = GetOnlyFileName(onlyFilename);
			filename = m_ReadCSVFolder + "/" + onlyFilename;
		}


		File file = new File(filename);
		file.getParentFile().mkdirs();

		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		BufferedWriter bw;
		try {
			
			// false replaces an existing file of the same name.
			fos = new FileOutputStream( file, false);
			// The file is Shift_JIS encoded with CR LF line endings.
			osw = new OutputStreamWriter(fos, "SJIS");
			bw = new BufferedWriter(osw);

			// Every field, its separator and, on the last average field, the CR LF pair must fit
			// in these 10 chars.
			char[] c = new char[10];
			double data_f[];
			int index_off_data = 0, n_off_data = 0;
			int n_off_lf = 0;
			int n_off_hf = 0;
			int n_off_lf_hf = 0;

			m_str = String.format("Sampling Freq,%d\r\n", m_nSamplingRate);
			bw.write(m_str);
			m_str = GetSmoothingCondition();
			bw.write( m_str );
			
			// The per-beat and average rows below must add cells in exactly this column order.
			if( m_ma.m_bLicenseFlg )
				m_str = "Pulse,Vascular age,SDPTGAI,b/a,c/a,d/a,e/a,d/b,b-a(ms),c-a(ms),d-a(ms),e-a(ms),a-a(ms),MultiDelayTime(ms),MultiSD(ms),MultiPWV,MultiS/N-R,Envelop,Envelop S/N-R,LF,HF,LF/HF,Respiratory rate,Envelop of Respiratory rate,Body motion,SV,CO,DelayTime1(ms),SD1(ms),APWV1,S/N-R1,DelayTime2(ms),SD2(ms),APWV2,S/N-R2,PTT(ms),SD3(ms),AoPWV,S/N-R3,RAI,RAI75,PW50,Arrhythmia-1,Arrhythmia-2,Selection\r\n";
			else
				m_str = "Pulse,Vascular age,SDPTGAI,b/a,c/a,d/a,e/a,d/b,b-a(ms),c-a(ms),d-a(ms),e-a(ms),a-a(ms),MultiDelayTime(ms),MultiSD(ms),MultiPWV,MultiS/N-R,Envelop,Envelop S/N-R,LF,HF,LF/HF,Respiratory rate,Envelop of Respiratory rate,Body motion,SV,CO,Selection\r\n";
				
			bw.write( m_str );
			
			m_str = "";
			c_data = 0;
			n_off_lf = 0;
			n_off_hf = 0;
			n_off_lf_hf = 0;
			
			// data_f[n] sums the column after Pulse, so index n is header column n+1. The loop
			// always writes data_f[0..25] and, with the license flag, up to data_f[40], so
			// m_nCalcItem must be at least 26, or 41 when licensed.
			data_f = new double[m_nCalcItem];
			for(i=0; i<m_nCalcItem; i++) 
				data_f[i] = 0.0F;
			
			for (j = 0; j <= idx; j++) {
				c_data++;
				// The Pulse column is the 1-based row count. It is written but not summed.
				n_off_data = IntToString(c_data, c, 0);

				c[n_off_data] = ',';
				n_off_data++;

				// m_char is only drained at rows where j%5 is 0 (j = 0, 5, 10, ...), so it must
				// hold up to five full rows plus one spare slot for the 0 written after them. The
				// average row and the whole analysis-wave line are also built in it in one piece.
				for(k=0; k<n_off_data; k++) m_char[index_off_data+k] = c[k];
				index_off_data += n_off_data;

				// 年齢
				data_f[0] += (double)m_fAge[j];
				n_off_data = FloatToString(m_fAge[j], c, 1);
				c[n_off_data] = ',';
				n_off_data++;
				for(k=0; k<n_off_data; k++) m_char[index_off_data+k] = c[k];
				index_off_data += n_off_data;
				
					// ＡＩ			
				data_f[1] += (double)m_fAI[j];
				n_off_data = FloatToString(m_fAI[j], c, 2);
				c[n_off_data] = ',';
				n_off_data++;
				for(k=0; k<n_off_data; k++) m_char[index_off_data+k] = c[k];
				index_off_data += n_off_data;

				// b/a
				data_f[2] += (double)m_fB_A[j];
				n_off_data = FloatToString(m_fB_A[j], c, 2);
				c[n_off_data] = ',';
				n_off_data++;
				for(k=0; k<n_off_data; k++) m_char[index_off_data+k] = c[k];
				index_off_data += n_off_data;

				// c/a
				data_f[3] += (double)m_fC_A[j];
				n_off_data = FloatToString(m_fC_A[j], c, 2);
				c[n_off_data] = ',';
				n_off_data++;
				for(k=0; k<n_off_data; k++) m_char[index_off_data+k] = c[k];
				index_off_data += n_off_data;

				// d/a
				data_f[4] += (double)m_fD_A[j];
				n_off_data = FloatToString(m_fD_A[j], c, 2);
				c[n_off_data] = ',';
				n_off_data++;
				for(k=0; k<n_off_data; k++) m_char[index_off_data+k] = c[k];
				index_off_data += n_off_data;

				// e/a
				data_f[5] += (double)m_fE_A[j];
				n_off_data = FloatToString(m_fE_A[j], c, 2);
				c[n_off_data] = ',';
				n_off_data++;
				for(k=0; k<n_off_data; k++) m_char[index_off_data+k] = c[k];
				index_off_data += n_off_data;

				// d/b
				data_f[6] += (double)m_fD_B[j];
				n_off_data = FloatToString(m_fD_B[j], c, 2);
				c[n_off_data] = ',';
				n_off_data++;
				for(k=0; k<n_off_data; k++) m_char[index_off_data+k] = c[k];
				index_off_data += n_off_data;
						
				// This guards the divisions below against a rate of 0. The field stays 200 after
				// this call, while the Sampling Freq line above was already written from the old
				// value.
				if(m_nSamplingRate==0) m_nSamplingRate = 200;
				// b-a
				data_f[7] += (double)((float)1000*(float)(m_sBA[j])/(float)m_nSamplingRate);
				n_off_data = FloatToString((float)1000*(float)(m_sBA[j])/(float)m_nSamplingRate, c, 0);
				c[n_off_data] = ',';
				n_off_data++;
				for(k=0; k<n_off_data; k++) m_char[index_off_data+k] = c[k];
				index_off_data += n_off_data;

				// c-a
				data_f[8] += (double)((float)1000*(float)(m_sCA[j])/(float)m_nSamplingRate);
				n_off_data = FloatToString((float)1000*(float)(m_sCA[j])/(float)m_nSamplingRate, c, 0);
				c[n_off_data] = ',';
				n_off_data++;
				for(k=0; k<n_off_data; k++) m_char[index_off_data+k] = c[k];
				index_off_data += n_off_data;

				// d-a
				data_f[9] += (double)((float)1000*(float)(m_sDA[j])/(float)m_nSamplingRate);
				n_off_data = FloatToString((float)1000*(float)(m_sDA[j])/(float)m_nSamplingRate, c, 0);
				c[n_off_data] = ',';
				n_off_data++;
				for(k=0; k<n_off_data; k++) m_char[index_off_data+k] = c[k];
				index_off_data += n_off_data;

				// e-a
				data_f[10] += (double)((float)1000*(float)(m_sEA[j])/(float)m_nSamplingRate);
				n_off_data = FloatToString((float)1000*(float)(m_sEA[j])/(float)m_nSamplingRate, c, 0);
				c[n_off_data] = ',';
				n_off_data++;
				for(k=0; k<n_off_data; k++) m_char[index_off_data+k] = c[k];
				index_off_data += n_off_data;

				// a-a
				data_f[11] += (double)((float)1000*(float)(m_sAA[j])/(float)m_nSamplingRate);
				n_off_data = FloatToString((float)1000*(float)(m_sAA[j])/(float)m_nSamplingRate, c, 0);
				c[n_off_data] = ',';
				n_off_data++;
				for(k=0; k<n_off_data; k++) m_char[index_off_data+k] = c[k];
				index_off_data += n_off_data;

				// MultiDelayTime(外れ値は空欄)
				k = 12;
				// A beat's delay time is kept only if it lies strictly within m_fErrorLevel sigmas
				// of the overall mean. Otherwise the cell is left empty and nothing is added to
				// the sum. For example, with mean 0.200 s, sigma 0.010 s and level 3, 0.225 s is
				// written as 225.0 and 0.235 s is blank. A sigma of 0 blanks every beat.
				if (Math.abs(m_fDelayTimeArray[3][j] - m_fDelayTimeAllAve[3]) < m_fDelayTimeSigma[3]*m_fErrorLevel){
					data_f[k] += (double)((float)1000*m_fDelayTimeArray[3][j]);
					n_off_data = FloatToString((float)1000*m_fDelayTimeArray[3][j], c, 1);
				}
				else{
					n_off_data = 0;
				}
				c[n_off_data] = ',';
				n_off_data++;
				for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
				index_off_data += n_off_data;
				k++;

				// MultiSD
				n_off_data = FloatToString((float)1000*m_fDelayTimeSigmaArray[3][j], c, 1);
				data_f[k] += (double)((float)1000*m_fDelayTimeSigmaArray[3][j]);
					
				c[n_off_data] = ',';
				n_off_data++;
				for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
				index_off_data += n_off_data;
				k++;

				// MultiPWV
				if (Math.abs(m_fDelayTimeArray[3][j] - m_fDelayTimeAllAve[3]) < m_fDelayTimeSigma[3]*m_fErrorLevel){
					n_off_data = FloatToString(m_fAPWVArray[3][j], c, 2);
					data_f[k] += (double)m_fAPWVArray[3][j];
				}
				else{
					n_off_data = 0;
				}
					
				c[n_off_data] = ',';
				n_off_data++;
				for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
				index_off_data += n_off_data;
				k++;

				// MultiS/N-R
				n_off_data = FloatToString(m_fSNRArray[3][j], c, 2);
				data_f[k] += (double)m_fSNRArray[3][j];

				c[n_off_data] = ',';
				n_off_data++;
				for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
				index_off_data += n_off_data;
				k++;

				// Envelop
				data_f[k] += (double)m_fEnvelop[j];
				n_off_data = FloatToString(m_fEnvelop[j], c, 2);
				c[n_off_data] = ',';
				n_off_data++;
				for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
				index_off_data += n_off_data;
				k++;

				// Envelop S/N-R
				data_f[k] += (double)m_fEnvelopSNRArray[j];
				n_off_data = FloatToString(m_fEnvelopSNRArray[j], c, 2);
				c[n_off_data] = ',';
				n_off_data++;
				for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
				index_off_data += n_off_data;
				k++;

					// LF
					n_off_data = FloatToString(m_fLF[j], c, 3);
					// 複数の心拍変動周波数の結果が出ていた場合は平均をとる
					if(m_fLF[j]>0.0F){ 
						// Only positive values enter the mean, counted in n_off_lf. HF and LF/HF
						// below follow the same rule, and a zero is still printed in the beat's
						// cell.
						data_f[k] += (double)m_fLF[j];
						n_off_lf++;
					}
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;

					// HF
					n_off_data = FloatToString(m_fHF[j], c, 3);
					// 複数の心拍変動周波数の結果が出ていた場合は平均をとる
					if(m_fHF[j]>0.0F){ 
						data_f[k] += (double)m_fHF[j];
						n_off_hf++;
					}
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;

					// LF/HF
					n_off_data = FloatToString(m_fLF_HF[j], c, 3);
					// 複数の心拍変動周波数の結果が出ていた場合は平均をとる
					if(m_fLF_HF[j]>0.0F){ 
						data_f[k] += (double)m_fLF_HF[j];
						n_off_lf_hf++;
					}
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;
					
					// breath bpm
					data_f[k] += (double)m_fBreathBPM[j];
					n_off_data = FloatToString(m_fBreathBPM[j], c, 2);
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;
					
					// Breath Envelops
					data_f[k] += (double)m_fBreathEnvelop[j];
					n_off_data = FloatToString(m_fBreathEnvelop[j], c, 2);
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;
					
					// move
					data_f[k] += (double)m_fMove[j];
					n_off_data = FloatToString(m_fMove[j], c, 0);
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;
					
					// StrokeVolume
					data_f[k] += (double)m_fStroke[j];
					n_off_data = FloatToString(m_fStroke[j], c, 0);
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;
					
					// CardiacOutput
					data_f[k] += (double)m_fCardiac[j];
					n_off_data = FloatToString(m_fCardiac[j], c, 0);
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;
				if( m_ma.m_bLicenseFlg ){	
					// DelayTime1
					if (Math.abs(m_fDelayTimeArray[0][j] - m_fDelayTimeAllAve[0]) < m_fDelayTimeSigma[0]*m_fErrorLevel){
						data_f[k] += (double)((float)1000*m_fDelayTimeArray[0][j]);
						n_off_data = FloatToString((float)1000*m_fDelayTimeArray[0][j], c, 1);
					}
					else{
						n_off_data = 0;
					}
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;

					// SD1
					n_off_data = FloatToString((float)1000*m_fDelayTimeSigmaArray[0][j], c, 1);
					data_f[k] += (double)((float)1000*m_fDelayTimeSigmaArray[0][j]);
						
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;

					// APWV1
					if (Math.abs(m_fDelayTimeArray[0][j] - m_fDelayTimeAllAve[0]) < m_fDelayTimeSigma[0]*m_fErrorLevel){
						n_off_data = FloatToString(m_fAPWVArray[0][j], c, 2);
						data_f[k] += (double)m_fAPWVArray[0][j];
					}
					else{
						n_off_data = 0;
					}
						
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;

					// S/N-R1
					n_off_data = FloatToString(m_fSNRArray[0][j], c, 2);
					data_f[k] += (double)m_fSNRArray[0][j];

					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;

					// DelayTime2
					if (Math.abs(m_fDelayTimeArray[1][j] - m_fDelayTimeAllAve[1]) < m_fDelayTimeSigma[1]*m_fErrorLevel){
						data_f[k] += (double)((float)1000*m_fDelayTimeArray[1][j]);
						n_off_data = FloatToString((float)1000*m_fDelayTimeArray[1][j], c, 1);
					}
					else{
						n_off_data = 0;
					}
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;

					// SD2
					n_off_data = FloatToString((float)1000*m_fDelayTimeSigmaArray[1][j], c, 1);
					data_f[k] += (double)((float)1000*m_fDelayTimeSigmaArray[1][j]);
						
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;

					// APWV2
					if (Math.abs(m_fDelayTimeArray[1][j] - m_fDelayTimeAllAve[1]) < m_fDelayTimeSigma[1]*m_fErrorLevel){
						n_off_data = FloatToString(m_fAPWVArray[1][j], c, 2);
						data_f[k] += (double)m_fAPWVArray[1][j];
					}
					else{
						n_off_data = 0;
					}
						
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;

					// S/N-R2
					n_off_data = FloatToString(m_fSNRArray[1][j], c, 2);
					data_f[k] += (double)m_fSNRArray[1][j];

					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;

					// PTT
					if (Math.abs(m_fDelayTimeArray[2][j] - m_fDelayTimeAllAve[2]) < m_fDelayTimeSigma[2]*m_fErrorLevel){
						data_f[k] += (double)((float)1000*m_fDelayTimeArray[2][j]);
						n_off_data = FloatToString((float)1000*m_fDelayTimeArray[2][j], c, 1);
					}
					else{
						n_off_data = 0;
					}
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;

					// SD3
					n_off_data = FloatToString((float)1000*m_fDelayTimeSigmaArray[2][j], c, 1);
					data_f[k] += (double)((float)1000*m_fDelayTimeSigmaArray[2][j]);
						
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;

					// AoPWV
					if (Math.abs(m_fDelayTimeArray[2][j] - m_fDelayTimeAllAve[2]) < m_fDelayTimeSigma[2]*m_fErrorLevel){
						n_off_data = FloatToString(m_fAPWVArray[2][j], c, 2);
						data_f[k] += (double)m_fAPWVArray[2][j];
					}
					else{
						n_off_data = 0;
					}
						
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;

					// S/N-R3
					n_off_data = FloatToString(m_fSNRArray[2][j], c, 2);
					data_f[k] += (double)m_fSNRArray[2][j];

					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;


					// RAI
					if (Math.abs(m_fRAIArray[j] - m_fRAIAllAve) < m_fRAISigma*m_fErrorLevel){
						data_f[k] += (double)m_fRAIArray[j];
						n_off_data = FloatToString(m_fRAIArray[j], c, 2);
					}
					else{
						n_off_data = 0;
					}
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;

					// RAI75
					if (Math.abs(m_fRAI75Array[j] - m_fRAI75AllAve) < m_fRAI75Sigma*m_fErrorLevel){
						data_f[k] += (double)m_fRAI75Array[j];
						n_off_data = FloatToString(m_fRAI75Array[j], c, 2);
					}
					else{
						n_off_data = 0;
					}
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;

					// PW50
					data_f[k] += (double)m_fPW50Array[j];
					n_off_data = FloatToString(m_fPW50Array[j], c, 2);
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;
					
					// Arrhythmia flags are written as 1 or 0 with no data_f sum, but k still
					// advances.
					if( m_bArrhythmiaFlg1[j] ) c[0] = '1';
					else c[0] = '0';
					c[1] = ',';
					for(i=0; i<2; i++) m_char[index_off_data+i] = c[i];
					index_off_data += 2;
					k++;

					if( m_bArrhythmiaFlg2[j] ) c[0] = '1';
					else c[0] = '0';
					c[1] = ',';
					for(i=0; i<2; i++) m_char[index_off_data+i] = c[i];
					index_off_data += 2;
					k++;

				}
					
				

				// Selection closes every beat row, followed by CR LF.
				if(m_bSelectFlg[j]) c[0] = '1';
				else c[0] = '0';
				c[1] = '\r';
				c[2] = '\n';

				for(i=0; i<3; i++) m_char[index_off_data+i] = c[i];
				index_off_data += 3;
				k++;

				// The progress bar covers 90 to 99 here. With m_nNoOfData 101 and j 50, integer
				// division gives 500/101 = 4, so 94.
				if((j%5)==0){
					// The 0 lies past the written range and bw.write sends only index_off_data
					// chars, but m_char needs the extra slot.
					m_char[index_off_data] = 0;
					bw.write(m_char, 0, index_off_data );
					i = (j*10/(m_nNoOfData)) + 90;
					if( m_ProgressDlg!=null )	
						m_ProgressDlg.setProgress(i);
					
					index_off_data = 0;
				}
				// After a cancel, the buffered rows are still written, the average covers only the
				// rows written, and the file is kept.
				if(m_bSaveCancelFlg)
					break;
			}

			if(index_off_data!=0){
				m_char[index_off_data] = 0;
				bw.write( m_char, 0, index_off_data );
				index_off_data = 0;
			}
				
			// The average row is written only when at least one beat row was written.
			if(c_data>0){
				// 平均値の場合
				c[0] = 'a'; c[1] = 'v'; c[2] = 'e'; c[3] = ',';
				n = 4;
				for(i=0; i<n; i++) m_char[index_off_data+i] = c[i];
				index_off_data += n;

				k = m_nCalcItem;
				// Without the license the average row stops after data_f[25], matching the shorter
				// header. With it the row has m_nCalcItem values. In both cases there is no
				// Selection cell.
				if(!m_ma.m_bLicenseFlg ) k = 26;
				for(j=0; j<k; j++){
					// 拍間隔は特殊なのでそのまま計算結果を使う
					if( j==12 ){
						data_f[j] = m_fDelayTime_Tab2[3]*1000;
					}
					else if( j==14){
						data_f[j] = m_fAPWV_Tab2[3];
					}
					else if( j==26 ){
						data_f[j] = m_fDelayTime_Tab2[0]*1000;
					}
					else if( j==28){
						data_f[j] = m_fAPWV_Tab2[0];
					}
					else if( j==30 ){
						data_f[j] = m_fDelayTime_Tab2[1]*1000;
					}
					else if( j==32){
						data_f[j] = m_fAPWV_Tab2[1];
					}
					else if( j==34 ){
						data_f[j] = m_fDelayTime_Tab2[2]*1000;
					}
					else if( j==36){
						data_f[j] = m_fAPWV_Tab2[2];
					}
					else if( j==38 ){
						data_f[j] = m_fRAITab2;
					}
					else if( j==39 ){
						data_f[j] = m_fRAI75Tab2;
					}
					else {
						// 証明済の項目は拍数で割って平均をとる
						if(j==18){ // LF
							// If no beat had a positive value, the result is 0 instead of a
							// division by zero.
							if(n_off_lf!=0) 
								data_f[j] /= n_off_lf;
							else data_f[j] = 0.0F;
						}
						else if(j==19){ // HF
							if(n_off_hf!=0) 
								data_f[j] /= n_off_hf;
							else data_f[j] = 0.0F;
						}
						else if(j==20){ // LF_HF
							if(n_off_lf_hf!=0)  // LF_HF
								data_f[j] /= n_off_lf_hf;
							else data_f[j] = 0.0F;
						}
						else 
							data_f[j] /= c_data;
					}
					// These are decimal places for the average row. The listed indices get 1, 7–11
					// and 23–25 get 0, 18–20 get 3, and all others get 2.
					n_save = 1;
					if((j!=0)			&&
						(j!=12)			&&
						(j!=13)			&&
						(j!=26)			&&
						(j!=28)			&&	
						(j!=30)			&&
						(j!=31)			&&
						(j!=34)			&&
						(j!=35)){
						
					
						// && binds tighter than ||, so this selects j in 7..11, or 23, 24, 25.
						if((j>6)		&&
							(j<12)		||// 12:msec
							(j==23)		||// body move
							(j==24)		||// Stroke volume
							(j==25)){	// Cardiac output
							n_save = 0;
						}
						else if( j==18){
							n_save = 3;
						}
						else if( j==19){
							n_save = 3;
						}
						else if( j==20){
							n_save = 3;
						}
						else{
							n_save = 2;
						}
					}
					m_fCalcResult[j] = (float)data_f[j];
					// ここが肝
					n = FloatToString((float)data_f[j], c, n_save);
					// The last value ends the row with CR LF instead of a comma.
					if(j<k-1) c[n] = ',';
					else{
						c[n] = '\r';	n++;
						c[n] = '\n';
					}
					n++;

					for(l=0; l<n; l++) m_char[index_off_data+l] = c[l];
					index_off_data += n;
				}
			
				m_char[index_off_data] = 0;
				bw.write( m_char, 0, index_off_data );
				
			}
			
			// 解析波形
			char[] c2 = new char[10];
			int index_off_pha1 = 0;
			// The analysis wave goes on one line of whole-number values, built in m_char in full
			// before a single write.
			for(j=0; j<m_nNoOfAnalyze; j++){
				n = FloatToString(m_fAnalyzeWave[j], c2, 0);
				if (j == m_nNoOfAnalyze-1) {
					c2[n] = '\r';	n++;
					c2[n] = '\n';
				}
				else
					c2[n] = ',';
				n++;

				for(l=0; l<n; l++) m_char[index_off_pha1+l] = c2[l];
				index_off_pha1 += n;
			}

			m_char[index_off_pha1] = 0;
			bw.write( m_char, 0, index_off_pha1 );
			bw.flush();

			bw.close();

			// 成功したらpathを保存
			m_CalcFileName = filename;

			if( m_ProgressDlg!=null )
				m_ProgressDlg.setProgress(100);

		} catch (Exception e) {
		}
		
	}

	/*
	 * Holds per-row measurement series that share one row index, with m_nNoOfData rows and their
	 * timestamps in m_lTime, and saves them as CSV.
	 */


	/**
	 * Writes the header lines and one CSV row per data index to a file. Every per-row array read
	 * below must have at least m_nNoOfData entries, and the license-only arrays must exist when
	 * m_bLicenseFlg is set.
	 */
	public void SaveCalcData()
	{
		// With no rows, no file is created and m_CalcFileName keeps its previous value.
		if (0==m_nNoOfData) return;
		
	    File file = null;

    	String filename = GetDefaultName(2);

	    // Normally the file goes under the user directory. When data came from a CSV, it goes into
	    // m_ReadCSVFolder, keeping only the file-name part of the default name.
	    if (false==m_bReadCSVFlg) {
			filename = m_ma.GetUserDir()+"/"+filename;
	    }
	    else {
			filename = m_ReadCSVFolder + "/" + GetOnlyFileName(filename);
	    }

		file = new File(filename);
		// Missing parent folders are created before opening. The mkdirs result is not checked, and
		// opening the stream then fails if the folder still does not exist.
		file.getParentFile().mkdirs();

	    try
	    {
	        String str; 
	        // Passing false truncates any existing file of the same name.
	        FileOutputStream stream = new FileOutputStream(file, false);
	        // All text, including the header, is encoded as SJIS.
	        OutputStreamWriter osr = new OutputStreamWriter(stream, "SJIS");
	        BufferedWriter out = new BufferedWriter(osr);
	        str = "Smart Pulse Analyzer\r\n";
	        // m_str keeps the last text written. It is reset to an empty string before the rows,
	        // which are assembled in m_char instead.
	        out.write(m_str = str);
	        str = String.format("Sampling Freq,%d\r\n", m_nSamplingRate);
	        out.write(m_str = str);
	        
	        out.write(m_str = GetSmoothingCondition());
	        
	        // The start time is written twice, first as raw epoch milliseconds and then as the
	        // formatted string from GetDayTimeString.
	        str = String.format("Start Time,%d\r\n", m_lMeasStartTime);
	        out.write(m_str = str);
	        str = String.format("Start Time,%s\r\n", GetDayTimeString());
	        out.write(m_str = str);
	        str = String.format("No. Of Data,%d\r\n", m_nNoOfData);
	        out.write(m_str = str);
			// The summary lines are written only when averages are drawn and there is more than
			// one row. m_fABAllAve must then have at least one element.
			if (m_ma.m_bDrawAveFlg && 1<m_nNoOfData) {
		        str = String.format("Psycho Analyzer Autonomic Balance Average calculated form respiratory spectrum,%.2f\r\n", m_fABAllAve[0]);
		        out.write(m_str = str);	
		        
		        str = String.format("Psycho Analyzer Autonomic Balance Average,%.2f\r\n", m_fABLatterHalfAve);
		        out.write(m_str = str);	
		        str = String.format("Psycho Analyzer Autonomic Balance standard deviation,%.2f\r\n", m_fABStdDev);
		        out.write(m_str = str);	
		        str = String.format("Psycho Analyzer RRInterval Average,%.2f\r\n", m_fRRLatterHalfAve);
		        out.write(m_str = str);	
		        str = String.format("Psycho Analyzer RRInterval standard deviation,%.2f\r\n", m_fRRStdDev);
		        out.write(m_str = str);	
		        str = String.format("Psycho Analyzer LLE Average,%.2f\r\n", m_fLLELatterHalfAve);
		        out.write(m_str = str);	
		        str = String.format("Psycho Analyzer LLE standard deviation,%.2f\r\n", m_fLLEStdDev);
		        out.write(m_str = str);	
	        }

			// The header's column set and order must match the value writes in the loop. The
			// license-only columns are written under the same m_bLicenseFlg checks in the loop, in
			// this order.
			if (m_ma.m_bLicenseFlg) {
		        str = "date,hour,minute,second,time,pulse rate,R-R(ms),b/a,c/a,d/a,e/a,d/b,Aging Index,V.Age,Envelope,SV,CO,DelayTime1,APWV1,DelayTime2,APWV2,PTT,AoPWV,rAI,rAI75,PW50,TAA,DelayTime,PWV,LF,HF,LF/HF,Respiratory rate,Envelop of Respiratory rate,Body motion,Autonomic Balance,LLE,"
		        			+"pulse rate ave.,b/a ave.,c/a ave.,d/a ave.,e/a ave.,d/b ave.,Aging Index ave.,V.Age ave,EnvelopeAve,EnvelopS/N-R,SV,CO,DelayTime ave1,SD1,APWV ave1,S/NR1,DelayTime ave2,SD2,APWV ave2,S/NR2,PTT ave,SD3,AoPWV ave,S/NR3,rAI ave,rAI75 ave,PWV50 ave,DelayTime ave,SD,PWV ave,S/NR,LF ave,HF ave,LF/HF ave,Respiratory rate ave,Envelop of Respiratory rate ave,Autonomic Balance ave,LLE ave,RR ave,\r\n";
	        }
	        else {
		        str = "date,hour,minute,second,time,pulse rate,R-R(ms),b/a,c/a,d/a,e/a,d/b,Aging Index,V.Age,Envelope,SV,CO,DelayTime,PWV,LF,HF,LF/HF,Respiratory rate,Envelop of Respiratory rate,Body motion,Autonomic Balance,LLE,"
		        			+"pulse rate ave.,b/a ave.,c/a ave.,d/a ave.,e/a ave.,d/b ave.,Aging Index ave.,V.Age ave,EnvelopeAve,EnvelopS/N-R,SV,CO,DelayTime ave,SD,PWV ave,S/NR,LF ave,HF ave,LF/HF ave,Respiratory rate ave,Envelop of Respiratory rate ave,Autonomic Balance ave,LLE ave,RR ave,\r\n";
	        }
	        out.write(m_str = str);

	        Calendar c = Calendar.getInstance();
	        int tday , thour , tmin , tsec;
	        float fdiff;
	        int cnt, nwriteCnt;

			m_str = "";
			// Each formatted value plus its separator must fit in these 10 chars. For the last
			// column that is the value plus CR LF.
			char[] tmpChar = new char[10];
			int sx;
			cnt = 0; nwriteCnt = 0; sx=0;
			while (nwriteCnt < m_nNoOfData) {

				// Date, hour, minute and second come from this row's timestamp in the default time
				// zone of Calendar.getInstance.
				c.setTimeInMillis(m_lTime[nwriteCnt]);
				c.get(Calendar.MILLISECOND);
				tsec = c.get(Calendar.SECOND);
				tmin = c.get(Calendar.MINUTE);
				thour = c.get(Calendar.HOUR_OF_DAY);
				tday = c.get(Calendar.DATE);
				// These are seconds elapsed since m_lMeasStartTime, so a row stamped 2500 ms after
				// the start gives 2.5.
				fdiff = (float)(m_lTime[nwriteCnt] - m_lMeasStartTime)/1000.0f;

				// Every field follows the same steps: format into tmpChar, append the separator,
				// copy into m_char at sx, and advance sx by the copied length.
				cnt=IntToString(tday, tmpChar,0); tmpChar[cnt++] = ',';
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=IntToString(thour, tmpChar,0); tmpChar[cnt++] = ',';
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=IntToString(tmin, tmpChar,0); tmpChar[cnt++] = ',';
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=IntToString(tsec, tmpChar,0); tmpChar[cnt++] = ',';
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(fdiff,tmpChar,3); tmpChar[cnt++] = ',';
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				// The pulse rate is truncated to an int, so 72.9 is written as 72.
				cnt=IntToString((int)(m_fPulseRate[nwriteCnt]), tmpChar ,0); tmpChar[cnt++] = ',';
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;
				
				float fpulseInterval = 0.0f;
				if (0.0f < m_fPulseRate[nwriteCnt]) {
					// The R-R interval in ms comes from beats per minute, so 75 bpm gives 60000 /
					// 75 = 800. A rate of zero or below writes 0 instead of dividing.
					fpulseInterval = 60000.0f/m_fPulseRate[nwriteCnt];
				}
				cnt=IntToString((int)fpulseInterval, tmpChar, 0); tmpChar[cnt++] = ',';
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fB_A[nwriteCnt], tmpChar ,2); tmpChar[cnt++] = ',';
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fC_A[nwriteCnt],tmpChar, 2);  tmpChar[cnt++] = ',';
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fD_A[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = ',';
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fE_A[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = ',';
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fD_B[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = ',';
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fAI[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = ',';
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fAge[nwriteCnt], tmpChar, 1); tmpChar[cnt++] = ',';
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fEnvelop[nwriteCnt], tmpChar, 1); tmpChar[cnt++] = ',';
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fStroke[nwriteCnt], tmpChar, 1); tmpChar[cnt++] = ',';
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fCardiac[nwriteCnt], tmpChar, 1); tmpChar[cnt++] = ',';
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				if (m_ma.m_bLicenseFlg) {
					// Delay times are multiplied by 1000 before formatting, so 0.0123 is written
					// as 12.3. The averages and sigmas below are scaled the same way.
					cnt=FloatToString(m_fDelayTimeArray[0][nwriteCnt]*1000.0f, tmpChar,1); tmpChar[cnt++] = ',';
					for (int i=0; i<cnt; i++) {
						m_char[i+sx] = tmpChar[i]; 
					}
					sx+=cnt;
					cnt=FloatToString(m_fAPWVArray[0][nwriteCnt], tmpChar,2); tmpChar[cnt++] = ',';
					for (int i=0; i<cnt; i++) {
						m_char[i+sx] = tmpChar[i]; 
					}
					sx+=cnt;

					cnt=FloatToString(m_fDelayTimeArray[1][nwriteCnt]*1000.0f, tmpChar,1); tmpChar[cnt++] = ',';
					for (int i=0; i<cnt; i++) {
						m_char[i+sx] = tmpChar[i]; 
					}
					sx+=cnt;
					cnt=FloatToString(m_fAPWVArray[1][nwriteCnt], tmpChar,2); tmpChar[cnt++] = ',';
					for (int i=0; i<cnt; i++) {
						m_char[i+sx] = tmpChar[i]; 
					}
					sx+=cnt;

					cnt=FloatToString(m_fDelayTimeArray[2][nwriteCnt]*1000.0f, tmpChar,1); tmpChar[cnt++] = ',';
					for (int i=0; i<cnt; i++) {
						m_char[i+sx] = tmpChar[i]; 
					}
					sx+=cnt;

					cnt=FloatToString(m_fAPWVArray[2][nwriteCnt], tmpChar,2); tmpChar[cnt++] = ',';
					for (int i=0; i<cnt; i++) {
						m_char[i+sx] = tmpChar[i]; 
					}
					sx+=cnt;

					cnt=FloatToString(m_fRAIArray[nwriteCnt], tmpChar,2); tmpChar[cnt++] = ',';
					for (int i=0; i<cnt; i++) {
						m_char[i+sx] = tmpChar[i]; 
					}
					sx+=cnt;

					cnt=FloatToString(m_fRAI75Array[nwriteCnt], tmpChar,2); tmpChar[cnt++] = ',';
					for (int i=0; i<cnt; i++) {
						m_char[i+sx] = tmpChar[i]; 
					}
					sx+=cnt;

					cnt=FloatToString(m_fPW50Array[nwriteCnt], tmpChar,2); tmpChar[cnt++] = ',';
					for (int i=0; i<cnt; i++) {
						m_char[i+sx] = tmpChar[i]; 
					}
					sx+=cnt;

					cnt=FloatToString(m_fRawAmpArray[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = ',';
					for (int i=0; i<cnt; i++) {
						m_char[i+sx] = tmpChar[i]; 
					}
					sx+=cnt;
				}

				// Index 3 of the delay-time and APWV series is written in both modes. Indices 0 to
				// 2 appear only when the license flag is set.
				cnt=FloatToString(m_fDelayTimeArray[3][nwriteCnt]*1000.0f, tmpChar, 1); tmpChar[cnt++] = ',';
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fAPWVArray[3][nwriteCnt], tmpChar, 3); tmpChar[cnt++] = ',';
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fLF[nwriteCnt], tmpChar, 3); tmpChar[cnt++] = ',';
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fHF[nwriteCnt], tmpChar, 3); tmpChar[cnt++] = ',';
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fLF_HF[nwriteCnt], tmpChar, 3); tmpChar[cnt++] = ',';
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fBreathBPM[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = ',';
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fBreathEnvelop[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = ',';
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fMove[nwriteCnt], tmpChar, 0); tmpChar[cnt++] = ',';
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

		        cnt=FloatToString(m_fABArray[nwriteCnt], tmpChar, 3); tmpChar[cnt++] = ',';
		        for (int i=0; i<cnt; i++) {
		            m_char[i+sx] = tmpChar[i]; 
		        }
				sx+=cnt;

		        cnt=FloatToString(m_fLLEArray[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = ',';
		        for (int i=0; i<cnt; i++) {
		            m_char[i+sx] = tmpChar[i]; 
		        }
				sx+=cnt;

		        cnt=IntToString((int)m_fPulseRateAve[nwriteCnt], tmpChar, 0); tmpChar[cnt++] = ',';
		        for (int i=0; i<cnt; i++) {
		            m_char[i+sx] = tmpChar[i]; 
		        }
				sx+=cnt;

		        cnt=FloatToString(m_fB_A_Ave[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = ',';
		        for (int i=0; i<cnt; i++) {
		            m_char[i+sx] = tmpChar[i]; 
		        }
				sx+=cnt;

		        cnt=FloatToString(m_fC_A_Ave[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = ',';
		        for (int i=0; i<cnt; i++) {
		            m_char[i+sx] = tmpChar[i]; 
		        }
				sx+=cnt;

		        cnt=FloatToString(m_fD_A_Ave[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = ',';
		        for (int i=0; i<cnt; i++) {
		            m_char[i+sx] = tmpChar[i]; 
		        }
				sx+=cnt;

		        cnt=FloatToString(m_fE_A_Ave[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = ',';
		        for (int i=0; i<cnt; i++) {
		            m_char[i+sx] = tmpChar[i]; 
		        }
				sx+=cnt;

		        cnt=FloatToString(m_fD_B_Ave[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = ',';
		        for (int i=0; i<cnt; i++) {
		            m_char[i+sx] = tmpChar[i]; 
		        }
				sx+=cnt;

		        cnt=FloatToString(m_fAI_Ave[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = ',';
		        for (int i=0; i<cnt; i++) {
		            m_char[i+sx] = tmpChar[i]; 
		        }
				sx+=cnt;

		        cnt=FloatToString(m_fAge_Ave[nwriteCnt], tmpChar, 1); tmpChar[cnt++] = ',';
		        for (int i=0; i<cnt; i++) {
		            m_char[i+sx] = tmpChar[i]; 
		        }
				sx+=cnt;

		        cnt=FloatToString(m_fEnvelopAve[nwriteCnt], tmpChar, 1); tmpChar[cnt++] = ',';
		        for (int i=0; i<cnt; i++) {
		            m_char[i+sx] = tmpChar[i]; 
		        }
				sx+=cnt;
				
		        cnt=FloatToString(m_fEnvelopSNRArray[nwriteCnt], tmpChar, 1); tmpChar[cnt++] = ',';
		        for (int i=0; i<cnt; i++) {
		            m_char[i+sx] = tmpChar[i]; 
		        }
				sx+=cnt;

		        cnt=FloatToString(m_fStrokeAve[nwriteCnt], tmpChar, 1); tmpChar[cnt++] = ',';
		        for (int i=0; i<cnt; i++) {
		            m_char[i+sx] = tmpChar[i]; 
		        }
				sx+=cnt;

		        // The comma after this value is appended only in the licensed branch. Otherwise it
		        // is added after the branch.
		        cnt=FloatToString(m_fCardiacAve[nwriteCnt], tmpChar, 1); 
				if (m_ma.m_bLicenseFlg) {
			        tmpChar[cnt++] = ','; 
			        for (int i=0; i<cnt; i++) {
			            m_char[i+sx] = tmpChar[i]; 
			        }
			        sx+=cnt;

			        cnt=FloatToString(m_fDelayTimeArray_Ave[0][nwriteCnt]*1000.0f, tmpChar, 1); tmpChar[cnt++] = ',';
			        for (int i=0; i<cnt; i++) {
			            m_char[i+sx] = tmpChar[i]; 
			        }
			        sx+=cnt;

			        cnt=FloatToString(m_fDelayTimeSigmaArray[0][nwriteCnt]*1000.0f, tmpChar, 1); tmpChar[cnt++] = ',';
			        for (int i=0; i<cnt; i++) {
			            m_char[i+sx] = tmpChar[i]; 
			        }
			        sx+=cnt;

			        cnt=FloatToString(m_fAPWVArray_Ave[0][nwriteCnt], tmpChar, 2); tmpChar[cnt++] = ',';
			        for (int i=0; i<cnt; i++) {
			            m_char[i+sx] = tmpChar[i]; 
			        }
			        sx+=cnt;

			        cnt=FloatToString(m_fSNRArray[0][nwriteCnt], tmpChar, 1); tmpChar[cnt++] = ',';
			        for (int i=0; i<cnt; i++) {
			            m_char[i+sx] = tmpChar[i]; 
			        }
			        sx+=cnt;

			        cnt=FloatToString(m_fDelayTimeArray_Ave[1][nwriteCnt]*1000.0f, tmpChar, 1); tmpChar[cnt++] = ',';
			        for (int i=0; i<cnt; i++) {
			            m_char[i+sx] = tmpChar[i]; 
			        }
			        sx+=cnt;

			        cnt=FloatToString(m_fDelayTimeSigmaArray[1][nwriteCnt]*1000.0f, tmpChar, 1); tmpChar[cnt++] = ',';
			        for (int i=0; i<cnt; i++) {
			            m_char[i+sx] = tmpChar[i]; 
			        }
			        sx+=cnt;

			        cnt=FloatToString(m_fAPWVArray_Ave[1][nwriteCnt], tmpChar, 2); tmpChar[cnt++] = ',';
			        for (int i=0; i<cnt; i++) {
			            m_char[i+sx] = tmpChar[i]; 
			        }
			        sx+=cnt;

			        cnt=FloatToString(m_fSNRArray[1][nwriteCnt], tmpChar, 1); tmpChar[cnt++] = ',';
			        for (int i=0; i<cnt; i++) {
			            m_char[i+sx] = tmpChar[i]; 
			        }
			        sx+=cnt;

			        cnt=FloatToString(m_fDelayTimeArray_Ave[2][nwriteCnt]*1000.0f, tmpChar, 1); tmpChar[cnt++] = ',';
			        for (int i=0; i<cnt; i++) {
			            m_char[i+sx] = tmpChar[i]; 
			        }
			        sx+=cnt;

			        cnt=FloatToString(m_fDelayTimeSigmaArray[2][nwriteCnt]*1000.0f, tmpChar, 1); tmpChar[cnt++] = ',';
			        for (int i=0; i<cnt; i++) {
			            m_char[i+sx] = tmpChar[i]; 
			        }
			        sx+=cnt;

			        cnt=FloatToString(m_fAPWVArray_Ave[2][nwriteCnt], tmpChar, 2); tmpChar[cnt++] = ',';
			        for (int i=0; i<cnt; i++) {
			            m_char[i+sx] = tmpChar[i]; 
			        }
			        sx+=cnt;

			        cnt=FloatToString(m_fSNRArray[2][nwriteCnt], tmpChar, 1); tmpChar[cnt++] = ',';
			        for (int i=0; i<cnt; i++) {
			            m_char[i+sx] = tmpChar[i]; 
			        }
			        sx+=cnt;

			        cnt=FloatToString(m_fRAIAveArray[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = ',';
			        for (int i=0; i<cnt; i++) {
			            m_char[i+sx] = tmpChar[i]; 
			        }
			        sx+=cnt;

			        cnt=FloatToString(m_fRAI75AveArray[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = ',';
			        for (int i=0; i<cnt; i++) {
			            m_char[i+sx] = tmpChar[i]; 
			        }
			        sx+=cnt;

			        cnt=FloatToString(m_fPW50AveArray[nwriteCnt], tmpChar, 2);
				}
				// This comma ends the last value formatted before it. With the license flag set
				// that is the PW50 average, and the CardiacAve comma was added at 471. Without the
				// flag it is CardiacAve itself. Moving either comma shifts every later column.
				tmpChar[cnt++] = ',';
	            for (int i=0; i<cnt; i++) {
	                m_char[i+sx] = tmpChar[i]; 
	            }
				sx+=cnt;

				cnt=FloatToString(m_fDelayTimeArray_Ave[3][nwriteCnt]*1000.0f, tmpChar, 1); tmpChar[cnt++] = ',';
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fDelayTimeSigmaArray[3][nwriteCnt]*1000.0f, tmpChar, 1); tmpChar[cnt++] = ',';
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fAPWVArray_Ave[3][nwriteCnt], tmpChar, 3); tmpChar[cnt++] = ',';
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fSNRArray[3][nwriteCnt], tmpChar, 1); tmpChar[cnt++] = ',';
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;
				

				cnt=FloatToString(m_fLFAve[nwriteCnt], tmpChar, 3); tmpChar[cnt++] = ',';
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fHFAve[nwriteCnt], tmpChar, 3); tmpChar[cnt++] = ',';
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fLF_HFAve[nwriteCnt], tmpChar, 3); tmpChar[cnt++] = ',';
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fBreathBPMAve[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = ',';
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fBreathEnvelopAve[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = ',';
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

		        cnt=FloatToString(m_fABAveArray[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = ',';
		        for (int i=0; i<cnt; i++) {
		            m_char[i+sx] = tmpChar[i]; 
		        }
				sx+=cnt;

		        cnt=FloatToString(m_fLLEAveArray[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = ',';
		        for (int i=0; i<cnt; i++) {
		            m_char[i+sx] = tmpChar[i]; 
		        }
				sx+=cnt;

		        // The last column ends with CR LF instead of a comma. tmpChar then holds the value
		        // plus two chars, and sx advances past the line end.
		        cnt=FloatToString(m_fRRAveArray[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = '\r'; tmpChar[cnt++] = '\n'; 
		        for (int i=0; i<cnt; i++) {
		            m_char[i+sx] = tmpChar[i]; 
		        }
				sx+=cnt;

				// flush the buffered rows on every fifth row
				if ((nwriteCnt % 5) == 0) {
					// The first flush happens after row 0 alone, then after rows 1-5, 6-10 and so
					// on, so m_char must hold five full rows plus one slot for the 0 stored at
					// m_char[sx]. That 0 is not passed to write, since only sx chars are written.
					m_char[sx]=0;
					out.write(m_char, 0, sx);
					sx=0;
					
					// This stays in 90..99 within the loop, and 100 is set only after close.
					// Integer math multiplies before dividing, so with 50 rows, row 25 gives 90 +
					// 250 / 50 = 95.
					int currentProgress = 90 + nwriteCnt * 10 / m_nNoOfData;
					if (null!=m_ProgressDlg) m_ProgressDlg.setProgress(currentProgress);
				}
				nwriteCnt++;

				// Cancel is checked after nwriteCnt is incremented, so the row just built counts
				// as processed and the tail write after the loop still outputs it.
				if (m_bSaveCancelFlg) break;
			}
			
			// write the rows still buffered after the last processed row
			if (((nwriteCnt - 1) % 5) != 0) {
	        	// After the loop nwriteCnt is one past the last row processed, so (nwriteCnt - 1)
	        	// is that row's index. Rows remain buffered only when that index was not a flush
	        	// point. With 12 rows, flushes come after rows 0, 5 and 10, and row 11 is written
	        	// here. With 11 rows, row 10 was already flushed and nothing is written.
	        	m_char[sx]=0;
				out.write(m_char, 0, sx);
			}

	        out.flush();
	        out.close();    		
	        // This is set only after the file is closed without an exception. If any exception
	        // occurs earlier, the name and the progress value keep their previous values.
	        m_CalcFileName = filename;
    	    if (null != m_ProgressDlg) m_ProgressDlg.setProgress(100);
	    }
	    catch(Exception e) {
	    }
	}


	/**
	 * Returns true only when storage is mounted read/write; a read-only mount sets bRet but not
	 * bRtn, so it returns false.
	 */
	public boolean IsExternalStrage()
	{
		String state = Environment.getExternalStorageState();

		boolean bRtn = false;
		boolean bRet = false;
		if( Environment.MEDIA_MOUNTED.equals( state ) )
		{
			bRet = true;
			bRtn = true;
		}
		else if( Environment.MEDIA_MOUNTED_READ_ONLY.equals( state ) )
		{
			bRet = true;
		}
		if( bRet && bRtn )
			return true;
		else
			return false;
	}
	/**
	 * Below Android Q, uses the shared "Smart Pulse Analyzer" folder if storage is writable; on Q
	 * and later it always uses the app-specific external files folder.
	 */
	public String GetSaveDir()
	{
		String str;
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ) {
			if (IsExternalStrage())
				str = Environment.getExternalStorageDirectory().getPath() + "/Smart Pulse Analyzer";
			else
				str = m_ma.getExternalFilesDir(null).getPath();
		}
		else str = m_ma.getExternalFilesDir(null).getPath();

		return str;

	}

	public void SaveRawData()
	{
		// Nothing is written when no samples have been recorded.
		if(m_nLastPos1 == 0) return;


		// The two-channel format is used only for m_nComKind 2 or 3 on tab 1 or 5; every other
		// case writes the single-channel analysis file.
		if((1 < m_ma.m_nComKind)&&(m_ma.m_nComKind < 4)&&((m_nTabIndex == 5)||(m_nTabIndex == 1))){
			SaveMultiRawData();
		}
		else {
			SaveRawDataSub();
		}
	}

	private void SaveMultiRawData(){
		// A loaded CSV is not rewritten; the raw file name just points back at it.
		if(m_bReadCSVFlg) {
			m_RawFileName = m_ReadCSVFileName;
			return;
		}
		SortMarker();
		String strSampleFileName="";
		strSampleFileName = GetDefaultName(7);
		strSampleFileName = m_ma.GetUserDir() + "/" + strSampleFileName;
		File exfile1;
		exfile1 = new File(strSampleFileName);
		// The default name holds a date folder ("yyyy-MM-dd/"), so the parent must exist before
		// the file is opened.
		exfile1.getParentFile().mkdirs();
		int lastposx = m_nLastPos1;
		try {
			boolean append_flg = false;
			FileOutputStream fos = new FileOutputStream(exfile1, append_flg);
			OutputStreamWriter osw = new OutputStreamWriter(fos, "SJIS");
			BufferedWriter bw = new BufferedWriter(osw);

			m_str = "AYAPMulti DATA File\r\n";
			bw.write( m_str );

			m_str = "Version,4\r\n";
			bw.write( m_str );

			// The header reads m_nGainLevel[0..1] and the rows read m_fRawData2[0..1], so both
			// need at least two channels.
			bw.write( m_str = String.format("Sampling Freq(Hz),%d\r\n", m_nSamplingRate));

			bw.write( m_str = String.format("Ch1 Gain Level,%d\r\n", m_nGainLevel[0]));
			bw.write( m_str = String.format("Ch2 Gain Level,%d\r\n", m_nGainLevel[1]));

			bw.write( m_str = String.format("Vascular length,%f\r\n", m_fLength));
			bw.write(m_str = String.format("Start Time,%d\r\n", m_lMeasStartTime));

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis( m_lMeasStartTime );
			int nSec = calendar.get(Calendar.SECOND);
			int nMin = calendar.get(Calendar.MINUTE);
			int nHour = calendar.get(Calendar.HOUR_OF_DAY);
			int nDay = calendar.get(Calendar.DAY_OF_MONTH);
			int nMonth = calendar.get(Calendar.MONTH)+1;
			int nYear = calendar.get(Calendar.YEAR);

			// Unpadded fields here, unlike the zero-padded GetDayTimeString used by the
			// single-channel file.
			bw.write( m_str = String.format("Start Day Time,%d,%d,%d,%d,%d,%d\r\n", nYear, nMonth, nDay, nHour, nMin, nSec));

			bw.write( m_str = String.format("Type of Sensor,%s\r\n", m_ma.m_SensorName));

			bw.write( m_str = String.format("No. Of Data,%d\r\n", lastposx));

			m_str = "Time(sec),Ch1,Ch2\r\n";
			bw.write( m_str );

			char[] chTemp=new char[256], chTemp2;
			char[] char_num=new char[32];
			int i,j,k,nNum,linelen,bodylen,progress;

			bodylen=0;
			for (i=0;i<lastposx;i++)
			{
				// Row layout is time with 4 decimals, then Ch1 and Ch2 with 2 decimals each,
				// CRLF-terminated.
				nNum = FloatToString(m_fDataTime[i], char_num, 4);
				for(k=0, j=0;k<nNum;k++, j++){
					chTemp[j] = char_num[k];
				}
				chTemp[j++] = ',';

				for(int ch=0;ch<2;ch++){
					nNum = FloatToString(m_fRawData2[ch][i], char_num, 2);
					for(k=0;k<nNum;k++, j++){
						chTemp[j] = char_num[k];
					}
					if(ch<1)chTemp[j++] = ',';
				}

				chTemp[j++] = '\r';
				chTemp[j++] = '\n';

				linelen = j;
				// m_char is a shared batch buffer and must hold more than 3000 chars plus one full
				// row and a terminator.
				chTemp2 = m_char;
				for(int m=0;m<linelen;m++) {
					chTemp2[m+bodylen] = chTemp[m];
				}
				bodylen += linelen;
				// write the buffered lines every 100 rows or once the buffer grows large
				if((i%100 == 0)||(3000 < bodylen)) {
					// The terminator sits past bodylen, so the write never outputs it.
					chTemp2[bodylen] = 0;
					bw.write(m_char, 0, bodylen);
					// Progress only reaches 90 here; for example, row 500 of 1000 reports 45.
					progress = 90 * i / lastposx;
					if(m_ProgressDlg != null) m_ProgressDlg.setProgress(progress);
					bodylen = 0;
				}
				// On cancel, the rows already buffered are still written and m_RawFileName is
				// still set.
				if( m_bSaveCancelFlg ) break;
			}

			if(bodylen > 0) {
				chTemp2 = m_char;
				chTemp2[bodylen] = 0;
				bw.write(m_char, 0, bodylen);
			}

			bw.flush();
			bw.close();

			m_RawFileName = strSampleFileName;

		} catch (Exception e) { }

	}

	private void SaveRawDataSub() {
		String strSampleFileName = "";
		if (m_bReadCSVFlg) {
			// In debug mode the loaded CSV name is replaced by "<name>-dubug-araw.csv", so the
			// source file is not overwritten.
			if (m_bMineDebugDataFlg)m_ReadCSVFileName = CutExtention(m_ReadCSVFileName) + "-dubug-araw.csv";
			strSampleFileName = m_ReadCSVFileName;
			m_RawFileName = strSampleFileName;
		} else {
			strSampleFileName = GetDefaultName(1);
			strSampleFileName = m_ma.GetUserDir()+"/"+strSampleFileName;
		}

		File exfile1;
		exfile1 = new File(strSampleFileName);
		exfile1.getParentFile().mkdirs();
		TimeToWavePos(m_fDspRawStart2);
		TimeToWavePos(m_fDspRawEnd2);
		int lastposx = m_nLastPos2;
		try {
			boolean append_flg = false;
			FileOutputStream fos = new FileOutputStream(exfile1, append_flg);
			OutputStreamWriter osw = new OutputStreamWriter(fos, "SJIS");
			BufferedWriter bw = new BufferedWriter(osw);

			m_str = "Smart Pulse Analyzer\r\n";
			bw.write(m_str);

			bw.write(m_str = String.format("Sampling Freq,%d\r\n", m_nSamplingRate));

			bw.write(m_str = GetSmoothingCondition());

			bw.write( m_str = String.format("Start Time,%d\r\n", m_lMeasStartTime));

			bw.write( m_str = String.format("Start Time,%s\r\n", GetDayTimeString()));

			if( m_ma.m_nComKind == 4) m_str = "Type of Sensor,Mine0\r\n";
			else if( m_ma.m_nComKind == 5) m_str = "Type of Sensor,Mine1\r\n";
			else m_str = String.format("Type of Sensor,%s\r\n",m_ma.m_SensorName);
			bw.write(m_str);

			bw.write( m_str = String.format("No. Of Data,%d\r\n", m_nLastPos));
			m_str = "";

			int ncomma;
			// the Mine0 sensor also writes its own raw data column
			int kind_cnt = m_ma.m_nComKind == 4? 5 : 4;
			int marker_idx = 0, marker_pos = -1;

			char[] chTemp=new char[256], chTemp2;
			char[] char_num=new char[32];
			char[] char_comment = new char[100];
			int i,j,k,nNum=0,linelen,bodylen,progress,comment_len,nMod;

			comment_len = 0;
			// The marker walk assumes m_Marker is in ascending nNo order; it advances only after
			// the current marker's row gets a non-empty comment.
			if(m_nNoOfMarker > 0) {
				marker_idx = 1;
				marker_pos = m_Marker[0].nNo;
				try {
					char[] cs = m_Marker[0].Comment.toCharArray();
					comment_len = cs.length;
					for(i=0;i<comment_len;i++){
						char_comment[i] = cs[i];
					}
				} catch(Exception ex){
					ex.printStackTrace();
				}
			}

			bodylen=0;
			nMod=0;
			for(i=0;i<lastposx;i++) {
				for(j=0, ncomma=0;ncomma<kind_cnt;ncomma++){
					if(ncomma == 0) {
						nNum = FloatToString(m_fRawData2[m_nCalcCh][i], char_num, 2);
					} else if (ncomma == 1){
						nNum = FloatToString(m_fDiffData1[m_nCalcCh][i], char_num, 2);
					}
					else if (ncomma == 2){
						nNum = FloatToString(m_fDiffData2[m_nCalcCh][i], char_num, 2);
					}
					else if (ncomma == 3){
						nNum = FloatToString(m_fRawIntegral[m_nCalcCh][i], char_num, 2);
					}
					else if (ncomma == 4){
						nNum = FloatToString(m_fMineRawData[i], char_num, 2);
					}

					for(k=0;k<nNum;k++, j++){
						chTemp[j] = char_num[k];
					}
					if(ncomma<(kind_cnt-1))chTemp[j++] = ',';
				}

				// append the marker comment on the marker's row, then load the next marker
				if(marker_pos == i && comment_len > 0) {
					chTemp[j++] = ',';
					for(k=0;k<comment_len;k++){
						chTemp[j++] = char_comment[k];
					}
					if(marker_idx < m_nNoOfMarker) {
						marker_pos = m_Marker[marker_idx].nNo;
						try {
							char[] cs = m_Marker[marker_idx].Comment.toCharArray();
							comment_len = cs.length;
							for (int ii = 0; ii < comment_len; ii++) {
								char_comment[ii] = cs[ii];
							}
						} catch(Exception ex){
							ex.printStackTrace();
						}

						marker_idx++;
					}
				}

				chTemp[j++] = '\r';
				chTemp[j++] = '\n';

				linelen = j;
				chTemp2 = m_char;
				for(int m=0;m<linelen;m++) {
					chTemp2[m+bodylen] = chTemp[m];
				}
				bodylen += linelen;
				nMod = i%100;
				if((nMod == 0)||(3000 < bodylen)) {
					chTemp2[bodylen] = 0;
					bw.write(m_char, 0, bodylen);
					progress = 90 * i / m_nLastPos;
					if(m_ProgressDlg != null) m_ProgressDlg.setProgress(progress);
					bodylen = 0;
				}
				if( m_bSaveCancelFlg ) break;
			}

			// The last partial batch is written unless the final row fell on a multiple of 100,
			// which already flushed it.
			if(nMod != 0) {
				chTemp2 = m_char;
				chTemp2[bodylen] = 0;
				bw.write(m_char, 0, bodylen);
			}

			bw.flush();
			bw.close();

			m_RawFileName = strSampleFileName;

		} catch (Exception e) {
		}
	}
	/**
	 * Writes digits into CharNum, adds a 0 terminator and returns the length without it. A
	 * positive nFractionPart zero-pads to that many digits; for example, 5 with 2 gives "05".
	 */
	public int IntToString(int nInputNum, char[] CharNum, int nFractionPart){
		int i, j, k, nNum1, nNum2;

		// Zero is written as "0" and returns 1.
		if(nInputNum == 0){
			CharNum[0] = '0';
			CharNum[1] = '\0';
			return 1;
		}

		i=j=0;

		if(nInputNum < 0){
			CharNum[j] = '-';
			j++;
			nInputNum *= -1;
		}

		// Leaves i at the index of the highest digit; for 345 the loop stops at 1000 and steps
		// back to 2.
		for(i=0;;i++){
			if(nInputNum >= (int)Math.pow(10, i)) continue;
			i--;
			break;
		}
		if(nFractionPart > 0) i = nFractionPart-1;
		for(k=i;k>=0;k--){
			nNum1 = (int)(Math.pow(10, k));
			nNum2 = nInputNum / nNum1;
			if(nNum2 == 0) CharNum[j] = '0';
			else if(nNum2 == 1) CharNum[j] = '1';
			else if(nNum2 == 2) CharNum[j] = '2';
			else if(nNum2 == 3) CharNum[j] = '3';
			else if(nNum2 == 4) CharNum[j] = '4';
			else if(nNum2 == 5) CharNum[j] = '5';
			else if(nNum2 == 6) CharNum[j] = '6';
			else if(nNum2 == 7) CharNum[j] = '7';
			else if(nNum2 == 8) CharNum[j] = '8';
			else {
				CharNum[j] = '9';
			}
			j++;
			nInputNum -= nNum2 * nNum1;
		}
		CharNum[j] = 0;
		return j;
	}
	/**
	 * The integer part is truncated and the fraction rounded to nPointNum digits; for example,
	 * -3.14159 with 2 gives "-3.14" and returns 5. nPointNum 0 writes no decimal point.
	 */
	public int FloatToString(float fInputNum, char[] CharNum, int nPointNum){
		int i, j, k, nNum1, nNum2;
		char[] temp=new char[10];

		fInputNum = CheckFloatValue(fInputNum);

		i=j=0;
		if(fInputNum < 0.0){
			CharNum[j] = '-';
			j++;
			fInputNum *= -1.0;
		}

		k = (int)(fInputNum);
		nNum1 = IntToString(k, temp, 0);
		for(i=0;i<nNum1;i++, j++){
			CharNum[j] = temp[i];
		}

		if(nPointNum == 0){
			CharNum[j] = 0;
			return j;
		}
		CharNum[j] = '.';
		j++;

		// The fraction is zero-padded through IntToString, so 2.05 becomes "2" + "." + "05".
		nNum2 = (int)((fInputNum - k) * (float)Math.pow(10.0, nPointNum) + 0.5f);
		nNum1 = IntToString(nNum2, temp, nPointNum);

		for(i=0;i<nNum1;i++, j++){
			CharNum[j] = temp[i];
		}

		CharNum[j] = 0;

		return j;
	}

	public String GetDayTimeString(){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis( m_lMeasStartTime );
		int nSec = calendar.get(Calendar.SECOND);
		int nMin = calendar.get(Calendar.MINUTE);
		int nHour = calendar.get(Calendar.HOUR_OF_DAY);
		int nDay = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, hence the +1.
		int nMonth = calendar.get(Calendar.MONTH)+1;

		return String.format("%d,%02d,%02d,%02d,%02d,%02d", calendar.get(Calendar.YEAR),nMonth, nDay, nHour, nMin, nSec);
	}

	/**
	 * Names are "yyyy-MM-dd/HH-mm-ss<suffix>", based on the measurement start time or, for a
	 * loaded CSV, its read time. An unknown nKind returns "".
	 */
	public String GetDefaultName(int nKind){
		Calendar calendar = Calendar.getInstance();
		if( m_bReadCSVFlg == false ) calendar.setTimeInMillis( m_lMeasStartTime );
		else calendar.setTimeInMillis( m_lReadCSVTime );

		int nSec = calendar.get(Calendar.SECOND);
		int nMin = calendar.get(Calendar.MINUTE);
		int nHour = calendar.get(Calendar.HOUR_OF_DAY);
		int nDay = calendar.get(Calendar.DAY_OF_MONTH);
		int nMonth = calendar.get(Calendar.MONTH)+1;
		int nYear = calendar.get(Calendar.YEAR);
		String str="";

		if( nKind == 1 ){

			if( m_nRawDataKind == 0)
				str = String.format("%d-%02d-%02d/%02d-%02d-%02d-araw.csv", nYear, nMonth, nDay, nHour, nMin, nSec);
			else str = String.format("%d-%02d-%02d/%02d-%02d-%02d-craw.csv", nYear, nMonth, nDay, nHour, nMin, nSec);
		}
		else if( nKind == 2 ){
			str = String.format("%d-%02d-%02d/%02d-%02d-%02d-calc.csv", nYear, nMonth, nDay, nHour, nMin, nSec);
		}
		else if( nKind == 3) str = String.format("%d-%02d-%02d/%02d-%02d-%02d-ana.png", nYear, nMonth, nDay, nHour, nMin, nSec);
		else if( nKind == 4) {
			str = String.format("%d-%02d-%02d/%02d-%02d-%02d-ana.csv", nYear, nMonth, nDay, nHour, nMin, nSec);
		}
		else if( nKind == 5) str = String.format("%d-%02d-%02d/%02d-%02d-%02d.csv", nYear, nMonth, nDay, nHour, nMin, nSec);
		else if( nKind == 6) str = String.format("%d-%02d-%02d/%02d-%02d-%02d.png", nYear, nMonth, nDay, nHour, nMin, nSec);
		else if( nKind == 7) str = String.format("%d-%02d-%02d/%02d-%02d-%02d-multi_raw.csv", nYear, nMonth, nDay, nHour, nMin, nSec);
		else if( nKind == 8) str = String.format("%d-%02d-%02d/%02d-%02d-%02d-ave.csv", nYear, nMonth, nDay, nHour, nMin, nSec);
		else if( nKind == 9) str = String.format("%d-%02d-%02d/%02d-%02d-%02d-psycho.png", nYear, nMonth, nDay, nHour, nMin, nSec);
		else if( nKind == 10) str = String.format("%d-%02d-%02d/%02d-%02d-%02d-BR_FFT.csv", nYear, nMonth, nDay, nHour, nMin, nSec);
		else if( nKind == 11) str = String.format("%d-%02d-%02d/%02d-%02d-%02d-BR_FFT.png", nYear, nMonth, nDay, nHour, nMin, nSec);
		else if( nKind == 12) str = String.format("%d-%02d-%02d/%02d-%02d-%02d-BR_FFT3.csv", nYear, nMonth, nDay, nHour, nMin, nSec);

		return str;
	}
	public void SetInitWaveDspRange() {
		// At least two samples are needed to take an end time.
		if(m_nLastPos2 < 2) return;
		m_nRawDataRange = m_nRawDataRange2;
		m_fDspRawEnd = m_fDataTime[(m_nLastPos2-1)];
		m_fDspRawStart = m_fDspRawEnd - m_nRawDataRange;

		// The second range ends 2 seconds before the last sample.
		m_fDspRawEnd2 = m_fDataTime[(m_nLastPos2-1)] - 2.0f;
		m_fDspRawStart2 = m_fDspRawEnd2 - m_nRawDataRange3;

		CheckWaveDspRange();

		// This runs after CheckWaveDspRange, so the full 0-to-end range set here is not passed
		// through that check.
		if( m_nLastPos2 > 10 ) {
			m_fDspRawStart = 0;
			m_fDspRawEnd = m_fDataTime[(m_nLastPos2-1)];
			m_fDspRawData = m_fDspRawEnd - m_fDspRawStart;
			m_nRawDataRange = (int) m_fDspRawData;
		}
	}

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


    /**
     * Fills m_fBreathFFT[nFlg] for one channel: nFlg 0 is a 512-point FFT over data from 5 s after
     * measurement start to the end; any other value is a 256-point FFT over 5 s to 185 s. It also
     * sets the calc-point count, scale factor and PSD constant used with that spectrum.
     */
    void SetBreathRateFFTData(int nFlg)
    {
        int	nEndPos = m_nNoOfData, nFFTOffset, nFFTLength;

        int nWinFunc;
        float	fWinGain, fSF;
        m_nNoOfBreathFFTPoint[nFlg] = 0;
        // the window function selects both the FFT mode and the PSD scale
        if ( m_nWindowFunc == 0 ) {
            nWinFunc = CalcFFT.HANNING;
            fWinGain = 1.5F;
        }else {
            nWinFunc = CalcFFT.BOX;
            fWinGain = 1.0F;
        }
        int nFFTPoint0,nFFTPoint1;
        if(nFlg==0){	nFFTPoint0 =  512; nFFTPoint1 =  512;}
        else{		nFFTPoint0 =  256; nFFTPoint1 =  256;}

        nFFTOffset = TimeToPos(m_lMeasStartTime + 5000, true);
        nFFTLength = m_nNoOfData - nFFTOffset;
        if(nFlg==0) {
            // 32 or fewer samples leave the FFT size at 0 and return early; the spectrum count has
            // already been reset to 0.
            if ( 32 >= nFFTLength ){
                m_nBreathFFTPoint[nFlg] = 0;
                return;
            }
            m_nBreathFFTPoint[nFlg] = nFFTPoint0;
        }else {
            nEndPos = TimeToPos(m_lMeasStartTime + 185000, true);
            nFFTLength =     nEndPos - nFFTOffset;
            if( 32 >= nFFTLength ){
                m_nBreathFFTPoint[nFlg] = 0;
                return;
            }
            m_nBreathFFTPoint[nFlg] = nFFTPoint1;
        }
        // Half the span, so the test below compares the FFT size with the whole span (odd spans
        // round down) and the window can be centred. Example: offset 100, span 700 gives 350, so a
        // 512 window starts at 350 - 256 + 100 = 194 and ends at 706.
        nFFTLength /= 2;
        int ii,i;
        int nStartPoint, nEndPoint;

        m_fBreathRateSF[nFlg] = 1;
        int nHalfPoint = m_nBreathFFTPoint[nFlg] / 2;
        if ( m_nBreathFFTPoint[nFlg] <= 2*nFFTLength ) {
            // enough data: take a window of FFT size centred in the available range
            nStartPoint = nFFTLength - nHalfPoint;
            nStartPoint += nFFTOffset ;
            nEndPoint = nStartPoint + m_nBreathFFTPoint[nFlg];
            // Shift the window back so it never reads past the last sample.
            if ( m_nNoOfData < nEndPoint ){
                nStartPoint = m_nNoOfData - m_nBreathFFTPoint[nFlg];
                nEndPoint = m_nNoOfData;
            }
            m_nBreathRateCalcPoint[nFlg] = m_nBreathFFTPoint[nFlg];
            ii = 0;
            for ( i=nStartPoint; i<nEndPoint; i++ ) {
                m_fBreathFFTDummy2[nFlg][ii] = m_fRRArray[i] ;
                m_fBreathFFTDummy3[nFlg][ii] = m_fRRRArray[i] ;
                ++ii;
            }

            fSF = CalcAverage( ii, m_fBreathFFTDummy3[nFlg] );
            // The scale factor is 1000 over the window's mean of m_fRRRArray (a mean of 250 gives
            // 4). It stays 1 when the mean is 0.
            if ( fSF != 0 ) m_fBreathRateSF[nFlg] = 1000 / fSF ;
            CalcSplineCorrect( m_nBreathFFTPoint[nFlg], nStartPoint, m_fBreathFFTDummy3[nFlg], m_fBreathFFTDummy4[nFlg], fSF );
            for ( i=0; i<m_nBreathFFTPoint[nFlg]; i++ ) {
                m_fBreathFFTDummy[nFlg][i] = m_fBreathFFTDummy4[nFlg][i];
            }
            OffsetCorrect( m_nBreathFFTPoint[nFlg], m_fBreathFFTDummy[nFlg], true );
            for ( i=0; i<m_nBreathFFTPoint[nFlg]; i++ ) {
                m_fBreathFFT[nFlg][i] = m_fBreathFFTDummy[nFlg][i];
            }
            m_nNoOfBreathFFTPoint[nFlg] = m_fft.CalcFFTExe(m_fBreathFFT[nFlg] ,m_nBreathFFTPoint[nFlg],nWinFunc,0,1,true);
        }else {
            // too few data: zero-pad and place the apodized data in the middle of the buffer
            for ( i=0; i<m_nBreathFFTPoint[nFlg]; i++ ) {
                m_fBreathFFT[nFlg][i] = 0;
            }

            m_nBreathRateCalcPoint[nFlg] = m_nNoOfData - nFFTOffset ;
            nStartPoint = nFFTOffset;
            nEndPoint = nEndPos;
            ii = 0;
            for ( i=nStartPoint; i<nEndPoint; i++ ) {
                m_fBreathFFTDummy2[nFlg][ii] = m_fRRArray[i];
                m_fBreathFFTDummy3[nFlg][ii] = m_fRRRArray[i];
                ++ii;
            }
            fSF = CalcAverage( ii, m_fBreathFFTDummy3[nFlg] );
            if ( fSF != 0 ) m_fBreathRateSF[nFlg] = 1000 / fSF ;
            CalcSplineCorrect( ii, nStartPoint, m_fBreathFFTDummy3[nFlg], m_fBreathFFTDummy4[nFlg], fSF );
            for ( i=0; i<ii; i++ ) {
                m_fBreathFFTDummy[nFlg][i] = m_fBreathFFTDummy4[nFlg][i];
            }
            OffsetCorrect( ii, m_fBreathFFTDummy[nFlg], true );

            // Trim to an even count so the data sits symmetrically in the zero-padded buffer.
            // Example: 512 points and 301 samples give 300, placed at 106..405.
            if ( (ii%2) == 1 ) --ii;
            m_nBreathRateCalcPoint[nFlg] = ii;
            nHalfPoint = nHalfPoint - ii/2;
            m_fft.Apodization( m_fBreathFFTDummy[nFlg], ii, CalcFFT.HANNING );
            int k = 0;
            for ( i=nHalfPoint; i<nHalfPoint+ii; i++ ) {
                m_fBreathFFT[nFlg][i] = m_fBreathFFTDummy[nFlg][k];
                ++k;
            }
            for ( i=0; i<m_nBreathFFTPoint[nFlg]; i++ ) {
                m_fBreathFFTDummy[nFlg][i] = m_fBreathFFT[nFlg][i];
            }
            m_nNoOfBreathFFTPoint[nFlg] = m_fft.CalcFFTExe(m_fBreathFFT[nFlg] ,m_nBreathFFTPoint[nFlg],nWinFunc,0,1,false);
        }
        double dSF = m_nBreathFFTPoint[nFlg];
        dSF = dSF == 0 ? 512 : dSF;
        // Normalise the PSD by the squared fraction of the FFT filled with real data. Example: 300
        // of 512 gives 0.343; with fWinGain 1.5 and a scale of 4, the constant is 0.375 / 0.343,
        // about 1.09.
        double dSF2 = m_nBreathRateCalcPoint[nFlg] / dSF;
        float fPSDConst2 = (float)Math.pow(dSF2, 2.0);
        m_fPSDConst[nFlg] = fWinGain/m_fBreathRateSF[nFlg];
        m_fPSDConst[nFlg] = m_fPSDConst[nFlg] / fPSDConst2;
    }

    float CalcAverage( int nNoOfData, float fArray[]){
        float fData=0;
        for ( int i=0; i<nNoOfData; i++ ) fData += fArray[i];
        if ( nNoOfData > 0 ){
            fData = fData / nNoOfData ;
        }
        return( fData );
    }

    void RemoveArrhythmiaData( int nNoOfData, float f1[], float f2[] ) {
        if ( nNoOfData == 0 ) return;
        int i;
        float fData=0;
        for ( i=0; i<nNoOfData; i++) {
            fData += f1[i];
        }
        fData /= nNoOfData;
        // A zero mean leaves f2 and the flags untouched.
        if ( fData == 0 ) return;
        float fd;
        for ( i=0; i<nNoOfData; i++ ) {
            // deviation from the average in percent
            fd = Math.abs(f1[i]-fData) *100/fData;
            if ( m_fArrhythmiaLevel < fd ){
                if ( i == 0 ) f2[i] = f1[i+1];
                else f2[i] = f2[i-1];
                m_bArrhythmiaFlg3[i] = true;
            }else {
                f2[i] = f1[i];
                m_bArrhythmiaFlg3[i] = false;
            }
        }

        for ( i=0; i<nNoOfData; i++ ) {
            fData = f2[i];
        }
    }

    public boolean SelectBestSNR() {
        for(int i=0;i<m_nNoOfData;i++){
            m_bSelectFlg[i] = false;
        }
        for(int i=0;i<m_nNoOfSelectPeak;i++){
            int nIndex=-1;
            // Greedy pick of the m_nNoOfSelectPeak highest m_fAISNR entries; ties keep the lower
            // index. When no unselected candidate is left, nothing more is marked.
            float fTmp=-10000000000.f;
            for(int j=0;j<m_nNoOfData-1;j++){
                if(m_bSelectFlg[j])	continue;
                if(fTmp < m_fAISNR[j]){
                    fTmp = m_fAISNR[j];
                    nIndex = j;
                }
            }
            if(nIndex >= 0)	m_bSelectFlg[nIndex] = true;
        }
        return true;
    }
    void CalcSplineCorrect( int nNoOfData, int offset, float f1[], float f2[], float fSF ) {
        if ( m_bFFTSplineCorrectFlg != true ) {
            for ( int i=0; i<nNoOfData; i++ ) {
                f2[i] = f1[i];
            }
        }else {
            float fX[] = new float[nNoOfData];
            float fY[] = new float[nNoOfData];
            int nCount = 0;

            // build the spline only from points not flagged as arrhythmia
            for ( int k=0; k<nNoOfData; k++ ) {
                if ( m_bArrhythmiaFlg3[k] != true ) {
                    // Spline x values are times relative to m_lTime[0]; the spline is then
                    // resampled at steps of fSF.
                    fX[nCount] = m_lTime[k + offset] - m_lTime[0];
                    fY[nCount] = f1[k];
                    ++nCount;
                }
            }
            m_spline.SetSplineTable( nCount, fX, fY );
            for ( int i=0; i<nNoOfData; i++ ) {
                f2[i] = m_spline.GetSpline( i*fSF );
            }
            // Pin the first output sample to the raw input.
            f2[0] = f1[0];
        }
    }


	public void CalcDelayTimeAve(boolean AllData)
	{
		float	Val,Sigma;
		int i,j;
		int		nNoOfPWV;
		int		Leng;
		int		n;
		int		nbufStart, nbufEnd;
		float	Sum;
		float fSigma;


		nNoOfPWV	= m_nNoOfData-1;
		nbufStart=0;
		nbufEnd = nNoOfPWV;

		Leng = nbufEnd - nbufStart + 1;
		if( Leng <= 0 )
			return;

		for( j = 0; j < m_nKindOfPWV;j++ )
		{
			n = 0;
			float SumSigma = 0.0f;

			for( i = 0; i <= nNoOfPWV; i++  )
				if( AllData || m_bSelectFlg[ i ] )
				{
					SumSigma += m_fDelayTimeSigmaArray[ j ][ i ];
					n++;
				}
			if( n > 0 ){
				SumSigma /= n;
				fSigma = SumSigma * m_fErrorLevel;
			}
			else{
				// With no sigma samples the band is 1000 wide, so nearly every delay passes the
				// test below.
				fSigma = 1000.0f;
				SumSigma = 0.0f;
			}


			n = 0;
			Sum = 0.0f;

			for( i = 0; i <= nNoOfPWV; i++ )
			{
				if( 0.0f < m_fDelayTimeArray[ j ][ i ]  )
					if( AllData || m_bSelectFlg[ i ] )
					{
						Sum += m_fDelayTimeArray[ j ][ i ];
						n++;
					}
			}
			if( n > 0 )
				m_fDelayTimeAllAve[ j ] = Sum / n;
			else
				m_fDelayTimeAllAve[ j ] = 0.0f;

			n = 0;
			Sum = 0.0f;
			for( i = 0; i <= nNoOfPWV; i++  )
			{
				// Keeps only delays within the mean sigma times m_fErrorLevel of the mean.
				if( Math.abs( m_fDelayTimeArray[j][i] - m_fDelayTimeAllAve[ j ] ) < fSigma )
					if( AllData || m_bSelectFlg[ i ] )
					{
						Sum += m_fDelayTimeArray[ j ][ i ];
						n++;
					}
			}
			if( n > 0 )
				Sum /= n;
			else
			{
				Sum = 0.0f;
			}
			Val = Sum;
			Sigma = SumSigma;

			m_fDelayTime_Tab2[ j ] = m_fDelayTime[ j ] = Val;
			// Overwritten for each kind, so it ends holding the last kind's delay.
			m_PWVObj.m_fPWVPitch = Val;
			m_fDelayTimeSigma_Tab2[ j ] = m_fDelayTimeSigma[ j ] = Sigma;
			float	fLeng;
			// Kinds 0 to 2 use twice m_fDistance.
			if( j == 0 || j == 1 || j == 2 )
				fLeng = m_fDistance*2;
			else
				fLeng = m_fDistance;
			if( 0.0f < m_fDelayTime[ j ] )
			{
				if( j == 3 )
				{
					// Example: m_fLength 1500 and delay 0.25 give 1500/0.25/1000 = 6.0.
					m_fAPWV_Tab2[ j ] = m_fAPWV[ j ] = m_fLength / m_fDelayTime[ j ]/1000.0f;
				}
				else
				{
					// Example: fLeng 50 and delay 0.1 give 0.01*50/0.1 = 5.0.
					m_fAPWV_Tab2[ j ] = m_fAPWV[ j ] = (float)( 0.01*fLeng / m_fDelayTime[ j ] );
				}
			}
			else
				m_fAPWV_Tab2[ j ] = m_fAPWV[ j ] = 0.0f;

			n = 0;
			Sum = 0.0f;
			for( i = 0; i <= nNoOfPWV; i++ )
			{
				if( m_fSNRArray[j][i] != 0.0f )
					if( AllData || m_bSelectFlg[ i ] )
					{
						Sum += m_fSNRArray[ j ][ i ];
						n++;
					}
			}
			if( n > 0 )
				m_fSNR_Tab2[ j ] = m_fSNR[ j ] = Sum / n;
			else
				m_fSNR_Tab2[ j ] = m_fSNR[ j ] = 0.0f;

		}//End of for all PWV

		for( i = 0; i <= nNoOfPWV; i++ )
		{
			m_fAISNR[ i ] = 0.0f;
		}
		// Each of the three series adds a dB score per beat. A value of 10 against a mean of 9
		// adds 20*log10(10/1) = 20; a value equal to the mean adds 30.
		for( i = 0; i < 3; i++ )
		{
			float[] ValArray;
			if( i == 0 )
				ValArray = m_fAI;
			else if( i == 1 )
				ValArray = m_fB_A;
			else
				ValArray = m_fPulseRate;


			Sum = 0.0f;
			for( j = 0; j <= nNoOfPWV; j++ )
			{
				Sum += ValArray[ j ];
			}
			Sum /= Leng;
			for( j = 0; j <= nNoOfPWV; j++ )
			{
				float Val2 = Math.abs( Sum - ValArray[ j ] );
				if( 0.0f < Val2 )
				{
					double Val3 = Math.abs( ValArray[ j ] / Val2 );
					if( 0.0 < Val3 )
						m_fAISNR[ j ] += (float)( 20.0f * Math.log10( Val3 ) );
					else
						m_fAISNR[ j ] += 30.0f;
				}
				else
				{
					m_fAISNR[ j ] += 30.0f;
				}
				// When m_nComKind is 2 or 3, a beat with a zero kind-3 delay ends with a score of
				// 0, since the reset follows every addition.
				if( 1 < m_ma.m_nComKind && m_ma.m_nComKind < 4 )
				{
					if( m_fDelayTimeArray[ 3 ][ j ] == 0.0f )
						m_fAISNR[ j ] = 0.0f;
				}
			}
		}
		// In-place 1-2-1 smoothing, so each point uses its already smoothed left neighbour; both
		// end points stay unchanged. Example: 10, 20, 30 gives 20 in the middle.
		for( j = 1; j <= nNoOfPWV - 1; j++ )
		{
			m_fAISNR[ j ] = ( m_fAISNR[ j - 1 ] + m_fAISNR[ j ] * 2 + m_fAISNR[ j + 1 ] ) / 4;
		}

		//----- Calc Envelop Ave
		Sum = 0.0f;
		n = 0;
		for( j = 0; j <= nNoOfPWV; j++ )
		{
			if( AllData || m_bSelectFlg[ j ] )
			{
				Sum += m_fEnvelop[ j ];
				n++;
			}
		}
		if( n > 0 )
			m_fEnvelop_Tab2 = Sum / n;
		else
			m_fEnvelop_Tab2 = 0.0f;
		//=====================
		//----- Calc Envelop SNR Ave
		Sum = 0.0f;
		n = 0;
		for( j = 0; j <= nNoOfPWV; j++ )
		{
			if( AllData || m_bSelectFlg[ j ] )
			{
				Sum += m_fEnvelopSNRArray[ j ];
				n++;
			}
		}
		if( n > 0 )
			m_fEnvelopSNR_Tab2 = Sum / n;
		else
			m_fEnvelopSNR_Tab2 = 0.0f;
		//=====================
		//----- Calc m_fLF Ave
		Sum = 0.0f;
		n = 0;
		for( j = 0; j <= nNoOfPWV; j++ )
		{
			if( AllData || m_bSelectFlg[ j ] )
			if( m_fLF[ j ] != 0.0f )
			{
				Sum += m_fLF[ j ];
				n++;
			}
		}
		if( n > 0 )
			m_fLF_Tab2 = Sum / n;
		else
			m_fLF_Tab2 = 0.0f;
		//=====================

		//----- Calc m_fHF Ave
		Sum = 0.0f;
		n = 0;
		for( j = 0; j <= nNoOfPWV; j++ )
		{
			if( AllData || m_bSelectFlg[ j ] )
			if( m_fHF[ j ] != 0.0f )
			{
				Sum += m_fHF[ j ];
				n++;
			}
		}
		if( n > 0 )
			m_fHF_Tab2 = Sum / n;
		else
			m_fHF_Tab2 = 0.0f;
		//=====================
		//----- Calc m_fLF/m_fHF Ave
		Sum = 0.0f;
		n = 0;
		for( j = 0; j <= nNoOfPWV; j++ )
		{
			if( AllData || m_bSelectFlg[ j ] )
			if( m_fLF_HF[ j ] != 0.0f )
			{
				Sum += m_fLF_HF[ j ];
				n++;
			}
		}
		if( n > 0 )
			m_fLF_HF_Tab2 = Sum / n;
		else
			m_fLF_HF_Tab2 = 0.0f;
		//=====================

		//----- Calc RAI Ave
		Sum = 0.0f;
		n = 0;
		for( j = 0,n=0; j <= nNoOfPWV; j++ )
		{
			if( AllData || m_bSelectFlg[ j ] )
			if( m_fRAIArray[ j ] != 0.0f )
			{
				Sum += m_fRAIArray[ j ];
				n++;
			}
		}
		// Two passes: the mean of the nonzero values, then a mean of those within the standard
		// deviation times m_fErrorLevel. If no RAI is nonzero, m_fRAIAllAve and m_fRAISigma keep
		// their previous values.
		if( n > 0 )
		{
			m_fRAIAllAve = Sum / n;
			fSigma = 0.0f;
			n = 0;
			for( j = 0,n=0; j <= nNoOfPWV; j++ )
			{
				if( AllData || m_bSelectFlg[ j ] )
				if( m_fRAIArray[ j ] != 0.0f )
				{
					fSigma += (m_fRAIArray[j]-m_fRAIAllAve)*(m_fRAIArray[j]-m_fRAIAllAve);
					n++;
				}
			}
			fSigma /= n;
			m_fRAISigma = (float)Math.sqrt( fSigma );
			fSigma = m_fRAISigma * m_fErrorLevel;
			n = 0;
			Sum = 0.0f;
			for( j = 0; j <= nNoOfPWV; j++ )
			{
				if( AllData || m_bSelectFlg[ j ] )
				if( m_fRAIArray[ j ] != 0.0f )
				if( Math.abs( m_fRAIArray[ j ] - m_fRAIAllAve ) < fSigma )
				{
					Sum += m_fRAIArray[ j ];
					n++;
				}
			}
		}
		if( n > 0 )
			m_fRAITab2 = Sum / n;
		else
			m_fRAITab2 = 0.0f;
		//=====================

		//----- Calc m_fRAI75 Ave
		Sum = 0.0f;
		n = 0;
		for( j = 0; j <= nNoOfPWV; j++ )
		{
			if( AllData || m_bSelectFlg[ j ] )
			if( m_fRAI75Array[ j ] != 0.0f )
			{
				Sum += m_fRAI75Array[ j ];
				n++;
			}
		}
		if( n > 0 )
		{
			m_fRAI75AllAve = Sum / n;
			fSigma = 0.0f;
			n = 0;
			for( j = 0; j <= nNoOfPWV; j++ )
			{
				if( AllData || m_bSelectFlg[ j ] )
				if( m_fRAI75Array[ j ] != 0.0f )
				{
					fSigma += (m_fRAI75Array[j]-m_fRAI75AllAve)*(m_fRAI75Array[j]-m_fRAI75AllAve);
					n++;
				}
			}

			fSigma /= n;
			m_fRAI75Sigma = (float)Math.sqrt( fSigma );
			fSigma = m_fRAI75Sigma * m_fErrorLevel;
			n = 0;
			Sum = 0.0f;
			for( j = 0; j <= nNoOfPWV; j++ )
			{
				if( AllData || m_bSelectFlg[ j ] )
				if( m_fRAI75Array[ j ] != 0.0f )
				if( Math.abs( m_fRAI75Array[ j ] - m_fRAI75AllAve ) < fSigma )
				{
					Sum += m_fRAI75Array[ j ];
					n++;
				}
			}
		}
		if( n > 0 )
			m_fRAI75Tab2 = Sum / n;
		else
			m_fRAI75Tab2 = 0.0f;
		//=====================

		//----- Calc m_fPW50 Ave
		Sum = 0.0f;
		n = 0;
		for( j = 0; j <= nNoOfPWV; j++ )
		{
			if( AllData || m_bSelectFlg[ j ] )
			if( m_fPW50Array[ j ] != 0.0f )
			{
				Sum += m_fPW50Array[ j ];
				n++;
			}
		}
		if( n > 0 )
		{
			m_fPW50Tab2 = Sum / n;
		}
		else
		{
			m_fPW50Tab2 = 0.0f;
		}
		//=====================

		//----- Calc m_fRawAmp Ave
		n = 0;
		Sum = 0.0f;
		for( j = 0; j <= nNoOfPWV; j++ )
		{
			if( AllData || m_bSelectFlg[ j ] )
			if( m_fRawAmpArray[ j ] != 0.0f )
			{
				Sum += m_fRawAmpArray[ j ];
				n++;
			}
		}
		if( n > 0 )
			m_fRawAmpTab2 = Sum / n;
		else
			m_fRawAmpTab2 = 0.0f;
		//=====================

		//----- Calc m_fPulseRateAve2
		n = 0;
		Sum = 0.0f;
		for( j = 0; j <= nNoOfPWV; j++ )
		{
			if( AllData || m_bSelectFlg[ j ] )
			if( m_fPulseRate[ j ] != 0.0f )
			{
				Sum += m_fPulseRate[ j ];
				n++;
			}
		}
		if( n > 0 )
			m_fPulseRateAve2 = Sum / n;
		else
			m_fPulseRateAve2 = 0.0f;
		//=====================

	}

	public int SearchPrevAPeak( int Point, float[] fWave )
	{
		int i;
		int	nMaxPoint;
		int	nLengFrom;
		float fMax;

		// The search stops once it is more than 1/20 s of samples (50 at 1000 Hz) before the
		// running maximum without finding a new one; <= moves ties to the earlier index.
		nLengFrom = m_nSamplingRate/20;
		nMaxPoint = Point;
		fMax=fWave[Point];

		for( i = Point; i >= 0; i-- )
		{
			if( fMax <= fWave[ i ] )
			{
				fMax = fWave[ i ];
				nMaxPoint = i;
			}
			else
				if( (i+nLengFrom) < nMaxPoint )
					break;
		}
		return nMaxPoint;
	}


	//	Averages the summed analysis waves over nCount
	public boolean CalcAnalyzeAveWave(int nCount)
	{
		int i;

		if( nCount != 0 )
		{
			for( i = 0; i < m_nNoOfAnalyze; i++ )
			{
				m_fAnalyzeWave[i] = m_fAnalyzeSumWave[i]/ (float) nCount;
				m_fAnalyzeWaveDiff2[i] = m_fAnalyzeSumWaveDiff2[i]/(float) nCount;
				m_fAnalyzeWaveDiff3[i] = m_fAnalyzeSumWaveDiff3[i]/(float) nCount;
				m_fAnalyzeWaveRaw[i] = m_fAnalyzeSumWaveRaw[i]/(float) nCount;
				// 2048 is subtracted after averaging, not from each summed sample.
				m_fAnalyzeWaveRaw[i] -= 2048.0f;
				m_fAnalyzeWaveInte[i] = m_fAnalyzeSumWaveInte[i]/(float) nCount;

			}
			// Every successful call shortens m_nNoOfAnalyze by one; the averaging loop above used
			// the full length, while the offset correction, rotation and display arrays below all
			// use the shortened one.
			m_nNoOfAnalyze--;
			// Order matters: the rotation must come before the display arrays are filled, and
			// CalcRAIPos comes last because it reads those display arrays.
			OffsetCorrect( m_nNoOfAnalyze, m_fAnalyzeWaveInte, true );
			ChangeStartPoint();
			SetDspAnalyzeArray( 0 );
			SetDspAnalyzeArray( 1 );
			SetDspAnalyzeArray( 2 );
			SetDspAnalyzeArray( 3 );
			SetDspAnalyzeArray( 4 );
			SearchABCDEF();
			CalcRAIPos();
		}
		else
		{
			// nCount 0 leaves every array untouched and returns false.
			m_ma.MessageBox(m_ma.getString(R.string.Cannot_found_A_Peak));
			return false;
		}
		return true;
	}
	public void CalcRAIPos()
	{

		try
		{
			// Index 2 must already hold the value from CalcDelayTimeAve, so that array needs at
			// least three entries.
			m_PWVObj.m_fDelayTime = m_fDelayTime_Tab2[ 2 ];	// Set DelayTime
			// The window passed to PWVCalc starts at m_nMarginAnalyzeWave and spans the shortened
			// m_nNoOfAnalyze, so this must run after CalcAnalyzeAveWave has decremented it.
			int Ret = m_PWVObj.PWVCalc( m_nMarginAnalyzeWave, m_nMarginAnalyzeWave + m_nNoOfAnalyze, m_fDspAnalyzeWaveRaw,
										m_fDspAnalyzeWave, m_fDspAnalyzeWaveDiff2, m_fDspAnalyzeWaveDiff3,
										m_fDspAnalyzeWaveInte, m_nDspNoOfAnalyze, m_nSamplingRate, 0.0f,
										m_fPulseRateVal_Tab2, m_fMineRawData );
			// Only a return of 1 copies the peak results; otherwise the previous values stay.
			if( Ret != 1 )
				return;

			m_fP1PeakTop = m_PWVObj.m_fP1PeakTop;
			m_fP2PeakTop = m_PWVObj.m_fP2PeakTop;
			m_fP1Base = m_PWVObj.m_fP1Base;
			m_fP2Base = m_PWVObj.m_fP2Base;
			m_fP1Pos = m_PWVObj.m_fP1Pos;
			m_fP2Pos = m_PWVObj.m_fP2Pos;
			m_fReflectionPos = m_PWVObj.m_fReflectionPos;
			// Rounds to the nearest sample, e.g. 41.6 becomes 42; an out-of-range index leaves
			// m_fReflectionInte unchanged.
			int nRAIPos = (int)(m_fReflectionPos+0.5);
			try
			{
				m_fReflectionInte = m_fDspAnalyzeWaveInte[nRAIPos];
			}
			catch(Exception e0)
			{

			}

		}
		catch(Exception e)
		{
		}
	}
	//	Rotates the analysis waves so that they start at the maximum of m_fAnalyzeWave
	public void ChangeStartPoint()
	{
		int i, j;

		j = m_nNoOfAnalyze-1;
		int MaxP = 0;
		float Max = -1.0E+10f;
		// Index 0 is never examined. Scanning downward with a strict compare keeps the highest
		// index among equal maxima.
		while( j > 0 )
		{
			if( Max < m_fAnalyzeWave[ j ] )
			{
				Max = m_fAnalyzeWave[ j ];
				MaxP = j;
			}
			j--;
		}

		int Total = m_nNoOfAnalyze;
		// Copies are taken first because the rotation writes back into the same arrays. With
		// length 5 and MaxP 2 the new order is 2, 3, 4, 0, 1.
		float Org[] = new float[Total];
		float Org2[] = new float[Total];
		float Org3[] = new float[Total];
		float Org4[] = new float[Total];
		float OrgI[] = new float[Total];
		for( i = 0; i < m_nNoOfAnalyze; i++ )
		{
			Org[i] = m_fAnalyzeWave[i];
			Org2[i] = m_fAnalyzeWaveDiff2[i];
			Org3[i] = m_fAnalyzeWaveDiff3[i];
			Org4[i] = m_fAnalyzeWaveRaw[i];
			OrgI[i] = m_fAnalyzeWaveInte[i];
		}

		j = 0;
		for( i = MaxP; i < m_nNoOfAnalyze; i++ )
		{
			m_fAnalyzeWave[j] = Org[i];
			m_fAnalyzeWaveDiff2[j] = Org2[i];
			m_fAnalyzeWaveDiff3[j] = Org3[i];
			m_fAnalyzeWaveRaw[j] = Org4[i];
			m_fAnalyzeWaveInte[j] = OrgI[i];
			j++;
		}
		for( i = 0; i < MaxP; i++ )
		{
			m_fAnalyzeWave[j] = Org[i];
			m_fAnalyzeWaveDiff2[j] = Org2[i];
			m_fAnalyzeWaveDiff3[j] = Org3[i];
			m_fAnalyzeWaveRaw[j] = Org4[i];
			m_fAnalyzeWaveInte[j] = OrgI[i];
			j++;
		}
	}

	/*
	 * Draws the analysis screen: the averaged pulse waveform and its derivative, raw and integral
	 * traces, with an optional table, and keeps the buffers the averaging fills.
	 */


    //周期が許容範囲内なら波形を加算平均用バッファに加える
    public boolean AddSumBuff(int nPosS,int nPosE,float fIdealPeriod,int ncount ) {
        int i, nOrg;
        double x;
        float fPeriod;

        // The period is in samples. A beat whose length differs from the ideal by more than
        // m_fArrhythmiaLevel percent is flagged for beat ncount and left out of the sums. For
        // example, ideal 100 and period 112 is 12%, so it is rejected at level 10.
        fPeriod = ( nPosE - nPosS ) ;
        //理想周期との差が許容範囲を超えたら処理をスキップ
        if( m_fArrhythmiaLevel < Math.abs( fPeriod - fIdealPeriod ) * 100.0f / fIdealPeriod )
        {
            //不整脈フラグを立てる
            m_bArrhythmiaFlg1[ncount]=true;
            return false;
        }

        // This stretches or squeezes the beat onto round(fIdealPeriod) points. With period 120 and
        // ideal 101, x is 1.2 and i=100 reads nPosS+120, which is nPosE. The source arrays must
        // therefore hold index nPosE, and the sum buffers at least round(fIdealPeriod) entries.
        x=(double)fPeriod/( fIdealPeriod-1 );

        //=======================================================
        //次に波形を加算して行く
        for(i=0;i<(int)(fIdealPeriod+0.5f);i++ )
        {
            nOrg=(int)(i*x +nPosS +0.5);

            //波形を加算して行く
            m_fAnalyzeSumWave[i]+=m_fDiffData1[m_nCalcCh][nOrg];
            m_fAnalyzeSumWaveDiff2[i]+=m_fDiffData2[m_nCalcCh][nOrg];
            m_fAnalyzeSumWaveDiff3[i]+=m_fDiffData3[m_nCalcCh][nOrg];
            m_fAnalyzeSumWaveRaw [i]+=m_fRawData [m_nCalcCh][nOrg];
            m_fAnalyzeSumWaveInte [i]+=m_fRawIntegral [m_nCalcCh][nOrg];
        }
        return true;
    }


    //表示用配列に前後の余白を付けて解析波形をコピーする
    public void SetDspAnalyzeArray(int nKind )
    {
        int i,k;
        float[] pArray;
        float[] pArray1;
        // The display array wraps around one period. It gets the last margin+1 samples, then the
        // whole wave, then the first margin samples. For N=100 the margin is 20, giving
        // 21+100+20=141 entries, so each display array must hold N+2*(N/5)+1 values.
        m_nMarginAnalyzeWave=m_nNoOfAnalyze /5;

        if( nKind ==0)
        {
            pArray=m_fAnalyzeWave ;
            pArray1=m_fDspAnalyzeWave ;
        }
        else if( nKind ==1 )
        {
            pArray=m_fAnalyzeWaveDiff2 ;
            pArray1=m_fDspAnalyzeWaveDiff2 ;
        }
        else if( nKind ==2 )
        {
            pArray=m_fAnalyzeWaveRaw ;
            pArray1=m_fDspAnalyzeWaveRaw ;
        }
        else if( nKind ==3 )
        {
            pArray=m_fAnalyzeWaveInte ;
            pArray1=m_fDspAnalyzeWaveInte ;
        }
        else
        {
            pArray=m_fAnalyzeWaveDiff3 ;
            pArray1=m_fDspAnalyzeWaveDiff3 ;
        }

        int j =0;//画面表示用のアレイ
        for( k = m_nNoOfAnalyze-m_nMarginAnalyzeWave-1; k <m_nNoOfAnalyze ; k++ ) {
            pArray1[j]=pArray[k];
            j++;
        }

        for( k = 0; k <m_nNoOfAnalyze ; k++ )
        {
            pArray1[j]=pArray[k];
            j++;
        }

        for( k = 0; k <m_nMarginAnalyzeWave; k++ )
        {
            pArray1[j]=pArray[k];
            j++;
        }

        m_nDspNoOfAnalyze =j;

        //画面表示用に振幅を変更
        if( nKind ==1 )
        {
            for(i=0;i<m_nDspNoOfAnalyze;i++)
                m_fDspAnalyzeWaveDiff2[i]*=2.0f;
        }
        else if( nKind ==2 )//生データ
        {
            for(i=0;i<m_nDspNoOfAnalyze;i++)
                m_fDspAnalyzeWaveRaw[i]*=0.1f;
        }
        else if( nKind ==3 )
        {
            for(i=0;i<m_nDspNoOfAnalyze;i++)
                m_fDspAnalyzeWaveInte[i]*=4.0f;
        }
        else if( nKind ==4 )//三次微分
        {
            for(i=0;i<m_nDspNoOfAnalyze;i++)
                m_fDspAnalyzeWaveDiff3[i]*=20.0f;
        }

    }

    //解析波形画面を描画する
    public void DrawAnalyze(Canvas canvas,int nW1,int nH1) {
        int i, k, nMax = 0, nx1, ny1 ,nMaxObjectNumber=0;
        int nMaxXPosWave ;
        int nLandKind;
        float y1;
        String str;

        m_sx[1]=m_ex[1]=m_sy[1]=m_ey[1];

        m_nWidth =nW1;
        m_nHeight =nH1;

        nLandKind =0;//0:1画面、１：横方向に２分割、２：縦方向に２分割
        // The table layout is used only when the license flag is set: split side by side on a
        // landscape screen, stacked on a portrait one.
        if (m_ma.m_bLicenseFlg) {
            if (m_nHeight < m_nWidth)
                nLandKind = 1;
            else
                nLandKind = 2;
        }

        m_sx[0]=4*m_nCharSize;

        if( nLandKind ==0 )
            m_sy[0] = 2 * m_nCharSize2 + (int) (m_nCharSize * 0.5);
        else
            m_sy[0] = (int) (m_nCharSize * 0.5);

        if (nLandKind ==1 )
        {
            nMaxXPosWave = (int)(m_nWidth *0.55f);
        }
        else
        {
            nMaxXPosWave = m_nWidth;
        }
        m_ex[0] = nMaxXPosWave-2*m_nCharSize;

        if( nLandKind ==2 )
            m_ey[0]= m_nHeight /2-(int)(m_nCharSize*2.2);
        else
            m_ey[0]= m_nHeight -(int)(m_nCharSize*2.2);

        //表の描画範囲
        int nStartXProfile=0,nStartYProfile2=0,nEndXProfile,nEndYProfile;

        if (nLandKind ==1)
        {
            nStartXProfile =nMaxXPosWave ;
            nStartYProfile2 =m_sy[0];
            nEndXProfile =m_nWidth ;
            nEndYProfile =m_ey[0];
        }
        else if( nLandKind ==2)
        {
            nStartYProfile2 =m_nHeight /2;
            nStartXProfile =m_sx[0];
            nEndXProfile =m_ex[0] ;
            nEndYProfile =m_nHeight ;
        }
        else
        {
            nEndXProfile =m_nWidth ;
            nEndYProfile =m_nHeight ;
        }

        canvas.drawRect(0, 0, m_nWidth, m_nHeight , m_winPaint);

        // In the split layouts only the first m_nNoOfAnalyze entries of the padded display arrays
        // are scanned and drawn.
        nMax =m_nNoOfAnalyze ;
        //解析後ウィンドウ枠を描く

        if( nLandKind ==0 ) {
            DrawValu(canvas);
            nMax =m_nDspNoOfAnalyze ;
        }

        canvas.drawRect(m_sx[0], m_sy[0], m_ex[0], m_ey[0], m_bkPaint);//背景

        if( nLandKind ==0 ) //解析画面の外枠を　描く
        {
            canvas.drawLine(m_sx[0], m_sy[0], m_ex[0], m_sy[0], m_frPaint);
            canvas.drawLine(m_ex[0], m_ey[0], m_sx[0], m_ey[0], m_frPaint);
            canvas.drawLine(m_ex[0], m_sy[0], m_ex[0], m_ey[0], m_frPaint);
            canvas.drawLine(m_sx[0], m_ey[0], m_sx[0], m_sy[0], m_frPaint);
        }
        else
        {
            canvas.drawLine(m_sx[0], m_sy[0], m_ex[0], m_sy[0], m_TableTitle);
            canvas.drawLine(m_ex[0], m_ey[0], m_sx[0], m_ey[0], m_TableTitle);
            canvas.drawLine(m_ex[0], m_sy[0], m_ex[0], m_ey[0], m_TableTitle);
            canvas.drawLine(m_sx[0], m_ey[0], m_sx[0], m_sy[0], m_TableTitle);
        }

        int cntY = (m_sy[0] + m_ey[0]) / 2;
        float rotate = 270.0f, nCenterX = 0;
        // The rotation turns the canvas so the axis label runs vertically. The rotate(90) after
        // the text brings the total back to 360; keep the two paired.
        canvas.rotate(rotate, nCenterX, cntY);

        m_frPaint.setTextAlign(Paint.Align.CENTER);

        //縦軸のラベル
        canvas.drawText("Relative amplitude(a.u.)", nCenterX, cntY + m_nCharSize, m_frPaint);
        canvas.rotate(90, nCenterX, cntY);//戻す

        m_frPaint.setTextAlign(Paint.Align.LEFT);

        //表示する波形の最大値・最小値
        float fDataMaxY = -10000;
        float fDataMinY = 10000;

        if( 1 < nMax ) {
            if( 1 < nMax ) {
                for (i = 0; i < nMax; i++) {
                    if (m_bDspDiff1Flg) {
                        y1 = m_fDspAnalyzeWave[i];
                        if (fDataMaxY < y1)
                            fDataMaxY = y1;
                        if (y1 < fDataMinY)
                            fDataMinY = y1;
                    }

                    if (m_bDspDiff2Flg) {
                        y1 = m_fDspAnalyzeWaveDiff2[i];
                        if (fDataMaxY < y1)
                            fDataMaxY = y1;
                        if (y1 < fDataMinY)
                            fDataMinY = y1;
                    }

                    if (m_bDspRawFlg)//生データ
                    {
                        y1 = m_fDspAnalyzeWaveRaw[i];
                        if (fDataMaxY < y1)
                            fDataMaxY = y1;
                        if (y1 < fDataMinY)
                            fDataMinY = y1;
                    }

                    if (m_bDspInteFlg) {
                        y1 = m_fDspAnalyzeWaveInte[i];
                        if (fDataMaxY < y1)
                            fDataMaxY = y1;
                        if (y1 < fDataMinY)
                            fDataMinY = y1;
                    }
                }
            }

            // This pads the range by 10% on each side. For example, min -2 and max 8 become -3 and
            // 9.
            float fMergin = (fDataMaxY - fDataMinY) / 10.0f;

            if (0 < fMergin) {
                fDataMaxY += fMergin;
                fDataMinY -= fMergin;
            }
        }

        if( fDataMaxY ==-10000 && fDataMinY==10000 )
        {
            fDataMaxY =m_fWaveMax ;
            fDataMinY =m_fWaveMin ;
        }

        // A flat range would make the y scale divide by zero, so it is widened by 1 each way.
        if (fDataMaxY == fDataMinY) {
            fDataMaxY += 1.0f;
            fDataMinY -= 1.0f;
        }
        // Screen y grows downward, so m_ay is negative. fDataMinY maps to m_ey[0] and fDataMaxY to
        // m_sy[0].
        m_ay[0] = (double) (m_sy[0] - m_ey[0]) / (double) (fDataMaxY - fDataMinY);
        m_by[0] = m_ey[0] - (double) fDataMinY * m_ay[0];

        // The x span is nMax-1 so the last sample lands on m_ex[0]. With no data, a span of 200 is
        // used just to draw the axis.
        if (nMax != 0)
            nMaxObjectNumber = nMax - 1;
        else
            nMaxObjectNumber = 200;

        int nMinObjectNumber=0;
        m_ax[0] = (double)(m_ex[0] -m_sx[0] )/(double)( nMaxObjectNumber-nMinObjectNumber);
        m_bx[0] = m_sx[0] - nMinObjectNumber * m_ax[0];

        //横軸を描く
DrawXMemory( canvas,m_memPaint,m_frPaint,nCenterX,nMaxObjectNumber,2);
        //縦軸を描く
		DrawYMemory(0,canvas,m_memPaint,m_frPaint,fDataMaxY ,fDataMinY ,false);


        //波形描画
        if (m_nNoOfAnalyze != 0 ) {
            if( m_bDspDiff1Flg )
                DrawGraphSub2(canvas,m_wavePaint,0,            0, nMaxObjectNumber, m_fDspAnalyzeWave );
            if( m_bDspDiff2Flg )
                DrawGraphSub2(canvas,m_Diff2Paint,0,      0, nMaxObjectNumber, m_fDspAnalyzeWaveDiff2 );
            if( m_bDspRawFlg )
                DrawGraphSub2(canvas,m_RawPaint,0,      0, nMaxObjectNumber, m_fDspAnalyzeWaveRaw );
            if( m_bDspInteFlg )
            {
                DrawGraphSub2(canvas,m_IntePaint,0,      0, nMaxObjectNumber, m_fDspAnalyzeWaveInte );

                // The P1 and P2 cursors use the same sample-index and amplitude transforms as the
                // traces. They appear only with the license flag and pulse kind 1.
                if (m_ma.m_bLicenseFlg && (m_nPulseKind == 1))
                {
                    //P1
                    float x,y;
                    int xw,ytop,yBottom;

                    x  = m_fP1Pos ;
                    xw=(int)(x*m_ax[0]+m_bx[0]);

                    y  =m_fP1PeakTop;
                    ytop=(int)(y*m_ay [0]+m_by [0]);
                    y  =m_fP1Base;
                    yBottom=(int)(y*m_ay [0]+m_by [0]);

                    canvas.drawLine(xw,ytop,xw,            yBottom      , m_CursolPaint);

                    //P2
                    x  = m_fP2Pos ;
                    xw=(int)(x*m_ax[0]+m_bx[0]);

                    y  =m_fP2PeakTop;
                    ytop=(int)(y*m_ay [0]+m_by [0]);
                    y  =m_fP2Base;
                    yBottom=(int)(y*m_ay [0]+m_by [0]);

                    canvas.drawLine(xw,ytop,xw,            yBottom      , m_CursolPaint);

                    // A reflection position of zero or less means none was found, so no star is
                    // drawn.
                    if( 0 < m_fReflectionPos )
                    {
                        xw  =  (int)(m_fReflectionPos *m_ax [0]+m_bx[0]);
                        ytop=(int)(m_fReflectionInte *m_ay [0]+m_by [0]);

                        //反射波の位置に印を描く
                        canvas.drawText("★",(xw-m_nCharSize/2),ytop+m_nCharSize/3.0f,m_CursolPaint);
                    }
                }
            }

            DrawABCDEPeak(canvas);
        }

        // The pulse rate is rounded to the nearest whole beat, so 72.5 shows as 73.
        str  = String.format("%d", (int) (m_fPulseRateVal_Tab2 + 0.5));
        //心拍数をハートで描く
        if (nLandKind !=0) {//表を描く
            DrawTable(canvas, nStartXProfile, nStartYProfile2, nEndXProfile, nEndYProfile);

            // The heart size is 75% of a fifth of the larger window side. The division by 5 is an
            // integer division: width 503 gives 100*0.75=75.
            k = (int) ((m_ex[0] - m_sx[0]) / 5 * 0.75);
            k = Math.max(k, (int) ((m_ey[0] - m_sy[0]) / 5 * 0.75));

            ny1 = m_sy[0] + (int) (k * 0.2f);
            nx1 = m_ex[0]-(int)(k*1.2f);
        } else {
            // On a single screen the heart is a tenth of the longer screen side, placed in the top
            // right corner.
            if( m_nHeight <m_nWidth )
            {
                k = m_nWidth  /10;
            }
            else
            {
                k = m_nHeight /10;
            }

            nx1 = m_nWidth - k;
            ny1 = 0;

            //RAI値を描画
                DrawRAIValue( canvas,false, m_ex[0]-k, m_sy[0]);
        }

        m_HartObj.DrawHart(canvas,nx1,ny1,k,k, str );

        str=m_ma.getString(R.string.average_pulse);

        m_frPaint.setTextAlign(Paint.Align.RIGHT);

        nx1 = m_ex[0]- m_nCharSize ;
        ny1 = m_ey[0]- (int)(m_nCharSize*1.5);
        canvas.drawText(str, nx1, ny1, m_frPaint);

        if( ! m_ma.m_bHideBarFlg) {
            // m_frPaint is shared with the frame and labels, so its colour goes back to black and
            // its alignment back to LEFT afterwards.
            m_frPaint.setColor(Color.rgb(0,128,0));
            str=m_ma.getString(R.string.drag_green_line);

            nx1 = m_ex[0]- m_nCharSize ;
            ny1 = m_ey[0]- (int)(m_nCharSize*0.5);
            canvas.drawText(str, nx1, ny1, m_frPaint);

            m_frPaint.setColor(Color.BLACK);
        }

        m_frPaint.setTextAlign(Paint.Align.LEFT);
    }



	public void DrawTable(Canvas canvas, int left, int top, int right, int bottom){

		int nCol = 11;
		int nRow = 11;
		// The width is split into 54 units and the height into 11 rows. The text size is the
		// smaller of the row height and two units. For example, 540x330 gives a unit of 10, a row
		// of 30, and text size 20.
		float nPadx = (right - left)/54.0f;
		float nPady = (float)(bottom - top)/nCol;
		//文字サイズは行の高さと横幅の小さい方に合わせる
		float fTextSize = nPady;
		if(nPadx*2 < nPady){
			fTextSize = nPadx*2;
		}

		//ここでフォント設定をやれば図中の文字も大きさが変わる
		m_TableText.setTextSize(fTextSize);

		//外郭線
		int nLeft = left;
		int nTop = top;
		int nRight = right;
		int nBottom = bottom;
		float fx[] = new float[nCol];
		canvas.drawRect(nLeft, nTop, nRight, nBottom, m_TablePaint1);
		canvas.drawRect(nLeft, nTop, nRight, nTop + nPady, m_TableTitle);

		//背景色
		for(int i=2; i<nCol; i += 2){
			canvas.drawRect(nLeft, nTop+(nPady*i), nRight, nTop+(nPady*(i+1)), m_TablePaint2);
		}

		for(int i=0; i<nCol; i++){
			// Each baseline sits 70% of the way down its row.
			fx[i] = nTop - (nPady*0.3f) + (nPady*(i+1));
		}


		m_TableText.setTextAlign(Paint.Align.LEFT);
		m_TableText.setColor(Color.WHITE);
		canvas.drawText("Items", nLeft + (int)(nPadx*10 ), fx[0], m_TableText);

		m_TableText.setColor(Color.BLACK);

		canvas.drawText("Pulse rate (bpm)/Breathing(times/min.)", nLeft + (int)(nPadx*1), fx[1], m_TableText);
		canvas.drawText("Signal SNR (dB) / Gain Level", nLeft + (int)(nPadx*1), fx[2], m_TableText);
		canvas.drawText("TAA(0-p) / PW50 (msec)", nLeft + (int)(nPadx*1), fx[3], m_TableText);
		canvas.drawText("rAI (%) / rAI@75 (%)", nLeft + (int)(nPadx*1), fx[4], m_TableText);
		canvas.drawText("Vascular age by rAI@75 (y/o)", nLeft + (int)(nPadx*1), fx[5], m_TableText);
		canvas.drawText("Virtual aorta length (cm)", nLeft + (int)(nPadx*1), fx[6], m_TableText);
		canvas.drawText("Pulse Transit Time (msec)", nLeft + (int)(nPadx*1), fx[7], m_TableText);
		canvas.drawText("aoPWV (m/sec)", nLeft + (int)(nPadx*1), fx[8], m_TableText);
		canvas.drawText("Vascular age by aoPWV (y/o)", nLeft + (int)(nPadx*1), fx[9], m_TableText);
		canvas.drawText("Arrhythmia(irregular pulse per min.)", nLeft + (int)(nPadx*1), fx[10], m_TableText);

		//数値列
		float nLeft2 = nRight - (8*nPadx);
		m_TableText.setTextAlign(Paint.Align.CENTER);
		m_TableText.setColor(Color.WHITE);
		canvas.drawText("Results", nLeft2, fx[0], m_TableText);
		m_TableText.setColor(Color.BLACK);

		String str;
		//脈拍数/呼吸数
		str = String.format("%d / %.1f", (int)(m_fPulseRateVal_Tab2 + 0.5),m_fBreathRateFFT[0]);
		canvas.drawText(str, nLeft2, fx[1], m_TableText);
		str = String.format("%4.1f / %d", m_fSNR_Tab2[0], m_nGainLevel[m_nCalcCh]);
		canvas.drawText(str, nLeft2, fx[2], m_TableText);
		str = String.format("%4.1f / %4.1f", m_fRawAmpTab2, m_fPW50Tab2);
		canvas.drawText(str, nLeft2, fx[3], m_TableText);
		str = String.format("%4.1f / %4.1f", m_fRAITab2, m_fRAI75Tab2);
		canvas.drawText(str, nLeft2, fx[4], m_TableText);

		int nSex = m_ma.m_Data[m_ma.m_nUserIndex].nSex;
		float fAge = CalcVAgeValue(m_fRAI75Tab2, nSex);	//RAI@75を利用
		str = String.format("%4.0f", fAge);
		canvas.drawText(str, nLeft2, fx[5], m_TableText);

		str = String.format("%4.1f", m_fDistance);
		canvas.drawText(str, nLeft2, fx[6], m_TableText);
		// The delay time is held in seconds and shown in milliseconds.
		str = String.format("%5.1f", m_fDelayTime_Tab2[2]*1000.0f);
		canvas.drawText(str, nLeft2, fx[7], m_TableText);
		str = String.format("%4.2f", m_fAPWV_Tab2[2]);
		canvas.drawText(str, nLeft2, fx[8], m_TableText);
		fAge = CalcVAgeValue(m_fAPWV_Tab2[2], 2);
		str = String.format("%4.0f", fAge);
		canvas.drawText(str, nLeft2, fx[9], m_TableText);
		str = String.format("%4.1f (Grade%d)",m_fArrhythmiaPerMin,m_nArrhythmiaGrade);
		canvas.drawText(str, nLeft2, fx[10], m_TableText);

		int i;
		//横線
		for(i=0;i<=nRow;i++){
			canvas.drawLine(nLeft, nTop +nPady*i, nRight, nTop+nPady*i, m_TableFrame);
		}

		//縦線
		//左,真ん中,右の計３本
		canvas.drawLine(nLeft, nTop, nLeft, nBottom, m_TableFrame);
		canvas.drawLine(nRight - (int)(nPadx*16), nTop, nRight - (int)(nPadx*16), nBottom, m_TableFrame);
		canvas.drawLine(nRight, nTop, nRight, nBottom, m_TableFrame);


	}


	public void DrawABCDEPeak(Canvas canvas) {
		if(m_ma.m_bHideBarFlg){
			int i;
			// When hidden, the stored marker x positions read 0. m_nPeakPosX needs at least 6
			// entries.
			for (i = 0; i < 6; i++) {
				m_nPeakPosX[i] = 0;
			}
			return;
		}

		double dx[] = new double[6];
		// Marker a is always at the start of the analysed window.
		dx[0] = 0.0;
		dx[1] = m_nNoOfAnalyze*m_fBPos;
		dx[2] = m_nNoOfAnalyze*m_fCPos;
		dx[3] = m_nNoOfAnalyze*m_fDPos;
		dx[4] = m_nNoOfAnalyze*m_fEPos;
		dx[5] = m_nNoOfAnalyze*m_fFPos;

		int y;
		String str  = "";
		int x;
		int i;

		//ラベルは1文字分ずつ下にずらして描く
		y = m_sy[0];
		for(i=0;i<6;i++){
			// Shifts the index by the margin plus one to map it into the display buffer, then maps
			// it to pixels with rounding.
			dx[i] += m_nMarginAnalyzeWave+1;
			x = (int)(m_ax[0] * dx[i] + m_bx[0]+0.5);
			canvas.drawLine(x, m_sy[0], x, m_ey[0] - (int)(m_nCharSize*1.5), m_CursolPaint);
			y += m_nCharSize;
			if(i == 0){ str = "a";}
			else if(i == 1){ str = "b";}
			else if(i == 2){ str = "c";}
			else if(i == 3){ str = "d";}
			else if(i == 4){ str = "e";}
			else if(i == 5){ str = "f";}
			canvas.drawText(
				str, x + m_nCharSize/2, y, m_CursolPaint);
			m_nPeakPosX[i] = x;
		}
	}


//ABCDEFの探索
	public void SearchABCDEF(){
		float dp2Max = -10000000000.0f;
		float dp2Min =  10000000000.0f;
		float d2df;             //dp2のmax/minの間の閾値
		float dp2;
		int   nLeft;            //検索範囲
		int   nRight;
		int   nPeakPos[] = new int[10];

		int   nChPos;
		int   nPeakNum;
		int   nPeakB;
		int   nPeakC;
		int   nPeakD;
		int   nZeroA;
		int   nZeroB;
		int   nZeroC;
		int   nZeroD;
		int   nZeroE;
		int   nZeroF;
		int   nG2;

		//左端、右端の設定
		nLeft = (int)((double)m_nNoOfAnalyze*0.066);
		// The search window is 6.6% to 60% of the analysed length. For example, 500 samples give
		// nLeft 33 and nRight 300.
		nRight= (int)((double)m_nNoOfAnalyze*0.6);
		dp2 = 0;

		//dp2のmax/minを求める
		for(nChPos=nLeft;nChPos<nRight;nChPos++){
			dp2 = m_fAnalyzeWaveDiff2[nChPos];
			if(dp2Max < dp2){
				dp2Max = dp2;
			}
			if(dp2 < dp2Min){
				dp2Min = dp2;
			}
		}

		//それっぽい部分の検索＆次の部分の検索範囲の決定
		d2df = (dp2Max - dp2Min)/2;
		// The threshold starts at half the dp2 range and shrinks by 10% per pass until at least
		// two peaks appear. If the range is 0.2 or less the loop never runs, nPeakNum stays 0, and
		// the defaults are used.
		nPeakNum = 0;
		while(d2df > 0.1f){
			nPeakNum = PeakFind(m_fAnalyzeWaveDiff2,nLeft,nRight,10,nPeakPos,d2df);
			if(nPeakNum > 1) break;
			d2df *= 0.9;
		}
		//ピークが2つ以上あり、最初の2つが＋側でなければ既定値を使う
		if(nPeakNum <= 1 || !(0<m_fAnalyzeWaveDiff2[nPeakPos[0]] && 0<m_fAnalyzeWaveDiff2[nPeakPos[1]])){
			m_ma.MessageBox(m_ma.getString(R.string.Cannot_Found_Each_Peak));
			m_fBPos = 0.098f;
			m_fCPos = 0.194f;
			m_fDPos = 0.245f;
			m_fEPos = 0.344f;
			m_fFPos = 0.4f;
			CopyPeakPos();
			CalcEachValu();
			CalcDelayTimeAve(false);
			return;
		}

		//次のdp2ゼロクロス点の探索
		//最初のピークの左のゼロクロス点
		nZeroA = SearchZeroCross(1,0,nPeakPos[0],m_fAnalyzeWaveDiff2);
		// No crossing means dp2 is not negative anywhere before the first peak, so A is the start.
		if(nZeroA == -1) nZeroA = 0;
		// When dp is positive at A and a third peak exists, the first peak is skipped. Peaks 1 and
		// 2 are then used. nPeakB+1 always stays below nPeakNum.
		nPeakB = (0<m_fAnalyzeWave[nZeroA] && nPeakNum>2)?1:0;
		nZeroB = SearchZeroCross(-1,nPeakPos[nPeakB],nPeakPos[nPeakB+1],m_fAnalyzeWaveDiff2);
		nZeroC = SearchZeroCross(1,nPeakPos[nPeakB],nPeakPos[nPeakB+1],m_fAnalyzeWaveDiff2);
		nZeroD = SearchZeroCross(-1,nPeakPos[nPeakB+1],nRight,m_fAnalyzeWaveDiff2); //次ピークの右
		nZeroE = SearchZeroCross(1,nPeakPos[nPeakB+1],nRight,m_fAnalyzeWaveDiff2);

		// Mirrors the peak spacing past the second peak. Peaks at 40 and 70 give 100.
		nG2 = nPeakPos[nPeakB+1] + (nPeakPos[nPeakB+1] - nPeakPos[nPeakB]);

		//Bを吟味
		if(nZeroB == -1 || nZeroC == -1){
			nPeakC = SearchVally(nPeakPos[nPeakB],nPeakPos[nPeakB+1],m_fAnalyzeWaveDiff2);
			// When a zero crossing is missing, the midpoint between the peak and the dp2 valley
			// stands in for it.
			if(nZeroB == -1) nZeroB = (nPeakPos[nPeakB] + nPeakC)/2;
			if(nZeroC == -1) nZeroC = (nPeakC + nPeakPos[nPeakB+1])/2;
		}
		//Dを吟味
		if(nZeroD == -1 || nZeroE == -1){
			nPeakD = SearchVally(nPeakPos[nPeakB+1],nG2,m_fAnalyzeWaveDiff2);
			if(nZeroD == -1) nZeroD = (nPeakPos[nPeakB+1] + nPeakD)/2;
			if(nZeroE == -1) nZeroE = (nPeakD + nG2)/2;
		}
		//Eを吟味
		if(0 < m_fAnalyzeWave[nZeroE]) {
			nZeroF = SearchVally(nZeroD,nRight,m_fAnalyzeWave);
		}else{
			nZeroF = nZeroE;
		}

		// Positions are stored as fractions of m_nNoOfAnalyze, so they can be reapplied to a wave
		// of another length.
		m_fBPos = (float)nZeroA/(float)m_nNoOfAnalyze;
		m_fCPos = (float)nZeroB/(float)m_nNoOfAnalyze;
		m_fDPos = (float)nZeroC/(float)m_nNoOfAnalyze;
		m_fEPos = (float)nZeroD/(float)m_nNoOfAnalyze;
		m_fFPos = (float)nZeroF/(float)m_nNoOfAnalyze;


		CopyPeakPos();
		CalcEachValu();
		CalcDelayTimeAve(false);
	}
	//ある領域（左端、右端）から正方向、負方向に動いて最初にゼロ交点になる点
	//無いときは-1を返す
	public int SearchZeroCross(int nPos,int nLeft,int nRight,float []Wave){
		int nChPos;
		//正方向
		int nRet = -1;
		if(nPos == 1){
			for(nChPos=nLeft;nChPos<nRight;nChPos++){
				// Reads Wave[nChPos+1], so nRight must be below Wave.length. The returned index is
				// the last sample before the crossing. Any nPos other than 1 or -1 returns -1.
				if(Wave[nChPos] < 0.0f && 0.0f <= Wave[nChPos+1]){
					nRet = nChPos;
					break;
				}
			}
		}
		if(nPos == -1){
			for(nChPos=nLeft;nChPos<nRight;nChPos++){
				if(Wave[nChPos+1] < 0.0f && 0.0f <= Wave[nChPos]){
					nRet = nChPos;
					break;
				}
			}
		}
		return nRet;
	}
	public int SearchVally(int nLeft,int nRight,float []Wave){
		int nChPos;
		float fVal = 32767.0f;
		float fNowVal;
		int nVallyPos = 0;	//ダミー
		// Returns 0 when the range is empty or no value is below 32767.
		for(nChPos=nLeft;nChPos<nRight;nChPos++){
			fNowVal = Wave[nChPos];
			if(fNowVal < fVal){
				fVal = fNowVal;
				nVallyPos = nChPos;
			}
		}
		return nVallyPos;
	}
	public int PeakFind(float []Wave,int nLeft,int nRight,int nNoOfPeak,int []nPeakPos,float fThreshold){
		int nChPos;                     //チャンネルの現在位置
		int nStartPos;
		int nPeakNum = 0;               //見つかった数
		float fMaxVal = -10000000000.0f; //仮最大値
		float fMinVal =  10000000000.0f; //仮最小値
		float fMinVal2=  10000000000.0f; //守り用のMIN
		float fY;
		int nMaxPos = 0;     //ダミー
		int nMinPos = 0;     //ダミー
		int nSearchMaxFlg;

		nStartPos = nLeft;
		nSearchMaxFlg = 0;
		// Scans nLeft+1 through nRight inclusive, so Wave needs at least nRight+1 elements.
		// nPeakPos needs room for nNoOfPeak entries.
		for(nChPos=nLeft+1;nChPos<=nRight;nChPos++){
			fY = Wave[nChPos];
			//ピークを見つける／候補を管理する
			if(fMaxVal < fY){
				fMinVal = fMaxVal = fY;
				nMinPos = nMaxPos = nChPos;
			}
			// Phase 0 follows the running minimum until the wave rises more than fThreshold above
			// it, with the maximum after the start. Phase 1 then waits for a drop of more than
			// fThreshold after that maximum, records the maximum's position and starts phase 0
			// again.
			if(nSearchMaxFlg == 0){
				if(fY < fMinVal2){
					fMaxVal = fMinVal = fY;
					nStartPos = nMaxPos = nMinPos = nChPos;
					fMinVal2 = fY;
				}else{
					fY = fMaxVal;
				}
				if(fThreshold < fY - fMinVal2 && nStartPos < nMaxPos){
					nSearchMaxFlg = 1;
				}
			}else{
				if(fY < fMinVal){
					fMinVal = fY;
					nMinPos = nChPos;
				}else{
					fY = fMinVal;
				}
				if(fThreshold < fMaxVal - fY && nMaxPos < nMinPos) {
					nPeakPos[nPeakNum] = nMaxPos;
					nPeakNum++;
					if(nNoOfPeak <= nPeakNum) break;
					nStartPos = nMaxPos = nMinPos = nChPos;
					fMinVal = 10000000000.0f;
					fMaxVal = -10000000000.0f;
					fMinVal2 = 10000000001.0f;
					nSearchMaxFlg = 0;
				}
			}
		}
		return nPeakNum;
	}


	public void GetPeakPos(){
		// Defaults are applied only when no user is selected. Otherwise the current positions are
		// left as they are.
		if(m_ma.m_nUserIndex == -1){
			m_fBPos = 0.098f;
			m_fCPos = 0.194f;
			m_fDPos = 0.245f;
			m_fEPos = 0.344f;
			m_fFPos = 0.4f;
			return;
		}
	}
	public void SetPeakPos(){
		// Does nothing when no user is selected.
		if(m_ma.m_nUserIndex == -1) return;
		m_ma.m_Data[m_ma.m_nUserIndex].fBPos = m_fBPos;
		m_ma.m_Data[m_ma.m_nUserIndex].fCPos = m_fCPos;
		m_ma.m_Data[m_ma.m_nUserIndex].fDPos = m_fDPos;
		m_ma.m_Data[m_ma.m_nUserIndex].fEPos = m_fEPos;
		m_ma.m_Data[m_ma.m_nUserIndex].fFPos = m_fFPos;
	}
	public void SaveAnalyzeInfo(){
		// Runs first so that the new positions are in m_Data before the preferences are written.
		SetPeakPos();
		m_ma.WriteRegistPreferences();
		SaveHistoryData();
		SaveImageData(1);

		//測定が変わった時だけ波形のcsvファイルを保存
		if(m_lOldMeasStartTime != m_lMeasStartTime){
			// The stored time is updated before the writes, so later calls for the same
			// measurement save only history and the image.
			m_lOldMeasStartTime = m_lMeasStartTime;
			SaveAnalyzeWave(true,0);
			SaveAnalyzeWave(false,0);
			SaveAnalyzeWave(true,1);
			SaveAnalyzeWave(false,1);
			SaveAnalyzeWave(true,2);
			SaveAnalyzeWave(false,2);
			SaveAnalyzeWave(true,3);
			SaveAnalyzeWave(false,3);
			SaveAveWave();						//平均波形のcsvファイル保存
			SaveBreathRateFFTMain();
		}
	}

	public void SaveAveWave(){
		if(m_ma.m_nUserIndex == -1) return;

		FileOutputStream FOut;
		BufferedWriter   BW;
		String szFileName = "";
		String szOutPut = "";
		String str;
		int j;
		float fX;
		float fTimeUnit;
		String szFullPath;

		szFileName = GetDefaultName(8);
		// A zero rate is replaced, and kept in the field, to avoid dividing by zero. At 200 Hz,
		// each row is 0.005 s.
		if(m_nSamplingRate == 0){
			m_nSamplingRate = 200;
		}
		fTimeUnit = 1.0f/(float)m_nSamplingRate;

		if(m_bReadCSVFlg == false){
			szFullPath = m_ma.GetUserDir() + "/" + szFileName;
		}else{
			// When the data came from a loaded CSV, output goes beside that file, using only the
			// default name's file part.
			szFullPath = m_ReadCSVFolder + "/" + GetOnlyFileName(szFileName);
		}
		// 親ディレクトリが無い時は作成
		File file = new File(szFullPath);
		File fileParent = file.getParentFile();
		fileParent.mkdirs();

		//書き込み
		if(m_nDspNoOfAnalyze<=0) return;
		try{
			FOut = new FileOutputStream(file,false);//上書き
			// The whole text is built in memory and written as SJIS with CRLF line ends. Any
			// exception is dropped silently.
			BW = new BufferedWriter(new OutputStreamWriter(FOut,"SJIS"));
			szOutPut = "Smart Pulse Analyzer Average Waveform" + "\r\n";
			str = String.format("Sampling Freq,%d\r\n",m_nSamplingRate);
			szOutPut += str;
			szOutPut += GetSmoothingCondition();
			szOutPut += "Time(sec),Raw,First derivative,Second derivative,Integral\r\n" ;
			for(j=0;j<m_nDspNoOfAnalyze;j++){
				fX = j*fTimeUnit;
				str = String.format("%.4f,%.2f,%.2f,%.2f,%.2f\r\n",
					fX,
					m_fDspAnalyzeWaveRaw[j],
					m_fDspAnalyzeWave[j],
					m_fDspAnalyzeWaveDiff2[j],
					m_fDspAnalyzeWaveInte[j]);
				szOutPut += str;
			}
			BW.write(szOutPut);
			BW.flush();
			BW.close();

		}catch(Exception e){
			return ;
		}
	}
	public void PrintOut(){
		String szFullPath= "";
		if(PrintHelper.systemSupportsPrint()){
			// Type 0 saves temp.png and leaves m_ImgFileName1 unchanged.
			szFullPath = SaveImageData(0);
			PrintHelper printHelper = new PrintHelper(m_ma);
			printHelper.setColorMode(PrintHelper.COLOR_MODE_COLOR);
			printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
			Bitmap bitmap = BitmapFactory.decodeFile(szFullPath);
			printHelper.printBitmap("temp", bitmap);
		}else{
			String str = m_ma.getString(R.string.print_service_plagin);
			Toast.makeText(m_ma, str, Toast.LENGTH_SHORT).show();
		}
	}
	//nType = 0 : 一時ファイル(temp.png)として保存
	//nType = 1 : 既定のファイル名で保存し、m_ImgFileName1に記録
	//失敗したときは""を返す
	public String SaveImageData(int nType){
		if(m_ma.m_nUserIndex == -1) return "";
		Bitmap tempbitmap = null;
		FileOutputStream FOut = null;
		String szOutFileName = "";
		String szFullPath = "";
		String szSavedPath = "";

		try {
			View view = GlobalVariable.m_t3.m_DrawView;
			try{

				m_ma.m_View.SaveFTPErrorLog("SaveImageData in \r\n");
				// RGB_565 has no alpha, so the background is painted first, white when the view
				// has none.
				tempbitmap = Bitmap.createBitmap(view.getWidth() ,view.getHeight(),Bitmap.Config.RGB_565);
				m_ma.m_View.SaveFTPErrorLog("SaveImageData out \r\n");

			}catch(Exception e){
				m_ma.m_View.SaveFTPErrorLog("create bitmap error \r\n");
				m_ma.m_bErrorFlg = true;
				m_ma.m_ErrorStr = m_ma.getString(R.string.faild_save_image_file1);
				return "";
			}
			//屏幕截图，先要写到bitmap里面才能转换
			Canvas canvas = new Canvas(tempbitmap);
			Drawable bgDrawable = view.getBackground();
			if (bgDrawable != null) bgDrawable.draw(canvas); else canvas.drawColor(Color.WHITE);
			view.draw(canvas);

			if(nType == 1){
				szOutFileName = GetDefaultName(3);
			}else{
				szOutFileName = "temp.png";
			}
			if(m_bReadCSVFlg == false){
				szFullPath = m_ma.GetUserDir() + "/" + szOutFileName;
			}else{
				szFullPath = m_ReadCSVFolder + "/" + GetOnlyFileName(szOutFileName);
			}

			// 親ディレクトリが無い時は作成
			File fileOut = new File(szFullPath);
			File fileParent = fileOut.getParentFile();
			fileParent.mkdirs();

			FOut = new FileOutputStream(fileOut,false);//上書き
			tempbitmap.compress(Bitmap.CompressFormat.PNG, 100,FOut);
			FOut.flush();
			// Set only after the PNG is flushed, so any failure returns "".
			szSavedPath = szFullPath;

		}catch (Exception e) {
			SaveFTPErrorLog("SaveImageData Error Occur\r\n");
			e.printStackTrace();
			m_ma.m_bErrorFlg = true;
			m_ma.m_ErrorStr = m_ma.getString(R.string.faild_save_image_file2);
		}
		finally{ // 指定のパスにPNGとして出力できたかどうかに関わらず
			if(FOut != null){
				try {
					FOut.close(); // closeは必須なので、必ず実行される
				} catch (IOException e) {
				}
			}
		}
		if(nType == 1){
			// For type 1, a failed save also resets m_ImgFileName1 to "".
			m_ImgFileName1 = szSavedPath;
		}
		return szSavedPath;
	}

	/*
	 * This class holds one user's history. Slots 0 to m_nNoOfRec-1 of each *_H array form one record,
	 * and the scalar fields keep the values of the last record parsed.
	 */
	
public String SaveImageData2(int nTabIndex){
    String strfile="";
	Bitmap bmp=null;

	// This returns "" when no user is selected, when getting the bitmap throws, or when the bitmap
	// is null.
	if (m_ma.m_nUserIndex==-1) return "";
	
	try {
	    if (nTabIndex==0)
			bmp = GlobalVariable.m_t2.m_SView.GetBitmap();
	    else
	        bmp = GlobalVariable.m_tp.m_SView.GetBitmap();
	} catch (Exception e) {
		SaveFTPErrorLog("image save error\r\n");
		return "";
	}
	if (bmp==null) {
		return "";
	}
	String strImgFile="";
	if (nTabIndex==0)
		strImgFile=GetDefaultName(6);
	else if (nTabIndex==1)
		strImgFile=GetDefaultName(9);
	else 
		strImgFile=GetDefaultName(11);
	
	// While a CSV is being read, the image goes into that CSV's folder under its bare file name.
	// Otherwise it goes into the user directory.
	if (m_bReadCSVFlg==false)
		strImgFile=m_ma.GetUserDir()+"/"+strImgFile;
	else
		strImgFile=m_ReadCSVFolder+"/"+GetOnlyFileName(strImgFile);
	File	fileRecord = new File(strImgFile);
	fileRecord.getParentFile().mkdirs();
	FileOutputStream out = null;
	try {
	    // The file is overwritten, not appended to.
	    out = new FileOutputStream(fileRecord, false);
	    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
	    out.flush();
	    strfile=strImgFile;
	    
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    if (out != null) {
	        try { 
	        	out.close();
	        } catch (IOException e) {
	        }
	    }
	}
	// The stored name is set even when writing failed, in which case it becomes "".
	if (nTabIndex==0)
		m_ImgFileName2=strfile;
	else if (nTabIndex==1)
		m_ImgFileName3=strfile;
	else m_ImgFileName4=strfile; 
	 
	return strfile;
}

public void ReadAnalyzeInfo(){
	ReadHistoryData();	//ヒストリーファイルを読み込む
	ReadAnalyzeWave(0);	//桡骨動脈のファイル読み込み
	ReadAnalyzeWave(1);	//大腿動脈のファイル読み込み
	ReadAnalyzeWave(2);	//伝播速度
	ReadAnalyzeWave(3);	//ENVEファイルの読み込み
	ReadAnalyzeWave(4);	//RAI75 PW50ファイルの読み込み
	// The RAI peaks are recalculated last, after the history and all five wave files are loaded.
	CalcRAIPos();	//RAIピークの再計算
}

public void ReadHistoryData() {
	File file;
	boolean bOldFormat=false; //true:旧形式(record.csv)
	m_nNoOfRec=0;
	BufferedReader in=null;
	FileInputStream fis = null;
	InputStreamReader isr = null;
	m_fV_Age=0.0f;
	m_fAI_Val=0.0f;
	m_fD_B_Val=0.0f;
	m_fE_A_Val=0.0f;
	m_fD_A_Val=0.0f;
	m_fC_A_Val=0.0f;
	m_fB_A_Val=0.0f;
	m_fPulseRateVal=0.0f;
	m_fCardiacValue=0.0f;
	m_fStrokeValue=0.0f;
	m_fLF_HFValue=0.0f;
	m_fHFValue=0;
	m_fLFValue=0;
	m_fEnvelopSNR=0;
	m_fEnvelopValue=0;
	for (int i2=0;i2<m_nKindOfPWV;i2++){
		m_fDelayTime[i2]=0;
		m_fDelayTimeSigma[i2]=0;
		m_fAPWV[i2]=0;
		m_fSNR[i2]=0;
	}
	if (m_ma.m_nUserIndex==-1 ){
		return;	//ユーザインデックスがまだ作成されていない場合
	}
	String strWaveFileName=m_ma.GetUserDir()+"/record_new.csv";
	file = new File(strWaveFileName);
	// The peak history is cleared only after the user check, so with no user the previous peak
	// data remains.
	m_PeakPosObj.InitObj();
	try {
		if (file.exists()==false) {
			strWaveFileName=m_ma.GetUserDir()+"/record.csv";
			file = new File(strWaveFileName);
			bOldFormat=true;
			// When neither file exists the method returns here, so the default peak positions
			// below are not applied.
			if (file.exists()==false)
				return;	//ファイルが存在しない場合
		}
		
		fis = new FileInputStream(file);
		isr = new InputStreamReader(fis, "Shift-JIS");
		in = new BufferedReader(isr);
		String Buf=null;
		if (bOldFormat==false)
			in.readLine();    //1行目の読み飛ばし
		// This line is never parsed, because the loop reads the next line before parsing. The new
		// format therefore skips two leading lines and the old format skips one.
		Buf = in.readLine();
		while (!(Buf == null)) {
			Buf=in.readLine();
			if (!(Buf == null)) {
				StringToValu(Buf,bOldFormat);
			}
		}
		in.close();
		SetHistoryDataIndex(m_nNoOfRec-1);
	} catch (FileNotFoundException e) {
		Log.e("ReadHistoryData", "File Read Error", e);
	} catch (IOException e) {
		Log.e("ReadHistoryData", "File Read Error 2", e);
	}
	// Only the peak positions of the last parsed row remain in m_fBPos to m_fFPos. The defaults
	// apply only when all five are zero.
	if (m_fBPos==0&&m_fCPos==0&&m_fDPos==0&&m_fEPos==0&&m_fFPos==0){	//ピーク位置の設定値がない場合は代表値を入力
		m_fBPos=0.098f;
		m_fCPos=0.194f;
		m_fDPos=0.245f;
		m_fEPos=0.344f;
		m_fFPos=0.400f;
	}
}

/************************************************************************/
// 履歴データの中のBubbleソート                                                                    */
/************************************************************************/
public void SortHistoryData(boolean bDirection) {
	boolean bFinised = false;
    int i,j;
    // Each pass compares every pair i<j and swaps them. The outer loop repeats until a pass makes
    // no swap. bDirection false puts larger times first; true puts smaller times first.
    while (bFinised == false) {
		try {
	        bFinised = true;
	        for (i = 0; i < m_nNoOfRec - 1; i++) {
	            for (j = i + 1; j < m_nNoOfRec; j++) {
	                if (bDirection == false) {
	                    if (m_lTimeH[i] < m_lTimeH[j]) {
	                        SwapHistoryDataIndex(i, j); //二つの配列を入れ替えるだけ
	                        bFinised = false;
	                    }
	                }
				else {
	                    if (m_lTimeH[j] < m_lTimeH[i]) {
	                        SwapHistoryDataIndex(i, j); //二つの配列を入れ替えるだけ
	                        bFinised = false;
	                    }
	                }
	            }
	        }
	    } catch (Exception e) {
			// An exception stops the sort and leaves the records in partial order.
			m_ma.MessageBox("SortHistoryData Error",m_ma);
			return;
	    }
	}
}
public float StringToFloat(String OrigStr){
		float fValue=0; 
	try {
		fValue=Float.parseFloat(OrigStr);
	} catch (Exception e) {
	}
	// A value that fails to parse, including an empty field, stays 0. CheckFloatError can also
	// force the result to 0.
	if (CheckFloatError(fValue,OrigStr)==false)
		return 0.0f;
	return fValue;
}
public void StringToValu(String OrigStr,boolean bOldFormat){
	float	fB_Pos=0.0f;		//B点ピーク位置
	float	fC_Pos=0.0f;
	float	fD_Pos=0.0f;
	float	fE_Pos=0.0f;
	float	fF_Pos=0.0f;
	int		nLenTmp;
	nLenTmp=OrigStr.length();
	String	strTmp;
	int		j=0,nCamma;
	int		nLastSepPos,nFieldStart;
	long 	ltm;
	char 	c;
	int    nColNo=0;	//列番号
	
	// Lines are ignored once the record count reaches m_nMaxHistry.
	if (m_nMaxHistry<=m_nNoOfRec)
		return;	//格納領域を超えている
	nLastSepPos=-1;
	for (nCamma=0;nCamma<nLenTmp;nCamma++) {
		c = OrigStr.charAt(nCamma);
		// A field ends at a comma, a carriage return or the last character. When the last
		// character is not a separator, the index is moved one past it so the substring includes
		// it.
		if (c==',' || c=='\r'  || nCamma==nLenTmp-1) {
			if (nCamma==nLenTmp-1 && c!=',' && c!='\r')
				nCamma++;
			nFieldStart=nLastSepPos+1;
			nLastSepPos=nCamma;
			strTmp=OrigStr.substring(nFieldStart,nCamma);
			if (bOldFormat==false){
				// In the new format, column 0 is the time, columns 1 to 6 are ignored, column 7 is
				// the gain level, and column n above 7 maps to j = n - 4. For example, column 8
				// gives j=4 (pulse rate), column 12 gives j=8 (E-A) and column 51 gives j=47
				// (comment). In the old format the column number is used as j unchanged.
				if (0< nColNo && nColNo<8) {	//1～7列目は読み飛ばし(7列目はゲインレベル)
					// A gain field that is not an integer throws NumberFormatException, which is
					// not an IOException, so the catch blocks in ReadHistoryData do not handle it.
					if (nColNo==7) m_nGainLevelH[m_nNoOfRec]=Integer.parseInt(strTmp);
					j=1;
				}
				else
					if (7< nColNo) j=nColNo-4;	//12～ENVE
					else
						j=nColNo;
			}
			else
				j=nColNo;	//変化なし
			// Every per-record value is zeroed when the time column is read, so columns missing
			// from a shorter row stay 0 rather than keeping older data.
			if (j==0) {
				ltm = Long.parseLong(strTmp);
				// A row with the same time as the previous record reuses that record's slot, so
				// the later line replaces it, its peak positions too.
				if (0 < m_nNoOfRec && ltm==m_lTimeH[m_nNoOfRec-1]) {	//前のデータと同じ時間の場合
					m_nNoOfRec--;
					m_PeakPosObj.DeleteData(m_nNoOfRec);
				}
				m_lTimeH[m_nNoOfRec]=ltm;
				for (int i2=0;i2<m_nKindOfPWV;i2++){
					m_fDelayTimeArrayH[i2][m_nNoOfRec]=m_fDelayTime[i2]=0;
					m_fDelayTimeSigmaArrayH[i2][m_nNoOfRec]=m_fDelayTimeSigma[i2]=0;
					m_fAPWVArrayH[i2][m_nNoOfRec]=m_fAPWV[i2]=0;
					m_fSNRArrayH[i2][m_nNoOfRec]=m_fSNR[i2]=0;
				}
				m_fD_BH[m_nNoOfRec]=m_fD_B_Val=0;
				m_fEnve_H[m_nNoOfRec]=m_fEnvelopValue=0;
				m_fEnveSNR_H[m_nNoOfRec]=m_fEnvelopSNR=0;
				m_fLF_H[m_nNoOfRec]=m_fLFValue=0;
				m_fHF_H[m_nNoOfRec]=m_fHFValue=0;
				m_fLF_HF_H[m_nNoOfRec]=m_fLF_HFValue=0;
				m_fRAI_H[m_nNoOfRec]=m_fRAIValue=0;		//RAI
				m_fRAI75_H[m_nNoOfRec]=m_fRAI75Value=0;
				m_fPW50_H[m_nNoOfRec]=m_fPW50Value=0;
				m_fBR_H[m_nNoOfRec]=m_fBRValue=0;
				m_fRawAmp_H[m_nNoOfRec]=m_fRawAmpValue=0;	//RawAmp値
				m_nGainLevelH[m_nNoOfRec]=0;				//ゲインレベル
				m_fAB_H[m_nNoOfRec]=0;
				m_fLLE_H[m_nNoOfRec]=m_fLLEValue=0;
				m_fNewAB_H[m_nNoOfRec]=m_fNewABValue=0;
				m_fTonus_H[m_nNoOfRec]=m_fTonusValue=0;
				m_Comment_H[m_nNoOfRec]="";
			}
			else 
			if (j==4) 		m_fPulseRateVal=m_fPulseRateH[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==5) 	m_fB_A_Val=m_fB_AH[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==6) 	m_fC_A_Val=m_fC_AH[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==7) 	m_fD_A_Val=m_fD_AH[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==8) 	m_fE_A_Val=m_fE_AH[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==9) 	m_fAI_Val=m_fAIH[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==10) 	m_fV_Age=m_fAgeH[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==11) 	fB_Pos=StringToFloat(strTmp);
			else if (j==12) 	fC_Pos=StringToFloat(strTmp);
			else if (j==13) 	fD_Pos=StringToFloat(strTmp);
			else if (j==14) 	fE_Pos=StringToFloat(strTmp);
			else if (j==15)	fF_Pos=StringToFloat(strTmp);
			else if (j==16){
				// For j 16 to 25 the same column holds different values depending on
				// m_ma.m_bLicenseFlg. When false they are D-B, set 3 of delay, sigma, APWV and
				// SNR, then Enve, Enve SNR, LF, HF and LF/HF. When true they are sets 0 to 2 of
				// delay, sigma, APWV and SNR.
				if(m_ma.m_bLicenseFlg==false) m_fD_BH[m_nNoOfRec]=m_fD_B_Val=StringToFloat(strTmp);
				else m_fDelayTimeArrayH[0][m_nNoOfRec]=m_fDelayTime[0]=StringToFloat(strTmp);
			}
			else if (j==17){
				if(m_ma.m_bLicenseFlg==false) m_fDelayTimeArrayH[3][m_nNoOfRec]=m_fDelayTime[3]=StringToFloat(strTmp);
				else m_fDelayTimeSigmaArrayH[0][m_nNoOfRec]=m_fDelayTimeSigma[0]=StringToFloat(strTmp);
			}
			else if (j==18){
				if(m_ma.m_bLicenseFlg==false) m_fDelayTimeSigmaArrayH[3][m_nNoOfRec]=m_fDelayTimeSigma[3]=StringToFloat(strTmp);
				else m_fAPWVArrayH[0][m_nNoOfRec]=m_fAPWV[0]=StringToFloat(strTmp);
			}
			else if (j==19){
				if(m_ma.m_bLicenseFlg==false) m_fAPWVArrayH[3][m_nNoOfRec]=m_fAPWV[3]=StringToFloat(strTmp);
				else m_fSNRArrayH[0][m_nNoOfRec]=m_fSNR[0]=StringToFloat(strTmp);
			}
			else if (j==20){
				if(m_ma.m_bLicenseFlg==false) m_fSNRArrayH[3][m_nNoOfRec]=m_fSNR[3]=StringToFloat(strTmp);
				else m_fDelayTimeArrayH[1][m_nNoOfRec]=	m_fDelayTime[1]=StringToFloat(strTmp);
			}
			else if (j==21){
				if(m_ma.m_bLicenseFlg==false) m_fEnvelopValue=m_fEnve_H[m_nNoOfRec]=StringToFloat(strTmp);
				else m_fDelayTimeSigmaArrayH[1][m_nNoOfRec]=m_fDelayTimeSigma[1]=StringToFloat(strTmp);
			}
			else if (j==22){
				if(m_ma.m_bLicenseFlg==false) m_fEnvelopSNR=m_fEnveSNR_H[m_nNoOfRec]=StringToFloat(strTmp);
				else m_fAPWVArrayH[1][m_nNoOfRec]=	m_fAPWV[1]=StringToFloat(strTmp);
			}
			else if (j==23){
				if(m_ma.m_bLicenseFlg==false) m_fLFValue=	m_fLF_H[m_nNoOfRec]=StringToFloat(strTmp);
				else m_fSNRArrayH[1][m_nNoOfRec]=	m_fSNR[1]=StringToFloat(strTmp);
			}
			else if (j==24){
				if(m_ma.m_bLicenseFlg==false) m_fHFValue=	m_fHF_H[m_nNoOfRec]=StringToFloat(strTmp);
				else m_fDelayTimeArrayH[2][m_nNoOfRec]=	m_fDelayTime[2]=StringToFloat(strTmp);
			}
			else if (j==25){
				if(m_ma.m_bLicenseFlg==false) m_fLF_HFValue=	m_fLF_HF_H[m_nNoOfRec]=StringToFloat(strTmp);
				else m_fDelayTimeSigmaArrayH[2][m_nNoOfRec]=	m_fDelayTimeSigma[2]=StringToFloat(strTmp);
			}
			else if (j==26)	m_fAPWVArrayH[2][m_nNoOfRec]=	m_fAPWV[2]=StringToFloat(strTmp);
			else if (j==27)	m_fSNRArrayH[2][m_nNoOfRec]=m_fSNR[2]=StringToFloat(strTmp);
			else if (j==28) 	m_fD_BH[m_nNoOfRec]=m_fD_B_Val=StringToFloat(strTmp);
			else if (j==29) 	m_fDelayTimeArrayH[3][m_nNoOfRec]=m_fDelayTime[3]=StringToFloat(strTmp);
			else if (j==30) 	m_fDelayTimeSigmaArrayH[3][m_nNoOfRec]=m_fDelayTimeSigma[3]=StringToFloat(strTmp);
			else if (j==31) 	m_fAPWVArrayH[3][m_nNoOfRec]=m_fAPWV[3]=StringToFloat(strTmp);
			else if (j==32) 	m_fSNRArrayH[3][m_nNoOfRec]=m_fSNR[3]=StringToFloat(strTmp);
			else if (j==33) 	m_fEnvelopValue=m_fEnve_H[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==34) 	m_fEnvelopSNR=m_fEnveSNR_H[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==35) 	m_fLFValue=m_fLF_H[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==36) 	m_fHFValue=m_fHF_H[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==37) 	m_fLF_HFValue=m_fLF_HF_H[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==38) 	m_fRAIValue=m_fRAI_H[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==39) 	m_fRAI75Value=m_fRAI75_H[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==40) 	m_fPW50Value=m_fPW50_H[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==41) 	m_fBRValue=m_fBR_H[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==42) 	m_fRawAmpValue=m_fRawAmp_H[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==43) 	m_fAB_H[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==44) 	m_fLLEValue= m_fLLE_H[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==45) 	m_fNewABValue=m_fNewAB_H[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==46) 	m_fTonusValue=m_fTonus_H[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==47) 	m_Comment_H[m_nNoOfRec]=strTmp;
			
			nColNo++;
		}
	}
	// The count grows once per parsed line, even when no field was stored.
	m_nNoOfRec++;
	m_PeakPosObj.AddData(fB_Pos,fC_Pos,fD_Pos,fE_Pos,fF_Pos);
	m_fBPos=fB_Pos;
	m_fCPos=fC_Pos;
	m_fDPos=fD_Pos;
	m_fEPos=fE_Pos;
	m_fFPos=fF_Pos;
}

	/*
	 * Holds one analysed waveform in five forms and its results, and reads and writes them as CSV
	 * files under the user directory.
	 */

	/*! \fn ReadAnalyzeWave(int nMode)
	 * \brief ファイルリード
	 */
	public void ReadAnalyzeWave(int nMode){

		String FileName = null;
		String Path = null;

		// Nothing is read or written while m_nUserIndex is -1.
		if (m_ma.m_nUserIndex == -1) {
			return;
		}

			//解析データ読み込み
			if(nMode == 0){
				// The count is reset before the file check, so a missing last_wave.csv leaves no
				// samples.
				m_nNoOfAnalyze = 0;
				FileName = "/last_wave.csv";
			}
			else if(nMode == 1){
				FileName = "/last_diff2.csv";
			}
			else if(nMode == 2){
				FileName = "/last_raw.csv";
			}
			else if(nMode == 3){
				FileName = "/last_inte.csv";
			}
			else{
				FileName = "/last_diff3.csv";
			}
		Path = m_ma.GetUserDir() + FileName;
		// ファイルから読み出し
		File file = new File(Path);
		try {
			// ファイルが存在しないときはここで終了
			if (!file.exists()) return;

			BufferedReader br = new BufferedReader(new FileReader(file));

			// 読み込んだ 1 行
			String text = br.readLine();

			// ファイルを 1 行ずつ読み込みループ
			while (text != null) {
				// 行がnullでないときのみ 波形データに変換する
				if (text != null) {
					StringToWaveData(text, nMode);
				}

				// 次の行を読み込む
				text = br.readLine();
			}
			// ストリームを閉じる
			br.close();

			// Mode 0 zeroes every derived array over the whole allocation, so it has to be read
			// before modes 1 to 4. Reading it afterwards wipes what they loaded.
			if(nMode == 0){
				for(int i = 0; i < m_nNoOfAnalyzeAlloc; i++){
					m_fAnalyzeWaveDiff2[i] = 0;
					m_fDspAnalyzeWaveDiff2[i] = 0;
					m_fAnalyzeWaveDiff3[i] = 0;
					m_fDspAnalyzeWaveDiff3[i] = 0;
					m_fAnalyzeWaveRaw[i] = 0;
					m_fDspAnalyzeWaveRaw[i] = 0;
					m_fAnalyzeWaveInte[i] = 0;
					m_fDspAnalyzeWaveInte[i] = 0;
				}
			}



		}
		// 例外が起こったときにはこちら
		catch (FileNotFoundException e) {
			android.util.Log.e("ReadAnalyzeWave", "File Read Error", e);
		}
		catch (IOException e) {
			android.util.Log.e("ReadAnalyzeWave", "File Read Error2", e);
		}

	}

	/*! \fn StringToWaveData(String strRead, int nMode)
	 * \brief レコード文字列から波形データを取り出す
	 */
	public void StringToWaveData(String strRead, int nMode){
		String strVal;
		int nLastSepPos = -1;
		int nFieldNo = 0;
		int nLineLength;
		int nNo = 0;
		float[] fData;

		strVal = strRead;
		nLineLength = strVal.length();
		// This mode-to-array mapping must match the file names in ReadAnalyzeWave and
		// SaveAnalyzeWave: 0 wave, 1 diff2, 2 raw, 3 inte, any other value diff3.
		if(nMode == 0){
			fData = m_fAnalyzeWave;
		}
		else if(nMode == 1){
			fData = m_fAnalyzeWaveDiff2;
		}
		else if(nMode == 2){
			fData = m_fAnalyzeWaveRaw;
		}
		else if(nMode == 3){
			fData = m_fAnalyzeWaveInte;
		}
		else{
			fData = m_fAnalyzeWaveDiff3;
		}

		for(int i = 0; i < nLineLength; i++){
			// A field ends at a comma, a carriage return or the last character. For the last
			// character i is bumped so that substring keeps it. Example: "5,6,7,8,1.25,2.50" gives
			// fData[0]=1.25 and fData[1]=2.50.
			if((strVal.charAt(i) == ',' || strVal.charAt(i) == '\r') || i == nLineLength - 1){
				if(i == nLineLength - 1){
					i++;
				}
				String strTemp;
				strTemp = strVal.substring(nLastSepPos + 1, i);
				// 先頭4列（時刻・年・月・日）は読み飛ばす
				if(3 < nFieldNo){
					fData[nNo] = StringToFloat(strTemp);
					nNo++;
				}
				nFieldNo++;

				nLastSepPos = i;
			}
		}

		// Only mode 0 sets the sample count. The other modes use the count from the last mode 0
		// read, and SaveAnalyzeWave writes that many values for every mode.
		if(nMode == 0){
			m_nNoOfAnalyze = nNo;
		}
		SetDspAnalyzeArray(nMode);
	}

	/*! \fn SaveAnalyzeWave(boolean bMode, int nMode)
	 * \brief ファイルセーブ
	 */
	public void SaveAnalyzeWave(boolean bMode, int nMode){
		String FileName = null;
		String Path = null;
		float[] fData;

		if(nMode == 0){
			fData = m_fAnalyzeWave;
		}
		else if(nMode == 1){
			fData = m_fAnalyzeWaveDiff2;
		}
		else if(nMode == 2){
			fData = m_fAnalyzeWaveRaw;
		}
		else if(nMode == 3){
			fData = m_fAnalyzeWaveInte;
		}
		else{
			fData = m_fAnalyzeWaveDiff3;
		}

		if (m_ma.m_nUserIndex == -1) {
			return;
		}

		// With bMode true the last_ file is deleted before the append below, so it holds one
		// record. Otherwise the record_ file grows by one line per call.
		if(bMode == true){
			if(nMode == 0){
				Path = m_ma.GetUserDir() + "/last_wave.csv";
			}
			else if(nMode == 1){
				Path = m_ma.GetUserDir() + "/last_diff2.csv";
			}
			else if(nMode == 2){
				Path = m_ma.GetUserDir() + "/last_raw.csv";
			}
			else if(nMode == 3){
				Path = m_ma.GetUserDir() + "/last_inte.csv";
			}
			else{
				Path = m_ma.GetUserDir() + "/last_diff3.csv";
			}
		} else {
			if(nMode == 0){
				FileName = "/record_wave.csv";
			}
			else if(nMode == 1){
				FileName = "/record_diff2.csv";
			}
			else if(nMode == 2){
				FileName = "/record_raw.csv";
			}
			else if(nMode == 3){
				FileName = "/record_inte.csv";
			}
			else{
				FileName = "/record_diff3.csv";
			}
			Path = m_ma.GetUserDir() + FileName;
		}

		// 指定したパスの親ディレクトリを作成
		File dir = new File(Path);
		dir.getParentFile().mkdirs();

		try {
			if(bMode == true){
				dir.delete();
			}

			// ストリームを開く
			FileOutputStream fileOutputStream = new FileOutputStream( Path, true );
			// OutputStreamWriterクラスのインスタンス
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "SJIS");
			// BufferedWriterクラスのインスタンス
			BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);

			String strVal;
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(m_lMeasStartTime);
			// 1～31日

			int nDay = cal.get(Calendar.DAY_OF_MONTH);
			// 1～12月
			int nMonth = (1 + cal.get(Calendar.MONTH));
			// 年
			int nYear = cal.get(Calendar.YEAR);

			// Keeps the measurement start time of the most recent wave save.
			m_lOldMeasStartTime = m_lMeasStartTime;

			// These four leading fields are the ones StringToWaveData skips. Adding or removing
			// one here shifts every sample when the file is read back.
			strVal = String.format("%d,%d,%02d,%02d", m_lMeasStartTime, nYear, nMonth, nDay);

			for(int i = 0; i < m_nNoOfAnalyze; i++){
				strVal += String.format (",%.2f", fData[i]);
			}
			strVal += "\r\n";
			bufferedWriter.write(strVal);
			bufferedWriter.flush();

			bufferedWriter.close();

		} catch (Exception e) {
		}
	}

	/*! \fn SaveHistoryData()
	 * \brief 履歴( record_new.csv )にデータを保存
	 */
	public void SaveHistoryData(){
		String strVal;
		String strFileName = null;
		String strComment;
		String strPath = null;

		if (m_ma.m_nUserIndex == -1) {
			return;
		}

		// CSVファイル読み込み済みの場合は保存しない
		if(m_bReadCSVFlg == true) {
			return;
		}

			strFileName = "/record_new.csv";
		strPath = m_ma.GetUserDir() + strFileName;

		// 指定したパスの親ディレクトリを作成
		File dir = new File(strPath);
		dir.getParentFile().mkdirs();

		try {
			// This is checked before the stream is opened, because opening creates the file and
			// the header would then never be written.
			boolean isExistFile = dir.exists();
			// ストリームを開く
			FileOutputStream fileOutputStream = new FileOutputStream( strPath, true );
			// OutputStreamWriterクラスのインスタンス
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "SJIS");
			// BufferedWriterクラスのインスタンス
			BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);

			// The header and the row below are chosen by the same m_bLicenseFlg test. A column
			// added to one must be added to the other in the same position.
			if(!isExistFile){
				bufferedWriter.write("Ver,1\r\n");
				if(m_ma.m_bLicenseFlg == true){
					bufferedWriter.write("time,year,month,day,hour,minute,second,gain level,pulse rate,b/a,c/a,d/a,e/a,A.I.,V.age,b,c,d,e,f,delay time1,SD1,APWV1,S/N-R1,delay time2,SD2,APWV2,S/N-R2,PTT,SD3,AoPWV,S/N-R3,d/b,delay time4,SD4,APWV4,S/N-R4,Envelop,Enve S/N-R,LF,HF,LF/HF,rAI,rAI@75,PW50,BR,TAA,AB ave,LLE ave,NewAB,Tonus,Comment\r\n");
				}
				else{
					bufferedWriter.write("time,year,month,day,hour,minute,second,gain level,pulse rate,b/a,c/a,d/a,e/a,A.I.,V.age,b,c,d,e,f,d/b,delay time4,SD4,APWV4,S/N-R4,Envelop,Enve S/N-R,LF,HF,LF/HF\r\n");
				}
			}

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(m_lMeasStartTime);
			// 1～31日
			int nDay = cal.get(Calendar.DAY_OF_MONTH);
			// 1～12月
			int nMonth = (1 + cal.get(Calendar.MONTH));
			// 年
			int nYear = cal.get(Calendar.YEAR);
			// 0～23時
			int nHour = cal.get(Calendar.HOUR_OF_DAY);
			// 0～59分
			int nMinute = cal.get(Calendar.MINUTE);
			// 0～59秒
			int nSecond = cal.get(Calendar.SECOND);

			int nGain = m_nGainLevel[m_nCalcCh];

			// Only the first marker's comment is written. With no markers the Comment column is
			// empty.
			if(m_nNoOfMarker > 0){
				strComment = m_Marker[0].Comment;
			}
			else{
				strComment = "";
			}

				if(m_ma.m_bLicenseFlg == true){
					// The pulse rate is rounded by adding 0.5 and truncating, so 72.5 becomes 73
					// and 72.4 becomes 72.
					strVal = String.format("%d,%d,%02d,%02d,%02d,%02d,%02d,%d,%d,%.2f,%.2f,%.2f,%.2f,%.2f,%.1f,%.2f,%.2f,%.2f,%.2f,%.2f,%.4f,%.4f,%.2f,%.2f," +
									"%.4f,%.4f,%.2f,%.2f,%.4f,%.4f,%.2f,%.2f,%.2f,%.4f,%.4f,%.2f,%.2f,%.1f,%.1f,%.3f,%.3f,%.3f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%s\r\n",
							m_lMeasStartTime, nYear, nMonth, nDay, nHour, nMinute, nSecond, nGain, (int)(m_fPulseRateVal_Tab2 + 0.5),
							m_fB_A_Val_Tab2, m_fC_A_Val_Tab2, m_fD_A_Val_Tab2, m_fE_A_Val_Tab2, m_fAI_Val_Tab2, m_fV_Age_Tab2,
							m_fBPos_Tab2, m_fCPos_Tab2, m_fDPos_Tab2, m_fEPos_Tab2, m_fFPos_Tab2,
							m_fDelayTime_Tab2[0], m_fDelayTimeSigma_Tab2[0], m_fAPWV_Tab2[0], m_fSNR_Tab2[0],
							m_fDelayTime_Tab2[1], m_fDelayTimeSigma_Tab2[1], m_fAPWV_Tab2[1], m_fSNR_Tab2[1],
							m_fDelayTime_Tab2[2], m_fDelayTimeSigma_Tab2[2], m_fAPWV_Tab2[2], m_fSNR_Tab2[2],
							m_fD_B_Val_Tab2, m_fDelayTime_Tab2[3], m_fDelayTimeSigma_Tab2[3], m_fAPWV_Tab2[3], m_fSNR_Tab2[3],
							m_fEnvelop_Tab2, m_fEnvelopSNR_Tab2, m_fLF_Tab2, m_fHF_Tab2, m_fLF_HF_Tab2,
							m_fRAITab2, m_fRAI75Tab2, m_fPW50Tab2, m_fBreathRateFFT[0], m_fRawAmpTab2,
							m_fABAllAve[0], m_fLLELatterHalfAve, m_fAB_LN_LF_HF[0], m_fTonus[0], strComment);
				}
				else{
					// Without the license only index 3 of the delay, SD, APWV and S/N-R arrays is
					// written, and the columns for indices 0 to 2 are left out.
					strVal = String.format("%d,%d,%02d,%02d,%02d,%02d,%02d,%d,%d,%.2f,%.2f,%.2f,%.2f,%.2f,%.1f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.4f,%.4f,%.2f,%.2f," +
									"%.1f,%.1f,%.3f,%.3f,%.3f\r\n",
							m_lMeasStartTime, nYear, nMonth, nDay, nHour, nMinute, nSecond, nGain, (int)(m_fPulseRateVal_Tab2 + 0.5),
							m_fB_A_Val_Tab2, m_fC_A_Val_Tab2, m_fD_A_Val_Tab2, m_fE_A_Val_Tab2, m_fAI_Val_Tab2, m_fV_Age_Tab2,
							m_fBPos_Tab2, m_fCPos_Tab2, m_fDPos_Tab2, m_fEPos_Tab2, m_fFPos_Tab2,
							m_fD_B_Val_Tab2, m_fDelayTime_Tab2[3], m_fDelayTimeSigma_Tab2[3], m_fAPWV_Tab2[3], m_fSNR_Tab2[3],
							m_fEnvelop_Tab2, m_fEnvelopSNR_Tab2, m_fLF_Tab2, m_fHF_Tab2, m_fLF_HF_Tab2	);

				}
				bufferedWriter.write(strVal);

			bufferedWriter.flush();

			bufferedWriter.close();

		} catch (Exception e) {
		}

		// This runs after the writer is closed, so the row just appended is already in the file.
		ReadHistoryData();
		SaveHistoryDataAll();
	}


    /**
     * Normalizes the zoom/pan window before it is used as a divisor. Inverted ranges are swapped,
     * and zero-width ranges are widened: time by one minute each side, values by 1.0 each side.
     * Each width is then kept between 1/1000 and 1000 times its initial width.
     */
    void CheckHisScale()
    {
        {
            long lTmp;
            if (m_lHisEnd < m_lHisSta) {
                lTmp = m_lHisSta;
                m_lHisSta = m_lHisEnd;
                m_lHisEnd = lTmp;
            }
            double dTmp;
            if (m_dHisMax1 < m_dHisMin1) {
                dTmp = m_dHisMin1;
                m_dHisMin1 = m_dHisMax1;
                m_dHisMax1 = dTmp;
            }
            if (m_dHisMax2 < m_dHisMin2) {
                dTmp = m_dHisMin2;
                m_dHisMin2 = m_dHisMax2;
                m_dHisMax2 = dTmp;
            }
            if (m_lHisSta == m_lHisEnd) { // 前後を1分とする
                m_lHisSta = m_lHisSta - 60000;
                m_lHisEnd = m_lHisEnd + 60000;
            }
            if (m_dHisMax1 == m_dHisMin1) {
                m_dHisMax1 += 1.0;
                m_dHisMin1 -= 1.0;
            }
            if (m_dHisMax2 == m_dHisMin2) {
                m_dHisMax2 += 1.0;
                m_dHisMin2 -= 1.0;
            }

            // 表示幅は初期幅の1/1000から1000倍まで
            long lHisDif = m_lHisEnd - m_lHisSta;
            long lHisDifMax = (m_lHisInitEnd - m_lHisInitSta) * 1000;
            if (lHisDifMax < lHisDif)
                lHisDif = lHisDifMax;
            long lHisDifMin = (m_lHisInitEnd - m_lHisInitSta) / 1000;
            if (lHisDif < lHisDifMin)
            {
                m_lHisEnd = m_lHisSta + lHisDifMin;
                lHisDif = lHisDifMin;
            }
            // Panning is limited so the window reaches at most one window width beyond the initial
            // range on either side. The width is kept while shifting.
            if (m_lHisSta < m_lHisInitSta - lHisDif)
            {
                m_lHisSta = m_lHisInitSta - lHisDif;
                m_lHisEnd = m_lHisSta + lHisDif;
            }
            if (m_lHisInitEnd + lHisDif < m_lHisEnd)
            {
                m_lHisEnd = m_lHisInitEnd + lHisDif;
                m_lHisSta = m_lHisEnd - lHisDif;
            }

            double dHisDif1 = m_dHisMax1 - m_dHisMin1;
            double dHisDif1Max = (m_dHisInitMax1 - m_dHisInitMin1) * 1000.0;
            if (dHisDif1Max < dHisDif1)
                dHisDif1 = dHisDif1Max;
            double dHisDif1Min = (m_dHisInitMax1 - m_dHisInitMin1) / 1000.0;
            if (dHisDif1 < dHisDif1Min)
            {
                m_dHisMax1 = m_dHisMin1 + dHisDif1Min;
                dHisDif1 = dHisDif1Min;
            }
            if (m_dHisInitMax1 + dHisDif1 < m_dHisMax1)
            {
                m_dHisMax1 = m_dHisInitMax1 + dHisDif1;
                m_dHisMin1 = m_dHisMax1 - dHisDif1;
            }
            if (m_dHisMin1 < m_dHisInitMin1 - dHisDif1)
            {
                m_dHisMin1 = m_dHisInitMin1 - dHisDif1;
                m_dHisMax1 = m_dHisMin1 + dHisDif1;
            }

            // Axis 1 is forced symmetric about zero using the larger magnitude. For example, -3..8
            // becomes -8..8. Axis 2 is not made symmetric.
            if (m_dHisMax1 < -m_dHisMin1)
                m_dHisMax1 = -m_dHisMin1;
            m_dHisMin1 =  -m_dHisMax1;

            double dHisDif2 = m_dHisMax2 - m_dHisMin2;
            double dHisDif2Max = (m_dHisInitMax2 - m_dHisInitMin2) * 1000.0;
            if (dHisDif2Max < dHisDif2)
                dHisDif2 = dHisDif2Max;
            double dHisDif2Min = (m_dHisInitMax2 - m_dHisInitMin2) / 1000.0;
            if (dHisDif2 < dHisDif2Min)
            {
                m_dHisMax2 = m_dHisMin2 + dHisDif2Min;
                dHisDif2 = dHisDif2Min;
            }
            if (m_dHisInitMax2 + dHisDif2 < m_dHisMax2)
            {
                m_dHisMax2 = m_dHisInitMax2 + dHisDif2;
                m_dHisMin2 = m_dHisMax2 - dHisDif2;
            }
            if (m_dHisMin2 < m_dHisInitMin2 - dHisDif2)
            {
                m_dHisMin2 = m_dHisInitMin2 - dHisDif2;
                m_dHisMax2 = m_dHisMin2 + dHisDif2;
            }
        }
    }

    public void DrawChangeGraph(Canvas dc, int MaxX, int MaxY ) {
        // --- 宣言 ---
        int nMaxY1;

        m_nWidth = MaxX; m_nHeight = MaxY;
        // The touch tolerance is 1/20 of the view width. For example, 1080 px gives 54 px.
        m_nTouchWidth = MaxX / 20; // タッチ感度

        // ***** 時系列プロット用境界ボックス ****
        nMaxY1 = MaxY - (int)(m_nCharSize * 1.5);
        m_sx[0] = m_ex[0] = m_sy[0] = m_ey[0];
        m_sx[1] = m_nCharSize*4;
        m_ex[1] = MaxX - m_nCharSize*4;
        // The top margin leaves two rows of m_nCharSize2 plus one character. The bottom margin of
        // 4.5 characters holds the three tick label rows drawn at m_ey[1] + 1 to 3 characters.
        m_sy[1] = m_nCharSize2*2 + ((int)(m_nCharSize * 1.0));
        m_ey[1] = MaxY - ((int)(m_nCharSize * 4.5));

        // 背景を塗りつぶす。
        dc.drawRect(0, 0, MaxX, MaxY, m_winPaint);

        DrawValuTC(dc);

        dc.drawRect(m_sx[1], m_sy[1], m_ex[1], m_ey[1], m_bkPaint);
        dc.drawLine(m_sx[1], m_sy[1], m_ex[1], m_sy[1], m_frPaint);
        dc.drawLine(m_ex[1], m_ey[1], m_sx[1], m_ey[1], m_frPaint);
        dc.drawLine(m_ex[1], m_sy[1], m_ex[1], m_ey[1], m_frPaint);
        dc.drawLine(m_sx[1], m_ey[1], m_sx[1], m_sy[1], m_frPaint);

        // 初期化
        int nStartRec=0;
        int nEndRec=0;
        // nEndRec is an inclusive last index. With zero or one record it stays 0.
        if (1 < m_nNoOfRec) nEndRec = m_nNoOfRec - 1;
        if (!m_bChangeInitFlg) {
            long lStaTime=0, lEndTime=0;
            if (1 < m_nNoOfRec) {
                lStaTime = m_lTimeH[nStartRec];
                lEndTime = m_lTimeH[nEndRec];
                // Pads the time window by 1/30 of the record span on each side. For example, a
                // 1,800,000 ms span gives 60,000 ms of padding each side.
                long lT = (lEndTime - lStaTime) / 30;
                lStaTime = lStaTime - lT;
                lEndTime = lEndTime + lT;
            } else if (m_nNoOfRec == 1) {
                lStaTime = m_lTimeH[nStartRec];
                lEndTime = m_lTimeH[nEndRec];
            } else {
                lStaTime = m_lMeasStartTime;
                lEndTime = m_lMeasStartTime;
            }
            if (lStaTime == lEndTime)
            { // 前後を1分とする
                lStaTime = lStaTime - 60000;
                lEndTime = lEndTime + 60000;
            }
            m_lHisSta = lStaTime;
            m_lHisInitSta = lStaTime;
            m_lHisEnd = lEndTime;
            m_lHisInitEnd = lEndTime;
            double dHisMax1 = 0, dHisMin1 = 0;
            float fMax = 0, fMin = 0;
            float[] fMaxArray=new float[1], fMinArray=new float[1];
            fMaxArray[0]=fMax;
            fMinArray[0]=fMin;
            int nChNo;
            m_dHisInitMax1 = 10.0;
            m_dHisMax1 = 10.0;
            m_dHisInitMin1 = -10.0;
            m_dHisMin1 = -10.0;
            // The sentinels stay untouched only when no visible channel contributed. The check
            // after the loops relies on both being unchanged.
            dHisMax1 = -100000000.0;
            dHisMin1 = 100000000.0;
            for (nChNo = 0; nChNo<19; nChNo++) {
                if (!m_bGraphCheck2[nChNo]) continue; // 見えないグラフはスキップ
                // Only channels 0, 7 to 14 and 18 pass here, plus 24 and up (except 30) in the
                // next loop. These are the channels drawn against axis 2, so this autoscale feeds
                // the axis 2 range, while axis 1 starts at a fixed -10..10.
                if (nChNo != 0 && (nChNo <= 6 || 15<=nChNo) && nChNo != 18) continue;
                GetMaxMin(nChNo, nStartRec, nEndRec, fMinArray, fMaxArray);
                fMax = fMaxArray[0];
                fMin = fMinArray[0];
                if (dHisMax1 < fMax) dHisMax1 = fMax;
                if (fMin < dHisMin1) dHisMin1 = fMin;
            }
            for (nChNo = 24; nChNo<m_nNoOfMaxGraph; nChNo++) {
                if (!m_bGraphCheck2[nChNo]) continue;
                if (nChNo == 30) continue;
                GetMaxMin(nChNo, nStartRec, nEndRec, fMinArray, fMaxArray);
                fMax = fMaxArray[0];
                fMin = fMinArray[0];
                if (dHisMax1 < fMax) dHisMax1 = fMax;
                if (fMin < dHisMin1) dHisMin1 = fMin;
            }
            if (dHisMax1 == -100000000.0 &&
                    dHisMin1 == 100000000.0) { // 対象のグラフが表示されていない
                dHisMax1 = m_fPulseMax;
                dHisMin1 = m_fPulseMin;
            }
            double dHisMax2 = 0, dHisMin2 = 0;
            // Adds a 10% margin of the span on each side. For example, 60..100 (span 40) becomes
            // 56..104.
            dHisMax2 = dHisMax1 + (dHisMax1 - dHisMin1)/10.0;
            dHisMin2 = dHisMin1 - (dHisMax1 - dHisMin1)/10.0;
            m_dHisInitMax2 = dHisMax2;
            m_dHisMax2 = dHisMax2;
            m_dHisInitMin2 = dHisMin2;
            m_dHisMin2 = dHisMin2;
        }
        CheckHisScale();
        int nChNo;
        // Linear maps: pixel = a * value + b. Time in ms maps onto m_sx[1]..m_ex[1]. The y slope
        // is negative because screen y grows downward, so the minimum lands on m_ey[1].
        // CheckHisScale has already made both denominators non-zero.
        m_ax[1] = (m_ex[1] - m_sx[1]) / (double)(m_lHisEnd - m_lHisSta);
        m_bx[1] = m_sx[1] - m_ax[1] * m_lHisSta;
        m_ay[1] = (m_sy[1] - m_ey[1]) / (m_dHisMax1 - m_dHisMin1);
        m_by[1] = m_ey[1] - m_ay[1] * m_dHisMin1;

        /* Memory の描画 */
        DrawXMemory3(dc, m_memPaint, m_frPaint, m_lHisSta, m_lHisEnd);
        nChNo = 1;
        DrawYMemory(nChNo, dc, m_memPaint, m_frPaint, m_dHisMax1, m_dHisMin1, false);
        if (0 < m_nNoOfRec)
        {
            int nMaxRecPos = nEndRec;
            int nMinRecPos = nStartRec;
            for (nChNo = 1; nChNo<7; nChNo++) {
                if (!m_bGraphCheck2[nChNo]) continue;
                DrawCalcGraph(nChNo, dc, nMinRecPos, nMaxRecPos, m_dHisMin1,m_dHisMax1);
            }

            // その他のグラフ
            for (nChNo = 15; nChNo<18; nChNo++) {
                if (!m_bGraphCheck2[nChNo]) continue;
                DrawCalcGraph(nChNo, dc, nMinRecPos, nMaxRecPos, m_dHisMin1,m_dHisMax1);
            }
            // NewAB指標専用
            nChNo = 30;
            if (m_bGraphCheck2[nChNo]) {
                DrawCalcGraph(nChNo, dc, nMinRecPos, nMaxRecPos, m_dHisMin1,m_dHisMax1);
            }

        }
        // Axis 2 shares the x mapping and has its own y mapping. It must be set after
        // CheckHisScale has adjusted m_dHisMin2/m_dHisMax2.
        m_ay[2] = (m_sy[1] - m_ey[1]) / (m_dHisMax2 - m_dHisMin2);
        m_by[2] = m_ey[1] - m_ay[2]*m_dHisMin2;
        nChNo = 2;
        DrawYMemory(nChNo, dc, m_memPaint, m_frPaint, m_dHisMax2, m_dHisMin2, false);
        if (0 < m_nNoOfRec)
        {
            int nMaxRecPos = nEndRec;
            int nMinRecPos = nStartRec;
            // 各拍の指標
            nChNo = 0;
            if (m_bGraphCheck2[nChNo])   DrawCalcGraph(nChNo, dc, nMinRecPos, nMaxRecPos, m_dHisMin2,m_dHisMax2);
            for (nChNo = 7; nChNo<15; nChNo++) {
                if (!m_bGraphCheck2[nChNo]) continue;
                DrawCalcGraph(nChNo, dc, nMinRecPos, nMaxRecPos, m_dHisMin2,m_dHisMax2);
            }

            nChNo = 18;
            if (m_bGraphCheck2[nChNo]) DrawCalcGraph(nChNo, dc, nMinRecPos, nMaxRecPos, m_dHisMin2,m_dHisMax2);
            for (nChNo = 24; nChNo<m_nNoOfMaxGraph; nChNo++) {
                if (!m_bGraphCheck2[nChNo]) continue;
                if (nChNo == 30) continue;
                DrawCalcGraph(nChNo, dc, nMinRecPos, nMaxRecPos, m_dHisMin2,m_dHisMax2);
            }

        } // if (0 < m_nNoOfRec)

        /* カーソルの描画 */
        DrawCursol(dc);
        // --- スクロールバーの描画 ---
        DrawScrollBar(dc, m_sx[1], nMaxY1, m_ex[1], MaxY , m_lHisSta, m_lHisEnd, 2);

        // Later draws keep the current zoom/pan and skip autoscaling until this flag is cleared.
        m_bChangeInitFlg = true; // 再初期化なし
    } // ENDOF:: CFFTWaveView::DrawChangeGraph()


    private void DrawCursol(Canvas dc)
    {
        int i = m_nCursolPos;
        int nX=0;
        if ( 0 <= i && m_nNoOfRec > i) {
            // Adding 0.5 rounds to the nearest pixel. The cursor is then clamped into the plot so
            // an off-window record still shows at the edge.
            nX = (int)(m_ax[1] * m_lTimeH[i] + m_bx[1] + 0.5);
            if (nX < m_sx[1]) nX = m_sx[1];
            else if (m_ex[1] < nX) nX = m_ex[1];
            if (m_bSelectPeakFlg){
                m_CursolPaint.setColor(Color.rgb(255,255,0));
            }
            dc.drawLine(nX, m_sy[1], nX, m_ey[1], m_CursolPaint);
            // Holds the x position where the cursor was last drawn.
            m_nCursolX = nX;
            // The colour is reset after every draw, so yellow applies only while m_bSelectPeakFlg
            // is set.
            m_CursolPaint.setColor(Color.rgb(0, 128, 0));
        }
    }

    private void DrawXMemory3(Canvas dc, Paint cMemPen, Paint cFramePen, long lHisSta, long lHisEnd)
    {
        int nX;
        int nLastX = 0;
        double dStart;
        double dEnd;
        double px;
        double[] dDay = new double[1];
        double[] dTime= new double[1];

        dStart = (double)lHisSta;
        dEnd = (double)lHisEnd;
        dStart/=1000.0;
        dEnd/=1000.0;
        // Truncates to a whole multiple of 86,400,000 ms, i.e. a day boundary counted from the
        // epoch in UTC.
        long lHisStaDay = (lHisSta / 86400000) * 86400000;
        double dHisStaDay = (double)lHisStaDay;
        dHisStaDay/=1000.0;
        GetMemoryStepTime(dEnd, dStart, dDay, dTime, false, dHisStaDay); // 返り値は秒単位
        String[] strDay = new String[3];
        cFramePen.setTextAlign(Paint.Align.CENTER);
        long z;
        long lDTime;
        long lEachDay=86400;
        // Steps longer than a day are rounded down to whole days so the date labels fall on day
        // boundaries. For example, 200,000 s becomes 172,800 s.
        if ( 86400 < (long)dDay[0]) // 日付表記のため1日単位とする
        {
            z = (long) dDay[0] / lEachDay * lEachDay;
            if (z >= lEachDay) lEachDay = z;
            dDay[0] = lEachDay;
        }
        while(dTime[0] <= dEnd) {
            // Tick times are in seconds; m_ax[1]/m_bx[1] expect ms. The x position comes from the
            // value GetDayString returns, not from dTime directly.
            lDTime = (long)(dTime[0]*1000.0);
            lDTime = GetDayString(lDTime, lHisSta, lHisEnd, strDay);
            px = m_ax[1]*lDTime + m_bx[1];
            nX = (int) px;
            if (m_sx[1] <= nX && nX <= m_ex[1]) {
                dc.drawLine(nX, m_sy[1], nX, m_ey[1], cMemPen);
                // 目盛りの下に3行の文字列を表示する
                if (nLastX < nX) {
                    dc.drawText(strDay[0], nX, m_ey[1] + m_nCharSize, cFramePen);
                    dc.drawText(strDay[1], nX, m_ey[1] + m_nCharSize*2, cFramePen);
                    dc.drawText(strDay[2], nX, m_ey[1] + m_nCharSize*3, cFramePen);
                    // A label is skipped if it would start within five character widths of the
                    // previous one. The grid line is still drawn.
                    nLastX = nX +  m_nCharSize * 5;
                }
            }
            dTime[0] += dDay[0];
        }

    } // DrawXMemory3

    /**
     * Returns the channel's minimum and maximum over records nStartRec..nEndRec inclusive, through
     * the one-element arrays. An unmapped channel number leaves both at 0.
     */
    public void GetMaxMin(int nChNo, int nStartRec, int nEndRec, float[] fMinArray, float[] fMaxArray)
    {
        float[] fDelayTimeArrayH;
        float[] fSNRArrayH;
        float[] fAPWVArrayH;
        float fCalc;
        float[] fBuffHis;
        float fMax, fMin;
        fMinArray[0] = 0;
        fMaxArray[0] = 0;

        if (nChNo == 0) {
            fBuffHis = m_fPulseRateH;
        }else if (nChNo == 1) {
            fBuffHis = m_fB_AH;
        }else if (nChNo == 2) {
            fBuffHis = m_fC_AH;
        }else if (nChNo == 3) {
            fBuffHis = m_fD_AH;
        }else if (nChNo == 4) {
            fBuffHis = m_fE_AH;
        }else if (nChNo == 5) {
            fBuffHis = m_fD_BH;
        }else if (nChNo == 6) {
            fBuffHis = m_fAIH;
        }else if (nChNo == 7) {
            fBuffHis = m_fAgeH;
        }else if (nChNo == 8) {
            fDelayTimeArrayH = m_fDelayTimeArrayH[2]; // InA
            fBuffHis = fDelayTimeArrayH;
        }else if (nChNo == 9) {
            fSNRArrayH = m_fSNRArrayH[0]; // InA
            fBuffHis = fSNRArrayH;
        }else if (nChNo == 10) {
            fAPWVArrayH = m_fAPWVArrayH[2]; // InA
            fBuffHis = fAPWVArrayH;
        }else if (nChNo == 11) {
            fBuffHis = m_fEnve_H;
        }else if (nChNo == 12) {
            fDelayTimeArrayH = m_fDelayTimeArrayH[3]; // InC
            fBuffHis = fDelayTimeArrayH;
        }else if (nChNo == 13) {
            fSNRArrayH = m_fSNRArrayH[3]; // InC
            fBuffHis = fSNRArrayH;
        }else if (nChNo == 14) {
            fAPWVArrayH = m_fAPWVArrayH[3]; // InC
            fBuffHis = fAPWVArrayH;
        }else if (nChNo == 15) {
            fBuffHis = m_fLF_H;
        }else if (nChNo == 16) {
            fBuffHis = m_fHF_H;
        }else if (nChNo == 17) {
            fBuffHis = m_fLF_HF_H;
        }else if (nChNo == 18) {
            fBuffHis = m_fEnveSNR_H;
        }else if (nChNo == 24) {
            // 加速度波形評価指標
            fBuffHis = m_fRAI_H;
        }else if (nChNo == 25) {
            // 加速度波形評価指標
            fBuffHis = m_fRAI75_H;
        }else if (nChNo == 26) {
            // 加速度波形評価指標
            fBuffHis = m_fPW50_H;
        }else if (nChNo == 27) {
            fBuffHis = m_fBR_H;
        }else if (nChNo == 28) {
            fBuffHis = m_fRawAmp_H;
        }else if (nChNo == 29) {
            fBuffHis = m_fLLE_H;
        }else if (nChNo == 30) {
            fBuffHis = m_fNewAB_H;
        }else if (nChNo == 31) {
            fBuffHis = m_fTonus_H;
        }else return;

        // Values beyond ±100000000 never replace the sentinels.
        fMax=-100000000;
        fMin=100000000;

        for (int i = nStartRec; i <= nEndRec; i++) {
            fCalc = fBuffHis[i];
            // The values are scaled here before min/max is taken, so the returned range is in
            // these scaled units.
            if (nChNo == 28) fCalc = fCalc * (float) 0.1;// 原波形、0.1を乗じる
            else if (nChNo == 10 || nChNo == 14) fCalc = fCalc * 10;
            else if (nChNo == 8 || nChNo == 12) {
                // 1000倍する
                fCalc = fCalc * 1000;
            } else if (nChNo == 17){
                // LF/HFから1を引く
                fCalc = fCalc - 1;
            }

            if (fMax < fCalc)
                fMax = fCalc;
            if (fCalc < fMin)
                fMin = fCalc;

        }
        // A flat series is widened by 1.0 each side so the range is never zero.
        if (fMin == fMax) {
            fMin -= 1.0;
            fMax += 1.0;
        }
        fMinArray[0] = fMin;
        fMaxArray[0] = fMax;

    } // CFFTWaveView::GetMaxMin()

	/*
	 * History values are kept in parallel arrays. Index i is the same record in every array, and only
	 * the first m_nNoOfRec entries are valid.
	 */

    public void DeleteItem(int nDeleteNo)
    {
        int i, k;

        // Entries after nDeleteNo move down one slot across every parallel history array, so index
        // i keeps naming the same record everywhere. nDeleteNo must lie in 0..m_nNoOfRec-1. When
        // it is the last entry the loop does not run and only the count shrinks. The old last slot
        // keeps a stale copy beyond the count.
        for (i = nDeleteNo; i < (m_nNoOfRec - 1); i++) {
            k = i + 1;
            m_lTimeH[i] = m_lTimeH[k];
            m_nGainLevelH[i] = m_nGainLevelH[k];
            m_fPulseRateH[i] = m_fPulseRateH[k];
            m_fB_AH[i] = m_fB_AH[k];
            m_fC_AH[i] = m_fC_AH[k];
            m_fD_AH[i] = m_fD_AH[k];
            m_fE_AH[i] = m_fE_AH[k];
            m_fD_BH[i] = m_fD_BH[k];
            m_fAIH[i] = m_fAIH[k];
            m_fAgeH[i] = m_fAgeH[k];

            // Only the first m_nKindOfPWV delay-time rows are shifted, while the history save
            // reads rows 0 to 3.
            for (int ll = 0; ll < m_nKindOfPWV; ll++) {
                m_fDelayTimeArrayH[ll][i] = m_fDelayTimeArrayH[ll][k];
                m_fDelayTimeSigmaArrayH[ll][i] = 
                                        m_fDelayTimeSigmaArrayH[ll][k];
                m_fSNRArrayH[ll][i] = m_fSNRArrayH[ll][k];
                m_fAPWVArrayH[ll][i] = m_fAPWVArrayH[ll][k];
            }

            m_fEnve_H[i] = m_fEnve_H[k]; /* 包絡線 */
            m_fEnveSNR_H[i] = m_fEnveSNR_H[k]; /* SNR値 */

            m_fLF_H[i] = m_fLF_H[k];
            m_fHF_H[i] = m_fHF_H[k];
            m_fLF_HF_H[i] = m_fLF_HF_H[k];

            m_fRAI_H[i] = m_fRAI_H[k];
            m_fRAI75_H[i] = m_fRAI75_H[k];
            m_fPW50_H[i] = m_fPW50_H[k];
            m_fBR_H[i] = m_fBR_H[k];
            m_fRawAmp_H[i] = m_fRawAmp_H[k];

            m_fAB_H[i] = m_fAB_H[k];
            m_fLLE_H[i] = m_fLLE_H[k];
            m_fNewAB_H[i] = m_fNewAB_H[k];

            m_fTonus_H[i] = m_fTonus_H[k];

            m_Comment_H[i] = m_Comment_H[k];
        }

        // The peak-position arrays are indexed by the same record number and are written next to
        // these columns in the history file, so they must drop the same entry.
        m_PeakPosObj.DeleteData(nDeleteNo);

        // The count has to shrink before the save below, because the save writes exactly
        // m_nNoOfRec rows.
        m_nNoOfRec--;

        SaveHistoryDataAll(); /* 全データの保存 */
    }

    /* ＦＦＴ、ＰＳＤのＣＳＶファイルの保存 */
    public void SaveBreathRateFFTMain()
    {
        // Set 0 is always saved. Set 1 is saved only when the second data set is kept.
        SaveBreathRateFFT(0);

        if (m_bCompare3_5Flg) {
            SaveBreathRateFFT(1);
        }
    }

    /* ＦＦＴ、ＰＳＤのＣＳＶファイルの保存 */
    public void SaveBreathRateFFT(int nNo)
    {
        String FileName;

        // Set 0 and set 1 use different default names, so neither file overwrites the other.
        if (nNo == 0) {
            /* 呼吸数のＦＦＴデータ */
            FileName = GetDefaultName(10);
        } else {
            /* 第2呼吸数のＦＦＴデータ */
            FileName = GetDefaultName(12);
        }

        // When a CSV was read, the FFT file goes into that CSV's folder, keeping only the
        // file-name part of the default name.
        if (m_bReadCSVFlg == false) {
            FileName = m_ma.GetUserDir() + "/" + FileName;
        } else {
            FileName = m_ReadCSVFolder + "/" + GetOnlyFileName(FileName);
        }

        // The path is recorded before the write, so it is set even if writing fails.
        m_BreathRateFileName[nNo] = FileName;
        File outfile = new File(FileName);
        File folder = outfile.getParentFile();
        // Creates the parent folder so the stream can be opened.
        folder.mkdirs();
        OutputStreamWriter jpsjisOps;
        FileOutputStream fileos; //FileOutputStream
        BufferedWriter outPut; //BufferedWriter

        try {
            fileos = new FileOutputStream(outfile, false);
            jpsjisOps = new OutputStreamWriter(fileos, "SJIS");
            outPut = new BufferedWriter(jpsjisOps);
            int k, cnt, pos;
            m_str = "Breath Rate Width FFT\r\n";
            outPut.write(m_str);
            m_str = String.format("CalcPoint,%d\r\n", 
                                           m_nBreathRateCalcPoint[nNo]);
            outPut.write(m_str);
            m_str = String.format("FFTCalcPoint,%d\r\n", 
                                           m_nBreathFFTPoint[nNo]);
            outPut.write(m_str);
            m_str = String.format("SpectrPoint,%d\r\n", 
                                           m_nNoOfBreathFFTPoint[nNo]);
            outPut.write(m_str);
            m_str = String.format("PeakSearchFlg,%d\r\n", 
                                               m_nBreathPeakSearchFlg);
            outPut.write(m_str);
            m_str = String.format("Sampling Frequency(Hz),%.2f\r\n", 
                                                 m_fBreathRateSF[nNo]);
            outPut.write(m_str);
            m_str = String.format("Peak Point,%d\r\n", 
                                                 m_nBreathRateMaxPoint[nNo]);
            outPut.write(m_str);
            m_str = String.format("BreathRate(times/min.),%.2f\r\n", 
                                           m_fBreathRateFFT[nNo]);
            outPut.write(m_str);
            // Each PSD value is the raw band value multiplied by m_fPSDConst for this set.
            m_str = String.format("TP,%.3f,TP(PSD),%.3f\r\n", 
                                            m_fTP[nNo], 
                                            m_fTP[nNo] * m_fPSDConst[nNo]);
            outPut.write(m_str);
            m_str = String.format("VLF,%.3f,VLF(PSD),%.3f\r\n", 
                                            m_fVLF[nNo], 
                                            m_fVLF[nNo] * m_fPSDConst[nNo]);
            outPut.write(m_str);
            m_str = String.format("LF,%.3f,LF(PSD),%.3f\r\n", 
                                            m_fLFAll[nNo], 
                                            m_fLFAll[nNo] * m_fPSDConst[nNo]);
            outPut.write(m_str);
            m_str = String.format("HF,%.3f,HF(PSD),%.3f\r\n", 
                                            m_fHFAll[nNo], 
                                            m_fHFAll[nNo] * m_fPSDConst[nNo]);
            outPut.write(m_str);
            m_str = String.format("LF/HF,%.3f\r\n", 
                                                 m_fLF_HF_VAL[nNo]);
            outPut.write(m_str);
            m_str = String.format("LF/(LF+HF)×100,%.3f\r\n", 
                                                 m_fABAllAve[nNo]);
            outPut.write(m_str);
            m_str = String.format("AB(LN(LF/HF)),%.3f\r\n", 
                                                 m_fAB_LN_LF_HF[nNo]);
            outPut.write(m_str);
            m_str = String.format("HR(LF+HF),%.3f\r\n", 
                                                 m_fHR[nNo]);
            outPut.write(m_str);
            m_str = String.format("Tonus,%.3f\r\n", 
                                                 m_fTonus[nNo]);
            outPut.write(m_str);
            m_str = String.format("PSD constant,%.3f\r\n", 
                                    m_fPSDConst[nNo]);
            outPut.write(m_str);

            if (m_bFFTSplineCorrectFlg == true) {
                m_str = "Spline correct,on\r\n";
            } else {
                m_str = "Spline correct,off\r\n";
            }

            outPut.write(m_str);

            // 0 selects HANNING. Any other value is reported as BOX.
            if (m_nWindowFunc == 0) {
                m_str = "Window function,HANNING\r\n";
            } else { /* BOX */
                m_str = "Window function,BOX\r\n";
            }

            outPut.write(m_str);

            // The Spline correct column appears only with the flag on. Each row below must add or
            // omit that field the same way to stay aligned with this header.
            if (m_bFFTSplineCorrectFlg == true) {
                m_str = "No.,R-R,Arrhythmia removal,Spline correct,DC component removal,frequency,power spectrum,power spectrum average,PSD\r\n";
            } else {
                m_str = "No.,R-R,Arrhythmia removal,DC component removal,frequency,power spectrum,power spectrum average,PSD\r\n";
            }

            outPut.write(m_str);

            m_str = "";
            char [] cArray = new char[256];
            char [] dArray = new char[32];
            int p;

            // One row per FFT point. The row is built in a 256-char buffer, and each field is
            // converted into dArray, which holds up to 32 chars.
            for (k = 0; k < m_nBreathFFTPoint[nNo]; k++) {
                cnt = IntToString(k, dArray, 0);
                pos = 0;

                for (p = 0; p < cnt; p++) {
                    cArray[pos++] = dArray[p];
                }

                cArray[pos++] = ',';

                // Only the first CalcPoint rows have R-R, arrhythmia-removal and spline values.
                // Later rows get empty fields so the DC-removal column stays in place.
                if (k < m_nBreathRateCalcPoint[nNo]) {
                    cnt = FloatToString(
                                   m_fBreathFFTDummy2[nNo][k], dArray, 2);
    
                    for (p = 0; p < cnt; p++) {
                        cArray[pos++] = dArray[p];
                    }

                    cArray[pos++] = ',';

                    cnt = FloatToString(
                                   m_fBreathFFTDummy3[nNo][k], dArray, 2);
    
                    for (p = 0; p < cnt; p++) {
                        cArray[pos++] = dArray[p];
                    }

                    cArray[pos++] = ',';

                    if (m_bFFTSplineCorrectFlg == true) {
                        cnt = FloatToString(
                                       m_fBreathFFTDummy4[nNo][k], dArray, 2);
    
                        for (p = 0; p < cnt; p++) {
                            cArray[pos++] = dArray[p];
                        }

                        cArray[pos++] = ',';
                    }
                } else {
                    cArray[pos++] = ',';
                    cArray[pos++] = ',';

                    if (m_bFFTSplineCorrectFlg == true) {
                        cArray[pos++] = ',';
                    }
                }

                // The DC-removal column is written for every FFT point.
                cnt = FloatToString(
                                   m_fBreathFFTDummy[nNo][k], dArray, 2);
    
                for (p = 0; p < cnt; p++) {
                    cArray[pos++] = dArray[p];
                }

                cArray[pos++] = ',';

                // Frequency, spectrum, average and PSD exist only for the first SpectrPoint
                // points. Later rows end after the trailing comma.
                if (k < m_nNoOfBreathFFTPoint[nNo]) {
                    cnt = FloatToString((float)PointToFreq(k, m_nNoOfBreathFFTPoint[nNo], 
                                        m_fBreathRateSF[nNo]), dArray, 3);
                    for (p = 0; p < cnt; p++) {
                        cArray[pos++] = dArray[p];
                    }
                    cArray[pos++] = ',';

                    cnt = FloatToString(
                                        m_fBreathFFT[nNo][k],
                                        dArray, 3);
                    for (p = 0; p < cnt; p++) {
                        cArray[pos++] = dArray[p];
                    }

                    cArray[pos++] = ',';
                    cnt = FloatToString(
                                        m_fBreathFFTAve[nNo][k], 
                                        dArray, 3);
                    for (p = 0; p < cnt; p++) {
                        cArray[pos++] = dArray[p];
                    }

                    cArray[pos++] = ',';
                    cnt = FloatToString(
                                        m_fPSDConst[nNo] * m_fBreathFFT[nNo][k], 
                                        dArray, 3);
                    for (p = 0; p < cnt; p++) {
                        cArray[pos++] = dArray[p];
                    }
                }

                cArray[pos++] = '\r';
                cArray[pos++] = '\n';
                outPut.write(cArray, 0, pos);
            }

            outPut.flush();
            outPut.close();
        } catch (Exception e) {
        }
    }

    /* 全データ保存 */
    public void SaveHistoryDataAll()
    {
        int i;
        String FileName = m_ma.GetUserDir() + "/record_new.csv";

        /* 履歴データをソートする */
        SortHistoryData(true);
        // The history file always goes to the user folder under a fixed name, even after a CSV was
        // read from elsewhere. Rows are sorted before writing.
        File outfile = new File(FileName);
        File folder = outfile.getParentFile();
        folder.mkdirs();
        OutputStreamWriter jpsjisOps;
        FileOutputStream fileos; // FileOutputStream
        BufferedWriter outPut; // BufferedWriter

        int h, m, s, d, year, month;
        int gl;
        Calendar wDateTime;

        try {
            // The file is overwritten with Shift_JIS encoding. Write errors are caught below and
            // not reported to the caller.
            fileos = new FileOutputStream(outfile, false);
            jpsjisOps = new OutputStreamWriter(fileos, "SJIS");
            outPut = new BufferedWriter(jpsjisOps);
            String strLine; // １行分の出力値

            // The version line comes before the header row.
            outPut.write("Ver,1\r\n"); // Version 1

            /* 見出しを書き込む */
            if (m_ma.m_bLicenseFlg == true) {
                // The licensed header has all four delay-time groups plus the extra indices. The
                // TAA column is filled from m_fRawAmp_H.
                strLine = "time,year,month,day,hour,minute,second,gain level,pulse rate,b/a,c/a,d/a,e/a,A.I.,V.age,b,c,d,e,f,delay time1,SD1,APWV1,S/N-R1,delay time2,SD2,APWV2,S/N-R2,PTT,SD3,AoPWV,S/N-R3,d/b,delay time4,SD4,APWV4,S/N-R4,Envelop,Enve S/N-R,LF,HF,LF/HF,rAI,rAI@75,PW50,BR,TAA,AB ave,LLE ave,NewAB,Tonus,Comment\r\n";
            } else {
                // The unlicensed header keeps only delay-time group 3 and ends at LF/HF. The
                // matching format below must keep the same 30 columns.
                strLine = "time,year,month,day,hour,minute,second,gain level,pulse rate,b/a,c/a,d/a,e/a,A.I.,V.age,b,c,d,e,f,d/b,delay time4,SD4,APWV4,S/N-R4,Envelop,Enve S/N-R,LF,HF,LF/HF\r\n";
            }

            outPut.write(strLine);

            wDateTime = Calendar.getInstance();

            for (i = 0; i < m_nNoOfRec; i++) {
                // One Calendar is reused for every row and breaks the raw millisecond time into
                // fields in the default time zone. The first column keeps the raw milliseconds.
                wDateTime.setTimeInMillis(m_lTimeH[i]);
                d = wDateTime.get(Calendar.DAY_OF_MONTH);
                // Calendar.MONTH is zero-based, so January is stored as 1 in the file.
                month = wDateTime.get(Calendar.MONTH) + 1;
                year = wDateTime.get(Calendar.YEAR);
                h = wDateTime.get(Calendar.HOUR_OF_DAY);
                m = wDateTime.get(Calendar.MINUTE);
                s = wDateTime.get(Calendar.SECOND);
                gl = m_nGainLevelH[i];

                if (m_ma.m_bLicenseFlg == true) {
                    Object[] objData = {
                        m_lTimeH[i], year, month, d, h, m, s, gl,
                            (int)((double)m_fPulseRateH[i] + 0.5),
                            m_fB_AH[i], m_fC_AH[i], m_fD_AH[i], 
                            m_fE_AH[i], m_fAIH[i], 
                            m_fAgeH[i], 
                            m_PeakPosObj.m_fBPos[i], 
                            m_PeakPosObj.m_fCPos[i], 
                            m_PeakPosObj.m_fDPos[i], 
                            m_PeakPosObj.m_fEPos[i], 
                            m_PeakPosObj.m_fFPos[i], 
                            m_fDelayTimeArrayH[0][i], 
                            m_fDelayTimeSigmaArrayH[0][i], 
                            m_fAPWVArrayH[0][i], 
                            m_fSNRArrayH[0][i], 
                            m_fDelayTimeArrayH[1][i], 
                            m_fDelayTimeSigmaArrayH[1][i], 
                            m_fAPWVArrayH[1][i], 
                            m_fSNRArrayH[1][i], 
                            m_fDelayTimeArrayH[2][i], 
                            m_fDelayTimeSigmaArrayH[2][i], 
                            m_fAPWVArrayH[2][i], 
                            m_fSNRArrayH[2][i], 
                            m_fD_BH[i], 
                            m_fDelayTimeArrayH[3][i],
                            m_fDelayTimeSigmaArrayH[3][i], 
                            m_fAPWVArrayH[3][i], 
                            m_fSNRArrayH[3][i], 
                            m_fEnve_H[i],
                            m_fEnveSNR_H[i], 
                            m_fLF_H[i], 
                            m_fHF_H[i], 
                            m_fLF_HF_H[i], 
                            m_fRAI_H[i], 
                            m_fRAI75_H[i], 
                            m_fPW50_H[i], 
                            m_fBR_H[i], 
                            m_fRawAmp_H[i],
                            m_fAB_H[i],
                            m_fLLE_H[i],
                            m_fNewAB_H[i],
                            m_fTonus_H[i], 
                            m_Comment_H[i]
                        };
                    // The specifier list must match objData one-for-one and follow the header
                    // order: 52 values, with the last one as %s.
                    strLine = String.format("%d,%d,%02d,%02d,%02d,%02d,%02d,%d,%d,%.2f,%.2f,%.2f,%.2f,%.2f,%.1f,%.2f,%.2f,%.2f,%.2f,%.2f,%.4f,%.4f,%.2f,%.2f,%.4f,%.4f,%.2f,%.2f,%.4f,%.4f,%.2f,%.2f,%.2f,%.4f,%.4f,%.2f,%.2f,%.1f,%.1f,%.3f,%.3f,%.3f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%s\r\n",
                                    objData);
                } else {
                    Object[] objData = {
                        m_lTimeH[i], year, month, d, h, m, s, gl,
                            (int)((double)m_fPulseRateH[i] + 0.5),
                            m_fB_AH[i], m_fC_AH[i], m_fD_AH[i], m_fE_AH[i], 
                            m_fAIH[i],
                            m_fAgeH[i],
                            m_PeakPosObj.m_fBPos[i], 
                            m_PeakPosObj.m_fCPos[i], 
                            m_PeakPosObj.m_fDPos[i], 
                            m_PeakPosObj.m_fEPos[i], 
                            m_PeakPosObj.m_fFPos[i], 
                            m_fD_BH[i], 
                            m_fDelayTimeArrayH[3][i], 
                            m_fDelayTimeSigmaArrayH[3][i], 
                            m_fAPWVArrayH[3][i], 
                            m_fSNRArrayH[3][i], 
                            m_fEnve_H[i],
                            m_fEnveSNR_H[i], 
                            m_fLF_H[i], 
                            m_fHF_H[i], 
                            m_fLF_HF_H[i]
                        };
                    strLine = String.format("%d,%d,%02d,%02d,%02d,%02d,%02d,%d,%d,%.2f,%.2f,%.2f,%.2f,%.2f,%.1f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.4f,%.4f,%.2f,%.2f,%.1f,%.1f,%.3f,%.3f,%.3f\r\n",
                                    objData);
                }

                outPut.write(strLine);
            }

            outPut.flush();
            outPut.close();
        } catch (Exception e) {
        }
    }


	void InitAutoGain()
	{
		if(m_ma.m_nComKind < 4)				// 標準接続の場合
		{
			if(m_nDspWave == 4)
				m_nDspWave = 0;
		}
		if(m_ma.m_nComKind < 4)
		{
			if(m_nPsychoWave == 4)
				m_nPsychoWave = 0;
		}
		// Saved after any mode 4 is mapped to 0 for com kinds below 4, so SetOldFlg never restores
		// 4 there.
		m_nOldDspWave = m_nDspWave;
		m_nOldPsychoWave = m_nPsychoWave;
		if(m_ma.m_nComKind < 4)
		{
			m_nDspWave = 0;
			m_nPsychoWave = 0;
		}
		else
		{
			m_nDspWave = 4;
			m_nPsychoWave = 4;
		}

		// A time of 0 makes AutoGain restart its 2000 ms interval.
		m_nGainTime = 0;
		m_nOldLastPos = 0;
		m_fWaveMin = 0;
		m_ma.m_bSendGainFlg = false;

		// オートゲインの初期化
		if(m_ma.m_nBLEDataBit == 14 && m_ma.m_nComKind == 0)
		{
			// In every branch m_sLowerLimitLevel < m_sLowerLevel < m_sUpperLevel <
			// m_sUpperLimitLevel, which AutoGain's band checks rely on.
			m_sUpperLimitLevel = 5939;
			m_sUpperLevel = 5734;
			m_sLowerLevel = 4915;
			m_sLowerLimitLevel = 4505;
			m_fWaveMax = 6600;
			m_fWaveMin = 1600;
		}
		else if(m_ma.m_nBLEDataBit == 10 && m_ma.m_nComKind == 1)
		{
			// m_fWaveMin stays at the 0 set above except in the first branch.
			m_sUpperLimitLevel = 1000;
			m_sUpperLevel = 900;
			m_sLowerLevel = 650;
			m_sLowerLimitLevel = 600;
			m_fWaveMax = 1100;
		}
		else if(m_ma.m_nComKind == 4)
		{
			m_sUpperLimitLevel = 60000;
			m_sUpperLevel = 40000;
			m_sLowerLevel = 31000;
			m_sLowerLimitLevel = 30000;
			m_fWaveMax = 65536;
		}
		else
		{
			m_sUpperLimitLevel = 4000;
			m_sUpperLevel = 3900;
			m_sLowerLevel = 2700;
			m_sLowerLimitLevel = 2300;
			m_fWaveMax = 4400;
		}
	}

	void SetOldFlg()
	{
		m_nDspWave = m_nOldDspWave;
		m_nPsychoWave = m_nOldPsychoWave;
	}


	public boolean AutoGain(int nCh, long nTime) {

		if (3 < m_ma.m_nComKind2) {
			return true;
		}
		if (m_nGainTime == 0) m_nGainTime = nTime;
		// Runs at most once per 2000 ms after the first call; m_nGainTime of 0 means not started,
		// so that first call only stamps the time.
		if (2000 < nTime - m_nGainTime)	{

			int	len = m_nLastPos - m_nOldLastPos;
			// The timer is not restarted here, so the check repeats on every call until at least
			// 100 new samples have arrived.
			if (len < 100) return false;
			m_nGainTime = nTime;
			float max = 0;
			// 新しく取り込んだデータの後半から最大値を求める
			for (int i = m_nOldLastPos + len / 2; i < m_nLastPos; ++i)	{
				if (max < m_fRawData[nCh][i]) max = m_fRawData[nCh][i];
			}
			m_nOldLastPos = m_nLastPos;
			if ((m_sLowerLevel < max) && (max < m_sUpperLevel)) return true;
			// At gain 0 a peak between m_sUpperLevel and m_sUpperLimitLevel is kept, since
			// stepping down would clamp back to 0 and only resend the same gain.
			if ((m_nGainLevel[nCh] == 0) && (m_sLowerLevel < max) && (max < m_sUpperLimitLevel)) return true;

			// Far out of range moves the gain by halving or doubling, mildly out by one step. E.g.
			// 6 becomes 3 on clipping, and 0 becomes 1 rather than staying at 0*2.
			if (m_sUpperLimitLevel <= max)	{
				m_nGainLevel[nCh] /= 2;
			} else if (m_sUpperLevel < max) {
				--m_nGainLevel[nCh];
			} else if (max <= m_sLowerLimitLevel) {
				if (m_nGainLevel[nCh] == 0) {
					m_nGainLevel[nCh] = 1;
				} else {
					m_nGainLevel[nCh] *= 2;
				}
			} else if (max < m_sLowerLevel)	{
				++m_nGainLevel[nCh];
			}
			// Keeps the gain within 0..m_nNoOfGain-1 whatever the step above did.
			m_nGainLevel[nCh] = (m_nGainLevel[nCh] < 0) ? 0 : m_nNoOfGain <= m_nGainLevel[nCh] ? m_nNoOfGain - 1 : m_nGainLevel[nCh];
			SendGainCommand(nCh, m_nGainLevel[nCh]);
			return false;
		}
		return false;
	}

	void SendGainCommand(int nCh, int nGain)
	{
		// Com kinds 1, 4 and 5 go over BLE, others over UART; the level is written afterwards
		// either way.
		if(m_ma.m_nComKind2 == 1 || m_ma.m_nComKind2 == 4 || m_ma.m_nComKind2 == 5)
			m_ma.m_BLEObj.SendGainCommandBLE(nGain);
		else
			m_ma.SendGainCommandUART(nCh, nGain);
		m_ma.WriteGainLevel(nCh, nGain);
	}

	void GainUp(int nCh) {
		if(3 < m_ma.m_nComKind)
			return;
		// For com kinds 2 and 3 in lumber or envelope mode only channel 0 is adjusted.
		if((m_bLumberFlg || m_bEnvelopFlg) && 1 < m_ma.m_nComKind && m_ma.m_nComKind < 4)
			nCh = 0;
		m_nGainLevel[nCh]++;
		if(m_nNoOfGain <= m_nGainLevel[nCh])
			m_nGainLevel[nCh] = m_nNoOfGain - 1;
		SendGainCommand(nCh, m_nGainLevel[nCh]);

		if(m_nMeasMode == 1)
			m_nMeasMode = 2;

		m_bDrawFlg = true;
		InitOffsetCorrectParam();
	}

	void GainDown(int nCh) {
		if(3 < m_ma.m_nComKind)
			return;
		if((m_bLumberFlg || m_bEnvelopFlg) && 1 < m_ma.m_nComKind && m_ma.m_nComKind < 4)
			nCh = 0;
		m_nGainLevel[nCh]--;
		if(m_nGainLevel[nCh] < 0)
			m_nGainLevel[nCh] = 0;
		SendGainCommand(nCh, m_nGainLevel[nCh]);

		if(m_nMeasMode == 1)
			m_nMeasMode = 2;

		m_bDrawFlg = true;
		InitOffsetCorrectParam();
	}


	void SetMaxMin()			// グラフの表示範囲（最大値、最小値）の指定
	{
		// The FFT range is fixed at 0..100; the wave range depends on the measuring mode, or else
		// on m_nDspWave.
		m_fFFTMax = 100.0f;							// FFTグラフの振幅上限値
		m_fFFTMin = 0;

		// 計測状態毎に波形の最大値、最小値を変更する
		if(m_nMeasMode == 1 || m_nMeasMode == 2)
		{
			if(m_ma.m_nBLEDataBit == 14 && m_ma.m_nComKind == 0)
			{
				m_fWaveMax = 6600;
				m_fWaveMin = 1600;
			}
			else if(m_ma.m_nBLEDataBit == 10 && m_ma.m_nComKind == 1)
			{
				m_fWaveMax = 1024;
				m_fWaveMin = 0;
			}
			else if(m_ma.m_nComKind == 4)
			{
				m_fWaveMax = 65536;						// 0〜65536
				m_fWaveMin = 0;
			}
			else
			{
				m_fWaveMax = 4200;
				m_fWaveMin = 0;
			}
		}
		else
		{
			if(m_nDspWave == 0)
			{
				if(1 < m_ma.m_nComKind && m_ma.m_nComKind < 4 && m_bEnvelopFlg)	// エンベロープ
				{
					m_fWaveMax = 1000;
					m_fWaveMin = -1000;
				}
				else		// 標準
				{
					m_fWaveMax = 4200;
					m_fWaveMin = 0;
				}
			}
			else if(m_nDspWave == 2)
			{
				m_fWaveMax = 50;
				m_fWaveMin = -50;
			}
			else if(m_nDspWave == 3)
			{
				m_fWaveMax = 200;
				m_fWaveMin = -200;
			}
			else if(m_nDspWave == 1)
			{
				m_fWaveMax = 300;
				m_fWaveMin = -300;
			}
			else if(m_nDspWave == 4)
			{
				m_fWaveMax = 65536;
				m_fWaveMin = 0;
			}
		}
	}


	boolean ReadMineDataFile(BufferedInputStream fis, int lineLen, byte[] data, byte[] bWord)
	{
		float fval;
		int rate;
		boolean bFlg;
		byte[] theData = new byte[100];

		m_nNoOfMarker = 0;
		m_nNoOfFileData = 0;

		m_lMeasStartTime = System.currentTimeMillis();

		m_nSamplingRate = 400;
		m_ma.ChangeSamplingFreq();
		m_ma.m_SensorName = "Mine0";

		bFlg = false;
		int iPer1 = -1;

		// データ値を1行ずつ取得する
		while(true)
		{
			// The first line comes in through lineLen and data; the next is read at the loop end.
			fval = (float)GetLineToDouble(lineLen, data, theData);
			// Values outside 0..65536 are skipped and reading continues, but the error flag is set
			// afterwards. The method still returns true.
			if(fval < 0 || 65536 < fval)
				bFlg = true;
			else
			{
				m_fRawData2[0][m_nNoOfFileData] = fval;
				m_nNoOfFileData++;
				if(m_nNoOfAllocRawData <= m_nNoOfFileData)
					break;
				// Progress assumes 100000 lines: 50000 lines give 50, and it is capped at 100.
				rate = m_nNoOfFileData * 100 / 100000;
				if(100 < rate)
					rate = 100;
				if(m_ProgressDlg != null && iPer1 != rate)
				{
					iPer1 = rate;
					m_ProgressDlg.setProgress(iPer1);
				}
			}
			lineLen = GetLineToFile(fis, data, bWord);
			if(lineLen == 0)
				break;
		}
		if(bFlg)
		{
			m_ma.m_bErrorFlg = true;
			m_ma.m_ErrorStr = m_ma.getString(R.string.FILE_ERROR);
		}
		m_bMineDebugDataFlg = true;
		m_bMineRawFlg = true;
		return true;
	}

	boolean ReadSPAFile(BufferedInputStream fis, byte[] data, byte[] bWord)
	{
		int lineLen, iKey, rate;
		float fval;
		int fileLen;
		boolean bFlg, bPhys;
		byte[] theData = new byte[100];

		m_nNoOfMarker = 0;
		m_nNoOfFileData = 0;

		m_lMeasStartTime = System.currentTimeMillis();
		// Header lines are optional; 200 is used only when no rate was set before.
		if(m_nSamplingRate == 0)
		{
			m_nSamplingRate = 200;
		}
		bFlg = false;
		iKey = 0;
		bPhys = false;
		fileLen = 100;
		int iPer1 = -1;

		while(true)
		{
			lineLen = GetLineToFile(fis, data, bWord);
			if(lineLen == 0)
				break;
			// 扱えない形式のファイルの場合は終わる
			if(data[0] == 'd' && data[1] == 'a' && data[2] == 't' && data[3] == 'e' && data[4] == ',' && data[5] == 'h')
			{
				m_ma.m_ErrorStr = m_ma.getString(R.string.Cannot_DEAL);
				m_ma.m_bErrorFlg = true;
				bFlg = false;
				return bFlg;
			}
			else if(data[0] == 'S' && data[1] == 'a' && data[2] == 'm' && data[3] == 'p' &&
					data[4] == 'l' && data[5] == 'i' && data[6] == 'n' && data[7] == 'g')
			{
				m_nSamplingRate = (int)GetLineRowToDouble(lineLen, 1, data, theData);
				m_ma.ChangeSamplingFreq();	// サンプリング周波数の更新

			}
			else if(data[0] == 'T' && data[1] == 'y' && data[2] == 'p' && data[3] == 'e' && data[4] == ' '
					&& data[5] == 'o' && data[6] == 'f' && data[7] == ' ' && data[8] == 'S' && data[9] == 'e' && data[10] == 'n')
			{	// Sensor
				m_ma.m_SensorName = GetLineRowStr(lineLen, 1, data, theData);
				if(m_ma.m_SensorName.equals("Mine0"))
				{
					m_ma.m_nComKind = 4;
					bPhys = true;
				}
				else if(m_ma.m_SensorName.equals("Mine1"))
					m_ma.m_nComKind = 5;
				else
					m_ma.m_nComKind = 0;
			}
			else if(data[0] == 'S' && data[1] == 't' && data[2] == 'a' && data[3] == 'r' && data[4] == 't'
					&& data[5] == ' ' && data[6] == 'T' && data[7] == 'i')
			{
				int rootYear = (int) GetLineRowToDouble(lineLen, 1, data, theData);
				// Accepts years 1971..9999. The month is 1-based in the file and 0-based for
				// GregorianCalendar, and the time is taken in the default time zone.
				if (1970 < rootYear && rootYear < 10000) {
					int startYear = rootYear;
					int startMonth = ((int) GetLineRowToDouble(lineLen, 2, data, theData));
					int startDate = ((int) GetLineRowToDouble(lineLen, 3, data, theData));
					int startHour = ((int) GetLineRowToDouble(lineLen, 4, data, theData));
					int startMin = ((int) GetLineRowToDouble(lineLen, 5, data, theData));
					int startSec = ((int) GetLineRowToDouble(lineLen, 6, data, theData));
					m_lReadCSVTime = m_lMeasStartTime = (new GregorianCalendar(startYear, startMonth - 1, startDate, startHour, startMin, startSec)).getTimeInMillis();
				}
			}
			else if(data[0] == 'N' && data[1] == 'o' && data[2] == '.' && data[3] == ' ' && data[4] == 'O' && data[5] == 'f')
			{
				fileLen = (int)GetLineRowToDouble(lineLen, 1, data, theData);
				// Only lines after the count line are data. fileLen is used just for progress.
				iKey = 1;			// 以降の行をデータとして読み込む
			}
			else if(iKey == 1)
			{
				fval = (float)GetLineToDouble(lineLen, data, theData);
				// The range check applies only to com kinds below 4.
				if(m_ma.m_nComKind < 4 && (fval < 0 || 5000 < fval))
					bFlg = true;
				else
				{
					m_fRawData2[0][m_nNoOfFileData] = fval;
					if(bPhys)
					{	// Mine0は5列目の値を使う
						// m_fRawData2 keeps the first column while m_fMineRawData gets column
						// index 4.
						fval = (float)GetLineRowToDouble(lineLen, 4, data, theData);
					}
					m_fMineRawData[m_nNoOfFileData] = fval;
					// E.g. sample 400 at 200 Hz is 2.0 s.
					m_fDataTime[m_nNoOfFileData] = (float)m_nNoOfFileData / (float)m_nSamplingRate;
					GetMarkerData(lineLen, data, m_nNoOfFileData);
					m_nNoOfFileData++;
					if(m_nNoOfAllocRawData <= m_nNoOfFileData)
						break;
					// Guards the division when the count is 0 or negative.
					if(0 < fileLen)
					{
						rate = m_nNoOfFileData * 100 / fileLen;
						if(100 < rate)
							rate = 100;
						if(m_ProgressDlg != null && iPer1 != rate)
						{
							iPer1 = rate;
							m_ProgressDlg.setProgress(iPer1);
						}
					}
				}
			}
		}
		if(bFlg)
		{
			m_ma.m_bErrorFlg = true;
			m_ma.m_ErrorStr = m_ma.getString(R.string.FILE_ERROR);
		}
		return true;
	}

	void GetMarkerData(int lineLen, byte[] data, int nNo)
	{
		int i, nNum;

		// Mine0 lines have one more numeric column, so the marker text starts after the fifth
		// comma instead of the fourth.
		if(m_ma.m_SensorName.equals("Mine0"))
			nNum = 5;
		else
			nNum = 4;

		// マーカーを検出する
		int nCount = 0;
		boolean bFlag = false;
		for(i = 0; i < lineLen; i++)
		{
			if(44 == data[i])	// ','?
				nCount++;
			else
			{
				// The marker starts at the first non-comma byte after nNum commas; a line ending
				// there has no marker.
				if(nCount == nNum)
				{	// マーカー検出
					bFlag = true;
					break;
				}
			}
		}
		if(bFlag)
		{
			byte bData[] = new byte[lineLen - i];
			for(int z = i; z < lineLen; z++)
				bData[z - i] = data[z];
			String str = null;
			try {
				str = new String(bData,"Shift-JIS");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Markers beyond the allocated count are dropped.
			if(m_nNoOfMarker < m_nNoOfMarkerAlloc)
			{
				m_Marker[m_nNoOfMarker].Comment = str;
				m_Marker[m_nNoOfMarker].nNo = nNo;
				m_nNoOfMarker++;
			}
		}
	}



	double GetLineToDouble(int lineLen, byte [] data, byte []bData)
	{
		double fval = 0, dec = 10;
		int i, nLen;
		int	no = 0, nInteger = -1;
		boolean bMinus = false;

		// 最初のカンマまでを数値の文字列とする
		for(i = 0; i < lineLen; i++)
		{
			try{
				bData[i] = data[i];
				byte ab = bData[i];
				if(ab == ',')
					break;
			} catch (Exception e){
				return fval;
			}
		}
		nLen = i;

		for(i = 0; i < nLen; i++){
			try{
				if(45 == bData[i]){	// '-'?
					no++;
					bMinus = true;
				}
				else if(46 == bData[i]){	// '.'?
					nInteger = no++;
				}
				else if(48 <= bData[i] && bData[i] <= 57){	// '0'から'9'?
					fval = fval * dec + (double)(bData[i] - 48);
					no++;
				}
			}
			catch(Exception e) { return fval; }
		}
		if(nInteger >= 0)	{
			// Scales by the digits after the point. E.g. "-1.5" gives no 4, nInteger 2, fval 15
			// and dec 10, so the result is -1.5; "12.34" gives 1234/100.
			dec = Math.pow(dec, ((double)(no - 1 - nInteger)));
			fval /= dec;
		}
		if(bMinus == true)
			fval *= -1;
		return fval;
	}


	void GetLineToDouble2(int lineLen, byte [] data, byte []bWord, double fVal[])
	{
		int	no;

		fVal[0] = GetLineToDouble(lineLen, data, bWord);

		// カンマを検出する
		int k = 0;
		// Shifts the second field to the start of data in place, so the caller's buffer is
		// overwritten.
		for(int i = 0; i < lineLen; i++)
		{
			if(44 == data[i])	// ','?
			{
				for(no = i + 1; no < lineLen; no++)
				{
					data[k] = data[no];
					k++;
				}
				break;
			}
		}
		fVal[1] = GetLineToDouble(k, data, bWord);
	}

	/**
	 * Same as GetLineToDouble2 with one more shift for the third field.
	 */
	void GetLineToDouble3(int lineLen, byte [] data, byte []bWord, double fVal[])
	{
		int	no;

		fVal[0] = GetLineToDouble(lineLen, data, bWord);
		// カンマを検出する
		int k = 0;
		for(int i = 0; i < lineLen; i++)
		{
			if(44 == data[i])	// ','?
			{
				for(no = i + 1; no < lineLen; no++)
				{
					data[k] = data[no];
					k++;
				}
				break;
			}
		}
		fVal[1] = GetLineToDouble(k, data, bWord);
		// カンマを検出する
		int nLen = k;
		k = 0;
		for(int i = 0; i < nLen; i++)
		{
			if(44 == data[i])	// ','?
			{
				for(no = i + 1; no < nLen; no++)
				{
					data[k] = data[no];
					k++;
				}
				break;
			}
		}
		fVal[2] = GetLineToDouble(k, data, bWord);
	}

	double GetLineRowToDouble(int lineLen, int nRow, byte[] data, byte[] bWord)
	{
		int i, k = 0, nCount = lineLen, no;
		byte bData[] = new byte[lineLen];

		// nRow個目のカンマより後ろを取り出す
		for(i = 0; i < nRow; i++)
		{
			nCount = 0;
			for(no = k; no < lineLen; no++)
			{
				// カンマを検出する
				if(44 == data[no])	// ','?
				{
					k = no + 1;
					for(int z = k; z < lineLen; z++)
					{
						bData[nCount] = data[z];
						nCount++;
					}
					break;
				}
			}
		}
		return GetLineToDouble(nCount, bData, bWord);
	}

	/**
	 * Returns field nRow, counted from 0, decoded as Shift-JIS. bWord is overwritten as scratch,
	 * and an empty field gives "".
	 */
	String GetLineRowStr(int lineLen, int nRow, byte[] data, byte[] bWord)
	{
		int k = 0, i = 0, nCount = 0;
		String sMark;

		// 指定列の文字列を取り出す
		for(i = 0; i < lineLen; i++)
		{
			if(44 == data[i])	// ','?
			{
				if(nCount == nRow){
					break;
				}
				nCount++;
				k = 0;
			}
			else
			{
				bWord[k] = data[i];
				k++;
			}
		}
		sMark = "";
		if(k > 0)
		{
			byte bData[] = new byte[k];
			for(int z = 0; z < k; z++)
				bData[z] = bWord[z];
			try {
				sMark = new String(bData,"Shift-JIS");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return sMark;
	}


    /**
     * Header rows are recognised by their leading characters. The first branch that matches wins,
     * so the order of these tests decides how each line is read.
     */
    void ReadAYAPMultiFile(BufferedInputStream file, byte[] bLine, byte[] bByte) {
        boolean DataStartFlg = false;
        int lineNo = 0;
        int nVersion = 1;
        double[] dData = new double[3];
        m_nNoOfFileData = 0;
        byte[] bByte2 = new byte[100];
        int strLen = 0;

        while (true) {
            // 1行読み込み
            strLen = GetLineToFile(file, bLine, bByte);
            // lineNo counts only non-empty lines after the title line that ReadCSVFile has already
            // read.
            if (strLen == 0) break;

            // The column heading line only turns on data mode. Because of the else-if chain it is
            // not stored as a sample.
            if ((bLine[0] == 'C') && (bLine[1] == 'h') && (bLine[2] == '1') && (bLine[3] == ',') && (bLine[4] == 'C') && (bLine[5] == 'h') && (bLine[6] == '2')) {
                DataStartFlg = true;
            }
            else if ((bLine[0] == 'T') && (bLine[1] == 'i') && (bLine[2] == 'm') && (bLine[3] == 'e') && (bLine[4] == '(') && (bLine[5] == 's') && (bLine[6] == 'e')) {
                DataStartFlg = true;
            }
            else if ((bLine[0] == 'V') && (bLine[1] == 'e') && (bLine[2] == 'r') && (bLine[3] == 's') && (bLine[4] == 'i') && (bLine[5] == 'o') && (bLine[6] == 'n') && (bLine[7] == ',')) {
                // バージョン
                nVersion = (int) GetLineRowToDouble(strLen, 1, bLine, bByte2);
            }
            else if ((lineNo == 1) || ((bLine[0] == 'S') && (bLine[1] == 'a') && (bLine[2] == 'm') && (bLine[3] == 'p') && (bLine[4] == 'l') &&
                    (bLine[5] == 'i') && (bLine[6] == 'n') && (bLine[7] == 'g'))) {
                // サンプリング周波数
                m_nSamplingRate = (int) GetLineRowToDouble(strLen, 1, bLine, bByte2);
                m_ma.ChangeSamplingFreq();
            }
            else if ((bLine[0] == 'S') && (bLine[1] == 't') && (bLine[2] == 'a') && (bLine[3] == 'r') && (bLine[4] == 't') && (bLine[5] == ' ') && (bLine[6] == 'T') && (bLine[7] == 'i')
                    || ((bLine[0] == 'S') && (bLine[1] == 't') && (bLine[2] == 'a') && (bLine[3] == 'r') && (bLine[4] == 't') && (bLine[5] == ' ') && (bLine[6] == 'D') && (bLine[7] == 'a'))) {
                // Position 7 tells "Start Da" apart from "Start Ti". The date form gives year to
                // second in columns 1 to 6, and the time form gives the millisecond value
                // directly.
                if ((bLine[7] == 'a')) {
                    int nYear = (int) GetLineRowToDouble(strLen, 1, bLine, bByte2);
                    int nMonth = (int) GetLineRowToDouble(strLen, 2, bLine, bByte2);
                    int nDay = (int) GetLineRowToDouble(strLen, 3, bLine, bByte2);
                    int nHour = (int) GetLineRowToDouble(strLen, 4, bLine, bByte2);
                    int nMinute = (int) GetLineRowToDouble(strLen, 5, bLine, bByte2);
                    int nSecond = (int) GetLineRowToDouble(strLen, 6, bLine, bByte2);
                    // GregorianCalendar months start at 0, so month 3 in the file becomes 2 here.
                    // The default time zone is used.
                    GregorianCalendar gc = new GregorianCalendar(nYear, nMonth - 1, nDay, nHour, nMinute, nSecond);
                    m_lMeasStartTime = gc.getTimeInMillis();
                }
                else {
                    m_lReadCSVTime = m_lMeasStartTime = (long) GetLineRowToDouble(strLen, 1, bLine, bByte2);
                }
            }
            else if (((lineNo == 4) && (1 < nVersion))) {
                m_fLength = (float) GetLineRowToDouble(strLen, 1, bLine, bByte2);
            } else if ((bLine[0] == 'T') && (bLine[1] == 'y') && (bLine[2] == 'p') && (bLine[3] == 'e') && (bLine[4] == ' ') && (bLine[5] == 'o') && (bLine[6] == 'f') && (bLine[7] == ' ') && (bLine[8] == 'S')
                    && (bLine[9] == 'e') && (bLine[10] == 'n')) {
                m_ma.m_SensorName = GetLineRowStr(strLen, 1, bLine, bByte2);
            } else if ((DataStartFlg == true) || (20 < lineNo)) {
                if (nVersion < 4) {
                    GetLineToDouble2(strLen, bLine, bByte2, dData);
                    // Files before version 4 have no time column, so the time comes from the
                    // sample index. For example, sample 250 at 500 Hz is 0.5 s.
                    m_fDataTime[m_nNoOfFileData] = (float) m_nNoOfFileData / m_nSamplingRate;
                    m_fRawData2[0][m_nNoOfFileData] = (float) dData[0];
                    m_fRawData2[1][m_nNoOfFileData] = (float) dData[1];
                    m_nNoOfFileData++;
                    // Reading stops once the allocated buffers are full, and any further rows are
                    // ignored.
                    if (m_nNoOfAllocRawData <= m_nNoOfFileData) break;
                } else {
                    GetLineToDouble3(strLen, bLine, bByte2, dData);
                    m_fDataTime[m_nNoOfFileData] = (float) dData[0];
                    m_fRawData2[0][m_nNoOfFileData] = (float) dData[1];
                    m_fRawData2[1][m_nNoOfFileData] = (float) dData[2];
                    m_nNoOfFileData++;
                    if (m_nNoOfAllocRawData <= m_nNoOfFileData) break;
                }
            }
            lineNo++;
        }
    }

    /**
     * Reads one line into bData as bytes, ending it with 0x00 in place of the CR or LF, and
     * returns its length. The read position and fill count live in m_nReadPos and m_nReadSize, so
     * they carry over between calls and must be reset before a new file is read.
     */
    int GetLineToFile(BufferedInputStream file, byte[] bData, byte[] bByte) {
        int nCnt = 0;

        try {
            while (true) {
                if (m_nReadPos < m_nReadSize) {
                    // 最後の文字と行終了データでなければ
                    bData[nCnt] = bByte[m_nReadPos];
                    m_nReadPos++;

                    if ((bData[nCnt] == 0x0d) || (bData[nCnt] == 0x0a)) {
                        // 行終わり
                        // 文字列の最後をいれる
                        bData[nCnt] = 0x00;
                        if (bData[nCnt] == 0x0d) m_nReadPos++;
                        // Blank lines are skipped: a line ending with an empty buffer keeps
                        // reading, so 0 is returned only at end of stream or after an exception.
                        if (0 < nCnt) break;
                    } else {
                        nCnt++;
                    }
                }
                else {
                    // Refills at most 1024 bytes, so bByte must hold at least 1024.
                    m_nReadSize = file.read(bByte, 0, 1024);
                    m_nReadPos = 0;
                    if (m_nReadSize <= 0) {
                        m_nReadSize = 0;
                        // 文字列の最後をいれる
                        bData[nCnt] = 0x00;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }

        return nCnt;
    }

    void ReadCSVFile(String csvFile, boolean bReCalc, ProgressDialog ProgressDlg) {
        int nReCalcKind = 0;
        File phoneFile = new File(csvFile);

        byte[] bLine = new byte[1024];
        byte[] bByte = new byte[1024];

        // 読み込みバッファをクリアする
        m_nReadPos = 0;
        m_nReadSize = 0;

        // データの種類設定
        m_nDataKind = 0;

        InitMeas(true, false);

        m_ProgressDlg = ProgressDlg;

        try {
            // CSVファイルを開く
            FileInputStream result = new FileInputStream(phoneFile);
            BufferedInputStream file = new BufferedInputStream(result);

            // 一行読み込む
            int strLen = GetLineToFile(file, bLine, bByte);

            byte[] CutData = new byte[strLen];

            for (int i = 0; i < strLen; i++) {
                CutData[i] = bLine[i];
            }

            String sStr = GetLineRowStr(strLen, 0, bLine, CutData);
            m_lReadCSVTime = System.currentTimeMillis();

            // nReCalcKind later becomes the ReCalcData kind: 1 takes the second channel from
            // m_fMineRawData, 2 takes both channels of m_fRawData2, and 0 runs no block loop.
            if ("Smart Pulse Analyzer".equals(sStr)) {
                if (!ReadSPAFile(file, bLine, bByte)) {
                    nReCalcKind = 0;
                } else {
                    // データ種類設定
                    m_nDataKind = 3;
                    nReCalcKind = 1;
                }
            } else if ("AYAPMulti DATA File".equals(sStr)) {
                // 多チャンネルCSVのデータ読み込み
                ReadAYAPMultiFile(file, bLine, bByte);
                m_ma.m_nComKind = 2;

                // データ種類設定
                m_nDataKind = 4;

                nReCalcKind = 2;
            } else {
                // 最初のデータを取得
                float fData = (float) GetLineToDouble(strLen, bLine, bByte);
                // A file that is neither known header must start with a nonzero number, or it is
                // rejected without loading.
                if (fData == 0) {
                    result.close();
                    m_ma.m_ErrorStr = m_ma.getString(R.string.Cannot_DEAL);
                    m_ma.m_bErrorFlg = true;
                    return;
                }

                // MINEデータの読み込み
                ReadMineDataFile(file, strLen, bLine, bByte);
                m_ma.m_nComKind = 4;

                // データ種類設定
                m_nDataKind = 5;
                nReCalcKind = 1;
            }
            result.close();

            // グラフ描画の最大値、最小値を設定する
            SetMaxMin();

            m_ma.m_nFileReadFlg = 2;

            // 計算チャンネルの設定
            if ((1 < m_ma.m_nComKind) && (m_ma.m_nComKind < 4) && (m_nPWVCh == 1) && (m_bLumberFlg == false)) {
                m_nCalcCh = 1;
            } else {
                m_nCalcCh = 0;
            }

            if (bReCalc == true) {
                // データの再計算
                ReCalcData(nReCalcKind, true, true);
            }
            m_bDrawFlg = true;

            m_bReadCSVFlg = true;
            m_ReadCSVFolder = GetOnlyPathName(csvFile);

            if (bReCalc == false) {
                m_nLastPos = m_nNoOfFileData;
                // データを表示させる。
                Tab1DataFunc(true);
            }
        } catch (Exception e) {

        }
    }

    void ReCalcData(int kind, boolean draw, boolean progress) {
        int nWorkNo;
        if (m_ma.m_nComKind == 4) {
            nWorkNo = 20;
        } else {
            nWorkNo = 16;
        }
        int[] nDataBuff1 = new int[nWorkNo];
        int[] nDataBuff2 = new int[nWorkNo];

        float fOffset = 2048, fOffset2 = 2048;

        if (m_ma.m_nComKind != 4) {
            fOffset = OffsetCorrect(m_nNoOfFileData, m_fRawData2[0], false);
            if (kind == 2) {
                fOffset2 = OffsetCorrect(m_nNoOfFileData, m_fRawData2[1], false);
            }
        }

        int nWorkCnt = 0;

        int nCnt = 0;
        int ndSPCnt = m_nNoOfFileData;

        // 表示する描画間隔を設定。画面更新処理を素早くするため、ｎ回おきに描画
        int nDrawMin = m_nSamplingRate / nWorkNo;
        if (nDrawMin == 0) nDrawMin = 1;
        int nDrawCnt = nDrawMin;
        long old_time = System.currentTimeMillis();
        int nPer = -1;
        if (kind == 1) {
            for (nCnt = 0; nCnt < ndSPCnt; nCnt += nWorkNo) {
                // 1ブロック読み込み
                int i = 0;
                try {
                    for (i = 0; i < nWorkNo; i++) {
                        if (m_nNoOfFileData <= (nCnt + i)) {
                            break;
                        }

                        nDataBuff1[i] = (int) m_fRawData2[0][nCnt + i];
                        nDataBuff2[i] = (int) m_fMineRawData[nCnt + i];
                    }
                } catch (Exception e) {
                    // A block whose samples cannot be read is skipped whole and does not count
                    // toward the redraw spacing.
                    continue;
                }

                try {
                    // 各データをセットしていく
                    SetDataView(i, nDataBuff1, nDataBuff2, true, fOffset, fOffset2);

                    // 各計算を実行
                    CalcMain(kind);

                    nWorkCnt++;

                    //描画間隔ごと、かつ表示部が画面内の時
                    if ((nWorkCnt % nDrawCnt == 0) && (m_nRawStartPos - nWorkNo < nCnt) && (nCnt < m_nRawEndPos + nWorkNo)) {
                        DrawPsychoObj();

                        long new_time = System.currentTimeMillis();
                        // The next spacing equals the data time that a redraw takes in wall time,
                        // but it never goes below nDrawMin. For example, a 2 s redraw at 480 Hz
                        // with blocks of 16 gives 60 blocks.
                        nDrawCnt = (int) ((new_time - old_time) / 1000.0f * m_nSamplingRate / nWorkNo);
                        if (nDrawCnt < nDrawMin) {
                            nDrawCnt = nDrawMin;
                        }
                        old_time = new_time;
                    }

                    // プログレス設定
                    if (progress == true) {
                        // Progress is the start index of the block as a percentage; for example,
                        // 800 of 1600 samples gives 50. The dialog is updated only when this value
                        // changes.
                        int nNowPhase = nCnt * 100 / m_nNoOfFileData;
                        if (100 < nNowPhase) {
                            nNowPhase = 100;
                        }
                        if (m_ProgressDlg != null) {
                            if ((nNowPhase != nPer) && (m_ProgressDlg != null)) {
                                m_ProgressDlg.setProgress(nNowPhase);
                                nPer = nNowPhase;
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        } else if (kind == 2) {
            // Only full blocks are passed on. With 64 samples and blocks of 16, blocks start at 0,
            // 16 and 32.
            for (nCnt = 0; nCnt < ndSPCnt - nWorkNo; nCnt += nWorkNo) {
                // 1ブロック読み込み
                try {
                    for (int i = 0; i < nWorkNo; i++) {
                        nDataBuff1[i] = (int) m_fRawData2[0][nCnt + i];
                        nDataBuff2[i] = (int) m_fRawData2[1][nCnt + i];
                    }
                } catch (Exception e) {
                    continue;
                }

                try {
                    // 各データをセットしていく
                    SetDataView(nWorkNo, nDataBuff1, nDataBuff2, true, fOffset, fOffset2);

                    // 各計算を実行
                    CalcMain(kind);

                    nWorkCnt++;

                    //描画間隔ごと、かつ表示部が画面内の時
                    if ((nWorkCnt % nDrawCnt == 0) && (m_nRawStartPos - nWorkNo < nCnt) && (nCnt < m_nRawEndPos + nWorkNo)) {
                        DrawPsychoObj();

                        long new_time = System.currentTimeMillis();
                        nDrawCnt = (int) ((new_time - old_time) / 1000.0f * m_nSamplingRate / nWorkNo);
                        if (nDrawCnt < nDrawMin) {
                            nDrawCnt = nDrawMin;
                        }
                        old_time = new_time;
                    }

                    // プログレス設定
                    if (progress == true) {
                        int nNowPhase = nCnt * 100 / m_nNoOfFileData;
                        if (100 < nNowPhase) {
                            nNowPhase = 100;
                        }
                        if (m_ProgressDlg != null) {
                            if ((nNowPhase != nPer) && (m_ProgressDlg != null)) {
                                m_ProgressDlg.setProgress(nNowPhase);
                                nPer = nNowPhase;
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        // Cleared after every recalculation, including the case where kind matched neither loop.
        m_bMineRawFlg = false;
    }

    void DrawPsychoObj() {
        // Drawing is done only while tab 8 is shown.
        if (m_nTabIndex != 8) return;

        GlobalVariable.m_tp.m_SView.DrawObj();
    }

    /**
     * Each preset changes only the fields listed and leaves all others as they are. It then writes
     * preferences and reports which preset was applied.
     */
    void BcgPwvSetting() {
        // BCG PWV測定設定メソッド

        m_ma.m_bAutoMeasFlg = false;
        m_nDspWave = 0;
        m_nWaveKind = 0;
        m_bNotchFlg = true;
        m_nPWVCh = 1;
        m_bEnvelopFlg = true;
        m_fEnvFilterFreq = 3.0f;      // [Hz]
        m_bLumberFlg = false;
        m_fErrorLevel = 5.0f;

        m_ma.WritePreferences(true);

        String sPath = m_ma.getString(R.string.BcgPwvSetParam);
        m_ma.MessageBox(sPath);
    }
    void BreathRateSetting() {
        // 呼吸数測定設定メソッド

        m_ma.m_bAutoMeasFlg = false;
        m_nDspWave = 0;
        m_ma.m_nComKind2 = 3;
        m_bPhaseInvFlg = false;
        m_bPhaseInvFlg2 = false;
        m_ma.m_nNode1 = 0;
        m_ma.m_nNode2 = 1;
        m_bNotchFlg = false;
        m_bEnvelopFlg = false;
        m_bLumberFlg = true;
        m_fLumberLevel = 4000.0f;
        m_fErrorLevel = 5.0f;

        m_ma.WritePreferences(true);

        String sPath = m_ma.getString(R.string.BreathRateSetParam);
        m_ma.MessageBox(sPath);
    }
    /**
     * Resets the fitted constants. m_fConst_AB_A and m_fConst_AB_B must have at least two
     * elements, and m_PWVObj must exist.
     */
    void DefaultAoPWV() {
        float MaleA = 1.5765f, MaleB = -(63.062f);
        float FemaleA = 1.6584f, FemaleB = -(82.919f);

        m_fConstRAI_MaleA = MaleA;
        m_fConstRAI_MaleB = MaleB;
        m_fConstRAI_FemaleA = FemaleA;
        m_fConstRAI_FemaleB = FemaleB;

        m_fConst_aoPWV_A = 21.73912f;
        m_fConst_aoPWV_B = -80.6522f;

        m_fConst_AB_A[0] = 2.7484f;
        m_fConst_AB_B[0] = 1.6124f;
        m_fConst_AB_A[1] = 2.8f;
        m_fConst_AB_B[1] = -0.4f;

        m_fConst_Tonus_C = 2.5006f;
        m_fConst_Tonus_D = 1.1398f;

        m_fConst_HR_E = 2.7093f;
        m_fConst_HR_F = 17.206f;

        m_fConst_Age_G = -0.1012f;
        m_fConst_Age_H = 0.06f;

        m_fXValue = 0.0f;
        m_PWVObj.m_fC1Value = 2.0f;
        m_PWVObj.m_fC2Value = 0.0f;
        m_PWVObj.m_fC3Value = 60.0f;

        m_fCPeakDepth = 4.0f;

        m_ma.m_fHeightConstA = 0.2853f;
        m_ma.m_fHeightConstB = 10.243f;
        m_ma.m_fLengthConstA = 6.03f;
        m_ma.m_fLengthConstB = 137.0f;

        m_nAutoStopTime = 5 * 60;
        m_nPsychoAutoStopTime = 5 * 60;
    }
    void DefaultSetting() {

        // デフォルト状態に戻すメソッド

        m_ma.m_bAutoMeasFlg = false;
        m_ma.m_nDisConnectTime = 5;   // 自動切断時間
        m_fMaxMeasDay = 0.1f;
        m_nPulseMethod = 0;
        m_ma.m_nComKind2 = 1;
        m_ma.m_nBLESamplingRate = 200;
        m_nDspWave = 1;
        m_nWaveKind = 0;
        m_bNotchFlg = false;
        m_nPWVCh = 0;
        m_bEnvelopFlg = false;
        m_fEnvFilterFreq = 3.0f;      // [Hz]
        m_bLumberFlg = false;
        m_fErrorLevel = 5.0f;
        m_fDataCutLevel = 10.0f;

        // Called before WritePreferences, so the reset constants are already in place when
        // preferences are written.
        DefaultAoPWV();

        m_ma.WritePreferences(true);

        String sPath = m_ma.getString(R.string.DefaultSetParam);
        m_ma.MessageBox(sPath);
    }
    void InterAppSetting() {
        m_ma.m_bAutoMeasFlg = false;
        m_ma.m_nDisConnectTime = 5;   // 自動切断時間
        m_nPulseMethod = 0;
        m_nPowerFreq = 60;
        m_bBeepFlg = false;
        m_bFlashFlg = false;
        m_bStopSaveFlg = true;
        m_nCalcGraphAveFlg = 1;
        m_nAverageTime = 10;
        m_ma.m_nComKind2 = 3;
        m_ma.m_nBLESamplingRate = 480;
        m_bPhaseInvFlg =false;
        m_bPhaseInvFlg2 =false;
        m_ma.m_nNode1 = 0;
        m_ma.m_nNode2 = 1;
        m_nWaveKind = 0;
        m_bNotchFlg = true;
        m_nPWVCh = 1;
        m_bEnvelopFlg = true;
        m_fEnvFilterFreq = 3;       // [Hz]
        m_bAutoGainFlg = false;
        m_bDataCutFlg = true;
        m_fDataCutLevel = 100.0f;
        m_bLumberFlg = false;

        m_ma.m_ClientAppName = "com.example.sampleuser.fsi0201";

        m_ma.WritePreferences(true);
        String sPath = m_ma.getString(R.string.InterAppComSetParam);
        m_ma.MessageBox(sPath);
    }
    void AutoMeasFTPSetting() {
        m_ma.m_nDisConnectTime = 5;
        m_fMaxMeasDay = 0.1f;   // 測定日数
        m_ma.m_bAutoMeasFlg = true;
        m_nPulseMethod = 0;
        m_nAutoSaveTime = 60 ;
        m_nPowerFreq = 50;
        m_bBeepFlg = false;
        m_bFlashFlg = false;
        m_bStopSaveFlg = true;
        m_nCalcGraphAveFlg = 1;
        m_nAverageTime = 10;
        m_ma.m_nComKind2 = 1;
        m_ma.m_nBLESamplingRate = 200;
        m_bPhaseInvFlg =false;
        m_bPhaseInvFlg2 =false;
        m_bAutoGainFlg = true;
        m_bLumberFlg = false;
        m_nDspWave = 0;
        m_bEnvelopFlg = false;
        m_fErrorLevel = 5.0f;
        m_bFTPUploadFlg = true;

        m_ma.WritePreferences(true);

        String sPath = m_ma.getString(R.string.AutoMeasFTPSetParam);
        m_ma.MessageBox(sPath);
    }

    void ReadParamFile() {
        // CSVファイルのリスト表示画面呼び出し

        FileSelectionDialog fsd = new FileSelectionDialog(GlobalVariable.m_t7, GlobalVariable.m_t7, "csv; CSV", false, false);
        fsd.show(new File(m_ma.m_ParamFileDir));
    }
    /**
     * Applies key rows until an empty line or a row with no items. csvStr must hold MAX_ITEM
     * entries.
     */
    boolean ReadParamFileSub2(BufferedInputStream ReadFile, byte[] bLine, byte[] bByte, String[] csvStr, boolean bShowMessage) {
        int strLen;
        int MAX_ITEM = 10;

        //1行ずつ読み込んで設定
        while (true) {
            //一行読み込む
            strLen = GetLineToFile(ReadFile, bLine, bByte);
            if (strLen == 0) break;

            //カンマ区切りの項目数を返す
            int checkData_count = AnalyzeStr(bLine, strLen, csvStr, MAX_ITEM);
            if (checkData_count == 0) break;
            if (checkData_count == 1) csvStr[1] = ""; // an empty value, not the previous row's
            ParamSetString(checkData_count, csvStr);
        }

        //復元用に保存
        m_nOldDspWave = m_nDspWave;
        // C点ピーク減衰率
        m_PWVObj.m_fCPeakDepth = m_fCPeakDepth;
        m_PWVObj.m_nLeftEndFlg = m_nLeftEndFlg;
        m_PWVObj.m_fErrorLevel = m_fErrorLevel;
        // Scales m_fXValue by sampling rate / 1000, so 10 at 500 Hz becomes 5.
        m_PWVObj.m_fXValue = m_fXValue * m_nSamplingRate / 1000.0f;

        m_ma.WritePreferences(true);

        String sStr = null;
        // The success message is shown only when bShowMessage is true. The method returns true in every
        // case.
        if (bShowMessage == true) {
            sStr = m_ma.getString(R.string.ParamFileReadSuccess);
            m_ma.MessageBox(sStr);
        }

        return true;
    }


	void ReadParamFileSub( boolean bShowMessage ) {
		File file = new File( m_ma.m_ParamFileName );
		byte[] buf = new byte[ 1024 ];
		byte work[] = new byte[ 1024 ];
		String[] sdata = new String[ 10 ];

		m_nReadPos  = 0;
		m_nReadSize = 0;
		
		try {
			int len = 0;
			//************************************************************
			//	ファイルの読み込み
			//************************************************************
			FileInputStream is = new FileInputStream( file );
			BufferedInputStream bis = new BufferedInputStream( is );

			// Single pass; a break skips the remaining steps but still reaches the close below.
			do {
				len = GetLineToFile( bis, buf, work );
				if ( len == 0 ) break;
				len = AnalyzeStr( buf, len, sdata, 10 );
				if ( len == 0 ) break;

				// The first field selects the section reader.
				if ( sdata[ 0 ].equals( "Name" ) ) {
					ReadParamFileSub2( bis, buf, work, sdata, bShowMessage );
				} else if ( sdata[ 0 ].equals("gain table" ) ) {
					ReadGainTable( bis, buf, work );
				} else if ( sdata[ 0 ].equals("FIR table" ) ) {
					ReadFIRTable( bis, buf, work, Integer.parseInt( sdata[ 1 ] ) );
				} else {
					String ss = m_ma.getString( R.string.NotParamFile );
					m_ma.MessageBox( ss );
				}
			} while ( false );
			is.close();
		} catch (Exception e2) {
		}
	}

	/**
	 * Splits buf[0..len) at commas into at most maxn strings and returns how many were stored.
	 * Empty fields are dropped, so "a,,b" gives "a","b" and 2.
	 */
	int AnalyzeStr( byte[] buf, int len, String[] sdata, int maxn ) {

		byte work[] = new byte[ 1024 ];
		int dataCnt = 0;
		int workCnt = 0;

		for ( int i = 0; i < len; i++ ) {
			work[ workCnt ] = buf[ i ];
			workCnt++;
			if ( ( buf[ i ] == 0x2c ) || ( i == len - 1 ) ) {
				// A comma ends a field without being part of it; the final byte of the line is
				// kept.
				if ( buf[ i ] == 0x2c ) workCnt--;
				if ( workCnt > 0 ) {
					byte[] s = new byte[ workCnt ];
					for ( int j = 0; j < workCnt; j++ ) {
						s[ j ] = work[ j ];
					}
					String strParam = new String( s );
					if ( dataCnt < maxn ) {
						sdata[ dataCnt ] = strParam;
					} else {
						break;
					}
					dataCnt++;
				}
				workCnt = 0;
			}
		}
		
		return dataCnt;
	}

	// Settings fields and ParamSetString, which reads one named setting from a key/value string pair
	// and stores its value in the matching field.

    /**
     * Applies one setting, with strIn[0] as the key and strIn[1] as its value. Keys are compared
     * case-sensitively and must match exactly, including spaces, brackets, slashes and trailing
     * periods, so changing a key's text stops existing settings from being read. An unknown key
     * changes nothing. A repeated key overwrites, so the last value read wins. strIn[1] is read
     * only when a key matches, so a one-element array passes for unknown keys but throws for known
     * ones. strIn[0] must be non-null.
     */
    void ParamSetString( int nKind, String[] strIn ) {
        // These are independent ifs, not an else chain. The keys are all distinct, so at most one
        // body runs per call and the order of the tests does not matter.
        if( strIn[ 0 ].equals( "TransitionKind" )) {
            // Integer.parseInt rejects surrounding spaces and decimals; " 5" and "5.0" both throw
            // NumberFormatException, and the field keeps its old value. The exception leaves this
            // method, so the gain loop is skipped for that call.
            m_nTransitionKind = Integer.parseInt( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "DspWave" )) {
            m_nDspWave = Integer.parseInt( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "PsychoWave" )) {
            m_nPsychoWave = Integer.parseInt( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Smoothing Method" )) {
            m_nMethod = Integer.parseInt( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Smoothing Point" )) {
            m_nSmoothingPoint = Integer.parseInt( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Smoothing Raw" )) {
            // Only the exact lowercase text "on" sets a flag. "On", "ON", "true", "1" and an empty
            // value all clear it, and a null value throws NullPointerException.
            m_bSmoothingFlg1 = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "Smoothing Diff1" )) {
            m_bSmoothingFlg2 = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "Smoothing Diff2" )) {
            m_bSmoothingFlg3 = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "Smoothing Integral" )) {
            m_bSmoothingFlg4 = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "Pulse Kind" )) {
            m_nPulseKind = Integer.parseInt( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "DelayTime XValue" )) {
            // Float.parseFloat trims whitespace and also accepts "NaN" and "Infinity", which are
            // stored as given with no range check. A null value throws NullPointerException.
            m_fXValue = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "C Peak Depth" )) {
            m_fCPeakDepth = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Error Level" )) {
            m_fErrorLevel = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Left end" )) {
            m_nLeftEndFlg = Integer.parseInt( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Spec Scale Range" )) {
            m_nSpecScaleRange = Integer.parseInt( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "DelayTime C1Value" )) {
            // These three write into m_PWVObj, which must be non-null before a "DelayTime C" key
            // is applied. The X value above is kept in this class instead.
            m_PWVObj.m_fC1Value = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "DelayTime C2Value" )) {
            m_PWVObj.m_fC2Value = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "DelayTime C3Value" )) {
            m_PWVObj.m_fC3Value = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Differential Method" )) {
            m_nDiffMethod = Integer.parseInt( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "DspDiff1" )) {
            m_bDspDiff1Flg = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "DspDiff2" )) {
            m_bDspDiff2Flg = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "DspRaw" )) {
            m_bDspRawFlg = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "DspInte" )) {
            m_bDspInteFlg = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "Low Cut Freq(for integaral)" )) {
            m_fLowCutFreq = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "SNR Check Flg" )) {
            m_bSNRCheckFlg = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "SNR Check Level" )) {
            m_fSNRCheckLevel = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "SNR Check Calc Times" )) {
            m_nSNRCheckTimes = Integer.parseInt( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Pulse Rate Graph Flg" )) {
            // m_bGraphCheck needs at least 32 elements. The keys fill indices 0 to 18 and 22 to
            // 31.
            m_bGraphCheck[ 0 ] = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "b/a Graph Flg" )) {
            m_bGraphCheck[ 1 ] = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "c/a Graph Flg" )) {
            m_bGraphCheck[ 2 ] = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "d/a Graph Flg" )) {
            m_bGraphCheck[ 3 ] = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "e/a Graph Flg" )) {
            m_bGraphCheck[ 4 ] = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "d/b Graph Flg" )) {
            m_bGraphCheck[ 5 ] = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "Aging Index Graph Flg" )) {
            m_bGraphCheck[ 6 ] = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "Vascular age Graph Flg" )) {
            m_bGraphCheck[ 7 ] = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "PTT Graph Flg" )) {
            m_bGraphCheck[ 8 ] = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "PTT S/N-R Graph Flg" )) {
            m_bGraphCheck[ 9 ] = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "AoPWV Graph Flg" )) {
            m_bGraphCheck[ 10 ] = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "Envelop Graph Flg" )) {
            m_bGraphCheck[ 11 ] = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "Delay Time Graph Flg(Multi Sensor)" )) {
            m_bGraphCheck[ 12 ] = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "Delay Time S/N-R Graph Flg" )) {
            m_bGraphCheck[ 13 ] = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "PWV Graph Flg(Multi Sensor)" )) {
            m_bGraphCheck[ 14 ] = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "LF Graph Flg" )) {
            m_bGraphCheck[ 15 ] = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "HF Graph Flg" )) {
            m_bGraphCheck[ 16 ] = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "LF/HF Graph Flg" )) {
            m_bGraphCheck[ 17 ] = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "Envelop S/N-R Graph Flg" )) {
            m_bGraphCheck[ 18 ] = strIn[ 1 ].equals( "on" );
        }
        // The index resumes at 22. No key in this method writes slots 19 to 21, so they keep
        // whatever value they already had.
        if( strIn[ 0 ].equals( "Stroke Volume Graph Flg" )) {
            m_bGraphCheck[ 22 ] = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "Cardiac output Graph Flg" )) {
            m_bGraphCheck[ 23 ] = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "rAI Graph Flg" ) ) {
            m_bGraphCheck[ 24 ] = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "rAI75 Graph Flg" ) ) {
            m_bGraphCheck[ 25 ] = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "PW50 Graph Flg" ) ) {
            m_bGraphCheck[ 26 ] = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "BR Graph Flg" ) ) {
            m_bGraphCheck[ 27 ] = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "Raw Amp Graph Flg" ) ) {
            m_bGraphCheck[ 28 ] = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "LLE Graph Flg" ) ) {
            m_bGraphCheck[ 29 ] = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "AB Graph Flg" ) ) {
            m_bGraphCheck[ 30 ] = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "Tonus Graph Flg" ) ) {
            m_bGraphCheck[ 31 ] = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "FIR Correct Flg" )) {
            m_bFIRCorrectFlg = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "Compare_3_5_Flg" )) {
            m_bCompare3_5Flg = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "FFTSplineCorrect_Flg" )) {
            m_bFFTSplineCorrectFlg = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "Psycho Window Time" )) {
            // The Psycho keys write into m_PsychoObj, which must be non-null when any of them
            // arrives.
            m_PsychoObj.m_nWindowTime = Integer.parseInt( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Psycho Slide Time" )) {
            m_PsychoObj.m_fSlideTime = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Psycho Average Point" )) {
            m_PsychoObj.m_nAvePoint = Integer.parseInt( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Psycho LLE Mode" )) {
            m_PsychoObj.m_nLLEMode = Integer.parseInt( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Psycho LLE GraphXRange" )) {
            m_PsychoObj.m_nLLEGraphXRange = Integer.parseInt( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Aortic Factor" ) ) {
            m_fAorticFactor = Float.parseFloat( strIn[ 1 ]);
        }
        if( strIn[ 0 ].equals( "Power Freq." ) ) {
            m_nPowerFreq = Integer.parseInt( strIn[ 1 ]);
        }
        if( strIn[ 0 ].equals( "Memory Switch" ) ) {
            m_nMemSwitch = Integer.parseInt( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Maximum measurement days" ) ) {
            m_fMaxMeasDay = Float.parseFloat( strIn[ 1 ] );
        }

        if( strIn[ 0 ].equals( "Beep Flg" ) ) {
            m_bBeepFlg = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "Flash Flg" ) ) {
            m_bFlashFlg = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "Stop Alert Flg" ) ) {
            m_bStopAlertFlg = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "Auto save with [STOP]" ) ) {
            m_bStopSaveFlg = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "Auto save raw data at the end" ) ) {
            m_bRawSaveFlg = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "Auto save calc data at the end" ) ) {
            m_bDataSaveFlg = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "Graph Presentation and Rating" ) ) {
            m_nCalcGraphAveFlg = Integer.parseInt( strIn[ 1 ]);
        }
        if( strIn[ 0 ].equals( "Average Calculation data count" ) ) {
            m_nAverageTime = Integer.parseInt(strIn[ 1 ]);
        }
        if( strIn[ 0 ].equals( "Pulse wave graph presentation range" ) ) {
            m_nRawDataRange1 = Integer.parseInt(strIn[ 1 ]);
        }
        if( strIn[ 0 ].equals( "Calculation wave graph presentation range" ) ) {
            m_nCalcDataRange = Integer.parseInt( strIn[ 1 ]);
        }
        if( strIn[ 0 ].equals( "Range of data presentation at time of pulse wave" ) ) {
            m_nRawDataRange2 = Integer.parseInt(strIn[ 1 ]);
        }
        if( strIn[ 0 ].equals( "Pulse Wave Selection Range" ) ) {
            m_nRawDataRange3 = Integer.parseInt(strIn[ 1 ]);
        }
        if( strIn[ 0 ].equals( "Waveform Analysis Pulse Wave Selection Method" ) ) {
            m_nSelectMethodFlg = Integer.parseInt( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Method of measuring the pulse" ) ) {
            m_nPulseMethod = Integer.parseInt( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Processing method when pulse can not be detected" ) ) {
            m_nPulseLessMethod = Integer.parseInt( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Number of selected peaks when selecting S/N-R in decending order" ) ) {
            m_nNoOfSelectPeak = Integer.parseInt( strIn[ 1 ]);
        }
        if( strIn[ 0 ].equals( "Show bars on selection peak" )) {
            m_bDspSelectionBarFlg = strIn[ 1 ].equals( "on" );
        }

        if( strIn[ 0 ].equals( "Pulse wave upper threshold" )) {
            // Upper and lower thresholds share one index per quantity, from 0 for pulse wave
            // through 7 for breath rate, so both arrays need at least 8 elements. Nothing here
            // keeps the lower value below the upper one.
            m_fCalcUpperLevel[ 0 ] = Float.parseFloat( strIn[ 1 ]);
        }
        if( strIn[ 0 ].equals( "Pulse wave lower threshold" )) {
            m_fCalcLowerLevel[ 0 ] = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "b/a upper threshold" )) {
            m_fCalcUpperLevel[ 1 ] = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "b/a lower threshold" )) {
            m_fCalcLowerLevel[ 1 ] = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "c/a upper threshold" )) {
            m_fCalcUpperLevel[ 2 ] = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "c/a lower threshold" )) {
            m_fCalcLowerLevel[ 2 ] = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "d/a upper threshold" )) {
            m_fCalcUpperLevel[ 3 ] = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "d/a lower threshold" )) {
            m_fCalcLowerLevel[ 3 ] = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "e/a upper threshold" )) {
            m_fCalcUpperLevel[ 4 ] = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "e/a lower threshold" )) {
            m_fCalcLowerLevel[ 4 ] = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Aging Index upper threshold" )) {
            m_fCalcUpperLevel[ 5 ] = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Aging Index lower threshold" )) {
            m_fCalcLowerLevel[ 5 ] = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Vascular upper threshold" )) {
            m_fCalcUpperLevel[ 6 ] = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Vascular lower threshold" )) {
            m_fCalcLowerLevel[ 6 ] = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Breath rate upper threshold" )) {
            m_fCalcUpperLevel[ 7 ] = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Breath rate lower threshold" )) {
            m_fCalcLowerLevel[ 7 ] = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Pulse Less Time" )) {
            // This goes through m_ma.m_View, so both m_ma and its view must already be set.
            m_ma.m_View.m_nPulseLessTime = Integer.parseInt( strIn[ 1 ] );
        }

        if( strIn[ 0 ].equals( "Type of communication" ) ) {
            // The remaining m_ma keys need m_ma non-null. The keys that write fields of this class
            // need nothing else.
            m_ma.m_nComKind2 = Integer.parseInt( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals("Sampling Frequency" ) ) {
            m_ma.m_nBLESamplingRate = Integer.parseInt( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals("BLE AD Data bit" ) ) {
            m_ma.m_nBLEDataBit = Integer.parseInt( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals("Time from end of measurement to Breakage of BLE connection" ) ) {
            m_ma.m_nDisConnectTime = Integer.parseInt( strIn[ 1 ] );
        }
        // m_ma.m_UsbCom must already exist when any of the five serial keys arrives, or the
        // assignment throws NullPointerException.
        if( strIn[ 0 ].equals("Baud Rate" ) ) {
            m_ma.m_UsbCom.baudRate = Integer.parseInt( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals("Data Bit" ) ) {
            // The cast keeps only the low 8 bits, so values outside -128..127 wrap: 200 is stored
            // as -56 and 256 as 0. The same applies to parity, stop bit and flow control below.
            m_ma.m_UsbCom.dataBit = (byte)Integer.parseInt( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals("Parity" ) ) {
            m_ma.m_UsbCom.parity = (byte)Integer.parseInt( strIn[ 1 ]);
        }
        if( strIn[ 0 ].equals("Stop Bit" ) ) {
            m_ma.m_UsbCom.stopBit = (byte)Integer.parseInt( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals("Flow Control" ) ) {
            m_ma.m_UsbCom.flowControl = (byte)Integer.parseInt( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals("Invert the phase of Channel1" )) {
            m_bPhaseInvFlg = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals("Invert the phase of Channel2" )) {
            m_bPhaseInvFlg2 = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals("Node number of channel1" ) ) {
            m_ma.m_nNode1 = Integer.parseInt( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals("Node number of channel2" ) ) {
            m_ma.m_nNode2 = Integer.parseInt( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals("Waveform for PWV" )) {
            m_nWaveKind = Integer.parseInt( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals("Consider channel1 notch for PWV" )) {
            m_bNotchFlg = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals("Channel to calculate blood vessel age when measuring" )) {
            m_nPWVCh = Integer.parseInt( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals("Perform PWV measurement with BCG" )) {
            m_bEnvelopFlg = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals("BCG envelope processing filter cutoff frequency" )) {
            m_fEnvFilterFreq = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals("Perform auto gain during measurement." )) {
            m_bAutoGainFlg = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "Less than threshold value data cut" )) {
            m_bDataCutFlg = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals("The threshold value for data cut" )) {
            m_fDataCutLevel = Float.parseFloat( strIn[ 1 ]);
        }
        if( strIn[ 0 ].equals("The horizontal axis is expressed in absolute time" )) {
            m_bAbsoluteTimeFlg = strIn[ 1 ].equals( "on" );
        }
        // String settings are stored exactly as given, without trimming, and an empty value is
        // accepted.
        if( strIn[ 0 ].equals("Package name of client app. in inter-app. comm." ) ) {
            m_ma.m_ClientAppName = strIn[ 1 ];
        }
        if( strIn[ 0 ].equals( "Respiratory rate body motion measurement" )){
            m_bLumberFlg = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "Threshold for detecting body motion" )){
            m_fLumberLevel = Float.parseFloat( strIn[ 1 ] );
         }
        if( strIn[ 0 ].equals( "Name of the BLE device to be connected" ) ) {
            m_ma.m_DeviceName = strIn[ 1 ];
        }
        if( strIn[ 0 ].equals( "Type of sensor" ) ) {
            m_ma.m_SensorName2 = strIn[ 1 ];
        }
        if( strIn[ 0 ].equals( "Recording the communication log of BLE." ) ) {
            m_ma.m_bBLELogFlg = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "Automatic measurement FTP save" ) ) {
            m_ma.m_bAutoMeasFlg = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "Coefficient A for age" ) ) {
            m_fConstA = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Coefficient B for age" ) ) {
            m_fConstB = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Coefficient C for age" ) ) {
            m_fConstC = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Coefficient A for distance" ) ) {
            m_ma.m_fHeightConstA = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Coefficient B for distance" ) ) {
            m_ma.m_fHeightConstB = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Coefficient A for arm to ankle Length" ) ) {
            m_ma.m_fLengthConstA = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Coefficient B for arm to ankle Length" ) ) {
            m_ma.m_fLengthConstB = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "FTP Server transfer" ) ) {
            m_bFTPUploadFlg = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "Do not upload raw data" ) ) {
            m_bFTPRawNotUploadFlg = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "Auto Stop Time" ) ) {
            m_nAutoStopTime  = Integer.parseInt( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Psycho Auto Stop Time" ) ) {
            m_nPsychoAutoStopTime = Integer.parseInt( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Auto Save Time" )) {
            m_nAutoSaveTime = Integer.parseInt( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Coefficient A for Male rAI to VAge" )) {
            m_fConstRAI_MaleA = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Coefficient B for Male rAI to VAge" )) {
            m_fConstRAI_MaleB = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Coefficient A for Female rAI to VAge" )) {
            m_fConstRAI_FemaleA = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Coefficient B for Female rAI to VAge" )) {
            m_fConstRAI_FemaleB = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Coefficient A for aoPWV to VAge" )) {
            m_fConst_aoPWV_A = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Coefficient B for aoPWV to VAge" )) {
            m_fConst_aoPWV_B = Float.parseFloat( strIn[ 1 ] );
        }

        if( strIn[ 0 ].equals( "Table font size" )) {
            m_ma.m_nTableSize = Integer.parseInt( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Arrhythmia detection threshold" )) {
            m_fArrhythmiaLevel = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "No Of Gain Table" )) {
            m_nNoOfGain = Integer.parseInt( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Coefficient A for AB" )) {
            // Index 0 takes the keys without a qualifier and index 1 the "female" keys, so both
            // arrays need at least 2 elements.
            m_fConst_AB_A[ 0 ] = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Coefficient B for AB" )) {
            m_fConst_AB_B[ 0 ] = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Coefficient A for AB female" )) {
            m_fConst_AB_A[ 1 ] = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Coefficient B for AB female" )) {
            m_fConst_AB_B[ 1 ] = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Coefficient C for Tonus" )) {
            m_fConst_Tonus_C = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Coefficient D for Tonus" )) {
            m_fConst_Tonus_D = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Coefficient E for HR" )) {
            m_fConst_HR_E = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Coefficient F for HR" )) {
            m_fConst_HR_F = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Coefficient G for Tonus Age" )) {
            m_fConst_Age_G = Float.parseFloat( strIn[ 1 ] );
        }
        if( strIn[ 0 ].equals( "Coefficient H for AB Age" )) {
            m_fConst_Age_H = Float.parseFloat( strIn[ 1 ] );
        }
        // Gain entries are checked against the count already in place when this call runs, so "No
        // Of Gain Table" must be read before any "Gain Table" line. An entry whose index is at or
        // above the current count is dropped without notice, and so is every entry while the count
        // is zero or negative. This loop runs on every call, whatever the key.
        for( int i = 0; i < m_nNoOfGain; i++ ) {
            // A key is "Gain Table" followed by the decimal index with no space. For example,
            // "Gain Table3" with a count of 5 writes m_fGainAmp[3], while "Gain Table 3" and "Gain
            // Table03" match nothing.
            String str = String.format( "Gain Table%d", i );
            if (strIn[ 0 ].equals( str ) ) {
                // m_fGainAmp must hold at least m_nNoOfGain elements, or the highest matching
                // index throws ArrayIndexOutOfBoundsException.
                m_fGainAmp[ i ] = Float.parseFloat( strIn[ 1 ] );
            }
        }
    }

	/*
	 * Holds the display, calculation, alert and save settings. SaveParamFileSub writes them, together
	 * with related values from m_ma, m_PWVObj and m_PsychoObj, to a CSV file.
	 */

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // ファイル保存関係
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    // 設定パラメータをCSVファイルに保存
    public void WriteParamFile()
    {
        // The boolean result is ignored, so a failed save gives no sign to the caller.
        SaveParamFileSub("Parameter.csv");
    }

    /**
     * Writes every setting as one "key,value" or "key,value,unit" row, ending in CRLF and encoded
     * in Shift_JIS. Any exception is caught, including a null object, a short array or a failed
     * open, and the method then returns false. Rows written before the failure may already be in
     * the file, because the file was truncated when it was opened.
     */
    boolean SaveParamFileSub(String FileName)
    {
        boolean ret;
        String fName;

        // The name goes through GetOnlyFileName and CutExtention, and ".csv" is always appended.
        // The file is therefore always written to GetSaveDir() with that ending.
        fName = CutExtention(GetOnlyFileName(FileName)) + ".csv";
        String szFilePath = GetSaveDir() + "/" + fName;

        File file = null;
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        BufferedWriter bw = null;

        // A negative index skips the whole user block, so the file then starts with the DspWave
        // row. A non-negative index must be inside m_ma.m_Data.
        int n = m_ma.m_nUserIndex;

        file = new File(szFilePath);
        String parent_dir_path = file.getParent();
        File parent_dir = new File(parent_dir_path);
        // The result of mkdirs is ignored. If the directory still does not exist, the
        // FileOutputStream constructor throws and the method returns false.
        parent_dir.mkdirs();

        try {
            // Append is false, so an existing file with this name is overwritten, not extended.
            fos = new FileOutputStream(file, false);
            // Any reader of this file must decode it as Shift_JIS. If the platform does not
            // support that charset, the constructor throws and the method returns false.
            osw = new OutputStreamWriter(fos, "SJIS");
            bw = new BufferedWriter(osw);

            String szBuf;

            // 選択中のユーザー情報
            if( n >= 0 )
            {
                // Text fields are appended as they are, with no quoting. A null value is written
                // as the word "null", because string concatenation turns null into that text.
                szBuf = "Name," + m_ma.m_Data[n].RegistName + "\r\n";
                szBuf += "ID," + m_ma.m_Data[n].RegistID + "\r\n";
                // String.format without a Locale uses the default locale. The decimal separator of
                // every %f row in this file therefore follows that locale.
                szBuf += String.format("age,%d\r\n",m_ma.m_Data[n].nAge);
                szBuf += String.format("Sex,%d\r\n",m_ma.m_Data[n].nSex);
                szBuf += String.format("Height,%.1f,cm\r\n",m_ma.m_Data[n].fHeight);
                szBuf += String.format("Distance of the navel from the clavicle,%.1f,cm\r\n",m_ma.m_Data[n].fDistance);
                szBuf += String.format("Vascular length,%.1f,mm\r\n",m_ma.m_Data[n].fLength);

                szBuf += String.format("Antipypertensive,%d\r\n",m_ma.m_Data[n].nAntihypertensive);
                // The birthday takes three value columns, in the order year, month, day.
                szBuf += String.format("Birthday,%d,%d,%d\r\n",m_ma.m_Data[n].nYear, m_ma.m_Data[n].nMonth, m_ma.m_Data[n].nDay);

                szBuf += String.format("Weight,%.1f,Kg\r\n",m_ma.m_Data[n].fWeight);
                szBuf += String.format("Smoked,%d\r\n",m_ma.m_Data[n].nTabacco);
                szBuf += String.format("Days of Smoking,%d\r\n",m_ma.m_Data[n].nNoOfTabaco);
                szBuf += String.format("Year of Smoking,%d\r\n",m_ma.m_Data[n].nYearOfTabaco);
                szBuf += String.format("Drink Status,%d\r\n",m_ma.m_Data[n].nSake);
                szBuf += String.format("Excercise Status,%d\r\n",m_ma.m_Data[n].nSports);
                szBuf += String.format("PaceMaker,%d\r\n",m_ma.m_Data[n].nPaceMaker);

                szBuf += String.format("PaceMaker,%d\r\n",m_ma.m_Data[n].nPaceMaker);


                szBuf += "etc.," + m_ma.m_Data[n].Caution + "\r\n";

                // Positions are kept to two decimals, so 12.345 is written as "12.35". A value
                // read back from the file differs from the value in memory by up to 0.005.
                szBuf += String.format("BPos,%.2f\r\n",m_ma.m_Data[n].fBPos);
                szBuf += String.format("CPos,%.2f\r\n",m_ma.m_Data[n].fCPos);
                szBuf += String.format("DPos,%.2f\r\n",m_ma.m_Data[n].fDPos);
                szBuf += String.format("EPos,%.2f\r\n",m_ma.m_Data[n].fEPos);
                szBuf += String.format("FPos,%.2f\r\n",m_ma.m_Data[n].fFPos);
                bw.write(szBuf);
            }

            // Each block is built as one string and written with a single call. The row labels are
            // the keys of the file, so renaming a label changes the file format. Booleans are
            // written as "on" or "off".
            szBuf = String.format("DspWave,%d\r\n", m_nDspWave)
                    + String.format("PsychoWave,%d\r\n", m_nPsychoWave)
                    + String.format("TransitionKind,%d\r\n", m_nTransitionKind)
                    + String.format("Smoothing Method,%d\r\n", m_nMethod)
                    + String.format("Smoothing Point,%d\r\n", m_nSmoothingPoint)
                    + String.format("Smoothing Raw,%s\r\n", (m_bSmoothingFlg1)? "on":"off" )
                    + String.format("Smoothing Diff1,%s\r\n", (m_bSmoothingFlg2)? "on":"off")
                    + String.format("Smoothing Diff2,%s\r\n", (m_bSmoothingFlg3)? "on":"off")
                    + String.format("Smoothing Integral,%s\r\n", (m_bSmoothingFlg4)? "on":"off")
                    + String.format("Pulse Kind,%d\r\n", m_nPulseKind)
                    + String.format("DelayTime XValue,%.2f\r\n", m_fXValue)
                    + String.format("C Peak Depth,%.2f\r\n", m_fCPeakDepth)
                    + String.format("Error Level,%.2f\r\n", m_fErrorLevel)
                    + String.format("Left end,%d\r\n", m_nLeftEndFlg)
                    + String.format("Spec Scale Range,%d\r\n", m_nSpecScaleRange)
                    + String.format("DelayTime C1Value,%.2f\r\n", m_PWVObj.m_fC1Value)
                    + String.format("DelayTime C2Value,%.2f\r\n", m_PWVObj.m_fC2Value)
                    + String.format("DelayTime C3Value,%.2f\r\n", m_PWVObj.m_fC3Value)
                    + String.format("Differential Method,%d\r\n", m_nDiffMethod)
                    + String.format("DspDiff1,%s\r\n", m_bDspDiff1Flg?"on":"off")
                    + String.format("DspDiff2,%s\r\n", m_bDspDiff2Flg?"on":"off")
                    + String.format("DspRaw,%s\r\n", m_bDspRawFlg ?"on":"off")
                    + String.format("DspInte,%s\r\n", m_bDspInteFlg?"on":"off")
                    + String.format("Low Cut Freq(for integaral),%.2f\r\n", m_fLowCutFreq)
                    + String.format("SNR Check Flg,%s\r\n", m_bSNRCheckFlg?"on":"off")
                    + String.format("SNR Check Level,%.2f\r\n", m_fSNRCheckLevel)
                    + String.format("SNR Check Calc Times,%d\r\n", m_nSNRCheckTimes)
                    + String.format("Pulse Rate Graph Flg,%s\r\n", m_bGraphCheck[0] ? "on" : "off")
                    + String.format("b/a Graph Flg,%s\r\n", m_bGraphCheck[1] ? "on" : "off")
                    + String.format("c/a Graph Flg,%s\r\n", m_bGraphCheck[2] ? "on" : "off")
                    + String.format("d/a Graph Flg,%s\r\n", m_bGraphCheck[3] ? "on" : "off")
                    + String.format("e/a Graph Flg,%s\r\n", m_bGraphCheck[4] ? "on" : "off")
                    + String.format("d/b Graph Flg,%s\r\n", m_bGraphCheck[5] ? "on" : "off")
                    + String.format("Aging Index Graph Flg,%s\r\n", m_bGraphCheck[6] ? "on" : "off")
                    + String.format("Vascular age Graph Flg,%s\r\n", m_bGraphCheck[7] ? "on" : "off")
                    + String.format("Envelop Graph Flg,%s\r\n", m_bGraphCheck[11] ? "on" : "off")
                    + String.format("Envelop S/N-R Graph Flg,%s\r\n", m_bGraphCheck[18] ? "on" : "off")
                    + String.format("PTT Graph Flg,%s\r\n", m_bGraphCheck[8] ? "on" : "off")
                    + String.format("PTT S/N-R Graph Flg,%s\r\n", m_bGraphCheck[9] ? "on" : "off")
                    + String.format("AoPWV Graph Flg,%s\r\n", m_bGraphCheck[10] ? "on" : "off")
                    + String.format("Delay Time Graph Flg(Multi Sensor),%s\r\n", m_bGraphCheck[12] ? "on" : "off")
                    + String.format("Delay Time S/N-R Graph Flg,%s\r\n", m_bGraphCheck[13] ? "on" : "off")
                    + String.format("PWV Graph Flg(Multi Sensor),%s\r\n", m_bGraphCheck[14] ? "on" : "off")
                    + String.format("LF Graph Flg,%s\r\n", m_bGraphCheck[15] ? "on" : "off")
                    + String.format("HF Graph Flg,%s\r\n", m_bGraphCheck[16] ? "on" : "off")
                    + String.format("LF/HF Graph Flg,%s\r\n", m_bGraphCheck[17] ? "on" : "off")
                    + String.format("Stroke Volume Graph Flg,%s\r\n", m_bGraphCheck[22] ? "on" : "off")
                    + String.format("Cardiac output Graph Flg,%s\r\n", m_bGraphCheck[23] ? "on" : "off")
                    + String.format("rAI Graph Flg,%s\r\n", m_bGraphCheck[24] ? "on" : "off")
                    + String.format("rAI75 Graph Flg,%s\r\n", m_bGraphCheck[25] ? "on" : "off")
                    + String.format("PW50 Graph Flg,%s\r\n", m_bGraphCheck[26] ? "on" : "off")
                    + String.format("BR Graph Flg,%s\r\n", m_bGraphCheck[27] ? "on" : "off")
                    + String.format("Raw Amp Graph Flg,%s\r\n", m_bGraphCheck[28] ? "on" : "off")
                    + String.format("LLE Graph Flg,%s\r\n", m_bGraphCheck[29] ? "on" : "off")
                    + String.format("AB Graph Flg,%s\r\n", m_bGraphCheck[30] ? "on" : "off")
                    + String.format("Tonus Graph Flg,%s\r\n", m_bGraphCheck[31] ? "on" : "off")
                    + String.format("FIR Correct Flg,%s\r\n", m_bFIRCorrectFlg ? "on" : "off")
                    + String.format("Compare_3_5_Flg,%s\r\n", m_bCompare3_5Flg ? "on" : "off")
                    + String.format("FFTSplineCorrect_Flg,%s\r\n", m_bFFTSplineCorrectFlg ? "on" : "off");

            bw.write(szBuf);

            // m_PsychoObj must be non-null. m_fCalcUpperLevel and m_fCalcLowerLevel must each hold
            // at least 8 entries, indices 0 to 7.
            szBuf = String.format("Psycho Window Time,%d\r\n", m_PsychoObj.m_nWindowTime)
                    +String.format("Psycho Slide Time,%.2f\r\n", m_PsychoObj.m_fSlideTime)
                    +String.format("Psycho Average Point,%d\r\n", m_PsychoObj.m_nAvePoint)
                    +String.format("Psycho LLE Mode,%d\r\n", m_PsychoObj.m_nLLEMode)
                    +String.format("Psycho LLE GraphXRange,%d\r\n", m_PsychoObj.m_nLLEGraphXRange)
                    +String.format("Aortic Factor,%.2f\r\n", m_fAorticFactor)
                    +String.format("Power Freq.,%d\r\n", m_nPowerFreq)
                    +String.format("Memory Switch,%d\r\n", m_nMemSwitch)
                    +String.format("Text font size,%d\r\n", m_nCharSize2)
                    +String.format("Memory font size,%d\r\n", m_nCharSize)
                    +String.format("Button font size,%d\r\n", m_ma.m_nBtnSize)
                    +String.format("Tab font size,%d\r\n", m_ma.m_nTabSize)
                    +String.format("Maximum measurement days,%.2f\r\n", m_fMaxMeasDay)
                    +String.format("Beep Flg,%s\r\n", m_bBeepFlg?"on":"off")
                    +String.format("Flash Flg,%s\r\n", m_bFlashFlg?"on":"off")
                    +String.format("Stop Alert Flg,%s\r\n", m_bStopAlertFlg?"on":"off")
                    +String.format("Auto save with [STOP],%s\r\n", m_bStopSaveFlg?"on":"off")
                    +String.format("Auto save raw data at the end,%s\r\n", m_bRawSaveFlg?"on":"off")
                    +String.format("Auto save calc data at the end,%s\r\n", m_bDataSaveFlg?"on":"off")
                    +String.format("Graph Presentation and Rating,%d\r\n", m_nCalcGraphAveFlg)
                    +String.format("Average Calculation data count,%d\r\n", m_nAverageTime)
                    +String.format("Pulse wave graph presentation range,%d,sec\r\n", m_nRawDataRange1)
                    +String.format("Calculation wave graph presentation range,%d,min\r\n", m_nCalcDataRange)
                    +String.format("Range of data presentation at time of pulse wave,%d,sec\r\n", m_nRawDataRange2)
                    +String.format("Pulse Wave Selection Range,%d,sec\r\n", m_nRawDataRange3)
                    +String.format("Waveform Analysis Pulse Wave Selection Method,%d\r\n", m_nSelectMethodFlg)
                    +String.format("Number of selected peaks when selecting S/N-R in decending order,%d\r\n", m_nNoOfSelectPeak)
                    +String.format("Show bars on selection peak,%s\r\n", m_bDspSelectionBarFlg?"on":"off")
                    +String.format("Pulse wave upper threshold,%.2f,bpm\r\n", m_fCalcUpperLevel[0])
                    +String.format("Pulse wave lower threshold,%.2f,bpm\r\n", m_fCalcLowerLevel[0])
                    +String.format("b/a upper threshold,%.2f\r\n", m_fCalcUpperLevel[1])
                    +String.format("b/a lower threshold,%.2f\r\n", m_fCalcLowerLevel[1])
                    +String.format("c/a upper threshold,%.2f\r\n", m_fCalcUpperLevel[2])
                    +String.format("c/a lower threshold,%.2f\r\n", m_fCalcLowerLevel[2])
                    +String.format("d/a upper threshold,%.2f\r\n", m_fCalcUpperLevel[3])
                    +String.format("d/a lower threshold,%.2f\r\n", m_fCalcLowerLevel[3])
                    +String.format("e/a upper threshold,%.2f\r\n", m_fCalcUpperLevel[4])
                    +String.format("e/a lower threshold,%.2f\r\n", m_fCalcLowerLevel[4])
                    +String.format("Aging Index upper threshold,%.2f\r\n", m_fCalcUpperLevel[5])
                    +String.format("Aging Index lower threshold,%.2f\r\n", m_fCalcLowerLevel[5])
                    +String.format("Vascular upper threshold,%.2f\r\n", m_fCalcUpperLevel[6])
                    +String.format("Vascular lower threshold,%.2f\r\n", m_fCalcLowerLevel[6])
                    +String.format("Breath rate upper threshold,%.2f\r\n", m_fCalcUpperLevel[7])
                    +String.format("Breath rate lower threshold,%.2f\r\n", m_fCalcLowerLevel[7])
                    +String.format("Pulse Less Time,%d\r\n", m_nPulseLessTime);

            bw.write(szBuf);

            // The communication, sensor and coefficient settings are held on m_ma and
            // m_ma.m_UsbCom, and both must be non-null. The app, device and sensor names are
            // concatenated and not formatted, so a null one is written as "null".
            szBuf =  String.format("Type of communication,%d\r\n", m_ma.m_nComKind2)
                    + String.format("Sampling Frequency,%d\r\n", m_ma.m_nBLESamplingRate)
                    + String.format("BLE AD Data bit,%d\r\n", m_ma.m_nBLEDataBit)
                    + String.format("Time from end of measurement to Breakage of BLE connection,%d\r\n", m_ma.m_nDisConnectTime)
                    + String.format("Baud Rate,%d\r\n", m_ma.m_UsbCom.baudRate)
                    + String.format("Data Bit,%d\r\n", m_ma.m_UsbCom.dataBit)
                    + String.format("Parity,%d\r\n", m_ma.m_UsbCom.parity)
                    + String.format("Stop Bit,%d\r\n", m_ma.m_UsbCom.stopBit)
                    + String.format("Flow Control,%d\r\n", m_ma.m_UsbCom.flowControl)
                    + String.format("Invert the phase of Channel1,%s\r\n", m_bPhaseInvFlg?"on":"off")
                    + String.format("Invert the phase of Channel2,%s\r\n", m_bPhaseInvFlg2?"on":"off")
                    + String.format("Node number of channel1,%d\r\n", m_ma.m_nNode1)
                    + String.format("Node number of channel2,%d\r\n", m_ma.m_nNode2)
                    + String.format("Waveform for PWV,%d\r\n", m_nWaveKind)
                    + String.format("Consider channel1 notch for PWV,%s\r\n", m_bNotchFlg ? "on" : "off")
                    + String.format("Channel to calculate blood vessel age when measuring,%d\r\n", m_nPWVCh)
                    + String.format("Perform PWV measurement with BCG,%s\r\n", m_bEnvelopFlg?"on":"off")
                    + String.format("BCG envelope processing filter cutoff frequency,%.3f\r\n", m_fEnvFilterFreq)
                    + String.format("Perform auto gain during measurement.,%s\r\n", m_bAutoGainFlg?"on":"off")
                    + String.format("Less than threshold value data cut,%s\r\n", m_bDataCutFlg?"on":"off")
                    + String.format("The threshold value for data cut,%.1f\r\n", m_fDataCutLevel)
                    + String.format("The horizontal axis is expressed in absolute time,%s\r\n", m_bAbsoluteTimeFlg?"on":"off")
                    + "Package name of client app. in inter-app. comm.," + m_ma.m_ClientAppName + "\r\n"
                    + String.format("Respiratory rate body motion measurement,%s\r\n", m_bLumberFlg?"on":"off")
                    + String.format("Threshold for detecting body motion,%.1f\r\n", m_fLumberLevel)
                    + "Name of the BLE device to be connected," + m_ma.m_DeviceName + "\r\n"
                    + "Type of sensor," + m_ma.m_SensorName2 + "\r\n"
                    + String.format("Recording the communication log of BLE.,%s\r\n", m_ma.m_bBLELogFlg?"on":"off")
                    + String.format("Automatic measurement FTP save,%s\r\n", m_ma.m_bAutoMeasFlg?"on":"off")
                    + String.format("Coefficient A for age,%.4f\r\n", m_fConstA)
                    + String.format("Coefficient B for age,%.4f\r\n", m_fConstB)
                    + String.format("Coefficient C for age,%.4f\r\n", m_fConstC)
                    + String.format("Coefficient A for distance,%.4f\r\n", m_ma.m_fHeightConstA)
                    + String.format("Coefficient B for distance,%.4f\r\n", m_ma.m_fHeightConstB)
                    + String.format("Coefficient A for arm to ankle Length,%.4f\r\n", m_ma.m_fLengthConstA)
                    + String.format("Coefficient B for arm to ankle Length,%.4f\r\n", m_ma.m_fLengthConstB)
                    + String.format("FTP Server transfer,%s\r\n", m_bFTPUploadFlg?"on":"off")
                    + String.format("Do not upload raw data,%s\r\n", m_bFTPRawNotUploadFlg?"on":"off")
                    + String.format("Auto Stop Time,%d\r\n", m_nAutoStopTime)
                    + String.format("Psycho Auto Stop Time,%d\r\n", m_nPsychoAutoStopTime)
                    + String.format("Method of measuring the pulse,%d\r\n", m_nPulseMethod)
                    + String.format("Processing method when pulse can not be detected,%d\r\n", m_nPulseLessMethod)
                    + String.format("Auto Save Time,%d\r\n", m_nAutoSaveTime)
                    + String.format("Coefficient A for Male rAI to VAge,%.6f\r\n", m_fConstRAI_MaleA)
                    + String.format("Coefficient B for Male rAI to VAge,%.6f\r\n", m_fConstRAI_MaleB)
                    + String.format("Coefficient A for Female rAI to VAge,%.6f\r\n", m_fConstRAI_FemaleA)
                    + String.format("Coefficient B for Female rAI to VAge,%.6f\r\n", m_fConstRAI_FemaleB)
                    + String.format("Coefficient A for aoPWV to VAge,%.6f\r\n", m_fConst_aoPWV_A)
                    + String.format("Coefficient B for aoPWV to VAge,%.6f\r\n", m_fConst_aoPWV_B)
                    + String.format("Table font size,%d\r\n", m_ma.m_nTableSize)
                    + String.format("Arrhythmia detection threshold,%.2f\r\n", m_fArrhythmiaLevel)
                    + String.format("Coefficient A for AB,%.4f\r\n", m_fConst_AB_A[0])
                    + String.format("Coefficient B for AB,%.4f\r\n", m_fConst_AB_B[0])
                    + String.format("Coefficient A for AB female,%.4f\r\n", m_fConst_AB_A[1])
                    + String.format("Coefficient B for AB female,%.4f\r\n", m_fConst_AB_B[1])
                    + String.format("Coefficient C for Tonus,%.4f\r\n", m_fConst_Tonus_C)
                    + String.format("Coefficient D for Tonus,%.4f\r\n", m_fConst_Tonus_D)
                    + String.format("Coefficient E for HR,%.4f\r\n", m_fConst_HR_E)
                    + String.format("Coefficient F for HR,%.4f\r\n", m_fConst_HR_F)
                    + String.format("Coefficient G for Tonus Age,%.4f\r\n", m_fConst_Age_G)
                    + String.format("Coefficient H for AB Age,%.4f\r\n", m_fConst_Age_H);

            bw.write(szBuf);
            // The gain table is a count row followed by one row per entry, numbered from 0. For
            // example, m_nNoOfGain = 2 gives "No Of Gain Table,2", "Gain Table0,..." and "Gain
            // Table1,...". m_fGainAmp must hold at least m_nNoOfGain values. A count of 0 or less
            // writes only the count row.
            szBuf = String.format("No Of Gain Table,%d\r\n", m_nNoOfGain);

            for(int i=0; i<m_nNoOfGain; i++)
            {
                szBuf += String.format("Gain Table%d,%.3f\r\n",i,m_fGainAmp[i]);
            }
            bw.write(szBuf);



            // The writer is flushed and closed before ret is set to true. True therefore means all
            // of the buffered text reached the stream.
            bw.flush();
            bw.close();


            ret = true;
        } catch (Exception e) {
            ret = false;
        }

        return ret;
    }


    public void ReCalcForOffsetCut(boolean bDraw, boolean bProgress) {
        // m_nCalcCh becomes 1 only when m_nComKind is 2 or 3, m_nPWVCh is 1 and m_bLumberFlg is
        // false; every other case uses 0.
        if (1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) {
            if (m_nPWVCh == 1) {
                if (m_bLumberFlg != true) {
                    m_nCalcCh = 1;
                } else {
                    m_nCalcCh = 0;
                }
            } else {
                m_nCalcCh = 0;
            }
        } else {
            m_nCalcCh = 0;
        }
        
        int kind = 1;
        if (1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) {
            kind = 2;
        }

        // m_nLastPos is read before InitMeas runs, and that saved value is what becomes
        // m_nNoOfFileData afterwards.
        int nMaxData = m_nLastPos;
        m_nDataKind = 0; // 処理中
        InitMeas(true, true);
        m_nNoOfFileData = nMaxData;
        m_ma.m_nFileReadFlg = 1; // 読み込み終了

        // m_nDataKind is set to 1 before ReCalcData is called, not after it returns.
        m_nDataKind = 1; // 計算終了

        ReCalcData(kind, bDraw, bProgress);
    }

    public void CalcLatterHalf() {
        // RemoveArrhythmiaData is called with m_fRRArray and m_fRRRArray before the loops below
        // read m_fRRRArray.
        RemoveArrhythmiaData(m_nNoOfData, m_fRRArray, m_fRRRArray);
        // All six results are reset first, so an empty or all-nonpositive series leaves them at 0.
        m_fABStdDev = .0f; // AB列の後半の標準偏差
        m_fABLatterHalfAve = .0f; // AB列の後半の平均
        m_fLLEStdDev = .0f; // LLE列の後半の標準偏差
        m_fRRStdDev = .0f; // RR列の後半の標準偏差
        m_fRRLatterHalfAve = .0f; // RR列の後半の平均
        m_fLLELatterHalfAve = .0f;
        if (m_nNoOfData < 1) {
            return;
        }

        int nABCount = 0;
        int nLLECount = 0;
        int nRRRCount = 0;
        // Only entries above 0 count toward both the mean and the deviation. For example, AB
        // values 2, 4, 0 give a mean of 3.
        for (int i = 0; i < m_nNoOfData; i++) {
            if (.0f < m_fABArray[i]) {
                m_fABLatterHalfAve += m_fABArray[i];
                nABCount++;
            }
            if (.0f < m_fLLEArray[i]) {
                m_fLLELatterHalfAve += m_fLLEArray[i];
                nLLECount++;
            }
            if (.0f < m_fRRRArray[i]) {
                m_fRRLatterHalfAve += m_fRRRArray[i];
                nRRRCount++;
            }
        }
        if (nABCount != 0) {
            m_fABLatterHalfAve = m_fABLatterHalfAve / nABCount;
        }
        if (nLLECount != 0) {
            m_fLLELatterHalfAve = m_fLLELatterHalfAve / nLLECount;
        }
        if (nRRRCount != 0) {
            m_fRRLatterHalfAve = m_fRRLatterHalfAve / nRRRCount;
        }

        double sumAB = 0;
        double sumLLE = 0;
        double sumRRR = 0;
        for (int i = 0; i < m_nNoOfData; i++) {
            if (.0f < m_fABArray[i]) {
                sumAB += Math.pow(m_fABArray[i] - m_fABLatterHalfAve, 2);
            }
            if (.0f < m_fLLEArray[i]) {
                sumLLE += Math.pow(m_fLLEArray[i] - m_fLLELatterHalfAve, 2);
            }
            if (.0f < m_fRRRArray[i]) {
                sumRRR += Math.pow(m_fRRRArray[i] - m_fRRLatterHalfAve, 2);
            }
        }

        // This is the population deviation, dividing by the count rather than count - 1. For
        // example, 2 and 4 around a mean of 3 give sqrt(2 / 2) = 1.
        if (nABCount != 0) {
            m_fABStdDev = (float) Math.sqrt(sumAB / (double) nABCount);
        }

        if (nLLECount != 0) {
            m_fLLEStdDev = (float) Math.sqrt(sumLLE / (double) nLLECount);
        }

        if (nRRRCount != 0) {
            m_fRRStdDev = (float) Math.sqrt(sumRRR / (double) nRRRCount);
        }
    }

    /**
     * Gainテーブルの読み込み
     */
    boolean ReadGainTable(BufferedInputStream inputStream, byte[] arrTempByte, byte[] arrReadBuffer) {
        try {
            final int MAXBUF = 100;
            final int NOOFDATA = 2;
            byte[] arrBuffer = new byte[MAXBUF];

            double[] dReadData = new double[NOOFDATA];

            // The gain count restarts at 0, so each load replaces the table.
            m_nNoOfGain = 0;

            while (true) {
                int nCode;
                nCode = GetLineToFile(inputStream, arrTempByte, arrReadBuffer);

                // A return code of 0 ends the file. Preferences are saved and the message is shown
                // only on this path.
                if (nCode == 0) {
                    String strMsg = "Loaded gain table" + "\n";

                    for (int i = 0; i < m_nNoOfGain; i++) {
                        strMsg += String.format("%d, %.1f\r\n", i, m_fGainAmp[i]);
                    }
                    m_ma.WritePreferencesGain();
                    m_ma.MessageBox(strMsg);
                    return true;
                }

                GetLineToDouble2(nCode, arrTempByte, arrBuffer, dReadData);
                // Only the second number on each line is kept as the gain value.
                m_fGainAmp[m_nNoOfGain] = (float) dReadData[1];
                m_nNoOfGain++;
            }

        } catch (Exception e) {
            // Any exception returns false without saving preferences or showing a message.
            return false;
        }
    }

    /**
     * インパルス応答の読み込み
     */
    boolean ReadFIRTable(BufferedInputStream inputStream, byte[] arrTempByte, byte[] arrReadBuffer, int nSwriteFIR) {
        try {
            final int MAXBUF = 100;
            // Up to nSwriteFIR + 100 coefficients fit. A longer file throws, so the method returns
            // false before SetCoef is called, and both filters keep their old coefficients.
            final int MAXFIR_COEF = nSwriteFIR + 100;
            float fCoef[] = new float[MAXFIR_COEF];
            byte[] arrBuffer;
            arrBuffer = new byte[MAXBUF];

            final int NOOFDATA = 2;

            double[] dReadData = new double[NOOFDATA];

            int nNoOfCoef = 0;

            while (true) {
                int nCode;
                nCode = GetLineToFile(inputStream, arrTempByte, arrReadBuffer);

                if (nCode == 0) {
                    String strMsg = "Loaded FIR Coef" + "\n";

                    for (int i = 0; i < nNoOfCoef; i++) {
                        strMsg += String.format("%d, %.3f\r\n", i, fCoef[i]);
                    }

                    // Both filter objects get the same coefficients.
                    m_FIRObj[0].SetCoef(nNoOfCoef, fCoef);
                    m_FIRObj[1].SetCoef(nNoOfCoef, fCoef);
                    WriteFIRPreferences();
                    m_ma.MessageBox(strMsg);
                    return true;
                }

                GetLineToDouble2(nCode, arrTempByte, arrBuffer, dReadData);
                fCoef[nNoOfCoef] = (float) dReadData[1];
                nNoOfCoef++;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Indices 0–7 and 11–18 always count. 8–10 and 24 onward count only with m_bLicenseFlg. 19–23
     * are never counted.
     */
    int CountTCItem() {
        int nCount = 0;

        for (int i = 0; i < 8; i++) {
            if (m_bGraphCheck2[i] == true) {
                nCount++;
            }
        }

        for (int i = 11; i < 19; i++) {
            if (m_bGraphCheck2[i] == true) {
                nCount++;
            }
        }

        if (m_ma.m_bLicenseFlg == true) {
            // 3
            for (int i = 8; i < 11; i++) {
                if (m_bGraphCheck2[i] == true) {
                    nCount++;
                }
            }
            for (int i = 24; i < m_nNoOfMaxGraph; i++) {
                if (m_bGraphCheck2[i] == true) {
                    nCount++;
                }
            }
        }

        return nCount;
    }

    void SetGraphCheck() {
        // Kinds 0 and 1 clear the same ranges CountTCItem counts. Other kinds keep the current
        // selection, except kind 2.
        if (m_nTransitionKind == 0 || m_nTransitionKind == 1) {
            for (int i = 0; i < 8; i++) {
                m_bGraphCheck2[i] = false;
            }

            for (int i = 11; i < 19; i++) {
                m_bGraphCheck2[i] = false;
            }
            if (m_ma.m_bLicenseFlg == true) {
                // 3
                for (int i = 8; i < 11; i++) {
                    m_bGraphCheck2[i] = false;
                }
                for (int i = 24; i < m_nNoOfMaxGraph; i++) {
                    m_bGraphCheck2[i] = false;
                }
            }
        }
        if (m_nTransitionKind == 0) {
            m_bGraphCheck2[0] = true; // 圧波形Y1
            // Indices 9, 29–31 (and 10, 25 below) are set even without the license flag, though
            // CountTCItem counts them only with it.
            m_bGraphCheck2[9] = true;
            m_bGraphCheck2[29] = true;
            m_bGraphCheck2[30] = true;
            m_bGraphCheck2[31] = true;
        } else if (m_nTransitionKind == 1) {
            m_bGraphCheck2[0] = true; // 圧波形Y1
            m_bGraphCheck2[9] = true;
            m_bGraphCheck2[10] = true;
            m_bGraphCheck2[25] = true;
        } else if (m_nTransitionKind == 2) {
            // Kind 2 copies m_bGraphCheck for every index up to m_nNoOfMaxGraph.
            for (int i = 0; i < m_nNoOfMaxGraph; i++) {
                m_bGraphCheck2[i] = m_bGraphCheck[i];
            }
        }
    }

    // 項目番号(GetTCItemStringの並び)をグラフ番号に変換する
    int ChangeTCNo(int nColN) {
        // Items 0–7, and any number outside 8–26, are returned unchanged. 11 maps to itself. For
        // example, 16 becomes 8.
        if (nColN == 8) {
            nColN = 12;
        } else if (nColN == 9) {
            nColN = 13;
        } else if (nColN == 10) {
            nColN = 14;
        } else if (nColN == 11) {
            nColN = 11;
        } else if (nColN == 12) {
            nColN = 18;
        } else if (nColN == 13) {
            nColN = 15;
        } else if (nColN == 14) {
            nColN = 16;
        } else if (nColN == 15) {
            nColN = 17;
        } else if (nColN == 16) {
            nColN = 8;
        } else if (nColN == 17) {
            nColN = 9;
        } else if (nColN == 18) {
            nColN = 10;
        } else if (nColN == 19) {
            nColN = 24;
        } else if (nColN == 20) {
            nColN = 25;
        } else if (nColN == 21) {
            nColN = 26;
        } else if (nColN == 22) {
            nColN = 27;
        } else if (nColN == 23) {
            nColN = 28;
        } else if (nColN == 24) {
            nColN = 29;
        } else if (nColN == 25) {
            nColN = 30;
        } else if (nColN == 26) {
            nColN = 31;
        }
        return nColN;
    }

    // 計算できないときは0にするようにしました
    public float CheckFloatValue(float fData) {
        // Values beyond ±1e10, or within ±1e-10 of zero, become 0. For example, 2e10 and 5e-11
        // both return 0. NaN fails every comparison and is returned unchanged.
        float fRet = fData;
        if (fData < -1.0E10f) {
            fRet = .0f;
        } else if (1.0E10f < fData) {
            fRet = .0f;
        } else if (-1.0E-10 < fData && fData < 1.0E-10) {
            fRet = .0f;
        }
        return fRet;
    }

    String GetTCItemString(int n) {
        String str = "";

        // Any n outside 0–26 returns an empty string. The leading and trailing spaces in the
        // labels are part of the text.
        if (n == 0) {
            str = "pulse ";
        } else if (n == 1) {
            str = " b/a";
        } else if (n == 2) {
            str = " c/a";
        } else if (n == 3) {
            str = " d/a";
        } else if (n == 4) {
            str = " e/a";
        } else if (n == 5) {
            str = " d/b";
        } else if (n == 6) {
            str = "A.I.";
        } else if (n == 7) {
            str = "Vasc.Age. ";
        } else if (n == 8) {
            str = "DelayTime ";
        } else if (n == 9) {
            str = "DelayTimeSNR";
        } else if (n == 10) {
            str = " PWV";
        } else if (n == 11) {
            str = "Envelop ";
        } else if (n == 12) {
            str = "EnvelopSNR";
        } else if (n == 13) {
            str = " LF ";
        } else if (n == 14) {
            str = " HF ";
        } else if (n == 15) {
            str = "LF/HF ";
        } else if (n == 16) {
            str = " PTT";
        } else if (n == 17) {
            str = "PTTSNR";
        } else if (n == 18) {
            str = "AoPWV";
        } else if (n == 19) {
            str = " rAI";
        } else if (n == 20) {
            str = "rAI@75";
        } else if (n == 21) {
            str = "PW50";
        } else if (n == 22) {
            str = " BR ";
        } else if (n == 23) {
            str = " TAA";
        } else if (n == 24) {
            str = " LLE";
        } else if (n == 25) {
            str = " AB ";
        } else if (n == 26) {
            str = "Tonus ";
        }

        return str;
    }


    public float CalcVAgeValue(float fAge, int nGender) {
        float fRet = .0f;

        // An age of 0 returns 0 before the gender check. A gender code other than 0–2 also returns
        // 0.
        if (fAge == .0f) {
            return .0f;
        }

        // 0: 男性, 1: 女性, 2: aoPWV
        if (nGender == 0) {
            // At or below the threshold the result is fixed at 19. Above it, it is age × A + B.
            // With the default constants of 0 this gives 0.
            if (fAge <= 39.0f) {
                fRet = 19.0f;
            } else {
                fRet = fAge * m_fConstRAI_MaleA + m_fConstRAI_MaleB;
            }
        } else if (nGender == 1) {
            if (fAge <= 61.0f) {
                fRet = 19.0f;
            } else {
                fRet = fAge * m_fConstRAI_FemaleA + m_fConstRAI_FemaleB;
            }
        } else if (nGender == 2) {
            if (fAge <= 4.6f) {
                fRet = 19.0f;
            } else {
                fRet = fAge * m_fConst_aoPWV_A + m_fConst_aoPWV_B;
            }
        }

        return fRet;
    }
}
