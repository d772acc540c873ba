package jp.gr.java_conf.ensoftware.smp;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;
import androidx.print.PrintHelper;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

class CFFTWaveView {
	//開始時刻
	long m_lMeasStartTime;
	//比較用開始時間
	long m_lOldMeasStartTime;

	//TAA(Raw Amp)
	float m_fRawAmpTab2;
	//PW50
	float m_fPW50Tab2;
	//RAI
	float m_fRAITab2;
	//RAI@75
	float m_fRAI75Tab2;
	//脈拍数
	float m_fPulseRateVal_Tab2;
	//仮想血管長
	float m_fDistance;
	//Delay Time
	float[] m_fDelayTime_Tab2;
	//aoPWV
	float[] m_fAPWV_Tab2;
	//SNR
	float[] m_fSNR_Tab2;
	//呼吸数
	float[] m_fBreathRateFFT;

	//dp
	float[] m_fAnalyzeWave;
	//dp2
	float[] m_fAnalyzeWaveDiff2;
	int m_nMarginAnalyzeWave;
	//解析したデータ個数
	int m_nNoOfAnalyze;
	int m_nCalcCh;	//何chを演算するか
	int m_nSamplingRate;

	float m_fBPos;
	float m_fCPos;
	float m_fDPos;
	float m_fEPos;
	float m_fFPos;
	float m_fArrhythmiaPerMin;           //不整脈指数
	int	  m_nArrhythmiaGrade;	//不整脈の評価

	int[] m_nPeakPosX;      //a～fの座標

	MainActivity m_ma;

	Paint m_TableText;
	Paint m_TableTitle;
	Paint m_TablePaint1;
	Paint m_TablePaint2;
	Paint m_TableFrame;
	Paint m_CursolPaint;

	int m_nCharSize;
	int []m_sy;
	int []m_ey;
	double []m_ax;
	double []m_bx;

	boolean m_bReadCSVFlg;                  //読み込み時のみTRUE
	String  m_ReadCSVFolder;                //読み込んだCSVのフォルダ保存用
	String  m_ImgFileName1;			//作成した画像のファイル名

	float[] m_fDspAnalyzeWaveRaw;           //Raw
	float[] m_fDspAnalyzeWave;              //dp
	float[] m_fDspAnalyzeWaveDiff2;         //dp2
	float[] m_fDspAnalyzeWaveInte;          //積分
	int		m_nDspNoOfAnalyze;

	int[] m_nGainLevel;		//アンプゲイン


