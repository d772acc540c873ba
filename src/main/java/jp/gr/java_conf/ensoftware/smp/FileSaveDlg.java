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
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Dialog that asks for a file name. The caller sets m_FileName before show; OK copies the edit
 * back into it before onRegistSelected runs, Cancel and Back call onCancel. Both close the dialog.
 */
public class FileSaveDlg extends Dialog {
	private final static LinearLayout.LayoutParams FILL = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
	public String m_FileName;				// ファイル名
	private Context m_context;
	private DialogListener m_listener;
	private EditText m_editFileName;

	public FileSaveDlg(Activity context, DialogListener listener) {
		super(context);
		m_context = context;
		m_listener = listener;
	}

	//
	//  インタフェース
	//
	public interface DialogListener {
		public void onRegistSelected();
		public void onCancel();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// タイトルを非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		View view = LayoutInflater.from(m_context).inflate(R.layout.file_save_dlg, null);
		// OKボタン
		Button btnRegist = (Button) view.findViewById(R.id.file_save_ok);
		btnRegist.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_FileName = m_editFileName.getText().toString();
				m_listener.onRegistSelected();
				dismiss();
			}
		});
		// キャンセルボタン
		Button btnCancel = (Button) view.findViewById(R.id.file_save_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_listener.onCancel();
				dismiss();
			}
		});
		m_editFileName = (EditText) view.findViewById(R.id.edit_file_name);
		m_editFileName.setText(m_FileName);

		addContentView(view, FILL);
	}

	/**
	 * Back is handled as Cancel and consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 戻るキーを押した場合、キャンセル扱い。
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			m_listener.onCancel();
			dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
