package jp.gr.java_conf.ensoftware.smp;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;

/**
 * Holds one analysed waveform in five forms and its results, and reads and writes them as CSV
 * files under the user directory.
 */
class CFFTWaveView {

	float[] m_fAnalyzeWave;    //!< 波形解析用
	float[] m_fAnalyzeWaveDiff2;    //!< 波形解析用（2次微分）
	float[] m_fDspAnalyzeWaveDiff2;    //!< 波形解析用（2次微分）（DSP処理後）
	float[] m_fAnalyzeWaveDiff3;    //!< 波形解析用（3次微分）
	float[] m_fDspAnalyzeWaveDiff3;    //!< 波形解析用（3次微分）（DSP処理後）
	float[] m_fAnalyzeWaveRaw;    //!< 波形解析用（生データ）
	float[] m_fDspAnalyzeWaveRaw;    //!< 波形解析用（生データ）（DSP処理後）
	float[] m_fAnalyzeWaveInte;    //!< 波形解析用（積分）
	float[] m_fDspAnalyzeWaveInte;    //!< 波形解析用（積分）（DSP処理後）

	int     m_nNoOfAnalyzeAlloc; //!< 波形解析用最大値
	int     m_nNoOfAnalyze; //!< 波形解析書き込み位置
	int m_nCalcCh;	//!< 解析対象チャンネル

	long	m_lMeasStartTime;	//!< 測定開始時刻
	boolean m_bReadCSVFlg;    //!< CSVファイルを読み込んだかのフラグ
	float  m_fPulseRateVal_Tab2;	//!< 計算結果数値(脈拍数)
	float m_fB_A_Val_Tab2;	//!< 計算結果数値(B/A)
	float m_fC_A_Val_Tab2;	//!< 計算結果数値(C/A)
	float m_fD_A_Val_Tab2;	//!< 計算結果数値(D/A)
	float m_fE_A_Val_Tab2;	//!< 計算結果数値(E/A)
	float m_fAI_Val_Tab2;	//!< 計算結果数値(AI)
	float m_fV_Age_Tab2;	//!< 計算結果数値(Vasc age)
	float m_fBPos_Tab2;	//!< 計算結果数値(Pos of b)
	float m_fCPos_Tab2;	//!< 計算結果数値(Pos of c)
	float m_fDPos_Tab2;	//!< 計算結果数値(Pos of d)
	float m_fEPos_Tab2;	//!< 計算結果数値(Pos of e)
	float m_fFPos_Tab2;	//!< 計算結果数値(Pos of f)
	float m_fD_B_Val_Tab2;	//!< 計算結果数値(D/B)
	float m_fDelayTime_Tab2[];	//!< 計算結果数値(左脈波と右脈波の時差)
	float m_fDelayTimeSigma_Tab2[];	//!< 計算結果数値(左脈波と右脈波の時差標準偏差)
	float m_fAPWV_Tab2[];	//!< 計算結果数値(AoPWV)
	float m_fSNR_Tab2[];	//!< 計算結果数値(S/N-R)
	float m_fEnvelop_Tab2;	//!< 計算結果数値(Envelop)
	float m_fEnvelopSNR_Tab2;	//!< 計算結果数値(Enve S/N-R)
	float m_fLF_Tab2;	//!< 計算結果数値(LF)
	float m_fHF_Tab2;	//!< 計算結果数値(HF)
	float m_fLF_HF_Tab2;	//!< 計算結果数値(LF/HF)
	float m_fRAITab2;	//!< 計算結果数値(rAI)
	float m_fRAI75Tab2;	//!< 計算結果数値(rAI75)
	float m_fPW50Tab2;	//!< 計算結果数値(PW50)
	float m_fBreathRateFFT[];	//!< 計算結果数値(BR)
	float m_fRawAmpTab2;	//!< 波形の大きさ
	float m_fABAllAve[];	//!< 計算結果数値(AB ave)
	float m_fAB_LN_LF_HF[];	//!< 計算結果数値(NewAB)
	float m_fLLELatterHalfAve;	//!< 計算結果数値(LLE ave)
	float m_fTonus[];	//!< 計算結果数値(Tonus)

