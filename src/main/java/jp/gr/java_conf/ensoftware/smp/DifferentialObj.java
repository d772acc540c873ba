/*
 * Smooths and optionally differentiates sampled signals, either a whole array at once through
 * SetDataAll or a stream through SetDataRealTime. The streaming path appends incoming chunks to a
 * ring of fixed-size slots and seals a slot once it holds at least 15 samples. DoDifferential then
 * processes the slot one step behind the newest, borrowing half a filter window from the slots on
 * either side, so its output length equals that slot's length. Both paths choose a filter by
 * nMode: moving average, quadratic-weight smoothing, table-weight smoothing or a linear-slope
 * filter. All filters share m_IWEIGHT and the work arrays, so calls must not overlap, and InitObj
 * restarts the stream.
 */
package jp.gr.java_conf.ensoftware.smp;

public class DifferentialObj {
	/**
	 * Processing lags the newest sealed slot by this many slots, so that the processed slot always
	 * has a sealed successor to supply right-hand context.
	 */
	int DIFF_DELAY_BUFF = 1;
	/**
	 * The ring has 11 slots.
	 */
	int DIFF_MAX_BUFF = DIFF_DELAY_BUFF+10;
	/**
	 * Capacity of each ring slot and of the streaming work arrays.
	 */
	int MAX_DATA = 600;
	/**
	 * Scratch weights for the current window; windows are clamped to 25, so at most the first 25
	 * entries are used.
	 */
	float m_IWEIGHT[] = new float[50];
	int m_nIndex;
	/**
	 * Set to 1 once the ring has wrapped, so slots 0 and 1 can be processed using predecessors at
	 * the end of the ring.
	 */
	int m_nLoopFlg;
	/**
	 * Number of samples written to the current, not yet sealed, slot.
	 */
	int m_nCounter;
	/**
	 * Capacity of m_pfWork; it only ever grows.
	 */
	int m_nNoOfAlloc;
	float m_pfWork[];
	float m_sWork[];
	float m_sWork2[];
	float m_sBuff[][];
	/**
	 * Sealed length of each slot; 0 means the slot has not been sealed since InitObj.
	 */
	int m_nNoOfBuff[];

	DifferentialObj() {
		m_nIndex = 0;
		m_nLoopFlg = 0;
		m_nCounter = 0;
		m_nNoOfAlloc = 10000;
		m_pfWork = new float[m_nNoOfAlloc];
		m_sWork = new float[MAX_DATA];
		m_sWork2 = new float[MAX_DATA];
		m_sBuff = new float[DIFF_MAX_BUFF][MAX_DATA];
		m_nNoOfBuff = new int[DIFF_MAX_BUFF];
	}

	/**
	 * Stale samples stay in m_sBuff, but with m_nLoopFlg cleared no processing starts until
	 * m_nIndex passes DIFF_DELAY_BUFF, and by then slots 0 through m_nIndex have been refilled.
	 */
	void InitObj() {
		int i;

		m_nIndex = 0;
		m_nLoopFlg = 0;
		m_nCounter = 0;
		for (i = 0; i < DIFF_MAX_BUFF; i++)
			m_nNoOfBuff[i] = 0;
	}

	int SetDataAll(int nc, float sTmp[], float sData[], int nSmNo, int nGrade, int nMode) {
		int i, n;

		if (m_nNoOfAlloc < nc) {
			m_nNoOfAlloc = nc;
			m_pfWork = null;
			m_pfWork = new float[nc];
		}
		// With nGrade 1 the input is first turned into central differences, for example {0,2,6,12}
		// becomes {3,5} and nc drops from 4 to 2. Mode 3 with smoothing is the exception: there
		// the slope filter does the differentiation itself.
		if (nGrade == 1 && (nMode != 3 || nSmNo == 0)) {
			n = 0;
			for (i = 1; i < nc - 1; i++) {
				m_pfWork[n] = (sTmp[i + 1] - sTmp[i - 1]) / 2.0f;
				n++;
			}
			nc = n;
		} else {
			for (i = 0; i < nc; i++)
				m_pfWork[i] = sTmp[i];
		}
		// Each filter keeps only the positions that have a full window, so the returned count is
		// nc minus twice the half window.
		if (nMode == 0) {
			nc = DoMovingAve(nc, m_pfWork, sData, nSmNo);
		} else if (nMode == 1 || (nMode == 3 && nGrade == 0))
			nc = DoSavitzkyGolay(nc, m_pfWork, sData, nSmNo);
		else if (nMode == 2)
			nc = DoSavitzkyGolay2(nc, m_pfWork, sData, nSmNo);
		else
			nc = DoSavitzkyGolayDiff(nc, m_pfWork, sData, nSmNo);
		return (nc);
	}

