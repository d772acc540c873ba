/*
 * Processes a stream of sample blocks through two ring buffers of MAX_BUFF slots. SetData stores
 * each raw block in m_sBuff, and turns the block just before the newest into a scaled central
 * difference stored in m_sBuff2. Once four differenced blocks are held, it returns the oldest of
 * the four newest through sOverRange. Before returning, CalcDifferFit can join those four blocks
 * into m_sData, bridge a run of zeros with a straight line, write that back into the ring, and
 * replace the returned block with a moving average. Output lags input by several calls, and early
 * calls return 0.
 */
package jp.gr.java_conf.ensoftware.smp;

public class OverRangeObj {
	/**
	 * MAX_BUFF_DATA caps samples per block, so nNoOfData passed to SetData must not exceed 100.
	 */
	int	DELAY_BUFF,MAX_BUFF,MAX_BUFF_DATA;
	int	m_nIndex;
	int	m_nIndex2;
	short[]	m_sData,m_sDes;
	short[][]	m_sBuff,m_sBuff2;
	int[]	m_nNoOfBuff,m_nNoOfBuff2;
	boolean	m_bLoopFlg,m_bLoopFlg2;
	short	m_nConst;
	/**
	 * CheckFlatPoint sets m_nZeroPoint and m_nZeroCount for CalcDifferFit; SetCalcBuf sets
	 * m_nNoOfData.
	 */
	int	m_nZeroCount,m_nZeroPoint,m_nNoOfData;
	public	boolean	m_bGaussFlg,m_bSmoothingFlg;
	public	int		m_nSmoothingPoint;

	OverRangeObj()
	{
		DELAY_BUFF	=	4;
		MAX_BUFF	=	DELAY_BUFF + 10;
		MAX_BUFF_DATA	=	100;
		m_sData	=	new	short[2000];
		m_sDes	=	new	short[2000];
		m_sBuff	=	new	short[MAX_BUFF][MAX_BUFF_DATA];
		m_sBuff2	=	new	short[MAX_BUFF][MAX_BUFF_DATA];
		m_nNoOfBuff	=	new	int[MAX_BUFF];
		m_nNoOfBuff2	=	new	int[MAX_BUFF];
		m_bGaussFlg	=	true;
		m_bSmoothingFlg	=	true;
		//	移動平均は５点
		m_nSmoothingPoint	=	5;
		InitObj();
	}

	void	InitObj()
	{
		// Zeroed block counts make SetData's empty-slot check return 0 until the ring refills.
		m_nIndex	=	0;
		m_bLoopFlg	=	false;
		m_nIndex2	=	0;
		m_bLoopFlg2	=	false;
		for(int i = 0;i < MAX_BUFF;i++){
			m_nNoOfBuff[i]	=	0;
			m_nNoOfBuff2[i]	=	0;
			for(int j = 0;j < MAX_BUFF_DATA;j++){
				m_sBuff[i][j]	=	0;
				m_sBuff2[i][j]	=	0;
			}
		}
	}
	
