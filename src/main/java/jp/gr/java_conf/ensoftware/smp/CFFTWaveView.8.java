package jp.gr.java_conf.ensoftware.smp;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.ToneGenerator;
import android.view.SurfaceHolder;
import java.util.Calendar;

class CFFTWaveView {

    int m_nWidth;
    int m_nHeight;
    int m_Text_ey;
    MainActivity m_ma;
    int m_nMeasMode;
    int m_nSamplingRate;
    Paint m_wavePaint;
    Paint m_Diff2Paint;
    Paint m_winPaint;
    Paint m_frPaint;
    Paint m_Text;
    Paint m_AgePaint;
    Paint m_memPaint;
    Paint m_bkPaint;
    Paint m_MarkerPaint;
    Paint[] m_CalcPaint;
    ToneGenerator m_toneGenerator;
    int m_nLastPos2;
    int m_nCharSize;
    int m_nCharSize2;
    int m_nNoOfData;
    int[] m_nNoOfPeak;
    int[][] m_nChPeakPos;
    int[][] m_nPeakCount;
    float[][] m_fDelayTimeArray;
    float[][] m_fDelayTimeArrayH;
    float[][] m_fAPWVArrayH;
    float[][] m_fSNRArrayH;
    float[] m_fEnve_H;			//	Envelop レベル
    float[] m_fEnveSNR_H;		//	Envelop SNR
    float[] m_fLF_H;	//	LF
    float[] m_fHF_H;	//	HF
    float[] m_fLF_HF_H;		//	LF/HF
    float[] m_fAgeH;	//	LCE
    float[] m_fPulseRateH;	//	PulseRate
    float[] m_fB_AH;			//	B/A
    float[] m_fC_AH;			//	C/A
    float[] m_fD_AH;			//	D/A
    float[] m_fE_AH;			//	E/A
    float[] m_fD_BH;			//	D/B
    float[] m_fAIH;			//	AI
    float[] m_fRawAmp_H;		//	Wave Amplitude
    float[] m_fBR_H;			//	BR
    float[] m_fPW50_H;			//	PW50アドバンス
    float[] m_fRAI75_H;			//	ＲＡＩ２５・７５
    float[] m_fRAI_H;			//	ＲＡＩ

    float[] m_fLLE_H;			//	ＬＬＥ
    float[] m_fNewAB_H;			//	New AB
    float[] m_fTonus_H;			//  Tonus

    public int m_nTabIndex;
    public int m_nTouchWidth;
    int[] m_nTCWidth;


    MarkerData[] m_Marker;
    int m_nNoOfMarker;

    int m_nDspWave;

    double[] m_ax;
    double[] m_bx;
    double[] m_ay;
    double[] m_by;
    int[] m_sx;		//	画面表示内容パラメータ
    int[] m_ex;
    int[] m_sy;
    int[] m_ey;

    boolean[] m_bGraphCheck2;

    float[] m_fDataTime;		//	表示時間軸のデータ(ｓｅｃ)
    float[][] m_fRawData;		//	生データ　２統合
    float[][] m_fDiffData1;		//	微分データ １
    float[][] m_fDiffData2;		//	微分データ ２
    float m_fDspRawData;
    float m_fDspRawStart;		//	表示開始時間
    float m_fDspRawEnd;			//	表示終了時間
    long[] m_lTimeH;		//	時刻関係のｈ
    int m_nNoOfRec;
    int m_nCursolPos;
    long m_nPrevDspTime;
    long m_nPrevWarnTime;

    boolean m_bBeepFlg;
    boolean m_bDrawFlg;
    boolean m_bFlashFlg;
    boolean m_bLumberFlg;
    boolean m_bOldReverseFlg;
    boolean m_bOverFlg;
    boolean m_bPulseLessAlarmFlg2;
    boolean m_bReverseFlg;

    float m_zex1;
    float m_zex2;
    float m_zey1;
    float m_zey2;
    float m_zsx1;
    float m_zsx2;
    float m_zsy1;
    float m_zsy2;

