package jp.gr.java_conf.ensoftware.smp;
import android.graphics.Bitmap;
import android.util.Log;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * This class holds one user's history. Slots 0 to m_nNoOfRec-1 of each *_H array form one record,
 * and the scalar fields keep the values of the last record parsed.
 */
class CFFTWaveView {
	int m_nNoOfRec;		//レコード数
	long [] m_lTimeH;		//時間データ
	float [] m_fLF_H;		//LF履歴データ配列
	float [] m_fAgeH;		//年齢履歴データ配列
	float [] m_fAIH;		//AI値履歴データ配列
	float [] m_fHF_H;		//HF履歴データ配列
	float [] m_fEnve_H;	//Enveデータ　履歴データ
	float [] m_fEnveSNR_H;	//EnveDataのSNR　履歴データ
	float [] m_fLF_HF_H;	//LF_HF値履歴データ配列
	float [] m_fE_AH;	//E-A値配列
	float [] m_fD_AH;	//D-A値配列
	float [] m_fD_BH;	//D-B値配列
	float [] m_fC_AH;	//C-A値配列
	float [] m_fB_AH;	//B-A値配列
	float [] m_fAB_H;		//A/B値
	float [] m_fPulseRateH;	//脈拍数
	int [] m_nGainLevelH;	//ゲインレベル
	float [] m_fRAI_H;      //RAI値
	float [] m_fRAI75_H;    //RAI75値
	float [] m_fPW50_H;     //PW50
	float [] m_fBR_H;       //B/R値
	float [] m_fRawAmp_H;   //RawAmp値
	float [] m_fLLE_H;		//LLE
	float [] m_fNewAB_H;		//newA/B値
	float [] m_fTonus_H;		//Tonus
	String [] m_Comment_H;	//Comment
	
	PeakPosData		m_PeakPosObj;			//履歴のピーク位置

	float [] m_fDelayTime;
	float [] m_fDelayTimeSigma;
	float [] m_fAPWV;
	float [] m_fSNR;
	float [][] m_fDelayTimeArrayH;	//伝播時間データ
	float [][] m_fDelayTimeSigmaArrayH;
	float [][] m_fAPWVArrayH;		//脈波伝播速度データ
	float [][] m_fSNRArrayH;
	int			m_nMaxHistry;	//ヒストリの最大数
	
	MainActivity m_ma=null;
	String  m_ImgFileName2;
	String  m_ImgFileName3;
	String  m_ImgFileName4;
	float       m_fV_Age;
	float       m_fPulseRateVal;
	float       m_fAI_Val;
	float       m_fB_A_Val;
	float       m_fC_A_Val;
	float       m_fD_A_Val;
	float       m_fE_A_Val;
	float       m_fCardiacValue;
	float       m_fStrokeValue;
	float       m_fLF_HFValue;
	float       m_fHFValue;
	float       m_fLFValue;
	float       m_fEnvelopValue;    //New
	float       m_fEnvelopSNR;    //New
	float       m_fD_B_Val;    //New
	float       m_fRAIValue;     //New
	float       m_fRAI75Value;   //New
	float       m_fPW50Value;    //New
	float       m_fBRValue;      //New
	float       m_fRawAmpValue;   //New
	float       m_fLLEValue;		//New
	float       m_fNewABValue;	//NewA/B値
	float       m_fTonusValue;		//New

