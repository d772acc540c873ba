/*
 * Keeps one BLE link to the sensor. Connect either goes straight to a remembered address or scans
 * for a device whose advertised name matches the setting. The GATT callbacks then discover the
 * service and enable notifications, and m_bConnectFlg is set only after the descriptor write
 * succeeds. Notified bytes are appended to m_RecvBuf and passed to CUsbCom.Decode, so BLE and USB
 * share one frame parser. Close and the disconnect callback reset the same fields, so a later
 * Connect(true) starts again from the beginning.
 */
package jp.gr.java_conf.ensoftware.smp;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

//-------------------------------------------------------------------
//		BLE通信クラス
//		設定のデバイス名でスキャンしてGATT接続し、通知でデータを受け取る
//		実機の通信仕様はコードにないため、以下はこのアプリの代替仕様
//-------------------------------------------------------------------
public class BLEObj
{
	//-----通信仕様-----
	// サービスとキャラクタリスティック（Nordic UART Service 形式）
	static final UUID	SERVICE_UUID	= UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	static final UUID	WRITE_UUID		= UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");	// アプリ→センサ：コマンド（書き込み）
	static final UUID	NOTIFY_UUID		= UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");	// センサ→アプリ：CUsbCom.FRAME_ 形式のフレーム（通知）
	static final UUID	CCCD_UUID		= UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");	// 通知を有効にするディスクリプタ
	// コマンドはASCII文字列で、どれも CMD_END で終わる
	static final String	CMD_CERTIFY		= "C";		// 認証："C" + 鍵の文字列（書式 CERTIFY_KEY_FORMAT で16バイト分）+ CRLF
	static final String	CERTIFY_KEY_FORMAT = "";	// 鍵の書式はコード上で空（MainActivity.SendCertifyUART と同じ）なので鍵は送られない
	static final String	CMD_START		= "S";		// 測定開始："S" + サンプリングレート + "," + ビット数 + CRLF（例 "S200,12\r\n"）
	static final String	CMD_STOP		= "E";		// 測定停止："E\r\n"
	static final String	CMD_END			= "\r\n";
	// ゲイン変更は UART と同じ 'g','0',16進1桁(0～F),'\r','\n'（SendGainCommandBLE）
	static final String	DEFAULT_NAME	= "BifrosTec_UART";	// 設定のデバイス名が空のとき（MainActivity.m_DeviceName の初期値）
	static final long	SCAN_TIME		= 10000;	// スキャンを打ち切るまでの時間(msec)

	//-----メンバ変数-----
	MainActivity	m_ma;
	public boolean	m_bConnectFlg=false;	// 通知が有効になりコマンドとデータが通る
	public boolean	m_bMeasFlg=false;		// 測定開始コマンドを送ってから停止するまで
	BluetoothAdapter	m_Adapter;
	BluetoothGatt	m_Gatt;
	BluetoothGattCharacteristic	m_WriteChar;
	/**
	 * This is true only between startScan and StopScan. onScanResult drops results once it is
	 * false, so a late result after a match cannot start a second connection.
	 */
	boolean			m_bScanFlg=false;
	Handler			m_Handler=new Handler(Looper.getMainLooper());
	byte[]			m_RecvBuf=new byte[1024];	// 受信途中のフレーム
	/**
	 * Number of bytes held in m_RecvBuf. Receive copies new bytes in after them, and Decode
	 * returns how many are still left.
	 */
	int				m_nRecvLen=0;

	public BLEObj(MainActivity ma)
	{
		m_ma=ma;
	}

	//-------------------------------------------------------------------
	//		void OnCreate()
	//		Bluetoothアダプタを取得する（何度呼んでもよい　アダプタがなければ null のまま）
	//-------------------------------------------------------------------
	public void OnCreate()
	{
		if(m_Adapter!=null)return;
		BluetoothManager bm=(BluetoothManager)m_ma.getSystemService(Context.BLUETOOTH_SERVICE);
		if(bm!=null)m_Adapter=bm.getAdapter();
	}

	//-------------------------------------------------------------------
	//		void Connect()
	//		true:接続する（選択済みのアドレス、なければ名前でスキャン）　false:切断する
	//-------------------------------------------------------------------
	public void Connect(boolean bConnect)
	{
		if(!bConnect){
			Close();
			return;
		}
		if(m_bConnectFlg)return;
		Close();//接続途中・スキャン中のものはやり直す
		OnCreate();
		if(m_Adapter==null)return;
		try{
			if(!m_Adapter.isEnabled())return;
			// A stored address skips scanning. The flag is set by onDescriptorWrite after a
			// successful link and by SelectDevice.
			if(m_ma.m_bAddressFlg && BluetoothAdapter.checkBluetoothAddress(m_ma.m_Address)){
				ConnectDevice(m_Adapter.getRemoteDevice(m_ma.m_Address));
				return;
			}
			BluetoothLeScanner scanner=m_Adapter.getBluetoothLeScanner();
			if(scanner==null)return;
			m_bScanFlg=true;
			// The timeout is posted before startScan, so a scan that finds nothing is stopped
			// after SCAN_TIME (10 s).
			m_Handler.postDelayed(m_ScanTimeout,SCAN_TIME);
			ScanSettings settings=new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
			scanner.startScan(null,settings,m_ScanCallback);//名前はコールバックで照合する
		}catch(SecurityException e){
			StopScan();
		}
	}