	public void DrawTable(Canvas canvas, int left, int top, int right, int bottom){

		int nCol = 11;
		int nRow = 11;
		// The width is split into 54 units and the height into 11 rows. The text size is the
		// smaller of the row height and two units. For example, 540x330 gives a unit of 10, a row
		// of 30, and text size 20.
		float nPadx = (right - left)/54.0f;
		float nPady = (float)(bottom - top)/nCol;
		//文字サイズは行の高さと横幅の小さい方に合わせる
		float fTextSize = nPady;
		if(nPadx*2 < nPady){
			fTextSize = nPadx*2;
		}

		//ここでフォント設定をやれば図中の文字も大きさが変わる
		m_TableText.setTextSize(fTextSize);

		//外郭線
		int nLeft = left;
		int nTop = top;
		int nRight = right;
		int nBottom = bottom;
		float fx[] = new float[nCol];
		canvas.drawRect(nLeft, nTop, nRight, nBottom, m_TablePaint1);
		canvas.drawRect(nLeft, nTop, nRight, nTop + nPady, m_TableTitle);

		//背景色
		for(int i=2; i<nCol; i += 2){
			canvas.drawRect(nLeft, nTop+(nPady*i), nRight, nTop+(nPady*(i+1)), m_TablePaint2);
		}

		for(int i=0; i<nCol; i++){
			// Each baseline sits 70% of the way down its row.
			fx[i] = nTop - (nPady*0.3f) + (nPady*(i+1));
		}


		m_TableText.setTextAlign(Paint.Align.LEFT);
		m_TableText.setColor(Color.WHITE);
		canvas.drawText("Items", nLeft + (int)(nPadx*10 ), fx[0], m_TableText);

		m_TableText.setColor(Color.BLACK);

		canvas.drawText("Pulse rate (bpm)/Breathing(times/min.)", nLeft + (int)(nPadx*1), fx[1], m_TableText);
		canvas.drawText("Signal SNR (dB) / Gain Level", nLeft + (int)(nPadx*1), fx[2], m_TableText);
		canvas.drawText("TAA(0-p) / PW50 (msec)", nLeft + (int)(nPadx*1), fx[3], m_TableText);
		canvas.drawText("rAI (%) / rAI@75 (%)", nLeft + (int)(nPadx*1), fx[4], m_TableText);
		canvas.drawText("Vascular age by rAI@75 (y/o)", nLeft + (int)(nPadx*1), fx[5], m_TableText);
		canvas.drawText("Virtual aorta length (cm)", nLeft + (int)(nPadx*1), fx[6], m_TableText);
		canvas.drawText("Pulse Transit Time (msec)", nLeft + (int)(nPadx*1), fx[7], m_TableText);
		canvas.drawText("aoPWV (m/sec)", nLeft + (int)(nPadx*1), fx[8], m_TableText);
		canvas.drawText("Vascular age by aoPWV (y/o)", nLeft + (int)(nPadx*1), fx[9], m_TableText);
		canvas.drawText("Arrhythmia(irregular pulse per min.)", nLeft + (int)(nPadx*1), fx[10], m_TableText);

		//数値列
		float nLeft2 = nRight - (8*nPadx);
		m_TableText.setTextAlign(Paint.Align.CENTER);
		m_TableText.setColor(Color.WHITE);
		canvas.drawText("Results", nLeft2, fx[0], m_TableText);
		m_TableText.setColor(Color.BLACK);

		String str;
		//脈拍数/呼吸数
		str = String.format("%d / %.1f", (int)(m_fPulseRateVal_Tab2 + 0.5),m_fBreathRateFFT[0]);
		canvas.drawText(str, nLeft2, fx[1], m_TableText);
		str = String.format("%4.1f / %d", m_fSNR_Tab2[0], m_nGainLevel[m_nCalcCh]);
		canvas.drawText(str, nLeft2, fx[2], m_TableText);
		str = String.format("%4.1f / %4.1f", m_fRawAmpTab2, m_fPW50Tab2);
		canvas.drawText(str, nLeft2, fx[3], m_TableText);
		str = String.format("%4.1f / %4.1f", m_fRAITab2, m_fRAI75Tab2);
		canvas.drawText(str, nLeft2, fx[4], m_TableText);

		int nSex = m_ma.m_Data[m_ma.m_nUserIndex].nSex;
		float fAge = CalcVAgeValue(m_fRAI75Tab2, nSex);	//RAI@75を利用
		str = String.format("%4.0f", fAge);
		canvas.drawText(str, nLeft2, fx[5], m_TableText);

		str = String.format("%4.1f", m_fDistance);
		canvas.drawText(str, nLeft2, fx[6], m_TableText);
		// The delay time is held in seconds and shown in milliseconds.
		str = String.format("%5.1f", m_fDelayTime_Tab2[2]*1000.0f);
		canvas.drawText(str, nLeft2, fx[7], m_TableText);
		str = String.format("%4.2f", m_fAPWV_Tab2[2]);
		canvas.drawText(str, nLeft2, fx[8], m_TableText);
		fAge = CalcVAgeValue(m_fAPWV_Tab2[2], 2);
		str = String.format("%4.0f", fAge);
		canvas.drawText(str, nLeft2, fx[9], m_TableText);
		str = String.format("%4.1f (Grade%d)",m_fArrhythmiaPerMin,m_nArrhythmiaGrade);
		canvas.drawText(str, nLeft2, fx[10], m_TableText);

		int i;
		//横線
		for(i=0;i<=nRow;i++){
			canvas.drawLine(nLeft, nTop +nPady*i, nRight, nTop+nPady*i, m_TableFrame);
		}

		//縦線
		//左,真ん中,右の計３本
		canvas.drawLine(nLeft, nTop, nLeft, nBottom, m_TableFrame);
		canvas.drawLine(nRight - (int)(nPadx*16), nTop, nRight - (int)(nPadx*16), nBottom, m_TableFrame);
		canvas.drawLine(nRight, nTop, nRight, nBottom, m_TableFrame);


	}


