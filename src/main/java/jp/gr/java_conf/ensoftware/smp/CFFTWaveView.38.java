package jp.gr.java_conf.ensoftware.smp;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

class CFFTWaveView {

    float m_fPulseMax;    float m_fPulseMin;

    long m_lMeasStartTime;
    int[] m_sx;    int[] m_ex;
    int[] m_sy;    int[] m_ey;
    public int m_nTouchWidth;
    long m_lHisInitSta, m_lHisInitEnd; // unit mSec
    long m_lHisSta, m_lHisEnd; // unit mSec
    double m_dHisInitMin1, m_dHisInitMax1;
    double m_dHisMin1, m_dHisMax1;
    double m_dHisInitMin2, m_dHisInitMax2;
    double m_dHisMin2, m_dHisMax2;
    double[] m_ax;    double[] m_bx;    double[] m_ay;    double[] m_by;

    int m_nCharSize;
    int m_nCharSize2;

    int m_nNoOfRec;
    long[] m_lTimeH;
    float[] m_fPulseRateH;
    float[] m_fB_AH, m_fC_AH, m_fD_AH, m_fE_AH, m_fD_BH;
    float[] m_fAIH;
    float[] m_fAgeH;
    float[][] m_fDelayTimeArrayH;
    float[][] m_fSNRArrayH;
    float[][] m_fAPWVArrayH;
    float[] m_fEnve_H;
    float[] m_fLF_H;
    float[] m_fHF_H;
    float[] m_fLF_HF_H;
    float[] m_fEnveSNR_H;
    float[] m_fRAI_H;
    float[] m_fRAI75_H;
    float[] m_fPW50_H;
    float[] m_fBR_H;
    float[] m_fTonus_H;
    float[] m_fRawAmp_H;
    float[] m_fLLE_H;
    float[] m_fNewAB_H;

    int m_nWidth;
    int m_nHeight;
    int m_nCursolPos;
    int m_nCursolX;

    boolean[] m_bGraphCheck2;

    boolean m_bChangeInitFlg;

    int m_nNoOfMaxGraph;

    Paint m_winPaint;
    Paint m_frPaint;
    Paint m_memPaint;
    Paint m_bkPaint;
    Paint m_CursolPaint;

    boolean m_bSelectPeakFlg;

