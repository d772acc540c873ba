package jp.gr.java_conf.ensoftware.smp;

import android.graphics.Canvas;
import android.graphics.Paint;

class CFFTWaveView {
    MainActivity			m_ma;
    CMyScrollBar[] m_ScrollBar;
    public int		m_nTabIndex;
    boolean			m_bTab1MeasFlg;

    boolean			m_bDrawFlg;			// redraw request
    int				m_nRawDataRange;
    int				m_nRawDataRange1;
    int				m_nRawDataRange2;

    int				m_nCalcDataRange;	// displayed time range [min]
    float			m_fDspRawData;
    float			m_fDspRawStart;
    float			m_fDspRawEnd;

    float			m_fDspRawStart2;
    float			m_fDspRawEnd2;

    float			m_fCalcMin;
    float			m_fCalcMax;

    float			m_fPulseMin;
    float			m_fPulseMax;


    float			m_fFFTMin;			// FFT Min
    float			m_fFFTMax;			// FFT Max

    int				m_nFFTStaPos;
    int				m_nFFTEndPos;

    float			m_fWaveMin;
    float			m_fWaveMax;

    boolean			m_bDspWaveFlg;

    boolean			m_bAutoScaleFlg;
    boolean			m_bLastDspFlg;		// show the latest data
    boolean			m_bSpecFlg;

    int				m_nNoOfData;
    long[]			m_lTime;
    float[]			m_fDataTime;

    long			m_lDspStartTime;
    long			m_lHisSta;
    long			m_lHisEnd;

    int				m_nMarkerNo;
    int				m_nNoOfMarker;
    int				m_nNoOfMarkerAlloc;

    // graph areas, per graph
    int[]			m_sx;				// left
    int[]			m_sy;				// top
    int[]			m_ex;				// right
    int[]			m_ey;				// bottom
    double[]		m_ax;				// x = m_ax * value + m_bx
    double[]		m_bx;
    double[]		m_ay;				// y = m_ay * value + m_by
    double[]		m_by;
    double			m_dHisMax2;
    double			m_dHisMin2;

    boolean			m_bShiftFlg;

    boolean			m_bSelectPeakFlg;

    // swipe
    float			m_zsx1;				// start x
    float			m_zsy1;				// start y
    float			m_zex1;				// end x
    float			m_zey1;				// end y

    boolean			m_bStartRangeFlg;
    boolean			m_bEndRangeFlg;

    int				m_nSamplingRate;

    int				m_nNoOfFFT;
    int				m_nNoOfFileData;

    int				m_nMemSwitch;

    int[]			m_bFlatFlg;
    int[]			m_bOverRangeErrFlg;

    int[]			m_nFlatCount;
    int[]			m_nUnFlatCount;
    int[]			m_nMaxFlatCount;

    /**
     * Times come from System.currentTimeMillis, in ms.
     */
    long[]			m_nOverRangeTime;

    public void onActionMove1() {
        int i;
        double tmp;

        // clamp x to the graph area
        tmp = m_zex1;
        if (tmp < m_sx[0]) {
            tmp = m_sx[0];
        }
        if (m_ex[0] < tmp) {
            tmp = m_ex[0];
        }

        // The start edge is checked first, so it wins if both flags are set.
        if( m_bStartRangeFlg == true ){
            if( m_ax[0] != 0 ){
                // Inverse of x = m_ax * value + m_bx, rounded to the nearest whole value. The m_ax
                // check avoids dividing by zero.
                i = (int) ((tmp - m_bx[0])/m_ax[0] + 0.5);
                m_fDspRawStart2 = i ;
                m_bDrawFlg = true;
            }
        } else if( m_bEndRangeFlg == true ){
            if( m_ax[0] != 0 ){
                i = (int) ((tmp - m_bx[0])/m_ax[0] + 0.5);
                m_fDspRawEnd2 = i ;
                m_bDrawFlg = true;
            }
        }

    }

