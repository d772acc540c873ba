package jp.gr.java_conf.ensoftware.smp;
import java.util.Calendar;

/*
*  波形表示クラス
*/
class CFFTWaveView {

    public	int				m_nTouchWidth;
    public	int				m_nTabIndex;
    float			m_zex1,	m_zex2,	m_zsx1,	m_zsx2,	m_zey1,	m_zey2,	m_zsy1,	m_zsy2, m_fDspRawData,
                            m_fDspRawEnd, m_fDspRawStart, m_fDspRawEnd2, m_fDspRawStart2;
    int[]			m_sx, m_ex, m_sy, m_ey;
    /**
     * Per area, pixel = m_ax * value + m_bx.
     */
    double[]		m_ax, m_bx;
    int 			m_nKind, m_nMemSwitch, m_nNoOfFFT, m_nFFTStaPos, m_nFFTEndPos, m_nLastPos2,
                            m_nCalcDataRange;
    long 			m_lHisSta, m_lHisEnd;
    float[]			m_fDataTime;
    boolean			m_bZoomFlg, m_bDrawFlg, m_bSpecFlg, m_bDspWaveFlg;
    MainActivity	m_ma;

    /**
     * sXfont needs at least three slots: year, month/day, hour:minute. Returns the snapped time.
     */
    public long GetDayString(long time, long hissta, long hisend,  String[] sXfont)
    {
        Calendar cal = Calendar.getInstance() ;
        cal.setTimeInMillis(time) ;

        int   nSec,nMinute, nHour, nDay, nMonth, nYear;
        nSec	= cal.get(Calendar.SECOND) ;
        nMinute	= cal.get(Calendar.MINUTE) ;
        nHour	= cal.get(Calendar.HOUR_OF_DAY) ;
        nDay	= cal.get(Calendar.DATE) ;
        nMonth	= cal.get(Calendar.MONTH) + 1;
        nYear	= cal.get(Calendar.YEAR) ;

        // 604800000 ms is seven days. A wider history span snaps to midnight and shows 0:00;
        // otherwise seconds are cleared unless already 0.
        if((long)(604800000.0) < hisend - hissta){
            cal.set(nYear, nMonth-1, nDay, 0, 0, 0);
            time	= cal.getTimeInMillis();
            nHour	= 0;
            nMinute	= 0;
        }else if(nSec == 0) {
        }else{
            nSec = 0;
            cal.set(nYear, nMonth-1, nDay, nHour, nMinute, nSec);
            time	= cal.getTimeInMillis();
        }

        sXfont[0] = String.format("%d", nYear);
        sXfont[1] = String.format("%02d/%02d", nMonth, nDay);
        sXfont[2] = String.format("%d:%02d", nHour, nMinute);
        return time;
    }

    void GetMemoryStepTime(double min, double max, double[] step, double[] st, boolean y, double y1)
    {
        double			min1, max1, tmax1, delta, sub;
        double[]		sx;
        // Inputs beyond ±1e16 return at once, leaving step and st untouched.
        if((min < -1e16) ||(1e16 < min)||(max < -1e16)||(1e16 < max )){
            return;
        }

        if(min < max) {
            min1	= min;
            max1	= max;
        }else{
            min1	= max;
            max1	= min;
        }

        delta 	= max1 - min1;

        if( delta == 0 ){
            step[0] = 1;
            st[0]	= min1;
            return;
        }

        sx		= new double[1];

        int		p1 = 10;
        int		p2 = 60;
        int		m1 = 0;

        // Below 1 the span scales by 10 and above 60 by 60, with m1 capped at about ±10. Example:
        // 7200 becomes 2 with m1=2, giving step 0.5*3600 = 1800.
        while( delta < 1){
            delta *= p1;
            m1--;
            if(m1 < -p1){
                delta = p1;
                break;
            }
        }

        // time steps are counted in units of 60
        while( p2 < delta){
            delta = delta / p2;
            m1++;
            if(m1 > p1){
                delta	= p1;
                break;
            }
        }

        if(delta < 2){
            sx[0] = 0.2;
        }else if ( delta < 6){
            sx[0]	= 0.5;
        }else if ( delta < 13){
            sx[0]	= 1;
        }else if (delta < 33){
            sx[0]	= 5;
        }else{
            sx[0]	= 10;
        }


        tmax1 		= max1;

        if(y == true){
            sx[0] /= 2;
        }

        step[0] = sx[0] * Math.pow(p2, m1);
        sub		= step[0];
        st[0]		= 0;

        // y1 is a grid origin walked by whole steps. st gets the first grid value at or above
        // min1; if the walk cannot reach it, st stays 0.
        if(min1 < 0){
            while(true){
                if(min1 - sub <= y1){
                    if(y1 < min1){
                        st[0] = y1 + sub;
                        break;
                    }
                    y1		-= sub;
                }else{
                    break;
                }
            }
        }else{
            while(true){
                if( y1 < tmax1){
                    if(min1 <= y1){
                        st[0] = y1;
                        break;
                    }
                    y1 += sub;
                }else{
                    break;
                }
            }
        }
        step[0] = sub;
    }

