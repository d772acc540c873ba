/*
 * Finds characteristic points of one pulse beat in several filtered copies of the same signal,
 * then derives interval ratios, a half-height width and an amplitude ratio with an age correction.
 * PWVCalc is the entry point. It finds A and B in delta around the minimum near pos and confirms a
 * bpf2t peak to the right of B. It then refines these positions with the 9-point spline helpers,
 * finds zero crossings in data, and calls GetHalfWidth, GetMethod8 and CalcRAI. InitObj must run
 * first because it fetches m_ma, which PWVCalc dereferences. m_fWork, m_dX, m_dY and m_spline are
 * shared scratch space, and a 0 result can leave the pitch fields already overwritten.
 */
package jp.gr.java_conf.ensoftware.smp;

/**
 * 脈波の特徴点からPWV・PW50・AIを算出するクラス
 */
public class PWVObj {

	float m_fPWVPitch2;//A点とbpf2tの頂点の間隔から求めた値
	float m_fPWVPitch3;//8法の場合
	
	float	MAX_LIMIT_TIME = 0.22f;
	/**
	 * m_fC1Value, m_fC2Value and m_fC3Value are the constants of the GetMethod8 delay formula; a
	 * zero m_fC3Value is replaced by 1 there before it divides the PW50 value.
	 */
	float	m_fC1Value = 2.0f;//8法の定数
	float   m_fC2Value = 0;
	float   m_fC3Value = 60;
	float	m_fPW50;
	//計算結果を一時的に入れておくバッファ
	float[]	m_fWork = new float[10];
	Spline m_spline = new Spline();

	//各種パラメータ
	int		m_nAnaPoint=0;
	
	float	m_fMax=-10000;
	int		m_nMaxPoint=0;
	int		m_nPichPoint=100000;
	float	m_fPWVPitch=0;

	float   m_fRAI75=0.00f;
	float	m_fRAI=0.00f;
	
	//スプライン補間に使う9点
 	float[] m_dX = new float[9];
	float[] m_dY = new float[9];


	/**
	 * Any value other than 0 or 1 takes the midpoint branch in PWVCalc, which chooses its pair by
	 * comparing the left zero point with the left bpf peak.
	 */
	int		m_nLeftEndFlg;//左の末端で何を使っているか  0：A点の頂点
														//			1:0点
														//			2:頂点と0点の間

	MainActivity	m_ma;
	
	float	m_fCPeakDepth;	//bpf2tの頂点を確定させる為の落ち込み量
	/**
	 * Expressed in units of section; GetMethod8 turns it into a sample position only when it is
	 * positive.
	 */
	float	m_fDelayTime;	//反射波開始位置を求める為の遅れ時間
	float	m_fErrorLevel;
	float	m_fRawAmp;		//生データの振幅
	float	m_fIntegralAmp;	//P1の頂点とベースラインの差
	float	m_fP1PeakTop;
	float	m_fP2PeakTop;
	float	m_fP1Base;
	float	m_fP2Base;
	float	m_fP1Pos;
	float	m_fP2Pos;
	/**
	 * Subtracted from the right zero point in CalcRAI to form the limit that selects how P1 and P2
	 * are taken.
	 */
	float	m_fXValue;

	float	m_fReflectionPos;							//反射波開始位置   
	
	PWVObj(){
	}

	void InitObj(){
		m_ma = GlobalVariable.m_ma;
		m_nAnaPoint=0;
		
		m_fMax=-10000;
		m_nMaxPoint=0;
		m_nPichPoint=100000;
		m_fPWVPitch=0;
		m_fPWVPitch2=0;
		m_fPWVPitch3 = 0;
		m_fPW50 = 0;

		m_fRAI75=0.00f;
		m_fRAI=0.00f;
	}

