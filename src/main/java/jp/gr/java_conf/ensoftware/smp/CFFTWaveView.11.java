package jp.gr.java_conf.ensoftware.smp;
import android.graphics.Canvas;
import android.graphics.Paint;

class CFFTWaveView {
    public int m_nTabIndex;
    float m_fPulseRateVal;
    int m_nWidth;
    int m_nHeight;
    Paint m_wavePaint;
    Paint m_Diff2Paint;
    Paint m_winPaint;
    Paint m_frPaint;
    Paint m_Text;
    Paint m_Bold;
    Paint m_ErrText;
    Paint m_OverRangeText;
    Paint m_OKText;
    Paint m_memPaint;
    Paint m_bkPaint;
    int m_nCharSize;
    int m_nCharSize2;
    boolean m_bAutoScaleFlg;
    float m_fWaveMax;
    float m_fWaveMin;
    int m_nHartWidth;
    boolean m_bSignalFlg2;
    boolean m_bPulseLessFlg;
    boolean m_bHartFlg;
    int m_nDspWave;
    boolean m_bLumberFlg;
    long m_lMeasStartTime;
    boolean m_bAbsoluteTimeFlg;
    double[] m_ax = {0., 0.};
    double[] m_bx = {0., 0.};
    double[] m_ay = {0., 0.};
    double[] m_by = {0., 0.};
    int[] m_sx = {0, 0};
    int[] m_ex = {0, 0};
    int[] m_sy = {0, 0};
    int[] m_ey = {0, 0};
    public HartObj m_HartObj;
    float m_fPulseRateAve2;
    int m_nMeasMode;
    int m_nAutoStopTime;
    int m_nNoOfData;
    int m_nLastPos;
    int m_nLastPos1;
    int m_nSamplingRate;
    boolean m_bSNRCheckFlg;
    float m_fSNRCheckLevel;
    int m_nSNRCheckTimes;
    float[] m_fSNR;
    int m_Text_ey;
    boolean m_bDspWaveFlg;
    boolean m_bSpecFlg;
    int m_nPulseLessMethod;
    MainActivity m_ma;
    int[] m_bOverRangeErrFlg;
    int[] m_nGainLevel;
    long m_nOverRangeDspTime;
    int m_nCalcGraphAveFlg;
    int m_nSelectMethodFlg;   // 0:range 1:peak

