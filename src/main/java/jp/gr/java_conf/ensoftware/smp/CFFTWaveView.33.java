package jp.gr.java_conf.ensoftware.smp;

class CFFTWaveView  {


	float[]	 m_fLF;
	float[] m_fEnvelop;
	float[]	 m_fHF;
	float[]	 m_fLF_HF;

	float[] m_fRAIArray;
	float[] m_fRAI75Array;
	float[] m_fAnalyzeWave;
	float[] m_fAnalyzeWaveDiff2;
	float[] m_fAnalyzeWaveDiff3;
	float[] m_fAnalyzeWaveInte;
	float[]	 m_fAI;
	float[]	 m_fB_A;
	float[]	 m_fPulseRate;
	float[]	 m_fRawAmpArray;
	float[]	 m_fPW50Array;
	float[]	 m_fEnvelopSNRArray;
	float m_fErrorLevel;
	float	m_fDelayTime_Tab2[];
	float m_fDelayTimeSigma_Tab2[];
	float m_fAPWV_Tab2[];
	float m_fSNR_Tab2[];
	float	m_fEnvelop_Tab2;
	float	m_fEnvelopSNR_Tab2;
	float	m_fLF_Tab2;
	float m_fHF_Tab2;
	float m_fLF_HF_Tab2;

	float[] m_fAnalyzeSumWave;
	float[] m_fAnalyzeSumWaveRaw;
	float[] m_fAnalyzeSumWaveDiff2;
	float[] m_fAnalyzeSumWaveDiff3;
	float[] m_fAnalyzeSumWaveInte;
	float[]	 m_fAnalyzeWaveRaw;
	float[] m_fAISNR;
	boolean[] m_bSelectFlg;
	float	m_fRAIAllAve,m_fRAISigma,m_fRAITab2;
	float	m_fRAI75AllAve, m_fRAI75Sigma;
	float	m_fRAI75Tab2;
	float	m_fPW50Tab2;
	float	m_fRawAmpTab2;
	float	m_fPulseRateVal_Tab2;
	float	m_fPulseRateAve2;

	// PWV
	float	m_fDistance,m_fLength;
	int		m_nSamplingRate;	//Sampling rate
	int		m_nNoOfData;
	int		m_nKindOfPWV;
	float	m_fDelayTime[];
	float	m_fDelayTimeAllAve[];
	float m_fDelayTimeSigma[];
	float m_fAPWV[];
	float m_fSNR[];
	float	m_fDelayTimeArray[][];
	float	m_fDelayTimeSigmaArray[][];
	float	m_fSNRArray[][];

	PWVObj			m_PWVObj;		//	for PWV
	float 	m_fP1PeakTop,	m_fP2PeakTop;
	float 	m_fP1Base,		m_fP2Base;
	float 	m_fP1Pos,		m_fP2Pos;
	float	m_fReflectionPos, m_fReflectionInte;

	MainActivity	m_ma;


	int 	m_nNoOfAnalyze;
	int	m_nMarginAnalyzeWave;
	int	 	m_nDspNoOfAnalyze;
	float 	[] m_fDspAnalyzeWaveRaw;
    float 	[] m_fDspAnalyzeWave;
    float 	[] m_fDspAnalyzeWaveDiff2;
	float 	[] m_fDspAnalyzeWaveDiff3;
    float 	[] m_fDspAnalyzeWaveInte;

	float [] m_fMineRawData;

