package jp.gr.java_conf.ensoftware.smp;

import android.app.ProgressDialog;

import java.io.BufferedInputStream;
import java.io.UnsupportedEncodingException;
import java.util.GregorianCalendar;

class CFFTWaveView {
	boolean			m_bDrawFlg;
	boolean			m_bLumberFlg;
	boolean			m_bMineDebugDataFlg;
	boolean			m_bMineRawFlg;						// 生波形データ有りフラグ
	float			m_fDataTime [];						// 各データの時刻(sec)
	float			m_fFFTMax;							// FFTグラフの振幅上限値
	float			m_fFFTMin;							// FFTグラフの振幅下限値
	float			[]m_fMineRawData;					// 生波形データ（Mine0,1）
	float			m_fRawData [][];
	float			m_fRawData2 [][];
	float			m_fWaveMax;							// 波形グラフの上限値
	float			m_fWaveMin;							// 波形グラフの下限値
	long			m_lMeasStartTime;					// 測定開始時間
	long			m_lReadCSVTime;						// CSVファイルから読み込んだ測定開始時刻(msec)
	long			m_nGainTime;						// オートゲインの前回判定時刻
	int				m_nLastPos;
	int				m_nLastPos1;
	int				m_nNoOfAllocRawData;				// 生データ配列サイズ
	int				m_nNoOfGain;						// ゲイン段数
	int				m_nOldDspWave;
	int				m_nOldLastPos;
	int				m_nOldPsychoWave;
	int				m_nPsychoWave;
	int				m_sLowerLevel;
	int				m_sLowerLimitLevel;
	int				m_sUpperLevel;
	int				m_sUpperLimitLevel;
	int				m_nNoOfFileData;					// ファイルから読み込んだデータ数
	int				m_nGainLevel [];					// 現在のゲインレベル
	int				m_nMeasMode;						// 測定モード
	boolean			m_bEnvelopFlg;
	int				m_nSamplingRate;
	MainActivity	m_ma;
	int				m_nNoOfMarkerAlloc;
	MarkerData		m_Marker [];
	int				m_nNoOfMarker;
	ProgressDialog	m_ProgressDlg;
	int				m_nDspWave;

	void InitAutoGain()
	{
		if(m_ma.m_nComKind < 4)				// 標準接続の場合
		{
			if(m_nDspWave == 4)
				m_nDspWave = 0;
		}
		if(m_ma.m_nComKind < 4)
		{
			if(m_nPsychoWave == 4)
				m_nPsychoWave = 0;
		}
		// Saved after any mode 4 is mapped to 0 for com kinds below 4, so SetOldFlg never restores
		// 4 there.
		m_nOldDspWave = m_nDspWave;
		m_nOldPsychoWave = m_nPsychoWave;
		if(m_ma.m_nComKind < 4)
		{
			m_nDspWave = 0;
			m_nPsychoWave = 0;
		}
		else
		{
			m_nDspWave = 4;
			m_nPsychoWave = 4;
		}

		// A time of 0 makes AutoGain restart its 2000 ms interval.
		m_nGainTime = 0;
		m_nOldLastPos = 0;
		m_fWaveMin = 0;
		m_ma.m_bSendGainFlg = false;

		// オートゲインの初期化
		if(m_ma.m_nBLEDataBit == 14 && m_ma.m_nComKind == 0)
		{
			// In every branch m_sLowerLimitLevel < m_sLowerLevel < m_sUpperLevel <
			// m_sUpperLimitLevel, which AutoGain's band checks rely on.
			m_sUpperLimitLevel = 5939;
			m_sUpperLevel = 5734;
			m_sLowerLevel = 4915;
			m_sLowerLimitLevel = 4505;
			m_fWaveMax = 6600;
			m_fWaveMin = 1600;
		}
		else if(m_ma.m_nBLEDataBit == 10 && m_ma.m_nComKind == 1)
		{
			// m_fWaveMin stays at the 0 set above except in the first branch.
			m_sUpperLimitLevel = 1000;
			m_sUpperLevel = 900;
			m_sLowerLevel = 650;
			m_sLowerLimitLevel = 600;
			m_fWaveMax = 1100;
		}
		else if(m_ma.m_nComKind == 4)
		{
			m_sUpperLimitLevel = 60000;
			m_sUpperLevel = 40000;
			m_sLowerLevel = 31000;
			m_sLowerLimitLevel = 30000;
			m_fWaveMax = 65536;
		}
		else
		{
			m_sUpperLimitLevel = 4000;
			m_sUpperLevel = 3900;
			m_sLowerLevel = 2700;
			m_sLowerLimitLevel = 2300;
			m_fWaveMax = 4400;
		}
	}