    /**
     * Same search as GetMemoryStepTime, but base 10 with steps 0.2, 0.5, 1, 2 and a ±1e10 limit.
     * Example: span 37 gives 3.7 with m1=1, so step 5.
     */
    void GetMemoryStep1(double min, double max, double[] step, double[] st, boolean y, double y1)
    {
        double			min1, max1, delta, sub;
        double[]		sx;
        if((min < -1e10) ||(1e10 < min)||(max < -1e10)||(1e10 < max )){
            return;
        }

        if(min < max) {
            min1	= min;
            max1	= max;
        }else{
            min1	= max;
            max1	= min;
        }

        delta 	= max1 - min1;

        if( delta == 0 ){
            step[0] = 1;
            st[0]	= min1;
            return;
        }

        sx		= new double[1];

        int		p1 = 10;
        int		m1 = 0;
        double	m2 = 5e-1;

        while( delta < 1){
            delta *= p1;
            m1--;
            if(m1 < -p1){
                delta = p1;
                break;
            }
        }

        while( p1 < delta){
            delta = delta / p1;
            m1++;
            if(m1 > p1){
                delta	= p1;
                break;
            }
        }

        if(delta < 1.9){
            sx[0] = 2e-1;
        }else if ( delta < 3.9){
            sx[0]	= m2;
        }else if ( delta < 6.9){
            sx[0]	= 1;
        }else{
            sx[0]	= 2;
        }

        step[0] = sx[0]* Math.pow(p1, m1);
        sub		= step[0];
        st[0]		= 0;

        if(min1 < 0){
            while(true){
                if(min1 - sub <= y1){
                    if(y1 < min1){
                        st[0] = y1 + sub;
                        break;
                    }
                    y1		-= sub;
                }else{
                    break;
                }
            }
        }else{
            while(true){
                if( y1 < max1){
                    if(min1 <= y1){
                        st[0] = y1;
                        break;
                    }
                    y1 += sub;
                }else{
                    break;
                }
            }
        }
        step[0] = sub;
    }

