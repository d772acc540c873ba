package jp.gr.java_conf.ensoftware.smp;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Draws the FFT spectrum in the lower part of the view and a table of results over it. Index 0 of
 * the per-condition arrays is the main (5 min.) condition; index 1 is the 3 min. condition, used
 * only when m_bCompare3_5Flg is set.
 */
class CFFTWaveView {

    int m_Text_ey;
    boolean m_bCompare3_5Flg;
    float m_fEndFreq;
    float [] m_fFFT;
    float m_fFFTMax;
    float m_fFFTMin;
    float m_fMeanHR;
    float m_fRMS_SD;
    float m_fRRRStd;
    float m_fStaFreq;
    float m_fpNN50;
    int m_nArrhythmiaCount;
    int m_nFFTEndPos;
    int m_nFFTStaPos;
    int m_nHeight;
    int m_nWidth;
    float [] m_fBreathRateSF;
    float [] m_fPSDConst;
    int [] m_nNoOfBreathFFTPoint;
    float m_fFFTSampling;

    Paint m_wavePaint;
    Paint m_5minPaint;
    Paint m_3minPaint;
    Paint m_winPaint;
    Paint m_frPaint;
    Paint m_Text;
    Paint m_memPaint;
    Paint m_bkPaint;

    int m_nCharSize;
    int m_nCharSize2;
    int m_nNoOfFFT;

    float [] m_fABAllAve;
    float [] m_fTP;
    float [] m_fVLF;
    float [] m_fLFAll;
    float [] m_fHFAll;
    float [] m_fLF_HF_VAL;
    float [] m_fAB_LN_LF_HF;
    float [] m_fTonus;

    double []m_ax;
    double []m_bx;
    double []m_ay;
    double []m_by;

    int []m_sx;
    int []m_ex;
    int []m_sy;
    int []m_ey;

