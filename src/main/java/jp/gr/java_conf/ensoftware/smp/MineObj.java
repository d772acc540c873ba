/*
 * Filters a signal at the source rate, resamples it to the analysis rate by linear interpolation,
 * and passes the result to a DifferentialObj. SetData2 feeds a second, independent DifferentialObj
 * and scales and shifts its output. InitObj allocates the objects and configures the filter.
 * InitData resets the filter, the counters and both differentiators between runs. ReSampling keeps
 * its position and last sample in fields, so successive blocks join seamlessly.
 */
package jp.gr.java_conf.ensoftware.smp;

public class MineObj {
    DifferentialObj[] m_DiffObj;
    IIRFilterObj m_Filter;
    double m_fCounter;
    float[] m_fData1;
    float[] m_fData2;
    float m_fPrevData;
    double m_fPrevPos;
    int m_nCounter1;
    int m_nCounter2;
    int m_nSourceSamplingRate;

    public void InitObj(float fFilterHz, int nSourceSamplingRate) {
        this.m_Filter = new IIRFilterObj();
        this.m_Filter.InitObj();
        this.m_nSourceSamplingRate = nSourceSamplingRate;
        // Holds three seconds of source samples, so SetData needs nData of at most 3 × the source
        // rate.
        this.m_fData1 = new float[(this.m_nSourceSamplingRate * 3)];
        this.m_fData2 = new float[(this.m_nSourceSamplingRate * 3)];
        this.m_Filter.SetParamSub(0.0f, fFilterHz, 1000.0f, 0.1d, 30.0d);
        this.m_Filter.InitFilter();
        this.m_fCounter = 0.0d;
        this.m_nCounter1 = 0;
        this.m_nCounter2 = 0;
        this.m_fPrevData = 0.0f;
        this.m_fPrevPos = 0.0d;
        // Index 0 serves SetData and index 1 serves SetData2; each keeps its own state.
        this.m_DiffObj = new DifferentialObj[2];
        for (int i = 0; i < 2; i++) {
            this.m_DiffObj[i] = new DifferentialObj();
        }
    }

    public void InitData() {
        this.m_Filter.InitFilter();
        this.m_fCounter = 0.0d;
        this.m_nCounter1 = 0;
        this.m_nCounter2 = 0;
        this.m_fPrevData = 0.0f;
        this.m_fPrevPos = 0.0d;
        for (int i = 0; i < 2; i++) {
            this.m_DiffObj[i].InitObj();
        }
    }

    public int SetData(int nData, float[] pData, float[] pDestBuf, int nSmNo, int nMode, int nAnalyzeRate) {
        // A non-positive rate returns before filtering, which also keeps ReSampling from dividing
        // by zero.
        if (nAnalyzeRate <= 0) {
            return 0;
        }
        this.m_Filter.CutSignalArray(nData, pData, this.m_fData1);
        // The resampled count from ReSampling becomes the sample count handed to the
        // differentiator, which reads m_fData2.
        return this.m_DiffObj[0].SetDataRealTime(ReSampling(nData, this.m_nSourceSamplingRate, nAnalyzeRate, this.m_fData1, this.m_fData2), this.m_fData2, pDestBuf, nSmNo, 0, nMode, 0, nAnalyzeRate);
    }

    public int SetData2(int nData, float[] pData, float[] pDestBuf, int nDiffMethod, int nPlotScale) {
        int nDataNum = this.m_DiffObj[1].SetDataRealTime(nData, pData, pDestBuf, 0, 1, 0, nDiffMethod, nPlotScale);
        for (int i = 0; i < nDataNum; i++) {
            // Each output is multiplied by 10 and shifted by 2048; for example, 1.5 becomes 15 and
            // then 2063.
            pDestBuf[i] = pDestBuf[i] * 10.0f;
            pDestBuf[i] = pDestBuf[i] + 2048.0f;
        }
        return nDataNum;
    }

    /**
     * m_nCounter1 is the absolute index of this block's first sample and m_fCounter is the next
     * output position. With 1000→200 the interval is 5, so outputs fall at 0, 5, 10, and so on.
     * One is emitted for each such position that lies in (previous, current].
     */
    public int ReSampling(int nData, int nSourceSamplingRate, int nAnalyzeRate, float[] pSrc, float[] pDest) {
        double fInterval = ((double) nSourceSamplingRate) / ((double) nAnalyzeRate);
        int nDestCount = 0;
        for (int i = 0; i < nData; i++) {
            double dCurrentPos = (double) (this.m_nCounter1 + i);
            // The second clause handles a repeated position such as the very first sample: with
            // the previous position, the counter and the current position all 0, it emits pSrc[0]
            // at position 0.
            while ((this.m_fPrevPos < this.m_fCounter && this.m_fCounter <= dCurrentPos) || (this.m_fPrevPos == dCurrentPos && this.m_fCounter <= dCurrentPos)) {
                pDest[nDestCount] = CalcInterpolution(this.m_fPrevPos, dCurrentPos, this.m_fPrevData, pSrc[i], this.m_fCounter);
                nDestCount++;
                this.m_fCounter += fInterval;
                this.m_nCounter2++;
            }
            // Keeping the last sample lets the interpolation span the boundary between two blocks.
            this.m_fPrevData = pSrc[i];
            this.m_fPrevPos = dCurrentPos;
        }
        this.m_nCounter1 += nData;
        return nDestCount;
    }

    /**
     * Evaluates the straight line through both points at fX; equal X values return fEndY to avoid
     * dividing by zero. For (0, 2), (1, 4) and x = 0.5, the slope is 2, giving 3.
     */
    public float CalcInterpolution(double fStartX, double fEndX, float fStartY, float fEndY, double fX) {
        if (fStartX == fEndX) {
            return fEndY;
        }
        double fSlope = ((double) (fStartY - fEndY)) / (fStartX - fEndX);
        return (float) (((double) fStartY) - (fStartX * fSlope) + (fSlope * fX));
    }
}
