package jp.gr.java_conf.ensoftware.smp;

import android.widget.Toast;

//-------------------------------------------------------------------
//		リングバッファクラス
//-------------------------------------------------------------------
public class RingBuffer
{
	MainActivity m_ma;

	//-----メンバ変数-----
	float[]		m_pfData;			// データバッファ
	int		m_nAllocSize;		// データバッファのサイズ
	/**
	 * The index the next sample goes to, one past the newest one.
	 */
	int		m_nNextPoint;	   	// 最後にデータを書き込んだ位置
	int		m_nLoopFlg;   		// ループした回数

	public void RingBuffer()
	{
		m_nAllocSize = 0;
		m_pfData = null;
		m_ma = GlobalVariable.m_ma;
	}

	//-------------------------------------------------------------------
	//		void InitBuffer()
	//　		Ring Buffer初期化処理
	//-------------------------------------------------------------------
	void InitBuffer()
	{
		for(int i=0; i<m_nAllocSize; i++) m_pfData[i] = 0.0f;

		m_nNextPoint = 0;
		m_nLoopFlg = 0;
	}

	//-------------------------------------------------------------------
	//		void AddBuffer()
	//　		Ring Buffer追加処理
	//-------------------------------------------------------------------
	void AddBuffer(int nDataLength,float float_Data[])
	{
		int i, j = 0, k = 0;

		// Filling exactly to the end takes the last branch and leaves m_nNextPoint equal to
		// m_nAllocSize; the next call then wraps, starting with an empty first loop.
		int nNextPoint = m_nNextPoint + nDataLength;

		// Only the newest m_nAllocSize samples are kept. Size 4 and length 10 give k 6, so
		// data[6..9] is copied and the loop count rises by one.
		if(m_nAllocSize < nDataLength){
			// もし今回書き込むデータ長がバッファサイズよりも大きい場合
			k = nDataLength - m_nAllocSize;
			for(i=0; i<m_nAllocSize; i++) m_pfData[i] = float_Data[k+j++];
			m_nNextPoint = 0;							//最終ポイントを書き込んだデータ至までとする
			m_nLoopFlg++;							//ループフラグをたてる
		} else if (m_nAllocSize < nNextPoint) {
			// バッファサイズを超えた場合
			m_nLoopFlg++;							//ループフラグをたてる
			// Overflow past the end goes to the front. Size 8, last 6 and length 5 give k 3,
			// filling 6 and 7, then 0, 1 and 2.
			k = nNextPoint - m_nAllocSize;
			for(i=m_nNextPoint; i<m_nAllocSize; i++) m_pfData[i] = float_Data[j++];
			m_nNextPoint = k;							//書き直した分の残りデータをセットする
			for(i=0; i<k; i++) m_pfData[i] = float_Data[j++];
		} else {
			for(i=m_nNextPoint; i<nNextPoint; i++) m_pfData[i] = float_Data[j++];
			m_nNextPoint = nNextPoint;
		}
	}

