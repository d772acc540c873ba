package jp.gr.java_conf.ensoftware.smp;

class CFFTWaveView {
    int m_nWindowFunc;

    float[][] m_fBreathFFTDummy;
    float[][] m_fBreathFFTDummy2;
    float[][] m_fBreathFFTDummy3;
    float[][] m_fBreathFFTDummy4;
    float[] m_fRRArray;
    float[] m_fRRRArray;
    int[] m_nBreathRateCalcPoint;
    float[] m_fBreathRateSF;
    float[] m_fPSDConst;

    int[] m_nBreathFFTPoint;
    int[] m_nNoOfBreathFFTPoint;
    float[][] m_fBreathFFT;
    float m_fArrhythmiaLevel;
    boolean[] m_bArrhythmiaFlg3;
    long[] m_lTime;
    Spline m_spline;
    boolean m_bFFTSplineCorrectFlg;

    CalcFFT m_fft;

    /**
     * Fills m_fBreathFFT[nFlg] for one channel: nFlg 0 is a 512-point FFT over data from 5 s after
     * measurement start to the end; any other value is a 256-point FFT over 5 s to 185 s. It also
     * sets the calc-point count, scale factor and PSD constant used with that spectrum.
     */
    void SetBreathRateFFTData(int nFlg)
    {
        int	nEndPos, nFFTOffset, nFFTLength;

        int nFFTMode;
        float	fTara, fSF;
        m_nNoOfBreathFFTPoint[nFlg] = 0;
        // the window function selects both the FFT mode and the PSD scale
        if ( m_nWindowFunc == 0 ) {
            nFFTMode = 0;
            fTara = 1.5F;
        }else {
            nFFTMode = 4;
            fTara = 1.0F;
        }
        int nFFTPoint0,nFFTPoint1;
        if(nFlg==0){	nFFTPoint0 =  512; nFFTPoint1 =  512;}
        else{		nFFTPoint0 =  256; nFFTPoint1 =  256;}

        nFFTOffset = TimeToPos(m_lMeasStartTime + 5000, true);
        nFFTLength = m_nNoOfData - nFFTOffset;
        if(nFlg==0) {
            // 32 or fewer samples leave the FFT size at 0 and return early; the spectrum count has
            // already been reset to 0.
            if ( 32 >= nFFTLength ){
                m_nBreathFFTPoint[nFlg] = 0;
                return;
            }
            m_nBreathFFTPoint[nFlg] = nFFTPoint0;
        }else {
            nEndPos = TimeToPos(m_lMeasStartTime + 185000, true);
            nFFTLength =     nEndPos - nFFTOffset;
            if( 32 >= nFFTLength ){
                m_nBreathFFTPoint[nFlg] = 0;
                return;
            }
            m_nBreathFFTPoint[nFlg] = nFFTPoint1;
        }
        // Half the span, so the test below compares the FFT size with the whole span (odd spans
        // round down) and the window can be centred. Example: offset 100, span 700 gives 350, so a
        // 512 window starts at 350 - 256 + 100 = 194 and ends at 706.
        nFFTLength /= 2;
        int ii,i;
        int nStartPoint, nEndPoint;

        m_fBreathRateSF[nFlg] = 1;
        int int0 = m_nBreathFFTPoint[nFlg] / 2;
        if ( m_nBreathFFTPoint[nFlg] <= 2*nFFTLength ) {
            // enough data: take a window of FFT size centred in the available range
            nStartPoint = nFFTLength - int0;
            nStartPoint += nFFTOffset ;
            nEndPoint = nStartPoint + m_nBreathFFTPoint[nFlg];
            // Shift the window back so it never reads past the last sample.
            if ( m_nNoOfData < nEndPoint ){
                nStartPoint = m_nNoOfData - m_nBreathFFTPoint[nFlg];
                nEndPoint = m_nNoOfData;
            }
            m_nBreathRateCalcPoint[nFlg] = m_nBreathFFTPoint[nFlg];
            ii = 0;
            for ( i=nStartPoint; i<nEndPoint; i++ ) {
                m_fBreathFFTDummy2[nFlg][ii] = m_fRRArray[i] ;
                m_fBreathFFTDummy3[nFlg][ii] = m_fRRRArray[i] ;
                ++ii;
            }

            fSF = CalcAverage( ii, m_fBreathFFTDummy3[nFlg] );
            // The scale factor is 1000 over the window's mean of m_fRRRArray (a mean of 250 gives
            // 4). It stays 1 when the mean is 0.
            if ( fSF != 0 ) m_fBreathRateSF[nFlg] = 1000 / fSF ;
            CalcSplineCorrect( m_nBreathFFTPoint[nFlg], nStartPoint, m_fBreathFFTDummy3[nFlg], m_fBreathFFTDummy4[nFlg], fSF );
            for ( i=0; i<m_nBreathFFTPoint[nFlg]; i++ ) {
                m_fBreathFFTDummy[nFlg][i] = m_fBreathFFTDummy4[nFlg][i];
            }
            OffsetCorrect( m_nBreathFFTPoint[nFlg], m_fBreathFFTDummy[nFlg], true );
            for ( i=0; i<m_nBreathFFTPoint[nFlg]; i++ ) {
                m_fBreathFFT[nFlg][i] = m_fBreathFFTDummy[nFlg][i];
            }
            m_nNoOfBreathFFTPoint[nFlg] = m_fft.CalcFFTExe(m_fBreathFFT[nFlg] ,m_nBreathFFTPoint[nFlg],nFFTMode,0,1,true);
        }else {
            // too few data: zero-pad and place the apodized data in the middle of the buffer
            for ( i=0; i<m_nBreathFFTPoint[nFlg]; i++ ) {
                m_fBreathFFT[nFlg][i] = 0;
            }

            m_nBreathRateCalcPoint[nFlg] = m_nNoOfData - nFFTOffset ;
            nStartPoint = nFFTOffset;
            nEndPoint = m_nNoOfData;
            ii = 0;
            for ( i=nStartPoint; i<nEndPoint; i++ ) {
                m_fBreathFFTDummy2[nFlg][ii] = m_fRRArray[i];
                m_fBreathFFTDummy3[nFlg][ii] = m_fRRRArray[i];
                ++ii;
            }
            fSF = CalcAverage( ii, m_fBreathFFTDummy3[nFlg] );
            if ( fSF != 0 ) m_fBreathRateSF[nFlg] = 1000 / fSF ;
            CalcSplineCorrect( ii, nStartPoint, m_fBreathFFTDummy3[nFlg], m_fBreathFFTDummy4[nFlg], fSF );
            for ( i=0; i<ii; i++ ) {
                m_fBreathFFTDummy[nFlg][i] = m_fBreathFFTDummy4[nFlg][i];
            }
            OffsetCorrect( ii, m_fBreathFFTDummy[nFlg], true );

            // Trim to an even count so the data sits symmetrically in the zero-padded buffer.
            // Example: 512 points and 301 samples give 300, placed at 106..405.
            if ( (ii%2) == 1 ) --ii;
            m_nBreathRateCalcPoint[nFlg] = ii;
            int0 = int0 - ii/2;
            m_fft.Apodization( m_fBreathFFTDummy[nFlg], ii, 0 );
            int k = 0;
            for ( i=int0; i<int0+ii; i++ ) {
                m_fBreathFFT[nFlg][i] = m_fBreathFFTDummy[nFlg][k];
                ++k;
            }
            for ( i=0; i<m_nBreathFFTPoint[nFlg]; i++ ) {
                m_fBreathFFTDummy[nFlg][i] = m_fBreathFFT[nFlg][i];
            }
            m_nNoOfBreathFFTPoint[nFlg] = m_fft.CalcFFTExe(m_fBreathFFT[nFlg] ,m_nBreathFFTPoint[nFlg],nFFTMode,0,1,false);
        }
        double dSF = m_nBreathFFTPoint[nFlg];
        dSF = dSF == 0 ? 512 : dSF;
        // Normalise the PSD by the squared fraction of the FFT filled with real data. Example: 300
        // of 512 gives 0.343; with fTara 1.5 and a scale of 4, the constant is 0.375 / 0.343,
        // about 1.09.
        double dSF2 = m_nBreathRateCalcPoint[nFlg] / dSF;
        float fPSDConst2 = (float)Math.pow(dSF2, 2.0);
        m_fPSDConst[nFlg] = fTara/m_fBreathRateSF[nFlg];
        m_fPSDConst[nFlg] = m_fPSDConst[nFlg] / fPSDConst2;
    }