	int[] m_nGainLevel;

	int m_nNoOfMarker;

	long m_lOldMeasStartTime; //!< 前回保存時の測定開始時刻

	MarkerData[] m_Marker;

	MainActivity m_ma;	//!< メインクラスへのポインタ

	/*! \fn ReadAnalyzeWave(int nMode)
	 * \brief ファイルリード
	 */
	public void ReadAnalyzeWave(int nMode){

		String FileName = null;
		String Path = null;

		// Nothing is read or written while m_nUserIndex is -1.
		if (m_ma.m_nUserIndex == -1) {
			return;
		}

			//解析データ読み込み
			if(nMode == 0){
				// The count is reset before the file check, so a missing last_wave.csv leaves no
				// samples.
				m_nNoOfAnalyze = 0;
				FileName = "/last_wave.csv";
			}
			else if(nMode == 1){
				FileName = "/last_diff2.csv";
			}
			else if(nMode == 2){
				FileName = "/last_raw.csv";
			}
			else if(nMode == 3){
				FileName = "/last_inte.csv";
			}
			else{
				FileName = "/last_diff3.csv";
			}
		Path = m_ma.GetUserDir() + FileName;
		// ファイルから読み出し
		File file = new File(Path);
		try {
			// ファイルが存在しないときはここで終了
			if (!file.exists()) return;

			BufferedReader br = new BufferedReader(new FileReader(file));

			// 読み込んだ 1 行
			String text = br.readLine();

			// ファイルを 1 行ずつ読み込みループ
			while (text != null) {
				// 行がnullでないときのみ 波形データに変換する
				if (text != null) {
					StringToWaveData(text, nMode);
				}

				// 次の行を読み込む
				text = br.readLine();
			}
			// ストリームを閉じる
			br.close();

			// Mode 0 zeroes every derived array over the whole allocation, so it has to be read
			// before modes 1 to 4. Reading it afterwards wipes what they loaded.
			if(nMode == 0){
				for(int i = 0; i < m_nNoOfAnalyzeAlloc; i++){
					m_fAnalyzeWaveDiff2[i] = 0;
					m_fDspAnalyzeWaveDiff2[i] = 0;
					m_fAnalyzeWaveDiff3[i] = 0;
					m_fDspAnalyzeWaveDiff3[i] = 0;
					m_fAnalyzeWaveRaw[i] = 0;
					m_fDspAnalyzeWaveRaw[i] = 0;
					m_fAnalyzeWaveInte[i] = 0;
					m_fDspAnalyzeWaveInte[i] = 0;
				}
			}



		}
		// 例外が起こったときにはこちら
		catch (FileNotFoundException e) {
			android.util.Log.e("ReadAnalyzeWave", "File Read Error", e);
		}
		catch (IOException e) {
			android.util.Log.e("ReadAnalyzeWave", "File Read Error2", e);
		}

	}

