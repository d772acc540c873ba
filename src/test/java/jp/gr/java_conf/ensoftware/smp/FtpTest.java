/*
 * Checks the app's FTP upload end to end against an Apache FtpServer on the loopback interface.
 * The server uses explicit TLS, and its certificate comes from a keystore made once per JVM and
 * also set as the default trust store. The app dials port 21, so a relay there counts each
 * connection in dialed and either refuses it with 421, while dialed is within refuse, or pipes it
 * both ways to the server's free port. Tests start MainActivity on tab 2 with FTP preferences,
 * click through its choosers and dialogs or call FTPUpLoad directly, wait for the worker thread,
 * and then compare the files under root, the messages shown, the error log and the counters.
 */
package jp.gr.java_conf.ensoftware.smp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.commons.net.ftp.FTPSClient;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Uploads by FTP over explicit TLS to an Apache FtpServer on this machine. The app dials port 21
 * of the host in its settings, so a relay on 127.0.0.1:21 hands each connection on to the server,
 * or answers the first {@code refuse} ones with 421.
 */
@RunWith(RobolectricTestRunner.class)
public class FtpTest {
	/**
	 * The test account and the day folder name, which dataFile and remote use for both sides of
	 * each comparison.
	 */
	static final String USER = "smp", PASS = "pulse", DAY = "2024-01-15";
	/**
	 * Static, so the keystore and the trust-store properties are made only by the first test in
	 * the JVM and shared by the later ones.
	 */
	static File keystore;
	/**
	 * A fresh temporary home folder for each test, so files from one test cannot satisfy another's
	 * checks.
	 */
	File root;
	FtpServer server;
	int port;
	ServerSocket relay;
	/**
	 * Volatile because the relay thread reads it while the test thread changes it.
	 */
	volatile int refuse;
	/**
	 * Counts every connection the relay accepts, refused ones included.
	 */
	final AtomicInteger dialed = new AtomicInteger();
	/**
	 * Raised by the ftplet for each upload whose data connection is not secured.
	 */
	final AtomicInteger plainUploads = new AtomicInteger();

