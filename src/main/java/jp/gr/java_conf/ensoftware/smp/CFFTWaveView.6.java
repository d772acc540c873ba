package jp.gr.java_conf.ensoftware.smp;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import java.util.Locale;

class CFFTWaveView {
	MainActivity m_ma;
	
	float[] m_fBreathRateSF; // 呼吸データのサンプリング周波数
	float[] m_fPSDConst; // パワースペクトル算出用定数
	float[][] m_fBreathFFT; // 呼吸のFFTデータ
	int[] m_nNoOfBreathFFTPoint; // 呼吸のFFTのポイント数
	
	boolean m_bCompare3_5Flg = false; // 3分と5分で比較するときのフラグ
	
	int m_nBalanceX, m_nBalanceY; // 5分のキャプションの表示位置
	
	float m_fStaFreq, m_fEndFreq, m_fFFTMin, m_fFFTMax; // データ領域
	
	int m_nSpecScaleRange = 0; // スペクトルの表示範囲
	
	Paint m_5minPaint, m_3minPaint, m_winPaint, m_frPaint, m_memPaint, m_CursolPaint, m_TitlePaint;
	
	int m_nCharSize;
	
	float[] m_fAB_LN_LF_HF, m_fTonus;
	
	// データ領域（傾き・オフセットと描画範囲）
	double[] m_ax;
	double[] m_bx;
	double[] m_ay;
	double[] m_by;

	int[] m_sx;
	int[] m_ex;
	int[] m_sy;
	int[] m_ey;
	
	//-------
	// 自律神経バランスの領域描画
	//--------------------
	public void DrawAB(Canvas c, int sx, int sy, int ex, int ey, int nDataIndex) {
		// Only index 0 sets the axis mapping and draws the background, so index 0 must be drawn
		// before index 1, which reuses m_ax[0] and the other slots.
		if (nDataIndex == 0) {
			m_sx[0] = sx;
			m_ex[0] = ex;
			m_sy[0] = sy;
			m_ey[0] = ey;
			
			// 傾き・オフセット（X: -10～10, Y: 0～20）
			m_ax[0] = (m_ex[0] - m_sx[0]) / 20.0;
			m_bx[0] = m_sx[0] - m_ax[0] * -10.0;
			// Y from 0..20 maps with value 0 at ey and 20 at sy, which puts higher tonus nearer
			// sy.
			m_ay[0] = (m_sy[0] - m_ey[0]) / 20.0;
			m_by[0] = m_ey[0] - m_ay[0] * 0.0;
			
			// 背景領域の描画
			DrawABArea(c, -10.0f, 10.0f, 0.0f, 20.0f);
			
			// 目盛りの描画
			m_memPaint.setColor(Color.rgb(160, 160, 160));
			DrawXMemory(c, m_memPaint, m_frPaint, -10.0f, 10.0f, 4);
			DrawYMemory(0, c, m_memPaint, m_frPaint, 20.0f, 0.0f, true);
			m_memPaint.setColor(Color.BLACK);
			
			// 各領域の説明文を表示する
			DrawDescription(c);
			
			// Y軸項目表示
			m_frPaint.setTextAlign(Paint.Align.CENTER);
			DrawPosText(c, "Tonus", m_sx[0] - (int)(m_nCharSize * 2.2), (m_sy[0] + m_ey[0]) / 2, m_nCharSize, m_frPaint);
			m_frPaint.setTextAlign(Paint.Align.LEFT);
		}
		
		// データの描画
		if (m_nNoOfBreathFFTPoint[nDataIndex] > 0 && 0.0f < m_fBreathRateSF[nDataIndex]) {
			// The value is clamped so the star always stays inside the plot area.
			int nX = (int)(m_fAB_LN_LF_HF[nDataIndex] * m_ax[0] + m_bx[0]);
			
			if (nX < m_sx[0]) {
				nX = m_sx[0];
			}
			else if (m_ex[0] < nX) {
				nX = m_ex[0];
			}
			
			int nY = (int)(m_fTonus[nDataIndex] * m_ay[0] + m_by[0]);
			
			if (nY < m_sy[0]) {
				nY = m_sy[0];
			}
			else if (m_ey[0] < nY) {
				nY = m_ey[0];
			}
			
			m_CursolPaint.setTextAlign(Paint.Align.LEFT);
			
			if (nDataIndex == 0) {
				m_CursolPaint.setColor(Color.rgb(0, 128, 0));
			}
			else {
				m_CursolPaint.setColor(Color.rgb(255, 0, 0));
			}
			
			// These offsets place the glyph roughly centred on the point.
			c.drawText("★", nX - (int)(m_nCharSize / 2), nY + m_nCharSize / 3.0f, m_CursolPaint);
			
			// 3分・5分の表示
			if (m_bCompare3_5Flg) {
				DrawBalanceCaption(c,  nX - (int)(m_nCharSize / 2), nY + (int)(m_nCharSize / 3), nDataIndex, m_CursolPaint);
			}
			
			// This restores green for later use of the cursor paint.
			m_CursolPaint.setColor(Color.rgb(0, 128, 0));
		}
	}
	