	int SetDataRealTime(int nc, float smData[], float smData2[], int nSmNo, int nGrade, int nMode, int nPoly,
			int plotScale) {
		int i;
		int pp;
		int i1;

		// A chunk that would overflow the slot is dropped whole and 0 is returned.
		if (MAX_DATA < m_nCounter + nc)
			return (0);

		for (i = 0; i < nc; i++) {
			m_sBuff[m_nIndex][m_nCounter] = smData[i];
			m_nCounter++;
		}

		// Chunks accumulate in the same slot until it holds at least 15 samples. With the largest
		// half window of 12 and nPoly 2, DiffMethod2 reads up to index 14 of the next slot, and 15
		// samples keep those reads inside sealed data.
		if (m_nCounter < 15)
			return (0);
		m_nNoOfBuff[m_nIndex] = m_nCounter;
		m_nCounter = 0;

		pp = 0;
		// i1 is the slot to be processed. For example, when the third slot seals, m_nIndex is 2
		// and slot 1 is processed, with slot 0 before it and slot 2 after it.
		if ((m_nLoopFlg == 1) || (DIFF_DELAY_BUFF < m_nIndex)) {
			i1 = m_nIndex - DIFF_DELAY_BUFF;
			if (i1 < 0)
				i1 = DIFF_MAX_BUFF + i1;
			if (m_nNoOfBuff[i1] == 0)
				return (0);
			pp = DoDifferential(1, smData2, nSmNo, nGrade, nMode, nPoly, plotScale);
		}

		// The index advances only after processing, because DoDifferential locates its three slots
		// relative to the current m_nIndex.
		m_nIndex++;
		if (DIFF_MAX_BUFF <= m_nIndex) {
			m_nLoopFlg = 1;
			m_nIndex = 0;
		}

		return (pp);
	}