	////////////////////////////
	//	入力部	:	半径方向の差分データを作成する
	int	SetData(int nNoOfData,short[] ReadData,short[] sOverRange,int nMaxData)
	{
	//	nMaxData	:	データ配列の個数
		
		m_nConst	=	4;	//	定数倍
		//	ReadDataのコピー
		for(int i = 0;i < nNoOfData;i++)	m_sBuff[m_nIndex][i]	=	ReadData[i];		//		Bufへコピー
		// m_nConst must be set here, before DoDifferential uses it.
		m_nNoOfBuff[m_nIndex] = nNoOfData;
		m_nIndex++;	//	インデックス更新
		if(MAX_BUFF	<=	m_nIndex){
			m_bLoopFlg	=	true;	//	インデックスループしたよ
			m_nIndex	=	0;		//	
		}
		//
		//	差分処理
		//
		if(	m_bLoopFlg		//	ループBuffFull
				||			//
			3	<=	m_nIndex)	//	最低でも３パルスあれば
		{
			// Differencing needs the blocks at m_nIndex-3 through m_nIndex-1, so it waits for
			// three blocks; after the ring wraps, it runs on every call.
			m_nNoOfBuff2[m_nIndex2] = DoDifferential(m_sBuff2[m_nIndex2],1 );
			m_nIndex2++;
			if(MAX_BUFF	<= m_nIndex2){
				m_bLoopFlg2	=	true;
				m_nIndex2	=	0;
			}
		}
		
		//
		//		ガウスフィッティング処理
		//
		if(	m_bLoopFlg2
				||
			DELAY_BUFF	<=	m_nIndex2 ){
			// Example: m_nIndex2 6 sends slot 2; m_nIndex2 1 after a wrap sends slot 11.
			int	nSendIndex = m_nIndex2 - DELAY_BUFF;	//	現状ループ２回目なのかデータ送信開始
			if(nSendIndex	<	0){	//	前半
				nSendIndex	+=	MAX_BUFF;
				if(0	==	m_nNoOfBuff2[nSendIndex] ) return	0;
			}
			if(	m_bGaussFlg || m_bSmoothingFlg ){
				CalcDifferFit();
			}

			for(int i = 0;i < m_nNoOfBuff2[nSendIndex];i++){
				sOverRange[i] = m_sBuff2[nSendIndex][i];
			}
			return	m_nNoOfBuff2[nSendIndex];
		}
		return	0;
	}
	//
	//		移動平均
	void	CalcMoveAve()
	{
		// m_sDes starts with the returned block, so the window reaches forward into the next
		// block. With 5 points, sample 0 is the mean of m_sDes[0..4], truncated toward zero.
		int	nSendIndex = m_nIndex2 - DELAY_BUFF;	//	現状ループ２回目なのかデータ送信開始
		if(nSendIndex	<	0){	//	前半
			nSendIndex	+=	MAX_BUFF;
			if(0	==	m_nNoOfBuff2[nSendIndex] ) return;
		}
		//	移動平均点数の調整
		m_nSmoothingPoint = (m_nNoOfData <= m_nSmoothingPoint) ? (m_nNoOfData - 1) : m_nSmoothingPoint;
		if (m_nSmoothingPoint < 3){
			m_nSmoothingPoint = 3;
		}

		for(int i = 0;i < m_nNoOfBuff2[nSendIndex];i++){
			int	nSum = 0;
			for (int j = 0; j < m_nSmoothingPoint; j++) {
				nSum += m_sDes[i + j];
			}
			//	移動平均点数で割る
			nSum /= m_nSmoothingPoint;
			m_sBuff2[nSendIndex][i] = (short) nSum;
		}
	}

	//	差分処理関数 : 波形の傾き(右-左)を計算
	int		DoDifferential(short[] sOverRange,int	n)
	{
		int	nRet;

		int	nSendIndex,nPrevIndex,nPostIndex;
		// Each sample becomes x[i+1]-x[i-1]; the first and last borrow the neighbouring blocks'
		// edge samples, so a block needs at least 2 samples. A rise of 3 per sample gives 6, then
		// 24 after scaling.
		nSendIndex	=	m_nIndex-2;
		if(nSendIndex	<	0)	nSendIndex	+=	MAX_BUFF;
		nPrevIndex	=	m_nIndex-3;
		if(nPrevIndex	<	0)	nPrevIndex	+=	MAX_BUFF;
		nPostIndex	=	m_nIndex-1;
		if(nPostIndex	<	0)	nPostIndex	+=	MAX_BUFF;
		//
		//	差分演算処理
		//
		sOverRange[0]	=	(short)(
			m_sBuff[nSendIndex][1] - m_sBuff[nPrevIndex][ m_nNoOfBuff[nPrevIndex]-1 ] );
		for(int i = 1;i < (m_nNoOfBuff[nSendIndex] - 1);i++){
			sOverRange[i]	=	(short)(m_sBuff[nSendIndex][i+1] - m_sBuff[nSendIndex][i-1]);
		}
		nRet	=	m_nNoOfBuff[nSendIndex];

		sOverRange[m_nNoOfBuff[nSendIndex]-1]	=	(short)(
					m_sBuff[nPostIndex][ 0 ] - m_sBuff[nSendIndex][m_nNoOfBuff[nSendIndex]-2] );
		for(int i = 0;i < nRet;i++){
			sOverRange[i]	*=	m_nConst;
		}

		return	nRet;
	}

