package jp.gr.java_conf.ensoftware.smp;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Environment;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;

class CFFTWaveView
{
	MainActivity m_ma;

	ProgressDialog m_ProgressDlg;
	int m_nLastPos;
	int m_nLastPos1;
	int m_nLastPos2;
	public int m_nTabIndex;

	MarkerData[] m_Marker;
	int m_nNoOfMarker;

	int m_nRawDataRange, m_nRawDataRange2, m_nRawDataRange3;

	float m_fLength;
	int m_nSamplingRate;
	long m_lReadCSVTime,m_lMeasStartTime;
	int[] m_nGainLevel;
	int m_nRawDataKind;
	float[][] m_fRawData2;
	float[] m_fMineRawData;
	float[][] m_fDiffData1,m_fDiffData2,m_fRawIntegral;
	float[] m_fDataTime;
	float m_fDspRawData, m_fDspRawEnd, m_fDspRawStart, m_fDspRawEnd2, m_fDspRawStart2;
	boolean m_bReadCSVFlg,m_bMineDebugDataFlg;
	String m_ReadCSVFileName, m_RawFileName;

	int m_nCalcCh;


	boolean m_bSaveCancelFlg;

	char[] m_char;
	String m_str;

	/**
	 * Returns true only when storage is mounted read/write; a read-only mount sets bRet but not
	 * bRtn, so it returns false.
	 */
	public boolean IsExternalStrage()
	{
		String state = Environment.getExternalStorageState();

		boolean bRtn = false;
		boolean bRet = false;
		if( Environment.MEDIA_MOUNTED.equals( state ) )
		{
			bRet = true;
			bRtn = true;
		}
		else if( Environment.MEDIA_MOUNTED_READ_ONLY.equals( state ) )
		{
			bRet = true;
		}
		if( bRet && bRtn )
			return true;
		else
			return false;
	}
	/**
	 * Below Android Q, uses the shared "Smart Pulse Analyzer" folder if storage is writable; on Q
	 * and later it always uses the app-specific external files folder.
	 */
	public String GetSaveDir()
	{
		String str;
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ) {
			if (IsExternalStrage())
				str = Environment.getExternalStorageDirectory().getPath() + "/Smart Pulse Analyzer";
			else
				str = m_ma.getExternalFilesDir(null).getPath();
		}
		else str = m_ma.getExternalFilesDir(null).getPath();