    /**
     * Normalizes the zoom/pan window before it is used as a divisor. Inverted ranges are swapped,
     * and zero-width ranges are widened: time by one minute each side, values by 1.0 each side.
     * Each width is then kept between 1/1000 and 1000 times its initial width.
     */
    void CheckHisScale()
    {
        {
            long lTmp;
            if (m_lHisEnd < m_lHisSta) {
                lTmp = m_lHisSta;
                m_lHisSta = m_lHisEnd;
                m_lHisEnd = lTmp;
            }
            double dTmp;
            if (m_dHisMax1 < m_dHisMin1) {
                dTmp = m_dHisMin1;
                m_dHisMin1 = m_dHisMax1;
                m_dHisMax1 = dTmp;
            }
            if (m_dHisMax2 < m_dHisMin2) {
                dTmp = m_dHisMin2;
                m_dHisMin2 = m_dHisMax2;
                m_dHisMax2 = dTmp;
            }
            if (m_lHisSta == m_lHisEnd) { // 前後を1分とする
                m_lHisSta = m_lHisSta - 60000;
                m_lHisEnd = m_lHisEnd + 60000;
            }
            if (m_dHisMax1 == m_dHisMin1) {
                m_dHisMax1 += 1.0;
                m_dHisMin1 -= 1.0;
            }
            if (m_dHisMax2 == m_dHisMin2) {
                m_dHisMax2 += 1.0;
                m_dHisMin2 -= 1.0;
            }

            // 表示幅は初期幅の1/1000から1000倍まで
            long lHisDif = m_lHisEnd - m_lHisSta;
            long lHisDifMax = (m_lHisInitEnd - m_lHisInitSta) * 1000;
            if (lHisDifMax < lHisDif)
                lHisDif = lHisDifMax;
            long lHisDifMin = (m_lHisInitEnd - m_lHisInitSta) / 1000;
            if (lHisDif < lHisDifMin)
            {
                m_lHisEnd = m_lHisSta + lHisDifMin;
                lHisDif = lHisDifMin;
            }
            // Panning is limited so the window reaches at most one window width beyond the initial
            // range on either side. The width is kept while shifting.
            if (m_lHisSta < m_lHisInitSta - lHisDif)
            {
                m_lHisSta = m_lHisInitSta - lHisDif;
                m_lHisEnd = m_lHisSta + lHisDif;
            }
            if (m_lHisInitEnd + lHisDif < m_lHisEnd)
            {
                m_lHisEnd = m_lHisInitEnd + lHisDif;
                m_lHisSta = m_lHisEnd - lHisDif;
            }

            double dHisDif1 = m_dHisMax1 - m_dHisMin1;
            double dHisDif1Max = (m_dHisInitMax1 - m_dHisInitMin1) * 1000.0;
            if (dHisDif1Max < dHisDif1)
                dHisDif1 = dHisDif1Max;
            double dHisDif1Min = (m_dHisInitMax1 - m_dHisInitMin1) / 1000.0;
            if (dHisDif1 < dHisDif1Min)
            {
                m_dHisMax1 = m_dHisMin1 + dHisDif1Min;
                dHisDif1 = dHisDif1Min;
            }
            if (m_dHisInitMax1 + dHisDif1 < m_dHisMax1)
            {
                m_dHisMax1 = m_dHisInitMax1 + dHisDif1;
                m_dHisMin1 = m_dHisMax1 - dHisDif1;
            }
            if (m_dHisMin1 < m_dHisInitMin1 - dHisDif1)
            {
                m_dHisMin1 = m_dHisInitMin1 - dHisDif1;
                m_dHisMax1 = m_dHisMin1 + dHisDif1;
            }

            // Axis 1 is forced symmetric about zero using the larger magnitude. For example, -3..8
            // becomes -8..8. Axis 2 is not made symmetric.
            if (m_dHisMax1 < -m_dHisMin1)
                m_dHisMax1 = -m_dHisMin1;
            m_dHisMin1 =  -m_dHisMax1;

            double dHisDif2 = m_dHisMax2 - m_dHisMin2;
            double dHisDif2Max = (m_dHisInitMax2 - m_dHisInitMin2) * 1000.0;
            if (dHisDif2Max < dHisDif2)
                dHisDif2 = dHisDif2Max;
            double dHisDif2Min = (m_dHisInitMax2 - m_dHisInitMin2) / 1000.0;
            if (dHisDif2 < dHisDif2Min)
            {
                m_dHisMax2 = m_dHisMin2 + dHisDif2Min;
                dHisDif2 = dHisDif2Min;
            }
            if (m_dHisInitMax2 + dHisDif2 < m_dHisMax2)
            {
                m_dHisMax2 = m_dHisInitMax2 + dHisDif2;
                m_dHisMin2 = m_dHisMax2 - dHisDif2;
            }
            if (m_dHisMin2 < m_dHisInitMin2 - dHisDif2)
            {
                m_dHisMin2 = m_dHisInitMin2 - dHisDif2;
                m_dHisMax2 = m_dHisMin2 + dHisDif2;
            }
        }
    }