    float CalcAverage( int nNoOfData, float fArray[]){
        float fData=0;
        for ( int i=0; i<nNoOfData; i++ ) fData += fArray[i];
        if ( nNoOfData > 0 ){
            fData = fData / nNoOfData ;
        }
        return( fData );
    }

    void RemoveArrhythmiaData( int nNoOfData, float f1[], float f2[] ) {
        if ( nNoOfData == 0 ) return;
        int i;
        float fData=0;
        for ( i=0; i<nNoOfData; i++) {
            fData += f1[i];
        }
        fData /= nNoOfData;
        // A zero mean leaves f2 and the flags untouched.
        if ( fData == 0 ) return;
        float fd;
        for ( i=0; i<nNoOfData; i++ ) {
            // deviation from the average in percent
            fd = Math.abs(f1[i]-fData) *100/fData;
            if ( m_fArrhythmiaLevel < fd ){
                if ( i == 0 ) f2[i] = f1[i+1];
                else f2[i] = f2[i-1];
                m_bArrhythmiaFlg3[i] = true;
            }else {
                f2[i] = f1[i];
                m_bArrhythmiaFlg3[i] = false;
            }
        }

        for ( i=0; i<nNoOfData; i++ ) {
            fData = f2[i];
        }
    }
    boolean m_bSelectFlg[];
    int m_nNoOfSelectPeak;
    float m_fAISNR[];

