/*
 * Computes a power spectrum from a float sample array. CalcFFTExe checks that the count is a power
 * of two, optionally applies a window with Apodization, and centres the data with zero padding via
 * Zerofiling. It then copies the data into reusable real and imaginary buffers and runs the
 * in-place radix-2 FFTTrans. FFTTrans keeps its sine and bit-reversal tables in fields and
 * rebuilds them only when the transform size changes, so one instance keeps state between calls.
 * The caller's array receives the squared magnitudes of the first half of the bins.
 */
package jp.gr.java_conf.ensoftware.smp;

public class CalcFFT {

	/** Application of Hanning-window */
	public final static int HANNING = 0;
	/** Application of Hamming-window */
	public final static int HAMMING = 1;
	/** Application of Blackman-window */
	public final static int BLACKMAN = 2;
	/** Application of Triangle-window */
	public final static int TRIANGLE = 3;
	/** Application of Box-car window */
	public final static int BOX = 4;
	/** Upper limit of FFT points */
	public final static int MAX_POINT = 32768;

	/**
	 * Size the sine and bit-reversal tables were last built for; FFTTrans compares against it to
	 * skip rebuilding them.
	 */
	int m_nLastN = 0;
	/**
	 * Length of m_pfReal and m_pfImgn, kept so AllocFFTData reallocates only when the size
	 * changes.
	 */
	int m_nLastNoOfData = 0;
	float[] m_SinTbl = null;
	float[] m_pfImgn = null;
	float[] m_pfReal = null;
	int[] m_BitRev = null;

	/**
	 * Reused buffers are not cleared here; CalcFFTExe overwrites all n entries before each
	 * transform.
	 */
	private void AllocFFTData(int NoOfData) {

		if(NoOfData != m_nLastNoOfData) {
			m_pfReal = null;
			m_pfReal = new float[NoOfData];
			m_pfImgn = null;
			m_pfImgn = new float[NoOfData];
			m_nLastNoOfData = NoOfData;
		}

	}

    // the table for trigonometric calculation
    void make_sintbl(int n, float[] sintbl)
    {
        int i, n2, n4, n8;
        float c, s, dc, ds, t;

        n2 = n / 2;
        n4 = n / 4;
        n8 = n / 8;

        // dc equals 1 - cos(2π/n) and ds equals sin(2π/n); the loop steps cosine and sine together
        // by that angle, so sintbl[i] holds sin(2πi/n) without a Math.sin call per entry.
        t = (float)Math.sin((Math.PI / n));
        dc = 2.0F * t * t;
        ds = (float)Math.sqrt((2.0F - dc) * dc);
        t = 2.0F * dc;
        c = 1.0F;
        sintbl[n4] = (float)1.0;
        s = 0.0F;
        sintbl[0] = (float)0.0;

        // Only the first eighth is computed, with the cosine written at n4 - i filling the second
        // eighth; the mirror loop below fills indices up to 3n/4-1, which covers every idx + n4
        // that FFTTrans reads.
        for (i = 1; i < n8; i++)
        {
            c = c - dc;
            dc = dc + t * c;
            s = s + ds;
            ds = ds - t * s;
            sintbl[i] = s;
            sintbl[n4 - i] = c;
        }
        if (n8 != 0)
            sintbl[n8] = (float)Math.sqrt(0.5);
        for (i = 0; i < n4; i++)
        {
            sintbl[n2 - i] = sintbl[i];
            sintbl[n2 + i] = -sintbl[i];
        }
    }

    // the table for bit reverse
    void make_bitrev(int n, int[] bitrev)
    {
        int i, j, k, n2;

        n2 = n / 2;
        i = j = 0;
        for (;;) {
            bitrev[i] = j;
            if (++i >= n) break;
            // Adds one to j in reversed bit order by clearing leading set bits from the top down
            // and then setting the first clear one; for n = 8 the table comes out 0, 4, 2, 6, 1,
            // 5, 3, 7.
            k = n2;
            while (k <= j)
            {
                j = j - k;
                k = k / 2;
            }
            j = j + k;
        }
    }

