/*
 * Draws a horizontal bar whose thumb shows the visible window, from m_lStart over m_lWidth, inside
 * the range m_lMin to m_lMax. It also turns a drag into a new start position. Callers set the
 * size, range, width and start before DrawObj. ShiftScroll updates m_lStart itself and returns the
 * new value.
 */
package jp.gr.java_conf.ensoftware.smp;

import android.graphics.Canvas;
import android.graphics.Paint;

//-------------------------------------------------------------------
//		横スクロールバークラス
//		位置・幅の単位は呼び出し側と同じ（ミリ秒）
//-------------------------------------------------------------------
public class CMyScrollBar
{
	//-----メンバ変数-----
	int		m_nSx, m_nSy, m_nEx, m_nEy;		// バーの表示領域
	long	m_lMin, m_lMax;					// データ全体の範囲
	long	m_lWidth;						// 表示している幅
	long	m_lStart;						// 表示開始位置
	Paint	m_BarPaint;						// バー（背景）
	Paint	m_ThumbPaint;					// つまみ

	public CMyScrollBar()
	{
		m_BarPaint = new Paint();
		m_BarPaint.setStyle(Paint.Style.FILL);
		m_ThumbPaint = new Paint();
		m_ThumbPaint.setStyle(Paint.Style.FILL);
	}

	void SetSize(int sx, int sy, int ex, int ey)
	{
		m_nSx = sx;
		m_nSy = sy;
		m_nEx = ex;
		m_nEy = ey;
	}

	void SetMaxMin(long lMin, long lMax)
	{
		m_lMin = lMin;
		m_lMax = lMax;
	}

	void SetWidth(long lWidth)
	{
		m_lWidth = lWidth;
	}

	void SetStartDspPos(long lStart)
	{
		m_lStart = lStart;
	}

	//-------------------------------------------------------------------
	//		void DrawObj()
	//		バーと表示範囲のつまみを描く　bReverse=true は反転色（点滅時）
	//-------------------------------------------------------------------
	void DrawObj(Canvas canvas, boolean bReverse)
	{
		float fLen = m_nEx - m_nSx;
		long lSpan = m_lMax - m_lMin;
		if(fLen <= 0) return;

		if(bReverse){
			m_BarPaint.setColor(0xff404040);
			m_ThumbPaint.setColor(0xffc0c0c0);
		} else {
			m_BarPaint.setColor(0xffd0d0d0);
			m_ThumbPaint.setColor(0xff606060);
		}
		canvas.drawRect(m_nSx, m_nSy, m_nEx, m_nEy, m_BarPaint);

		// つまみの位置と長さ（最小10ピクセル）
		float x1 = m_nSx, w = fLen;
		if(0 < lSpan){
			// Data positions map to pixels in a straight line. For example, a 1000-pixel bar with
			// range 0 to 10000 and a start of 2500 puts the thumb 250 pixels from m_nSx.
			x1 = m_nSx + (float)((double)(m_lStart - m_lMin) * fLen / lSpan);
			w = (float)((double)m_lWidth * fLen / lSpan);
		}
		// The thumb is at least 10 pixels wide but never wider than the bar. It is then shifted so
		// it stays inside the bar.
		if(w < 10) w = 10;
		if(fLen < w) w = fLen;
		if(m_nEx - w < x1) x1 = m_nEx - w;
		if(x1 < m_nSx) x1 = m_nSx;
		canvas.drawRect(x1, m_nSy + 2, x1 + w, m_nEy - 2, m_ThumbPaint);
	}

	//-------------------------------------------------------------------
	//		long ShiftScroll()
	//		fFromX から fToX へのドラッグ分だけ開始位置を移動する
	//		戻り値は新しい開始位置、動かないときは -1
	//-------------------------------------------------------------------
	long ShiftScroll(float fFromX, float fToX)
	{
		int nLen = m_nEx - m_nSx;
		long lSpan = m_lMax - m_lMin;
		if(nLen <= 0 || lSpan <= 0) return -1;

		// Pixels are converted back to data units. For example, dragging 100 pixels on a
		// 1000-pixel bar over a span of 10000 moves the start by 1000.
		long lPos = m_lStart + (long)((double)(fToX - fFromX) * lSpan / nLen);
		long lLast = m_lMax - m_lWidth + 1;		// 最後まで表示する開始位置
		if(lLast < lPos) lPos = lLast;
		if(lPos < m_lMin) lPos = m_lMin;
		// -1 is returned when clamping leaves the start unchanged, for example when dragging
		// further left while already at m_lMin.
		if(lPos == m_lStart) return -1;

		m_lStart = lPos;
		return lPos;
	}
}
