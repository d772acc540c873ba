package jp.gr.java_conf.ensoftware.smp;

class CFFTWaveView {

    float m_fEnvelopValue;
    float m_fEnvelopSNR;
    float m_fPulseRateAve2;
    float m_fEnvelopAve2;
    float m_fV_Age_Ave2;
    float m_fAI_Ave2;
    float m_fE_A_Ave2;
    float m_fD_A_Ave2;
    float m_fC_A_Ave2;
    float m_fB_A_Ave2;
    float m_fStrokeAve2;
    float m_fStrokeValue;
    float m_fCardiacAve2;
    float m_fCardiacValue;
    float m_fD_B_Ave2;
    float m_fBPMSTDAveSQ;
    float m_fBPMSTDAve;
    float m_fBPMSTD;
    float m_fLF_HFAveValue;
    float m_fHFAveValue;
    float m_fLFAveValue;
    float m_fABAve;
    float m_fAB;
    float m_fBreathEnvelopAveValue;
    float m_fBreathBPMAveValue;
    float m_fBreathEnvelopValue;
    float m_fBreathBPMValue;
    float[] m_fDelayTimeSigma_Ave;
    float[] m_fDelayTimeSigma;
    float[] m_fDelayTimeSigmaSq;
    float[] m_fAPWV_Ave;
    float m_fRAI75AllAve;
    float m_fRAI75Sigma;
    float m_fRAIAllAve;
    float m_fRAISigma;
    float m_fPW50AveValue;
    float m_fRAI75AveValue;
    float m_fRAIAveValue;
    float m_fEnvelopSigmaSq;
    float m_fPulseRateVal;
    float m_fLFValue;
    float m_fHFValue;
    float m_fLF_HFValue;
    float m_fMoveValue;
    long m_lSignalTime;
    boolean m_bSignalFlg;
    boolean m_bSignalFlg2;
    boolean m_bDataCutFlg;
    float m_fDataCutLevel;
    int m_nKindOfPWV;
    float[] m_fDelayTime;
    float[] m_fDelayTimeAllAve;
    float[] m_fDelayTime_Ave;
    float[] m_fAPWV;
    float[] m_fSNR;
    float m_fV_Age;
    float m_fAI_Val;
    float m_fD_B_Val;
    float m_fE_A_Val;
    float m_fD_A_Val;
    float m_fC_A_Val;
    float m_fB_A_Val;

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
}
