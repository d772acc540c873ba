package jp.gr.java_conf.ensoftware.smp;

class CFFTWaveView {

	public int	m_nTabIndex;

	int			m_nNoOfAllocRawData;
	int			m_nNoOfAllocCalcData;
	int			m_nNoOfData;
	int			m_nNoOfFileData;
	int			m_nCount;
	int			m_nLastPos;
	int			m_nOffset1;
	int			m_nOffset2;
	int			m_nOffset3;
	int			m_nOffset4;
	int			m_nLastPos0;
	int			m_nLastPos1;
	int			m_nLastPos2;
	int			m_nLastPos4;
	int			m_nPsychoWave;

	int			m_nAllCount;
	int			m_nMethod;
	int			m_nDiffMethod;
	int			m_nLastPosMine;
	int			m_nCalcCh;
	int			m_nMeasMode;
	int			m_nSamplingRate;
	boolean		m_bSignalFlg;
	boolean		m_bSmoothingFlg1;
	boolean		m_bSmoothingFlg2;
	boolean		m_bSmoothingFlg3;
	boolean		m_bSmoothingFlg4;
	int			m_nSmoothingPoint;
	int[]		m_nLastCalcPos;
	boolean		m_bSaveInFlg;
	boolean		m_bLumberFlg;

	float[][]		m_fRawData2;
	float[][]		m_fRawIntegral;
	float[][]		m_fRawData;
	float[][]		m_fDiffData1;
	float[][]		m_fDiffData2;
	float[][]		m_fDiffData3;
	float[][]		m_fIntegralBuf;
	public IIRFilterObj[]	m_EnvFilter;
	public IntegralObj[]	m_IntegralObj;

	float[]		m_fDataTime;
	float[]		m_fPaketBuf;
	float[]		m_fPaketBuf2;
	float[]		m_fPaketBuf3;
	float[]		m_fPaketBuf4;
	float[]		m_fPaketMine;
	float[]		m_fMineRawData;
	long		m_nPrevDataTime;
	boolean				m_bPhaseInvFlg;
	boolean				m_bPhaseInvFlg2;
	boolean				m_bFIRCorrectFlg;
	float[][]	m_fEnvBuf;
	float[][]	m_fPaketRaw;
	float[][]	m_fWork;
	float[]		m_fOffset;
	float[]		m_fOffsetSum;
	long				m_lMeasStartTime;
	FIRObj[]			m_FIRObj;
	DifferentialObj[][]	m_DiffObj;

	public MineObj	m_MineObj;
	PsychoObj	m_PsychoObj;

	MainActivity	m_ma;
	boolean			m_bEnvelopFlg;
	boolean         m_bMineRawFlg;