    private void DrawPeakInfo(Canvas dc) {

        int		h, i, p, c, x, y;
        Paint	DrawPaint;
        int		py = m_ey[0] - 5;
        float[][]	fRawData;

        if(m_nDspWave == 0)
            fRawData = m_fRawData;
        else if(m_nDspWave == 1)
            fRawData = m_fDiffData1;
        else if(m_nDspWave == 2)
            fRawData = m_fDiffData2;
        else
            return;

        // Visible sample index range; peaks outside it are not drawn.
        int		nStartIndex = TimeToWavePos( m_fDspRawStart );
        int		nEndIndex = TimeToWavePos( m_fDspRawEnd );

        if( 1 < m_ma.m_nComKind && m_ma.m_nComKind < 4 && m_bLumberFlg ) {
            for(c=0;c<2;c++) {		//	Ch(0:1
                if( c == 0 ) {
                    DrawPaint = m_wavePaint;
                }
                else {
                    DrawPaint = m_Diff2Paint;
                    py = m_sy[0] + ( m_nCharSize2 * 2 );
                }
                for(p=0;p<m_nNoOfPeak[c];p++) {
                    i = m_nPeakCount[c][p];	//	インデックス
                    if( i < nStartIndex ) continue;
                    // Peak indexes must ascend, because the first one past the visible end stops
                    // the loop.
                    if( nEndIndex < i ) break;

                    double	fVal = (double)fRawData[c][i];	//	データ
                    double	fTime = (double)m_fDataTime[i];	//	時間

                    //	表示位置へ変換
                    y = (int)( m_ay[0] * fVal + m_by[0] + 0.5 );
                    x = (int)( m_ax[0] * fTime + m_bx[0] + 0.5 );

                    //	表示の制限時の処理
                    if( y < m_sy[0] )		y = m_sy[0];		//	上に制限
                    else if( m_ey[0] < y )	y = m_ey[0];		//	下に制限
                    dc.drawLine( x, py - m_nCharSize, x, y, DrawPaint );

                }
            }
        }
        else {
            // Each p is a pair of peaks: index i in channel 0 and h in channel 1. A pair is
            // skipped if i is before the window, and the loop stops once h is past it.
            for(p=0;p<m_nNoOfData;p++) {
                i = m_nChPeakPos[0][p];
                h = m_nChPeakPos[1][p];
                if( i < nStartIndex ) continue;
                if( nEndIndex < h ) break;

                double	ftime1;
                double	ftime2;
                ftime1 = (double)m_fDataTime[ i ];		//	時間
                ftime2 = (double)m_fDataTime[ h ];		//	時間
                double	fVd = (double)fRawData[ 0 ][ i ];
                double	fVa = (double)fRawData[ 1 ][ h ];

                //	表示位置へ変換
                int		y1;
                y1 = (int)( m_ay[0] * fVd + m_by[0] + 0.5 );
                x = (int)( m_ax[0] * ftime1 + m_bx[0] + 0.5 );


                if( y1 < m_sy[0] )		y1 = m_sy[0];
                else if( m_ey[0] < y1 )	y1 = m_ey[0];

                dc.drawLine( x, py - m_nCharSize, x, y1, m_wavePaint );
                //	遅延時間の表示
                dc.drawText( String.format("%.1f",m_fDelayTimeArray[3][p]*1000f), x, py, m_Text);


                int		y2;
                y2 = (int)( m_ay[0] * fVa + m_by[0] + 0.5 );
                x = (int)( m_ax[0] * ftime2 + m_bx[0] + 0.5 );
                if( y2 < m_sy[0] )		y2 = m_sy[0];
                else if( m_ey[0] < y2 )	y2 = m_ey[0];
                dc.drawLine( x, py - m_nCharSize, x, y2, m_Diff2Paint );
            }
        }

    }