	void SetOldFlg()
	{
		m_nDspWave = m_nOldDspWave;
		m_nPsychoWave = m_nOldPsychoWave;
	}


	public boolean AutoGain(int nCh, long nTime) {

		if (3 < m_ma.m_nComKind2) {
			return true;
		}
		if (m_nGainTime == 0) m_nGainTime = nTime;
		// Runs at most once per 2000 ms after the first call; m_nGainTime of 0 means not started,
		// so that first call only stamps the time.
		if (2000 < nTime - m_nGainTime)	{

			int	len = m_nLastPos - m_nOldLastPos;
			// The timer is not restarted here, so the check repeats on every call until at least
			// 100 new samples have arrived.
			if (len < 100) return false;
			m_nGainTime = nTime;
			float max = 0;
			// 新しく取り込んだデータの後半から最大値を求める
			for (int i = m_nOldLastPos + len / 2; i < m_nLastPos; ++i)	{
				if (max < m_fRawData[nCh][i]) max = m_fRawData[nCh][i];
			}
			m_nOldLastPos = m_nLastPos;
			if ((m_sLowerLevel < max) && (max < m_sUpperLevel)) return true;
			// At gain 0 a peak between m_sUpperLevel and m_sUpperLimitLevel is kept, since
			// stepping down would clamp back to 0 and only resend the same gain.
			if ((m_nGainLevel[nCh] == 0) && (m_sLowerLevel < max) && (max < m_sUpperLimitLevel)) return true;

			// Far out of range moves the gain by halving or doubling, mildly out by one step. E.g.
			// 6 becomes 3 on clipping, and 0 becomes 1 rather than staying at 0*2.
			if (m_sUpperLimitLevel <= max)	{
				m_nGainLevel[nCh] /= 2;
			} else if (m_sUpperLevel < max) {
				--m_nGainLevel[nCh];
			} else if (max <= m_sLowerLimitLevel) {
				if (m_nGainLevel[nCh] == 0) {
					m_nGainLevel[nCh] = 1;
				} else {
					m_nGainLevel[nCh] *= 2;
				}
			} else if (max < m_sLowerLevel)	{
				++m_nGainLevel[nCh];
			}
			// Keeps the gain within 0..m_nNoOfGain-1 whatever the step above did.
			m_nGainLevel[nCh] = (m_nGainLevel[nCh] < 0) ? 0 : m_nNoOfGain <= m_nGainLevel[nCh] ? m_nNoOfGain - 1 : m_nGainLevel[nCh];
			SendGainCommand(nCh, m_nGainLevel[nCh]);
			return false;
		}
		return false;
	}

	void SendGainCommand(int nCh, int nGain)
	{
		// Com kinds 1, 4 and 5 go over BLE, others over UART; the level is written afterwards
		// either way.
		if(m_ma.m_nComKind2 == 1 || m_ma.m_nComKind2 == 4 || m_ma.m_nComKind2 == 5)
			m_ma.m_BLEObj.SendGainCommandBLE(nGain);
		else
			m_ma.SendGainCommandUART(nCh, nGain);
		m_ma.WriteGainLevel(nCh, nGain);
	}

