package jp.gr.java_conf.ensoftware.smp;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Draws the analysis screen: the averaged pulse waveform and its derivative, raw and integral
 * traces, with an optional table, and keeps the buffers the averaging fills.
 */
class CFFTWaveView {
    MainActivity m_ma;
    public HartObj m_HartObj;


    //推定心拍数
    float m_fPulseRateVal_Tab2;

    int m_nNoOfAnalyze;//解析データ数
    float[] m_fAnalyzeWave;//解析波形
    float[] m_fAnalyzeWaveDiff2;
    float[] m_fAnalyzeWaveDiff3;
    float[] m_fAnalyzeWaveRaw;
    float[] m_fAnalyzeWaveInte;
    float m_fWaveMax;
    float m_fWaveMin;

    //解析波形画面表示配列
    float[] m_fDspAnalyzeWave;
    float[] m_fDspAnalyzeWaveDiff2;
    float[] m_fDspAnalyzeWaveDiff3;
    float[] m_fDspAnalyzeWaveRaw;
    float[] m_fDspAnalyzeWaveInte;

    int m_nDspNoOfAnalyze;//表示用配列のデータ数

    float[] m_fAnalyzeSumWave;//加算平均波形
    float[] m_fAnalyzeSumWaveDiff2;
    float[] m_fAnalyzeSumWaveDiff3;
    float[] m_fAnalyzeSumWaveRaw;
    float[] m_fAnalyzeSumWaveInte;
    boolean[] m_bArrhythmiaFlg1;

    int m_nHeight;
    int m_nWidth;


    float[][] m_fDiffData1;
    float[][] m_fDiffData2;

    float[][] m_fDiffData3;
    float[][] m_fRawData;
    float[][] m_fRawIntegral;
    int m_nPulseKind;//取り出すデータの種類
    float m_fArrhythmiaLevel;//アリズムの程度（％）
    int m_nCalcCh;//使用データのチャンネル

    //解析窓枠の座標系変換用
    double[] m_ax;
    double[] m_bx;
    double[] m_ay;
    double[] m_by;

    boolean m_bDspDiff1Flg;//一次微分結果を表示する
    boolean m_bDspDiff2Flg;//二次微分結果を表示する
    boolean m_bDspRawFlg;//生データを表示する
    boolean m_bDspInteFlg;//積分を表示する

    //解析窓枠の座標
    int[] m_sx;
    int[] m_ex;
    int[] m_sy;
    int[] m_ey;

//解析波形画面の描画用
    Paint m_wavePaint;//一次微分波形用
    Paint m_Diff2Paint;//二次微分波形用
    Paint m_RawPaint;//生データ波形用
    Paint m_IntePaint;//積分波形用
    Paint m_winPaint;    //ウィンドウ表示用
    Paint m_frPaint;    //枠・文字表示用
    Paint m_memPaint;    //メモリ表示用
    Paint m_TableTitle;    //表の題名用
    Paint m_bkPaint;    //背景用
    Paint m_CursolPaint;

    int m_nCharSize;
    int m_nCharSize2;
    int m_nMarginAnalyzeWave;//表示用配列の前後に付ける余白のデータ数

    float m_fP1PeakTop;
    float m_fP1Base;
    float m_fP1Pos;
    float m_fP2PeakTop;
    float m_fP2Base;
    float m_fP2Pos;
    float m_fReflectionInte;
    float m_fReflectionPos;


