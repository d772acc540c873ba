package jp.gr.java_conf.ensoftware.smp;

class CFFTWaveView {

	int m_nWidth,m_nHeight;
	int m_nMeasMode;
	int m_nNoOfRec;
	int m_nNoOfData;	//データ数
	int m_nNoOfData1;
	int m_nLastPos;		//グラフ表示データの終了位置
	int m_nLastPos2;
	int m_nCharSize;
	int m_nCalcCh;		//計算データのCh
	int m_nCalcDataRange;
	int[]		m_sx;
	int[]		m_ex;
	int[]		m_sy;
	int[]		m_ey;
	long[]		m_lTime;
	long[]		m_lTimeH;
	float[] 	m_fDataTime;
	long		m_lDspStartTime;
	boolean		m_bLastDspFlg;
	boolean		m_bDspSelectionBarFlg;


	float		m_fDspRawStart2;	//時間の範囲を示す変数。表示画面のダブルバッファ用変数
	float		m_fDspRawEnd2;
	int[][]     m_nChPeakPos;       //ピーク位置テーブル.どのChの時も対応する位置を格納

	CMyScrollBar[] m_ScrollBar;
	boolean[]	m_bSelectFlg;
	boolean		m_bLumberFlg;
	boolean		m_bReverseFlg;
	boolean[] 	m_bGraphCheck;

	float		m_fPulseMax;	//脈拍データの最大値
	float		m_fPulseMin;	//脈拍データの最小値
	float		m_fCalcMax;		//計算データの最大値
	float		m_fCalcMin;		//計算データの最小値
	double		[] m_ax;
	double		[] m_bx;
	double		[] m_ay;
	double		[] m_by;

	boolean		m_bFlashFlg;
	boolean		m_bBeepFlg;
	boolean 	m_bOverFlg;
	boolean		m_bPulseLessAlarmFlg2;
	long		m_lAlarmDspTime;
	String 		m_AlarmString;
	public int	m_nTabIndex;

	MainActivity m_ma;
	android.graphics.Paint m_winPaint, m_frPaint, m_bkPaint, m_memPaint, m_OverRangeText, m_SelectPaint;
	android.graphics.Paint m_SelectPeakPaint;
	int m_Text_ey;
	int m_nHartWidth;


	//選択範囲を表示。選択バー表示時は範囲内のピーク位置に線を引く
	public void DrawSelectRange(android.graphics.Canvas canvas){
		int sx,ex,tmp,nStart,nEnd,x;

		sx = (int)(m_ax[0]*m_fDspRawStart2 + m_bx[0] + 0.5);
		ex = (int)(m_ax[0]*m_fDspRawEnd2 + m_bx[0] + 0.5);
		if( sx < m_sx[0] ) sx = m_sx[0];
		if( ex < m_sx[0] ) ex = m_sx[0];
		if( m_ex[0] < sx ) sx = m_ex[0];
		if( m_ex[0] < ex ) ex = m_ex[0];
		// The range may have been dragged leftward, so the ends are swapped to keep sx <= ex for
		// drawRect.
		if( ex < sx ){
			tmp = sx;
			sx = ex;
			ex = tmp;
		}
		if( sx != ex && 1 < m_nLastPos ) canvas.drawRect(sx, m_sy[0], ex, m_ey[0], m_SelectPaint);
		if( m_bDspSelectionBarFlg && m_nNoOfData > 0 ){
			int[] se = new int[2];
			GetStartEnd(se);
			nStart = se[0];
			nEnd = se[1];
			for( ; nStart <= nEnd; nStart++ ){
				// m_nChPeakPos maps a data index to a raw-sample index, which is then turned into
				// a time and an x pixel.
				x = (int)(m_ax[0]*m_fDataTime[m_nChPeakPos[m_nCalcCh][nStart]] + m_bx[0] + 0.5);
				if( m_sx[0] < x && x < m_ex[0] ) canvas.drawLine(x, m_sy[0], x, m_ey[0], m_SelectPeakPaint);
			}
		}
	}

