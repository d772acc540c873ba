/*
 * Smooths over clipped peaks in a stream of sample blocks. SetData stores each block in a ring of
 * 15 slots. Once five blocks are held, SetCalcBuf joins the newest five into one float series, and
 * CheckFlatPoint looks in it for a flat run at the maximum or the minimum. GaussFitMainAPeak or
 * GaussFitMainBPeak then fits a Gaussian around that run by grid search in GaussFitMain, and
 * SetResult writes the fitted samples back into the ring slots. SetData hands out the block five
 * slots behind the newest, so a block leaves only after the fits of the blocks that follow it have
 * had the chance to rewrite it.
 */
package jp.gr.java_conf.ensoftware.smp;

public class RealTimeGauss {
	/**
	 * Slot that the next SetData block goes into; it wraps to 0 after MAX_BUFF.
	 */
	int m_nIndex;
	/**
	 * Set once the ring has wrapped, so the slots behind index 0 hold earlier blocks.
	 */
	boolean m_nLoopFlg;
    int m_nNoOfData;
    int m_nMaxPoint;
    int m_nMinPoint;
    int m_nMaxCount;
    int m_nMinCount;
    /**
     * When false, SetData only delays the blocks and fits nothing.
     */
    boolean m_nGaussFlg;
    int DELAY_BUFF;
    int MAX_BUFF;
    int MAX_BUFF_DATA;
    
    short m_sWork[];
    /**
     * Working series of the five joined blocks, at most 500 samples with 100 per block;
     * GaussFitMainBPeak negates it in place.
     */
    float m_fData[];
    /**
     * Fitted copy of m_fData, which SetResult writes back in the same order.
     */
    float m_fDes[];
    /**
     * Ring of MAX_BUFF blocks, each with up to MAX_BUFF_DATA samples; m_nNoOfBuff gives the length
     * of each slot.
     */
    short m_sBuff[][];
    int m_nNoOfBuff[];
    

    RealTimeGauss() {
    	m_nIndex = 0;
    	m_nLoopFlg = false;
    	m_nNoOfData = 0;
    	DELAY_BUFF = 5;
    	MAX_BUFF = DELAY_BUFF + 10;
    	MAX_BUFF_DATA = 100;
    	m_sWork = new short[MAX_BUFF_DATA];
    	m_fData = new float[2000];
    	m_fDes = new float[2000];
    	m_sBuff = new short[MAX_BUFF][MAX_BUFF_DATA];
    	m_nNoOfBuff = new int[MAX_BUFF];

    	m_nGaussFlg = true;
    	InitObj();
    }

    /**
     * Empties the ring: slot contents stay, but zero lengths and a cleared wrap flag mean none of
     * them is read until it is rewritten.
     */
    void InitObj() {
    	m_nIndex = 0;
    	m_nLoopFlg = false;
    	
    	for (int i=0; i<MAX_BUFF; i++) {
    		m_nNoOfBuff[i] = 0;
    	}
    }
    /**
     * Stores one block of nNoOfData samples (at most MAX_BUFF_DATA) and returns the number of
     * samples copied into sOverRange, or 0 until five blocks have arrived. Example: after the 7th
     * call m_nIndex is 7 and slot 2 is sent; after the 16th call the index has wrapped to 1, so
     * nSendIndex is -4 + 15 = 11.
     */
    int  SetData(int nNoOfData, short[] ReadData, short[] sOverRange, int nMaxData) {
        for (int i=0; i<nNoOfData; i++) {
        	m_sBuff[m_nIndex][i] = ReadData[i];
        }
        m_nNoOfBuff[m_nIndex] = nNoOfData;
        m_nIndex++;
        if (MAX_BUFF <= m_nIndex) {
        	m_nLoopFlg = true;
        	m_nIndex = 0;
        }

        // Fitting runs before the send, so the block sent below already carries any correction
        // made in this call.
        if (m_nGaussFlg) {
        	CalcGaussFit();
        }
        // output the block that is DELAY_BUFF blocks behind the newest one
		if (m_nLoopFlg==true || DELAY_BUFF<=m_nIndex) {
			int nNoOfBuff = 0;
			int nSendIndex = m_nIndex - DELAY_BUFF;
			if (nSendIndex<0) {
				nSendIndex += MAX_BUFF;
				// A wrapped slot that was never filled gives no output.
				if (m_nNoOfBuff[nSendIndex]==0) return 0;
			}
			nNoOfBuff = m_nNoOfBuff[nSendIndex];
        	for (int j=0; j<m_nNoOfBuff[nSendIndex]; j++) {
        		sOverRange[j] = m_sBuff[nSendIndex][j];
           	}
        	return nNoOfBuff;
		}
       return 0;
    }

