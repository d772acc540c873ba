package jp.gr.java_conf.ensoftware.smp;

import android.graphics.Canvas;
import android.graphics.Paint;
import java.util.Calendar;

/**
 * Draws graph axes, tick labels and trend curves onto a Canvas. Each channel index (0, 1, 2) has
 * its own linear scale, screen = a * value + b, and its own frame in m_sx..m_ey.
 */
class CFFTWaveView {

	/**
	 * Value 3 makes DrawCalcGraph read the H arrays and m_lTimeH and mark every point with a
	 * cross.
	 */
	public int m_nTabIndex;
	/**
	 * Zero selects the per-sample arrays, any other value the averaged ones, unless m_nTabIndex is
	 * 3.
	 */
	int m_nCalcGraphAveFlg;

	// グラフ保存用配列
	long m_lTime[];
	float m_fPulseRateH[];
	float m_fMove[];
	float m_fStroke[];
	float m_fPulseRate[];
	float m_fB_A[];
	float m_fC_A[];
	float m_fD_A[];
	float m_fE_A[];
	float m_fD_B[];
	float m_fAI[];
	float m_fAge[];
	long m_lTimeH[];
	float m_fPulseRateAve[];
	float m_fB_A_Ave[];
	float m_fC_A_Ave[];
	float m_fD_A_Ave[];
	float m_fE_A_Ave[];
	float m_fD_B_Ave[];
	float m_fAI_Ave[];
	float m_fAge_Ave[];
	float m_fLF[];
	float m_fLFAve[];
	float m_fHF[];
	float m_fHFAve[];
	float m_fLF_HF[];
	float m_fLF_HFAve[];
	float m_fEnvelop[];
	float m_fEnvelopAve[];
	float m_fEnvelopSNRArray[];
	float m_fCardiac[];
	float m_fCardiacAve[];

	float m_fB_AH[];
	float m_fC_AH[];
	float m_fD_AH[];
	float m_fE_AH[];
	float m_fD_BH[];
	float m_fAIH[];
	float m_fAgeH[];
	float m_fLF_H[];
	float m_fHF_H[];
	float m_fLF_HF_H[];
	float m_fEnve_H[];
	float m_fEnveSNR_H[];
	float m_fRAI_H[];
	float m_fRAI75_H[];
	float m_fPW50_H[];
	float m_fBR_H[];
	float m_fRawAmp_H[];
	float m_fLLE_H[];
	float m_fNewAB_H[];
	float m_fTonus_H[];

	float m_fBreathBPM[];
	float m_fBreathBPMAve[];
	float m_fBreathEnvelop[];
	float m_fBreathEnvelopAve[];
	float m_fStrokeAve[];
	long m_lMeasStartTime;

	int m_nSamplingRate;
	float m_fFFTSampling;
	int m_nNoOfFFT;

	/**
	 * Chooses which channel gets full grid lines and which gets short ticks with labels on the
	 * right edge.
	 */
	int m_nMemSwitch;
	int m_nCharSize;

	Paint[] m_CalcPaint;

	float[][] m_fAPWVArray;
	float[][] m_fAPWVArray_Ave;

	float[][] m_fDelayTimeArray;
	float[][] m_fDelayTimeArray_Ave;

	float[][] m_fSNRArray;

	float[][] m_fDelayTimeArrayH;
	float[][] m_fAPWVArrayH;
	float[][] m_fSNRArrayH;

	double[] m_ax;// X座標スケール用の傾き
	double[] m_bx;// X座標スケール用の切片
	double[] m_ay;// Y座標スケール用の傾き
	double[] m_by;// Y座標スケール用の切片
	int[] m_sx;// グラフの開始Ｘ座標
	int[] m_ex;// グラフの終了Ｘ座標
	int[] m_sy;// グラフの開始Ｙ座標
	int[] m_ey;// グラフの終了Ｙ座標

