/*
 * Filters blocks of samples with up to two second-order sections in a row, a high-pass and then a
 * low-pass. InitObj allocates the arrays and leaves zero sections, so output equals input until
 * SetParamSub computes coefficients. SetParamSub keeps the filter state, while InitFilter clears
 * it for a new signal. CutSignalArray carries the state in m_dZ1 and m_dZ2 from one block to the
 * next.
 */
package jp.gr.java_conf.ensoftware.smp;

//-------------------------------------------------------------------
//		IIRフィルタークラス
//		2次バターワース（双一次変換）のハイパス・ローパスを縦続接続する
//		フィルターの状態は呼び出しをまたいで保持される（連続したブロックを1本の信号として処理）
//-------------------------------------------------------------------
public class IIRFilterObj
{
	//-----メンバ変数-----
	int			m_nNoOfSection;		// 使用するセクション数（0はスルー）
	double[]	m_dB0, m_dB1, m_dB2;	// 分子係数
	double[]	m_dA1, m_dA2;		// 分母係数（a0=1で正規化）
	double[]	m_dZ1, m_dZ2;		// 状態（直接型II転置）

	//-------------------------------------------------------------------
	//		void InitObj()
	//		初期化処理　係数を設定するまではスルー（入力をそのまま出力）
	//-------------------------------------------------------------------
	void InitObj()
	{
		m_dB0 = new double[2];
		m_dB1 = new double[2];
		m_dB2 = new double[2];
		m_dA1 = new double[2];
		m_dA2 = new double[2];
		m_dZ1 = new double[2];
		m_dZ2 = new double[2];
		m_nNoOfSection = 0;
	}

	//-------------------------------------------------------------------
	//		void SetParamSub()
	//		係数設定（状態はそのまま）
	//		fLowCut		ハイパスの遮断周波数[Hz]　0以下はハイパスなし
	//		fHighCut	ローパスの遮断周波数[Hz]　0以下またはナイキスト以上はローパスなし
	//		fSampling	サンプリング周波数[Hz]　0以下はスルー
	//		dRipple		通過域リップル[dB]、dAtten 阻止域減衰量[dB]（呼び出し側は常に 0.1, 30）
	//					本実装は2次バターワース固定なので使わない
	//-------------------------------------------------------------------
	void SetParamSub(float fLowCut, float fHighCut, float fSampling, double dRipple, double dAtten)
	{
		int n = 0;

		if(0 < fSampling){
			double dNyquist = fSampling / 2.0;
			// Cut-offs at or above Nyquist are skipped, because tan(pi*fc/fs) reaches infinity at
			// fc = fs/2.
			if(0 < fLowCut && fLowCut < dNyquist){
				SetSection(n++, fLowCut, fSampling, true);		// ハイパス
			}
			if(0 < fHighCut && fHighCut < dNyquist){
				SetSection(n++, fHighCut, fSampling, false);	// ローパス
			}
		}
		// The section count is set last. When only the low-pass is valid, it lands in slot 0.
		m_nNoOfSection = n;
	}

	//-------------------------------------------------------------------
	//		2次バターワースの1セクション分の係数（周波数プリワープ付き双一次変換）
	//-------------------------------------------------------------------
	void SetSection(int i, double dCut, double dSampling, boolean bHighPass)
	{
		// This is the pre-warped frequency. For example, fc 50 Hz at fs 200 Hz gives K = tan(pi/4)
		// = 1, so the normaliser is 1/(2+sqrt2), about 0.293.
		double dK = Math.tan(Math.PI * dCut / dSampling);
		// A Q of 1/sqrt(2) gives the maximally flat Butterworth response.
		double dQ = 1.0 / Math.sqrt(2.0);
		double dNorm = 1.0 / (1.0 + dK / dQ + dK * dK);

		if(bHighPass){
			m_dB0[i] = dNorm;
			m_dB1[i] = -2.0 * dNorm;
		} else {
			m_dB0[i] = dK * dK * dNorm;
			m_dB1[i] = 2.0 * m_dB0[i];
		}
		m_dB2[i] = m_dB0[i];
		m_dA1[i] = 2.0 * (dK * dK - 1.0) * dNorm;
		m_dA2[i] = (1.0 - dK / dQ + dK * dK) * dNorm;
	}

	//-------------------------------------------------------------------
	//		void InitFilter()
	//		フィルターの状態をクリアする
	//-------------------------------------------------------------------
	void InitFilter()
	{
		for(int i=0; i<2; i++){
			m_dZ1[i] = 0.0;
			m_dZ2[i] = 0.0;
		}
	}

	//-------------------------------------------------------------------
	//		void CutSignalArray()
	//		pSrc の nNum 点をフィルターにかけて pDest に格納する
	//-------------------------------------------------------------------
	void CutSignalArray(int nNum, float[] pSrc, float[] pDest)
	{
		for(int j=0; j<nNum; j++){
			double x = pSrc[j];
			for(int i=0; i<m_nNoOfSection; i++){
				// In transposed direct form II the output uses only the current input and the
				// state left by the previous sample.
				double y = m_dB0[i] * x + m_dZ1[i];
				m_dZ1[i] = m_dB1[i] * x - m_dA1[i] * y + m_dZ2[i];
				m_dZ2[i] = m_dB2[i] * x - m_dA2[i] * y;
				x = y;
			}
			pDest[j] = (float)x;
		}
	}
}