	/*! \fn StringToWaveData(String strRead, int nMode)
	 * \brief レコード文字列から波形データを取り出す
	 */
	public void StringToWaveData(String strRead, int nMode){
		String strVal;
		int nHyphenPos1 = -1;
		int nHyphen = 0;
		int nLineLength;
		int nNo = 0;
		float[] fData;

		strVal = strRead;
		nLineLength = strVal.length();
		// This mode-to-array mapping must match the file names in ReadAnalyzeWave and
		// SaveAnalyzeWave: 0 wave, 1 diff2, 2 raw, 3 inte, any other value diff3.
		if(nMode == 0){
			fData = m_fAnalyzeWave;
		}
		else if(nMode == 1){
			fData = m_fAnalyzeWaveDiff2;
		}
		else if(nMode == 2){
			fData = m_fAnalyzeWaveRaw;
		}
		else if(nMode == 3){
			fData = m_fAnalyzeWaveInte;
		}
		else{
			fData = m_fAnalyzeWaveDiff3;
		}

		for(int i = 0; i < nLineLength; i++){
			// A field ends at a comma, a carriage return or the last character. For the last
			// character i is bumped so that substring keeps it. Example: "5,6,7,8,1.25,2.50" gives
			// fData[0]=1.25 and fData[1]=2.50.
			if((strVal.charAt(i) == ',' || strVal.charAt(i) == '\r') || i == nLineLength - 1){
				if(i == nLineLength - 1){
					i++;
				}
				String strTemp;
				strTemp = strVal.substring(nHyphenPos1 + 1, i);
				// 先頭4列（時刻・年・月・日）は読み飛ばす
				if(3 < nHyphen){
					fData[nNo] = StringToFloat(strTemp);
					nNo++;
				}
				nHyphen++;

				nHyphenPos1 = i;
			}
		}

		// Only mode 0 sets the sample count. The other modes use the count from the last mode 0
		// read, and SaveAnalyzeWave writes that many values for every mode.
		if(nMode == 0){
			m_nNoOfAnalyze = nNo;
		}
		SetDspAnalyzeArray(nMode);
	}

	/*! \fn SaveAnalyzeWave(boolean bMode, int nMode)
	 * \brief ファイルセーブ
	 */
	public void SaveAnalyzeWave(boolean bMode, int nMode){
		String FileName = null;
		String Path = null;
		float[] fData;

		if(nMode == 0){
			fData = m_fAnalyzeWave;
		}
		else if(nMode == 1){
			fData = m_fAnalyzeWaveDiff2;
		}
		else if(nMode == 2){
			fData = m_fAnalyzeWaveRaw;
		}
		else if(nMode == 3){
			fData = m_fAnalyzeWaveInte;
		}
		else{
			fData = m_fAnalyzeWaveDiff3;
		}

		if (m_ma.m_nUserIndex == -1) {
			return;
		}

		// With bMode true the last_ file is deleted before the append below, so it holds one
		// record. Otherwise the record_ file grows by one line per call.
		if(bMode == true){
			if(nMode == 0){
				Path = m_ma.GetUserDir() + "/last_wave.csv";
			}
			else if(nMode == 1){
				Path = m_ma.GetUserDir() + "/last_diff2.csv";
			}
			else if(nMode == 2){
				Path = m_ma.GetUserDir() + "/last_raw.csv";
			}
			else if(nMode == 3){
				Path = m_ma.GetUserDir() + "/last_inte.csv";
			}
			else{
				Path = m_ma.GetUserDir() + "/last_diff3.csv";
			}
		} else {
			if(nMode == 0){
				FileName = "/record_wave.csv";
			}
			else if(nMode == 1){
				FileName = "/record_diff2.csv";
			}
			else if(nMode == 2){
				FileName = "/record_raw.csv";
			}
			else if(nMode == 3){
				FileName = "/record_inte.csv";
			}
			else{
				FileName = "/record_diff3.csv";
			}
			Path = m_ma.GetUserDir() + FileName;
		}

		// 指定したパスの親ディレクトリを作成
		File dir = new File(Path);
		dir.getParentFile().mkdirs();

		try {
			if(bMode == true){
				dir.delete();
			}

			// ストリームを開く
			FileOutputStream fileOutputStream = new FileOutputStream( Path, true );
			// OutputStreamWriterクラスのインスタンス
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "SJIS");
			// BufferedWriterクラスのインスタンス
			BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);

			String strVal;
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(m_lMeasStartTime);
			// 1～31日

			int nDay = cal.get(Calendar.DAY_OF_MONTH);
			// 1～12月
			int nMonth = (1 + cal.get(Calendar.MONTH));
			// 年
			int nYear = cal.get(Calendar.YEAR);

			// Keeps the measurement start time of the most recent wave save.
			m_lOldMeasStartTime = m_lMeasStartTime;