	//-------------------------------------------------------------------
	//		int GetLastData()
	//			目的ＧＳ方向の最後のデータ数だけ求める
	//			戻り値は格納した要素数
	//-------------------------------------------------------------------
	int GetLastData(int nDataNum,float float_Data[])
	{
		int i, j = 0, k = 0, m = 0, n = 0;

		// Copies the newest min(nDataNum, size) samples, oldest first.
		if(m_nAllocSize < nDataNum) n = m_nAllocSize;
		else  n = nDataNum;

		if(n < m_nNextPoint) {
			// 1周してない状態で余るとき
			k = m_nNextPoint - n;
			for(i=k; i<m_nNextPoint; i++) float_Data[j++] = m_pfData[i];
		} else if(n < m_nAllocSize){
			// 1周しているが余るとき
			m = n - m_nNextPoint;
			// Size 8, last 3 and n 5 give m 2 and k 6, copying [6], [7], [0], [1], [2]. Before the
			// first wrap the tail is still zeros, so only the m_nNextPoint real samples are
			// counted.
			k = (m_nLoopFlg == 0) ? m_nAllocSize : m_nAllocSize - m;
			for(i=k; i<m_nAllocSize; i++) float_Data[j++] = m_pfData[i];
			for(i=0; i<m_nNextPoint; i++) float_Data[j++] = m_pfData[i];
			// まだ1周していない場合は書き込み済みの要素数を返す
			if(m_nLoopFlg == 0) return m_nNextPoint;
		} else {
			// 足りない分はゼロ書き込みする
			m = n - m_nAllocSize;
			for(i=0; i<m; i++) float_Data[j++] = 0.0f;
			for(i=m_nNextPoint; i<m_nAllocSize; i++) float_Data[j++] = m_pfData[i];
			for(i=0; i<m_nNextPoint; i++) float_Data[j++] = m_pfData[i];
			j = j - m;
		}

		return j;
	}

	//-------------------------------------------------------------------
	//		int GetRangeData()
	//			指定範囲のデータを取得する
	//			戻り値は格納した要素数
	//-------------------------------------------------------------------
	int GetRangeData(int[] nStart,int[] nEnd,float[] float_Data)
	{
		int i,j,k=0,m=0,n,nLoopStart,nLoopEnd,nAddr1,nAddr2,nMaxPos;

		// A zero size would divide by zero below.
		if(m_nAllocSize == 0) return 0;

		// Positions are loop count times size plus index. Size 100, loop 2 and last 30 give oldest
		// 130 and newest 229. Clamping keeps the span under one size, so start and end are at most
		// one loop apart. The clamped values are written back through nStart and nEnd.
		n = (m_nLoopFlg-1)*m_nAllocSize + m_nNextPoint;	// 格納されている最古の位置
		if(n < 0) n = 0;								// 1周してない時

		nMaxPos = m_nLoopFlg*m_nAllocSize + m_nNextPoint-1;

		if(nStart[0] < n) nStart[0] = n;				// 格納されていない範囲の番地になっていた場合
		if(nMaxPos < nEnd[0]) nEnd[0] = nMaxPos;			// 格納されていない範囲の番地になっていた場合

		nAddr1 = nStart[0] % m_nAllocSize;				// 開始ポイント(メモリー番地)
		nLoopStart = nStart[0] / m_nAllocSize;			// 開始ポイント(ループ番地)
		nAddr2 = nEnd[0] % m_nAllocSize;				// 終了ポイント(メモリー番地)
		nLoopEnd = nEnd[0] / m_nAllocSize;				// 終了ポイント(ループ番地)

		j = 0;
		if(nLoopStart == nLoopEnd) {
			// 1周してない状態で余るとき
			for(i=nAddr1; i<=nAddr2; i++) {
				float_Data[j++] = m_pfData[i];
			}
		} else {
			// 1周しているが余るとき
			for(i=nAddr1; i<m_nAllocSize; i++) {
				float_Data[j++] = m_pfData[i];
			}
			for(i=0; i<=nAddr2; i++) {
				float_Data[j++] = m_pfData[i];
			}
		}

		return j;
	}

	//-------------------------------------------------------------------
	//		void AllocBuffer()
	//		目的：リングバッファ確保処理
	//-------------------------------------------------------------------
	void AllocBuffer(int nAllocSize)
	{
		try {
			// Set here because the catch block uses it.
			m_ma = GlobalVariable.m_ma;
			// 確保してあったら解放する
			m_pfData = null;
			m_pfData = new float[nAllocSize];
			m_nAllocSize = nAllocSize;
			InitBuffer();
		} catch (Exception e) {
			String str = m_ma.getString(R.string.Startup_Error);
			Toast.makeText(m_ma, str, Toast.LENGTH_SHORT).show();
			m_ma.finish();
		}
	}
	//-------------------------------------------------------------------
}