	void GainUp(int nCh) {
		if(3 < m_ma.m_nComKind)
			return;
		// For com kinds 2 and 3 in lumber or envelope mode only channel 0 is adjusted.
		if((m_bLumberFlg || m_bEnvelopFlg) && 1 < m_ma.m_nComKind && m_ma.m_nComKind < 4)
			nCh = 0;
		m_nGainLevel[nCh]++;
		if(m_nNoOfGain <= m_nGainLevel[nCh])
			m_nGainLevel[nCh] = m_nNoOfGain - 1;
		SendGainCommand(nCh, m_nGainLevel[nCh]);

		if(m_nMeasMode == 1)
			m_nMeasMode = 2;

		m_bDrawFlg = true;
		InitOffsetCorrectParam();
	}

	void GainDown(int nCh) {
		if(3 < m_ma.m_nComKind)
			return;
		if((m_bLumberFlg || m_bEnvelopFlg) && 1 < m_ma.m_nComKind && m_ma.m_nComKind < 4)
			nCh = 0;
		m_nGainLevel[nCh]--;
		if(m_nGainLevel[nCh] < 0)
			m_nGainLevel[nCh] = 0;
		SendGainCommand(nCh, m_nGainLevel[nCh]);

		if(m_nMeasMode == 1)
			m_nMeasMode = 2;

		m_bDrawFlg = true;
		InitOffsetCorrectParam();
	}


	void SetMaxMin()			// グラフの表示範囲（最大値、最小値）の指定
	{
		// The FFT range is fixed at 0..100; the wave range depends on the measuring mode, or else
		// on m_nDspWave.
		m_fFFTMax = 100.0f;							// FFTグラフの振幅上限値
		m_fFFTMin = 0;

		// 計測状態毎に波形の最大値、最小値を変更する
		if(m_nMeasMode == 1 || m_nMeasMode == 2)
		{
			if(m_ma.m_nBLEDataBit == 14 && m_ma.m_nComKind == 0)
			{
				m_fWaveMax = 6600;
				m_fWaveMin = 1600;
			}
			else if(m_ma.m_nBLEDataBit == 10 && m_ma.m_nComKind == 1)
			{
				m_fWaveMax = 1024;
				m_fWaveMin = 0;
			}
			else if(m_ma.m_nComKind == 4)
			{
				m_fWaveMax = 65536;						// 0〜65536
				m_fWaveMin = 0;
			}
			else
			{
				m_fWaveMax = 4200;
				m_fWaveMin = 0;
			}
		}
		else
		{
			if(m_nDspWave == 0)
			{
				if(1 < m_ma.m_nComKind && m_ma.m_nComKind < 4 && m_bEnvelopFlg)	// エンベロープ
				{
					m_fWaveMax = 1000;
					m_fWaveMin = -1000;
				}
				else		// 標準
				{
					m_fWaveMax = 4200;
					m_fWaveMin = 0;
				}
			}
			else if(m_nDspWave == 2)
			{
				m_fWaveMax = 50;
				m_fWaveMin = -50;
			}
			else if(m_nDspWave == 3)
			{
				m_fWaveMax = 200;
				m_fWaveMin = -200;
			}
			else if(m_nDspWave == 1)
			{
				m_fWaveMax = 300;
				m_fWaveMin = -300;
			}
			else if(m_nDspWave == 4)
			{
				m_fWaveMax = 65536;
				m_fWaveMin = 0;
			}
		}
	}


	boolean ReadMineDataFile(BufferedInputStream fis, int lineLen, byte[] data, byte[] bWord)
	{
		float fval;
		int rate;
		boolean bFlg;
		byte[] theData = new byte[100];

		m_nNoOfMarker = 0;
		m_nNoOfFileData = 0;

		m_lMeasStartTime = System.currentTimeMillis();

		m_nSamplingRate = 400;
		m_ma.ChangeSamplingFreq();
		m_ma.m_SensorName = "Mine0";

		bFlg = false;
		int iPer1 = -1;

		// データ値を1行ずつ取得する
		while(true)
		{
			// The first line comes in through lineLen and data; the next is read at the loop end.
			fval = (float)GetLineToDouble(lineLen, data, theData);
			// Values outside 0..65536 are skipped and reading continues, but the error flag is set
			// afterwards. The method still returns true.
			if(fval < 0 || 65536 < fval)
				bFlg = true;
			else
			{
				m_fRawData2[0][m_nNoOfFileData] = fval;
				m_nNoOfFileData++;
				if(m_nNoOfAllocRawData <= m_nNoOfFileData)
					break;
				// Progress assumes 100000 lines: 50000 lines give 50, and it is capped at 100.
				rate = m_nNoOfFileData * 100 / 100000;
				if(100 < rate)
					rate = 100;
				if(m_ProgressDlg != null && iPer1 != rate)
				{
					iPer1 = rate;
					m_ProgressDlg.setProgress(iPer1);
				}
			}
			lineLen = GetLineToFile(fis, data, bWord);
			if(lineLen == 0)
				break;
		}
		if(bFlg)
		{
			m_ma.m_bErrorFlg = true;
			m_ma.m_ErrorStr = m_ma.getString(R.string.FILE_ERROR);
		}
		m_bMineDebugDataFlg = true;
		m_bMineRawFlg = true;
		return true;
	}