	void ConnectDevice(BluetoothDevice dev)
	{
		// From API 23 the LE transport is requested explicitly. autoConnect is false, so this is a
		// direct connection attempt.
		if(Build.VERSION.SDK_INT>=23)m_Gatt=dev.connectGatt(m_ma,false,m_GattCallback,BluetoothDevice.TRANSPORT_LE);
		else m_Gatt=dev.connectGatt(m_ma,false,m_GattCallback);
	}

	void StopScan()
	{
		// The timeout is removed even when no scan is running, so a Close from any state leaves no
		// pending callback.
		m_Handler.removeCallbacks(m_ScanTimeout);
		if(!m_bScanFlg)return;
		m_bScanFlg=false;
		try{
			BluetoothLeScanner scanner=m_Adapter.getBluetoothLeScanner();
			if(scanner!=null)scanner.stopScan(m_ScanCallback);
		}catch(SecurityException e){}
	}

	void Close()
	{
		StopScan();
		// The fields are cleared before disconnecting. A disconnect callback for this handle then
		// finds m_Gatt changed and leaves the newer state alone.
		BluetoothGatt gatt=m_Gatt;
		m_Gatt=null;
		m_WriteChar=null;
		m_bConnectFlg=false;
		m_bMeasFlg=false;
		if(gatt==null)return;
		try{
			gatt.disconnect();
			gatt.close();
		}catch(SecurityException e){}
	}

	Runnable m_ScanTimeout=new Runnable(){
		public void run(){
			StopScan();
		}
	};

	ScanCallback m_ScanCallback=new ScanCallback(){
		@Override
		public void onScanResult(int callbackType,ScanResult result)
		{
			if(!m_bScanFlg)return;
			String name=m_ma.m_DeviceName;
			// An empty setting falls back to DEFAULT_NAME. The setting is read on every result, so
			// a change takes effect on the next one.
			if(name==null || name.isEmpty())name=DEFAULT_NAME;
			BluetoothDevice dev=result.getDevice();
			String devName=null;
			try{
				// The name in the scan record is preferred, and the cached device name is used
				// only when the record has none. A device with neither name never matches.
				if(result.getScanRecord()!=null)devName=result.getScanRecord().getDeviceName();
				if(devName==null)devName=dev.getName();
				if(!name.equals(devName))return;
				StopScan();
				ConnectDevice(dev);
			}catch(SecurityException e){}
		}
	};

