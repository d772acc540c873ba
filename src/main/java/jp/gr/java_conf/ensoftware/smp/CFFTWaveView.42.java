package jp.gr.java_conf.ensoftware.smp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

class CFFTWaveView {
	MainActivity m_ma;

	int m_nReadSize;
	int m_nReadPos;

	void ReadParamFileSub( boolean e ) {
		File file = new File( m_ma.m_ParamFileName );
		byte[] buf = new byte[ 1024 ];
		byte work[] = new byte[ 1024 ];
		String[] sdata = new String[ 10 ];

		m_nReadPos  = 0;
		m_nReadSize = 0;
		
		try {
			int len = 0;
			//************************************************************
			//	ファイルの読み込み
			//************************************************************
			FileInputStream is = new FileInputStream( file );
			BufferedInputStream bis = new BufferedInputStream( is );

			// Single pass; a break skips the remaining steps but still reaches the close below.
			do {
				len = GetLineToFile( bis, buf, work );
				if ( len == 0 ) break;
				len = AnalyzeStr( buf, len, sdata, 10 );
				if ( len == 0 ) break;

				// The first field selects the section reader.
				if ( sdata[ 0 ].equals( "Name" ) ) {
					ReadParamFileSub2( bis, buf, work, sdata, e );
				} else if ( sdata[ 0 ].equals("gain table" ) ) {
					ReadGainTable( bis, buf, work );
				} else if ( sdata[ 0 ].equals("FIR table" ) ) {
					ReadFIRTable( bis, buf, work, Integer.parseInt( sdata[ 1 ] ) );
				} else {
					String ss = m_ma.getString( R.string.NotParamFile );
					m_ma.MessageBox( ss );
				}
			} while ( false );
			is.close();
		} catch (Exception e2) {
		}
	}

	/**
	 * Splits buf[0..len) at commas into at most maxn strings and returns how many were stored.
	 * Empty fields are dropped, so "a,,b" gives "a","b" and 2.
	 */
	int AnalyzeStr( byte[] buf, int len, String[] sdata, int maxn ) {

		byte work[] = new byte[ 1024 ];
		int dataCnt = 0;
		int workCnt = 0;

		for ( int i = 0; i < len; i++ ) {
			work[ workCnt ] = buf[ i ];
			workCnt++;
			if ( ( buf[ i ] == 0x2c ) || ( i == len - 1 ) ) {
				// A comma ends a field without being part of it; the final byte of the line is
				// kept.
				if ( buf[ i ] == 0x2c ) workCnt--;
				if ( workCnt > 0 ) {
					byte[] s = new byte[ workCnt ];
					for ( int j = 0; j < workCnt; j++ ) {
						s[ j ] = work[ j ];
					}
					String strParam = new String( s );
					if ( dataCnt < maxn ) {
						sdata[ dataCnt ] = strParam;
					} else {
						break;
					}
					dataCnt++;
				}
				workCnt = 0;
			}
		}
		
		return dataCnt;
	}

}
