/*
 * Computes heart-rate and nonlinear-dynamics measures from a sampled signal through four static
 * entry points. HRV_Calc finds beats with PBFind and turns their spacing into RR intervals, and
 * LF_HF resamples those every 500 ms, applies a Hamming window and FFT, and sums two frequency
 * bands. LLE_Calc embeds the series in four delay coordinates and runs LyaMainCalc, which fits a
 * local linear map at each reference point (SearchNb, MakeVC, InvMat_GJ, MakeMatA) and accumulates
 * the log stretch of Gram-Schmidt vectors. ATT_Calc projects the delay vectors to plane
 * coordinates with a colour per point. UPO_Calc histograms return times, smooths the histogram and
 * splits it at its peaks. All working buffers are static and shared by every call; HRV_Calc and
 * ATT_Calc allocate theirs when the stored size is too small, but LLE_Calc and UPO_Calc read
 * arrays that only the constructor creates, so an instance must be constructed before those two
 * are called.
 */
package jp.gr.java_conf.ensoftware.psycholib;

/**
 * Instance fields carry constants and the LU workspaces, while nearly all working storage is
 * static, so every instance and call share one set of buffers. Each constructor call replaces them
 * with fresh arrays, dropping any that earlier calls had grown.
 */
public class PsychoLib {
	int MAX_LOADSTRING = 100;
	static int	RET_OK	= 0;
	static int	RET_NG	= -1;
	int	True = 0;
	int	False = -1;

	int	ParaF = 1;
	int CalcF = 2;
	int	RET_PARAM_ERR	= 1;
	static int	RET_CALC_ERR = 2;
	static int	UserStop = 9;
	/**
	 * Fixed side length of the Lyapunov matrices and vectors; param.Dim must not exceed it, and
	 * LLE_Calc uses 4.
	 */
	int	MAX_DIM = 20;
	/**
	 * Magnitude at or below which the Lyapunov code snaps intermediate values to exact zero; also
	 * the smallest pivot InvMat_GJ accepts.
	 */
	static float	SYS_EPS = (float) 1.0e-13;
	/**
	 * Read by SetEp only when param.Ep is not positive: Brad then becomes the series standard
	 * deviation times this factor times sqrt(Dim).
	 */
	static float	OPT_EP = (float) 0.05;

	float	RAD		= (float) 0.017453292;
	int	MIN_TS_LEN	= 102;
	
	/**
	 * Parameter block for the Lyapunov calculation: LLE_Calc fills the embedding and step sizes,
	 * SetEp writes Brad (and Ep when Ep is not positive), and LyaMainCalc counts completed steps
	 * in StepN.
	 */
	public static class PARAMSTR {
	      char[]  InFile;   /* ファイル名 */
	      char[]  StopFile; /* 停止用ファイル名 */
	      float   Samp;     /* サンプリング時間 */
	      int     Dim;      /* 次元数m */
	      int     Tau;      /* 遅れ時間τ */
	      int     TSlen;    /* 時系列の長さ */
	      int     MaxP;     /* 相空間に写した時系列の数p (p=TSlen-(m-1)τ) */
	      int     Dt;       /* 軌道更新分 */
	      int     CalN;     /* 軌道更新回数 (p/dt)-1 */
	      int     StepN;    /* 実際に得られた軌道の回数 */
	      int     MaxNb;    /* 最大近傍数 */
	      float   Ep;       /* 初期半径 */
	      float   Brad;     /* 更新半径 */
	      float   Scale;
	      float   KSEnt;    /* コルモゴロフ・エントロピー */
	      char[]  HeadStr;  /* ヘッダー */
	
	      public void PARMASTR() {
	        InFile   = new char[128];
	        StopFile = new char[128];
	        HeadStr  = new char[128];
	      }
	}
	
	  float   AMP       = (float) 1.0e4;
	int	  SCALING_ON   =	1;

    /**
     * MatV holds the neighbour displacement covariance from MakeVC and is then overwritten with
     * its inverse by InvMat_GJ; MatC holds the covariance between displacements Dt samples later
     * and now; MatA holds C * V^-1.
     */
    static float[][] MatV;
    static float[][] MatC;
    static float[][] MatA;
    /**
     * VecU holds the current orthonormal vectors u_i, one per row; VecE holds their images under
     * MatA (Indp also seeds it); VecE2 holds the Gram-Schmidt residues before normalisation.
     */
    static float[][] VecU;
    static float[][] VecE;
    static float[][] VecE2;
	
    /**
     * Per-coordinate maximum and minimum of the embedded vectors, filled by SetEp; m_d holds
     * per-coordinate differences inside SearchNb.
     */
    static float[]   max;
    static float[]   min;
    static float[]   m_d;

    /**
     * Augmented matrix [V | I] for Gauss-Jordan, Dim rows by 2*Dim columns.
     */
    static float[][] MatX;
    /**
     * sch holds implicit row scale factors for Ludcmp, m_indx its pivot rows, col one right-hand
     * side at a time, and m_Mat a column-major copy of MatV with row i, column j at Dim*j+i.
     */
    float[] sch               = new float[MAX_DIM];
    int[]  m_indx             = new int[MAX_DIM];
    float[] col               = new float[MAX_DIM];
    float[]  m_Mat              = new float[MAX_DIM*MAX_DIM];

    /**
     * VecX holds the projection onto earlier u_k in Orth. tmpU is a copy of VecU taken before each
     * vector is updated, so a failed step can be rolled back. total[n][0] is the accumulated log
     * growth of vector n, and total[n][1] is its value before the current step.
     */
    static float[][] VecX;
    static float[][] tmpU;
    static float[][] total;
    
    /**
     * Capacity and storage for the neighbour indices found by SearchNb; LyaMainCalc enlarges it
     * when MaxNb exceeds the capacity.
     */
    static int NbSetAlloc;
    static int[] m_NbSet;

    // 作業領域の確保（静的領域をインスタンス生成時に初期化する）
    public PsychoLib() {
        // The UPO arrays are fixed at 6000 entries and no method enlarges them, so UPO_Calc needs
        // DataN within that size.
        Peri = new int[6000];
        Convo = new float[6000];
        UPOsM = new int[6000];
        UpoHist = new int[6000];
        Pk = new int[6000];
        Series = new float[6000];
        MatV = new float[MAX_DIM][MAX_DIM];
        MatC = new float[MAX_DIM][MAX_DIM];
        MatA = new float[MAX_DIM][MAX_DIM];
        VecU = new float[MAX_DIM][MAX_DIM];
        VecE = new float[MAX_DIM][MAX_DIM];
        VecE2 = new float[MAX_DIM][MAX_DIM];
        max = new float[MAX_DIM];
        min = new float[MAX_DIM];
        m_d = new float[MAX_DIM];
        MatX = new float[MAX_DIM][2*MAX_DIM];
        VecX = new float[MAX_DIM][MAX_DIM];
        tmpU = new float[MAX_DIM][MAX_DIM];
        total = new float[MAX_DIM][2];
        NbSetAlloc = 20;
        m_NbSet = new int[NbSetAlloc];
        RRAlloc = 20;
        RRR = new float[RRAlloc];
        RRx = new float[RRAlloc];
        RRAlloc2 = 20;
        ReRR = new float[RRAlloc2];
        ReRR2 = new float[RRAlloc2];
        ReRRx = new float[RRAlloc2];
        DataAlloc = 1024;
        Hamming1 = new float[DataAlloc + 1];
        DataIm = new float[DataAlloc + 1];
        DataRe = new float[DataAlloc + 1];
        DataABS = new float[(DataAlloc / 2) + 1];
        Freq = new float[(DataAlloc / 2)];
        FFTdata = new float[(DataAlloc / 2)];
        DnumAlloc = 2000;
        RRIndx = new int[DnumAlloc];
        DnumAlloc2 = 20;
        RR = new float[DnumAlloc2];
        HRr = new float[DnumAlloc2];
        PlenAlloc = 2000;
        p = new float[4][PlenAlloc * 4];
        pp = new float[4][PlenAlloc * 4];
        ResultWork = new float[4][PlenAlloc * 4];
        TauAlloc = 20;
        c = new float[4][TauAlloc * 4];
        ZdataAlloc = 2000;
        zdata = new float[ZdataAlloc];
        PkMid = new int[21];
    }