	/**
	 * Appends one packet of nNo samples per channel to the view buffers. Each channel is phase
	 * inverted and FIR corrected, then run through the smoothing, differential, integral and
	 * envelope stages. The psycho buffer is fed along the way.
	 */
	public void SetDataView(int nNo, int[] nData1, int[] nData2, boolean bFileFlg, float fOffset1, float fOffset2) {
		if(m_nMeasMode == 4) return;
		if(m_bSaveInFlg) return;
		// A packet that would overrun the raw buffers is dropped whole; nothing is written in
		// part.
		if(m_nNoOfAllocRawData < m_nLastPos + nNo) return;
		if(m_nNoOfAllocCalcData < m_nNoOfData + 10) return;

		// The count is raised only while the signal and pulse checks run. If the packet is dropped
		// for lack of signal, the increase is kept.
		m_nAllCount += nNo;
		if(!bFileFlg) CheckSignal(nNo, nData1, nData2);
		CheckPulse(bFileFlg);
		if(!m_bSignalFlg && m_ma.m_nComKind < 4) return;
		m_nAllCount -= nNo;

		// Defaults to 200 so the time division below never divides by zero.
		if(m_nSamplingRate == 0) m_nSamplingRate = 200;
		// Milliseconds since start. For example, 1000 stored plus 10 new samples at 200 Hz gives
		// 1010 * 1000 / 200 = 5050 ms.
		long lDataTime = (m_nLastPos + nNo) * 1000 / m_nSamplingRate + m_lMeasStartTime;
		// measurement on tab 1 is limited to one hour
		if(m_nTabIndex == 1 && 3600000L < lDataTime - m_lMeasStartTime) {
			// The stop and message happen only while tab 1 is running. Later packets are still
			// dropped.
			if(m_ma.m_bStartFlg1) {
				Tab1MeasStop();
				m_ma.MessageBox(m_ma.getString(R.string.Cannot_Meas_One_Hour));
			}
			return;
		}

		// full scale of the input data, used for phase inversion
		int nMaxValue = 4096;
		if(m_ma.m_nBLEDataBit == 10 && m_ma.m_nComKind == 1)
			nMaxValue = 1024;
		else if(m_ma.m_nComKind == 4)
			nMaxValue = 65536;

		CheckOverRangeError(0, nNo, nData1);
		for(int i=0; i<nNo; i++) m_fPaketRaw[0][i] = nData1[i];
		if(m_bPhaseInvFlg) {
			// Inversion mirrors within full scale, so 1000 becomes 4096 - 1000 = 3096 at 12 bits.
			for(int i=0; i<nNo; i++) m_fPaketBuf[i] = nMaxValue - nData1[i];
		}
		else {
			for(int i=0; i<nNo; i++) m_fPaketBuf[i] = nData1[i];
		}
		if(m_bFIRCorrectFlg && m_ma.m_nComKind != 4 && m_ma.m_nComKind != 5) {
			for(int i=0; i<nNo; i++)
				m_fPaketBuf[i] = m_FIRObj[0].CalcFIR(m_fPaketBuf[i] - 2048.0F) + 2048.0F;
		}
		// Copy taken before the differential stages overwrite m_fPaketBuf in place. The integral
		// reads this copy.
		for(int i=0; i<nNo; i++) m_fPaketBuf2[i] = m_fPaketBuf[i];

		// Only link kinds 2 and 3 carry a second channel.
		if(1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) {
			CheckOverRangeError(1, nNo, nData2);
			for(int i=0; i<nNo; i++) m_fPaketRaw[1][i] = nData2[i];
			if(m_bPhaseInvFlg2) {
				for(int i=0; i<nNo; i++) m_fPaketBuf3[i] = nMaxValue - nData2[i];
			}
			else {
				for(int i=0; i<nNo; i++) m_fPaketBuf3[i] = nData2[i];
			}
			if(m_bFIRCorrectFlg) {
				for(int i=0; i<nNo; i++)
					m_fPaketBuf3[i] = m_FIRObj[1].CalcFIR(m_fPaketBuf3[i] - 2048.0F) + 2048.0F;
			}
			for(int i=0; i<nNo; i++) m_fPaketBuf4[i] = m_fPaketBuf3[i];
		}

		int nSmooth1, nSmooth2, nSmooth3, nSmooth4;
		if(m_bSmoothingFlg1) nSmooth1 = m_nSmoothingPoint;
		else nSmooth1 = 0;
		if(m_bSmoothingFlg2) nSmooth2 = m_nSmoothingPoint;
		else nSmooth2 = 0;
		if(m_bSmoothingFlg3) nSmooth3 = m_nSmoothingPoint;
		else nSmooth3 = 0;
		nSmooth4 = m_bSmoothingFlg4 ? m_nSmoothingPoint : 0;

		if(m_bMineRawFlg) {
			// Mine mode fixes the rate at 400 for this and all later packets.
			m_nSamplingRate = 400;
			int nNoMine = m_MineObj.SetData(nNo, m_fPaketBuf, m_fPaketMine, nSmooth4, m_nMethod, 400);
			// MineObj may take samples without giving any back. The packet then stops here with no
			// position advanced.
			if(nNoMine == 0) return;
			if(bFileFlg) {
				for(int i=0; i<nNoMine; i++)
					m_fDataTime[m_nLastPosMine + i] = (float)(m_nLastPosMine + i) / m_nSamplingRate;
			}
			for(int i=0; i<nNoMine; i++) m_fMineRawData[m_nLastPosMine + i] = m_fPaketMine[i];
			m_nLastPosMine += nNoMine;
			// From here nNo is the count MineObj returned, not the packet size.
			nNo = m_MineObj.SetData2(nNoMine, m_fPaketMine, m_fPaketBuf, m_nDiffMethod, m_nSamplingRate);
			if(nNo == 0) return;
			for(int i=0; i<nNo; i++) {
				m_fPaketRaw[0][i] = m_fPaketBuf[i];
				m_fPaketBuf2[i] = m_fPaketBuf[i];
			}
		}
		else {
			// Outside mine mode nData2 must hold nNo values even for a single channel.
			for(int i=0; i<nNo; i++) m_fPaketMine[i] = nData2[i];
		}

		if(m_ma.m_nComKind == 1 && m_ma.m_nBLEDataBit == 12 && nNo == 12) {
			m_nOffset1 = 24;
			m_nOffset2 = 48;
			m_nOffset3 = 72;
			m_nOffset4 = 96;
		}
		else {
			// the offsets grow with the first packets only
			if(m_nCount <= 3) {
				if(m_nCount <= 2) {
					if(m_nCount <= 1) {
						if(m_nCount == 0) m_nOffset1 += nNo;
						m_nOffset2 += nNo;
					}
					m_nOffset3 += nNo;
				}
				m_nOffset4 += nNo;
			}
		}

		// Smooths in place and may return fewer samples than given. The returned count drives the
		// position.
		int nNoRaw = m_DiffObj[0][0].SetDataRealTime(nNo, m_fPaketBuf, m_fPaketBuf, nSmooth1, 0, m_nMethod, m_nDiffMethod, m_nSamplingRate);
		// In envelope mode with two channels, this block is skipped and the envelope stage fills
		// m_fRawData instead. The position still advances.
		if(!m_bEnvelopFlg || m_ma.m_nComKind < 2 || 3 < m_ma.m_nComKind
				|| m_nMeasMode == 1 || m_nMeasMode == 2) {
			for(int i=0; i<nNoRaw; i++) {
				m_fRawData[0][m_nLastPos + i + m_nOffset1] = m_fPaketBuf[i];
				m_fOffsetSum[0] += m_fPaketBuf[i];
			}
		}
		if(1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) {
			nNoRaw = m_DiffObj[1][0].SetDataRealTime(nNo, m_fPaketBuf3, m_fPaketBuf3, nSmooth1, 0, m_nMethod, m_nDiffMethod,
					m_nSamplingRate);
			if(!m_bEnvelopFlg || m_nMeasMode == 1 || m_nMeasMode == 2) {
				for(int i=0; i<nNoRaw; i++) {
					m_fRawData[1][m_nLastPos + i + m_nOffset1] = m_fPaketBuf3[i];
					m_fOffsetSum[1] += m_fPaketBuf3[i];
				}
			}
		}
		// With two channels this is the second channel's count, so both channels must return the
		// same count.
		m_nLastPos += nNoRaw;
		m_nPrevDataTime = lDataTime;
		m_nCount++;

		// The psycho buffer takes the stage chosen by m_nPsychoWave from channel m_nCalcCh. 0 is
		// raw, 1 the first differential, 2 the second, 3 the integral and 4 the mine data. In file
		// playback it is fed only within NO_OF_DATA + 200 samples of the file end.
		if(m_bMineRawFlg) {
			if(m_ma.m_View.m_nMeasMode != 1 && m_ma.m_View.m_nMeasMode != 2 && (m_nPsychoWave != 4
					|| m_ma.m_View.m_nMeasMode != 3
					&& (!bFileFlg || m_nNoOfFileData >= m_nLastPos + m_PsychoObj.NO_OF_DATA + 200))) {
				if(m_nPsychoWave == 0 && (m_ma.m_View.m_nMeasMode == 3
						|| bFileFlg && m_nNoOfFileData < m_nLastPos + m_PsychoObj.NO_OF_DATA + 200)) {
					m_PsychoObj.m_DspData.AddBuffer(nNoRaw, m_fPaketBuf);
				}
			}
			else {
				m_PsychoObj.m_DspData.AddBuffer(nNo, m_fPaketMine);
			}
		}
		else if(m_ma.m_View.m_nMeasMode != 1 && m_ma.m_View.m_nMeasMode != 2 && (m_nPsychoWave != 0
				|| m_ma.m_View.m_nMeasMode != 3
				&& (!bFileFlg || m_nNoOfFileData >= m_nLastPos + m_PsychoObj.NO_OF_DATA + 200))) {
			if(m_nPsychoWave == 4 && bFileFlg && m_nNoOfFileData < m_nLastPos + m_PsychoObj.NO_OF_DATA + 200) {
				m_PsychoObj.m_DspData.AddBuffer(nNo, m_fPaketMine);
			}
		}
		else if(m_nCalcCh == 0) {
			m_PsychoObj.m_DspData.AddBuffer(nNoRaw, m_fPaketBuf);
		}
		else {
			m_PsychoObj.m_DspData.AddBuffer(nNoRaw, m_fPaketBuf3);
		}

		// the mean value is used as offset unless one is given
		if(0.0F < m_fOffsetSum[0] && m_nLastPos > 0 && fOffset1 == 2048.0F && fOffset2 == 2048.0F) {
			m_fOffset[0] = m_fOffsetSum[0] / m_nLastPos;
			if(1 < m_ma.m_nComKind && m_ma.m_nComKind < 4)
				m_fOffset[1] = m_fOffsetSum[1] / m_nLastPos;
		}
		else {
			m_fOffset[0] = fOffset1;
			m_fOffset[1] = fOffset2;
		}

		// first differential
		int nNoDiff1 = m_DiffObj[0][1]
				.SetDataRealTime(nNoRaw, m_fPaketBuf, m_fWork[0], nSmooth2, 1, m_nMethod, m_nDiffMethod,
				m_nSamplingRate);
		for(int i=0; i<nNoDiff1; i++)
			m_fDiffData1[0][m_nLastPos0 + i + m_nOffset2] = m_fWork[0][i];
		if(1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) {
			int nNoDiff1Ch2 = m_DiffObj[1][1]
					.SetDataRealTime(nNoRaw, m_fPaketBuf3, m_fWork[1], nSmooth2, 1, m_nMethod, m_nDiffMethod,
					m_nSamplingRate);
			for(int i=0; i<nNoDiff1Ch2; i++)
				m_fDiffData1[1][m_nLastPos0 + i + m_nOffset2] = m_fWork[1][i];
		}
		if(m_nPsychoWave == 1 && (m_ma.m_View.m_nMeasMode == 3 || m_ma.m_View.m_nMeasMode == 4
				|| bFileFlg && m_nNoOfFileData < m_nLastPos + m_PsychoObj.NO_OF_DATA + 200)) {
			if(m_nCalcCh == 0)
				m_PsychoObj.m_DspData.AddBuffer(nNoDiff1, m_fWork[0]);
			else
				m_PsychoObj.m_DspData.AddBuffer(nNoDiff1, m_fWork[1]);
		}
		m_nLastPos0 += nNoDiff1;

		// second differential
		int nNoDiff2 = m_DiffObj[0][2].SetDataRealTime(nNoDiff1, m_fWork[0], m_fWork[0], nSmooth3, 1, m_nMethod, m_nDiffMethod, m_nSamplingRate);
		for(int i=0; i<nNoDiff2; i++)
			m_fDiffData2[0][m_nLastPos1 + i + m_nOffset3] = m_fWork[0][i];
		if(1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) {
			int nNoDiff2Ch2 = m_DiffObj[1][2].SetDataRealTime(nNoDiff1, m_fWork[1], m_fWork[1], nSmooth3, 1, m_nMethod, m_nDiffMethod,
					m_nSamplingRate);
			for(int i=0; i<nNoDiff2Ch2; i++)
				m_fDiffData2[1][m_nLastPos1 + i + m_nOffset3] = m_fWork[1][i];
		}
		if(m_nPsychoWave == 2 && (m_ma.m_View.m_nMeasMode == 3 || m_ma.m_View.m_nMeasMode == 4
				|| bFileFlg && m_nNoOfFileData < m_nLastPos + m_PsychoObj.NO_OF_DATA + 200)) {
			if(m_nCalcCh == 0)
				m_PsychoObj.m_DspData.AddBuffer(nNoDiff2, m_fWork[0]);
			else
				m_PsychoObj.m_DspData.AddBuffer(nNoDiff2, m_fWork[1]);
		}
		m_nLastPos1 += nNoDiff2;

		// third differential
		int nNoDiff3 = m_DiffObj[0][3].SetDataRealTime(nNoDiff2, m_fWork[0], m_fWork[0], nSmooth3, 1, m_nMethod, m_nDiffMethod,
				m_nSamplingRate);
		for(int i=0; i<nNoDiff3; i++)
			m_fDiffData3[0][m_nLastPos4 + i + m_nOffset4] = m_fWork[0][i];
		if(1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) {
			int nNoDiff3Ch2 = m_DiffObj[1][3].SetDataRealTime(nNoDiff2, m_fWork[1], m_fWork[1], nSmooth3, 1, m_nMethod, m_nDiffMethod,
					m_nSamplingRate);
			for(int i=0; i<nNoDiff3Ch2; i++)
				m_fDiffData3[1][m_nLastPos4 + i + m_nOffset4] = m_fWork[1][i];
		}
		m_nLastPos4 += nNoDiff3;

		// integral
		m_IntegralObj[0].AddIntegral(nNo, m_fPaketBuf2, m_fIntegralBuf[0], false, m_fOffset[0]);
		// File playback keeps its stored times. Live data gets the time from the running count,
		// for example 400 / 200 Hz = 2.0 s.
		if(bFileFlg) {
			for(int i=0; i<nNo; i++)
				m_fRawIntegral[0][m_nLastPos2 + i] = m_fIntegralBuf[0][i];
			if(m_ma.m_nComKind == 4) {
				for(int i=0; i<nNo; i++)
					m_fRawData2[0][m_nLastPos2 + i] = m_fPaketRaw[0][i];
			}
		}
		else {
			for(int i=0; i<nNo; i++) {
				m_fRawData2[0][m_nLastPos2 + i] = m_fPaketRaw[0][i];
				m_fRawIntegral[0][m_nLastPos2 + i] = m_fIntegralBuf[0][i];
				m_fDataTime[m_nLastPos2 + i] = (float)m_nAllCount / m_nSamplingRate;
				m_nAllCount++;
			}
		}
		if(1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) {
			m_IntegralObj[1].AddIntegral(nNo, m_fPaketBuf4, m_fIntegralBuf[1], false, m_fOffset[1]);
			if(bFileFlg) {
				for(int i=0; i<nNo; i++)
					m_fRawIntegral[1][m_nLastPos2 + i] = m_fIntegralBuf[1][i];
			}
			else {
				for(int i=0; i<nNo; i++) {
					m_fRawData2[1][m_nLastPos2 + i] = m_fPaketRaw[1][i];
					m_fRawIntegral[1][m_nLastPos2 + i] = m_fIntegralBuf[1][i];
				}
			}
		}
		if(m_nPsychoWave == 3 && (m_ma.m_View.m_nMeasMode == 3 || m_ma.m_View.m_nMeasMode == 4
				|| bFileFlg && m_nNoOfFileData < m_nLastPos + m_PsychoObj.NO_OF_DATA + 200)) {
			if(m_nCalcCh == 0)
				m_PsychoObj.m_DspData.AddBuffer(nNo, m_fIntegralBuf[0]);
			else
				m_PsychoObj.m_DspData.AddBuffer(nNo, m_fIntegralBuf[1]);
		}

		// envelope
		if(m_bEnvelopFlg && 1 < m_ma.m_nComKind && m_ma.m_nComKind < 4) {
			// Channel 1 is offset corrected, rectified, corrected again and filtered, then scaled
			// by 5. Channel 2 is filtered without rectifying.
			if(2 < m_nMeasMode || m_nMeasMode == 0) {
				OffsetCorrectReal(0, nNo, m_fPaketBuf2);
				for(int i=0; i<nNo; i++) m_fPaketBuf2[i] = Math.abs(m_fPaketBuf2[i]);
				OffsetCorrectReal(1, nNo, m_fPaketBuf2);
				m_EnvFilter[0].CutSignalArray(nNo, m_fPaketBuf2, m_fEnvBuf[0]);
				OffsetCorrectReal(2, nNo, m_fPaketBuf4);
				m_EnvFilter[1].CutSignalArray(nNo, m_fPaketBuf4, m_fEnvBuf[1]);
				for(int i=0; i<nNo; i++) {
					m_fRawData[0][m_nLastPos2 + i] = m_fEnvBuf[0][i] * 5.0F;
					m_fRawData[1][m_nLastPos2 + i] = m_fEnvBuf[1][i] * 1.0F;
				}
				m_fOffset[1] = 0.0F;
				m_fOffset[0] = 0.0F;
			}
		}
		m_nLastPos2 += nNo;
		// While this flag is set the calculation position is left alone.
		if(m_ma.m_bStartFlgP) return;

		// keep the calculation position within the last seconds of data
		int nNoOfCh = 1 < m_ma.m_nComKind && m_ma.m_nComKind < 4 ? 2 : 1;
		for(int nCh=0; nCh<nNoOfCh; nCh++) {
			int nSec;
			if(nCh == 1 && m_bLumberFlg)
				nSec = 15;
			else
				nSec = 5;
			if(m_nLastCalcPos[nCh] < m_nLastPos1 - m_nSamplingRate * nSec) {
				m_nLastCalcPos[nCh] = m_nLastPos1 - m_nSamplingRate * nSec;
				if(m_nLastCalcPos[nCh] < 0) m_nLastCalcPos[nCh] = 0;
			}
			if(m_nLastPos1 < m_nLastCalcPos[nCh]) m_nLastCalcPos[nCh] = m_nLastPos1;
		}
	}

}
