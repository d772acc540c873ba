/*
 * Help tab that shows bundled HTML help in a WebView. The initial scale is worked out once from
 * the display size in onCreate and applied again on each resume. onResume picks the asset folder
 * from the license flag and the default locale, and picks a page anchor from m_nPrevTabIndex, the
 * index the other tabs store on MainActivity when they resume.
 */
package jp.gr.java_conf.ensoftware.smp;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.webkit.WebView;

import java.util.Locale;

public class Tab8Activity extends Activity {

	WebView m_wv;
	MainActivity m_ma;

	/**
	 * Initial WebView scale, in percent, equal to a tenth of the display's longer side.
	 */
	int m_nSize;
	boolean m_bTouchFlg;
	float m_sx1,m_sy1,m_sx2,m_sy2;
	float m_ex1,m_ey1,m_ex2,m_ey2;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tab8_fragment);

		m_ma = GlobalVariable.m_ma;

		m_bTouchFlg = false;

		//----- ヘルプ画面　対応 ---
		m_wv = findViewById(R.id.webView1);
		// The longer side is used so the scale is the same in portrait and landscape. For example,
		// a 1080 by 1920 display gives 1920, so m_nSize is 192.
		Display dp = this.getWindowManager().getDefaultDisplay();
		Point p = new Point();
		dp.getSize(p);
		int width = p.x;
		int height = p.y;
		if(width < height ) {
			width = height;
		}
		m_nSize = width / 10;
		m_wv.setInitialScale(m_nSize);
	} //end of onCreate()

	@Override
	protected void onResume() {
		super.onResume();

		m_ma.m_View.m_bReverseFlg = false;
		m_ma.m_View.SetNormalCorlor();

		//----- ヘルプ画面　対応 ---
		m_wv.setInitialScale(m_nSize);

		// Licensed installs use the apwv folders. Locale.JAPAN matches only ja_JP exactly, so any
		// other locale, including other Japanese ones, gets the English help.
		if(m_ma.m_bLicenseFlg) {
			if(Locale.JAPAN.equals( Locale.getDefault())) {
				// On API level 18 or lower, the page loads without a fragment, at the top.
				if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					m_wv.loadUrl( "file:///android_asset/jp_apwv/help.html" );
				}
				else {
					// Tabs 0 to 5 map to anchors #0020 through #0070, tab 6 (settings) maps to
					// #0090, and tab 8 maps to #0080. Any other index, such as 7, loads the top of
					// the page. The same mapping repeats in the three branches below.
					if (m_ma.m_nPrevTabIndex == 0) {
						m_wv.loadUrl("file:///android_asset/jp_apwv/help.html#0020");
					} else if (m_ma.m_nPrevTabIndex == 1) {
						m_wv.loadUrl("file:///android_asset/jp_apwv/help.html#0030");
					} else if (m_ma.m_nPrevTabIndex == 2) {
						m_wv.loadUrl("file:///android_asset/jp_apwv/help.html#0040");
					} else if (m_ma.m_nPrevTabIndex == 3) {
						m_wv.loadUrl("file:///android_asset/jp_apwv/help.html#0050");
					} else if (m_ma.m_nPrevTabIndex == 4) {
						m_wv.loadUrl("file:///android_asset/jp_apwv/help.html#0060");
					} else if (m_ma.m_nPrevTabIndex == 5) {
						m_wv.loadUrl("file:///android_asset/jp_apwv/help.html#0070");
					} else if (m_ma.m_nPrevTabIndex == 6) {
						m_wv.loadUrl("file:///android_asset/jp_apwv/help.html#0090");
					} else if (m_ma.m_nPrevTabIndex == 8) {
						m_wv.loadUrl("file:///android_asset/jp_apwv/help.html#0080");
					} else {
						m_wv.loadUrl("file:///android_asset/jp_apwv/help.html");
					}
				}
			}
			else {
				if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					m_wv.loadUrl( "file:///android_asset/eng_apwv/help.html" );
				}
				else {
					if (m_ma.m_nPrevTabIndex == 0) {
						m_wv.loadUrl("file:///android_asset/eng_apwv/help.html#0020");
					} else if (m_ma.m_nPrevTabIndex == 1) {
						m_wv.loadUrl("file:///android_asset/eng_apwv/help.html#0030");
					} else if (m_ma.m_nPrevTabIndex == 2) {
						m_wv.loadUrl("file:///android_asset/eng_apwv/help.html#0040");
					} else if (m_ma.m_nPrevTabIndex == 3) {
						m_wv.loadUrl("file:///android_asset/eng_apwv/help.html#0050");
					} else if (m_ma.m_nPrevTabIndex == 4) {
						m_wv.loadUrl("file:///android_asset/eng_apwv/help.html#0060");
					} else if (m_ma.m_nPrevTabIndex == 5) {
						m_wv.loadUrl("file:///android_asset/eng_apwv/help.html#0070");
					} else if (m_ma.m_nPrevTabIndex == 6) {
						m_wv.loadUrl("file:///android_asset/eng_apwv/help.html#0090");
					} else if (m_ma.m_nPrevTabIndex == 8) {
						m_wv.loadUrl("file:///android_asset/eng_apwv/help.html#0080");
					} else {
						m_wv.loadUrl("file:///android_asset/eng_apwv/help.html");
					}
				}
			}
		}
		else {
			if(Locale.JAPAN.equals( Locale.getDefault())) {
				if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					m_wv.loadUrl( "file:///android_asset/jp/help.html" );
				}
				else {
					if (m_ma.m_nPrevTabIndex == 0) {
						m_wv.loadUrl("file:///android_asset/jp/help.html#0020");
					} else if (m_ma.m_nPrevTabIndex == 1) {
						m_wv.loadUrl("file:///android_asset/jp/help.html#0030");
					} else if (m_ma.m_nPrevTabIndex == 2) {
						m_wv.loadUrl("file:///android_asset/jp/help.html#0040");
					} else if (m_ma.m_nPrevTabIndex == 3) {
						m_wv.loadUrl("file:///android_asset/jp/help.html#0050");
					} else if (m_ma.m_nPrevTabIndex == 4) {
						m_wv.loadUrl("file:///android_asset/jp/help.html#0060");
					} else if (m_ma.m_nPrevTabIndex == 5) {
						m_wv.loadUrl("file:///android_asset/jp/help.html#0070");
					} else if (m_ma.m_nPrevTabIndex == 6) {
						m_wv.loadUrl("file:///android_asset/jp/help.html#0090");
					} else if (m_ma.m_nPrevTabIndex == 8) {
						m_wv.loadUrl("file:///android_asset/jp/help.html#0080");
					} else {
						m_wv.loadUrl("file:///android_asset/jp/help.html");
					}
				}
			}
			else {
				if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					m_wv.loadUrl( "file:///android_asset/eng/help.html" );
				}
				else {
					if (m_ma.m_nPrevTabIndex == 0) {
						m_wv.loadUrl("file:///android_asset/eng/help.html#0020");
					} else if (m_ma.m_nPrevTabIndex == 1) {
						m_wv.loadUrl("file:///android_asset/eng/help.html#0030");
					} else if (m_ma.m_nPrevTabIndex == 2) {
						m_wv.loadUrl("file:///android_asset/eng/help.html#0040");
					} else if (m_ma.m_nPrevTabIndex == 3) {
						m_wv.loadUrl("file:///android_asset/eng/help.html#0050");
					} else if (m_ma.m_nPrevTabIndex == 4) {
						m_wv.loadUrl("file:///android_asset/eng/help.html#0060");
					} else if (m_ma.m_nPrevTabIndex == 5) {
						m_wv.loadUrl("file:///android_asset/eng/help.html#0070");
					} else if (m_ma.m_nPrevTabIndex == 6) {
						m_wv.loadUrl("file:///android_asset/eng/help.html#0090");
					} else if (m_ma.m_nPrevTabIndex == 8) {
						m_wv.loadUrl("file:///android_asset/eng/help.html#0080");
					} else {
						m_wv.loadUrl("file:///android_asset/eng/help.html");
					}
				}
			}
		}
	} //end of onResume()

	@Override
	public void onPause() {
		super.onPause();
	} // end of onPause()

}