       /**
        * Inverts the leading Dim x Dim block of MatV in place by Gauss-Jordan elimination on MatX,
        * pivoting on the largest magnitude in each column. Returns RET_NG when the best pivot is
        * at or below SYS_EPS; MatV is written only at the end, so a failure leaves it unchanged.
        */
       private static int InvMat_GJ(PARAMSTR param) {
          float Buff_MatX, t;
          int   MaxIndx, TempIndx;
          int   i, j, k;

          /* 逆行列計算 (Gauss-Jordan) */
          for(i = 0; i < param.Dim; ++i) {
              for(j = 0; j < param.Dim; ++j) {
                  MatX[i][j] = MatV[i][j];
              }
          }
          // Right half becomes the identity, so after elimination it holds the inverse.
          for(i = param.Dim; i < param.Dim*2; ++i) {
              for(j = 0; j < param.Dim; ++j) {
                  if(i == param.Dim + j) {
                      MatX[j][i] = (float)1.0;
                  } else {
                      MatX[j][i] = (float)0.0;
                  }
              }
          }
          for ( i = 0; i < param.Dim; ++i ) {
              Buff_MatX = MatX[i][i];
              MaxIndx = i;
              for ( k = i; k < param.Dim; ++k ) {
                  if(Math.abs(Buff_MatX) < Math.abs(MatX[k][i])) {
                      Buff_MatX = MatX[k][i];
                      MaxIndx = k;
                  }
              }
              if ( !(Math.abs(Buff_MatX) > SYS_EPS) ) {
                  return(RET_NG);
              } else {
                  TempIndx = MaxIndx;
              }
              // The pivot row, divided by the pivot as it moves, goes up to row i and the old row
              // i drops to the pivot's position; this branch does not apply the zero snap.
              if ( i != TempIndx ) {
                  /* 行を入れかえる */
                  for ( j = 0; j < param.Dim*2; j++ ) {
                      t = MatX[i][j];
                      MatX[i][j] = MatX[TempIndx][j] / Buff_MatX;
                      MatX[TempIndx][j] = t;
                  }
              } else {
                  /* 行を入れかえない場合 */
                  for(j = 0; j < param.Dim*2; j++ ) {
                      MatX[i][j] /= Buff_MatX;
                      if ( Math.abs(MatX[i][j]) <= SYS_EPS ) { /* 限りなく0に近ければ0にする */
                          MatX[i][j] = 0;
                      }
                  }
              }
              // Clears column i from every other row using the normalised pivot row.
              for( k = 0; k < param.Dim; k++ ) {
                  if ( i != k ) {
                      t = MatX[k][i];
                      for( j = 0; j < param.Dim*2; j++ ) {
                          MatX[k][j] -= MatX[i][j] * t;
                          if ( Math.abs(MatX[k][j]) <= SYS_EPS ) { /* 限りなく0に近ければ0にする */
                              MatX[k][j] = 0;
                          }
                      }
                  }
               }
          }
          // Right half of MatX is now the inverse; it is copied back over MatV.
          for ( i = 0; i < param.Dim; i++ ) {
              for ( j = 0; j < param.Dim; j++ ) {
                  MatV[i][j] = MatX[i][param.Dim+j];
              }
          }
          return(RET_OK);
      }

       /* LU分解 (列優先で格納された行列) */
       private int Ludcmp(float[] a, int[] indx, float[] d, PARAMSTR param) {
          // Crout LU decomposition with implicit scaling of column-major a. On success a holds L
          // below the diagonal (unit diagonal implied) and U on and above it. indx[j] records the
          // row swapped into position j, and d[0] ends as +1 or -1 by the parity of swaps. Returns
          // RET_NG on an all-zero row or a zero pivot.
          int   i, j, k, imax;
          float big, dum, sum, temp;

          d[0] = (float)1.0;
          // sch[i] is 1 over the largest magnitude in row i, so pivot candidates are compared
          // relative to their row's scale; an all-zero row makes the matrix singular.
          for (i = 0; i < param.Dim; i++) {
              big = (float)0.0;
              for (j = 0; j < param.Dim; j++) {
                  temp = Math.abs(a[param.Dim*j+i]);
                  if (temp > big) big = temp;
              }
              if (big == (float)0.0) {
                  return(RET_NG);
              }
              sch[i] = (float)1.0 / big;
          }
          imax = 0;
          for (j = 0; j < param.Dim; j++) {
              for (i = 0; i < j; i++) {
                  sum = a[param.Dim*j+i];
                  for (k = 0; k < i; k++) sum -= a[param.Dim*k+i] * a[param.Dim*j+k];
                  a[param.Dim*j+i] = sum;
              }
              big = (float)0.0;
              for (i = j; i < param.Dim; i++) {
                  sum = a[param.Dim*j+i];
                  for (k = 0; k < j; k++) sum -= a[param.Dim*k+i] * a[param.Dim*j+k];
                  a[param.Dim*j+i] = sum;
                  dum = sch[i] * Math.abs(sum);
                  // With >=, the last of equally scaled candidates becomes the pivot.
                  if (dum >= big) {
                      imax = i;
                      big = dum;
                  }
              }
              if (j != imax) {
                  for (k = 0; k < param.Dim; k++) {
                      dum = a[param.Dim*k+imax];
                      a[param.Dim*k+imax] = a[param.Dim*k+j];
                      a[param.Dim*k+j] = dum;
                  }
                  d[0] = (float)0.0 - d[0];
                  sch[imax] = sch[j];
              }
              indx[j] = imax;
              if (a[param.Dim*j+j] == (float)0.0) {
                  return(RET_NG);
              }
              // Dividing the sub-diagonal part of column j by the pivot gives the L multipliers;
              // the last column has nothing below it.
              if (j != param.Dim - 1) {
                  dum = (float)1.0 / a[param.Dim*j+j];
                  for (i = j + 1; i < param.Dim; i++) a[param.Dim*j+i] *= dum;
              }
          }
          return(RET_OK);
      }

       /* 前進・後退代入 */
       private int Lubksb(float[] a, float[] b, int[] indx, PARAMSTR param) {
          // Solves A x = b in place from Ludcmp's factors. indx undoes the row swaps during
          // forward substitution, and back substitution with U follows. ii marks the first nonzero
          // entry of the permuted b, so leading zeros skip the inner sum. Returns RET_OK
          // unconditionally.
          int   i, ii, ip, j;
          float sum;

          ii = -1;
          for (i = 0; i < param.Dim; i++) {
              ip = indx[i];
              sum = b[ip];
              b[ip] = b[i];
              if (ii >= 0) {
                  for (j = ii; j < i; j++) sum -= a[param.Dim*j+i] * b[j];
              } else if (sum != (float)0.0) {
                  ii = i;
              }
              b[i] = sum;
          }
          for (i = param.Dim - 1; i >= 0; i--) {
              sum = b[i];
              for (j = i + 1; j < param.Dim; j++) sum -= a[param.Dim*j+i] * b[j];
              b[i] = sum / a[param.Dim*i+i];
          }
          return(RET_OK);
      }

       /* 逆行列計算 (LU分解) */
       private int InvMat_LU(PARAMSTR param) {
          // Inverts MatV through Ludcmp: each unit column e_i is solved with Lubksb and the
          // solution stored as column i of MatV. Returns RET_NG, with MatV untouched, when the
          // factorisation fails.
          float[] d = new float[1];
          int i, j;

          for (i = 0; i < param.Dim; i++) {
              for (j = 0; j < param.Dim; j++) {
                  m_Mat[param.Dim*j+i] = MatV[i][j];
              }
          }
          if (Ludcmp(m_Mat, m_indx, d, param) != RET_OK) {
              return(RET_NG);
          }
          for (i = 0; i < param.Dim; i++) {
              for (j = 0; j < param.Dim; j++) col[j] = (float)0.0;
              col[i] = (float)1.0;
              Lubksb(m_Mat, col, m_indx, param);
              for (j = 0; j < param.Dim; j++) MatV[j][i] = col[j];
          }
          return(RET_OK);
      }