	//選択されているピーク位置に線を引く
	public void DrawSelectPeak(android.graphics.Canvas canvas){
		int i,x;

		for( i = 0; i < m_nNoOfData; i++ ){
			if( m_bSelectFlg[i] ){
				x = (int)(m_ax[0]*m_fDataTime[m_nChPeakPos[m_nCalcCh][i]] + m_bx[0] + 0.5);
				if( m_sx[0] < x && x < m_ex[0] ) canvas.drawLine(x, m_sy[0], x, m_ey[0], m_SelectPeakPaint);
			}
		}
	}

    //計算データをグラフ表示
    public void DrawCalcData(android.graphics.Canvas canvas){
    	int i;
    	int j,pos;
    	int nHeight,nBottom,nBarTop;
    	double dCalcMax,dCalcMin,dPulseMax,dPulseMin;

    	m_sx[1] = m_nCharSize * 4;
    	m_ex[1] = m_nWidth - m_nCharSize*4;
    	nHeight = m_nHeight - m_Text_ey;
    	m_sy[1] = m_Text_ey;
    	nBottom = m_sy[1] + nHeight/2;
    	m_ey[1] = nBottom - (int)(m_nCharSize * 2.5);
    	nBarTop = nBottom - (int)(m_nCharSize*1.5);	//スクロールバーの上端
   		canvas.drawRect(0,m_Text_ey,m_nWidth,nBottom,m_winPaint);
    	canvas.drawRect(m_sx[1], m_sy[1], m_ex[1], m_ey[1], m_bkPaint);
    	//外枠線を記入
    	canvas.drawLine(m_sx[1], m_sy[1], m_ex[1], m_sy[1], m_frPaint);	//上枠線
    	canvas.drawLine(m_ex[1], m_ey[1], m_sx[1], m_ey[1], m_frPaint);	//下枠線
    	canvas.drawLine(m_ex[1], m_sy[1], m_ex[1], m_ey[1], m_frPaint);	//右枠線
    	canvas.drawLine(m_sx[1], m_ey[1], m_sx[1], m_sy[1], m_frPaint);	//左枠線
    	DrawRAIValue(canvas,true,m_ex[1] - m_nHartWidth,m_sy[1]);	//心拍数を表示
    
    	// The frame and heart rate are drawn even when there is too little data to plot.
    	if( m_nNoOfData < 2 ) return;
    	if( m_bLastDspFlg ){
    		// When showing the latest data, the window ends at the last sample and starts at the
    		// first sample within the range before it.
    		j = m_nNoOfData - 1;
    		i = TimeToPos(m_lTime[j] - m_nCalcDataRange*60*1000,true);
    	}
    	else{
    		i = TimeToPos(m_lDspStartTime,true);
    		j = TimeToPos(m_lTime[i] + m_nCalcDataRange*60*1000,false);
    	}
    	long start = m_lTime[i];
    	long end   = start + m_nCalcDataRange*60*1000;
    
    	// This gives pixels per millisecond. For example, 800 px over 10 minutes (600000 ms) is
    	// about 0.00133 px/ms.
    	m_ax[1] = (m_ex[1] - m_sx[1])/(double)(end - start); //ベースラインの傾き
    	m_bx[1] = m_sx[1] - start * m_ax[1];     //ベースラインのｘオフセット
    	dCalcMax = m_fCalcMax;
    	dCalcMin = m_fCalcMin;
    	// Equal max and min would divide by zero, so the span is widened by 1.
    	if( dCalcMax == dCalcMin )  dCalcMax += 1;
    	// The value is negative because screen y grows downward. For example, with sy=100, ey=300
    	// and a range of 0..50, ay=-4 and by=300, so 50 maps to y=100.
    	m_ay[1] = (m_sy[1] - m_ey[1])/(dCalcMax - dCalcMin);   //流量ベースラインｙ
    	m_by[1] = m_ey[1] - m_ay[1] * dCalcMin;	//流量ベースラインのｙオフセット

    	//表のＸ枠を記入
    	DrawXMemory2( canvas, m_memPaint, m_frPaint, start, end, 1 );
    	//表のｙ枠を記入
    	DrawYMemory( 1, canvas, m_memPaint, m_frPaint, dCalcMax, dCalcMin, false );
    	
    	if( m_nMeasMode != 2 ){	//脈波
    
    		if( 1 < m_ma.m_nComKind  && m_ma.m_nComKind < 4 && m_bLumberFlg ){	//腰圧データ
    			DrawCalcGraph(21,canvas,i,j,dCalcMin,dCalcMax);
    		}
    		else{
    			for( pos = 1; pos < 7; pos++ ){
    				if( m_bGraphCheck[pos] ) DrawCalcGraph(pos,canvas,i,j,dCalcMin,dCalcMax);
    			}
    		}
    		if( m_bGraphCheck[17] )	//acc平面
    			DrawCalcGraph(17,canvas,i,j,dCalcMin,dCalcMax);
    	}
    	dPulseMax = m_fPulseMax;
    	dPulseMin = m_fPulseMin;
    	if( dPulseMax == dPulseMin ) dPulseMax += 1;
    	m_ay[2] = (m_sy[1] - m_ey[1])/(dPulseMax - dPulseMin);
    	m_by[2] = m_ey[1] - m_ay[2] * dPulseMin;

    	//表のｙ枠を記入
    	DrawYMemory( 2, canvas, m_memPaint, m_frPaint, dPulseMax, dPulseMin, false );
    
    	if( m_nMeasMode != 2 ) {
    		if( m_bGraphCheck[0] ) DrawCalcGraph(0,canvas,i,j,dPulseMin,dPulseMax); //流量
    		for( pos = 15; pos < 17; pos++ ){
    			if( m_bGraphCheck[pos] ) DrawCalcGraph(pos,canvas,i,j,dPulseMin,dPulseMax);
    		}
    
    		if( 1 < m_ma.m_nComKind  && m_ma.m_nComKind < 4 && m_bLumberFlg ){
    			DrawCalcGraph(19,canvas,i,j,dPulseMin,dPulseMax); //Pei
    			DrawCalcGraph(20,canvas,i,j,dPulseMin,dPulseMax); //SpO2
    		}
    		else{
    			if( m_ma.m_bLicenseFlg ){
    				for( pos = 8; pos < 11; pos++ ){
    					if( m_bGraphCheck[pos] ) DrawCalcGraph(pos,canvas,i,j,dPulseMin,dPulseMax); 
    				}
    			}
    			if( m_bGraphCheck[7] ) //Pei
    				DrawCalcGraph(7,canvas,i,j,dPulseMin,dPulseMax); 
    			if( m_bGraphCheck[11] ) //心拍
    				DrawCalcGraph(11,canvas,i,j,dPulseMin,dPulseMax); 
    			if( 1 < m_ma.m_nComKind  && m_ma.m_nComKind < 4 ){
    				for( pos = 12; pos < 15; pos++ ){
    					if( m_bGraphCheck[pos] ) DrawCalcGraph(pos,canvas,i,j,dPulseMin,dPulseMax);
    				}
    			}
    			if( m_bGraphCheck[18] ) //腰圧を表示
    				DrawCalcGraph(18,canvas,i,j,dPulseMin,dPulseMax);
    			if( m_bGraphCheck[22] ) //加速度ノルム
    				DrawCalcGraph(22,canvas,i,j,dPulseMin,dPulseMax);
    			if( m_bGraphCheck[23] ) //Ankle Cord2
    				DrawCalcGraph(23,canvas,i,j,dPulseMin,dPulseMax);
    		}
    	}

    	if( m_nMeasMode == 3 &&
    		( m_bBeepFlg || m_bFlashFlg ) && ( m_bOverFlg || m_bPulseLessAlarmFlg2 ) && m_nTabIndex == 5){
    		long lNow = System.currentTimeMillis();
    		long lElapsed = lNow - m_lAlarmDspTime;
    		// This blinks the alarm. The text is hidden for the first 500 ms and shown until the
    		// timer resets after 1500 ms, if redraws keep coming.
    		if( 500 < lElapsed ){
    			if( m_nWidth < m_nHeight )	//縦画面
    				pos = (m_ey[1] - m_sy[1])/10;
    			else
    				pos = (m_ey[1] - m_sy[1])/3;
    			m_OverRangeText.setTextSize(pos);
    			m_OverRangeText.setTextAlign(android.graphics.Paint.Align.CENTER);
    			// Adding half the text size to the middle puts the baseline so the text is roughly
    			// centred vertically.
    			canvas.drawText(m_AlarmString,(m_sx[1]+m_ex[1])/2.0F,(m_sy[1]+m_ey[1])/2+pos/2,m_OverRangeText);
    		}
    		if( 1500 < lElapsed )
    			m_lAlarmDspTime = lNow;
    	}
    	DrawScrollBar(canvas,m_sx[1],nBarTop,m_ex[1],nBottom,start,end,1);

    }