	public void CalcDelayTimeAve(boolean AllData)
	{
		float	Val,Sigma;
		int i,j;
		int		nNoOfPWV;
		int		Leng;
		int		n;
		int		nbufStart, nbufEnd;
		float	Sum;
		float fSigma;


		nNoOfPWV	= m_nNoOfData-1;
		nbufStart=0;
		nbufEnd = nNoOfPWV;

		Leng = nbufEnd - nbufStart + 1;
		if( Leng <= 0 )
			return;
		// Divisor of the AI averages when no PWV kind is processed
		n = Leng;

		for( j = 0; j < m_nKindOfPWV;j++ )
		{
			n = 0;
			float SumSigma = 0.0f;

			for( i = 0; i <= nNoOfPWV; i++  )
				if( AllData || m_bSelectFlg[ i ] )
				{
					SumSigma += m_fDelayTimeSigmaArray[ j ][ i ];
					n++;
				}
			if( n > 0 ){
				SumSigma /= n;
				fSigma = SumSigma * m_fErrorLevel;
			}
			else{
				// With no sigma samples the band is 1000 wide, so nearly every delay passes the
				// test below.
				fSigma = 1000.0f;
				SumSigma = 0.0f;
			}


			n = 0;
			Sum = 0.0f;

			for( i = 0; i <= nNoOfPWV; i++ )
			{
				if( 0.0f < m_fDelayTimeArray[ j ][ i ]  )
					if( AllData || m_bSelectFlg[ i ] )
					{
						Sum += m_fDelayTimeArray[ j ][ i ];
						n++;
					}
			}
			if( n > 0 )
				m_fDelayTimeAllAve[ j ] = Sum / n;
			else
				m_fDelayTimeAllAve[ j ] = 0.0f;

			n = 0;
			Sum = 0.0f;
			for( i = 0; i <= nNoOfPWV; i++  )
			{
				// Keeps only delays within the mean sigma times m_fErrorLevel of the mean.
				if( Math.abs( m_fDelayTimeArray[j][i] - m_fDelayTimeAllAve[ j ] ) < fSigma )
					if( AllData || m_bSelectFlg[ i ] )
					{
						Sum += m_fDelayTimeArray[ j ][ i ];
						n++;
					}
			}
			if( n > 0 )
				Sum /= n;
			else
			{
				Sum = 0.0f;
			}
			Val = Sum;
			Sigma = SumSigma;

			m_fDelayTime_Tab2[ j ] = m_fDelayTime[ j ] = Val;
			// Overwritten for each kind, so it ends holding the last kind's delay.
			m_PWVObj.m_fPWVPitch = Val;
			m_fDelayTimeSigma_Tab2[ j ] = m_fDelayTimeSigma[ j ] = Sigma;
			float	fLeng;
			// Kinds 0 to 2 use twice m_fDistance.
			if( j == 0 || j == 1 || j == 2 )
				fLeng = m_fDistance*2;
			else
				fLeng = m_fDistance;
			if( 0.0f < m_fDelayTime[ j ] )
			{
				if( j == 3 )
				{
					// Example: m_fLength 1500 and delay 0.25 give 1500/0.25/1000 = 6.0.
					m_fAPWV_Tab2[ j ] = m_fAPWV[ j ] = m_fLength / m_fDelayTime[ j ]/1000.0f;
				}
				else
				{
					// Example: fLeng 50 and delay 0.1 give 0.01*50/0.1 = 5.0.
					m_fAPWV_Tab2[ j ] = m_fAPWV[ j ] = (float)( 0.01*fLeng / m_fDelayTime[ j ] );
				}
			}
			else
				m_fAPWV_Tab2[ j ] = m_fAPWV[ j ] = 0.0f;

			n = 0;
			Sum = 0.0f;
			for( i = 0; i <= nNoOfPWV; i++ )
			{
				if( m_fSNRArray[j][i] != 0.0f )
					if( AllData || m_bSelectFlg[ i ] )
					{
						Sum += m_fSNRArray[ j ][ i ];
						n++;
					}
			}
			if( n > 0 )
				m_fSNR_Tab2[ j ] = m_fSNR[ j ] = Sum / n;
			else
				m_fSNR_Tab2[ j ] = m_fSNR[ j ] = 0.0f;

		}//End of for all PWV

		for( i = 0; i <= nNoOfPWV; i++ )
		{
			m_fAISNR[ i ] = 0.0f;
		}
		// Each of the three series adds a dB score per beat. A value of 10 against a mean of 9
		// adds 20*log10(10/1) = 20; a value equal to the mean adds 30.
		for( i = 0; i < 3; i++ )
		{
			float[] ValArray;
			if( i == 0 )
				ValArray = m_fAI;
			else if( i == 1 )
				ValArray = m_fB_A;
			else
				ValArray = m_fPulseRate;


			Sum = 0.0f;
			for( j = 0; j <= nNoOfPWV; j++ )
			{
				Sum += ValArray[ j ];
			}
			Sum /= n;
			for( j = 0; j <= nNoOfPWV; j++ )
			{
				float Val2 = Math.abs( Sum - ValArray[ j ] );
				if( 0.0f < Val2 )
				{
					double Val3 = Math.abs( ValArray[ j ] / Val2 );
					if( 0.0 < Val3 )
						m_fAISNR[ j ] += (float)( 20.0f * Math.log10( Val3 ) );
					else
						m_fAISNR[ j ] += 30.0f;
				}
				else
				{
					m_fAISNR[ j ] += 30.0f;
				}
				// When m_nComKind is 2 or 3, a beat with a zero kind-3 delay ends with a score of
				// 0, since the reset follows every addition.
				if( 1 < m_ma.m_nComKind && m_ma.m_nComKind < 4 )
				{
					if( m_fDelayTimeArray[ 3 ][ j ] == 0.0f )
						m_fAISNR[ j ] = 0.0f;
				}
			}
		}
		// In-place 1-2-1 smoothing, so each point uses its already smoothed left neighbour; both
		// end points stay unchanged. Example: 10, 20, 30 gives 20 in the middle.
		for( j = 1; j <= nNoOfPWV - 1; j++ )
		{
			m_fAISNR[ j ] = ( m_fAISNR[ j - 1 ] + m_fAISNR[ j ] * 2 + m_fAISNR[ j + 1 ] ) / 4;
		}

		//----- Calc Envelop Ave
		Sum = 0.0f;
		n = 0;
		for( j = 0; j <= nNoOfPWV; j++ )
		{
			if( AllData || m_bSelectFlg[ j ] )
			{
				Sum += m_fEnvelop[ j ];
				n++;
			}
		}
		if( n > 0 )
			m_fEnvelop_Tab2 = Sum / n;
		else
			m_fEnvelop_Tab2 = 0.0f;
		//=====================
		//----- Calc Envelop SNR Ave
		Sum = 0.0f;
		n = 0;
		for( j = 0; j <= nNoOfPWV; j++ )
		{
			if( AllData || m_bSelectFlg[ j ] )
			{
				Sum += m_fEnvelopSNRArray[ j ];
				n++;
			}
		}
		if( n > 0 )
			m_fEnvelopSNR_Tab2 = Sum / n;
		else
			m_fEnvelopSNR_Tab2 = 0.0f;
		//=====================
		//----- Calc m_fLF Ave
		Sum = 0.0f;
		n = 0;
		for( j = 0; j <= nNoOfPWV; j++ )
		{
			if( AllData || m_bSelectFlg[ j ] )
			if( m_fLF[ j ] != 0.0f )
			{
				Sum += m_fLF[ j ];
				n++;
			}
		}
		if( n > 0 )
			m_fLF_Tab2 = Sum / n;
		else
			m_fLF_Tab2 = 0.0f;
		//=====================

		//----- Calc m_fHF Ave
		Sum = 0.0f;
		n = 0;
		for( j = 0; j <= nNoOfPWV; j++ )
		{
			if( AllData || m_bSelectFlg[ j ] )
			if( m_fHF[ j ] != 0.0f )
			{
				Sum += m_fHF[ j ];
				n++;
			}
		}
		if( n > 0 )
			m_fHF_Tab2 = Sum / n;
		else
			m_fHF_Tab2 = 0.0f;
		//=====================
		//----- Calc m_fLF/m_fHF Ave
		Sum = 0.0f;
		n = 0;
		for( j = 0; j <= nNoOfPWV; j++ )
		{
			if( AllData || m_bSelectFlg[ j ] )
			if( m_fLF_HF[ j ] != 0.0f )
			{
				Sum += m_fLF_HF[ j ];
				n++;
			}
		}
		if( n > 0 )
			m_fLF_HF_Tab2 = Sum / n;
		else
			m_fLF_HF_Tab2 = 0.0f;
		//=====================

		//----- Calc RAI Ave
		Sum = 0.0f;
		n = 0;
		for( j = 0,n=0; j <= nNoOfPWV; j++ )
		{
			if( AllData || m_bSelectFlg[ j ] )
			if( m_fRAIArray[ j ] != 0.0f )
			{
				Sum += m_fRAIArray[ j ];
				n++;
			}
		}
		// Two passes: the mean of the nonzero values, then a mean of those within the standard
		// deviation times m_fErrorLevel. If no RAI is nonzero, m_fRAIAllAve and m_fRAISigma keep
		// their previous values.
		if( n > 0 )
		{
			m_fRAIAllAve = Sum / n;
			fSigma = 0.0f;
			n = 0;
			for( j = 0,n=0; j <= nNoOfPWV; j++ )
			{
				if( AllData || m_bSelectFlg[ j ] )
				if( m_fRAIArray[ j ] != 0.0f )
				{
					fSigma += (m_fRAIArray[j]-m_fRAIAllAve)*(m_fRAIArray[j]-m_fRAIAllAve);
					n++;
				}
			}
			fSigma /= n;
			m_fRAISigma = (float)Math.sqrt( fSigma );
			fSigma = m_fRAISigma * m_fErrorLevel;
			n = 0;
			Sum = 0.0f;
			for( j = 0; j <= nNoOfPWV; j++ )
			{
				if( AllData || m_bSelectFlg[ j ] )
				if( m_fRAIArray[ j ] != 0.0f )
				if( Math.abs( m_fRAIArray[ j ] - m_fRAIAllAve ) < fSigma )
				{
					Sum += m_fRAIArray[ j ];
					n++;
				}
			}
		}
		if( n > 0 )
			m_fRAITab2 = Sum / n;
		else
			m_fRAITab2 = 0.0f;
		//=====================

		//----- Calc m_fRAI75 Ave
		Sum = 0.0f;
		n = 0;
		for( j = 0; j <= nNoOfPWV; j++ )
		{
			if( AllData || m_bSelectFlg[ j ] )
			if( m_fRAI75Array[ j ] != 0.0f )
			{
				Sum += m_fRAI75Array[ j ];
				n++;
			}
		}
		if( n > 0 )
		{
			m_fRAI75AllAve = Sum / n;
			fSigma = 0.0f;
			n = 0;
			for( j = 0; j <= nNoOfPWV; j++ )
			{
				if( AllData || m_bSelectFlg[ j ] )
				if( m_fRAI75Array[ j ] != 0.0f )
				{
					fSigma += (m_fRAI75Array[j]-m_fRAI75AllAve)*(m_fRAI75Array[j]-m_fRAI75AllAve);
					n++;
				}
			}

			fSigma /= n;
			m_fRAI75Sigma = (float)Math.sqrt( fSigma );
			fSigma = m_fRAI75Sigma * m_fErrorLevel;
			n = 0;
			Sum = 0.0f;
			for( j = 0; j <= nNoOfPWV; j++ )
			{
				if( AllData || m_bSelectFlg[ j ] )
				if( m_fRAI75Array[ j ] != 0.0f )
				if( Math.abs( m_fRAI75Array[ j ] - m_fRAI75AllAve ) < fSigma )
				{
					Sum += m_fRAI75Array[ j ];
					n++;
				}
			}
		}
		if( n > 0 )
			m_fRAI75Tab2 = Sum / n;
		else
			m_fRAI75Tab2 = 0.0f;
		//=====================

		//----- Calc m_fPW50 Ave
		Sum = 0.0f;
		n = 0;
		for( j = 0; j <= nNoOfPWV; j++ )
		{
			if( AllData || m_bSelectFlg[ j ] )
			if( m_fPW50Array[ j ] != 0.0f )
			{
				Sum += m_fPW50Array[ j ];
				n++;
			}
		}
		if( n > 0 )
		{
			m_fPW50Tab2 = Sum / n;
		}
		else
		{
			m_fPW50Tab2 = 0.0f;
		}
		//=====================

		//----- Calc m_fRawAmp Ave
		n = 0;
		Sum = 0.0f;
		for( j = 0; j <= nNoOfPWV; j++ )
		{
			if( AllData || m_bSelectFlg[ j ] )
			if( m_fRawAmpArray[ j ] != 0.0f )
			{
				Sum += m_fRawAmpArray[ j ];
				n++;
			}
		}
		if( n > 0 )
			m_fRawAmpTab2 = Sum / n;
		else
			m_fRawAmpTab2 = 0.0f;
		//=====================

		//----- Calc m_fPulseRateAve2
		n = 0;
		Sum = 0.0f;
		for( j = 0; j <= nNoOfPWV; j++ )
		{
			if( AllData || m_bSelectFlg[ j ] )
			if( m_fPulseRate[ j ] != 0.0f )
			{
				Sum += m_fPulseRate[ j ];
				n++;
			}
		}
		if( n > 0 )
			m_fPulseRateAve2 = Sum / n;
		else
			m_fPulseRateAve2 = 0.0f;
		//=====================

	}