       /**
        * Fills MatV and MatC from the Nb neighbours of reference index i0. Dx are
        * neighbour-minus-reference displacements in coordinates i and j (Tau apart), and Dy the
        * same displacement Dt samples later; both sums are averaged over Nb. A = C * V^-1 is then
        * the least-squares linear map from Dx to Dy. Needs Nb > 0 and every index up to
        * NbSet[k]+Dt+Tau*(Dim-1) inside Data.
        */
       private static int MakeVC(float[] Data, int Nb, int i0, int[] NbSet, PARAMSTR param) {
            float Dx1, Dx2, Dy1, c, v;
            int i, j, k;

            for ( i = 0; i < param.Dim; i++ ) {
                for ( j = 0; j < param.Dim; j++ ) {
                    c = (float)0.0;
                    v = (float)0.0;
                    for ( k = 0; k < Nb; k++ ) {
                        Dx1 =   Data[param.Tau*i+NbSet[k]] - Data[i0+param.Tau*i];
                        if ( Math.abs(Dx1) <= SYS_EPS ) {
                            Dx1 = 0;
                        }
                        Dx2 =   Data[param.Tau*j+NbSet[k]] - Data[param.Tau*j+i0];
                        if ( Math.abs(Dx2) <= SYS_EPS ) {
                            Dx2 = 0;
                        }

                        v += Dx1*Dx2;

                        Dy1 =   Data[NbSet[k]+param.Dt+param.Tau*i] - Data[param.Dt+i0+param.Tau*i];
                        if ( Math.abs(Dy1) <= SYS_EPS ) {
                            Dy1 = 0;
                        }
                        c += Dy1*Dx2;
                    }
                    if ( Math.abs(v) <= SYS_EPS ) {
                        v = 0;
                    }
                    if ( Math.abs(c) <= SYS_EPS ) {
                        c = 0;
                    }
                    MatV[i][j] = v / Nb;
                    MatC[i][j] = c / Nb;
                }
            }
            return(RET_OK);
      }
       /**
        * Euclidean length of row i of VecE2; a squared length at or below SYS_EPS returns 0, which
        * callers test as a collapsed vector.
        */
       private static float Det(int i, PARAMSTR param) {
           int j;
           float Det;

           Det = 0.0f;
           for(j = 0; j < param.Dim; j++) Det += VecE2[i][j]*VecE2[i][j];
           Det = (Det<=SYS_EPS ? 0.0f : Det);
           return((float)Math.sqrt(Det));
       }
       private static int Normalize(int i, float Det, PARAMSTR param) {
           int j;
           for(j = 0; j < param.Dim; j++) {
               VecU[i][j] = VecE2[i][j]/Det;
               if(Math.abs(VecU[i][j]) <= SYS_EPS) VecU[i][j] = (float)0.0;
           }
           return RET_OK;
       }

       /**
        * MatA = MatC * MatV, where MatV already holds the inverse from InvMat_GJ. The zero snap
        * runs after each added term rather than once on the finished sum.
        */
       private static int MakeMatA(PARAMSTR param) {
          int i, j, k;

          for (i = 0; i < param.Dim; i++) {
              for (j = 0; j < param.Dim; j++) {
                  MatA[i][j] = (float)0.0;
                  for (k = 0; k < param.Dim; k++) {
            /* A = C*V^(-1) */
                      MatA[i][j] += MatC[i][k]*MatV[k][j];
                      if ( Math.abs(MatA[i][j]) <= SYS_EPS ) {
                          MatA[i][j] = 0;
                      }
                  }
              }
          }
          return(RET_OK);
      }

       /**
        * Dot product of VecE row x with VecU row y, used by Orth for projections.
        */
       private static float Ip(int x, int y, PARAMSTR param) {
          int i;
          float v;

          v = (float)0.0;
          for (i = 0; i < param.Dim; i++) {
              v += VecE[x][i]*VecU[y][i];
          }
          if ( Math.abs(v) <= SYS_EPS ) {
              v = 0;
          }
          return(v);
      }

       /**
        * Collects into NbSet the points whose squared Euclidean distance from point k, over Dim
        * delay coordinates, is within Brad squared. Candidates are every index below MaxP-Dt
        * except k, grouped by remainder modulo Dt (0, Dt, 2Dt..., then 1, Dt+1...). That bound
        * keeps each neighbour's point Dt later inside the embedded range. Stops and returns MaxNb
        * once that many are found.
        */
       private static int SearchNb(float[] Data, int k, int[] NbSet, PARAMSTR param) {
        float Ep2;
        int i, j, n, x;
        Ep2 = param.Brad * param.Brad;

        n = 0;
        for (i = 0; i < param.Dt; i++) {
            for (j = 0; j < param.MaxP - i - param.Dt; j += param.Dt) {
               if(k != j + i) { /* 基準点自身は対象外とする */
                  // The candidate is written before testing; a rejected one is overwritten because
                  // n does not advance.
                  NbSet[n] = j+i;
                  // The body runs once: the break inside the coordinate loop only ends that loop,
                  // and the final break leaves the block.
                  while(true) {
                      for (x = 0; x < param.Dim; ++x) {
                          m_d[x] = Data[k + param.Tau * x]
                                       - Data[NbSet[n] + param.Tau * x];
                          if (Math.abs(m_d[x]) <= SYS_EPS) m_d[x] = 0.0f;
                          // Box test before the sphere: any coordinate farther than Brad rejects
                          // the point without computing the norm. A point can pass the box and
                          // still fail the sphere: with Brad 0.5 and differences of 0.3 in all
                          // four coordinates, the squared norm 0.36 exceeds 0.25.
                          if((m_d[x] > param.Brad) || (m_d[x] < -param.Brad)) break;// 打ち切り
                      }
                      if (x >= param.Dim) {
                          float p = 0.0f; // ユークリッドノルム
                          for (int y = 0; y < param.Dim; ++y) {
                              p += m_d[y] * m_d[y];
                          }
                          if (p <= SYS_EPS) p = 0.0f;
                          if(p <= Ep2) {
                              ++n;
                              if(n >= param.MaxNb) return (param.MaxNb);
                          }
                      }
                      break;
                  }
               }
            }
        }
        return(n);
    }
       /**
        * Builds MatA for reference index k. It needs at least Dim neighbours before MakeVC, the
        * inversion of MatV and the product run. Returns RET_NG on too few neighbours or a singular
        * covariance; MatA then keeps its previous contents.
        */
       private static int MakeA(float[] Data, int k, int[] NbSet, PARAMSTR param) {
          int  Nb; /* 見つかった近傍点数 */

          if ((Nb=SearchNb(Data, k, NbSet, param)) < param.Dim) {
              /* 近傍点が足りず、解が得られない */
              return(RET_NG);
          }
          /* 材料をかき集め */
          MakeVC(Data, Nb, k, NbSet, param);

          /* 連立１次方程式を解く */
          if(InvMat_GJ(param) != RET_OK) {
              return(RET_NG);
          }

          /* 情報を行列(A)に詰め込む */
          MakeMatA(param);

          return(RET_OK);
       }
       /**
        * Row i of VecE becomes MatA times row i of VecU, the image of u_i after Dt samples.
        */
       private static int TransA(int i, PARAMSTR param) {
          int j, k;

          for (j = 0; j < param.Dim; j++) {
              VecE[i][j] = (float)0.0;
              for (k = 0; k < param.Dim; k++) {
            /* Eの成分を求める */
                  VecE[i][j] += MatA[j][k] * VecU[i][k];
                  if(Math.abs(VecE[i][j]) <= SYS_EPS) {
                      VecE[i][j] = (float)0.0;
                  }
              }
          }
          return(RET_OK);
      }

       /* 初期ベクトルの設定 */
       private static int Indp(float Data[], int uniDim, PARAMSTR param){
          // Seeds VecE with a starting basis: row 0 is the first nonzero difference between
          // consecutive delay vectors (points k-1 and k), and the other rows are unit vectors.
          // Returns RET_NG when no two consecutive embedded points below MaxP differ.
          int i,j,k;
          float v;

          for(k = 1; k < param.MaxP; k++) { /* 初期値の設定 */
              v = (float)0.0;
              for(i = 0; i < uniDim; i++) {
                  VecE[0][i] = Data[param.Tau*i+k] - Data[k-1+param.Tau*i];
                  if( Math.abs(VecE[0][i]) <= SYS_EPS ) VecE[0][i] = 0.0f;
                  v += VecE[0][i]*VecE[0][i]; // ユークリッド距離
              }
              if (v > 0.0f) break;
          }
          if (k >= param.MaxP) {
              return(RET_NG);
          } else {
              for(i = 1; i < uniDim; i++) { /* 他の初期値を仮設定 */
                  for(j = 0; j < uniDim; j++) {
                        if (i == j) VecE[i][j] = (float)1.0;
                        else VecE[i][j] = (float)0.0;
                }
              }
              // A row 0 with zero first component lies in the span of e_1..e_(D-1), so the row at
              // its first nonzero component is turned into e_0 to keep the set independent. With d
              // = (0, 2, 0, 1), k is 1 and the basis becomes d, e_0, e_2, e_3. The search ends
              // because v > 0 guarantees a nonzero component.
              if (VecE[0][0] == (float)0.0) {
                  for(k = 0; VecE[0][k] == (float)0.0; k++);
                  VecE[k][0] = (float)1.0;
                  VecE[k][k] = (float)0.0;
              }
          }
          return(RET_OK);
      }

