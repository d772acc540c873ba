package jp.gr.java_conf.ensoftware.smp;

import android.app.ProgressDialog;
import android.util.Log;

/**
 * Measurement state for one wave view: raw and integrated signals per channel, their derivative,
 * the per-beat results with running averages, alarm limits and save and upload settings.
 */
class CFFTWaveView
{
    MainActivity	m_ma;
	String	m_ImgFileName1, m_ImgFileName2, m_ImgFileName3, m_ImgFileName4, m_CalcFileName, m_RawFileName;
    String	[]	m_UploadFile;
	String	[]	m_BreathRateFileName;
    int		m_nNoOfUploadFile;

    boolean	m_bAlertOffFlg;

	float	[][]	m_fRawData, m_fRawIntegral;
	float	[]	m_fPulseRate, m_fPulseRateAve, m_fB_A, m_fB_A_Ave, m_fC_A, m_fC_A_Ave, m_fD_A, m_fD_A_Ave, m_fE_A, m_fE_A_Ave, m_fAI, m_fAI_Ave, m_fAge, m_fAge_Ave, m_fBreathBPM, m_fBreathBPMAve, m_fNormalBPM;
    float   m_fPulseRateVal, m_fPulseRateAve2, m_fAI_Val, m_fAI_Ave2, m_fB_A_Val, m_fB_A_Ave2, m_fC_A_Val, m_fC_A_Ave2, m_fD_A_Val, m_fD_A_Ave2, m_fE_A_Val, m_fE_A_Ave2, m_fV_Age, m_fV_Age_Ave2, m_fBreathBPMValue, m_fBreathBPMAveValue;
	float	[][]	m_fDiffData1;
	int		m_nSamplingRate, m_nAPos, m_nAPos2, m_nBPos, m_nCPos, m_nDPos, m_nEPos, m_nLastPos2;
	int		m_nAverageTime, m_nSNRCheckTimes, m_nPWVCh, m_nCalcCh;
	float       m_fAVal, m_fBVal, m_fCVal, m_fDVal, m_fEVal;
    float         m_fBPos, m_fCPos, m_fDPos, m_fEPos, m_fFPos;
	int		m_nNoOfData;
	public int		m_nTabIndex;
    int		m_nCalcGraphAveFlg, m_nPulseMethod;
    boolean	m_bLumberFlg, m_bShouldSaveFlg, m_bSaveInFlg, m_bDataSaveFlg;
    boolean	m_bSaveCancelFlg, m_bFTPRawNotUploadFlg, m_bFTPProfileFlg, m_bInitDataFlg, m_bReadCSVFlg;
    boolean   m_bNotchFlg, m_bStopAlertFlg, m_bRawSaveFlg, m_bCompare3_5Flg;

    ProgressDialog  m_ProgressDlg;
    long	m_lLastAlertTime;