	/*****************************************************************************
	 * 関数名：GetMinPoint												
	 * 処理　：pos の前後 section/15 の範囲で最少点を求める。
	 * 入力　：int pos　　　中心位置
	 * 　　　　float[] data　データ
	 * 　　　　int dataCnt　サイズ
	 * 　　　　int section 基準点間隔
	 * 出力　：int　最少点
	 *****************************************************************************/
	int GetMinPoint(int pos,float[] data,int dataCnt,int section) {
		// The window is pos plus or minus section/15, clipped to the array; for example pos 300
		// and section 200 give 13, so indexes 287 to 313. If every value is at least 10000,
		// loop_start is returned.
		int			ii,loop_start,loop_end;
		float		fMin = 10000;
		int			nMinPoint;

		loop_start = pos - section / 15;
		if( loop_start < 0 ){
			loop_start = 0;
		}
		loop_end = pos + section / 15;
		if( dataCnt <= loop_end ){
			loop_end = dataCnt - 1;
		}

		nMinPoint = loop_start;
		for( ii = loop_start; ii <= loop_end; ii++ ){
			if( data[ii] < fMin ){
				nMinPoint = ii;
				fMin = data[ii];
		    }
		}
		
		return nMinPoint;
	}
	
	/*****************************************************************************
	 * 関数名：PWVCalc												
	 * 処理　：波形の特徴点からPWV・PW50・AIを求める。
	 * 入力　：int pos 最初の頂点位置
	 *         int tail 最後の頂点位置
	 *         float[] data　生の波形
	 *         float[] bpf2t　頂点の確定に使う波形
	 *         float[] delta　A点・B点を求める波形
	 *         float[] bpf　左端の頂点を求める波形
	 *         float[] conv　AIの算出に使う波形
	 *         int dataCnt　サイズ
	 *         int section　計算の基準点間隔
	 * 　　　　float threshold　0点の補正値
	 * 　　　　float age　年齢（AI75の補正に使う）
	 * 　　　　float[] drawbuf　高さを求める波形
	 * 出力　：int 成功(1)Or失敗(0)
	 *****************************************************************************/
	int PWVCalc(int pos,int tail,float[] data,float[] bpf2t,float[] delta,float[] bpf,
				float[] conv,int dataCnt,int section,float threshold,float age,float[] drawbuf) {
		float	fFuncA,fFuncB;
		float	fTemp;
		int		kk,nAnaPoint,a_nAnaPoint,b_nAnaPoint,nTopPoint;
		int		check1,check2;

		m_fIntegralAmp = 0;
		m_fRawAmp = 0;

		// An empty signal fails at once; a zero section becomes 200 so the later divisions by
		// section stay finite.
		if( dataCnt == 0 ) return 0;

		if( section == 0 ) section = 200;

		// A and B are the largest positive delta values on either side of this local minimum of
		// delta.
		nAnaPoint = GetMinPoint(pos,delta,dataCnt,section);
		//Aを求める（最少点から左へ探す）
		fFuncA = -10000;a_nAnaPoint = -1;
		// A maximum counts as confirmed only after four samples in a row fail to beat it; reaching
		// index 0 first leaves check2 below 4, and the call fails.
		check1 = 0;check2=0;
		for( kk = nAnaPoint; kk >= 0; kk-- ){
			if( fFuncA < delta[kk] && 0 < delta[kk]){
				fFuncA = delta[kk];
				a_nAnaPoint = kk;
				check1 = 1;
				check2 = 0;
			}else if( check1 == 1 ){
				if( 3 < ++check2 ){
					break;
				}
			}
		}
		if( check2 < 4 || a_nAnaPoint == -1 ){
			return 0;//失敗させるのだ
		}
		//Bを求める（最少点から右へ探す）
		fFuncB = -10000;b_nAnaPoint = -1;
		check1 = 0;check2=0;
		// Same confirmation rule scanning right for B; running off the end of the data fails the
		// call.
		for( kk = nAnaPoint; kk < dataCnt; kk++ ){
			if( fFuncB < delta[kk] && 0 < delta[kk]){
				fFuncB = delta[kk];
				b_nAnaPoint = kk;
				check1 = 1;
				check2 = 0;
			}else if( check1 == 1 ){
				if( 3 < ++check2 ){
					break;
				}
			}
		}
		if( check2 < 4 ){
			return 0;//失敗させるのだ
		}
		if( b_nAnaPoint == -1 ){
			return 0;
		}

		//B点から右へbpf2tの頂点を求め、m_fCPeakDepth以上下がった所で確定させる
		fTemp = -10000;
		nTopPoint = -1;
		check1 = 0;
		// The bpf2t top is confirmed only once a later sample falls m_fCPeakDepth or more below
		// the running maximum; if the end is reached first, check1 stays below 4.
		for( kk = b_nAnaPoint; kk < dataCnt; kk++ ){
			if( fTemp < bpf2t[kk] ){
				nTopPoint = kk;
				fTemp = bpf2t[kk];
				check1 = 1;
			}else if( 1 == check1 ){
				if( m_fCPeakDepth <= fTemp - bpf2t[kk] ){
					check1 = 4;
					break;
				}
			}
		}
		if( check1 < 4 || nTopPoint == -1 ){
			return 0;//失敗させるのだ
		}

		//左端の頂点
		float fLeftPeak = GetRealPeak(GetLeftPeak(dataCnt,bpf,a_nAnaPoint),dataCnt,bpf,m_fWork);
		// Only the side effect matters here: m_fWork[0] receives the spline maximum of the raw
		// peak, and the threshold is subtracted from it to give the amplitude.
		GetRealPeak(pos,dataCnt,data,m_fWork);
		fTemp = m_fWork[0] - threshold;
		if( m_ma.m_nComKind == 4 ){
			//この機種では両端の底を結んだ線からの高さを振幅とする
			m_fRawAmp = GetPeakHeight(pos,tail,dataCnt,drawbuf);
		}else{
			m_fRawAmp = fTemp;
		}

		//PWV計算すんじゃい
		float fAPos = GetRealPeak(a_nAnaPoint,dataCnt,delta,m_fWork);
		float fBPos = GetRealPeak(b_nAnaPoint,dataCnt,delta,m_fWork);
		float fTopPos = GetRealPeak(nTopPoint,dataCnt,bpf2t,m_fWork);
		//波形データから０点を見つける
		float fZeroLeft = GetZeroCross(-1,data,pos,dataCnt,threshold);
		float fZeroRight = GetZeroCross(1,data,pos,dataCnt,threshold);
		float fTailZero = GetZeroCross(-1,data,tail,dataCnt,threshold);

		float fLeftEnd;
		if( m_nLeftEndFlg == 0 ){		//A点の頂点
			fLeftEnd = fAPos;
		}else if( m_nLeftEndFlg == 1 ){	//0点をベースにした場合　
			fLeftEnd = fZeroLeft;
		}else if( fZeroLeft < fLeftPeak ){	//頂点と0点の中間点を使う場合
			fLeftEnd = (fLeftPeak+fAPos)/2.0f;
		}else{
			fLeftEnd = (fAPos+fZeroLeft)/2.0f;
		}

		// Both distances are in samples and are divided by section below; for example A at 100.3
		// and B at 130.3 give 30/200 = 0.15.
		fFuncA = Math.abs(fAPos-fBPos);
		fFuncB = Math.abs(fAPos-fTopPos);

//各項目の算出
		m_fPWVPitch = fFuncA/section;
		m_fPWVPitch2 = fFuncB/section;
		// Width in samples divided by section, then times 1000; a 40-sample width at section 200
		// gives 200.
		m_fPW50 = ( GetHalfWidth( dataCnt,data,pos,m_fRawAmp,threshold)/section )*1000;
		m_fPWVPitch3 = GetMethod8(data,fLeftEnd,fZeroRight,fBPos,fTopPos,m_fPW50,section,threshold);

		// CalcRAI returns 0 for every rejected case; the call then fails, but the pitch and PW50
		// fields set above keep their new values.
		fFuncA = CalcRAI(conv,data,pos,tail,fZeroLeft,fTailZero,fZeroRight,fTopPos,fBPos,dataCnt,bpf2t,delta,section,threshold);
		if( fFuncA == 0 ) return 0;
		m_fRAI = fFuncA;
		// For example, an RAI of 80 at age 65 gives 80 + (-10 × 0.48) = 75.2.
		m_fRAI75 = m_fRAI + ((age - 75)*(0.48f));

		return 1;
	}
	
