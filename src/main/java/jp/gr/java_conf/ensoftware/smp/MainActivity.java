/*
 * Runs the measurement app's single tab-host activity. It builds the tabs, owns the shared
 * CFFTWaveView, BLEObj, CUsbCom and AESObj objects, and loads and stores every setting and
 * registered user in SharedPreferences. onCreate requests permissions, then onCreateSub reads
 * preferences and opens the link for the chosen communication kind: kinds 1, 4 and 5 use BLEObj
 * and the others use CUsbCom. It also starts a 100 ms Timer and a background thread that calls
 * CalcMain every 500 ms while the view is in mode 2 or 3. The timer posts its work to the main
 * thread, where shared flags such as m_bMeasStartFlg, m_nCertifyFlg and m_nDisConnectStatus drive
 * connecting, certification, start and gain commands, auto stop, trouble restart and idle
 * disconnect. Saving, CSV reading and uploading run on a worker thread entered through run() and
 * chosen by m_nProgresKind, while onStart reapplies a changed link kind and onDestroy writes
 * everything back and kills the process.
 */
package jp.gr.java_conf.ensoftware.smp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends TabActivity implements Runnable,TabHost.OnTabChangeListener{

    public TabHost mTabHost;
    /**
     * Shared view and calculation object. The timer, touch handling, the preference readers and
     * the worker and calculation threads all read and write its fields directly, so it must exist
     * before readPreferences runs.
     */
    public CFFTWaveView m_View;
    /**
     * True while clearAllTabs and MakeTab rebuild the tabs, so that the tab-change callbacks those
     * calls fire return at once from onTabChanged.
     */
    boolean m_bTabReMakeFlg;
    /**
     * Idle time in minutes; the timer multiplies it by 60000 to get the milliseconds a connected
     * but idle BLE link is kept open.
     */
    int m_nDisConnectTime;
    public RegistData[] m_Data;
    public String m_SensorName;

    /**
     * Handoff flag: when set, the next timer tick clears it and shows m_ErrorStr in a dialog on
     * the main thread.
     */
    boolean m_bErrorFlg=false;
    /**
     * Request to begin a new measurement sequence. The timer runs the certification, start and
     * gain steps while it is true, and clears it once the start command has been accepted.
     */
    public boolean m_bMeasStartFlg;
    /**
     * Asks the next timer tick to call m_BLEObj.Connect(true); the tick clears it right after the
     * call.
     */
    public boolean m_bReConnectFlg;
    /**
     * Asks the timer to drop the BLE link. The request waits, tick after tick, until m_BLEObj
     * reports it is not measuring.
     */
    public boolean m_bDisConnectFlg;
    String m_ErrorStr="";
    /**
     * Wall-clock time of the last SetData call. The timer treats more than 5000 ms without data as
     * a BLE trouble case.
     */
    long m_lLastDataTime;
    /**
     * Wall-clock time the start command was accepted. Gain is sent once more than 1000 ms have
     * passed since then.
     */
    long m_lStartMeasComTime=0;
    /**
     * Set once the one-time gain command after a start has been sent, so the timer does not send
     * it on every later tick.
     */
    boolean m_bSendGainFlg=false;
    int m_nNoOfRegist;//登録者数
    /**
     * Index into m_Data of the selected user. It is kept within 0 to m_nNoOfRegist-1, which makes
     * it -1 when nobody is registered.
     */
    int m_nUserIndex;
    /**
     * Default preferences that hold all settings, stored as strings and read back through
     * StringToInt and StringToFloat.
     */
    public SharedPreferences m_preferences;
    /**
     * Private preferences that hold the registered-user records written by WriteRegistPreferences.
     */
    public SharedPreferences m_pref_private;
    InputComment m_dialog;
    public boolean m_bInputFailFlg;
    int m_nPrevTabIndex;

    /**
     * Set by the worker thread after a finished upload and read by the timer, which shows the end
     * message on the main thread because the worker cannot show dialogs.
     */
    boolean m_bUploadEnd=false;
    boolean m_bHideBarFlg=false;
    boolean m_bCalcDataSaveFlg;
    boolean m_bAutoSaveFlg;

    /**
     * Time at which TroubleBLE entered state 1; the restart waits until 5000 ms after it.
     */
    long m_lTroubleTime=0;
    /**
     * TroubleBLE state: 0 means no trouble, 1 means the measurement was stopped and is waiting to
     * restart, 2 means the restart was issued. A successful BLE start in the timer resets it to 0.
     */
    int m_nTroubleBLEFlg=0;
    /**
     * Set when the launching intent carries OPTION "StartMeas". While set, the timer's mode-1 step
     * calls StartMeasBtn as soon as data has arrived.
     */
    boolean m_bServiceStartFlg=false;
    public String m_SensorName2;
    /**
     * Loaded from AutoMeasFlg_key. When set, onCreateSub starts a measurement at once, and the
     * timer's trouble-restart and auto-start checks are armed.
     */
    boolean m_bAutoMeasFlg=false;
    BLEObj m_BLEObj;
    int m_nPsychoMeasFlg=0;

    public String m_ClientAppName="";
    int m_nFileReadFlg=0;
    public boolean m_bBLELogFlg;
    public String m_strInitialDir="/";
    public String m_ParamFileName="";
    public String m_ParamFileDir="/";
    /**
     * The three start flags say which kind of measurement is running. They gate what SetData
     * forwards, the auto-stop checks and the idle-disconnect logic in the timer.
     */
    public boolean m_bStartFlg1;
    public boolean m_bStartFlgP;

    /**
     * Gain staging for UART kinds 2 and 3: 0 sends channel 0 gain, 1 sends channel 1 gain and ends
     * the start, 2 is done. ReConnect resets it to 0.
     */
    int m_nSendGainLevelFlg=0;
    /**
     * Channel digits sent in the UART gain command for kinds 2 and 3: m_nNode1 for channel index 0
     * and m_nNode2 for index 1.
     */
    int m_nNode1=0;
    int m_nNode2=1;
    public boolean m_bStartFlg5;
    /**
     * Link kind used by the calculation thread, so a running measurement keeps its kind;
     * ChangeComKind changes it only while a measurement is running.
     */
    int m_nComKind;
    public boolean m_bDebugMode;
    int m_nPsychoFlg=1;
    boolean m_bTab3AutoSaveFlg=false;
    boolean m_bLicenseFlg=false;//ライセンス持っているか否か

    /**
     * Button text size; ChangeButtonSize turns it into a pixel height of size*4+50.
     */
    int m_nBtnSize=24;
    /**
     * Tab title text size, raised to at least 8 before use.
     */
    int m_nTabSize=20;
    int m_nTableSize=20;
    /**
     * Tab size last applied by MakeTab. onTabChanged rebuilds the tabs when m_nTabSize no longer
     * matches it.
     */
    int m_nOldTabSize=30;
    public boolean m_bUARTStartFlg=false;
    Thread m_thread;//保存処理を行うスレッド
    long m_lConnectTime=0;
    long m_lConnectTime2=0;
    long m_lConnectTime3=0;

    /**
     * One ProgressDialog reused by save, CSV read and upload. It is created on first use and
     * dismissed by the worker thread at the end of run().
     */
    ProgressDialog m_progressDialog = null;//保存中画面
    boolean m_bReCalcFlg;
    boolean m_bTouchFlg;
    /**
     * Selects what run() does: 0 saves, 1 reads a CSV file, any other value (2 from UploadFile)
     * uploads.
     */
    int m_nProgresKind;//保存中画面モード

    int m_nUserIndexOld=-1;
    /**
     * Set when onTabChanged shows the register-first warning, so the warning is not shown again
     * while the flag stays true.
     */
    boolean m_bTabReMakeFlg2=false;
    private Timer mainTimer;                    //タイマー用
    private MainTimerTask mainTimerTask;        //タイマタスククラス
    /**
     * Created on the main thread with the activity, so Runnables posted to it from the timer
     * thread run on the main thread.
     */
    private Handler mHandler = new Handler();   //ハンドラ
    /**
     * True once phone-state access needs no runtime request: on API below 23, on API 29 and above,
     * or when already granted.
     */
    boolean m_bPhoneFlg=false;
    int m_nDisConnectStatus=0;//0:接続直後,1:測定停止中,2:切断済み
    /**
     * Link kind chosen in the settings: 0 is UART with certification, 2 and 3 are UART without it,
     * 1 is BLE with certification, 4 and 5 are BLE without it. m_nOldComKind keeps the kind last
     * applied by ChangeComKind.
     */
    int m_nComKind2;
    int m_nOldComKind;
    /**
     * BLE sampling rate in Hz, also used to build the UART start command and as the view sampling
     * rate; it defaults to 240 when read.
     */
    int m_nBLESamplingRate;
    /**
     * Data bit width. GetMeasCommand picks one command variant for 10 and another for every other
     * value.
     */
    int m_nBLEDataBit;
    public String m_Address=" ";
    public boolean m_bAddressFlg=false;
    public String m_DeviceName="BifrosTec_UART";
    boolean m_bDrawAveFlg=false;

    /**
     * Collects every runtime permission still missing for this API level and requests them in a
     * single call. The answer arrives in onRequestPermissionsResult under
     * REQUEST_MULTI_PERMISSIONS, and the request is asynchronous, so onCreate continues before the
     * user answers.
     */
    public void CheckPermissionMain() {//パーミッションチェック
        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
            // Permissionの確認
            List<String> permissions = new ArrayList<String>();

            // 電話へのアクセス許可
            // Android 10以上（SDK29以上）の場合は要求せず、m_bPhoneFlgをtrueにする。
            if(Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT){
                m_bPhoneFlg=true;
            }else{
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.READ_PHONE_STATE);
                }else{
                    m_bPhoneFlg=true;
                }
            }

            // インターネットへのアクセス許可
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET)
                    != PackageManager.PERMISSION_GRANTED) {
                // INTERNET is a normal permission granted at install, so this branch normally adds
                // nothing.
                permissions.add(Manifest.permission.INTERNET);
            }

            // From API 33 on, WRITE_EXTERNAL_STORAGE is no longer requested.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {//API33未満のとき

                // 内部ストレージ書込のアクセス許可
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // 許可されていないので許可ダイアログを表示する
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }

            // location info.
            if(Build.VERSION_CODES.Q == Build.VERSION.SDK_INT || Build.VERSION_CODES.R == Build.VERSION.SDK_INT ){
                // Fine location is requested only on API 29 and 30. From API 31 on, BLUETOOTH_SCAN
                // and BLUETOOTH_CONNECT are requested instead.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
            }else {
                // Android 9以下でBLEするときは、ACCESS_COARSE_LOCATIONのパーミション許可が必要。
                if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {//API23以上のとき
                    // 位置情報のアクセス許可
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                    }
                }
            }

            // Android 12以上の場合
            // ペアリング済みのデバイスと接続するときはBluetooth Connect権限が必要。
            // スキャンするときはBluetooth scan権限が必要。
            if(Build.VERSION_CODES.R < Build.VERSION.SDK_INT) {
                // Bluetoothデバイスとの接続許可
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                        != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
                }
                // Bluetoothデバイスのスキャン許可
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN)
                        != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.BLUETOOTH_SCAN);
                }
            }
            // With nothing missing no request is made, so onRequestPermissionsResult is not
            // called.
            if (!permissions.isEmpty()) {
                String[] params = permissions.toArray(new String[permissions.size()]);
                ActivityCompat.requestPermissions(this, params, REQUEST_MULTI_PERMISSIONS);
            } // 許可されているので何もしない
        } else {//API23未満のとき
            m_bPhoneFlg=true;
        }
    }

    // Result
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_MULTI_PERMISSIONS && grantResults.length > 0) {
            for (int idx=0; idx<permissions.length; idx++) {
                // 拒否されているか判断する
                if (grantResults[idx] != PackageManager.PERMISSION_GRANTED) {

                    boolean request= true;
                    if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {//API23以上のとき
                        // After a denial, shouldShowRequestPermissionRationale returns false when
                        // the user chose not to be asked again, so a new request would be refused
                        // without a dialog.
                        request= shouldShowRequestPermissionRationale(permissions[idx]);
                        if (!request) {//再要求できないときは案内を表示して終了
                            MessageBox(getString(R.string.permission_permissions), this);
                            return;
                        }
                    }
                    if (true==request) {
                        switch (permissions[idx]) {
                            case Manifest.permission.WRITE_EXTERNAL_STORAGE://ストレージの読み書き
                            case Manifest.permission.ACCESS_FINE_LOCATION://位置情報のアクセス（Android10以上）
                            case Manifest.permission.ACCESS_COARSE_LOCATION://位置情報のアクセス（Android10未満)
                            case Manifest.permission.BLUETOOTH_CONNECT://BLEのペアリング
                            case Manifest.permission.BLUETOOTH_SCAN://BLEのスキャン
                                // Retry calls CheckPermissionMain again and Cancel finishes the
                                // activity; see MessageBoxPermission.
                                MessageBoxPermission(getString(R.string.permission_ALL));
                                return;
                            default:
                                return;
                        }
                    }
                }
            }
        }
    }

    // Permission check
    public boolean CheckPermissionSub(String permission) {
        // Returns whether the permission is held right now. When it is not, it also starts a
        // request under request code 1, which onRequestPermissionsResult does not handle, so the
        // caller must check again later rather than rely on the return value.
        boolean bRet=true;
        int ver = Build.VERSION.SDK_INT;
        if (Build.VERSION_CODES.M <= ver) {//API23以上のとき
            bRet=checkPermission(permission);
            if (!bRet) {
                // Permissionの許可ダイアログを表示
                requestPermissions(new String[] { permission }, 1);
            }
        }
        return bRet;
    }
    public boolean checkPermission(String permission) {
        // 既に許可している
        if (ContextCompat.checkSelfPermission(this, permission)== PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // 拒否していた場合
        return false;
    }
    static final int REQUEST_CODE = 0;
    CUsbCom m_UsbCom;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Permissionの確認と許可要求
        CheckPermissionMain();

        onCreateSub();
        // Runs after onCreateSub because it needs m_View to exist.
        m_View.SaveFTPErrorLog("clear");
    }

    protected void onCreateSub() {
        // AES
        byte[] commonKey = new byte[] {};
        m_AESObj.SetCommonKey(commonKey);

        m_nPrevTabIndex=-1;
        m_bReConnectFlg=false;
        m_bDisConnectFlg=false;//BLE切断フラグ
        m_nUserIndex=-1;
        m_bInputFailFlg=false;
        GlobalVariable.m_ma=this;
        // Both preference objects must exist before readRegistPreferences and readPreferences read
        // from them.
        m_preferences = PreferenceManager.getDefaultSharedPreferences(this);//設定ページからのインスタンス取得
        m_pref_private = getSharedPreferences("SmartPulseAnalzer", Activity.MODE_PRIVATE);
        // Runs before m_View and m_UsbCom are created; it touches only m_Data and the private
        // preferences.
        readRegistPreferences();
        m_bTouchFlg=false;

        // These objects must exist before readPreferences, which writes straight into their
        // fields.
        m_UsbCom=new CUsbCom(this);
        m_View= new CFFTWaveView();
        m_BLEObj=new BLEObj(this);

        // The default save directory is written to preferences just before readPreferences reads
        // the same keys, so both directories are reset to GetSaveDir on every create.
        m_strInitialDir=m_ParamFileDir=m_View.GetSaveDir();//パラメータファイルのデフォルト保存ディレクトリ
        SharedPreferences.Editor editor = m_preferences.edit();
        try {
            editor.putString("InitialDir_key3",m_strInitialDir);//パラメータファイルの初期ディレクトリ
            editor.putString("ParamFileDir_key3",m_ParamFileDir);//パラメータファイル保存用ディレクトリ
            editor.commit();
        }catch(Exception e){}

        readPreferences();//パラメータファイルの読み込み
        // The sensor name only becomes valid after readPreferences has loaded m_SensorName2.
        m_SensorName=m_SensorName2;

        // Needs m_Data and m_nUserIndex from readRegistPreferences to build the title.
        SetActionBarText();//アクションバーのテキストを書き換える
        mTabHost = getTabHost();
        // Builds the tabs and selects index 0. mTabHost has to be fetched first, and the change
        // listener is attached only later, so this first build skips onTabChanged.
        MakeTab(0, true);
        m_bMeasStartFlg=false;
        m_lConnectTime=0;
        // All three kinds start out equal, so ChangeComKind in onStart does nothing unless the
        // stored kind has changed.
        m_nComKind=m_nOldComKind=m_nComKind2;

        // BLEのみ使う
        if(m_nComKind2==1 || m_nComKind2==4 || m_nComKind2==5){
            m_BLEObj.OnCreate();
        }else{
            // UARTを使う
            try {
                m_UsbCom.InitObj(this);
            }catch(Exception e){
                if(m_nComKind2!=1){
                    m_nComKind2=1;//BLEに強制的にかえる
                    m_BLEObj.OnCreate();
                }
                MessageBox("ChangeComKind Error",this);
            }
        }
        //Timer
        mainTimer = new Timer();
        mainTimerTask = new MainTimerTask();
        // First run after 100 ms, then every 100 ms. The TimerTask itself runs on the Timer thread
        // and only posts to mHandler.
        mainTimer.schedule(mainTimerTask, 100, 100);

        // InitObj runs after readPreferences so the view starts from the loaded settings.
        m_View.InitObj(this);
        m_View.ReadFIRPreferences();
        // Attached after MakeTab so the initial tab creation does not run the rebuild and
        // registration checks in onTabChanged.
        mTabHost.setOnTabChangedListener(this);
        m_bTabReMakeFlg=false;

        String option = getIntent().getStringExtra("OPTION");
        // A launch with OPTION "StartMeas" selects tab index 5 and marks a service start, which
        // the timer uses to start measuring once data arrives.
        if (option != null && option.equals("StartMeas")) {
            m_bServiceStartFlg = true;
            //連続測定タブを選択する
            mTabHost.setCurrentTab(5);
        }
        if(m_bAutoMeasFlg){
            //連続測定タブを選択して測定を開始する
            mTabHost.setCurrentTab(5);
            // Mode 0 is set before StartMeasBtn so the start begins from the idle mode.
            m_View.m_nMeasMode=0;
            GlobalVariable.m_t6.StartMeasBtn();
        }

            // 計算スレッド
            new Thread(new Runnable(){
                // Endless loop that wakes every 500 ms. It passes 2 to CalcMain for UART kinds 2
                // and 3 and 1 for every other kind, using m_nComKind so a running measurement
                // keeps its kind. Interrupts are ignored and the loop goes on; it ends only when
                // onDestroy kills the process.
                @Override
                public void run() {
                    while(true){
                        try{
                            Thread.sleep(500);
                            if((m_View.m_nMeasMode==3 || m_View.m_nMeasMode==2)) {//0.5秒に1回計算
                                if(1<m_nComKind && m_nComKind<4){//UART
                                    m_View.CalcMain(2);
                                }else {
                                    m_View.CalcMain(1);
                                }
                            }
                        }catch(InterruptedException e){

                        }
                    }

                }
            }).start();
        // BLE接続の初期チェック・・・OFFのときの処理
        CheckBLESetting();
        // 位置情報の初期チェック・・・オフのときの処理
        CheckLocationSetting();
    }

    /**
     * On API 18 and above, asks the system to turn Bluetooth on when the adapter is missing or
     * off. getAdapter returns null on hardware without Bluetooth. Without BLUETOOTH_CONNECT the
     * request is skipped silently.
     */
    private void CheckBLESetting(){
        if(Build.VERSION_CODES.JELLY_BEAN_MR2 <= Build.VERSION.SDK_INT) {
            // Initialize Bluetooth adapter.
            final BluetoothManager bluetoothManager;
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                // Ensures Bluetooth is enabled on the device.  If Bluetooth is not currently enabled,
                // fire an intent to display a dialog asking the user to grant permission to enable it.
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                startActivityForResult(intent, 1);
            }
        }
    }
    /**
     * Request code for the combined request in CheckPermissionMain, kept apart from the code 1
     * used by CheckPermissionSub.
     */
    private static final int REQUEST_MULTI_PERMISSIONS = 101;

    /**
     * On API 23 to 30, the same range in which CheckPermissionMain asks for location, checks
     * whether the device location settings satisfy a low-power request. If they do not and the
     * problem can be resolved, the system dialog is opened with request code 20; onActivityResult
     * has no case for 20, so its result is not acted on.
     */
    private void CheckLocationSetting() {//位置情報の設定状態を確認する
        int ver = Build.VERSION.SDK_INT;
        if (Build.VERSION_CODES.M <= ver && ver <= Build.VERSION_CODES.R) {//API23以上30以下のとき
            // 位置情報サービスが許可されているか確認する
            //LocationRequestを作成
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(
                    LocationRequest.PRIORITY_LOW_POWER);
            //LocationSettingsRequestを作成
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);
            //現在の設定状態から結果を取得する
            SettingsClient client = LocationServices.getSettingsClient(this);
            final Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

            //成功時リスナ
            task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>(){
                //位置設定が整っていれば何もしない。
                @Override
                public void onSuccess(LocationSettingsResponse locationResponse){
                }
            });
            //失敗時リスナ
            task.addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    //ダイアログが出せなくても無視して続行。
                    if (e instanceof ResolvableApiException) {
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            // SendIntentException is swallowed, so a dialog that cannot be
                            // launched leaves startup unaffected.
                            resolvable.startResolutionForResult(MainActivity.this, 20);
                        } catch (IntentSender.SendIntentException se) {
                        }
                    }
                }
            });
        }
    }

    //測定中に積極的にリコネクトする
    public void ReConnect() {
        // A device whose ID equals the protect number skips certification (state 2), and a failed
        // certification (state 3) is reset to 0 so the timer tries again. BLE sets the reconnect
        // flag only when not already connected, while UART reconnects at once. m_bMeasStartFlg
        // then makes the timer run the start sequence again, and m_nSendGainLevelFlg restarts the
        // UART gain staging.
        if(m_View.m_nDevID==m_View.m_nProtectNo)m_nCertifyFlg=2;
        if(m_nCertifyFlg==3)m_nCertifyFlg=0;
        if(m_nComKind2==1 || m_nComKind2==4 || m_nComKind2==5){
            if(!m_BLEObj.m_bConnectFlg)
                m_bReConnectFlg=true;
        }else{
            m_UsbCom.Reconnect();//UART再接続
        }
        m_bMeasStartFlg=true;
        m_nSendGainLevelFlg=0;
    }
    /**
     * Holds the challenge for link certification: SetEncrypt prepares m_encrypt, which
     * CheckEncrypt compares with the device reply.
     */
    AESObj m_AESObj=new AESObj();//AES暗号化用
    /**
     * Sends a new random 16-byte challenge over UART. The key is passed to SetEncrypt first so
     * that CheckEncrypt can compare the reply. Each byte is appended through the format string,
     * the text is ended with CRLF, encoded as US-ASCII and sent with command code '#'. The timer
     * sets state 1 before the call and gives the reply 3000 ms.
     */
    public void SendCertifyUART(){
        byte[] encrypted;
        byte[] key=new byte[16];
        m_AESObj.MakeRandKey(key);
        m_AESObj.SetEncrypt(key);
        String str="";
        for(int i=0;i<16;++i){
            str += String.format("", key[i]);
        }
        str += "\r\n";
        try {
            // US-ASCII is a charset every Java runtime must support, so the catch below is not
            // expected to run.
            encrypted = str.getBytes("US-ASCII");
            m_UsbCom.sendData('#',encrypted);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    //UART測定停止処理
    void SendMeasEndUART(){
        // Sends the stop command only after a start was sent, and clears the flag, so repeated
        // calls, such as from onDestroy, send it once.
        if(!m_bUARTStartFlg)return;
        byte[] buf={};
        m_UsbCom.sendData(3,buf);//測定停止
        m_bUARTStartFlg=false;
    }
    //UARTゲイン変更
    void SendGainCommandUART(int num,int data) {
        // Builds the five-byte gain command 'g', channel digit, gain hex digit, CR, LF. The
        // channel comes from the node settings only for kinds 2 and 3 and is 0 otherwise. For
        // example, m_nNode2 = 1 with num 1 and data 12 gives 'g','1','C','\r','\n'. Gain values
        // outside 0 to 15 become a zero byte through IntToHex, and channels above 9 give a
        // non-digit character.
        byte channel=0;
        if(1<m_nComKind2 && m_nComKind2<4) {
            if (num == 0) {
                channel = (byte) (m_nNode1);
            } else if (num == 1) {
                channel = (byte) (m_nNode2);
            }
        }
        byte [] buf=new byte[5];
        buf[0]='g';
        buf[1]=(byte)(channel+'0');
        buf[2]=IntToHex(data);
        buf[3]='\r';
        buf[4]='\n';
            m_UsbCom.sendData(5,buf);
    }
    //UART測定開始コマンド作成
    String GetMeasCommand(){
        // Applies the configured rate to the view and the psycho object and reinitialises the
        // filters before building the text, so starting UART measurement always changes the
        // sampling setup. A prefix is chosen from the rate (200, 300, 400, 480, 600, or any other
        // value) and the bit width (10 or any other). The appended number is rate / m_nPowerFreq -
        // 1 in integer division: 600/60-1 = 9, and 240/50-1 = 3. A power frequency of 0 would
        // throw ArithmeticException.
        String strCommand;

        m_View.m_nSamplingRate=m_nBLESamplingRate;
        m_View.m_PsychoObj.m_nSamplingFreq = m_nBLESamplingRate;
        ChangeSamplingFreq();

        if(m_nBLESamplingRate==200) {
            if(m_nBLEDataBit==10)strCommand = "";
            else                 strCommand = "";
        }else if(m_nBLESamplingRate==300) {
            if(m_nBLEDataBit==10)strCommand = "";
            else                 strCommand = "";
        }else if(m_nBLESamplingRate==400) {
            if(m_nBLEDataBit==10)strCommand = "";
            else                 strCommand = "";
        }else if(m_nBLESamplingRate==480) {
            if(m_nBLEDataBit==10)strCommand = "";
            else                 strCommand = "";
        }else if(m_nBLESamplingRate==600) {
            if(m_nBLEDataBit==10)strCommand = "";
            else                 strCommand = "";
        }else{
            if(m_nBLEDataBit==10)strCommand = "";
            else                 strCommand = "";
        }
        return strCommand + String.format("", m_nBLESamplingRate / m_View.m_nPowerFreq - 1);
    }
    //UART測定開始
    void SendMeasStartUART(){
        // The start flag is set only after sendData returns, so SendMeasEndUART sends a stop only
        // for a start that was handed to the link.
        byte[] encrypted;
        String str=GetMeasCommand()+"\r\n";
        try {
            encrypted = str.getBytes("US-ASCII");
            m_UsbCom.sendData(8,encrypted);
            m_bUARTStartFlg=true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    //ＢＬＥトラブル処理
    void TroubleBLE(long lTime,boolean bLog){
        // Two-step restart after BLE trouble. The first call records the time, sets state 1, stops
        // the measurement through StopMeasTab6 and optionally logs. Because the timer keeps
        // calling while the state is 1, a later call restarts through StartMeasBtn once more than
        // 5000 ms have passed and no save is in progress, then sets state 2. Trouble recorded at
        // 10000 ms restarts on the first tick after 15000 ms.
        if(m_nTroubleBLEFlg>0){

            //５秒過ぎたら再測定
            int nRestartWaitMs=5000;
            // A save in progress holds the restart back; the wait simply lasts until the next tick
            // after the save.
            if(nRestartWaitMs<lTime-m_lTroubleTime && !m_View.m_bSaveInFlg){
                if(m_nTroubleBLEFlg==1){
                    m_nTroubleBLEFlg=2;
                    GlobalVariable.m_t6.StartMeasBtn();
                }
            }
        }else{
            m_lTroubleTime=lTime;
            m_nTroubleBLEFlg=1;
            //連続測定を停止
            GlobalVariable.m_t6.StopMeasTab6();
            if(bLog){//ログを保存
                // The log line is the current date-time string from the view plus the text after
                // it, written through SaveFTPErrorLog.
                String str=m_View.GetDayTimeString()+"";
                m_View.SaveFTPErrorLog(str);
            }
        }
    }

    /**
     * Every 100 ms the timer thread posts one Runnable to mHandler, so every dialog, tab and link
     * call below runs on the main thread in tick order.
     */
    public class MainTimerTask extends TimerTask
    {
        @Override
        public void run(){
            mHandler.post(new Runnable() {
                public void run() {
                    // Dialog requests raised by other threads are shown here, and each flag is
                    // cleared first so the dialog appears once.
                    if (m_bErrorFlg) {//メッセージダイアログ表示する処理
                        m_bErrorFlg = false;
                        MessageBox(m_ErrorStr);
                    }
                    if (m_bUploadEnd) {//メッセージダイアログ表示する処理
                        m_bUploadEnd = false;
                        MessageBox(getString(R.string.upload_end));
                    }
                    // Moving the flag from 1 to 2 shows the FTP error once. The one-argument
                    // MessageBox OK button sets it back to 0, re-arming it for the next error.
                    if (m_View.m_nFTPErrorFlg2== 1) {//FTPのエラーダイアログ表示する処理
                        m_View.m_nFTPErrorFlg2 = 2;
                        MessageBox(m_View.m_FTPStr);
                    }

                    //100msecごとの接続・測定の管理処理
                    long lConnectTime=m_nDisConnectTime*60000;//測定停止後に切断するまでの時間

                    long lTime = System.currentTimeMillis();
                    long lTime2 = lTime - m_lConnectTime;   // 測定停止後の経過時間
                    // lTime3 is only trusted together with a nonzero m_lConnectTime2 check below,
                    // since a zero start time would make it the whole epoch time.
                    long lTime3 = lTime - m_lConnectTime2;   // 接続後の経過時間
                    long lTime4 = lTime - m_lConnectTime3;   // 認証開始後の経過時間

                    long lTime5 = lTime - m_lLastDataTime;          // 最後にデータを受け取ってからの経過時間
                    long lTime6 = lTime - m_lStartMeasComTime;      // 測定開始コマンド送信後の経過時間
                    // Auto-save length in samples; the defaults of 60 minutes at 240 Hz give
                    // 60*60*240 = 864000.
                    int nAutoSaveSamples=m_View.m_nAutoSaveTime * 60 * m_View.m_nSamplingRate;//自動保存の時間をサンプリングに変換

                    // Enters trouble handling for BLE kind 1 auto measurement in progress with
                    // data already received, when data has stopped for 5000 ms or the auto-save
                    // length is reached. It also enters on every tick while state 1 is pending, so
                    // TroubleBLE can issue the restart.
                    if(( m_bStartFlg5 && m_bAutoMeasFlg && (m_nComKind2==1)
                            && (5000<lTime5 || nAutoSaveSamples<m_View.m_nLastPos ) && m_View.m_nLastPos>0) || m_nTroubleBLEFlg==1) {
                        boolean bLog=false;
                        if (5000 < lTime5) bLog = true;     // データが途絶えたときだけログを残す
                        TroubleBLE(lTime, bLog);
                    }


                    // Auto stop with 600 ms of slack. At 240 Hz, m_nLastPos 72240 is 301000 ms,
                    // which exceeds 300*1000+600 = 300600 for a 300 s limit, so the measurement is
                    // stopped. The zero-rate check avoids dividing by zero.
                    if (m_View.m_nMeasMode==3 && m_bStartFlg1 && 0 < m_View.m_nAutoStopTime &&
                            0 != m_View.m_nSamplingRate) {
                        int time= m_View.m_nLastPos*1000/ m_View.m_nSamplingRate;// msec
                        if(m_View.m_nAutoStopTime*1000+600 < time) {//600msecの余裕を持たせる
                            GlobalVariable.m_t2.StopMeas();//強制停止
                        }
                    }
                    if (m_View.m_nMeasMode==3 && m_bStartFlgP  && 0 < m_View.m_nPsychoAutoStopTime &&
                            0 != m_View.m_nSamplingRate) {
                        int time= m_View.m_nLastPos*1000/ m_View.m_nSamplingRate;// msec
                        if(m_View.m_nPsychoAutoStopTime*1000+600 < time){
                            GlobalVariable.m_tp.StopMeas();//強制停止
                        }
                    }
                    // UART kinds 2 and 3 have no start command or certification. The first tick
                    // marks certification done, applies the configured rate and sends channel 0
                    // gain; the next tick sends channel 1 gain, except for the envelope and lumbar
                    // modes, and ends the start request, so the two gain commands go out 100 ms
                    // apart.
                    if(m_nComKind2==2 || m_nComKind2==3){ // UART
                        if(m_bMeasStartFlg){//新規測定
                            if(m_nSendGainLevelFlg==0){
                                m_nCertifyFlg=2;
                                m_View.m_nSamplingRate=m_nBLESamplingRate;//設定のサンプリングレート（開始コマンドがないので）
                                ChangeSamplingFreq();
                                m_View.SendGainCommand(0,m_View.m_nGainLevel[0]);
                                m_nSendGainLevelFlg=1;
                            }else if(m_nSendGainLevelFlg==1){
                                if(!m_View.m_bEnvelopFlg && !m_View.m_bLumberFlg){//心尖部・腰部以外で2ch目のゲイン変更
                                    m_View.SendGainCommand(1,m_View.m_nGainLevel[1]);
                                }
                                m_nSendGainLevelFlg=2;
                                m_bMeasStartFlg=false;
                            }
                        }
                    }else if(m_nComKind2==0){ // UART（認証あり）
                        if(m_bMeasStartFlg){//新規測定
                            // Certification starts only after the link has been connected for more
                            // than 1000 ms. The challenge time is kept so the 3000 ms timeout can
                            // be measured.
                            if(m_nCertifyFlg==0 && m_lConnectTime2 !=0 &&lTime3>1000){//認証機能開始
                                m_nCertifyFlg=1;
                                SendCertifyUART();
                                m_lConnectTime3=lTime;
                            }else if(m_nCertifyFlg==1){//認証機能中
                                // No valid reply within 3000 ms ends in state 3 with a message.
                                // Nothing here retries; ReConnect resets state 3 to 0.
                                if(lTime4 >3000){//失敗
                                    m_nCertifyFlg=3;
                                    MessageBox(getString(R.string.certify_timeout_err));
                                }
                            }else if(m_nCertifyFlg==2){
                                // The 200 ms sleep blocks the main thread so the device handles
                                // the start command before the gain command that follows.
                                SendMeasStartUART();//測定開始
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                m_View.SendGainCommand(0,m_View.m_nGainLevel[0]);
                                m_bMeasStartFlg=false;
                                m_lStartMeasComTime=lTime;
                            }
                        }else if(!m_bMeasStartFlg && !m_bSendGainFlg){//２回目以降の測定開始
                            if(1000 < lTime6){//測定指令発行後、１秒後にゲインを送る
                                m_View.SendGainCommand(0,m_View.m_nGainLevel[0]);
                                m_bSendGainFlg=true;
                                m_View.m_nGainTime=lTime;
                            }
                        }
                    }
                    else if(m_nComKind2==1 || m_nComKind2==4 || m_nComKind2==5){ // BLE,NS
                        // A pending reconnect is handled before anything else on that tick; the
                        // connected checks wait for a later tick.
                        if(m_bReConnectFlg){
                            m_BLEObj.Connect(true);
                            m_bReConnectFlg=false;
                        }else if(m_BLEObj.m_bConnectFlg){
                            // Like UART kind 0, a new start waits until the link has been up for
                            // more than 1000 ms.
                            if(m_bMeasStartFlg && m_lConnectTime2 !=0 && lTime3 > 1000){//新規測定
                                if(m_nComKind2==1){
                                    if(m_nCertifyFlg==0){//認証機能開始
                                        m_nCertifyFlg = 1;
                                        m_BLEObj.SendCertify();
                                        m_lConnectTime3 = lTime;
                                    }else if(m_nCertifyFlg==1){//認証機能中
                                        if(lTime4 >3000){//失敗
                                            m_nCertifyFlg=3;//認証失敗
                                            MessageBox(getString(R.string.certify_timeout_err));
                                        }
                                    }else if (m_nCertifyFlg==2){
                                        // If StartBLEMeas reports failure, the start request stays
                                        // set and the call is repeated on the next tick. The
                                        // trouble state is cleared either way.
                                        boolean bRet=m_BLEObj.StartBLEMeas(m_nBLESamplingRate, m_nBLEDataBit);
                                        if (true==bRet) {
                                            m_bMeasStartFlg = false;
                                            m_lStartMeasComTime = lTime;
                                        }//測定開始
                                        m_nTroubleBLEFlg=0;
                                    }
                                }else{//NS
                                    // Kinds 4 and 5 skip certification by forcing state 2 before
                                    // starting.
                                    m_nCertifyFlg=2;
                                    boolean bRet=m_BLEObj.StartBLEMeas(m_nBLESamplingRate, m_nBLEDataBit);
                                    if (true==bRet) {
                                        m_bMeasStartFlg = false;
                                        m_lStartMeasComTime = lTime;
                                    }//測定開始
                                    m_nTroubleBLEFlg=0;
                                }
                            }else if(!m_bMeasStartFlg && !m_bSendGainFlg && 1000<lTime6){//測定指令発行後、１秒後にゲインを送る
                                m_View.SendGainCommand(0,m_View.m_nGainLevel[0]);
                                m_bSendGainFlg=true;
                                m_View.m_nGainTime=lTime;
                            }
                            // With no measurement running, the idle clock starts on the first such
                            // tick (status 0 to 1). After lConnectTime ms with no reconnect or
                            // start pending, the link is dropped and status becomes 2, so it is
                            // not dropped again.
                            if(!m_bStartFlg1 && !m_bStartFlg5 && !m_bStartFlgP){//ＢＬＥ接続している状態で測定していないとき
                                //何分か待って切断する処理
                                m_bMeasStartFlg=false;
                                if(m_nDisConnectStatus==0){
                                    m_nDisConnectStatus=1;
                                    m_lConnectTime = lTime;
                                }else if(lConnectTime < lTime2 && m_nDisConnectStatus==1 && !m_bReConnectFlg && !m_bMeasStartFlg){//切断時間が規定を超えたら切断
                                    m_BLEObj.Connect(false);
                                    m_nDisConnectStatus=2;
                                }
                            }else{
                                // Any running measurement resets the idle clock, so the disconnect
                                // delay counts from the end of the last measurement.
                                m_nDisConnectStatus=0;
                                m_lConnectTime=lTime;//測定中は切断までの時間をリセット
                            }
                        }
                    }
                    //切断要求があるとき
                    if(m_bDisConnectFlg) {
                        if (false == m_BLEObj.m_bMeasFlg) {//ＢＬＥ切断
                            m_BLEObj.Connect(false);
                            m_bDisConnectFlg=false;
                            m_nDisConnectStatus=2;
                        }
                    }

                    // Leaves mode 1 for mode 2 once a start has been issued. Kinds above 1 (2 to
                    // 5) switch at once; BLE kind 1 switches when auto measurement already has
                    // data, or after the post-start gain when AutoGain(0, lTime) reports
                    // completion. Kind 0 can only use the last path.
                    if(m_View.m_nMeasMode==1 && !m_bMeasStartFlg && (m_bStartFlg1 || m_bStartFlg5||m_bStartFlgP)) {
                        if(1<m_nComKind2){
                            m_View.m_nMeasMode=2;
                            if(m_bServiceStartFlg){
                                if(0<m_View.m_nLastPos)
                                    GlobalVariable.m_t6.StartMeasBtn();
                            }
                        }else if(m_bAutoMeasFlg && m_bStartFlg5 && 0<m_View.m_nLastPos){//BLEで自動測定開始（データが来ている）
                            m_View.m_nMeasMode=2;
                            GlobalVariable.m_t6.StartMeasBtn();
                        }else if(m_bSendGainFlg){
                            if(m_View.AutoGain(0,lTime)){
                                m_View.m_nMeasMode=2;
                            }
                        }
                    }
                }
            });
        }
    }

    //ダミータブのクラス
    private static class DummyTabFactory implements TabHost.TabContentFactory {
        /**
         * Tab content factory that returns an empty View created in the given context for every
         * tag.
         */
        private final Context mContext;
        DummyTabFactory(Context context) {
            mContext = context;
        }
        @Override
        public View createTabContent(String tag) {
            return new View(mContext);
        }
    }

    @Override
    public void onTabChanged(String tabId) {

        // Ignores the callbacks fired while the tabs are cleared and rebuilt here or elsewhere.
        if(m_bTabReMakeFlg)return;//タブ再作成中は何もしない
        // With no registered user, only tab1, tab7 and tab8 may be opened. Any other tab sends the
        // user back to index 0 with a message.
        if(m_nNoOfRegist<=0 && tabId!="tab1" &&tabId!="tab7"&&tabId!="tab8" && !m_bTabReMakeFlg2){
            m_bTabReMakeFlg2=true;
            MessageBox(getString(R.string.EntryRegist));
            mTabHost.setCurrentTab(0);
            return;
        }
        if(m_nTabSize<8)m_nTabSize=8;//タブのサイズが8未満のときは8にする
        int nTab=0;
        // Switching to tab2, tab6 or the psycho tab (tagged "") always rebuilds every tab, and so
        // does any change of the tab size. After a size change on another tab the rebuilt host
        // opens index 1.
        if(tabId=="tab2" || tabId=="tab6" || tabId=="" || m_nTabSize!=m_nOldTabSize){//タブサイズが変更されたときに作り直し
            m_bTabReMakeFlg=true;
            mTabHost.clearAllTabs();
            if(tabId=="tab2")nTab=1;
            else if(tabId=="tab6")nTab=5;
            else if(""==tabId){//心理音響タブの作り直し
                // 8 marks the psycho tab for MakeTab, which maps it to index 6.
                nTab=8;
            }else{
                nTab=1;
            }
            MakeTab(nTab,true);
            m_bTabReMakeFlg=false;
        }
    }

    /**
     * Adds the tabs in fixed order: tab1 to tab6 at indexes 0 to 5, then the psycho tab when
     * m_nPsychoFlg is 1, then tab7 and tab8, which end up at 7 and 8 with the psycho tab or at 6
     * and 7 without it. m_View.m_nTabIndex gets nTab, not the host index, so 8 stands for the
     * psycho tab; SetData relies on this numbering.
     */
    public void MakeTab(int nTab,boolean bFirstFlg){
        Intent intent = new Intent().setClass(this, Tab1Activity.class);
        TabHost.TabSpec spec1 = mTabHost.newTabSpec("tab1");
        spec1.setIndicator( getString( R.string.Input_ID ));
        spec1.setContent(intent);
        mTabHost.addTab(spec1);

        Intent intent2 = new Intent().setClass(this, Tab2Activity.class);
        TabHost.TabSpec spec2 = mTabHost.newTabSpec("tab2");
        spec2.setIndicator( getString( R.string.Disp_Pulse ));
        spec2.setContent(intent2);
        mTabHost.addTab(spec2);

        Intent intent3 = new Intent().setClass(this, Tab3Activity.class);
        TabHost.TabSpec spec3 = mTabHost.newTabSpec("tab3");
        spec3.setIndicator( getString( R.string.Anal_Pulse ));
        spec3.setContent(intent3);
        mTabHost.addTab(spec3);

        Intent intent4 = new Intent().setClass(this, Tab4Activity.class);
        TabHost.TabSpec spec4 = mTabHost.newTabSpec("tab4");
        spec4.setIndicator( getString( R.string.Transition_Graph ));
        spec4.setContent(intent4);
        mTabHost.addTab(spec4);

        Intent intent5 = new Intent().setClass(this, Tab5Activity.class);
        TabHost.TabSpec spec5 = mTabHost.newTabSpec("tab5");
        spec5.setIndicator( getString( R.string.Transition_Table ));
        spec5.setContent(intent5);
        mTabHost.addTab(spec5);

        Intent intent6 = new Intent().setClass(this, Tab6Activity.class);
        TabHost.TabSpec spec6 = mTabHost.newTabSpec("tab6");
        spec6.setIndicator( getString( R.string.Continuas_Anal ));
        spec6.setContent(intent6);
        mTabHost.addTab(spec6);

        if(m_nPsychoFlg==1) {
            Intent intent10 = new Intent().setClass(this, TabPsychoActivity.class);
            TabHost.TabSpec specpsycho = mTabHost.newTabSpec("");
            specpsycho.setIndicator(getString(R.string.Psycho_Anal));
            specpsycho.setContent(intent10);
            mTabHost.addTab(specpsycho);
        }

            Intent intent7 = new Intent().setClass(this, Tab7Activity.class);
            TabHost.TabSpec spec7 = mTabHost.newTabSpec("tab7");
            spec7.setIndicator(getString( R.string.Param_Set));
            spec7.setContent(intent7);
            mTabHost.addTab(spec7);
        Intent intent8 = new Intent().setClass(this, Tab8Activity.class);
        TabHost.TabSpec spec8 = mTabHost.newTabSpec("tab8");
        spec8.setIndicator(getString( R.string.Help_Doc));
        spec8.setContent(intent8);
        mTabHost.addTab(spec8);

        // Applies the title size to every tab. Below size 18 the tab height is also set to size*8
        // pixels, for example 15 gives 120, while at 18 and above the default height is kept.
        TabWidget tabWidget = getTabWidget();
        int count = tabWidget.getChildCount();

        if(8>m_nTabSize)m_nTabSize=8;//タブのサイズが8未満のときは8にする
        for (int i = 0; i < count; ++i){
            TextView tv = tabWidget.getChildTabViewAt(i).findViewById(android.R.id.title);
            tv.setTextSize(m_nTabSize);
            if(m_nTabSize<18){
                mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = m_nTabSize * 8;
            }
        }
        // Recorded so onTabChanged can tell when the size has changed.
        m_nOldTabSize=m_nTabSize;

        // With bFirstFlg false, both the selected tab and m_nTabIndex are left as they were.
        if(bFirstFlg){
            // 心理音響タブの作り直しのときはその位置を選択する
            if(nTab==8 && m_nPsychoFlg==1 ){
                mTabHost.setCurrentTab(6);
            }else{
                mTabHost.setCurrentTab(nTab);
            }
            m_View.m_nTabIndex=nTab;
        }
    }

    /**
     * Permission dialog: Retry reruns the whole permission request, Cancel finishes the activity.
     * Exceptions from creating or showing the dialog are swallowed.
     */
    public void MessageBoxPermission(String str) {//ダイアログ表示
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // ダイアログの設定
        alertDialogBuilder.setTitle(R.string.app_name);          //タイトル設定
        alertDialogBuilder.setMessage(str);        //内容(メッセージ)設定
        // Retryボタン
        alertDialogBuilder.setPositiveButton("Retry", new DialogInterface .OnClickListener() {//再トライか終了ボタン
@Override
public void onClick(DialogInterface dialog, int which) {
        CheckPermissionMain();
        }
        });

        // Cancelボタン
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    finish();
            }
        });
        // 表示
        try {
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }catch (Exception e){
        }

    }

    /**
     * Plain message dialog. Its OK button sets m_nFTPErrorFlg2 to 0 whatever the message was,
     * which re-arms the timer's FTP error dialog.
     */
    public void MessageBox(String str) {//ダイアログ表示
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // ダイアログの設定
        alertDialogBuilder.setTitle(R.string.app_name);          //タイトル設定
        alertDialogBuilder.setMessage(str);        //内容(メッセージ)設定
        // OKボタン
        alertDialogBuilder.setPositiveButton("", new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                m_View.m_nFTPErrorFlg2=0;
            }
        });

        // 表示
        try {
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }catch (Exception e){
        }

    }

    /**
     * Same dialog built on the given context. Its OK button changes no state.
     */
    public void MessageBox(String str,Context context) {//ダイアログ表示
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // ダイアログの設定
        alertDialogBuilder.setTitle(R.string.app_name);          //タイトル設定
        alertDialogBuilder.setMessage(str);        //内容(メッセージ)設定
        // OKボタン
        alertDialogBuilder.setPositiveButton("", new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // 表示
        try {
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }catch (Exception e){
        }

    }

    //受信したデータを表示側に渡す
    public void SetData(int nNum,int []a,int b[]) {

        int nOffset1 = 2048;
        int nOffset2 = 2048;

        m_lLastDataTime=System.currentTimeMillis();//最後にデータを受け取った時間を格納
        // A batch is forwarded only when a running measurement matches the tab numbering from
        // MakeTab: start1 with 1, start5 with 5, startP with 8, and any of them with 6 or 7.
        if((m_bStartFlg1 && (m_View.m_nTabIndex==1|| m_View.m_nTabIndex==6 || m_View.m_nTabIndex==7))
                || (m_bStartFlg5 && (m_View.m_nTabIndex==5|| m_View.m_nTabIndex==6 || m_View.m_nTabIndex==7))
                || (m_bStartFlgP && (m_View.m_nTabIndex==8|| m_View.m_nTabIndex==6 || m_View.m_nTabIndex==7))) {   //脈波測定中、連続測定中、心理音響測定中
            // Batches of 0 or 1000 and more samples are dropped. The offsets passed are the fixed
            // 2048 values, not m_View.m_fOffset.
            if (0 != nNum && 1000 > nNum){//データ数が0または1000以上のときは処理しない
                m_View.SetDataView(nNum,a,b,false,nOffset1,nOffset2);
            }
        }

    }

    /**
     * Shows the save progress dialog and saves on a new worker thread (kind 0). The flags are
     * stored in fields first because run() reads them. The cancel flag is cleared before each
     * save, and the Cancel button sets it.
     */
    public void SaveDataStart(boolean bAuto, boolean bCalcDataSaveFlg) {
        m_bAutoSaveFlg = bAuto;
        m_bCalcDataSaveFlg = bCalcDataSaveFlg;
        //保存中を表示するダイアログを出すための処理
        if (m_progressDialog == null) {
            m_progressDialog = new ProgressDialog(this);
        }
        m_progressDialog.setTitle(getString( R.string.save_title ));
        m_progressDialog.setMessage(getString( R.string.save_message1 ));
        m_progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        m_progressDialog.setIndeterminate(false);
        m_progressDialog.setMax(100);
        m_progressDialog.setProgress(0);
        m_View.m_bSaveCancelFlg=false;
        // キャンセルボタン
        m_progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                m_View.m_bSaveCancelFlg=true;
                dialog.cancel();

            }

        });
        m_progressDialog.show();
        m_nProgresKind=0;
        m_thread = new Thread(this);
        m_thread.start();
    }
    /**
     * Same dialog pattern for reading a CSV file (kind 1). Its Cancel button sets
     * m_View.m_bReadCancelFlg.
     */
    public void ReadCSVStart(String str,boolean bCalcFlg) {
        //ダイアログ表示
        if (m_progressDialog == null) {
            m_progressDialog = new ProgressDialog(this);
        }
        m_progressDialog.setTitle(getString(R.string.read_title));
        m_progressDialog.setMessage(getString( R.string.read_message1 ));
        m_progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        m_progressDialog.setIndeterminate(false);
        m_progressDialog.setMax(100);
        m_progressDialog.setProgress(0);
        m_progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                m_View.m_bReadCancelFlg = true;
                dialog.cancel();

            }

        });
        m_progressDialog.show();
        m_nProgresKind=1;

        // スレッドが読む値は開始前に設定する
        m_bReCalcFlg = bCalcFlg;
        m_View.m_ReadCSVFileName = str;

        m_thread = new Thread(this);
        m_thread.start();
    }
    /**
     * 別スレッドを使用して処理をするクラスRunnableクラスのrunをオーバーライド
     */
    @Override
    public void run() {
        // Worker-thread body for save, CSV read or upload, chosen by m_nProgresKind. After the
        // upload, the end message is requested through m_bUploadEnd only when it was not cancelled
        // and at least one file was given. Only InterruptedException from the final sleep is
        // caught; any other exception ends the thread before the dialog is dismissed.
        try{
            if(0==m_nProgresKind){
                m_View.SaveData(m_bAutoSaveFlg,m_bCalcDataSaveFlg,m_progressDialog);//データ保存
            }else if(1==m_nProgresKind) {
                m_View.ReadCSVFile(m_View.m_ReadCSVFileName, m_bReCalcFlg, m_progressDialog);
            }else {
                m_View.UploadFile(m_progressDialog);
                if(!m_View.m_bUploadCancelFlg){
                    if(0<m_View.m_nNoOfUploadFile){
                        m_bUploadEnd=true;//アップロードした後にメッセージを出すためのフラグ
                    }
                }
            }
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        //ダイアログを閉じる
        m_progressDialog.dismiss();
    }

    //初期ディレクトリの保管
    public void SaveInitialDir(){
        // commit writes synchronously, so a failure is reported here as the parameter error
        // message.
        SharedPreferences.Editor editor = m_preferences.edit();
        try {
            editor.putString("InitialDir_key3",m_strInitialDir);//パラメータファイルの初期ディレクトリ
            editor.commit();
        }catch(Exception e){
            MessageBox(getString( R.string.param_err ));
        }
    }

    //ゲインセッティングの保存
    public void WriteGainLevel(int ch,int nLevel){
        // Updates the in-memory gain for channel 0 or 1 and stores it as a string. Any other
        // channel changes nothing.
        SharedPreferences.Editor editor = m_preferences.edit();
        try {
            if(ch==0){
                m_View.m_nGainLevel[0]=nLevel;
                editor.putString("GainLevel_key", Integer.toString(m_View.m_nGainLevel[0]));
                editor.commit();
            }else if(ch==1){
                m_View.m_nGainLevel[1]=nLevel;
                editor.putString("GainLevel2_key", Integer.toString(m_View.m_nGainLevel[1]));
                editor.commit();
            }
        }catch(Exception e){
            MessageBox(getString( R.string.param_err ));
        }
    }

    //心理音響用サイズの保存
    public void WriteSizePreferences() {
        SharedPreferences.Editor editor = m_preferences.edit();
        try {
            //心理音響用のサイズ   ０：Lspectrogram,１:Ruler,２：Ylabel,３：LabelTheta,４：Label
            editor.putString("psycho_size0_key",Float.toString(m_View.m_PsychoObj.m_fSize[0]));
            editor.putString("psycho_size1_key",Float.toString(m_View.m_PsychoObj.m_fSize[1]));
            editor.putString("psycho_size2_key",Float.toString(m_View.m_PsychoObj.m_fSize[2]));
            editor.putString("psycho_size3_key",Float.toString(m_View.m_PsychoObj.m_fSize[3]));
            editor.putString("psycho_size4_key",Float.toString(m_View.m_PsychoObj.m_fSize[4]));
            editor.commit();
        }catch(Exception e){
            MessageBox(getString( R.string.param_err ));
        }
    }
    public void WriteTransitionKind() {
        SharedPreferences.Editor editor = m_preferences.edit();
        try {
            editor.putString("transition_kind_key", Integer.toString(m_View.m_nTransitionKind));
            editor.commit();
        }catch(Exception e){
            MessageBox(getString( R.string.param_err ));
        }
    }
    //パラメータの保存
    public void WritePreferences(boolean bTab7Flg) {
        // Writes every setting as a string or boolean in one editor and commits once at the end.
        // An exception before commit therefore leaves the stored values unchanged and shows the
        // error message. With bTab7Flg true the display-wave keys are left as stored.
        SharedPreferences.Editor editor = m_preferences.edit();
        try {
            editor.putString("license_key", m_View.m_LicenseKey);//ライセンスキー
            editor.putString("InitialDir_key3", m_strInitialDir);//パラメータファイルの初期ディレクトリ
            editor.putString("ParamFileDir_key3", m_ParamFileDir);//パラメータファイル保存用ディレクトリ
            editor.putString("ComKind_key2", Integer.toString(m_nComKind2));//通信タイプ
            editor.putString("GainLevel_key", Integer.toString(m_View.m_nGainLevel[0]));//ゲインレベル１ｃｈ目
            editor.putString("GainLevel2_key", Integer.toString(m_View.m_nGainLevel[1]));//ゲインレベル２ｃｈ目
            editor.putString("sampling_key", Integer.toString(m_View.m_nSamplingRate));//サンプリングレート
            editor.putString("offset0_key", Float.toString(m_View.m_fOffset[0]));// 動的測定でのオフセット
            editor.putString("offset1_key", Float.toString(m_View.m_fOffset[1]));// 動的測定でのオフセット
            //動的測定での最大測定時間
            float fMaxMeasDay;
            // The maximum measurement time is clamped to 0.001 to 7 days, and the clamped value is
            // written back to the view too; 10 becomes 7 and 0 becomes 0.001.
            if(m_View.m_fMaxMeasDay<0.001f){
                fMaxMeasDay=0.001f;
            }else if(7.0f<m_View.m_fMaxMeasDay){
                fMaxMeasDay=7.0f;
            }else{
                fMaxMeasDay= m_View.m_fMaxMeasDay;
            }
            m_View.m_fMaxMeasDay=fMaxMeasDay;
            editor.putString("max_meas_day_key3", Float.toString(m_View.m_fMaxMeasDay));//
            //心理音響用のサイズ   ０：Lspectrogram,１:Ruler,２：Ylabel,３：LabelTheta,４：Label
            editor.putString("psycho_size0_key",Float.toString(m_View.m_PsychoObj.m_fSize[0]));
            editor.putString("psycho_size1_key",Float.toString(m_View.m_PsychoObj.m_fSize[1]));
            editor.putString("psycho_size2_key",Float.toString(m_View.m_PsychoObj.m_fSize[2]));
            editor.putString("psycho_size3_key",Float.toString(m_View.m_PsychoObj.m_fSize[3]));
            editor.putString("psycho_size4_key",Float.toString(m_View.m_PsychoObj.m_fSize[4]));
            editor.putString("", Integer.toString(m_View.m_nPWVCh));//PWVの測定チャンネル１ｃｈ　または　２ｃｈ
            editor.putBoolean("Shindan_flg_key2", m_View.m_bEnvelopFlg);//心尖部
            editor.putString("Shindan_Freq_key",Float.toString(m_View.m_fEnvFilterFreq));//心尖部のカットオフ周波数
            editor.putString("PWVWave_key", Integer.toString(m_View.m_nWaveKind));//PWVの波形の種類
            editor.putBoolean("NotchFlg_key4", m_View.m_bNotchFlg);//ノッチフィルタの採用
            if(!bTab7Flg){
                editor.putString("DspWave_key", Integer.toString(m_View.m_nDspWave));//表示波形
                editor.putString("PsychoWave_key", Integer.toString(m_View.m_nPsychoWave));//心理音響の表示波形
            }
            editor.putBoolean("lumber_flg_key", m_View.m_bLumberFlg);//腰部
            editor.putString("lumber_level_key", Float.toString(m_View.m_fLumberLevel));// 腰部の閾値
            editor.putBoolean("phase_check_key", m_View.m_bPhaseInvFlg);//位相反転
            editor.putBoolean("phase2_check_key", m_View.m_bPhaseInvFlg2);//位相反転（２ｃｈ目）
            editor.putString("Node1_key", Integer.toString(m_nNode1));//AH2のノード１
            editor.putString("Node2_key", Integer.toString(m_nNode2));//AH2のノード２
            editor.putString("client_app_name_key",m_ClientAppName);//RPSのクライアントアプリ名
            editor.putBoolean("", m_View.m_bDataCutFlg);//データカットしているか否か
            editor.putString("data_cut_level_key", Float.toString(m_View.m_fDataCutLevel));// カットレベル
            editor.putBoolean("AutoGain_key", m_View.m_bAutoGainFlg);//オートゲイン
            editor.putString("BLESampling_key", Integer.toString(m_nBLESamplingRate));//BLEのサンプルレート
            editor.putString("PowerFreq_key", Integer.toString(m_View.m_nPowerFreq));//商用周波数
            editor.putBoolean("beep_key", m_View.m_bBeepFlg);//ビープ
            editor.putBoolean("flash_key", m_View.m_bFlashFlg);//フラッシュ
            editor.putBoolean("stop_alert_key", m_View.m_bStopAlertFlg);//時間になったらアラート
            editor.putBoolean("stop_save_key", m_View.m_bStopSaveFlg);//時間になったら自動保存
            editor.putString("calc_graph_ave_key", Integer.toString(m_View.m_nCalcGraphAveFlg));//計算結果グラフの平均
            editor.putString("average_time_key", Integer.toString(m_View.m_nAverageTime));//脈波平均化時間
            editor.putString("BLEDataBit_key", Integer.toString(m_nBLEDataBit));//BLEのデータビット
            editor.putString("disconnect_time_key3", Integer.toString(m_nDisConnectTime));//切断までの時間
            editor.putString("BaudRate_key", Integer.toString(m_UsbCom.baudRate));//通信スピード
            editor.putString("DataBit_key", Integer.toString(m_UsbCom.dataBit));//データビット
            editor.putString("StopBit_key", Integer.toString(m_UsbCom.stopBit));//ストップビット
            editor.putString("Parity_key", Integer.toString(m_UsbCom.parity));//パリティ
            editor.putString("FlowControl_key", Integer.toString(m_UsbCom.flowControl));//フロー
            editor.putString("SelectMethod_key2", Integer.toString(m_View.m_nSelectMethodFlg));//静的測定中に自動ピーク選択
            editor.putString("PulseMethod_key", Integer.toString(m_View.m_nPulseMethod));//脈拍算出方法
            editor.putString("PulseLessMethod_key", Integer.toString(m_View.m_nPulseLessMethod));//脈拍算出方法アラーム
            editor.putString("transition_kind_key", Integer.toString(m_View.m_nTransitionKind));//経過表示種類
            editor.putBoolean("AutoScale_key", m_View.m_bAutoScaleFlg2);//動的測定用スケーリング
            editor.putBoolean("raw_save_key", m_View.m_bRawSaveFlg);//動的測定でwavファイルをつくるフラッグ
            editor.putBoolean("data_save_key", m_View.m_bDataSaveFlg);//動的測定でCSVファイルを作るフラッグ
            editor.putBoolean("DspDiff1_key", m_View.m_bDspDiff1Flg);//１回微分の表示フラグ
            editor.putBoolean("DspDiff2_key", m_View.m_bDspDiff2Flg);//２回微分の表示フラグ
            editor.putBoolean("DspRaw_key", m_View.m_bDspRawFlg);//生データの表示フラグ
            editor.putBoolean("DspInte_key", m_View.m_bDspInteFlg);//積分値の表示フラグ
            editor.putBoolean("HideBarFlg_key", m_bHideBarFlg);//バーの非表示フラグ
            editor.putBoolean("Selection_bar_key", m_View.m_bDspSelectionBarFlg);//ピーク選択バーの表示
            editor.putBoolean("pr_check_key", m_View.m_bGraphCheck[0]);//脈拍数の表示フラグ
            editor.putBoolean("b_a_check_key", m_View.m_bGraphCheck[1]);//ｂ波のアンプ
            editor.putBoolean("c_a_check_key", m_View.m_bGraphCheck[2]);//ｃ波のアンプ
            editor.putBoolean("d_a_check_key", m_View.m_bGraphCheck[3]);//ｄ波のアンプ
            editor.putBoolean("e_a_check_key", m_View.m_bGraphCheck[4]);//ｅ波のアンプ
            editor.putBoolean("d_b_check_key", m_View.m_bGraphCheck[5]);//ｄ/ｂのアンプ
            editor.putBoolean("ai_check_key", m_View.m_bGraphCheck[6]);//aIのアンプ
            editor.putBoolean("age_check_key", m_View.m_bGraphCheck[7]);//年齢の表示
            editor.putBoolean("envelop_check_key", m_View.m_bGraphCheck[11]);//エンベロープの表示
            editor.putBoolean("delaytime4_check_key", m_View.m_bGraphCheck[12]);//
            editor.putBoolean("delaysnr4_check_key", m_View.m_bGraphCheck[13]);//
            editor.putBoolean("apwv4_check_key", m_View.m_bGraphCheck[14]);//
            editor.putBoolean("LF_check_key", m_View.m_bGraphCheck[15]);//
            editor.putBoolean("HF_check_key", m_View.m_bGraphCheck[16]);//
            editor.putBoolean("LF_HF_check_key", m_View.m_bGraphCheck[17]);//
            editor.putBoolean("envelop_snr_check_key", m_View.m_bGraphCheck[18]);//
            editor.putBoolean("sv_check_key", m_View.m_bGraphCheck[22]);//
            editor.putBoolean("co_check_key", m_View.m_bGraphCheck[23]);//
                editor.putBoolean("delaytime3_check_key", m_View.m_bGraphCheck[8]);//
                editor.putBoolean("delaysnr3_check_key", m_View.m_bGraphCheck[9]);//
                editor.putBoolean("apwv3_check_key", m_View.m_bGraphCheck[10]);//
                editor.putBoolean("rAI_check_key", m_View.m_bGraphCheck[24]);//
                editor.putBoolean("rAI75_check_key", m_View.m_bGraphCheck[25]);//
                editor.putBoolean("PW50_check_key", m_View.m_bGraphCheck[26]);//
                editor.putBoolean("BR_check_key", m_View.m_bGraphCheck[27]);//
                editor.putBoolean("RawAmpKey", m_View.m_bGraphCheck[28]);//
                editor.putBoolean("", m_View.m_bGraphCheck[29]);//
                editor.putBoolean("AB_TC_Key", m_View.m_bGraphCheck[30]);//
                editor.putBoolean("TONUS_TC_Key", m_View.m_bGraphCheck[31]);//
            editor.putBoolean("compare3_5_key", m_View.m_bCompare3_5Flg);//
            editor.putBoolean("FFTSplineCorrect_key", m_View.m_bFFTSplineCorrectFlg);//
            editor.putBoolean("FIRCorrectKey", m_View.m_bFIRCorrectFlg);//
            editor.putBoolean("", m_View.m_bSNRCheckFlg);//
            editor.putBoolean("smoothing_key1", m_View.m_bSmoothingFlg1);//スムージングの使用
            editor.putBoolean("smoothing_key2", m_View.m_bSmoothingFlg2);//スムージングの使用
            editor.putBoolean("smoothing_key3", m_View.m_bSmoothingFlg3);//スムージングの使用
            editor.putBoolean("smoothing_key4", m_View.m_bSmoothingFlg4);//スムージングの使用
            editor.putBoolean("ble_log_key", m_bBLELogFlg);//ＢＬＥのログ保存
            editor.putBoolean("AutoMeasFlg_key", m_bAutoMeasFlg);//サービスで自動測定
            editor.putBoolean("absolute_time_flg_key", m_View.m_bAbsoluteTimeFlg);//自動保存で絶対値と相対値の時間選択
            editor.putBoolean("FTPupload_key",m_View.m_bFTPUploadFlg);//FTPアップロードの有無
            editor.putBoolean("FTPRawNotUpload_key",m_View.m_bFTPRawNotUploadFlg);//Rawデータをアップロードしない
            editor.putString("raw_data_range_key",Integer.toString(m_View.m_nRawDataRange1));//rawデータの範囲(秒）
            editor.putString("raw_data_range_key22",Integer.toString(m_View.m_nRawDataRange2));//rawデータの範囲(秒）
            editor.putString("raw_data_range_key3",Integer.toString(m_View.m_nRawDataRange3));//rawデータの範囲(秒）
            editor.putString("calc_data_range_key",Integer.toString(m_View.m_nCalcDataRange));//計算データの範囲(秒）
            editor.putString("btn_font_size_key3",Integer.toString(m_nBtnSize));//ボタンのサイズ変更
            editor.putString("tab_font_size_key2",Integer.toString(m_nTabSize));//タブのサイズ変更
            editor.putString("table_font_size_key2",Integer.toString(m_nTableSize));//経過表のサイズ変更
            editor.putString("NoOfSelectPeakKey",Integer.toString(m_View.m_nNoOfSelectPeak));//選択するピークの数
            editor.putString("mem_font_size_key2",Integer.toString(m_View.m_nCharSize));//メモリのサイズ変更
            editor.putString("text_font_size_key2",Integer.toString(m_View.m_nCharSize2));//テキストのサイズ変更
            editor.putString("WindowFunc_key",Integer.toString(m_View.m_nWindowFunc));//FIRフィルタの窓関数
            editor.putString("MemSwitch_key",Integer.toString(m_View.m_nMemSwitch));//X軸のメモリの間隔
            editor.putString("SmoothingMethod_key",Integer.toString(m_View.m_nMethod));//スムージングの方法
            editor.putString("smoothing_point_key",Integer.toString(m_View.m_nSmoothingPoint));//スムージングのポイント数
            editor.putString("DiffMethod_key",Integer.toString(m_View.m_nDiffMethod));//微分解析の方法
            editor.putString("PulseKind_key",Integer.toString(m_View.m_nPulseKind));//脈拍種類
                editor.putString("auto_stop_time_key",Integer.toString(m_View.m_nAutoStopTime));//自動停止時間
                editor.putString("psycho_auto_stop_time_key",Integer.toString(m_View.m_nPsychoAutoStopTime));//自動停止時間
                editor.putString("auto_save_time_key",Integer.toString(m_View.m_nAutoSaveTime));//自動保存の時間
            editor.putString("protect_key",Integer.toString(m_View.m_nProtectNo));//プロテクト番号
            editor.putString("",Integer.toString(m_View.m_nSNRCheckTimes));//判定回数
            editor.putString("LeftEndFlg_key",Integer.toString(m_View.m_nLeftEndFlg));//立位で左端から検索するかしないか
            editor.putString("SpecScaleRange_key",Integer.toString(m_View.m_nSpecScaleRange));//PWVのスケール選択
            //心理音響用の全般
            editor.putString("window_time_key",Integer.toString(m_View.m_PsychoObj.m_nWindowTime));//窓関数の大きさ(10msec単位)
            editor.putString("psycho_ave_point_key",Integer.toString(m_View.m_PsychoObj.m_nAvePoint));//表示を平均化する数
            editor.putString("LLEMode_key",Integer.toString(m_View.m_PsychoObj.m_nLLEMode));//LLEのモード
            editor.putString("LLEGraphXRange_key",Integer.toString(m_View.m_PsychoObj.m_nLLEGraphXRange));//LLEグラフのＸの範囲


            editor.putString("Shindan_Freq_key", Float.toString(m_View.m_fEnvFilterFreq));//心尖部のカットオフ周波数
            editor.putString("aortic_factor_key", Float.toString(m_View.m_fAorticFactor));//大動脈係数
            editor.putString("HeightConstA_key", Float.toString(m_fHeightConstA));//
            editor.putString("HeightConstB_key", Float.toString(m_fHeightConstB));//
            editor.putString("LengthConstA_key", Float.toString(m_fLengthConstA));//
            editor.putString("LengthConstB_key", Float.toString(m_fLengthConstB));//

            editor.putString("", Float.toString(m_View.m_fLowCutFreq));//ローカットフィルタの周波数
            // One key per index, for example calc_upper_level3_key and calc_lower_level3_key for
            // index 3.
            for(int i=0;i<8;++i){
                editor.putString(String.format("calc_upper_level%d_key",i),Float.toString(m_View.m_fCalcUpperLevel[i]));//計算結果の上限レベル
                editor.putString(String.format("calc_lower_level%d_key",i),Float.toString(m_View.m_fCalcLowerLevel[i]));//計算結果の下限レベル
            }
            editor.putString("pulse_less_time_key", Integer.toString(m_View.m_nPulseLessTime));//脈拍なしアラーム
            editor.putString("constA_key", Float.toString(m_View.m_fConstA));//トノスの算出Ａ定数
            editor.putString("constB_key", Float.toString(m_View.m_fConstB));//トノスの算出Ｂ定数
            editor.putString("constC_key", Float.toString(m_View.m_fConstC));//トノスの算出Ｃ定数
            editor.putString("snr_check_valu_key", Float.toString(m_View.m_fSNRCheckLevel));//SNRの判定レベル
            editor.putString("XValue_key", Float.toString(m_View.m_fXValue));//A波とＣ波のインターバル
            editor.putString("C1Value_key", Float.toString(m_View.m_PWVObj.m_fC1Value));//変曲点のウィンドウ
            editor.putString("C2Value_key", Float.toString(m_View.m_PWVObj.m_fC2Value));//変曲点の深さ
            editor.putString("C3Value_key", Float.toString(m_View.m_PWVObj.m_fC3Value));//変曲点の高さ
            editor.putString("CPeakDepth_key", Float.toString(m_View.m_fCPeakDepth));// b-a:cーa = 1 : CPeakDepth　の 係数
            editor.putString("ErrorLevel_key2", Float.toString(m_View.m_fErrorLevel));//エラーレベル（RPS）

            editor.putString("slider_time_key", Float.toString(m_View.m_PsychoObj.m_fSlideTime));//avePointの遅れ時間

            editor.putString("", Float.toString(m_View.m_fArrhythmiaLevel));//不整脈の判定レベル

            //AB用設定の性別ごとの定数(係数A、係数B)
            editor.putString("AB_const_A_key", Float.toString(m_View.m_fConst_AB_A[0]));
            editor.putString("AB_const_B_key", Float.toString(m_View.m_fConst_AB_B[0]));
            editor.putString("AB_const_A_female_key", Float.toString(m_View.m_fConst_AB_A[1]));
            editor.putString("AB_const_B_female_key", Float.toString(m_View.m_fConst_AB_B[1]));
            editor.putString("Tonus_const_C_key", Float.toString(m_View.m_fConst_Tonus_C));//トノスの算出Ｃ定数
            editor.putString("Tonus_const_D_key", Float.toString(m_View.m_fConst_Tonus_D));//トノスの算出Ｄ定数
            editor.putString("HR_const_E_key", Float.toString(m_View.m_fConst_HR_E));//心拍出量の算出Ｅ定数
            editor.putString("HR_const_F_key", Float.toString(m_View.m_fConst_HR_F));//心拍出量の算出Ｆ定数
            editor.putString("Tonus_age_const_G_key", Float.toString(m_View.m_fConst_Age_G));//年齢の定数
            editor.putString("AB_age_const_H_key", Float.toString(m_View.m_fConst_Age_H));//年齢の定数
            editor.putString("device_name_aya_key", m_DeviceName);// センサのデバイス名
            editor.putString("sensor_name_key", m_SensorName2);// センサの名前

            //年齢から血管年齢を算出する定数
            editor.putString("VAge_rAI_Male_A_key2", Float.toString(m_View.m_fConstRAI_MaleA));
            editor.putString("VAge_rAI_Male_B_key2", Float.toString(m_View.m_fConstRAI_MaleB));
            editor.putString("VAge_rAI_Female_A_key2", Float.toString(m_View.m_fConstRAI_FemaleA));
            editor.putString("VAge_rAI_Female_B_key2", Float.toString(m_View.m_fConstRAI_FemaleB));
            //年齢から脈波速度を算出する定数
            editor.putString("", Float.toString(m_View.m_fConst_aoPWV_A));
            editor.putString("", Float.toString(m_View.m_fConst_aoPWV_B));
            editor.putString("BreathPeakSearchFlg_key", Integer.toString(m_View.m_nBreathPeakSearchFlg));//ピークサーチするか否か
            editor.commit();
        } catch(Exception e){
            MessageBox(getString( R.string.param_err ));
        }
    }

    /**
     * Stores the gain count and then one value per level, GainAmp0Key up to GainAmp15Key for 16
     * levels. Keys left over from a larger earlier count are not removed, but readPreferences
     * reads only up to the stored count.
     */
    public void WritePreferencesGain() {
        SharedPreferences.Editor editor = m_preferences.edit();
        try {
            editor.putString("NoOfGainKey", Integer.toString(m_View.m_nNoOfGain));
            for(int i=0;i<m_View.m_nNoOfGain;++i){
                String str2=Float.toString(m_View.m_fGainAmp[i]);
                editor.putString(String.format("GainAmp%dKey",i), str2);//各ゲインレベルの値
            }
            editor.commit();
        }catch(Exception e){
            MessageBox(getString( R.string.param_err ));
        }
    }


    //FTP設定の保存
    public void WritePreferences2() {
        // FTP connection settings are stored separately from WritePreferences and report a
        // different error message.
        SharedPreferences.Editor editor = m_preferences.edit();
        try {
            editor.putString("FTPHost_key", m_View.m_FTPHost);//FTPホスト名
            editor.putString("FTPUser_key", m_View.m_FTPUser);//FTPユーザ名
            editor.putString("FTPPassword_key", m_View.m_FTPPassword);//FTPパスワード
            editor.putString("FTPFolder_key", m_View.m_FTPFolder);//FTPフォルダ

            editor.putBoolean("", m_View.m_bFTPErrorFlg);//FTP時のエラー

            editor.commit();
        }catch(Exception e){
            MessageBox(getString( R.string.Cannot_Save_Constant ));
        }
    }
    // 各定数をプリファレンスより読み込む
    public void readPreferences() {
        // Loads every setting into this activity, m_View, m_UsbCom and the PWV and psycho objects,
        // with defaults for missing keys and clamps for several ranges. It runs from onCreateSub
        // and again on every onStart. The license flag is set first because it decides which graph
        // items and which aortic factor are loaded later. An exception stops the remaining reads,
        // leaving later fields at their earlier values.
        try {
            m_View.m_LicenseKey = m_preferences.getString("license_key", "");//ライセンスキー
            if(m_View.m_LicenseKey.equals(""))m_bLicenseFlg=true;
            else m_bLicenseFlg=false;
            m_ClientAppName = m_preferences.getString("client_app_name_key", "");//クライアントアプリ名
            String strdef = m_View.GetSaveDir();
            m_strInitialDir = m_preferences.getString("InitialDir_key3", strdef);//パラメータファイルの初期ディレクトリ
            m_ParamFileDir = m_preferences.getString("ParamFileDir_key3", strdef);//パラメータファイル保存用ディレクトリ
            // Defaults: BLE kind 1, 240 Hz, 12 bits, 5 minutes to disconnect, and 115200 baud with
            // 8 data bits, 1 stop bit, no parity and no flow control.
            m_nComKind2 = StringToInt(m_preferences,"ComKind_key2",1);//通信種類
            m_nBLESamplingRate = StringToInt(m_preferences,"BLESampling_key",240);//BLEサンプリングレート
            m_View.m_PsychoObj.m_nSamplingFreq = m_nBLESamplingRate;//
            m_nBLEDataBit = StringToInt(m_preferences,"BLEDataBit_key",12);//BLEデータビット
            m_nDisConnectTime = StringToInt(m_preferences,"disconnect_time_key3",5);//切断までの時間
            m_UsbCom.baudRate = StringToInt(m_preferences,"BaudRate_key",115200);//通信ボーレート
            m_UsbCom.dataBit = (byte)StringToInt(m_preferences,"DataBit_key",8);//データビット
            m_UsbCom.stopBit = (byte)StringToInt(m_preferences,"StopBit_key",1);//ストップビット
            m_UsbCom.parity = (byte)StringToInt(m_preferences,"Parity_key",0);//パリティ
            m_UsbCom.flowControl = (byte)StringToInt(m_preferences,"FlowControl_key",0);//フローコントロール
            m_View.m_fOffset[0] = StringToFloat(m_preferences,"offset0_key", 2048.0f);// 動的測定でのオフセット
            m_View.m_fOffset[1] = StringToFloat(m_preferences,"offset1_key", 2048.0f);// 動的測定でのオフセット

            m_View.m_bBeepFlg = m_preferences.getBoolean("beep_key", true);//ビープ
            m_View.m_bFlashFlg = m_preferences.getBoolean("flash_key", true);//フラッシュ
            m_View.m_bStopAlertFlg = m_preferences.getBoolean("stop_alert_key", false);//時間になったらアラート
            m_View.m_nCalcGraphAveFlg = StringToInt(m_preferences,"calc_graph_ave_key", 1);//計算結果グラフの平均
            m_View.m_nSelectMethodFlg = StringToInt(m_preferences,"SelectMethod_key2", 0);//静的測定中に自動ピーク選択
            m_View.m_nPulseMethod = StringToInt(m_preferences,"PulseMethod_key", 0);//脈拍算出方法
            m_View.m_nPulseLessMethod = StringToInt(m_preferences,"PulseLessMethod_key", 0);//脈拍算出方法アラーム
            m_View.m_bAutoScaleFlg2 = m_preferences.getBoolean("AutoScale_key", true);//動的測定用スケーリング
            m_View.m_bAutoScaleFlg = m_View.m_bAutoScaleFlg2;//静的測定用スケーリング

            m_View.m_bStopSaveFlg = m_preferences.getBoolean("stop_save_key", true);//時間になったら自動保存
            m_View.m_bRawSaveFlg = m_preferences.getBoolean("raw_save_key", false);//動的測定でwavファイルをつくるフラッグ
            m_View.m_bDataSaveFlg = m_preferences.getBoolean("data_save_key", false);//動的測定でCSVファイル作るフラッグ
            m_View.m_bDspDiff1Flg = m_preferences.getBoolean("DspDiff1_key", true);//１回微分を表示
            m_View.m_bDspDiff2Flg = m_preferences.getBoolean("DspDiff2_key", false);//２回微分を表示
            m_View.m_bDspRawFlg = m_preferences.getBoolean("DspRaw_key", false);//生データを表示
            m_View.m_bDspInteFlg = m_preferences.getBoolean("DspInte_key", false);//積分値を表示
            // At least one waveform is always shown; if all four are off, the first derivative is
            // switched back on.
            if(!m_View.m_bDspDiff1Flg &&  !m_View.m_bDspDiff2Flg &&  !m_View.m_bDspRawFlg && !m_View.m_bDspInteFlg ){
                m_View.m_bDspDiff1Flg=true;//何も表示しないときの補正
            }
            // The bar-hiding flag is forced to true whatever value was stored.
            m_bHideBarFlg=true;//バーの非表示フラグ
            m_View.m_nAverageTime = StringToInt(m_preferences,"average_time_key",10);//脈拍の平均時間
            m_View.m_nRawDataRange1 = StringToInt(m_preferences,"raw_data_range_key",10);//rawデータの範囲（秒）
            m_View.m_nRawDataRange2 = StringToInt(m_preferences,"raw_data_range_key22",180);//rawデータの範囲（秒）
            m_View.m_nRawDataRange3 = StringToInt(m_preferences,"raw_data_range_key3",10);//rawデータの範囲（秒）
            if(m_View.m_nRawDataRange3 ==0)m_View.m_nRawDataRange3 =10;//０のときは１０にする
            m_View.m_nCalcDataRange = StringToInt(m_preferences,"calc_data_range_key",10);//算出データの範囲（秒）
            m_View.m_nTransitionKind = StringToInt(m_preferences,"transition_kind_key",2);//経過表の表示種類
            m_nBtnSize = StringToInt(m_preferences,"btn_font_size_key3",14);//ボタンのフォントサイズ
            m_nTabSize = StringToInt(m_preferences,"tab_font_size_key2",15);//タブのフォントサイズ
            m_nTableSize = StringToInt(m_preferences,"table_font_size_key2",13);//経過表のフォントサイズ
            m_View.m_fMaxMeasDay = StringToFloat(m_preferences,"max_meas_day_key3",0.042f);//最大測定時間（日）
            m_View.m_nNoOfSelectPeak = StringToInt(m_preferences,"NoOfSelectPeakKey",10);//静的測定中の選択ピーク数
            m_View.m_bDspSelectionBarFlg = m_preferences.getBoolean("Selection_bar_key", true);//ピーク選択バーの表示・非表示
            //デジタル表示のフォントサイズ
            m_View.m_nCharSize = StringToInt(m_preferences,"mem_font_size_key2",30);//フォントサイズ選択
            // Font sizes are applied to the view's paints one point smaller than stored, and the
            // bold text at twice the text size, so 30 gives 29 and 60.
            m_View.m_PsychoObj.m_nCharSize=m_View.m_nCharSize;//心理音響グラフのフォントサイズ
            m_View.m_PsychoObj.m_frPaint.setTextSize(m_View.m_nCharSize-1);//心理音響グラフのフォントサイズ
            m_View.m_frPaint.setTextSize(m_View.m_nCharSize-1);//フォントサイズ
            m_View.m_MarkerPaint.setTextSize(m_View.m_nCharSize-1);//マーカーのフォントサイズ
            m_View.m_CursolPaint.setTextSize(m_View.m_nCharSize-1);//カーソルのテキスト

            //テキストの表示サイズ
            m_View.m_nCharSize2 = StringToInt(m_preferences,"text_font_size_key2",30);//表示サイズ選択
            m_View.m_Text.setTextSize(m_View.m_nCharSize2-1);//
            m_View.m_Bold.setTextSize(m_View.m_nCharSize2*2);//
            m_View.m_ErrText.setTextSize(m_View.m_nCharSize2-1);//
            m_View.m_OKText.setTextSize(m_View.m_nCharSize2-1);//
            m_View.m_PsychoObj.m_Text.setTextSize(m_View.m_nCharSize2-1);//心理音響計算結果の表
            m_View.m_PsychoObj.m_nCharSize2=m_View.m_nCharSize2;//心理音響グラフのテキストサイズ

            //デジタル表示をするか否かの設定
            m_View.m_bGraphCheck[0] = m_preferences.getBoolean("pr_check_key", true);//脈拍数の表示フラグ

            m_View.m_bGraphCheck[1] = m_preferences.getBoolean("b_a_check_key", true);//ｂ波のアンプ
            m_View.m_bGraphCheck[2] = m_preferences.getBoolean("c_a_check_key", true);//ｃ波のアンプ
            m_View.m_bGraphCheck[3] = m_preferences.getBoolean("d_a_check_key", true);//ｄ波のアンプ
            m_View.m_bGraphCheck[4] = m_preferences.getBoolean("e_a_check_key", true);//ｅ波のアンプ
            m_View.m_bGraphCheck[5] = m_preferences.getBoolean("d_b_check_key", true);//ｄ/ｂのアンプ
            m_View.m_bGraphCheck[6] = m_preferences.getBoolean("ai_check_key", true);//aIのアンプ
            m_View.m_bGraphCheck[7] = m_preferences.getBoolean("age_check_key", true);//年齢の表示
            m_View.m_bGraphCheck[11] = m_preferences.getBoolean("envelop_check_key", true);//エンベロープの表示
            m_View.m_bGraphCheck[18] = m_preferences.getBoolean("envelop_snr_check_key", true);//エンベロープSNRの表示
            m_View.m_bGraphCheck[12] = m_preferences.getBoolean("delaytime4_check_key", true);//
            m_View.m_bGraphCheck[13] = m_preferences.getBoolean("delaysnr4_check_key", true);//
            m_View.m_bGraphCheck[14] = m_preferences.getBoolean("apwv4_check_key", true);//
            m_View.m_bGraphCheck[15] = m_preferences.getBoolean("LF_check_key", true);//
            m_View.m_bGraphCheck[16] = m_preferences.getBoolean("HF_check_key", true);//
            m_View.m_bGraphCheck[17] = m_preferences.getBoolean("LF_HF_check_key", true);//

            m_View.m_bGraphCheck[22] = m_preferences.getBoolean("sv_check_key", true);//
            m_View.m_bGraphCheck[23] = m_preferences.getBoolean("co_check_key", true);//

            // With the license flag set, graph items 8 to 10 and 24 to 31 come from storage and
            // the aortic factor is clamped to 0.1 to 3, with values of 0 and below becoming 0.1.
            // Otherwise those items are off and the factor is 1.0.
            if(m_bLicenseFlg) {
                m_View.m_bGraphCheck[8] = m_preferences.getBoolean("delaytime3_check_key", true);//
                m_View.m_bGraphCheck[9] = m_preferences.getBoolean("delaysnr3_check_key", true);//
                m_View.m_bGraphCheck[10] = m_preferences.getBoolean("apwv3_check_key", true);//
                m_View.m_fAorticFactor = StringToFloat(m_preferences,"aortic_factor_key", 1.0f);//大動脈係数
                if (m_View.m_fAorticFactor <= 0.0f) m_View.m_fAorticFactor = 0.1f;
                else if (3.0f < m_View.m_fAorticFactor) m_View.m_fAorticFactor = 3.0f;

                m_View.m_bGraphCheck[24] = m_preferences.getBoolean("rAI_check_key", true);//
                m_View.m_bGraphCheck[25] = m_preferences.getBoolean("rAI75_check_key", true);//
                m_View.m_bGraphCheck[26] = m_preferences.getBoolean("PW50_check_key", true);//
                m_View.m_bGraphCheck[27] = m_preferences.getBoolean("BR_check_key", true);//
                m_View.m_bGraphCheck[28] = m_preferences.getBoolean("RawAmpKey", true);//
                m_View.m_bGraphCheck[29] = m_preferences.getBoolean("", true);//
                m_View.m_bGraphCheck[30] = m_preferences.getBoolean("AB_TC_Key", true);//
                m_View.m_bGraphCheck[31] = m_preferences.getBoolean("TONUS_TC_Key", true);//
            }else{
                m_View.m_bGraphCheck[8] = false;//
                m_View.m_bGraphCheck[9] = false;//
                m_View.m_bGraphCheck[10] = false;//
                m_View.m_fAorticFactor = 1.0f;//大動脈係数

                m_View.m_bGraphCheck[24] = false;//
                m_View.m_bGraphCheck[25] = false;//
                m_View.m_bGraphCheck[26] = false;//
                m_View.m_bGraphCheck[27] = false;//
                m_View.m_bGraphCheck[28] = false;//
                m_View.m_bGraphCheck[29] = false;//
                m_View.m_bGraphCheck[30] = false;//
                m_View.m_bGraphCheck[31] = false;//
            }

            // Called after every graph flag is loaded, and it fills m_nTCNoOfItem from the final
            // set.
            m_View.SetGraphCheck();
            m_View.m_nTCNoOfItem=m_View.CountTCItem();

            m_View.m_bFIRCorrectFlg = m_preferences.getBoolean("FIRCorrectKey", false);//FIR補正フラグ
            m_View.m_bCompare3_5Flg = m_preferences.getBoolean("compare3_5_key", true);//
            m_View.m_bFFTSplineCorrectFlg = m_preferences.getBoolean("FFTSplineCorrect_key", true);//FFTのスプライン補正
            m_fHeightConstA = StringToFloat(m_preferences,"HeightConstA_key", 0.2853f);//
            m_fHeightConstB = StringToFloat(m_preferences,"HeightConstB_key", 10.243f);//
            // A negative B constant is made positive, because GetDistance subtracts it.
            if (m_fHeightConstB < 0.0f) m_fHeightConstB = m_fHeightConstB * -1.0f;
            m_fLengthConstA = StringToFloat(m_preferences,"LengthConstA_key", 6.03f);//
            m_fLengthConstB = StringToFloat(m_preferences,"LengthConstB_key", 137.0f);//

            m_View.m_nPowerFreq = StringToInt(m_preferences,"PowerFreq_key", 60);//商用周波数
            m_View.m_nMemSwitch = StringToInt(m_preferences,"MemSwitch_key",1);//X軸のメモリの間隔
            m_View.m_nWindowFunc = StringToInt(m_preferences,"WindowFunc_key",0);//FIRフィルタの窓関数
            m_View.m_bPhaseInvFlg = m_preferences.getBoolean("phase_check_key", false);//位相を反転させるフラグ
            m_View.m_nMethod = StringToInt(m_preferences,"SmoothingMethod_key",2);//スムージングの方法
            m_View.m_bSNRCheckFlg = m_preferences.getBoolean("", true);//SNRチェック
            m_View.m_bSmoothingFlg1 = m_preferences.getBoolean("smoothing_key1", true);//スムージングの使用
            m_View.m_bSmoothingFlg2 = m_preferences.getBoolean("smoothing_key2", true);//スムージングの使用
            m_View.m_bSmoothingFlg3 = m_preferences.getBoolean("smoothing_key3", true);//スムージングの使用
            m_View.m_bSmoothingFlg4 = m_preferences.getBoolean("smoothing_key4", true);//スムージングの使用

            m_View.m_nSmoothingPoint = StringToInt(m_preferences,"smoothing_point_key",25);//スムージングのポイント数
            // Point counts are clamped to 7 to 25 for method 2 and to 5 to 25 for the other
            // method; 3 becomes 7 or 5.
            if (m_View.m_nMethod == 2) {//savitzky_golay
                if (m_View.m_nSmoothingPoint < 7)m_View.m_nSmoothingPoint = 7;
                else if (25 < m_View.m_nSmoothingPoint)m_View.m_nSmoothingPoint = 25;
            } else {//移動平均
                if (m_View.m_nSmoothingPoint < 5)m_View.m_nSmoothingPoint = 5;
                else if (25 < m_View.m_nSmoothingPoint)m_View.m_nSmoothingPoint = 25;
            }
            m_View.m_nDiffMethod= StringToInt(m_preferences,"DiffMethod_key",0);//微分解析の方法
            m_View.m_nPulseKind = StringToInt(m_preferences,"PulseKind_key",0);//脈拍種類
            m_View.m_nAutoStopTime = StringToInt(m_preferences,"auto_stop_time_key",300);//自動停止時間
            m_View.m_nPsychoAutoStopTime = StringToInt(m_preferences,"psycho_auto_stop_time_key",300);//自動停止時間

            m_View.m_nAutoSaveTime = StringToInt(m_preferences,"auto_save_time_key",60);//自動保存の時間

            m_View.m_fLowCutFreq = StringToFloat(m_preferences,"",0.1f);//ローカットフィルタの周波数
            // The low-cut frequency is kept between 0 and 10000.
            if (m_View.m_fLowCutFreq < 0.0f)m_View.m_fLowCutFreq = 0.0f;
            else if (10000.0f < m_View.m_fLowCutFreq)m_View.m_fLowCutFreq = 10000.0f;

            m_bBLELogFlg = m_preferences.getBoolean("ble_log_key", true);//ＢＬＥのログ保存
            m_bAutoMeasFlg = m_preferences.getBoolean("AutoMeasFlg_key", false);//サービスでの自動測定
            m_View.m_nDspWave = StringToInt(m_preferences,"DspWave_key",1);//表示波形
            m_View.m_nOldDspWave = m_View.m_nDspWave;//表示波形
            m_View.m_nPsychoWave = StringToInt(m_preferences,"PsychoWave_key",1);//表示波形
            m_View.m_nOldPsychoWave = m_View.m_nPsychoWave;//２ｃｈの表示状態
            m_View.m_nWaveKind = StringToInt(m_preferences,"PWVWave_key",0);//表示波形
            m_View.m_nPWVCh = StringToInt(m_preferences,"", 0);//PWV測定チャンネル（１ｃｈか２ｃｈか）

            m_View.m_bAutoGainFlg = m_preferences.getBoolean("AutoGain_key", false);//オートゲイン
            m_View.m_bNotchFlg = m_preferences.getBoolean("NotchFlg_key4", false);//ノッチフィルタ使うかどうか

            // Defaults per index: upper levels 100 for 0, 25 for 7 and 1 otherwise; lower levels
            // 50 for 0, 8 for 7, -1.7 for 5, -1.3 for 1 and -1 otherwise.
            for(int i=0;i<8;++i){
                String strKey = String.format("calc_upper_level%d_key",i);
                if(i==0)m_View.m_fCalcUpperLevel[i] = StringToFloat(m_preferences,strKey,100.0f);
                else if(i==7)m_View.m_fCalcUpperLevel[i] = StringToFloat(m_preferences,strKey,25.0f);
                else  m_View.m_fCalcUpperLevel[i] = StringToFloat(m_preferences,strKey,1.0f);

                strKey = String.format("calc_lower_level%d_key",i);
                if(i==0)m_View.m_fCalcLowerLevel[i] = StringToFloat(m_preferences,strKey,50.0f);
                else if(i==7)m_View.m_fCalcLowerLevel[i] = StringToFloat(m_preferences,strKey,8.0f);
                else if(i==5)m_View.m_fCalcLowerLevel[i] = StringToFloat(m_preferences,strKey,-1.7f);
                else if(i==1)m_View.m_fCalcLowerLevel[i] = StringToFloat(m_preferences,strKey,-1.3f);
                else  m_View.m_fCalcLowerLevel[i] = StringToFloat(m_preferences,strKey,-1.0f);
            }
            m_View.m_nPulseLessTime = StringToInt(m_preferences,"pulse_less_time_key", 10);//脈拍なしアラーム
            m_DeviceName= m_preferences.getString("device_name_aya_key", "");// センサのデバイス名
            m_SensorName2 = m_preferences.getString("sensor_name_key", "AYAP05-S");// センサの名前

            m_View.m_nProtectNo = StringToInt(m_preferences,"protect_key", 0);//プロテクト番号
            m_View.m_fConstA= StringToFloat(m_preferences, "constA_key", 1.515f);//トノスの算出Ａ定数
            m_View.m_fConstB= StringToFloat(m_preferences, "constB_key", 0.023f);//トノスの算出Ｂ定数
            if (m_View.m_fConstB== 0.0f)m_View.m_fConstB= 1.0f;//異常値入力時の補正
            m_View.m_fConstC= StringToFloat(m_preferences, "constC_key", 0.25f);//トノスの算出Ｃ定数
            m_bDebugMode = false;
            m_View.m_bFTPUploadFlg = m_preferences.getBoolean("FTPupload_key", false);//FTPアップロードの有無
            m_View.m_bFTPRawNotUploadFlg = m_preferences.getBoolean("FTPRawNotUpload_key", false);//Rawデータをアップロードしない
            m_View.m_FTPHost = m_preferences.getString("FTPHost_key", "");//FTPホスト名
            m_View.m_FTPUser = m_preferences.getString("FTPUser_key", "");//FTPユーザ名
            m_View.m_FTPPassword = m_preferences.getString("FTPPassword_key", "");//FTPパスワード
            m_View.m_FTPFolder = m_preferences.getString("FTPFolder_key", "/Smart Pulse Analyzer");//FTPフォルダ
            m_View.m_bFTPErrorFlg = m_preferences.getBoolean("", true);//FTPエラー時のフラグ
            m_View.m_nGainLevel[0] =StringToInt(m_preferences,"GainLevel_key",1);//ゲインのレベル
            m_View.m_nGainLevel[1] =StringToInt(m_preferences,"GainLevel2_key",1);//ゲインのレベル２ｃｈ目
            m_View.m_fSNRCheckLevel =StringToFloat(m_preferences,"snr_check_valu_key",20.0f);//ＳＮＲチェックレベル
            m_View.m_nSNRCheckTimes =StringToInt(m_preferences,"",5);//ＳＮＲチェック回数
            m_View.m_nLeftEndFlg =StringToInt(m_preferences,"LeftEndFlg_key",0);//立位時A波を左端から探すか否か
            m_View.m_fXValue= StringToFloat(m_preferences, "XValue_key", 0.0f);//Ａ波と右端との距離（τ＝０のとき）
            m_View.m_PWVObj.m_fC1Value= StringToFloat(m_preferences, "C1Value_key", 2.0f);//変曲点のウィンドウ
            m_View.m_PWVObj.m_fC2Value= StringToFloat(m_preferences, "C2Value_key", 0.0f);//変曲点の深さ
            m_View.m_PWVObj.m_fC3Value= StringToFloat(m_preferences, "C3Value_key", 60.0f);//変曲点の高さ
            m_View.m_fCPeakDepth= StringToFloat(m_preferences, "CPeakDepth_key", 4.0f);// b-a:cーa = 1 : CPeakDepth　の 係数
            m_View.m_fErrorLevel= StringToFloat(m_preferences, "ErrorLevel_key2", 5.0f);// エラーレベル(RPS)
            m_View.m_PWVObj.m_fCPeakDepth= m_View.m_fCPeakDepth;
            m_View.m_PWVObj.m_nLeftEndFlg = m_View.m_nLeftEndFlg;//左端から探すか否か
            m_View.m_PWVObj.m_fErrorLevel = m_View.m_fErrorLevel;//エラーレベル
            // Converts the X value from milliseconds to samples at the current view rate, so 10 ms
            // at 240 Hz is 2.4 samples. ChangeSamplingFreq recomputes it when the rate changes.
            m_View.m_PWVObj.m_fXValue =m_View.m_fXValue*m_View.m_nSamplingRate/1000.0f;//τ＝０のＸ座標を求める

            m_View.m_PsychoObj.m_nWindowTime =StringToInt(m_preferences,"window_time_key",10);//窓関数の大きさ(10msec単位)
            m_View.m_PsychoObj.m_fSlideTime =StringToFloat(m_preferences,"slider_time_key",1.0f);//avePointの遅れ時間
            m_View.m_PsychoObj.m_nAvePoint =StringToInt(m_preferences,"psycho_ave_point_key",10);//表示を平均化する数
            m_View.m_PsychoObj.m_nLLEMode =StringToInt(m_preferences,"LLEMode_key",0);//LLEのモード
            m_View.m_PsychoObj.m_nLLEGraphXRange =StringToInt(m_preferences,"LLEGraphXRange_key",0);//心理音響のＬＬＥグラフにおけるＸのRange

            //心理音響用のサイズ   ０：Lspectrogram,１:Ruler,２：Ylabel,３：LabelTheta,４：Label
            m_View.m_PsychoObj.m_fSize[0] =StringToFloat(m_preferences,"psycho_size0_key",1000);//スペクトログラムの横幅
            m_View.m_PsychoObj.m_fSize[1] =StringToFloat(m_preferences,"psycho_size1_key",180);//目盛り
            m_View.m_PsychoObj.m_fSize[2] =StringToFloat(m_preferences,"psycho_size2_key",35);//Y軸の横幅
            m_View.m_PsychoObj.m_fSize[3] =StringToFloat(m_preferences,"psycho_size3_key",55);//
            m_View.m_PsychoObj.m_fSize[4] =StringToFloat(m_preferences,"psycho_size4_key",200);//ラベルの横幅

            m_View.m_bPhaseInvFlg2 = m_preferences.getBoolean("phase2_check_key", false);//２ｃｈ目の位相を反転させるフラグ
            m_nNode1 =StringToInt(m_preferences,"Node1_key", 0);//AH2のノード１
            m_nNode2 =StringToInt(m_preferences,"Node2_key", 0);//AH2のノード２
            m_View.m_bEnvelopFlg = m_preferences.getBoolean("Shindan_flg_key2", false);//心尖部フラグ
            m_View.m_fEnvFilterFreq =StringToFloat(m_preferences, "Shindan_Freq_key", 3.0f);//心尖部のフィルター周波数

            m_View.m_bDataCutFlg = m_preferences.getBoolean("", true);//振幅カットを使用するか否か
            m_View.m_fDataCutLevel= StringToFloat(m_preferences, "data_cut_level_key", 10.0f);//カットレベル
            m_View.m_bAbsoluteTimeFlg = m_preferences.getBoolean("absolute_time_flg_key", true);//自動保存で絶対値を時間軸にするか否か

            m_View.m_bLumberFlg = m_preferences.getBoolean("lumber_flg_key", false);//腰部フラグ
            m_View.m_fLumberLevel =StringToFloat(m_preferences, "lumber_level_key", 4000.0f);           //腰部の閾値

            //血管年齢の算出で用いる回帰式の定数
            m_View.m_fConstRAI_MaleA =StringToFloat(m_preferences, "VAge_rAI_Male_A_key2", 1.5765f);//
            m_View.m_fConstRAI_MaleB =StringToFloat(m_preferences, "VAge_rAI_Male_B_key2", -63.0620f);//
            m_View.m_fConstRAI_FemaleA =StringToFloat(m_preferences, "VAge_rAI_Female_A_key2", 1.6584f);//
            m_View.m_fConstRAI_FemaleB =StringToFloat(m_preferences, "VAge_rAI_Female_B_key2", -82.9190f);//

            m_View.m_fConst_aoPWV_A= StringToFloat(m_preferences, "", 21.73912f);//脈波速度の算出Ａ定数
            m_View.m_fConst_aoPWV_B= StringToFloat(m_preferences, "", -80.6522f);//脈波速度の算出Ｂ定数

            m_View.m_fArrhythmiaLevel = StringToFloat(m_preferences,"", 15.0f);           //不整脈の判定レベル

            //AB・トノス等の定数
            m_View.m_fConst_AB_A[0]= StringToFloat(m_preferences, "AB_const_A_key", 2.7484f);
            m_View.m_fConst_AB_B[0]= StringToFloat(m_preferences, "AB_const_B_key", 1.6124f);
            m_View.m_fConst_AB_A[1]= StringToFloat(m_preferences, "AB_const_A_female_key", 2.8f);
            m_View.m_fConst_AB_B[1]= StringToFloat(m_preferences, "AB_const_B_female_key", -0.4f);
            m_View.m_fConst_Tonus_C= StringToFloat(m_preferences, "Tonus_const_C_key", 2.5006f);
            m_View.m_fConst_Tonus_D= StringToFloat(m_preferences, "Tonus_const_D_key", 1.1398f);
            m_View.m_fConst_HR_E= StringToFloat(m_preferences, "HR_const_E_key", 2.7093f);
            m_View.m_fConst_HR_F= StringToFloat(m_preferences, "HR_const_F_key", 17.2060f);
            m_View.m_fConst_Age_G= StringToFloat(m_preferences, "Tonus_age_const_G_key", -0.1012f);
            m_View.m_fConst_Age_H= StringToFloat(m_preferences, "AB_age_const_H_key", 0.06f);

            m_View.m_nSpecScaleRange= StringToInt(m_preferences, "SpecScaleRange_key", 1);//PWVのスケール値

            // Uses m_nComKind, which is still 0 during the first read from onCreateSub, so this
            // channel rule takes effect on the later reads from onStart.
            if(1<m_nComKind && m_nComKind<4){
                if(m_View.m_bEnvelopFlg){
                    //RPSでの心尖部測定では１ｃｈ目選択が必須
                    m_View.m_nPWVCh = 1;
                }
            }

            m_View.m_nBreathPeakSearchFlg =StringToInt(m_preferences,"BreathPeakSearchFlg_key",0);//ピークサーチするか否か
            // Gain values default to the 16 entries below. A stored count above 16 runs past this
            // table and throws into the catch at the end.
            m_View.m_nNoOfGain = StringToInt(m_preferences,"NoOfGainKey", 16);//
            float []fGainAmp={10.1f,25.7f,38.1f,53.7f,71.9f,87.4f,99.5f,99.9f,115.0f,115.4f,127.5f,143.0f,161.2f,176.8f,189.2f,204.8f};
            for(int i=0;i<m_View.m_nNoOfGain;++i){
                String strKey = String.format("GainAmp%dKey",i);
                m_View.m_fGainAmp[i]=StringToFloat(m_preferences,strKey, fGainAmp[i]);
            }

        } catch(Exception e){
            MessageBox(getString( R.string.param_err ));
        }
    }

    /**
     * Must follow any change of m_View.m_nSamplingRate. It recomputes the X value in samples and
     * reinitialises both channels' integrators and envelope filters for the new rate.
     */
    void ChangeSamplingFreq(){//サンプリング周波数の変更

        m_View.m_PWVObj.m_fXValue = m_View.m_fXValue * m_View.m_nSamplingRate / 1000.0f;
        for(int i=0;i<2;++i){
            m_View.m_IntegralObj[i].InitIntegral(m_View.m_nSamplingRate, m_View.m_fLowCutFreq);
            //心尖部用フィルター
            m_View.m_EnvFilter[i].SetParamSub(0, m_View.m_fEnvFilterFreq,  m_View.m_nSamplingRate, 0.1f, 30);
        }
    }
    // 読めないときはデフォルト値を設定しておく
    float StringToFloat(SharedPreferences pref,String strMem,float fDefault){
        // Settings are stored as strings. A missing key parses the default's text; unparsable
        // text, or a key stored with another type, makes getString or parseFloat throw. In that
        // case the default is returned and written back, repairing the entry, so "abc" is replaced
        // by the default for the next read.
        float fRet=fDefault;
        try {
            fRet = Float.parseFloat(pref.getString(strMem, Float.toString(fDefault)));
        }catch(Exception e){
            SharedPreferences.Editor editor = pref.edit();
            try {
                editor.putString(strMem,Float.toString(fDefault));
                editor.commit();
            }catch(Exception e2){
                MessageBox(getString( R.string.param_err ), this);
            }
        }
        return fRet;
    }
    /**
     * Integer version of StringToFloat: a value such as "12.5" fails parseInt, so the default is
     * returned and written back.
     */
    int StringToInt(SharedPreferences pref,String strMem,int nDefault){
        int nRet=nDefault;
        try {
            nRet = Integer.parseInt(pref.getString(strMem, Integer.toString(nDefault)));
        }catch(Exception e){
            SharedPreferences.Editor editor = pref.edit();
            try {
                editor.putString(strMem,Integer.toString(nDefault));
                editor.commit();
            }catch(Exception e2){
                MessageBox(getString( R.string.param_err ), this);
            }
        }
        return nRet;
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onStart() {
        // Rereads every setting, because the parameter tab may have changed them while another
        // activity was in front, then reapplies peak positions and any link change before calling
        // super.onStart.
        readPreferences();//通信種類が変更されているかもしれないので再度読み込む

        //ピーク位置の取得
        m_View.GetPeakPos();
        //コネクトの種類に変更があるか
        ChangeComKind();
        super.onStart();
    }

    public void ChangeComKind(){
        try {

            // Acts only when the stored kind differs from the kind last applied. Certification
            // restarts at 0 unless the device ID equals the protect number. The new link is
            // opened: on a change to BLE a running measurement reconnects and otherwise the link
            // is asked to disconnect, while a change from BLE kind 1 to UART ends the BLE
            // measurement and asks for disconnect. m_bMeasStartFlg then makes the timer run the
            // start sequence on the new link.
            if (m_nComKind2 != m_nOldComKind) {
                if (m_View.m_nDevID == m_View.m_nProtectNo) m_nCertifyFlg=2;
                else                                   m_nCertifyFlg=0;
                if (m_nComKind2 == 1 || m_nComKind2 == 4 || m_nComKind2 == 5) {
                    //BLEサービス開始
                    m_UsbCom.onUsbStop();
                    m_BLEObj.OnCreate();
                    //　UART => BLEに変わったときの処理
                    if (m_bStartFlg1 || m_bStartFlg5 || m_bStartFlgP) {
                        m_bReConnectFlg = true;
                    } else {
                        m_bDisConnectFlg = true;
                    }
                } else {// BLE => UART変更時
                    m_UsbCom.InitObj(this);
                    m_UsbCom.onUsbResume();

                    if (m_nOldComKind == 1) {
                        m_BLEObj.EndBLEMeas();
                        m_bDisConnectFlg = true;
                    }
                }
                m_nOldComKind = m_nComKind2;
                // a running measurement goes on with the new link, so it is calculated as that kind
                if (m_bStartFlg1 || m_bStartFlg5 || m_bStartFlgP) m_nComKind = m_nComKind2;
                m_bMeasStartFlg = true;
            }
        }catch(Exception e){
            MessageBox("ChangeComKind Error",this);
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        // Stops the active link, writes all settings, users, gain table and FIR settings, and
        // saves pending data synchronously on the main thread with no progress dialog. The process
        // is then killed, which also ends the timer and the endless calculation thread.
        super.onDestroy();

        //切断処理
        if(m_nComKind2==1 || m_nComKind2==4 || m_nComKind2==5){
            m_BLEObj.EndBLEMeas();
            m_BLEObj.Destroy();
        }else{
            SendMeasEndUART();
        }

        WritePreferences(false);//パラメータ保存
        WriteRegistPreferences();
        WritePreferencesGain();
        m_View.WriteFIRPreferences();
        if(m_View.m_bShouldSaveFlg){
            m_View.SaveData(true,true,null);//閉じるときに一旦保存
        }

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    //他の画面からの結果の処理
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 passes the result to m_BLEObj.SelectDevice. When no data came back, the
        // measurement for the current tab number (1, 5 or 8) is stopped, the view goes to mode 0
        // and the link status is marked disconnected. Code 2 finishes the activity if Bluetooth
        // was not turned on. Other codes, such as 20 from the location check, are ignored.
        switch (requestCode) {
            case 1:     // デバイス選択の結果
                m_BLEObj.SelectDevice(resultCode,data);
                if(data==null){//キャンセルボタンを押したとき
                    if(m_View.m_nTabIndex==1){//脈波測定キャンセル
                        GlobalVariable.m_t2.StopMeas();
                    }else if(m_View.m_nTabIndex==5){//連続測定キャンセル
                        GlobalVariable.m_t6.StopMeasTab6();
                    }else if(m_View.m_nTabIndex==8){//心理音響測定キャンセル
                        GlobalVariable.m_tp.StopMeas();
                    }
                    m_View.m_nMeasMode=0;
                    m_bMeasStartFlg=false;
                    m_nDisConnectStatus=2;
                    Toast.makeText(this, "Did not connect to the BLE device.", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2: {//Bluetoothの有効化
                if (resultCode == RESULT_OK) {
                    Toast.makeText(this, "Bluetooth has turned on ", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Problem in BT Turning ON ", Toast.LENGTH_SHORT).show();
                    this.finish();
                }
            } break;
        }
    }

    //画面がタッチされたときの処理
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handles touches only for tab numbers 1, 2, 3 and 5, and only once that tab's drawing
        // view exists. The view's screen position is subtracted from the raw coordinates, so a
        // touch at x 500 on a view placed at x 100 becomes 400.
        int pId = event.getPointerId(event.getActionIndex());
        int action = event.getActionMasked();
        if (m_View.m_nTabIndex == 1) {
            if(GlobalVariable.m_t2.m_surfaceView==null)return super.onTouchEvent(event);
            GlobalVariable.m_t2.m_surfaceView.getLocationOnScreen(m_View.m_GlobalPos);
        }else if (m_View.m_nTabIndex == 2) {
            if(GlobalVariable.m_t3.m_DrawView==null)return super.onTouchEvent(event);
            GlobalVariable.m_t3.m_DrawView.getLocationOnScreen(m_View.m_GlobalPos);
        }else if (m_View.m_nTabIndex == 3) {
            if(GlobalVariable.m_t4.m_DrawView==null)return super.onTouchEvent(event);
            GlobalVariable.m_t4.m_DrawView.getLocationOnScreen(m_View.m_GlobalPos);
        }else if (m_View.m_nTabIndex == 5) {
            if(GlobalVariable.m_t6.m_surfaceView==null)return super.onTouchEvent(event);
            GlobalVariable.m_t6.m_surfaceView.getLocationOnScreen(m_View.m_GlobalPos);
        }else{
            return super.onTouchEvent(event);
        }
        m_View.m_bReverseFlg = false;
        // While an alarm is on, a touch only silences it and clears the alarm text; no gesture
        // starts from that touch.
        if (m_View.m_bOverFlg || m_View.m_bPulseLessAlarmFlg2) {//アラームが鳴っていたら、アラームを止める
            m_View.m_bPulseLessAlarmFlg2 = false;//脈拍なしアラームの停止
            m_View.m_bOverFlg = false;//データオーバーの停止
            m_View.m_bAlertOffFlg = true;//アラートのオフ
            m_View.m_AlarmString = "";//アラーム文字列のクリア
        } else {

            switch (action) {
                case MotionEvent.ACTION_DOWN:

                    m_bTouchFlg = true;
                    m_View.m_zsx1 = m_View.m_zsx2 = event.getX() - m_View.m_GlobalPos[0];//画面上のタッチ点をビュー座標に変換
                    m_View.m_zsy1 = m_View.m_zsy2 = event.getY() - m_View.m_GlobalPos[1];
                    m_View.onActionDown();

                    break;

                case MotionEvent.ACTION_MOVE://スクロールにおける処理

                    // A one-finger drag scrolls. After a second finger has gone down m_bTouchFlg
                    // is false, so moves are treated as a pinch while m_bZoomFlg is set.
                    if (m_bTouchFlg) {
                        m_View.m_zex1 = m_View.m_zex2 = event.getX() - m_View.m_GlobalPos[0];
                        m_View.m_zey1 = m_View.m_zey2 = event.getY() - m_View.m_GlobalPos[1];
                        m_View.onActionMove();
                    }else if(m_View.m_bZoomFlg) {
                        m_View.m_zex1 = event.getX(0) - m_View.m_GlobalPos[0];
                        m_View.m_zex2 = event.getX(1) - m_View.m_GlobalPos[0];
                        m_View.m_zey1 = event.getY(0) - m_View.m_GlobalPos[1];
                        m_View.m_zey2 = event.getY(1) - m_View.m_GlobalPos[1];
                        m_View.onMultiMove();
                    }

                    break;

                case MotionEvent.ACTION_UP:
                    // UP and CANCEL both end a one-finger drag through TouchShift with the last
                    // position.
                    if (m_bTouchFlg) {
                        m_View.m_zex1 = m_View.m_zex2 = event.getX() - m_View.m_GlobalPos[0];
                        m_View.m_zey1 = m_View.m_zey2 = event.getY() - m_View.m_GlobalPos[1];
                        m_View.TouchShift();
                        m_bTouchFlg = false;
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    if (m_bTouchFlg) {
                        m_View.m_zex1 = m_View.m_zex2 = event.getX() - m_View.m_GlobalPos[0];
                        m_View.m_zey1 = m_View.m_zey2 = event.getY() - m_View.m_GlobalPos[1];
                        m_View.TouchShift();
                        m_bTouchFlg = false;
                    }
                    break;

                // After getActionMasked this constant matches any extra pointer going down. The
                // first two pointers become the pinch start points, and the one-finger drag is
                // cancelled.
                case MotionEvent.ACTION_POINTER_1_DOWN  :

                    m_View.m_zsx1 = event.getX(0) - m_View.m_GlobalPos[0];
                    m_View.m_zsx2 = event.getX(1) - m_View.m_GlobalPos[0];

                    m_View.m_zsy1 = event.getY(0) - m_View.m_GlobalPos[1];
                    m_View.m_zsy2 = event.getY(1) - m_View.m_GlobalPos[1];
                    m_bTouchFlg = false;
                    m_View.onMultiDown();

                    break;
                // Lifting an extra pointer passes the last two positions to TouchAction(true) and
                // keeps the single-finger drag off.
                case MotionEvent.ACTION_POINTER_1_UP  :

                    m_bTouchFlg = false;
                    m_View.m_zex1 = event.getX(0) - m_View.m_GlobalPos[0];
                    m_View.m_zex2 = event.getX(1) - m_View.m_GlobalPos[0];
                    m_View.m_zey1 = event.getY(0) - m_View.m_GlobalPos[1];
                    m_View.m_zey2 = event.getY(1) - m_View.m_GlobalPos[1];
                    m_View.TouchAction(true);
                    m_bTouchFlg = false;

                    break;

            }
        }
        return super.onTouchEvent(event);
    }

    //キーが入力されたときの処理
    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        //戻るボタンが押された場合
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            // Only the press of BACK is intercepted. Returning false without calling super keeps
            // the default back handling from running. Choosing End writes the parameter file and
            // finishes, and onDestroy then saves settings and kills the process.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK://戻るで確認ウィンドウ
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle(getString(R.string.app_name));
                    dialog.setMessage(getString( R.string.is_end ));
                    dialog.setPositiveButton(getString( R.string.end ), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //パラメータファイル保存
                            m_View.WriteParamFile();
                            finish();
                        }
                    });
                    dialog.setNegativeButton(getString( R.string.cancel ), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //何もしない
                        }
                    });
                    dialog.setCancelable(true);
                    dialog.create().show();
                    return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    /******************* 登録済みユーザ ***************************/
    int m_nNoOfMaxRegist;//登録可能数
    /**
     * Comment-dialog callback: on confirmation the entered comment is copied to the view and
     * stored as a marker; cancel changes nothing.
     */
    public class ResultListener implements InputComment.DialogListener {
        @Override
        public void onRegistSelected() {
            m_View.m_Comment = m_dialog.m_Comment;//入力されたコメント
            m_View.AddMarker();//コメントをマーカー配列に格納
        }
        @Override
        public void onCancel() {
        }
    };

    /**
     * A new dialog with an empty comment is created for each call.
     */
    public void showInputComment() {
        m_dialog = new InputComment(this, new ResultListener());
        m_dialog.m_Comment="";
        m_dialog.show();
    }

    /*************** Shared Preference (個人情報） ********************/
    //レジストのプリファレンスを書き込み

    public void WriteRegistPreferences(){
        // Writes the user count, a clamped user index and every record to the private preferences,
        // with the index in each key, for example RegistID2_key for user 2. Each record's age and
        // birth year are reconciled first. With no users the stored index becomes -1.
        try {
            SharedPreferences.Editor editor = m_pref_private.edit();
            editor.putInt("NoOfRegist",m_nNoOfRegist);
            if(m_nUserIndex<0)m_nUserIndex=0;
            if(m_nNoOfRegist<= m_nUserIndex)m_nUserIndex=m_nNoOfRegist-1;//エントリ数を超えている場合
            editor.putInt("UserIndex",m_nUserIndex);
            for (int i = 0; i < m_nNoOfRegist; ++i) {
                CheckAgeData(i);
                String strkey = String.format("RegistID%d_key", i);
                editor.putString(strkey, m_Data[i].RegistID);								//ID
                strkey = String.format("RegistName%d_key", i);
                editor.putString(strkey, m_Data[i].RegistName);							//氏名
                strkey = String.format("nYear%d_key", i);
                editor.putString(strkey, Integer.toString(m_Data[i].nYear));		    //年
                strkey = String.format("nMonth%d_key", i);
                editor.putString(strkey, Integer.toString(m_Data[i].nMonth));		//月
                strkey = String.format("nDay%d_key", i);
                editor.putString(strkey, Integer.toString(m_Data[i].nDay));                //日
                strkey = String.format("nTabacco%d_key", i);
                editor.putString(strkey, Integer.toString(m_Data[i].nTabacco));            //タバコ
                strkey = String.format("", i);
                editor.putString(strkey, Integer.toString(m_Data[i].nSex));                //性別
                strkey = String.format("fHeight%d_key", i);
                editor.putString(strkey, Float.toString(m_Data[i].fHeight));               //身長
                strkey = String.format("fWeight%d_key", i);
                editor.putString(strkey, Float.toString(m_Data[i].fWeight));               //体重
                strkey = String.format("fBPos%d_key", i);
                editor.putString(strkey, Float.toString(m_Data[i].fBPos));
                strkey = String.format("fCPos%d_key", i);
                editor.putString(strkey, Float.toString(m_Data[i].fCPos));
                strkey = String.format("fDPos%d_key", i);
                editor.putString(strkey, Float.toString(m_Data[i].fDPos));
                strkey = String.format("fEPos%d_key", i);
                editor.putString(strkey, Float.toString(m_Data[i].fEPos));
                strkey = String.format("fFPos%d_key", i);
                editor.putString(strkey, Float.toString(m_Data[i].fFPos));
                strkey = String.format("Password%d_key", i);
                editor.putString(strkey, m_Data[i].Password);                         //ユーザー登録の暗証パスワード
                strkey = String.format("NoOfTabaco%d_key", i);
                editor.putString(strkey, Integer.toString(m_Data[i].nNoOfTabaco));            //本数　１日の本数
                strkey = String.format("YearOfTabaco%d_key", i);
                editor.putString(strkey, Integer.toString(m_Data[i].nYearOfTabaco));            //年数　何年タバコ吸っているか
                strkey = String.format("Sake%d_key", i);
                editor.putString(strkey, Integer.toString(m_Data[i].nSake));            //酒
                strkey = String.format("Sports%d_key", i);
                editor.putString(strkey, Integer.toString(m_Data[i].nSports));            //運動
                strkey = String.format("PaceMaker%d_key", i);
                editor.putString(strkey, Integer.toString(m_Data[i].nPaceMaker));            //ペースメーカー
                strkey = String.format("Caution%d_key", i);
                editor.putString(strkey, m_Data[i].Caution);                                       //注意点
                strkey = String.format("age%d_key", i);
                editor.putString(strkey, Integer.toString(m_Data[i].nAge));               //年齢
                strkey = String.format("distance_navel%d_key", i);
                editor.putString(strkey, Float.toString(m_Data[i].fDistance));               //へそまでの距離
                strkey = String.format("vascular_length%d_key", i);
                editor.putString(strkey, Float.toString(m_Data[i].fLength));               //血管長
                strkey = String.format("antihypertensive%d_key", i);
                editor.putString(strkey, Integer.toString(m_Data[i].nAntihypertensive));		//降圧剤

            }
            editor.commit();
        }catch(Exception e){
            MessageBox(getString( R.string.param_err ));
        }
    }
    public void readRegistPreferences(){
        try {
            // Reads the user count and index, then allocates the count plus 100 pre-built records,
            // so up to 100 users can be added this session without reallocation; 3 stored users
            // give 103 slots. Only the stored users are filled, and each then gets its age or
            // birth year reconciled.
            m_nNoOfRegist = m_pref_private.getInt("NoOfRegist", 0);
            m_nUserIndex = m_pref_private.getInt("UserIndex", 0);
            if(m_nUserIndex<0)m_nUserIndex=0;
            if(m_nNoOfRegist<= m_nUserIndex)m_nUserIndex=m_nNoOfRegist-1;//登録者数を超えている場合
            m_nNoOfMaxRegist = m_nNoOfRegist + 100;

            m_Data = new RegistData[m_nNoOfMaxRegist];
            for (int i = 0; i < m_nNoOfMaxRegist; ++i) {
                m_Data[i] = new RegistData();
            }
            for (int i = 0; i < m_nNoOfRegist; ++i) {
                String strkey = String.format("RegistID%d_key", i);
                m_Data[i].RegistID = m_pref_private.getString(strkey, "");                //ID
                strkey = String.format("RegistName%d_key", i);
                m_Data[i].RegistName = m_pref_private.getString(strkey, "");            //氏名
                strkey = String.format("nYear%d_key", i);
                m_Data[i].nYear = StringToInt(m_pref_private,strkey, 0);                //年
                strkey = String.format("nMonth%d_key", i);
                m_Data[i].nMonth = StringToInt(m_pref_private,strkey, 0);                //月
                strkey = String.format("nDay%d_key", i);
                m_Data[i].nDay = StringToInt(m_pref_private,strkey, 0);                //日
                strkey = String.format("nTabacco%d_key", i);
                m_Data[i].nTabacco = StringToInt(m_pref_private,strkey, 0);            //タバコ
                strkey = String.format("", i);
                m_Data[i].nSex = StringToInt(m_pref_private,strkey, 0);                //性別
                strkey = String.format("fHeight%d_key", i);
                m_Data[i].fHeight = StringToFloat(m_pref_private,strkey, 0);                //身長
                strkey = String.format("fWeight%d_key", i);
                m_Data[i].fWeight = StringToFloat(m_pref_private,strkey, 60.0f);                //体重
                strkey = String.format("fBPos%d_key", i);
                // Defaults for the five position fractions are 0.21, 0.3, 0.45, 0.6 and 0.75 for
                // the B to F entries.
                m_Data[i].fBPos = StringToFloat(m_pref_private,strkey, 0.21f);
                strkey = String.format("fCPos%d_key", i);
                m_Data[i].fCPos = StringToFloat(m_pref_private,strkey, 0.3f);
                strkey = String.format("fDPos%d_key", i);
                m_Data[i].fDPos = StringToFloat(m_pref_private,strkey, 0.45f);
                strkey = String.format("fEPos%d_key", i);
                m_Data[i].fEPos = StringToFloat(m_pref_private,strkey, 0.6f);
                strkey = String.format("fFPos%d_key", i);
                m_Data[i].fFPos = StringToFloat(m_pref_private,strkey, 0.75f);
                strkey = String.format("Password%d_key", i);
                m_Data[i].Password = m_pref_private.getString(strkey, "");                //ユーザー登録の暗証パスワード
                strkey = String.format("NoOfTabaco%d_key", i);
                m_Data[i].nNoOfTabaco = StringToInt(m_pref_private,strkey, 0);            //本数　１日の本数
                strkey = String.format("YearOfTabaco%d_key", i);
                m_Data[i].nYearOfTabaco = StringToInt(m_pref_private,strkey, 0);            //年数　何年タバコ吸っているか
                strkey = String.format("Sake%d_key", i);
                m_Data[i].nSake = StringToInt(m_pref_private,strkey, 0);            //酒
                strkey = String.format("Sports%d_key", i);
                m_Data[i].nSports = StringToInt(m_pref_private,strkey, 0);            //運動
                strkey = String.format("PaceMaker%d_key", i);
                m_Data[i].nPaceMaker = StringToInt(m_pref_private,strkey, 0);            //ペースメーカー
                strkey = String.format("Caution%d_key", i);
                m_Data[i].Caution = m_pref_private.getString(strkey, "");        //注意点
                strkey = String.format("age%d_key", i);
                m_Data[i].nAge = StringToInt(m_pref_private,strkey, 0);            //年齢
                strkey = String.format("distance_navel%d_key", i);
                m_Data[i].fDistance = StringToFloat(m_pref_private,strkey, 0);            //へそまでの距離
                strkey = String.format("vascular_length%d_key", i);
                m_Data[i].fLength = StringToFloat(m_pref_private,strkey, 0);            //血管長
                strkey = String.format("antihypertensive%d_key", i);
                m_Data[i].nAntihypertensive = StringToInt(m_pref_private,strkey, 0);            //降圧剤

                CheckAgeData(i);
            }
        } catch(Exception e){
            MessageBox(getString( R.string.param_err ));
        }
    }
    //生年月日から年齢を、生年がないときは年齢から生年を算出する
    private void CheckAgeData(int i){
        // With a birth year other than 0 or 1900, computes the age as the year difference minus 1,
        // plus 1 once this year's birthday has passed. Born in month 3 of year Y, the age in month
        // 6 of year Y+40 is 40-1+1 = 40, and in month 2 it is 39. With no birth year but a nonzero
        // age, the birth year is derived the same way in reverse. A month of 0 never counts as the
        // birthday having passed.
        long now = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        int nDay = cal.get(Calendar.DAY_OF_MONTH);//今日の日時
        int nMonth = cal.get(Calendar.MONTH) + 1;
        int nYear= cal.get(Calendar.YEAR);

        if (m_Data[i].nYear != 1900 && m_Data[i].nYear != 0) {

            int nHappy2 = 0;
            if ((m_Data[i].nMonth != 0 && m_Data[i].nMonth < nMonth) || (nMonth == m_Data[i].nMonth && m_Data[i].nDay <= nDay))
                nHappy2 = 1;

            m_Data[i].nAge =  nYear - m_Data[i].nYear - 1+nHappy2; //利用者の年齢
        }else if (m_Data[i].nAge != 0 && (m_Data[i].nYear == 1900 || m_Data[i].nYear == 0)) {
            int nHappy2 = 0;
            if ((m_Data[i].nMonth != 0 && m_Data[i].nMonth < nMonth) || (nMonth == m_Data[i].nMonth && m_Data[i].nDay <= nDay))
                nHappy2  = 1;
            m_Data[i].nYear = nYear - m_Data[i].nAge - 1+nHappy2; //利用者の生年
        }
    }
    //フォルダ名返す
    public String GetUserDirSub(){
        // An index outside the registered range gives "/guest"; otherwise the folder is "/" + ID +
        // "@" + name.
        if(m_nUserIndex<0 || m_nNoOfRegist<= m_nUserIndex){
            return "/guest";
        }else{
            return "/"+m_Data[m_nUserIndex].RegistID+"@"+m_Data[m_nUserIndex].RegistName;
        }
    }
    //ユーザのディレクトリ（絶対パス）
    public String GetUserDir(){
        return m_View.GetSaveDir()+GetUserDirSub();
    }
    //ユーザー情報をＣＳＶファイルにする
    public void SaveProfile(){
        // Rewrites the selected user's profile file in the user folder, encoded as SJIS with CRLF
        // line ends. The folder is created before the -1 index check, so it can exist without a
        // file. Deleting first and then opening in append mode amounts to an overwrite. Any write
        // error is swallowed.
        String FileName= GetUserDir()+"/.profile.csv";
        File file =new File(FileName);
        file.getParentFile().mkdirs();
        if(m_nUserIndex==-1)return;

        try {
            file.delete();//一度削除
            FileOutputStream fos = new FileOutputStream(file, true);
            OutputStreamWriter osw = new OutputStreamWriter(fos, "SJIS");
            BufferedWriter bw = new BufferedWriter(osw);
            bw.write("Smart Pulse Analyzer" + "\r\n");
            bw.write(getString(R.string.Personal_ID)+ m_Data[m_nUserIndex].RegistID + "\r\n");
            bw.write(getString(R.string.Name)+ m_Data[m_nUserIndex].RegistName + "\r\n");
            bw.write(String.format(getString( R.string.Birthday) + "", m_Data[m_nUserIndex].nYear,
                    m_Data[m_nUserIndex].nMonth, m_Data[m_nUserIndex].nDay));
            // Each coded field writes one fixed label per value; for example smoking 0 and
            // pacemaker 0 write the Yes strings.
            if (m_Data[m_nUserIndex].nSex == 0)  bw.write(getString( R.string.Male)  + "");
            else                            bw.write(getString( R.string.Female) + "");
            bw.write(String.format(getString( R.string.Height) + "", m_Data[m_nUserIndex].fHeight));
            bw.write(String.format(getString( R.string.Weight) + "", m_Data[m_nUserIndex].fWeight));
            if (m_Data[m_nUserIndex].nTabacco == 0) bw.write(getString( R.string.Smoked_Yes) + "");
            else                               bw.write(getString( R.string.Smoked_No) + "");
            bw.write(String.format(getString(R.string.Days_of_Smoking) + "", m_Data[m_nUserIndex].nNoOfTabaco));
            bw.write(String.format(getString(R.string.Years_of_Smoking) + "", m_Data[m_nUserIndex].nYearOfTabaco));
            if (m_Data[m_nUserIndex].nSake == 0)      bw.write(getString(R.string.Nondrinker) + "");
            else if (m_Data[m_nUserIndex].nSake == 1) bw.write(getString(R.string.daily_drinker) + "");
            else if (m_Data[m_nUserIndex].nSake == 2) bw.write(getString(R.string.two_times_week) + "");
            else                                 bw.write(getString(R.string.two_times_month) + "");
            if (m_Data[m_nUserIndex].nSports == 0)        bw.write(getString(R.string.extensive) + "");
            else if (m_Data[m_nUserIndex].nSports == 1)   bw.write(getString(R.string.regularly) + "");
            else                                       bw.write(getString(R.string.none_exercise) + "");
            if (m_Data[m_nUserIndex].nPaceMaker == 0) bw.write(getString(R.string.PaceMaker_Yes) + "");
            else                                     bw.write(getString(R.string.PaceMaker_No) + "");
            bw.write(getString(R.string.Advice)+ m_Data[m_nUserIndex].Caution + "\r\n");
            bw.write(String.format(getString(R.string.age) + "", m_Data[m_nUserIndex].nAge));
            bw.write(String.format(getString(R.string.distance_navel) + "", m_Data[m_nUserIndex].fDistance));
            bw.write(String.format(getString(R.string.vascular_length) + "", m_Data[m_nUserIndex].fLength));

            String str2=getString( R.string.antihypertensive );
            if (m_Data[m_nUserIndex].nAntihypertensive == 0)  bw.write(str2+","+getString(R.string.not_used));
            else                            bw.write(str2+","+getString(R.string.used));

            bw.flush();
            bw.close();
        } catch(Exception e) {
        }
    }
    // 全ユーザー情報と計算結果をＣＳＶファイルに追記する
    public void SaveAllProfile(){
        // Appends one row for the selected user and the latest results to a shared file in the
        // save directory. The header is written only when the file did not exist before this call.
        // Errors are swallowed, so a failed append leaves no message.
        String FileName= m_View.GetSaveDir()+ "/.AllProfile.csv";
        File file =new File(FileName);
        file.getParentFile().mkdirs();
        try {
            boolean bExists=file.exists();//ヘッダを書くかどうかの判定
            FileOutputStream fos = new FileOutputStream(file, true);
            OutputStreamWriter osw = new OutputStreamWriter(fos, "SJIS");
            BufferedWriter bw = new BufferedWriter(osw);
            String str="";
            if(!bExists) {
                str =getString(R.string.Personal_ID)+ getString(R.string.Name)+
                        getString(R.string.Birthday)+","+getString(R.string.Sex)+","+getString(R.string.Height)+
                        ","+getString(R.string.Weight)+","+getString(R.string.Smoked)+
                        ","+getString(R.string.Days_of_Smoking)+","+getString(R.string.Years_of_Smoking)+
                        ","+getString(R.string.Drink)+","+getString(R.string.Excercise)+
                        ","+getString(R.string.PaceMaker)+","+getString(R.string.Advice)+(getString(R.string.age))+
                        ","+getString(R.string.distance_navel)+","+getString(R.string.vascular_length)+
                        ","+getString(R.string.antihypertensive)+",";
                if(!m_bLicenseFlg)str+="";
                else         str+="";

                str+="\r\n";
                bw.write(str);
            }
            str = m_Data[m_nUserIndex].RegistID+","+ m_Data[m_nUserIndex].RegistName + ",";
            str+=String.format("",m_Data[m_nUserIndex].nYear, m_Data[m_nUserIndex].nMonth, m_Data[m_nUserIndex].nDay);
            if (m_Data[m_nUserIndex].nSex == 0)    str+=getString(R.string.Man);
            else                              str+=getString(R.string.Weman);
            str+= String.format("", m_Data[m_nUserIndex].fHeight,m_Data[m_nUserIndex].fWeight);
            if (m_Data[m_nUserIndex].nTabacco == 0) str+=getString( R.string.Yes_);
            else                               str+=getString( R.string.No_);
            str+=String.format("", m_Data[m_nUserIndex].nNoOfTabaco,m_Data[m_nUserIndex].nYearOfTabaco);
            if (m_Data[m_nUserIndex].nSake == 0)      str+=getString(R.string.None_Drinker_);
            else if (m_Data[m_nUserIndex].nSake == 1) str+=getString(R.string.Daily_Drinker_);
            else if (m_Data[m_nUserIndex].nSake == 2) str+=getString(R.string.two_of_week_);
            else                                 str+=getString(R.string.two_of_month_);
            str+=",";
            if (m_Data[m_nUserIndex].nSports == 0)        str+=getString(R.string.extensive_);
            else if (m_Data[m_nUserIndex].nSports == 1)   str+=getString(R.string.Regularly_);
            else                                       str+=getString(R.string.None_Exercise_);
            str+=",";
            if (m_Data[m_nUserIndex].nPaceMaker == 0) str+=getString(R.string.Yes_);
            else                                     str+=getString(R.string.No_);
            str+=",";
            str+=m_Data[m_nUserIndex].Caution;
            str += String.format("", m_Data[m_nUserIndex].nAge,m_Data[m_nUserIndex].fDistance, m_Data[m_nUserIndex].fLength);
            if (m_Data[m_nUserIndex].nAntihypertensive == 0)  str+=getString(R.string.not_used);
            else                            str+=getString(R.string.used);
            // 測定日時
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(m_View.m_lMeasStartTime);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int month = cal.get(Calendar.MONTH) + 1;
            int year= cal.get(Calendar.YEAR);
            str += String.format("", m_View.m_lMeasStartTime,year, month, day);
            int pulse=0;
            // The rate comes from the interval in result 10 in ms, rounded: 800 gives
            // 60000/800+0.5, which is 75, and 857 gives 70. A non-positive interval leaves 0.
            if(0.0f<m_View.m_fCalcResult[10])pulse=(int)(60000/m_View.m_fCalcResult[10]+0.5f);//心拍数
            str+=String.format("", pulse);

            //計算結果（ライセンスなしのときは一部を除く）
            for(int i=0;i<m_View.m_nCalcItem;++i) {
                // Without the license flag, results 12 to 22 are left out of the row.
                if(!m_bLicenseFlg && (11<i && i< 23))continue;
                String strFormat = "";
                if (i == 0 || ((5 < i) && (i < 13)) || ((13 < i) && (i < 17))  || ((17 < i) && (i < 21))||22== i ) {
                    strFormat = "";
                }
                str += String.format(strFormat, m_View.m_fCalcResult[i]);
            }
            str+="\r\n";

            bw.write(str);
            bw.flush();
            bw.close();
        } catch(Exception e) {
        }
    }

    public void SetActionBarText(){
        String str;
        // The title is blank unless a valid user is selected; otherwise it is the app name, seven
        // ideographic spaces, and the user's ID and name.
        if (m_nNoOfRegist <= 0 ||  m_nUserIndex < 0 || m_nUserIndex >= m_nNoOfRegist )str="";//登録数なし
        else str=getString(R.string.app_name)+"\u3000\u3000\u3000\u3000\u3000\u3000\u3000"+ m_Data[m_nUserIndex].RegistID+""+ m_Data[m_nUserIndex].RegistName;
        setTitle(str);
    }

    public void UploadFile(int nNum,String []str){
        // Copies the file names into the view and uploads them on the worker thread (kind 2). With
        // a count of 0 or less it stops after setting an empty list and count, so no dialog or
        // thread is started and no end message follows.
        m_bUploadEnd=false;
        m_View.m_UploadFile=null;
        m_View.m_UploadFile=new String[nNum];
        m_View.m_nNoOfUploadFile=nNum;
        m_View.m_bUploadCancelFlg=false;
        if(nNum<=0)return;

        for(int i=0;i<nNum;++i){
            m_View.m_UploadFile[i]=str[i];
        }

        if (m_progressDialog == null) {
            m_progressDialog = new ProgressDialog(this);
        }
        //ダイアログ表示
        m_progressDialog.setTitle(getString( R.string.upload_title ));
        m_progressDialog.setMessage(getString( R.string.upload_message1 ));
        m_progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        m_progressDialog.setIndeterminate(false);
        m_progressDialog.setMax(100);
        m_progressDialog.setProgress(0);
        // キャンセルボタン
        m_progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                m_View.m_bUploadCancelFlg = true;
                dialog.cancel();

            }

        });
        m_progressDialog.show();

        m_nProgresKind=2;
        m_thread = new Thread(this);
        m_thread.start();
    }

    public boolean CheckBirth(String strBirth,int []nYear,int []nMonth,int []nDay,boolean bAlert,Context mCont){
        // Parses "year/month/day" into the first slot of each array. A segment ends at a '/' or at
        // the last character, which is kept by stepping j past it. "1980/5/7" gives 1980, 5 and 7.
        // A non-numeric segment counts as 1, so a bad year fails the 1900 check. Years below 1900,
        // months outside 1 to 12 and days outside 1 to 31 each set false and, with bAlert, show a
        // message, but parsing goes on. Segments after the third are ignored, and a missing day,
        // or an empty string, fails with the format message.
        int len = strBirth.length();

        boolean ret = true;
        int nTempState = 0,nStartPos=0;
        nDay[0] = nYear[0] = nMonth[0] = 0;
        for (int j = 0; j < len; ++j) {
            if (strBirth.charAt(j) == '/' || j == len - 1) {//スラッシュが打たれたか、最後まで来た時
                if (j == len - 1) ++j;//最後の文字まで抽出するため
                String strBirth2 = strBirth.substring(nStartPos, j);
                nStartPos = j + 1;

                int nValue=1;
                try {
                    nValue = Integer.parseInt(strBirth2);
                } catch (Exception e) {
                    nValue=1;
                }

                if (nTempState == 0) {
                    if (nValue<1900){//元号を使ってるとき
                        if(bAlert)MessageBox(getString( R.string.Input_four_digit ),mCont);
                        ret = false;
                    }
                    else                nYear[0] = nValue;
                }else if (nTempState == 1) {
                    if (nValue < 1 || 12 < nValue) { //月の範囲チェック
                        if(bAlert)MessageBox(getString( R.string.Month_Range ),mCont);
                        ret = false;
                    }
                    else                nMonth[0] = nValue;
                }else if (nTempState==2){
                    if (nValue < 1 || 31 < nValue) { //日の範囲チェック
                        if(bAlert)MessageBox(getString( R.string.Day_Range ),mCont);
                        ret = false;
                    }
                    else                nDay[0] = nValue;
                }
                ++nTempState;
            }
        }
        if (nDay[0] == 0) {//日が入力されていないとき
            if(bAlert)MessageBox(getString( R.string.Date_Format ),mCont);
            ret = false;
        }
        return ret;

    }

    // 各種ボタンの大きさ変更
    void ChangeButtonSize(Button btn){
        // Height in pixels from the button size: 14 gives 14*4+50 = 106.
        int h2=m_nBtnSize*4+50;
        btn.getLayoutParams().height =h2;
    }

    float GetDistance() {
        float fDistance;
        // Requires a valid m_nUserIndex. A stored distance above 0 is scaled by the aortic factor.
        // Otherwise a positive height is used: with the defaults A 0.2853 and B 10.243, 170 gives
        // (48.501 - 10.243) * factor = 38.258 at factor 1. Without either value it returns 0.
        fDistance = m_Data[m_nUserIndex].fDistance * m_View.m_fAorticFactor;
        float fHeight=m_Data[m_nUserIndex].fHeight;
        if(0.0f<fDistance){
            return fDistance;
        }else if(0.0f<fHeight){
            // 身長から大動脈の長さを算出 * 大動脈係数
            fDistance = (m_fHeightConstA * fHeight - m_fHeightConstB) * m_View.m_fAorticFactor;
            return fDistance;
        }else return 0.0f;
    }
    /**
     * Height-to-length constants loaded by readPreferences; B of the height pair is kept
     * non-negative there.
     */
    float m_fHeightConstA;
    float m_fHeightConstB;
    float m_fLengthConstA;
    float m_fLengthConstB;
    float GetLength(){
        // Requires a valid m_nUserIndex. A stored length above 0 is returned as is; otherwise a
        // positive height gives A*height+B, so the defaults 6.03 and 137 turn 170 into 1162.1.
        // Without either value it returns 0.
        float fLength=m_Data[m_nUserIndex].fLength;
        float fHeight=m_Data[m_nUserIndex].fHeight;
        if(0.0f<fLength){
            return fLength;
        }else if(0.0f<fHeight){
            // 身長から血管長を算出
            fLength = m_fLengthConstA * fHeight + m_fLengthConstB;
            return fLength;
        }else return 0.0f;
    }

    //NeedSupport接続はAPI21未満では非対応
    boolean CheckNSSupport() {
        // Kinds 4 and 5 need API 21 or higher. Below that a message is shown and false is
        // returned.
        if (m_nComKind2 == 4 || m_nComKind2 == 5) {//NeedSupport
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                MessageBox( getString( R.string.NSNotSupport ) );
                return false;
            }
        }
        return true;
    }
    /******************************* Certify *******************************************/
    //認証状態のフラグ
    int m_nCertifyFlg=0;//0:認証前,1:認証中,2:認証完了または認証不要,3:認証失敗
    /**
     * Converts one hex digit of either case; 'c' gives 12. Any other character gives 0.
     */
    int Char16ToInt(char Char16){
        int nRet=0;
        if('0'<=Char16 && Char16<='9'){
            nRet=Char16-'0';
        }else if('A'<=Char16 && Char16<='F'){
            nRet=Char16-'A'+10;
        }else if('a'<=Char16 && Char16<='f'){
            nRet=Char16-'a'+10;
        }
        return nRet;
    }
    //0～15を16進数の文字に変換
    byte IntToHex(int data){
        // 11 gives 'B'. Values outside 0 to 15 give a zero byte.
        byte nRet=0;
        if(0<=data && data<=9){
            nRet=(byte)('0'+data);
        }else if(10<=data && data<=15){
            nRet=(byte)('A'+(data-10));
        }
        return nRet;
    }
    public void CheckEncrypt(int nNum,char []strBin){
        // A reply must be exactly 32 hex characters, read as 16 bytes in pairs, so "FF" becomes
        // byte -1 through the cast. A match with m_AESObj.m_encrypt sets certification state 2
        // with a toast, and a mismatch sets 3 with a message. Any other length sets 3 without a
        // message.
        if(nNum==32) {//16バイト分の16進文字列
            byte[] key=new byte[16];
            for(int i=0;i<16;++i){
                byte nData=(byte)(Char16ToInt(strBin[i*2])*16+Char16ToInt(strBin[i*2+1]));
                if(127<nData)nData-=256;
                key[i]=nData;
            }
            if (m_AESObj.CheckByteArray(m_AESObj.m_encrypt, key)) {
                Toast.makeText(this, getString(R.string.certify_ok),Toast.LENGTH_LONG).show();
                m_nCertifyFlg =2;
            }else{//認証失敗
                m_nCertifyFlg =3;
                MessageBox(getString( R.string.certify_err ));
            }

        }else {
            m_nCertifyFlg =3;
        }
    }
    /******************************* Certify *******************************************/

    boolean CheckUserRegist() {
        // With no registered user, it shows a message, returns to tab 0 and gives false. Otherwise
        // it clamps the selected index into range and gives true, so callers can then index
        // m_Data.
        if(m_nNoOfRegist<=0 ){//登録されてないときの処理
            MessageBox(getString( R.string.EntryRegist ));
            mTabHost.setCurrentTab(0);
            return false;
        }
        if(m_nUserIndex<0)m_nUserIndex=0;
        if(m_nNoOfRegist<= m_nUserIndex)m_nUserIndex=m_nNoOfRegist-1;//登録者数を超えている場合
        return true;
    }
}
