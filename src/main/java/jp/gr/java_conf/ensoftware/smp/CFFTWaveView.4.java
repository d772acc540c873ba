package jp.gr.java_conf.ensoftware.smp;

import java.io.UnsupportedEncodingException;

class CFFTWaveView {

	FIRObj  []m_FIRObj;

	void	ReadFIRPreferences()
	{
		m_FIRObj[0].ReadPreferences(0);
		m_FIRObj[1].ReadPreferences(1);
	}
	void	WriteFIRPreferences()
	{
		m_FIRObj[0].WritePreferences(0);
		m_FIRObj[1].WritePreferences(1);
	}

	// Multiplies the decimal value of the last five digits by that of the first five, modulo 100000.
	public int GetDevID(String devName) {

		int	p,nLen,nResult;
		long	nH,nL;

		byte temp[] = null;
		try {
			temp = devName.getBytes("sjis");
			nLen = temp.length;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			// Zero length makes both loops skip, so the result is 0 and temp is never read.
			nLen = 0;
		}

		if(nLen > 5) {
			p = nLen-5;
		} else {
			p = 0;
		}

		nL = 0;
		for(long i=nLen-1,nc=1; i>=p; i--) {
			nL += (temp[(int) i]-(byte)'0')*nc;
			nc *= 10;
		}

		if(nLen > 4) {
			p = 4;
		} else {
			// Names under five bytes make both windows span the whole name.
			p = nLen - 1;
		}

		nH = 0;
		for(long i=p,nc=1; i>=0; i--) {
			nH += (temp[(int) i]-(byte)'0')*nc;
			nc *= 10;
		}

		// Example: "1234567890" gives 12345*67890 = 838102050, so the result is 2050.
		nResult = (int) ((nH*nL)%100000);

		return nResult;
	}
}