	//-----------------
	// 自律神経バランスのキャプションを描画
	//-----------------
	private void DrawBalanceCaption(Canvas c, int nX, int nY, int nDataIndex, Paint ptx) {
		String str;
		int nRelX, nRelY;
		
		if (nDataIndex == 0) {
			// 3分のキャプションと重ならないよう位置を記憶
			m_nBalanceX = nX;
			m_nBalanceY = nY;
			
			nRelX = nX;
			nRelY = nY;
			
			str = "5min.";
		}
		else {
			// If the 3min. caption falls within one character height of the remembered 5min. one,
			// it moves to exactly one height above or below. An identical Y is left unmoved,
			// because neither test holds.
			if (m_nBalanceY - m_nCharSize < nY && nY < m_nBalanceY) {
				nY = m_nBalanceY - m_nCharSize;
			}
			else if (m_nBalanceY < nY && nY < m_nBalanceY + m_nCharSize) {
				nY = m_nBalanceY + m_nCharSize;
			}
			
			nRelX = nX;
			nRelY = nY;
			
			str = "3min.";
		}
		
		// 描画
		c.drawText(str, nRelX + m_nCharSize, nRelY, ptx);
	}
	
	//-----------------
	// 各領域の説明文を表示する。
	//-----------------
	private void DrawDescription(Canvas c) {
		// Only the exact ja_JP locale counts as Japanese. Plain "ja" or another region gets the
		// extra English labels.
		boolean bLangIsEn = !Locale.JAPAN.equals(Locale.getDefault()); // 日本語以外
		
		int nWNumber = bLangIsEn ? 16 : 13; // 日本語以外のときに説明文を追加
		double[] dWAB = new double[nWNumber];
		double[] dWTE = new double[nWNumber];
		String[] strWord = new String[nWNumber];
		
		int i = 0;
		
		// 領域の説明文の位置と文字列
		dWAB[i] = -6.75; dWTE[i] = 19.0; strWord[i++] = m_ma.getString(R.string.parasympathetic);
		dWAB[i] = 0.0; dWTE[i] = 19.0; strWord[i++] = m_ma.getString(R.string.balance);
		dWAB[i] = 6.75; dWTE[i] = 19.0; strWord[i++] = m_ma.getString(R.string.sympathetic);
		dWAB[i] = 0.0; dWTE[i] = 17.0; strWord[i++] = m_ma.getString(R.string.autonomic);
		dWAB[i] = 0.0; dWTE[i] = 16.0; strWord[i++] = m_ma.getString(R.string.hypertonia);
		dWAB[i] = -6.75; dWTE[i] = 12.0; strWord[i++] = m_ma.getString(R.string.relaxation);
		dWAB[i] = 0.0; dWTE[i] = 12.0; strWord[i++] = m_ma.getString(R.string.balanced);
		dWAB[i] = 6.75; dWTE[i] = 12.0; strWord[i++] = m_ma.getString(R.string.stress);
		dWAB[i] = -6.75;
		dWTE[i] = 1.2;
		strWord[i++] = m_ma.getString(R.string.sympathetic2);
		dWAB[i] = 0.0;
		dWTE[i] = 1.2;
		strWord[i++] = m_ma.getString(R.string.autonomic2);
		dWAB[i] = 6.75;
		dWTE[i] = 1.2;
		strWord[i++] = m_ma.getString(R.string.vagal);
		dWAB[i] = -6.75; dWTE[i] = 0.2; strWord[i++] = m_ma.getString(R.string.dystonia);
		dWAB[i] = 6.75; dWTE[i] = 0.2; strWord[i++] = m_ma.getString(R.string.dystonia);
		
		// 日本語以外のときの追加の説明文
		if (bLangIsEn) {
			dWAB[i] = -6.75; dWTE[i] = 18.0; strWord[i++] = m_ma.getString(R.string.dominance);
			dWAB[i] = 6.75; dWTE[i] = 18.0; strWord[i++] = m_ma.getString(R.string.dominance);
			dWAB[i] = 0.0; dWTE[i] = 18.0; strWord[i++] = m_ma.getString(R.string.total);
		}
		
		// 幅の基準値
		final int nLRWidth = (int)(3.5 * m_ax[0] + m_bx[0]) - (int)(-3.5 * m_ax[0] + m_bx[0]);
		int nWidth = 0;
		
		m_TitlePaint.setTextAlign(Paint.Align.CENTER);
		
		for (i = 0; i < nWNumber; i++) {
			// This is the pixel width of one X unit, and it caps the font size.
			float fXBtm = (float)(1.0 * m_ax[0] + m_bx[0]) - (float)(0.0 * m_ax[0] + m_bx[0]);
			int nWX = (int)(dWAB[i] * m_ax[0] + m_bx[0]), nWY = (int)(dWTE[i] * m_ay[0] + m_by[0]);
			
			// 字数に応じたフォントサイズの変更
			int nCount;
			
			if (bLangIsEn) {
				// In non-Japanese text, two characters count as one width unit. For example, with
				// nLRWidth=140 and a 10-character word, nCount=5 and fF=140/6≈23.3.
				nCount = strWord[i].length() / 2;
			}
			else {
				nCount = strWord[i].length();
			}
			
			nWidth = nLRWidth;
			
			float fF = nWidth / (nCount + 1.0f);
		
			float fFontSize = (fF < fXBtm) ? fF : fXBtm;
			
			// Indices 11 and 12 are the two dystonia labels, which are drawn 20% smaller.
			// Reordering the list above changes which labels shrink.
			if (i == 11 || i == 12) {
				fFontSize *= 0.8f;
			}
			
			m_TitlePaint.setTextSize(fFontSize);
			
			// 描画
			c.drawText(strWord[i], nWX, nWY, m_TitlePaint);
		}
	}
	