    /**
     * Coarse-to-fine search over m_fDataTime, which must ascend over [0, m_nLastPos2). It returns
     * the first index whose time exceeds ftime, m_nLastPos2 - 1 if none does, and 0 when there is
     * no data. With 1000 samples it scans in steps of 100, then 10, then 1.
     */
    int TimeToWavePos(float ftime) {
        int		i;
        int		step = m_nLastPos2 / 10;
        int		i2 = 0, step2;

        if( m_nLastPos2 < 1 )	return(0);

        while(true) {
            if( step < 1 )		step = 1;
            if( i2 < 0 )		i2 = 0;
            for(i=i2;i<m_nLastPos2;) {
                if(ftime < m_fDataTime[i])	{
                    if( step == 1 ) {
                        return(i);
                    }
                    step2 = step;
                    step = step / 10;
                    // Back up one coarse step so the finer pass starts before the crossing; a
                    // negative start is clamped to 0 at the top of the loop.
                    i2 = i - step2;
                    break;
                }
                else {
                    i += step;		//	Step By Step
                }
            }
            if( m_nLastPos2 <= i ) {
                if( step == 1 )	return( m_nLastPos2 - 1 );
                step2 = step;
                step = step / 10;
                // The scan ran off the end without a crossing, so the last coarse step is
                // rescanned with a step ten times finer.
                i2 = m_nLastPos2 - 1 - step2;
            }
        }
    }

    public void DrawMarker(Canvas dc) {

        int		i;
        int		nPx;
        int		nEx = 0;	//	前のマークの右端
        int		nLevel = 1;

        for(i=0;i<m_nNoOfMarker;i++) {
            // Sample number / sampling rate gives seconds, then the axis coefficients give pixels.
            // Only markers strictly inside the plot are drawn or affect stacking.
            nPx = (int)( m_ax[0] * ((double)m_Marker[i].nNo / (double)m_nSamplingRate) + m_bx[0] + 0.5 );
            if( (m_sx[0] < nPx) && (nPx < m_ex[0]) ) {				//	画面内にある時だけ表示
                int		nPy = m_ey[0] - nLevel * m_nCharSize;
                // A label that starts right of the previous label's estimated end drops back to
                // the bottom row. Otherwise it stacks one character height higher.
                if( nEx < nPx ) {
                    nPy = m_ey[0] - m_nCharSize;
                    nLevel = 1;
                }
                nPy = nPy - m_nCharSize / 2;
                dc.drawText(m_Marker[i].Comment, nPx + m_nCharSize / 2, nPy, m_MarkerPaint);
                // Estimated right end, one m_nCharSize per character. With size 20, "AB" at x=100
                // ends at 140, so a marker at 130 goes one row up.
                nEx = nPx + ( m_nCharSize * m_Marker[i].Comment.length() );
                nLevel++;
            }
        }
    }

    public void RunObj(SurfaceHolder holder) {

        float	fNewStart = 0.0f;
        try {
            //	新しい開始時刻の計算
            fNewStart = m_fDataTime[ m_nLastPos2 - 1 ];	//	時刻のエンド時刻を算出
        }
        catch( Exception ee ) {
            fNewStart = 0;
        }
        // The window shows the last m_fDspRawData seconds, ending at the newest sample.
        m_fDspRawStart = fNewStart - m_fDspRawData;
        m_fDspRawEnd = fNewStart;

        long	nCurTime = System.currentTimeMillis();
        long	nTimeDiff = nCurTime - m_nPrevDspTime;
        // m_nPrevDspTime only advances in the once-a-second block below, so any call more than 100
        // ms after it redraws.
        if( 100 < nTimeDiff ) {	//	ミリ秒単位
            Canvas	Dc = holder.lockCanvas();
            if( Dc != null ) {

                try {
                    DrawObj( Dc );
                }
                catch( Exception ee ) {}
                // The surface is posted even when DrawObj throws, because the exception is
                // swallowed; every canvas from lockCanvas is released.
                holder.unlockCanvasAndPost( Dc );
            }

            if( 1000 < nTimeDiff ) {	//	1000ms 毎

                m_nPrevDspTime = nCurTime;

                if( m_nMeasMode == 3 && m_bFlashFlg && (m_bOverFlg || m_bPulseLessAlarmFlg2) && m_nTabIndex==5 ) {	//	ｴﾗｰの時点滅する
                    // Toggled once per second to make the screen flash. The paints below change
                    // only when the flag differs from the last second.
                    m_bReverseFlg = !m_bReverseFlg;
                }
                else {	//	正常に戻ったので画面の色を元に戻す
                    m_bReverseFlg = false;
                }
                if( m_bReverseFlg != m_bOldReverseFlg ) {
                    if( !m_bReverseFlg ) {
                        SetNormalCorlor();
                    }
                    else {
                        m_memPaint.setColor( 0xffffffff );
                        m_frPaint.setColor( 0xffffffff );
                        m_winPaint.setColor( 0xff000000 );
                        m_Text.setColor( 0xffffffff );
                        m_AgePaint.setColor( 0xff0000ff );
                        m_bkPaint.setColor( 0xff000000 );
                    }
                }
                m_bOldReverseFlg = m_bReverseFlg;
            }
        }

        //	ERO の閾値警報音の処理
        if( 1000 < (nCurTime - m_nPrevWarnTime) ) {	//	1000ms 毎
            if( m_nMeasMode == 3 && (m_bOverFlg || m_bPulseLessAlarmFlg2) && m_bBeepFlg && m_nTabIndex==5 ) {	//	閾値オーバーで警報音が設定の時は鳴らす
                m_toneGenerator.startTone( 97 );
            }
            // Advanced whether or not a tone plays, so the beep sounds at most once per second.
            m_nPrevWarnTime = nCurTime;
        }
    }