       /**
        * Gram-Schmidt step for row i: VecE2 row i is VecE row i minus its projections on VecU rows
        * 0..i-1. Those rows must already be normalised for the current step, so rows are processed
        * in increasing order.
        */
       private static int Orth(int i, PARAMSTR param) {
          int k, n;

          /* 初期値の設定 */
          if (i == 0) {
              for (n = 0; n < param.Dim; n++) {
                  VecE2[i][n] = VecE[i][n];
              }
          } else {
              for (n = 0; n < param.Dim; n++) {
                  VecX[i][n] = (float)0.0;
                  for(k = 0; k < i; k++) {
            /* ui と ej-1の内積計算 */
                      VecX[i][n] += Ip(i, k, param) * VecU[k][n];
                      if(Math.abs(VecX[i][n]) <= SYS_EPS) {
                          VecX[i][n] = (float)0.0;
                      }
                  }
              }
          /* E2にセット */
              for (n = 0; n < param.Dim; n++) {
                  VecE2[i][n] = VecE[i][n] - VecX[i][n];
                  if(Math.abs(VecE2[i][n]) <= SYS_EPS) VecE2[i][n] = 0.0f;
              }
          }
          return(RET_OK);
      }
       /**
        * Sums the positive entries in the last step's block of LyaV, Dim values starting at
        * Dim*(StepN-1); StepN must be at least 1.
        */
       private float KSEntropy(float[] LyaV, PARAMSTR param) {
          int     i;
          float  KSEnt;

          KSEnt = (float)0.0;
          for (i = 0; i < param.Dim; i++) {
              if (LyaV[param.Dim*(param.StepN-1)+ i] > (float)0.0) {
                  KSEnt += LyaV[param.Dim*(param.StepN-1)+ i];
              }
          }
          return(KSEnt);
      }
          /**
           * Estimates the largest Lyapunov exponent into Lya[0]. After Indp seeds the basis, each
           * of the CalN reference points k = i*Dt gets a local map A. Every basis vector is
           * mapped, orthogonalised against those already updated, and renormalised, with the log
           * of its stretch added to total[n][0]. Lya[0] is total[0][0] over elapsed time, in
           * natural-log units per second. Returns RET_CALC_ERR when no step completed; Lya[0] then
           * keeps its incoming value.
           */
          private static int LyaMainCalc(float[] Data, float[] Lya, PARAMSTR param) {
          int i, n, Ret = RET_OK;
          float stepTime;

          /* 固有テーブルの準備 */
          if(Indp(Data, param.Dim, param) != RET_OK) {
              /* 計算に失敗 */
              return(RET_NG);
          }
          
          if (NbSetAlloc < param.MaxNb){
            NbSetAlloc = param.MaxNb;
            m_NbSet = null;
            m_NbSet = new int[NbSetAlloc];
           }
          
          // u_i の設定
          for (i = 0; i < param.Dim; i++) {
            // Orthonormalises the seed rows of VecE into VecU before the first step.
            Orth(i, param);
            Normalize(i, Det(i, param), param);
            total[i][0] = (float)0.0;
          }
          param.StepN = 0;
          // Time between reference points in seconds; Dt 10 and Samp 0.005 give 0.05.
          stepTime = param.Dt * param.Samp;
          for (i = 0; i < param.CalN; i++) {
        	// matrix A calculation with Data[]
              Ret = MakeA(Data, i*param.Dt, m_NbSet, param);
              if (Ret == RET_OK) {
                  float prevLya = Lya[0];
                  for (n = 0; n < param.Dim; n++) {
                      // 各 u[n] を退避しておく
                      for (int j = 0; j < param.Dim; ++j) {
                        tmpU[n][j] = VecU[n][j];
                      }
                      /* A*Uj の計算 */
                      TransA(n, param);
                      /* Fj の計算(Uj+1の直交成分を除去) */
                      Orth(n, param);
                      /* Scaling ======================= */
                      float v0 = Det(n, param);
                      // Keeps the pre-step total so a failed step can be undone.
                      total[n][1] = total[n][0];
                      // A vector that collapses under A cannot be normalised. Rows 0..n are
                      // restored from tmpU and the saved totals, Lya[0] is reset, and the step
                      // goes uncounted because n stays below Dim.
                      if (v0 <= SYS_EPS) {
                    	  // 前回の値に戻す
                          for (int j = 0; j <= n; ++j) {
                              for (int k = 0; k < param.Dim; ++k) {
                                VecU[j][k] = tmpU[j][k];
                              }
                              total[j][0] = total[j][1];
                          }
                          Lya[0] = prevLya;
                          break;
                      } else {
                          // 更新計算
                          total[n][0] = (float) (total[n][0] + Math.log(v0));
                          // 規格化
                          Normalize(n, v0, param);
                          /* Lya ==========================  */
                          Lya[0] = total[0][0];
                          // StepN counts the steps completed before this one, so the divisor
                          // covers StepN+1 steps. For example, a total of 0.3 after the third step
                          // with stepTime 0.05 gives 0.3 / 0.15 = 2.0.
                          Lya[0] /= (param.StepN + 1) * stepTime;
                      }
                  }
                  if (n >= param.Dim) ++param.StepN;
              } else {
                  // Other failures skip this reference point, and the basis carries over unchanged
                  // to the next one.
                  if (Ret == UserStop) return(Ret);
              }
          }
          if (param.StepN < 1) {
              return(RET_CALC_ERR);
          }
          return(RET_OK);
       }

       static int[] Peri;
       static float[] Convo; //contains mappings
       static int[] UPOsM; //contains u value of each UPO's mapping point
       static int[] UpoHist; //contains UPO's histgram
       static int[] Pk; //peak
       static float[] Series; //normalized time series
       static int[] PkMid; //division point between peaks

       /**
        * Multiplies re[1..num] in place by a Hamming (th 1) or Hanning (th 2) window. lamb is
        * 2*pi/num and the weight uses k-1, so num 4 with Hamming gives 0.08, 0.54, 1.0, 0.54.
        * Other th values leave re as is, and im is not touched.
        */
       static private void fftWindow(float[] re, float[] im, int num, int th) {
    	    int    wt, k;
    	    float  ofs, lamb;
    	    lamb = (float) Math.atan(1.0) / num * 8.0F;
    	    if (th == 1) { // Hamming
    	        for (k = 1; k <= num; k++) {
    	            wt = (k-1);
    	            ofs = (float) (0.54 - 0.46 * Math.cos(wt * lamb));
    	            re[k] *= ofs;
    	        }
    	    } else if (th == 2) { // Hanning
    	        for (k = 1; k <= num; k++) {
    	            wt = (k - 1);
    	            ofs = (float) (0.5 * (1.0 - Math.cos(wt * lamb)));
    	            re[k] *= ofs;
    	        }
    	    }
    	}

    /* FFT（バタフライ演算の後にビット反転で並べ替え） */
    static private void FFTCalc(float[] re, float[] im, int amax, float irev) {
    	    // In-place radix-2 transform of re[1..amax] and im[1..amax], 1-based, with amax a
    	    // power of two. irev sets the sign of the twiddle sine; a negative irev also divides
    	    // by amax. The butterflies take twiddle exponents k in bit-reversed order, so for amax
    	    // 8 the last pass uses 0, 2, 1, 3.
    	    float  fftd2, fftd, xr, xi, pi;
    	    int    l, t, n, k, p;
    	    float  TrigR, TrigI, rt, it;

    	    fftd2 = amax/2;
    	    pi = (float) (4 * Math.atan(1.0));
    	    fftd = 2*pi/amax;

    	    for (t = (int) fftd2; t >= 1; t /= 2) {
    	        k = 0;
    	        for (l = 1; l <= amax; l += 2*t) {
    	            p = amax / 4;
    	            TrigR = (float) Math.cos(fftd * k);
    	            TrigI = (float) Math.sin(irev * fftd * k);
    	            for (n = l; n <= l+t-1; n++) {
    	                xr = TrigR * re[n + t] - TrigI * im[n + t];
    	                xi = TrigR * im[n + t] + TrigI * re[n + t];
    	                re[n + t] = re[n] - xr;
    	                im[n + t] = im[n] - xi;
    	                re[n] += xr;
    	                im[n] += xi;
    	            }
    	            // Advances k to the next bit-reversed value: set bits are cleared from p
    	            // downward, then the first clear one is set.
    	            while (true) {
    	                if (p <= k) {
    	                    k -= p;
    	                    p /= 2;
    	                    if (p == 0) break;
    	                } else {
    	                    k += p;
    	                    break;
    	                }
    	            }
    	        }
    	    }
    	    if (irev < 0) {
    	        for (k = 1; k <= amax; k++){
    	            re[k] /= amax;
    	            im[k] /= amax;
    	        }
    	    }
    	    k = 1;
    	    // Bit-reversal permutation: k tracks the reversed counterpart of l, and the l <= k
    	    // test swaps each pair once.
    	    for (l = 1; l <= amax - 1;l++) {
    	        if (l <= k) {
    	            rt = re[l];
    	            re[l] = re[k];
    	            re[k] = rt;
    	            it = im[l];
    	            im[l] = im[k];
    	            im[k] = it;
    	        }
    	        p = (int) fftd2;

    	        while (p < k) {
    	            k-=p;
    	            p /= 2;
    	        }
    	        k+=p;
    	    }
    	}