	/*****************************************************************************
	 * 関数名：GetPeakHeight												
	 * 処理　：左右の底を結んだ線から頂点までの高さを求める。
	 * 入力　：int pos　最初の頂点
	 * 入力　：int rightPos 　最後の頂点
	 *         int dataCnt　サイズ
	 *         float[] cv　データ
	 * 出力　：float 高さ
	 *****************************************************************************/
	float GetPeakHeight(int pos,int rightPos,int dataCnt,float[] cv) {
		float		fLeftPeak,fRightPeak,fSlanting;
		float		fTemp;
		int			ii,loop_start,loop_end,nLeftPeak,nRightPeak,secure;

		// Only rightPos at or past dataCnt is rejected. The right window is clipped to dataCnt.
		if( dataCnt <= rightPos ) return 0;

		// The search half-width is a fifth of the peak distance; for example pos 100 and rightPos
		// 300 give 40, so the left window is 60 to 139.
		secure = Math.abs(rightPos-pos)/5;
		//左の底
		fLeftPeak = cv[pos];
		nLeftPeak = pos;
		loop_start = pos-secure;
		if( loop_start < 0 ) loop_start = 0;
		loop_end = pos+secure;
		for( ii = loop_start; ii < loop_end; ii++ ){
			if( cv[ii] < fLeftPeak ){
				fLeftPeak = cv[ii];
				nLeftPeak = ii;
			}
		}
		//右の底
		fRightPeak = cv[rightPos];
		nRightPeak = rightPos;
		for( ii = rightPos-secure; ii < rightPos+secure && ii < dataCnt; ii++ ){
			if( cv[ii] < fRightPeak ){
				fRightPeak = cv[ii];
				nRightPeak = ii;
			}
		}
		// Equal bottom indexes would make the slope denominator zero.
		if( nRightPeak == nLeftPeak ) return 0;

		//頂点を求める
		fTemp = cv[pos];
		// The top is taken in the same left window, and pos moves to the index of that top.
		for( ii = loop_start; ii < loop_end ; ii++ ){
			if( fTemp < cv[ii] ){
				fTemp = cv[ii];
				pos = ii;
			}
		}
		
		//左右の底を結んだ線分の傾き
		fSlanting = ( fLeftPeak - fRightPeak )/( nLeftPeak - nRightPeak );
		//線分から頂点までの高さを求める。
		fTemp = fTemp - ((fSlanting * pos) + (fLeftPeak - nLeftPeak * fSlanting));
		return fTemp;
	}