	public void DrawABCDEPeak(Canvas canvas) {
		if(m_ma.m_bHideBarFlg){
			int i;
			// When hidden, the stored marker x positions read 0. m_nPeakPosX needs at least 6
			// entries.
			for (i = 0; i < 6; i++) {
				m_nPeakPosX[i] = 0;
			}
			return;
		}

		double dx[] = new double[6];
		// Marker a is always at the start of the analysed window.
		dx[0] = 0.0;
		dx[1] = m_nNoOfAnalyze*m_fBPos;
		dx[2] = m_nNoOfAnalyze*m_fCPos;
		dx[3] = m_nNoOfAnalyze*m_fDPos;
		dx[4] = m_nNoOfAnalyze*m_fEPos;
		dx[5] = m_nNoOfAnalyze*m_fFPos;

		int y;
		String str  = "";
		int x;
		int i;

		//ラベルは1文字分ずつ下にずらして描く
		y = m_sy[0];
		for(i=0;i<6;i++){
			// Shifts the index by the margin plus one to map it into the display buffer, then maps
			// it to pixels with rounding.
			dx[i] += m_nMarginAnalyzeWave+1;
			x = (int)(m_ax[0] * dx[i] + m_bx[0]+0.5);
			canvas.drawLine(x, m_sy[0], x, m_ey[0] - (int)(m_nCharSize*1.5), m_CursolPaint);
			y += m_nCharSize;
			if(i == 0){ str = "a";}
			else if(i == 1){ str = "b";}
			else if(i == 2){ str = "c";}
			else if(i == 3){ str = "d";}
			else if(i == 4){ str = "e";}
			else if(i == 5){ str = "f";}
			canvas.drawText(
				str, x + (int)(m_nCharSize/2), y, m_CursolPaint);
			m_nPeakPosX[i] = x;
		}
	}


//ABCDEFの探索
	public void SearchABCDEF(){
		float dp2Max = -10000000000.0f;
		float dp2Min =  10000000000.0f;
		float d2df;             //dp2のmax/minの間の閾値
		float dp2;
		int   nLeft;            //検索範囲
		int   nRight;
		int   nPeakPos[] = new int[10];

		int   nChPos;
		int   nPeakNum;
		int   nPeakB;
		int   nPeakC;
		int   nPeakD;
		int   nZeroA;
		int   nZeroB;
		int   nZeroC;
		int   nZeroD;
		int   nZeroE;
		int   nZeroF;
		int   nG2;

		//左端、右端の設定
		nLeft = (int)((double)m_nNoOfAnalyze*0.066);
		// The search window is 6.6% to 60% of the analysed length. For example, 500 samples give
		// nLeft 33 and nRight 300.
		nRight= (int)((double)m_nNoOfAnalyze*0.6);
		dp2 = 0;

		//dp2のmax/minを求める
		for(nChPos=nLeft;nChPos<nRight;nChPos++){
			dp2 = m_fAnalyzeWaveDiff2[nChPos];
			if(dp2Max < dp2){
				dp2Max = dp2;
			}
			if(dp2 < dp2Min){
				dp2Min = dp2;
			}
		}

		//それっぽい部分の検索＆次の部分の検索範囲の決定
		d2df = (dp2Max - dp2Min)/2;
		// The threshold starts at half the dp2 range and shrinks by 10% per pass until at least
		// two peaks appear. If the range is 0.2 or less the loop never runs, nPeakNum stays 0, and
		// the defaults are used.
		nPeakNum = 0;
		while(d2df > 0.1f){
			nPeakNum = PeakFind(m_fAnalyzeWaveDiff2,nLeft,nRight,10,nPeakPos,d2df);
			if(nPeakNum > 1) break;
			d2df *= 0.9;
		}
		//ピークが2つ以上あり、最初の2つが＋側でなければ既定値を使う
		if(nPeakNum <= 1 || !(0<m_fAnalyzeWaveDiff2[nPeakPos[0]] && 0<m_fAnalyzeWaveDiff2[nPeakPos[1]])){
			m_ma.MessageBox(m_ma.getString(R.string.Cannot_Found_Each_Peak));
			m_fBPos = 0.098f;
			m_fCPos = 0.194f;
			m_fDPos = 0.245f;
			m_fEPos = 0.344f;
			m_fFPos = 0.4f;
			CopyPeakPos();
			CalcEachValu();
			CalcDelayTimeAve(false);
			return;
		}

		//次のdp2ゼロクロス点の探索
		//最初のピークの左のゼロクロス点
		nZeroA = SearchZeroCross(1,0,nPeakPos[0],m_fAnalyzeWaveDiff2);
		// When dp is positive at A and a third peak exists, the first peak is skipped. Peaks 1 and
		// 2 are then used. nPeakB+1 always stays below nPeakNum.
		nPeakB = (0<m_fAnalyzeWave[nZeroA] && nPeakNum>2)?1:0;
		nZeroB = SearchZeroCross(-1,nPeakPos[nPeakB],nPeakPos[nPeakB+1],m_fAnalyzeWaveDiff2);
		nZeroC = SearchZeroCross(1,nPeakPos[nPeakB],nPeakPos[nPeakB+1],m_fAnalyzeWaveDiff2);
		nZeroD = SearchZeroCross(-1,nPeakPos[nPeakB+1],nRight,m_fAnalyzeWaveDiff2); //次ピークの右
		nZeroE = SearchZeroCross(1,nPeakPos[nPeakB+1],nRight,m_fAnalyzeWaveDiff2);

		// Mirrors the peak spacing past the second peak. Peaks at 40 and 70 give 100.
		nG2 = nPeakPos[nPeakB+1] + (nPeakPos[nPeakB+1] - nPeakPos[nPeakB]);

		//Bを吟味
		if(nZeroB == -1 || nZeroC == -1){
			nPeakC = SearchVally(nPeakPos[nPeakB],nPeakPos[nPeakB+1],m_fAnalyzeWaveDiff2);
			// When a zero crossing is missing, the midpoint between the peak and the dp2 valley
			// stands in for it.
			if(nZeroB == -1) nZeroB = (nPeakPos[nPeakB] + nPeakC)/2;
			if(nZeroC == -1) nZeroC = (nPeakC + nPeakPos[nPeakB+1])/2;
		}
		//Dを吟味
		if(nZeroD == -1 || nZeroE == -1){
			nPeakD = SearchVally(nPeakPos[nPeakB+1],nG2,m_fAnalyzeWaveDiff2);
			if(nZeroD == -1) nZeroD = (nPeakPos[nPeakB+1] + nPeakD)/2;
			if(nZeroE == -1) nZeroE = (nPeakD + nG2)/2;
		}
		//Eを吟味
		if(0 < m_fAnalyzeWave[nZeroE]) {
			nZeroF = SearchVally(nZeroD,nRight,m_fAnalyzeWave);
		}else{
			nZeroF = nZeroE;
		}

		// Positions are stored as fractions of m_nNoOfAnalyze, so they can be reapplied to a wave
		// of another length.
		m_fBPos = (float)nZeroA/(float)m_nNoOfAnalyze;
		m_fCPos = (float)nZeroB/(float)m_nNoOfAnalyze;
		m_fDPos = (float)nZeroC/(float)m_nNoOfAnalyze;
		m_fEPos = (float)nZeroD/(float)m_nNoOfAnalyze;
		m_fFPos = (float)nZeroF/(float)m_nNoOfAnalyze;


		CopyPeakPos();
		CalcEachValu();
		CalcDelayTimeAve(false);
	}
	//ある領域（左端、右端）から正方向、負方向に動いて最初にゼロ交点になる点
	//無いときは-1を返す
	public int SearchZeroCross(int nPos,int nLeft,int nRight,float []Wave){
		int nChPos;
		//正方向
		int nRet = -1;
		if(nPos == 1){
			for(nChPos=nLeft;nChPos<nRight;nChPos++){
				// Reads Wave[nChPos+1], so nRight must be below Wave.length. The returned index is
				// the last sample before the crossing. Any nPos other than 1 or -1 returns -1.
				if(Wave[nChPos] < 0.0f && 0.0f <= Wave[nChPos+1]){
					nRet = nChPos;
					break;
				}
			}
		}
		if(nPos == -1){
			for(nChPos=nLeft;nChPos<nRight;nChPos++){
				if(Wave[nChPos+1] < 0.0f && 0.0f <= Wave[nChPos]){
					nRet = nChPos;
					break;
				}
			}
		}
		return nRet;
	}
	public int SearchVally(int nLeft,int nRight,float []Wave){
		int nChPos;
		float fVal = 32767.0f;
		float fNowVal;
		int nVallyPos = 0;	//ダミー
		// Returns 0 when the range is empty or no value is below 32767.
		for(nChPos=nLeft;nChPos<nRight;nChPos++){
			fNowVal = Wave[nChPos];
			if(fNowVal < fVal){
				fVal = fNowVal;
				nVallyPos = nChPos;
			}
		}
		return nVallyPos;
	}
	public int PeakFind(float []Wave,int nLeft,int nRight,int nNoOfPeak,int []nPeakPos,float fThreshold){
		int nChPos;                     //チャンネルの現在位置
		int nStartPos;
		int nPeakNum = 0;               //見つかった数
		float fMaxVal = -10000000000.0f; //仮最大値
		float fMinVal =  10000000000.0f; //仮最小値
		float fMinVal2=  10000000000.0f; //守り用のMIN
		float fY;
		int nMaxPos = 0;     //ダミー
		int nMinPos = 0;     //ダミー
		int nSearchMaxFlg;

		nStartPos = nLeft;
		nSearchMaxFlg = 0;
		// Scans nLeft+1 through nRight inclusive, so Wave needs at least nRight+1 elements.
		// nPeakPos needs room for nNoOfPeak entries.
		for(nChPos=nLeft+1;nChPos<=nRight;nChPos++){
			fY = Wave[nChPos];
			//ピークを見つける／候補を管理する
			if(fMaxVal < fY){
				fMinVal = fMaxVal = fY;
				nMinPos = nMaxPos = nChPos;
			}
			// Phase 0 follows the running minimum until the wave rises more than fThreshold above
			// it, with the maximum after the start. Phase 1 then waits for a drop of more than
			// fThreshold after that maximum, records the maximum's position and starts phase 0
			// again.
			if(nSearchMaxFlg == 0){
				if(fY < fMinVal2){
					fMaxVal = fMinVal = fY;
					nStartPos = nMaxPos = nMinPos = nChPos;
					fMinVal2 = fY;
				}else{
					fY = fMaxVal;
				}
				if(fThreshold < fY - fMinVal2 && nStartPos < nMaxPos){
					nSearchMaxFlg = 1;
				}
			}else{
				if(fY < fMinVal){
					fMinVal = fY;
					nMinPos = nChPos;
				}else{
					fY = fMinVal;
				}
				if(fThreshold < fMaxVal - fY && nMaxPos < nMinPos) {
					nPeakPos[nPeakNum] = nMaxPos;
					nPeakNum++;
					if(nNoOfPeak <= nPeakNum) break;
					nStartPos = nMaxPos = nMinPos = nChPos;
					fMinVal = 10000000000.0f;
					fMaxVal = -10000000000.0f;
					fMinVal2 = 10000000001.0f;
					nSearchMaxFlg = 0;
				}
			}
		}
		return nPeakNum;
	}


