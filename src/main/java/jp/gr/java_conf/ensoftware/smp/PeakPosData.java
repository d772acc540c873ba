/*
 * Stores parallel arrays of five float positions per entry, with m_nNoOfData counting the filled
 * entries. AddData appends and grows every array by 1000 when full. DeleteData removes one entry
 * and shifts the later entries down, and SwapData exchanges two entries. InitObj only resets the
 * count, so old values stay in the arrays until they are overwritten.
 */
package jp.gr.java_conf.ensoftware.smp;

public class PeakPosData {
	int m_nAllocSize;

	int m_nNoOfData;
	public float [] m_fBPos;
	public float [] m_fCPos;
	public float [] m_fDPos;
	public float [] m_fEPos;
	public float [] m_fFPos;

	PeakPosData(){
		m_nNoOfData = 0;
		m_nAllocSize = 100;
		m_fBPos = new float[m_nAllocSize];
		m_fCPos = new float[m_nAllocSize];
		m_fDPos = new float[m_nAllocSize];
		m_fEPos = new float[m_nAllocSize];
		m_fFPos = new float[m_nAllocSize];
	}

	public void InitObj(){
		m_nNoOfData = 0;
	}

	public void ReAllocData(){
		// All five arrays grow together, and only the first m_nNoOfData values are copied, through
		// one scratch array.
		m_nAllocSize += 1000;
		float[] wk = new float [m_nAllocSize];
		for( int ii = 0; ii < m_nNoOfData; ii++ ){
			wk[ii] = m_fBPos[ii];
		}
		m_fBPos = null;
		m_fBPos = new float[m_nAllocSize];
		for( int ii = 0; ii < m_nNoOfData; ii++ ){
			m_fBPos[ii] = wk[ii];
		}
		for( int ii = 0; ii < m_nNoOfData; ii++ ){
			wk[ii] = m_fCPos[ii];
		}
		m_fCPos = null;
		m_fCPos = new float[m_nAllocSize];
		for( int ii = 0; ii < m_nNoOfData; ii++ ){
			m_fCPos[ii] = wk[ii];
		}
		for( int ii = 0; ii < m_nNoOfData; ii++ ){
			wk[ii] = m_fDPos[ii];
		}
		m_fDPos = null;
		m_fDPos = new float[m_nAllocSize];
		for( int ii = 0; ii < m_nNoOfData; ii++ ){
			m_fDPos[ii] = wk[ii];
		}
		for( int ii = 0; ii < m_nNoOfData; ii++ ){
			wk[ii] = m_fEPos[ii];
		}
		m_fEPos = null;
		m_fEPos = new float[m_nAllocSize];
		for( int ii = 0; ii < m_nNoOfData; ii++ ){
			m_fEPos[ii] = wk[ii];
		}
		for( int ii = 0; ii < m_nNoOfData; ii++ ){
			wk[ii] = m_fFPos[ii];
		}
		m_fFPos = null;
		m_fFPos = new float[m_nAllocSize];
		for( int ii = 0; ii < m_nNoOfData; ii++ ){
			m_fFPos[ii] = wk[ii];
		}
	}
	public void AddData( float fBPos,float fCPos,float fDPos,float fEPos,float fFPos ){
		//容量が一杯の場合は再確保
		if( m_nAllocSize <= m_nNoOfData ){
			ReAllocData();
		}

		m_fBPos[m_nNoOfData] = fBPos;
		m_fCPos[m_nNoOfData] = fCPos;
		m_fDPos[m_nNoOfData] = fDPos;
		m_fEPos[m_nNoOfData] = fEPos;
		m_fFPos[m_nNoOfData] = fFPos;
		m_nNoOfData++;
	}

	// Exchanges the entries at two positions.
	public void SwapData( int pos1, int pos2 ){
		for( float[] f : new float[][]{ m_fBPos, m_fCPos, m_fDPos, m_fEPos, m_fFPos } ){
			float w = f[pos1]; f[pos1] = f[pos2]; f[pos2] = w;
		}
	}

	//指定位置のデータを消して後ろを詰める
	public void DeleteData( int pos ){
		int		kk;

		if( pos < 0 || m_nNoOfData <= pos ) return;

		for( kk= pos; kk < m_nNoOfData-1; kk++ ){
			m_fBPos[kk] = m_fBPos[kk+1];
			m_fCPos[kk] = m_fCPos[kk+1];
			m_fDPos[kk] = m_fDPos[kk+1];
			m_fEPos[kk] = m_fEPos[kk+1];
			m_fFPos[kk] = m_fFPos[kk+1];
		}
		m_nNoOfData--;
	}
}