	float	m_fCalcUpperLevel[], m_fCalcLowerLevel[], m_fCheckPulse[][];
	boolean	m_bOverFlg, m_bGraphCheck[];
	String	m_AlarmString;
	int		m_nDataKind, m_nMeasMode, m_nNoOfCalc[];



public float CalcEnvelop(int  nStartPos, float [] fValue){
	int		i, nMinPos1, nMinPos2, nPitch, nPos, nMargin;
	float	fMin, fMax, fAmp, fStrokeVolume, fStrokeVolumeAve;
	
	// Zeroed first, so the early returns report no stroke volume.
	fValue[0] = fValue[1] = 0;
	nPitch = m_nSamplingRate;
	// Samples per beat. For example, 200 Hz at 75 bpm gives 160. At 10 bpm or less it falls back
	// to one second.
	if(10 < m_fPulseRateAve2) nPitch = (int)(m_nSamplingRate * 60 / m_fPulseRateAve2);
	nPos = SearchNearPeak(nStartPos, nPitch, m_fRawIntegral[m_nCalcCh], m_nLastPos2);
	nMinPos1 = SearchValley(nPos - nPitch, nPos, m_fRawIntegral[m_nCalcCh], m_nLastPos2);
	nMinPos2 = SearchValley(nPos, nPos + nPitch, m_fRawIntegral[m_nCalcCh], m_nLastPos2);
	// the last tenth of the beat is left out of the amplitude search
	nMargin = (nMinPos2 - nMinPos1) / 10;
	if(nMinPos1 == nMinPos2) return(0);
	if(nMinPos2 == -1) return(0);
	fMax = fMin = m_fRawIntegral[m_nCalcCh][nMinPos1];
	for(i = nMinPos1 + 1;i < nMinPos2 - nMargin;++ i){
		if(m_fRawIntegral[m_nCalcCh][i] < fMin) fMin = m_fRawIntegral[m_nCalcCh][i];
		if(fMax < m_fRawIntegral[m_nCalcCh][i]) fMax = m_fRawIntegral[m_nCalcCh][i];
	}
	fAmp = fMax - fMin;
	fStrokeVolume = CalcStrokeVolume(nMinPos1, nMinPos2, m_fRawIntegral[m_nCalcCh], m_nLastPos2);
    // fValue[0] is stroke volume per sample-rate unit, with 200 used when the rate is not
    // positive. fValue[1] scales that by the average pulse rate.
    if(0 < m_nSamplingRate) fStrokeVolumeAve = fStrokeVolume / m_nSamplingRate;
    else fStrokeVolumeAve = fStrokeVolume / 200;
    fStrokeVolume = fStrokeVolumeAve * m_fPulseRateAve2;

	fValue[0] = fStrokeVolumeAve;
	fValue[1] = fStrokeVolume;
    return(fAmp);
}

/**
 * Returns the first index of the minimum in [nStartPos, nEndPos). The range is clamped to 0 and to
 * nEndPos2-1. If the range is empty, nStartPos is returned.
 */
private int SearchValley(int	nStartPos, int	nEndPos, float [] fValue, int	nEndPos2){
	int		i, nPos;
	float	fMin;
	
	if(0 > nStartPos) nStartPos = 0;
	if(nEndPos2 <= nEndPos) nEndPos = nEndPos2 - 1;
	fMin = fValue[nStartPos];
	nPos = nStartPos;
	for(i = nStartPos;i < nEndPos;++ i){
		if(fValue[i] < fMin){
			fMin = fValue[i];
			nPos = i;
		}
	}
	return(nPos);
}

private float CalcStrokeVolume(int	nStartPos, int	nEndPos, float [] fValue, int	nEndPos2){
	int	i;
	float	fA, fB, fVal, fTotal;
	
	if(nStartPos == nEndPos) return(0);
	if(nEndPos2 <= nEndPos) nEndPos = nEndPos2 - 1;
	if(nEndPos < nStartPos) return(0);
	// Straight baseline through both valley points. For example, values 2 at index 10 and 4 at
	// index 20 give a slope of 0.2 per sample. Only the signal above this line is summed.
	fA = (fValue[nStartPos] - fValue[nEndPos]) / (nStartPos - nEndPos);
	fB = fValue[nStartPos] - fA * nStartPos;
	fTotal = 0;
	for(i = nStartPos;i <= nEndPos;++ i){
		fVal = fValue[i] - (fA * i + fB);
		if(fVal < 0) fVal = 0;
		fTotal = fTotal + fVal;
	}
	return(fTotal);
}

/**
 * The two end positions may come in either order. Equal positions give 0.
 */
public float CalcBreathEnvelop(int	nStartPos, int	nEndPos){
	float	fMin, fMax;
	int		i, nTemp;

    if(nStartPos == nEndPos) return(0);
    if(nEndPos < nStartPos){
        nTemp = nStartPos;
        nStartPos = nEndPos;
        nEndPos = nTemp;
    }
	fMin = fMax = m_fRawData[0][nStartPos];
	for(i = nStartPos + 1;i <= nEndPos;++ i){
		if(fMax < m_fRawData[0][i]) fMax = m_fRawData[0][i];
	}
	return((fMax - fMin) / 10);
}

/**
 * Accepts or rejects a new pulse rate for a channel against the last accepted one, within ±30%.
 * For example, with an accepted rate of 70 the allowed change is 21. The three-slot history shifts
 * before the test, so rejected rates also enter it.
 */
public boolean CheckPulseRate(int	nCh, float	fPulseRate){
	int		i;
	float	fDiff1, fDiff2, fRange;

//NotchTest
	if((1 < m_ma.m_nComKind) && (m_ma.m_nComKind < 4)){
		if(m_bNotchFlg && (nCh == 0) && (m_nPulseMethod != 2)) return(true);
	}
	if((m_nTabIndex == 1) && m_ma.m_bLicenseFlg){
		if((m_ma.m_nComKind < 2) || (3 < m_ma.m_nComKind) || (nCh == m_nPWVCh)) return(true);
	}
	for(i = 0;i < 2;++ i){
		m_fCheckPulse[nCh][i] = m_fCheckPulse[nCh][i + 1];
	}
	m_fCheckPulse[nCh][2] = fPulseRate;
	// change against the rate two calculations ago
	fDiff1 = Math.abs(m_fCheckPulse[nCh][2] - m_fCheckPulse[nCh][0]);
	// change against the previous rate
	fDiff2 = Math.abs(m_fCheckPulse[nCh][2] - m_fCheckPulse[nCh][1]);
	++ m_nNoOfCalc[nCh];
	if(m_fNormalBPM[nCh] != 0) fRange = m_fNormalBPM[nCh] * 0.3f;
	else fRange = fPulseRate * 0.3f;
	// Only the first calculation is taken as is.
	if(m_nNoOfCalc[nCh] < 2){
		m_fNormalBPM[nCh] = fPulseRate;
	}
	else if((fDiff1 < fRange) && (fDiff2 < fRange)){
		m_fNormalBPM[nCh] = fPulseRate;
	}
	else{
		if(m_fNormalBPM[nCh] != 0){
			if(Math.abs(m_fNormalBPM[nCh] - fPulseRate) < fRange) return(true);
			Log.e("CheckPulseRate", "Pulse has changed more than 30bpm.");
		}
		return(false);
	}
	return(true);
}

public void CheckThreshold(){
	boolean	bStopFlg;
	long	lNowTime;
	int		i, nIndex, nComKind;
	float	fData, fBorderValue;

	if(m_nMeasMode != 3) return;
	if(m_nTabIndex != 5) return;
	if(m_nNoOfData < 5) return;
	lNowTime = System.currentTimeMillis();
	if((m_bLumberFlg == true) && (1 < m_ma.m_nComKind) && (m_ma.m_nComKind < 4)) nComKind = 1;
	else nComKind = 0;
	// Index 5 of m_bGraphCheck is skipped, so items 5 to 7 map to 6 to 8. In the lumber mode
	// (nComKind 1) only the pulse rate (0) and the breath rate (7) are checked. Otherwise breath
	// is never checked.
	for(i = 0,bStopFlg = false;i < 8;++ i){
		if(4 < i) nIndex = i + 1;
		else nIndex = i;
		if(((nComKind == 0) && (m_bGraphCheck[nIndex] == false)) || ((nComKind == 1) && (i != 0) && (i != 7)) || ((nComKind == 0) && (i == 7))) continue;
		fData = fBorderValue = 0;
		if(m_nCalcGraphAveFlg == 0){	// latest values
			if(i == 0){
				fData = m_fPulseRateVal;
				fBorderValue = m_fPulseRate[m_nNoOfData - 1];
			}
			else if(i == 1){
				fData = m_fB_A_Val;
				fBorderValue = m_fB_A[m_nNoOfData - 1];
			}
			else if(i == 2){
				fData = m_fC_A_Val;
				fBorderValue = m_fC_A[m_nNoOfData - 1];
			}
			else if(i == 3){
				fData = m_fD_A_Val;
				fBorderValue = m_fD_A[m_nNoOfData - 1];
			}
			else if(i == 4){
				fData = m_fE_A_Val;
				fBorderValue = m_fE_A[m_nNoOfData - 1];
			}
			else if(i == 5){
				fData = m_fAI_Val;
				fBorderValue = m_fAI[m_nNoOfData - 1];
			}
			else if(i == 6){
				fData = m_fV_Age;
				fBorderValue = m_fAge[m_nNoOfData - 1];
			}
			else if(i == 7){
				fData = m_fBreathBPMValue;
				fBorderValue = m_fBreathBPM[m_nNoOfData - 1];
			}
		}
		else{	// averaged values
			if(i == 0){
				fData = m_fPulseRateAve2;
				fBorderValue = m_fPulseRateAve[m_nNoOfData - 1];
			}
			else if(i == 1){
				fData = m_fB_A_Ave2;
				fBorderValue = m_fB_A_Ave[m_nNoOfData - 1];
			}
			else if(i == 2){
				fData = m_fC_A_Ave2;
				fBorderValue = m_fC_A_Ave[m_nNoOfData - 1];
			}
			else if(i == 3){
				fData = m_fD_A_Ave2;
				fBorderValue = m_fD_A_Ave[m_nNoOfData - 1];
			}
			else if(i == 4){
				fData = m_fE_A_Ave2;
				fBorderValue = m_fE_A_Ave[m_nNoOfData - 1];
			}
			else if(i == 5){
				fData = m_fAI_Ave2;
				fBorderValue = m_fAI_Ave[m_nNoOfData - 1];
			}
			else if(i == 6){
				fData = m_fV_Age_Ave2;
				fBorderValue = m_fAge_Ave[m_nNoOfData - 1];
			}
			else if(i == 7){
				fData = m_fBreathBPMAveValue;
				fBorderValue = m_fBreathBPMAve[m_nNoOfData - 1];
			}
		}
		// Alarm when the value crosses a limit relative to the last stored value, or when it lies
		// outside the limits at all while alerts are not off. If several items alarm, the last
		// one's text is kept.
		if(((fData < m_fCalcLowerLevel[i]) && (m_fCalcLowerLevel[i] < fBorderValue))
				|| ((fBorderValue < m_fCalcUpperLevel[i]) && (m_fCalcUpperLevel[i] < fData))
				|| ((m_bAlertOffFlg != true) && ((fData < m_fCalcLowerLevel[i]) || (m_fCalcUpperLevel[i] < fData)))){
			m_bOverFlg = true;
			m_AlarmString = SetAlarmString(i, fData);
		}
		if((fData < m_fCalcLowerLevel[i]) || (m_fCalcUpperLevel[i] < fData)){
			m_lLastAlertTime = lNowTime;
			bStopFlg = true;
		}
	}
	// The alarm clears only when nothing is out of range, stop-alert is set, and more than 3 s
	// have passed since the last out-of-range value.
	if((bStopFlg == false) && m_bStopAlertFlg && (3000 < (lNowTime - m_lLastAlertTime))) m_bOverFlg = false;
}

private	String	SetAlarmString(int	nIndex, float	fData)
{
	int		nType;
	String	szString;
	
	if(m_fCalcUpperLevel[nIndex] < fData) nType = 1;
	else if(fData < m_fCalcLowerLevel[nIndex]) nType = -1;
	else nType = 0;
	if(nType == 0) szString = "";
	else if(nType == 1){
    	if(nIndex == 0) szString = m_ma.getString(R.string.CalcUpper0);
    	else if(nIndex == 1) szString = m_ma.getString(R.string.CalcUpper1);
    	else if(nIndex == 2) szString = m_ma.getString(R.string.CalcUpper2);
    	else if(nIndex == 3) szString = m_ma.getString(R.string.CalcUpper3);
    	else if(nIndex == 4) szString = m_ma.getString(R.string.CalcUpper4);
    	else if(nIndex == 5) szString = m_ma.getString(R.string.CalcUpper5);
    	else if(nIndex == 6) szString = m_ma.getString(R.string.CalcUpper6);
    	else szString = m_ma.getString(R.string.CalcUpper7);
	}
	else{
    	if(nIndex == 0) szString = m_ma.getString(R.string.CalcLower0);
    	else if(nIndex == 1) szString = m_ma.getString(R.string.CalcLower1);
    	else if(nIndex == 2) szString = m_ma.getString(R.string.CalcLower2);
    	else if(nIndex == 3) szString = m_ma.getString(R.string.CalcLower3);
    	else if(nIndex == 4) szString = m_ma.getString(R.string.CalcLower4);
    	else if(nIndex == 5) szString = m_ma.getString(R.string.CalcLower5);
    	else if(nIndex == 6) szString = m_ma.getString(R.string.CalcLower6);
    	else szString = m_ma.getString(R.string.CalcLower7);
	}
	return(szString);	
}

public float	CalcAve(int nFlg,  float fVal, float fNew){	
	int nDiv;

	// A zero average is taken as "no data yet" and restarts from fNew, so a true average of 0 also
	// restarts.
	if(fVal == 0) fVal = fNew;	
    else{
    	nDiv = m_nAverageTime;
    	if(m_nMeasMode == 2) nDiv = m_nSNRCheckTimes;
    	// While fewer samples exist than the window, average over the samples seen. For example,
    	// with nDiv 5, average 70 and new value 80, the result is (70·4+80)/5 = 72.
    	if(nFlg + 1 < nDiv) nDiv = nFlg + 1;
    	// Keeps the division away from zero.
    	if(nDiv == 0) ++ nDiv;
    	fVal = (fVal * (nDiv - 1) + fNew) / nDiv;
    }
	return(fVal);
}

public int	SearchRawPeakToDiffPeak(int	nPeak, int	nSamplingInterval)
{
	int		i, nFlg, nPos;
	float	fMax, fMax2;
	
	nFlg = 0;
	fMax = m_fDiffData1[m_nCalcCh][nPeak];
	nPos = i = nPeak;
	// Walks backwards from nPeak and keeps the latest-highest derivative value. It stops once it
	// is more than m_nSamplingRate / 20 samples past that maximum, which is 10 samples at 200 Hz.
	// If it reaches index 0, it returns nPeak itself.
	while(0 <= i){
		fMax2 = m_fDiffData1[m_nCalcCh][i];
		if(fMax <= fMax2){
			fMax = fMax2;
			nPos = i;
			nFlg = 1;
		}
		else if(nFlg != 0){
			if(i < (nPos - (m_nSamplingRate / 20))) return(nPos);
 		}
		--i;
	}
	return(nPeak);
}

public	boolean	CalcABCDE(int	nPos, int	nPosE)
{
	int             i, nPosA, nLength, nBPos, nCPos, nDPos, nEPos, nFPos;
	float	fValue, fMin2, fLength;
	
	if(nPosE < nPos){
		i = nPos;
		nPos = nPosE;
		nPosE = i;
	}
	nLength = nPosE - nPos;
	
	m_nAPos = SearchRawPeakToDiffPeak(nPos, nLength);
	m_nAPos2 = SearchRawPeakToDiffPeak(nPosE, nLength);
	
	nPosA = m_nAPos;

	// expected positions of the B to F waves between the two A peaks
	fLength = m_nAPos2 - m_nAPos;
	nBPos = nPosA + (int)(m_fBPos * fLength + 0.5f);
	nCPos = nPosA + (int)(m_fCPos * fLength + 0.5f);
	nDPos = nPosA + (int)(m_fDPos * fLength + 0.5f);
	nEPos = nPosA + (int)(m_fEPos * fLength + 0.5f);
	nFPos = nPosA + (int)(m_fFPos * fLength + 0.5f);
	m_nBPos = m_nCPos = m_nDPos = m_nEPos = -1;
	m_fAVal = m_fDiffData1[m_nCalcCh][nPosA];
	// B: deepest valley from A up to the expected C position
	fValue = 0;
	for(i = nPosA;i <= nCPos;++ i){
		if(m_fDiffData1[m_nCalcCh][i] < fValue){
			fValue = m_fDiffData1[m_nCalcCh][i];
			m_nBPos = i;
		}
	}
	// no valley inside the range: use the expected position
	if((m_nBPos == nPosA) || (m_nBPos == nCPos) || (m_nBPos == -1)){
		m_nBPos = nBPos;
	}
	m_fBVal = m_fDiffData1[m_nCalcCh][m_nBPos];
	// C: highest peak from the expected B to the expected D position
	fValue = 0;
	for(i = nBPos;i <= nDPos;++ i){
		if(m_fDiffData1[m_nCalcCh][i] > fValue){
			fValue = m_fDiffData1[m_nCalcCh][i];
			m_nCPos = i;
		}
	}
	if((m_nCPos == nBPos) || (m_nCPos == nDPos) || (m_nCPos == -1)){
		m_nCPos = nCPos;
	}
	m_fCVal = m_fDiffData1[m_nCalcCh][m_nCPos];
	// D: deepest valley from the expected C to the expected E position
	fValue = 0;
	for(i = nCPos;i <= nEPos;++ i){
		if(m_fDiffData1[m_nCalcCh][i] < fValue){
			fValue = m_fDiffData1[m_nCalcCh][i];
			m_nDPos = i;
		}
	}
	if((m_nDPos == nCPos) || (m_nDPos == nEPos) || (m_nDPos == -1)){
		m_nDPos = nDPos;
	}
	m_fDVal = m_fDiffData1[m_nCalcCh][m_nDPos];
	// E: highest peak from the expected D to the expected F position
	fValue = 0;
	for(i = nDPos;i <= nFPos;++ i){
		if(m_fDiffData1[m_nCalcCh][i] > fValue){
			fValue = m_fDiffData1[m_nCalcCh][i];
			m_nEPos = i;
		}
	}
	if((m_nEPos == nDPos) || (m_nEPos == nFPos) || (m_nEPos == -1)){
		m_nEPos = nEPos;
	}
	m_fEVal = m_fDiffData1[m_nCalcCh][m_nEPos];
	// deepest valley after E up to the next A
	fMin2 = 0;
	for(i = nEPos;i < m_nAPos2;++ i){
		if(m_fDiffData1[m_nCalcCh][i] < fMin2){
			fMin2 = m_fDiffData1[m_nCalcCh][i];
		}
	}
	return(true);
}

public	void	SaveData(boolean bRawSaveFlg, boolean bCalcSaveFlg, ProgressDialog ProgressDlg)
{
	String	szFileName2, szFileName3;
	String	[]	szUploadFile;
    boolean	bFTPRawUpload;

    m_bSaveCancelFlg = false;
   	m_CalcFileName = m_RawFileName = "";
	// A raw save request with raw saving disabled only resets the measurement and returns, without
	// saving or uploading.
	if(bRawSaveFlg == true){
		if(m_bRawSaveFlg == false){
			m_nDataKind = 0;
			InitMeas(true, false);
			return;
		}
	}
    m_bSaveInFlg = true;
	m_ProgressDlg = ProgressDlg;
	m_ma.SaveProfile();
	if((bRawSaveFlg == false) || (m_bRawSaveFlg == true)) SaveRawData();
	if(bCalcSaveFlg == false){
		SaveCalcData2();
		m_ma.SaveAllProfile();
	}
	if((bCalcSaveFlg == true) && ((bRawSaveFlg == false) || (m_bDataSaveFlg == true))) SaveCalcData();
	if(m_bInitDataFlg == true){
		m_nDataKind = 0;
		InitMeas(true, false);
	}
	szFileName2 = m_ma.GetUserDir() + "/.profile.csv";
	szFileName3 = m_ma.GetUserDir() + "/record_new.csv";
	// The count passed to FTPUpLoad selects the first entries of this list. Slot 3 is the profile,
	// so count 3 leaves it out.
	szUploadFile = new String[7];
	szUploadFile[0] = m_RawFileName;
	szUploadFile[1] = m_CalcFileName;
	szUploadFile[2] = szFileName3;
	szUploadFile[3] = szFileName2;
	bFTPRawUpload = !m_bFTPRawNotUploadFlg;
	if(m_bReadCSVFlg == true) bFTPRawUpload = false;
	// Mode 2 uploads only the image placed in slot 0.
	if(m_ma.m_nPsychoMeasFlg == 2){
		szUploadFile[0] = m_ImgFileName4;
		FTPUpLoad(1, szUploadFile, true, m_ProgressDlg, false);
		m_ma.m_nPsychoMeasFlg = 0;
	}
	else if(m_ma.m_nPsychoMeasFlg == 1){
		szUploadFile[4] = m_ImgFileName3;
		szUploadFile[5] = m_BreathRateFileName[0];
		if(m_bCompare3_5Flg == false) FTPUpLoad(6, szUploadFile, bFTPRawUpload, m_ProgressDlg, false);
		else{
			szUploadFile[6] = m_BreathRateFileName[1];
			FTPUpLoad(7, szUploadFile, bFTPRawUpload, m_ProgressDlg, false);
		}
		m_ma.m_nPsychoMeasFlg = 0;
	}
	else if(m_ma.m_bAutoMeasFlg == false){
		szUploadFile[4] = m_ImgFileName1;
		szUploadFile[5] = m_ImgFileName2;
		FTPUpLoad(6, szUploadFile, bFTPRawUpload, m_ProgressDlg, false);
	}
	else{
		// In auto measurement the profile is uploaded only with the first save.
		if(m_bFTPProfileFlg == false){
			FTPUpLoad(4, szUploadFile, bFTPRawUpload, m_ProgressDlg, false);
			m_bFTPProfileFlg = true;
		}
		else{
			FTPUpLoad(3, szUploadFile, bFTPRawUpload, m_ProgressDlg, false);
		}
	}
	// The names are cleared so the next save does not upload these files again.
	m_ImgFileName1 = m_ImgFileName2 = m_ImgFileName3 = m_ImgFileName4 = m_CalcFileName = m_RawFileName = "";
	m_bSaveInFlg = false;
	m_bShouldSaveFlg = false;
}

public	void	UploadFile(ProgressDialog ProgressDlg)
{
	FTPUpLoad(m_nNoOfUploadFile, m_UploadFile, true, ProgressDlg, true);
}

/**
 * Strips the text from the last '.'. With no dot, or a dot as the last character, the name is
 * returned unchanged.
 */
String CutExtention(String fPathName)
{
    int             i, j;
    String  szName;

    j = fPathName.length() - 1;
    for(i = j;0 <= i;-- i){ 
        if(fPathName.charAt(i) == '.'){
            break;
        }
    }
    if((0 <= i) && (i < j)){
        szName = fPathName.substring(0, i);
    }
    else{
        szName = fPathName;
    }
    return(szName);
}

/**
 * Text after the last '.'. Returns "" when there is no dot or the name ends with one.
 */
String GetExtention(String fPathName)
{
    int             i, j;
    String  szName;

    j = fPathName.length() - 1;
    for(i = j;0 <= i;-- i){ 
        if(fPathName.charAt(i) == '.'){
            break;
        }
    }
    if((0 <= i) && (i < j)){
        szName = fPathName.substring(i + 1);
    }
    else{
        szName = "";
    }
    return(szName);
}

/**
 * Text before the last '/'. Returns "" when there is no slash or the path ends with one. For
 * example, "/a" gives "".
 */
String GetOnlyPathName(String fPathName)
{
    int             i, j;
    String  szName;

    j = fPathName.length() - 1;
    for(i = j;0 <= i;-- i){ 
        if(fPathName.charAt(i) == '/'){
            break;
        }
    }
    if((0 <= i) && (i < j)){
        szName = fPathName.substring(0, i);
    }
    else{
        szName = "";
    }
    return(szName);
}

}