    //周期が許容範囲内なら波形を加算平均用バッファに加える
    public boolean AddSumBuff(int nPosS,int nPosE,float fIdealPeriod,int ncount ) {
        int i, nOrg;
        double x;
        float fPeriod;

        // The period is in samples. A beat whose length differs from the ideal by more than
        // m_fArrhythmiaLevel percent is flagged for beat ncount and left out of the sums. For
        // example, ideal 100 and period 112 is 12%, so it is rejected at level 10.
        fPeriod = ( nPosE - nPosS ) ;
        //理想周期との差が許容範囲を超えたら処理をスキップ
        if( m_fArrhythmiaLevel < Math.abs( fPeriod - fIdealPeriod ) * 100.0f / fIdealPeriod )
        {
            //不整脈フラグを立てる
            m_bArrhythmiaFlg1[ncount]=true;
            return false;
        }

        // This stretches or squeezes the beat onto round(fIdealPeriod) points. With period 120 and
        // ideal 101, x is 1.2 and i=100 reads nPosS+120, which is nPosE. The source arrays must
        // therefore hold index nPosE, and the sum buffers at least round(fIdealPeriod) entries.
        x=(double)fPeriod/( fIdealPeriod-1 );

        //=======================================================
        //次に波形を加算して行く
        for(i=0;i<(int)(fIdealPeriod+0.5f);i++ )
        {
            nOrg=(int)(i*x +nPosS +0.5);

            //波形を加算して行く
            m_fAnalyzeSumWave[i]+=m_fDiffData1[m_nCalcCh][nOrg];
            m_fAnalyzeSumWaveDiff2[i]+=m_fDiffData2[m_nCalcCh][nOrg];
            m_fAnalyzeSumWaveDiff3[i]+=m_fDiffData3[m_nCalcCh][nOrg];
            m_fAnalyzeSumWaveRaw [i]+=m_fRawData [m_nCalcCh][nOrg];
            m_fAnalyzeSumWaveInte [i]+=m_fRawIntegral [m_nCalcCh][nOrg];
        }
        return true;
    }


    //表示用配列に前後の余白を付けて解析波形をコピーする
    public void SetDspAnalyzeArray(int nKind )
    {
        int i,k;
        float[] pArray;
        float[] pArray1;
        // The display array wraps around one period. It gets the last margin+1 samples, then the
        // whole wave, then the first margin samples. For N=100 the margin is 20, giving
        // 21+100+20=141 entries, so each display array must hold N+2*(N/5)+1 values.
        m_nMarginAnalyzeWave=m_nNoOfAnalyze /5;

        if( nKind ==0)
        {
            pArray=m_fAnalyzeWave ;
            pArray1=m_fDspAnalyzeWave ;
        }
        else if( nKind ==1 )
        {
            pArray=m_fAnalyzeWaveDiff2 ;
            pArray1=m_fDspAnalyzeWaveDiff2 ;
        }
        else if( nKind ==2 )
        {
            pArray=m_fAnalyzeWaveRaw ;
            pArray1=m_fDspAnalyzeWaveRaw ;
        }
        else if( nKind ==3 )
        {
            pArray=m_fAnalyzeWaveInte ;
            pArray1=m_fDspAnalyzeWaveInte ;
        }
        else
        {
            pArray=m_fAnalyzeWaveDiff3 ;
            pArray1=m_fDspAnalyzeWaveDiff3 ;
        }

        int j =0;//画面表示用のアレイ
        for( k = m_nNoOfAnalyze-m_nMarginAnalyzeWave-1; k <m_nNoOfAnalyze ; k++ ) {
            pArray1[j]=pArray[k];
            j++;
        }

        for( k = 0; k <m_nNoOfAnalyze ; k++ )
        {
            pArray1[j]=pArray[k];
            j++;
        }

        for( k = 0; k <m_nMarginAnalyzeWave; k++ )
        {
            pArray1[j]=pArray[k];
            j++;
        }

        m_nDspNoOfAnalyze =j;

        //画面表示用に振幅を変更
        if( nKind ==1 )
        {
            for(i=0;i<m_nDspNoOfAnalyze;i++)
                m_fDspAnalyzeWaveDiff2[i]*=2.0f;
        }
        else if( nKind ==2 )//生データ
        {
            for(i=0;i<m_nDspNoOfAnalyze;i++)
                m_fDspAnalyzeWaveRaw[i]*=0.1f;
        }
        else if( nKind ==3 )
        {
            for(i=0;i<m_nDspNoOfAnalyze;i++)
                m_fDspAnalyzeWaveInte[i]*=4.0f;
        }
        else if( nKind ==4 )//三次微分
        {
            for(i=0;i<m_nDspNoOfAnalyze;i++)
                m_fDspAnalyzeWaveDiff3[i]*=20.0f;
        }

    }