	/*****************************************************************************
	 * 関数名：CalcRAI												
	 * 処理　：0点同士を結んだベースラインからの最初の山と後ろの山の高さの比でAIを求める。
	 * 入力　：float[] conv　AIの算出に使う波形
	 *		   float[] raw　生の波形
	 *		   int head　最初の頂点位置
	 *		   int tail　最後の頂点位置
	 *		   float fHeadZero　最初の頂点の左の0点
	 *		   float fTailZero　最後の頂点の左の0点
	 *		   float fZeroRight　最初の頂点の右の0点
	 *		   float fTopPos　bpf2tの頂点位置
	 *		   float fP1Pos　B点の位置
	 * 出力　：float RAI:AI値
	 *****************************************************************************/
	float CalcRAI(float[] conv,float[] raw,int head,int tail,float fHeadZero,float fTailZero,
				float fZeroRight,float fTopPos,float fP1Pos,int dataCnt,float[] bpf2t,float[] delta,int section,float threshold){
		float		fRAIPoint;
		float		fSlanting,fIntercept,fLimit;
		float		P1PeakTop,P2PeakTop;
		float		P1Base,P2Base;
		float		P1Amp,P2Amp;
		float		fP2Pos;

		//事前チェック
		if( head == tail ) return 0;
		if( fHeadZero == fTailZero ) return 0;
		if( fTailZero < head || tail < fTailZero ) return 0;
		if( fZeroRight < head || tail < fZeroRight ) return 0;
		if( fTopPos < head || tail < fTopPos ) return 0;
		if( fP1Pos < head || tail < fP1Pos ) return 0;

		//0点同士を結んだベースライン
		float fBaseLeft = conv[(int)(fHeadZero+0.5)];
		float fBaseRight = conv[(int)(fTailZero+0.5)];
		if( fHeadZero == fTailZero ) return 0;
		// The baseline is the straight line through conv at the two left zero points, so P1Base
		// and P2Base below are read off it at their positions.
		fSlanting = (fBaseRight - fBaseLeft)/(fTailZero - fHeadZero);
		fIntercept = fBaseRight - fSlanting * fTailZero;

		fLimit = fZeroRight - m_fXValue;
		int[] retPos = new int[1];
		// The second raw peak is searched from the right zero point onward; it is used only when
		// the bpf2t top lies at or after fLimit.
		boolean bSecond = GetSecondRawPeak(raw,head,tail,fZeroRight,retPos);
		int nSecondPeak = retPos[0];
		float[] retValue = new float[1];
		int nP1Pos = (int)(fP1Pos+0.5);
		// The valley of delta to the right of B is the default P2 position in the branch that
		// falls back on bpf2t.
		fP2Pos = GetValleyPoint(nP1Pos,tail,dataCnt,delta,retValue);
		float fValley = conv[(int)(fP2Pos+0.5)];
		float fValleyValue = retValue[0];

		// If the bpf2t top comes early, P1 is conv at B and P2 is conv at the right zero point.
		// Otherwise P1 is the spline peak of conv near the right zero point.
		if( fTopPos < fLimit ){
			P1PeakTop = conv[nP1Pos];
			int nZeroRight = (int)(fZeroRight+0.5);
			fP2Pos = nZeroRight;
			P2PeakTop = conv[nZeroRight];
		}else{
			fP1Pos = GetRealPeak((int)(fZeroRight+0.5),tail,conv,retValue);
			P1PeakTop = retValue[0];
			// The right zero point of the second raw peak is used only if that peak was confirmed,
			// lies within 0.25 section of head, and is not negative.
			if( bSecond && !( 0.25 < (float)(nSecondPeak - head)/section ) && !( raw[nSecondPeak] < 0 ) ){
				//２番目の山の右の0点を使う
				fP2Pos = GetZeroCross(1,raw,nSecondPeak,tail,threshold);
				P2PeakTop = conv[(int)(fP2Pos+0.5)];
			}else{
				float fCross = GetZeroCross(1,bpf2t,(int)(fTopPos+0.5),tail,0);
				// Takes whichever is later: the delta valley or the zero crossing of bpf2t after
				// its top.
				if( fP2Pos < fCross ){
					fP2Pos = fCross;
				}
				P2PeakTop = conv[(int)(fP2Pos+0.5)];
			}
		}

		P1Base = fSlanting * fP1Pos + fIntercept;
		P2Base = fSlanting * fP2Pos + fIntercept;
		P1Amp = P1PeakTop - P1Base;
		P2Amp = P2PeakTop - P2Base;
		// For example, P1Amp 2.0 and P2Amp 1.6 give 80.
		if( P1Amp != 0 ){
			fRAIPoint = P2Amp / P1Amp * 100;
		}else{
			fRAIPoint = 0;
		}
		//もしおかしな値だったらはじく
		if( fRAIPoint <= 0.0 ) {
			return 0;
		}

		// These fields are written only when a positive ratio is returned.
		m_fIntegralAmp = P1Amp;
		m_fP1PeakTop = P1PeakTop;
		m_fP2PeakTop = P2PeakTop;
		m_fP1Base = P1Base;
		m_fP2Base = P2Base;
		m_fP1Pos = fP1Pos;
		m_fP2Pos = fP2Pos;

		return fRAIPoint;
	}