    public void SetNormalCorlor() {

        m_memPaint.setColor( 0xff000000 );
        m_frPaint.setColor( 0xff000000 );
        m_winPaint.setColor( 0xffffffff );
        m_Text.setColor( 0xff000000 );
        m_AgePaint.setColor( 0xffffff00 );
        m_bkPaint.setColor( 0xffFFFFFF );
    }

    public void DrawZPos(Canvas dc) {
        //	各ズーム位置に×印を表示する

        dc.drawLine( m_zsx1 - 5, m_zsy1 - 5, m_zsx1 + 5, m_zsy1 + 5, m_wavePaint );
        dc.drawLine( m_zsx1 - 5, m_zsy1 + 5, m_zsx1 + 5, m_zsy1 - 5, m_wavePaint );
        dc.drawLine( m_zex1 - 5, m_zey1 - 5, m_zex1 + 5, m_zey1 + 5, m_wavePaint );
        dc.drawLine( m_zex1 - 5, m_zey1 + 5, m_zex1 + 5, m_zey1 - 5, m_wavePaint );
        dc.drawLine( m_zsx2 - 5, m_zsy2 - 5, m_zsx2 + 5, m_zsy2 + 5, m_wavePaint );
        dc.drawLine( m_zsx2 - 5, m_zsy2 + 5, m_zsx2 + 5, m_zsy2 - 5, m_wavePaint );
        dc.drawLine( m_zex2 - 5, m_zey2 - 5, m_zex2 + 5, m_zey2 + 5, m_wavePaint );
        dc.drawLine( m_zex2 - 5, m_zey2 + 5, m_zex2 + 5, m_zey2 - 5, m_wavePaint );

    }


    public float OffsetCorrect(int no, float[] data, boolean flg) {
        int		i;
        float	sum = 0f;
        float	avr;
        // An empty count returns 0 and leaves data untouched.
        if( no == 0 )	return(0f);

        for(i=0;i<no;i++) {
            sum += data[i];
        }
        // Mean of the first no values; {1,2,3} gives 2 and, with flg set, becomes {-1,0,1} in
        // place.
        avr = sum / (float) no;
        if(flg) {
            for(i=0;i<no;i++) {
                data[i] -= avr;
            }
        }
        return(avr);
    }

    public void ViewChanged(int w, int h) {
        // The touch tolerance is 1/20 of the width, e.g. 54 px for 1080.
        m_nTouchWidth = w / 20;
        m_nWidth = w;
        m_nHeight = h;

        m_bDrawFlg = true;

    }