	private void DrawXMemory(Canvas canvas, Paint paint, Paint paint2, float start1, float end1, int flag) {
		// One-element arrays act as out parameters for GetMemoryStep1.
		double MemoryStep[] = new double[1];
		double MemoryStart[] = new double[1];
		double start;
		double end;

		// Flags 0, 3 and 4 take the range as given, 1 converts FFT points with PointToFreq, 2
		// converts samples to seconds; anything else, or a zero sampling rate, falls back to
		// 0..60.
		if (flag == 0 || flag == 3 || flag == 4) {
			start = start1;
			end = end1;
		}
		else if (flag == 1) {
			start = PointToFreq(start1, m_nNoOfFFT, m_fFFTSampling);
			end = PointToFreq(end1, m_nNoOfFFT, m_fFFTSampling);
		}
		else if (flag == 2) {
			if (m_nSamplingRate != 0) {
				start = (double)start1 / (double)m_nSamplingRate;
				end = (double)end1 / (double)m_nSamplingRate;
			}
			else {
				start = 0.0;
				end = 60.0;
			}
		}
		else {
			start = 0.0;
			end = 60.0;
		}
		GetMemoryStep1(end, start, MemoryStep, MemoryStart, false, 0.0);

		String sFormat = "%.2f";
		if (flag == 4)
			sFormat = "%.0f";
		else if (flag == 3)
			sFormat = "%.1f";
		paint2.setTextAlign(Paint.Align.CENTER);

		if (flag == 4) {
			paint.setStrokeWidth(1);// Makeup lines in paint
			double start2 = MemoryStart[0];
			// Flag 4 adds thin lines at every whole unit, separate from the labelled step.
			while (start2 <= end) {
				int s = (int)(m_ax[0] * start2 + m_bx[0]);
				if (m_sx[0] <= s && s <= m_ex[0])
					canvas.drawLine(s, m_sy[0], s, m_ey[0], paint);
				start2 += 1.0;// makeup lines on every 1.0
			}
			paint.setStrokeWidth(2.0f);
		}
		// Makeup numbers, such as 0.00, in paint2
		double start1_ = MemoryStart[0];
		while (start1_ <= end) {// With each step
			String s = String.format(sFormat, start1_);
			int sx = (int)(m_ax[0] * start1_ + m_bx[0]);
			if (flag == 2) {// It's "sec", on the bottom
				// The seconds are turned back into samples because m_ax[0] scales samples; at 100
				// Hz, 1.5 s maps to sample 150.
				sx = (int)(m_ax[0] * ((double)m_nSamplingRate * start1_) + m_bx[0]);
			}
			if (m_sx[0] <= sx && sx <= m_ex[0]) {
				canvas.drawLine(sx, m_sy[0], sx, m_ey[0], paint);
				canvas.drawText(s, sx, m_ey[0] + m_nCharSize, paint2);
			}
			start1_ += MemoryStep[0];
		}
		String Unit = "sec";
		if (flag == 4 )
			Unit = "Autonomic balance ln(LF/HF)";
		else if (flag == 1 || flag == 3)
			Unit = "Hz";

		canvas.drawText(Unit, (m_sx[0] + m_ex[0]) / 2, m_ey[0] + m_nCharSize * 2, paint2);
		// Leaves the stroke at 1 whatever width it had on entry.
		paint.setStrokeWidth(1.0f);
	}

	private void DrawXMemory2(Canvas canvas, Paint paint, Paint paint2, long lStartTime, long lEndTime, int nFlag) {
		double MemoryStep[] = new double[1];
		double MemoryStart[] = new double[1];

		double start2 = lStartTime;
		double end2 = lEndTime;
		// Floors the start to a whole multiple of 86,400,000 ms; 90,000,000 becomes 86,400,000.
		long offset = lStartTime / 86400000L * 86400000L;
		GetMemoryStepTime(end2 / 1000.0, start2 / 1000.0, MemoryStep, MemoryStart, false, (double)offset / 1000.0);
		// A zero step would never advance i, so the loop would not end.
		if (MemoryStep[0] == 0.0) {// Step must not be 0.0
			return;
		}

		paint2.setTextAlign(Paint.Align.CENTER);
		int pos = 0;
		double i = MemoryStart[0];
		while (i <= end2/1000.0) {
			long l = (long)(i * 1000);
			String s;
			s = GetTimeString(l, lStartTime, lEndTime);
			int s0;
			if (nFlag == 0) {
				// Channel 0 is scaled in seconds since m_lMeasStartTime, the other channels in
				// absolute milliseconds.
				s0 = (int)(m_ax[nFlag] * (double)(l - m_lMeasStartTime)/1000.0 + m_bx[nFlag]);
			}
			else {
				s0 = (int)(m_ax[nFlag] * (double)l + m_bx[nFlag]);
			}
			if (m_sx[nFlag] <= s0 && s0 <= m_ex[nFlag]) {
				canvas.drawLine(s0, m_sy[nFlag], s0, m_ey[nFlag], paint);
				// pos reserves five character widths after each label; ticks are still drawn, only
				// crowded labels are dropped.
				if (pos < s0) {
					canvas.drawText(s, s0, m_ey[nFlag] + m_nCharSize, paint2);
					pos = s0 + m_nCharSize * 5;
				}
			}
			i += MemoryStep[0];
		}
	}

