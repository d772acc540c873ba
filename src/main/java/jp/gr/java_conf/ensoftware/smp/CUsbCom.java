/*
 * Opens the first attached USB device that has a bulk IN/OUT pair, sets CDC-ACM line coding when a
 * communications interface exists, and reads the device on a background thread. InitObj registers
 * a receiver: attach and permission broadcasts call Open, and detach calls Close. Open returns
 * early while m_Connection is set, so calling it again does no harm. Each packet goes to Receive
 * and then to the static Decode that BLEObj also uses, which posts frames to MainActivity on the
 * UI thread. Close nulls m_Connection, and the read loop exits once that field no longer holds its
 * own connection.
 */
package jp.gr.java_conf.ensoftware.smp;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Build;

import java.nio.ByteBuffer;

//-------------------------------------------------------------------
//		USB-UART通信クラス
//		USBホストAPIでシリアル変換器（CDC-ACM）を開き、コマンドを送りデータを受け取る
//		実機の通信仕様はコードにないため、受信フレームは以下のこのアプリの代替仕様
//		（BLEObj の通知も同じフレーム）
//-------------------------------------------------------------------
public class CUsbCom
{
	//-----受信フレーム-----
	// FRAME_SYNC, 種類, 長さL, データL バイト, チェックサム（種類+長さ+データの和の下位8ビット）
	static final byte	FRAME_SYNC		= (byte)0xA5;
	// 測定データ：データ = チャンネル数C(1か2), 続いてN個のサンプル（1サンプル = C個の符号なし16ビット
	// リトルエンディアン、ch1,ch2の順）　N = (L-1)/(2C) は100以下　1チャンネルのときは ch2 = ch1 として渡す
	static final byte	FRAME_DATA		= 'D';
	// 認証の返事：データ = 16バイトを16進で表したASCII文字32個
	static final byte	FRAME_CERTIFY	= 'C';
	//-----CDC-ACM-----
	static final int	SET_LINE_CODING			= 0x20;
	static final int	SET_CONTROL_LINE_STATE	= 0x22;
	static final String	ACTION_USB_PERMISSION	= "jp.gr.java_conf.ensoftware.smp.USB_PERMISSION";

	//-----メンバ変数-----
	public int		baudRate;		// 通信速度
	public byte		dataBit;		// データビット
	public byte		stopBit;		// ストップビット（1 か 2）
	public byte		parity;			// 0:なし 1:奇数 2:偶数 3:マーク 4:スペース（CDC-ACMと同じ値）
	public byte		flowControl;	// CDC-ACMには設定する要求がないので使わない（保存のみ）
	MainActivity	m_ma;
	UsbManager		m_Manager;
	UsbDeviceConnection	m_Connection;	// 開いている接続（閉じているときは null）
	UsbInterface	m_CtrlIf;			// CDC制御インターフェース（ないときは null）
	UsbInterface	m_DataIf;
	UsbEndpoint		m_InEp;
	UsbEndpoint		m_OutEp;
	UsbRequest		m_Request;
	boolean			m_bRegistFlg=false;
	byte[]			m_RecvBuf=new byte[1024];	// 受信途中のフレーム
	int				m_nRecvLen=0;

	public CUsbCom(MainActivity ma)
	{
		m_ma=ma;
	}

	//-------------------------------------------------------------------
	//		void InitObj()
	//		UsbManager を取得し、接続・切断・許可の通知を受け、つながっていれば開く
	//		デバイスがなくても例外は出さない
	//-------------------------------------------------------------------
	public void InitObj(MainActivity ma)
	{
		m_ma=ma;
		m_Manager=(UsbManager)ma.getSystemService(Context.USB_SERVICE);
		if(!m_bRegistFlg){
			IntentFilter filter=new IntentFilter(ACTION_USB_PERMISSION);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
			// From API 33, registration must state whether other apps may send to the receiver.
			// Here they may not.
			if(Build.VERSION.SDK_INT>=33)ma.registerReceiver(m_Receiver,filter,Context.RECEIVER_NOT_EXPORTED);
			else ma.registerReceiver(m_Receiver,filter);
			m_bRegistFlg=true;
		}
		Open();
	}

	public void onUsbResume()
	{
		Open();
	}

	public void onUsbStop()
	{
		Close();
		if(m_bRegistFlg){
			m_ma.unregisterReceiver(m_Receiver);
			m_bRegistFlg=false;
		}
	}

	public void Reconnect()
	{
		Open();
	}