    public void DrawChangeGraph(Canvas dc, int MaxX, int MaxY ) {
        // --- 宣言 ---
        int nMaxY1;

        m_nWidth = MaxX; m_nHeight = MaxY;
        // The touch tolerance is 1/20 of the view width. For example, 1080 px gives 54 px.
        m_nTouchWidth = MaxX / 20; // タッチ感度

        // ***** 時系列プロット用境界ボックス ****
        nMaxY1 = MaxY - (int)(m_nCharSize * 1.5);
        m_sx[0] = m_ex[0] = m_sy[0] = m_ey[0];
        m_sx[1] = m_nCharSize*4;
        m_ex[1] = MaxX - m_nCharSize*4;
        // The top margin leaves two rows of m_nCharSize2 plus one character. The bottom margin of
        // 4.5 characters holds the three tick label rows drawn at m_ey[1] + 1 to 3 characters.
        m_sy[1] = m_nCharSize2*2 + ((int)(m_nCharSize * 1.0));
        m_ey[1] = MaxY - ((int)(m_nCharSize * 4.5));

        // 背景を塗りつぶす。
        dc.drawRect(0, 0, MaxX, MaxY, m_winPaint);

        DrawValuTC(dc);

        dc.drawRect(m_sx[1], m_sy[1], m_ex[1], m_ey[1], m_bkPaint);
        dc.drawLine(m_sx[1], m_sy[1], m_ex[1], m_sy[1], m_frPaint);
        dc.drawLine(m_ex[1], m_ey[1], m_sx[1], m_ey[1], m_frPaint);
        dc.drawLine(m_ex[1], m_sy[1], m_ex[1], m_ey[1], m_frPaint);
        dc.drawLine(m_sx[1], m_ey[1], m_sx[1], m_sy[1], m_frPaint);

        // 初期化
        int nStartRec=0;
        int nEndRec=0;
        // nEndRec is an inclusive last index. With zero or one record it stays 0.
        if (1 < m_nNoOfRec) nEndRec = m_nNoOfRec - 1;
        if (!m_bChangeInitFlg) {
            long lStaTime=0, lEndTime=0;
            if (1 < m_nNoOfRec) {
                lStaTime = m_lTimeH[nStartRec];
                lEndTime = m_lTimeH[nEndRec];
                // Pads the time window by 1/30 of the record span on each side. For example, a
                // 1,800,000 ms span gives 60,000 ms of padding each side.
                long lT = (lEndTime - lStaTime) / 30;
                lStaTime = lStaTime - lT;
                lEndTime = lEndTime + lT;
            } else if (m_nNoOfRec == 1) {
                lStaTime = m_lTimeH[nStartRec];
                lEndTime = m_lTimeH[nEndRec];
            } else {
                lStaTime = m_lMeasStartTime;
                lEndTime = m_lMeasStartTime;
            }
            if (lStaTime == lEndTime)
            { // 前後を1分とする
                lStaTime = lStaTime - 60000;
                lEndTime = lEndTime + 60000;
            }
            m_lHisSta = lStaTime;
            m_lHisInitSta = lStaTime;
            m_lHisEnd = lEndTime;
            m_lHisInitEnd = lEndTime;
            double dHisMax1 = 0, dHisMin1 = 0;
            float fMax = 0, fMin = 0;
            float[] fMaxArray=new float[1], fMinArray=new float[1];
            fMaxArray[0]=fMax;
            fMinArray[0]=fMin;
            int nChNo;
            m_dHisInitMax1 = 10.0;
            m_dHisMax1 = 10.0;
            m_dHisInitMin1 = -10.0;
            m_dHisMin1 = -10.0;
            // The sentinels stay untouched only when no visible channel contributed. The check
            // after the loops relies on both being unchanged.
            dHisMax1 = -100000000.0;
            dHisMin1 = 100000000.0;
            for (nChNo = 0; nChNo<19; nChNo++) {
                if (!m_bGraphCheck2[nChNo]) continue; // 見えないグラフはスキップ
                // Only channels 0, 7 to 14 and 18 pass here, plus 24 and up (except 30) in the
                // next loop. These are the channels drawn against axis 2, so this autoscale feeds
                // the axis 2 range, while axis 1 starts at a fixed -10..10.
                if (nChNo != 0 && (nChNo <= 6 || 15<=nChNo) && nChNo != 18) continue;
                GetMaxMin(nChNo, nStartRec, nEndRec, fMinArray, fMaxArray);
                fMax = fMaxArray[0];
                fMin = fMinArray[0];
                if (dHisMax1 < fMax) dHisMax1 = fMax;
                if (fMin < dHisMin1) dHisMin1 = fMin;
            }
            for (nChNo = 24; nChNo<m_nNoOfMaxGraph; nChNo++) {
                if (!m_bGraphCheck2[nChNo]) continue;
                if (nChNo == 30) continue;
                GetMaxMin(nChNo, nStartRec, nEndRec, fMinArray, fMaxArray);
                fMax = fMaxArray[0];
                fMin = fMinArray[0];
                if (dHisMax1 < fMax) dHisMax1 = fMax;
                if (fMin < dHisMin1) dHisMin1 = fMin;
            }
            if (dHisMax1 == -100000000.0 &&
                    dHisMin1 == 100000000.0) { // 対象のグラフが表示されていない
                dHisMax1 = m_fPulseMax;
                dHisMin1 = m_fPulseMin;
            }
            double dHisMax2 = 0, dHisMin2 = 0;
            // Adds a 10% margin of the span on each side. For example, 60..100 (span 40) becomes
            // 56..104.
            dHisMax2 = dHisMax1 + (dHisMax1 - dHisMin1)/10.0;
            dHisMin2 = dHisMin1 - (dHisMax1 - dHisMin1)/10.0;
            m_dHisInitMax2 = dHisMax2;
            m_dHisMax2 = dHisMax2;
            m_dHisInitMin2 = dHisMin2;
            m_dHisMin2 = dHisMin2;
        }
        CheckHisScale();
        int nChNo;
        // Linear maps: pixel = a * value + b. Time in ms maps onto m_sx[1]..m_ex[1]. The y slope
        // is negative because screen y grows downward, so the minimum lands on m_ey[1].
        // CheckHisScale has already made both denominators non-zero.
        m_ax[1] = (m_ex[1] - m_sx[1]) / (double)(m_lHisEnd - m_lHisSta);
        m_bx[1] = m_sx[1] - m_ax[1] * m_lHisSta;
        m_ay[1] = (m_sy[1] - m_ey[1]) / (m_dHisMax1 - m_dHisMin1);
        m_by[1] = m_ey[1] - m_ay[1] * m_dHisMin1;

        /* Memory の描画 */
        DrawXMemory3(dc, m_memPaint, m_frPaint, m_lHisSta, m_lHisEnd);
        nChNo = 1;
        DrawYMemory(nChNo, dc, m_memPaint, m_frPaint, m_dHisMax1, m_dHisMin1, false);
        if (0 < m_nNoOfRec)
        {
            int nMaxRecPos = nEndRec;
            int nMinRecPos = nStartRec;
            for (nChNo = 1; nChNo<7; nChNo++) {
                if (!m_bGraphCheck2[nChNo]) continue;
                DrawCalcGraph(nChNo, dc, nMinRecPos, nMaxRecPos, m_dHisMin1,m_dHisMax1);
            }

            // その他のグラフ
            for (nChNo = 15; nChNo<18; nChNo++) {
                if (!m_bGraphCheck2[nChNo]) continue;
                DrawCalcGraph(nChNo, dc, nMinRecPos, nMaxRecPos, m_dHisMin1,m_dHisMax1);
            }
            // NewAB指標専用
            nChNo = 30;
            if (m_bGraphCheck2[nChNo]) {
                DrawCalcGraph(nChNo, dc, nMinRecPos, nMaxRecPos, m_dHisMin1,m_dHisMax1);
            }

        }
        // Axis 2 shares the x mapping and has its own y mapping. It must be set after
        // CheckHisScale has adjusted m_dHisMin2/m_dHisMax2.
        m_ay[2] = (m_sy[1] - m_ey[1]) / (m_dHisMax2 - m_dHisMin2);
        m_by[2] = m_ey[1] - m_ay[2]*m_dHisMin2;
        nChNo = 2;
        DrawYMemory(nChNo, dc, m_memPaint, m_frPaint, m_dHisMax2, m_dHisMin2, false);
        if (0 < m_nNoOfRec)
        {
            int nMaxRecPos = nEndRec;
            int nMinRecPos = nStartRec;
            // 各拍の指標
            nChNo = 0;
            if (m_bGraphCheck2[nChNo])   DrawCalcGraph(nChNo, dc, nMinRecPos, nMaxRecPos, m_dHisMin2,m_dHisMax2);
            for (nChNo = 7; nChNo<15; nChNo++) {
                if (!m_bGraphCheck2[nChNo]) continue;
                DrawCalcGraph(nChNo, dc, nMinRecPos, nMaxRecPos, m_dHisMin2,m_dHisMax2);
            }

            nChNo = 18;
            if (m_bGraphCheck2[nChNo]) DrawCalcGraph(nChNo, dc, nMinRecPos, nMaxRecPos, m_dHisMin2,m_dHisMax2);
            for (nChNo = 24; nChNo<m_nNoOfMaxGraph; nChNo++) {
                if (!m_bGraphCheck2[nChNo]) continue;
                if (nChNo == 30) continue;
                DrawCalcGraph(nChNo, dc, nMinRecPos, nMaxRecPos, m_dHisMin2,m_dHisMax2);
            }

        } // if (0 < m_nNoOfRec)

        /* カーソルの描画 */
        DrawCursol(dc);
        // --- スクロールバーの描画 ---
        DrawScrollBar(dc, m_sx[1], nMaxY1, m_ex[1], MaxY , m_lHisSta, m_lHisEnd, 2);

        // Later draws keep the current zoom/pan and skip autoscaling until this flag is cleared.
        m_bChangeInitFlg = true; // 再初期化なし
    } // ENDOF:: CFFTWaveView::DrawChangeGraph()


