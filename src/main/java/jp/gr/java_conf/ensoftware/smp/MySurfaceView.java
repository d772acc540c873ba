/*
 * Ties one tab's SurfaceView to a drawing thread that lives only while the surface exists:
 * surfaceCreated starts it and surfaceDestroyed clears the run flag and joins it. Every 20 ms the
 * thread checks whether the shared view m_ma.m_View is showing this object's tab. If it is
 * measuring, it calls RunObj with the holder; otherwise it draws only when the view's m_bDrawFlg
 * is set. The thread's drawing, DrawObj from another thread and GetBitmap all lock on this object,
 * so none of them draws the shared view while another is drawing. SetSurface must run before the
 * surface is created, because it registers the callbacks.
 */
package jp.gr.java_conf.ensoftware.smp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

//-------------------------------------------------------------------
//		サーフェイス描画クラス
//		タブのSurfaceViewを受け持ち、そのタブが表示されている間
//		描画スレッドで CFFTWaveView を描く
//-------------------------------------------------------------------
public class MySurfaceView implements SurfaceHolder.Callback, Runnable
{
	//-----メンバ変数-----
	int				m_nTabIndex;		// このサーフェイスのタブ番号
	MainActivity	m_ma;
	SurfaceView		m_SurfaceView;
	SurfaceHolder	m_holder;
	Thread			m_thread;			// 描画スレッド（サーフェイスがある間だけ動く）
	/**
	 * Volatile so that the drawing thread sees the false written by surfaceDestroyed on the UI
	 * thread and leaves its loop.
	 */
	volatile boolean m_bRunFlg;			// true=描画スレッド実行中

	public MySurfaceView(Context context)
	{
		// Read from a global, so the main activity must be stored there before any tab builds one
		// of these.
		m_ma = GlobalVariable.m_ma;
		// -1 matches no tab until the caller assigns one, so the thread draws nothing until then.
		m_nTabIndex = -1;
		m_thread = null;
		m_bRunFlg = false;
	}

	void SetSurface(SurfaceView sv)
	{
		m_SurfaceView = sv;
		m_holder = sv.getHolder();
		// No surface callbacks, and so no drawing thread, arrive before this registration.
		m_holder.addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// Set before start so that the loop's first check already passes.
		m_bRunFlg = true;
		m_thread = new Thread(this);
		m_thread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// One view serves every tab, so the size from the surface that changed last is the one in
		// use.
		m_ma.m_View.ViewChanged(width, height);		// 再描画も要求される
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// スレッドが終わるまで待つ（破棄後にサーフェイスを使わないため）
		m_bRunFlg = false;
		if (m_thread != null) {
			try {
				// Waits out at most one loop pass plus its 20 ms sleep; after this the thread
				// never locks the destroyed surface's canvas.
				m_thread.join();
			} catch (InterruptedException e) {
			}
			m_thread = null;
		}
	}

	//-------------------------------------------------------------------
	//		描画スレッド
	//		測定中は RunObj（最新データへ表示範囲を移動して描画）、
	//		それ以外は再描画フラグが立っている時だけ描く
	//-------------------------------------------------------------------
	@Override
	public void run()
	{
		while (m_bRunFlg) {
			CFFTWaveView view = m_ma.m_View;
			// Every tab has its own thread, but only the one whose index equals the view's current
			// tab draws; the others just sleep.
			if (view.m_nTabIndex == m_nTabIndex) {
				synchronized (this) {
					// A nonzero measuring mode hands the holder to RunObj, which does its own
					// canvas work, so DrawSub is not used while measuring.
					if (view.m_nMeasMode != 0) view.RunObj(m_holder);
					else if (view.m_bDrawFlg) DrawSub();
				}
			}
			try {
				// The 20 ms pause limits the loop to about 50 passes a second.
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
	}

	// 1回描画する　キャンバスが得られない時（サーフェイスがない時）は何もしない
	private void DrawSub()
	{
		if (m_holder == null) return;
		Canvas canvas = m_holder.lockCanvas();
		// lockCanvas yields null when the surface is not ready, so nothing is drawn and nothing
		// needs unlocking.
		if (canvas == null) return;
		try {
			// Drawing errors are dropped so that unlockCanvasAndPost below still runs and the
			// canvas is not left locked.
			m_ma.m_View.DrawObj(canvas);
		} catch (Exception e) {
		}
		m_holder.unlockCanvasAndPost(canvas);
	}

	//-------------------------------------------------------------------
	//		void DrawObj()
	//		呼び出したスレッドですぐに1回描画する
	//-------------------------------------------------------------------
	void DrawObj()
	{
		synchronized (this) {
			DrawSub();
		}
	}

	//-------------------------------------------------------------------
	//		Bitmap GetBitmap()
	//		画面と同じ内容をビットマップに描く（画像保存用）
	//		サイズがまだわからない時は null
	//-------------------------------------------------------------------
	Bitmap GetBitmap()
	{
		int w = m_SurfaceView.getWidth();
		int h = m_SurfaceView.getHeight();
		// Before layout the size is 0, and createBitmap would reject it, so the caller gets null
		// instead.
		if (w <= 0 || h <= 0) return null;
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		synchronized (this) {
			// 画面の再描画要求は残しておく
			boolean bDrawFlg = m_ma.m_View.m_bDrawFlg;
			m_ma.m_View.DrawObj(canvas);
			m_ma.m_View.m_bDrawFlg = bDrawFlg;
		}
		return bmp;
	}
}