    /**
     * Power |X|^2 of bins 1..amax; LF_HF passes FFTSamp/2, so bin 1 is the zero-frequency term.
     */
    private static void fftAbs(float[] re, float[] im, float[] ab, int amax){
    	   int	i;
    	   // パワースペクトルの計算
    	   for (i = 1; i <= amax; i++){
    	      ab[i] = re[i] * re[i] + im[i] * im[i];
    	   }
    	}
       /**
        * Linear interpolation of the curve (Org_X, Org_Y) at each x[i], with Org_X ascending. An
        * exact match copies Org_Y; otherwise the segment whose right end first exceeds x[i] is
        * used. For knots (800, 800) and (1700, 900), x = 1300 gives 800 + 100/900*500 = 855.6.
        */
       static private void Interpolate(float[] x, float[] y, int N, float[] Org_X, float[] Org_Y, int OrgNum) {
           int  i, j;

           for (i = 0; i < N; i++){
             for (j = 0; j <= OrgNum; j++){
                 if (Org_X[j] == x[i]) {
                	 y[i] = Org_Y[j];
                	 break;
                 }
                 else if (Org_X[j] > x[i]) {
                	 y[i] = Org_Y[j - 1] + (Org_Y[j] - Org_Y[j - 1]) / (Org_X[j] - Org_X[j - 1]) *
                	 (x[i] - Org_X[j - 1]);
                	 break;
                 }
             }
           }

           return;
       }
       /**
        * Writes max, min, mean and population standard deviation (divided by N) into slot 0 of
        * each output; returns -1, writing nothing, when N is 1 or less or above 1000000.
        */
       static private int Sdev(float[] x, int N, float[] max, float[] min, float[] mean, float[] sd){
          int  i;
          float  sum, sumd;

          if (N <= 1 || N > 1000000) return(-1);

          max[0] = x[0];
          min[0] = x[0];
          sum = 0.0f;
          for (i = 0; i < N; i++) {
    	      sum += x[i];
    	      if (max[0] < x[i]) max[0] = x[i];
    	      if (min[0] > x[i]) min[0] = x[i];
          }
          mean[0] = sum / N;
          sumd = 0.0f;
          for (i = 0; i < N; i++) {
    	      sumd += (x[i] - mean[0]) * (x[i] - mean[0]);
          }
          sd[0] = (float) (Math.sqrt(sumd / N));
          return(0);
       }
       static float[] RR, HRr;
       static int DnumAlloc, DnumAlloc2;
       static int[] RRIndx;
       static float[] RRR, RRx;
       static int RRAlloc, RRAlloc2;
       static float[] ReRR, ReRRx, ReRR2;
       static float[] DataRe, DataIm, DataABS, Hamming1, FFTdata, Freq;
       static int DataAlloc;
       /**
        * RRb holds Hbeat RR intervals in ms. MeanHR[0] gets the mean heart rate in beats per minute,
        * LFPow[0] the 0.04-0.15 Hz band power and HFPow[0] the 0.15-0.4 Hz band power. Returns -1 for
        * no interval kept, for a resampling grid over 10000 points, or for a grid with no points.
        */
       private static int LF_HF(int Hbeat, float[] RRb, float[] MeanHR, float[] LFPow, float[] HFPow){
   		float x = 0.0f, RRs;
   		int event = 0, num;
   		int  FFTSamp, checknum, nStepMs;
    	float LFs = 0.0f, HFs = 0.0f;

			if (Hbeat < 1) return(-1);
			// RRR and RRx must hold up to Hbeat kept intervals.
			if(RRAlloc < Hbeat){
		        RRAlloc = Hbeat;
		        RRR = null;
		        RRx = null;
		        RRR = new float[RRAlloc];
		        RRx = new float[RRAlloc];
	        }
			checknum = 0;
			// Keeps intervals strictly between 250 and 1500 ms, and RRx is the running time at the
			// end of each kept one. For 800, 200, 820 the 200 is dropped, giving RRR 800, 820 and
			// RRx 800, 1620.
			for (int i = 0; i < Hbeat; ++i) {
				if(RRb[i] > 250 && RRb[i] < 1500) {
					RRR[checknum] = RRb[i];
					x += RRb[i];
					RRx[checknum] = x;
					++checknum;
				}
			}
			if (checknum < 1) return(-1);
			RRs = x / (float) checknum;
			// Beats per minute from the mean kept interval: 810 ms gives 60 / 810 * 1000 = 74.1.
			MeanHR[0] = 60 / RRs * 1000;
			// 500ms間隔で再サンプリングする
			nStepMs = 500;
			// Counts 500 ms grid points from the first beat time while they lie before the last
			// one; RRx 800, 1620 gives the grid 800 and 1300, so i is 2. A single kept interval
			// leaves i at 0 and returns -1. Ten thousand steps without reaching the last beat also
			// return -1.
			x = RRx[0];
			int i = 0;
			do {
				if(x < RRx[checknum - 1]) {
					x += nStepMs;
					++i;
				} else break;
			} while(10000 >= ++event);

			if(event > 10000) return(-1);
			if(i < 1) return(-1);

			if(RRAlloc2 < i){
		        RRAlloc2 = i;
		        ReRR = null;
		        ReRR2= null;
		        ReRRx = null;
		        ReRR = new float[RRAlloc2];
		        ReRR2 = new float[RRAlloc2];
		        ReRRx = new float[RRAlloc2];
	        }
			// Grid times are recomputed from RRx[0] rather than accumulated, and Interpolate then
			// samples the RR curve at 2 Hz.
			for(int n = 0; n < i; ++n) {
				ReRRx[n] = RRx[0] + (nStepMs * n);
			}
			Interpolate(ReRRx, ReRR, i, RRx, RRR, checknum);

			//FFT
			num = i;

	        // Sdev writes the mean to xn[0]; Max receives the maximum and then the standard
	        // deviation, and neither Max nor Min is read later. When num is 1, Sdev refuses, xn
	        // stays 0 and the series is not shifted.
	        x = 0.0f;
	        float[] xn = {x};
	        float[] Max = {x};
	        float[] Min = {x};
	        // 平均値の計算
			Sdev(ReRR, num, Max, Min, xn, Max);
	        for (int n = 0; n < num; n++) {
	            ReRR2[n] = ReRR[n] - xn[0];
	        }
	        /* FFTの実行 */
	        /* 始めに2の指数乗(512,1024,2048,...,2^n)をサンプル点とする */
	        FFTSamp = 0;
	        // FFT length is the smallest power of two not below num, and at least 512; num 600
	        // gives 1024. Because the grid search stops after 10000 steps, num here is at most
	        // 10000.
	        if (num > 0) {
	            if (num <= 512) FFTSamp = 512;
	            else if (num <= 1024) FFTSamp = 1024;
	            else if (num <= 2048) FFTSamp = 2048;
	            else if (num <= 4096) FFTSamp = 4096; // 2^12
	            else if (num <= 8192) FFTSamp = 8192;
	            else if (num <= 16384) FFTSamp = 16384;
	            else if (num <= 32768) FFTSamp = 32768;
	            else if (num <= 65536) FFTSamp = 65536;
	            else if (num <= 131072) FFTSamp = 131072;
	            else if (num <= 262144) FFTSamp = 262144;
	            else if (num <= 524288) FFTSamp = 524288;
	            else if (num <= 1048576) FFTSamp = 1048576; // 2^20
	            else if (num <= 2097152) FFTSamp = 2097152;
	            else if (num <= 4194304) FFTSamp = 4194304;
	            else if (num <= 8388608) FFTSamp = 8388608;
	            else if (num <= 16777216) FFTSamp = 16777216;
	            else if (num <= 33554432) FFTSamp = 33554432;
	            else FFTSamp = 67108864;
	        }
	        if (DataAlloc < FFTSamp){
	            DataAlloc = FFTSamp;
	            Hamming1 = null;
	            DataIm = null;
	            DataRe = null;
	            DataABS = null;
	            Freq = null;
	            FFTdata = null;
	            Hamming1 = new float[DataAlloc + 1];
	            DataIm = new float[DataAlloc + 1];
	            DataRe = new float[DataAlloc + 1];
	            DataABS = new float[(DataAlloc / 2) + 1];
	            Freq = new float[(DataAlloc / 2)];
	            FFTdata = new float[(DataAlloc / 2)];
	         }
	         // Zero-pads the whole transform length, so entries past num stay 0 in both the data
	         // and the window.
	         for (int n = 1; n <= FFTSamp; n++) {
	            DataRe[n] = (float)0.0;
	            DataIm[n] = (float)0.0;
	            Hamming1[n] = (float)0.0;
	        }

	        // Data goes to 1-based positions. Hamming1 starts as ones, so the next call turns it
	        // into the window weights themselves.
	        for (int n = 1; n <= num; n++) {
	            DataRe[n] = ReRR2[n-1];
	            Hamming1[n] = (float)1.0;
	        }
	        fftWindow(Hamming1, DataIm, num, 1); // Hamming
	        // Sum of squared window weights, used below to correct the power for the energy the
	        // window removes.
	        float sum = 0.0f;// データ数の窓（ハミング窓）で補正
	        for (int n = 1; n <= num; n++) {
	            sum += Hamming1[n] * Hamming1[n];
	        }
	        fftWindow(DataRe, DataIm, num, 1);// Hamming 窓
	        FFTCalc(DataRe, DataIm, FFTSamp, 1); // FFT計算

	        fftAbs(DataRe, DataIm, DataABS, FFTSamp / 2);// スペクトラムの計算

	        for (int n = 1; n <= FFTSamp / 2; n++) {
	            // Resampling every 500 ms makes the rate 2 Hz, so bin n-1 lies at (n-1) * 2 /
	            // FFTSamp Hz. With FFTSamp 1024 the spacing is about 0.00195 Hz, and 0.15 Hz falls
	            // near bin 77.
	            Freq[n - 1] = (float) (n - 1) / (FFTSamp * (float) 1/2);
	        }

	        for (int n = 1; n <= FFTSamp / 2; n++) {
	            // Divides by FFTSamp and by the mean squared window weight, which reduces to
	            // DataABS / sum.
	            FFTdata[n - 1] = DataABS[n] / FFTSamp / (sum / FFTSamp);
	        }

	        // Band sums of the corrected power, each term divided by half the FFT length (integer
	        // division); a bin exactly at 0.15 Hz would count in both bands.
	        for(int n = 0; n < FFTSamp / 2; ++n) {
	        	if(Freq[n] >= 0.15 && Freq[n] <= 0.4) {
	        		HFs += FFTdata[n] / (FFTSamp / 2);
	        	}
	        	if(Freq[n] >= 0.04 && Freq[n] <= 0.15) {
	        		LFs += FFTdata[n] / (FFTSamp / 2);
	        	}
	        }
	        // LFPow receives the lower-band sum LFs and HFPow the upper-band sum HFs; HRV_Calc reads
	        // them in this order.
	        LFPow[0] = LFs;
	        HFPow[0] = HFs;
	        return(0);
		}