    //解析波形画面を描画する
    public void DrawAnalyze(Canvas canvas,int nW1,int nH1) {
        int i, k, nMax = 0, nx1, ny1 ,nMaxObjectNumber=0;
        int nMaxXPosWave ;
        int nLandKind;
        float y1;
        String str;

        m_sx[1]=m_ex[1]=m_sy[1]=m_ey[1];

        m_nWidth =nW1;
        m_nHeight =nH1;

        nLandKind =0;//0:1画面、１：横方向に２分割、２：縦方向に２分割
        // The table layout is used only when the license flag is set: split side by side on a
        // landscape screen, stacked on a portrait one.
        if (m_ma.m_bLicenseFlg) {
            if (m_nHeight < m_nWidth)
                nLandKind = 1;
            else
                nLandKind = 2;
        }

        m_sx[0]=4*m_nCharSize;

        if( nLandKind ==0 )
            m_sy[0] = 2 * m_nCharSize2 + (int) (m_nCharSize * 0.5);
        else
            m_sy[0] = (int) (m_nCharSize * 0.5);

        if (nLandKind ==1 )
        {
            nMaxXPosWave = (int)(m_nWidth *0.55f);
        }
        else
        {
            nMaxXPosWave = m_nWidth;
        }
        m_ex[0] = nMaxXPosWave-2*m_nCharSize;

        if( nLandKind ==2 )
            m_ey[0]= m_nHeight /2-(int)(m_nCharSize*2.2);
        else
            m_ey[0]= m_nHeight -(int)(m_nCharSize*2.2);

        //表の描画範囲
        int nStartXProfile=0,nStartYProfile2=0,nEndXProfile,nEndYProfile;

        if (nLandKind ==1)
        {
            nStartXProfile =nMaxXPosWave ;
            nStartYProfile2 =m_sy[0];
            nEndXProfile =m_nWidth ;
            nEndYProfile =m_ey[0];
        }
        else if( nLandKind ==2)
        {
            nStartYProfile2 =m_nHeight /2;
            nStartXProfile =m_sx[0];
            nEndXProfile =m_ex[0] ;
            nEndYProfile =m_nHeight ;
        }
        else
        {
            nEndXProfile =m_nWidth ;
            nEndYProfile =m_nHeight ;
        }

        canvas.drawRect(0, 0, m_nWidth, m_nHeight , m_winPaint);

        // In the split layouts only the first m_nNoOfAnalyze entries of the padded display arrays
        // are scanned and drawn.
        nMax =m_nNoOfAnalyze ;
        //解析後ウィンドウ枠を描く

        if( nLandKind ==0 ) {
            DrawValu(canvas);
            nMax =m_nDspNoOfAnalyze ;
        }

        canvas.drawRect(m_sx[0], m_sy[0], m_ex[0], m_ey[0], m_bkPaint);//背景

        if( nLandKind ==0 ) //解析画面の外枠を　描く
        {
            canvas.drawLine(m_sx[0], m_sy[0], m_ex[0], m_sy[0], m_frPaint);
            canvas.drawLine(m_ex[0], m_ey[0], m_sx[0], m_ey[0], m_frPaint);
            canvas.drawLine(m_ex[0], m_sy[0], m_ex[0], m_ey[0], m_frPaint);
            canvas.drawLine(m_sx[0], m_ey[0], m_sx[0], m_sy[0], m_frPaint);
        }
        else
        {
            canvas.drawLine(m_sx[0], m_sy[0], m_ex[0], m_sy[0], m_TableTitle);
            canvas.drawLine(m_ex[0], m_ey[0], m_sx[0], m_ey[0], m_TableTitle);
            canvas.drawLine(m_ex[0], m_sy[0], m_ex[0], m_ey[0], m_TableTitle);
            canvas.drawLine(m_sx[0], m_ey[0], m_sx[0], m_sy[0], m_TableTitle);
        }

        int cntY = (m_sy[0] + m_ey[0]) / 2;
        float rotate = 270.0f, nCenterX = 0;
        // The rotation turns the canvas so the axis label runs vertically. The rotate(90) after
        // the text brings the total back to 360; keep the two paired.
        canvas.rotate(rotate, nCenterX, cntY);

        m_frPaint.setTextAlign(Paint.Align.CENTER);

        //縦軸のラベル
        canvas.drawText("Relative amplitude(a.u.)", nCenterX, cntY + m_nCharSize, m_frPaint);
        canvas.rotate(90, nCenterX, cntY);//戻す

        m_frPaint.setTextAlign(Paint.Align.LEFT);

        //表示する波形の最大値・最小値
        float fDataMaxY = -10000;
        float fDataMinY = 10000;

        if( 1 < nMax ) {
            if( 1 < nMax ) {
                for (i = 0; i < nMax; i++) {
                    if (m_bDspDiff1Flg) {
                        y1 = m_fDspAnalyzeWave[i];
                        if (fDataMaxY < y1)
                            fDataMaxY = y1;
                        if (y1 < fDataMinY)
                            fDataMinY = y1;
                    }

                    if (m_bDspDiff2Flg) {
                        y1 = m_fDspAnalyzeWaveDiff2[i];
                        if (fDataMaxY < y1)
                            fDataMaxY = y1;
                        if (y1 < fDataMinY)
                            fDataMinY = y1;
                    }

                    if (m_bDspRawFlg)//生データ
                    {
                        y1 = m_fDspAnalyzeWaveRaw[i];
                        if (fDataMaxY < y1)
                            fDataMaxY = y1;
                        if (y1 < fDataMinY)
                            fDataMinY = y1;
                    }

                    if (m_bDspInteFlg) {
                        y1 = m_fDspAnalyzeWaveInte[i];
                        if (fDataMaxY < y1)
                            fDataMaxY = y1;
                        if (y1 < fDataMinY)
                            fDataMinY = y1;
                    }
                }
            }

            // This pads the range by 10% on each side. For example, min -2 and max 8 become -3 and
            // 9.
            float fMergin = (fDataMaxY - fDataMinY) / 10.0f;

            if (0 < fMergin) {
                fDataMaxY += fMergin;
                fDataMinY -= fMergin;
            }
        }

        if( fDataMaxY ==-10000 && fDataMinY==10000 )
        {
            fDataMaxY =m_fWaveMax ;
            fDataMinY =m_fWaveMin ;
        }

        // A flat range would make the y scale divide by zero, so it is widened by 1 each way.
        if (fDataMaxY == fDataMinY) {
            fDataMaxY += 1.0f;
            fDataMinY -= 1.0f;
        }
        // Screen y grows downward, so m_ay is negative. fDataMinY maps to m_ey[0] and fDataMaxY to
        // m_sy[0].
        m_ay[0] = (double) (m_sy[0] - m_ey[0]) / (double) (fDataMaxY - fDataMinY);
        m_by[0] = m_ey[0] - (double) fDataMinY * m_ay[0];

        // The x span is nMax-1 so the last sample lands on m_ex[0]. With no data, a span of 200 is
        // used just to draw the axis.
        if (nMax != 0)
            nMaxObjectNumber = nMax - 1;
        else
            nMaxObjectNumber = 200;

        int nMinObjectNumber=0;
        m_ax[0] = (double)(m_ex[0] -m_sx[0] )/(double)( nMaxObjectNumber-nMinObjectNumber);
        m_bx[0] = m_sx[0] - nMinObjectNumber * m_ax[0];

        //横軸を描く
DrawXMemory( canvas,m_memPaint,m_frPaint,nCenterX,nMaxObjectNumber,2);
        //縦軸を描く
		DrawYMemory(0,canvas,m_memPaint,m_frPaint,fDataMaxY ,fDataMinY ,false);


        //波形描画
        if (m_nNoOfAnalyze != 0 ) {
            if( m_bDspDiff1Flg )
                DrawGraphSub2(canvas,m_wavePaint,0,            0, nMaxObjectNumber, m_fDspAnalyzeWave );
            if( m_bDspDiff2Flg )
                DrawGraphSub2(canvas,m_Diff2Paint,0,      0, nMaxObjectNumber, m_fDspAnalyzeWaveDiff2 );
            if( m_bDspRawFlg )
                DrawGraphSub2(canvas,m_RawPaint,0,      0, nMaxObjectNumber, m_fDspAnalyzeWaveRaw );
            if( m_bDspInteFlg )
            {
                DrawGraphSub2(canvas,m_IntePaint,0,      0, nMaxObjectNumber, m_fDspAnalyzeWaveInte );

                // The P1 and P2 cursors use the same sample-index and amplitude transforms as the
                // traces. They appear only with the license flag and pulse kind 1.
                if (m_ma.m_bLicenseFlg && (m_nPulseKind == 1))
                {
                    //P1
                    float x,y;
                    int xw,ytop,yBottom;

                    x  = m_fP1Pos ;
                    xw=(int)(x*m_ax[0]+m_bx[0]);

                    y  =m_fP1PeakTop;
                    ytop=(int)(y*m_ay [0]+m_by [0]);
                    y  =m_fP1Base;
                    yBottom=(int)(y*m_ay [0]+m_by [0]);

                    canvas.drawLine(xw,ytop,xw,            yBottom      , m_CursolPaint);

                    //P2
                    x  = m_fP2Pos ;
                    xw=(int)(x*m_ax[0]+m_bx[0]);

                    y  =m_fP2PeakTop;
                    ytop=(int)(y*m_ay [0]+m_by [0]);
                    y  =m_fP2Base;
                    yBottom=(int)(y*m_ay [0]+m_by [0]);

                    canvas.drawLine(xw,ytop,xw,            yBottom      , m_CursolPaint);

                    // A reflection position of zero or less means none was found, so no star is
                    // drawn.
                    if( 0 < m_fReflectionPos )
                    {
                        xw  =  (int)(m_fReflectionPos *m_ax [0]+m_bx[0]);
                        ytop=(int)(m_fReflectionInte *m_ay [0]+m_by [0]);

                        //反射波の位置に印を描く
                        canvas.drawText("★",(xw-m_nCharSize/2),ytop+m_nCharSize/3.0f,m_CursolPaint);
                    }
                }
            }

            DrawABCDEPeak(canvas);
        }

        // The pulse rate is rounded to the nearest whole beat, so 72.5 shows as 73.
        str  = String.format("%d", (int) (m_fPulseRateVal_Tab2 + 0.5));
        //心拍数をハートで描く
        if (nLandKind !=0) {//表を描く
            DrawTable(canvas, nStartXProfile, nStartYProfile2, nEndXProfile, nEndYProfile);

            // The heart size is 75% of a fifth of the larger window side. The division by 5 is an
            // integer division: width 503 gives 100*0.75=75.
            k = (int) ((m_ex[0] - m_sx[0]) / 5 * 0.75);
            k = Math.max(k, (int) ((m_ey[0] - m_sy[0]) / 5 * 0.75));

            ny1 = m_sy[0] + (int) (k * 0.2f);
            nx1 = m_ex[0]-(int)(k*1.2f);
        } else {
            // On a single screen the heart is a tenth of the longer screen side, placed in the top
            // right corner.
            if( m_nHeight <m_nWidth )
            {
                k = m_nWidth  /10;
            }
            else
            {
                k = m_nHeight /10;
            }

            nx1 = m_nWidth - k;
            ny1 = 0;

            //RAI値を描画
                DrawRAIValue( canvas,false, m_ex[0]-k, m_sy[0]);
        }

        m_HartObj.DrawHart(canvas,nx1,ny1,k,k, str );

        str=m_ma.getString(R.string.average_pulse);

        m_frPaint.setTextAlign(Paint.Align.RIGHT);

        nx1 = m_ex[0]- m_nCharSize ;
        ny1 = m_ey[0]- (int)(m_nCharSize*1.5);
        canvas.drawText(str, nx1, ny1, m_frPaint);

        if( ! m_ma.m_bHideBarFlg) {
            // m_frPaint is shared with the frame and labels, so its colour goes back to black and
            // its alignment back to LEFT afterwards.
            m_frPaint.setColor(Color.rgb(0,128,0));
            str=m_ma.getString(R.string.drag_green_line);

            nx1 = m_ex[0]- m_nCharSize ;
            ny1 = m_ey[0]- (int)(m_nCharSize*0.5);
            canvas.drawText(str, nx1, ny1, m_frPaint);

            m_frPaint.setColor(Color.BLACK);
        }

        m_frPaint.setTextAlign(Paint.Align.LEFT);
    }

}