	/////////////////////////////////
	//	入力部	:	半径差データのガウスフィッティングを行う
	void
	CalcDifferFit()
	{
	int	nRet;
		// The search runs only when a zero run was found or smoothing is on. Only a successful
		// line fit writes back into the ring, while the average always reads m_sDes.
		if(	SetCalcBuf() ){	////	計算バッファの設定
			int ret	=	CheckFlatPoint();
			if(0 != ret || m_bSmoothingFlg){
				nRet = 0;
				//	ガウスフィッティングのメイン処理
				if( 1 == ret && m_bGaussFlg ){
					nRet	= DifferFitMain( m_nNoOfData, m_sData, m_sDes, m_nZeroPoint, m_nZeroCount+m_nZeroPoint );
				}else{
					for(int i = 0;i < m_nNoOfData;i++)	m_sDes[i]	=	m_sData[i];
				}
				if( 0 < nRet )	SetResult();	//	結果格納
				//
				//	移動平均実施後CalcDifferFit()が終了する
				if( m_bSmoothingFlg )	CalcMoveAve();
			}
		}
	}

	int		DifferFitMain( int nNoOfData, short[] pSource, short[] pDes,
						int nStart, int nEnd)
	{
		int		i, nCalcStart, nCalcEnd;
		double	a, b, d;				//	傾き、切片

		for(i=0; i<nNoOfData; i++)	pDes[i] = pSource[i];

		 // CheckFlatPoint's margins guarantee nStart-1 and nEnd+1 are in range. The first branch
		 // handles data rising through the zeros, the second data falling through them.
		 if( (pSource[nStart-1] < pSource[nStart] )&&
			(pSource[nEnd] < pSource[nEnd+1]) ){
			// ---/　+を除去
			nCalcStart	=	0;
			// Example: 9,-8,-5,-2,0,0,0,0,3,6,4 with zeros 4..7 gives start 2 and end 8, the
			// points just inside the surrounding turns. The line from (2,-5) to (8,6) replaces
			// 2..8.
			for(i = nStart; 1 <= i;i--){
			if( pSource[i] <= pSource[i - 1])	break;
			nCalcStart	=	i;
			}
			nCalcEnd	=	nNoOfData - 1;
			for(i = nEnd;i < nNoOfData-1;i++){
			if(pSource[i + 1] <= pSource[i])	break;
			nCalcEnd	=	i;
			}
		} else if( (pSource[nStart] < pSource[nStart-1]) &&
			(pSource[nEnd+1] < pSource[nEnd]) ){
			// \---を除去
			nCalcStart	=	0;
			for(i = nStart; 1 <= i;i--){
			if( pSource[i - 1] <= pSource[i])	break;
			nCalcStart	=	i;
			}
			nCalcEnd	=	nNoOfData - 1;
			for(i = nEnd;i < nNoOfData-1;i++){
			if(pSource[i] <= pSource[i + 1])	break;
			nCalcEnd	=	i;
			}
		} else return 0;	//	最初の判定で0を検索している

		if(	(nCalcStart == -1)||
			(nCalcEnd == -1) ||
			(nCalcStart == nCalcEnd) ){
			return	0;
		}

		double	x1,y1,x2,y2;
		x1 = nCalcStart;
		y1 = pSource[nCalcStart];
		x2 = nCalcEnd;
		y2 = pSource[nCalcEnd];
		a = (y1 - y2) / (x1 - x2);	//	便宜上yを使っている
		b = y1 - a * x1 ;

		//直線補完を行う
		for( i = nCalcStart; i <= nCalcEnd; i++ ){
			// The cast truncates toward zero, so -2.7 becomes -2. Flooring first keeps rounding half
			// up correct for negative values too.
			d = Math.floor(i * a + b + 0.5);	//	端数	四捨五入
			pDes[i]	=	(short)d;
		}
		return	1;	//	補完実施
	}

