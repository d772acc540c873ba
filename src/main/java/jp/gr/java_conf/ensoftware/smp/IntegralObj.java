/*
 * Integrates blocks of samples once or twice over time and runs each integral through its own
 * IIRFilterObj, configured with the low-cut value. InitObj allocates the filters and buffers and
 * then calls InitIntegral, which sets the time step and clears the running sums and filter state.
 * AddIntegral keeps m_fSum1, m_fSum2 and the filter state between calls, so consecutive blocks are
 * treated as one continuous signal. The double integral is also scaled by m_fCorrect. The
 * OffsetCorrect overloads subtract a buffer's mean in place.
 */
package jp.gr.java_conf.ensoftware.smp;

public class IntegralObj {
    IIRFilterObj m_Filter1;
    IIRFilterObj m_Filter2;
    /**
     * Gain that is applied only to the double-integrated output.
     */
    float m_fCorrect;
    /**
     * Scratch buffers of 3000 floats; nSampleCount above 3000 throws
     * ArrayIndexOutOfBoundsException in AddIntegral.
     */
    float[] m_fData1;
    float[] m_fData2;
    float m_fDelta;
    float m_fOffset;
    float m_fSum1;
    float m_fSum2;
    boolean m_bInitMaxMin;
    int m_nSamplingRate;

    public void InitObj(int nSamplingRate, float fOffset, float fLowCut) {
        this.m_fOffset = fOffset;
        this.m_Filter1 = new IIRFilterObj();
        this.m_Filter2 = new IIRFilterObj();
        this.m_Filter1.InitObj();
        this.m_Filter2.InitObj();
        this.m_fData1 = new float[3000];
        this.m_fData2 = new float[3000];
        this.m_fCorrect = 400.0f;
        InitIntegral(nSamplingRate, fLowCut);
    }

    public void InitIntegral(int nSamplingRate, float fLowCut) {
        // A rate of zero falls back to 200, which avoids dividing by zero; the step then becomes
        // 0.005 s.
        if (nSamplingRate == 0) {
            nSamplingRate = 200;
        }
        this.m_nSamplingRate = nSamplingRate;
        this.m_fDelta = 1.0f / ((float) nSamplingRate);
        this.m_Filter1.SetParamSub(fLowCut, (float) nSamplingRate, (float) nSamplingRate, 0.1d, 30.0d);
        this.m_Filter2.SetParamSub(fLowCut, (float) nSamplingRate, (float) nSamplingRate, 0.1d, 30.0d);
        this.m_Filter1.InitFilter();
        this.m_Filter2.InitFilter();
        // Clearing the sums restarts both integrals from zero.
        this.m_fSum1 = 0.0f;
        this.m_fSum2 = 0.0f;
        this.m_bInitMaxMin = false;
    }

    public int AddIntegral(int nSampleCount, float[] pSrcSignal, float[] pDestSignal, boolean bIntegral2,
                           float fOffset) {
        float fDelta = this.m_fDelta;
        // The offset passed on each call replaces the stored one before it is subtracted.
        this.m_fOffset = fOffset;
        for (int i = 0; i < nSampleCount; i++) {
            this.m_fData1[i] = pSrcSignal[i] - this.m_fOffset;
        }
        // Rectangle-rule integration, where each output is the running sum times the step; at 200
        // Hz, inputs 1, 1 give 0.005, 0.01.
        for (int i = 0; i < nSampleCount; i++) {
            this.m_fSum1 += this.m_fData1[i];
            this.m_fData1[i] = this.m_fSum1 * fDelta;
        }
        this.m_Filter1.CutSignalArray(nSampleCount, this.m_fData1, this.m_fData2);
        if (bIntegral2) {
            for (int i = 0; i < nSampleCount; i++) {
                this.m_fSum2 += this.m_fData2[i];
                this.m_fData2[i] = this.m_fSum2 * fDelta;
            }
            // The second filter writes back into m_fData1, which is then scaled into m_fData2 and
            // the destination.
            this.m_Filter2.CutSignalArray(nSampleCount, this.m_fData2, this.m_fData1);
            for (int i = 0; i < nSampleCount; i++) {
                this.m_fData2[i] = this.m_fData1[i] * this.m_fCorrect;
                pDestSignal[i] = this.m_fData2[i];
            }
        } else {
            // With a single integral, the once-filtered result in m_fData2 is copied out
            // unchanged.
            for (int i = 0; i < nSampleCount; i++) {
                this.m_fData1[i] = this.m_fData2[i];
                pDestSignal[i] = this.m_fData1[i];
            }
        }
        return nSampleCount;
    }

    /**
     * Uses integer division, so the mean truncates toward zero; {1, 2} sums to 3, the mean is 1,
     * and the buffer becomes {0, 1}. A difference outside short range wraps when it is cast back.
     */
    public int OffsetCorrect(int nData, short[] pBuf) {
        if (nData == 0) {
            return 0;
        }
        long nTmp = 0;
        for (int i = 0; i < nData; i++) {
            nTmp += (long) pBuf[i];
        }
        int nAve = 0;
        if (nData != 0) {
            nAve = (int) (nTmp / ((long) nData));
        }
        for (int i = 0; i < nData; i++) {
            pBuf[i] = (short) (pBuf[i] - nAve);
        }
        return nAve;
    }

    /**
     * Float version: the sum is kept in a float and the mean is returned widened to double.
     */
    public double OffsetCorrect(int nData, float[] pBuf) {
        if (nData == 0) {
            return 0.0d;
        }
        float fTmp = 0.0f;
        for (int i = 0; i < nData; i++) {
            fTmp += pBuf[i];
        }
        float fAve = 0.0f;
        if (nData != 0) {
            fAve = fTmp / ((float) nData);
        }
        for (int i = 0; i < nData; i++) {
            pBuf[i] = pBuf[i] - fAve;
        }
        return (double) fAve;
    }
}