	/*****************************************************************************
	 * 関数名：GetValleyPoint
	 * 処理　：start から右へ底を探し、スプラインで補間した底の位置を返す。
	 *		   直前の下がり幅の1/5以上上がったら探索をやめる。
	 * 出力　：float 底の位置（retVal[0]に底の値）
	 *****************************************************************************/
	float GetValleyPoint(int start,int end,int dataCnt,float[] conv,float[] retVal){
		float fStart,fMin,fSlanting;
		int		ii,nMinPoint;

		fStart = conv[start];
		nMinPoint = start;
		fMin = fStart;
		// A start value of 1000 keeps the loop from stopping before a new minimum appears. After
		// that, the stop level is a fifth of the drop from the start; for example start 10 and
		// minimum 5 stop once a value exceeds 6.
		fSlanting = 1000;
		for( ii = start; ii < end; ii++ ){
			if( conv[ii] < fMin ){
				fSlanting = (fStart-conv[ii])/5.0f;
				fMin = conv[ii];//最少点を更新する。
				nMinPoint = ii;
			}else if( fSlanting < (conv[ii]-fMin) ){
				break;
			}
		}

		return GetRealValley(nMinPoint,dataCnt,conv,retVal);
	}

	/*****************************************************************************
	 * 関数名：GetSecondRawPeak												
	 * 処理　：dataPos から右へ一度下がった後の２番目の頂点を求める
	 * 入力　：float[] data データ
	 *         int start　最初の頂点
	 *         int end　探索の終わり
	 * 　　　　float dataPos 探索開始位置
	 * 　　　　int[] retPos　頂点位置が返る
	 * 出力　：boolean 頂点が確定したか
	 *****************************************************************************/
	boolean GetSecondRawPeak(float[] data,int start,int end,float dataPos,int[] retPos){
		int		ii,nMaxPoint;
		float	fMin,fMax;
		int		secure,bRise;
		boolean b = true;

		retPos[0] = 0;
		ii = (int)(dataPos + 0.5f);
		fMin = data[ii];
		// This position, ii reflected about start, is returned unchanged if no sample ever rises
		// above the running level.
		nMaxPoint = ii - start + ii;
		fMax = fMin;
		bRise = 0;
		secure = 0;
		// While bRise is 0 the loop follows the descent. After that it tracks the rising maximum,
		// and three samples below that maximum end the search.
		for( ; ii < end ; ii++ ){
			if( bRise == 0 && data[ii] < fMin ){	//まだ下がっている
				fMin = data[ii];
				fMax = fMin;
			}else if( fMax < data[ii] ){
				nMaxPoint = ii;
				fMax = data[ii];
				bRise = 1;
				secure = 0;
			}else if( bRise != 0 && data[ii] < fMax && 2 < ++secure ){
				break;
			}
		}
		
		// Reaching end before those three lower samples reports the peak as unconfirmed, although
		// retPos still gets the best maximum.
		if( secure < 3 ){
			b = false;
		}

		retPos[0] = nMaxPoint;
		return b;
	}