    /**
     * Columns are laid out right to left from the plot's right edge in row-height units. With
     * m_nCharSize 18 (y_step 20), the value column ends 20 px in, the label column is 110 px wide,
     * and each value column takes 60 px. Comparing adds one value column and a header row (num =
     * 1).
     */
    private void DrawResult(Canvas canvas)
    {
        String sText;
        int num, sx, sy, ex, ey, i;
        final int l_nRowNum = 13;
        int l_nTextEx, l_nTextSx, l_nTitleEx, l_nValueEx;	//Subject("TP" etc) EX / SX / Condition("5min." etc) EX / Value EX
        float x, y, fVal;
        int y_step = m_nCharSize + 2;

        m_frPaint.setTextAlign(Paint.Align.LEFT);
        int a = (int) ( (double)y_step * 3.0 );
        int b = (int) ( (double)y_step * 5.5);
        if( m_bCompare3_5Flg == false ){
            l_nTitleEx  = m_ex[0] - y_step;
            l_nValueEx  = l_nTitleEx;
            l_nTextEx   = l_nTitleEx  - a;
            l_nTextSx   = l_nTextEx  - b;
            num         = 0;
        }else{
            l_nTitleEx  = m_ex[0] - y_step;
            l_nValueEx  = l_nTitleEx  - a;
            l_nTextEx   = l_nValueEx  - a;
            l_nTextSx   = l_nTextEx  - b;
            num         = 1;
        }

        int l_nTop = m_sy[0] + (int) ( (double)y_step * 0.5 );

        sx	 = l_nTextSx - 4;
        sy	 = l_nTop + 4;
        ex  = l_nTitleEx + 4;
        ey	 = y_step * (l_nRowNum+num) + l_nTop + 4;
        m_winPaint.setStrokeWidth(2.f);
        m_winPaint.setColor(Color.WHITE);
        canvas.drawRect(sx,sy,ex,ey,m_winPaint);
        m_winPaint.setColor(Color.BLACK);
        for(i=0; i<=(l_nRowNum+num); i++){
            y = sy + y_step * i;
            canvas.drawLine(sx,y,ex,y,m_winPaint);
        }
        canvas.drawLine(sx,sy,sx,ey,m_winPaint);
        canvas.drawLine(l_nTextEx,sy,l_nTextEx,ey,m_winPaint);
        canvas.drawLine(l_nValueEx+4,sy,l_nValueEx+4,ey,m_winPaint);
        if( m_bCompare3_5Flg ){
            canvas.drawLine(ex,sy,ex,ey,m_winPaint);
        }

        sx  = l_nTextSx;
        y = y_step * (1+num) + l_nTop;

        canvas.drawText("TP",sx,y,m_frPaint);
        y += y_step;
        canvas.drawText("VLF",sx,y,m_frPaint);
        y += y_step;
        canvas.drawText("LF",sx,y,m_frPaint);
        y += y_step;
        canvas.drawText("HF",sx,y,m_frPaint);
        y += y_step;
        canvas.drawText("LF/HF",sx,y,m_frPaint);
        y += y_step;
        canvas.drawText("LF/(LF+HF)",sx,y,m_frPaint);
        y += y_step;
        canvas.drawText("AB",sx,y,m_frPaint);
        y += y_step;
        canvas.drawText("Tonus",sx,y,m_frPaint);
        y += y_step;
        canvas.drawText("Arrhythmias",sx,y,m_frPaint);
        y += y_step;
        canvas.drawText("RR-Std.",sx,y,m_frPaint);
        y += y_step;
        canvas.drawText("RMS-SD",sx,y,m_frPaint);
        y += y_step;
        canvas.drawText("pNN50",sx,y,m_frPaint);
        y += y_step;
        canvas.drawText("Mean HR",sx,y,m_frPaint);

        // Values appear only when breath FFT data exists. Without it, only the labels are drawn.
        if( (m_nNoOfBreathFFTPoint[0] > 0) && (0.f < m_fBreathRateSF[0]) ){
            m_frPaint.setTextAlign(Paint.Align.RIGHT);
            x = l_nValueEx;
            // Powers are scaled by m_fPSDConst and cut to 7 characters. The ratios below are
            // printed as they are.
            fVal = m_fTP[0] * m_fPSDConst[0];
            sText = String.format("%.1f", fVal);
            sText = CutUnderDigit(sText, 7);
            y = y_step * (1+num) + l_nTop;
            canvas.drawText(sText,x,y,m_frPaint);
            fVal = m_fVLF[0] * m_fPSDConst[0];
            sText = String.format("%.1f", fVal);
            sText = CutUnderDigit(sText, 7);
            y += y_step;
            canvas.drawText(sText,x,y,m_frPaint);
            fVal = m_fLFAll[0] * m_fPSDConst[0];
            sText = String.format("%.1f", fVal);
            sText = CutUnderDigit(sText, 7);
            y += y_step;
            canvas.drawText(sText,x,y,m_frPaint);
            fVal = m_fHFAll[0] * m_fPSDConst[0];
            sText = String.format("%.1f", fVal);
            sText = CutUnderDigit(sText, 7);
            y += y_step;
            canvas.drawText(sText,x,y,m_frPaint);
            // Values must stay in the same order as the labels above, one y_step per row.
            y += y_step;
            sText = String.format("%.1f", m_fLF_HF_VAL[0]);
            canvas.drawText(sText,x,y,m_frPaint);
            y += y_step;
            sText = String.format("%.1f", m_fABAllAve[0]);
            canvas.drawText(sText,x,y,m_frPaint);
            y += y_step;
            sText = String.format("%.1f", m_fAB_LN_LF_HF[0]);
            canvas.drawText(sText,x,y,m_frPaint);
            y += y_step;
            sText = String.format("%.1f", m_fTonus[0]);
            canvas.drawText(sText,x,y,m_frPaint);
            y += y_step;
            sText = String.format("%d", m_nArrhythmiaCount );
            canvas.drawText(sText,x,y,m_frPaint);
            y += y_step;
            sText = String.format("%.1f", m_fRRRStd );
            canvas.drawText(sText,x,y,m_frPaint);
            y += y_step;
            sText = String.format("%.1f", m_fRMS_SD );
            canvas.drawText(sText,x,y,m_frPaint);
            y += y_step;
            sText = String.format("%.1f", m_fpNN50 );
            canvas.drawText(sText,x,y,m_frPaint);
            y += y_step;
            sText = String.format("%.1f", m_fMeanHR );
            canvas.drawText(sText,x,y,m_frPaint);
            m_frPaint.setTextAlign(Paint.Align.LEFT);
        }

        // The second column shows only the first eight rows. Arrhythmias, RR-Std., RMS-SD, pNN50
        // and Mean HR exist for index 0 only.
        if( (m_bCompare3_5Flg ) && (m_nNoOfBreathFFTPoint[1] > 0) && (0.f < m_fBreathRateSF[1 ]) ){
            m_frPaint.setTextAlign(Paint.Align.RIGHT);
            y = y_step * num + l_nTop;
            canvas.drawText("5min.",l_nValueEx,y,m_frPaint);
            // Legend line to the left of each condition title
            int l_nLineY = l_nTop + y_step / 2;
            int l_nLineOffset = (int) ( (double)y_step * 2.5 );
            canvas.drawLine(l_nTextEx+4,l_nLineY, l_nValueEx-l_nLineOffset,l_nLineY,m_5minPaint);

            canvas.drawText("3min.",l_nTitleEx,y,m_frPaint);
            canvas.drawLine(l_nValueEx+4,l_nLineY, l_nTitleEx-l_nLineOffset,l_nLineY,m_3minPaint);

            x = l_nTitleEx;
            fVal = m_fTP[1] * m_fPSDConst[1];
            sText = String.format("%.1f", fVal);
            sText = CutUnderDigit(sText, 7);
            y = y_step * (1+num) + l_nTop;
            canvas.drawText(sText,x,y,m_frPaint);
            fVal = m_fVLF[1] * m_fPSDConst[1];
            sText = String.format("%.1f", fVal);
            sText = CutUnderDigit(sText, 7);
            y += y_step;
            canvas.drawText(sText,x,y,m_frPaint);
            fVal = m_fLFAll[1] * m_fPSDConst[1];
            sText = String.format("%.1f", fVal);
            sText = CutUnderDigit(sText, 7);
            y += y_step;
            canvas.drawText(sText,x,y,m_frPaint);
            fVal = m_fHFAll[1] * m_fPSDConst[1];
            sText = String.format("%.1f", fVal);
            sText = CutUnderDigit(sText, 7);
            y += y_step;
            canvas.drawText(sText,x,y,m_frPaint);
            y += y_step;
            sText = String.format("%.1f", m_fLF_HF_VAL[1]);
            canvas.drawText(sText,x,y,m_frPaint);
            y += y_step;
            sText = String.format("%.1f", m_fABAllAve[1]);
            canvas.drawText(sText,x,y,m_frPaint);
            y += y_step;
            sText = String.format("%.1f", m_fAB_LN_LF_HF[1]);
            canvas.drawText(sText,x,y,m_frPaint);
            y += y_step;
            sText = String.format("%.1f", m_fTonus[1]);
            canvas.drawText(sText,x,y,m_frPaint);
            m_frPaint.setTextAlign(Paint.Align.LEFT);
        }

        // Leaves m_winPaint at width 3 for later drawing; the table itself used 2.
        m_winPaint.setStrokeWidth(3.f);
    }