    public void TouchShift(){

        // Only tabs 1, 2, 3 and 5 react; other tab indexes ignore the gesture.
        if( m_nTabIndex == 1 ){
            TouchShift1();
        } else if( m_nTabIndex == 2 ){
            TouchShift2();
        } else if( m_nTabIndex == 3 ){
            TouchShift3();
        }  else if( m_nTabIndex == 5 ){
            TouchShift5();
        }

    }
    /**
     * Every gesture ends with both range flags cleared, so the next move starts with no range edge
     * picked.
     */
    public void TouchShift1() {
        int i;
        float f1, f2;
        if( (m_bStartRangeFlg == false) && (m_bEndRangeFlg == false) ) {
            i = CheckPoint();
            if( i == -1 ) return;

            // Movement under 20 px on both axes counts as a tap.
            if( Math.abs(m_zsx1 - m_zex1) < 20 && Math.abs(m_zsy1 - m_zey1) < 20 ){
                // tap: add a marker at the touched time
                if( 0 != m_ax[0] ){
                    // No marker is added once m_nNoOfMarker reaches the allocated count.
                    if( m_nNoOfMarkerAlloc <= m_nNoOfMarker ){
                        m_ma.MessageBox(m_ma.getString(R.string.Cannot_Entory_Marker));
                    } else {
                        // The value under the touch times the sampling rate gives a sample number,
                        // e.g. 2.5 at 1000 gives 2500. A negative number opens no comment input.
                        m_nMarkerNo = (int) ((m_zex1 - m_bx[0])/m_ax[0] * m_nSamplingRate);
                        if( 0 <= m_nMarkerNo ){
                            m_ma.showInputComment();
                        }
                    }
                }
            } else {
                // drag: shift the graph along the larger movement
                f1 = Math.abs(m_zsx1 - m_zex1);
                f2 = Math.abs(m_zsy1 - m_zey1);
                // 3, 4: scroll bars
                if( i != 3 && i != 4 ){
                    if( f2 < f1 ) ShiftX(i);
                    else ShiftY(i);
                } else {
                    ShiftScrollBar(i);
                }
            }
        } else {
            onActionMove();
        }
        m_bStartRangeFlg = false;
        m_bEndRangeFlg = false;
    }

    public void TouchShift2() {

        onActionMove();

        m_bSelectPeakFlg = false;
    }

    public void TouchShift3() {

        m_bShiftFlg = false;

        m_bSelectPeakFlg = false;

        onActionMove();

        GlobalVariable.m_t4.m_DrawView.invalidate();
    }

    public void TouchShift5() {
        int i;

        i = CheckPoint();
        if( i == -1 ) return;

        // Uses the same 20 px threshold as TouchShift1, but here a tap resets the scale instead of
        // adding a marker.
        if( 20 <= Math.abs(m_zsx1 - m_zex1) || 20 <= Math.abs(m_zsy1 - m_zey1) ){
            // drag: shift the graph; 3, 4: scroll bars
            if( i != 3 && i != 4 ){
                float f1, f2;
                f1 = Math.abs(m_zsx1 - m_zex1);
                f2 = Math.abs(m_zsy1 - m_zey1);
                if( f2 < f1 ) ShiftX(i);
                else ShiftY(i);
            } else {
                ShiftScrollBar(i);
            }
        } else {
            // tap: reset the scale of the touched graph
            if( i == 0 ) {
                if( (m_bSpecFlg == true) && (m_nTabIndex == 5) ){
                    m_nFFTStaPos = 0;
                    m_nFFTEndPos = m_nNoOfFFT - 1;
                    m_fFFTMax = 100; m_fFFTMin = 0;
                } else {
                    m_nRawDataRange = m_nRawDataRange1;
                    m_fDspRawData = m_nRawDataRange1;
                    SetMaxMin();
                }
            } else if( i == 1 ) {
                m_bLastDspFlg = true;
                m_nCalcDataRange = 5;
                m_fCalcMin = -1.5f;
                m_fCalcMax = 1.5f;
            } else if( i == 2 ) {
                m_bLastDspFlg = true;
                m_nCalcDataRange = 5;
                m_fPulseMin = 50;
                m_fPulseMax = 140;
            }
        }

        m_bDrawFlg = true;
    }