	boolean ReadSPAFile(BufferedInputStream fis, byte[] data, byte[] bWord)
	{
		int lineLen, iKey, rate;
		float fval;
		int fileLen;
		boolean bFlg, bPhys;
		byte[] theData = new byte[100];

		m_nNoOfMarker = 0;
		m_nNoOfFileData = 0;

		m_lMeasStartTime = System.currentTimeMillis();
		// Header lines are optional; 200 is used only when no rate was set before.
		if(m_nSamplingRate == 0)
		{
			m_nSamplingRate = 200;
		}
		bFlg = false;
		iKey = 0;
		bPhys = false;
		fileLen = 100;
		int iPer1 = -1;

		while(true)
		{
			lineLen = GetLineToFile(fis, data, bWord);
			if(lineLen == 0)
				break;
			// 扱えない形式のファイルの場合は終わる
			if(data[0] == 'd' && data[1] == 'a' && data[2] == 't' && data[3] == 'e' && data[4] == ',' && data[5] == 'h')
			{
				m_ma.MessageBox(m_ma.getString(R.string.Cannot_DEAL));
				bFlg = false;
				return bFlg;
			}
			else if(data[0] == 'S' && data[1] == 'a' && data[2] == 'm' && data[3] == 'p' &&
					data[4] == 'l' && data[5] == 'i' && data[6] == 'n' && data[7] == 'g')
			{
				m_nSamplingRate = (int)GetLineRowToDouble(lineLen, 1, data, theData);
				m_ma.ChangeSamplingFreq();	// サンプリング周波数の更新

			}
			else if(data[0] == 'T' && data[1] == 'y' && data[2] == 'p' && data[3] == 'e' && data[4] == ' '
					&& data[5] == 'o' && data[6] == 'f' && data[7] == ' ' && data[8] == 'S' && data[9] == 'e' && data[10] == 'n')
			{	// Sensor
				m_ma.m_SensorName = GetLineRowStr(lineLen, 1, data, theData);
				if(m_ma.m_SensorName.equals("Mine0"))
				{
					m_ma.m_nComKind = 4;
					bPhys = true;
				}
				else if(m_ma.m_SensorName.equals("Mine1"))
					m_ma.m_nComKind = 5;
				else
					m_ma.m_nComKind = 0;
			}
			else if(data[0] == 'S' && data[1] == 't' && data[2] == 'a' && data[3] == 'r' && data[4] == 't'
					&& data[5] == ' ' && data[6] == 'T' && data[7] == 'i')
			{
				int rootYear = (int) GetLineRowToDouble(lineLen, 1, data, theData);
				// Accepts years 1971..9999. The month is 1-based in the file and 0-based for
				// GregorianCalendar, and the time is taken in the default time zone.
				if (1970 < rootYear && rootYear < 10000) {
					int startYear = rootYear;
					int startMonth = ((int) GetLineRowToDouble(lineLen, 2, data, theData));
					int startDate = ((int) GetLineRowToDouble(lineLen, 3, data, theData));
					int startHour = ((int) GetLineRowToDouble(lineLen, 4, data, theData));
					int startMin = ((int) GetLineRowToDouble(lineLen, 5, data, theData));
					int startSec = ((int) GetLineRowToDouble(lineLen, 6, data, theData));
					m_lReadCSVTime = m_lMeasStartTime = (new GregorianCalendar(startYear, startMonth - 1, startDate, startHour, startMin, startSec)).getTimeInMillis();
				}
			}
			else if(data[0] == 'N' && data[1] == 'o' && data[2] == '.' && data[3] == ' ' && data[4] == 'O' && data[5] == 'f')
			{
				fileLen = (int)GetLineRowToDouble(lineLen, 1, data, theData);
				// Only lines after the count line are data. fileLen is used just for progress.
				iKey = 1;			// 以降の行をデータとして読み込む
			}
			else if(iKey == 1)
			{
				fval = (float)GetLineToDouble(lineLen, data, theData);
				// The range check applies only to com kinds below 4.
				if(m_ma.m_nComKind < 4 && (fval < 0 || 5000 < fval))
					bFlg = true;
				else
				{
					m_fRawData2[0][m_nNoOfFileData] = fval;
					if(bPhys)
					{	// Mine0は5列目の値を使う
						// m_fRawData2 keeps the first column while m_fMineRawData gets column
						// index 4.
						fval = (float)GetLineRowToDouble(lineLen, 4, data, theData);
					}
					m_fMineRawData[m_nNoOfFileData] = fval;
					// E.g. sample 400 at 200 Hz is 2.0 s.
					m_fDataTime[m_nNoOfFileData] = (float)m_nNoOfFileData / (float)m_nSamplingRate;
					GetMarkerData(lineLen, data, m_nNoOfFileData);
					m_nNoOfFileData++;
					if(m_nNoOfAllocRawData <= m_nNoOfFileData)
						break;
					// Guards the division when the count is 0 or negative.
					if(0 < fileLen)
					{
						rate = m_nNoOfFileData * 100 / fileLen;
						if(100 < rate)
							rate = 100;
						if(m_ProgressDlg != null && iPer1 != rate)
						{
							iPer1 = rate;
							m_ProgressDlg.setProgress(iPer1);
						}
					}
				}
			}
		}
		if(bFlg)
		{
			m_ma.m_bErrorFlg = true;
			m_ma.m_ErrorStr = m_ma.getString(R.string.FILE_ERROR);
		}
		return true;
	}

