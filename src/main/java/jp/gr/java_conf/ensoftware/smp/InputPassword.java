/*
 * Shows a title-less dialog with one text field and OK/Cancel buttons, and reports the user's
 * choice through a DialogListener. onCreate inflates the layout, wires both buttons and pre-fills
 * the field from m_Comment, so a caller can set m_Comment before the dialog is first shown. OK
 * copies the field into m_Comment, checks it with CheckParam, then calls onRegistSelected and
 * dismisses, so the listener can read the entered text from m_Comment. Cancel and the Back key
 * both call onCancel and dismiss.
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
import android.widget.EditText;
import android.widget.LinearLayout;

public class InputPassword extends Dialog {
    private static final LinearLayout.LayoutParams FILL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    /**
     * Carries text both ways: its value when onCreate runs pre-fills the field, and it is
     * overwritten with the field's text before onRegistSelected is called.
     */
    public String m_Comment;
    MainActivity m_ma;
    private Context m_context;
    private DialogListener m_listener;
    private Button m_btnRegist;
    private Button m_btnCancel;
    private EditText m_editComment;

    public InputPassword(Activity context, DialogListener listener) {
        super(context);
        this.m_context = context;
        this.m_listener = listener;
        // The views stay null until onCreate inflates the layout, so GetItemValu must not run
        // before the dialog has been created.
        this.m_btnRegist = null;
        this.m_btnCancel = null;
        this.m_editComment = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It has to be requested before addContentView at the end of
        // this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.m_ma = GlobalVariable.m_ma;
        // Inflated with no parent; the full-size layout params are supplied later by
        // addContentView with FILL.
        View view = LayoutInflater.from(this.m_context).inflate(R.layout.input_password, null);
        this.m_btnRegist = (Button) view.findViewById(R.id.password_ok);
        this.m_btnRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading the text first means both CheckParam and the listener see the current
                // input.
                InputPassword.this.GetItemValu();
                if (InputPassword.this.CheckParam()) {
                    InputPassword.this.m_listener.onRegistSelected();
                    InputPassword.this.dismiss();
                }
            }
        });
        this.m_btnCancel = (Button) view.findViewById(R.id.password_cancel);
        this.m_btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputPassword.this.m_listener.onCancel();
                InputPassword.this.dismiss();
            }
        });
        this.m_editComment = (EditText) view.findViewById(R.id.edit_password);
        this.m_editComment.setText(this.m_Comment);
        addContentView(view, FILL);
    }

    public void GetItemValu() {
        this.m_Comment = this.m_editComment.getText().toString();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back acts like the Cancel button and the key is consumed.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        this.m_listener.onCancel();
        dismiss();
        return true;
    }

    /**
     * Always returns true, so the OK button always notifies the listener and closes the dialog.
     */
    public boolean CheckParam() {
        return true;
    }

    /**
     * Each OK, Cancel or Back press calls exactly one of these methods before the dialog is
     * dismissed.
     */
    public interface DialogListener {
        void onCancel();

        void onRegistSelected();
    }
}