	public int SearchPrevAPeak( int Point, float[] fWave )
	{
		int i;
		int	nMaxPoint;
		int	nLengFrom;
		float fMax;

		// The search stops once it is more than 1/20 s of samples (50 at 1000 Hz) before the
		// running maximum without finding a new one; <= moves ties to the earlier index.
		nLengFrom = m_nSamplingRate/20;
		nMaxPoint = Point;
		fMax=fWave[Point];

		for( i = Point; i >= 0; i-- )
		{
			if( fMax <= fWave[ i ] )
			{
				fMax = fWave[ i ];
				nMaxPoint = i;
			}
			else
				if( (i+nLengFrom) < nMaxPoint )
					break;
		}
		return nMaxPoint;
	}


	//	Averages the summed analysis waves over nCount
	public boolean CalcAnalyzeAveWave(int nCount)
	{
		int i;

		if( nCount != 0 )
		{
			for( i = 0; i < m_nNoOfAnalyze; i++ )
			{
				m_fAnalyzeWave[i] = m_fAnalyzeSumWave[i]/ (float) nCount;
				m_fAnalyzeWaveDiff2[i] = m_fAnalyzeSumWaveDiff2[i]/(float) nCount;
				m_fAnalyzeWaveDiff3[i] = m_fAnalyzeSumWaveDiff3[i]/(float) nCount;
				m_fAnalyzeWaveRaw[i] = m_fAnalyzeSumWaveRaw[i]/(float) nCount;
				// 2048 is subtracted after averaging, not from each summed sample.
				m_fAnalyzeWaveRaw[i] -= 2048.0f;
				m_fAnalyzeWaveInte[i] = m_fAnalyzeSumWaveInte[i]/(float) nCount;

			}
			// Every successful call shortens m_nNoOfAnalyze by one; the averaging loop above used
			// the full length, while the offset correction, rotation and display arrays below all
			// use the shortened one.
			m_nNoOfAnalyze--;
			// Order matters: the rotation must come before the display arrays are filled, and
			// CalcRAIPos comes last because it reads those display arrays.
			OffsetCorrect( m_nNoOfAnalyze, m_fAnalyzeWaveInte, true );
			ChangeStartPoint();
			SetDspAnalyzeArray( 0 );
			SetDspAnalyzeArray( 1 );
			SetDspAnalyzeArray( 2 );
			SetDspAnalyzeArray( 3 );
			SetDspAnalyzeArray( 4 );
			SearchABCDEF();
			CalcRAIPos();
		}
		else
		{
			// nCount 0 leaves every array untouched and returns false.
			m_ma.MessageBox(m_ma.getString(R.string.Cannot_found_A_Peak));
			return false;
		}
		return true;
	}
	public void CalcRAIPos()
	{

		try
		{
			// Index 2 must already hold the value from CalcDelayTimeAve, so that array needs at
			// least three entries.
			m_PWVObj.m_fDelayTime = m_fDelayTime_Tab2[ 2 ];	// Set DelayTime
			// The window passed to PWVCalc starts at m_nMarginAnalyzeWave and spans the shortened
			// m_nNoOfAnalyze, so this must run after CalcAnalyzeAveWave has decremented it.
			int Ret = m_PWVObj.PWVCalc( m_nMarginAnalyzeWave, m_nMarginAnalyzeWave + m_nNoOfAnalyze, m_fDspAnalyzeWaveRaw,
										m_fDspAnalyzeWave, m_fDspAnalyzeWaveDiff2, m_fDspAnalyzeWaveDiff3,
										m_fDspAnalyzeWaveInte, m_nDspNoOfAnalyze, m_nSamplingRate, 0.0f,
										m_fPulseRateVal_Tab2, m_fMineRawData );
			// Only a return of 1 copies the peak results; otherwise the previous values stay.
			if( Ret != 1 )
				return;

			m_fP1PeakTop = m_PWVObj.m_fP1PeakTop;
			m_fP2PeakTop = m_PWVObj.m_fP2PeakTop;
			m_fP1Base = m_PWVObj.m_fP1Base;
			m_fP2Base = m_PWVObj.m_fP2Base;
			m_fP1Pos = m_PWVObj.m_fP1Pos;
			m_fP2Pos = m_PWVObj.m_fP2Pos;
			m_fReflectionPos = m_PWVObj.m_fReflectionPos;
			// Rounds to the nearest sample, e.g. 41.6 becomes 42; an out-of-range index leaves
			// m_fReflectionInte unchanged.
			int nRAIPos = (int)(m_fReflectionPos+0.5);
			try
			{
				m_fReflectionInte = m_fDspAnalyzeWaveInte[nRAIPos];
			}
			catch(Exception e0)
			{

			}

		}
		catch(Exception e)
		{
		}
	}
	//	Rotates the analysis waves so that they start at the maximum of m_fAnalyzeWave
	public void ChangeStartPoint()
	{
		int i, j;

		j = m_nNoOfAnalyze-1;
		int MaxP = 0;
		float Max = -1.0E+10f;
		// Index 0 is never examined. Scanning downward with a strict compare keeps the highest
		// index among equal maxima.
		while( j > 0 )
		{
			if( Max < m_fAnalyzeWave[ j ] )
			{
				Max = m_fAnalyzeWave[ j ];
				MaxP = j;
			}
			j--;
		}

		int Total = m_nNoOfAnalyze;
		// Copies are taken first because the rotation writes back into the same arrays. With
		// length 5 and MaxP 2 the new order is 2, 3, 4, 0, 1.
		float Org[] = new float[Total];
		float Org2[] = new float[Total];
		float Org3[] = new float[Total];
		float Org4[] = new float[Total];
		float OrgI[] = new float[Total];
		for( i = 0; i < m_nNoOfAnalyze; i++ )
		{
			Org[i] = m_fAnalyzeWave[i];
			Org2[i] = m_fAnalyzeWaveDiff2[i];
			Org3[i] = m_fAnalyzeWaveDiff3[i];
			Org4[i] = m_fAnalyzeWaveRaw[i];
			OrgI[i] = m_fAnalyzeWaveInte[i];
		}

		j = 0;
		for( i = MaxP; i < m_nNoOfAnalyze; i++ )
		{
			m_fAnalyzeWave[j] = Org[i];
			m_fAnalyzeWaveDiff2[j] = Org2[i];
			m_fAnalyzeWaveDiff3[j] = Org3[i];
			m_fAnalyzeWaveRaw[j] = Org4[i];
			m_fAnalyzeWaveInte[j] = OrgI[i];
			j++;
		}
		for( i = 0; i < MaxP; i++ )
		{
			m_fAnalyzeWave[j] = Org[i];
			m_fAnalyzeWaveDiff2[j] = Org2[i];
			m_fAnalyzeWaveDiff3[j] = Org3[i];
			m_fAnalyzeWaveRaw[j] = Org4[i];
			m_fAnalyzeWaveInte[j] = OrgI[i];
			j++;
		}
	}
}