    /**
     * Values are truncated, not rounded, to one digit of their own decade. Example: 0.0347 gives
     * "0.03"; 4567 gives 4000 and "4K".
     */
    double MakeMemString(double mem, String[] str, int nNoad)
    {
        double dm;
        double a;
        String s;

        if(mem < 1e-7){//1e-8
            a	= 1e8;
            dm	= (int)(mem * a);
            dm	/= a;
            s	= String.format("%.8f", dm);
        }else if(mem < 1e-6){//1e-7
            a	= 1e7;
            dm	= (int)(mem * a);
            dm	/= a;
            s	= String.format("%.7f", dm);
        }else if(mem < 1e-5){//1e-6
            a	= 1e6;
            dm	= (int)(mem * a);
            dm	/= a;
            s	= String.format("%.6f", dm);
        }else if(mem < 1e-4){//1e-5
            a	= 1e5;
            dm	= (int)(mem * a);
            dm	/= a;
            s	= String.format("%.5f", dm);
        }else if(mem < 1e-3){//1e-4
            a	= 1e4;
            dm	= (int)(mem * a);
            dm	/= a;
            s	= String.format("%.4f", dm);
        }else if(mem < 1e-2){//1e-3
            a	= 1e3;
            dm	= (int)(mem * a);
            dm	/= a;
            s	= String.format("%.3f", dm);
        }else if(mem < 1e-1){//1e-2
            a	= 1e2;
            dm	= (int)(mem * a);
            dm	/= a;
            s	= String.format("%.2f", dm);
        }else if(mem < 1e-00){//1e-1
            a	= 1.0e1;
            dm	= (int)(mem * a);
            dm	/= a;
            s	= String.format("%.1f", dm);
        }else if(mem < 10){
            int n = (int)mem;
            dm	= n;
            s	= String.format("%1.0f", dm);
        }else if(mem < 1e2){
            a	= 1e1;
            dm	= (int)(mem / a) * a;
            s	= String.format("%2.0f", dm);
        }else if(mem < 1e3){
            a	= 1e2;
            dm	= (int)( mem / a ) * a;
            s	= String.format("%3.0f", dm);
        }else if(mem < 1e4){
            a	= 1e3;
            dm	= (int)( mem / a ) * a;
            s	= String.format("%1.0fK", dm/1e3);
        }else if(mem < 1e5){
            a	= 1e4;
            dm	= (int)( mem / a ) * a;
            s	= String.format("%2.0fK", dm/1e3);
        }else if(mem < 1e6){
            a	= 1e5;
            dm	= (int)( mem / a ) * a;
            s	= String.format("%3.0fK", dm/1e3);
        }else{
            a	= 1e6;
            dm	= (int)( mem / a ) * 1000000;
            s	= String.format("%1.0fM", dm/1e6);
        }

        // A result of zero or below becomes 0.01, so the returned value is always positive.
        if( dm <= 0){
            dm	= 1e-2;
        }
        // A nonzero nNoad pads the text with one space on each side.
        if(nNoad == 0){
            str[0] = s;
        }else{
            str[0] = " " + s + " ";
        }
        return dm;
    }

    public void onMultiMove()
    {
        if(m_nTabIndex == 3)
        {
            TouchAction(false);			// Zoom更新
        }
    }
    public void TouchAction(boolean ZoomEnd)
    {
        if(! m_bZoomFlg)
            return;

        int 	kind = m_nKind;

        // Kinds -1, 3 and 4 never zoom. The axis that moved more in total over both fingers
        // decides between X and Y; fingers moving apart zoom in.
        if(! (kind == -1 || kind == 3 || kind == 4)) {
            float	Angle = Math.abs(m_zsx1 - m_zex1) + Math.abs(m_zsx2 - m_zex2);
            if (Math.abs(m_zsy1 - m_zey1) + Math.abs(m_zsy2 - m_zey2) < Angle) {
                if((m_zex1 < m_zsx1) && (m_zsx1 < m_zsx2)){
                    if(m_zsx2 < m_zex2)
                        ZoomInX(kind);
                    else if((m_zsx1 < m_zex1) && (m_zex1 < m_zex2) && (m_zex2 < m_zsx2))
                        ZoomOutX(kind);
                    else if((m_zsx2 < m_zex2) && (m_zex2 < m_zex1) && (m_zex1 < m_zsx1))
                        ZoomOutX(kind);
                }else if((m_zex2 < m_zsx2) && (m_zsx2 < m_zsx1) && (m_zsx1 < m_zex1))
                    ZoomInX(kind);
                else if((m_zsx1 < m_zex1) && (m_zex1 < m_zex2) && (m_zex2 < m_zsx2))
                    ZoomOutX(kind);
                else if((m_zsx2 < m_zex2) && (m_zex2 < m_zex1) && (m_zex1 < m_zsx1))
                    ZoomOutX(kind);
            } else {
                if((m_zey1 < m_zsy1) && (m_zsy1 < m_zsy2)){
                    if(m_zsy2 < m_zey2)
                        ZoomInY(kind);
                    else if((m_zsy1 < m_zey1) && (m_zey1 < m_zey2) && (m_zey2 < m_zsy2))
                        ZoomOutY(kind);
                    else if((m_zsy2 < m_zey2) && (m_zey2 < m_zey1) && (m_zey1 < m_zsy1))
                        ZoomOutY(kind);
                }else if((m_zey2 < m_zsy2) && (m_zsy2 < m_zsy1) && (m_zsy1 < m_zey1))
                    ZoomInY(kind);
                else if((m_zsy1 < m_zey1) && (m_zey1 < m_zey2) && (m_zey2 < m_zsy2))
                    ZoomOutY(kind);
                else if((m_zsy2 < m_zey2) && (m_zey2 < m_zey1) && (m_zey1 < m_zsy1))
                    ZoomOutY(kind);

            }
            if(m_nTabIndex == 3)
            {
                GlobalVariable.m_t4.m_DrawView.invalidate();
            }
            else if(m_nTabIndex == 5)
            {
                m_bDrawFlg = true;
            }

            // Start points move to the end points, so the next move event measures only the new
            // change.
            m_zsy1 = m_zey1;
            m_zsy2 = m_zey2;
            m_zsx1 = m_zex1;
            m_zsx2 = m_zex2;

            if(ZoomEnd) {
                m_bZoomFlg = false;
            }
        }
    }

