package jp.gr.java_conf.ensoftware.smp;

import android.app.ProgressDialog;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;

/**
 * Holds per-row measurement series that share one row index, with m_nNoOfData rows and their
 * timestamps in m_lTime, and saves them as CSV.
 */
class CFFTWaveView {

	float[] m_fPulseRate;
	float[] m_fB_A;
	float[] m_fC_A;
	float[] m_fD_A;
	float[] m_fE_A;
	float[] m_fRAIArray = null;
	float[] m_fRAIAveArray = null;
	float[] m_fLLEArray = null;
	float[] m_fLLEAveArray = null;
	float[] m_fABArray = null;
	float[] m_fABAveArray = null;
	float[] m_fABAllAve = null;
	float[] m_fD_B;
	float[] m_fAI;
	float[] m_fAge;
	float[] m_fEnvelop;
	float[] m_fStroke;
	float[] m_fCardiac;
	float[] m_fLF;
	float[] m_fHF;
	float[] m_fLF_HF;
	float[] m_fPW50Array = null;
	float[] m_fPW50AveArray = null;
	float[] m_fBreathBPM;
	float[] m_fBreathEnvelop;
	float[] m_fMove;
	long[] m_lTime;
	int m_nNoOfData;
	float[] m_fB_A_Ave;
	float[] m_fC_A_Ave;
	float[] m_fD_A_Ave;
	float[] m_fE_A_Ave;
	float[] m_fD_B_Ave;
	float[] m_fAI_Ave;
	float[] m_fAge_Ave;
	float[] m_fEnvelopAve;
	float[] m_fStrokeAve;
	float[] m_fCardiacAve;
	float[] m_fRRAveArray = null;

	float[] m_fLFAve;
	float[] m_fHFAve;
	float[] m_fLF_HFAve;
	float[] m_fPulseRateAve;
	float[] m_fBreathBPMAve;
	float[] m_fBreathEnvelopAve;
	float[] m_fEnvelopSNRArray = null;
	float	m_fRRStdDev;
	float	m_fRRLatterHalfAve;
	float	m_fABStdDev;
	float	m_fABLatterHalfAve;
	float	m_fLLEStdDev;
	float	m_fLLELatterHalfAve;

	/**
	 * The first index selects one of four series. Indices 0 to 2 are saved only with the license
	 * flag, and index 3 is always saved. The second index is the row, from 0 to m_nNoOfData - 1.
	 */
	float[][] m_fAPWVArray;
	float[][] m_fDelayTimeArray;
	float[] m_fRawAmpArray;
	float[] m_fRAI75Array;
	float[] m_fRAI75AveArray;

	float[][] m_fAPWVArray_Ave;
	float[][] m_fDelayTimeArray_Ave;
	float[][] m_fDelayTimeSigmaArray;
	float[][] m_fSNRArray;

    String m_CalcFileName;
	String m_ReadCSVFolder;

	int m_nSamplingRate;

	long m_lMeasStartTime;
	String m_str;
	boolean m_bReadCSVFlg;
	MainActivity m_ma;
	ProgressDialog m_ProgressDlg;
	boolean m_bSaveCancelFlg;
	char[] m_char;