	/**
	 * Writes the filtered, optionally differentiated samples of the middle slot to pstBuf and
	 * returns that slot's sealed length.
	 */
	int DoDifferential(int maxDataCount, float pstBuf[], int nSmNo, int nGrade, int nMode, int nPoly, int plotScale) {
		int i, j;
		int i1, i2, i3;
		int nk, nCmp, nAveNo;
		int nSkipStart;
		float sRatio;

		nAveNo = 5;

		// i1, i2 and i3 are the previous, processed and newest slots, wrapped by adding
		// DIFF_MAX_BUFF; for example, m_nIndex 0 gives slots 9, 10 and 0.
		i1 = m_nIndex - DIFF_DELAY_BUFF - 1;
		if (i1 < 0)
			i1 = DIFF_MAX_BUFF + i1;
		i2 = m_nIndex - DIFF_DELAY_BUFF;
		if (i2 < 0)
			i2 = DIFF_MAX_BUFF + i2;
		i3 = m_nIndex - DIFF_DELAY_BUFF + 1;
		if (i3 < 0)
			i3 = DIFF_MAX_BUFF + i3;

		// The window is normalised the same way the filters will normalise it, so nCmp equals
		// their half width. The minimum is 7 for mode 2 and 5 otherwise, and nSmNo 0 leaves nCmp
		// at 0.
		if (nSmNo > 0) {
			if (nSmNo % 2 == 0)
				nSmNo = nSmNo + 1; // 偶数の場合にあと
			if (25 < nSmNo)
				nSmNo = 25;

			if (nMode == 2) {
				if (nSmNo < 7)
					nSmNo = 7;
			} else if (nSmNo < nAveNo)
				nSmNo = nAveNo;
		}

		// Example: nSmNo 9 gives nCmp 4, so N2+8 samples are gathered and the filter trims 4 from
		// each end, leaving N2.
		nCmp = nSmNo / 2;
		if (nGrade == 1 && (nMode != 3 || nSmNo == 0)) {
			nSkipStart = 1;
			if (nPoly == 0)
				nk = DiffMethod0(nCmp, i1, i2, i3);
			else if (nPoly == 1) {
				nk = DiffMethod1(nCmp, i1, i2, i3);
				nSkipStart = 2;
			} else if (nPoly == 2) {
				nk = DiffMethod2(nCmp, i1, i2, i3);
				nSkipStart = 3;
			} else {
				nk = 0;
				nSkipStart = 0;
			}

			// DiffMethodK always starts nSkipStart points before slot i2, even when nCmp is
			// smaller, so the excess is trimmed from both ends. With nSmNo 0 and nPoly 0,
			// DiffMethod0 yields N2+2 values and one is removed from each end, leaving N2.
			if (nCmp < nSkipStart) {
				int nStart;
				nStart = nSkipStart - nCmp;
				j = 0;
				for (i = nStart; i < nk - nStart; i++) {
					m_sWork[j] = m_sWork[i];
					j++;
				}
				nk = j;
			}

			// Each difference spans 2(nPoly+1) samples and is already halved, so dividing by
			// nPoly+1 gives a per-sample slope, which is then scaled by plotScale/200. For
			// example, plotScale 400 with nPoly 1 gives a ratio of 1.0.
			sRatio = plotScale / 200.0f / (float) (nPoly + 1);
			for (i = 0; i < nk; i++)
				m_sWork[i] = m_sWork[i] * sRatio;
		} else {
			// Without differentiation, the raw samples are stitched together: the last nCmp of i1,
			// all of i2 and the first nCmp of i3.
			j = m_nNoOfBuff[i1] - nCmp;
			nk = 0;
			while (j < m_nNoOfBuff[i1]) {
				m_sWork[nk] = m_sBuff[i1][j];
				j++;
				nk++;
			}
			for (i = 0; i < m_nNoOfBuff[i2]; i++) {
				m_sWork[nk] = m_sBuff[i2][i];
				nk++;
			}
			for (i = 0; i < nCmp; i++) {
				m_sWork[nk] = m_sBuff[i3][i];
				nk++;
			}
		}
		// Same filter choice as SetDataAll. Because the input carries nCmp extra samples at each
		// end, the filtered output lines up with slot i2 from index 0.
		if (nMode == 0) {
			DoMovingAve(nk, m_sWork, m_sWork2, nSmNo);
		} else if (nMode == 1 || (nMode == 3 && nGrade == 0))
			DoSavitzkyGolay(nk, m_sWork, m_sWork2, nSmNo);
		else if (nMode == 2) {
			DoSavitzkyGolay2(nk, m_sWork, m_sWork2, nSmNo);
		} else
			DoSavitzkyGolayDiff(nk, m_sWork, m_sWork2, nSmNo);
		for (i = 0; i < m_nNoOfBuff[i2]; i++) {
			pstBuf[i] = m_sWork2[i];
		}
		return (m_nNoOfBuff[i2]);
	}

	/**
	 * Computes central differences at offset ±1 over the stitched sequence running from
	 * i1[N1-nCmp] to i3[nCmp-1]. The explicit pairs cover the points whose neighbour lies across a
	 * slot seam. For nCmp of at least 1, it returns N2+2*nCmp values.
	 */
	private int DiffMethod0(int nCmp, int i1, int i2, int i3) {
		int i, nk, np;
		nk = 0;
		np = m_nNoOfBuff[i1] - nCmp;
		i = np;
		while (i < m_nNoOfBuff[i1] - 1) {
			m_sWork[nk] = (m_sBuff[i1][i + 1] - m_sBuff[i1][i - 1]) / 2.0f;
			nk++;
			i++;
		}
		m_sWork[nk] = (m_sBuff[i2][0] - m_sBuff[i1][m_nNoOfBuff[i1] - 2]) / 2.0f;
		nk++;
		m_sWork[nk] = (m_sBuff[i2][1] - m_sBuff[i1][m_nNoOfBuff[i1] - 1]) / 2.0f;
		nk++;
		for (i = 1; i < m_nNoOfBuff[i2] - 1; i++) {
			m_sWork[nk] = (m_sBuff[i2][i + 1] - m_sBuff[i2][i - 1]) / 2.0f;
			nk++;
		}
		m_sWork[nk] = (m_sBuff[i3][0] - m_sBuff[i2][m_nNoOfBuff[i2] - 2]) / 2.0f;
		nk++;
		m_sWork[nk] = (m_sBuff[i3][1] - m_sBuff[i2][m_nNoOfBuff[i2] - 1]) / 2.0f;
		nk++;
		for (i = 1; i < nCmp; i++) {
			m_sWork[nk] = (m_sBuff[i3][i + 1] - m_sBuff[i3][i - 1]) / 2.0f;
			nk++;
		}
		return (nk);
	}

