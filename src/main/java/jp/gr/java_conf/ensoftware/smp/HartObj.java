/*
 * Draws a filled red heart scaled to a given rectangle, with bold white text centred on it.
 * InitObj must run before DrawHart, because it creates the paints and the Path that DrawHart
 * reuses.
 */
package jp.gr.java_conf.ensoftware.smp;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

//-------------------------------------------------------------------
//		ハートマーク（脈拍表示）クラス
//-------------------------------------------------------------------
public class HartObj
{
	//-----メンバ変数-----
	Paint	m_HartPaint;		// ハート
	Paint	m_TextPaint;		// 脈拍数
	Path	m_Path;

	void InitObj()
	{
		m_HartPaint = new Paint();
		m_HartPaint.setAntiAlias(true);
		m_HartPaint.setStyle(Paint.Style.FILL);
		m_HartPaint.setColor(0xffff0000);

		m_TextPaint = new Paint();
		m_TextPaint.setAntiAlias(true);
		m_TextPaint.setColor(0xffffffff);
		m_TextPaint.setTextAlign(Paint.Align.CENTER);
		m_TextPaint.setTypeface(Typeface.DEFAULT_BOLD);

		m_Path = new Path();
	}

	//-------------------------------------------------------------------
	//		void DrawHart()
	//		(x,y,w,h)の枠いっぱいにハートを描き、中央に sText を書く
	//-------------------------------------------------------------------
	void DrawHart(Canvas canvas, int x, int y, int w, int h, String sText)
	{
		float cx = x + w / 2.0f;

		// The path is rebuilt on every draw. Four cubic curves start and end at the centre dip,
		// 30% down the height, and the point of the heart sits on the bottom edge.
		m_Path.reset();
		m_Path.moveTo(cx, y + h * 0.3f);
		m_Path.cubicTo(cx, y, x, y, x, y + h * 0.35f);						// 左上
		m_Path.cubicTo(x, y + h * 0.65f, x + w * 0.35f, y + h * 0.8f, cx, y + h);	// 左下
		m_Path.cubicTo(x + w * 0.65f, y + h * 0.8f, x + w, y + h * 0.65f, x + w, y + h * 0.35f);	// 右下
		m_Path.cubicTo(x + w, y, cx, y, cx, y + h * 0.3f);					// 右上
		m_Path.close();
		canvas.drawPath(m_Path, m_HartPaint);

		// 文字の高さ方向の中心をハートの中央に合わせる
		m_TextPaint.setTextSize(h * 0.35f);
		Paint.FontMetrics fm = m_TextPaint.getFontMetrics();
		// Font ascent is negative, so subtracting half of ascent plus descent moves the baseline
		// down to centre the glyphs. For example, h 100 gives a text size of 35.
		float fy = y + h * 0.5f - (fm.ascent + fm.descent) / 2;
		canvas.drawText(sText, cx, fy, m_TextPaint);
	}
}