    /**
     * Stores extremum indices in Peak and their count in PeakN[0]. At each j, the slope a is the
     * sum of i*(Data[j+i]-Data[j-i]) for i up to range. A change from non-negative to negative a
     * marks a crest, and Data[k-range..k+range] is then searched for its maximum (Type 0) or
     * minimum (other Type). Returns -1 for bad sizes or when nothing is found.
     */
    static private int PBFind(float[] Data, int DataN, int[] Peak, int[] PeakN, int range, int Type){
		float  a, prev;
		int    i, j, k, l, m;

		if (DataN < 1 || range < 1 || DataN <= (2 * range)) return(-1);

		// prev starts negative, so a series that begins falling yields no peak at its first
		// samples; l counts consecutive zero slopes for the flat-top case.
		j=range;  l=-1;  prev = -1.0f;
	    PeakN[0] = 0;
	    while (j < DataN - range) {
	    	a=0.0f;
	    	for (i = 1; i <= range; i++) {
	    		a += (Data[j+i] - Data[j-i]) * i;
	    	}
	    	if (a < 0) {
	    		if (!(prev < 0)) {
	    			k = j;
	    			if (prev == 0) k -= l / 2 + 1; // 平坦線のとき平坦線の途中を極値点とする
	    			// Type 0 なら最大値、それ以外は最小値を検出
	    			m = k;
	    			for (i = (k - range); i <= (k + range); i++) {
	    				if (Type == 0 ? Data[i] > Data[m] : Data[i] < Data[m]) {
	    					m = i;
	    				}
	    			}
	    			Peak[PeakN[0]] = m; // Peakの候補
	     	        ++PeakN[0];
	    			// With the ++j below, this moves 2*range+2 samples past the crest, skipping
	    			// the samples right after a recorded peak; with range 80 the next test is 162
	    			// samples later.
	    			j += 2 * range + 1; // 2(range+1)ビート進める
	    		} else {
	    			l = 0;
	    		}
	    	} else if (!(a > 0)) {
	    		++l;
	    	} else {
	    		l = 0;
	    	}
	      ++j;
	      prev = a;
	    }
	    if (PeakN[0] < 1)
	       return (-1);
	    else
	       return RET_OK;
	}

	/**
	 * Computes heart-rate variability from Size samples at SamplingFreq Hz. Beats are located as
	 * maxima, their spacing becomes RR intervals in ms, and LF_HF turns those into band powers. On
	 * success SdRR[0] receives the last RR interval and LFHF[0] the low band's percentage of both
	 * bands. Returns LF_HF's code, or -1 earlier for a bad size or fewer than two beats.
	 */
	public static int HRV_Calc(float[] pData, int Size, int SamplingFreq, float[] SdRR, float[] LFHF){

		// *****データ確認
		if(Size <= 1 || Size > 1000000) return(-1);

		if(DnumAlloc < Size){
	        DnumAlloc = Size;
	        RRIndx = null;
	        RRIndx = new int[DnumAlloc];
      }
		float BaseFreq = 200F;
		float SampFreq = (float) SamplingFreq;
		// Peak-search half-window of 80 samples at 200 Hz, scaled with the rate; 500 Hz gives 200.
		float num = (float) (80 * SampFreq / BaseFreq);
		int DataN = Size, range = (int) num;
		int DataRR;
		int[] PeakN = new int[1];
		// The return code is not checked; PeakN[0] stays 0 on failure, which the DataRR test
		// rejects.
		PBFind(pData, DataN, RRIndx, PeakN, range, 0);
		DataRR = PeakN[0] - 1;
		if(DataRR < 1) return(-1);

		if(DnumAlloc2 < DataRR){
	        DnumAlloc2 = DataRR;
	        RR = null;
	        HRr = null;
	        RR = new float[DnumAlloc2];
	        HRr = new float[DnumAlloc2];
      }

		for(int i = 0; i < DataRR; ++i) {
			// Interval in ms from consecutive peak indices: peaks 400 samples apart at 500 Hz give
			// 800 ms and an HRr of 75 beats per minute.
			RR[i] = (float) (RRIndx[i+1] - RRIndx[i]) * 1000.0F / SampFreq;
			HRr[i] = 60.0F / (RR[i] / 1000.0F);
		}

		//計算がスムーズに行われるように変数初期値を0.0fに設定
		float[] MeanHR = {0.0f};
		float[] LFPow = {0.0f};
		float[] HFPow = {0.0f};
		int ResultLF = LF_HF(DataRR, RR, MeanHR, LFPow, HFPow);
		if(ResultLF == 0) {
			// LFHF[0] is 0 when the low band is empty; otherwise it is LF / (LF + HF) * 100, so LF
			// 3 and HF 1 give 75. On failure neither output is written.
			SdRR[0] = RR[DataRR-1];
			// LF/HFを計算する
			if(LFPow[0] == 0) LFHF[0] = 0;
	        else if(LFPow[0]+HFPow[0] == 0) LFHF[0] = 0;
	        else LFHF[0] = LFPow[0] / (LFPow[0] + HFPow[0]) * 100.0F;
		}
		return (ResultLF);
	}

