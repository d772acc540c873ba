package jp.gr.java_conf.ensoftware.smp;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * Holds the display, calculation, alert and save settings. SaveParamFileSub writes them, together
 * with related values from m_ma, m_PWVObj and m_PsychoObj, to a CSV file.
 */
class CFFTWaveView
{
    MainActivity m_ma;
    PsychoObj m_PsychoObj;
    PWVObj m_PWVObj;
    int m_nDspWave;
    int m_nPsychoWave;
    int m_nTransitionKind;
    int m_nMethod;
    int m_nSmoothingPoint;
    boolean m_bSmoothingFlg1;
    boolean m_bSmoothingFlg2;
    boolean m_bSmoothingFlg3;
    boolean m_bSmoothingFlg4;
    float m_fXValue;
    float m_fCPeakDepth;
    boolean m_bGraphCheck[];
    int m_nLeftEndFlg;
    int m_nSpecScaleRange;
    float m_fErrorLevel;
    int m_nPulseKind;
    float m_fCalcUpperLevel[];
    float m_fCalcLowerLevel[];
    int m_nDiffMethod;
    boolean m_bDspDiff1Flg;
    boolean m_bDspDiff2Flg;
    boolean m_bDspRawFlg;
    boolean m_bDspInteFlg;
    float m_fLowCutFreq;
    boolean m_bSNRCheckFlg;
    float m_fSNRCheckLevel;
    int m_nSNRCheckTimes;
    boolean m_bBeepFlg;
    boolean m_bFlashFlg;
    boolean m_bStopAlertFlg;
    boolean m_bRawSaveFlg;
    boolean m_bDataSaveFlg;
    boolean m_bStopSaveFlg;
    int m_nCalcDataRange;
    int m_nRawDataRange1;
    int m_nRawDataRange2;
    int m_nRawDataRange3;
    int m_nSelectMethodFlg;
    int m_nNoOfSelectPeak;
    boolean m_bDspSelectionBarFlg;
    boolean m_bPhaseInvFlg;
    boolean m_bPhaseInvFlg2;
    int m_nWaveKind;
    boolean m_bNotchFlg;
    int m_nPWVCh;
    boolean m_bEnvelopFlg;
    float m_fEnvFilterFreq;
    boolean m_bAutoGainFlg;
    int m_nAutoStopTime;
    int m_nPsychoAutoStopTime;
    int m_nPulseMethod;
    int m_nPulseLessMethod;
    int m_nAutoSaveTime;
    boolean m_bLumberFlg;
    float m_fLumberLevel;
    boolean m_bCompare3_5Flg;
    boolean m_bFFTSplineCorrectFlg;
    float m_fMaxMeasDay;
    int m_nCharSize;
    int m_nCharSize2;
    boolean m_bFTPUploadFlg;
    boolean m_bFTPRawNotUploadFlg;
    int m_nCalcGraphAveFlg;
    int m_nPulseLessTime;
    boolean m_bAbsoluteTimeFlg;
    boolean m_bFIRCorrectFlg;
    int m_nNoOfGain;
    float m_fGainAmp[];
    float m_fAorticFactor;
    float m_fDataCutLevel;
    boolean m_bDataCutFlg;
    int m_nAverageTime;
    int m_nPowerFreq;
    int m_nMemSwitch;
    float m_fConstA;
    float m_fConstB;
    float m_fConstC;
    float m_fArrhythmiaLevel;
    float m_fConstRAI_MaleA;
    float m_fConstRAI_MaleB;
    float m_fConstRAI_FemaleA;
    float m_fConstRAI_FemaleB;
    float m_fConst_aoPWV_A;
    float m_fConst_aoPWV_B;
    float m_fConst_Tonus_C;
    float m_fConst_Tonus_D;
    float m_fConst_HR_E;
    float m_fConst_HR_F;
    float m_fConst_Age_G;
    float m_fConst_Age_H;
    float m_fConst_AB_A[];
    float m_fConst_AB_B[];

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
        String tmpDir = GetSaveDir() + "/" + fName;

        File file = null;
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        BufferedWriter bw = null;

        // A negative index skips the whole user block, so the file then starts with the DspWave
        // row. A non-negative index must be inside m_ma.m_Data.
        int n = m_ma.m_nUserIndex;

        file = new File(tmpDir);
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
}
