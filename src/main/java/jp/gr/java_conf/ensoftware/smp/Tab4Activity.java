/*
 * History tab that picks one of three transition kinds (0, 1 or 2) to draw in a MyDrawView, with
 * all shared state held by GlobalVariable.m_ma and its m_View. Each button calls
 * SetTransitionKind, which stores the kind, updates button states, refreshes the graph check,
 * persists the kind and repaints. The button for the current kind is disabled to show the
 * selection. onResume marks tab index 3, reloads and sorts the history, writes preferences if a
 * start flag is set, ends measurement and restores the buttons from the stored kind.
 */
package jp.gr.java_conf.ensoftware.smp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class Tab4Activity extends Activity {

    Button m_autonomic_nervous_btn;
    Button m_arteriosclerosis_btn;
    Button m_detailed_setting_btn;

    MainActivity m_ma;

    public MyDrawView m_DrawView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab4_fragment);

        m_ma = GlobalVariable.m_ma;

        LinearLayout llayout3 = (LinearLayout)findViewById(R.id.linearlayout2);
        m_DrawView = new MyDrawView(this);
        llayout3.addView(m_DrawView);

        // Registers this instance in GlobalVariable.m_t4 so other code can reach the tab.
        GlobalVariable.m_t4 = this;

        m_autonomic_nervous_btn = (Button)findViewById(R.id.autonomic_nervous_btn);
        m_autonomic_nervous_btn.setTextSize(m_ma.m_nBtnSize);

        m_arteriosclerosis_btn = (Button)findViewById(R.id.arteriosclerosis_btn);
        m_arteriosclerosis_btn.setTextSize(m_ma.m_nBtnSize);

        m_detailed_setting_btn = (Button)findViewById(R.id.detailed_setting_btn);
        m_detailed_setting_btn.setTextSize(m_ma.m_nBtnSize);

        m_autonomic_nervous_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SetTransitionKind(0);
            }
        });
        m_arteriosclerosis_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SetTransitionKind(1);
            }
        });
        m_detailed_setting_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SetTransitionKind(2);
            }
        });

    }

    /**
     * The kind is written to m_View first because BtnEnable and SetGraphCheck both read it; it is
     * then persisted and the view is repainted.
     */
    protected void SetTransitionKind(int nKind){
        m_ma.m_View.m_nTransitionKind = nKind;
        BtnEnable();
        m_ma.m_View.SetGraphCheck();
        m_ma.WriteTransitionKind();
        m_DrawView.invalidate();
    }

    /**
     * All three buttons are enabled first, and then only the one matching the current kind is
     * disabled; a kind outside 0–2 leaves all three enabled.
     */
    protected void BtnEnable(){

        m_autonomic_nervous_btn.setEnabled(true);
        m_arteriosclerosis_btn.setEnabled(true);
        m_detailed_setting_btn.setEnabled(true);
        if(m_ma.m_View.m_nTransitionKind == 0)
            m_autonomic_nervous_btn.setEnabled(false);
        else if(m_ma.m_View.m_nTransitionKind == 1)
            m_arteriosclerosis_btn.setEnabled(false);
        else if(m_ma.m_View.m_nTransitionKind == 2)
            m_detailed_setting_btn.setEnabled(false);
    }

    @Override
    protected void  onResume() {
        super.onResume();

        m_ma.m_View.m_nTabIndex = 3;
        m_ma.m_nPrevTabIndex = 3;

        // The history is reloaded and then sorted with true before the graph check and redraw
        // below use it.
        m_ma.m_View.ReadHistoryData();
        m_ma.m_View.SortHistoryData(true);
        if (m_ma.m_bStartFlg1 || m_ma.m_bStartFlg5 || m_ma.m_bStartFlgP) {
            m_ma.WritePreferences(true);
        }
        m_ma.m_bStartFlg1 = false;
        m_ma.m_bStartFlg5 = false;
        m_ma.m_bStartFlgP = false;

        // Kinds 1, 4 and 5 end measurement through BLE, and any other kind sends the UART end
        // command; measure mode and colours are then reset.
        if(m_ma.m_nComKind2 == 1 || m_ma.m_nComKind2 == 4 || m_ma.m_nComKind2 == 5)
            m_ma.m_BLEObj.EndBLEMeas();
        else
            m_ma.SendMeasEndUART();
        m_ma.m_View.m_nMeasMode = 0;
        // Unlike the other tabs, this resume also clears m_bChangeInitFlg.
        m_ma.m_View.m_bChangeInitFlg = false;
        m_ma.m_View.m_bReverseFlg = false;
        m_ma.m_View.SetNormalCorlor();

        m_autonomic_nervous_btn.setTextSize(m_ma.m_nBtnSize);
        m_ma.ChangeButtonSize(m_autonomic_nervous_btn);
        m_arteriosclerosis_btn.setTextSize(m_ma.m_nBtnSize);
        m_ma.ChangeButtonSize(m_arteriosclerosis_btn);
        m_detailed_setting_btn.setTextSize(m_ma.m_nBtnSize);
        m_ma.ChangeButtonSize(m_detailed_setting_btn);

        // The graph check and button states are rebuilt from the stored kind, so a kind changed
        // elsewhere shows correctly.
        m_ma.m_View.SetGraphCheck();

        BtnEnable();
        m_DrawView.invalidate();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

}
