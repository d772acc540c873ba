/*
 * Turns the newest samples of a waveform held by the main view into the panels of an analysis
 * screen. DrawData is the entry point: it paints the background, then calls either DrawDataSub1 or
 * DrawDataSub2. DrawDataSub1 copies recent samples, runs the PsychoLib attractor, UPO and LLE
 * calculations, and appends running averages of autonomic balance, RR interval and LLE to parallel
 * time-indexed arrays. It then lays out and draws the wave, attractor, UPO, evaluation and
 * observation panels and the value text. DrawDataSub2 draws the spectrum and AB panels instead.
 * InitData resets counters, the start time and the arrays before a measurement. All state comes
 * through GlobalVariable.m_ma and its view.
 */
package jp.gr.java_conf.ensoftware.smp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import jp.gr.java_conf.ensoftware.psycholib.PsychoLib;

public class PsychoObj {
	/**
	 * Cached gradient backgrounds: m_bitmap1 for the evaluation panel (nFig 0) and m_bitmap2 for
	 * the observation panel (nFig 1). DrawPsychoRect rebuilds each one only when its rectangle,
	 * m_Rect1 or m_Rect2, changes.
	 */
	Bitmap m_bitmap1;
	Bitmap m_bitmap2;
	/**
	 * Spectrum-save step: 1 means armed, onSpectrum moves 1 to 2, DrawDataSub2 moves 2 to 3, and
	 * SaveSpectrum at 3 saves and returns it to 0, so the image is saved only after a spectrum
	 * frame has been drawn.
	 */
	int m_nSpecSaveFlg = 0;
	/**
	 * While true, DrawATT recomputes m_fSize from the data extents; ScaleUp and ScaleDown clear
	 * it, and InitData sets it again.
	 */
	boolean m_bATTAutoScaleFlg = true;
	boolean m_bSpectrumFlg = false;
	/**
	 * Mean of the samples DrawWave drew last; DrawATT may use it as the attractor center for the
	 * integral waveform.
	 */
	float m_fOffset = 0.0f;
	Rect m_Rect1 = new Rect();
	Rect m_Rect2 = new Rect();
	/**
	 * Set while DrawDataSub1 runs so that a second call made meanwhile returns at once;
	 * DrawDataSub1 and DrawDataSub2 both clear it.
	 */
	boolean m_bDrawDataInFlg = false;

	/**
	 * These counts size the arrays below: NO_OF_PSYCHO the psycho arrays,
	 * NO_OF_DATA the analysis and attractor arrays, and MAX_BUFF m_fData2.
	 */
	int NO_OF_PSYCHO = 200000;	// 心理反応のデータ点数
	int NO_OF_DATA = 1800;		// 解析用データのデータ点数
	int MAX_BUFF = 100000;

	float m_fABAve;		// 自律神経バランスの平均値
	float m_fRRAve;		// RR Intervalの平均値
	float m_fLLEAve;		// LLEの平均値
	float m_fABInst;		// 自律神経バランス反応波形の瞬時値
	float m_fRRInst;		// RR Intervalの瞬時値
	float m_fLLEInst;		// LLE値
	/**
	 * One-element arrays used as output slots; LLE_Calc writes m_dLLE[0], and the other two are
	 * only zeroed here.
	 */
	float m_dRRInt[] = new float[1];
	float m_dAutoBalance[] = new float[1];
	float m_dLLE[] = new float[1];
	/**
	 * Parallel arrays filled at index m_nNoOfPsycho; only entries below m_nNoOfPsycho hold data,
	 * and m_fTimeArray holds seconds measured from m_nStartTime.
	 */
	float m_fRRArray[] = new float[NO_OF_PSYCHO];	// 平均心拍数（瞬時）の反応波形
	float m_fABArray[] = new float[NO_OF_PSYCHO];	// 自律神経バランスの反応波形
	float m_fLLEArray[] = new float[NO_OF_PSYCHO];	// LLE値の反応波形
	float m_fTimeArray[] = new float[NO_OF_PSYCHO];	// 時間軸の値

	int m_nNoOfPsycho;	// 心理反応データのデータ数
	long m_nStartTime;			// データ開始時刻（ms）
	/**
	 * Time of the last LLE step; DrawDataSub1 waits until more than m_fSlideTime seconds have
	 * passed since it before taking another step.
	 */
	long m_nPrevTime;			// 前回の計算時刻（ms）

	float m_fSlideTime;
	/**
	 * Display samples for DrawWave: once m_nLoopFlg is positive the buffer has wrapped, and
	 * m_nNextPoint is where the next sample goes.
	 */
	RingBuffer m_DspData;	// 波形表示用データ

	int m_nCharSize;		// 文字の大きさ
	int m_nCharSize2;		// 文字の大きさ
	/**
	 * Upper bound on the count that CalcAve weights by; 0 removes the bound.
	 */
	int m_nAvePoint;			// 移動平均する点数

	MainActivity m_ma;

	int m_nErrNo;
	int m_nBlock;
	int m_nDataCount;

	/**
	 * Last NO_OF_DATA samples, zero-padded at the front when fewer exist, passed to ATT_Calc and
	 * UPO_Calc.
	 */
	float m_fData[] = new float[NO_OF_DATA];			// 解析対象データ
	float m_fData2[] = new float[MAX_BUFF];			// 解析対象データ
	/**
	 * Length of the LLE window in samples: m_nWindowTime*m_nSamplingFreq, so 10*200 = 2000 by
	 * default, capped at MAX_BUFF and at the number of samples available.
	 */
	int m_nCalcPoint;

	/**
	 * Attractor output from ATT_Calc: point coordinates and per-point color channels, of which
	 * m_nNoOfATT entries are valid.
	 */
	float m_xdata[] = new float[NO_OF_DATA];			// アトラクタ表示用
	float m_ydata[] = new float[NO_OF_DATA];			// アトラクタ表示用
	int m_RData[] = new int[NO_OF_DATA];				// アトラクタ色(RED)
	int m_GData[] = new int[NO_OF_DATA];				// アトラクタ色(Green)
	int m_BData[] = new int[NO_OF_DATA];				// アトラクタ色(Blue)

	/**
	 * UPO output from UPO_Calc: one value and one color per point, of which m_nNoOfUPO entries are
	 * valid.
	 */
	float m_fUPO[] = new float[NO_OF_DATA];			// UPO表示用
	int m_Rupo[] = new int[NO_OF_DATA];				// UPO色(RED)
	int m_Gupo[] = new int[NO_OF_DATA];				// UPO色(Green)
	int m_Bupo[] = new int[NO_OF_DATA];				// UPO色(Blue)
	/**
	 * Half-width of the square attractor plot range, one slot per m_nPsychoWave value.
	 */
	float m_fSize[] = new float[5];				// ａｔｔ表示用レンジ；

	Paint m_circlePaint = new Paint();
	Paint m_ATTPaint = new Paint();
	Paint m_wavePaint = new Paint();
	Paint m_winPaint = new Paint();
	Paint m_Text = new Paint();
	Paint m_frPaint = new Paint();

	public PsychoLib m_PLib = new PsychoLib();

	int m_nNoOfData;
	int m_nNoOfATT;
	int m_nNoOfUPO;

	/**
	 * Result codes of the PsychoLib calls: InitData sets -1, and DrawATT and DrawUPO plot only
	 * when their code is 0.
	 */
	int m_nLLE_Calc;
	int m_nUPO_Calc;
	int m_nATT_Calc;
	/**
	 * 0 draws the evaluation panel, 1 the observation panel and 2 both, as dispatched in
	 * DrawDataSub1; m_nLLEGraphXRange 1 widens the observation time span from 300 to 600 seconds.
	 */
	int m_nLLEMode;
	int m_nLLEGraphXRange;

	int m_nWindowTime = 10;	// 計算時間幅
	int m_nSamplingFreq = 200;		// サンプリング周波数

	/**
	 * Allocates the NO_OF_DATA-sample display buffer and sets the base paint colors; m_ma is read
	 * from GlobalVariable here and read again in InitData.
	 */
	public PsychoObj() {
		m_DspData = new RingBuffer();
		m_DspData.AllocBuffer(NO_OF_DATA);
		m_DspData.InitBuffer();

		m_winPaint.setStyle(Paint.Style.FILL);
		m_winPaint.setColor(Color.BLACK);
		m_winPaint.setStrokeWidth(1);

		m_wavePaint.setColor(Color.YELLOW);
		m_wavePaint.setStrokeWidth(4);

		m_circlePaint.setColor(Color.YELLOW);
		m_circlePaint.setStyle(Paint.Style.FILL);

		m_Text.setColor(Color.WHITE);
		m_frPaint.setColor(Color.BLACK);

		m_ATTPaint.setStrokeWidth(2);

		m_nAvePoint = 10;
		m_nLLEMode = 0;
		m_nLLEGraphXRange = 0;
		m_fSlideTime = (float)1.0;

		m_nWindowTime = 10;
		m_nSamplingFreq = 200;
		m_ma = GlobalVariable.m_ma;
	}

	/**
	 * Call before a measurement starts: it clears the analysis and attractor arrays, empties the
	 * display buffer, zeroes the averages and records the wall-clock start time.
	 */
	public void InitData()
	{
		for( int i = 0 ; i < NO_OF_DATA ; i++ )
		{
			m_fData[i] = 0;
			m_fUPO[i] = 0;
			m_xdata[i] = 0;
			m_ydata[i] = 0;

			m_RData[i] = 0;
			m_GData[i] = 0;
			m_BData[i] = 0;
			m_Rupo[i] = 0;
			m_Gupo[i] = 0;
			m_Bupo[i] = 0;
		}

		// -1 means "not computed", so the attractor and UPO plots stay empty until a calculation
		// returns 0.
		m_nATT_Calc = m_nUPO_Calc = m_nLLE_Calc = -1;

		m_DspData.InitBuffer();
		m_ma = GlobalVariable.m_ma;

		m_nNoOfPsycho = 0;
		m_nPrevTime = 0;
		// With defaults this gives 10 s * 200 Hz = 2000 samples, well under MAX_BUFF.
		m_nCalcPoint = m_nWindowTime * m_nSamplingFreq;
		if( MAX_BUFF < m_nCalcPoint ) {
			m_nCalcPoint = MAX_BUFF;
		}
		m_nStartTime = System.currentTimeMillis();
		m_fABAve = 0;
		m_fRRAve = 0;
		m_fLLEAve = 0;
		m_fABInst = 0;
		m_fRRInst = 0;
		m_fLLEInst = 0;
		m_bATTAutoScaleFlg = true;
	}

