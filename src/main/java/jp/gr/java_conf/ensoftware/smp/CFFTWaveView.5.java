package jp.gr.java_conf.ensoftware.smp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

class CFFTWaveView
{
    String[] m_Comment_H;
    String m_SelectFileName;
    boolean[] m_bArrhythmiaFlg1;
    boolean[] m_bArrhythmiaFlg2;
    boolean[] m_bArrhythmiaFlg3;
    boolean[] m_bSelectFlg;
    boolean m_bSelectPeakFlg;
    float[] m_fABArray;
    float[] m_fABAveArray;
    float[] m_fAB_H;
    float[] m_fAI;
    float[] m_fAIH;
    float[] m_fAISNR;
    float[] m_fAI_Ave;
    float[] m_fAR;
    float[] m_fAge;
    float[] m_fAgeH;
    float[] m_fAge_Ave;
    float[] m_fAnalyzeSumWave;
    float[] m_fAnalyzeSumWaveDiff2;
    float[] m_fAnalyzeSumWaveDiff3;
    float[] m_fAnalyzeSumWaveInte;
    float[] m_fAnalyzeSumWaveRaw;
    float[] m_fAnalyzeWave;
    float[] m_fAnalyzeWaveDiff2;
    float[] m_fAnalyzeWaveDiff3;
    float[] m_fAnalyzeWaveInte;
    float[] m_fAnalyzeWaveRaw;
    float[] m_fBR_H;
    float[] m_fB_A;
    float[] m_fB_AH;
    float[] m_fB_A_Ave;
    float[] m_fBreathBPM;
    float[] m_fBreathBPMAve;
    float[] m_fBreathEnvelop;
    float[] m_fBreathEnvelopAve;
    float[] m_fC_A;
    float[] m_fC_AH;
    float[] m_fC_A_Ave;
    float m_fCalcMax;
    float m_fCalcMin;
    float[] m_fCardiac;
    float[] m_fCardiacAve;
    float[] m_fD_A;
    float[] m_fD_AH;
    float[] m_fD_A_Ave;
    float[] m_fD_B;
    float[] m_fD_BH;
    float[] m_fD_B_Ave;
    float[] m_fDataTime;
    float m_fDays;
    float[][] m_fDiffData1;
    float[][] m_fDiffData2;
    float[][] m_fDiffData3;
    float[] m_fDspAnalyzeWave;
    float[] m_fDspAnalyzeWaveDiff2;
    float[] m_fDspAnalyzeWaveDiff3;
    float[] m_fDspAnalyzeWaveInte;
    float[] m_fDspAnalyzeWaveRaw;
    float m_fDspRawData;
    float[] m_fE_A;
    float[] m_fE_AH;
    float[] m_fE_A_Ave;
    float[][] m_fEnvBuf;
    float[] m_fEnveSNR_H;
    float[] m_fEnve_H;
    float[] m_fEnvelop;
    float[] m_fEnvelopAve;
    float[] m_fEnvelopSNRArray;
    float[] m_fFFT;
    float[] m_fFFTPulse;
    float[] m_fFFTPulseRate;
    float[] m_fHF;
    float[] m_fHFAve;
    float[] m_fHF_H;
    float[][] m_fIntegralBuf;
    float[] m_fLF;
    float[] m_fLFAve;
    float[] m_fLF_H;
    float[] m_fLF_HF;
    float[] m_fLF_HFAve;
    float[] m_fLF_HF_H;
    float[] m_fLLEArray;
    float[] m_fLLEAveArray;
    float[] m_fLLE_H;
    float[] m_fMineRawData;
    float[] m_fMove;
    float[] m_fNewAB_H;
    float[] m_fNormalBPM;
    float[] m_fPW50Array;
    float[] m_fPW50AveArray;
    float[] m_fPW50_H;
    float[] m_fPaketBuf;
    float[] m_fPaketBuf2;
    float[] m_fPaketBuf3;
    float[] m_fPaketBuf4;
    float[] m_fPaketMine;
    float[][] m_fPaketRaw;
    float[] m_fPulseInterval;
    float m_fPulseMax;
    float m_fPulseMin;
    float[] m_fPulseRate;
    float[] m_fPulseRateAve;
    float[] m_fPulseRateH;
    float[] m_fRAI75Array;
    float[] m_fRAI75AveArray;
    float[] m_fRAI75_H;
    float[] m_fRAIArray;
    float[] m_fRAIAveArray;
    float[] m_fRAI_H;
    float[] m_fRRArray;
    float[] m_fRRAveArray;
    float[] m_fRRRArray;
    float[] m_fRawAmpArray;
    float[] m_fRawAmp_H;
    float[][] m_fRawData;
    float[][] m_fRawData2;
    float[][] m_fRawIntegral;
    float[] m_fStroke;
    float[] m_fStrokeAve;
    float[] m_fTonus_H;
    float[][] m_fWork;
    long[] m_lTime;
    long[] m_lTimeH;
    int[][] m_nChPeakPos;
    int m_nCursolPos;
    int m_nCursolX;
    public int m_nDevID;					//	Android端末のシリアル番号
    int m_nDspNoOfAnalyze;
    int[] m_nGainLevelH;
    int m_nNoOfAnalyze;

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

}