	/**
	 * Estimates the largest Lyapunov exponent in four delay coordinates. Tau is 10 samples at 200
	 * Hz, scaled with the rate; reference points are Tau apart, neighbours are capped at 20, and
	 * the radius is 0.08 of half the range diagonal. LLE[0] receives Lya[0] even when the returned
	 * code is an error, in which case it holds 0 unless a step completed.
	 */
	public static int LLE_Calc(float[] Data, int Size, int SamplingFreq, float[] LLE) {
       int event;
       float[] Lya = {0.0f};

       PARAMSTR param = new PARAMSTR();
       if(Size <= 1 || Size > 1000000) return(-1);
       // A SamplingFreq below 20 makes Tau and Dt 0, and the integer division for CalN then throws
       // ArithmeticException.
       param.Tau =(int) (10.0F * SamplingFreq / 200.0F);
       param.Dim = 4;
       param.Dt = param.Tau;
       param.Samp = 1.0F / (float) (SamplingFreq);
       param.MaxNb= 20;
       param.Ep = 0.08F;
       param.TSlen = Size;
       // MaxP is the number of complete delay vectors and CalN the number of reference points;
       // Size 5000 at 200 Hz gives Tau 10, MaxP 4970 and CalN 496.
       param.MaxP = param.TSlen - param.Tau * ( param.Dim - 1);
       param.CalN = param.MaxP / param.Dt - 1;
       if((event = SetEp(Data, param)) != RET_OK) return(event);
       event = LyaMainCalc(Data, Lya, param);
       LLE[0] = Lya[0];
	   return(event);
	}

    /**
     * Sets the neighbour radius Brad from param.Ep as a fraction of half the diagonal of the box
     * spanned by the embedded vectors. If Ep is not positive, Brad comes from the standard
     * deviation instead and Ep is computed back from it. Returns RET_OK in every case.
     */
    static private int SetEp(float[] Data, PARAMSTR param){
      int i, j, n;
      float u, v, SD, BSum;

      BSum = 0.0f;
      for(i = 0; i < param.MaxP; ++i){
        // The first vector seeds both bounds, so each later value can move at most one of them.
        if(i == 0) for(j = 0; j < param.Dim; ++j) max[j] = min[j] = Data[param.Tau*j+i];
        else{
          for(j = 0; j < param.Dim; ++j){
        	if(max[j] < Data[param.Tau*j+i]) max[j] = Data[param.Tau*j+i];
            else if(min[j] > Data[param.Tau*j+i]) min[j] = Data[param.Tau*j+i];
          }
        }
      }
      for(j = 0; j < param.Dim; ++j) {
        BSum = (float) (BSum + Math.pow(max[j] - min[j], 2.0)); //2乗演算子：Math.pow(累乗の底,累乗する数)
      }
      // Brad = Ep * diagonal / 2: ranges of 1 in all four coordinates give a diagonal of 2 and,
      // with Ep 0.08, a Brad of 0.08.
      if(param.Ep > 0.0f) param.Brad = (float) (param.Ep * Math.sqrt(BSum) / 2.0);
      else {
        v = u = SD = 0.0f;
        // n equals TSlen, so the standard deviation covers the whole raw series.
        n = param.MaxP + param.Tau*(param.Dim-1);
        for(i = 0; i < n; ++i) u+= Data[i];
        u /= n;
        for(i = 0; i < n; ++i) v+= (Data[i] - u)*(Data[i] - u);
        v /= n;
        SD = (float) (Math.sqrt(v));
        param.Brad= (float) (SD*OPT_EP*Math.sqrt((float)param.Dim));
        param.Ep  = (float) (param.Brad * 2.0 / Math.sqrt(BSum));
      }
      return(RET_OK);
    }

   static float[][] p, pp, ResultWork, c;
   static float[]   zdata;
   static int PlenAlloc, TauAlloc, ZdataAlloc;
   // 遅れ座標の4次元ベクトルを3次元に射影し、z成分で色付けする
   public static int ATT_Calc(float[] bx, int Size, int SamplingFreq, float[] xx, float[] yy, int[] R, int[] G, int[] B, int[] Num) {
	    // Tau is 10 samples at 200 Hz, scaled with the rate, and m = Size - 3*Tau delay vectors
	    // are produced, reported in Num[0]. Size must exceed 3*Tau, and xx, yy, R, G and B must
	    // hold m entries.
	    int i, j, m, Tau;
	    float s1, s2, s12, p0, p1, p2, p3;
	    float xmax, xmin, ymax, ymin, zmax, zmin;
	    int[] r = new int[1], g = new int[1], b = new int[1];

	    if (Size <= 1 || Size > 1000000) return(-1);
	    Tau = (int) (SamplingFreq * 10.0F / 200.0F);
	    m = Size - Tau * 3;
	    Num[0] = m;
	    if (PlenAlloc < m) {
	        PlenAlloc = m;
	        ResultWork = null;
	        pp = null;
	        p = null;
	        p = new float[4][m * 4];
	        pp = new float[4][PlenAlloc * 4];
	        ResultWork = new float[4][PlenAlloc * 4];
	    }
	    if (TauAlloc < Tau) {
	        TauAlloc = Tau;
	        c = null;
	        c = new float[4][Tau * 4];
	    }
	    if (ZdataAlloc < Size){
            ZdataAlloc = Size;
            zdata = null;
            zdata = new float[ZdataAlloc];
        }
	    for (i = 0; i < 4; i++) {
	            for(j = 0; j < m; j++) {
	              // Row i is the series shifted by i*Tau, so column j is the delay vector (x[j],
	              // x[j+Tau], x[j+2Tau], x[j+3Tau]).
	              p[i][j] = bx[i * Tau + j];
	            }
	    }

	    s1 = (float) Math.sqrt(0.0676F);
	    s2 = (float) Math.sqrt(0.07609457F);
	    for (j = 0; j < m; j++) {
	        p0 = p[0][j];
	        p1 = p[1][j];
	        p2 = p[2][j];
	        p3 = p[3][j];
	        // Fixed linear combinations of the four coordinates. The p0 term here is zero, so the
	        // first axis depends on p1 alone; the third row carries the value used for colouring.
	        ResultWork[0][j] = 0.0F / s1 * p0 - -0.26F / s1 * p1;
	        s12 = s1 * s2;
	        ResultWork[1][j] = 0.018199999F / s12 * p0 + -0.0F / s12 * p1 - s1 / s2 * p2;
	        ResultWork[2][j] = 0.249912F / s2 * p0 + -0.0F / s2 * p1 + 0.067284F / s2 * p2 - p3 * s2;
	    }

	    // The multiplications by 1 and 0 leave xx, yy and zdata equal to the three ResultWork
	    // rows.
	    for (j = 0; j < m; j++) {
	        xx[j] = ResultWork[0][j] * 1 - ResultWork[2][j] * 0;
	        ResultWork[2][j] = xx[j] * 0 + ResultWork[2][j] * 1;
	        yy[j] = ResultWork[1][j] * 1 - ResultWork[2][j] * 0;
	        zdata[j] = yy[j] * 0 + ResultWork[2][j] * 1;
	    }

	    xmax = xx[0];
	    xmin = xx[0];
	    ymax = yy[0];
	    ymin = yy[0];
	    zmax = zdata[0];
	    zmin = zdata[0];
	    for (i = 0; i < m; i++) {
	        if (xmax < xx[i]) {
	            xmax = xx[i];
	        }
	        if (xmin > xx[i]) {
	            xmin = xx[i];
	        }
	        if (ymax < yy[i]) {
	            ymax = yy[i];
	        }
	        if (ymin > yy[i]) {
	            ymin = yy[i];
	        }
	        if (zmax < zdata[i]) {
	            zmax = zdata[i];
	        }
	        if (zmin > zdata[i]) {
	            zmin = zdata[i];
	        }
	    }

	    /* z値に応じた色の設定 */
	    for (i = 0; i < m; i++) {
	        rgbfunc3D(zdata[i], zmax, zmin, r, g, b);
	        R[i] = r[0];
	        G[i] = g[0];
	        B[i] = b[0];
	    }
		return(0);
	}

    /* 図の作成 */
    private static int rgbfunc3D(float x, float max, float min, int[] R, int[] G, int[] B ){
    // Maps x in [min, max] to a colour index from 1 to 127 and then through four 32-step ramps:
    // red to yellow, yellow to green, green to cyan, cyan to blue. The midpoint gives index 64,
    // pure green. When max equals min the quotient is NaN, the cast yields 0 and the clamp gives
    // index 1, a red with G 8.
    int resi, ix, aix;
    double y;

              resi = 128;
              ix = 0;
              aix = 0;
              y = 0.0;
              y = resi*(x-min)/(double)(max-min);
              ix = (int)y;
              if(ix > 127) ix = 127;
              if(ix < 1) ix = 1;
              aix = ix % 128;
              if(aix < 32){
                      R[0] = 255;
                      G[0] = 8*aix;
                      B[0] = 0;
              }else if(aix < 64){
                      R[0] = 8*(64-aix)-1;
                      G[0] = 255;
                      B[0] = 0;
              }else if(aix < 96){
                      R[0] = 0;
                      G[0] = 255;
                      B[0] = 8*(aix-64);
              }else{
                      R[0] = 0;
                      G[0] = 8*(128-aix)-1;
                      B[0] = 255;
              }
              return(0);
    }
    
