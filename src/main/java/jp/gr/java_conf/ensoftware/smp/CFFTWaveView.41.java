package jp.gr.java_conf.ensoftware.smp;

import android.app.ProgressDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.GregorianCalendar;

class CFFTWaveView {
    MainActivity m_ma;
    float m_fCPeakDepth;
    boolean m_bAutoGainFlg;
    int m_nAutoSaveTime;
    boolean m_bBeepFlg;
    boolean m_bFlashFlg;
    int m_nCalcGraphAveFlg;
    int m_nAverageTime;
    boolean m_bStopSaveFlg;
    int m_nPowerFreq;
    int m_nDspWave;
    int m_nLastPos;
    int m_nOldDspWave;
    public int m_nTabIndex;
    int m_nPsychoAutoStopTime;
    int m_nAutoStopTime;
    int m_nReadPos;
    int m_nReadSize;
    boolean m_bReadCSVFlg;
    boolean m_bFTPUploadFlg;
    int m_nSamplingRate;
    int m_nDataKind;
    int m_nRawStartPos;
    int m_nRawEndPos;
    float m_fLength;
    int m_nPulseMethod;
    float m_fMaxMeasDay;
    float[] m_fConst_AB_A;
    float[] m_fConst_AB_B;
    int m_nWaveKind;
    int m_nPWVCh;
    int m_nLeftEndFlg;
    float m_fErrorLevel;
    boolean m_bDataCutFlg;
    float m_fDataCutLevel;
    float m_fLumberLevel;
    int m_nCalcCh;
    PWVObj m_PWVObj;
    float m_fXValue;
    float m_fConst_Tonus_C;
    float m_fConst_Tonus_D;
    float m_fConst_HR_E;
    float m_fConst_HR_F;
    float m_fConst_Age_G;
    float m_fConst_Age_H;
    float m_fConstRAI_MaleA;
    float m_fConstRAI_MaleB;
    float m_fConstRAI_FemaleA;
    float m_fConstRAI_FemaleB;
    float m_fConst_aoPWV_A;
    float m_fConst_aoPWV_B;
    float[] m_fDataTime;
    float[][] m_fRawData2;
    int m_nNoOfFileData;
    boolean m_bEnvelopFlg;
    float m_fEnvFilterFreq;
    String m_ReadCSVFolder;
    boolean m_bDrawFlg;
    boolean m_bLumberFlg;
    boolean m_bMineRawFlg;
    boolean m_bNotchFlg;
    boolean m_bPhaseInvFlg;
    boolean m_bPhaseInvFlg2;
    float[] m_fMineRawData;
    long m_lMeasStartTime;
    long m_lReadCSVTime;
    int m_nNoOfAllocRawData;
    ProgressDialog m_ProgressDlg;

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
        int cnt = 0;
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

            // cnt later becomes the ReCalcData kind: 1 takes the second channel from
            // m_fMineRawData, 2 takes both channels of m_fRawData2, and 0 runs no block loop.
            if ("Smart Pulse Analyzer".equals(sStr)) {
                if (!ReadSPAFile(file, bLine, bByte)) {
                    cnt = 0;
                } else {
                    // データ種類設定
                    m_nDataKind = 3;
                    cnt = 1;
                }
            } else if ("AYAPMulti DATA File".equals(sStr)) {
                // 多チャンネルCSVのデータ読み込み
                ReadAYAPMultiFile(file, bLine, bByte);
                m_ma.m_nComKind = 2;

                // データ種類設定
                m_nDataKind = 4;

                cnt = 2;
            } else {
                // 最初のデータを取得
                float fData = (float) GetLineToDouble(strLen, bLine, bByte);
                // A file that is neither known header must start with a nonzero number, or it is
                // rejected without loading.
                if (fData == 0) {
                    result.close();
                    m_ma.MessageBox(m_ma.getString(R.string.Cannot_DEAL));
                    return;
                }

                // MINEデータの読み込み
                ReadMineDataFile(file, strLen, bLine, bByte);
                m_ma.m_nComKind = 4;

                // データ種類設定
                m_nDataKind = 5;
                cnt = 1;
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
                ReCalcData(cnt, true, true);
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
    boolean ReadParamFileSub2(BufferedInputStream ReadFile, byte[] bLine, byte[] bByte, String[] csvStr, boolean error) {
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
        // The success message is shown only when error is true. The method returns true in every
        // case.
        if (error == true) {
            sStr = m_ma.getString(R.string.ParamFileReadSuccess);
            m_ma.MessageBox(sStr);
        }

        return true;
    }

}
