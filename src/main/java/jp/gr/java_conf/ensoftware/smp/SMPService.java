/*
 * Lets another app drive a measurement through a bound service: binding starts it, Messenger
 * inquiries fetch results, and unbinding stops it. Binding sets the main activity's flags and
 * mode, calls StartMeasBtn on the shared tab object and launches the client app. A what-0 message
 * whose Bundle has "key" equal to "Inquiry" stores the sender's replyTo, and ReturnValue answers
 * with delay, pulse and SNR read from the main activity's view. Every path reaches the main
 * activity and tab object through GlobalVariable.
 */
package jp.gr.java_conf.ensoftware.smp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.Toast;

public class SMPService extends Service {
    /**
     * Its binder is what onBind returns, so client messages arrive at the handler built in
     * onCreate.
     */
    private Messenger _messenger;
    MainActivity m_ma;

    class TestHandler extends Handler
    {
        //コンストラクタでcontextをセットする
        private Context _cont = null;

        public TestHandler(Context cont) {
            _cont = cont;
        }
        @Override
        public void handleMessage(Message msg) {
            // The try covers the whole switch, so a message whose obj is not a Bundle, or whose
            // Bundle lacks "key", ends in the failure toast instead of escaping the handler.
            try {
                switch (msg.what) {
                    case 0:  // クライアント側からの問い合わせ
                        if (msg != null) {
                            Bundle bundle = (Bundle) msg.obj;
                            String str = bundle.getString("key");
                            // 返事をするMSGの処理
                            if (str.equals("Inquiry")) {
                                //問い合わせの場合、問い合わせ元のMessengerを入れる
                                _reply = msg.replyTo;

                                // Only the latest inquirer is kept; each inquiry replaces _reply
                                // before the answer is sent.
                                ReturnValue();
                            }
                        }
                        break;
                    default:
                        Toast.makeText(_cont, "Message\u3092\u53d7\u4fe1\u3057\u307e\u3057\u305f", Toast.LENGTH_SHORT).show();
                        super.handleMessage(msg);
                        break;
                }
            } catch (Exception e) {
                Toast.makeText(_cont, "Message\u306e\u53d7\u4fe1\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002Service", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 保持用　メッセンジャ
    Messenger _reply = null;

    // 心拍数
    float _fPulse = 60.5f ;
    // 遅延時間
    float  _fDelay = 0.0025f;
    // SNR
    float _fSNR = 20.5f;



    //サービス起動時のコールバック　（Activityのcreate的な感じ）
    @Override
    public void onCreate() {
        super.onCreate();
        _messenger = new Messenger((new TestHandler(getApplicationContext())));

        m_ma = GlobalVariable.m_ma;
        // onBind uses m_ma with no null check, so GlobalVariable.m_ma must be set before any
        // client binds.
        GlobalVariable.m_sv = this;
    }

    //サービスへのバインド時に呼ばれる（バインドするActivityが送ってきたIntentが引数）
    @Override
    public IBinder onBind(Intent intent) {
        // モードをSMPモードに変更する（外部アプリから呼び出し）　その後、測定開始する
        m_ma.m_bServiceStartFlg = true;
        m_ma.m_View.m_nMeasMode = 0;
        GlobalVariable.m_t6.StartMeasBtn();
        Toast.makeText(getApplicationContext(), "SMP　接続　測定開始", Toast.LENGTH_SHORT).show();


        //クライアントアプリケーションに切り替え
        Intent inte = getPackageManager().getLaunchIntentForPackage(m_ma.m_ClientAppName);
        // getLaunchIntentForPackage gives null when the named package has no launch activity, and
        // the bind then still returns the binder.
        if (inte != null) {
            startActivity(inte);
        }

        //バインドするActivityに返すIBinderを生成して返す
        return _messenger.getBinder();
    }

    //Activityがバインドを解除した時に呼ばれる
    @Override
    public boolean  onUnbind(Intent intent) {
        Toast.makeText(getApplicationContext(), "SMP 測定終了　切断", Toast.LENGTH_SHORT).show();
        // 測定を途中終了して、バックグランドへ
        GlobalVariable.m_t6.StopMeasTab6();
        m_ma.moveTaskToBack(true);
        m_ma.m_bServiceStartFlg = false;       // 終わった

        // Returning true makes the system call onRebind rather than onBind when a client binds
        // again later.
        return true;
    }



    // メッセージの返信関数
    public void ReturnValue()
    {
        // 返信データ
        if (_reply == null) return;

        // The averaged delay is multiplied by 1000, so 0.0025 is sent as 2.5; index 3 picks the
        // fourth entry of each array.
        _fDelay = m_ma.m_View.m_fDelayTime_Ave[3] * 1000.0f;
        _fPulse = m_ma.m_View.m_fPulseRateAve2;
        _fSNR = m_ma.m_View.m_fSNR[3];

        Bundle bundle = new Bundle();
        bundle.putInt("ret",  1);
        bundle.putFloat("Delay", _fDelay);
        bundle.putFloat("Pulse", _fPulse);
        bundle.putFloat("SNR", _fSNR);

        // The reply also uses what 0; the client reads "ret" (always 1), "Delay", "Pulse" and
        // "SNR" from the Bundle in obj.
        Message msg = Message.obtain(null, 0);
        // １つ目の引数は、サービスを送るときは何でもいい。メッセージID。
        msg.obj = bundle;

        try {
            _reply.send(msg);
        } catch (RemoteException e)
        {
            // A failed send, such as to a dead client, is only logged, and _reply is kept.
            e.printStackTrace();
        }

    }
}