    /**
     * Moves the y scale so the value under the start point lands under the end point. With m_ay =
     * -2 and m_by = 400, a drag from 300 to 320 gives st = 50 and en = 420, so a top edge at 100
     * gets the value 160.
     */
    public void ShiftY(int i) {
        int	j = i;

        if ( i == 2 ) j = 1;	// graph 2 uses the area bounds of graph 1
        // Graph 2 keeps its own m_ay and m_by; only the area bounds are borrowed.
        if ( 0. == m_ay[i] ) return;

        double	d1, d2, d3, d4, st, en;

        d1 = m_sy[j]; d2 = m_ey[j];
        d3 = m_zsy1; d4 = m_zey1;

        // value under the start point
        st = (d3 - m_by[i]) / m_ay[i];
        // offset that puts that value under the end point
        en = d4 - m_ay[i] * st;

        // new values at the top and bottom edges
        d1 = (d1 - en)/ m_ay[i];
        d2 = (d2 - en)/ m_ay[i];

        m_bDrawFlg = true;

        if( i == 0 ) {
            // In the spectrum tab only the top moves; the minimum stays at 0.
            if( m_bSpecFlg == true && m_nTabIndex == 5 ) {
                m_fFFTMax = (float) d1;
                m_fFFTMin = 0;
            }else {
                m_bAutoScaleFlg = false;
                m_fWaveMax = (float) d1; m_fWaveMin = (float) d2;
                CheckWaveScale();
            }
        } else if( i == 1 ) {
            // On tab 3 graph 1 is not shifted vertically.
            if( m_nTabIndex != 3 ) {
                m_fCalcMax = (float) d1; m_fCalcMin = (float) d2;
                CheckCalcScale();
            }
        } else if( i == 2 ) {
            if( m_nTabIndex == 3 ) {
                m_dHisMax2 = d1; m_dHisMin2 = d2;
            } else {
                m_fPulseMax = (float) d1; m_fPulseMin = (float) d2;
                CheckPulseScale();
            }
        }

    }

    public void ShiftX(int i) {
        // Graph 1 is fixed when m_nMemSwitch is 1, graph 2 when it is 0.
        if( ((m_nMemSwitch==1) && (i==1)) || ((m_nMemSwitch==0) && (i==2)) ) return;

        if( i==2 ) i=1;	// graph 2 uses the x axis of graph 1
        if ( 0. == m_ax[i] ) return;

        double	d1, d2, d3, d4, st, en;

        d1 = m_sx[i]; d2 = m_ex[i];
        d3 = m_zsx1; d4 = m_zex1;

        // value under the start point
        st = ( d3 - m_bx[i]) / m_ax[i];
        // offset that puts that value under the end point
        en = d4 - m_ax[i] * st;

        // new values at the left and right edges
        d1 = (d1 - en)/ m_ax[i];
        d2 = (d2 - en)/ m_ax[i];

        if( i == 0 ) {
            if( m_bSpecFlg == true && m_nTabIndex == 5 ) {
                // A spectrum x drag resets to the full FFT range rather than shifting.
                m_nFFTStaPos = 0; m_nFFTEndPos = m_nNoOfFFT - 1;
            } else {
                float	fs, fe;
                fs = (float) d1; fe = (float) d2;
                // Only the width of the range is kept here; CheckWavePos sets the position.
                if( m_bDspWaveFlg == false && m_ma.m_nFileReadFlg == 0 ) {
                    m_fDspRawData = fe - fs + 1;
                    CheckWavePos();
                } else {
                    m_fDspRawStart = fs; m_fDspRawEnd = fe;
                    CheckWaveDspRange();
                    m_bDrawFlg = true;
                }
            }
        } else {
            if( m_nTabIndex == 3 ) {
                m_lHisSta = (long) d1; m_lHisEnd = (long) d2;
            } else {
                long	ll1, ll2;
                ll1 = (long) d1; ll2 = (long) d2;
                // Needs at least two data points, and the start is clamped to the first time.
                if( 1 < m_nNoOfData ) {
                    if( m_lTime[m_nNoOfData - 1] < ll2 ) {	// past the last data: follow the latest
                        m_bLastDspFlg = true;
                    } else {
                        m_bLastDspFlg = false;
                        m_lDspStartTime = ll1;
                        if( ll1 < m_lTime[0] ) m_lDspStartTime = m_lTime[0];
                    }
                }
            }
        }
    }