	public void GetPeakPos(){
		// Defaults are applied only when no user is selected. Otherwise the current positions are
		// left as they are.
		if(m_ma.m_nUserIndex == -1){
			m_fBPos = 0.098f;
			m_fCPos = 0.194f;
			m_fDPos = 0.245f;
			m_fEPos = 0.344f;
			m_fFPos = 0.4f;
			return;
		}
	}
	public void SetPeakPos(){
		// Does nothing when no user is selected.
		if(m_ma.m_nUserIndex == -1) return;
		m_ma.m_Data[m_ma.m_nUserIndex].fBPos = m_fBPos;
		m_ma.m_Data[m_ma.m_nUserIndex].fCPos = m_fCPos;
		m_ma.m_Data[m_ma.m_nUserIndex].fDPos = m_fDPos;
		m_ma.m_Data[m_ma.m_nUserIndex].fEPos = m_fEPos;
		m_ma.m_Data[m_ma.m_nUserIndex].fFPos = m_fFPos;
	}
	public void SaveAnalyzeInfo(){
		// Runs first so that the new positions are in m_Data before the preferences are written.
		SetPeakPos();
		m_ma.WriteRegistPreferences();
		SaveHistoryData();
		SaveImageData(1);

		//測定が変わった時だけ波形のcsvファイルを保存
		if(m_lOldMeasStartTime != m_lMeasStartTime){
			// The stored time is updated before the writes, so later calls for the same
			// measurement save only history and the image.
			m_lOldMeasStartTime = m_lMeasStartTime;
			SaveAnalyzeWave(true,0);
			SaveAnalyzeWave(false,0);
			SaveAnalyzeWave(true,1);
			SaveAnalyzeWave(false,1);
			SaveAnalyzeWave(true,2);
			SaveAnalyzeWave(false,2);
			SaveAnalyzeWave(true,3);
			SaveAnalyzeWave(false,3);
			SaveAveWave();						//平均波形のcsvファイル保存
			SaveBreathRateFFTMain();
		}
	}