	BluetoothGattCallback m_GattCallback=new BluetoothGattCallback(){
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt,int status,int newState)
		{
			if(status==BluetoothGatt.GATT_SUCCESS && newState==BluetoothProfile.STATE_CONNECTED){
				gatt.discoverServices();
			}else if(newState==BluetoothProfile.STATE_DISCONNECTED || status!=BluetoothGatt.GATT_SUCCESS){
				// Only the current handle resets the shared fields. The handle itself is closed in
				// either case.
				if(m_Gatt==gatt){//切断済みの古い接続は無視
					m_Gatt=null;
					m_WriteChar=null;
					m_bConnectFlg=false;
					m_bMeasFlg=false;
				}
				gatt.close();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt,int status)
		{
			BluetoothGattService svc=gatt.getService(SERVICE_UUID);
			BluetoothGattCharacteristic rx=null;
			BluetoothGattDescriptor d=null;
			if(svc!=null){
				rx=svc.getCharacteristic(NOTIFY_UUID);
				m_WriteChar=svc.getCharacteristic(WRITE_UUID);
			}
			if(rx!=null)d=rx.getDescriptor(CCCD_UUID);
			// A missing service, write characteristic or notify descriptor ends the connection.
			// The disconnect callback that follows then clears the fields.
			if(status!=BluetoothGatt.GATT_SUCCESS || m_WriteChar==null || d==null){
				gatt.disconnect();
				return;
			}
			gatt.setCharacteristicNotification(rx,true);
			// API 33 added a writeDescriptor that takes the value. Older levels set the value on
			// the descriptor object first.
			if(Build.VERSION.SDK_INT>=33){
				gatt.writeDescriptor(d,BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			}else{
				d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(d);
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,BluetoothGattDescriptor d,int status)
		{
			if(status!=BluetoothGatt.GATT_SUCCESS){
				gatt.disconnect();
				return;
			}
			// Readiness is declared only here, after notifications are on, so commands go out only
			// once replies can arrive.
			m_Gatt=gatt;
			// Bytes left over from an earlier link are dropped, so parsing starts on a fresh
			// frame.
			m_nRecvLen=0;
			m_ma.m_Address=gatt.getDevice().getAddress();//再接続はこのアドレスへ
			m_ma.m_bAddressFlg=true;
			m_ma.m_lConnectTime2=System.currentTimeMillis();
			m_bConnectFlg=true;
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,BluetoothGattCharacteristic ch,byte[] value)
		{
			if(NOTIFY_UUID.equals(ch.getUuid()))Receive(value);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,BluetoothGattCharacteristic ch)//API32以下
		{
			if(NOTIFY_UUID.equals(ch.getUuid()))Receive(ch.getValue());
		}
	};

	//受信したバイト列をつないでフレームを取り出す
	synchronized void Receive(byte[] value)
	{
		// Bytes beyond the free space of the 1024-byte buffer are dropped. For example, with 1020
		// bytes held and a 20-byte packet, only 4 bytes are copied.
		int n=Math.min(value.length,m_RecvBuf.length-m_nRecvLen);
		System.arraycopy(value,0,m_RecvBuf,m_nRecvLen,n);
		// Decode keeps any partial frame at the front of the buffer, so the next packet is
		// appended to it.
		m_nRecvLen=CUsbCom.Decode(m_ma,m_RecvBuf,m_nRecvLen+n);
	}

	//コマンドを書き込む
	boolean Write(byte[] buf)
	{
		BluetoothGatt gatt=m_Gatt;
		BluetoothGattCharacteristic ch=m_WriteChar;
		// The fields are read once into locals, so a Close on another thread between the check and
		// the use cannot null them in the middle of the call.
		if(!m_bConnectFlg || gatt==null || ch==null)return false;
		try{
			if(Build.VERSION.SDK_INT>=33)
				return gatt.writeCharacteristic(ch,buf,BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)==BluetoothStatusCodes.SUCCESS;
			ch.setValue(buf);
			ch.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			return gatt.writeCharacteristic(ch);
		}catch(SecurityException e){
			return false;
		}
	}

	boolean Write(String str)
	{
		return Write(str.getBytes(StandardCharsets.US_ASCII));
	}

	//認証用の鍵を送る（返事は MainActivity.CheckEncrypt へ）
	public void SendCertify()
	{
		byte[] key=new byte[16];
		// A fresh random 16-byte key is encrypted with the common key first, so m_encrypt holds
		// the expected reply before the command is written.
		m_ma.m_AESObj.MakeRandKey(key);
		m_ma.m_AESObj.SetEncrypt(key);
		String str=CMD_CERTIFY;
		for(int i=0;i<16;++i){
			str += String.format(CERTIFY_KEY_FORMAT, key[i]);
		}
		Write(str+CMD_END);
	}

	//測定開始　送れたら true
	public boolean StartBLEMeas(int nRate,int nBit)
	{
		// The rate is pushed into the view and filter settings before the command is sent. They
		// therefore change even when Write fails and false is returned.
		m_ma.m_View.m_nSamplingRate=nRate;
		m_ma.m_View.m_PsychoObj.m_nSamplingFreq=nRate;
		m_ma.ChangeSamplingFreq();
		if(!Write(CMD_START+nRate+","+nBit+CMD_END))return false;
		// m_bMeasFlg is set only after a successful write. EndBLEMeas sends the stop command only
		// while it is set.
		m_bMeasFlg=true;
		return true;
	}

	//測定停止
	public void EndBLEMeas()
	{
		if(!m_bMeasFlg)return;
		Write(CMD_STOP+CMD_END);
		m_bMeasFlg=false;
	}

	//ゲイン変更（UARTのゲインコマンドと同じ形、チャンネル0）
	public void SendGainCommandBLE(int nGain)
	{
		byte[] buf={'g','0',m_ma.IntToHex(nGain),'\r','\n'};
		Write(buf);
	}

	//デバイス選択の結果　BluetoothDevice.EXTRA_DEVICE があればそのデバイスにつなぐ
	public void SelectDevice(int resultCode,Intent data)
	{
		if(resultCode!=Activity.RESULT_OK || data==null)return;
		// A result without a device is ignored. A chosen address is stored, and Connect(true) then
		// uses it instead of a name scan.
		BluetoothDevice dev=data.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		if(dev==null)return;
		m_ma.m_Address=dev.getAddress();
		m_ma.m_bAddressFlg=true;
		Connect(true);
	}

	public void Destroy()
	{
		Close();
	}
}