    /**
     * Finds return times of the normalised series in four delay coordinates, smooths their
     * histogram with a Gaussian, splits the return-time axis at the histogram's peaks, and colours
     * each bin by its period number. FindCorePeak receives the smoothed histogram, r, g and b one
     * colour per bin, and Num[0] the bin count m = DataN - 3*ulen. Returns PBFind's -1 when the
     * peak search fails.
     */
    public static int UPO_Calc(float[] DataB, int DataN, int SamplingFreq, float[] FindCorePeak, 
    		int r[], int g[], int b[], int Num[]) {
    	// 10 samples at 200 Hz, scaled with the rate like ATT_Calc's Tau: 25 at 500 Hz.
    	int ulen = (int) (SamplingFreq * 10.0F / 200.0F); // PBDに関係
    	/* PBDにあわせたデータ設定 */
    	int m = DataN - (ulen * 3); //イメージの横軸 m = N - 3u
    	Num[0] = m;
    	/* 変数設定 */
  	  	float	Nu = (float)0.0004;
  	  	// Squared-distance threshold for counting two delay vectors as a return, 0.001328 on the
  	  	// normalised scale.
  	  	float	d  = Nu * 4 * 0.83F; // 距離判定のための値
  	  	
	    float tempdata = DataB[0]; // 時系列中の最大値、最小値の検出
	    float maxdata = DataB[0];
	    float mindata = DataB[0];
	    
	    for(int n = 0; n < DataN; ++n){
	       if(maxdata < DataB[n]) maxdata = DataB[n]; //時系列最大値
	       if(mindata > DataB[n]) mindata = DataB[n]; //時系列最小値
	    }
	    // Rescales the series to [0, 1]; a constant series is copied unchanged.
	    if(maxdata != mindata) {                   //規格化
	    	for(int k = 0; k < DataN; ++k) {
	    		tempdata = (DataB[k] - mindata) / (maxdata - mindata);
	    		Series[k] = tempdata; //各データ格納
	    	}
	    } else{
	    	for(int k = 0; k < DataN; ++k) Series[k] = DataB[k]; //各データ格納
	    }
	    // m-1 marks a start with no return found; the search below stops as soon as UPOsM[i]
	    // changes.
	    for(int k = 0; k < m; ++k) UPOsM[k] = m - 1;
	    float w, s, LowConv;  //w:200Hzに対するサンプリング周波数の比 s:ガウス窓の分散 LowConv:切り捨て範囲
	    w = SamplingFreq / 200.0F;
	    // UPO検出
	    int ft = (int) (w * 100); // ft:初期検出点の見送り数
	    // For each start i, the first later point at least ft samples ahead (100 at 200 Hz) whose
	    // delay vector lies within d gives the return time j - i.
	    for(int i = 0; i < m; ++i) {
	    	for(int j = i + ft; (UPOsM[i] == m - 1) && (j < m); ++j) {
	    		float count = 0;
	    		for(int c = 0; c < 4; ++c) {
	    			float dot1 = Series[i + c * ulen] - Series[c * ulen + j];
	    			count += dot1 * dot1;
	    		}
	    		if(count < d) UPOsM[i] = j - i;
	    	}
	    }
	 
	    /* ガウス窓を用いた平滑化 */
	    LowConv = 100 * w;
	    // s becomes the Gaussian variance, (5w)^2, which is 25 at 200 Hz.
	    s = 5 * w;
  	    s *= s;  //分散
  	    for(int k = 0; k < m; ++k) {
  	    	UpoHist[k] = 0;
  	    	Convo[k] = (float)0.0; //初期化
  	    }
  	    // Histogram of return times, leaving out starts with no return.
  	    for(int h = 0; h < m; ++h) { //UPO histgram 算出
  	    	if(UPOsM[h] < m - 1) UpoHist[UPOsM[h]] += 1;
  	    }
  	    // Kernel half-width of 10w bins. Bins at or beyond the edges 0 and m-1 are skipped, and
  	    // return times below LowConv (100w) contribute nothing.
  	    int ww = (int)(w * 10);
  	    for(int i = 0; i < m; ++i) {
  	  	 	for(int j = -ww; j <= ww; ++j) { 
  	  	    	float ww2 = j * j;	
  	    		if((i + j > 0) && (i + j < m - 1)) {
  	    			float _uposMhist = (i + j >= (int) LowConv) ? UpoHist[i + j] : 0;
  	    			Convo[i] = (float) (Convo[i] + _uposMhist * Math.exp((-ww2) / (2 * s)));
  	    		}
  	    	}
  	    }
  	    
  	    // Rescales so the smoothed values sum to LowConv; an all-zero histogram stays zero.
  	    float k = 0;
  	    for(int i = 0; i < m; ++i) k += Convo[i];
  	  	for(int i = 0; i < m; ++i) {
  	  		if(k > 0) Convo[i] = (Convo[i] * LowConv) / k; //標準化
  	  		else Convo[i] *= LowConv;
  	  	}
  	  	
  	  	/* PBFind(参照データ,個数,ピーク出力,ピーク数,範囲,最大or最小) */
  	  	int range = (int) (w * 30);
  	  	// Peaks of the smoothed histogram, searched with a half-window of 30w bins; Pk receives
  	  	// their bin indices.
  	  	int[] num = new int[1];
  	  	int PP = PBFind(Convo, m, Pk, num, range, 0); //検出
  	  	int PeaNum;
  	  	PeaNum = num[0]; //ピーク数
  	  	if(PP != RET_OK) return PP;
  	  	/* Period Division */
  	  	PkMid[0] = 0;
  	  	// Boundaries lie halfway between neighbouring peaks, with 0 and m-1 at the ends; PkMid has
  	  	// 21 slots, so at most 20 peaks fit.
  	  	for(int p = 1; p < PeaNum; ++p) {
  	  		PkMid[p] = Pk[p-1] + (Pk[p]-Pk[p-1]) / 2;
  	  	}
  	  	PkMid[PeaNum] = m - 1; 
  	  	// Bins in [PkMid[p], PkMid[p+1]) take period p+1, and the check after the inner loop adds
  	  	// bin m-1 to the last period, so every bin from 0 to m-1 is assigned.
  	  	for(int p = 0; p < PeaNum; p = p + 1) {
  	  		for(int h = 0; h < m; ++h) {
  	  			if((h >= PkMid[p]) && (h < PkMid[p+1])) {
  	  				Peri[h] = p + 1;
  	  			}
  	  		}
  	  		if(m - 1 == PkMid[p + 1]) Peri[m-1] = p + 1;
  	  	} 
  	  	
  	  	for(int h = 0; h < m; ++h) {
  	  		FindCorePeak[h] = Convo[h];
  	  		// Period numbers cycle through ten fixed colours, so period 11 gets the same colour as
  	  		// period 1.
  	  		if((Peri[h] - 1) % 10 == 0) {
  	  	  		 r[h] = 230; g[h] =   0; b[h] =  18;
  	  	  	} else if((Peri[h] - 1) % 10 == 1) {
  	  	  		 r[h] = 243; g[h] = 152; b[h] =   0;
  	  	  	} else if((Peri[h] - 1) % 10 == 2) {
  	  	  		 r[h] = 255; g[h] = 251; b[h] =   0;
  	  	  	} else if((Peri[h] - 1) % 10 == 3) {
  	  	  		 r[h] = 143; g[h] = 195; b[h] =  31;
  	  	  	} else if((Peri[h] - 1) % 10 == 4) {
  	  	  		 r[h] =   0; g[h] = 153; b[h] =  68;
  	  	  	} else if((Peri[h] - 1) % 10 == 5) {
  	  	  		 r[h] =   0; g[h] = 158; b[h] = 150;
  	  	  	} else if((Peri[h] - 1) % 10 == 6) {
  	  	  		 r[h] =   0; g[h] = 160; b[h] = 233;
  	  	  	}else if((Peri[h] - 1) % 10 == 7) {
  	  	  		 r[h] =   0; g[h] = 104; b[h] = 183;
  	  	  	}else if((Peri[h] - 1) % 10 == 8) {
  	  	  		 r[h] = 146; g[h] =   7; b[h] = 131;
  	  	  	} else if((Peri[h] - 1) % 10 == 9) {
  	  	  		 r[h] = 228; g[h] =   0; b[h] =  79;
  	  	  	}
  	  	}
  	  	
    	return(RET_OK);
    }
}
