/*
 * Custom view whose onDraw hands drawing to the MainActivity taken from GlobalVariable.m_ma at
 * construction. Tab index 2 draws the analysis and, when the auto-save flag is set, saves once.
 * Tab index 3 draws the change graph.
 */
package jp.gr.java_conf.ensoftware.smp;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class MyDrawView extends View {
    MainActivity m_ma;

    public MyDrawView(Context context) {
        super(context);
        this.m_ma = GlobalVariable.m_ma;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.m_ma.m_View.m_nTabIndex == 2) {
            this.m_ma.m_View.DrawAnalyze(canvas, getWidth(), getHeight());
            if (this.m_ma.m_bTab3AutoSaveFlg) {
                // The flag is cleared before saving, so a later redraw does not save again even if
                // this save fails.
                this.m_ma.m_bTab3AutoSaveFlg = false;
                try {
                    GlobalVariable.m_t3.SaveData();
                    this.m_ma.SaveDataStart(false, false);
                } catch (Exception e) {
                    // Any exception is logged through SaveFTPErrorLog instead of escaping from
                    // onDraw.
                    this.m_ma.m_View.SaveFTPErrorLog("Error occurred while saveing data\r\n");
                }
            }
        } else if (this.m_ma.m_View.m_nTabIndex == 3) {
            this.m_ma.m_View.DrawChangeGraph(canvas, getWidth(), getHeight());
        }
    }
}