    public boolean SelectBestSNR() {
        for(int i=0;i<m_nNoOfData;i++){
            m_bSelectFlg[i] = false;
        }
        for(int i=0;i<m_nNoOfSelectPeak;i++){
            int nIndex=-1;
            // Greedy pick of the m_nNoOfSelectPeak highest m_fAISNR entries; ties keep the lower
            // index. When no unselected candidate is left, nothing more is marked.
            float fTmp=-10000000000.f;
            for(int j=0;j<m_nNoOfData-1;j++){
                if(m_bSelectFlg[j])	continue;
                if(fTmp < m_fAISNR[j]){
                    fTmp = m_fAISNR[j];
                    nIndex = j;
                }
            }
            if(nIndex >= 0)	m_bSelectFlg[nIndex] = true;
        }
        return true;
    }

    int m_nNoOfData,m_nNoOfData1;
    void CalcSplineCorrect( int nNoOfData, int offset, float f1[], float f2[], float fSF ) {
        if ( m_bFFTSplineCorrectFlg != true ) {
            for ( int i=0; i<nNoOfData; i++ ) {
                f2[i] = f1[i];
            }
        }else {
            float fX[] = new float[nNoOfData];
            float fY[] = new float[nNoOfData];
            int nCount = 0;

            // build the spline only from points not flagged as arrhythmia
            for ( int k=0; k<nNoOfData; k++ ) {
                if ( m_bArrhythmiaFlg3[k] != true ) {
                    // Spline x values are times relative to m_lTime[0]; the spline is then
                    // resampled at steps of fSF.
                    fX[nCount] = m_lTime[k + offset] - m_lTime[0];
                    fY[nCount] = f1[k];
                    ++nCount;
                }
            }
            m_spline.SetSplineTable( nCount, fX, fY );
            for ( int i=0; i<nNoOfData; i++ ) {
                f2[i] = m_spline.GetSpline( i*fSF );
            }
            // Pin the first output sample to the raw input.
            f2[0] = f1[0];
        }
    }

    long	m_lMeasStartTime;
}