    public void ShiftScrollBar(int i) {
        int	inx;
        // Scroll bar 4 drives m_ScrollBar[1]; all others drive m_ScrollBar[0].
        if( i == 4 ) inx = 1;
        else inx = 0;

        long	l1;
        l1 = m_ScrollBar[inx].ShiftScroll(m_zsx1, m_zex1);
        // -1 means the scroll bar did not move.
        if( l1 == -1 ) return;

        if( (m_bDspWaveFlg == true && m_nTabIndex == 1) || ( i == 4 && m_nTabIndex == 5 ) ) {
            // The start is l1 divided by 1000, and the current width m_fDspRawData is kept.
            m_fDspRawStart = l1/1000F;
            m_fDspRawEnd = m_fDspRawStart + m_fDspRawData;
            CheckWaveDspRange();
            m_bDrawFlg = true;
        } else if( m_nTabIndex == 3 ) {

            // Keeps the history width: the end moves by the same amount as the start.
            m_lHisEnd += l1 - m_lHisSta;
            m_lHisSta = l1;
        } else {
            long	l2;
            // Minutes to ms, e.g. 5 min adds 300000 to the start.
            l2 = m_nCalcDataRange * 60 * 1000 + l1;
            if( 1 < m_nNoOfData ) {
                if( m_lTime[m_nNoOfData - 1] < l2 ) {	// past the last data: follow the latest
                    m_bLastDspFlg = true;
                } else {
                    m_bLastDspFlg = false;
                    m_lDspStartTime = l1;
                    if( l1 < m_lTime[0] ) m_lDspStartTime = m_lTime[0];
                }
            }
        }
    }