	private void DrawYMemory(int nCh, Canvas canvas, Paint paint, Paint paint2, double end1, double start1, boolean bFlag0) {
		double[] MemoryStart = new double[1];
		double[] MemoryStep = new double[1];

		int nYCh = nCh;
		// Channel 2 shares channel 1's frame but keeps its own Y scale in m_ay[2] and m_by[2].
		if (nCh == 2)// For Turn Back lines
			nYCh = 1;

		double step1 = 1.0;
		double start = start1 / step1;
		double end = end1 / step1;
		GetMemoryStep1(end, start, MemoryStep, MemoryStart, true, 0.0);

		paint2.setTextAlign(Paint.Align.RIGHT);

		// Shift numbers above the lowest line
		int lowy = m_ey[nYCh] - m_nCharSize / 2;
		if (bFlag0) {// thin grid lines on every 1.0
			paint.setStrokeWidth(1);// set makeup lines to thin, realized in paint
			double start2 = MemoryStart[0];
			while (start2 <= end) {// each unit (local = 1.0)
				int s0 = (int)(m_ay[nCh] * start2 * step1 + m_by[nCh]);
				canvas.drawLine(m_sx[nYCh], s0, m_ex[nYCh], s0, paint);
				start2 += 1.0;
			}
			paint.setStrokeWidth(2);
		}
		double start1_ = MemoryStart[0];
		while (start1_ <= end) {// each step
			String s = GetVertScale(start1_, MemoryStep[0]);
			int s0 = (int)(m_ay[nCh] * start1_ * step1  + m_by[nCh]);

			// makeup lines
			if (m_nMemSwitch == 0) {
				if (nCh == 2) {// For Turn Back lines
					canvas.drawLine(m_ex[nYCh], s0, m_ex[nYCh] + m_nCharSize / 2, s0, paint);
				}
				else {
					canvas.drawLine(m_sx[nYCh], s0, m_ex[nYCh], s0, paint);
				}
			}
			else {
				if (nCh == 1)
					canvas.drawLine(m_ex[nYCh], s0, m_ex[nYCh] + m_nCharSize / 2, s0, paint);
				else {
					canvas.drawLine(m_sx[nYCh], s0, m_ex[nYCh], s0, paint);
				}
			}

			if (lowy < s0)
				s0 = lowy;
			if (m_nMemSwitch == 0) {
				if (nCh == 0 || nCh == 1) {
					canvas.drawText(s, m_sx[nYCh] - m_nCharSize / 4, s0 + m_nCharSize / 2, paint2);
				}
				else {
					// Text is right-aligned, so it ends 2.5 characters to the right of the frame.
					canvas.drawText(s, m_ex[nYCh] + (int)(m_nCharSize*2.5), s0 + m_nCharSize / 2, paint2);
				}
			}
			else {
				if (nCh == 0 || nCh == 2) {
					canvas.drawText(s, m_sx[nYCh] - m_nCharSize / 4, s0 + m_nCharSize / 2, paint2);
				}
				else {
					canvas.drawText(s, m_ex[nYCh] + (int)(m_nCharSize*2.5), s0 + m_nCharSize / 2, paint2);
				}
			}
			start1_ += MemoryStep[0];
		}
		paint.setStrokeWidth(1);
	}