	/*****************************************************************************
	 * 関数名：GetHalfWidth												 
	 * 処理　：頂点から振幅の半分の高さでの幅を算出する
	 * 入力　：int dataCnt サイズ
	 * 入力　：float[] data データ
	 * 入力　：int pos　頂点位置
	 * 入力　：float amp 振幅
	 * 入力　：float threshold  : 0点のずれ幅
	 * 出力　：float 幅
	 *****************************************************************************/
	float GetHalfWidth(int dataCnt,float[] data,int pos,float amp,float threshold){
		float fLeftPoint,fRightPoint;

		amp = amp/2;

		//左の半分の点
		fLeftPoint = GetHightPos(amp,pos,dataCnt,data,-1,threshold);
		//右の半分の点
		fRightPoint = GetHightPos(amp,pos,dataCnt,data,1,threshold);

		// Either side returning 0 (not found) gives a width of 0; otherwise, for example, 135.5 -
		// 95.5 = 40.
		if( !( 0 < fLeftPoint && 0 < fRightPoint ) ) return 0;

		return fRightPoint-fLeftPoint;
	}

	/*****************************************************************************
	 * 関数名：GetHightPos												 
	 * 処理　：高さを指定したときにその高さになる点を直線補間で返す。
	 * 入力　：float hight　高さ
	 * 入力　：int pos　スタート位置
	 * 入力　：int dataCnt　サイズ
	 * 入力　：float[] data　データ
	 * 入力　：int limit  : -1で左、それ以外で右へ探す
	 * 入力　：float threshold  : 0点のずれ幅
	 * 出力　：float retVal 見つからない場合は0
	 *****************************************************************************/
	float GetHightPos(float hight,int pos,int dataCnt,float[] data,int limit,float threshold){
		int		ii,nLow,nHigh;
		float	fLow,fSlanting,fIntercept;
		float retVal;

		nLow = 0;
		nHigh = 0;
		if( limit == -1 ){
			// Finds the first sample whose value minus threshold is below the height, then
			// interpolates between it and its neighbour on the pos side.
			for( ii = pos; ii >= 0; ii-- ){
				if( data[ii] - threshold < hight ){
					nLow = ii;
					nHigh = ii + 1;
					break;
				}
			}
		}else{
			for( ii = pos; ii < dataCnt; ii++ ){
				if( data[ii] - threshold < hight ){
					nLow = ii - 1;
					nHigh = ii;
					break;
				}
			}
		}

		retVal = 0;
		// A crossing found at index 0 or none found leaves nLow at 0, so 0 is returned. For
		// example, 1 at 95 and 3 at 96 with height 2 give slope 2, intercept -189 and position
		// 95.5.
		if( 0 < nLow && nHigh < dataCnt && nLow != nHigh ){
			//2点を結ぶ直線から高さの位置を求める
			fLow = data[nLow] - threshold;
			fSlanting = (fLow - (data[nHigh] - threshold))/(nLow - nHigh);
			fIntercept = fLow - nLow * fSlanting;
			if( fSlanting != 0 ){
				retVal = (hight - fIntercept)/fSlanting;
			}
		}
		return retVal;
	}