		return str;

	}

	public void SaveRawData()
	{
		// Nothing is written when no samples have been recorded.
		if(m_nLastPos1 == 0) return;


		// The two-channel format is used only for m_nComKind 2 or 3 on tab 1 or 5; every other
		// case writes the single-channel analysis file.
		if((1 < m_ma.m_nComKind)&&(m_ma.m_nComKind < 4)&&((m_nTabIndex == 5)||(m_nTabIndex == 1))){
			SaveMultiRawData();
		}
		else {
			SaveRawDataSub();
		}
	}

	private void SaveMultiRawData(){
		// A loaded CSV is not rewritten; the raw file name just points back at it.
		if(m_bReadCSVFlg) {
			m_RawFileName = m_ReadCSVFileName;
			return;
		}
		SortMarker();
		String strSampleFileName="";
		strSampleFileName = GetDefaultName(7);
		strSampleFileName = m_ma.GetUserDir() + "/" + strSampleFileName;
		File exfile1;
		exfile1 = new File(strSampleFileName);
		// The default name holds a date folder ("yyyy-MM-dd/"), so the parent must exist before
		// the file is opened.
		exfile1.getParentFile().mkdirs();
		int lastposx = m_nLastPos1;
		try {
			boolean append_flg = false;
			FileOutputStream fos = new FileOutputStream(exfile1, append_flg);
			OutputStreamWriter osw = new OutputStreamWriter(fos, "SJIS");
			BufferedWriter bw = new BufferedWriter(osw);

			m_str = "AYAPMulti DATA File\r\n";
			bw.write( m_str );

			m_str = "Version,4\r\n";
			bw.write( m_str );

			// The header reads m_nGainLevel[0..1] and the rows read m_fRawData2[0..1], so both
			// need at least two channels.
			bw.write( m_str = String.format("Sampling Freq(Hz),%d\r\n", m_nSamplingRate));

			bw.write( m_str = String.format("Ch1 Gain Level,%d\r\n", m_nGainLevel[0]));
			bw.write( m_str = String.format("Ch2 Gain Level,%d\r\n", m_nGainLevel[1]));

			bw.write( m_str = String.format("Vascular length,%f\r\n", m_fLength));
			bw.write(m_str = String.format("Start Time,%d\r\n", m_lMeasStartTime));

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis( m_lMeasStartTime );
			int nSec = calendar.get(Calendar.SECOND);
			int nMin = calendar.get(Calendar.MINUTE);
			int nHour = calendar.get(Calendar.HOUR_OF_DAY);
			int nDay = calendar.get(Calendar.DAY_OF_MONTH);
			int nMonth = calendar.get(Calendar.MONTH)+1;
			int nYear = calendar.get(Calendar.YEAR);

			// Unpadded fields here, unlike the zero-padded GetDayTimeString used by the
			// single-channel file.
			bw.write( m_str = String.format("Start Day Time,%d,%d,%d,%d,%d,%d\r\n", nYear, nMonth, nDay, nHour, nMin, nSec));

			bw.write( m_str = String.format("Type of Sensor,%s\r\n", m_ma.m_SensorName));

			bw.write( m_str = String.format("No. Of Data,%d\r\n", lastposx));

			m_str = "Time(sec),Ch1,Ch2\r\n";
			bw.write( m_str );

			char[] chTemp=new char[256], chTemp2;
			char[] char_num=new char[32];
			int i,j,k,nNum,linelen,bodylen,progress;

			bodylen=0;
			for (i=0;i<lastposx;i++)
			{
				// Row layout is time with 4 decimals, then Ch1 and Ch2 with 2 decimals each,
				// CRLF-terminated.
				nNum = FloatToString(m_fDataTime[i], char_num, 4);
				for(k=0, j=0;k<nNum;k++, j++){
					chTemp[j] = char_num[k];
				}
				chTemp[j++] = ',';

				for(int ch=0;ch<2;ch++){
					nNum = FloatToString(m_fRawData2[ch][i], char_num, 2);
					for(k=0;k<nNum;k++, j++){
						chTemp[j] = char_num[k];
					}
					if(ch<1)chTemp[j++] = ',';
				}

				chTemp[j++] = '\r';
				chTemp[j++] = '\n';

				linelen = j;
				// m_char is a shared batch buffer and must hold more than 3000 chars plus one full
				// row and a terminator.
				chTemp2 = m_char;
				for(int m=0;m<linelen;m++) {
					chTemp2[m+bodylen] = chTemp[m];
				}
				bodylen += linelen;
				// write the buffered lines every 100 rows or once the buffer grows large
				if((i%100 == 0)||(3000 < bodylen)) {
					// The terminator sits past bodylen, so the write never outputs it.
					chTemp2[bodylen] = 0;
					bw.write(m_char, 0, bodylen);
					// Progress only reaches 90 here; for example, row 500 of 1000 reports 45.
					progress = 90 * i / lastposx;
					if(m_ProgressDlg != null) m_ProgressDlg.setProgress(progress);
					bodylen = 0;
				}
				// On cancel, the rows already buffered are still written and m_RawFileName is
				// still set.
				if( m_bSaveCancelFlg ) break;
			}

			if(bodylen > 0) {
				chTemp2 = m_char;
				chTemp2[bodylen] = 0;
				bw.write(m_char, 0, bodylen);
			}

			bw.flush();
			bw.close();

			m_RawFileName = strSampleFileName;

		} catch (Exception e) { }

	}

	private void SaveRawDataSub() {
		String strSampleFileName = "";
		if (m_bReadCSVFlg) {
			// In debug mode the loaded CSV name is replaced by "<name>-dubug-araw.csv", so the
			// source file is not overwritten.
			if (m_bMineDebugDataFlg)m_ReadCSVFileName = CutExtention(m_ReadCSVFileName) + "-dubug-araw.csv";
			strSampleFileName = m_ReadCSVFileName;
			m_RawFileName = strSampleFileName;
		} else {
			strSampleFileName = GetDefaultName(1);
			strSampleFileName = m_ma.GetUserDir()+"/"+strSampleFileName;
		}

		File exfile1;
		exfile1 = new File(strSampleFileName);
		exfile1.getParentFile().mkdirs();
		TimeToWavePos(m_fDspRawStart2);
		TimeToWavePos(m_fDspRawEnd2);
		int lastposx = m_nLastPos2;
		try {
			boolean append_flg = false;
			FileOutputStream fos = new FileOutputStream(exfile1, append_flg);
			OutputStreamWriter osw = new OutputStreamWriter(fos, "SJIS");
			BufferedWriter bw = new BufferedWriter(osw);

			m_str = "Smart Pulse Analyzer\r\n";
			bw.write(m_str);

			bw.write(m_str = String.format("Sampling Freq,%d\r\n", m_nSamplingRate));

			bw.write(m_str = GetSmoothingCondition());

			bw.write( m_str = String.format("Start Time,%d\r\n", m_lMeasStartTime));

			bw.write( m_str = String.format("Start Time,%s\r\n", GetDayTimeString()));

			if( m_ma.m_nComKind == 4) m_str = "Type of Sensor,Mine0\r\n";
			else if( m_ma.m_nComKind == 5) m_str = "Type of Sensor,Mine1\r\n";
			else m_str = String.format("Type of Sensor,%s\r\n",m_ma.m_SensorName);
			bw.write(m_str);

			bw.write( m_str = String.format("No. Of Data,%d\r\n", m_nLastPos));
			m_str = "";

			int ncomma;
			// the Mine0 sensor also writes its own raw data column
			int kind_cnt = m_ma.m_nComKind == 4? 5 : 4;
			int marker_idx = 0, marker_pos = -1;

			char[] chTemp=new char[256], chTemp2;
			char[] char_num=new char[32];
			char[] char_comment = new char[100];
			int i,j,k,nNum=0,linelen,bodylen,progress,comment_len,nMod;

			comment_len = 0;
			// The marker walk assumes m_Marker is in ascending nNo order; it advances only after
			// the current marker's row gets a non-empty comment.
			if(m_nNoOfMarker > 0) {
				marker_idx = 1;
				marker_pos = m_Marker[0].nNo;
				try {
					char[] cs = m_Marker[0].Comment.toCharArray();
					comment_len = cs.length;
					for(i=0;i<comment_len;i++){
						char_comment[i] = cs[i];
					}
				} catch(Exception ex){
					ex.printStackTrace();
				}
			}

			bodylen=0;
			nMod=0;
			for(i=0;i<lastposx;i++) {
				for(j=0, ncomma=0;ncomma<kind_cnt;ncomma++){
					if(ncomma == 0) {
						nNum = FloatToString(m_fRawData2[m_nCalcCh][i], char_num, 2);
					} else if (ncomma == 1){
						nNum = FloatToString(m_fDiffData1[m_nCalcCh][i], char_num, 2);
					}
					else if (ncomma == 2){
						nNum = FloatToString(m_fDiffData2[m_nCalcCh][i], char_num, 2);
					}
					else if (ncomma == 3){
						nNum = FloatToString(m_fRawIntegral[m_nCalcCh][i], char_num, 2);
					}
					else if (ncomma == 4){
						nNum = FloatToString(m_fMineRawData[i], char_num, 2);
					}

					for(k=0;k<nNum;k++, j++){
						chTemp[j] = char_num[k];
					}
					if(ncomma<(kind_cnt-1))chTemp[j++] = ',';
				}

				// append the marker comment on the marker's row, then load the next marker
				if(marker_pos == i && comment_len > 0) {
					chTemp[j++] = ',';
					for(k=0;k<comment_len;k++){
						chTemp[j++] = char_comment[k];
					}
					if(marker_idx < m_nNoOfMarker) {
						marker_pos = m_Marker[marker_idx].nNo;
						try {
							char[] cs = m_Marker[marker_idx].Comment.toCharArray();
							comment_len = cs.length;
							for (int ii = 0; ii < comment_len; ii++) {
								char_comment[ii] = cs[ii];
							}
						} catch(Exception ex){
							ex.printStackTrace();
						}

						marker_idx++;
					}
				}

				chTemp[j++] = '\r';
				chTemp[j++] = '\n';

				linelen = j;
				chTemp2 = m_char;
				for(int m=0;m<linelen;m++) {
					chTemp2[m+bodylen] = chTemp[m];
				}
				bodylen += linelen;
				nMod = i%100;
				if((nMod == 0)||(3000 < bodylen)) {
					chTemp2[bodylen] = 0;
					bw.write(m_char, 0, bodylen);
					progress = 90 * i / m_nLastPos;
					if(m_ProgressDlg != null) m_ProgressDlg.setProgress(progress);
					bodylen = 0;
				}
				if( m_bSaveCancelFlg ) break;
			}

			// The last partial batch is written unless the final row fell on a multiple of 100,
			// which already flushed it.
			if(nMod != 0) {
				chTemp2 = m_char;
				chTemp2[bodylen] = 0;
				bw.write(m_char, 0, bodylen);
			}

			bw.flush();
			bw.close();

			m_RawFileName = strSampleFileName;

		} catch (Exception e) {
		}
	}
	/**
	 * Writes digits into CharNum, adds a 0 terminator and returns the length without it. A
	 * positive nFractionPart zero-pads to that many digits; for example, 5 with 2 gives "05".
	 */
	public int IntToString(int nInputNum, char[] CharNum, int nFractionPart){
		int i, j, k, nNum1, nNum2;

		// Zero is written as "0" and returns 1.
		if(nInputNum == 0){
			CharNum[0] = '0';
			CharNum[1] = '\0';
			return 1;
		}

		i=j=0;

		if(nInputNum < 0){
			CharNum[j] = '-';
			j++;
			nInputNum *= -1;
		}

		// Leaves i at the index of the highest digit; for 345 the loop stops at 1000 and steps
		// back to 2.
		for(i=0;;i++){
			if(nInputNum >= (int)Math.pow(10, i)) continue;
			i--;
			break;
		}
		if(nFractionPart > 0) i = nFractionPart-1;
		for(k=i;k>=0;k--){
			nNum1 = (int)(Math.pow(10, k));
			nNum2 = nInputNum / nNum1;
			if(nNum2 == 0) CharNum[j] = '0';
			else if(nNum2 == 1) CharNum[j] = '1';
			else if(nNum2 == 2) CharNum[j] = '2';
			else if(nNum2 == 3) CharNum[j] = '3';
			else if(nNum2 == 4) CharNum[j] = '4';
			else if(nNum2 == 5) CharNum[j] = '5';
			else if(nNum2 == 6) CharNum[j] = '6';
			else if(nNum2 == 7) CharNum[j] = '7';
			else if(nNum2 == 8) CharNum[j] = '8';
			else {
				CharNum[j] = '9';
			}
			j++;
			nInputNum -= nNum2 * nNum1;
		}
		CharNum[j] = 0;
		return j;
	}
	/**
	 * The integer part is truncated and the fraction rounded to nPointNum digits; for example,
	 * -3.14159 with 2 gives "-3.14" and returns 5. nPointNum 0 writes no decimal point.
	 */
	public int FloatToString(float fInputNum, char[] CharNum, int nPointNum){
		int i, j, k, nNum1, nNum2;
		char[] temp=new char[10];

		fInputNum = CheckFloatValue(fInputNum);

		i=j=0;
		if(fInputNum < 0.0){
			CharNum[j] = '-';
			j++;
			fInputNum *= -1.0;
		}

		k = (int)(fInputNum);
		nNum1 = IntToString(k, temp, 0);
		for(i=0;i<nNum1;i++, j++){
			CharNum[j] = temp[i];
		}

		if(nPointNum == 0){
			CharNum[j] = 0;
			return j;
		}
		CharNum[j] = '.';
		j++;

		// The fraction is zero-padded through IntToString, so 2.05 becomes "2" + "." + "05".
		nNum2 = (int)((fInputNum - k) * (float)Math.pow(10.0, nPointNum) + 0.5f);
		nNum1 = IntToString(nNum2, temp, nPointNum);

		for(i=0;i<nNum1;i++, j++){
			CharNum[j] = temp[i];
		}

		CharNum[j] = 0;

		return j;
	}

	public String GetDayTimeString(){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis( m_lMeasStartTime );
		int nSec = calendar.get(Calendar.SECOND);
		int nMin = calendar.get(Calendar.MINUTE);
		int nHour = calendar.get(Calendar.HOUR_OF_DAY);
		int nDay = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, hence the +1.
		int nMonth = calendar.get(Calendar.MONTH)+1;

		return String.format("%d,%02d,%02d,%02d,%02d,%02d", calendar.get(Calendar.YEAR),nMonth, nDay, nHour, nMin, nSec);
	}

	/**
	 * Names are "yyyy-MM-dd/HH-mm-ss<suffix>", based on the measurement start time or, for a
	 * loaded CSV, its read time. An unknown nKind returns "".
	 */
	public String GetDefaultName(int nKind){
		Calendar calendar = Calendar.getInstance();
		if( m_bReadCSVFlg == false ) calendar.setTimeInMillis( m_lMeasStartTime );
		else calendar.setTimeInMillis( m_lReadCSVTime );

		int nSec = calendar.get(Calendar.SECOND);
		int nMin = calendar.get(Calendar.MINUTE);
		int nHour = calendar.get(Calendar.HOUR_OF_DAY);
		int nDay = calendar.get(Calendar.DAY_OF_MONTH);
		int nMonth = calendar.get(Calendar.MONTH)+1;
		int nYear = calendar.get(Calendar.YEAR);
		String str="";

		if( nKind == 1 ){

			if( m_nRawDataKind == 0)
				str = String.format("%d-%02d-%02d/%02d-%02d-%02d-araw.csv", nYear, nMonth, nDay, nHour, nMin, nSec);
			else str = String.format("%d-%02d-%02d/%02d-%02d-%02d-craw.csv", nYear, nMonth, nDay, nHour, nMin, nSec);
		}
		else if( nKind == 2 ){
			str = String.format("%d-%02d-%02d/%02d-%02d-%02d-calc.csv", nYear, nMonth, nDay, nHour, nMin, nSec);
		}
		else if( nKind == 3) str = String.format("%d-%02d-%02d/%02d-%02d-%02d-ana.png", nYear, nMonth, nDay, nHour, nMin, nSec);
		else if( nKind == 4) {
			str = String.format("%d-%02d-%02d/%02d-%02d-%02d-ana.csv", nYear, nMonth, nDay, nHour, nMin, nSec);
		}
		else if( nKind == 5) str = String.format("%d-%02d-%02d/%02d-%02d-%02d.csv", nYear, nMonth, nDay, nHour, nMin, nSec);
		else if( nKind == 6) str = String.format("%d-%02d-%02d/%02d-%02d-%02d.png", nYear, nMonth, nDay, nHour, nMin, nSec);
		else if( nKind == 7) str = String.format("%d-%02d-%02d/%02d-%02d-%02d-multi_raw.csv", nYear, nMonth, nDay, nHour, nMin, nSec);
		else if( nKind == 8) str = String.format("%d-%02d-%02d/%02d-%02d-%02d-ave.csv", nYear, nMonth, nDay, nHour, nMin, nSec);
		else if( nKind == 9) str = String.format("%d-%02d-%02d/%02d-%02d-%02d-psycho.png", nYear, nMonth, nDay, nHour, nMin, nSec);
		else if( nKind == 10) str = String.format("%d-%02d-%02d/%02d-%02d-%02d-BR_FFT.csv", nYear, nMonth, nDay, nHour, nMin, nSec);
		else if( nKind == 11) str = String.format("%d-%02d-%02d/%02d-%02d-%02d-BR_FFT.png", nYear, nMonth, nDay, nHour, nMin, nSec);
		else if( nKind == 12) str = String.format("%d-%02d-%02d/%02d-%02d-%02d-BR_FFT3.csv", nYear, nMonth, nDay, nHour, nMin, nSec);

		return str;
	}
	public void SetInitWaveDspRange() {
		// At least two samples are needed to take an end time.
		if(m_nLastPos2 < 2) return;
		m_nRawDataRange = m_nRawDataRange2;
		m_fDspRawEnd = m_fDataTime[(m_nLastPos2-1)];
		m_fDspRawStart = m_fDspRawEnd - m_nRawDataRange;

		// The second range ends 2 seconds before the last sample.
		m_fDspRawEnd2 = m_fDataTime[(m_nLastPos2-1)] - 2.0f;
		m_fDspRawStart2 = m_fDspRawEnd2 - m_nRawDataRange3;

		CheckWaveDspRange();

		// This runs after CheckWaveDspRange, so the full 0-to-end range set here is not passed
		// through that check.
		if( m_nLastPos2 > 10 ) {
			m_fDspRawStart = 0;
			m_fDspRawEnd = m_fDataTime[(m_nLastPos2-1)];
			m_fDspRawData = m_fDspRawEnd - m_fDspRawStart;
			m_nRawDataRange = (int) m_fDspRawData;
		}
	}

}