    /**
     * Shortens a formatted number to nLength characters by dropping fraction digits, but never
     * cuts into the integer part. With nLength 7, "1234567.8" gives "1234567" and "123456789.0"
     * gives "123456789". A string with no '.' is kept whole.
     */
    private String CutUnderDigit(String sText, int nLength )
    {
        int n = sText.length();

        if( n <= nLength ){
            return sText;
        }else{
            char n_dot = '.';

            //　小数点を見つける
            for( int i=0; i < n; i++ ){
                if( sText.charAt(i) == n_dot ){
                    n = i;
                    break;
                }
            }

            // Here n is the index of the '.', or the full length if there is none.
            if( nLength <= n ){
                return sText.substring(0,n);
            }else{
                return sText.substring(0,nLength);
            }
        }
    }

    /**
     * Uses the x scale that DrawFFT stores, so it must run after it. Band edges are at 0.04, 0.15
     * and 0.40 in the units of m_fFFTSampling, and +0.5 rounds to the nearest pixel.
     */
    private void DrawArea(Canvas canvas)
    {
        int[] s_x,e_x;
        s_x = new int[3];
        e_x = new int[3];

        s_x[0]	= (int)(m_ax[0] * 0.04 + m_bx[0] + 0.5);
        e_x[0]	= (int)(m_ax[0] * 0.15 + m_bx[0] + 0.5);
        s_x[1]	= e_x[0];
        e_x[1]	= (int)(m_ax[0] * 0.40 + m_bx[0] + 0.5);
        m_winPaint.setColor(Color.argb(255,192,205,229));
        canvas.drawRect((float) s_x[0], (float) m_sy[0], (float) e_x[0], (float) m_ey[0], m_winPaint);
        m_winPaint.setColor(Color.BLUE);
        DrawRect(canvas, s_x[0], m_sy[0], e_x[0],m_ey[0],m_winPaint);
        m_winPaint.setColor(Color.argb(255,231,237,247));
        canvas.drawRect((float) s_x[1], (float) m_sy[0], (float) e_x[1], (float) m_ey[0], m_winPaint);
        m_winPaint.setColor(Color.BLUE);
        DrawRect(canvas, s_x[1], m_sy[0], e_x[1],m_ey[0],m_winPaint);
        // Leaves m_winPaint white for the next fill that uses it.
        m_winPaint.setColor(Color.WHITE);
        m_Text.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("VLF",(m_sx[0]+s_x[0])/2,m_sy[0]+m_nCharSize2,m_Text);
        canvas.drawText("LF",(s_x[0]+e_x[0])/2,m_sy[0]+m_nCharSize2,m_Text);
        // Places HF at a quarter of the way into its band rather than at the middle.
        canvas.drawText("HF",(e_x[0]*3+e_x[1])/4,m_sy[0]+m_nCharSize2,m_Text);
        m_Text.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Draws an outline with four lines, so the paint's fill style has no effect.
     */
    void DrawRect(Canvas canvas, int s_x, int s_y, int e_x, int e_y, Paint a_linePaint)
    {
        canvas.drawLine((float) s_x,(float) s_y,(float) e_x,(float) s_y,a_linePaint);
        canvas.drawLine((float) e_x,(float) e_y,(float) s_x,(float) e_y,a_linePaint);
        canvas.drawLine((float) e_x,(float) s_y,(float) e_x,(float) e_y,a_linePaint);
        canvas.drawLine((float) s_x,(float) e_y,(float) s_x,(float) s_y,a_linePaint);
    }

    private void DrawFFT(Canvas canvas)
    {
        m_sx[0]	= m_nCharSize * 4;
        m_ex[0]	= m_nWidth - m_nCharSize * 2;
        // The plot takes the lower half of the space below the text area. For example, height 1000
        // and m_Text_ey 400 give a top of 700.
        int l_nTop = (m_nHeight - m_Text_ey) / 2 + m_Text_ey;
        m_sy[0]	= (int)((double)m_nCharSize * 0.5) + l_nTop;
        m_ey[0]	= m_nHeight - m_nCharSize * 2;

        canvas.drawRect(0.f, (float) l_nTop, (float) m_nWidth, (float) m_nHeight, m_winPaint);
        canvas.drawRect((float) m_sx[0], (float) m_sy[0], (float) m_ex[0], (float) m_ey[0], m_bkPaint);
        canvas.drawLine(m_sx[0],m_sy[0],m_ex[0],m_sy[0],m_frPaint);
        canvas.drawLine(m_ex[0],m_ey[0],m_sx[0],m_ey[0],m_frPaint);
        canvas.drawLine(m_ex[0],m_sy[0],m_ex[0],m_ey[0],m_frPaint);
        canvas.drawLine(m_sx[0],m_ey[0],m_sx[0],m_sy[0],m_frPaint);

        // A zero-width range means no range was chosen, so the whole spectrum up to half the
        // sampling rate is shown.
        if( m_nFFTEndPos == m_nFFTStaPos ){
            m_nFFTStaPos	= 0;
            m_nFFTEndPos	= m_nNoOfFFT - 1;
            m_fStaFreq		= 0.f;
            m_fEndFreq		= m_fFFTSampling / 2.f;
        }
        m_fStaFreq	= (float)PointToFreq(m_nFFTStaPos, m_nNoOfFFT, m_fFFTSampling);
        m_fEndFreq	= (float)PointToFreq(m_nFFTEndPos, m_nNoOfFFT, m_fFFTSampling);

        // A zero maximum would make the y scale divide by zero, so a range of -1 to 1 is used
        // instead.
        if( m_fFFTMax == 0.f ){
            m_fFFTMax	= 1.f;
            m_fFFTMin	= -1.f;
        }

        // Scale: screen = a * value + b
        m_ax[0]	= (double)(m_ex[0] - m_sx[0]) / (double)(m_fEndFreq - m_fStaFreq);
        m_bx[0]	= (double)m_sx[0] - (double)m_fStaFreq * m_ax[0];
        m_ay[0]	= (double)(m_sy[0] - m_ey[0]) / (double)(m_fFFTMax - m_fFFTMin);
        m_by[0]	= (double)m_ey[0] - (double)m_fFFTMin * m_ay[0];

        DrawXMemory(canvas, m_memPaint, m_frPaint, m_nFFTStaPos, m_nFFTEndPos, 1);
        DrawYMemory(0, canvas, m_memPaint, m_frPaint, m_fFFTMax, m_fFFTMin, false);
        DrawHart(canvas);

        // Axes and labels are still drawn, but one point cannot form a line.
        if( m_nNoOfFFT < 2 ){
            return;
        }
        CheckFFTPos();
        DrawFFTSub(canvas, m_wavePaint, 0, m_nFFTStaPos, m_nFFTEndPos, m_fFFT, m_nNoOfFFT, m_fFFTSampling, 1.f);
        DrawTitle(canvas);
    }

    /**
     * Draws fft[nStart..nEnd] as one polyline using the scale in slot num. The caller must keep
     * both indexes inside fft. Points are clamped to the plot's top and bottom.
     */
    public void DrawFFTSub
            (Canvas canvas, Paint a_Paint, int num, int nStart, int nEnd, float []fft,int fftNum,float sampling,float a_fDrawAmp)
    {
        //:描画
        int x1	= (int)(m_ax[num] * nStart + m_bx[num]);
        int y1	= (int)((m_ay[num] * (fft[nStart]) * a_fDrawAmp) + m_by[num]);
        if( y1 < m_sy[num] ){
            y1	= m_sy[num];
        }else if( m_ey[num] < y1 ){
            y1	= m_ey[num];
        }

        float a_fTmpFreq;
        int x2, y2;
        for(int i=nStart+1; i<=nEnd; i++){
            a_fTmpFreq	= (float)PointToFreq(i,fftNum,sampling);

            x2	= (int)(m_ax[num] * a_fTmpFreq + m_bx[num]);
            y2	= (int)((m_ay[num] * (fft[i]) * a_fDrawAmp) + m_by[num]);

            if( y2 < m_sy[num] ){
                y2	= m_sy[num];
            }else if( m_ey[num] < y2 ){
                y2	= m_ey[num];
            }

            canvas.drawLine(x1,y1,x2,y2,a_Paint);
            x1 = x2;
            y1 = y2;
        }
    }

    /**
     * Keeps the shown range inside the array and at least 10 bins wide. For example, start 3 and
     * end 6 become -2 and 11, then 0 and 11. Widening happens once and before clamping, so with
     * fewer than 11 bins the range ends up narrower. When m_nNoOfFFT is 0, the end becomes -1.
     */
    public void CheckFFTPos()
    {
        if( m_nFFTEndPos < m_nFFTStaPos ) {
            //:逆転しないようにするため
            int i = m_nFFTEndPos;
            m_nFFTEndPos = m_nFFTStaPos;
            m_nFFTStaPos = i;
        }
        if( (m_nFFTEndPos - m_nFFTStaPos) < 10 ){
            //:狭すぎないように
            m_nFFTStaPos -= 5;
            m_nFFTEndPos += 5;
        }
        if( m_nFFTStaPos < 0 ){
            //:マイナスだと配列外
            m_nFFTStaPos = 0;
        }
        if( m_nNoOfFFT <= m_nFFTEndPos ){
            //:配列範囲外
            m_nFFTEndPos = m_nNoOfFFT - 1;
        }
    }
}
