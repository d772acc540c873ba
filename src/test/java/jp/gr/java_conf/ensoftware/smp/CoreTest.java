/*
 * Runs checks of the app's computation core under Robolectric, mostly on a full MainActivity built
 * by start() whose CFFTWaveView fields the tests set and read directly. Signals are synthetic:
 * feed pushes a 1.2 Hz sine through MainActivity.SetData as if tab 1 were measuring, and peak and
 * gaussOut drive filter and refit objects block by block. The tests cover filter pass and stop
 * bands, certification, measurement reset and recalculation, Gauss refits near the short range
 * limit, the breath spectrum, SNR scoring, the second-derivative peak search and the UPO embedding
 * span.
 */
package jp.gr.java_conf.ensoftware.smp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Arrays;

import jp.gr.java_conf.ensoftware.psycholib.PsychoLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
	// Peak |output| over the second half of a sine fed in blocks of 16 (as ReCalcData feeds).
	static double peak(IIRFilterObj f, double hz, int fs, int n) {
		float[] in = new float[16], out = new float[16];
		double max = 0;
		for (int k = 0; k < n; k += 16) {
			// The phase uses the absolute index k+i, so consecutive blocks join into one
			// continuous sine.
			for (int i = 0; i < 16; i++) in[i] = (float) Math.sin(2 * Math.PI * hz * (k + i) / fs);
			f.CutSignalArray(16, in, out);
			// Only the second half counts, so the filter's start-up transient is left out; for
			// n=20000 the peak comes from samples 10000 on.
			for (int i = 0; k >= n / 2 && i < 16; i++) max = Math.max(max, Math.abs(out[i]));
		}
		return max;
	}

	// The app's two filter kinds: IntegralObj's high-pass (0.1 Hz default low cut), MineObj's 40 Hz low-pass.
	static IIRFilterObj highPass() { IntegralObj o = new IntegralObj(); o.InitObj(1000, 0f, 0.1f); return o.m_Filter1; }
	static IIRFilterObj lowPass() { MineObj o = new MineObj(); o.InitObj(40f, 1000); return o.m_Filter; }

	@Test
	public void iirPassesItsBandAndCutsTheStopBand() {
		// 2 Hz is above the 0.1 Hz high-pass cut and below the 40 Hz low-pass cut, so both filters
		// must pass it at unit gain within 0.02.
		assertEquals(1.0, peak(highPass(), 2, 1000, 20000), 0.02);
		assertEquals(1.0, peak(lowPass(), 2, 1000, 20000), 0.02);
		// 0.01 Hz is a tenth of the high-pass cut; 300000 samples at 1000 Hz give 300 s, three
		// full cycles, with the last one and a half measured.
		assertTrue(peak(highPass(), 0.01, 1000, 300000) < 0.05);
		// 200 Hz is five times the low-pass cut, so little of it may remain.
		assertTrue(peak(lowPass(), 200, 1000, 20000) < 0.1);
	}

	@Test
	public void aesAppEmptyKeyFailsCertification() {
		MainActivity ma = start();
		ma.SendCertifyUART();
		// SendCertifyUART leaves no encryptor on the AES object in this setup.
		assertNull(ma.m_AESObj.m_encrypt);
		ma.CheckEncrypt(32, "000102030405060708090a0b0c0d0e0f".toCharArray());
		// The 32-character reply, checked without an encryptor, leaves the certification flag at
		// 3.
		assertEquals(3, ma.m_nCertifyFlg);
	}

	@Test
	public void initMeasSecondMeasurementStartsFromZero() {
		MainActivity ma = start();
		CFFTWaveView v = ma.m_View;
		feed(ma, 200);
		int n = v.m_nLastPos;
		float[] raw = Arrays.copyOf(v.m_fRawData[0], n), integ = Arrays.copyOf(v.m_fRawIntegral[0], n);
		// With false the counters are kept, so the write position stays where 200 blocks left it.
		v.InitMeas(false, false);	// resume: nothing cleared
		assertEquals(n, v.m_nLastPos);
		v.m_lMeasStartTime = 1000;
		v.m_nMarkerNo = 5;
		v.AddMarker();
		v.InitMeas(true, false);
		// The counters are checked as one sum; it is zero when every one of them was reset.
		assertEquals(0, v.m_nLastPos + v.m_nLastPos2 + v.m_nAllCount + v.m_nCount + v.m_nNoOfData + v.m_nOffset1 + v.m_nNoOfMarker);
		assertTrue(v.m_lMeasStartTime > 1000);
		// Because the same input again gives bit-identical raw and integral arrays, no filter
		// state from the first run carries over into the second.
		feed(ma, 200);	// the same signal again gives the same result
		assertEquals(n, v.m_nLastPos);
		assertArrayEquals(raw, Arrays.copyOf(v.m_fRawData[0], n), 0f);
		assertArrayEquals(integ, Arrays.copyOf(v.m_fRawIntegral[0], n), 0f);
	}

	@Test
	public void initMeasReCalcKeepsSourceTimeBaseAndMarkers() {
		MainActivity ma = start();
		CFFTWaveView v = ma.m_View;
		v.m_lMeasStartTime = 1000;
		feed(ma, 200);
		v.m_nMarkerNo = 5;
		v.AddMarker();
		int n = v.m_nLastPos2;
		float[] src = Arrays.copyOf(v.m_fRawData2[0], n), time = Arrays.copyOf(v.m_fDataTime, n);
		// Recalculation must keep the source time base, the marker and the source arrays while it
		// rebuilds the derived data.
		v.ReCalcForOffsetCut(false, false);	// the only InitMeas(true, true) caller
		assertEquals(1000, v.m_lMeasStartTime);
		assertEquals(1, v.m_nNoOfMarker);
		assertEquals(5, v.m_Marker[0].nNo);
		assertArrayEquals(src, Arrays.copyOf(v.m_fRawData2[0], n), 0f);
		assertArrayEquals(time, Arrays.copyOf(v.m_fDataTime, n), 0f);
		assertTrue(v.m_nLastPos > 0);
	}

	// A clipped pulse on a baseline, fed in blocks of 100: what comes out past the refitted peak is
	// the input, and the refitted top stays in the samples' range.
	static short[] gaussOut(int base, int top) {
		RealTimeGauss g = new RealTimeGauss();
		short[] in = new short[100], out = new short[2000];
		int n = 0;
		for (int k = 0; k < 15; k++) {
			for (int i = 0; i < 100; i++)
				in[i] = (short) Math.min(top, base + Math.round(6000 * Math.exp(-Math.pow(k * 100 + i - 700, 2) / 800.0)));
			short[] block = new short[100];
			// The refit may hand back a different count than it took, so only the m samples it
			// reports are appended.
			int m = g.SetData(100, in, block, 100);
			System.arraycopy(block, 0, out, n, m);
			n += m;
		}
		return Arrays.copyOf(out, n);
	}

	@Test
	public void gaussFitsKeepTheBaselineAndTheRange() {
		short[] out = gaussOut(-2000, 3000);
		// Both ends lie far from the pulse, so the output there must equal the baseline exactly.
		assertEquals(-2000, out[0]);
		assertEquals(-2000, out[out.length - 1]);
		// Here the baseline plus 6000 passes Short.MAX_VALUE, so the pulse is clipped and a refit
		// top must not wrap below the baseline.
		for (short v : gaussOut(28000, Short.MAX_VALUE)) assertTrue(v >= 28000);
		short[] row = new short[200];
		for (int i = 0; i < 200; i++) row[i] = (short) Math.min(Short.MAX_VALUE, 28000 + Math.round(6000 * Math.exp(-Math.pow(i - 100, 2) / 800.0)));
		new GaussFit().DoGaussFit(200, row);
		for (short v : row) assertTrue(v >= 28000);
	}

	@Test
	public void breathSpectrumComparedOverTheFirstThreeMinutesOfFive() {
		MainActivity ma = start();
		RecordedTest.register(ma, "1", "Taro");
		CFFTWaveView v = ma.m_View;
		// 350 beats of about 857 ms span about 300 s; a 0.25 Hz swing in the intervals is 15
		// breaths a minute.
		v.m_nNoOfData = 350;					// five minutes of beats, breathing 15 a minute
		for (int i = 0; i < 350; i++) {
			v.m_lTime[i] = 1000 + i * 857L;
			v.m_fRRArray[i] = v.m_fRRRArray[i] = 857 + 40 * (float) Math.sin(2 * Math.PI * 0.25 * i * 0.857);
		}
		v.m_lMeasStartTime = 1000;
		v.m_bCompare3_5Flg = true;
		v.CalcBreathRateMain();
		// Times relative to the start are i*0.857 s, so the 180 s from 5 s to 185 s hold about
		// 180/0.857 = 210 beats.
		assertEquals(210, v.m_nBreathRateCalcPoint[1]);	// the beats from 5 s to 185 s
		assertEquals(15, v.m_fBreathRateFFT[1], 1);
	}

	@Test
	public void beatsEqualToTheMeanScoreTheHighestSnr() {
		CFFTWaveView v = start().m_View;
		v.m_nNoOfData = 4;
		for (int i = 0; i < 4; i++) {
			v.m_fAI[i] = 0.8f;
			v.m_fB_A[i] = -0.5f;
			v.m_fPulseRate[i] = 72;
		}
		// Every beat has identical values, and only one SNR entry is nonzero.
		v.m_fSNRArray[3][0] = 10;				// one beat with an SNR in the last kind
		v.CalcDelayTimeAve(true);
		// All four beats equal the mean, so each gets the same score of 90.
		for (int i = 0; i < 4; i++) assertEquals(90, v.m_fAISNR[i], 0.01);
	}

	@Test
	public void secondDerivativeNotNegativeBeforeItsFirstPeakPutsBAtTheStart() {
		MainActivity ma = start();
		RecordedTest.register(ma, "1", "Taro");
		CFFTWaveView v = ma.m_View;
		v.m_nNoOfAnalyze = 500;
		for (int i = 0; i < 500; i++) {
			// A positive peak at 60, then a peak at 130 with dips at 95 and 170; the curve never
			// goes negative before 60.
			double d2 = 100 * Math.exp(-Math.pow((i - 60) / 8.0, 2));
			if (i > 60) d2 += 80 * Math.exp(-Math.pow((i - 130) / 8.0, 2)) - 40 * Math.exp(-Math.pow((i - 95) / 10.0, 2))
					- 40 * Math.exp(-Math.pow((i - 170) / 10.0, 2));
			v.m_fAnalyzeWaveDiff2[i] = (float) d2;
		}
		v.SearchABCDEF();
		assertEquals(0f, v.m_fBPos, 0f);
		assertTrue(v.m_fCPos > 0.12f && v.m_fCPos < 0.26f);
	}

	@Test
	public void upoEmbeddingSpansTheSameTimeAtEveryRate() {
		start();
		int[] rates = {200, 500}, num = new int[1], r = new int[6000], g = new int[6000], b = new int[6000];
		double[] span = new double[2];
		for (int k = 0; k < 2; k++) {
			int n = 10 * rates[k];
			float[] data = new float[n];
			// A pulse train at 1.2 beats a second, each beat peaking at a fifth of its period,
			// over 10 s at either rate.
			for (int i = 0; i < n; i++) data[i] = (float) Math.exp(-40 * Math.pow((1.2 * i / rates[k]) % 1.0 - 0.2, 2));
			PsychoLib.UPO_Calc(data, n, rates[k], new float[6000], r, g, b, num);
			// The samples that are not embedding points, divided by the rate, give the seconds the
			// delay vectors cover; these must match at 200 and 500 Hz.
			span[k] = (n - num[0]) / (double) rates[k];	// the seconds that the delay vectors span
		}
		assertEquals(span[0], span[1], 1e-9);
	}

	static MainActivity start() {
		MainActivity ma = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the tasks posted to the main looper during setup, so the activity is fully started
		// before the test uses it.
		shadowOf(Looper.getMainLooper()).idle();
		return ma;
	}

	// A 1.2 Hz pulse-like sine through MainActivity.SetData while tab 1 measures.
	static void feed(MainActivity ma, int blocks) {
		// The start flag and tab 1 make SetData store the samples as a running measurement on that
		// tab.
		ma.m_bStartFlg1 = true;
		ma.m_View.m_nTabIndex = 1;
		int[] a = new int[16], b = new int[16];
		for (int k = 0; k < blocks; k++) {
			for (int i = 0; i < 16; i++)
				a[i] = b[i] = 2048 + (int) (500 * Math.sin(2 * Math.PI * 1.2 * (k * 16 + i) / 1000));
			ma.SetData(16, a, b);
		}
	}
}