    private void DrawCursol(Canvas dc)
    {
        int i = m_nCursolPos;
        int nX=0;
        if ( 0 <= i && m_nNoOfRec > i) {
            // Adding 0.5 rounds to the nearest pixel. The cursor is then clamped into the plot so
            // an off-window record still shows at the edge.
            nX = (int)(m_ax[1] * m_lTimeH[i] + m_bx[1] + 0.5);
            if (nX < m_sx[1]) nX = m_sx[1];
            else if (m_ex[1] < nX) nX = m_ex[1];
            if (m_bSelectPeakFlg){
                m_CursolPaint.setColor(Color.rgb(255,255,0));
            }
            dc.drawLine(nX, m_sy[1], nX, m_ey[1], m_CursolPaint);
            // Holds the x position where the cursor was last drawn.
            m_nCursolX = nX;
            // The colour is reset after every draw, so yellow applies only while m_bSelectPeakFlg
            // is set.
            m_CursolPaint.setColor(Color.rgb(0, 128, 0));
        }
    }

    private void DrawXMemory3(Canvas dc, Paint cMemPen, Paint cFramePen, long lHisSta, long lHisEnd)
    {
        int nX;
        int nLastX = 0;
        double dStart;
        double dEnd;
        double px;
        double[] dDay = new double[1];
        double[] dTime= new double[1];

        dStart = (double)lHisSta;
        dEnd = (double)lHisEnd;
        dStart/=1000.0;
        dEnd/=1000.0;
        // Truncates to a whole multiple of 86,400,000 ms, i.e. a day boundary counted from the
        // epoch in UTC.
        long lHisStaDay = (lHisSta / 86400000) * 86400000;
        double dHisStaDay = (double)lHisStaDay;
        dHisStaDay/=1000.0;
        GetMemoryStepTime(dEnd, dStart, dDay, dTime, false, dHisStaDay); // 返り値は秒単位
        String[] strDay = new String[3];
        cFramePen.setTextAlign(Paint.Align.CENTER);
        long z;
        long lDTime;
        long lEachDay=86400;
        // Steps longer than a day are rounded down to whole days so the date labels fall on day
        // boundaries. For example, 200,000 s becomes 172,800 s.
        if ( 86400 < (long)dDay[0]) // 日付表記のため1日単位とする
        {
            z = (long) dDay[0] / lEachDay * lEachDay;
            if (z >= lEachDay) lEachDay = z;
            dDay[0] = lEachDay;
        }
        while(dTime[0] <= dEnd) {
            // Tick times are in seconds; m_ax[1]/m_bx[1] expect ms. The x position comes from the
            // value GetDayString returns, not from dTime directly.
            lDTime = (long)(dTime[0]*1000.0);
            lDTime = GetDayString(lDTime, lHisSta, lHisEnd, strDay);
            px = m_ax[1]*lDTime + m_bx[1];
            nX = (int) px;
            if (m_sx[1] <= nX && nX <= m_ex[1]) {
                dc.drawLine(nX, m_sy[1], nX, m_ey[1], cMemPen);
                // 目盛りの下に3行の文字列を表示する
                if (nLastX < nX) {
                    dc.drawText(strDay[0], nX, m_ey[1] + m_nCharSize, cFramePen);
                    dc.drawText(strDay[1], nX, m_ey[1] + m_nCharSize*2, cFramePen);
                    dc.drawText(strDay[2], nX, m_ey[1] + m_nCharSize*3, cFramePen);
                    // A label is skipped if it would start within five character widths of the
                    // previous one. The grid line is still drawn.
                    nLastX = nX +  m_nCharSize * 5;
                }
            }
            dTime[0] += dDay[0];
        }

    } // DrawXMemory3