	public void DrawCalcGraph(int nSelect, Canvas canvas, int nFrom, int nTo, double ax, double bx) {
		long[] lTimeA;// graph ptr
		float[] m_fPulseRateAA;// data ptr

		// Tab 3 accepts nSelect 0-18 and 24-31; the other tabs accept 0-23. Any other value
		// returns without drawing.
		if (m_nTabIndex == 3) {
			lTimeA = m_lTimeH;
			if (nSelect == 0) m_fPulseRateAA = m_fPulseRateH;
			else if (nSelect == 1) m_fPulseRateAA = m_fB_AH;
			else if (nSelect == 2) m_fPulseRateAA = m_fC_AH;
			else if (nSelect == 3) m_fPulseRateAA = m_fD_AH;
			else if (nSelect == 4) m_fPulseRateAA = m_fE_AH;
			else if (nSelect == 5) m_fPulseRateAA = m_fD_BH;
			else if (nSelect == 6) m_fPulseRateAA = m_fAIH;
			else if (nSelect == 7) m_fPulseRateAA = m_fAgeH;
			else if (nSelect == 8) {
				m_fPulseRateAA = m_fDelayTimeArrayH[2];
			}
			else if (nSelect == 9) {
				m_fPulseRateAA = m_fSNRArrayH[0];
			}
			else if (nSelect == 10) {
				m_fPulseRateAA = m_fAPWVArrayH[2];
			}
			else if (nSelect == 11) {
				m_fPulseRateAA = m_fEnve_H;
			}
			else if (nSelect == 12) {
				m_fPulseRateAA = m_fDelayTimeArrayH[3];
			}
			else if (nSelect == 13) {
				m_fPulseRateAA = m_fSNRArrayH[3];
			}
			else if (nSelect == 14) {
				m_fPulseRateAA = m_fAPWVArrayH[3];
			}
			else if (nSelect == 15) {
				m_fPulseRateAA = m_fLF_H;
			}
			else if (nSelect == 16) {
				m_fPulseRateAA = m_fHF_H;
			}
			else if (nSelect == 17) {
				m_fPulseRateAA = m_fLF_HF_H;
			}
			else if (nSelect == 18) {
				m_fPulseRateAA = m_fEnveSNR_H;
			}
			else if (nSelect == 24) {
				m_fPulseRateAA = m_fRAI_H;
			}
			else if (nSelect == 25) {
				m_fPulseRateAA = m_fRAI75_H;
			}
			else if (nSelect == 26) {
				m_fPulseRateAA = m_fPW50_H;
			}
			else if (nSelect == 27) {
				m_fPulseRateAA = m_fBR_H;
			}
			else if (nSelect == 28) {
				m_fPulseRateAA = m_fRawAmp_H;
			}
			else if (nSelect == 29) {
				m_fPulseRateAA = m_fLLE_H;
			}
			else if (nSelect == 30) {
				m_fPulseRateAA = m_fNewAB_H;
			}
			else if (nSelect == 31) {
				m_fPulseRateAA = m_fTonus_H;
			}
			else {
				return;
			}
		}
		else if (m_nCalcGraphAveFlg == 0) {
			lTimeA = m_lTime;
			if (nSelect == 0) m_fPulseRateAA = m_fPulseRate;
			else if (nSelect == 1) m_fPulseRateAA = m_fB_A;
			else if (nSelect == 2) m_fPulseRateAA = m_fC_A;
			else if (nSelect == 3) m_fPulseRateAA = m_fD_A;
			else if (nSelect == 4) m_fPulseRateAA = m_fE_A;
			else if (nSelect == 5) m_fPulseRateAA = m_fD_B;
			else if (nSelect == 6) m_fPulseRateAA = m_fAI;
			else if (nSelect == 7) m_fPulseRateAA = m_fAge;
			else if (nSelect == 8) {
				m_fPulseRateAA = m_fDelayTimeArray[2];
			}
			else if (nSelect == 9) {
				m_fPulseRateAA = m_fSNRArray[0];
			}
			else if (nSelect == 10) {
				m_fPulseRateAA = m_fAPWVArray[2];
			}
			else if (nSelect == 11) {
				m_fPulseRateAA = m_fEnvelop;
			}
			else if (nSelect == 12) {
				m_fPulseRateAA = m_fDelayTimeArray[3];
			}
			else if (nSelect == 13) {
				m_fPulseRateAA = m_fSNRArray[3];
			}
			else if (nSelect == 14) {
				m_fPulseRateAA = m_fAPWVArray[3];
			}
			else if (nSelect == 15) {
				m_fPulseRateAA = m_fLF;
			}
			else if (nSelect == 16) {
				m_fPulseRateAA = m_fHF;
			}
			else if (nSelect == 17) {
				m_fPulseRateAA = m_fLF_HF;
			}
			else if (nSelect == 18) {
				m_fPulseRateAA = m_fEnvelopSNRArray;
			}
			else if (nSelect == 19) {
				m_fPulseRateAA = m_fBreathBPM;
			}
			else if (nSelect == 20) {
				m_fPulseRateAA = m_fBreathEnvelop;
			}
			else if (nSelect == 21) {
				m_fPulseRateAA = m_fMove;
			}
			else if (nSelect == 22) {
				m_fPulseRateAA = m_fStroke;
			}
			else if (nSelect == 23) {
				m_fPulseRateAA = m_fCardiac;
			}
			else {
				return;
			}
		}
		else {
			lTimeA = m_lTime;
			if (nSelect == 0) m_fPulseRateAA = m_fPulseRateAve;
			else if (nSelect == 1) m_fPulseRateAA = m_fB_A_Ave;
			else if (nSelect == 2) m_fPulseRateAA = m_fC_A_Ave;
			else if (nSelect == 3) m_fPulseRateAA = m_fD_A_Ave;
			else if (nSelect == 4) m_fPulseRateAA = m_fE_A_Ave;
			else if (nSelect == 5) m_fPulseRateAA = m_fD_B_Ave;
			else if (nSelect == 6) m_fPulseRateAA = m_fAI_Ave;
			else if (nSelect == 7) m_fPulseRateAA = m_fAge_Ave;
			else if (nSelect == 8) {
				m_fPulseRateAA = m_fDelayTimeArray_Ave[2];
			}
			else if (nSelect == 9) {
				m_fPulseRateAA = m_fSNRArray[0];
			}
			else if (nSelect == 10) {
				m_fPulseRateAA = m_fAPWVArray_Ave[2];
			}
			else if (nSelect == 11) {
				m_fPulseRateAA = m_fEnvelopAve;
			}
			else if (nSelect == 12) {
				m_fPulseRateAA = m_fDelayTimeArray_Ave[3];
			}
			else if (nSelect == 13) {
				m_fPulseRateAA = m_fSNRArray[3];
			}
			else if (nSelect == 14) {
				m_fPulseRateAA = m_fAPWVArray_Ave[3];
			}
			else if (nSelect == 15) {
				m_fPulseRateAA = m_fLFAve;
			}
			else if (nSelect == 16) {
				m_fPulseRateAA = m_fHFAve;
			}
			else if (nSelect == 17) {
				m_fPulseRateAA = m_fLF_HFAve;
			}
			else if (nSelect == 18) {
				m_fPulseRateAA = m_fEnvelopSNRArray;
			}
			else if (nSelect == 19) {
				m_fPulseRateAA = m_fBreathBPMAve;
			}
			else if (nSelect == 20) {
				m_fPulseRateAA = m_fBreathEnvelopAve;
			}
			else if (nSelect == 21) {
				m_fPulseRateAA = m_fMove;
			}
			else if (nSelect == 22) {
				m_fPulseRateAA = m_fStrokeAve;
			}
			else if (nSelect == 23) {
				m_fPulseRateAA = m_fCardiacAve;
			}
			else {
				return;
			}
		}

		int psize = m_nCharSize / 5;// point lines size

		int nCh = 2;// graph channel
		// nSelect 1-6 and 15, 16, 17, 21, 30 use channel 1's scale; all the others use channel
		// 2's.
		if (nSelect != 0 && 6 >= nSelect)
			nCh = 1;
		if (nSelect == 15 || nSelect == 16 || nSelect == 17 || nSelect == 21 || nSelect == 30)
			nCh = 1;

		// Thins the data to about 300 points; indices 0..899 give step 3. Fewer than 300 points
		// gives step 0, which is raised to 1. nTo is inclusive and must be a valid index.
		int step = nTo - nFrom + 1;
		step /= 300;// draw about 300 points at most
		if (step <= 0)
			step = 1;
		// -1 marks "no previous point", so no segment is drawn to the first sample.
		int x0 = -1;
		int y0 = -1;
		for (int cnt = nFrom; cnt <= nTo; cnt += step) {

			// X coordinates, local
			long l = lTimeA[cnt];
			// X always uses channel 1's scale, and is clamped so that out-of-range times stick to
			// the frame edge.
			int x = (int)(m_ax[1] * (double)l + m_bx[1]);
			if (x < m_sx[1])
				x = m_sx[1];
			else if (m_ex[1] < x)
				x = m_ex[1];

			// Y coordinates, local
			int y;
			// These selections are rescaled to the axis units: 0.125 becomes 125 for 8 and 12, and
			// 350 becomes 3.5 for 23.
			if (nSelect == 8 || nSelect == 12)
				y = (int)(m_ay[nCh] * m_fPulseRateAA[cnt] * 1000.0 + m_by[nCh]);
			else if (nSelect == 10 || nSelect == 14)
				y = (int)(m_ay[nCh] * m_fPulseRateAA[cnt] * 10 + m_by[nCh]);
			else if (nSelect == 28)
				y = (int)(m_ay[nCh] * ((double)m_fPulseRateAA[cnt] / 10.0) + m_by[nCh]);
			else if (nSelect == 23)
				y = (int)(m_ay[nCh] * ((double)m_fPulseRateAA[cnt] / 100.0) + m_by[nCh]);
			else
				y = (int)(m_ay[nCh] * m_fPulseRateAA[cnt] + m_by[nCh]);

			// The clamp uses channel 1's frame even for channel 2, which shares that frame.
			if (y < m_sy[1])
				y = m_sy[1];
			else if (m_ey[1] < y)
				y = m_ey[1];

			// draw lines
			if (x0 != -1 && y0 != -1)
				canvas.drawLine(x0, y0, x, y, m_CalcPaint[nSelect]);
			if (m_nTabIndex == 3) {// make points
				canvas.drawLine(x - psize, y - psize, x + psize, y + psize, m_CalcPaint[nSelect]);
				canvas.drawLine(x - psize, y + psize, x + psize, y - psize, m_CalcPaint[nSelect]);
			}

			x0 = x;
			y0 = y;
		}
	}

