/*
 * Rebuilds the flat top of a peak in a block of samples by grid-searching a Gaussian fitted to the
 * samples on either side of the flat part, then writing that curve over it. DoGaussFit converts
 * the shorts into reusable float arrays. DoGaussFitSub rotates the data so the point after the
 * last falling step comes first, fits the first flat maximum (A peak), then negates the result and
 * fits a flat maximum of the negated data (B peak) the same way, and finally negates and rotates
 * the output by nShift. SearchFlatPeak finds the flat part for both fits, and GaussFitMainSub runs
 * the shared three-pass search. m_pfWork serves both as ShiftData's scratch and as the store for
 * the negated data, so DoGaussFit must run first to allocate it.
 */
package jp.gr.java_conf.ensoftware.smp;

public class GaussFit {
	float[]	m_pfSource,	m_pfDes,	m_pfWork;
	/**
	 * Holds the largest sample count allocated for, not the array length, which is half as much
	 * again.
	 */
	int	m_nNoOfAlloc	=	0;
	
	void	DoGaussFit(int nNoOfData,short[] sBuf)
	{
		boolean	bRet;
		int	nAlloc;
		
		// Reallocates only when a bigger block arrives: 200 samples allocates 300 per array, and a
		// later block of 250 reallocates even though 300 would hold it.
		if(m_nNoOfAlloc < nNoOfData){
		m_pfSource	=	null;
		m_pfDes		=	null;
		m_pfWork	=	null;

		nAlloc	=	nNoOfData * 3 / 2;
		m_nNoOfAlloc	=	nNoOfData;

		m_pfSource	=	new	float[nAlloc];
		m_pfDes	=	new	float[nAlloc];
		m_pfWork	=	new	float[nAlloc];
		}
		
		for(int i = 0;i < nNoOfData;i++){
		m_pfSource[i]	=	(float)sBuf[i];
		}
		////デコンボリューション処理////
		bRet	=	DoGaussFitSub(nNoOfData,m_pfSource,m_pfDes);
		// sBuf is left untouched when no A peak was found. Otherwise each float is truncated
		// toward zero into a short, held in the short range.
		if(bRet){
			for(int i = 0;i < nNoOfData;i++){
			sBuf[i]	=	(short)Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, (int)m_pfDes[i]));
			}
		}
	}
	
	boolean	DoGaussFitSub(int nNoOfData,float[] pSource,float[] pDes)
	{
		int[]	nRet	=	new	int[3];
		int	nFPos;	//	先端位置
		int	nAPos;	//	ピーク位置
		int	nBPos;	//	ピーク位置
		int	nShift;	//	全データのシフト量
		boolean	bRet;
		
		// Example: with 10 samples and nFPos 7, nShift is -3, so ShiftData moves samples 7..9 to
		// 0..2, followed by 0..6.
		nFPos	=	SearchFPoint(nNoOfData,pSource);
		nShift	=	-(nNoOfData - nFPos);
		ShiftData(nNoOfData,pSource,nShift);
		nAPos	=	SearchAPos(nNoOfData,pSource,nRet);
		if(nRet[2]	==	1){	//	Peak有り
			// nShift becomes the fitted centre, or -1 when no grid point was kept, and it sets the
			// final rotation; with no peak, nShift keeps the earlier value.
			nShift	=	GaussFitMainAPeak(nNoOfData,pSource,pDes,nAPos,nRet[0],nRet[1]);
			bRet	=	true;
		}else{
			for(int i = 0;i < nNoOfData;i++){
			pDes[i]	=	pSource[i];
			}
			bRet	=	false;
		}
		// Negating lets the same maximum-plateau search find a flat minimum of pDes.
		for(int i = 0;i < nNoOfData;i++){
		m_pfWork[i]	=	-pDes[i];
		}
		nBPos	=	SearchBPos(nNoOfData,m_pfWork,nRet);
		// pDes takes the negated data first, so a B fit that returns early leaves it as well.
		for(int i = 0;i < nNoOfData;i++){
		pDes[i]	=	m_pfWork[i];
		}
		if(nRet[2]	==	1){
			GaussFitMainBPeak(nNoOfData,m_pfWork,pDes,nBPos,nRet[0],nRet[1]);
		}
		for(int i = 0;i < nNoOfData;i++){
		pDes[i]	=	-pDes[i];
		}
		// ShiftData overwrites m_pfWork, so it can only run once the B fit no longer needs the
		// negated data held there.
		ShiftData(nNoOfData,pDes,nShift);
		return bRet;
	}
	
	int	SearchFPoint(int nNoOfData, float[] pfData)
	{
		// Returns the highest i with data[i] < data[i-1]: for 1,4,2,2,3 that is 2; data that never
		// falls gives 0.
		for(int i = nNoOfData-1;1 <= i;i--){
			if(pfData[i] < pfData[i-1])	return i;
		}
		return	0;
	}
	
	void	ShiftData(int nNoOfData, float[] pfData, int nShift)
	{
		int	nPos;
		int	nIndex	=	0;

		// A negative shift counts from the end, so the data is rotated left by nPos: nShift -3 on
		// 10 samples rotates left by 7, and nShift 4 rotates left by 4.
		if(nShift < 0){
			nPos	=	nNoOfData + nShift;
		}else{
			nPos	=	nShift;
		}
		for(int i =nPos;i < nNoOfData;i++){
			m_pfWork[nIndex]	=	pfData[i];
			nIndex++;
		}
		for(int i = 0;i < nPos;i++){
			m_pfWork[nIndex]	=	pfData[i];
			nIndex++;
		}
		for(int i = 0;i < nNoOfData;i++){
			pfData[i]	=	m_pfWork[i];
		}
	}

	//------------------------------------------------------
	//
	//		SearchAPos()
	//			Aピーク位置の検索
	//
	//		引き数
	//			nNoOfData	:	データ個数
	//			pSource	:	データ
	//			pParam		:	ピーク開始位置
	//						ピーク終了位置
	//						0:ピークなし
	//						1:ピークあり
	//-----------------------------------------------------
	int	SearchAPos(int nNoOfData, float[] pSource, int[] pParam)
	{
		int nStartSearch	=	0;
		return	SearchFlatPeak(nStartSearch,nNoOfData,pSource,pParam);
	}

	int	SearchFlatPeak(int nStartSearch, int nNoOfData, float[] pSource, int[] pParam)
	{
		int		nStartPos, nEndPos;	//	ピーク開始終了位置
		float	fMax;				//	Max カウント
		float	fLevel;				//	ピーク範囲の閾値
		int		nSub;				//	ピーク波形のサンプル数(nEndPos-nStartPos)
		int		nCenterPos;

		nStartPos	=	nEndPos	=	0;
		fMax	=	-10000.0f;
		// Stops at the first fall, so only the first peak after nStartSearch is seen. nStartPos
		// ends just after the last rise before it: for 1,3,5,5,5,4 it is 2 and nEndPos is 4, so
		// nSub is 2 and the data counts as a peak.
		for(int i = nStartSearch;i < nNoOfData-1;i++){
			if(fMax < pSource[i]) fMax	=	pSource[i];
			if(pSource[i+1] < pSource[i]){	//	下りカーブ
				nEndPos	=	i;
				break;
			}
			if(pSource[i] < pSource[i+1]){
				nStartPos	=	i+1;
			}
		}
		// Both edges are then widened to the first sample below the maximum minus 100; if none is
		// found, that edge stays at the plateau end. A plateau under two steps long, or data that
		// never falls, gives flag 0.
		fLevel	=	fMax - 100.0f;	//	閾値の設定
		nSub	=	nEndPos - nStartPos;
		pParam[0]	=	nStartPos;
		pParam[1]	=	nEndPos;
		//	中心位置の強制設定
		nCenterPos	=	(nEndPos + nStartPos)/2;
		//
		if(nSub<2){
			pParam[2]	=	0;	//	ピークなし
		}else{
			pParam[2]	=	1;	//	ピークあり
			//	ピーク開始位置の再設定
			for(int i = nStartPos;nStartSearch<=i;i--){
				if(pSource[i] < fLevel){
				pParam[0]	=	i;
				break;
				}
			}
			//	ピーク終了位置の再設定
			for(int i=nEndPos;i < nNoOfData;i++){
				if(pSource[i] < fLevel){
				pParam[1]	=	i;
				break;
				}
			}
			//	中心位置の再設定
			nCenterPos	=	(pParam[1] + pParam[0])/2;
		}

		return	nCenterPos;
	}
	
	int	SearchBPos(int nNoOfData, float[] pSource, int[] pParam)
	{
		float	fMin;
		int		nStartSearch	=	0;

		fMin = 10000.0f;
		for(int i=0;i < nNoOfData;i++){
			// Strict < keeps the earliest minimum; if every value is at least 10000, the search
			// starts at 0.
			if(pSource[i]	<	fMin){
				fMin = pSource[i];
				nStartSearch=i;
			}
		}
		return	SearchFlatPeak(nStartSearch	,nNoOfData,pSource,pParam);
	}
	
	int	GaussFitMainAPeak(int nNoOfData,float[] pfSource, float[] pfDes,int nAPos,int nStart,int nEnd)
	{
		int	nCalcStart,	nCalcEnd;
		float	fData;
		
		nCalcStart	=	0;	//	とりあえず
		//	計算終了位置を算出
		nCalcEnd	=	nAPos * 2;
		fData		=	pfSource[0];
		for(int i = nEnd;i < nNoOfData-1;i++){
			if(pfSource[i] < fData){
				nCalcEnd	=	i;
				break;
			}
		}
		if(nCalcEnd >= nNoOfData)	nCalcEnd	=	nNoOfData-1;

		return	GaussFitMainSub(nNoOfData,pfSource,pfDes,nAPos,nStart,nEnd,nCalcStart,nCalcEnd);
	}

	int	GaussFitMainBPeak(int nNoOfData,float[] pfSource,float[] pfDes,int nBPos,int nStart,int nEnd)
	{
		int	nCalcStart,	nCalcEnd;
		float	fCLevel;
		
		//	計算終了位置を算出
		nCalcEnd	=	-1;
		// The end is the sample before the first rise after nEnd, and the start is the first
		// sample back from nStart below that end value. If either is missing, -1 is returned and
		// pDes keeps the negated data.
		for(int i = nEnd;i < nNoOfData - 1;i++){
			if(pfSource[i] < pfSource[i+1]){
				nCalcEnd	=	i-1;
				break;
			}
		}
		if(nCalcEnd == -1)	return	-1;
		fCLevel	=	pfSource[nCalcEnd];
		//	計算開始位置を算出
		nCalcStart	=	-1;
		for(int i = nStart;i >= 0;i--){
			if(pfSource[i] < fCLevel){
				nCalcStart	=	i;
				break;
			}
		}
		if(nCalcStart	==	-1)	return	-1;
		if(nCalcStart	<	0)	nCalcStart	=	0;

		if(nCalcEnd > nNoOfData)	nCalcEnd	=	nNoOfData-1;

		return	GaussFitMainSub(nNoOfData,pfSource,pfDes,nBPos,nStart,nEnd,nCalcStart,nCalcEnd);
	}

	//------------------------------------------------------
	//
	//		GaussFitMainSub()
	//			ピークのガウスフィッティング
	//
	//		引き数
	//			nNoOfData	:	データ個数
	//			pfSource	:	データ
	//			pfDes		:	データ
	//			nAPos		:	ピーク位置
	//			nStart		:	ピーク開始位置
	//			nEnd		:	ピーク終了位置
	//			nCalcStart	:	計算開始位置
	//			nCalcEnd	:	計算終了位置
	//
	//		戻り値:	フィット後のピーク位置
	//
	//-----------------------------------------------------
	int	GaussFitMainSub(int nNoOfData,float[] pfSource,float[] pfDes,int nAPos,int nStart,int nEnd,int nCalcStart,int nCalcEnd)
	{
		double	a,b,c2;	//	c2:σの２乗
		double	minA,minB,minC2,fWork;
		double	ASta,AEnd,BSta,BEnd,CSta,CEnd;
		double	AStep,BStep,CStep;
		float	fOffset,fSlide;
		int	nFlg;

		b	=	nAPos;
		for(int i = 0;i < nNoOfData;i++)	pfDes[i]	=	pfSource[i];	//	初期化
		minC2	=	-1;
		minA	=	-1;
		minB	=	-1;
		// b , c2 , a の初期値/さいごを設定
		BStep	=	2;	BSta	=	nAPos-2;	BEnd	=	nAPos+5;	// 2点刻み
		CStep	=	10;	CSta	=	50;	CEnd = 200;				// 10刻み 50-200で検索
		AStep	=	1000;	ASta	=	1000;	AEnd = 6000;		// 1000単位 1000-6000の6点で検索

		// Three passes, each centred on the best triple of the one before: 6×8×9=432 candidates,
		// then 3×11×11=363, then 1×7×11=77.
		for(int j = 0;j < 3;j++){
			if(j == 0){
				BStep	=	2;	BSta	=	(nAPos - 5);	BEnd	=	(nAPos + 5);	// 2点刻みで6点検索
				CStep	=	50;	CSta	=	50;	CEnd = 400;		// 50刻み 50-400の8点で検索
				AStep	=	1000;	ASta	=	1000;	AEnd = 9000;// 1000単位 1000-9000の9点で検索
			}else if(j == 1){
				// These ranges read the previous pass's best before the reset below clears it, so
				// this order has to stay.
				BStep	=	1;	BSta	=	minB-1;	BEnd	=	(minB + 1);	// 1点刻みで3点検索
				CStep	=	5;	CSta	=	minC2-25;	CEnd = minC2+25;// 5刻みで11点検索
				AStep	=	100;	ASta	=	minA-500;	AEnd = minA+500;// 100ごと１１点検索
			}else if(j == 2){
				BStep	=	1;	BSta	=	minB;	BEnd	=	minB;	// 1点
				CStep	=	1;	CSta	=	minC2-3;	CEnd = minC2+3;// 1刻みで7点検索
				AStep	=	10;	ASta	=	minA-50;	AEnd = minA+50;// 10ごと１１点検索
			}

//	fSum	:	差分２乗和
//	fMin	:	最小差分^2
			float	fMin = Float.MAX_VALUE;
			minC2	=	-1;
			minA	=	-1;
			minB	=	-1;
			fOffset	=	0;
			for(double b1 = BSta;b1 <= BEnd;b1 += BStep){
				for(c2 = CSta;c2 <= CEnd;c2 += CStep){
					for(a = ASta;a <= AEnd;a += AStep){
						float	fSum	=	0;	//	差分^2和
															//	Sourceと比較
						for(int i = nCalcStart;i <= nCalcEnd;i++){
							fWork	=	-Math.pow((i-b1),2.0)/(2.0*c2);
							fSlide	=	(float)(a*Math.exp(fWork));
							if(i == nCalcStart)
								fOffset	=	pfSource[nCalcStart] - fSlide;
							pfDes[i]	=	fSlide + fOffset;
							//	ピーク範囲外の２乗和
							if(i < nStart  || nEnd < i)
								fSum	+=	Math.pow(Math.abs(pfDes[i]-pfSource[i]),2);
						}
						// Strict < means the first triple tried wins a tie.
						if(fSum < fMin){
							fMin	=	fSum;
							minC2	=	c2;
							minA	=	a;
							minB	=	b1;
						}
					}
				}
			}
		}
		//
		//	フィッティング自身
		if(0.0 < minC2){
			//fOffset設定
			float	fStartVal	=	(float)(minA*Math.exp(-Math.pow((nCalcStart-minB),2.0)/(2.0*minC2)));
			fOffset	=	pfSource[nCalcStart] - fStartVal;
			nFlg	=	0;
			// pDes is reset so that only the points the walks below replace differ from the
			// source.
			for(int i = 0;i < nNoOfData;i++)	pfDes[i]	=	pfSource[i];
			//	左
			for(int i = (int)minB;nCalcStart<= i;i--){
				fSlide = (float)(minA*Math.exp(-Math.pow(i-minB,2.0)/(2.0*minC2)));
				fSlide += fOffset;
				if(nStart < i){
					pfDes[i] = fSlide;
					if(fSlide < pfSource[i]){
						nFlg	=	1;
					}else{
						nFlg	=	0;
					}
				}else{
					if(nFlg == 1){
						if(fSlide < pfSource[i]){
							pfDes[i] = fSlide;
						}else{
							break;
						}
					}else if(nFlg == 0){
						if(pfSource[i]	<	fSlide){
							pfDes[i] = fSlide;
						}else{
							break;
						}
					}
				}
			}
			//	右
			for(int i = Math.max((int)minB,0);i <= nCalcEnd;i++){
				float	fGaussTemp	=	0;
				fSlide	=	(float)(minA*Math.exp(-Math.pow(i-minB,2.0)/(2.0*minC2)));
				fGaussTemp	=	fSlide + fOffset;
				if(i < nEnd){
					pfDes[i] = fGaussTemp;
					if(fGaussTemp < pfSource[i]){
						nFlg	=	1;
					}else{
						nFlg	=	0;
					}
				}else{
					if(nFlg == 1){
						if(fGaussTemp < pfSource[i]){
							pfDes[i] = fGaussTemp;
						}else{
							break;
						}
					}else if(nFlg == 0){
						if(pfSource[i] < fGaussTemp){
							pfDes[i] = fGaussTemp;
						}else{
							break;
						}
					}
				}

			}
		}
		// The cast truncates toward zero.
		return	(int)minB;
	}
}