    // FFT (inv == 0: forward, otherwise inverse with 1/n scaling)
    int FFTTrans(float[] x, float[] y, int nn, int inv)
    {
        int i, j, k, h, d, m, ik, idx, n, n4;
        float t, dx, dy;
        float czSumSin, czSumCos;

        // nn is a power index, not a point count; n = 2^nn.
        n = Get2Power(nn);

        // i = 1 marks a forward transform, which negates the twiddle sine and skips the final
        // scaling.
        if (inv == 0) {
            i = 1;
        } else {
            i = 0;
        }

        n4 = n / 4;

        if(n != m_nLastN || n == 0) {
            m_nLastN = n;
            m_SinTbl = null;
            m_BitRev = null;
            if(n == 0)return 0;
            m_SinTbl = new float[n + n4];
            m_BitRev = new int[n];
            make_sintbl(n, m_SinTbl);
            make_bitrev(n, m_BitRev);
        }

        // Swapping only when j < k exchanges each pair once; swapping on both visits would undo
        // it.
        for (j = 0; j < n; j++)
        {
            k = m_BitRev[j];
            if (j < k)
            {
                t = x[j]; x[j] = x[k]; x[k] = t;
                t = y[j]; y[j] = y[k]; y[k] = t;
            }
        }

        // Each stage doubles the butterfly span h; with d = n/h, idx = m*d selects the twiddle
        // angle 2πm/h, and adding n4 reads its cosine from the sine table. For n = 8 at k = 2, d =
        // 2 and m = 1 reads sin and cos of π/2.
        for (k = 1; k < n; k = h) {

            h = k + k;
            d = n / h;
            idx = 0;

            for (m = 0; m < k; m++) {
                czSumCos = m_SinTbl[idx + n4];
                if(i == 1)czSumSin = -m_SinTbl[idx];
                else czSumSin = m_SinTbl[idx];

                for (j = m; j < n; j += h)
                {
                    ik = j + k;
                    dx = y[ik] * czSumSin + x[ik] * czSumCos;
                    dy = y[ik] * czSumCos - x[ik] * czSumSin;
                    x[ik] = x[j] - dx;
                    x[j] = x[j] + dx;
                    y[ik] = y[j] - dy;
                    y[j] = y[j] + dy;
                }

                idx = idx + d;
            }
        }
        if (i == 0)
        {
            for (j = 0; j < n; j++)
            {
                x[j] = x[j] / n;
                y[j] = y[j] / n;
            }
        }

        return 0;
    }

