/*
 * Cubic spline interpolation over float samples, with coefficients that treat the curve as
 * periodic: the end coefficients a[0] and a[l] are forced equal, and lookups outside the x range
 * wrap by the range width. SetSplineTable copies the points and builds the table for y(x), read
 * with GetSpline; MakeTable2 adds a chord-length parameter so Spline2 traces x and y as two
 * splines of it.
 */
package jp.gr.java_conf.ensoftware.smp;

public class Spline {

	// 自分のみで使用する変数群
	int m_nNo = 0;			// データ数
	float m_x[] = null;		// データxの値
	float m_y[] = null;		// データyの値
	float m_p[] = null;
	float m_a[] = null;
	float m_b[] = null;
	float m_h[] = null;		// スプライン補助変数
	float m_d[] = null;		// スプライン補助変数
	float m_w[] = null;		// スプライン補助変数
	
	void SetSplineTable(int nSize, float []x, float []y) {
		m_nNo = nSize;
		
		DeleteMemory();				// メモリ開放
		
		m_a = new float[m_nNo];	// スプラインの補助変数
		m_x = new float [m_nNo];
		m_y = new float [m_nNo];
		for (int i=0; i<m_nNo; i++) {
			m_x[i] = x[i];
			m_y[i] = y[i];
		}
		
		MakeTable(m_x, m_y, m_a);		
	}

	// ２次元で自由曲線の場合
	void MakeTable2() {
		// 媒介変数と y 用の係数の配列を確保する
		m_p = new float[m_nNo];
		m_b = new float[m_nNo];
		m_p[0] = 0;
		for(int i=1; i<m_nNo; i++) {
			float x = m_x[i] - m_x[i-1];
			float y = m_y[i] - m_y[i-1];
			// Cumulative chord length, later divided by the total: points (0,0),(3,4),(3,10) give
			// 0, 5, 11 and then 0, 5/11, 1.
			m_p[i] = m_p[i-1] + (float)Math.sqrt( x*x + y*y );
		}
		for (int i=1; i<m_nNo; i++) {
			m_p[i] = m_p[i] / m_p[m_nNo-1];
		}
		
		MakeTable(m_p, m_x, m_a);
		MakeTable(m_p, m_y, m_b);
	}


	 // ２次元で自由曲線の場合
	void Spline2(float p, float[] x, float[] y) {
		// MakeTable2 must have run first; the results are written into x[0] and y[0].
		x[0] = Spline(p, m_p, m_x, m_a);
		y[0] = Spline(p, m_p, m_y, m_b);
	}


	/*
	 * スプライン曲線の係数を生成する
	 */
	void MakeTable(float x[], float y[], float a[]) {
		int i, k, l;
		float t;
		
		// 配列の初期化 0→maxまで
		m_h = new float [m_nNo];
		m_d = new float [m_nNo];
		m_w = new float [m_nNo];
		
		l  = m_nNo-1;
		for (i=0; i<l; i++) {
			m_h[i] = x[i+1] - x[i];
			// Zero-width intervals from repeated x values are replaced by 1 so the slopes stay
			// finite.
			if (m_h[i] == 0) m_h[i] = 1;
			m_w[i] = (y[i+1] - y[i]) / m_h[i];
			}
		m_w[l] = m_w[0];
		for (i=1; i<l; i++) 
			m_d[i] = 2 * (x[i+1] - x[i-1]);
		m_d[l] = 2 * (m_h[l-1] + m_h[0]);
		for (i=1; i<=l; i++) a[i] = m_w[i] - m_w[i-1];
		m_w[1] = m_h[0];
		m_w[l-1] = m_h[l-1];
		m_w[l] = m_d[l];
		for (i=2; i<l-1; i++) m_w[i] = 0;
		for (i=1; i<l; i++) 
			if (m_d[i] == 0) m_d[i] = 1;
		// Forward elimination of the tridiagonal system, carrying the wrap-around column in m_w.
		for (i=1; i<l; i++) {
			k = i+1;
			t = m_h[i] / m_d[i];
			a[k] -= a[i] * t;
			m_d[k] -= m_h[i] * t;
			m_w[k] -= m_w[i] * t;
			}
		m_w[0] = m_w[l];
		a[0] = a[l];
		for (i=l-2; i>=0; i--) {
			k = i+1;
			t = 0;
			if (m_d[k] != 0) t = m_h[i] / m_d[k];
			a[i] -= a[k]*t;
			m_w[i] -= m_w[k]*t;
			}
		if (m_w[0] == 0) m_w[0] = 1;
		t = a[0] / m_w[0];
		a[0] = t;
		a[l] = t;
		for (i=1; i<l; i++) {
			if (m_d[i] != 0) a[i] = (a[i] - m_w[i] * t) / m_d[i];
			else a[i] = 0;
			}
		m_h = null;
		m_d = null;
		m_w = null;
		return;
	}

	
	/*
	 * スプライン曲線にあるときのｙ座標を返す
	 */
	float Spline(float x, float xa[], float y[], float a[]) {
		int i, j, k;
		float h, t;
		float w = Math.abs(  xa[m_nNo-1] - xa[0] ); // wは座標幅
		
		i=0;
		j=m_nNo-1;
		// 範囲外の場合、範囲内に移動する
		while (xa[j] < x) {
			x -= w;
			}	
		while (x < xa[i]) {
			x += w;
			}	

		// 範囲内の場合
		while (i < j) {
			k = (i + j) / 2;
			if (xa[k] < x) i = k+1;
			else j = k;
			}

		if (i>0) i--;
		j = i+1;
		h = xa[j] - xa[i];
		t = x - xa[i];
		if (h == 0) h = 1.0f;
		return y[i]+t*((y[j]-y[i])/h-(2*a[i]+a[j])*h+t*(3*a[i]+t*(a[j]-a[i])/h));
	}

	// メモリの削除
	void DeleteMemory() {
		m_x = null;
		m_y = null;
		m_p = null;
		m_a = null;
		m_b = null;
		m_h = null;
		m_d = null;
		m_w = null;
	}

	float GetSpline(float x) {
		return Spline(x, m_x, m_y, m_a);
	}


}