    /**
     * Draws the visible span of pSrcData; with bDiff2_2 true it only adds a second trace and
     * reuses the frame and scale stored by an earlier call with bDiff2_2 false.
     */
    public void DrawWave(Canvas canvas, float[] pSrcData, float fStart, float fEnd, boolean bDspScrollBar, boolean bDiff2_2) {
        double fL;
        double fH;
        int pos0 = TimeToWavePos(fStart);
        int pos1 = TimeToWavePos(fEnd);
        // Clamp both ends to the last stored sample (m_nLastPos1 - 1) and then to 0, so with no
        // data both become 0 and nothing is plotted.
        if (m_nLastPos1 <= pos1) pos1 = m_nLastPos1 - 1;
        if (m_nLastPos1 <= pos0) pos0 = m_nLastPos1 - 1;
        if (pos0 < 0) pos0 = 0;
        if (pos1 < 0) pos1 = 0;
        // Sample count; the trace and the auto scale need at least two samples.
        int pnt1 = pos1 - pos0 + 1;
        float gm = fEnd - fStart;

        if (bDiff2_2 == false) {
            m_sx[0] = 4 * m_nCharSize;
            m_ex[0] = m_nWidth - 2 * m_nCharSize;
            if (m_nTabIndex == 5) {
                // the window starts halfway down the area below the text
                int cy = (m_nHeight - m_Text_ey) / 2 + m_Text_ey;
                m_sy[0] = cy + (int) (m_nCharSize * .5);
                canvas.drawRect(0, cy, m_nWidth, m_nHeight, m_winPaint);
            } else {
                m_sy[0] = m_Text_ey;
                canvas.drawRect(0, m_sy[0], m_nWidth, m_nHeight, m_winPaint);
            }
            if (bDspScrollBar == true)
                m_ey[0] = m_nHeight - (int) (m_nCharSize * 3.5);
            else m_ey[0] = m_nHeight - (int) (m_nCharSize * 2.0);
            canvas.drawRect(m_sx[0], m_sy[0], m_ex[0], m_ey[0], m_bkPaint);
            canvas.drawLine(m_sx[0], m_sy[0], m_ex[0], m_sy[0], m_frPaint);
            canvas.drawLine(m_ex[0], m_ey[0], m_sx[0], m_ey[0], m_frPaint);
            canvas.drawLine(m_ex[0], m_sy[0], m_ex[0], m_ey[0], m_frPaint);
            canvas.drawLine(m_sx[0], m_ey[0], m_sx[0], m_sy[0], m_frPaint);
        }

        // gm was taken before this reset, so a span under 0.1 s falls back to a 0..10 s axis while
        // pos0 and pos1 keep the original samples.
        if (gm < 0.1) {
            fStart = 0;
            fEnd = 10.0f;
        }
        if (m_bAutoScaleFlg == true && 1 < pnt1) {
            float[] m_fAutoWaveMinMax = new float[2];
            GetMaxMinData(pSrcData, pos0, pos1, m_fAutoWaveMinMax);
            fH = m_fAutoWaveMinMax[0];
            fL = m_fAutoWaveMinMax[1];
        } else {
            fH = m_fWaveMax;
            fL = m_fWaveMin;
        }
        // A flat range would make m_ay divide by zero.
        if (fH == fL) fH += 1;

        if (bDiff2_2 == false) {
            // Linear maps x = ax*t + bx and y = ay*v + by; e.g. sx=40, ex=440 over 0..10 s gives
            // ax=40 px/s, bx=40. ay is negative because fH maps to the top (sy) and fL to the
            // bottom (ey).
            m_ax[0] = (double) (m_ex[0] - m_sx[0]) / (fEnd - fStart);
            m_bx[0] = m_sx[0] - fStart * m_ax[0];
            m_ay[0] = (double) (m_sy[0] - m_ey[0]) / (fH - fL);
            m_by[0] = m_ey[0] - fL * m_ay[0];

            if (m_bAbsoluteTimeFlg == true) {
                // Absolute axis: measurement start time plus the offset in msec.
                long nStart = m_lMeasStartTime + (long) (fStart * 1000);
                long nEnd = m_lMeasStartTime + (long) (fEnd * 1000);
                DrawXMemory2(canvas, m_memPaint, m_frPaint, nStart, nEnd, 0);
            } else {
                DrawXMemory(canvas, m_memPaint, m_frPaint, fStart, fEnd, 0); //グリッドの時間軸を描く
            }
            DrawYMemory(0, canvas, m_memPaint, m_frPaint, fH, fL, false);    //グリッドの縦軸を描く

            // Values 2 and 3 are the two channel kinds that get Ch1/Ch2 legends and labels.
            if (1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) {
                m_Text.setTextAlign(Paint.Align.LEFT);
                int pos = m_sy[0] + m_nCharSize2 * 3 / 2;
                int postx = m_sy[0] + m_nCharSize2 * 2;
                if (!m_bLumberFlg) {
                    canvas.drawLine(m_ex[0] - (int) (m_nCharSize2 * 5.0), pos, m_ex[0] - (int) (m_nCharSize2 * 2.5), pos, m_wavePaint);
                    canvas.drawText(" Ch1 ", m_ex[0] - (int) (m_nCharSize2 * 2.0), postx, m_Text);
                    pos += m_nCharSize2;
                    postx += m_nCharSize2;
                    canvas.drawLine(m_ex[0] - (int) (m_nCharSize2 * 5.0), pos, m_ex[0] - (int) (m_nCharSize2 * 2.5), pos, m_Diff2Paint);
                    canvas.drawText(" Ch2 ", m_ex[0] - (int) (m_nCharSize2 * 2.0), postx, m_Text);
                    // m_nHartWidth still holds the heart width from the previous frame here,
                    // because it is reset below and only set again by DrawHart.
                    DrawRAIValue(canvas, false, m_ex[0] - m_nHartWidth, m_sy[0]);
                } else {
                    canvas.drawLine(m_ex[0] - (int) (m_nCharSize2 * 14.0), pos, m_ex[0] - (int) (m_nCharSize2 * 11.5), pos, m_wavePaint);
                    canvas.drawText(" Ch1(pulse wave)", m_ex[0] - (int) (m_nCharSize2 * 11.0), postx, m_Text);
                    pos += m_nCharSize2;
                    postx += m_nCharSize2;
                    canvas.drawLine(m_ex[0] - (int) (m_nCharSize2 * 14.0), pos, m_ex[0] - (int) (m_nCharSize2 * 11.5), pos, m_Diff2Paint);
                    canvas.drawText(" Ch2(respiratory wave)", m_ex[0] - (int) (m_nCharSize2 * 11.0), postx, m_Text);
                }
            } else {
                DrawRAIValue(canvas, false, m_ex[0] - m_nHartWidth, m_sy[0]);
            }
        }

        if (1 < pnt1) {
            Paint paint = (bDiff2_2 == true) ? m_Diff2Paint : m_wavePaint;
            DrawGraphSub(canvas, paint, 0, pos0, pos1, pSrcData);
        }

        if (bDiff2_2 == true) return;

        if (bDspScrollBar == true) {
            int cy0 = m_nHeight - (int) (m_nCharSize * 1.5);
            long lRangeStart = (long) (fStart * 1000);  //見えている範囲の開始時刻[msec]
            long lRangeEnd = (long) (fEnd * 1000);      //同、最終時刻[msec]
            if (m_nTabIndex == 1) {
                if (m_nSelectMethodFlg == 0) DrawSelectRange(canvas);
                else DrawSelectPeak(canvas);
            }
            DrawScrollBar(canvas, m_sx[0], cy0, m_ex[0], m_nHeight, lRangeStart, lRangeEnd, 0);
        }

        // Must come after the legend and before DrawHart, which sets it again only when the heart
        // is drawn.
        m_nHartWidth = 0;

        if (m_nMeasMode == 3 && ((m_nTabIndex == 1 && m_bDspWaveFlg == false) || m_nTabIndex == 5))
            DrawHart(canvas);

        DrawTitle(canvas);

        String sMsg = "";
        if (m_bOverRangeErrFlg[0] == 1) {
            if (2 <= m_ma.m_nComKind && m_ma.m_nComKind <= 3) sMsg = "Over range. Ch1";
            else sMsg = "Over range.";
        } else if (m_bOverRangeErrFlg[1] == 1) sMsg = "Over range. Ch2";

        // Blinking message: hidden for 500 ms after each reset, then shown until more than 1500 ms
        // have passed, when the timer restarts.
        if (m_nMeasMode > 0 && (m_bOverRangeErrFlg[0] == 1 || m_bOverRangeErrFlg[1] == 1)) {
            long lTime = System.currentTimeMillis();
            long lDspTime = lTime - m_nOverRangeDspTime;
            if (500 < lDspTime) {
                int size;
                // Font size comes from the second frame (index 1) while the position uses the
                // first; a narrow screen gets a tenth of that height, a wide one a third.
                if (m_nWidth < m_nHeight) size = (m_ey[1] - m_sy[1]) / 10;
                else size = (m_ey[1] - m_sy[1]) / 3;
                m_OverRangeText.setTextSize(size);
                m_OverRangeText.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(sMsg, (m_sx[0] + m_ex[0]) / 2.0f, (m_sy[0] + m_ey[0]) / 2 + size / 2, m_OverRangeText);
            }
            if (1500 < lDspTime) m_nOverRangeDspTime = lTime;
        }
    }