    /**
     * x comes from m_fDataTime, which must be ascending: points left of the area are skipped and
     * the first one right of it ends the loop. y is clamped to the area.
     */
    public void DrawGraphSub(Canvas canvas, Paint paint, int i, int ofs1, int ofs2, float[]	z1){
        int   j;
        int x = 0, y, ox = 0, oy = 0, x2, y2 = 0;
        int	min1 = 0, max1 = 0;

        if( ((ofs2-ofs1+1) >= 4000) ){
            // many points: thin out and draw the min/max range per pixel column
            int k = (int)((ofs2-ofs1+1)/8000);
            if( k == 0 ) k= 1;
            if( 170 < k ) k = 170;
            for( j=ofs1; j<=ofs2; j+=k ) {
                x = (int) (m_ax[i] * m_fDataTime[j] + m_bx[i]);
                if( x < m_sx[i] ) {
                    continue;
                }
                if( m_ex[i] < x ) {
                    break;
                }
                y = (int) (m_ay[i] * z1[j] + m_by[i]);
                if( y < m_sy[i] ) y = m_sy[i];
                else if( m_ey[i] < y ) y = m_ey[i];

                if( j == ofs1 ) {
                    ox = x; min1=max1=y; oy=y2=y;
                }

                if( max1 < y ) max1 = y; if( y < min1 ) min1 = y;

                // When the pixel column changes, the previous column's min/max span is joined to
                // the new point so the trace stays continuous.
                if( x != ox ) {
                    if( oy < min1 ) {
                        canvas.drawLine(ox, oy, x, max1, paint);
                    } else if( max1 < y2 ) {
                        canvas.drawLine(ox, y2, x, min1, paint);
                    } else {
                        canvas.drawLine(ox, max1, ox, min1, paint);
                        canvas.drawLine(ox, max1, x, y, paint);
                    }
                    oy = max1; ox = x;
                    y2 = min1; min1= max1 = y;
                }
            }
            // Draws the span of the last column, which the loop never closes.
            canvas.drawLine(x, max1, x, min1, paint);
        } else {
            x = (int) (m_ax[i] * m_fDataTime[ofs1] + m_bx[i]);
            y = (int) (m_ay[i] * z1[ofs1] + m_by[i]);
            if( y < m_sy[i] ) y = m_sy[i];
            else if( m_ey[i] < y ) y = m_ey[i];
            for( j=ofs1+1; j<=ofs2; j++ ) {
                x2 = (int) (m_ax[i] * m_fDataTime[j] + m_bx[i]);
                if( x2 < m_sx[i] ) {
                    continue;
                }
                if( m_ex[i] < x2 ) {
                    break;
                }
                y2 = (int) (m_ay[i] * z1[j] + m_by[i]);
                if( y2 < m_sy[i] ) y2 = m_sy[i];
                else if( m_ey[i] < y2 ) y2 = m_ey[i];
                canvas.drawLine(x, y, x2, y2, paint);
                x = x2; y= y2;
            }
        }
    }

    /**
     * x comes from the sample index j, not from time, and points are not culled against the left
     * or right edge; only y is clamped.
     */
    public void DrawGraphSub2(Canvas canvas, Paint paint, int i, int ofs1, int ofs2, float[]	z1){
        int   j;
        int x = 0, y, ox = 0, oy = 0, x2, y2 = 0;
        int	min1 = 0, max1 = 0;

        if( ((ofs2-ofs1+1) < 4000) ) {
            x = (int) (m_ax[i] * ofs1 + m_bx[i]);
            y = (int) (m_ay[i] * z1[ofs1] + m_by[i]);
            if( y < m_sy[i] ) y = m_sy[i];
            else if( m_ey[i] < y ) y = m_ey[i];

            for( j=ofs1+1; j<=ofs2; j++ ) {
                x2 = (int) (m_ax[i] * j + m_bx[i]);
                y2 = (int) (m_ay[i] * z1[j] + m_by[i]);
                if( y2 < m_sy[i] ) y2 = m_sy[i];
                else if( m_ey[i] < y2 ) y2 = m_ey[i];
                canvas.drawLine(x, y, x2, y2, paint);
                x = x2; y= y2;
            }
        } else {
            // many points: thin out and draw the min/max range per pixel column
            int k = (int)((ofs2-ofs1+1)/8000);
            if( k == 0 ) k= 1;
            if( 170 < k ) k = 170;
            for( j=ofs1; j<=ofs2; j+=k ) {
                x = (int) (m_ax[i] * j + m_bx[i]);
                y = (int) (m_ay[i] * z1[j] + m_by[i]);
                if( y < m_sy[i] ) y = m_sy[i];
                else if( m_ey[i] < y ) y = m_ey[i];

                if( j == ofs1 ) {
                    ox = x; min1=max1=y; oy=y2=y;
                }

                if( max1 < y ) max1 = y; if( y < min1 ) min1 = y;

                if( x != ox ) {
                    if( oy < min1 ) {
                        canvas.drawLine(ox, oy, x, max1, paint);
                    } else if( max1 < y2 ) {
                        canvas.drawLine(ox, y2, x, min1, paint);
                    } else {
                        canvas.drawLine(ox, max1, ox, min1, paint);
                        canvas.drawLine(ox, max1, x, y, paint);
                    }
                    oy = max1; ox = x;
                    y2 = min1; min1= max1 = y;
                }
            }
            canvas.drawLine(x, max1, x, min1, paint);
        }
    }