	/*****************************************************************************
	 * 関数名：GetLeftPeak												 
	 * 処理　：start から左へ頂点を探し、頂点の9割を下回ったら確定させる
	 * 出力　：int 頂点位置 見つからない場合は0
	 *****************************************************************************/
	int GetLeftPeak(int dataCnt,float[] data,int start){
		int		ii,nMaxPoint,bFound;
		float	fMax,fLimit;

		// start is clipped to the last index so the first read stays inside the array.
		if( dataCnt <= start ){
			start = dataCnt - 1;
		}
		fLimit = 0;
		fMax = data[start];
		bFound = 0;
		nMaxPoint = 0;
		// The running maximum moving left sets a limit of 90% of itself; the first later sample
		// below that limit returns the maximum's index, and reaching index 0 first returns 0.
		for( ii = start; ii >= 0; ii-- ){
			if( fMax < data[ii] ){
				fLimit = 0.9f * data[ii];
				nMaxPoint = ii;
				fMax = data[ii];
				bFound = 1;
			}else if( bFound == 1 && data[ii] < fLimit ){
				return nMaxPoint;
			}
		}
		return 0;
	}

	/*****************************************************************************
	 * 関数名：GetMethod8												 
	 * 処理　：8法でPWVを求める。合わせて反射波開始位置をセットする。
	 *****************************************************************************/
	float GetMethod8(float[] data,float fLeftEnd,float fZeroRight,float fBPos,float fTopPos,
					float fPW50,int section,float threshold){
		int		ii,nMaxPoint,nEnd;
		float	fMax,fMin,fTemp,fRatio,fDelay,retVal;

		//左端からbpf2tの頂点までの最大点
		ii = (int)fLeftEnd;
		fMax = data[ii] - threshold;
		nMaxPoint = ii;
		nEnd = (int)fTopPos;
		for( ; ii <= nEnd; ii++ ){
			fTemp = data[ii] - threshold;
			if( fMax < fTemp ){
				nMaxPoint = ii;
				fMax = fTemp;
			}
		}
		//最大点から先の最少点
		fMin = data[nMaxPoint] - threshold;
		for( ii = nMaxPoint; ii <= nEnd; ii++ ){
			fTemp = data[ii] - threshold;
			if( fTemp < fMin ){
				fMin = fTemp;
			}
		}
		// A zero maximum gives a ratio of 1 instead of dividing by zero.
		fRatio = fMax != 0 ? fMin / fMax : 1.0f;
		if( m_fC3Value == 0 ){
			m_fC3Value = 1;
		}
		// For example, left end 100, B 130, top 150, ratio 0.5, C2 0, PW50 120, C3 60 and C1 2
		// give 130 - 20 × 1.5 × 2 - 100 = -30, which at section 200 is -0.15.
		fDelay = fBPos - (fTopPos - fBPos) * (fRatio - m_fC2Value - (1.0f - fPW50 / m_fC3Value)) * m_fC1Value - fLeftEnd;
		retVal = section > 0 ? fDelay / section : 0;
		// The reflection position depends only on m_fDelayTime and the left end, not on the delay
		// computed above.
		if( 0 < m_fDelayTime ){
			m_fReflectionPos = m_fDelayTime * section + fLeftEnd;
		}else{
			m_fReflectionPos = 0;
		}
		return retVal;
	}

