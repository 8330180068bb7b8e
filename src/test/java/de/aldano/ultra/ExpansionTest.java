/*
 * Robolectric tests of the expansion file manager reached through the settings screen: where it
 * looks for the file and how it reports each place, how a storage folder is chosen and the file
 * downloaded over Wi-Fi through a local TLS server, and how a mounted file supplies the detail
 * photos. openSettings and openManager press the real buttons, so each manager is a newly started
 * activity that reads the files and preferences present at that moment. System properties a test
 * sets are cleared after each test.
 */
package de.aldano.ultra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import de.aldano.detailgallery.CustGallery;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExpansionTest {

	@After
	public void clearHostSettings() {
		// These storage and proxy properties hold for the whole JVM, so clearing them keeps one
		// test's settings out of the next.
		System.clearProperty("SECONDARY_STORAGE");
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	/** Reads a request head up to its blank line. */
	private static String head(InputStream in) throws IOException {
		StringBuilder head = new StringBuilder();
		// Reads one byte at a time and stops after the blank line that ends a request head, or at
		// end of stream; because it reads no further, the bytes that follow, such as the TLS
		// handshake after CONNECT, stay unread in the stream.
		for (int c; !head.toString().endsWith("\r\n\r\n") && (c = in.read()) != -1;) head.append((char) c);
		return head.toString();
	}

	private static SettingsScreen openSettings() {
		PilzsucheActivity main = Launch.start();
		main.findViewById(R.id.btn_settings).performClick();
		return Launch.follow(main, SettingsScreen.class).get();
	}

	private static ExpansionActivity openManager(SettingsScreen settings) {
		settings.findViewById(R.id.btn_start_expansion_manager).performClick();
		return Launch.follow(settings, ExpansionActivity.class).get();
	}

	private static String text(ExpansionActivity manager, int id) {
		return ((TextView) manager.findViewById(id)).getText().toString();
	}

	@Test
	public void managerReportsNoneCorruptAndFoundForEachPlace() throws Exception {
		// Three places are set up under the external storage root: a user folder stored in the
		// preferences, a secondary storage given by the SECONDARY_STORAGE property, and the app's
		// obb folder.
		File ext = Environment.getExternalStorageDirectory();
		File user = new File(ext, "Eigener");
		File sd = new File(ext, "sdkarte");
		File internal = new File(ext, "Android/obb/de.aldano.ultra");
		sd.mkdirs();
		System.setProperty("SECONDARY_STORAGE", sd.getPath());
		RuntimeEnvironment.getApplication().getSharedPreferences(ExpansionActivity.PREFS_NAME, 0).edit()
				.putString("expansion_user_path", user.getPath()).commit();
		SettingsScreen settings = openSettings();
		// With no file in any place, the status reports that none was found.
		assertEquals("Keine Zusatzdatei gefunden", text(openManager(settings), R.id.txt_status));

		String[][] places = {
				{ user.getPath(), "Zusatzdatei im Speicherpfad gefunden" },
				{ sd + "/Pilzsuche", "Zusatzdatei im externen Speicherort (" + sd + "/Pilzsuche) gefunden" },
				{ internal.getPath(), "Zusatzdatei im internen Speicherort (" + internal + ") gefunden" } };
		// Each place is tried alone: its file is created, checked at two sizes and deleted before
		// the next place.
		for (String[] place : places) {
			File obb = new File(place[0], ExpansionActivity.ExpansionFileName);
			obb.getParentFile().mkdirs();
			RandomAccessFile file = new RandomAccessFile(obb, "rw");
			// A 1000-byte file is reported as corrupt, and the download button is offered.
			file.setLength(1000);
			ExpansionActivity manager = openManager(settings);
			assertEquals("Korrupte " + place[1], text(manager, R.id.txt_status));
			assertEquals(View.VISIBLE, manager.findViewById(R.id.btn_download_expansion).getVisibility());
			// At exactly ExpansionReleaseSize the file counts as found; Robolectric cannot mount
			// it here, so the status adds that mounting failed and the download button is hidden.
			file.setLength(PilzsucheActivity.ExpansionReleaseSize);
			file.close();
			manager = openManager(settings);
			assertEquals(place[1] + ", konnte jedoch nicht gemountet werden", text(manager, R.id.txt_status));
			assertEquals(View.GONE, manager.findViewById(R.id.btn_download_expansion).getVisibility());
			// Deleting the file leaves the next place as the only one holding a file.
			obb.delete();
		}
	}

	/** Taps a row of the folder chooser and returns the dialog it opens. */
	private static AlertDialog openFolder(String name) {
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter folders = chooser.getListView().getAdapter();
		// Clicks every row whose label equals name; the click opens a new chooser dialog, which is
		// then read as the latest one.
		for (int i = 0; i < folders.getCount(); i++) {
			if (folders.getItem(i).equals(name)) shadowOf(chooser).clickOnItem(i);
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's own TLS: Conscrypt can neither serve a layered socket nor init its EC groups
	public void chosenFolderGetsTheDownloadOverWifi() throws Exception {
		File ext = Environment.getExternalStorageDirectory();
		File fotos = new File(ext, "Fotos");
		fotos.mkdir();
		// With Robolectric's 4096-byte blocks, 51200 available blocks are 51200 × 4096 = 209715200
		// bytes, which the manager shows as 200MB.
		ShadowStatFs.registerStats(fotos, 100000, 51200, 51200);
		ExpansionActivity manager = openManager(openSettings());
		// Before a folder is chosen, the path reads as not set up and the download asks for one
		// first.
		assertEquals("noch nicht eingerichtet (-)", text(manager, R.id.txt_userpath));
		manager.findViewById(R.id.btn_download_expansion).performClick();
		assertEquals("Bitte erst einen Speicherpfad einrichten. (1300MB benötigt)", ShadowToast.getTextOfLatestToast());

		// folder chooser: from the storage root into Fotos, OK stores it and restarts the screen
		manager.findViewById(R.id.btn_userpath).performClick();
		// The chooser's title is the folder it lists: the root, then Fotos, then the root again
		// through the .. row.
		assertEquals(ext.getPath(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(fotos.getPath(), shadowOf(openFolder("Fotos")).getTitle().toString());
		assertEquals(ext.getPath(), shadowOf(openFolder("..")).getTitle().toString());
		AlertDialog chooser = openFolder("Fotos");
		Launch.click(chooser, AlertDialog.BUTTON_POSITIVE);
		assertEquals(fotos.getPath(), manager.getSharedPreferences(ExpansionActivity.PREFS_NAME, 0).getString("expansion_user_path", null));
		// Confirming stores the path and finishes the screen, so the restarted manager is followed
		// to read the new path with its free space.
		assertTrue(manager.isFinishing());
		manager = Launch.follow(manager, ExpansionActivity.class).get();
		assertEquals(fotos + " (200MB)", text(manager, R.id.txt_userpath));

		// without Wi-Fi the download is refused and the Wi-Fi picker opens
		manager.findViewById(R.id.btn_download_expansion).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Die 1300MB große Zusatzdatei kann nur über W-LAN"));
		// A refused download also starts the system Wi-Fi picker.
		assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(manager).getNextStartedActivity().getAction());

		// with Wi-Fi it asks, then fetches EXPANSION_URL over TLS
		ConnectivityManager cm = (ConnectivityManager) manager.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reporting a connected Wi-Fi network lets the download pass the Wi-Fi check.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The 20000-byte body of sevens is later compared byte for byte with the saved file.
		byte[] body = new byte[20000];
		Arrays.fill(body, (byte) 7);
		// a certificate for downloads.example, made now, is both the server's key and the only one trusted
		File store = new File("target/downloads.example.p12");
		// The old store is deleted so that keytool creates a fresh key pair; a non-zero exit code
		// fails the test before any TLS setup.
		store.delete();
		assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
				"-alias", "downloads", "-dname", "CN=downloads.example", "-ext", "san=dns:downloads.example", "-storetype", "PKCS12",
				"-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start().waitFor());
		KeyStore keys = KeyStore.getInstance(store, "secret".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "secret".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keys);
		// One context serves both ends: its socket factory wraps the server socket below and
		// becomes the default for HttpsURLConnection.
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		// the proxy answers the CONNECT itself and serves the file over TLS as downloads.example
		ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try (Socket plain = proxy.accept()) {
				// The CONNECT head is read and answered with 200, after which the client starts
				// TLS on the same socket.
				head(plain.getInputStream());
				plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
				// This overload makes a server-mode TLS socket over the connected plain socket;
				// null says no bytes were read ahead, which holds because head reads byte by byte,
				// and true closes the plain socket along with it.
				Socket socket = tls.getSocketFactory().createSocket(plain, null, true);
				// The request line must be a GET for the expected expansion file path.
				assertTrue(head(socket.getInputStream()).startsWith("GET /pilzsuche/df8973t0jrtpu/main.12.de.aldano.ultra.obb "));
				// Content-Length tells the client where the body ends.
				socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes());
				socket.getOutputStream().write(body);
				socket.close();
			} catch (IOException e) {
				// Runnable cannot throw a checked exception, so the IOException is rethrown
				// unchecked on this thread.
				throw new UncheckedIOException(e);
			}
		}).start();
		// HttpsURLConnection reads the standard https proxy properties, so the app's request goes
		// through the local proxy; the old default factory is saved and restored in finally.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
		SSLSocketFactory previous = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		try {
			manager.findViewById(R.id.btn_download_expansion).performClick();
			AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shadowOf(question).getMessage().toString().startsWith("Wollen Sie jetzt die 1300MB große Foto-Zusatzdatei nach\n\n'" + fotos));
			// Confirming the question starts the download; the asserts after it expect the file to
			// be complete once this returns.
			Launch.click(question, AlertDialog.BUTTON_POSITIVE);
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(previous);
			proxy.close();
		}
		assertArrayEquals(body, Files.readAllBytes(new File(fotos, ExpansionActivity.ExpansionFileName).toPath()));
		// After the download, the progress dialog shows 100 and is closed, a toast reports success
		// and the splash screen is started to restart the app.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
		assertEquals("Download erfolgreich - App wird neu gestartet.", ShadowToast.getTextOfLatestToast());
		assertEquals(SplashScreen.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
	}

	/** Robolectric cannot mount an OBB: this StorageManager mounts any file at once in the folder given. */
	@Implements(StorageManager.class)
	public static class ObbMount extends ShadowStorageManager {
		/**
		 * obb holds the path last mounted; folder is the mount point, which the test sets before
		 * the app asks for it.
		 */
		static String obb;
		static String folder;

		@Implementation
		protected boolean mountObb(String rawPath, String key, OnObbStateChangeListener listener) {
			obb = rawPath;
			// The mounted state is posted to the main looper instead of being reported at once, so
			// the listener runs after mountObb has returned.
			new Handler(Looper.getMainLooper()).post(() -> listener.onObbStateChange(rawPath, OnObbStateChangeListener.MOUNTED));
			return true;
		}

		@Implementation
		protected String getMountedObbPath(String rawPath) {
			// Only the path last mounted has a mount folder; any other path gives null, meaning
			// not mounted.
			return rawPath.equals(obb) ? folder : null;
		}
	}

	@Test
	@Config(shadows = ObbMount.class)
	public void expansionFileOfTheRightSizeIsMountedAndFeedsThePhotos() throws Exception {
		File ext = Environment.getExternalStorageDirectory();
		File internal = new File(ext, "Android/obb/de.aldano.ultra");
		internal.mkdirs();
		// A file of exactly ExpansionReleaseSize in the app's obb folder is the case that gets
		// mounted.
		RandomAccessFile obb = new RandomAccessFile(new File(internal, ExpansionActivity.ExpansionFileName), "rw");
		obb.setLength(PilzsucheActivity.ExpansionReleaseSize);
		obb.close();
		File img = new File(ext, "mnt/img");
		img.mkdirs();
		// The photos lie in img and the mount folder is its parent, so the app finds them under
		// img/ of the mount path.
		ObbMount.folder = img.getParent();
		// Three 300×150 photos, a 2:1 shape, are written as JPEG.
		for (String name : new String[] { "1_1.jpg", "1_2.jpg", "1_3.jpg" }) {
			FileOutputStream out = new FileOutputStream(new File(img, name));
			Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		}
		SettingsScreen settings = openSettings();
		// Opening the settings is enough for the mount to be done, and the stored mount path is
		// the folder the shadow returns.
		assertTrue(PilzsucheActivity.obbFileMounted);
		assertEquals(img.getParent(), PilzsucheActivity.obbMountPath);
		assertEquals("Zusatzdatei im internen Speicherort (" + internal + ") gefunden und erfolgreich eingebunden", text(openManager(settings), R.id.txt_status));
		PilzsucheActivity main = SettingsScreen.psa;
		DetailPageTest.openResults(main);
		DetailPageTest.tapResult(main.pilzListView, 0);

		// the strip holds the three photos of img/ (no front picture), sized by their 2:1 shape
		CustGallery strip = (CustGallery) main.findViewById(R.id.desc_horizontalview);
		assertEquals(3, strip.getChildCount());
		View photo = strip.getChildAt(1);
		// A 2:1 photo is given a width twice its height in the strip.
		assertEquals(2 * photo.getLayoutParams().height, photo.getLayoutParams().width);
		// Tapping 10 pixels inside the second photo opens the gallery at 2 of 3.
		GalleryTest.touch(strip, photo.getLeft() + 10, photo.getLeft() + 10);
		GalleryActivity gallery = Launch.follow(main, GalleryActivity.class).get();
		Launch.idleFor(100);
		assertEquals("2 / 3", GalleryTest.text(gallery, R.id.gallery_position_text));
		Bitmap shown = ((BitmapDrawable) ((ImageView) gallery.findViewById(R.id.gallery_image)).getDrawable()).getBitmap();
		// The gallery shows the decoded bitmap at its 300x150 size.
		assertEquals("300x150", shown.getWidth() + "x" + shown.getHeight());
	}
}
