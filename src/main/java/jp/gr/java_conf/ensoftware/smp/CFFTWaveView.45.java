package jp.gr.java_conf.ensoftware.smp;

import java.io.BufferedInputStream;

class CFFTWaveView {
    MainActivity m_ma;

    public void ReCalcForOffsetCut(boolean bO, boolean bS) {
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

        ReCalcData(kind, bO, bS);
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
    boolean ReadGainTable(BufferedInputStream inputStream, byte[] arrTempByte, byte[] arrLineFeedCode) {
        try {
            final int MAXBUF = 100;
            final int NOOFDATA = 2;
            byte[] arrBuffer = new byte[MAXBUF];

            double[] m_dReadData = new double[NOOFDATA];

            // The gain count restarts at 0, so each load replaces the table.
            m_nNoOfGain = 0;

            while (true) {
                int nCode;
                nCode = GetLineToFile(inputStream, arrTempByte, arrLineFeedCode);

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

                GetLineToDouble2(nCode, arrTempByte, arrBuffer, m_dReadData);
                // Only the second number on each line is kept as the gain value.
                m_fGainAmp[m_nNoOfGain] = (float) m_dReadData[1];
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
    boolean ReadFIRTable(BufferedInputStream inputStream, byte[] arrTempByte, byte[] arrLineFeedCode, int nSwriteFIR) {
        try {
            final int MAXBUF = 100;
            // Up to nSwriteFIR + 100 coefficients fit. A longer file throws, so the method returns
            // false before SetCoef is called, and both filters keep their old coefficients.
            final int MAXFIR_COEF = nSwriteFIR + 100;
            float fCoef[] = new float[MAXFIR_COEF];
            byte[] arrBuffer;
            arrBuffer = new byte[MAXBUF];

            final int NOOFDATA = 2;

            double[] m_dReadData = new double[NOOFDATA];

            int nNoOfCoef = 0;

            while (true) {
                int nCode;
                nCode = GetLineToFile(inputStream, arrTempByte, arrLineFeedCode);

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

                GetLineToDouble2(nCode, arrTempByte, arrBuffer, m_dReadData);
                fCoef[nNoOfCoef] = (float) m_dReadData[1];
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

    float[] m_fGainAmp;
    float[] m_fLLEArray;

    float[] m_fABArray;

    float[] m_fRRArray;
    float[] m_fRRRArray;

    boolean m_bGraphCheck[];
    boolean m_bGraphCheck2[];
    int m_nDataKind;
    int m_nTransitionKind;
    int m_nNoOfData;
    float m_fABStdDev; // AB列の後半の標準偏差
    float m_fABLatterHalfAve; // AB列の後半の平均
    float m_fLLELatterHalfAve;
    float m_fLLEStdDev; // LLE列の後半の標準偏差
    float m_fRRStdDev; // RR列の後半の標準偏差
    float m_fRRLatterHalfAve; // RR列の後半の平均

    int m_nNoOfMaxGraph;
    int m_nNoOfFileData;
    int m_nLastPos;
    int m_nPWVCh;
    int m_nNoOfGain;
    int m_nCalcCh;
    FIRObj m_FIRObj[];

    float m_fConst_aoPWV_A = 0.0f;
    float m_fConst_aoPWV_B = 0.0f;
    float m_fConstRAI_MaleA = 0.0f;
    float m_fConstRAI_MaleB = 0.0f;
    float m_fConstRAI_FemaleA = 0.0f;
    float m_fConstRAI_FemaleB = 0.0f;

    boolean m_bLumberFlg;
}