	/**
	 * Writes the header lines and one CSV row per data index to a file. Every per-row array read
	 * below must have at least m_nNoOfData entries, and the license-only arrays must exist when
	 * m_bLicenseFlg is set.
	 */
	public void SaveCalcData()
	{
		// With no rows, no file is created and m_CalcFileName keeps its previous value.
		if (0==m_nNoOfData) return;
		
	    File file = null;

    	String filename = GetDefaultName(2);

	    // Normally the file goes under the user directory. When data came from a CSV, it goes into
	    // m_ReadCSVFolder, keeping only the file-name part of the default name.
	    if (false==m_bReadCSVFlg) {
			filename = m_ma.GetUserDir()+"/"+filename;
	    }
	    else {
			filename = m_ReadCSVFolder + "/" + GetOnlyFileName(filename);
	    }

		file = new File(filename);
		// Missing parent folders are created before opening. The mkdirs result is not checked, and
		// opening the stream then fails if the folder still does not exist.
		file.getParentFile().mkdirs();

	    try
	    {
	        String str; 
	        // Passing false truncates any existing file of the same name.
	        FileOutputStream stream = new FileOutputStream(file, false);
	        // All text, including the header, is encoded as SJIS.
	        OutputStreamWriter osr = new OutputStreamWriter(stream, "SJIS");
	        BufferedWriter out = new BufferedWriter(osr);
	        str = "Smart Pulse Analyzer\r\n";
	        // m_str keeps the last text written. It is reset to an empty string before the rows,
	        // which are assembled in m_char instead.
	        out.write(m_str = str);
	        str = String.format("Sampling Freq,%d\r\n", m_nSamplingRate);
	        out.write(m_str = str);
	        
	        out.write(m_str = GetSmoothingCondition());
	        
	        // The start time is written twice, first as raw epoch milliseconds and then as the
	        // formatted string from GetDayTimeString.
	        str = String.format("Start Time,%d\r\n", m_lMeasStartTime);
	        out.write(m_str = str);
	        String str1 = GetDayTimeString();
	        str = String.format("Start Time,%s\r\n", str1);
	        out.write(m_str = str);
	        str = String.format("No. Of Data,%d\r\n", m_nNoOfData);
	        out.write(m_str = str);
			// The summary lines are written only when averages are drawn and there is more than
			// one row. m_fABAllAve must then have at least one element.
			if (m_ma.m_bDrawAveFlg && 1<m_nNoOfData) {
		        str = String.format("Psycho Analyzer Autonomic Balance Average calculated form respiratory spectrum,%.2f\r\n", m_fABAllAve[0]);
		        out.write(m_str = str);	
		        
		        str = String.format("Psycho Analyzer Autonomic Balance Average,%.2f\r\n", m_fABLatterHalfAve);
		        out.write(m_str = str);	
		        str = String.format("Psycho Analyzer Autonomic Balance standard deviation,%.2f\r\n", m_fABStdDev);
		        out.write(m_str = str);	
		        str = String.format("Psycho Analyzer RRInterval Average,%.2f\r\n", m_fRRLatterHalfAve);
		        out.write(m_str = str);	
		        str = String.format("Psycho Analyzer RRInterval standard deviation,%.2f\r\n", m_fRRStdDev);
		        out.write(m_str = str);	
		        str = String.format("Psycho Analyzer LLE Average,%.2f\r\n", m_fLLELatterHalfAve);
		        out.write(m_str = str);	
		        str = String.format("Psycho Analyzer LLE standard deviation,%.2f\r\n", m_fLLEStdDev);
		        out.write(m_str = str);	
	        }

			// The header's column set and order must match the value writes in the loop. The
			// license-only columns are written under the same m_bLicenseFlg checks in the loop, in
			// this order.
			if (m_ma.m_bLicenseFlg) {
		        str = "date,hour,minute,second,time,pulse rate,R-R(ms),b/a,c/a,d/a,e/a,d/b,Aging Index,V.Age,Envelope,SV,CO,DelayTime1,APWV1,DelayTime2,APWV2,PTT,AoPWV,rAI,rAI75,PW50,TAA,DelayTime,PWV,LF,HF,LF/HF,Respiratory rate,Envelop of Respiratory rate,Body motion,Autonomic Balance,LLE,"
		        			+"pulse rate ave.,b/a ave.,c/a ave.,d/a ave.,e/a ave.,d/b ave.,Aging Index ave.,V.Age ave,EnvelopeAve,EnvelopS/N-R,SV,CO,DelayTime ave1,SD1,APWV ave1,S/NR1,DelayTime ave2,SD2,APWV ave2,S/NR2,PTT ave,SD3,AoPWV ave,S/NR3,rAI ave,rAI75 ave,PWV50 ave,DelayTime ave,SD,PWV ave,S/NR,LF ave,HF ave,LF/HF ave,Respiratory rate ave,Envelop of Respiratory rate ave,Autonomic Balance ave,LLE ave,RR ave,\r\n";
	        }
	        else {
		        str = "date,hour,minute,second,time,pulse rate,R-R(ms),b/a,c/a,d/a,e/a,d/b,Aging Index,V.Age,Envelope,SV,CO,DelayTime,PWV,LF,HF,LF/HF,Respiratory rate,Envelop of Respiratory rate,Body motion,Autonomic Balance,LLE,"
		        			+"pulse rate ave.,b/a ave.,c/a ave.,d/a ave.,e/a ave.,d/b ave.,Aging Index ave.,V.Age ave,EnvelopeAve,EnvelopS/N-R,SV,CO,DelayTime ave,SD,PWV ave,S/NR,LF ave,HF ave,LF/HF ave,Respiratory rate ave,Envelop of Respiratory rate ave,Autonomic Balance ave,LLE ave,RR ave,\r\n";
	        }
	        out.write(m_str = str);

	        Calendar c = Calendar.getInstance();
	        int tday , thour , tmin , tsec;
	        float fdiff;
	        int cnt, nwriteCnt;

			m_str = "";
			// Each formatted value plus its separator must fit in these 10 chars. For the last
			// column that is the value plus CR LF.
			char[] tmpChar = new char[10];
			int sx;
			cnt = 0; nwriteCnt = 0; sx=0;
			while (nwriteCnt < m_nNoOfData) {

				// Date, hour, minute and second come from this row's timestamp in the default time
				// zone of Calendar.getInstance.
				c.setTimeInMillis(m_lTime[nwriteCnt]);
				c.get(Calendar.MILLISECOND);
				tsec = c.get(Calendar.SECOND);
				tmin = c.get(Calendar.MINUTE);
				thour = c.get(Calendar.HOUR_OF_DAY);
				tday = c.get(Calendar.DATE);
				// These are seconds elapsed since m_lMeasStartTime, so a row stamped 2500 ms after
				// the start gives 2.5.
				fdiff = (float)(m_lTime[nwriteCnt] - m_lMeasStartTime)/1000.0f;

				// Every field follows the same steps: format into tmpChar, append the separator,
				// copy into m_char at sx, and advance sx by the copied length.
				cnt=IntToString(tday, tmpChar,0); tmpChar[cnt++] = (char)(',');
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=IntToString(thour, tmpChar,0); tmpChar[cnt++] = (char)(',');
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=IntToString(tmin, tmpChar,0); tmpChar[cnt++] = (char)(',');
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=IntToString(tsec, tmpChar,0); tmpChar[cnt++] = (char)(',');
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(fdiff,tmpChar,3); tmpChar[cnt++] = (char)(',');
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				// The pulse rate is truncated to an int, so 72.9 is written as 72.
				cnt=IntToString((int)(m_fPulseRate[nwriteCnt]), tmpChar ,0); tmpChar[cnt++] = (char)(',');
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;
				
				float fpulseInterval = 0.0f;
				if (0.0f < m_fPulseRate[nwriteCnt]) {
					// The R-R interval in ms comes from beats per minute, so 75 bpm gives 60000 /
					// 75 = 800. A rate of zero or below writes 0 instead of dividing.
					fpulseInterval = 60000.0f/m_fPulseRate[nwriteCnt];
				}
				cnt=IntToString((int)fpulseInterval, tmpChar, 0); tmpChar[cnt++] = (char)(',');
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fB_A[nwriteCnt], tmpChar ,2); tmpChar[cnt++] = (char)(',');
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fC_A[nwriteCnt],tmpChar, 2);  tmpChar[cnt++] = (char)(',');
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fD_A[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = (char)(',');
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fE_A[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = (char)(',');
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fD_B[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = (char)(',');
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fAI[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = (char)(',');
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fAge[nwriteCnt], tmpChar, 1); tmpChar[cnt++] = (char)(',');
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fEnvelop[nwriteCnt], tmpChar, 1); tmpChar[cnt++] = (char)(',');
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fStroke[nwriteCnt], tmpChar, 1); tmpChar[cnt++] = (char)(',');
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fCardiac[nwriteCnt], tmpChar, 1); tmpChar[cnt++] = (char)(',');
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				if (m_ma.m_bLicenseFlg) {
					// Delay times are multiplied by 1000 before formatting, so 0.0123 is written
					// as 12.3. The averages and sigmas below are scaled the same way.
					cnt=FloatToString(m_fDelayTimeArray[0][nwriteCnt]*1000.0f, tmpChar,1); tmpChar[cnt++] = (char)(',');
					for (int i=0; i<cnt; i++) {
						m_char[i+sx] = tmpChar[i]; 
					}
					sx+=cnt;
					cnt=FloatToString(m_fAPWVArray[0][nwriteCnt], tmpChar,2); tmpChar[cnt++] = (char)(',');
					for (int i=0; i<cnt; i++) {
						m_char[i+sx] = tmpChar[i]; 
					}
					sx+=cnt;

					cnt=FloatToString(m_fDelayTimeArray[1][nwriteCnt]*1000.0f, tmpChar,1); tmpChar[cnt++] = (char)(',');
					for (int i=0; i<cnt; i++) {
						m_char[i+sx] = tmpChar[i]; 
					}
					sx+=cnt;
					cnt=FloatToString(m_fAPWVArray[1][nwriteCnt], tmpChar,2); tmpChar[cnt++] = (char)(',');
					for (int i=0; i<cnt; i++) {
						m_char[i+sx] = tmpChar[i]; 
					}
					sx+=cnt;

					cnt=FloatToString(m_fDelayTimeArray[2][nwriteCnt]*1000.0f, tmpChar,1); tmpChar[cnt++] = (char)(',');
					for (int i=0; i<cnt; i++) {
						m_char[i+sx] = tmpChar[i]; 
					}
					sx+=cnt;

					cnt=FloatToString(m_fAPWVArray[2][nwriteCnt], tmpChar,2); tmpChar[cnt++] = (char)(',');
					for (int i=0; i<cnt; i++) {
						m_char[i+sx] = tmpChar[i]; 
					}
					sx+=cnt;

					cnt=FloatToString(m_fRAIArray[nwriteCnt], tmpChar,2); tmpChar[cnt++] = (char)(',');
					for (int i=0; i<cnt; i++) {
						m_char[i+sx] = tmpChar[i]; 
					}
					sx+=cnt;

					cnt=FloatToString(m_fRAI75Array[nwriteCnt], tmpChar,2); tmpChar[cnt++] = (char)(',');
					for (int i=0; i<cnt; i++) {
						m_char[i+sx] = tmpChar[i]; 
					}
					sx+=cnt;

					cnt=FloatToString(m_fPW50Array[nwriteCnt], tmpChar,2); tmpChar[cnt++] = (char)(',');
					for (int i=0; i<cnt; i++) {
						m_char[i+sx] = tmpChar[i]; 
					}
					sx+=cnt;

					cnt=FloatToString(m_fRawAmpArray[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = (char)(',');
					for (int i=0; i<cnt; i++) {
						m_char[i+sx] = tmpChar[i]; 
					}
					sx+=cnt;
				}

				// Index 3 of the delay-time and APWV series is written in both modes. Indices 0 to
				// 2 appear only when the license flag is set.
				cnt=FloatToString(m_fDelayTimeArray[3][nwriteCnt]*1000.0f, tmpChar, 1); tmpChar[cnt++] = (char)(',');
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fAPWVArray[3][nwriteCnt], tmpChar, 3); tmpChar[cnt++] = (char)(',');
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fLF[nwriteCnt], tmpChar, 3); tmpChar[cnt++] = (char)(',');
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fHF[nwriteCnt], tmpChar, 3); tmpChar[cnt++] = (char)(',');
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fLF_HF[nwriteCnt], tmpChar, 3); tmpChar[cnt++] = (char)(',');
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fBreathBPM[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = (char)(',');
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fBreathEnvelop[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = (char)(',');
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fMove[nwriteCnt], tmpChar, 0); tmpChar[cnt++] = (char)(',');
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

		        cnt=FloatToString(m_fABArray[nwriteCnt], tmpChar, 3); tmpChar[cnt++] = (char)(',');
		        for (int i=0; i<cnt; i++) {
		            m_char[i+sx] = tmpChar[i]; 
		        }
				sx+=cnt;

		        cnt=FloatToString(m_fLLEArray[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = (char)(',');
		        for (int i=0; i<cnt; i++) {
		            m_char[i+sx] = tmpChar[i]; 
		        }
				sx+=cnt;

		        cnt=IntToString((int)m_fPulseRateAve[nwriteCnt], tmpChar, 0); tmpChar[cnt++] = (char)(',');
		        for (int i=0; i<cnt; i++) {
		            m_char[i+sx] = tmpChar[i]; 
		        }
				sx+=cnt;

		        cnt=FloatToString(m_fB_A_Ave[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = (char)(',');
		        for (int i=0; i<cnt; i++) {
		            m_char[i+sx] = tmpChar[i]; 
		        }
				sx+=cnt;

		        cnt=FloatToString(m_fC_A_Ave[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = (char)(',');
		        for (int i=0; i<cnt; i++) {
		            m_char[i+sx] = tmpChar[i]; 
		        }
				sx+=cnt;

		        cnt=FloatToString(m_fD_A_Ave[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = (char)(',');
		        for (int i=0; i<cnt; i++) {
		            m_char[i+sx] = tmpChar[i]; 
		        }
				sx+=cnt;

		        cnt=FloatToString(m_fE_A_Ave[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = (char)(',');
		        for (int i=0; i<cnt; i++) {
		            m_char[i+sx] = tmpChar[i]; 
		        }
				sx+=cnt;

		        cnt=FloatToString(m_fD_B_Ave[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = (char)(',');
		        for (int i=0; i<cnt; i++) {
		            m_char[i+sx] = tmpChar[i]; 
		        }
				sx+=cnt;

		        cnt=FloatToString(m_fAI_Ave[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = (char)(',');
		        for (int i=0; i<cnt; i++) {
		            m_char[i+sx] = tmpChar[i]; 
		        }
				sx+=cnt;

		        cnt=FloatToString(m_fAge_Ave[nwriteCnt], tmpChar, 1); tmpChar[cnt++] = (char)(',');
		        for (int i=0; i<cnt; i++) {
		            m_char[i+sx] = tmpChar[i]; 
		        }
				sx+=cnt;

		        cnt=FloatToString(m_fEnvelopAve[nwriteCnt], tmpChar, 1); tmpChar[cnt++] = (char)(',');
		        for (int i=0; i<cnt; i++) {
		            m_char[i+sx] = tmpChar[i]; 
		        }
				sx+=cnt;
				
		        cnt=FloatToString(m_fEnvelopSNRArray[nwriteCnt], tmpChar, 1); tmpChar[cnt++] = (char)(',');
		        for (int i=0; i<cnt; i++) {
		            m_char[i+sx] = tmpChar[i]; 
		        }
				sx+=cnt;

		        cnt=FloatToString(m_fStrokeAve[nwriteCnt], tmpChar, 1); tmpChar[cnt++] = (char)(',');
		        for (int i=0; i<cnt; i++) {
		            m_char[i+sx] = tmpChar[i]; 
		        }
				sx+=cnt;

		        // The comma after this value is appended only in the licensed branch. Otherwise it
		        // is added after the branch.
		        cnt=FloatToString(m_fCardiacAve[nwriteCnt], tmpChar, 1); 
				if (m_ma.m_bLicenseFlg) {
			        tmpChar[cnt++] = (char)(','); 
			        for (int i=0; i<cnt; i++) {
			            m_char[i+sx] = tmpChar[i]; 
			        }
			        sx+=cnt;

			        cnt=FloatToString(m_fDelayTimeArray_Ave[0][nwriteCnt]*1000.0f, tmpChar, 1); tmpChar[cnt++] = (char)(',');
			        for (int i=0; i<cnt; i++) {
			            m_char[i+sx] = tmpChar[i]; 
			        }
			        sx+=cnt;

			        cnt=FloatToString(m_fDelayTimeSigmaArray[0][nwriteCnt]*1000.0f, tmpChar, 1); tmpChar[cnt++] = (char)(',');
			        for (int i=0; i<cnt; i++) {
			            m_char[i+sx] = tmpChar[i]; 
			        }
			        sx+=cnt;

			        cnt=FloatToString(m_fAPWVArray_Ave[0][nwriteCnt], tmpChar, 2); tmpChar[cnt++] = (char)(',');
			        for (int i=0; i<cnt; i++) {
			            m_char[i+sx] = tmpChar[i]; 
			        }
			        sx+=cnt;

			        cnt=FloatToString(m_fSNRArray[0][nwriteCnt], tmpChar, 1); tmpChar[cnt++] = (char)(',');
			        for (int i=0; i<cnt; i++) {
			            m_char[i+sx] = tmpChar[i]; 
			        }
			        sx+=cnt;

			        cnt=FloatToString(m_fDelayTimeArray_Ave[1][nwriteCnt]*1000.0f, tmpChar, 1); tmpChar[cnt++] = (char)(',');
			        for (int i=0; i<cnt; i++) {
			            m_char[i+sx] = tmpChar[i]; 
			        }
			        sx+=cnt;

			        cnt=FloatToString(m_fDelayTimeSigmaArray[1][nwriteCnt]*1000.0f, tmpChar, 1); tmpChar[cnt++] = (char)(',');
			        for (int i=0; i<cnt; i++) {
			            m_char[i+sx] = tmpChar[i]; 
			        }
			        sx+=cnt;

			        cnt=FloatToString(m_fAPWVArray_Ave[1][nwriteCnt], tmpChar, 2); tmpChar[cnt++] = (char)(',');
			        for (int i=0; i<cnt; i++) {
			            m_char[i+sx] = tmpChar[i]; 
			        }
			        sx+=cnt;

			        cnt=FloatToString(m_fSNRArray[1][nwriteCnt], tmpChar, 1); tmpChar[cnt++] = (char)(',');
			        for (int i=0; i<cnt; i++) {
			            m_char[i+sx] = tmpChar[i]; 
			        }
			        sx+=cnt;

			        cnt=FloatToString(m_fDelayTimeArray_Ave[2][nwriteCnt]*1000.0f, tmpChar, 1); tmpChar[cnt++] = (char)(',');
			        for (int i=0; i<cnt; i++) {
			            m_char[i+sx] = tmpChar[i]; 
			        }
			        sx+=cnt;

			        cnt=FloatToString(m_fDelayTimeSigmaArray[2][nwriteCnt]*1000.0f, tmpChar, 1); tmpChar[cnt++] = (char)(',');
			        for (int i=0; i<cnt; i++) {
			            m_char[i+sx] = tmpChar[i]; 
			        }
			        sx+=cnt;

			        cnt=FloatToString(m_fAPWVArray_Ave[2][nwriteCnt], tmpChar, 2); tmpChar[cnt++] = (char)(',');
			        for (int i=0; i<cnt; i++) {
			            m_char[i+sx] = tmpChar[i]; 
			        }
			        sx+=cnt;

			        cnt=FloatToString(m_fSNRArray[2][nwriteCnt], tmpChar, 1); tmpChar[cnt++] = (char)(',');
			        for (int i=0; i<cnt; i++) {
			            m_char[i+sx] = tmpChar[i]; 
			        }
			        sx+=cnt;

			        cnt=FloatToString(m_fRAIAveArray[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = (char)(',');
			        for (int i=0; i<cnt; i++) {
			            m_char[i+sx] = tmpChar[i]; 
			        }
			        sx+=cnt;

			        cnt=FloatToString(m_fRAI75AveArray[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = (char)(',');
			        for (int i=0; i<cnt; i++) {
			            m_char[i+sx] = tmpChar[i]; 
			        }
			        sx+=cnt;

			        cnt=FloatToString(m_fPW50AveArray[nwriteCnt], tmpChar, 2);
				}
				// This comma ends the last value formatted before it. With the license flag set
				// that is the PW50 average, and the CardiacAve comma was added at 471. Without the
				// flag it is CardiacAve itself. Moving either comma shifts every later column.
				tmpChar[cnt++] = (char)(',');
	            for (int i=0; i<cnt; i++) {
	                m_char[i+sx] = tmpChar[i]; 
	            }
				sx+=cnt;

				cnt=FloatToString(m_fDelayTimeArray_Ave[3][nwriteCnt]*1000.0f, tmpChar, 1); tmpChar[cnt++] = (char)(',');
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fDelayTimeSigmaArray[3][nwriteCnt]*1000.0f, tmpChar, 1); tmpChar[cnt++] = (char)(',');
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fAPWVArray_Ave[3][nwriteCnt], tmpChar, 3); tmpChar[cnt++] = (char)(',');
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fSNRArray[3][nwriteCnt], tmpChar, 1); tmpChar[cnt++] = (char)(',');
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;
				

				cnt=FloatToString(m_fLFAve[nwriteCnt], tmpChar, 3); tmpChar[cnt++] = (char)(',');
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fHFAve[nwriteCnt], tmpChar, 3); tmpChar[cnt++] = (char)(',');
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fLF_HFAve[nwriteCnt], tmpChar, 3); tmpChar[cnt++] = (char)(',');
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fBreathBPMAve[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = (char)(',');
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

				cnt=FloatToString(m_fBreathEnvelopAve[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = (char)(',');
				for (int i=0; i<cnt; i++) {
					m_char[i+sx] = tmpChar[i]; 
				}
				sx+=cnt;

		        cnt=FloatToString(m_fABAveArray[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = (char)(',');
		        for (int i=0; i<cnt; i++) {
		            m_char[i+sx] = tmpChar[i]; 
		        }
				sx+=cnt;

		        cnt=FloatToString(m_fLLEAveArray[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = (char)(',');
		        for (int i=0; i<cnt; i++) {
		            m_char[i+sx] = tmpChar[i]; 
		        }
				sx+=cnt;

		        // The last column ends with CR LF instead of a comma. tmpChar then holds the value
		        // plus two chars, and sx advances past the line end.
		        cnt=FloatToString(m_fRRAveArray[nwriteCnt], tmpChar, 2); tmpChar[cnt++] = (char)('\r'); tmpChar[cnt++] = (char)('\n'); 
		        for (int i=0; i<cnt; i++) {
		            m_char[i+sx] = tmpChar[i]; 
		        }
				sx+=cnt;

				// flush the buffered rows on every fifth row
				if ((nwriteCnt % 5) == 0) {
					// The first flush happens after row 0 alone, then after rows 1-5, 6-10 and so
					// on, so m_char must hold five full rows plus one slot for the 0 stored at
					// m_char[sx]. That 0 is not passed to write, since only sx chars are written.
					m_char[sx]=0;
					out.write(m_char, 0, sx);
					sx=0;
					
					// This stays in 90..99 within the loop, and 100 is set only after close.
					// Integer math multiplies before dividing, so with 50 rows, row 25 gives 90 +
					// 250 / 50 = 95.
					int currentProgress = 90 + nwriteCnt * 10 / m_nNoOfData;
					if (null!=m_ProgressDlg) m_ProgressDlg.setProgress(currentProgress);
				}
				nwriteCnt++;

				// Cancel is checked after nwriteCnt is incremented, so the row just built counts
				// as processed and the tail write after the loop still outputs it.
				if (m_bSaveCancelFlg) break;
			}
			
			// write the rows still buffered after the last processed row
			if (((nwriteCnt - 1) % 5) != 0) {
	        	// After the loop nwriteCnt is one past the last row processed, so (nwriteCnt - 1)
	        	// is that row's index. Rows remain buffered only when that index was not a flush
	        	// point. With 12 rows, flushes come after rows 0, 5 and 10, and row 11 is written
	        	// here. With 11 rows, row 10 was already flushed and nothing is written.
	        	m_char[sx]=0;
				out.write(m_char, 0, sx);
			}

	        out.flush();
	        out.close();    		
	        // This is set only after the file is closed without an exception. If any exception
	        // occurs earlier, the name and the progress value keep their previous values.
	        m_CalcFileName = filename;
    	    if (null != m_ProgressDlg) m_ProgressDlg.setProgress(100);
	    }
	    catch(Exception e) {
	    }
	}

}
