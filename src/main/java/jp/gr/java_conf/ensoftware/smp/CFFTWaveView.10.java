package jp.gr.java_conf.ensoftware.smp;

import android.graphics.Canvas;
import android.graphics.Paint;
import java.util.Locale;

// Draws the measured values, the measurement time and the value labels on the wave view.
// GetOnlyFileName(String) is declared elsewhere in this class.
class CFFTWaveView {
	private static final int VALUE_LINE_WIDTH = 3;
	public int m_nTabIndex;
	MainActivity m_ma;
	int m_nWidth,m_nHeight;
	int m_Text_ey;
	int m_nCharSize, m_nCharSize2 ;	//文字サイズ
	int m_nSamplingRate;
	long m_lMeasStartTime, m_nPrevDataTime;
	float m_fDays;
	Paint m_winPaint;//画面背景色用ペイント
	Paint m_frPaint;	//枠用ペイント
	Paint m_Text;		//テキスト用ペイント
	Paint	[] m_CalcPaint;	//脈波計算結果表示用ペイント
	int m_nLastPos;
	int m_nNoOfAllocRawData;
	int m_nNoOfData;
	int m_nNoOfAllocCalcData;
	int m_nPulseKind;	//脈波波形種類(0:フィルタなし オリジナルファイル, 1:フィルタなし 脈波, 2:デバッグ用)
	int m_nCalcCh;
	int m_nCalcGraphAveFlg;
	float m_fRawAmpTab2,m_fRAITab2, m_fRAI75Tab2, m_fPW50Tab2;
	float m_fRawAmpValue,m_fRAIValue, m_fRAI75Value, m_fPW50Value;
	float m_fRAIAveValue, m_fRAI75AveValue, m_fPW50AveValue;
	float m_fPulseRateVal, m_fPulseRateAve2, m_fMoveValue;
	float m_fBreathBPMValue, m_fBreathEnvelopValue;
	float m_fBreathBPMAveValue, m_fBreathEnvelopAveValue;
	float m_fLFValue, m_fLFAveValue;
	float m_fHFValue, m_fHFAveValue;
	float m_fLF_HFValue, m_fLF_HFAveValue;
	String m_SelectFileName;

    public void DrawRAIValue(Canvas canvas, boolean upper, int ix, int iy) {
		String str = "";
		if ( !m_ma.m_bLicenseFlg ) return;	//ライセンス認証ができていれば表示する
		if ( m_nPulseKind != 1 ) return;	//グラフが脈波以外なら表示しない

		// Tab 2 draws only on the lower graph, tab 5 only on the upper, and tab 1 only on the
		// lower.
		if( m_nTabIndex == 2 ) {	//フィルタなしの脈波のタブだけ
			if(upper) return;
			str = String.format("rAI:%.1f　rAI@75:%.1f　PW50:%.1f　TAA:%.1f　",m_fRAITab2,m_fRAI75Tab2,m_fPW50Tab2,m_fRawAmpTab2);
		}else if( m_nTabIndex == 5 ||	//計算値のタブだけ
			m_nTabIndex == 1 ) {
			if(!upper && m_nTabIndex == 5) return;		//上のグラフだけ
			if(upper && m_nTabIndex == 1) return;
			if ( m_nCalcGraphAveFlg == 1 )
				str = String.format("rAI:%.1f　rAI@75:%.1f　PW50:%.1f　TAA:%.1f　",m_fRAIAveValue,m_fRAI75AveValue,m_fPW50AveValue,m_fRawAmpValue);
			else
				str = String.format("rAI:%.1f　rAI@75:%.1f　PW50:%.1f　TAA:%.1f　",m_fRAIValue, m_fRAI75Value,m_fPW50Value,m_fRawAmpValue);
		}else{
			if ( m_nTabIndex == 3 ) {	//Nコントローラーのリアルタイム計算値
				str = String.format("rAI:%.1f　rAI@75:%.1f　PW50:%.1f　TAA:%.1f　",m_fRAIValue,m_fRAI75Value,m_fPW50Value,m_fRawAmpValue);
			}else
				return;
		}
		
		iy += m_nCharSize2;
		// In portrait, the text moves down one more line.
		if ( m_nWidth < m_nHeight ) iy += m_nCharSize2; 
		// m_Text is shared with the other draws, which expect LEFT, so alignment is restored right
		// after drawing.
		m_Text.setTextAlign(Paint.Align.RIGHT); 
		canvas.drawText(str, ix, iy, m_Text);
		m_Text.setTextAlign(Paint.Align.LEFT); 
	}