			// These four leading fields are the ones StringToWaveData skips. Adding or removing
			// one here shifts every sample when the file is read back.
			strVal = String.format("%d,%d,%02d,%02d", m_lMeasStartTime, nYear, nMonth, nDay);

			for(int i = 0; i < m_nNoOfAnalyze; i++){
				strVal += String.format (",%.2f", fData[i]);
			}
			strVal += "\r\n";
			bufferedWriter.write(strVal);
			bufferedWriter.flush();

			bufferedWriter.close();

		} catch (Exception e) {
		}
	}

	/*! \fn SaveHistoryData()
	 * \brief 履歴( record_new.csv )にデータを保存
	 */
	public void SaveHistoryData(){
		String strVal;
		String strFileName = null;
		String strComment;
		String strPath = null;

		if (m_ma.m_nUserIndex == -1) {
			return;
		}

		// CSVファイル読み込み済みの場合は保存しない
		if(m_bReadCSVFlg == true) {
			return;
		}

			strFileName = "/record_new.csv";
		strPath = m_ma.GetUserDir() + strFileName;

		// 指定したパスの親ディレクトリを作成
		File dir = new File(strPath);
		dir.getParentFile().mkdirs();

		try {
			// This is checked before the stream is opened, because opening creates the file and
			// the header would then never be written.
			boolean isExistFile = dir.exists();
			// ストリームを開く
			FileOutputStream fileOutputStream = new FileOutputStream( strPath, true );
			// OutputStreamWriterクラスのインスタンス
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "SJIS");
			// BufferedWriterクラスのインスタンス
			BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);

			// The header and the row below are chosen by the same m_bLicenseFlg test. A column
			// added to one must be added to the other in the same position.
			if(!isExistFile){
				bufferedWriter.write("Ver,1\r\n");
				if(m_ma.m_bLicenseFlg == true){
					bufferedWriter.write("time,year,month,day,hour,minute,second,gain level,pulse rate,b/a,c/a,d/a,e/a,A.I.,V.age,b,c,d,e,f,delay time1,SD1,APWV1,S/N-R1,delay time2,SD2,APWV2,S/N-R2,PTT,SD3,AoPWV,S/N-R3,d/b,delay time4,SD4,APWV4,S/N-R4,Envelop,Enve S/N-R,LF,HF,LF/HF,rAI,rAI@75,PW50,BR,TAA,AB ave,LLE ave,NewAB,Tonus,Comment\r\n");
				}
				else{
					bufferedWriter.write("time,year,month,day,hour,minute,second,gain level,pulse rate,b/a,c/a,d/a,e/a,A.I.,V.age,b,c,d,e,f,d/b,delay time4,SD4,APWV4,S/N-R4,Envelop,Enve S/N-R,LF,HF,LF/HF\r\n");
				}
			}

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(m_lMeasStartTime);
			// 1～31日
			int nDay = cal.get(Calendar.DAY_OF_MONTH);
			// 1～12月
			int nMonth = (1 + cal.get(Calendar.MONTH));
			// 年
			int nYear = cal.get(Calendar.YEAR);
			// 0～23時
			int nHour = cal.get(Calendar.HOUR_OF_DAY);
			// 0～59分
			int nMinute = cal.get(Calendar.MINUTE);
			// 0～59秒
			int nSecond = cal.get(Calendar.SECOND);

			int nGain = m_nGainLevel[m_nCalcCh];

			// Only the first marker's comment is written. With no markers the Comment column is
			// empty.
			if(m_nNoOfMarker > 0){
				strComment = m_Marker[0].Comment;
			}
			else{
				strComment = "";
			}

				if(m_ma.m_bLicenseFlg == true){
					// The pulse rate is rounded by adding 0.5 and truncating, so 72.5 becomes 73
					// and 72.4 becomes 72.
					strVal = String.format("%d,%d,%02d,%02d,%02d,%02d,%02d,%d,%d,%.2f,%.2f,%.2f,%.2f,%.2f,%.1f,%.2f,%.2f,%.2f,%.2f,%.2f,%.4f,%.4f,%.2f,%.2f," +
									"%.4f,%.4f,%.2f,%.2f,%.4f,%.4f,%.2f,%.2f,%.2f,%.4f,%.4f,%.2f,%.2f,%.1f,%.1f,%.3f,%.3f,%.3f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%s\r\n",
							m_lMeasStartTime, nYear, nMonth, nDay, nHour, nMinute, nSecond, nGain, (int)(m_fPulseRateVal_Tab2 + 0.5),
							m_fB_A_Val_Tab2, m_fC_A_Val_Tab2, m_fD_A_Val_Tab2, m_fE_A_Val_Tab2, m_fAI_Val_Tab2, m_fV_Age_Tab2,
							m_fBPos_Tab2, m_fCPos_Tab2, m_fDPos_Tab2, m_fEPos_Tab2, m_fFPos_Tab2,
							m_fDelayTime_Tab2[0], m_fDelayTimeSigma_Tab2[0], m_fAPWV_Tab2[0], m_fSNR_Tab2[0],
							m_fDelayTime_Tab2[1], m_fDelayTimeSigma_Tab2[1], m_fAPWV_Tab2[1], m_fSNR_Tab2[1],
							m_fDelayTime_Tab2[2], m_fDelayTimeSigma_Tab2[2], m_fAPWV_Tab2[2], m_fSNR_Tab2[2],
							m_fD_B_Val_Tab2, m_fDelayTime_Tab2[3], m_fDelayTimeSigma_Tab2[3], m_fAPWV_Tab2[3], m_fSNR_Tab2[3],
							m_fEnvelop_Tab2, m_fEnvelopSNR_Tab2, m_fLF_Tab2, m_fHF_Tab2, m_fLF_HF_Tab2,
							m_fRAITab2, m_fRAI75Tab2, m_fPW50Tab2, m_fBreathRateFFT[0], m_fRawAmpTab2,
							m_fABAllAve[0], m_fLLELatterHalfAve, m_fAB_LN_LF_HF[0], m_fTonus[0], strComment);
				}
				else{
					// Without the license only index 3 of the delay, SD, APWV and S/N-R arrays is
					// written, and the columns for indices 0 to 2 are left out.
					strVal = String.format("%d,%d,%02d,%02d,%02d,%02d,%02d,%d,%d,%.2f,%.2f,%.2f,%.2f,%.2f,%.1f,%.2f,%.2f,%.2f,%.2f,%.2f,%.2f,%.4f,%.4f,%.2f,%.2f," +
									"%.1f,%.1f,%.3f,%.3f,%.3f\r\n",
							m_lMeasStartTime, nYear, nMonth, nDay, nHour, nMinute, nSecond, nGain, (int)(m_fPulseRateVal_Tab2 + 0.5),
							m_fB_A_Val_Tab2, m_fC_A_Val_Tab2, m_fD_A_Val_Tab2, m_fE_A_Val_Tab2, m_fAI_Val_Tab2, m_fV_Age_Tab2,
							m_fBPos_Tab2, m_fCPos_Tab2, m_fDPos_Tab2, m_fEPos_Tab2, m_fFPos_Tab2,
							m_fD_B_Val_Tab2, m_fDelayTime_Tab2[3], m_fDelayTimeSigma_Tab2[3], m_fAPWV_Tab2[3], m_fSNR_Tab2[3],
							m_fEnvelop_Tab2, m_fEnvelopSNR_Tab2, m_fLF_Tab2, m_fHF_Tab2, m_fLF_HF_Tab2	);

				}
				bufferedWriter.write(strVal);

			bufferedWriter.flush();

			bufferedWriter.close();

		} catch (Exception e) {
		}

		// This runs after the writer is closed, so the row just appended is already in the file.
		ReadHistoryData();
		SaveHistoryDataAll();
	}
}