	/**
	 * Decimal places follow the step size: step 0.05 gives "%.2f" and step 2 gives "%.0f". The
	 * trailing space keeps right-aligned text off the axis.
	 */
	String GetVertScale(double start, double step) {
		String S;

		if (Math.abs(step) < 0.00001)
			S = String.format("%.6f ", start);
		else if (Math.abs(step) <  0.0001)
			S = String.format("%.5f ", start);			
		else if (Math.abs(step) <  0.001)
			S = String.format("%.4f ", start);
		else if (Math.abs(step) <  0.01)
			S = String.format("%.3f ", start);
		else if (Math.abs(step) <  0.1)
			S = String.format("%.2f ", start);
		else if (Math.abs(step) <  1)
			S = String.format("%.1f ", start);
		else
			S = String.format("%.0f ", start);
		// Only the one-decimal format can yield "-0.0 ", and it is shown as "0.0 ".
		if ("-0.0 ".equals(S))
			return "0.0 ";
		else
			return S;
	}
	public String GetTimeString(long lTime, long lStartTime, long lEndTime) {
		Calendar c;
		String s;
		int nDay, nHour, nMin, nSec;

		// Calendar uses the default time zone, so labels show local time.
		c = Calendar.getInstance();
		c.setTimeInMillis(lTime);
		nSec = c.get(Calendar.SECOND);
		nMin = c.get(Calendar.MINUTE);
		nHour = c.get(Calendar.HOUR_OF_DAY);

		// 172,800,000 ms still fits in an int. Spans of 48 hours or more add the day of the month
		// in front.
		if (lEndTime - lStartTime < 1000 * 60 * 60 * 48) {// within 2days
			s = String.format("%d:%02d:%02d", nHour, nMin, nSec);
		}
		else {// over 2days
			nDay = c.get(Calendar.DAY_OF_MONTH);
			s = String.format("%d:%d:%02d:%02d", nDay, nHour, nMin, nSec);
		}
		return s;
	}

}