	void GetMarkerData(int lineLen, byte[] data, int nNo)
	{
		int i, nNum;

		// Mine0 lines have one more numeric column, so the marker text starts after the fifth
		// comma instead of the fourth.
		if(m_ma.m_SensorName.equals("Mine0"))
			nNum = 5;
		else
			nNum = 4;

		// マーカーを検出する
		int nCount = 0;
		boolean bFlag = false;
		for(i = 0; i < lineLen; i++)
		{
			if(44 == data[i])	// ','?
				nCount++;
			else
			{
				// The marker starts at the first non-comma byte after nNum commas; a line ending
				// there has no marker.
				if(nCount == nNum)
				{	// マーカー検出
					bFlag = true;
					break;
				}
			}
		}
		if(bFlag)
		{
			byte bData[] = new byte[lineLen - i];
			for(int z = i; z < lineLen; z++)
				bData[z - i] = data[z];
			String str = null;
			try {
				str = new String(bData,"Shift-JIS");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Markers beyond the allocated count are dropped.
			if(m_nNoOfMarker < m_nNoOfMarkerAlloc)
			{
				m_Marker[m_nNoOfMarker].Comment = str;
				m_Marker[m_nNoOfMarker].nNo = nNo;
				m_nNoOfMarker++;
			}
		}
	}



	double GetLineToDouble(int lineLen, byte [] data, byte []bData)
	{
		double fval = 0, dec = 10;
		int i, nLen;
		int	no = 0, nInteger = -1;
		boolean bMinus = false;

		// 最初のカンマまでを数値の文字列とする
		for(i = 0; i < lineLen; i++)
		{
			try{
				bData[i] = data[i];
				byte ab = bData[i];
				if(ab == ',')
					break;
			} catch (Exception e){
				return fval;
			}
		}
		nLen = i;

		for(i = 0; i < nLen; i++){
			try{
				if(45 == bData[i]){	// '-'?
					no++;
					bMinus = true;
				}
				else if(46 == bData[i]){	// '.'?
					nInteger = no++;
				}
				else if(48 <= bData[i] && bData[i] <= 57){	// '0'から'9'?
					fval = fval * dec + (double)(bData[i] - 48);
					no++;
				}
			}
			catch(Exception e) { return fval; }
		}
		if(nInteger >= 0)	{
			// Scales by the digits after the point. E.g. "-1.5" gives no 4, nInteger 2, fval 15
			// and dec 10, so the result is -1.5; "12.34" gives 1234/100.
			dec = (double)(Math.pow(dec, ((double)(no - 1 - nInteger))));
			fval /= dec;
		}
		if(bMinus == true)
			fval *= -1;
		return fval;
	}


	void GetLineToDouble2(int lineLen, byte [] data, byte []bWord, double fVal[])
	{
		int	no;

		fVal[0] = GetLineToDouble(lineLen, data, bWord);

		// カンマを検出する
		int k = 0;
		// Shifts the second field to the start of data in place, so the caller's buffer is
		// overwritten.
		for(int i = 0; i < lineLen; i++)
		{
			if(44 == data[i])	// ','?
			{
				for(no = i + 1; no < lineLen; no++)
				{
					data[k] = data[no];
					k++;
				}
				break;
			}
		}
		fVal[1] = GetLineToDouble(k, data, bWord);
	}

	/**
	 * Same as GetLineToDouble2 with one more shift for the third field.
	 */
	void GetLineToDouble3(int lineLen, byte [] data, byte []bWord, double fVal[])
	{
		int	no;

		fVal[0] = GetLineToDouble(lineLen, data, bWord);
		// カンマを検出する
		int k = 0;
		for(int i = 0; i < lineLen; i++)
		{
			if(44 == data[i])	// ','?
			{
				for(no = i + 1; no < lineLen; no++)
				{
					data[k] = data[no];
					k++;
				}
				break;
			}
		}
		fVal[1] = GetLineToDouble(k, data, bWord);
		// カンマを検出する
		int nLen = k;
		k = 0;
		for(int i = 0; i < nLen; i++)
		{
			if(44 == data[i])	// ','?
			{
				for(no = i + 1; no < nLen; no++)
				{
					data[k] = data[no];
					k++;
				}
				break;
			}
		}
		fVal[2] = GetLineToDouble(k, data, bWord);
	}

	double GetLineRowToDouble(int lineLen, int nRow, byte[] data, byte[] bWord)
	{
		int i, k = 0, nCount = lineLen, no;
		double fval;
		byte bData[] = new byte[lineLen];

		// nRow個目のカンマより後ろを取り出す
		for(i = 0; i < nRow; i++)
		{
			nCount = 0;
			for(no = k; no < lineLen; no++)
			{
				// カンマを検出する
				if(44 == data[no])	// ','?
				{
					k = no + 1;
					for(int z = k; z < lineLen; z++)
					{
						bData[nCount] = data[z];
						nCount++;
					}
					break;
				}
			}
		}
		fval = GetLineToDouble(nCount, bData, bWord);
		return fval;
	}

	/**
	 * Returns field nRow, counted from 0, decoded as Shift-JIS. bWord is overwritten as scratch,
	 * and an empty field gives "".
	 */
	String GetLineRowStr(int lineLen, int nRow, byte[] data, byte[] bWord)
	{
		int k = 0, i = 0, nCount = 0;
		String sMark;

		// 指定列の文字列を取り出す
		for(i = 0; i < lineLen; i++)
		{
			if(44 == data[i])	// ','?
			{
				if(nCount == nRow){
					break;
				}
				nCount++;
				k = 0;
			}
			else
			{
				bWord[k] = data[i];
				k++;
			}
		}
		sMark = "";
		if(k > 0)
		{
			byte bData[] = new byte[k];
			for(int z = 0; z < k; z++)
				bData[z] = bWord[z];
			try {
				sMark = new String(bData,"Shift-JIS");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return sMark;
	}


}
