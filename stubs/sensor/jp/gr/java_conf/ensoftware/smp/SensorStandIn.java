package jp.gr.java_conf.ensoftware.smp;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The pulse sensor's stand-in, for the Robolectric runs (not a test). pom.xml compiles stubs/sensor
 * with the tests, because it works through Robolectric's Bluetooth and USB shadows, which only the
 * tests see.
 * <p>
 * It is a BLE device with the name the settings give (device_name_aya_key, else BLEObj's default),
 * or a USB serial device (a CDC control interface and a data interface with bulk IN 0x81 and OUT
 * 0x01). It understands only what BLEObj and CUsbCom send: the text commands "S&lt;rate&gt;,&lt;bits&gt;",
 * "E", "C…" and the gain command 'g', '0'+channel, hex digit, each ending in CR LF. It answers in
 * their frames (0xA5, type, length, payload, sum): 'D' frames of little-endian 16-bit samples and,
 * only when given a reply, a 'C' frame. It holds no certification key. Over BLE, and over USB as
 * the one-channel sensor of link kind 0, it streams from the start command to the stop command;
 * over USB as the two-channel sensor of kinds 2 and 3, from the opening of the port, at the rate
 * the settings give (no command sets it). The wave is a pulse wave computed as it goes:
 * {@link #bpm} beats a minute on average, the beat interval swinging with a breath of 15 a minute,
 * {@link #amplitude} counts at gain 1, about mid-scale; the second channel follows the first by 80 ms.
 * <p>
 * Time: {@link #run} makes the samples for a stretch of sensor time, hands them to the app and
 * moves Robolectric's looper clock on by as much; {@link #runUntil} does so in steps with short
 * real waits, so that the app's own timer and calculation threads, which go by real time, run too.
 */
public class SensorStandIn {
	public static final String ADDRESS = "02:00:00:5E:00:01";

	public double bpm = 72;				// 脈拍数
	public int amplitude = 700;			// 振幅（ゲイン1のとき）
	public int rate;					// サンプリングレート　BLEは開始コマンドで決まる
	public String certifyReply;			// 認証コマンドへの返事（null なら返事をしない）
	public final List<String> commands = new ArrayList<>();	// 受け取ったコマンド
	public final int[] gain = {1, 1};
	public boolean streaming;

	final boolean m_bUsb;
	final int m_nCh;
	int m_nBits = 12;
	long m_nSample;						// 作ったサンプル数
	final StringBuilder m_Line = new StringBuilder();
	BluetoothGatt m_Gatt;
	BluetoothGattCallback m_App;
	BluetoothGattCharacteristic m_Rx;
	UsbDeviceConnection m_Con;
	InputStream m_Out;

	SensorStandIn(boolean bUsb, int nCh) {
		m_bUsb = bUsb;
		m_nCh = nCh;
	}

	/** Attaches a BLE sensor: Bluetooth on, the device found by a scan under the settings' name. */
	public static SensorStandIn ble(Context ctx) {
		String name = PreferenceManager.getDefaultSharedPreferences(ctx).getString("device_name_aya_key", "");
		if (name.isEmpty()) name = BLEObj.DEFAULT_NAME;
		BluetoothAdapter ad = ctx.getSystemService(BluetoothManager.class).getAdapter();
		shadowOf(ad).setEnabled(true);
		BluetoothDevice dev = ad.getRemoteDevice(ADDRESS);
		shadowOf(dev).setName(name);
		SensorStandIn s = new SensorStandIn(false, 1);
		shadowOf(dev).setGattConnectionInterceptor(s::connect);
		shadowOf(ad.getBluetoothLeScanner()).addScanResult(new ScanResult(dev, null, -50, 0L));
		return s;
	}

	/**
	 * Attaches the USB serial sensor (permission granted) of link kind 0, 2 or 3: kind 0's streams one
	 * channel from its start command; that of kinds 2 and 3 streams two channels as its port opens,
	 * at the settings' rate (BLESampling_key).
	 */
	public static SensorStandIn usb(Context ctx, int kind) {
		UsbInterface ctrl = new UsbInterface(0, 0, "CDC", UsbConstants.USB_CLASS_COMM, 2, 1);
		ctrl.setEndpoints(new Parcelable[0]);
		UsbInterface data = new UsbInterface(1, 0, "Data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
		data.setEndpoints(new Parcelable[] {new UsbEndpoint(0x81, 2, 1, 0), new UsbEndpoint(0x01, 2, 64, 0)});
		UsbConfiguration conf = new UsbConfiguration(1, "", 0x80, 50);
		conf.setInterfaces(new Parcelable[] {ctrl, data});
		UsbDevice dev = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1209, 0x0001, 2, 0, 0, "stand-in",
				"pulse sensor", "1.0", new UsbConfiguration[] {conf}, "0001", false, false, false, false, false)
				.build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String pkg) {
						return "0001";
					}
				});
		shadowOf(ctx.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(dev, true);
		SensorStandIn s = new SensorStandIn(true, kind == 0 ? 1 : 2);
		s.rate = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(ctx).getString("BLESampling_key", "240"));
		s.streaming = kind != 0;
		return s;
	}

	//---------------------------------------------------------------- BLE
	void connect(BluetoothGatt gatt) {
		m_Gatt = gatt;
		ShadowBluetoothGatt sg = shadowOf(gatt);
		BluetoothGattService svc = new BluetoothGattService(BLEObj.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(BLEObj.WRITE_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		m_Rx = new BluetoothGattCharacteristic(BLEObj.NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		m_Rx.addDescriptor(new BluetoothGattDescriptor(BLEObj.CCCD_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
		svc.addCharacteristic(tx);
		svc.addCharacteristic(m_Rx);
		sg.addDiscoverableService(svc);
		sg.allowCharacteristicNotification(m_Rx);
		m_App = sg.getGattCallback();
		sg.setGattCallback(new BluetoothGattCallback() {	// 書き込みを見てからアプリへ渡す
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
				if (state == BluetoothProfile.STATE_DISCONNECTED) streaming = false;
				m_App.onConnectionStateChange(g, status, state);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				m_App.onServicesDiscovered(g, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
				m_App.onDescriptorWrite(g, d, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
				for (byte b : ch.getValue()) feed(b);
				m_App.onCharacteristicWrite(g, ch, status);
			}
		});
		new Handler(Looper.getMainLooper()).post(() -> sg.notifyConnection(ADDRESS));
	}

	/** The link drops: BLE disconnects; USB tells the app the device went (it stays attached, so a reconnect finds it). */
	public void drop() {
		if (m_bUsb) GlobalVariable.m_ma.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
		else shadowOf(m_Gatt).notifyDisconnection(ADDRESS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	//---------------------------------------------------------------- commands
	void feed(byte b) {
		if (b != '\n') {
			if (b != '\r') m_Line.append((char) (b & 0xff));
			return;
		}
		String cmd = m_Line.toString();
		m_Line.setLength(0);
		commands.add(cmd);
		if (cmd.startsWith(BLEObj.CMD_START)) {
			String[] p = cmd.substring(1).split(",");
			rate = Integer.parseInt(p[0]);
			m_nBits = Integer.parseInt(p[1]);
			streaming = true;
		} else if (cmd.equals(BLEObj.CMD_STOP)) {
			streaming = false;
		} else if (cmd.startsWith(BLEObj.CMD_CERTIFY) && certifyReply != null) {
			send(frame(CUsbCom.FRAME_CERTIFY, certifyReply.getBytes()));
		} else if (cmd.length() == 3 && cmd.charAt(0) == 'g') {
			gain[(cmd.charAt(1) - '0') & 1] = Character.digit(cmd.charAt(2), 16);
		}
	}

	//---------------------------------------------------------------- data
	/** One sample of channel ch: a systolic peak and a smaller dicrotic wave, about mid-scale, clipped to the bits. */
	int sample(long i, int ch) {
		double t = (double) i / rate - ch * 0.08, breath = 2 * Math.PI * 0.25;
		double beats = t * bpm / 60 + 0.02 * (1 - Math.cos(breath * t)) / breath;	// the rate swings by 1.2 a minute with the breath
		double ph = beats - Math.floor(beats);
		double w = Math.exp(-Math.pow((ph - 0.15) / 0.07, 2)) + 0.45 * Math.exp(-Math.pow((ph - 0.45) / 0.1, 2));
		long v = Math.round((1 << (m_nBits - 1)) + amplitude * (gain[ch] + 1) / 2.0 * (w - 0.4));
		return (int) Math.max(0, Math.min((1 << m_nBits) - 1, v));		// the converter's range
	}

	static byte[] frame(byte type, byte[] payload) {
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		f.write(CUsbCom.FRAME_SYNC);
		f.write(type);
		f.write(payload.length);
		f.write(payload, 0, payload.length);
		int sum = type + payload.length;
		for (byte b : payload) sum += b;
		f.write(sum);
		return f.toByteArray();
	}

	/** A 'D' frame of n samples from sample number i on. */
	byte[] dataFrame(long i, int n) {
		byte[] p = new byte[1 + n * 2 * m_nCh];
		p[0] = (byte) m_nCh;
		for (int k = 0, q = 1; k < n; k++) {
			for (int ch = 0; ch < m_nCh; ch++, q += 2) {
				int v = sample(i + k, ch);
				p[q] = (byte) v;
				p[q + 1] = (byte) (v >> 8);
			}
		}
		return frame(CUsbCom.FRAME_DATA, p);
	}

	void send(byte[] bytes) {
		if (m_bUsb) shadowOf(m_Con).writeIncomingData(bytes);
		else m_App.onCharacteristicChanged(m_Gatt, m_Rx, bytes);
	}

	/** USB: follows the app's open port, and reads what the app wrote to it. */
	boolean usbPoll() {
		UsbDeviceConnection c = GlobalVariable.m_ma == null ? null : GlobalVariable.m_ma.m_UsbCom.m_Connection;
		if (c != m_Con) {
			m_Con = c;
			m_Out = c == null ? null : shadowOf(c).getOutgoingDataStream();
		}
		try {
			while (m_Out != null && m_Out.available() > 0) feed((byte) m_Out.read());
		} catch (Exception e) {
			m_Out = null;
		}
		return m_Con != null && GlobalVariable.m_ma.m_UsbCom.m_Request != null;
	}

	/** Wakes the app's USB reader, and waits (bounded) until it has taken every byte and posted every frame. */
	void usbWait() throws Exception {
		Object req = Shadow.extract(GlobalVariable.m_ma.m_UsbCom.m_Request);
		((java.io.OutputStream) ReflectionHelpers.getField(req, "incomingDataPipedOutputStream")).flush();
		InputStream in = ReflectionHelpers.getField(req, "incomingDataPipedInputStream");
		for (int i = 0; i < 400 && (in.available() > 0 || GlobalVariable.m_ma.m_UsbCom.m_nRecvLen != 0); i++) Thread.sleep(5);
	}

	/** Streams ms of sensor time (when streaming) and moves the app's clock on by as much. */
	public void run(long ms) throws Exception {
		for (long done = 0; done < ms; done += 100) {
			long step = Math.min(100, ms - done);
			boolean bLink = m_bUsb ? usbPoll() : m_Gatt != null;
			if (streaming && bLink && rate > 0) {
				long end = m_nSample + rate * step / 1000;
				int nMax = 100 / m_nCh;
				for (long i = m_nSample; i < end; i += nMax) send(dataFrame(i, (int) Math.min(nMax, end - i)));
				m_nSample = end;
				if (m_bUsb) usbWait();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
		}
	}

	/**
	 * Runs 100 ms of sensor time after each 40 ms of real time until cond holds, for at most maxMs of
	 * real time (the app's timer steps on real time: 1 s after connecting, the 3 s certification
	 * timeout, the 5 s of TroubleBLE). Returns whether cond came to hold.
	 */
	public boolean runUntil(BooleanSupplier cond, long maxMs) throws Exception {
		for (long end = System.nanoTime() / 1000000 + maxMs; System.nanoTime() / 1000000 < end; ) {
			if (cond.getAsBoolean()) return true;
			Thread.sleep(40);
			run(100);
		}
		return cond.getAsBoolean();
	}
}