	//------------------
	// 自律神経バランスの背景を描画
	//------------------
	private void DrawABArea(Canvas c, float fX1, float fX2, float fY1, float fY2) {
		// Bands are split at ±3.5 on X and at 6.5 and 13.5 on Y, with 0.2-unit gaps between them
		// and inside the frame.
		int nBasePX1 = (int)((fX1 + 0.2) * m_ax[0] + m_bx[0]);
		int nBasePX2 = (int)(-3.6 * m_ax[0] + m_bx[0]);
		int nBasePX3 = (int)(-3.4 * m_ax[0] + m_bx[0]);
		int nBasePX4 = (int)(3.4 * m_ax[0] + m_bx[0]);
		int nBasePX5 = (int)(3.6 * m_ax[0] + m_bx[0]);
		int nBasePX6 = (int)((fX2 - 0.2) * m_ax[0] + m_bx[0]);
		int nBasePY1 = (int)((fY1 + 0.2) * m_ay[0] + m_by[0]);
		int nBasePY2 = (int)(6.4 * m_ay[0] + m_by[0]);
		int nBasePY3 = (int)(6.6 * m_ay[0] + m_by[0]);
		int nBasePY4 = (int)(13.4 * m_ay[0] + m_by[0]);
		int nBasePY5 = (int)(13.6 * m_ay[0] + m_by[0]);
		int nBasePY6 = (int)((fY2 - 0.2) * m_ay[0] + m_by[0]);
		
		m_winPaint.setColor(Color.argb(255, 203, 203, 203));
		
		// 一番下の帯
		c.drawRect(nBasePX1, nBasePY2, nBasePX2, nBasePY1, m_winPaint);
		c.drawRect(nBasePX3, nBasePY2, nBasePX4, nBasePY1, m_winPaint);
		c.drawRect(nBasePX5, nBasePY2, nBasePX6, nBasePY1, m_winPaint);
		
		m_winPaint.setColor(Color.argb(255, 199, 212, 237));
		
		// 中央の帯
		c.drawRect(nBasePX3, nBasePY3, nBasePX4, nBasePY4, m_winPaint);
		
		m_winPaint.setColor(Color.argb(255, 255, 194, 194));
		
		// 一番右の帯
		c.drawRect(nBasePX5, nBasePY6, nBasePX6, nBasePY3, m_winPaint);
		
		m_winPaint.setColor(Color.argb(255, 198, 220, 199));
		
		// 一番左の帯
		c.drawRect(nBasePX1, nBasePY3, nBasePX2, nBasePY6, m_winPaint);
		
		m_winPaint.setColor(Color.argb(255, 173, 162, 214));
		
		// 一番上の帯
		c.drawRect(nBasePX3, nBasePY5, nBasePX4, nBasePY6, m_winPaint);
		
		m_winPaint.setColor(Color.WHITE);
	}
	
