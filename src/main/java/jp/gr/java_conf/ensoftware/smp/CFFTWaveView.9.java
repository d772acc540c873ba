package jp.gr.java_conf.ensoftware.smp;
import android.graphics.Canvas;
import android.graphics.Paint;
import java.util.Locale;

class CFFTWaveView {

    MainActivity m_ma;

    public int m_nTabIndex;
    float[] m_fDelayTime;
    float[] m_fAPWV;
    float[] m_fAPWV_Ave;
    float[] m_fSNR;

    float[] m_fDelayTime_Ave;
    float[] m_fDelayTime_Tab2;
    float[] m_fAPWV_Tab2;
    float[] m_fSNR_Tab2;

    float m_fEnvelopValue = 0;
    float m_fEnvelopSNR = 0;
    float m_fLFValue = 0;
    float m_fHFValue = 0;
    float m_fLF_HFValue = 0;

    float m_fEnvelopAve2 = 0;
    float m_fLFAveValue = 0;
    float m_fHFAveValue = 0;
    float m_fLF_HFAveValue = 0;

    float m_fPulseRateVal_Tab2 = 0;
    float m_fB_A_Val_Tab2 = 0;
    float m_fC_A_Val_Tab2 = 0;
    float m_fD_A_Val_Tab2 = 0;
    float m_fE_A_Val_Tab2 = 0;
    float m_fD_B_Val_Tab2 = 0;
    float m_fAI_Val_Tab2 = 0;
    float m_fV_Age_Tab2 = 0;

    float m_fEnvelopSNR_Tab2 = 0;
    float m_fEnvelop_Tab2 = 0;
    float m_fLF_Tab2 = 0;
    float m_fHF_Tab2 = 0;
    float m_fLF_HF_Tab2 = 0;

    float m_fPulseRateVal = 0;
    float m_fB_A_Val = 0;
    float m_fC_A_Val = 0;
    float m_fD_A_Val = 0;
    float m_fE_A_Val = 0;
    float m_fD_B_Val = 0;
    float m_fAI_Val = 0;
    float m_fAI_Ave2 = 0;
    float m_fV_Age = 0;
    float m_fV_Age_Ave2 = 0;
    float m_fStrokeValue = 0;
    float m_fCardiacValue = 0;

    float m_fPulseRateAve2 = 0;
    float m_fB_A_Ave2 = 0;
    float m_fC_A_Ave2 = 0;
    float m_fD_A_Ave2 = 0;
    float m_fE_A_Ave2 = 0;
    float m_fD_B_Ave2 = 0;
    float m_fStrokeAve2 = 0;
    float m_fCardiacAve2 = 0;
    float m_fRAIValue = 0;
    float m_fRAI75Value = 0;
    float m_fPW50Value = 0;
    float m_fBRValue = 0;
    float m_fRawAmpValue = 0;

    int m_nCharSize = 0;
    int m_nCharSize2 = 0;
    int m_Text_ey = 0;
    int m_nWidth = 0;
    int m_nPulseLessMethod = 0;
    boolean m_bPulseLessFlg = false;
    int m_nCalcGraphAveFlg = 0;

    Paint m_winPaint = null;
    Paint m_Text = null;        // 脈波線グラフのテキストのペイント
    Paint m_frPaint = null;        // 枠のペイント
    Paint	[] m_CalcPaint = null;	// 計算用枠のペイント
    Paint m_AgePaint = null;    // 血管年齢の枠のペイント