    /**
     * idx is the column order used by GetTCItemString, not the ChangeTCNo number; num is a record
     * index. An unknown idx gives "".
     */
    String GetTCItemValue( int idx, int  num )
    {
        String	sd;
        //	数値文字列作成
        if( idx == 0 )
            sd = String.format(" %d ", (int) ( m_fPulseRateH[ num ] + 0.5) );
        else if( idx == 1 )
            sd = String.format("%.2f", m_fB_AH[ num ] );
        else if( idx == 2 )
            sd = String.format("%.2f", m_fC_AH[ num ] );
        else if( idx == 3 )
            sd = String.format("%.2f", m_fD_AH[ num ] );
        else if( idx == 4 )
            sd = String.format("%.2f", m_fE_AH[ num ] );
        else if( idx == 5 )
            sd = String.format("%.2f", m_fD_BH[ num ] );

        else if( idx == 6 )
            sd = String.format("%.2f", m_fAIH[ num ] );
        else if( idx == 7 )
            sd = String.format("%.1f", m_fAgeH[ num ] );
        else if( idx == 8 ) {
        	sd = String.format("%.1fms", m_fDelayTimeArrayH[ 3][ num ]*1000f );
        }
        else if( idx == 9 )
            sd = String.format("%.1fdB", m_fSNRArrayH[ 3 ][ num ] );
        else if( idx == 10 )
            sd = String.format("%.2fm/s", m_fAPWVArrayH[ 3 ][ num ] );

        else if( idx == 11 )
            sd = String.format("%.0f", m_fEnve_H[ num ] );
        else if( idx == 12 )
            sd = String.format("%.1fdB", m_fEnveSNR_H[ num ] );
        else if( idx == 13 )
            sd = String.format("%.2f", m_fLF_H[ num ] );
        else if( idx == 14 )
            sd = String.format("%.2f", m_fHF_H[ num ] );
        else if( idx == 15 ) {
            sd = String.format("%.2f", m_fLF_HF_H[ num ] );
        }
        else if( idx == 16 )
            sd = String.format("%5.1fms", m_fDelayTimeArrayH[ 2 ][ num ]*1000f);//ｓｅｃをｍｓｅｃに
        else if( idx == 17 )
            sd = String.format("%.1fdB", m_fSNRArrayH[0][num]);
        else if( idx == 18 )
            sd = String.format("%.2fm/s", m_fAPWVArrayH[2][num]);
        else if( idx == 19 )
            sd = String.format("%.1f", m_fRAI_H[num]);
        else if( idx == 20 )
            sd = String.format("%.1f", m_fRAI75_H[num]);
        else if( idx == 21 )
            sd = String.format("%.1f", m_fPW50_H[num]);
        else if( idx == 22 )
            sd = String.format("%.1f", m_fBR_H[num]);
        else if( idx == 23 ) {
            sd = String.format("%6.1f", m_fRawAmp_H[num]);
        }
        else if( idx == 24 ) {
            sd = String.format("%.2f", m_fLLE_H[num]);
        }
        else if( idx == 25 ) {
            sd = String.format("%.2f", m_fNewAB_H[num]);
        }
        else if(idx == 26) {
            sd = String.format("%.2f", m_fTonus_H[num]);
        }
        else
            sd = "";

        return( sd );
    }

    public String GetListString(int n )
    {
        String	s = "";
        int		idx;
        int		len, n1, i2;
        long	t;
        String	s1;
        int		max_item = 16;

        // An out-of-range record gives an empty line.
        if( n < 0 || m_nNoOfRec <= n )	return(s);	//	要求のデータ番号が範囲外
        t = m_lTimeH[n];
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(t);
        int		Sec = mCalendar.get( Calendar.SECOND );
        int		Min = mCalendar.get( Calendar.MINUTE );
        int		Hour = mCalendar.get( Calendar.HOUR_OF_DAY );
        int		Day = mCalendar.get( Calendar.DAY_OF_MONTH );
        // Calendar months start at 0.
        int		Month = mCalendar.get( Calendar.MONTH ) + 1;
        int		Year = mCalendar.get( Calendar.YEAR );

        s1 = String.format("%4d/%02d/%02d　%02d:%02d　", Year, Month, Day, Hour, Min );
        s += s1;

        if( m_ma.m_bLicenseFlg ) {	//	ライセンスがあれば拡張TCを表示
            max_item = 27;
        }

        len = 0;
        i2 = 0;
        // Padding relies on m_nTCWidth from SetTCItemString. That must run first with the same
        // license flag and checks, or the columns misalign.
        for(idx=0;idx<max_item;idx++) {
            int itemno = ChangeTCNo( idx );	//	要求されたイテム番号

            if( i2 < 12 ) {	//	表示項目が12未満の時
                if( m_bGraphCheck2[itemno] ) {		//	チェックが付いている時表示
                    s1 = GetTCItemValue( idx, n );	//	値文字列の取得
                    n1 = s1.length();				//	文字列の長さは？
                    // Width is counted in half-width units and each full-width space adds 2, so an
                    // odd length gets one half-width space.
                    if( ( n1 % 2 ) == 1 ) {		//	文字の長さの数が一文字文足りない時一つ加える
                        s1 += " ";
                        n1++;
                    }
                    len += n1;					//	全長は？
                    // Pads until the running width reaches the header's cumulative column end.
                    for(;len<m_nTCWidth[i2];len+=2) {
                        s1 += "　";				//	タイトルより長さが足りない分漢字の空白で足す
                    }
                    s += s1;
                    i2++;
                }
            }
        }
        return(s);
    }

