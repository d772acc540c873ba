/*
 * History-deletion tab: a ListView shows one line per history record, with a delete button and a
 * yes/no confirmation. onResume reloads the history and calls SetListItem, which sorts the
 * records, builds the strings with GetListString and sets a HighlightListItemAdapter. m_nItemNo
 * carries the chosen row between the item-click listener, the delete button, the confirmation
 * dialog and the check restored after each rebuild; -1 means no row is chosen.
 */
package jp.gr.java_conf.ensoftware.smp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class Tab5Activity extends Activity {

    Button m_DeleteBtn;
    ListView m_ListView;
    ArrayList<String> m_items;
    TextView m_textView;

    int m_nItemNo;
    int m_nItems;

    MainActivity m_ma;
    private HighlightListItemAdapter m_adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_ma = GlobalVariable.m_ma;
        boolean b = m_ma.m_bLicenseFlg;

        setContentView(R.layout.tab5_fragment);
        m_DeleteBtn = (Button)findViewById(R.id.delete_btn2);
        m_DeleteBtn.setTextSize(m_ma.m_nBtnSize);
        m_textView = (TextView)findViewById(R.id.TCItem);
        String s = m_ma.m_View.SetTCItemString();
        m_textView.setText(s);
        // -1 marks that no row is chosen yet.
        m_nItemNo = -1;

        //Buttonにクリックイベントを設定
        m_DeleteBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // getCheckedItemPosition returns -1 when nothing is checked, so the range test
                // below rejects both no selection and positions at or beyond m_nNoOfRec.
                int i = m_ListView.getCheckedItemPosition() ;
                m_nItemNo = i;
                if(!(m_nItemNo < 0 || m_nItemNo >= m_ma.m_View.m_nNoOfRec))
                    YesNoMessage();
                else
                    m_ma.MessageBox(m_ma.getString(R.string.Select_Delete_Item));
            }
        });

        // The list view is looked up after the delete listener is set, which is fine because
        // clicks only arrive after onCreate.
        m_ListView= (ListView)findViewById(R.id.listView2);

    }

    public void YesNoMessage() {
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
        alertDlg.setTitle(getString(R.string.app_name));
        alertDlg.setMessage(m_ma.getString(R.string.Are_You_Sure_Delete_Select_Item));
        alertDlg.setPositiveButton(
                m_ma.getString(R.string.Yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Yesボタンをクリックした場合の処理
                        m_ma.m_View.DeleteItem(m_nItemNo);
                        // After the delete, the choice is reset so the rebuilt list does not check
                        // the row that now holds a different record.
                        m_nItemNo = -1;
                        SetListItem();
                    }
                });

        alertDlg.setNegativeButton(
                m_ma.getString(R.string.No),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Noボタンをクリックした場合の処理
                    }
                });

        //キャンセルが可能かどうかを設定
        alertDlg.setCancelable(true);
        alertDlg.create().show();
    }

    @Override
    protected void  onResume() {
        super.onResume();

        String s = m_ma.m_View.SetTCItemString();
        m_textView.setText(s);
        m_DeleteBtn.setTextSize(m_ma.m_nBtnSize);
        m_ma.ChangeButtonSize(m_DeleteBtn);
        // The header text follows the table text size, not the button size.
        m_textView.setTextSize(m_ma.m_nTableSize);

        m_ma.m_View.m_nTabIndex = 4;
        m_ma.m_nPrevTabIndex = 4;

        // Same resume steps as the other tabs: reload the history, write preferences once if a
        // start flag is set, clear the flags, end measurement by BLE for kinds 1, 4 and 5 or by
        // UART otherwise, and set measure mode to 0.
        m_ma.m_View.ReadHistoryData();
        if (m_ma.m_bStartFlg1 || m_ma.m_bStartFlg5 || m_ma.m_bStartFlgP) {
            m_ma.WritePreferences(true);
        }
        m_ma.m_bStartFlg1 = false;
        m_ma.m_bStartFlg5 = false;
        m_ma.m_bStartFlgP = false;

        m_ma.m_View.m_bReverseFlg = false;
        m_ma.m_View.SetNormalCorlor();

        if(m_ma.m_nComKind2 == 1 || m_ma.m_nComKind2 == 4|| m_ma.m_nComKind2 == 5)
            m_ma.m_BLEObj.EndBLEMeas();
        else
            m_ma.SendMeasEndUART();
        m_ma.m_View.m_nMeasMode = 0;
        SetListItem();
    }

    /**
     * Sorting comes first, so row i of the list is built from record i, which is the same index
     * that DeleteItem later receives.
     */
    private void SetListItem(){

        m_ma.m_View.SortHistoryData(false);
        MakeString();
        // A new adapter is built on every refresh with the current table size, which replaces the
        // old rows.
        m_adapter = new HighlightListItemAdapter(this, m_items, m_ma.m_nTableSize);
        m_ListView.setAdapter(m_adapter);

        //選択時のイベントリスナー
        m_ListView.setOnItemClickListener(listViewOnItemClickListener);

        // If a row is still chosen, for example after a resume with no delete, its check is
        // restored.
        if(m_nItemNo != -1 )
            m_ListView.setItemChecked(m_nItemNo, true);

    }

    /**
     * Makes a new list with one string per record, from 0 up to m_nNoOfRec − 1; with zero records
     * the list is empty.
     */
    private void MakeString(){

        m_items = null;
        m_items = new ArrayList<String>();
        int nLen, max = 0;
        for(int i = 0; i < m_ma.m_View.m_nNoOfRec; i++){
            String s = m_ma.m_View.GetListString(i);
            nLen = s.length();
            if(max < nLen)
                max = nLen;
            m_items.add(s);
        }
    }

    // ListViewのアイテムがクリックされた時の処理
    private AdapterView.OnItemClickListener listViewOnItemClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // The adapter is told to redraw so the row highlight follows the click, and the
            // position is then kept for the delete button.
            m_adapter.notifyDataSetChanged();

            m_nItemNo = position;
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }
}