    // returns 1 for a flat top (clipped maximum), 2 for a flat bottom, 0 otherwise
    int CheckFlatPoint()
    {
    	// Scans m_fData once, tracking the running maximum and minimum; m_nMaxCount counts later
    	// samples equal to the current maximum and restarts at a new maximum. A flat top is
    	// reported at the first sample that drops below a maximum above 1000 that was repeated at
    	// least three more times, if 25 samples remain after the run. Example: max 1200 at p=10,
    	// repeated at 11, 12 and 13, with a drop at 14, returns 1 when m_nNoOfData > 38. Flat
    	// bottoms count repeats only below 100, and the top is tested first on each sample.
    	int nWidthPoint = 3;
    	int nMaxFlatPoint = nWidthPoint;
    	int nMinFlatPoint = nWidthPoint;
    	int nMarginPoint = 25;

        float sData = 0;
        float sMin = m_fData[0], sMax = m_fData[0];
        m_nMinPoint = 0;
        m_nMaxPoint = 0;
        m_nMinCount = 0;
        m_nMaxCount = 0;

        for (int p=1; p<m_nNoOfData; p++) {
        	sData = m_fData[p];
        	
        	if (sMax<sData) {
        		m_nMaxPoint = p;
        		m_nMaxCount = 0;
        		sMax = sData;
        	} else if (sMax==sData) {
        		m_nMaxCount++;
        	} else if (sData<sMax) {
	        	if (nMaxFlatPoint<=m_nMaxCount && 1000<sMax) {
	        		if ((m_nMaxPoint+m_nMaxCount+nMarginPoint)<m_nNoOfData) {
	        			return 1;
	        		}
	        	}
        	}

        	if (sData<sMin) {
        		m_nMinPoint = p;
        		m_nMinCount = 0;
        		sMin = sData;
        	} else if (sMin==sData) {
        		if (sMin<100.0) m_nMinCount++;
        	} else if (sMin<sData) {
	        	if (nMinFlatPoint<=m_nMinCount) {
	        		if ((m_nMinPoint+m_nMinCount+nMarginPoint)<m_nNoOfData) {
	        			return 2;
	        		}
	        	}
        	}
        }
        return 0;
    }
    
    /**
     * Joins the five newest blocks, oldest first, into m_fData and returns false while fewer than
     * five have been stored. When the window crosses the wrap, for example with m_nIndex 2, it
     * reads slots 12, 13 and 14 and then 0 and 1. SetResult walks the slots in this same order, so
     * the fitted samples land back where they came from.
     */
    boolean SetCalcBuf() {
    	
    	if (DELAY_BUFF <= m_nIndex) {
        	int k = 0;
			for (int i=m_nIndex-DELAY_BUFF; i<m_nIndex; i++) {
				for (int j=0; j<m_nNoOfBuff[i]; j++) {
	        		m_fData[k++] = m_sBuff[i][j];
	        	}
	        }
        	m_nNoOfData = k;
    	} else {
    		if (m_nLoopFlg) {
        		int k = 0;
        		int nIndex = m_nIndex - DELAY_BUFF;
    			nIndex += MAX_BUFF;
				for (int i = nIndex; i<MAX_BUFF; i++) {
					for (int j=0; j<m_nNoOfBuff[i]; j++) {
		        		m_fData[k++] = m_sBuff[i][j];
		        	}
		        }
				for (int i=0; i<m_nIndex; i++) {
					for (int j=0; j<m_nNoOfBuff[i]; j++) {
		        		m_fData[k++] = m_sBuff[i][j];
		        	}
		        }
	        	m_nNoOfData = k;
    		} else {
    			return false;
    		}
    	}
    	return true;
    }