    /**
     * Builds the header and records each column's cumulative end in half-width units in
     * m_nTCWidth. At most 12 columns are used.
     */
    public String SetTCItemString() {
        int		i, n, z2;
        int		max_item = 16;
        String	s, s1;

        if( m_ma.m_bLicenseFlg ) {	//	ライセンスがあれば拡張TCを表示
            max_item = 27;
        }
        s = "　　　Date　　　Time　";

        n = 0;
        z2 = 0;
        for(i=0;i<max_item;i++) {
            int itemno = ChangeTCNo( i );

            if( n < 12 ) {	//	表示項目が12未満の時
                if( m_bGraphCheck2[itemno] ) {
                    s1 = GetTCItemString( i ) + "　";
                    // The +1 counts the trailing full-width space as two units. A 3-character
                    // label gives 5 and is padded to 11, adding 11 to z2.
                    int	len = s1.length() + 1;		//	ラベル文字列の長さ＋１
                    for(;len<10;len+=2) {
                        s1 += "　";				//	足りない分全角空白（半角二文字分）を加える
                    }
                    z2 += len;
                    m_nTCWidth[n] = z2;
                    s += s1;
                    n++;
                }
            }
        }
        return( s );
    }

    public void DrawValuTC(Canvas dc) {
        dc.drawRect( 0, 0, m_nWidth, m_Text_ey, m_winPaint );
        int		nMaxItemNo = 16;		//	表示項目イテムの数
        int		nEySp = 2 * m_nCharSize2 + m_nCharSize / 2;		//	縦線の長さのオフセット値
        int		nSp = m_nCharSize2 / 2;
        String	s1, s2;
        int		i1;
        int		n, idx;

        // drawText x is then the left edge of each column.
        m_frPaint.setTextAlign( Paint.Align.LEFT );
        m_Text.setTextAlign( Paint.Align.LEFT );

        if( m_ma.m_bLicenseFlg ) {	//	ライセンスがあれば拡張TCを表示
            nMaxItemNo = 27;
        }

        n = 0;
        for(idx=0;idx<nMaxItemNo;idx++) {
            int itemno = ChangeTCNo( idx );
            if( n < 12 ) {	//	表示項目が12未満の時
                if( m_bGraphCheck2[itemno] ) {
                    s1 = GetTCItemString( idx );
                    dc.drawText( s1, nSp, m_nCharSize2, m_Text );	//	項目ラベルの表示
                    s2 = GetTCItemValue( idx, m_nCursolPos );
                    dc.drawText( s2, nSp, m_nCharSize2 + m_nCharSize2, m_Text );	//	項目値の表示
                    // Colour bar under the label, picked by the mapped item number like
                    // m_bGraphCheck2.
                    dc.drawLine( nSp, nEySp, nSp + 2*m_nCharSize2, nEySp, m_CalcPaint[itemno] );
                    i1 = s1.length();
                    int i2 = s2.length();
                    if( i1 < i2 )	i1 = i2;
                    if( i1 % 2 != 0 )	i1++;		//	奇数なら１文字足す
                    // Advance by the longer of label and value, in half characters. A length of 5
                    // rounds to 6 and moves 4 * m_nCharSize2.
                    nSp = nSp +  ( i1/2 + 1 ) * m_nCharSize2;
                    n++;
                }
            }

        }

    }


}
