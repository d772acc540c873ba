package jp.gr.java_conf.ensoftware.smp;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;

/**
 * History values are kept in parallel arrays. Index i is the same record in every array, and only
 * the first m_nNoOfRec entries are valid.
 */
class CFFTWaveView {
    /* defines, member variable */

    int m_nNoOfRec; /* 記録されている個数 */

    int m_nWindowFunc; /* 窓関数 */
    boolean m_bFFTSplineCorrectFlg; /* スプライン補間 */
    String m_str;

    int m_nKindOfPWV; /* 脈波伝播速度の種類 */

    long [] m_lTimeH; /* 記録時刻 */
    float [] m_fPulseRateH; /* 脈拍数記録 */
    float []m_fB_AH; /* 加速度脈波記録 */
    float []m_fC_AH;
    float []m_fD_AH;
    float []m_fE_AH;
    float []m_fD_BH;
    float []m_fAIH;
    float []m_fAgeH; /* ＶａｓｃＡｇｅ値 */


    /**
     * The first index is the pulse-wave-velocity kind and the second is the record number. The
     * history save reads kinds 0 to 3.
     */
    float [][]m_fDelayTimeArrayH; /* 遅延時間 */
    float [][] m_fDelayTimeSigmaArrayH; /* 遅延時間の標準偏差 */
    float [][] m_fSNRArrayH; /* SNR値 */
    float [][] m_fAPWVArrayH; /* 脈波伝播速度記録 */

    /* 包絡線用のメンバ変数 */
    float []m_fEnve_H; /* 包絡線 */
    float []m_fEnveSNR_H; /* SNR値 */

    float []m_fLF_H; /* LF */
    float []m_fHF_H; /* HF */
    float []m_fLF_HF_H; /* LF/HF */

    float [] m_fRAI_H;
    float [] m_fRAI75_H;
    float [] m_fPW50_H;
    float [] m_fBR_H;
    float [] m_fRawAmp_H;

    float [] m_fAB_H;
    float [] m_fLLE_H;
    float [] m_fNewAB_H;

    float [] m_fTonus_H;

    int m_nGainLevelH[];

    String m_Comment_H[];

    /* Breath Rate */
    float [] m_fBreathRateFFT;
    float [] m_fBreathRateSF;
    String m_ReadCSVFolder; /* ＣＳＶを読込んだときのフォルダ名 */
    boolean m_bReadCSVFlg; /* ＣＳＶを読込んだときTRUE */

    /* Breath Rate FFT */
    float [] m_fPSDConst;
    /**
     * The per-set FFT arrays use the first index as the set: 0 for the first data set, 1 for the
     * second.
     */
    float [][] m_fBreathFFT;
    float [][] m_fBreathFFTDummy;
    float [][] m_fBreathFFTAve;
    float [][] m_fBreathFFTDummy2;
    float [][] m_fBreathFFTDummy3;
    float [][] m_fBreathFFTDummy4;
    int [] m_nBreathRateCalcPoint;
    int [] m_nBreathRateMaxPoint;
    int m_nBreathPeakSearchFlg;
    int [] m_nBreathFFTPoint;
    int [] m_nNoOfBreathFFTPoint;
    String [] m_BreathRateFileName; 
    boolean m_bCompare3_5Flg; /* 2番目のデータも保存するときtrue */

    /* Only Breath Rate */
    float[] m_fTP;
    float[] m_fVLF;
    float[] m_fLFAll;
    float[] m_fHFAll;
    float[] m_fLF_HF_VAL;
    float[] m_fABAllAve;
    float[] m_fAB_LN_LF_HF;
    float[] m_fHR;
    float[] m_fTonus;

    MainActivity m_ma;
    PeakPosData m_PeakPosObj;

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

}