	/**
	 * Same as DiffMethod0 but at offset ±2, so four points at each seam need cross-slot pairs.
	 */
	private int DiffMethod1(int nCmp, int i1, int i2, int i3) {
		int i, nk, np;
		nk = 0;
		np = m_nNoOfBuff[i1] - nCmp;
		i = np;
		while (i < m_nNoOfBuff[i1] - 2) {
			m_sWork[nk] = (m_sBuff[i1][i + 2] - m_sBuff[i1][i - 2]) / 2.0f;
			nk++;
			i++;
		}
		m_sWork[nk] = (m_sBuff[i2][0] - m_sBuff[i1][m_nNoOfBuff[i1] - 4]) / 2.0f;
		nk++;
		m_sWork[nk] = (m_sBuff[i2][1] - m_sBuff[i1][m_nNoOfBuff[i1] - 3]) / 2.0f;
		nk++;
		m_sWork[nk] = (m_sBuff[i2][2] - m_sBuff[i1][m_nNoOfBuff[i1] - 2]) / 2.0f;
		nk++;
		m_sWork[nk] = (m_sBuff[i2][3] - m_sBuff[i1][m_nNoOfBuff[i1] - 1]) / 2.0f;
		nk++;
		for (i = 2; i < m_nNoOfBuff[i2] - 2; i++) {
			m_sWork[nk] = (m_sBuff[i2][i + 2] - m_sBuff[i2][i - 2]) / 2.0f;
			nk++;
		}
		m_sWork[nk] = (m_sBuff[i3][0] - m_sBuff[i2][m_nNoOfBuff[i2] - 4]) / 2.0f;
		nk++;
		m_sWork[nk] = (m_sBuff[i3][1] - m_sBuff[i2][m_nNoOfBuff[i2] - 3]) / 2.0f;
		nk++;
		m_sWork[nk] = (m_sBuff[i3][2] - m_sBuff[i2][m_nNoOfBuff[i2] - 2]) / 2.0f;
		nk++;
		m_sWork[nk] = (m_sBuff[i3][3] - m_sBuff[i2][m_nNoOfBuff[i2] - 1]) / 2.0f;
		nk++;
		for (i = 2; i < nCmp; i++) {
			m_sWork[nk] = (m_sBuff[i3][i + 2] - m_sBuff[i3][i - 2]) / 2.0f;
			nk++;
		}
		return (nk);
	}

	/**
	 * Same at offset ±3, with six cross-slot pairs at each seam.
	 */
	private int DiffMethod2(int nCmp, int i1, int i2, int i3) {
		int i, nk, np;
		nk = 0;
		np = m_nNoOfBuff[i1] - nCmp;
		i = np;
		while (i < m_nNoOfBuff[i1] - 3) {
			m_sWork[nk] = (m_sBuff[i1][i + 3] - m_sBuff[i1][i - 3]) / 2.0f;
			nk++;
			i++;
		}
		m_sWork[nk] = (m_sBuff[i2][0] - m_sBuff[i1][m_nNoOfBuff[i1] - 6]) / 2.0f;
		nk++;
		m_sWork[nk] = (m_sBuff[i2][1] - m_sBuff[i1][m_nNoOfBuff[i1] - 5]) / 2.0f;
		nk++;
		m_sWork[nk] = (m_sBuff[i2][2] - m_sBuff[i1][m_nNoOfBuff[i1] - 4]) / 2.0f;
		nk++;
		m_sWork[nk] = (m_sBuff[i2][3] - m_sBuff[i1][m_nNoOfBuff[i1] - 3]) / 2.0f;
		nk++;
		m_sWork[nk] = (m_sBuff[i2][4] - m_sBuff[i1][m_nNoOfBuff[i1] - 2]) / 2.0f;
		nk++;
		m_sWork[nk] = (m_sBuff[i2][5] - m_sBuff[i1][m_nNoOfBuff[i1] - 1]) / 2.0f;
		nk++;
		for (i = 3; i < m_nNoOfBuff[i2] - 3; i++) {
			m_sWork[nk] = (m_sBuff[i2][i + 3] - m_sBuff[i2][i - 3]) / 2.0f;
			nk++;
		}
		m_sWork[nk] = (m_sBuff[i3][0] - m_sBuff[i2][m_nNoOfBuff[i2] - 6]) / 2.0f;
		nk++;
		m_sWork[nk] = (m_sBuff[i3][1] - m_sBuff[i2][m_nNoOfBuff[i2] - 5]) / 2.0f;
		nk++;
		m_sWork[nk] = (m_sBuff[i3][2] - m_sBuff[i2][m_nNoOfBuff[i2] - 4]) / 2.0f;
		nk++;
		m_sWork[nk] = (m_sBuff[i3][3] - m_sBuff[i2][m_nNoOfBuff[i2] - 3]) / 2.0f;
		nk++;
		m_sWork[nk] = (m_sBuff[i3][4] - m_sBuff[i2][m_nNoOfBuff[i2] - 2]) / 2.0f;
		nk++;
		m_sWork[nk] = (m_sBuff[i3][5] - m_sBuff[i2][m_nNoOfBuff[i2] - 1]) / 2.0f;
		nk++;
		for (i = 3; i < nCmp; i++) {
			m_sWork[nk] = (m_sBuff[i3][i + 3] - m_sBuff[i3][i - 3]) / 2.0f;
			nk++;
		}
		return (nk);

	}