	/*****************************************************************************
	 * 関数名：GetZeroCross												 
	 * 処理　：SetPos から limit の方向(-1:左、それ以外:右)に0点を探す
	 *****************************************************************************/
	float GetZeroCross(int limit,float[] data,int SetPos,int range,float signMove){
		float fValue;

		// A start outside 0 to range-1 returns 0, as does a scan that finds no crossing, so 0
		// cannot be told apart from a crossing at index 0.
		if( SetPos >= 0 && range > SetPos ){
			//初めから0以下
			if( data[SetPos] - signMove <= 0 ){
				return SetPos;
			}
			// The crossing is interpolated between the first non-positive sample and its neighbour
			// on the start side.
			if( limit == -1 ){
				for( ; SetPos >= 0 ; SetPos-- ){
					fValue = data[SetPos] - signMove;
					if( fValue == 0 ) return SetPos;
					if( fValue < 0 ){
						return GetZeroCrossReal(SetPos,SetPos+1,data,range,signMove);
					}
				}
			}else{
				for( ; SetPos < range ; SetPos++ ){
					fValue = data[SetPos] - signMove;
					if( fValue == 0 ) return SetPos;
					if( fValue < 0 ){
						return GetZeroCrossReal(SetPos-1,SetPos,data,range,signMove);
					}
				}
			}
		}
		return 0;
	}

	/*****************************************************************************
	 * 関数名：GetZeroCrossReal												 
	 * 処理　：2点を結ぶ直線が0になる位置を返す
	 *****************************************************************************/
	float GetZeroCrossReal(int SetPos1,int SetPos2,float[] data,int range,float signMove){
		float fX1,fY1,fX2,fY2;
		float fSlanting,fIntercept,retValue;

		if( SetPos1 >= 0 && range > SetPos1 && SetPos2 >= 0 && range > SetPos2 ){
			fX1 = SetPos1;
			fY1 = data[SetPos1] - signMove;
			fX2 = SetPos2;
			fY2 = data[SetPos2] - signMove;
			if( fX2 == fX1 ) return 0;
			fSlanting = (fY2 - fY1) / (fX2 - fX1);
			fIntercept = fY1 - fX1 * fSlanting;
			if( fSlanting == 0 ) return 0;
			retValue = (0 - fIntercept) / fSlanting;//直線からのｘ軸０点探し
			// A root at or below 0, or at or beyond range, is reported as 0.
			if( 0 < retValue && retValue < range ){
				return retValue;
			}
		}
		return 0;
	}

	float GetRealPeak(int setCenter,int range,float[] data,float[] retValue){
		return SplineMethod(setCenter,range,data,retValue,true);
	}

	float GetRealValley(int setCenter,int range,float[] data,float[] retValue){
		return SplineMethod(setCenter,range,data,retValue,false);
	}

	/**
	 * 前後9点のスプライン補間で0.1刻みに頂点(mode=true)または底(mode=false)を探す。
	 * realValue[0]に値を入れ、位置を返す。
	 */
	float SplineMethod(int setCenter,int range,float[] data,float[] realValue,boolean mode){
		int		kk;
		float fExtremeValue,fExtremePos,x,y;
		
		// Centers below 5 return unchanged and realValue is not written, so it keeps its previous
		// content. The nine reads need setCenter+4 to be a valid index of data.
		if( setCenter < 5 ) return setCenter;

		for( kk = 0 ; kk < 9; kk++){
			m_dX[kk] = setCenter - 4 + kk;
			m_dY[kk] = data[setCenter - 4 + kk];
		}
		m_spline.SetSplineTable(9,m_dX,m_dY);
		fExtremePos = setCenter;
		if( mode ){
			fExtremeValue = -10000;
			// Samples the spline at 0.1 steps from 2 below to 2 above the center, keeping the
			// highest point in peak mode or the lowest in valley mode.
			for( x = setCenter-2; x <= setCenter +2 ; x+=0.1f ){
				y = m_spline.GetSpline(x);
				if( fExtremeValue < y ){
					fExtremeValue = y;
					fExtremePos = x;
				}
			}
		}else{
			fExtremeValue = 100000;
			for( x = setCenter-2; x <= setCenter +2 ; x+=0.1f ){
				y = m_spline.GetSpline(x);
				if( y < fExtremeValue ){
					fExtremeValue = y;
					fExtremePos = x;
				}
			}
		}

		realValue[0] = fExtremeValue;
		return fExtremePos;
	}
}