	/**
	 * Running average of the sample series. A zero average is replaced by the new value, which
	 * seeds the first call. Otherwise the weight is nCnt = nPoint+1, capped at m_nAvePoint.
	 * Example: with nPoint 3, the result is (fAve*3 + dData)/4. With nPoint 20 and a cap of 10, it
	 * is (fAve*9 + dData)/10, so older values fade geometrically.
	 */
	float CalcAve( int nPoint, float fAve, float dData )
	{
		if( fAve == 0.0 )
			return dData;

		int nCnt = nPoint+1;

		if( m_nAvePoint != 0 && m_nAvePoint < nCnt ) {
			nCnt = m_nAvePoint;
		}

		// nCnt is 0 only when nPoint is -1; forcing 1 avoids dividing by zero.
		if( nCnt == 0 )
		{
			nCnt = 1;
		}
		return (fAve * (nCnt-1) + dData) / nCnt;
	}


	/**
	 * Linear search for the first stored time later than fTime, or the last index if none is.
	 * Example: times {0.5, 1.5, 2.5} give 1 for fTime 1.0 and 2 for fTime 3.0. An empty history
	 * gives 0.
	 */
	int TimeToPos( float fTime, int nFlg )
	{
		// 時刻からインデックスを求める
		if(m_nNoOfPsycho <= 0 )
			return 0;

		for( int i = 0 ; i < m_nNoOfPsycho ; i++ )
		{
			if( fTime < m_fTimeArray[i] )
			{
				return i;
			}
		}

		return m_nNoOfPsycho - 1;
	}

	/**
	 * Plots autonomic balance on x against LLE on y inside a square gradient panel: a cyan trail
	 * over the last 60 seconds and a yellow marker for the current or averaged point.
	 */
	void DrawEvaluation(Canvas canvas, Rect mrcBuff )
	{
		int px;
		int FromTime;
		int lasti;

		int	x1, x2, y1, y2, nTmp1, nTmp2;
		double dMaxX, dMinX;
		float dMaxY, dMinY;
		int right;
		int left;
		int top;
		int bottom;

		int nWidth;
		int nHeight;

		// Shrinks the longer side so the panel is square; this changes the caller's Rect.
		nWidth = mrcBuff.right - mrcBuff.left;
		nHeight = mrcBuff.bottom - mrcBuff.top;
		if( nWidth < nHeight )
		{
			mrcBuff.bottom = mrcBuff.top + nWidth;
		}
		else
		{
			mrcBuff.right = mrcBuff.left + nHeight;
		}
		int nMeasMode = m_ma.m_View.m_nMeasMode;


		float fMaxYScale;
		float fMinYScale;
		// Mode 0 plots ln(LF/HF) over -10..10; the other modes plot a ratio over 0..100, matching
		// the title drawn below.
		if( nMeasMode == 0 )
		{
			fMaxYScale = (float)  10.0;
			fMinYScale = (float) -10.0;
		}
		else
		{
			fMaxYScale = (float) 100.0;
			fMinYScale = 0;
		}

		right = mrcBuff.right - m_nCharSize/2;
		left = mrcBuff.left + m_nCharSize/2;
		top = mrcBuff.top;
		bottom = mrcBuff.bottom-m_nCharSize;

		DrawPsychoRect(canvas, left, top, right, bottom, 0 );
		m_frPaint.setColor(Color.BLACK);
		m_frPaint.setTextAlign(Paint.Align.CENTER);

		String str;
		if( nMeasMode == 0 )
			str = "Autonomic Balance(ln(LF/HF))";
		else
			str = "Autonomic Balance(LF/(LF+HF))";

		float fCenterX = ((right - left)/2 + left );
		canvas.drawText(str, fCenterX, mrcBuff.bottom-3, m_frPaint);

		// drawPosText puts one character at each of the three positions, so "LLE" is written
		// vertically, one character height apart, left of the panel.
		float fDispX = (float)(left-m_nCharSize/2);
		float fDispY = (top + (bottom-top)/2 - m_nCharSize);
		float fPos[] = new float[6];

		for( int i = 0 ; i < 3 ; i++ )
		{
			fPos[i*2] = fDispX;
			fPos[i*2+1] = fDispY;
			fDispY += m_nCharSize;
		}
		canvas.drawPosText("LLE", fPos, m_frPaint);

		m_wavePaint.setColor(Color.BLACK);
		for( int i = 0 ; i < 1 ; i++ )
		{
			y1 = top + (bottom-top)/2 + ((bottom-top)/1)*i;
			y2 = y1;
			x1 = left;
			x2 = right;
			canvas.drawLine(x1, y1, x2, y2, m_wavePaint );
		}

		y1 = top;
		y2 = bottom;
		x1 = left + (right-left)/2 + ((right-left)/1)*0;
		x2 = x1;
		canvas.drawLine(x1, y1, x2, y2, m_wavePaint );

		m_wavePaint.setStrokeWidth(1);
		// Thin 10 by 10 grid; the stroke width goes back to 4 afterwards because the trail and
		// other panels share m_wavePaint.
		for( int i = 0 ; i < 10 ; i++ )
		{
			nTmp1 = (int)(((right-left)/10.0)*i);
			nTmp2 = (int)(((bottom-top)/10.0)*i);
			y1 = top + nTmp2;
			y2 = y1;
			x1 = left;
			x2 = right;
			canvas.drawLine(x1, y1, x2, y2, m_wavePaint );
			x1 = left + nTmp1;
			x2 = x1;
			y1 = top;
			y2 = bottom;
			canvas.drawLine(x1, y1, x2, y2, m_wavePaint );
		}
		m_wavePaint.setStrokeWidth(4);

		// Without history, only the frame and grid are drawn.
		if( m_nNoOfPsycho <= 0 )
			return;

		dMaxY = fMaxYScale;
		dMinY = fMinYScale;
		// x maps AB linearly onto left..right. Example: with width 500, left 10 and range 0..100,
		// dMaxX is 5 and dMinX is 10, so AB 50 lands at 260.
		dMaxX = (double)(right - left) / (double)(dMaxY - dMinY);
		dMinX = (double)left - (double)dMinY * dMaxX;

		int nDataIndex;
		// y maps LLE 0..10 onto bottom..top; dYScale is negative because screen y grows downward.
		double dYScale = (double)(top - bottom) / 10.0;
		double dYOffset = bottom - 0.0 * dYScale;

		float fTime = m_fTimeArray[m_nNoOfPsycho-1];
		lasti = m_nNoOfPsycho - 1;

		// The trail starts at the first sample within 60 seconds of the newest one, or at the
		// beginning if less than 60 seconds are stored.
		if( fTime < 60 )
		{
			FromTime = 0;
		}
		else
		{
			FromTime = TimeToPos(fTime - 60, 1);
		}
		m_wavePaint.setColor(Color.CYAN);
		int nOldPx = 0;
		int nOldPy = 0;
		// The trail is drawn only in LLE mode 0 and when nMeasMode is not 0, so mode 2 shows only
		// the marker.
		if( m_nLLEMode == 0 && nMeasMode != 0 )
		{
			for( int i = FromTime ; i <= lasti ; i++ )
			{
				px = (int)(m_fABArray[i] * dMaxX + dMinX + 0.5);
				nDataIndex = (int)(m_fLLEArray[i]*dYScale + dYOffset + 0.5 );

				nTmp1 = left;
				nTmp2 = right;
				if( px < nTmp1 )
				{
					px = nTmp1;
				}
				else if( nTmp2 < px )
				{
					px = nTmp2;
				}

				nTmp1 = top;
				nTmp2 = bottom;

				if( nDataIndex < nTmp1 )
				{
					nDataIndex = nTmp1;
				}
				else if( nTmp2 < nDataIndex )
				{
					nDataIndex = nTmp2;
				}

				int py = nDataIndex;
				// The first point only sets the pen position, so no line starts from the origin.
				if( i != FromTime ) {
					canvas.drawLine(nOldPx, nOldPy, px, py, m_wavePaint);
				}
				nOldPx = px;
				nOldPy = py;
			}
		}

		// The marker uses the view's ln(LF/HF) and latter-half LLE average in mode 0. In other
		// modes it uses the newest stored point, or the view's overall averages when m_bDrawAveFlg
		// is set.
		if( nMeasMode == 0 )
		{
			px = (int)(m_ma.m_View.m_fAB_LN_LF_HF[0] * dMaxX + dMinX + 0.5);
			nDataIndex = (int)(m_ma.m_View.m_fLLELatterHalfAve*dYScale + dYOffset + 0.5 );
		}
		else
		{
			if( m_ma.m_bDrawAveFlg == false ) {
				px = (int) (m_fABArray[lasti] * dMaxX + dMinX + 0.5);
				nDataIndex = (int) (m_fLLEArray[lasti] * dYScale + dYOffset + 0.5);
			}
			else {
				px = (int)(m_ma.m_View.m_fABAllAve[0] * dMaxX + dMinX + 0.5);
				nDataIndex = (int)(m_ma.m_View.m_fLLELatterHalfAve*dYScale + dYOffset + 0.5 );
			}
		}
		int py = nDataIndex;

		nTmp1 = left;
		nTmp2 = right;
		if (px < nTmp1) {
			px = nTmp1;
		} else if (nTmp2 < px) {
			px = nTmp2;
		}

		nTmp1 = top;
		nTmp2 = bottom;

		if (py < nTmp1) {
			py = nTmp1;
		} else if (nTmp2 < py) {
			py = nTmp2;
		}
		// A point at x or y equal to 0 is not drawn.
		if( px != 0 && py != 0 ) {
			m_circlePaint.setColor(Color.YELLOW);
			canvas.drawCircle(px, py, (float) 5.0, m_circlePaint);
		}
	}