    /**
     * Order sets priority: area 0, area 1, scroll bars, then the pulse scale. With m_nMemSwitch 1,
     * area 1 reports 2 and the scale reports 1.
     */
    public int CheckPoint()
    {
        int kind;

        kind = CheckPointSub(0);
        if(kind == -1){
            kind = CheckPointSub(1);
            if(m_nMemSwitch ==1 && kind == 1)
                kind = 2;
        }
        if(kind == -1){
            kind	= CheckScrollPos();
        }
        if(kind == -1) {
            kind = CheckPulseScalePos();
            if(m_nMemSwitch ==1 && kind == 2)
                kind = 1;
        }
        return kind;
    }

    public int CheckSelectRange()
    {
        if(! m_bDspWaveFlg)
            return -1;
        int		nW = m_nTouchWidth;

        // Only a single-point touch can select; both points then share one x.
        if(m_zsx1 != m_zsx2)
            return -1;
        // +0.5 rounds the range ends to pixels. Near both ends, the start (4) wins.
        int		sx	= (int)(m_ax[0] * m_fDspRawStart2 + m_bx[0] + 0.5);
        int		ex	= (int)(m_ax[0] * m_fDspRawEnd2 + m_bx[0] + 0.5);

        if(! (m_sy[0]< m_zsy1 && m_zsy1 < m_ey[0]))
            return -1;

        if((m_zsx1 - nW < sx) && (sx < m_zsx1 + nW))
            return 4;

        if((m_zsx1 - nW < ex) && (ex < m_zsx1 + nW))
            return 5;

        return -1;
    }

    public int CheckScrollPos()
    {
        int		kind = 0, kind1 = 0;

        if((m_sx[2] < m_zsx1) && (m_zsx1 < m_ex[2])) {
            // The scroll bars allow 10 px of vertical slack; both touch points must fall inside.
            // The bar at index 3 is checked only on tab 5.
            if((m_sy[2] - 10 < m_zsy1) && (m_zsy1 < m_ey[2]+10)){
                kind++;
            }
        }
        if((m_sx[2] < m_zsx2) && (m_zsx2 < m_ex[2])) {
            if ((m_sy[2] - 10 < m_zsy2) && (m_zsy2 < m_ey[2] + 10)) {
                kind++;
            }
        }

        if(1 < kind)
            return 3;

        if(m_nTabIndex == 5)
        {
            if((m_sx[3] < m_zsx1) && (m_zsx1 < m_ex[3])) {
                if((m_sy[3] - 10 < m_zsy1) && (m_zsy1 < m_ey[3]+10)){
                    kind1++;
                }
            }
            if((m_sx[3] < m_zsx2) && (m_zsx2 < m_ex[3])) {
                if ((m_sy[3] - 10 < m_zsy2) && (m_zsy2 < m_ey[3] + 10)) {
                    kind1++;
                }
            }

            if(1 < kind1)
                return 4;
        }
        return -1;
    }

    public int CheckPulseScalePos()
    {
        // Both points must lie right of area 1, and at least one within its height.
        if(m_ex[1] < m_zsx1 && m_ex[1] < m_zsx2)
            if((m_sy[1] < m_zsy1) && (m_zsy1 < m_ey[1]))
                return 2;
            else if((m_sy[1] < m_zsy2) && (m_zsy2 < m_ey[1]))
                return 2;

        return -1;
    }

