/*
 * Builds and evaluates a periodic cubic spline through a set of points. SetSplineTable copies the
 * points and has MakeTable compute one coefficient per node; GetSpline and Spline then interpolate
 * with those coefficients, wrapping inputs outside the x range by its span. MakeTable2 and Spline2
 * do the same for a closed parametric curve, using normalized chord length as the parameter.
 */
package jp.gr.java_conf.ensoftware.smp;


public class SplineObj {
    int m_nNo;
    double[] m_x;
    double[] m_y;
	double[] m_p;
	double[] m_a;
	double[] m_b;
	double[] m_h;
	double[] m_d;
	double[] m_w;
	
    SplineObj()
    {
    	m_nNo = 0; 
		m_x = null;
		m_y = null;
		m_p = null;
		m_a = null;
	    m_b = null;
		m_h = null;
		m_d = null;
		m_w = null;
    }

    void DeleteMemory()
    {
    	m_x = null;
    	m_y = null;
    	m_p = null;
    	m_a = null;
    	m_b = null;
    	m_h = null;
    	m_d = null;
    	m_w = null;
    }


	void SetSplineTable(int nNo, double xpt[], double ypt[])
	{
		m_nNo = nNo;
		DeleteMemory();

		m_a = new double[nNo];
		m_x = new double[nNo];
		m_y = new double[nNo];
		
		for (int i=0; i<nNo; i++) {
			m_x[i] = xpt[i];
			m_y[i] = ypt[i];
		}

		MakeTable(m_x, m_y, m_a);
	}

	
  void MakeTable2()
  {
	m_p[0] = 0.0;
	for (int i=1; i<m_nNo; i++)  {
		double t1 = m_x[i] - m_x[i-1];
		double t2 = m_y[i] - m_y[i-1];
		m_p[i] = m_p[i-1] + Math.sqrt(t1*t1 + t2*t2);
	}

    for (int i=1; i<m_nNo; i++)
        m_p[i] /= m_p[m_nNo-1];

    MakeTable(m_p,m_x,m_a);
	MakeTable(m_p,m_y,m_b);
  }

  void Spline2(double t, double[] px, double[] py) {
    px[0] = Spline(t, m_p, m_x, m_a);
    py[0] = Spline(t, m_p, m_y, m_b);
  }

/**
 * Solves the cyclic tridiagonal system of a periodic spline into z, with m_h, m_d and m_w as
 * scratch. It runs forward elimination, then back substitution, then solves z[0] and copies it to
 * z[mc] so both ends match. Zero intervals and zero pivots are replaced to avoid division by zero.
 * It needs at least two points.
 */
void MakeTable(double[] x, double[] y, double[] z) {
  int    i,mc;
  double t;

  m_h = new double[m_nNo];
  m_d = new double[m_nNo];
  m_w = new double[m_nNo];
  
  
  mc = m_nNo-1;
  for (i=0; i<mc; i++) {
      m_h[i] = x[i+1] - x[i];
      if (m_h[i]==0.0) m_h[i] = 1.0;
      m_w[i] = (y[i+1] - y[i]) / m_h[i];
  }
  m_w[mc] = m_w[0];

  for (i=1; i<mc; i++)
      m_d[i] = 2.0 * (x[i+1] - x[i-1]);
  m_d[mc] = 2.0 * (m_h[mc-1] + m_h[0]);

  for (i=1; i<=mc; i++)
      z[i] = m_w[i] - m_w[i-1];

  m_w[1] = m_h[0];
  m_w[mc-1] = m_h[mc-1];
  m_w[mc] = m_d[mc];

  for (i=2; i<(mc-1); i++) m_w[i] = 0.0;
  for (i=1; i<mc; i++) { if (0.0==m_d[i]) m_d[i] = 1.0; }

  for (i=1; i<mc; i++) {
      t = m_h[i] / m_d[i];
      z[i+1] -= z[i] * t;
      m_d[i+1] -= m_h[i] * t;
      m_w[i+1] -= m_w[i] * t;
  }

  m_w[0] = m_w[mc];
  z[0] = z[mc];

  for (i=mc-2; i>=0; i--) {
      if (m_d[i+1]!=0.0) t = m_h[i] / m_d[i+1];
      else t = 0.0;
      z[i] -= z[i+1] * t;
      m_w[i] -= m_w[i+1] * t;
  }

  if (m_w[0]==0.0) m_w[0] = 1.0;
  t = z[0] / m_w[0];
  z[0] = t;
  z[mc] = t;

  for (i=1; i<mc; i++) {
      if (m_d[i]!=0.0) z[i] = (z[i] - m_w[i] * t) / m_d[i];
      else z[i] = 0.0;
  }
  m_h = null;
  m_d = null;
  m_w = null;
}

/**
 * z[i] is one sixth of the second derivative at node i, as the cubic below shows. Example: with x
 * from 0 to 10, t = 12 wraps to 2; the binary search finds the first node at or past t and steps
 * back one to the interval's left node.
 */
double Spline(double t, double[] x, double[] y, double[] z) {
    int i,j,k,mc;
    double period, h, d;
       
    mc = m_nNo-1;
    period = Math.abs(x[mc] - x[0]);
    
    while (t>x[mc]) t -= period; 
    while (t<x[0]) t += period; 
    
    i=0; j=mc;
    while (i<j) {
        k = (i+j) / 2;
        if (x[k]<t) i = k+1;
        else j = k;
    }
    if (i>0) i--;
    h = x[i+1] - x[i];
    d = t - x[i];
    if (0.0==h) h = 1.0;
    return(((z[i+1]-z[i])*d/h+z[i]*3.0)*d +
             ((y[i+1]-y[i])/h-(z[i]*2.0+z[i+1])*h))*d+y[i];
}

double GetSpline(double no) {
	return Spline(no, m_x, m_y, m_a);
}



}