    void CalcGaussFit() {
		// nFit is the fitted center index; a value of 0 or below leaves the ring unchanged.
		int nFit = 0, ret;
		
    	if (SetCalcBuf()) {
        	ret = CheckFlatPoint();

        	if (ret!=0) {
        		if (ret==1) nFit = GaussFitMainAPeak(m_nNoOfData, m_fData, m_fDes, m_nMaxPoint, m_nMaxPoint + m_nMaxCount);
        		if (ret==2) nFit = GaussFitMainBPeak(m_nNoOfData, m_fData, m_fDes, m_nMinPoint, m_nMinPoint + m_nMinCount);

        		if (0<nFit) {
        			SetResult();
            	}
        		// GaussFitMainBPeak negates m_fData in place even when it fails, so the sign is
        		// restored here whatever nFit is.
        		if (ret==2) {
        			for (int i=0; i<m_nNoOfData; i++) {
        				m_fData[i] = -m_fData[i];
        			}
        		}
        	}
    	}
    }

    /**
     * Copies m_fDes back into the window's slots in SetCalcBuf's order; it must run right after a
     * fit, before m_nIndex moves, or the samples go to the wrong slots.
     */
    void SetResult() {
    	if (DELAY_BUFF <= m_nIndex) {
        	int k = 0;
			for (int i=m_nIndex-DELAY_BUFF; i<m_nIndex; i++) {
				for (int j=0; j<m_nNoOfBuff[i]; j++) {
						// Rounds to nearest (12.6 becomes 13, -12.6 becomes -13) and holds the
						// value in the short range, so a curve fitted above a clipped top stays there.
						m_sBuff[i][j] = (short)Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(m_fDes[k++])));
				}
	        }
    	} else {
    		if (m_nLoopFlg) {
        		int k = 0;
        		int nIndex = m_nIndex - DELAY_BUFF;
    			nIndex += MAX_BUFF;
				for (int i = nIndex; i<MAX_BUFF; i++) {
					for (int j=0; j<m_nNoOfBuff[i]; j++) {
						m_sBuff[i][j] = (short)Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(m_fDes[k++])));
			        }
		        }
				for (int i=0; i<m_nIndex; i++) {
					for (int j=0; j<m_nNoOfBuff[i]; j++) {
						m_sBuff[i][j] = (short)Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(m_fDes[k++])));
			        }
		        }
	        	m_nNoOfData = k;
    		}
    	}
    }

    /**
     * Chooses the fit window for a flat top that runs from nStart to nEnd. It walks left from
     * nStart while the samples keep rising toward the top, to find the foot. It sets a level a
     * quarter of the way from the foot to the top, and takes the leftmost index still above that
     * level as nCalcStart; for example, a foot of 200 and a top of 1200 give 450. The window is
     * mirrored about the run's middle, nAPos, and cut at the last sample.
     */
    int GaussFitMainAPeak(int nNoOfData, float pfSource[], float pfDes[], int nStart, int nEnd) {
        int i, nCalcStart, nCalcEnd, nSub, nAPos, nCount;
        float sLevel;

        nAPos = (nStart + nEnd) / 2;

        nCalcStart = 0;
        nCalcEnd = 0;

        i = nStart;
        while((i>0)) {
            if (pfSource[i-1]<=pfSource[i]) {
                nCalcStart = i;
                i--;
            } else {
                break;
            }
        }
        sLevel = 3 * pfSource[nCalcStart];
        sLevel += pfSource[nStart];
        sLevel /= 4.0F;
        i = nStart;
        while((i>0)) {
            if (sLevel<pfSource[i]) {
                nCalcStart = i;
                i--;
            } else {
                break;
            }
        }

        nSub = nAPos - nCalcStart;
        nCalcEnd = nAPos + nSub;

        if (nCalcStart<0) nCalcStart = 0;
        nCount = nNoOfData;
        if (nCalcEnd >= nCount) nCalcEnd = nCount - 1;

        return GaussFitMain(nNoOfData, pfSource, pfDes, nAPos, nStart, nEnd, nCalcStart, nCalcEnd);
    }

    // fits a negative peak by inverting the data, fitting, and inverting the result back
    int GaussFitMainBPeak(int nNoOfData, float pfSource[], float pfDes[], int nStart, int nEnd) {
    // pfDes starts as the unnegated data, and pfSource is left negated for the caller to undo. On
    // the negated data it looks right of nEnd for the first rise, takes the sample before that low
    // point as the foot, and sets a level a quarter of the way from the foot to the run. Walking
    // right from nEnd while above that level gives the window's right end, nYo; the left end is
    // the first index at or before nStart that is lower than the sample at nYo. It returns -1 when
    // either end is not found.
    int i, nCalcStart, nCalcEnd, nYo, nBPos;
    float sMin;
    float sLevel;

    nBPos = (nStart + nEnd) / 2;
    nCalcStart = 0;
    nCalcEnd = 0;

    for (i=0; i<nNoOfData; i++) {
    	pfDes[i] = pfSource[i];
    	pfSource[i] = -pfSource[i];
    }

    nYo = -1;
    for (i=nEnd; i<(nNoOfData - 1); i++) {
        if (pfSource[i]<pfSource[i + 1]) {
            nYo = i - 1;
            break;
        }
    }

    if (nYo < 0) return -1;
    sLevel = 3 * pfSource[nYo];
    sLevel += pfSource[nEnd];
    sLevel /= 4.0F;

    i = nEnd;
    while(i<nNoOfData) {
        if (sLevel<pfSource[i]) {
            nYo = i;
            i++;
        } else {
            break;
        }
    }

    if (nYo == -1) return -1;
    sMin = pfSource[nYo];

	nCalcStart = -1;
	for (i=nStart; 0<=i; i--) {
		if (pfSource[i]<sMin) {nCalcStart = i; break;}
	}

	if (nCalcStart == -1) return -1;
	              
    if (nCalcStart<0) nCalcStart = 0;
    if (nYo >= nNoOfData) nYo = nNoOfData - 1;
    nCalcEnd = nYo;

	int nRes = GaussFitMain(nNoOfData, pfSource, pfDes, nBPos, nStart, nEnd, nCalcStart, nCalcEnd);
			
    // Restores the original sign on the fitted curve.
    for (i=0; i<nNoOfData; i++) {
    	pfDes[i] = -pfDes[i];
    }

	return nRes;
    }

    int GaussFitMain(int nNoOfData, float pfSource[], float pfDes[], int nCenterPos, int nStart, int nEnd,
    								int nCalcStart, int nCalcEnd) {
    // Fits a*exp(-(i-b)^2/(2c)) plus an offset that pins the curve to pfSource[nCalcStart], over
    // nCalcStart..nCalcEnd. The error sums squared differences only at points outside the flat
    // run, so clipped samples do not steer the fit. It returns (int)b, the fitted center index.
    int i, j, k;
    double d;
    double b, a, c, calcb, calca, calcc;
    double sWork;
    	double b_start, b_end, a_start, a_end, c_start, c_end, cWork;
    	double a_interval, b_interval, c_interval;
    float fDiffMin, fDiffWork, fWork, off_y = 0;

    d = (double)nCenterPos;

    for (i=0; i<nNoOfData; i++) pfDes[i] = pfSource[i];

	k = 2;
	b_interval = 2;
	c_interval = 10;
	a_interval = 1000;
    b_start = d - 5;
    b_end = d + 5;
	
	c_start = 50;
	c_end = 200;
    a_start = 1000;
    a_end = 6000;
    calcb = calca = calcc = -1;
    // coarse grid search first, then a finer search around the best fit
    for (j=0; j<k; j++) {
    	// The first pass fixes b at nCenterPos and tries c from 200 to 1200 in steps of 200 and a
    	// from 1000 to 21000 in steps of 5000, giving 6 by 5 cases. The second pass tries b within
    	// 1, c within 100 in steps of 50 and a within 3000 in steps of 1000 of the best, giving 3
    	// by 5 by 7 cases.
    	if (j == 0) {
        	b_interval = 1;
        	a_interval = 5000;
			c_interval = 200;
			
			a_start = 1000;
			a_end = 25000;

        	b_start = d + 0;
        	b_end = d + 0;
			
			c_start = 200;
			c_end = 1200;
    	} else if (j==1) {
        	a_interval = 1000;
        	b_interval = 1;
        	c_interval = 50;
			
        	// These ranges read the best values from the previous pass, so they must be set before
        	// calcb, calca and calcc are reset below.
        	a_start = calca-3000;
        	a_end = calca+3000;
    		b_start = calcb-1;
    		b_end = calcb+1;
			
        	c_start = calcc-100;
        	c_end = calcc+100;
    	} else if (j==2) {
        	b_interval = 1;
			c_interval = 1;
        	a_interval = 10;
			
        	a_start = calca-50;
        	a_end = calca+50;
    		b_start = calcb;
    		b_end = calcb;
			
        	c_start = calcc-3;
        	c_end = calcc+3;
    	}

	fDiffMin = Float.MAX_VALUE;
	calcb = calca = calcc = -1;
	off_y = 0;
	
    for (b=b_start; b<=b_end; b+=b_interval) {
        for (c=c_start; c<=c_end; c+=c_interval) {
            cWork = c;
        	if (c == 0) cWork = 1.;
            for (a=a_start; a<=a_end; a+=a_interval) {
            	fDiffWork = 0;
				
            	for (i=nCalcStart; i<=nCalcEnd; i++) {
            		sWork = (- Math.pow((i - b), 2.0)) / (2 * cWork);
	     			fWork = (float)(Math.exp(sWork) * a);
					
            		// The offset is recomputed for each candidate, so every curve passes through
            		// the window's first sample.
            		if (i == nCalcStart) {
            			off_y = pfSource[nCalcStart] - fWork;
            		}
            		pfDes[i] = fWork + off_y;
            		// only the points outside the flat part are compared
            		if (i<=nStart || nEnd<=i) {
						fDiffWork = (float)(fDiffWork + Math.pow(Math.abs(pfDes[i] - pfSource[i]), 2.0));
            		}
            	}


            	if (fDiffWork<fDiffMin) {
					fDiffMin = fDiffWork;
					
            		calcb = b;
            		calca = a;
					calcc = cWork;
            	}
            }
        }
    }
	
    }
	
	b = calcb;
    a = calca;
	c = calcc;
	// c stays -1 when no candidate was recorded, and then the curve is not rebuilt.
	if (0.0<c) {
	k = 0;
    sWork = (- Math.pow(((double)nCalcStart - b), 2.0)) / (2 * c);
	fWork = (float)(Math.exp(sWork) * a);
	off_y = pfSource[nCalcStart] - fWork;

	for (i=0; i<nNoOfData; i++) pfDes[i] = pfSource[i];
	
	// replace the data with the fitted curve from the center to the left
	i = (int)b;
	// Inside the flat run (i > nStart) every sample is replaced, and k notes whether the curve
	// lies below the data there. Past the run, samples are replaced only while the curve stays on
	// that same side, and the walk stops at the first crossing, so the curve joins the measured
	// slope where they meet.
	while(nCalcStart<=i) {
			fWork = (float)(Math.exp((- Math.pow(i - b, 2.0)) / (2 * c)) * a);
			fWork += off_y;
			if (nStart<i) {
				pfDes[i] = fWork;
				k = fWork<pfSource[i] ? 1 : 0;
			} else {
				if (k==1) {
					if (fWork<pfSource[i]) {
						pfDes[i] = fWork;
					} else {
						break;
					}
				} else if (k==0) {
					if (pfSource[i]<fWork) {
						pfDes[i] = fWork;
					} else {
						break;
					}
				}
			}
	     	i--;
	}
	
	// and from the center to the right
	i = (int )b;
	// Mirrors the left walk, with nEnd as the edge of the run.
	while(i<=nCalcEnd) {
			fWork = (float)(Math.exp((- Math.pow(i - b, 2.0)) / (2 * c)) * a);
			fWork += off_y;
			if (i<nEnd) {
				pfDes[i] = fWork;
				k = fWork<pfSource[i] ? 1 : 0;
			} else {
				if (k==1) {
					if (fWork<pfSource[i]) {
						pfDes[i] = fWork;
					} else {
						break;
					}
				} else if (k==0) {
					if (pfSource[i]<fWork) {
						pfDes[i] = fWork;
					} else {
						break;
					}
				}
			}
	     	i++;
	}
	}

    // Any positive result makes CalcGaussFit call SetResult.
    return (int)b;
}


}