	/**
	 * Output j is the mean of pstBuf[j] through pstBuf[j+nSmNo-1]. For example, a window of 3 over
	 * {1,2,3,4} gives {2,3}. With nSmNo 0 the input is copied unchanged.
	 */
	int DoMovingAve(int nc, float pstBuf[], float dstBuf[], int nSmNo) {
		int nCmp;
		int i, j;
		float sAve;

		if (nSmNo == 0) {
			for (j = 0; j < nc; j++) {
				dstBuf[j] = pstBuf[j];
			}
		} else {
			if (nSmNo % 2 == 0)
				nSmNo = nSmNo + 1; // 偶数の場合にあと
			if (25 < nSmNo)
				nSmNo = 25;
			nCmp = nSmNo / 2;
			j = 0;
			for (i = nCmp; i < nc - nCmp; i++) {
				sAve = 0.0f;
				for (int k = i - nCmp; k < i + nCmp + 1; k++) {
					sAve = sAve + pstBuf[k];
				}
				dstBuf[j] = sAve / (float) nSmNo;
				j++;
			}
			nc = j;
		}
		return (nc);
	}

	/**
	 * The weights are iWei0-5i² divided by iWei1. For nSmNo 5: nm is 2, the weights are 17, 12 and
	 * -3, and iWei1 is 35, which equals 17+2*12+2*(-3), so a constant signal passes through
	 * unchanged.
	 */
	int DoSavitzkyGolay(int nc, float pstBuf[], float dstBuf[], int nSmNo) {
		int i;
		int nCmp;
		int nm;

		if (nSmNo == 0) {
			for (i = 0; i < nc; i++) {
				dstBuf[i] = pstBuf[i];
			}
			return (nc);
		}

		if (nSmNo % 2 == 0)
			nSmNo = nSmNo + 1; // 偶数の場合にあと
		if (25 < nSmNo)
			nSmNo = 25;
		if (nSmNo < 5)
			nSmNo = 5;
		nCmp = nSmNo + 1;
		nCmp = nCmp / 2;
		nm = nCmp - 1;
		int iWei1 = nm * 4 * nm - 1;
		iWei1 = iWei1 * (nm * 2 + 3) / 3;
		int iWei0 = nm * 3 * (nm + 1) - 1;
		for (i = 0; i < nCmp; i++) {
			m_IWEIGHT[i] = iWei0 - i * 5 * i;
		}
		int np = 0;
		// The loop runs over centres that have nm neighbours on both sides, which gives nc-2*nm
		// outputs.
		for (i = nm; i <= nc - nCmp; i++) {
			float sTmp;
			float sWei;
			sWei = m_IWEIGHT[0];
			sTmp = pstBuf[i] * sWei;
			for (int j = 1; j < nCmp; j++) {
				sWei = m_IWEIGHT[j];
				sTmp += (pstBuf[i - j] + pstBuf[i + j]) * sWei;
			}
			sTmp /= (float) iWei1;
			dstBuf[np] = sTmp;
			np++;
		}
		return (np);
	}

