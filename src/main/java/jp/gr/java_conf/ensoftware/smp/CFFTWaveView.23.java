package jp.gr.java_conf.ensoftware.smp;

// Computes the LF/HF spectrum of the pulse intervals, converts between frequency and FFT bin
// positions, and carries the stored history values forward by one step.
class CFFTWaveView {
    float[] m_fPulseInterval;
    float[] m_fRRArray;
    float[] m_fRRAveArray;
    float m_fAB;
    float[] m_fHF;
    float[] m_fLF;
    float[] m_fLF_HF;
    float m_fHFValue;
    float m_fLFValue;
    float m_fLF_HFValue;
    float[] m_fLLEArray;
    float[] m_fRAI75Array;
    float[] m_fPW50Array;
    float[] m_fRRRArray;
    float[] m_fLLEAveArray;
    float[] m_fRawAmpArray;
    float[] m_fABAveArray;
    short[] m_sAA;
    short[] m_sBA;
    short[] m_sCA;
    short[] m_sDA;
    short[] m_sEA;
    float[] m_fB_A;
    float[] m_fC_A;
    float[] m_fD_A;
    float[] m_fE_A;
    float[] m_fD_B;
    float[] m_fAI;
    float[] m_fAI_Ave;
    float[] m_fAge;
    float[] m_fAge_Ave;
    float[] m_fB_A_Ave;
    float[] m_fC_A_Ave;
    float[] m_fD_A_Ave;
    float[] m_fE_A_Ave;
    float[] m_fD_B_Ave;
    float[] m_fEnvelop;
    float[] m_fStroke;
    float[] m_fCardiac;
    float m_fPulseRateAve2;
    int m_nNoOfData;
    float m_fFFTSampling;
    int m_nFFTPoint;
    int m_nNoOfFFT;
    float[] m_fFFT;
    float[] m_fAR;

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

    int m_nWindowFunc;    // FFT窓関数
    int m_nNoOfData1;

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

    int m_nKindOfPWV;
    float[][] m_fDelayTimeArray;
    float[][] m_fAPWVArray;

    float[][] m_fDelayTimeSigmaArray;
    float[][] m_fSNRArray;

    float[][] m_fDelayTimeArray_Ave;
    float[][] m_fAPWVArray_Ave;

    float[] m_fEnvelopAve;
    float[] m_fStrokeAve;
    float[] m_fCardiacAve;

    CalcFFT m_fft;
    float[] m_fRAIArray;
    float[] m_fABArray;
}