	//スクロールバーを表示.0 最新のCHデータ、1  計算データ、2  レコード
	public void DrawScrollBar( android.graphics.Canvas canvas, int sx, int sy, int ex, int ey, long start, long end, int nKind ){
		int n,m;
		
		if( m_nTabIndex == 5 && nKind == 0 ){	//リアルタイム状態
			n = 3;
			m = 1;
		}
		else{
			n = 2;
			m = 0;
		}

		// The bar bounds are stored before the no-data returns, so the slot always holds the
		// current bar area.
		m_sx[n] = sx;
		m_sy[n] = sy;
		m_ex[n] = ex;
		m_ey[n] = ey;

		if( nKind == 1  && m_nNoOfData < 2 ) return;	//計算データのときはデータがないケース
		else
		if( nKind == 0 && m_nLastPos2 < 2 ) return;	//リアルタイムのとき
		else
		if( nKind == 2 && m_nNoOfRec < 2  ) return; //記録ノードのとき
		// end becomes an inclusive width, end-start+1.
		end = end - start + 1;
		
		m_ScrollBar[m].SetSize(sx,sy,ex,ey);
		// m_fDataTime is in seconds and is scaled to milliseconds to match the other kinds.
		if( nKind == 0 ) m_ScrollBar[m].SetMaxMin((long)(m_fDataTime[0]*1000),(long)(m_fDataTime[m_nLastPos2-1]*1000));
		else
		if( nKind == 1 ) m_ScrollBar[m].SetMaxMin(m_lTime[0],m_lTime[m_nNoOfData-1]);
		else
		if( nKind == 2 ) m_ScrollBar[m].SetMaxMin(m_lTimeH[0],m_lTimeH[m_nNoOfRec-1]);
		m_ScrollBar[m].SetWidth(end);
		m_ScrollBar[m].SetStartDspPos(start);
		m_ScrollBar[m].DrawObj(canvas,m_bReverseFlg);

	}
	//現在の評価データの日付・時刻でm_lTimeの配列見てその要素番号を返す。最初が0から順に番号を付ける
	//lStartTime:評価開始の時刻
	//falseの時は直前のデータ、trueの時は直後のデータの配列番号を返す
	public int TimeToPos(long lStartTime,boolean nKind){
		int nPos,i;
		
		// With fewer than 2 samples, or equal first and last times, the interpolation would divide
		// by zero, so 0 is returned.
		if( m_nNoOfData < 2 ) return 0;
		if( m_lTime[0] == m_lTime[m_nNoOfData-1] ) return 0;	//先頭と末尾の時刻が同じときは0を返す
		nPos = (int)((double)(lStartTime-m_lTime[0])*(m_nNoOfData-1)/(double)(m_lTime[m_nNoOfData-1]-m_lTime[0]) + 0.5);
		if( nPos < 0  ) nPos = 0;
		else
		if( m_nNoOfData-1 < nPos ) nPos = m_nNoOfData-1;
		if( m_lTime[nPos] < lStartTime ){	//現在の仮の値が引数より小さい
			for( i = nPos; i < m_nNoOfData; i++ ){
				if( lStartTime <= m_lTime[i] ){
					if( !nKind && i  > 0 ) i--;	//直前のデータのときは--する
					break;
				}
			}
			// If no later sample is found, i runs to m_nNoOfData, so it is clamped back to the
			// last index.
			return Math.min(i,m_nNoOfData-1);
		}
		else{	//現在の仮の値が引数より大きいまたは等しい場合
			for( i = nPos; i >= 0; i-- ){
				if( m_lTime[i] <= lStartTime ){	//仮の位置から０に向けて初めて引数の値以下を見つけたところ
					if( nKind && i < m_nNoOfData-1 ) i++;	//直後のデータのときは++する
					break;
				}
			}
			// If no earlier sample is found, i ends at -1, so it is clamped to 0.
			return Math.max(i,0);
		}
	}

}