	/**
	 * Draws AB (cyan), LLE (yellow) and RR interval (white) against time over a sliding 300- or
	 * 600-second window on a mirrored vertical gradient.
	 */
	void DrawObservation(Canvas canvas, Rect mrcBuff )
	{
		int px;
		int py;
		int i;
		int lasti;
		int startx;
		float fMax[] = new float[3];
		float fMin[] = new float[3];
		int	x1, x2, y1, y2, nTmp1;
		int right;
		int left;
		int top;
		int bottom;

		float fToTime;
		if( m_ma.m_View.m_PsychoObj.m_nLLEGraphXRange == 1 )
			fToTime = (float)600.0;
		else
			fToTime = (float)300.0;

		// Fixed y ranges: AB 0..100 and LLE 0..10; the RR default of 600..1200 is replaced below
		// once two or more points exist.
		fMax[0] = (float)100.0;
		fMin[0] = (float)0.0;
		fMax[1] = (float)10.0;
		fMin[1] = (float)0.0;
		fMax[2] = (float)1200.0;
		fMin[2] = (float)600.0;
		boolean FirstFlg[] = new boolean[3];
		FirstFlg[2] = FirstFlg[1] = FirstFlg[0] = false;
		double dMax[] = new double[3];
		double dMin[] = new double[3];

		right = mrcBuff.right - m_nCharSize/2;
		left = mrcBuff.left + m_nCharSize/2;
		top = mrcBuff.top;
		bottom = mrcBuff.bottom-m_nCharSize;

		DrawPsychoRect(canvas, left, top, right, bottom, 1 );

		m_Text.setTextAlign(Paint.Align.LEFT);
		m_Text.setColor(Color.BLACK);
		m_winPaint.setColor(Color.CYAN);
		m_frPaint.setColor(Color.BLACK);

		float fFromTime;
		if( m_nNoOfPsycho <= 0 )
		{
			fFromTime = 0;
			startx = 0;
			lasti = 0;
		}
		else
		{
			float fTime = m_fTimeArray[m_nNoOfPsycho-1];
			lasti = m_nNoOfPsycho-1;

			// Once the span is exceeded, the window ends one second after the newest time.
			// Example: newest 400 s with a 300 s span gives 101..401.
			if( fTime < fToTime )
			{
				fFromTime = 0;
				startx = 0;
			}
			else
			{
				fTime++;
				fFromTime = fTime - fToTime;
				startx = TimeToPos(fFromTime, 1);
				fToTime = fTime;
			}
		}

		// RR range from the window: values of 1500 and above are ignored for the maximum, and
		// values of 300 and below for the minimum. The range is then padded by a third above and
		// twice the height below. Example: 700..900 becomes about 300..966.7, which keeps RR in
		// the upper part of the panel.
		if( 1 < m_nNoOfPsycho )
		{
			fMax[2] = m_fRRArray[startx];
			fMin[2] = m_fRRArray[startx];
			for( int j = startx+1 ; j <= lasti ; j++ )
			{
				if( fMax[2] < m_fRRArray[j] && m_fRRArray[j] < 1500 )
					fMax[2] = m_fRRArray[j];
				if( m_fRRArray[j] < fMin[2] && 300 < m_fRRArray[j] )
					fMin[2] = m_fRRArray[j];
			}
			float fHeight = (fMax[2] - fMin[2]);
			fMax[2] += (fHeight)/3;
			fMin[2] -= (fHeight*6)/3;
		}
		m_frPaint.setColor(Color.BLACK);
		String str = String.format("%.1f", fFromTime);
		m_frPaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(str, left, bottom+m_nCharSize-3, m_frPaint);
		str = String.format("%.1f", fToTime);
		m_frPaint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(str, right, bottom+m_nCharSize-3, m_frPaint);
		m_frPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("Time(sec)", (left+right)/2, bottom+m_nCharSize-3, m_frPaint);

		m_wavePaint.setColor(Color.BLACK);
		for( i = 0 ; i < 1 ; i++ )
		{
			y1 = top + (bottom-top)/2 + ((bottom-top)/1)*i;
			y2 = y1;
			x1 = left;
			x2 = right;
			canvas.drawLine(x1, y1, x2, y2, m_wavePaint);
		}

		m_wavePaint.setStrokeWidth(1);
		for( i = 0 ; i < 10 ; i++ )
		{
			nTmp1 = (int)(((bottom-top)/(10.0))*i);
			y1 = top + nTmp1;
			y2 = y1;
			x1 = left;
			x2 = right;
			canvas.drawLine(x1, y1, x2, y2, m_wavePaint);
		}
		m_wavePaint.setStrokeWidth(4);

		if( 1 < m_nNoOfPsycho )
		{
			// x maps fFromTime..fToTime onto left..right; each series gets its own y scale from
			// its range.
			double dScaleX = (double)(right - left) / (double)(fToTime - fFromTime);
			double dOffsetX = (double)left - (double)fFromTime * dScaleX;
			for( i = 0 ; i < 3 ; i++ )
			{
				dMax[i] = (double)(top - bottom) / (double)(fMax[i] - fMin[i]);
				dMin[i] = (double)bottom - (double)fMin[i] * dMax[i];
			}

			float fArray[];
			x1 = 0;
			y1 = 0;
			for( int j = 0 ; j < 3 ; j++ )
			{
				if( j == 0 )
				{
					m_wavePaint.setColor(Color.CYAN);
					fArray = m_fABArray;
				}
				else if( j == 1 ) {
					m_wavePaint.setColor(Color.YELLOW);
					fArray = m_fLLEArray;
				}
				else {
					m_wavePaint.setColor(Color.WHITE);
					fArray = m_fRRArray;
				}

				for (i = startx; i <= lasti; i++) {
					px = (int) (m_fTimeArray[i] * dScaleX + dOffsetX + 0.5);
					py = (int) (fArray[i] * dMax[j] + dMin[j] + 0.5);

					if (px < left)
						px = left;
					else if (right < px)
						px = right;

					if (py < top)
						py = top;
					else if (bottom < py)
						py = bottom;
					// A series is joined only after it has shown a non-zero value, so leading
					// zeros are not connected. Because FirstFlg[j] starts false, the pen position
					// left by the previous series is never joined either.
					if (FirstFlg[j]) {
						canvas.drawLine(x1, y1, px, py, m_wavePaint);
					}
					if (0.0 != fArray[i]) {
						FirstFlg[j] = true;
					}
					x1 = px;
					y1 = py;
				}
			}
		}
	}



	/**
	 * Colored value boxes at the panel's top right. Normally they show the running averages; in
	 * average mode they show the view's averages and deviations, plus a breath-rate row when that
	 * rate is positive.
	 */
	void DrawLLEValue(Canvas canvas, int right, int tp )
	{
		int t = tp+5;
		m_frPaint.setTextAlign(Paint.Align.LEFT);

		int left;
		if( m_ma.m_bDrawAveFlg == false ) {
			left = right - (int) (m_nCharSize * 13.5);
			m_winPaint.setColor(Color.CYAN);
			canvas.drawRect(left, t + 0, left + m_nCharSize * 13, t + m_nCharSize, m_winPaint);
			canvas.drawText(String.format(" Autonomic Balance : %7.2f      ", m_fABAve), left, t + m_nCharSize - 3, m_frPaint);

			m_winPaint.setColor(Color.WHITE);
			left = right - (int) (m_nCharSize * 10.0);
			canvas.drawRect(left, t + m_nCharSize, left + (int) (m_nCharSize * 9.5), t + m_nCharSize * 2, m_winPaint);
			canvas.drawText(String.format(" RR Interval : %6.1f ", m_fRRAve), left, t + m_nCharSize * 2 - 3, m_frPaint);

			left = right - (int) (m_nCharSize * 6.5);
			m_winPaint.setColor(Color.YELLOW);
			canvas.drawRect(left, t + m_nCharSize * 2, left + (int) (m_nCharSize * 6.0), t + m_nCharSize * 3, m_winPaint);
			canvas.drawText(String.format(" LLE : %6.2f    ", m_fLLEAve), left, t + m_nCharSize * 3 - 3, m_frPaint);
		}
		else {	// 平均波形描画時

			left = right - (int) (m_nCharSize * 8.5);
			m_winPaint.setColor(Color.CYAN);
			canvas.drawRect(left, t + 0, left + (int) (m_nCharSize * 8.0), t + m_nCharSize, m_winPaint);
			canvas.drawText(String.format(" AB Ave : %7.2f      ", m_ma.m_View.m_fABAllAve[0]), left, t + m_nCharSize - 3, m_frPaint);

			m_winPaint.setColor(Color.WHITE);
			canvas.drawRect(left, t + m_nCharSize, left + (int) (m_nCharSize * 8.0), t + m_nCharSize * 2, m_winPaint);
			canvas.drawText(String.format(" RR Ave : %6.1f ", m_ma.m_View.m_fRRLatterHalfAve), left, t + m_nCharSize * 2 - 3, m_frPaint);

			m_winPaint.setColor(Color.WHITE);
			canvas.drawRect(left, t + m_nCharSize * 2, left + (int) (m_nCharSize * 8.0), t + m_nCharSize * 3, m_winPaint);
			canvas.drawText(String.format(" RR Std :　%5.1f ", m_ma.m_View.m_fRRStdDev), left, t + m_nCharSize * 3 - 3, m_frPaint);

			m_winPaint.setColor(Color.YELLOW);
			canvas.drawRect(left, t + m_nCharSize * 3, left + (int) (m_nCharSize * 8.0), t + m_nCharSize * 4, m_winPaint);
			canvas.drawText(String.format(" LLE Ave : %6.2f    ", m_ma.m_View.m_fLLELatterHalfAve), left, t + m_nCharSize * 4 - 3, m_frPaint);

			m_winPaint.setColor(Color.YELLOW);
			canvas.drawRect(left, t + m_nCharSize * 4, left + (int) (m_nCharSize * 8.0), t + m_nCharSize * 5, m_winPaint);
			canvas.drawText(String.format(" LLE Std : %5.1f    ", m_ma.m_View.m_fLLEStdDev), left, t + m_nCharSize * 5 - 3, m_frPaint);

			if (0.0f < m_ma.m_View.m_fBreathRateFFT[0] ) {
				m_winPaint.setColor(Color.GREEN);
				canvas.drawRect(left, t + m_nCharSize * 5, left + (int) (m_nCharSize * 8.0), t + m_nCharSize * 6, m_winPaint);
				canvas.drawText(String.format(" 　BR　　: %5.1f    ", m_ma.m_View.m_fBreathRateFFT[0]), left, t + m_nCharSize * 6 - 3, m_frPaint);
			}
		}
	}