	BroadcastReceiver m_Receiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context,Intent intent)
		{
			String action=intent.getAction();
			// Any action other than detach calls Open. A permission broadcast calls it only when
			// permission was granted.
			if(UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action))Close();
			else if(!ACTION_USB_PERMISSION.equals(action) || intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED,false))Open();
		}
	};

	//-------------------------------------------------------------------
	//		void Open()
	//		バルクIN/OUTのあるデバイスを開いて回線を設定し、読み取りスレッドを始める
	//-------------------------------------------------------------------
	void Open()
	{
		if(m_Connection!=null || m_Manager==null)return;
		for(UsbDevice dev : m_Manager.getDeviceList().values()){
			if(!FindEndpoint(dev))continue;
			// Only the first matching device is handled. Without permission, a request is made and
			// Open returns, waiting for the broadcast to call it again.
			if(!m_Manager.hasPermission(dev)){//許可が来たら ACTION_USB_PERMISSION で開き直す
				Intent intent=new Intent(ACTION_USB_PERMISSION).setPackage(m_ma.getPackageName());
				m_Manager.requestPermission(dev,PendingIntent.getBroadcast(m_ma,0,intent,PendingIntent.FLAG_MUTABLE));
				return;
			}
			UsbDeviceConnection con=m_Manager.openDevice(dev);
			if(con==null)return;
			// The data interface is claimed with force set to true. If the claim fails, the
			// connection is closed and Open gives up.
			if(!con.claimInterface(m_DataIf,true)){
				con.close();
				return;
			}
			if(m_CtrlIf!=null && m_CtrlIf!=m_DataIf){
				con.claimInterface(m_CtrlIf,true);
				// 回線設定：通信速度(4バイト LE), ストップビット(0:1bit 2:2bit), パリティ, データビット
				byte[] lc={(byte)baudRate,(byte)(baudRate>>8),(byte)(baudRate>>16),(byte)(baudRate>>24),
						(byte)(stopBit==2 ? 2 : 0),parity,dataBit};
				// 0x01 makes the interface the recipient, so the index is the control interface
				// id. For example, 115200 baud becomes the bytes 00 C2 01 00.
				con.controlTransfer(UsbConstants.USB_TYPE_CLASS|0x01,SET_LINE_CODING,0,m_CtrlIf.getId(),lc,lc.length,1000);
				con.controlTransfer(UsbConstants.USB_TYPE_CLASS|0x01,SET_CONTROL_LINE_STATE,0x03,m_CtrlIf.getId(),null,0,1000);//DTR,RTS
			}
			m_Connection=con;
			m_nRecvLen=0;
			m_ma.m_lConnectTime2=System.currentTimeMillis();
			StartRead(con);
			return;
		}
	}

	//バルクIN/OUTを持つインターフェースとCDC制御インターフェースを探す
	boolean FindEndpoint(UsbDevice dev)
	{
		// Both fields are reset for each device. The last communications-class interface is kept,
		// and the first interface holding both a bulk IN and a bulk OUT endpoint becomes the data
		// interface.
		m_CtrlIf=null;
		m_DataIf=null;
		for(int i=0;i<dev.getInterfaceCount();++i){
			UsbInterface intf=dev.getInterface(i);
			if(intf.getInterfaceClass()==UsbConstants.USB_CLASS_COMM)m_CtrlIf=intf;
			UsbEndpoint in=null,out=null;
			for(int j=0;j<intf.getEndpointCount();++j){
				UsbEndpoint ep=intf.getEndpoint(j);
				if(ep.getType()!=UsbConstants.USB_ENDPOINT_XFER_BULK)continue;
				if(ep.getDirection()==UsbConstants.USB_DIR_IN)in=ep;
				else out=ep;
			}
			if(m_DataIf==null && in!=null && out!=null){
				m_DataIf=intf;
				m_InEp=in;
				m_OutEp=out;
			}
		}
		return m_DataIf!=null;
	}

	//読み取りスレッド：UsbRequest で1パケットずつ読む
	void StartRead(final UsbDeviceConnection con)
	{
		final UsbRequest req=new UsbRequest();
		if(!req.initialize(con,m_InEp))return;
		m_Request=req;
		final ByteBuffer buf=ByteBuffer.allocate(m_InEp.getMaxPacketSize());
		new Thread(new Runnable(){
			public void run(){
				try{
					while(m_Connection==con){
						buf.clear();
						// requestWait blocks until a queued request completes. A failed queue, or
						// a different request completing, ends the loop.
						if(!req.queue(buf,buf.capacity()) || con.requestWait()!=req)break;
						// After the request completes, the buffer position gives the number of
						// bytes received in this packet.
						Receive(buf.array(),buf.position());
					}
				}catch(Exception e){}
				if(m_Connection==con)Close();//読み取りが止まったら閉じて開き直せるようにする
				req.close();
			}
		}).start();
	}

	void Receive(byte[] data,int nLen)
	{
		int n=Math.min(nLen,m_RecvBuf.length-m_nRecvLen);
		System.arraycopy(data,0,m_RecvBuf,m_nRecvLen,n);
		m_nRecvLen=Decode(m_ma,m_RecvBuf,m_nRecvLen+n);
	}

	void Close()
	{
		UsbDeviceConnection con=m_Connection;
		m_Connection=null;//読み取りスレッドを終わらせる
		if(con==null)return;
		// 待っている読み取りを起こす（実機では cancel、取り消せないときは close で）
		if(m_Request!=null && !m_Request.cancel())m_Request.close();
		m_Request=null;
		con.releaseInterface(m_DataIf);
		con.close();
	}

	//-------------------------------------------------------------------
	//		void sendData()
	//		先頭 nNum バイト（buffer の長さまで）を送る
	//-------------------------------------------------------------------
	public void sendData(int nNum,byte[] buffer)
	{
		UsbDeviceConnection con=m_Connection;
		// For example, nNum 10 with a 4-byte buffer sends 4 bytes. The 1000 ms timeout limits how
		// long a stalled write can block.
		int n=Math.min(nNum,buffer.length);
		if(con==null || n<=0)return;
		con.bulkTransfer(m_OutEp,buffer,n,1000);
	}

	//-------------------------------------------------------------------
	//		int Decode()
	//		buf の先頭 nLen バイトから完成したフレームを取り出して UI スレッドで
	//		MainActivity.SetData / CheckEncrypt に渡す　残り（途中のフレーム）を先頭に詰めてその長さを返す
	//-------------------------------------------------------------------
	static int Decode(final MainActivity ma,byte[] buf,int nLen)
	{
		int p=0;
		while(p<nLen){
			if(buf[p]!=FRAME_SYNC){++p;continue;}
			// Fewer than three bytes from the sync byte (sync, type, length) means the header is
			// incomplete. Parsing stops, and the bytes are kept for the next call.
			if(nLen<p+3)break;
			byte type=buf[p+1];
			int nSize=buf[p+2]&0xff;
			// An unknown type means this sync byte was not a frame start. Parsing moves on by one
			// byte and searches again.
			if(type!=FRAME_DATA && type!=FRAME_CERTIFY){++p;continue;}//同期が外れている
			// A full frame is 4+L bytes: sync, type, length, L data bytes and the checksum.
			if(nLen<p+4+nSize)break;
			int nSum=0;
			// Signed bytes are summed and the sum is cast to byte, which is the same as comparing
			// the low 8 bits.
			for(int i=p+1;i<p+3+nSize;++i)nSum+=buf[i];
			if((byte)nSum!=buf[p+3+nSize]){++p;continue;}
			int top=p+3;
			if(type==FRAME_DATA && 0<nSize){
				// Any channel byte other than 2 is treated as one channel.
				int nCh=buf[top]==2 ? 2 : 1;
				// For example, L=9 with two channels gives (9-1)/4 = 2 samples. Leftover bytes
				// that do not fill a sample are ignored.
				final int nNum=(nSize-1)/(2*nCh);
				final int[] a=new int[nNum];
				final int[] b=new int[nNum];
				for(int i=0;i<nNum;++i){
					int q=top+1+i*2*nCh;
					a[i]=(buf[q]&0xff)|(buf[q+1]&0xff)<<8;
					b[i]=nCh==2 ? (buf[q+2]&0xff)|(buf[q+3]&0xff)<<8 : a[i];
				}
				// New arrays are made for each frame before being handed to the UI thread, so
				// later parsing can overwrite buf without changing them.
				ma.runOnUiThread(new Runnable(){
					public void run(){ ma.SetData(nNum,a,b); }
				});
			}else if(type==FRAME_CERTIFY){
				final int nNum=nSize;
				final char[] str=new char[nSize];
				for(int i=0;i<nSize;++i)str[i]=(char)buf[top+i];
				ma.runOnUiThread(new Runnable(){
					public void run(){ ma.CheckEncrypt(nNum,str); }
				});
			}
			p+=4+nSize;
		}
		// Unconsumed bytes move to the front. For example, nLen 10 with p at 6 keeps 4 bytes and
		// returns 4.
		System.arraycopy(buf,p,buf,0,nLen-p);
		return nLen-p;
	}
}
