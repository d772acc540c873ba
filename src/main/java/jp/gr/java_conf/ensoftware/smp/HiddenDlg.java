/*
 * Shows a titleless dialog for editing FTP host, user, password, folder and an error flag, plus a
 * device ID line. Callers set the public m_FTP* fields before the dialog is first shown, because
 * onCreate copies them into the widgets. OK copies the widget values back into those fields and
 * then calls onRegistSelected, so the listener can read them. Cancel and the back key call
 * onCancel without reading the widgets, and both paths dismiss the dialog.
 */
package jp.gr.java_conf.ensoftware.smp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HiddenDlg extends Dialog {

    private Context m_context;
    private DialogListener m_listener;
	private final static LinearLayout.LayoutParams FILL = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
    MainActivity m_ma;
    private Button m_btnRegist = null;
    private Button m_btnCancel = null;
    private TextView m_textProtect = null;
    private EditText m_FTPHostEdit = null;
    private EditText m_FTPUserEdit = null;
    private EditText m_FTPPasswordEdit = null;
    private EditText m_FTPFolderEdit = null;
    private CheckBox m_FTPErrorChk = null;
    public String m_FTPHost = null;
    public String m_FTPUser = null;
    public String m_FTPPassword = null;
    public String m_FTPFolder = null;
    public boolean m_bFTPErrorFlg = false;

    /**
     * Widgets are looked up only in onCreate; until then they stay null, so GetItemValu called
     * before the first show assigns nothing.
     */
    public HiddenDlg(Activity context, DialogListener listener) {
        super(context);
        m_context = context;
        m_listener = listener;

        m_btnRegist = null;
        m_btnCancel = null;
        m_textProtect = null;

    	m_FTPHostEdit = null;
    	m_FTPUserEdit = null;
    	m_FTPPasswordEdit = null;
    	m_FTPFolderEdit = null;
    	m_FTPErrorChk = null;

   }

    //
    //  インタフェース
    //
    public interface DialogListener {
        /**
         * Called after the edited values are stored in the public fields, just before dismissal.
         */
        public void onRegistSelected();
        public void onCancel();
    }

    //
    //  オーバライドメソッド
    //
    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);

        //
        // タイトルを非表示
         requestWindowFeature(Window.FEATURE_NO_TITLE);

    	m_ma = GlobalVariable.m_ma;

        //
        // レイアウトに内容を加えます
        LayoutInflater inflater = LayoutInflater.from(m_context);
        View view = inflater.inflate(R.layout.hidden_dlg, null);
        //
        // OKボタン
        m_btnRegist = (Button) view.findViewById(R.id.hidden_ok);
        m_btnRegist.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	// Values are read before the check and the callback so onRegistSelected sees the
		    	// edited fields; if CheckParam fails the dialog stays open.
		    	GetItemValu();
		    	// 入力データチェック
		    	if(!CheckParam())return;
    		    m_listener.onRegistSelected();
    		    dismiss();
    	    }
    	 });
        //
        // キャンセルボタン
        m_btnCancel = (Button) view.findViewById(R.id.hidden_cancel);
        m_btnCancel.setOnClickListener(new View.OnClickListener() {
    	    public void onClick(View v) {
    	    	m_listener.onCancel();
    		    dismiss();
    	    }
    	 });
        m_textProtect = (TextView) view.findViewById(R.id.protect_ID);
        // Reads the device ID from the main activity's view, so GlobalVariable.m_ma and its m_View
        // must be set before onCreate runs.
        String str = String.format(m_ma.getString(R.string.protect_name) , m_ma.m_View.m_nDevID);
        m_textProtect.setText(str);


        m_FTPHostEdit = (EditText)view.findViewById(R.id.FTP_host);
        m_FTPHostEdit.setText(m_FTPHost);
    	m_FTPUserEdit = (EditText)view.findViewById(R.id.FTP_user);
    	m_FTPUserEdit.setText(m_FTPUser);
    	m_FTPPasswordEdit = (EditText)view.findViewById(R.id.FTP_password);
    	m_FTPPasswordEdit.setText(m_FTPPassword);
    	m_FTPFolderEdit = (EditText)view.findViewById(R.id.FTP_folder);
    	m_FTPFolderEdit.setText(m_FTPFolder);
        m_FTPErrorChk = (CheckBox)view.findViewById(R.id.FTPErrorChk);
        m_FTPErrorChk.setChecked(m_bFTPErrorFlg);

        // Adds the inflated layout filling the window; requestWindowFeature above has to come
        // before content is added.
        addContentView(view, FILL);

    }

    public void GetItemValu()
    {
    	// Any exception is swallowed, leaving fields assigned before it updated and later ones
    	// unchanged.
    	try
    	{
    		m_FTPHost = m_FTPHostEdit.getText().toString();
    		m_FTPUser = m_FTPUserEdit.getText().toString();
    		m_FTPPassword = m_FTPPasswordEdit.getText().toString();
    		m_FTPFolder = m_FTPFolderEdit.getText().toString();
    		m_bFTPErrorFlg = m_FTPErrorChk.isChecked();
    	}catch(Exception e){
    	}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is treated like Cancel and consumed; other keys fall through to the default
        // handling.
        switch(keyCode)
        {
        // 戻るキーを押した場合、キャンセル扱い。
        case KeyEvent.KEYCODE_BACK:
        	m_listener.onCancel();
        	dismiss();
            return true;

    	}

        return super.onKeyDown(keyCode, event);
    }



    /**
     * Always accepts, so OK never keeps the dialog open.
     */
    public boolean CheckParam(){
    	return true;
    }
}