	public void SaveAveWave(){
		if(m_ma.m_nUserIndex == -1) return;

		FileOutputStream FOut;
		BufferedWriter   BW;
		String szFileName = "";
		String szOutPut = "";
		String str;
		int j;
		float fX;
		float fTimeUnit;
		String szFullPath;

		szFileName = GetDefaultName(8);
		// A zero rate is replaced, and kept in the field, to avoid dividing by zero. At 200 Hz,
		// each row is 0.005 s.
		if(m_nSamplingRate == 0){
			m_nSamplingRate = 200;
		}
		fTimeUnit = 1.0f/(float)m_nSamplingRate;

		if(m_bReadCSVFlg == false){
			szFullPath = m_ma.GetUserDir() + "/" + szFileName;
		}else{
			// When the data came from a loaded CSV, output goes beside that file, using only the
			// default name's file part.
			szFullPath = m_ReadCSVFolder + "/" + GetOnlyFileName(szFileName);
		}
		// 親ディレクトリが無い時は作成
		File file = new File(szFullPath);
		File fileParent = file.getParentFile();
		fileParent.mkdirs();

		//書き込み
		if(m_nDspNoOfAnalyze<=0) return;
		try{
			FOut = new FileOutputStream(file,false);//上書き
			// The whole text is built in memory and written as SJIS with CRLF line ends. Any
			// exception is dropped silently.
			BW = new BufferedWriter(new OutputStreamWriter(FOut,"SJIS"));
			szOutPut = "Smart Pulse Analyzer Average Waveform" + "\r\n";
			str = String.format("Sampling Freq,%d\r\n",m_nSamplingRate);
			szOutPut += str;
			szOutPut += GetSmoothingCondition();
			szOutPut += "Time(sec),Raw,First derivative,Second derivative,Integral\r\n" ;
			for(j=0;j<m_nDspNoOfAnalyze;j++){
				fX = j*fTimeUnit;
				str = String.format("%.4f,%.2f,%.2f,%.2f,%.2f\r\n",
					(float)fX,
					m_fDspAnalyzeWaveRaw[j],
					m_fDspAnalyzeWave[j],
					m_fDspAnalyzeWaveDiff2[j],
					m_fDspAnalyzeWaveInte[j]);
				szOutPut += str;
			}
			BW.write(szOutPut);
			BW.flush();
			BW.close();

		}catch(Exception e){
			return ;
		}
	}
	public void PrintOut(){
		String szFullPath= "";
		if(PrintHelper.systemSupportsPrint()){
			// Type 0 saves temp.png and leaves m_ImgFileName1 unchanged.
			szFullPath = SaveImageData(0);
			PrintHelper printHelper = new PrintHelper(m_ma);
			printHelper.setColorMode(PrintHelper.COLOR_MODE_COLOR);
			printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
			Bitmap bitmap = BitmapFactory.decodeFile(szFullPath);
			printHelper.printBitmap("temp", bitmap);
		}else{
			String str = m_ma.getString(R.string.print_service_plagin);
			Toast.makeText(m_ma, str, Toast.LENGTH_SHORT).show();
		}
	}
	//nType = 0 : 一時ファイル(temp.png)として保存
	//nType = 1 : 既定のファイル名で保存し、m_ImgFileName1に記録
	//失敗したときは""を返す
	public String SaveImageData(int nType){
		if(m_ma.m_nUserIndex == -1) return "";
		Bitmap tempbitmap = null;
		FileOutputStream FOut = null;
		String szOutFileName = "";
		String szFullPath = "";
		String szSavedPath = "";

		try {
			View view = GlobalVariable.m_t3.m_DrawView;
			try{

				m_ma.m_View.SaveFTPErrorLog("SaveImageData in \r\n");
				// RGB_565 has no alpha, so the background is painted first, white when the view
				// has none.
				tempbitmap = Bitmap.createBitmap(view.getWidth() ,view.getHeight(),Bitmap.Config.RGB_565);
				m_ma.m_View.SaveFTPErrorLog("SaveImageData out \r\n");

			}catch(Exception e){
				m_ma.m_View.SaveFTPErrorLog("create bitmap error \r\n");
				m_ma.m_bErrorFlg = true;
				m_ma.m_ErrorStr = m_ma.getString(R.string.faild_save_image_file1);
				return "";
			}
			//屏幕截图，先要写到bitmap里面才能转换
			Canvas canvas = new Canvas(tempbitmap);
			Drawable bgDrawable = view.getBackground();
			if (bgDrawable != null) bgDrawable.draw(canvas); else canvas.drawColor(Color.WHITE);
			view.draw(canvas);

			if(nType == 1){
				szOutFileName = GetDefaultName(3);
			}else{
				szOutFileName = "temp.png";
			}
			if(m_bReadCSVFlg == false){
				szFullPath = m_ma.GetUserDir() + "/" + szOutFileName;
			}else{
				szFullPath = m_ReadCSVFolder + "/" + GetOnlyFileName(szOutFileName);
			}

			// 親ディレクトリが無い時は作成
			File fileOut = new File(szFullPath);
			File fileParent = fileOut.getParentFile();
			fileParent.mkdirs();

			FOut = new FileOutputStream(fileOut,false);//上書き
			tempbitmap.compress(Bitmap.CompressFormat.PNG, 100,FOut);
			FOut.flush();
			// Set only after the PNG is flushed, so any failure returns "".
			szSavedPath = szFullPath;

		}catch (Exception e) {
			SaveFTPErrorLog("SaveImageData Error Occur\r\n");
			e.printStackTrace();
			m_ma.m_bErrorFlg = true;
			m_ma.m_ErrorStr = m_ma.getString(R.string.faild_save_image_file2);
		}
		finally{ // 指定のパスにPNGとして出力できたかどうかに関わらず
			if(FOut != null){
				try {
					FOut.close(); // closeは必須なので、必ず実行される
				} catch (IOException e) {
				}
			}
		}
		if(nType == 1){
			// For type 1, a failed save also resets m_ImgFileName1 to "".
			m_ImgFileName1 = szSavedPath;
		}
		return szSavedPath;
	}



}
