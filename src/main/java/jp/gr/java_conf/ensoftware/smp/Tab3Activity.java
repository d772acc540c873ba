/*
 * Results tab: it hosts a MyDrawView under the buttons and reaches all shared state through
 * GlobalVariable.m_ma, its m_View and the shared flags. Buttons run the analysis and redraw, save
 * the result, switch tabs, print, or toggle the bar display. onCreate must finish before any
 * click, because the listeners use m_DrawView, which is created late in onCreate. Each onResume
 * marks tab index 2 as current, writes preferences if a start flag is set, ends any running
 * measurement and redraws in normal colours.
 */
package jp.gr.java_conf.ensoftware.smp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class Tab3Activity extends Activity {

    Button m_AnalyzeBtn;
    Button m_SaveBtn;
    Button m_ReMeasBtn;
    Button m_ContinueBtn;
    Button m_PrintBtn;
    Button m_HideBarBtn;

    MainActivity m_ma;

    public MyDrawView m_DrawView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tab3_fragment);

        m_ma = GlobalVariable.m_ma;
        // The bar starts hidden on every create, so DspBarFlg below labels the button with the
        // bar_display text.
        m_ma.m_bHideBarFlg = true;

        LinearLayout llayout1 = (LinearLayout)findViewById(R.id.linearlayout1);

        m_AnalyzeBtn = (Button)findViewById(R.id.analyze_start_btn);
        m_SaveBtn = (Button)findViewById(R.id.result_save_btn);
        m_ReMeasBtn = (Button)findViewById(R.id.re_measure_btn);
        m_ContinueBtn = (Button)findViewById(R.id.continue_btn);
        m_PrintBtn = (Button)findViewById(R.id.print_out_btn);
        m_HideBarBtn = (Button)findViewById(R.id.hide_bar_btn);

        m_AnalyzeBtn.setTextSize(m_ma.m_nBtnSize);
        m_SaveBtn.setTextSize(m_ma.m_nBtnSize);
        m_ReMeasBtn.setTextSize(m_ma.m_nBtnSize);
        m_ContinueBtn.setTextSize(m_ma.m_nBtnSize);
        m_PrintBtn.setTextSize(m_ma.m_nBtnSize);
        m_HideBarBtn.setTextSize(m_ma.m_nBtnSize);

        DspBarFlg();

        m_AnalyzeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // SearchABCDEF works on m_View's data, and invalidate then repaints the draw view
                // so the new results appear.
                m_ma.m_View.SearchABCDEF();
                m_DrawView.invalidate();
            }
        });
        m_SaveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A user index of -1 is refused with the guest message before any data check.
                if(m_ma.m_nUserIndex == -1)
                    m_ma.MessageBox(m_ma.getString(R.string.Cannot_Save_In_Guest));
                else if(m_ma.m_View.m_fB_A_Val_Tab2 != 0.0 || m_ma.m_View.m_fPulseRateVal_Tab2 != 0.0F) {
                    SaveData();
                    // After a manual save the auto-save flag is cleared.
                    m_ma.m_bTab3AutoSaveFlg = false;
                }
                else {
                    m_ma.MessageBox(m_ma.getString(R.string.Analyze_Not_Yet));
                }
            }
        });
        m_ReMeasBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_ma.mTabHost.setCurrentTab(1);
            }
        });
        m_ContinueBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_ma.mTabHost.setCurrentTab(5);
            }
        });
        m_PrintBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_ma.m_View.PrintOut();
            }
        });
        m_HideBarBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HideBar();
            }
        });
        // The draw view is created after the listeners, but clicks can only arrive after onCreate
        // returns, so m_DrawView is set by then.
        m_DrawView = new MyDrawView(this);
        llayout1.addView(m_DrawView);

        // Publishes this instance so other code can reach the tab through GlobalVariable.m_t3.
        GlobalVariable.m_t3 = this;

    }

    /**
     * Stores the analysis first and then rereads the history, so the reloaded history includes the
     * new record.
     */
    protected void SaveData() {

        m_ma.m_View.SaveAnalyzeInfo();
        m_ma.m_View.ReadHistoryData();
    }


    @Override
    protected void  onResume() {
        super.onResume();

        m_ma.m_View.m_nTabIndex = 2;
        m_ma.m_nPrevTabIndex = 2;
        // Button text size and button size are applied again on each resume because m_nBtnSize may
        // have changed while another tab was shown.
        m_AnalyzeBtn.setTextSize(m_ma.m_nBtnSize);
        m_SaveBtn.setTextSize(m_ma.m_nBtnSize);
        m_ReMeasBtn.setTextSize(m_ma.m_nBtnSize);
        m_ContinueBtn.setTextSize(m_ma.m_nBtnSize);
        m_PrintBtn.setTextSize(m_ma.m_nBtnSize);
        m_HideBarBtn.setTextSize(m_ma.m_nBtnSize);
        m_ma.ChangeButtonSize(m_AnalyzeBtn);
        m_ma.ChangeButtonSize(m_SaveBtn);
        m_ma.ChangeButtonSize(m_ReMeasBtn);
        m_ma.ChangeButtonSize(m_ContinueBtn);
        m_ma.ChangeButtonSize(m_PrintBtn);
        m_ma.ChangeButtonSize(m_HideBarBtn);
        DspBarFlg();

        // Preferences are written once if any of the three start flags is set, and all three are
        // then cleared so the next resume does not write again.
        if (m_ma.m_bStartFlg1 || m_ma.m_bStartFlg5 || m_ma.m_bStartFlgP) {
            m_ma.WritePreferences(true);
        }
        m_ma.m_bStartFlg1 = false;
        m_ma.m_bStartFlg5 = false;
        m_ma.m_bStartFlgP = false;

        // Communication kinds 1, 4 and 5 end measurement through the BLE object, and every other
        // kind sends the UART end command.
        if(m_ma.m_nComKind2 == 1 || m_ma.m_nComKind2 == 4 || m_ma.m_nComKind2 == 5)
            m_ma.m_BLEObj.EndBLEMeas();
        else
            m_ma.SendMeasEndUART();
        m_ma.m_View.m_nMeasMode = 0;
        m_ma.m_View.m_bReverseFlg = false;
        m_ma.m_View.SetNormalCorlor();
        m_DrawView.invalidate();
    }
    /**
     * Flips the shared hide flag, then updates the label and repaints so the view follows the new
     * flag.
     */
    void HideBar(){
        m_ma.m_bHideBarFlg = !m_ma.m_bHideBarFlg;
        DspBarFlg();
        m_DrawView.invalidate();
    }
    void DspBarFlg(){
        // The label names the action the next press performs: while the bar is hidden it offers
        // bar_display, otherwise hide_bar.
        String s = (m_ma.m_bHideBarFlg)?m_ma.getString(R.string.bar_display):m_ma.getString(R.string.hide_bar);
        m_HideBarBtn.setText(s);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