    public int CalcFFTExe(float[] pfData, int p, int WinFunc, int ZeroFlg, int Inv, boolean bWinFunc)
    {
    	float r,i;
    	int pow, n;

    	// Rejects counts that are not powers of two and returns 0; p = 12 gives pow 3, and 8 is
    	// not 12.
    	pow = GetPowerIndex(p);

    	if(p != Get2Power(pow))return 0;
    	if(bWinFunc)Apodization(pfData, p, WinFunc);
    	n = Zerofiling(pfData, p, ZeroFlg);
    	// The padded length is rounded down to a power of two: p = 8 with ZeroFlg 3 pads to 24,
    	// pow becomes 4, and only the first 16 samples are transformed.
    	pow = GetPowerIndex(n);
    	n = Get2Power(pow);
    	AllocFFTData(n);
        for(int k=0; k<n; ++k)
        {
        	m_pfImgn[k] = 0.0F;
        	m_pfReal[k] = pfData[k];
        }

        FFTTrans(m_pfReal, m_pfImgn, pow, Inv);

        // Writes n/2 squared magnitudes into pfData[0..n/2-1]; the upper half of the spectrum is
        // not copied back.
        for(int k=0; k<n/2; ++k)
        {
        	r = m_pfReal[k];
        	i = m_pfImgn[k];
        	pfData[k] = r*r + i*i;
        }

        return n/2;

    }
    /**
     * nNumOfData is the sample count. Weights are mirrored about nNumOfData/2 with arg = 2*pi*i/nNumOfData. Both centre
     * samples keep weight 1 and both ends become 0. BOX or any unknown value changes nothing.
     */
    public int Apodization(float[] p,int nNumOfData,int WinFunc)
    {
    	int i;
    	double arg,inc;

    	if(nNumOfData != 0)inc = 2.0 * Math.PI/(float)nNumOfData;
    	else inc = 0.1;

    	if(WinFunc == HANNING)
    	{
	       	for(i=1;i<nNumOfData/2;i++)
	       	{
	       		arg = inc*i;
	       		// For nNumOfData = 8, i = 1 scales p[3] and p[4] by 0.5 + 0.5·cos(π/4) ≈ 0.854.
	       		p[nNumOfData/2 - i] *= (float)(0.5 + 0.5 * Math.cos(arg));
	       		p[nNumOfData/2 + i - 1] *= (float)(0.5 + 0.5 * Math.cos(arg));
	       	}
	       	p[nNumOfData-1] = p[0] = 0.0f;
    	}
    	else if(WinFunc == BLACKMAN)
    	{
	       	for(i=1;i<nNumOfData/2;i++)
	       	{
	       		arg = inc*i;
	       		p[nNumOfData/2 - i] *= (float)(0.42 + 0.5 * Math.cos(arg)
	       				+ 0.08 * Math.cos(2*arg));
	       		p[nNumOfData/2 + i - 1] *= (float)(0.42 + 0.5 * Math.cos(arg)
	       				+ 0.08 * Math.cos(2*arg));
	       	}
	       	p[nNumOfData-1] = p[0] = 0.0f;
    	}
    	else if(WinFunc == HAMMING)
    	{
    		for(i=1;i<nNumOfData/2;i++)
	       	{
	       		arg = inc*i;
	       		p[nNumOfData/2 - i] *= (float)(0.54 + 0.46 * Math.cos(arg));
	       		p[nNumOfData/2 + i - 1] *= (float)(0.54 + 0.46 * Math.cos(arg));
	       	}
	       	p[nNumOfData-1] = p[0] = 0.0f;
    	}
    	else if(WinFunc == TRIANGLE)
    	{
    		// For nNumOfData = 8, i = 1..3 gives weights 0.75, 0.5 and 0.25.
    		if(nNumOfData != 0)inc = (float)2.0f/(float)nNumOfData;
    		else inc = (float)0.1f;

    		for(i=1;i<nNumOfData/2;i++)
	       	{
    			arg = inc*i;
	       		p[nNumOfData/2 - i] *= (float)(1.0f - arg);
	       		p[nNumOfData/2 + i - 1] *= (float)(1.0f - arg);
	       	}
    		p[nNumOfData-1] = p[0] = 0.0f;
    	}

    	return 1;

    }

    public int GetPowerIndex(int 	nNumOfData)

    {
       	int 	PowerIndex;

       	PowerIndex = -1;

       	// Counts halvings until zero, giving floor(log2): 24 gives 4, 1 gives 0, 0 gives -1.
       	while(nNumOfData != 0)
       	{
       		nNumOfData = nNumOfData / 2;
       		PowerIndex++;
       	}

       	return PowerIndex;
    }

    /**
     * Pads to nNumOfData*ZeroFlg with the data centred. For nNumOfData = 8 and ZeroFlg 3, data moves to 8..15
     * and 24 is returned. ZeroFlg 0 returns nNumOfData, and a negative ZeroFlg returns 0.
     */
    public int Zerofiling(float[] p, int nNumOfData, int ZeroFlg)

	{
		int i,pow2,offset;

		if(ZeroFlg > 0)
		{
			pow2 = (nNumOfData * ZeroFlg);

			offset = (ZeroFlg-1) * nNumOfData / 2;

			// Copying from the end keeps the overlapping move from overwriting samples not yet
			// shifted; p must hold at least nNumOfData*ZeroFlg entries.
			for(i=nNumOfData-1;i>=0;i--)p[i+offset] = p[i];
			for(i=0;i<offset;i++)p[i] = 0.0f;
			for(i=0;i<offset;i++)p[pow2-i-1] = 0.0f;
		}
		else if(ZeroFlg == 0)
		{
			pow2 = nNumOfData;
		}
		else
		{
			pow2 = 0;
		}

	   	return pow2;

	}

    public int Get2Power(int PowerIndex)

    {
       	int 	n;

       	n = 1;

       	// Doubles PowerIndex times, so 0 gives 1 and 4 gives 16.
       	while(PowerIndex != 0)
       	{
       		n *= 2;
       		PowerIndex--;
       	}

       	return n;
    }
}