	// ------------------
	// スペクトル描画処理
	// ------------------
	public void DrawBreathFFT(Canvas c, int sx, int sy, int ex, int ey, int nDataIndex) {
		// Bounds are stored on every call, but the slopes are recomputed only for index 0.
		m_sx[0] = sx;
		m_ex[0] = ex;
		m_sy[0] = sy;
		m_ey[0] = ey;
		m_fStaFreq = 0.0f;
		m_fEndFreq = 0.5f;
		m_fFFTMin = 0.0f;
		m_fFFTMax = 10.0f;
		
		if (nDataIndex == 0) {
			// 描画対象データの最大値を取得
			if (m_nNoOfBreathFFTPoint[nDataIndex] > 0 && 0.0f < m_fBreathRateSF[nDataIndex]) {
				int nSPTsta, nSPTend;
				
				// 表示範囲の拡張設定
				if (m_nSpecScaleRange == 0) {
					// Adds 10% headroom above the peak, scaled by the PSD constant.
					m_fFFTMax = GetMaxData(m_nNoOfBreathFFTPoint[nDataIndex], m_fBreathFFT[nDataIndex]) * 1.1f * m_fPSDConst[nDataIndex];
				}
				else {
					// Limits the peak search to 0.04–0.40 Hz, rounding each frequency to the
					// nearest point.
					nSPTsta = (int)(FreqToPoint(0.04, m_nNoOfBreathFFTPoint[nDataIndex], m_fBreathRateSF[nDataIndex]) + 0.5);
					nSPTend = (int)(FreqToPoint(0.40, m_nNoOfBreathFFTPoint[nDataIndex], m_fBreathRateSF[nDataIndex]) + 0.5);
					
					m_fFFTMax = GetMaxData2(m_nNoOfBreathFFTPoint[nDataIndex], m_fBreathFFT[nDataIndex], nSPTsta, nSPTend) * 1.1f * m_fPSDConst[nDataIndex];
				}
			}
			
			// 3分・5分で比較するときは両方のデータから最大値を取得
			if (m_bCompare3_5Flg) {
				if (m_nNoOfBreathFFTPoint[1] > 0 && 0.0f < m_fBreathRateSF[1]) {
					int nSPTsta1, nSPTend1;
					float fDatMax3;
					
					// 3分のデータ
					if (m_nSpecScaleRange == 0) {
						fDatMax3 = GetMaxData(m_nNoOfBreathFFTPoint[1], m_fBreathFFT[1]) * 1.1f * m_fPSDConst[1];
					}
					else {
						nSPTsta1 = (int)(FreqToPoint(0.04, m_nNoOfBreathFFTPoint[1], m_fBreathRateSF[1]) + 0.5);
						nSPTend1 = (int)(FreqToPoint(0.40, m_nNoOfBreathFFTPoint[1], m_fBreathRateSF[1]) + 0.5);
						
						fDatMax3 = GetMaxData2(m_nNoOfBreathFFTPoint[1], m_fBreathFFT[1], nSPTsta1, nSPTend1) * 1.1f * m_fPSDConst[1];
					}
					
					// When comparing, both curves share the larger maximum so they use one scale.
					m_fFFTMax = m_fFFTMax < fDatMax3 ? fDatMax3 : m_fFFTMax;
				}
			}
			
			// Without this, a zero maximum would make m_ay[0] divide by zero just below.
			if (m_fFFTMax == 0.0f) {
				m_fFFTMax = 10.0f;
			}
			
			// 傾き・オフセット
			m_ax[0] = (double)(m_ex[0] - m_sx[0]) / (m_fEndFreq - m_fStaFreq);
			m_bx[0] = m_sx[0] - m_ax[0] * m_fStaFreq;
			m_ay[0] = (double)(m_sy[0] - m_ey[0]) / (m_fFFTMax - m_fFFTMin);
			m_by[0] = m_ey[0] - m_ay[0] * m_fFFTMin;
			
			DrawArea(c);
			
			// 目盛りの描画
			DrawXMemory(c, m_memPaint, m_frPaint, m_fStaFreq, m_fEndFreq, 3);
			DrawYMemory(0, c, m_memPaint, m_frPaint, m_fFFTMax, m_fFFTMin, false);
			
			// Y軸項目表示
			m_frPaint.setTextAlign(Paint.Align.CENTER);
			DrawPosText(c,  "Power Spectrum", m_sx[0] - (int)(m_nCharSize * 2.5), (m_sy[0] + m_ey[0]) / 2, m_nCharSize, m_frPaint);
			m_frPaint.setTextAlign(Paint.Align.LEFT);
		}
		
		if (m_nNoOfBreathFFTPoint[nDataIndex] > 0 && 0.0f < m_fBreathRateSF[nDataIndex]) {
			int nSPFsta, nSPFend;
			
			nSPFsta = 0;
		
			nSPFend = m_nNoOfBreathFFTPoint[nDataIndex] - 1;
			
			// The drawn points stop at 0.5 Hz or at the last point, whichever comes first.
			int nE = (int)FreqToPoint(m_fEndFreq, m_nNoOfBreathFFTPoint[nDataIndex], m_fBreathRateSF[nDataIndex]);
			if (nE < nSPFend) {
				nSPFend = nE;
			}
			
			// スペクトル
			Paint ptx = nDataIndex == 0 ? m_5minPaint : m_3minPaint;
			
			DrawFFTSub(c, ptx, nSPFsta, nSPFsta, nSPFend, m_fBreathFFT[nDataIndex], m_nNoOfBreathFFTPoint[nDataIndex], m_fBreathRateSF[nDataIndex], m_fPSDConst[nDataIndex]);
		}
		// 3分・5分で比較するときは最後のデータの描画後に表示
		if (!m_bCompare3_5Flg || nDataIndex == 1) {
			// 計算結果を表示
			DrawResult(c);
		}
	}
}