    /**
     * Returns {max, min} over pos0..pos1 inclusive, padded by 5% of the range on each side; e.g.
     * 2..12 gives 1.5..12.5. A flat signal is padded by 1 instead. pos0 must be a valid index.
     */
    void GetMaxMinData(float[] pSrcData, int pos0, int pos1, float[] pRetData) {
        int i;
        float fMax = pSrcData[pos0];
        float fMin = fMax;
        for (i = pos0 + 1; i <= pos1; i++) {
            if (pSrcData[i] < fMin) fMin = pSrcData[i];
            else if (fMax < pSrcData[i]) fMax = pSrcData[i];
        }
        float gm = fMax - fMin;
        if (gm == 0) gm = 1.0f;
        else gm /= 20.0f;
        fMin -= gm;
        fMax += gm;
        pRetData[0] = fMax;
        pRetData[1] = fMin;
    }

    private void DrawTitle(Canvas canvas) {
        String sText = "  ";
        if (m_bSpecFlg == true && m_nTabIndex == 5) {
            sText = "  " + "RRI Power Spectrum";
        } else {
            if (m_nDspWave == 0) sText = "  " + m_ma.getString(R.string.DspWave_select0);
            else if (m_nDspWave == 1) sText = "  " + m_ma.getString(R.string.DspWave_select1);
            else if (m_nDspWave == 2) sText = "  " + m_ma.getString(R.string.DspWave_select2);
            else if (m_nDspWave == 3) sText = "  " + m_ma.getString(R.string.DspWave_select3);
            else if (m_nDspWave == 4) sText = "  " + m_ma.getString(R.string.DspWave_select4);
        }
        m_ErrText.setTextAlign(Paint.Align.LEFT);
        m_Text.setTextAlign(Paint.Align.LEFT);
        String msg;
        // Horizontal offset of the SNR text in half-character units; the wider two-channel gain
        // text needs 28.
        int interval = 14;
        if (m_nMeasMode == 1) {
            if (1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) msg = String.format("Auto Gain...Ch1:%d   Ch2:%d", m_nGainLevel[0], m_nGainLevel[1]);
            else msg = String.format("Auto Gain...%d", m_nGainLevel[0]);
            canvas.drawText(msg, m_sx[0] + 2, m_sy[0] + 5 + m_nCharSize2, m_Text);
        } else if (m_bOverRangeErrFlg[0] == 1) {
            String sMsg;
            sMsg = "Over range. ";
            sMsg += String.format("Ch1 Gain level:%d", m_nGainLevel[0]);
            if (m_nMeasMode == 3) sMsg += sText;
            canvas.drawText(sMsg, m_sx[0] + 2, m_sy[0] + 5 + m_nCharSize2, m_ErrText);
        } else if (1 < m_ma.m_nComKind && m_ma.m_nComKind < 4 && m_bOverRangeErrFlg[1] == 1) {
            String sMsg = "Over range. ";
            sMsg += String.format("Ch2 Gain level:%d", m_nGainLevel[1]);
            if (m_nMeasMode == 3) sMsg += sText;
            canvas.drawText(sMsg, m_sx[0] + 2, m_sy[0] + 5 + m_nCharSize2, m_ErrText);
        } else {
            if (1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) {
                interval = 28;
                msg = String.format("Gain Level Ch1:%d   Ch2:%d", m_nGainLevel[0], m_nGainLevel[1]);
            } else msg = String.format("Gain Level:%d", m_nGainLevel[0]);
            if (m_nMeasMode == 3) msg += sText;
            canvas.drawText(msg, m_sx[0] + 2, m_sy[0] + 5 + m_nCharSize2, m_Text);

            if (m_nMeasMode == 2 && m_bSNRCheckFlg == true) {
                int status = GetSNRStatus();
                msg = GetSNRString();
                Paint paint = m_Text;
                if (status == 0) paint = m_ErrText;
                else if (status == 1) paint = m_OKText;
                canvas.drawText(msg, m_sx[0] + 2 + (interval * m_nCharSize2 / 2), m_sy[0] + 5 + m_nCharSize2, paint);
            }
        }
    }
    /**
     * Heart icon sized to a tenth of the longer screen side, in the top-right corner.
     */
    private void DrawHart(Canvas canvas) {
        int Width = m_nWidth;
        int Height = m_nHeight;
        int wh;
        if (Height < Width) wh = Width / 10;
        else wh = Height / 10;
        m_nHartWidth = wh;
        int x = Width - wh;
        int y = 0;
        int w = wh;
        int h = wh;
        // Recomputed every call: no signal in modes 1 to 3 means pulseless.
        m_bPulseLessFlg = false;
        if (m_nMeasMode == 1 || m_nMeasMode == 2 || m_nMeasMode == 3) {
            if (m_bSignalFlg2 == false) m_bPulseLessFlg = true;
        }
        String sNo;
        if (m_bPulseLessFlg == true && m_nPulseLessMethod == 0) sNo = "0";
        else {
            // Adding 0.5 before the cast rounds a non-negative rate to the nearest integer.
            if (m_nCalcGraphAveFlg == 0) sNo = String.format("%d", (int) (m_fPulseRateVal + 0.5));
            else sNo = String.format("%d", (int) (m_fPulseRateAve2 + 0.5));
        }
        if (m_bHartFlg == true) {
            // draw the heart once at 80% of its width, shifted right
            m_bHartFlg = false;
            x += (int) (wh * 0.1 + 0.5);
            w = (int) (wh * 0.8 + 0.5);
        }
        m_HartObj.DrawHart(canvas, x, y, w, h, sNo);

        // Remaining seconds before auto stop; e.g. m_nLastPos=2500 at 250 Hz is 10 s, so 30 s
        // shows "20". A zero rate skips the countdown.
        if (m_nTabIndex == 1 && m_nMeasMode == 3 && m_nAutoStopTime != 0 && 0 < m_nSamplingRate) {
            int pos = m_nLastPos / m_nSamplingRate;
            pos = m_nAutoStopTime - pos;
            if (pos < 0) pos = 0;
            String str = String.format("%02d", pos);
            canvas.drawText(str, m_nWidth - wh - 4 * m_nCharSize2, 4 * m_nCharSize2, m_Bold);
        }
    }
    /**
     * -1 while fewer than m_nSNRCheckTimes results exist, 0 if either channel is below the level,
     * 1 if both reach it. The same rules are repeated in GetSNRString, so change both together.
     */
    private int GetSNRStatus() {
        int status;
        if (m_nNoOfData < m_nSNRCheckTimes) status = -1;
        else {
            status = 1;
            if (m_fSNR[1] < m_fSNRCheckLevel) status = 0;
            if (m_fSNR[0] < m_fSNRCheckLevel) status = 0;
        }
        return status;
    }
    private String GetSNRString() {
        String msg;
        if (m_nNoOfData < m_nSNRCheckTimes) {
            String strTmp = m_ma.getString(R.string.SNRCheckProgress);
            msg = strTmp + String.format("　%d / %d", m_nNoOfData, m_nSNRCheckTimes);
        } else {
            String strTmp = "OK　";
            if (m_fSNR[1] < m_fSNRCheckLevel) strTmp = "NG　";
            if (m_fSNR[0] < m_fSNRCheckLevel) strTmp = "NG　";
            msg = strTmp + String.format("SNR1　%4.1fdB　SNR2　%4.1fdB　/　%4.1fdB", m_fSNR[0], m_fSNR[1], m_fSNRCheckLevel);
        }
        return msg;
    }
}