	@Before
	public void startServer() throws Exception {
		if (keystore == null) {
			keystore = File.createTempFile("ftp", ".jks");
			// createTempFile only reserves a unique name; the empty file is removed so that
			// keytool creates the store itself.
			keystore.delete();
			keystore.deleteOnExit();
			// The certificate names both localhost and the loopback address, because the tests
			// make the app dial it by either.
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "ftp", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
					"-validity", "3650", "-storetype", "JKS", "-keystore", keystore.getPath(),
					"-storepass", "secret", "-keypass", "secret").redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			// A nonzero exit means no keystore, so the test fails here rather than at the TLS
			// handshake.
			assertEquals(0, p.waitFor());
			// the machine trusts the server's certificate, as a device trusts a real server's
			System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", "secret");
		}
		root = Files.createTempDirectory("ftproot").toFile();
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick a free port, which is read back after start for the relay.
		lf.setPort(0);
		SslConfigurationFactory ssl = new SslConfigurationFactory();
		ssl.setKeystoreFile(keystore);
		ssl.setKeystorePassword("secret");
		lf.setSslConfiguration(ssl.createSslConfiguration());
		sf.addListener("default", lf.createListener());
		BaseUser u = new BaseUser();
		u.setName(USER);
		u.setPassword(PASS);
		u.setHomeDirectory(root.getPath());
		// Write permission allows the uploads; zero in the login and rate permissions lifts those
		// limits.
		u.setAuthorities(Arrays.asList(new WritePermission(), new ConcurrentLoginPermission(0, 0),
				new TransferRatePermission(0, 0)));
		sf.getUserManager().save(u);
		sf.getFtplets().put("data", new DefaultFtplet() {
			@Override
			public FtpletResult onUploadStart(FtpSession session, FtpRequest request) {
				// A null result lets the upload go on as usual; only unsecured data connections
				// are counted.
				if (!session.getDataConnection().isSecure()) plainUploads.incrementAndGet();
				return null;
			}
		});
		server = sf.createServer();
		server.start();
		port = ((DefaultFtpServer) server).getListener("default").getPort();
		relay = new ServerSocket();
		// Address reuse lets the next test bind port 21 again right after this test closed it.
		relay.setReuseAddress(true);
		relay.bind(new InetSocketAddress("127.0.0.1", 21));
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Socket c = relay.accept();
					// The first refuse connections get a 421 reply and are closed, as a busy
					// server would do, and the loop waits for the next one.
					if (dialed.incrementAndGet() <= refuse) {
						c.getOutputStream().write("421 busy\r\n".getBytes());
						c.close();
						continue;
					}
					Socket s = new Socket("127.0.0.1", port);
					// One copier per direction; whichever side ends first closes both sockets,
					// which stops the other copier too.
					pipe(c, s);
					pipe(s, c);
				}
			} catch (IOException closed) {
			}
		});
		// Daemon threads do not keep the JVM alive after the tests.
		t.setDaemon(true);
		t.start();
	}

	static void pipe(Socket from, Socket to) {
		Thread t = new Thread(() -> {
			try {
				from.getInputStream().transferTo(to.getOutputStream());
			} catch (IOException e) {
			}
			try {
				from.close();
				to.close();
			} catch (IOException e) {
			}
		});
		t.setDaemon(true);
		t.start();
	}

	@After
	public void stopServer() throws Exception {
		// The relay closes first, so no new connection reaches a server that is stopping.
		relay.close();
		server.stop();
	}

	static void idle() {
		// Runs every task queued on the main looper, so clicks and posted work take effect before
		// the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** FTP settings pointing at this machine, a registered person, and tab 2 shown. */
	static MainActivity startOnTab2(String host, String password, boolean autoUpload) {
		// commit writes at once, so the activity reads these settings when it is built just below.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("FTPHost_key", host).putString("FTPUser_key", USER).putString("FTPPassword_key", password)
				.putString("FTPFolder_key", "/smp").putBoolean("FTPupload_key", autoUpload).commit();
		MainActivity ma = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		RecordedTest.register(ma, "7", "Taro");
		ma.getTabHost().setCurrentTabByTag("tab2");
		idle();
		return ma;
	}

	static Tab2Activity tab2(MainActivity ma) {
		// Tabs are activities kept by the local activity manager, so the shown one is tab 2 after
		// startOnTab2.
		return (Tab2Activity) ma.getLocalActivityManager().getCurrentActivity();
	}

	/** A recorded data file in the person's folder. */
	static File dataFile(MainActivity ma, String name) throws IOException {
		// The person's folder, then the day folder, then the name: the layout that remote mirrors
		// on the server side.
		File f = new File(ma.GetUserDir() + "/" + DAY + "/" + name);
		f.getParentFile().mkdirs();
		StringBuilder sb = new StringBuilder(RecordedTest.appName() + "\r\nSampling Freq,200\r\n"
				+ "Start Time,2024,01,15,10,30,00\r\nType of Sensor,AYAP05-S\r\nNo. Of Data,3000\r\n");
		for (int i = 0; i < 3000; i++) {
			double ph = (i % 170) / 170.0;
			sb.append(String.format("%.2f\r\n", 2048 + 600 * Math.exp(-40 * (ph - 0.2) * (ph - 0.2))
					+ 150 * Math.exp(-60 * (ph - 0.5) * (ph - 0.5))));
		}
		Files.write(f.toPath(), sb.toString().getBytes(StandardCharsets.US_ASCII));
		return f;
	}

	/** Where the code puts a file of the person's day folder on the server. */
	File remote(MainActivity ma, String name) {
		// The device ID folder and the person's folder sit between the FTP folder and the day
		// folder.
		return new File(root, "smp/" + ma.m_View.m_nDevID + "/7@Taro/" + DAY + "/" + name);
	}

	/** In the chooser shown last, clicks the entry of that name. */
	static void clickEntry(String name) {
		ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((FileInfo) list.getAdapter().getItem(i)).getName().equals(name)) {
				// Clicking through the list with a real row view runs the chooser's item listener
				// as a tap would.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				idle();
				return;
			}
		}
		fail("no entry " + name);
	}

	/** file_upload_btn, into the day folder, check the files, OK. */
	static void uploadByHand(MainActivity ma, String... names) {
		tab2(ma).findViewById(R.id.file_upload_btn).performClick();
		idle();
		clickEntry(DAY);
		for (String n : names) clickEntry(n);
		// The positive button starts the upload on the app's worker thread.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Waits (bounded) for the app's worker thread, then lets the 100 ms timer show its messages. */
	static void awaitWorker(MainActivity ma) throws Exception {
		// Bounded wait, so a hung worker fails the test instead of blocking it.
		ma.m_thread.join(60000);
		assertFalse("worker still running", ma.m_thread.isAlive());
		// For up to 5 s the looper is idled every 20 ms until the progress dialog is closed, the
		// upload-end flag is cleared and the error flag is no longer 1.
		long end = System.currentTimeMillis() + 5000;
		do {
			idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end && (ma.m_progressDialog.isShowing() || ma.m_bUploadEnd
				|| ma.m_View.m_nFTPErrorFlg2 == 1));
	}

	/** Messages of the app's message boxes shown so far. */
	static String messages() {
		StringBuilder sb = new StringBuilder();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// ProgressDialog extends AlertDialog, so it is excluded; message boxes without text
			// are skipped.
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && shadowOf((AlertDialog) d).getMessage() != null)
				sb.append(shadowOf((AlertDialog) d).getMessage()).append('\n');
		}
		return sb.toString();
	}

	static String errorLog(MainActivity ma) throws IOException {
		File f = new File(ma.m_View.GetSaveDir() + "/ErrorLog_Ver6_107.txt");
		// A missing log reads as empty, and ISO-8859-1 maps each byte to one character, so any
		// content compares as written.
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1) : "";
	}

	static String text(File f) throws IOException {
		// CRLF becomes LF, so local and uploaded files compare by content whatever line ending
		// each uses.
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1).replace("\r\n", "\n");
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void holdingStopTenSecondsOpensHiddenSettingsThatAreSavedAndUsed() throws Exception {
		MainActivity ma = startOnTab2("", "", false);
		Tab2Activity t2 = tab2(ma);
		View stop = t2.findViewById(R.id.stop_btn);
		long t = SystemClock.uptimeMillis();
		// A press released at once is a short press.
		stop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		stop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
		assertFalse(ShadowDialog.getLatestDialog() instanceof HiddenDlg);	// a short press opens nothing
		stop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Moving the recorded press time back 10000 ms makes the release look like a 10 s hold
		// without waiting.
		t2.m_lTouchTime -= 10000;											// held for 10 s
		stop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
		HiddenDlg dlg = (HiddenDlg) ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		assertTrue(((TextView) dlg.findViewById(R.id.protect_ID)).getText().toString()
				.contains(String.valueOf(ma.m_View.m_nDevID)));
		((EditText) dlg.findViewById(R.id.FTP_host)).setText("127.0.0.1");
		((EditText) dlg.findViewById(R.id.FTP_user)).setText(USER);
		((EditText) dlg.findViewById(R.id.FTP_password)).setText(PASS);
		((EditText) dlg.findViewById(R.id.FTP_folder)).setText("inbox");	// typed without "/"
		// Clicking the checkbox once should toggle the current flag to this value.
		boolean flag = !ma.m_View.m_bFTPErrorFlg;
		dlg.findViewById(R.id.FTPErrorChk).performClick();
		dlg.findViewById(R.id.hidden_ok).performClick();
		idle();
		assertFalse(dlg.isShowing());
		assertEquals(flag, ma.m_View.m_bFTPErrorFlg);
		// the flag is written under the code's empty (hidden) key, which other settings share
		assertEquals(flag, PreferenceManager.getDefaultSharedPreferences(ma).getAll().get(""));
		// The fields are cleared so that only values read back from the saved preferences can pass
		// the checks below.
		ma.m_View.m_FTPHost = ma.m_View.m_FTPUser = ma.m_View.m_FTPPassword = ma.m_View.m_FTPFolder = null;
		ma.readPreferences();												// as read at the next start
		assertEquals("127.0.0.1", ma.m_View.m_FTPHost);
		assertEquals(USER, ma.m_View.m_FTPUser);
		assertEquals(PASS, ma.m_View.m_FTPPassword);
		// The folder typed without a leading slash is kept as typed.
		assertEquals("inbox", ma.m_View.m_FTPFolder);
		File a = dataFile(ma, "10-30-00-araw.csv");
		uploadByHand(ma, a.getName());
		awaitWorker(ma);
		// The file arrives under the typed folder, then the device ID, the person's folder and the
		// day folder.
		assertEquals(text(a), text(new File(root, "inbox/" + ma.m_View.m_nDevID + "/7@Taro/" + DAY + "/" + a.getName())));
	}

	@Test
	public void chosenFilesArriveUnderDeviceFolder() throws Exception {
		MainActivity ma = startOnTab2("127.0.0.1", PASS, false);
		File a = dataFile(ma, "10-30-00-araw.csv"), c = dataFile(ma, "11-00-00-craw.csv");
		uploadByHand(ma, a.getName(), c.getName());
		awaitWorker(ma);
		assertEquals(text(a), text(remote(ma, a.getName())));
		assertEquals(text(c), text(remote(ma, c.getName())));
		assertTrue(messages(), messages().contains(ma.getString(R.string.upload_end)));
		assertEquals("", errorLog(ma));
		// No upload counted by the ftplet means every data connection used TLS.
		assertEquals(0, plainUploads.get());									// the files went encrypted
	}

	@Test
	public void saveUploadsWhenAutoUploadIsOn() throws Exception {
		MainActivity ma = startOnTab2("127.0.0.1", PASS, true);
		File a = dataFile(ma, "10-30-00-araw.csv");
		// Opening the recorded file reads it back on the worker, and the wait below lets that
		// finish before saving.
		tab2(ma).findViewById(R.id.file_open_btn).performClick();
		idle();
		clickEntry(DAY);
		clickEntry(a.getName());
		awaitWorker(ma);
		// With automatic upload on, saving sends the analysis file and the profile.
		tab2(ma).findViewById(R.id.save_btn1).performClick();
		idle();
		awaitWorker(ma);
		File ana = new File(a.getParent(), "10-30-00-ana.csv");
		assertEquals(text(ana), text(remote(ma, ana.getName())));
		assertTrue(new File(root, "smp/" + ma.m_View.m_nDevID + "/7@Taro/profile.csv").isFile());
		// The raw file that was only read back must not appear on the server.
		assertFalse(remote(ma, a.getName()).exists());						// a file read back is not sent again
	}

	@Test
	public void wrongPasswordOrHostEndsInFtpErrorMessageAndLog() throws Exception {
		MainActivity ma = startOnTab2("127.0.0.1", "wrong", false);
		File a = dataFile(ma, "10-30-00-araw.csv");
		uploadByHand(ma, a.getName());
		awaitWorker(ma);
		String login = "FTP Login Error. User name or password is incorrect.";
		// The login failure shows up both as a message box and in the error log.
		assertTrue(messages(), messages().contains(login));
		assertTrue(errorLog(ma).contains(login));
		assertFalse(remote(ma, a.getName()).exists());
		// A name that cannot resolve makes the connection itself fail.
		ma.m_View.m_FTPHost = "nohost.invalid";								// as the hidden dialog sets it
		uploadByHand(ma, a.getName());
		awaitWorker(ma);
		// The text held for the timer carries error number 10.
		assertTrue(ma.m_View.m_FTPStr, ma.m_View.m_FTPStr.contains("ErrorNo:10"));	// connect failed
		// Each of the three passes adds one entry, so the log ends with three of them.
		assertTrue(errorLog(ma).endsWith("errorerrorerror"));				// one entry per pass
		// An upload failure leaves the activity running.
		assertFalse(ma.isFinishing());
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void remoteNameIsFolderDeviceIdAndPathBelowSaveFolder() {
		// A bare view is enough here, since the name is derived only from the folder, the device
		// ID and the local path.
		CFFTWaveView v = new CFFTWaveView();
		v.m_FTPFolder = "/smp";
		v.m_nDevID = 42;
		String files = "/storage/emulated/0/Android/data/jp.gr.java_conf.ensoftware.smp/files";
		assertEquals("/smp/42/7@Taro/2024-01-15/10-30-00-araw.csv",
				v.MakeFTPFileName(files + "/7@Taro/2024-01-15/10-30-00-araw.csv"));
		// The leading dot of the hidden profile file is dropped on the server.
		assertEquals("/smp/42/7@Taro/profile.csv", v.MakeFTPFileName(files + "/7@Taro/.profile.csv"));
		// elsewhere: the last two folders, or the person's folder for its profile and history
		assertEquals("/smp/42/7@Taro/2024-01-15/x.csv", v.MakeFTPFileName("/data/q/7@Taro/2024-01-15/x.csv"));
		assertEquals("/smp/42/7@Taro/profile.csv", v.MakeFTPFileName("/data/q/7@Taro/.profile.csv"));
		assertEquals("/smp/42/7@Taro/record_new.csv", v.MakeFTPFileName("/data/q/7@Taro/record_new.csv"));
	}

	@Test
	public void checkMakeFolderMakesMissingFoldersAndFailsWhereItCannot() throws Exception {
		// A direct client on the server's own port, bypassing the relay and its counters.
		FTPSClient c = new FTPSClient();
		c.connect("127.0.0.1", port);
		assertTrue(c.login(USER, PASS));
		CFFTWaveView v = new CFFTWaveView();
		// Missing folders are made, and the working directory is left in the deepest one.
		assertTrue(v.CheckMakeFolder(c, "/smp/42/7@Taro/x.csv"));
		assertEquals("/smp/42/7@Taro", c.printWorkingDirectory());
		assertTrue(new File(root, "smp/42/7@Taro").isDirectory());
		c.changeWorkingDirectory("/");
		assertTrue(v.CheckMakeFolder(c, "/smp/42/7@Taro/y.csv"));				// existing ones are entered
		// A plain file named like a folder blocks the path below it.
		Files.write(new File(root, "smp/file").toPath(), new byte[1]);
		c.changeWorkingDirectory("/");
		assertFalse(v.CheckMakeFolder(c, "/smp/file/z/x.csv"));				// a file is in the way
		c.disconnect();
	}

	@Test
	public void refusedConnectionIsRetriedThreeTimesInEachOfThreePasses() throws Exception {
		MainActivity ma = startOnTab2("localhost", PASS, false);
		File a = dataFile(ma, "10-30-00-araw.csv");
		String[] files = {a.getPath()};
		// The first two connections are refused.
		refuse = 2;
		// The last argument switches uploading off, so nothing is dialed.
		ma.m_View.FTPUpLoad(1, files, true, null, false);					// upload switched off
		assertEquals(0, dialed.get());
		ma.m_View.FTPUpLoad(1, files, true, null, true);
		// Three dials mean the third try got through and the pass succeeded without an error
		// entry.
		assertEquals(3, dialed.get());										// the third try gets through
		assertEquals(text(a), text(remote(ma, a.getName())));
		assertEquals(0, ma.m_View.m_nFTPErrorFlg2);
		assertEquals("", errorLog(ma));
		refuse = 100;
		dialed.set(0);
		ma.m_View.FTPUpLoad(1, files, true, null, true);
		// Every try is refused: three tries in each of three passes make 9 dials.
		assertEquals(9, dialed.get());
		assertEquals("errorerrorerror", errorLog(ma));
		// Flag 1 makes the timer show the text stored for it.
		assertEquals(1, ma.m_View.m_nFTPErrorFlg2);							// the timer shows m_FTPStr
	}
}
