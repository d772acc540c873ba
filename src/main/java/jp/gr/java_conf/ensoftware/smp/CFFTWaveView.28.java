package jp.gr.java_conf.ensoftware.smp;

import android.app.ProgressDialog;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * Per-beat result arrays indexed by beat, with the overall averages and sigmas that the save uses
 * for its outlier test.
 */
class CFFTWaveView {
	// ユーザーが選んだ拍のデータ
	float[]				m_fE_A;
	float[]				m_fD_B;
	float[]				m_fC_A;	// reflection
	float[]				m_fB_A;
	float[]				m_fD_A;
	float[]				m_fAI;
	float[]				m_fAge;
	
	short[]				m_sAA;
	short[]				m_sDA;
	short[]				m_sCA;
	short[]				m_sBA;
	short[]				m_sEA;
	float[]				m_fEnvelop;																																																																													// エンベロープ
	
	int					m_nSamplingRate;				// サンプリングレート
	int					m_nNoOfData;

	float				m_fErrorLevel;					// 外れ値判定に用いるσの倍率
	
	// ＰＷＶを計算する
	float[][]			m_fDelayTimeArray;
	float[][]			m_fSNRArray;						// ＳＮ比
	float[][]			m_fDelayTimeSigmaArray;			// delta tの標準偏差
	float[][]			m_fAPWVArray;						// 大動脈のPWV

	float[]				m_fCardiac;		// 心拍出量
	float[]				m_fStroke;			// 一回拍出量
	float[]				m_fMove;			// 体動レベル
	
	float[]				m_fLF;			// 心拍変動のLFパワーレベル
	float[]				m_fHF;			// 心拍変動のHFパワーレベル
	float[]				m_fLF_HF;		// 心拍変動のLF/HF
	
	float[]				m_fBreathBPM;		// 呼吸波形の呼吸数
	float[]				m_fBreathEnvelop;	// 呼吸波形のエンベロープ

	boolean[]			m_bSelectFlg;
	boolean[]			m_bArrhythmiaFlg1;
	boolean[]			m_bArrhythmiaFlg2;
	
	String					m_CalcFileName;
	String					m_ReadCSVFolder;								// 外部からのCSVファイルの場合はそのフルパス名が入る
	boolean					m_bReadCSVFlg;

	// その他保存するデータ
	String				m_str;
	
	float[]					m_fAnalyzeWave;					// 解析波形
	int						m_nNoOfAnalyze;						// 解析波形のデータ数

	int							m_nCalcItem;							// 計算項目数
	float[]						m_fCalcResult;							// 平均値の計算結果

	float[]			m_fEnvelopSNRArray;
	
	float[]				m_fRAIArray;
	float[]				m_fRAI75Array;						// 75%高さの幅
	float[]				m_fPW50Array;						// 50%高さの幅

	boolean						m_bSaveCancelFlg;			// SaveCalcData中にキャンセルが押されたか否か
	char[]								m_char;
	
	MainActivity m_ma;
	ProgressDialog m_ProgressDlg;
	float m_fRAISigma;							// sigma
	float m_fRAIAllAve;

	float m_fRAI75Sigma;							// sigma
	float m_fRAI75AllAve;
	
	float[]	m_fDelayTimeAllAve;
	float[]	m_fDelayTimeSigma;
	
	float[]	m_fDelayTime_Tab2;
	float[]	m_fAPWV_Tab2;
	float m_fRAITab2;
	float m_fRAI75Tab2;