	/**
	 * Same windowed sum as DoSavitzkyGolay, but with weights from SetCoefficient45 and a minimum
	 * window of 7.
	 */
	int DoSavitzkyGolay2(int nc, float pstBuf[], float dstBuf[], int nSmNo) {
		int i;
		int nCmp;
		int iWei1;
		if (nSmNo == 0) {
			for (i = 0; i < nc; i++) {
				dstBuf[i] = pstBuf[i];
			}
			return (nc);
		}
		if (nSmNo % 2 == 0)
			nSmNo = nSmNo + 1; // 偶数の場合にあと
		if (25 < nSmNo)
			nSmNo = 25;
		if (nSmNo < 7)
			nSmNo = 7;
		nCmp = nSmNo + 1;
		nCmp = nCmp / 2;
		iWei1 = SetCoefficient45(nSmNo, m_IWEIGHT);
		if (iWei1 == 0) {
			for (i = 0; i < nc; i++) {
				dstBuf[i] = pstBuf[i];
			}
			return (nc);
		}
		int np = 0;
		int nk = nCmp - 1;
		for (i = nk; i <= nc - nCmp; i++) {
			float sTmp;
			float sWei;
			sWei = m_IWEIGHT[0];
			sTmp = pstBuf[i] * sWei;
			for (int j = 1; j < nCmp; j++) {
				sWei = m_IWEIGHT[j];
				sTmp += (pstBuf[i - j] + pstBuf[i + j]) * sWei;
			}
			sTmp /= (float) iWei1;
			dstBuf[np] = sTmp;
			np++;
		}

		return (np);
	}

	/**
	 * Normalises the window as the callers do, fills fWEI[0] through fWEI[half] from fixed tables
	 * for odd windows from 7 to 25, and returns the divisor.
	 */
	int SetCoefficient45(int nSmNo, float[] fWEI) {
		int iWei1;
		if (nSmNo % 2 == 0)
			nSmNo = nSmNo + 1; // 偶数の場合にあと
		if (nSmNo < 7)
			nSmNo = 7;
		if (25 < nSmNo)
			nSmNo = 25;
		if (nSmNo == 7) {
			iWei1 = 231;
			fWEI[0] = 131;
			fWEI[1] = 75;
			fWEI[2] = -30;
			fWEI[3] = 7 * 2 - 9;
		} else if (nSmNo == 9) {
			iWei1 = 429;
			fWEI[0] = 30 * 6 - 1;
			fWEI[1] = 20 * 6 + 15;
			fWEI[2] = 30;
			fWEI[3] = -55;
			fWEI[4] = 15;
		} else if (nSmNo == 11) {
			iWei1 = 429;
			fWEI[0] = 143;
			fWEI[1] = 120;
			fWEI[2] = 60;
			fWEI[3] = -10;
			fWEI[4] = -1 * 45;
			fWEI[5] = 6 * 3;
		} else if (nSmNo == 13) {
			iWei1 = 2431;
			fWEI[0] = 13 * 52 + 1;
			fWEI[1] = 10 * 60;
			fWEI[2] = 3 * 130;
			fWEI[3] = 5 * 22;
			fWEI[4] = -45 * 3;
			fWEI[5] = -22 * 9;
			fWEI[6] = 10 * 11;
		} else if (nSmNo == 15) {
			iWei1 = 46189;
			fWEI[0] = 11063;
			fWEI[1] = 3375 * 3;
			fWEI[2] = 2500 * 3;
			fWEI[3] = 751 * 5;
			fWEI[4] = -33 * 5;
			fWEI[5] = -979 * 3;
			fWEI[6] = -44 * 65;
			fWEI[7] = 143 * 15;
		} else if (nSmNo == 17) {
			iWei1 = 4199;
			fWEI[0] = 883;
			fWEI[1] = 275 * 3;
			fWEI[2] = 220 * 3;
			fWEI[3] = 83 * 5;
			fWEI[4] = 27 * 5;
			fWEI[5] = -39 * 3;
			fWEI[6] = -20 * 13;
			fWEI[7] = -15 * 13;
			fWEI[8] = 15 * 13;
		} else if (nSmNo == 19) {
			iWei1 = 7429;
			fWEI[0] = 1393;
			fWEI[1] = 55 * 24;
			fWEI[2] = 10 * 111;
			fWEI[3] = 790;
			fWEI[4] = 81 * 5;
			fWEI[5] = 18;
			fWEI[6] = -29 * 10;
			fWEI[7] = -14 * 30;
			fWEI[8] = -15 * 17;
			fWEI[9] = 20 * 17;
		} else if (nSmNo == 21) {
			iWei1 = 260015;
			fWEI[0] = 44003;
			fWEI[1] = 2106 * 20;
			fWEI[2] = 12220 * 3;
			fWEI[3] = 5638 * 5;
			fWEI[4] = 3531 * 5;
			fWEI[5] = 6378;
			fWEI[6] = -394 * 10;
			fWEI[7] = -561 * 20;
			fWEI[8] = -13005;
			fWEI[9] = -3230 * 2;
			fWEI[10] = 969 * 12;
		} else if (nSmNo == 23) {
			iWei1 = 6555;
			fWEI[0] = 1011;
			fWEI[1] = 325 * 3;
			fWEI[2] = 290 * 3;
			fWEI[3] = 141 * 5;
			fWEI[4] = 99 * 5;
			fWEI[5] = 29 * 9;
			fWEI[6] = 30 * 1;
			fWEI[7] = -165;
			fWEI[8] = -95 * 3;
			fWEI[9] = -19 * 15;
			fWEI[10] = -38 * 3;
			fWEI[11] = 19 * 15;
		} else if (nSmNo == 25) {
			iWei1 = 30015;
			fWEI[0] = 4253;
			fWEI[1] = 165 * 25;
			fWEI[2] = 750 * 5;
			fWEI[3] = 631 * 5;
			fWEI[4] = 159 * 15;
			fWEI[5] = 167 * 9;
			fWEI[6] = 590;
			fWEI[7] = -17 * 15;
			fWEI[8] = -305 * 3;
			fWEI[9] = -251 * 5;
			fWEI[10] = -374 * 3;
			fWEI[11] = -69 * 5;
			fWEI[12] = 1265;
		} else {
			iWei1 = 0;
		}

		return (iWei1);
	}