	/////////////////////////////////////
	//	入力部	:	計算元データのチェックと設定をする
	boolean	SetCalcBuf()
	{
		int		nIndex, i, k = 0;

		// After a wrap with m_nIndex2 1, slots 11, 12, 13 and 0 are joined oldest first. Only an
		// unwrapped ring with under four blocks returns false.
		if(DELAY_BUFF	>	m_nIndex2){	//	４回未満
   			if(m_bLoopFlg2){	//	２順目以降
   				nIndex	=	m_nIndex2-DELAY_BUFF;
   				nIndex	+=	MAX_BUFF;
   				for(i = nIndex;i < MAX_BUFF;i++){
   				for(int j = 0;j < m_nNoOfBuff2[i];j++){
   				m_sData[k]	=	m_sBuff2[i][j];
   				k++;
   				}
   				}
   				for(i = 0;i < m_nIndex2;i++){
   				for(int j = 0;j < m_nNoOfBuff2[i];j++){
   				m_sData[k]	=	m_sBuff2[i][j];
   				k++;
   				}
   				}
       			m_nNoOfData	=	k;
 				return	true;
   			}else
				return	false;
		}
		for(i = m_nIndex2-DELAY_BUFF;i<m_nIndex2;i++){
			for(int j = 0;j < m_nNoOfBuff2[i];j++){
			m_sData[k]	=	m_sBuff2[i][j];
			k++;
			}
		}
		m_nNoOfData	=	k;
		return	true;
	}
	
	int		CheckFlatPoint()
	{
		final	int	nConPoint	=	5;
		int		i,j;
		
		m_nZeroCount	=	0;
		m_nZeroPoint	=	0;

		j=0;
		// m_nZeroCount is the number of zeros minus one, so 3 means four zeros. Zeros at 10..13 in
		// 20 samples pass, since 10 > 5 and 10+3+5 < 20. A run reaching the end is never tested.
		for( i=0; i<m_nNoOfData; i++ ){
			if(m_sData[i] == 0){
				if( 0 == j ){
					m_nZeroPoint = i;
					m_nZeroCount = 0;
					j = 1;
				}else	m_nZeroCount++;
			}else{
				if( 3 <= m_nZeroCount ){
					if( nConPoint	<	m_nZeroPoint  &&
						(m_nZeroPoint + m_nZeroCount + nConPoint  < m_nNoOfData )){
						return 1;
					}
					m_nZeroCount = 0;
				}
				m_nZeroCount = 0;
				j = 0;
			}
		}
		return 0;
	}

	//	計算結果格納処理
	void	SetResult()
	{
		// Walks the slots in SetCalcBuf's order, so each m_sDes[k] returns to the slot it came
		// from.
		int		k = 0,i,j;
		if( DELAY_BUFF <= m_nIndex2 )
		{
			k = 0;
			for(i = m_nIndex2 - DELAY_BUFF;i < m_nIndex2;i++)
			{
				for(j = 0;j < m_nNoOfBuff2[i];j++)
				{
					m_sBuff2[i][j] = m_sDes[k];
					k++;
				}
			}
		}else	if( m_bLoopFlg2 )	//	ループ中
		{
			int nIndex	=	m_nIndex2-DELAY_BUFF;
			nIndex	+=	MAX_BUFF;
			k = 0;
			for(i = nIndex;i < MAX_BUFF;i++)
			{
				for(j = 0;j < m_nNoOfBuff2[i];j++)
				{
					m_sBuff2[i][j] = m_sDes[k];
					k++;
				}
			}
			for(i = 0;i < m_nIndex2;i++)
			{
				for(j = 0;j < m_nNoOfBuff2[i];j++)
				{
					m_sBuff2[i][j] = m_sDes[k];
					k++;
				}
			}
			m_nNoOfData	=	k;
		}
	}
}