    /**
     * Returns i only when both touch points are strictly inside area i, else -1.
     */
    public int CheckPointSub(int i)
    {
        int		kind = 0;

        if((m_sx[i] < m_zsx1) && (m_zsx1 < m_ex[i])) {
            if((m_sy[i] < m_zsy1) && (m_zsy1 < m_ey[i])){
                kind++;
            }
        }
        if((m_sx[i] < m_zsx2) && (m_zsx2 < m_ex[i])) {
            if ((m_sy[i] < m_zsy2) && (m_zsy2 < m_ey[i])) {
                kind++;
            }
        }

        if(1 < kind)
            return i;

        return -1;
    }

    public void ZoomInX(int kind)//	＋
    {
        double			sx, ex;
        double			a, b, c, d, wkEx;
        double			wkAx;
        double			wkBx;

        // With m_nMemSwitch 1 kind 1 is ignored; with 0, kind 2 is. Kind 2 then uses area 1's
        // bounds and map.
        if(m_nMemSwitch == 1 && kind == 1){
            return;
        }
        if(m_nMemSwitch == 0 && kind == 2){
            return;
        }

        if(kind == 2)
            kind = 1;

        if(0 == m_ax[kind])
            return;

        sx	= m_sx[kind];
        ex	= m_ex[kind];

        if((m_zex1 < m_zsx1) && (m_zsx1 < m_zsx2) && (m_zsx2 < m_zex2)){
            a	= m_zex1;
            b	= m_zsx1;
            c	= m_zsx2;
            d	= m_zex2;
        }else{
            a	= m_zex2;
            b	= m_zsx2;
            c	= m_zsx1;
            d	= m_zex1;
        }

        // Equal outer points would divide by zero in the next step; the check on m_ax above guards
        // the other division.
        if(a == d)
            return;
        wkAx = m_ax[kind];

        // map the inner touch points back to data values, then stretch them to the outer touch points
        b	= (b - m_bx[kind]) / wkAx;
        c	= (c - m_bx[kind]) / wkAx;
        wkAx	= (b - c) / (a - d);
        wkBx	= b - a * wkAx;

        a	=  wkAx * sx + wkBx;
        d	=  wkAx * ex + wkBx;
        if(kind == 0) {
            if (m_bSpecFlg && m_nTabIndex == 5) {
                m_nFFTStaPos = 0;
                m_nFFTEndPos = m_nNoOfFFT - 1;
                return;
            }
            wkEx = ((float)d - (float)a);

            // A live view keeps only the new width and anchors it to the newest sample
            // (m_nLastPos2 - 1), or to 0 before any sample.
            if((m_bDspWaveFlg == false) && (m_ma.m_nFileReadFlg == 0)){
                m_fDspRawData	= (float)wkEx;
                CheckWavePos();
                if(m_nLastPos2 > 0){
                    m_fDspRawStart	= m_fDataTime[m_nLastPos2 - 1] - m_fDspRawData;
                    m_fDspRawEnd	= m_fDataTime[m_nLastPos2 - 1];

                }else{
                    m_fDspRawStart	= 0;
                    m_fDspRawEnd	= m_fDspRawData;
                }
            }else{
                m_fDspRawStart	= (float)a;
                m_fDspRawEnd	= (float)d;

                CheckWaveDspRange();
                m_bDrawFlg = true;
            }

        }else{
            long		t1, t2;
            t1 = (long)a;
            t2 = (long)d;
            if(m_nTabIndex == 3){
                m_lHisSta	= t1;
                m_lHisEnd	= t2;
            }else{
                // The range is held in whole minutes and clamped to 1..10080 (seven days).
                // Example: a span of 90000 ms gives 1.
                m_nCalcDataRange = (int)((t2 - t1) / (1000*60));
                if(m_nCalcDataRange == 0){
                    m_nCalcDataRange = 1;
                }else if(7*24*60 < m_nCalcDataRange){
                    m_nCalcDataRange = 7*24*60;
                }
            }
        }
    }

}