	/**
	 * The weights run from -half to +half and the divisor is the sum of their squares, giving a
	 * least-squares slope per sample. For nSmNo 5 the weights are -2 to 2 and the divisor is
	 * 4+1+0+1+4, which is 10.
	 */
	int DoSavitzkyGolayDiff(int nc, float pstBuf[], float dstBuf[], int nSmNo) {
		int i, j;
		int iWei1;
		int nCmp, nPoint;
		float sWei, sTmp;
		if (nSmNo == 0) {
			for (i = 0; i < nc; i++) {
				dstBuf[i] = pstBuf[i];
			}
			return (nc);
		}

		if (nSmNo % 2 == 0)
			nSmNo = nSmNo + 1; // 偶数の場合にあと
		if (25 < nSmNo)
			nSmNo = 25;
		if (nSmNo < 5)
			nSmNo = 5;
		nPoint = nSmNo;
		nCmp = nSmNo + 1;
		nCmp = nCmp / 2;
		nCmp = nCmp - 1;
		nCmp = nCmp + 1;
		for (i =0; i < nPoint; i++) {
			m_IWEIGHT[i] = -nCmp + 1;
			m_IWEIGHT[i] += i;
		}

		iWei1 = 0;
		if (nSmNo == 5)
			iWei1 = 10;
		else if (nSmNo == 7)
			iWei1 = 28;
		else if (nSmNo == 9)
			iWei1 = 60;
		else if (nSmNo == 11)
			iWei1 = 110;
		else if (nSmNo == 13)
			iWei1 = 182;
		else if (nSmNo == 15)
			iWei1 = 280;
		else if (nSmNo == 17)
			iWei1 = 408;
		else if (nSmNo == 19)
			iWei1 = 570;
		else if (nSmNo == 21)
			iWei1 = 770;
		else if (nSmNo == 23)
			iWei1 = 1012;
		else if (nSmNo == 25)
			iWei1 = 1300;

		int np = 0;
		int nk = nCmp - 1;
		// Each output is centred at i, with the window running from i-half to i+half, which gives
		// nc-2*half outputs.
		for (i = nk; i <= nc - nCmp; i++) {
			sTmp = 0.0f;
			for (j = 0; j < nPoint; j++) {
				sWei = m_IWEIGHT[j];
				int i1 = i - nCmp + 1 + j;
				sTmp += sWei * pstBuf[i1];
			}
			sTmp /= (float) iWei1;
			dstBuf[np] = sTmp;
			np++;
		}
		return (np);
	}

}