    /**
     * Returns the channel's minimum and maximum over records nStartRec..nEndRec inclusive, through
     * the one-element arrays. An unmapped channel number leaves both at 0.
     */
    public void GetMaxMin(int nChNo, int nStartRec, int nEndRec, float[] fMinArray, float[] fMaxArray)
    {
        float[] fDelayTimeArrayH;
        float[] fSNRArrayH;
        float[] fAPWVArrayH;
        float fCalc;
        float[] fBuffHis;
        float fMax, fMin;
        fMinArray[0] = 0;
        fMaxArray[0] = 0;

        if (nChNo == 0) {
            fBuffHis = m_fPulseRateH;
        }else if (nChNo == 1) {
            fBuffHis = m_fB_AH;
        }else if (nChNo == 2) {
            fBuffHis = m_fC_AH;
        }else if (nChNo == 3) {
            fBuffHis = m_fD_AH;
        }else if (nChNo == 4) {
            fBuffHis = m_fE_AH;
        }else if (nChNo == 5) {
            fBuffHis = m_fD_BH;
        }else if (nChNo == 6) {
            fBuffHis = m_fAIH;
        }else if (nChNo == 7) {
            fBuffHis = m_fAgeH;
        }else if (nChNo == 8) {
            fDelayTimeArrayH = m_fDelayTimeArrayH[2]; // InA
            fBuffHis = fDelayTimeArrayH;
        }else if (nChNo == 9) {
            fSNRArrayH = m_fSNRArrayH[0]; // InA
            fBuffHis = fSNRArrayH;
        }else if (nChNo == 10) {
            fAPWVArrayH = m_fAPWVArrayH[2]; // InA
            fBuffHis = fAPWVArrayH;
        }else if (nChNo == 11) {
            fBuffHis = m_fEnve_H;
        }else if (nChNo == 12) {
            fDelayTimeArrayH = m_fDelayTimeArrayH[3]; // InC
            fBuffHis = fDelayTimeArrayH;
        }else if (nChNo == 13) {
            fSNRArrayH = m_fSNRArrayH[3]; // InC
            fBuffHis = fSNRArrayH;
        }else if (nChNo == 14) {
            fAPWVArrayH = m_fAPWVArrayH[3]; // InC
            fBuffHis = fAPWVArrayH;
        }else if (nChNo == 15) {
            fBuffHis = m_fLF_H;
        }else if (nChNo == 16) {
            fBuffHis = m_fHF_H;
        }else if (nChNo == 17) {
            fBuffHis = m_fLF_HF_H;
        }else if (nChNo == 18) {
            fBuffHis = m_fEnveSNR_H;
        }else if (nChNo == 24) {
            // 加速度波形評価指標
            fBuffHis = m_fRAI_H;
        }else if (nChNo == 25) {
            // 加速度波形評価指標
            fBuffHis = m_fRAI75_H;
        }else if (nChNo == 26) {
            // 加速度波形評価指標
            fBuffHis = m_fPW50_H;
        }else if (nChNo == 27) {
            fBuffHis = m_fBR_H;
        }else if (nChNo == 28) {
            fBuffHis = m_fRawAmp_H;
        }else if (nChNo == 29) {
            fBuffHis = m_fLLE_H;
        }else if (nChNo == 30) {
            fBuffHis = m_fNewAB_H;
        }else if (nChNo == 31) {
            fBuffHis = m_fTonus_H;
        }else return;

        // Values beyond ±100000000 never replace the sentinels.
        fMax=-100000000;
        fMin=100000000;

        for (int i = nStartRec; i <= nEndRec; i++) {
            fCalc = fBuffHis[i];
            // The values are scaled here before min/max is taken, so the returned range is in
            // these scaled units.
            if (nChNo == 28) fCalc = fCalc * (float) 0.1;// 原波形、0.1を乗じる
            else if (nChNo == 10 || nChNo == 14) fCalc = fCalc * 10;
            else if (nChNo == 8 || nChNo == 12) {
                // 1000倍する
                fCalc = fCalc * 1000;
            } else if (nChNo == 17){
                // LF/HFから1を引く
                fCalc = fCalc - 1;
            }

            if (fMax < fCalc)
                fMax = fCalc;
            if (fCalc < fMin)
                fMin = fCalc;

        }
        // A flat series is widened by 1.0 each side so the range is never zero.
        if (fMin == fMax) {
            fMin -= 1.0;
            fMax += 1.0;
        }
        fMinArray[0] = fMin;
        fMaxArray[0] = fMax;

    } // CFFTWaveView::GetMaxMin()
}
