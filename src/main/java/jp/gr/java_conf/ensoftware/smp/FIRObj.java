/*
 * Runs an FIR filter one sample at a time, with per-channel coefficients stored as strings in the
 * main activity's shared preferences. ReadPreferences or SetCoef must run before CalcFIR, because
 * each allocates the coefficient array and doubled history buffer and resets the write index.
 */
package jp.gr.java_conf.ensoftware.smp;

import android.content.SharedPreferences;

public class FIRObj {

	float[] m_fCoef;
	/**
	 * Twice m_nLength long so the last m_nLength samples always sit contiguously from m_nIndex.
	 */
	float[] m_fXBuf;
	int m_nIndex;
	int m_nLength;
	MainActivity m_ma;

	public void ReadPreferences(int Ch){

		// オブジェクトを取得
		m_ma = GlobalVariable.m_ma;

		try{
			String strKey = String.format("NoOfFIRCh%d", Ch + 1);
			// Missing keys give length 1 and coefficient 1.0, a filter that passes input
			// unchanged.
			m_nLength = m_ma.StringToInt(m_ma.m_preferences, strKey, 1);
			m_fCoef = null;
			m_fXBuf = null;
			m_fCoef = new float[m_nLength];
			m_fXBuf = new float[m_nLength * 2];
			m_nIndex = 0;
			for(int i = 0; i < m_nLength; i++){
				strKey = String.format("Coef%dCh%dKey", i, Ch + 1);
				m_fCoef[i] = m_ma.StringToFloat(m_ma.m_preferences, strKey, 1.0f);
			}
		}catch(Exception e){
			String strErr = m_ma.getString(R.string.param_err);
			m_ma.MessageBox(strErr);
			return;
		}
	}

	public void WritePreferences(int Ch){

		// オブジェクトを取得
		m_ma = GlobalVariable.m_ma;

		SharedPreferences.Editor edit = m_ma.m_preferences.edit();
		try{
        	String str = Integer.toString(m_nLength);
			String strKey = String.format("NoOfFIRCh%d", Ch + 1);
			edit.putString(strKey, str);

			for(int i = 0; i < m_nLength; i++){
				String strData = Float.toString(m_fCoef[i]);
				strKey = String.format("Coef%dCh%dKey", i, Ch + 1);
				edit.putString(strKey, strData);
			}
			edit.commit();
		}catch(Exception e){
			String strErr = m_ma.getString(R.string.param_err);
			m_ma.MessageBox(strErr);
		}

	}

	public void SetCoef(int Length, float[] fCoef){

		m_fCoef = null;
		m_fXBuf = null;
		m_fCoef = new float[Length];
		m_fXBuf = new float[Length * 2];
		m_nIndex = 0;
		for(int i = 0; i < Length; i++){
			m_fCoef[i] = fCoef[i];
		}
		m_nLength = Length;
	}
	public float CalcFIR(float f){

		// Storing each sample at m_nIndex and m_nIndex + m_nLength leaves
		// m_fXBuf[m_nIndex..m_nIndex+m_nLength-1] ordered oldest to newest, so the reversed
		// coefficient index pairs m_fCoef[0] with the newest sample. With length 3 and index 0,
		// the sample lands at 0 and 3, and the sum reads 1, 2, 3.
		m_fXBuf[m_nIndex] = m_fXBuf[m_nIndex + m_nLength] = f;
		m_nIndex++;
		if(m_nIndex == m_nLength)m_nIndex = 0;

		float fo = 0.0f;
		for(int i = 0; i < m_nLength; i++){
			fo += (m_fCoef[m_nLength - i - 1] * m_fXBuf[m_nIndex + i]);
		}
		return fo;
	}

}
