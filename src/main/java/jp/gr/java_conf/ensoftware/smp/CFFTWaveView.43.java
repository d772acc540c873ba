package jp.gr.java_conf.ensoftware.smp;

// Settings fields and ParamSetString, which reads one named setting from a key/value string pair
// and stores its value in the matching field.
class CFFTWaveView {
    boolean m_bDspRawFlg;
    boolean m_bDspInteFlg;
    int     m_nPowerFreq;
    boolean m_bPhaseInvFlg;
    boolean m_bPhaseInvFlg2;
    boolean m_bNotchFlg;
    boolean m_bFIRCorrectFlg;
    boolean m_bCompare3_5Flg;
    boolean m_bFFTSplineCorrectFlg;

    int m_nDspWave;
    int m_nWaveKind;
    /**
     * Filled by "Gain TableN" keys and must be at least m_nNoOfGain long.
     */
    float[] m_fGainAmp;
    /**
     * Paired with m_fCalcLowerLevel by index, one slot per calculated quantity.
     */
    float[] m_fCalcUpperLevel;
    float[] m_fCalcLowerLevel;
    /**
     * One slot per graph kind, set by the "... Graph Flg" keys in ParamSetString.
     */
    boolean m_bGraphCheck[];
    boolean m_bDspSelectionBarFlg;
    int     m_nNoOfSelectPeak;

    boolean  m_bAutoGainFlg;
    /**
     * Limits which "Gain Table" entries ParamSetString accepts, so it has to be set before those
     * entries are read.
     */
    int      m_nNoOfGain;
    float    m_fArrhythmiaLevel;

    int      m_nPulseLessMethod;
    int      m_nPulseMethod;

    boolean m_bSNRCheckFlg;
    float   m_fSNRCheckLevel;
    int     m_nSNRCheckTimes;

    boolean m_bBeepFlg;
    boolean m_bFlashFlg;

    int      m_nCalcGraphAveFlg;
    int      m_nAverageTime;
    boolean  m_bStopAlertFlg;
    int      m_nRawDataRange1;
    int      m_nRawDataRange2;
    int      m_nRawDataRange3;
    int      m_nCalcDataRange;

    int      m_nSelectMethodFlg;
    boolean  m_bDataSaveFlg;
    boolean  m_bStopSaveFlg;
    boolean  m_bRawSaveFlg;

    int m_nLeftEndFlg;

    float m_fAorticFactor;
    float m_fErrorLevel;

    int m_nSpecScaleRange;
    MainActivity m_ma;
    PsychoObj    m_PsychoObj;
    PWVObj       m_PWVObj;

    boolean m_bSmoothingFlg1;
    boolean m_bSmoothingFlg2;
    boolean m_bSmoothingFlg3;
    boolean m_bSmoothingFlg4;
    int m_nSmoothingPoint;

    float m_fLowCutFreq;
    int   m_nPulseKind;
    float m_fXValue;
    int m_nTransitionKind;
    int m_nPsychoWave;
    int m_nMethod;
    int m_nDiffMethod;
    boolean m_bDspDiff1Flg;
    boolean m_bDspDiff2Flg;
    float m_fCPeakDepth;

    float  m_fEnvFilterFreq;
    boolean m_bEnvelopFlg;

    int m_nPWVCh;
    float  m_fConstA;
    float  m_fConstB;
    float  m_fConstC;

    float  m_fConstRAI_MaleA;
    float  m_fConstRAI_MaleB;
    float  m_fConstRAI_FemaleA;
    float  m_fConstRAI_FemaleB;
    float  m_fConst_aoPWV_A;
    float  m_fConst_aoPWV_B;

    /**
     * Index 0 is set by the plain AB keys and index 1 by the female ones.
     */
    float[]  m_fConst_AB_A;
    float[]  m_fConst_AB_B;

    boolean   m_bFTPUploadFlg;
    boolean   m_bFTPRawNotUploadFlg;
    boolean  m_bDataCutFlg;
    boolean  m_bAbsoluteTimeFlg;
    float    m_fDataCutLevel;

    boolean m_bLumberFlg;
    float m_fLumberLevel;

    int m_nAutoStopTime;
    int m_nPsychoAutoStopTime;
    int m_nAutoSaveTime;

    int m_nMemSwitch;
    float m_fMaxMeasDay;
    float  m_fConst_Tonus_C;
    float  m_fConst_Tonus_D;
    float  m_fConst_HR_E;
    float  m_fConst_HR_F;

    float  m_fConst_Age_G;
    float  m_fConst_Age_H;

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
        if( strIn[ 0 ].equals( "rAI Graph Graph Flg" ) ) {
            m_bGraphCheck[ 24 ] = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "rAI75 Graph Graph Flg" ) ) {
            m_bGraphCheck[ 25 ] = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "PW50 Graph Graph Flg" ) ) {
            m_bGraphCheck[ 26 ] = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "BR Graph Graph Flg" ) ) {
            m_bGraphCheck[ 27 ] = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "Raw Amp Graph Graph Flg" ) ) {
            m_bGraphCheck[ 28 ] = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "LLE Graph Graph Flg" ) ) {
            m_bGraphCheck[ 29 ] = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "AB Graph Graph Flg" ) ) {
            m_bGraphCheck[ 30 ] = strIn[ 1 ].equals( "on" );
        }
        if( strIn[ 0 ].equals( "Tonus Graph Graph Flg" ) ) {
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
}