	// 計算結果をファイルに保存する
	public void SaveCalcData2() {
		// Writes one CSV row per beat, an "ave" row and the analysis wave. Returns without writing
		// when there is no data or m_nFileReadFlg is 2.
		if (m_nNoOfData == 0)
			return;

		// m_nFileReadFlgが2の場合は保存しない
		if (m_ma.m_nFileReadFlg == 2) {
			return;
		}

		int i, j, k, l, n, c_data;
		int n_save;
		
		// 平均波形を作成する
		MakeAveWave();

		String filename, onlyFilename;
		// Rows are written for j = 0..m_nNoOfData-2, one fewer than m_nNoOfData. With m_nNoOfData
		// of 1, no beat row and no average row is written. Per-beat arrays need at least
		// m_nNoOfData-1 entries.
		int idx = m_nNoOfData - 2;

		onlyFilename = GetDefaultName(4);
		if (!m_bReadCSVFlg) {
			filename = m_ma.GetUserDir() + "/" + onlyFilename;
		}
		else {
			// For data read from an external CSV, the result is saved into that CSV's folder
			// instead of the user directory.
			onlyFilename = GetOnlyFileName(onlyFilename);
			filename = m_ReadCSVFolder + "/" + onlyFilename;
		}


		File file = new File(filename);
		file.getParentFile().mkdirs();

		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		BufferedWriter bw;
		try {
			
			// false replaces an existing file of the same name.
			fos = new FileOutputStream( file, false);
			// The file is Shift_JIS encoded with CR LF line endings.
			osw = new OutputStreamWriter(fos, "SJIS");
			bw = new BufferedWriter(osw);

			// Every field, its separator and, on the last average field, the CR LF pair must fit
			// in these 10 chars.
			char[] c = new char[10];
			double data_f[];
			int index_off_data = 0, n_off_data = 0;
			int n_off_lf = 0;
			int n_off_hf = 0;
			int n_off_lf_hf = 0;

			m_str = String.format("Sampling Freq,%d\r\n", m_nSamplingRate);
			bw.write(m_str);
			m_str = GetSmoothingCondition();
			bw.write( m_str );
			
			// The per-beat and average rows below must add cells in exactly this column order.
			if( m_ma.m_bLicenseFlg )
				m_str = "Pulse,Vascular age,SDPTGAI,b/a,c/a,d/a,e/a,d/b,b-a(ms),c-a(ms),d-a(ms),e-a(ms),a-a(ms),MultiDelayTime(ms),MultiSD(ms),MultiPWV,MultiS/N-R,Envelop,Envelop S/N-R,LF,HF,LF/HF,Respiratory rate,Envelop of Respiratory rate,Body motion,SV,CO,DelayTime1(ms),SD1(ms),APWV1,S/N-R1,DelayTime2(ms),SD2(ms),APWV2,S/N-R2,PTT(ms),SD3(ms),AoPWV,S/N-R3,RAI,RAI75,PW50,Arrhythmia-1,Arrhythmia-2,Selection\r\n";
			else
				m_str = "Pulse,Vascular age,SDPTGAI,b/a,c/a,d/a,e/a,d/b,b-a(ms),c-a(ms),d-a(ms),e-a(ms),a-a(ms),MultiDelayTime(ms),MultiSD(ms),MultiPWV,MultiS/N-R,Envelop,Envelop S/N-R,LF,HF,LF/HF,Respiratory rate,Envelop of Respiratory rate,Body motion,SV,CO,Selection\r\n";
				
			bw.write( m_str );
			
			m_str = "";
			c_data = 0;
			n_off_lf = 0;
			n_off_hf = 0;
			n_off_lf_hf = 0;
			
			// data_f[n] sums the column after Pulse, so index n is header column n+1. The loop
			// always writes data_f[0..25] and, with the license flag, up to data_f[40], so
			// m_nCalcItem must be at least 26, or 41 when licensed.
			data_f = new double[m_nCalcItem];
			for(i=0; i<m_nCalcItem; i++) 
				data_f[i] = 0.0F;
			
			for (j = 0; j <= idx; j++) {
				c_data++;
				// The Pulse column is the 1-based row count. It is written but not summed.
				n_off_data = IntToString(c_data, c, 0);

				c[n_off_data] = ',';
				n_off_data++;

				// m_char is only drained at rows where j%5 is 0 (j = 0, 5, 10, ...), so it must
				// hold up to five full rows plus one spare slot for the 0 written after them. The
				// average row and the whole analysis-wave line are also built in it in one piece.
				for(k=0; k<n_off_data; k++) m_char[index_off_data+k] = c[k];
				index_off_data += n_off_data;

				// 年齢
				data_f[0] += (double)m_fAge[j];
				n_off_data = FloatToString(m_fAge[j], c, 1);
				c[n_off_data] = ',';
				n_off_data++;
				for(k=0; k<n_off_data; k++) m_char[index_off_data+k] = c[k];
				index_off_data += n_off_data;
				
					// ＡＩ			
				data_f[1] += (double)m_fAI[j];
				n_off_data = FloatToString(m_fAI[j], c, 2);
				c[n_off_data] = ',';
				n_off_data++;
				for(k=0; k<n_off_data; k++) m_char[index_off_data+k] = c[k];
				index_off_data += n_off_data;

				// b/a
				data_f[2] += (double)m_fB_A[j];
				n_off_data = FloatToString(m_fB_A[j], c, 2);
				c[n_off_data] = ',';
				n_off_data++;
				for(k=0; k<n_off_data; k++) m_char[index_off_data+k] = c[k];
				index_off_data += n_off_data;

				// c/a
				data_f[3] += (double)m_fC_A[j];
				n_off_data = FloatToString(m_fC_A[j], c, 2);
				c[n_off_data] = ',';
				n_off_data++;
				for(k=0; k<n_off_data; k++) m_char[index_off_data+k] = c[k];
				index_off_data += n_off_data;

				// d/a
				data_f[4] += (double)m_fD_A[j];
				n_off_data = FloatToString(m_fD_A[j], c, 2);
				c[n_off_data] = ',';
				n_off_data++;
				for(k=0; k<n_off_data; k++) m_char[index_off_data+k] = c[k];
				index_off_data += n_off_data;

				// e/a
				data_f[5] += (double)m_fE_A[j];
				n_off_data = FloatToString(m_fE_A[j], c, 2);
				c[n_off_data] = ',';
				n_off_data++;
				for(k=0; k<n_off_data; k++) m_char[index_off_data+k] = c[k];
				index_off_data += n_off_data;

				// d/b
				data_f[6] += (double)m_fD_B[j];
				n_off_data = FloatToString(m_fD_B[j], c, 2);
				c[n_off_data] = ',';
				n_off_data++;
				for(k=0; k<n_off_data; k++) m_char[index_off_data+k] = c[k];
				index_off_data += n_off_data;
						
				// This guards the divisions below against a rate of 0. The field stays 200 after
				// this call, while the Sampling Freq line above was already written from the old
				// value.
				if(m_nSamplingRate==0) m_nSamplingRate = 200;
				// b-a
				data_f[7] += (double)((float)1000*(float)(m_sBA[j])/(float)m_nSamplingRate);
				n_off_data = FloatToString((float)1000*(float)(m_sBA[j])/(float)m_nSamplingRate, c, 0);
				c[n_off_data] = ',';
				n_off_data++;
				for(k=0; k<n_off_data; k++) m_char[index_off_data+k] = c[k];
				index_off_data += n_off_data;

				// c-a
				data_f[8] += (double)((float)1000*(float)(m_sCA[j])/(float)m_nSamplingRate);
				n_off_data = FloatToString((float)1000*(float)(m_sCA[j])/(float)m_nSamplingRate, c, 0);
				c[n_off_data] = ',';
				n_off_data++;
				for(k=0; k<n_off_data; k++) m_char[index_off_data+k] = c[k];
				index_off_data += n_off_data;

				// d-a
				data_f[9] += (double)((float)1000*(float)(m_sDA[j])/(float)m_nSamplingRate);
				n_off_data = FloatToString((float)1000*(float)(m_sDA[j])/(float)m_nSamplingRate, c, 0);
				c[n_off_data] = ',';
				n_off_data++;
				for(k=0; k<n_off_data; k++) m_char[index_off_data+k] = c[k];
				index_off_data += n_off_data;

				// e-a
				data_f[10] += (double)((float)1000*(float)(m_sEA[j])/(float)m_nSamplingRate);
				n_off_data = FloatToString((float)1000*(float)(m_sEA[j])/(float)m_nSamplingRate, c, 0);
				c[n_off_data] = ',';
				n_off_data++;
				for(k=0; k<n_off_data; k++) m_char[index_off_data+k] = c[k];
				index_off_data += n_off_data;

				// a-a
				data_f[11] += (double)((float)1000*(float)(m_sAA[j])/(float)m_nSamplingRate);
				n_off_data = FloatToString((float)1000*(float)(m_sAA[j])/(float)m_nSamplingRate, c, 0);
				c[n_off_data] = ',';
				n_off_data++;
				for(k=0; k<n_off_data; k++) m_char[index_off_data+k] = c[k];
				index_off_data += n_off_data;

				// MultiDelayTime(外れ値は空欄)
				k = 12;
				// A beat's delay time is kept only if it lies strictly within m_fErrorLevel sigmas
				// of the overall mean. Otherwise the cell is left empty and nothing is added to
				// the sum. For example, with mean 0.200 s, sigma 0.010 s and level 3, 0.225 s is
				// written as 225.0 and 0.235 s is blank. A sigma of 0 blanks every beat.
				if (Math.abs(m_fDelayTimeArray[3][j] - m_fDelayTimeAllAve[3]) < m_fDelayTimeSigma[3]*m_fErrorLevel){
					data_f[k] += (double)((float)1000*m_fDelayTimeArray[3][j]);
					n_off_data = FloatToString((float)1000*m_fDelayTimeArray[3][j], c, 1);
				}
				else{
					n_off_data = 0;
				}
				c[n_off_data] = ',';
				n_off_data++;
				for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
				index_off_data += n_off_data;
				k++;

				// MultiSD
				n_off_data = FloatToString((float)1000*m_fDelayTimeSigmaArray[3][j], c, 1);
				data_f[k] += (double)((float)1000*m_fDelayTimeSigmaArray[3][j]);
					
				c[n_off_data] = ',';
				n_off_data++;
				for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
				index_off_data += n_off_data;
				k++;

				// MultiPWV
				if (Math.abs(m_fDelayTimeArray[3][j] - m_fDelayTimeAllAve[3]) < m_fDelayTimeSigma[3]*m_fErrorLevel){
					n_off_data = FloatToString(m_fAPWVArray[3][j], c, 2);
					data_f[k] += (double)m_fAPWVArray[3][j];
				}
				else{
					n_off_data = 0;
				}
					
				c[n_off_data] = ',';
				n_off_data++;
				for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
				index_off_data += n_off_data;
				k++;

				// MultiS/N-R
				n_off_data = FloatToString(m_fSNRArray[3][j], c, 2);
				data_f[k] += (double)m_fSNRArray[3][j];

				c[n_off_data] = ',';
				n_off_data++;
				for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
				index_off_data += n_off_data;
				k++;

				// Envelop
				data_f[k] += (double)m_fEnvelop[j];
				n_off_data = FloatToString(m_fEnvelop[j], c, 2);
				c[n_off_data] = ',';
				n_off_data++;
				for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
				index_off_data += n_off_data;
				k++;

				// Envelop S/N-R
				data_f[k] += (double)m_fEnvelopSNRArray[j];
				n_off_data = FloatToString(m_fEnvelopSNRArray[j], c, 2);
				c[n_off_data] = ',';
				n_off_data++;
				for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
				index_off_data += n_off_data;
				k++;

					// LF
					n_off_data = FloatToString(m_fLF[j], c, 3);
					// 複数の心拍変動周波数の結果が出ていた場合は平均をとる
					if(m_fLF[j]>0.0F){ 
						// Only positive values enter the mean, counted in n_off_lf. HF and LF/HF
						// below follow the same rule, and a zero is still printed in the beat's
						// cell.
						data_f[k] += (double)m_fLF[j];
						n_off_lf++;
					}
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;

					// HF
					n_off_data = FloatToString(m_fHF[j], c, 3);
					// 複数の心拍変動周波数の結果が出ていた場合は平均をとる
					if(m_fHF[j]>0.0F){ 
						data_f[k] += (double)m_fHF[j];
						n_off_hf++;
					}
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;

					// LF/HF
					n_off_data = FloatToString(m_fLF_HF[j], c, 3);
					// 複数の心拍変動周波数の結果が出ていた場合は平均をとる
					if(m_fLF_HF[j]>0.0F){ 
						data_f[k] += (double)m_fLF_HF[j];
						n_off_lf_hf++;
					}
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;
					
					// breath bpm
					data_f[k] += (double)m_fBreathBPM[j];
					n_off_data = FloatToString(m_fBreathBPM[j], c, 2);
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;
					
					// Breath Envelops
					data_f[k] += (double)m_fBreathEnvelop[j];
					n_off_data = FloatToString(m_fBreathEnvelop[j], c, 2);
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;
					
					// move
					data_f[k] += (double)m_fMove[j];
					n_off_data = FloatToString(m_fMove[j], c, 0);
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;
					
					// StrokeVolume
					data_f[k] += (double)m_fStroke[j];
					n_off_data = FloatToString(m_fStroke[j], c, 0);
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;
					
					// CardiacOutput
					data_f[k] += (double)m_fCardiac[j];
					n_off_data = FloatToString(m_fCardiac[j], c, 0);
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;
				if( m_ma.m_bLicenseFlg ){	
					// DelayTime1
					if (Math.abs(m_fDelayTimeArray[0][j] - m_fDelayTimeAllAve[0]) < m_fDelayTimeSigma[0]*m_fErrorLevel){
						data_f[k] += (double)((float)1000*m_fDelayTimeArray[0][j]);
						n_off_data = FloatToString((float)1000*m_fDelayTimeArray[0][j], c, 1);
					}
					else{
						n_off_data = 0;
					}
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;

					// SD1
					n_off_data = FloatToString((float)1000*m_fDelayTimeSigmaArray[0][j], c, 1);
					data_f[k] += (double)((float)1000*m_fDelayTimeSigmaArray[0][j]);
						
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;

					// APWV1
					if (Math.abs(m_fDelayTimeArray[0][j] - m_fDelayTimeAllAve[0]) < m_fDelayTimeSigma[0]*m_fErrorLevel){
						n_off_data = FloatToString(m_fAPWVArray[0][j], c, 2);
						data_f[k] += (double)m_fAPWVArray[0][j];
					}
					else{
						n_off_data = 0;
					}
						
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;

					// S/N-R1
					n_off_data = FloatToString(m_fSNRArray[0][j], c, 2);
					data_f[k] += (double)m_fSNRArray[0][j];

					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;

					// DelayTime2
					if (Math.abs(m_fDelayTimeArray[1][j] - m_fDelayTimeAllAve[1]) < m_fDelayTimeSigma[1]*m_fErrorLevel){
						data_f[k] += (double)((float)1000*m_fDelayTimeArray[1][j]);
						n_off_data = FloatToString((float)1000*m_fDelayTimeArray[1][j], c, 1);
					}
					else{
						n_off_data = 0;
					}
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;

					// SD2
					n_off_data = FloatToString((float)1000*m_fDelayTimeSigmaArray[1][j], c, 1);
					data_f[k] += (double)((float)1000*m_fDelayTimeSigmaArray[1][j]);
						
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;

					// APWV2
					if (Math.abs(m_fDelayTimeArray[1][j] - m_fDelayTimeAllAve[1]) < m_fDelayTimeSigma[1]*m_fErrorLevel){
						n_off_data = FloatToString(m_fAPWVArray[1][j], c, 2);
						data_f[k] += (double)m_fAPWVArray[1][j];
					}
					else{
						n_off_data = 0;
					}
						
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;

					// S/N-R2
					n_off_data = FloatToString(m_fSNRArray[1][j], c, 2);
					data_f[k] += (double)m_fSNRArray[1][j];

					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;

					// PTT
					if (Math.abs(m_fDelayTimeArray[2][j] - m_fDelayTimeAllAve[2]) < m_fDelayTimeSigma[2]*m_fErrorLevel){
						data_f[k] += (double)((float)1000*m_fDelayTimeArray[2][j]);
						n_off_data = FloatToString((float)1000*m_fDelayTimeArray[2][j], c, 1);
					}
					else{
						n_off_data = 0;
					}
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;

					// SD3
					n_off_data = FloatToString((float)1000*m_fDelayTimeSigmaArray[2][j], c, 1);
					data_f[k] += (double)((float)1000*m_fDelayTimeSigmaArray[2][j]);
						
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;

					// AoPWV
					if (Math.abs(m_fDelayTimeArray[2][j] - m_fDelayTimeAllAve[2]) < m_fDelayTimeSigma[2]*m_fErrorLevel){
						n_off_data = FloatToString(m_fAPWVArray[2][j], c, 2);
						data_f[k] += (double)m_fAPWVArray[2][j];
					}
					else{
						n_off_data = 0;
					}
						
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;

					// S/N-R3
					n_off_data = FloatToString(m_fSNRArray[2][j], c, 2);
					data_f[k] += (double)m_fSNRArray[2][j];

					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;


					// RAI
					if (Math.abs(m_fRAIArray[j] - m_fRAIAllAve) < m_fRAISigma*m_fErrorLevel){
						data_f[k] += (double)m_fRAIArray[j];
						n_off_data = FloatToString((float)m_fRAIArray[j], c, 2);
					}
					else{
						n_off_data = 0;
					}
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;

					// RAI75
					if (Math.abs(m_fRAI75Array[j] - m_fRAI75AllAve) < m_fRAI75Sigma*m_fErrorLevel){
						data_f[k] += (double)m_fRAI75Array[j];
						n_off_data = FloatToString((float)m_fRAI75Array[j], c, 2);
					}
					else{
						n_off_data = 0;
					}
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;

					// PW50
					data_f[k] += (double)m_fPW50Array[j];
					n_off_data = FloatToString((float)m_fPW50Array[j], c, 2);
					c[n_off_data] = ',';
					n_off_data++;
					for(i=0; i<n_off_data; i++) m_char[index_off_data+i] = c[i];
					index_off_data += n_off_data;
					k++;
					
					// Arrhythmia flags are written as 1 or 0 with no data_f sum, but k still
					// advances.
					if( m_bArrhythmiaFlg1[j] ) c[0] = '1';
					else c[0] = '0';
					c[1] = ',';
					for(i=0; i<2; i++) m_char[index_off_data+i] = c[i];
					index_off_data += 2;
					k++;

					if( m_bArrhythmiaFlg2[j] ) c[0] = '1';
					else c[0] = '0';
					c[1] = ',';
					for(i=0; i<2; i++) m_char[index_off_data+i] = c[i];
					index_off_data += 2;
					k++;

				}
					
				

				// Selection closes every beat row, followed by CR LF.
				if(m_bSelectFlg[j]) c[0] = '1';
				else c[0] = '0';
				c[1] = '\r';
				c[2] = '\n';

				for(i=0; i<3; i++) m_char[index_off_data+i] = c[i];
				index_off_data += 3;
				k++;

				// The progress bar covers 90 to 99 here. With m_nNoOfData 101 and j 50, integer
				// division gives 500/101 = 4, so 94.
				if((j%5)==0){
					// The 0 lies past the written range and bw.write sends only index_off_data
					// chars, but m_char needs the extra slot.
					m_char[index_off_data] = 0;
					bw.write(m_char, 0, index_off_data );
					i = (j*10/(m_nNoOfData)) + 90;
					if( m_ProgressDlg!=null )	
						m_ProgressDlg.setProgress(i);
					
					index_off_data = 0;
				}
				// After a cancel, the buffered rows are still written, the average covers only the
				// rows written, and the file is kept.
				if(m_bSaveCancelFlg)
					break;
			}

			if(index_off_data!=0){
				m_char[index_off_data] = 0;
				bw.write( m_char, 0, index_off_data );
				index_off_data = 0;
			}
				
			// The average row is written only when at least one beat row was written.
			if(c_data>0){
				// 平均値の場合
				c[0] = 'a'; c[1] = 'v'; c[2] = 'e'; c[3] = ',';
				n = 4;
				for(i=0; i<n; i++) m_char[index_off_data+i] = c[i];
				index_off_data += n;

				k = m_nCalcItem;
				// Without the license the average row stops after data_f[25], matching the shorter
				// header. With it the row has m_nCalcItem values. In both cases there is no
				// Selection cell.
				if(!m_ma.m_bLicenseFlg ) k = 26;
				for(j=0; j<k; j++){
					// 拍間隔は特殊なのでそのまま計算結果を使う
					if( j==12 ){
						data_f[j] = (float)m_fDelayTime_Tab2[3]*1000;
					}
					else if( j==14){
						data_f[j] = (float)m_fAPWV_Tab2[3];
					}
					else if( j==26 ){
						data_f[j] = (float)m_fDelayTime_Tab2[0]*1000;
					}
					else if( j==28){
						data_f[j] = (float)m_fAPWV_Tab2[0];
					}
					else if( j==30 ){
						data_f[j] = (float)m_fDelayTime_Tab2[1]*1000;
					}
					else if( j==32){
						data_f[j] = (float)m_fAPWV_Tab2[1];
					}
					else if( j==34 ){
						data_f[j] = (float)m_fDelayTime_Tab2[2]*1000;
					}
					else if( j==36){
						data_f[j] = (float)m_fAPWV_Tab2[2];
					}
					else if( j==38 ){
						data_f[j] = m_fRAITab2;
					}
					else if( j==39 ){
						data_f[j] = m_fRAI75Tab2;
					}
					else {
						// 証明済の項目は拍数で割って平均をとる
						if(j==18){ // LF
							// If no beat had a positive value, the result is 0 instead of a
							// division by zero.
							if(n_off_lf!=0) 
								data_f[j] /= n_off_lf;
							else data_f[j] = 0.0F;
						}
						else if(j==19){ // HF
							if(n_off_hf!=0) 
								data_f[j] /= n_off_hf;
							else data_f[j] = 0.0F;
						}
						else if(j==20){ // LF_HF
							if(n_off_lf_hf!=0)  // LF_HF
								data_f[j] /= n_off_lf_hf;
							else data_f[j] = 0.0F;
						}
						else 
							data_f[j] /= c_data;
					}
					// These are decimal places for the average row. The listed indices get 1, 7–11
					// and 23–25 get 0, 18–20 get 3, and all others get 2.
					n_save = 1;
					if((j!=0)			&&
						(j!=12)			&&
						(j!=13)			&&
						(j!=26)			&&
						(j!=28)			&&	
						(j!=30)			&&
						(j!=31)			&&
						(j!=34)			&&
						(j!=35)){
						
					
						// && binds tighter than ||, so this selects j in 7..11, or 23, 24, 25.
						if((j>6)		&&
							(j<12)		||// 12:msec
							(j==23)		||// body move
							(j==24)		||// Stroke volume
							(j==25)){	// Cardiac output
							n_save = 0;
						}
						else if( j==18){
							n_save = 3;
						}
						else if( j==19){
							n_save = 3;
						}
						else if( j==20){
							n_save = 3;
						}
						else{
							n_save = 2;
						}
					}
					m_fCalcResult[j] = (float)data_f[j];
					// ここが肝
					n = FloatToString((float)data_f[j], c, n_save);
					// The last value ends the row with CR LF instead of a comma.
					if(j<k-1) c[n] = ',';
					else{
						c[n] = '\r';	n++;
						c[n] = '\n';
					}
					n++;

					for(l=0; l<n; l++) m_char[index_off_data+l] = c[l];
					index_off_data += n;
				}
			
				m_char[index_off_data] = 0;
				bw.write( m_char, 0, index_off_data );
				
			}
			
			// 解析波形
			char[] c2 = new char[10];
			int index_off_pha1 = 0;
			// The analysis wave goes on one line of whole-number values, built in m_char in full
			// before a single write.
			for(j=0; j<m_nNoOfAnalyze; j++){
				n = FloatToString((float)(m_fAnalyzeWave[j]), c2, 0);
				if (j == m_nNoOfAnalyze-1) {
					c2[n] = '\r';	n++;
					c2[n] = '\n';
				}
				else
					c2[n] = ',';
				n++;

				for(l=0; l<n; l++) m_char[index_off_pha1+l] = c2[l];
				index_off_pha1 += n;
			}

			m_char[index_off_pha1] = 0;
			bw.write( m_char, 0, index_off_pha1 );
			bw.flush();

			bw.close();

			// 成功したらpathを保存
			m_CalcFileName = filename;

			if( m_ProgressDlg!=null )
				m_ProgressDlg.setProgress(100);

		} catch (Exception e) {
		}
		
	}
}