	boolean m_bReadCSVFlg;		//CSVファイルを読み込み中
	String m_ReadCSVFolder;	//読み込みCSVファイルの親フォルダ
	float m_fBPos;
	float m_fCPos;
	float m_fDPos;
	float m_fEPos;
	float m_fFPos;
	int m_nKindOfPWV;			//PWV種別(0:下腿脈波(桡骨脈波/上腕基準) 1:脈波伝播時間 2:C-CAVI(橈骨-LL間脈波伝播時間) 3:純CAVI)
	
public String SaveImageData2(int nTabIndex){
    String strfile="";
	Bitmap bmp=null;

	// This returns "" when no user is selected, when getting the bitmap throws, or when the bitmap
	// is null.
	if (m_ma.m_nUserIndex==-1) return "";
	
	try {
	    if (nTabIndex==0)
			bmp = GlobalVariable.m_t2.m_SView.GetBitmap();
	    else
	        bmp = GlobalVariable.m_tp.m_SView.GetBitmap();
	} catch (Exception e) {
		SaveFTPErrorLog("image save error\r\n");
		return "";
	}
	if (bmp==null) {
		return "";
	}
	String strImgFile="";
	if (nTabIndex==0)
		strImgFile=GetDefaultName(6);
	else if (nTabIndex==1)
		strImgFile=GetDefaultName(9);
	else 
		strImgFile=GetDefaultName(11);
	
	// While a CSV is being read, the image goes into that CSV's folder under its bare file name.
	// Otherwise it goes into the user directory.
	if (m_bReadCSVFlg==false)
		strImgFile=m_ma.GetUserDir()+"/"+strImgFile;
	else
		strImgFile=m_ReadCSVFolder+"/"+GetOnlyFileName(strImgFile);
	File	fileRecord = new File(strImgFile);
	fileRecord.getParentFile().mkdirs();
	FileOutputStream out = null;
	try {
	    // The file is overwritten, not appended to.
	    out = new FileOutputStream(fileRecord, false);
	    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
	    out.flush();
	    strfile=strImgFile;
	    
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    if (out != null) {
	        try { 
	        	out.close();
	        } catch (IOException e) {
	        }
	    }
	}
	// The stored name is set even when writing failed, in which case it becomes "".
	if (nTabIndex==0)
		m_ImgFileName2=strfile;
	else if (nTabIndex==1)
		m_ImgFileName3=strfile;
	else m_ImgFileName4=strfile; 
	 
	return strfile;
}

public void ReadAnalyzeInfo(){
	ReadHistoryData();	//ヒストリーファイルを読み込む
	ReadAnalyzeWave(0);	//桡骨動脈のファイル読み込み
	ReadAnalyzeWave(1);	//大腿動脈のファイル読み込み
	ReadAnalyzeWave(2);	//伝播速度
	ReadAnalyzeWave(3);	//ENVEファイルの読み込み
	ReadAnalyzeWave(4);	//RAI75 PW50ファイルの読み込み
	// The RAI peaks are recalculated last, after the history and all five wave files are loaded.
	CalcRAIPos();	//RAIピークの再計算
}

public void ReadHistoryData() {
	File file;
	boolean nFileFormat=false; //true:旧形式(record.csv)
	m_nNoOfRec=0;
	BufferedReader in=null;
	FileInputStream fis = null;
	InputStreamReader isr = null;
	m_fV_Age=0.0f;
	m_fAI_Val=0.0f;
	m_fD_B_Val=0.0f;
	m_fE_A_Val=0.0f;
	m_fD_A_Val=0.0f;
	m_fC_A_Val=0.0f;
	m_fB_A_Val=0.0f;
	m_fPulseRateVal=0.0f;
	m_fCardiacValue=0.0f;
	m_fStrokeValue=0.0f;
	m_fLF_HFValue=0.0f;
	m_fHFValue=0;
	m_fLFValue=0;
	m_fEnvelopSNR=0;
	m_fEnvelopValue=0;
	for (int i2=0;i2<m_nKindOfPWV;i2++){
		m_fDelayTime[i2]=0;
		m_fDelayTimeSigma[i2]=0;
		m_fAPWV[i2]=0;
		m_fSNR[i2]=0;
	}
	if (m_ma.m_nUserIndex==-1 ){
		return;	//ユーザインデックスがまだ作成されていない場合
	}
	String strWaveFileName=m_ma.GetUserDir()+"/record_new.csv";
	file = new File(strWaveFileName);
	// The peak history is cleared only after the user check, so with no user the previous peak
	// data remains.
	m_PeakPosObj.InitObj();
	try {
		if (file.exists()==false) {
			strWaveFileName=m_ma.GetUserDir()+"/record.csv";
			file = new File(strWaveFileName);
			nFileFormat=true;
			// When neither file exists the method returns here, so the default peak positions
			// below are not applied.
			if (file.exists()==false)
				return;	//ファイルが存在しない場合
		}
		
		fis = new FileInputStream(file);
		isr = new InputStreamReader(fis, "Shift-JIS");
		in = new BufferedReader(isr);
		String Buf=null;
		if (nFileFormat==false)
			in.readLine();    //1行目の読み飛ばし
		// This line is never parsed, because the loop reads the next line before parsing. The new
		// format therefore skips two leading lines and the old format skips one.
		Buf = in.readLine();
		while (!(Buf == null)) {
			Buf=in.readLine();
			if (!(Buf == null)) {
				StringToValu(Buf,nFileFormat);
			}
		}
		in.close();
		SetHistoryDataIndex(m_nNoOfRec-1);
	} catch (FileNotFoundException e) {
		Log.e("ReadHistoryData", "File Read Error", e);
	} catch (IOException e) {
		Log.e("ReadHistoryData", "File Read Error 2", e);
	}
	// Only the peak positions of the last parsed row remain in m_fBPos to m_fFPos. The defaults
	// apply only when all five are zero.
	if (m_fBPos==0&&m_fCPos==0&&m_fDPos==0&&m_fEPos==0&&m_fFPos==0){	//ピーク位置の設定値がない場合は代表値を入力
		m_fBPos=0.098f;
		m_fCPos=0.194f;
		m_fDPos=0.245f;
		m_fEPos=0.344f;
		m_fFPos=0.400f;
	}
}

/************************************************************************/
// 履歴データの中のBubbleソート                                                                    */
/************************************************************************/
public void SortHistoryData(boolean bDirection) {
	boolean bFinised = false;
    int i,j;
    // Each pass compares every pair i<j and swaps them. The outer loop repeats until a pass makes
    // no swap. bDirection false puts larger times first; true puts smaller times first.
    while (bFinised == false) {
		try {
	        bFinised = true;
	        for (i = 0; i < m_nNoOfRec - 1; i++) {
	            for (j = i + 1; j < m_nNoOfRec; j++) {
	                if (bDirection == false) {
	                    if (m_lTimeH[i] < m_lTimeH[j]) {
	                        SwapHistoryDataIndex(i, j); //二つの配列を入れ替えるだけ
	                        bFinised = false;
	                    }
	                }
				else {
	                    if (m_lTimeH[j] < m_lTimeH[i]) {
	                        SwapHistoryDataIndex(i, j); //二つの配列を入れ替えるだけ
	                        bFinised = false;
	                    }
	                }
	            }
	        }
	    } catch (Exception e) {
			// An exception stops the sort and leaves the records in partial order.
			m_ma.MessageBox("SortHistoryData Error",m_ma);
			return;
	    }
	}
}
public float StringToFloat(String OrigStr){
		float gf=0; 
	try {
		gf=Float.parseFloat(OrigStr);
	} catch (Exception e) {
	}
	// A value that fails to parse, including an empty field, stays 0. CheckFloatError can also
	// force the result to 0.
	if (CheckFloatError(gf,OrigStr)==false)
		return 0.0f;
	return gf;
}
public void StringToValu(String OrigStr,boolean nFileFormat){
	float	fB_Pos=0.0f;		//B点ピーク位置
	float	fC_Pos=0.0f;
	float	fD_Pos=0.0f;
	float	fE_Pos=0.0f;
	float	fF_Pos=0.0f;
	int		nLenTmp;
	nLenTmp=OrigStr.length();
	String	strTmp;
	int		j=0,nCamma;
	int		StartInode,OldInode;
	long 	ltm;
	char 	c;
	int    nRowNo=0;	//列番号
	
	// Lines are ignored once the record count exceeds m_nMaxHistry.
	if (m_nMaxHistry<m_nNoOfRec)
		return;	//格納領域を超えている
	StartInode=-1;
	for (nCamma=0;nCamma<nLenTmp;nCamma++) {
		c = OrigStr.charAt(nCamma);
		// A field ends at a comma, a carriage return or the last character. When the last
		// character is not a separator, the index is moved one past it so the substring includes
		// it.
		if (c==',' || c=='\r'  || nCamma==nLenTmp-1) {
			if (nCamma==nLenTmp-1 && c!=',' && c!='\r')
				nCamma++;
			OldInode=StartInode+1;
			StartInode=nCamma;
			strTmp=OrigStr.substring(OldInode,nCamma);
			if (nFileFormat==false){
				// In the new format, column 0 is the time, columns 1 to 6 are ignored, column 7 is
				// the gain level, and column n above 7 maps to j = n - 4. For example, column 8
				// gives j=4 (pulse rate), column 12 gives j=8 (E-A) and column 51 gives j=47
				// (comment). In the old format the column number is used as j unchanged.
				if (0< nRowNo && nRowNo<8) {	//1～7列目は読み飛ばし(7列目はゲインレベル)
					// A gain field that is not an integer throws NumberFormatException, which is
					// not an IOException, so the catch blocks in ReadHistoryData do not handle it.
					if (nRowNo==7) m_nGainLevelH[m_nNoOfRec]=Integer.parseInt(strTmp);
					j=1;
				}
				else
					if (7< nRowNo) j=nRowNo-4;	//12～ENVE
					else
						j=nRowNo;
			}
			else
				j=nRowNo;	//変化なし
			// Every per-record value is zeroed when the time column is read, so columns missing
			// from a shorter row stay 0 rather than keeping older data.
			if (j==0) {
				ltm = Long.parseLong(strTmp);
				// A row with the same time as the previous record reuses that record's slot, so
				// the later line replaces it.
				if (0 < m_nNoOfRec && ltm==m_lTimeH[m_nNoOfRec-1])	//前のデータと同じ時間の場合
					m_nNoOfRec--;
				m_lTimeH[m_nNoOfRec]=ltm;
				for (int i2=0;i2<m_nKindOfPWV;i2++){
					m_fDelayTimeArrayH[i2][m_nNoOfRec]=m_fDelayTime[i2]=0;
					m_fDelayTimeSigmaArrayH[i2][m_nNoOfRec]=m_fDelayTimeSigma[i2]=0;
					m_fAPWVArrayH[i2][m_nNoOfRec]=m_fAPWV[i2]=0;
					m_fSNRArrayH[i2][m_nNoOfRec]=m_fSNR[i2]=0;
				}
				m_fD_BH[m_nNoOfRec]=m_fD_B_Val=0;
				m_fEnve_H[m_nNoOfRec]=m_fEnvelopValue=0;
				m_fEnveSNR_H[m_nNoOfRec]=m_fEnvelopSNR=0;
				m_fLF_H[m_nNoOfRec]=m_fLFValue=0;
				m_fHF_H[m_nNoOfRec]=m_fHFValue=0;
				m_fLF_HF_H[m_nNoOfRec]=m_fLF_HFValue=0;
				m_fRAI_H[m_nNoOfRec]=m_fRAIValue=0;		//RAI
				m_fRAI75_H[m_nNoOfRec]=m_fRAI75Value=0;
				m_fPW50_H[m_nNoOfRec]=m_fPW50Value=0;
				m_fBR_H[m_nNoOfRec]=m_fBRValue=0;
				m_fRawAmp_H[m_nNoOfRec]=m_fRawAmpValue=0;	//RawAmp値
				m_nGainLevelH[m_nNoOfRec]=0;				//ゲインレベル
				m_fAB_H[m_nNoOfRec]=0;
				m_fLLE_H[m_nNoOfRec]=m_fLLEValue=0;
				m_fNewAB_H[m_nNoOfRec]=m_fNewABValue=0;
				m_fTonus_H[m_nNoOfRec]=m_fTonusValue=0;
				m_Comment_H[m_nNoOfRec]="";
			}
			else 
			if (j==4) 		m_fPulseRateVal=m_fPulseRateH[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==5) 	m_fB_A_Val=m_fB_AH[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==6) 	m_fC_A_Val=m_fC_AH[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==7) 	m_fD_A_Val=m_fD_AH[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==8) 	m_fE_A_Val=m_fE_AH[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==9) 	m_fAI_Val=m_fAIH[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==10) 	m_fV_Age=m_fAgeH[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==11) 	fB_Pos=StringToFloat(strTmp);
			else if (j==12) 	fC_Pos=StringToFloat(strTmp);
			else if (j==13) 	fD_Pos=StringToFloat(strTmp);
			else if (j==14) 	fE_Pos=StringToFloat(strTmp);
			else if (j==15)	fF_Pos=StringToFloat(strTmp);
			else if (j==16){
				// For j 16 to 25 the same column holds different values depending on
				// m_ma.m_bLicenseFlg. When false they are D-B, set 3 of delay, sigma, APWV and
				// SNR, then Enve, Enve SNR, LF, HF and LF/HF. When true they are sets 0 to 2 of
				// delay, sigma, APWV and SNR.
				if(m_ma.m_bLicenseFlg==false) m_fD_BH[m_nNoOfRec]=m_fD_B_Val=StringToFloat(strTmp);
				else m_fDelayTimeArrayH[0][m_nNoOfRec]=m_fDelayTime[0]=StringToFloat(strTmp);
			}
			else if (j==17){
				if(m_ma.m_bLicenseFlg==false) m_fDelayTimeArrayH[3][m_nNoOfRec]=m_fDelayTime[3]=StringToFloat(strTmp);
				else m_fDelayTimeSigmaArrayH[0][m_nNoOfRec]=m_fDelayTimeSigma[0]=StringToFloat(strTmp);
			}
			else if (j==18){
				if(m_ma.m_bLicenseFlg==false) m_fDelayTimeSigmaArrayH[3][m_nNoOfRec]=m_fDelayTimeSigma[3]=StringToFloat(strTmp);
				else m_fAPWVArrayH[0][m_nNoOfRec]=m_fAPWV[0]=StringToFloat(strTmp);
			}
			else if (j==19){
				if(m_ma.m_bLicenseFlg==false) m_fAPWVArrayH[3][m_nNoOfRec]=m_fAPWV[3]=StringToFloat(strTmp);
				else m_fSNRArrayH[0][m_nNoOfRec]=m_fSNR[0]=StringToFloat(strTmp);
			}
			else if (j==20){
				if(m_ma.m_bLicenseFlg==false) m_fSNRArrayH[3][m_nNoOfRec]=m_fSNR[3]=StringToFloat(strTmp);
				else m_fDelayTimeArrayH[1][m_nNoOfRec]=	m_fDelayTime[1]=StringToFloat(strTmp);
			}
			else if (j==21){
				if(m_ma.m_bLicenseFlg==false) m_fEnvelopValue=m_fEnve_H[m_nNoOfRec]=StringToFloat(strTmp);
				else m_fDelayTimeSigmaArrayH[1][m_nNoOfRec]=m_fDelayTimeSigma[1]=StringToFloat(strTmp);
			}
			else if (j==22){
				if(m_ma.m_bLicenseFlg==false) m_fEnvelopSNR=m_fEnveSNR_H[m_nNoOfRec]=StringToFloat(strTmp);
				else m_fAPWVArrayH[1][m_nNoOfRec]=	m_fAPWV[1]=StringToFloat(strTmp);
			}
			else if (j==23){
				if(m_ma.m_bLicenseFlg==false) m_fLFValue=	m_fLF_H[m_nNoOfRec]=StringToFloat(strTmp);
				else m_fSNRArrayH[1][m_nNoOfRec]=	m_fSNR[1]=StringToFloat(strTmp);
			}
			else if (j==24){
				if(m_ma.m_bLicenseFlg==false) m_fHFValue=	m_fHF_H[m_nNoOfRec]=StringToFloat(strTmp);
				else m_fDelayTimeArrayH[2][m_nNoOfRec]=	m_fDelayTime[2]=StringToFloat(strTmp);
			}
			else if (j==25){
				if(m_ma.m_bLicenseFlg==false) m_fLF_HFValue=	m_fLF_HF_H[m_nNoOfRec]=StringToFloat(strTmp);
				else m_fDelayTimeSigmaArrayH[2][m_nNoOfRec]=	m_fDelayTimeSigma[2]=StringToFloat(strTmp);
			}
			else if (j==26)	m_fAPWVArrayH[2][m_nNoOfRec]=	m_fAPWV[2]=StringToFloat(strTmp);
			else if (j==27)	m_fSNRArrayH[2][m_nNoOfRec]=m_fSNR[2]=StringToFloat(strTmp);
			else if (j==28) 	m_fD_BH[m_nNoOfRec]=m_fD_B_Val=StringToFloat(strTmp);
			else if (j==29) 	m_fDelayTimeArrayH[3][m_nNoOfRec]=m_fDelayTime[3]=StringToFloat(strTmp);
			else if (j==30) 	m_fDelayTimeSigmaArrayH[3][m_nNoOfRec]=m_fDelayTimeSigma[3]=StringToFloat(strTmp);
			else if (j==31) 	m_fAPWVArrayH[3][m_nNoOfRec]=m_fAPWV[3]=StringToFloat(strTmp);
			else if (j==32) 	m_fSNRArrayH[3][m_nNoOfRec]=m_fSNR[3]=StringToFloat(strTmp);
			else if (j==33) 	m_fEnvelopValue=m_fEnve_H[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==34) 	m_fEnvelopSNR=m_fEnveSNR_H[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==35) 	m_fLFValue=m_fLF_H[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==36) 	m_fHFValue=m_fHF_H[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==37) 	m_fLF_HFValue=m_fLF_HF_H[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==38) 	m_fRAIValue=m_fRAI_H[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==39) 	m_fRAI75Value=m_fRAI75_H[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==40) 	m_fPW50Value=m_fPW50_H[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==41) 	m_fBRValue=m_fBR_H[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==42) 	m_fRawAmpValue=m_fRawAmp_H[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==43) 	m_fAB_H[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==44) 	m_fLLEValue= m_fLLE_H[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==45) 	m_fNewABValue=m_fNewAB_H[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==46) 	m_fTonusValue=m_fTonus_H[m_nNoOfRec]=StringToFloat(strTmp);
			else if (j==47) 	m_Comment_H[m_nNoOfRec]=strTmp;
			
			nRowNo++;
		}
	}
	// The count grows once per parsed line, even when no field was stored.
	m_nNoOfRec++;
	m_PeakPosObj.AddData(fB_Pos,fC_Pos,fD_Pos,fE_Pos,fF_Pos);
	m_fBPos=fB_Pos;
	m_fCPos=fC_Pos;
	m_fDPos=fD_Pos;
	m_fEPos=fE_Pos;
	m_fFPos=fF_Pos;
}
}
