package jp.gr.java_conf.ensoftware.smp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Arrays;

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
			for (int i = 0; i < 16; i++) in[i] = (float) Math.sin(2 * Math.PI * hz * (k + i) / fs);
			f.CutSignalArray(16, in, out);
			for (int i = 0; k >= n / 2 && i < 16; i++) max = Math.max(max, Math.abs(out[i]));
		}
		return max;
	}

	// The app's two filter kinds: IntegralObj's high-pass (0.1 Hz default low cut), MineObj's 40 Hz low-pass.
	static IIRFilterObj highPass() { IntegralObj o = new IntegralObj(); o.InitObj(1000, 0f, 0.1f); return o.m_Filter1; }
	static IIRFilterObj lowPass() { MineObj o = new MineObj(); o.InitObj(40f, 1000); return o.m_Filter; }

	@Test
	public void iirPassesItsBandAndCutsTheStopBand() {
		assertEquals(1.0, peak(highPass(), 2, 1000, 20000), 0.02);
		assertEquals(1.0, peak(lowPass(), 2, 1000, 20000), 0.02);
		assertTrue(peak(highPass(), 0.01, 1000, 300000) < 0.05);
		assertTrue(peak(lowPass(), 200, 1000, 20000) < 0.1);
	}

	@Test
	public void aesAppEmptyKeyFailsCertification() {
		MainActivity ma = start();
		ma.SendCertifyUART();
		assertNull(ma.m_AESObj.m_encrypt);
		ma.CheckEncrypt(32, "000102030405060708090a0b0c0d0e0f".toCharArray());
		assertEquals(3, ma.m_nCertifyFlg);
	}

	@Test
	public void initMeasSecondMeasurementStartsFromZero() {
		MainActivity ma = start();
		CFFTWaveView v = ma.m_View;
		feed(ma, 200);
		int n = v.m_nLastPos;
		float[] raw = Arrays.copyOf(v.m_fRawData[0], n), integ = Arrays.copyOf(v.m_fRawIntegral[0], n);
		v.InitMeas(false, false);	// resume: nothing cleared
		assertEquals(n, v.m_nLastPos);
		v.m_lMeasStartTime = 1000;
		v.m_nMarkerNo = 5;
		v.AddMarker();
		v.InitMeas(true, false);
		assertEquals(0, v.m_nLastPos + v.m_nLastPos2 + v.m_nAllCount + v.m_nCount + v.m_nNoOfData + v.m_nOffset1 + v.m_nNoOfMarker);
		assertTrue(v.m_lMeasStartTime > 1000);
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
		v.ReCalcForOffsetCut(false, false);	// the only InitMeas(true, true) caller
		assertEquals(1000, v.m_lMeasStartTime);
		assertEquals(1, v.m_nNoOfMarker);
		assertEquals(5, v.m_Marker[0].nNo);
		assertArrayEquals(src, Arrays.copyOf(v.m_fRawData2[0], n), 0f);
		assertArrayEquals(time, Arrays.copyOf(v.m_fDataTime, n), 0f);
		assertTrue(v.m_nLastPos > 0);
	}

	static MainActivity start() {
		MainActivity ma = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return ma;
	}

	// A 1.2 Hz pulse-like sine through MainActivity.SetData while tab 1 measures.
	static void feed(MainActivity ma, int blocks) {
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