	public void DrawValueMeasTime(Canvas canvas , int iy) {
		if ( m_nTabIndex != 5 ) return;
		// The difference is divided by 1000 and truncated to whole seconds.
		int nElapsedTime = (int)((m_nPrevDataTime - m_lMeasStartTime) / 1000);
		
		String str = 
			SecToString(nElapsedTime) + 
			" / " + 
			SecToString(GetMaxMeasTime(nElapsedTime));
		canvas.drawText(str, m_nCharSize*5 , iy -2, m_frPaint );

        str = "Sensor : " + m_ma.m_SensorName;
        // The calculated channel is shown only when m_nComKind is 2 or 3, and is one-based on
        // screen.
        if (1 < m_ma.m_nComKind && m_ma.m_nComKind < 4)  str +=String.format("　　Calculated channel%d", m_nCalcCh+1);

		if ( m_ma.m_nFileReadFlg == 2 ) {	//切り替え読み込み中
			String strFn = "　　File name : ";
			String pfn = GetOnlyFileName(m_SelectFileName);
			str = str + strFn + pfn;
		}
		canvas.drawText(str, m_nCharSize*18 , iy -2, m_frPaint );
        
		return ;
	}

    public void DrawValuLumber(Canvas canvas) {
    	
    	int ix1,ix2,ix3,ix4,ix5,ix6,ix7,iy;
    	String str;
		m_frPaint.setTextAlign(Paint.Align.LEFT);
		m_Text.setTextAlign(Paint.Align.LEFT);
		
    	//項目名表示する矩形を塗る
    	canvas.drawRect(0, 0, (float)m_nWidth, (float)m_Text_ey, m_winPaint);
    	boolean japon = Locale.JAPAN.equals(Locale.getDefault());
    	
    	ix1 = m_nCharSize2*1;	//x位置
    	iy = m_nCharSize2 + m_nCharSize2;	//値表示のy位置
    	int iyLine = iy + m_nCharSize/2;	//色サンプル線のy位置
    	int iyTime = iyLine + (int)(m_nCharSize * 1.5);	//測定時間表示のy位置

    	//脈拍数ラベル
    	str =  m_ma.getString(R.string.pulse_rate);
    	int len = str.length();
    	// Outside the Japanese locale the character count is halved, so a 10-letter label takes 5
    	// cells. The next column starts one cell after that, at ix1 + 6 × m_nCharSize2.
    	if ( !japon ) len = len/2;
    	canvas.drawText(str, ix1, m_nCharSize2, m_Text);
		//呼吸数ラベル
    	ix2 = ix1+m_nCharSize2*(len+1);
    	str =  m_ma.getString(R.string.breath_rate);
    	len = str.length();
    	if ( !japon ) len = len/2;
    	canvas.drawText(str, ix2, m_nCharSize2, m_Text);
		//呼吸数エンベロープラベル
    	ix3 = ix2+m_nCharSize2*(len+1);
    	str =  m_ma.getString(R.string.breath_rate_envelop);
    	len = str.length();
    	if ( !japon ) len = len/2;
    	canvas.drawText(str, ix3, m_nCharSize2, m_Text);

    	//体動ラベル
    	ix4 = ix3+m_nCharSize2*(len+1);
    	str =  m_ma.getString(R.string.body_motion);
    	len = str.length();
    	if ( !japon ) len = len/2;
    	canvas.drawText(str, ix4, m_nCharSize2, m_Text);
    	//低域
    	ix5 = ix4+m_nCharSize2*(len+1);
    	canvas.drawText(" LF ", ix5, m_nCharSize2, m_Text);
    	//高域
    	ix6 = ix5+m_nCharSize2*5;
    	canvas.drawText(" HF ", ix6, m_nCharSize2, m_Text);
    	//低域/高域
    	ix7 = ix6+m_nCharSize2*5;
    	canvas.drawText("LF/HF-1 ", ix7, m_nCharSize2, m_Text);

		
	    // m_CalcPaint must hold at least 22 entries, since index 21 is used.
	    canvas.drawLine(ix1, iyLine, ix1 + m_nCharSize2*VALUE_LINE_WIDTH, iyLine, m_CalcPaint[0] );	//脈拍色
		canvas.drawLine(ix2, iyLine, ix2 + m_nCharSize2*VALUE_LINE_WIDTH, iyLine, m_CalcPaint[19] );	//呼吸色
		canvas.drawLine(ix3, iyLine, ix3 + m_nCharSize2*VALUE_LINE_WIDTH, iyLine, m_CalcPaint[20] );	//呼吸エンベロープ色
		canvas.drawLine(ix4, iyLine, ix4 + m_nCharSize2*VALUE_LINE_WIDTH, iyLine, m_CalcPaint[21] );	//体動色
		canvas.drawLine(ix5, iyLine, ix5 + m_nCharSize2*VALUE_LINE_WIDTH, iyLine, m_CalcPaint[15] );	//LF色
		canvas.drawLine(ix6, iyLine, ix6 + m_nCharSize2*VALUE_LINE_WIDTH, iyLine, m_CalcPaint[16] );	//HF色
	    canvas.drawLine(ix7, iyLine, ix7 + m_nCharSize2*VALUE_LINE_WIDTH, iyLine, m_CalcPaint[17] );	//LF/HF色


    	if ( m_nCalcGraphAveFlg == 0 ) {
	    	// Adding 0.5 before the int cast rounds non-negative values to the nearest integer.
	    	str = String.format("%d", (int)(m_fPulseRateVal +0.5) );	//脈拍数
	        canvas.drawText(str, ix1+m_nCharSize2, iy, m_Text);
	    	str = String.format("%d", (int)(m_fBreathBPMValue +0.5) );	//呼吸数
	        canvas.drawText(str, ix2+m_nCharSize2, iy, m_Text);
	    	str = String.format("%.1f", m_fBreathEnvelopValue );	//呼吸エンベロープ
	        canvas.drawText(str, ix3+m_nCharSize2, iy, m_Text);
	    	str = String.format("%d", (int)(m_fMoveValue +0.5) );	//体動
	        canvas.drawText(str, ix4+m_nCharSize2, iy, m_Text);
	        str = String.format("%4.2f", m_fLFValue );
	        canvas.drawText(str, ix5, iy, m_Text);
	        str = String.format("%4.2f", m_fHFValue );
	        canvas.drawText(str, ix6, iy, m_Text);
	        str = String.format("%4.2f", m_fLF_HFValue );
	        canvas.drawText(str, ix7, iy, m_Text);
    	}else{
	    	str = String.format("%d", (int)(m_fPulseRateAve2 +0.5) );	//脈拍数平均
	        canvas.drawText(str, ix1+m_nCharSize2, iy, m_Text);
	    	str = String.format("%d", (int)(m_fBreathBPMAveValue +0.5) );	//呼吸数平均
	        canvas.drawText(str, ix2+m_nCharSize2, iy, m_Text);
	    	str = String.format("%.1f", m_fBreathEnvelopAveValue );	//呼吸エンベロープ平均
	        canvas.drawText(str, ix3+m_nCharSize2, iy, m_Text);
	    	// Body motion shows the current value in both modes; no average is used.
	    	str = String.format("%d", (int)(m_fMoveValue +0.5) );	//体動
	        canvas.drawText(str, ix4+m_nCharSize2, iy, m_Text);
	        str = String.format("%4.2f", m_fLFAveValue );
	        canvas.drawText(str, ix5, iy, m_Text);
	        str = String.format("%4.2f", m_fHFAveValue );
	        canvas.drawText(str, ix6, iy, m_Text);
	        str = String.format("%4.2f", m_fLF_HFAveValue );
	        canvas.drawText(str, ix7, iy, m_Text);
    	}
    	DrawValueMeasTime(canvas , iyTime);
    	return;
    }