	/**
	 * Copies a w by h window whose top-left is (x,y) out of a srcW-wide pixel array into pixels,
	 * after zero-filling it. Flat source indices at or beyond srcW*srcH stay zero. Example: srcW
	 * 10, x 2, y 3 reads its first pixel from index 32.
	 */
	void getPixelsRect(int[] srcPixels, int srcW, int srcH, int[] pixels, int x, int y, int w, int h) {
		int nTmp = w*h;
		for (int i=0; i < nTmp; i++) {
			pixels[i] = 0;
		}
		int nMax = srcH * srcW;
		int id = 0;
		for (int yi=0; yi<h; ++yi)
			for (int xi=0; xi<w; ++xi) {
				int n = (y+yi)*srcW+x+xi;
				if (n < nMax ) {
					pixels[id] = srcPixels[n];
				}
				id++;
			}
	}

	/**
	 * Fills a rectangle with a cached gradient: a radial one for nFig 0 and a top-bottom mirrored
	 * linear one for other values. The work runs only when the rectangle moves or resizes; later
	 * calls just blit the cached bitmap.
	 */
	void DrawPsychoRect(Canvas canvas, int left, int top, int right, int bottom, int nFig )
	{
		m_winPaint.setColor(Color.BLACK);
		canvas.drawRect(left, top, right, bottom, m_winPaint);

		int nWidth = right - left + 1;
		int nHeight = bottom - top + 1;
		double dMaxY;
		double dMinY;
		int	dat[] = new int[3];
		double dx[] = new double[3];
		double dy[] = new double[3];
		// nW and nH are the half-width and half-height, used as the gradient's center offsets.
		int nW = (left+right)/2 - left;
		int nH = (top+bottom)/2 - top;

		Bitmap workBitmap;
		int	radius;
		int	x1, y1;
		Canvas canvas1;
		int x2, y2;
		int[] mLineBuf;
		if( nFig == 0 )
		{
			if( nH <= 0 || nW <= 0)
				return;
			// Any change of rectangle drops the cached bitmap and regenerates it; the log calls
			// bracket each allocation, and a failed allocation ends the draw without a background.
			if( m_Rect1.left != left || m_Rect1.right != right || m_Rect1.top != top || m_Rect1.bottom != bottom ) {
				m_Rect1.top = top;
				m_Rect1.bottom = bottom;
				m_Rect1.left = left;
				m_Rect1.right = right;
				m_bitmap1 = null;
				try {
					m_ma.m_View.SaveFTPErrorLog("DrawPsychoRect01\r\n");
					m_bitmap1 = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.RGB_565);
					m_ma.m_View.SaveFTPErrorLog("DrawPsychoRect02\r\n");
				}
				catch( Exception e ) {
					m_ma.m_View.SaveFTPErrorLog("DrawPsychoRectError01\r\n");
					return;
				}

				mLineBuf = new int[nWidth * nHeight];
				// Radius is the half-diagonal, so the circles cover the corners. Example: nW 100
				// and nH 75 give radius 125 and a 250 by 250 work bitmap.
				radius = (int)(Math.sqrt(nW*nW + nH*nH) + 0.5);
				int nTmp = radius*2;
				int[] pix = new int[nTmp * nTmp];
				try {
					m_ma.m_View.SaveFTPErrorLog("DrawPsychoRect03\r\n");
					workBitmap = Bitmap.createBitmap(nTmp, nTmp, Bitmap.Config.RGB_565);
					m_ma.m_View.SaveFTPErrorLog("DrawPsychoRect04\r\n");
				}
				catch( Exception e ) {
					m_ma.m_View.SaveFTPErrorLog("DrawPsychoRectError02\r\n");
					return;
				}

				if (workBitmap == null) {
					return;
				}
				canvas1 = new Canvas(workBitmap);
				x1 = 0;
				y1 = 0;
				x2 = nTmp;
				y2 = nTmp;
				canvas1.drawRect(x1, y1, x2, y2, m_winPaint);

				// Linear ramps per color channel by ring index: Index 0, the outermost circle,
				// gets (66,66,185), and Index radius, the center, gets (255,0,0).
				dMaxY = -189.0/(0-radius);
				dMinY = 255.0 - dMaxY*radius;
				dx[0] = dMaxY;
				dy[0] = dMinY;
				dMaxY = 66.0/(0-radius);
				dMinY = 0.0 - dMaxY*radius;
				dx[1] = dMaxY;
				dy[1] = dMinY;
				dMaxY = 185.0/(0-radius);
				dMinY = 0.0 - dMaxY*radius;
				dx[2] = dMaxY;
				dy[2] = dMinY;

				// 中心から外側へ色を変えながら同心円で塗る
				int center = nTmp/2;
				// Circles go from largest to smallest, so each smaller circle overdraws the center
				// of the previous one and leaves concentric rings.
				for( int Index = 0 ; Index <= radius ; Index++ )
				{
					dat[0] = (int)(dx[0] * Index + dy[0]);
					dat[1] = (int)(dx[1] * Index + dy[1]);
					dat[2] = (int)(dx[2] * Index + dy[2]);
					m_circlePaint.setARGB(255, dat[0], dat[1], dat[2]);
					canvas1.drawCircle(center, center, radius-Index, m_circlePaint);
				}

				// Crops the rectangle-sized middle of the square, offset by radius-nW and
				// radius-nH, into the cached bitmap.
				workBitmap.getPixels(pix, 0, nTmp,  0, 0, nTmp, nTmp);
				getPixelsRect(pix, nTmp, nTmp, mLineBuf, radius-nW,  radius-nH, nWidth, nHeight);
				m_bitmap1.setPixels(mLineBuf,0,nWidth,0,0,nWidth,nHeight);
			}
			canvas.drawBitmap(m_bitmap1, m_Rect1.left, m_Rect1.top, null);
		}
		else
		{
			if( nH == 0.0)
				return;
			if( m_Rect2.left != left || m_Rect2.right != right || m_Rect2.top != top || m_Rect2.bottom != bottom ) {
				m_Rect2.top = top;
				m_Rect2.bottom = bottom;
				m_Rect2.left = left;
				m_Rect2.right = right;
				m_bitmap2 = null;
				try {
					m_ma.m_View.SaveFTPErrorLog("DrawPsychoRect05\r\n");
					m_bitmap2 = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.RGB_565);
					m_ma.m_View.SaveFTPErrorLog("DrawPsychoRect06\r\n");
				}
				catch( Exception e ) {
					m_ma.m_View.SaveFTPErrorLog("DrawPsychoRectError03\r\n");
					return;
				}

				canvas1 = new Canvas( m_bitmap2 );
				mLineBuf = new int[nWidth * nHeight];
				// The same ramps run over nH rows: row 0 at the top is (66,66,185) and row nH is
				// (255,0,0).
				dMaxY = -189.0/(0-nH);
				dMinY = 255.0 - dMaxY*nH;
				dx[0] = dMaxY;
				dy[0] = dMinY;
				dMaxY = 66.0/(0-nH);
				dMinY = 0.0 - dMaxY*nH;
				dx[1] = dMaxY;
				dy[1] = dMinY;
				dMaxY = 185.0/(0-nH);
				dMinY = 0.0 - dMaxY*nH;
				dx[2] = dMaxY;
				dy[2] = dMinY;

				// 上下対称のグラデーションを描く
				for( int Index = 0 ; Index <= nH ; Index++ )
				{
					dat[0] = (int)(dx[0] * Index + dy[0]);
					dat[1] = (int)(dx[1] * Index + dy[1]);
					dat[2] = (int)(dx[2] * Index + dy[2]);
					LineToColor(canvas1, 0, Index, nWidth, Index, dat[0], dat[1], dat[2]);
					// The mirrored row reuses m_ATTPaint, which LineToColor has just set to this
					// row's color, so the top and bottom halves match.
					y1 = (nHeight - Index - 1);
					canvas1.drawLine(0, y1, nWidth, y1, m_ATTPaint);
				}
			}
			canvas.drawBitmap(m_bitmap2, m_Rect2.left, m_Rect2.top, null);
		}
	}

	/**
	 * Screen entry point: a white background, then the analysis layout or the spectrum layout
	 * depending on m_bSpectrumFlg.
	 */
	public void DrawData(Canvas canvas, int w, int h )
	{
		m_winPaint.setColor(Color.WHITE);
		canvas.drawRect(0, 0, w, h, m_winPaint);
		if( m_bSpectrumFlg == false )
		{
			DrawDataSub1(canvas, w, h);
		}
		else
		{
			DrawDataSub2(canvas, w, h);
		}
	}

	/**
	 * Analysis frame: refreshes the attractor and UPO data, may append one LLE history point, then
	 * lays out and draws every panel.
	 */
	void DrawDataSub1(Canvas canvas, int w, int h )
	{
		m_nNoOfData = NO_OF_DATA;

		int[] arrNum = new int[1];
		if (m_bDrawDataInFlg) {
			// 非同期描画を防ぐ
			return;
		}
		m_bDrawDataInFlg = true;

		// Calculations run only in measurement mode 3 or during a Tab1 measurement; otherwise both
		// codes are set to 0, so the existing attractor and UPO data are drawn unchanged.
		if (m_ma.m_View.m_nMeasMode == 3 || m_ma.m_View.m_bTab1MeasFlg == true )
		{
			float fData[];
			int nIndex;
			// Picks the source channel series and its write position by m_nPsychoWave: 1 and 2 are
			// the derivatives, 3 the integral, and any other value the raw data.
			if (m_ma.m_View.m_nPsychoWave == 1) {	// 微分
				fData = m_ma.m_View.m_fDiffData1[m_ma.m_View.m_nCalcCh];
				nIndex = m_ma.m_View.m_nLastPos0;
			} else if (m_ma.m_View.m_nPsychoWave == 2) {	// 微分2
				fData = m_ma.m_View.m_fDiffData2[m_ma.m_View.m_nCalcCh];
				nIndex = m_ma.m_View.m_nLastPos1;
			}
			else if (m_ma.m_View.m_nPsychoWave == 3)	// 積分
			{
				fData = m_ma.m_View.m_fRawIntegral[m_ma.m_View.m_nCalcCh];
				nIndex = m_ma.m_View.m_nLastPos2;
			}
			else {
				fData = m_ma.m_View.m_fRawData[m_ma.m_View.m_nCalcCh];
				nIndex = m_ma.m_View.m_nLastPos;
			}
			// Takes the newest NO_OF_DATA samples; when fewer exist they are right-aligned behind
			// zeros. Example: nIndex 500 gives 1300 zeros followed by samples 0..499.
			if (nIndex >= m_nNoOfData) {
				for( int i = 0 ; i < m_nNoOfData ; i++ )
				{
					m_fData[i] = fData[nIndex-m_nNoOfData+i];
				}
			}
			else
			{
				int nTmp = m_nNoOfData - nIndex;
				for( int i = 0 ; i < nTmp ; i++ )
				{
					m_fData[i] = 0;
				}
				for( int i = nTmp ; i < m_nNoOfData ; i++ )
				{
					m_fData[i] = fData[i-nTmp];
				}
			}

			float	pfData[] = m_fData;
			// arrNum[0] receives the number of output points, reused for both calls.
			m_nATT_Calc = PsychoLib.ATT_Calc(pfData, m_nNoOfData, m_nSamplingFreq,
					m_xdata, m_ydata, m_RData, m_GData, m_BData, arrNum);
			m_nNoOfATT = arrNum[0];

			m_nUPO_Calc = PsychoLib.UPO_Calc(pfData, m_nNoOfData, m_nSamplingFreq,
					m_fUPO, m_Rupo, m_Gupo, m_Bupo, arrNum);
			m_nNoOfUPO = arrNum[0];

			m_nCalcPoint = m_nWindowTime * m_nSamplingFreq;
			if( MAX_BUFF < m_nCalcPoint )
				m_nCalcPoint = MAX_BUFF;
			// Float division gives fractional seconds; nIndex 2100 at 200 Hz is 10.5 s.
			float fTime = (float)(nIndex) / m_nSamplingFreq;
			if( nIndex < m_nCalcPoint )
				m_nCalcPoint = nIndex;
			// With the defaults a step can run once more than 10 seconds of data exist, and only
			// while the history arrays have room.
			if( (m_nWindowTime < fTime || 17 < fTime) && m_nNoOfPsycho < NO_OF_PSYCHO )
			{
				long nCurTime = System.currentTimeMillis();
				// Outside mode 3 the clock is the sample time, so stored times are seconds of
				// data; mode 3 uses wall-clock time relative to m_nStartTime.
				if( m_ma.m_View.m_nMeasMode != 3 ) {
					nCurTime = (long)(fTime*1000.0f);
					m_nStartTime = 0;
				}
				float fWaitTime = (nCurTime - m_nPrevTime) / (float)1000.0;
				// Throttle: at most one LLE step per m_fSlideTime seconds. During a Tab1
				// measurement no step is taken; the view's latter-half statistics are computed
				// instead and the average display is switched on.
				if( (m_fSlideTime < fWaitTime) && (m_ma.m_View.m_bTab1MeasFlg != true) ) {
					for( int i = 0 ; i < m_nCalcPoint ; i++ ) {
						m_fData2[i] = fData[nIndex-m_nCalcPoint+i];
					}

					m_nLLE_Calc = 0;
					m_dAutoBalance[0] = 0.0f;
					m_dLLE[0] = 0.0f;
					m_dRRInt[0] = 0.0f;
					m_nLLE_Calc = PsychoLib.LLE_Calc(m_fData2, m_nCalcPoint, m_nSamplingFreq,
							m_dLLE);
					if( m_nLLE_Calc == 0 ) {
						if( 0.0f < m_ma.m_View.m_fPulseRateVal )
						{
							// RR interval in ms from pulse rate per minute; 75 gives 800.
							m_fRRInst = 60000/m_ma.m_View.m_fPulseRateVal;
						}
						else
						{
							m_fRRInst = 0;
						}

						m_fABInst = m_ma.m_View.m_fAB;
						// The history length m_nNoOfPsycho is the averaging count, so early points
						// move the averages more than later ones.
						m_fRRAve = CalcAve(m_nNoOfPsycho, m_fRRAve, m_fRRInst);
						m_fABAve = CalcAve(m_nNoOfPsycho, m_fABAve, m_fABInst);
						m_fLLEInst = m_dLLE[0];
						m_fLLEAve = CalcAve(m_nNoOfPsycho, m_fLLEAve, m_dLLE[0]);


						// Stores the AB and LLE running averages but the instantaneous RR value.
						m_fABArray[m_nNoOfPsycho] = m_fABAve;
						m_fRRArray[m_nNoOfPsycho] = m_fRRInst;
						m_fLLEArray[m_nNoOfPsycho] = m_fLLEAve;
						m_fTimeArray[m_nNoOfPsycho] = (nCurTime - m_nStartTime) / (float) 1000.0;
						++m_nNoOfPsycho;
					}
					// Updated even when LLE_Calc fails, so the next attempt waits another slide
					// interval.
					m_nPrevTime = nCurTime;
				}
				else if (m_ma.m_View.m_bTab1MeasFlg == true)
				{
					m_ma.m_View.CalcLatterHalf();
					m_ma.m_bDrawAveFlg = true;
				}
			}
		}
		else
		{
			m_nUPO_Calc = 0;
			m_nATT_Calc = 0;
		}

		Rect rctAll = new Rect();
		Rect rctWave = new Rect();
		Rect rctATT = new Rect();
		Rect rctUPO = new Rect();
		Rect rctEval = new Rect();
		Rect rctEval2 = new Rect();

		rctAll.top = 0;
		rctAll.left = 0;
		rctAll.right = w;
		rctAll.bottom = h;

		// t is the baseline of the value text block, 5.2 text heights above the bottom; modes 1
		// and 2 move it to 2.2 heights.
		int t = rctAll.bottom - (int)(m_nCharSize2 * 5.2);
		int px;
		// Landscape: the wave fills the top quarter and the attractor is a square below it on the
		// left. To its right, the UPO band takes the next quarter and the evaluation panel sits
		// underneath.
		if( h < w )	// 横長
		{
			rctWave.top = rctAll.top;
			rctATT.left = rctWave.left = rctAll.left;
			rctATT.bottom = rctAll.bottom;

			int nPos = rctAll.top + ((rctAll.bottom - rctAll.top)/4);
			rctUPO.top = rctATT.top = rctWave.bottom = nPos;

			rctWave.right = rctEval.right = rctUPO.right = rctEval2.right = rctAll.right;

			int nWidth = (rctATT.bottom - rctATT.top);

			rctEval.left = rctUPO.left = rctATT.right = nWidth;
			rctUPO.bottom = rctEval.top = rctUPO.top + ((rctAll.bottom - rctAll.top)/4);
			if( m_nLLEMode == 0 )
			{
				rctEval.bottom = rctAll.bottom;
				nWidth = (rctEval.bottom-rctEval.top);
				rctEval.right = rctEval.left+nWidth;
				px = rctEval.right + m_nCharSize2;
			}
			else if( m_nLLEMode == 1 )
			{
				t = rctAll.bottom - (int)(m_nCharSize2*2.2);
				rctEval.bottom = t;
				px = rctEval.left + m_nCharSize2;
			}
			else {	//m_nLLEMode == 2
				t = rctAll.bottom - (int)(m_nCharSize2*2.2);
				// Mode 2 landscape: the attractor and evaluation panels are squares of side
				// min(remaining height, w/4) placed side by side. The UPO and second-evaluation
				// panels split the column to their right above t.
				int nWork = (rctATT.bottom - rctATT.top);
				if( w/4 <= nWork )
				{
					nWork = w/4;
				}
				rctEval.left = rctATT.right = nWork;
				rctATT.bottom = rctEval.bottom = rctATT.top + nWork;
				rctEval.top = rctATT.top;
				rctEval.right = nWork * 2;
				rctUPO.left = rctEval2.left = rctEval.right + m_nCharSize2;
				rctEval.bottom = rctAll.bottom;
				rctUPO.bottom = rctEval2.top = rctUPO.top + (t - rctUPO.top)/2;
				rctEval2.bottom = t;
				px = rctEval.right + m_nCharSize2;
			}
		}
		else {	// 縦長
			// Portrait mode 0: the attractor and evaluation panels each take half the width in a
			// band ending at t, starting at nPos = t - w/2. The wave and UPO panels split the
			// space above it in half.
			rctWave.top = rctAll.top;
			rctWave.left = rctATT.left = rctUPO.left = rctAll.left;

			rctWave.right = rctEval.right = rctUPO.right = rctAll.right;
			px = m_nCharSize2;
			if( m_nLLEMode == 0 ) {
				rctEval.bottom = t;
				rctATT.bottom = t;
				rctATT.right = rctEval.left = w / 2;
				rctUPO.bottom = t - w;
				int nPos = t - rctATT.right;
				rctUPO.bottom = rctEval.top = rctATT.top = nPos;
				rctUPO.top = rctWave.bottom = rctUPO.bottom / 2;
			}
			else {
				// Portrait modes 1 and 2 split the height in fifths: wave, UPO, evaluation, then
				// the attractor down to t.
				t = rctAll.bottom - (int)(m_nCharSize2*2.2);
				rctEval.left = rctAll.left;
				int nPos = h / 5;
				rctUPO.top = rctWave.bottom = nPos;
				rctUPO.bottom = rctEval.top = nPos * 2;
				rctEval.bottom = rctATT.top = nPos * 3;
				rctATT.left = rctAll.left;
				rctATT.bottom = t;
				int nHeight = rctATT.bottom - rctATT.top;
				rctATT.right = rctATT.left + nHeight;
				// Mode 2 portrait: the observation panel takes the evaluation slot. The attractor
				// and evaluation panels move below it as squares of side min(remaining height,
				// w/2).
				if( m_nLLEMode == 2 ) {
					rctEval2.top = rctEval.top;
					rctEval2.bottom = rctEval.bottom;
					rctEval2.left = rctEval.left;
					rctEval2.right = rctEval.right;
					rctATT.top = rctEval.top = rctEval2.bottom;
					int nWidth = t - rctATT.top;
					int nWork = (rctAll.right - rctAll.left)/2;

					if( nWidth < nWork )
					{
						nWork = nWidth;
					}
					rctATT.bottom = rctEval.bottom = rctATT.top + nWork;
					rctATT.left = rctAll.left;
					rctEval.left = rctATT.right = nWork;
					rctEval.right = nWork*2;
				}
			}
		}

		// Mode 0 draws the evaluation panel, 1 the observation panel, and any other value both.
		if( m_nLLEMode == 0 )
		{
			DrawEvaluation(canvas, rctEval);
		}
		else if( m_nLLEMode == 1 ) {
			DrawObservation(canvas, rctEval);
		}
		else {	//m_nLLEMode == 2
			DrawEvaluation(canvas, rctEval);
			DrawObservation(canvas, rctEval2);
		}

		// DrawWave runs before DrawATT because it sets m_fOffset, which DrawATT may use as its
		// center.
		DrawWave(canvas, rctWave);
		DrawATT(canvas, rctATT);
		DrawUPO(canvas, rctUPO);
		DrawValu(canvas, px, t);

		m_bDrawDataInFlg = false;
	}

	/**
	 * Updates the running averages from the current window without appending to the history arrays
	 * and without the slide-time throttle; count is the averaging index supplied by the caller.
	 */
	public void CalcPsychoData(int count)
	{
		float fData[];
		int nIndex;
		if (m_ma.m_View.m_nPsychoWave == 1 )		// 微分
		{
			fData = m_ma.m_View.m_fDiffData1[m_ma.m_View.m_nCalcCh];
			nIndex = m_ma.m_View.m_nLastPos0;
		}
		else if (m_ma.m_View.m_nPsychoWave == 2)	// 微分2
		{
			fData = m_ma.m_View.m_fDiffData2[m_ma.m_View.m_nCalcCh];
			nIndex = m_ma.m_View.m_nLastPos1;
		}
		else if( m_ma.m_View.m_nPsychoWave == 3 )	// 積分
		{
			fData = m_ma.m_View.m_fRawIntegral[m_ma.m_View.m_nCalcCh];
			nIndex = m_ma.m_View.m_nLastPos2;
		}
		else {
			fData = m_ma.m_View.m_fRawData[m_ma.m_View.m_nCalcCh];
			nIndex = m_ma.m_View.m_nLastPos;
		}
		m_nCalcPoint = m_nWindowTime * m_nSamplingFreq;
		if( MAX_BUFF < m_nCalcPoint )
			m_nCalcPoint = MAX_BUFF;
		// Integer division drops the fraction: 2199 samples at 200 Hz give 10 s, which does not
		// pass the more-than-10-seconds test.
		float fTime = nIndex / m_nSamplingFreq;
		if( nIndex < m_nCalcPoint )
			m_nCalcPoint = nIndex;
		if( m_nWindowTime < fTime || 17 < fTime  )
		{
			for( int i = 0 ; i < m_nCalcPoint ; i++ ) {
				m_fData2[i] = fData[nIndex-m_nCalcPoint+i];
			}

			m_dAutoBalance[0] = 0.0f;
			m_dLLE[0] = 0.0f;
			m_dRRInt[0] = 0.0f;

			if( 0.0f < m_ma.m_View.m_fPulseRateVal )
			{
				m_fRRInst = 60000/m_ma.m_View.m_fPulseRateVal;
			}
			else
			{
				m_fRRInst = 0;
			}

			m_fABInst = m_ma.m_View.m_fAB;
			// The AB and RR averages update even if LLE_Calc fails; the LLE average updates only
			// on a 0 result.
			m_fRRAve = CalcAve(count, m_fRRAve, m_fRRInst);
			m_fABAve = CalcAve(count, m_fABAve, m_fABInst);
			m_nLLE_Calc = PsychoLib.LLE_Calc(m_fData2, m_nCalcPoint, m_nSamplingFreq,
					m_dLLE);
			if( m_nLLE_Calc == 0 ) {
				m_fLLEInst = m_dLLE[0];
				m_fLLEAve = CalcAve(count, m_fLLEAve, m_dLLE[0]);
			}
		}
	}


	/**
	 * Text block at (x,y): sampling rate, gain, colored value rows in LLE mode 0, and an auto-stop
	 * countdown in mode 3.
	 */
	public void DrawValu(Canvas canvas, int x, int y )
	{
		int t;
		t = y + m_nCharSize2;
		m_Text.setTextAlign(Paint.Align.LEFT);

		String	str;
		m_Text.setColor(Color.BLACK);
		str = String.format("Sampling Rate :   %d Hz", m_nSamplingFreq);
		int nOffset = (int)(m_nCharSize2 * 2.2);
		canvas.drawText(str, (float) x+nOffset, (float)t, m_Text);

		str = String.format("Gain :   %d", m_ma.m_View.m_nGainLevel[m_ma.m_View.m_nCalcCh]);
		nOffset = (int)(m_nCharSize2 * 6.6);
		canvas.drawText(str, (float) x+nOffset, (float)t+m_nCharSize2, m_Text);

		if( m_nLLEMode == 0 ) {
			// Without average mode the rows show the running averages. In average mode they show
			// the view's overall AB average and its latter-half LLE and RR averages with standard
			// deviations.
			if( m_ma.m_bDrawAveFlg == false ) {
				m_winPaint.setColor(Color.CYAN);
				canvas.drawRect(x, t + m_nCharSize2 + 3, x + m_nCharSize2 * 14, t + m_nCharSize2 * 2 + 3, m_winPaint);
				str = String.format("Autonomic Balance : %7.2f      ", m_fABAve);
				canvas.drawText(str, (float) x, (float) t + m_nCharSize2 * 2, m_Text);

				m_winPaint.setColor(Color.YELLOW);
				canvas.drawRect(x, t + m_nCharSize2 * 2 + 3, x + m_nCharSize2 * 14, t + m_nCharSize2 * 3 + 3, m_winPaint);
				str = String.format("LLE : %7.2f      ", m_fLLEAve);
				canvas.drawText(str, (float) x + m_nCharSize2 * 7, (float) t + m_nCharSize2 * 3, m_Text);

				str = String.format("RR Interval : %6.1f ms   ", m_fRRAve);
				nOffset = (int)(m_nCharSize2 * 3.8);
				canvas.drawText(str, (float) x + nOffset, (float) t + m_nCharSize2 * 4, m_Text);
			} else {

				m_winPaint.setColor(Color.CYAN);
				canvas.drawRect(x, t + m_nCharSize2 + 3, x + m_nCharSize2 * 15, t + m_nCharSize2 * 2 + 3, m_winPaint);
				str = String.format("Autonomic Balance Ave : %7.2f　　 ", m_ma.m_View.m_fABAllAve[0]);
				canvas.drawText(str, (float) x, (float) t + m_nCharSize2 * 2, m_Text);

				m_winPaint.setColor(Color.YELLOW);
				canvas.drawRect(x, t + m_nCharSize2 * 2 + 3, x + m_nCharSize2 * 22, t + m_nCharSize2 * 3 + 3, m_winPaint);
				str = String.format("LLE Ave : %7.2f　　 Std : %5.2f   ", m_ma.m_View.m_fLLELatterHalfAve, m_ma.m_View.m_fLLEStdDev);
				canvas.drawText(str, (float) x + m_nCharSize2 * 7, (float) t + m_nCharSize2 * 3, m_Text);

				str = String.format("RR Interval Ave : %6.1f ms　Std : %5.1f ms　", m_ma.m_View.m_fRRLatterHalfAve, m_ma.m_View.m_fRRStdDev);
				nOffset = (int)(m_nCharSize2 * 3.8);
				canvas.drawText(str, (float) x + nOffset, (float) t + m_nCharSize2 * 4, m_Text);
			}
		}
		// Seconds left before auto-stop, floored at 0. Example: stop time 300 and 12000 samples at
		// 200 Hz give 300 - 60 = 240, shown as two digits.
		if( m_ma.m_View.m_nMeasMode == 3 && m_ma.m_View.m_nPsychoAutoStopTime != 0 ) {
			if( m_ma.m_View.m_nSamplingRate > 0 ) {
				// 自動停止までの残り秒数
				int nTmp = m_ma.m_View.m_nLastPos / m_ma.m_View.m_nSamplingRate;
				nTmp = m_ma.m_View.m_nPsychoAutoStopTime - nTmp;
				if( nTmp < 0 ) {
					nTmp = 0;
				}
				String str1;
				str1 = String.format("%02d",nTmp);
				canvas.drawText(str1, x + m_nCharSize2 * 17, t + m_nCharSize2, m_ma.m_View.m_Bold);
			}
		}
	}

	/**
	 * Draws the UPO values as a filled profile: each point is a vertical line from its value down
	 * to the bottom in that point's color. The values box is drawn inside this panel in LLE modes
	 * 1 and 2.
	 */
	public void DrawUPO(Canvas canvas, Rect mrcBuff )
	{
		float	fMaxY[] = new float[1];
		float	fMinY[] = new float[1];

		// 縦軸最大値・最小値取得
		int i;
		GetMaxMin( m_nNoOfUPO, m_fUPO, 0, fMaxY, fMinY );
		int i2 = m_nNoOfUPO - 1;
		int right = mrcBuff.right - m_nCharSize/2;
		int left = mrcBuff.left + m_nCharSize/2;
		int top = mrcBuff.top;
		int bottom = mrcBuff.bottom-m_nCharSize;
		int nTmp;

		m_winPaint.setColor(Color.BLACK);
		canvas.drawRect(left, top, right, bottom, m_winPaint);

		double dMaxX;
		double dMinX;
		double dMaxY;
		double dMinY;

		// x spreads the points over m_nNoOfUPO-1 intervals. Example: 101 points across 500 px are
		// 5 px apart, and the gap loop below fills the 4 columns in between.
		dMaxX = (double)(right - left) / (double)(i2 - 0);
		dMinX = (double)left - (double)0 * dMaxX;

		// y spans the data's own minimum to maximum.
		dMaxY = (double)(top-bottom) / (double)(fMaxY[0] - fMinY[0]);	// 拡大率
		dMinY = (double)bottom - (double)fMinY[0] * dMaxY;


		int px;
		int	nOldPx = 0;
		int	nDataIndex;

		if( m_nUPO_Calc == 0 ) {
			for (i = 0; i < m_nNoOfUPO; i++) {
				px = (int)(i * dMaxX + dMinX + 0.5);

				nDataIndex = (int)(m_fUPO[i] * dMaxY + dMinY + 0.5);

				nTmp = left;
				if (px < nTmp)
					px = nTmp;
				else if (right < px)
					px = right;

				nTmp = top;
				if (nDataIndex < nTmp)
					nDataIndex = nTmp;
				else if (bottom < nDataIndex)
					nDataIndex = bottom;

				LineToColor(canvas, px, nDataIndex, px, bottom, m_Rupo[i], m_Gupo[i], m_Bupo[i]);
				if (i != 0) {
					// Columns skipped between neighbors get the current point's height and color,
					// so the profile has no holes.
					if (1 < px - nOldPx)	// 間が空いた場合は埋める
					{
						for (int x = nOldPx + 1; x < px; x++) {
							LineToColor(canvas, x, nDataIndex, x, bottom, m_Rupo[i], m_Gupo[i], m_Bupo[i]);
						}
					}
				}
				nOldPx = px;
			}
		}

		m_frPaint.setColor(Color.BLACK);
		m_frPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("UPOs(Unstable periodic orbits)", (right-left)/2+left, mrcBuff.bottom-3, m_frPaint);

		if( m_nLLEMode != 0 ) {
			DrawLLEValue(canvas, right, top);
		}

	}

	// ***********************************************************************/
	// Get Max,Min Value 測定値最大値・最小値取得
	// nBaseFlg : 0 = 実測値、1 = 中心値０
	// ***********************************************************************/
	public void GetMaxMin( int nNoOfPoint, float pfData[], int nBaseFlg, float[] fMaxY, float[] fMinY)
	{
		int i;
		float fMax = -100000;
		float fMin = 100000;
		for( i = 0 ; i < nNoOfPoint ; i++ ) {
			float fTmp = pfData[i];
			if (fMax < fTmp) {
				fMax = fTmp;
			}
			if (fTmp < fMin) {
				fMin = fTmp;
			}
		}

		if( nBaseFlg == 1 ) {
			float fTmp;
			fTmp = -fMin;
			if (fMax < fTmp) {
				fMax = fTmp;
				fMin = -fTmp;
			} else {
				fMin = -fMax;
			}
		}

		fMaxY[0] = fMax;
		fMinY[0] = fMin;
	}

	/**
	 * Arithmetic mean of the first nPoint values; returns 0 for nPoint of 0 or less.
	 */
	float GetCenter( int nPoint, float pfData[])
	{
		float	fTmpData = 0;
		if( nPoint <= 0 )
			return fTmpData;

		for( int i = 0 ; i < nPoint ; i++ ) {
			fTmpData += pfData[i];
		}

		fTmpData /= nPoint;

		return fTmpData;
	}

	/**
	 * Sets m_ATTPaint to an opaque color and leaves it there, then draws the segment;
	 * DrawPsychoRect relies on that leftover color.
	 */
	void LineToColor(Canvas canvas, int startx, int starty, int x, int y, int r, int g, int b)
	{
		m_ATTPaint.setARGB(255, r, g, b);
		canvas.drawLine(x,y,startx,starty, m_ATTPaint);
	}

	/**
	 * Plots the attractor in a square range of half-width m_fSize around a center, drawing each
	 * segment in its end point's color.
	 */
	public void DrawATT(Canvas canvas, Rect rc )
	{
		float pdMaxY;
		float pdMinY;
		float pdMaxX;
		float pdMinX;
		float x;
		float y;
		double dMaxX;
		double dMinX;
		double dMaxY;
		double dMinY;
		float dCenterX, dCenterY;

		GetCenter( m_nNoOfATT, m_xdata );
		GetCenter( m_nNoOfATT, m_ydata );

		// Default centers used when there are too few points: fixed values for the raw waveform,
		// depending on the data bit width and connection kind, and 0 for derived waveforms. The y
		// center is -0.7 times the x center.
		if( m_ma.m_nBLEDataBit == 14 && m_ma.m_nComKind2 == 0 && m_ma.m_View.m_nPsychoWave == 0 ) {
			dCenterX = 4096;
		}
		else if( m_ma.m_View.m_nPsychoWave == 0 ) {
			dCenterX = 2048;
		}
		else {
			dCenterX = 0;
		}
		// For the integral waveform, the wave's mean replaces the default center once its
		// magnitude exceeds a third of the current half-width.
		if( m_ma.m_View.m_nPsychoWave == 3 && (m_fSize[3]/3.0f) < Math.abs( m_fOffset ))	// 積分
		{
			dCenterX = m_fOffset;
		}
		dCenterY = -0.7f*dCenterX;
		int nPsychoWave = m_ma.m_View.m_nPsychoWave;
		// With two or more points the center is the midpoint of the x and y extents. Under
		// auto-scale the half-width becomes the larger of the two half-extents, stored per
		// waveform so each keeps its own zoom.
		if( 1 < m_nNoOfATT ) {
			pdMaxX = pdMinX = m_xdata[0];
			pdMaxY = pdMinY = m_ydata[0];
			for (int i = 0; i < m_nNoOfATT; i++) {
				if (pdMaxX < m_xdata[i]) {
					pdMaxX = m_xdata[i];
				} else if (m_xdata[i] < pdMinX) {
					pdMinX = m_xdata[i];
				}

				if (pdMaxY < m_ydata[i]) {
					pdMaxY = m_ydata[i];
				} else if (m_ydata[i] < pdMinY) {
					pdMinY = m_ydata[i];
				}
			}

			dCenterX = (pdMaxX + pdMinX)/2;
			dCenterY = (pdMaxY + pdMinY)/2;

			if (m_bATTAutoScaleFlg) {
				x = pdMaxX - dCenterX;
				y = pdMaxY - dCenterY;
				if (x < y) {
					x = y;
				}
				m_fSize[nPsychoWave] = x;
			}
		}
		// A zero half-width would give a zero range and divide by zero in the mapping, so it
		// becomes 1.
		if( m_fSize[nPsychoWave] == 0 )
		{
			m_fSize[nPsychoWave] = 1;
		}
		pdMaxX = dCenterX + m_fSize[nPsychoWave];
		pdMinX = dCenterX - m_fSize[nPsychoWave];
		pdMaxY = dCenterY + m_fSize[nPsychoWave];
		pdMinY = dCenterY - m_fSize[nPsychoWave];

		int nTmp1, nTmp2;
		int left = rc.left + m_nCharSize/2;
		int right = rc.right - m_nCharSize/2;
		int top = rc.top;
		int bottom = rc.bottom-m_nCharSize;

		m_winPaint.setColor(Color.BLACK);
		canvas.drawRect(left, top, right, bottom, m_winPaint);

		dMaxX = (double)(right - left) / (double)(pdMaxX - pdMinX);
		dMinX = (double)left - (double)pdMinX * dMaxX;
		dMaxY = (double)(top - bottom) / (double)(pdMaxY - pdMinY);
		dMinY = (double)bottom - (double)pdMinY * dMaxY;

		int px;
		int	nDataIndex;
		int nOldPx = 0;
		int	nOldPy = 0;

		if( m_nATT_Calc == 0 ) {
			for (int i = 0; i < m_nNoOfATT; i++) {
				x = (m_xdata[i]);
				y = (m_ydata[i]);
				px = (int) (x * dMaxX + dMinX + 0.5);
				nDataIndex = (int) (y * dMaxY + dMinY + 0.5);

				nTmp1 = left;
				nTmp2 = right;
				if (px < nTmp1)
				{
					px = nTmp1;
				}
				else if (nTmp2 < px)
				{
					px = nTmp2;
				}

				nTmp1 = top;
				nTmp2 = bottom;
				if (nDataIndex < nTmp1)
				{
					nDataIndex = nTmp1;
				}
				else if (nTmp2 < nDataIndex)
				{
					nDataIndex = nTmp2;
				}

				// Each segment joins the previous point to this one and takes this point's color.
				if( i > 0 ) {
					LineToColor(canvas, nOldPx, nOldPy, px, nDataIndex, m_RData[i], m_GData[i], m_BData[i]);
				}
				nOldPx = px;
				nOldPy = nDataIndex;

			}
		}
		m_frPaint.setColor(Color.BLACK);
		m_frPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("Attractor", (right-left)/2+left, rc.bottom-3, m_frPaint);

	}

	/**
	 * Draws the display buffer as a yellow trace. It also records the trace mean in m_fOffset and
	 * overlays the gain or status line and any S/N ratio.
	 */
	public void DrawWave(Canvas canvas, Rect mrcBuff )
	{
		float	fRange;
		float	fRangeMin;

		int nPoints = m_nNoOfData-1;
		// Sample count minus one: the full buffer once wrapped, otherwise the write position.
		int nPoint1 = m_DspData.m_nLoopFlg > 0 ? m_nNoOfData : m_DspData.m_nNextPoint;
		nPoint1--;
		int nMode = 0;
		if (m_ma.m_View.m_nMeasMode == 3 || m_ma.m_View.m_nMeasMode == 4 || m_ma.m_View.m_nMeasMode == 0) {
			nMode =	m_ma.m_View.m_nPsychoWave;
		}

		// The raw waveform uses fixed ranges chosen by data bit width and connection kind. Every
		// other case autoscales to the buffer with 10% padding; example: data 10..110 gives
		// 0..120.
		if( m_ma.m_nBLEDataBit == 14 && m_ma.m_nComKind == 0 && (nMode == 0) ) {
			fRange = 6500;
			fRangeMin = 1700;
		}
		else if( (nMode == 0) && m_ma.m_nComKind < 4)
		{
			fRange = 4100;
			fRangeMin = 0;
		}
		else {
			fRange = m_DspData.m_pfData[0];
			fRangeMin = fRange;
			for( int i = 1 ; i < nPoint1 ; i++ ) {
				float fTmp = m_DspData.m_pfData[i];
				if( fTmp < fRangeMin ) {
					fRangeMin = fTmp;
				}
				else if( fRange < fTmp ) {
					fRange = fTmp;
				}
			}
			float fHeight = (fRange - fRangeMin) / 10;
			fRangeMin -= fHeight;
			fRange += fHeight;
		}

		int right = mrcBuff.right - m_nCharSize/2;
		int left = mrcBuff.left + m_nCharSize/2;
		int top = mrcBuff.top + m_nCharSize/4;
		int bottom = mrcBuff.bottom-m_nCharSize;
		m_winPaint.setColor(Color.BLACK);
		canvas.drawRect(left, top, right, bottom, m_winPaint);

		int x1, y1;
		double dMaxX;
		double dMinX;
		double dMaxY;
		double dMinY;

		// x spans the whole buffer length, so an unwrapped buffer fills from the left and a
		// wrapped one sweeps across at the write position.
		dMaxX = (double)(right - left) / (double)(nPoints - 0);
		dMinX = (double)left - (double)0 * dMaxX;

		dMaxY = (double)(top-bottom) / (double)(fRange - fRangeMin);	// 拡大率
		dMinY = (double)bottom - fRangeMin * dMaxY;

		int nLast = (m_DspData.m_nLoopFlg > 0 ? m_nNoOfData : m_DspData.m_nNextPoint) - 1;
		m_wavePaint.setColor(Color.YELLOW);
		// リングバッファを時系列順に並べ直す
		if( m_ma.m_View.m_nMeasMode == 0 && m_DspData.m_nLoopFlg > 0 && m_nNoOfData != m_DspData.m_nNextPoint ) {
			float fTmp[] = new float[m_nNoOfData];
			int nCnt = 0;
			for( int i = m_DspData.m_nNextPoint ; i < m_nNoOfData ; i++ ) {
				fTmp[nCnt] = m_DspData.m_pfData[i];
				nCnt++;
			}
			for( int i = 0 ; i < m_DspData.m_nNextPoint ; i++ ) {
				fTmp[nCnt] = m_DspData.m_pfData[i];
				nCnt++;
			}
			for( int i = 0 ; i < m_nNoOfData ; i++ ) {
				m_DspData.m_pfData[i] = fTmp[i];
			}
			m_DspData.m_nNextPoint = m_nNoOfData;
		}

		{
			int nOldX1 = 0;
			int nOldY1 = 0;
			float	dTmp = 0;
			int		count = 0;

			for (int i = 0; i <= nLast; i++) {
				float fData = m_DspData.m_pfData[i];
				dTmp += fData;
				count++;
				x1 = (int) (i * dMaxX + dMinX + 0.5);
				y1 = (int) (fData * dMaxY + dMinY + 0.5);

				if (i != 0) {
					canvas.drawLine(nOldX1, nOldY1, x1, y1, m_wavePaint);
				}
				nOldX1 = x1;
				nOldY1 = y1;
			}
			// m_fOffset is the mean of the drawn samples, or 0 when none were drawn.
			if( count > 0 ) {
				m_fOffset = dTmp / count;
			}
			else {
				m_fOffset = 0;
			}
		}
		// While sweeping in live modes, a black band from one text width left to three right of
		// the newest sample blanks the older trace ahead of the write point.
		if( m_DspData.m_nLoopFlg > 0 && m_ma.m_View.m_nMeasMode > 0 ) {
			// 書き込み位置の先を消す
			double x = m_DspData.m_nNextPoint - 1;
			int orgx = (int) (x * dMaxX + dMinX + 0.5);
			Rect rect = new Rect();
			rect.top = top+1;
			rect.bottom = bottom-1;

			rect.left = orgx - m_nCharSize;
			rect.right = orgx + m_nCharSize * 3;

			if (right < rect.right)
				rect.right = right;

			m_winPaint.setColor(Color.BLACK);
			canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, m_winPaint);

		}

		m_Text.setTextAlign(Paint.Align.LEFT);
		m_Text.setColor(Color.WHITE);
		String str1 = "";
		if (0.0f < m_ma.m_View.m_fSNR[0])
			str1 = String.format("　S/N-R1 %4.1f dB", m_ma.m_View.m_fSNR[0]);
		String str;
		// Mode 1 shows gain-adjust progress; an over-range flag on the channel turns the gain text
		// red.
		if( m_ma.m_View.m_nMeasMode == 1 )	// 自動調整中
		{
			str = String.format(m_ma.getString(R.string.AutoGainProgress), m_ma.m_View.m_nGainLevel[m_ma.m_View.m_nCalcCh]);
		}
		else if( m_ma.m_View.m_bOverRangeErrFlg[m_ma.m_View.m_nCalcCh] == 1 ) {
			m_Text.setColor(Color.RED);
			str = String.format("Over range. Gain level:%d", m_ma.m_View.m_nGainLevel[m_ma.m_View.m_nCalcCh]);
		} else {
			str = String.format(m_ma.getString(R.string.GainLevel), m_ma.m_View.m_nGainLevel[m_ma.m_View.m_nCalcCh]);
		}

		str += str1;

		m_Text.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(str, left+2, top+2+m_nCharSize2, m_Text);
		m_frPaint.setColor(Color.BLACK);
		m_frPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("Pulse Wave", (right-left)/2+left, mrcBuff.bottom-3, m_frPaint);

	}


	/**
	 * Multiplies the attractor half-width by 0.8, which narrows the plotted range and enlarges the
	 * figure. It turns auto-scale off, stores the size, and requests a redraw in modes 0 and 4.
	 */
	public void ScaleDown() {
		int nPsychoWave = m_ma.m_View.m_nPsychoWave;
		m_bATTAutoScaleFlg = false;

		m_fSize[nPsychoWave] *= 0.8f;
		m_ma.WriteSizePreferences();
		if( m_ma.m_View.m_nMeasMode == 0 || m_ma.m_View.m_nMeasMode == 4 ) {
			m_ma.m_View.m_bDrawFlg = true;
		}

	}

	/**
	 * Multiplies the half-width by 1.2, which widens the range and shrinks the figure; it has the
	 * same auto-scale, storage and redraw effects as ScaleDown.
	 */
	public void ScaleUp() {
		int nPsychoWave = m_ma.m_View.m_nPsychoWave;
		m_bATTAutoScaleFlg = false;

		m_fSize[nPsychoWave] *= 1.2f;
		m_ma.WriteSizePreferences();

		if( m_ma.m_View.m_nMeasMode == 0 || m_ma.m_View.m_nMeasMode == 4 ) {
			m_ma.m_View.m_bDrawFlg = true;
		}

	}

	/**
	 * Toggles between the analysis and spectrum layouts; an armed save (1) advances to 2 so the
	 * next spectrum frame can complete it.
	 */
	public void onSpectrum() {
		m_bSpectrumFlg = !m_bSpectrumFlg;
		m_ma.m_View.m_bDrawFlg = true;
		if( m_nSpecSaveFlg == 1 )
			m_nSpecSaveFlg = 2;
	}

	/**
	 * Landscape: the spectrum fills the left, and the AB panel is a square of the full height at
	 * the right. Portrait: the spectrum fills the top half, and the AB panel is a square of side
	 * min(half height, width) below it.
	 */
	void DrawDataSub2(Canvas canvas, int w, int h )
	{
		Rect rctWave = new Rect();
		Rect rctEval = new Rect();
		Rect rctWave2 = new Rect();
		rctWave.top = 0;
		rctWave.left = 0;
		rctWave.right = w;
		rctWave.bottom = h;

		if( h < w )	// 横長
		{
			rctWave2.top = rctEval.top = rctWave.top;
			rctWave2.bottom = rctEval.bottom = rctWave.bottom;
			rctEval.left = rctWave.left;
			rctWave2.right = rctWave.right;

			int nWidth = (rctWave2.bottom - rctWave2.top);
			rctEval.right = rctWave2.left = rctWave.right - nWidth;
		}
		else {
			rctEval.top = rctWave.top;
			rctEval.left = rctWave2.left = rctWave.left;

			rctEval.bottom = rctWave2.top = (rctWave.bottom+rctWave.top)/2;
			rctEval.right = rctWave.right;

			int nWidth = rctWave.bottom-rctWave2.top;
			int nHeight = rctWave.right-rctWave.left;
			if( nHeight < nWidth )
				nWidth = nHeight;

			rctWave2.right = rctWave2.left + nWidth;
			rctWave2.bottom = rctWave2.top + nWidth ;
		}

		DrawSpectrum(canvas, rctEval);
		DrawAB(canvas, rctWave2);
		m_bDrawDataInFlg = false;

		// Marks that a spectrum frame has been drawn, which SaveSpectrum needs before saving.
		if( m_nSpecSaveFlg == 2 )
			m_nSpecSaveFlg = 3;
	}


	/**
	 * Insets the frame to leave room for axis text, then draws the first breath FFT, and the
	 * second one as well when the comparison flag is set.
	 */
	public void DrawSpectrum(Canvas canvas, Rect mrcBuff )
	{
		int left = mrcBuff.left + m_nCharSize*4;
		int right = mrcBuff.right - m_nCharSize*1;
		int top = mrcBuff.top + m_nCharSize;
		int bottom = mrcBuff.bottom-(int)(m_nCharSize*2.5);

		m_winPaint.setColor(Color.BLACK);
		m_winPaint.setStrokeWidth(4);
		m_ma.m_View.DrawRect(canvas, left, top, right, bottom, m_winPaint );

		m_ma.m_View.DrawBreathFFT(canvas, left, top, right, bottom, 0 );
		if( m_ma.m_View.m_bCompare3_5Flg == true ) {
			m_ma.m_View.DrawBreathFFT(canvas, left, top, right, bottom, 1);
		}
	}

	public void DrawAB(Canvas canvas, Rect mrcBuff )
	{
		int left = mrcBuff.left + (int)(m_nCharSize*2.5);
		int right = mrcBuff.right - (int)(m_nCharSize*1.0);
		int top = mrcBuff.top + m_nCharSize;
		int bottom = mrcBuff.bottom-(int)(m_nCharSize*2.5);

		m_winPaint.setColor(Color.BLACK);
		m_winPaint.setStrokeWidth(4);
		m_ma.m_View.DrawRect(canvas, left, top, right, bottom, m_winPaint );
		m_ma.m_View.DrawAB(canvas, left, top, right, bottom, 0);
		if( m_ma.m_View.m_bCompare3_5Flg == true ) {
			m_ma.m_View.DrawAB(canvas, left, top, right, bottom, 1);
		}
	}

	/**
	 * Saves only when a spectrum frame has been drawn since arming (step 3) and the spectrum
	 * layout is still shown; it then resets the step and starts the data save.
	 */
	public void SaveSpectrum() {
		if( m_nSpecSaveFlg == 3 && m_bSpectrumFlg == true )
		{
			m_nSpecSaveFlg = 0;
			m_ma.m_nPsychoMeasFlg = 2;
			m_ma.m_View.SaveImageData2(2);
			m_ma.SaveDataStart(false, true);
		}
	}
}