    int m_nCalcCh;
    public void DrawValu(Canvas canvas) {
        String cc;

        // テキスト横揃えを左にする
        m_frPaint.setTextAlign(Paint.Align.LEFT);
        m_Text.setTextAlign(Paint.Align.LEFT);

        // Columns are laid out in units of m_nCharSize2. After the pulse column each step is 3.5
        // units, so with m_nCharSize2 = 20: nPulseX 20, nBAX 80, nCAX 150, nDAX 220, and so on in
        // steps of 70.
        int nHalf = m_nCharSize2 / 2;
        // 各項目のX座標
        int nPulseX = m_nCharSize2 * 1;
        int nBAX = nPulseX + m_nCharSize2 * 3;
        int nCAX = nBAX + m_nCharSize2 * 3 + nHalf;
        int nDAX = nCAX + m_nCharSize2 * 3 + nHalf;
        int nEAX = nDAX + m_nCharSize2 * 3 + nHalf;
        int nDBX = nEAX + m_nCharSize2 * 3 + nHalf;
        int nAIX = nDBX + m_nCharSize2 * 3 + nHalf;
        int nAgeX = nAIX + m_nCharSize2 * 3 + nHalf;
        int nAgeEndX = nAgeX + m_nCharSize2 * 3 + nHalf;

        // 値・下線・計測時刻のY座標
        int nValueY = m_nCharSize2 + m_nCharSize2;
        // Row baselines: headers at m_nCharSize2, values at twice that, and the underline half a
        // character below the values. With m_nCharSize2 = 20 and m_nCharSize = 24 this gives
        // nValueY 40, nLineY 52, nMeasTimeY 88.
        int nLineY = nValueY + m_nCharSize / 2;
        int nMeasTimeY = nLineY + (int) (m_nCharSize * 1.5);

        // Fills the whole text band with m_winPaint first, so values from the previous frame don't
        // show through.
        canvas.drawRect(0, 0, m_nWidth, m_Text_ey, m_winPaint);

        // 日本語表示では文字幅を2倍で計算する
        int nAgeCharCount = m_ma.getString(R.string.vascular_age).length();
        // A full-width glyph takes one m_nCharSize2 and a Latin glyph half of one, so the
        // character count is doubled here. With 4 characters and m_nCharSize2 = 20 the box is 80
        // px wide in Japanese and 40 px otherwise.
        if (Locale.JAPAN.equals(Locale.getDefault()))
            nAgeCharCount = nAgeCharCount * 2;
        // Multiplies before dividing by 2, so an odd m_nCharSize2 is not truncated for each
        // character.
        int nAgeBoxRight = nAgeCharCount * m_nCharSize2 / 2 + nAgeX;
        // The box ends 0.4 character above the underline. With m_nCharSize = 24 that is 52 - 9 =
        // 43.
        int nAgeBoxBottom = nLineY - (int) (m_nCharSize * 0.4);

        int nDelay1X = nAgeBoxRight + m_nCharSize2 / 2;
        int nDelay1CharCount = m_ma.getString(R.string.delay_time1).length();
        if (Locale.JAPAN.equals(Locale.getDefault()))
            nDelay1CharCount = nDelay1CharCount * 2 - 2;
        // Three extra half-widths of gap follow the delay label before the S/N column.
        int nSNR1X = (nDelay1CharCount + 3) * m_nCharSize2 / 2 + nDelay1X;
        int nAoPWVX = nSNR1X + m_nCharSize2 * 8 / 2;
        // Multiplying first keeps the half width. With m_nCharSize2 = 21, 21 * 11 / 2 = 115, while
        // 21 * (11 / 2) would give 105.
        int nDelay4X = nAoPWVX + m_nCharSize2 * 11 / 2;
        int nDelay2CharCount = m_ma.getString(R.string.delay_time2).length();
        if (Locale.JAPAN.equals(Locale.getDefault()))
            nDelay2CharCount = nDelay2CharCount * 2 - 2;
        int nSNR2X = nDelay4X + nDelay2CharCount * m_nCharSize2 / 2;
        int nPWVX = nSNR2X + m_nCharSize2 * 8 / 2;

        // 血管年齢の枠
        canvas.drawRect(nAgeX, 0, nAgeBoxRight, nAgeBoxBottom, m_AgePaint);
        canvas.drawLine(nAgeX, 0, nAgeBoxRight, 0, m_CalcPaint[1]);
        canvas.drawLine(nAgeBoxRight, 0, nAgeBoxRight, nAgeBoxBottom, m_CalcPaint[1]);
        canvas.drawLine(nAgeBoxRight, nAgeBoxBottom, nAgeX, nAgeBoxBottom, m_CalcPaint[1]);
        canvas.drawLine(nAgeX, nAgeBoxBottom, nAgeX, 0, m_CalcPaint[1]);

        // Drawn one m_nCharSize2 left of nPulseX, which is x = 0 with the layout above.
        canvas.drawText(m_ma.getString(R.string.pulse_rate), nPulseX - m_nCharSize2, m_nCharSize2, m_Text);        // 心拍数/分
        canvas.drawText("b/a", nBAX + nHalf, m_nCharSize2, m_Text);
        canvas.drawText("c/a", nCAX + nHalf, m_nCharSize2, m_Text);
        canvas.drawText("d/a", nDAX + nHalf, m_nCharSize2, m_Text);
        canvas.drawText("e/a", nEAX + nHalf, m_nCharSize2, m_Text);
        canvas.drawText("d/b", nDBX + nHalf, m_nCharSize2, m_Text);
        canvas.drawText("A.I.", nAIX + nHalf, m_nCharSize2, m_Text);
        canvas.drawText(m_ma.getString(R.string.vascular_age), nAgeX, m_nCharSize2, m_Text);

        int nEnvelopeX;
        if (m_ma.m_bLicenseFlg) {
            canvas.drawText(m_ma.getString(R.string.delay_time3), nDelay1X, m_nCharSize2, m_Text);
            canvas.drawText("S/N-R1", nSNR1X, m_nCharSize2, m_Text);
            canvas.drawText("AoPWV", nAoPWVX, m_nCharSize2, m_Text);
            // The second channel columns are drawn only when m_nComKind is 2 or 3. The same test
            // guards every second channel item below, so all of them must be changed together.
            if (1 < m_ma.m_nComKind && m_ma.m_nComKind < 4)
                nEnvelopeX = nPWVX + m_nCharSize2 * 5 + nHalf;
            else
                nEnvelopeX = nAoPWVX + m_nCharSize2 * 5 + nHalf;
        } else {
            // Without the license the delay, S/N and AoPWV columns are not drawn, so Envelope
            // follows the age column directly.
            nEnvelopeX = nAgeX + m_nCharSize2 * 5 + nHalf;
            if (1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) {
                // ライセンスなしでは2ch目の列を左に詰める
                nEnvelopeX = nAoPWVX + m_nCharSize2 * 5 + nHalf;
                // These three moves must stay in step with nEnvelopeX above, or the second channel
                // columns overlap Envelope.
                nSNR2X = nSNR1X;
                nDelay4X = nDelay1X;
                nPWVX = nAoPWVX;
            }
        }

        // 下線の長さ
        int nLineLen = (nBAX - nPulseX) - m_nCharSize2 / 2;
        int nEnvSNRX = nEnvelopeX + m_nCharSize2 * 4 + nHalf;
        int nLFX = nEnvSNRX + m_nCharSize2 * 3 + nHalf;
        int nHFX = nLFX + m_nCharSize2 * 3 + nHalf;
        int nLFHFX = nHFX + m_nCharSize2 * 3 + nHalf;
        int nStrokeX = nLFHFX + m_nCharSize2 * 4;
        int nCardiacX = nStrokeX + m_nCharSize2 * 3 + nHalf;

        canvas.drawText("Envelope", nEnvelopeX, m_nCharSize2, m_Text);
        canvas.drawText("S/N-R", nEnvSNRX, m_nCharSize2, m_Text);
        canvas.drawText(" LF ", nLFX, m_nCharSize2, m_Text);
        canvas.drawText(" HF ", nHFX, m_nCharSize2, m_Text);
        canvas.drawText("LF/HF-1 ", nLFHFX, m_nCharSize2, m_Text);

        // The extra columns start where Stroke would be. They are drawn only on tab 3, and Stroke
        // and Cardiac only on tab 5, so the two never share the row.
        if (m_ma.m_bLicenseFlg && m_nTabIndex == 3) {
            int nRAIX = nLFHFX + m_nCharSize2 * 4;
            int nRAI75X = nRAIX + m_nCharSize2 * 3 + nHalf;
            int nPW50X = nRAI75X + (int) (m_nCharSize2 * 3.5) + nHalf;
            int nBRX = nPW50X + m_nCharSize2 * 3 + nHalf;
            int nTAAX = nBRX + m_nCharSize2 * 3 + nHalf;

            canvas.drawText(" rAI ", nRAIX, m_nCharSize2, m_Text);
            canvas.drawText(" rAI@75 ", nRAI75X, m_nCharSize2, m_Text);
            canvas.drawText(" PW50 ", nPW50X, m_nCharSize2, m_Text);
            canvas.drawText(" BR ", nBRX, m_nCharSize2, m_Text);
            canvas.drawText(" TAA/10 ", nTAAX, m_nCharSize2, m_Text);

            // m_CalcPaint is indexed up to 28 here, so it must hold at least 29 paints.
            canvas.drawLine(nRAIX, nLineY, nRAIX + nLineLen, nLineY, m_CalcPaint[24]);
            canvas.drawLine(nRAI75X, nLineY, nRAI75X + nLineLen, nLineY, m_CalcPaint[25]);
            canvas.drawLine(nPW50X, nLineY, nPW50X + nLineLen, nLineY, m_CalcPaint[26]);
            canvas.drawLine(nBRX, nLineY, nBRX + nLineLen, nLineY, m_CalcPaint[27]);
            canvas.drawLine(nTAAX, nLineY, nTAAX + nLineLen, nLineY, m_CalcPaint[28]);

            canvas.drawText(String.format("%4.1f", m_fRAIValue), nRAIX, nValueY, m_Text);
            canvas.drawText(String.format("%4.1f", m_fRAI75Value), nRAI75X, nValueY, m_Text);
            canvas.drawText(String.format("%4.1f", m_fPW50Value), nPW50X, nValueY, m_Text);
            canvas.drawText(String.format("%4.1f", m_fBRValue), nBRX, nValueY, m_Text);
            canvas.drawText(String.format("%4.1f", m_fRawAmpValue), nTAAX, nValueY, m_Text);
        }

        if (1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) {
            canvas.drawText(m_ma.getString(R.string.delay_time4), nDelay4X, m_nCharSize2, m_Text);
            canvas.drawText("S/N-R", nSNR2X, m_nCharSize2, m_Text);
            canvas.drawText("PWVx10", nPWVX, m_nCharSize2, m_Text);
        }

        if (m_nTabIndex == 5) {
            canvas.drawText(m_ma.getString(R.string.stroke), nStrokeX + nHalf, m_nCharSize2, m_Text);
            canvas.drawLine(nStrokeX, nLineY, nStrokeX + nLineLen, nLineY, m_CalcPaint[22]);
            canvas.drawText(m_ma.getString(R.string.cardiac), nCardiacX, m_nCharSize2, m_Text);
            canvas.drawLine(nCardiacX, nLineY, nCardiacX + nLineLen, nLineY, m_CalcPaint[23]);
        }

        // Underlines are drawn only on tabs 3 and 5. Each one uses the m_CalcPaint entry of its
        // column, presumably so it matches that item's graph color.
        if (m_nTabIndex == 5 || m_nTabIndex == 3) {
            canvas.drawLine(nEnvelopeX, nLineY, nEnvelopeX + nLineLen, nLineY, m_CalcPaint[11]);
            canvas.drawLine(nEnvSNRX, nLineY, nEnvSNRX + nLineLen, nLineY, m_CalcPaint[18]);
            canvas.drawLine(nLFX, nLineY, nLFX + nLineLen, nLineY, m_CalcPaint[15]);
            canvas.drawLine(nHFX, nLineY, nHFX + nLineLen, nLineY, m_CalcPaint[16]);
            canvas.drawLine(nLFHFX, nLineY, nLFHFX + nLineLen, nLineY, m_CalcPaint[17]);
            // The columns from Pulse to Age stop their underline one full m_nCharSize2 before the
            // next column. The other columns use nLineLen instead.
            canvas.drawLine(nPulseX, nLineY, nBAX - m_nCharSize2, nLineY, m_CalcPaint[0]);
            canvas.drawLine(nBAX, nLineY, nCAX - m_nCharSize2, nLineY, m_CalcPaint[1]);
            canvas.drawLine(nCAX, nLineY, nDAX - m_nCharSize2, nLineY, m_CalcPaint[2]);
            canvas.drawLine(nDAX, nLineY, nEAX - m_nCharSize2, nLineY, m_CalcPaint[3]);
            canvas.drawLine(nEAX, nLineY, nDBX - m_nCharSize2, nLineY, m_CalcPaint[4]);
            canvas.drawLine(nDBX, nLineY, nAIX - m_nCharSize2, nLineY, m_CalcPaint[5]);
            canvas.drawLine(nAIX, nLineY, nAgeX - m_nCharSize2, nLineY, m_CalcPaint[6]);
            canvas.drawLine(nAgeX, nLineY, nAgeEndX - m_nCharSize2, nLineY, m_CalcPaint[7]);
            if (m_ma.m_bLicenseFlg) {
                canvas.drawLine(nDelay1X, nLineY, nDelay1X + nLineLen, nLineY, m_CalcPaint[8]);
                canvas.drawLine(nSNR1X, nLineY, nSNR1X + nLineLen, nLineY, m_CalcPaint[9]);
                canvas.drawLine(nAoPWVX, nLineY, nAoPWVX + nLineLen, nLineY, m_CalcPaint[10]);
            }
            if (1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) {
                canvas.drawLine(nDelay4X, nLineY, nDelay4X + nLineLen, nLineY, m_CalcPaint[12]);
                canvas.drawLine(nSNR2X, nLineY, nSNR2X + nLineLen, nLineY, m_CalcPaint[13]);
                canvas.drawLine(nPWVX, nLineY, nPWVX + nLineLen, nLineY, m_CalcPaint[14]);
            }
        }

        // Tab 2 reads only the _Tab2 fields. The other tabs choose between averages and current
        // values below. Tabs not listed get headers but no values.
        if (m_nTabIndex == 2) {
            // 四捨五入
            cc = String.format("%d", (int) (m_fPulseRateVal_Tab2 + 0.5));
            canvas.drawText(cc, nPulseX, nValueY, m_Text);
            canvas.drawText(String.format("%5.2f", m_fB_A_Val_Tab2), nBAX, nValueY, m_Text);
            canvas.drawText(String.format("%5.2f", m_fC_A_Val_Tab2), nCAX, nValueY, m_Text);
            canvas.drawText(String.format("%5.2f", m_fD_A_Val_Tab2), nDAX, nValueY, m_Text);
            canvas.drawText(String.format("%5.2f", m_fE_A_Val_Tab2), nEAX, nValueY, m_Text);
            canvas.drawText(String.format("%5.2f", m_fD_B_Val_Tab2), nDBX, nValueY, m_Text);
            canvas.drawText(String.format("%5.2f", m_fAI_Val_Tab2), nAIX, nValueY, m_Text);
            canvas.drawText(String.format("%5.1f", m_fV_Age_Tab2), nAgeX, nValueY, m_Text);

            if (m_ma.m_bLicenseFlg) {
                // Delays are multiplied by 1000 for display in ms, so they are held in seconds.
                // Index 2 is the first channel and index 3 the second. Every delay and PWV array
                // read here must have at least 4 elements.
                canvas.drawText(String.format("%5.1fms", m_fDelayTime_Tab2[2] * 1000.0f), nDelay1X, nValueY, m_Text);
                // S/N for the first channel is read from index 0, not 2 like the delay and PWV
                // values beside it.
                canvas.drawText(String.format("%4.1fdB", m_fSNR_Tab2[0]), nSNR1X, nValueY, m_Text);
                canvas.drawText(String.format("%4.2fm/s", m_fAPWV_Tab2[2]), nAoPWVX, nValueY, m_Text);
            }

            if (1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) {
                canvas.drawText(String.format("%5.1fms", m_fDelayTime_Tab2[3] * 1000.0f), nDelay4X, nValueY, m_Text);
                canvas.drawText(String.format("%4.1fdB", m_fSNR_Tab2[3]), nSNR2X, nValueY, m_Text);
                canvas.drawText(String.format("%4.2fm/s", m_fAPWV_Tab2[3]), nPWVX, nValueY, m_Text);
            }

            canvas.drawText(String.format("%3.0f", m_fEnvelop_Tab2), nEnvelopeX, nValueY, m_Text);
            canvas.drawText(String.format("%4.1fdB", m_fEnvelopSNR_Tab2), nEnvSNRX, nValueY, m_Text);
            canvas.drawText(String.format("%4.2f", m_fLF_Tab2), nLFX, nValueY, m_Text);
            canvas.drawText(String.format("%4.2f", m_fHF_Tab2), nHFX, nValueY, m_Text);
            canvas.drawText(String.format("%4.2f", m_fLF_HF_Tab2), nLFHFX, nValueY, m_Text);

        } else {
            // m_nCalcGraphAveFlg picks the averaged values (1) or the current ones (0). Any other
            // flag value leaves tabs 1 and 5 with no values drawn.
            if ((m_nTabIndex == 5 || m_nTabIndex == 1) && m_nCalcGraphAveFlg == 1) {

                // With pulse-less mode and method 0 the rate shows as "0" instead of a rounded
                // value.
                if (m_bPulseLessFlg && m_nPulseLessMethod == 0)
                    cc = "0";
                else {
                    // 四捨五入
                    cc = String.format("%d", (int) (m_fPulseRateAve2 + 0.5));
                }

                canvas.drawText(cc, nPulseX, nValueY, m_Text);
                canvas.drawText(String.format("%5.2f", m_fB_A_Ave2), nBAX, nValueY, m_Text);
                canvas.drawText(String.format("%5.2f", m_fC_A_Ave2), nCAX, nValueY, m_Text);
                canvas.drawText(String.format("%5.2f", m_fD_A_Ave2), nDAX, nValueY, m_Text);
                canvas.drawText(String.format("%5.2f", m_fE_A_Ave2), nEAX, nValueY, m_Text);
                canvas.drawText(String.format("%5.2f", m_fD_B_Ave2), nDBX, nValueY, m_Text);
                canvas.drawText(String.format("%5.2f", m_fAI_Ave2), nAIX, nValueY, m_Text);
                canvas.drawText(String.format("%5.1f", m_fV_Age_Ave2), nAgeX, nValueY, m_Text);

                if (m_ma.m_bLicenseFlg) {
                    canvas.drawText(String.format("%5.1fms", m_fDelayTime_Ave[2] * 1000.0f), nDelay1X, nValueY, m_Text);
                    // In this averaged branch the S/N values and m_fEnvelopSNR are read from the
                    // same fields as in the current-value branch. Only the other columns use _Ave
                    // fields.
                    canvas.drawText(String.format("%4.1fdB", m_fSNR[0]), nSNR1X, nValueY, m_Text);
                    canvas.drawText(String.format("%4.2fm/s", m_fAPWV_Ave[2]), nAoPWVX, nValueY, m_Text);
                }

                canvas.drawText(String.format("%3.0f", m_fEnvelopAve2), nEnvelopeX, nValueY, m_Text);
                canvas.drawText(String.format("%4.1fdB", m_fEnvelopSNR), nEnvSNRX, nValueY, m_Text);
                canvas.drawText(String.format("%4.2f", m_fLFAveValue), nLFX, nValueY, m_Text);
                canvas.drawText(String.format("%4.2f", m_fHFAveValue), nHFX, nValueY, m_Text);
                canvas.drawText(String.format("%4.2f", m_fLF_HFAveValue), nLFHFX, nValueY, m_Text);

                if (1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) {
                    canvas.drawText(String.format("%5.1fms", m_fDelayTime_Ave[3] * 1000.0f), nDelay4X, nValueY, m_Text);
                    canvas.drawText(String.format("%4.1fdB", m_fSNR[3]), nSNR2X, nValueY, m_Text);
                    canvas.drawText(String.format("%4.2fm/s", m_fAPWV_Ave[3]), nPWVX, nValueY, m_Text);
                }

                if (m_nTabIndex == 5) {
                    // Stroke Value
                    canvas.drawText(String.format("%4.0f", m_fStrokeAve2), nStrokeX, nValueY, m_Text);
                    // Cardiac Value
                    canvas.drawText(String.format("%4.0f", m_fCardiacAve2), nCardiacX, nValueY, m_Text);
                }
            } else if (m_nTabIndex == 3 || ((m_nTabIndex == 5 || m_nTabIndex == 1) && m_nCalcGraphAveFlg == 0)) {
                if (m_bPulseLessFlg && m_nPulseLessMethod == 0)
                    cc = "0";
                else {
                    // 四捨五入
                    cc = String.format("%d", (int) (m_fPulseRateVal + 0.5));
                }
                canvas.drawText(cc, nPulseX, nValueY, m_Text);
                canvas.drawText(String.format("%5.2f", m_fB_A_Val), nBAX, nValueY, m_Text);
                canvas.drawText(String.format("%5.2f", m_fC_A_Val), nCAX, nValueY, m_Text);
                canvas.drawText(String.format("%5.2f", m_fD_A_Val), nDAX, nValueY, m_Text);
                canvas.drawText(String.format("%5.2f", m_fE_A_Val), nEAX, nValueY, m_Text);
                canvas.drawText(String.format("%5.2f", m_fD_B_Val), nDBX, nValueY, m_Text);
                canvas.drawText(String.format("%5.2f", m_fAI_Val), nAIX, nValueY, m_Text);
                canvas.drawText(String.format("%5.1f", m_fV_Age), nAgeX, nValueY, m_Text);

                if (m_ma.m_bLicenseFlg) {
                    canvas.drawText(String.format("%5.1fms", m_fDelayTime[2] * 1000.0f), nDelay1X, nValueY, m_Text);
                    canvas.drawText(String.format("%4.1fdB", m_fSNR[0]), nSNR1X, nValueY, m_Text);
                    canvas.drawText(String.format("%4.2fm/s", m_fAPWV[2]), nAoPWVX, nValueY, m_Text);
                }

                if (1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) {
                    canvas.drawText(String.format("%5.1fms", m_fDelayTime[3] * 1000.0f), nDelay4X, nValueY, m_Text);
                    canvas.drawText(String.format("%4.1fdB", m_fSNR[3]), nSNR2X, nValueY, m_Text);
                    canvas.drawText(String.format("%4.2fm/s", m_fAPWV[3]), nPWVX, nValueY, m_Text);
                }

                canvas.drawText(String.format("%3.0f", m_fEnvelopValue), nEnvelopeX, nValueY, m_Text);
                canvas.drawText(String.format("%4.1fdB", m_fEnvelopSNR), nEnvSNRX, nValueY, m_Text);
                canvas.drawText(String.format("%4.2f", m_fLFValue), nLFX, nValueY, m_Text);
                canvas.drawText(String.format("%4.2f", m_fHFValue), nHFX, nValueY, m_Text);
                canvas.drawText(String.format("%4.2f", m_fLF_HFValue), nLFHFX, nValueY, m_Text);

                if (m_nTabIndex == 5) {
                    // Stroke Value
                    canvas.drawText(String.format("%4.0f", m_fStrokeValue), nStrokeX, nValueY, m_Text);
                    // Cardiac Value
                    canvas.drawText(String.format("%4.0f", m_fCardiacValue), nCardiacX, nValueY, m_Text);
                }
            }
        }

        DrawValueMeasTime(canvas, nMeasTimeY);

        if (m_nTabIndex == 1 && 1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) {
            // m_nCalcCh is stored from 0 and shown from 1. It is drawn just above the
            // measurement-time row with m_frPaint.
            canvas.drawText(String.format("Calculated channel%d", m_nCalcCh + 1), m_nCharSize * 5, nMeasTimeY - 2, m_frPaint);
        }
    }

}