	/**
	 * Returns the smaller of the raw-buffer and calc-buffer capacity estimates, floored to whole
	 * minutes. For example, 3,659 s becomes 3,600.
	 */
	public int GetMaxMeasTime(int nSec) {
		int nMax1 = 0;
		int nMax2 = 0;
		// Every estimate that divides is guarded by a zero check. With no position yet, the limit
		// is the m_fDays setting in seconds, so 0.5 days gives 43,200.
		if ( m_nLastPos == 0 )
			nMax1 = (int)(m_fDays*60*60*24);
		else if ( m_nLastPos < 10000 ) {
			// This assigns the default into the field itself, so later calls also see 200. With
			// 720,000 allocated samples the limit is 3,600 s.
			if ( m_nSamplingRate == 0 ) m_nSamplingRate = 200;	//未設定なら既定のサンプリングレート
			// Below 10,000 positions the buffer size over the sampling rate is used. At or above
			// that, the elapsed time is scaled by the buffer-to-used ratio: 1,000,000 × 100 /
			// 20,000 = 5,000 s.
			nMax1 = m_nNoOfAllocRawData/m_nSamplingRate;
		}
		else
			nMax1 = (int)((float)m_nNoOfAllocRawData * nSec/m_nLastPos);
		if ( m_nNoOfData == 0 )	//データがなければ計測時間
			nMax2 = (int)(m_fDays*60*60*24);
		else
			nMax2 = (int)((float)m_nNoOfAllocCalcData * nSec/m_nNoOfData);
		// The +0.5 rounding used elsewhere is not applied here; each result is truncated to a
		// minute boundary.
		if ( nMax1 < nMax2 )
			return((nMax1 / 60)*60);
		else
			return((nMax2 / 60)*60);
	}

	/**
	 * Formats as days:hh:mm:ss, e.g. 90,061 s gives "1:01:01:01". Days are not zero-padded.
	 */
	public String SecToString(int nSec) {
		int nDays = nSec / (24*60*60);
		nSec = nSec - nDays*24*60*60;
		int nHour = nSec / (60*60);
		nSec = nSec - nHour*60*60;
		int nMin = nSec / 60;
		int nSecond = nSec - nMin*60;
		String str = String.format("%d:%02d:%02d:%02d",nDays, nHour, nMin, nSecond);
		return(str);
	}

}