    /**
     * Order matters: Tab6MeasStop saves the preferences while the start flags are still set, and
     * the mode is reset before the data is reprocessed.
     */
    public void Tab1MeasStop() {

        Tab6MeasStop();

        m_ma.m_View.m_nMeasMode = 0;
        Tab1DataFunc(false);
    }

    public void Tab1DataFunc(boolean bBLEFlg) {

        // Recalculates before the display range is set from m_nRawDataRange2.
        ReCalcForOffsetCut(true, bBLEFlg);

        m_bDspWaveFlg = true;
        m_nRawDataRange = m_nRawDataRange2;
        SetInitWaveDspRange();

        m_bDrawFlg = true;

        // The latter half is calculated only for more than 100 file data.
        if (100 < m_nNoOfFileData) {
            m_bTab1MeasFlg = true;
            CalcLatterHalf();
        }

    }

    public void Tab6MeasStop() {

        // save the settings if a measurement was running
        if (m_ma.m_bStartFlg1 == true || m_ma.m_bStartFlg5 == true || m_ma.m_bStartFlgP == true) m_ma.WritePreferences(true);

        m_ma.m_bStartFlg1 = false;
        m_ma.m_bStartFlg5 = false;
        m_ma.m_bStartFlgP = false;

        // Kinds 1, 4 and 5 end over BLE; every other kind ends over UART.
        if (m_ma.m_nComKind2 == 1 || m_ma.m_nComKind2 == 4 || m_ma.m_nComKind2 == 5) {
            m_ma.m_BLEObj.EndBLEMeas();
        }
        else {
            m_ma.SendMeasEndUART();
        }

    }

    public void TabPMeasStop() {
        Tab6MeasStop();
    }

    /**
     * Counts per channel inx. Samples strictly above fFlat form a flat run. A run's length reaches
     * m_nMaxFlatCount only when an in-range sample ends it, so a run still going at the end of wk
     * raises no error yet.
     */
    public void CheckOverRangeError(int inx, int nNumOfData, int[] wk) {
        int i;

        long	nNow = System.currentTimeMillis();
        float	fFlat;

        // over-range threshold depends on the data bit width and the connection kind
        if( m_ma.m_nBLEDataBit == 14 && m_ma.m_nComKind == 0 ) fFlat = (float) 6100;
        else if( m_ma.m_nBLEDataBit == 10 && m_ma.m_nComKind == 1 ) fFlat = (float) 1010;
        else if( m_ma.m_nComKind == 4 ) fFlat = (float) 65000;
        else fFlat = (float) 4050;

        for( i=0; i<nNumOfData; i++ ) {
            if( fFlat < wk[i] ) {
                m_bFlatFlg[inx] = 1;
                m_nFlatCount[inx]++;
                m_nUnFlatCount[inx] = 0;
            } else {
                if( m_bFlatFlg[inx] == 1 ) {
                    m_bFlatFlg[inx] = 0;
                    m_nMaxFlatCount[inx] = m_nFlatCount[inx];
                    m_nFlatCount[inx] = 0;
                }
                m_nUnFlatCount[inx]++;
            }
        }

        // While a finished run is recorded, the error stays set and its time is refreshed on every
        // call.
        if( 0 < m_nMaxFlatCount[inx] ) {
            m_bOverRangeErrFlg[inx] = 1;
            m_nOverRangeTime[inx] = nNow;
        } else {
            // clear the error 3 s after the last over-range
            if( 3000 < (nNow - m_nOverRangeTime[inx]) ) {
                m_bOverRangeErrFlg[inx] = 0;
            }
        }

        // More than 100 consecutive in-range samples drop the recorded run, and the error then
        // clears 3 s later.
        if( 100 < m_nUnFlatCount[inx] ) m_nMaxFlatCount[inx] = 0;
    }

}
