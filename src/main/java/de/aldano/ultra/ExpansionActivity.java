/*
 * Shows where the app's large expansion file lies and lets the user pick a storage folder and
 * download that file into it. onCreate reads the chosen folder from shared preferences, asks
 * expansionAlreadyDownloaded for a status code from 1 to 7, and either reports the file it found
 * or wires up the download button. A confirmed download runs in DownloadTask, which streams the
 * URL into the chosen folder under a partial wake lock, drives the shared mProgressDialog, and
 * relaunches the app when it ends. The preference key "expansion_user_path" in PREFS_NAME is the
 * state every step shares; choosing a folder saves it and restarts this activity so that the
 * status and the free space are worked out again.
 */
package de.aldano.ultra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import de.jockels.open.Environment2;
import de.jockels.open.NoSecondaryStorageException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ExpansionActivity extends Activity{

	/**
	 * Copied from the launching intent in onCreate; it only changes the wording and color of the
	 * status for a file that was found.
	 */
	boolean obbFileMounted=false;
	
	public static final String PREFS_NAME = "PreferencesFile";
	public static final String EXPANSION_URL = "https://downloads.example/pilzsuche/df8973t0jrtpu/main.12.de.aldano.ultra.obb";
	public static final String ExpansionFileName = "main.12.de.aldano.ultra.obb";
	/**
	 * Expected byte length; a file counts as valid only if its length equals this exactly.
	 * 1363288121 / 1048576 is about 1300.13, which formatSize would show as "1300MB", the size the
	 * messages quote.
	 */
	public static final int ExpansionReleaseSize = 1363288121;
	/**
	 * Created only when the user confirms the download and then driven by DownloadTask's
	 * callbacks, so it stays null until then.
	 */
	ProgressDialog mProgressDialog;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.expansion_screen);

	    // The launching intent must carry extras, because getExtras() returns null when it has
	    // none.
	    obbFileMounted=this.getIntent().getExtras().getBoolean("obbFileMounted");
	    
		// Keeps the display on while this window is visible, which includes a download of several
		// hours under the progress dialog.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			// Set userpath GUI
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
			String chosenDirOld = settings.getString("expansion_user_path", "noch nicht eingerichtet");
			final TextView txt_userpath = (TextView) findViewById(R.id.txt_userpath);
			// With no saved folder the German placeholder is shown, and getFolderMemory finds no
			// such path, so the label ends in "(-)".
			txt_userpath.setText(chosenDirOld + " (" + getFolderMemory(chosenDirOld) + ")");	
						
			Button btn_userpath = (Button) findViewById (R.id.btn_userpath);
			btn_userpath.setOnClickListener (new View.OnClickListener() {
				// get current setting
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
				// Read once when the listener is created; onChosenDir updates it after each
				// choice.
				String m_chosenDir = settings.getString("expansion_user_path", "");

				public void onClick(View v) {
								
								DirectoryChooserDialog directoryChooserDialog =
							            new DirectoryChooserDialog(ExpansionActivity.this, 
							                new DirectoryChooserDialog.ChosenDirectoryListener() 
							                {
							                    public void onChosenDir(String chosenDir) 
							                    {
							                            // Collapses doubled separators, e.g.
							                            // "/mnt/sdcard//Pilzsuche" becomes
							                            // "/mnt/sdcard/Pilzsuche".
							                            chosenDir = chosenDir.replace("//", "/");
							                    		
							                            // save userpath	
														SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
														SharedPreferences.Editor editor = settings.edit();
														editor.putString("expansion_user_path", chosenDir);

														// Commit the edits!
														editor.commit();

							                            // Update GUI (path + free memory)
							                            final TextView txt_userpath = (TextView) findViewById(R.id.txt_userpath);
							                            txt_userpath.setText(chosenDir + " (" + getFolderMemory(chosenDir) + ")");	
							                            
							                            m_chosenDir = chosenDir;
							           
														// Restart (recount free space and set download button)
														Intent intent = getIntent();
														// Relaunching with the same intent keeps the
														// obbFileMounted extra, and the new instance reads
														// the new path, which commit has already written
														// synchronously.
														finish();
														startActivity(intent);
							                            
							                    }
							            });
								directoryChooserDialog.setNewFolderEnabled(false);
							        // Load directory chooser dialog for initial 'm_chosenDir' directory.
							        // The registered callback will be called upon final directory selection.
							        directoryChooserDialog.chooseDirectory(m_chosenDir);
												
				 }				 
			});
			
			// Set download button & status GUI
			Button btn_download_expansion = (Button) findViewById (R.id.btn_download_expansion);
			TextView txt_status = (TextView) findViewById(R.id.txt_status);
			
			int expansionStatus = expansionAlreadyDownloaded(); 
			// Codes 1 to 3 mean a file of exactly the expected size was found. Codes 4 to 7 mean a
			// wrongly sized file or no file, and only in that case does the download button get a
			// listener.
			if (expansionStatus <= 3 ) { // Expansion file downloaded - this device should have enough memory & space to handle it
				btn_download_expansion.setVisibility(View.GONE);
				txt_status.setTextColor(Color.parseColor("#00ff00"));
				switch (expansionStatus) {
					case 1:
						txt_status.setText("Zusatzdatei im Speicherpfad gefunden");	
					break;
					
					case 2:
						try {
							txt_status.setText("Zusatzdatei im externen Speicherort (" + Environment2.getSecondaryExternalStorageDirectory() + "/Pilzsuche) gefunden");
						} catch (NoSecondaryStorageException e1) {
							txt_status.setText("Zusatzdatei im externen Speicherort ([SD-Karte]/Pilzsuche) gefunden");
							e1.printStackTrace();
						}
					break;
					
					case 3:
						txt_status.setText("Zusatzdatei im internen Speicherort (" + Environment.getExternalStorageDirectory() + "/Android/obb/" + getPackageName() + ") gefunden");
						
					break;
				}	
				// Appends to the location text set by the switch, so the green color set above
				// stays only when the file was also mounted.
				if (obbFileMounted) {
					txt_status.setText(txt_status.getText() + " und erfolgreich eingebunden");
				} else {
					txt_status.setTextColor(Color.parseColor("#ff0000"));
					txt_status.setText(txt_status.getText() + ", konnte jedoch nicht gemountet werden");
				}
			}
			else {
				txt_status.setTextColor(Color.parseColor("#ff0000"));
				switch (expansionStatus) {
					case 4:
						txt_status.setText("Korrupte Zusatzdatei im Speicherpfad gefunden");
					break;
					
					case 5:
						try {
							txt_status.setText("Korrupte Zusatzdatei im externen Speicherort (" + Environment2.getSecondaryExternalStorageDirectory() + "/Pilzsuche) gefunden");
						} catch (NoSecondaryStorageException e1) {
							txt_status.setText("Korrupte Zusatzdatei im externen Speicherort ([SD-Karte]/Pilzsuche) gefunden");
							e1.printStackTrace();
						}
					break;
					
					case 6:
						txt_status.setText("Korrupte Zusatzdatei im internen Speicherort (" + Environment.getExternalStorageDirectory() + "/Android/obb/" + getPackageName() + ") gefunden");
						
					break;
					
					case 7:
						txt_status.setText("Keine Zusatzdatei gefunden");
					break;
					}

				
					btn_download_expansion.setOnClickListener (new View.OnClickListener() {
						public void onClick(View v) {
								// get current download path
								SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
								// Read at click time, so the folder in use is the one saved most
								// recently.
								String m_chosenDir = settings.getString("expansion_user_path", ""); 
								
								// check: path should have been set
								if ("".equals(m_chosenDir)) {
								    Toast.makeText (getBaseContext(), "Bitte erst einen Speicherpfad einrichten. (1300MB benötigt)", Toast.LENGTH_SHORT).show();
								    return;
								}
								
								// check: dir should be available
								File tmp = new File (m_chosenDir);
								// Only existence is checked here; free space is left to the user,
								// who sees it in the confirmation dialog.
								if (!tmp.exists()) { // the directory may have been removed in the meantime
									Toast.makeText (getBaseContext(), "Kann Speicherpfad nicht finden: '" + m_chosenDir + "'", Toast.LENGTH_LONG).show();
									return;
								}
								
								// change Wifi if wrong network
								if (!isWiFiConnected (getApplicationContext())) {
									// The long toast is queued three times so the message stays on
									// screen about three times as long. Then the system Wi-Fi
									// picker opens and the click ends without downloading.
									for (int i = 0; i < 3 ; i++)
										Toast.makeText (getBaseContext(), "Die 1300MB große Zusatzdatei kann nur über W-LAN heruntergeladen werden. Bitte stellen Sie eine Verbindung zu einem (möglichst schnellen) W-LAN her.", Toast.LENGTH_LONG).show();
									startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
									return;
								}
								
								// ask user (and again inform him)
								DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
								    @Override
								    public void onClick(DialogInterface dialog, int which) {
								        switch (which){
								        case DialogInterface.BUTTON_POSITIVE:
								            //Yes button clicked
								        	
								        	// get current setting
											SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
											String userPath = settings.getString("expansion_user_path", "");

											// The dialog must exist before the task starts,
											// because the task's onPreExecute shows it and its
											// progress callbacks update it.
											mProgressDialog = new ProgressDialog (ExpansionActivity.this); 
											mProgressDialog.setMessage("Die 1300MB große Foto-Zusatzdatei wird nach\n\n'" + userPath  + "'\n\n"
											+ "heruntergeladen. Dieser Vorgang kann mehrere Stunden dauern. Dieser Download kann nicht pausiert "
											+ "werden und muss im Ganzen durchgeführt werden. " 
											+ "Wenn Sie diesen Prozess abbrechen, müssen Sie die Zusatzdatei erneut von Anfang an herunterladen."); 
											// Stays indeterminate until the first progress value
											// arrives, which only happens when the server reports
											// a content length.
											mProgressDialog.setIndeterminate(true);
											mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
											mProgressDialog.setCancelable(false);
		
											// commit download
											final DownloadTask downloadTask = new DownloadTask(ExpansionActivity.this);
											// execute runs onPreExecute on this thread at once,
											// then doInBackground on a worker thread with the URL
											// as sUrl[0].
											downloadTask.execute(EXPANSION_URL);
		
											// Cancelling the dialog cancels the task with
											// interruption, and the copy loop then stops at its
											// next chunk.
											mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
												@Override
												public void onCancel(DialogInterface dialog) {
													downloadTask.cancel(true);
												}
											});
											
											return; // the download task restarts the app when it is done
								        	
								        case DialogInterface.BUTTON_NEGATIVE:
								            //No button clicked
								        break;
								        }
								    }
								};

								// get current setting
								String userPath = settings.getString("expansion_user_path", "");
								
								// The folder's free space is part of the question so the user can
								// compare it with the 1300MB needed.
								AlertDialog.Builder builder = new AlertDialog.Builder(ExpansionActivity.this);
								builder.setMessage("Wollen Sie jetzt die 1300MB große Foto-Zusatzdatei nach\n\n'" + userPath + " (" + getFolderMemory(userPath)  + ")'\n\nherunterlad"
										+ "en?\nDer Download kann mehrere Stunden dauern, und kann nicht abgebrochen werden. \n\n"
												+ "Bitte stellen Sie unbedingt sicher, dass Sie genügend freien Speicherplatz haben!"
								).setPositiveButton("Ja", dialogClickListener)
								    .setNegativeButton("Nein", dialogClickListener).show();
									
						}
					});
				
			}
	}
	
	/**
	 * Looks in three places in a fixed order: the saved folder, "Pilzsuche" on secondary storage,
	 * then the package's obb folder. A valid file in either of the first two returns at once. In
	 * the obb folder a valid file gives 3 and a broken one gives 6, and either result replaces an
	 * earlier 4 or 5. Example: a broken file in the saved folder and none elsewhere gives 4. The
	 * same broken file plus a valid one in the obb folder gives 3.
	 */
	protected int expansionAlreadyDownloaded() {
		
		// 1:expansion file found at custom system path
		// 2:expansion file found at secondary external storage (".../Pilzsuche/")
		// 3:expansion file found at internal storage (".../Android/obb/<package>/")
		// 4:broken expansion file found at custom system path
		// 5:broken expansion file found at secondary external storage (".../Pilzsuche/")
		// 6:broken expansion file found at internal storage (".../Android/obb/<package>/")
		// 7:no expansion file found	
		int status = 7;
		
		// first, check the user defined path
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		// With no saved folder the lookup path becomes "---/main.12.de.aldano.ultra.obb", so the
		// first check finds a file only if that relative path exists.
		final String chosenDirOld = settings.getString("expansion_user_path", "---");
		File obbManual = new File (chosenDirOld + "/" + ExpansionFileName);
		if (obbManual.exists()) {
			// The expected size 1363288121 is below Integer.MAX_VALUE 2147483647, so a file of
			// exactly that length still compares equal after the cast.
			int manualObbSize = (int) obbManual.length();
			if (manualObbSize == ExpansionReleaseSize) {
				return 1;
			}
			status = 4;
		}
		
	    // second, check the secondary external storage
		try {
			final String externalSD = Environment2.getSecondaryExternalStorageDirectory() + "/Pilzsuche/";
			File obbExternal = new File (externalSD + ExpansionFileName);
			if (obbExternal.exists()) {
				// Same size test as for the saved folder; a wrong size sets 5 but the search goes
				// on.
				int externalObbSize = (int) obbExternal.length();
				if (externalObbSize == ExpansionReleaseSize) {
					return 2;
				}
				status = 5;
			}
		} catch (NoSecondaryStorageException e1) {}
		// third, check the internal obb directory
		final String internalSD = Environment.getExternalStorageDirectory() + "/Android/obb/" + getPackageName() +"/";
		File obbInternal = new File (internalSD + ExpansionFileName);
		if (obbInternal.exists()) {
			int internalObbSize = (int) obbInternal.length();
			if (internalObbSize == ExpansionReleaseSize) {
				status = 3;
			} else {
				status = 6;
			}
		}
		return status;
	}
	  
	 // check wifi availability
	    private static boolean isWiFiConnected(Context context) {
	        // Returns false whenever the service or its Wi-Fi NetworkInfo is missing, so a device
	        // without Wi-Fi always gets the Wi-Fi prompt instead of a download.
	        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo networkInfoWifi = null;
	        if (connectivityManager != null) {
	        	networkInfoWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        }
	        return networkInfoWifi == null ? false : networkInfoWifi.isConnected();
	    }
	    
	    /**
	     * Returns "-" for a missing folder and otherwise the space free to the app, in whole MB.
	     * Example: 2,000,000 available blocks of 4096 bytes make 8,192,000,000 bytes, shown as
	     * "7812MB".
	     */
	    private String getFolderMemory (String FolderName) {

			String memory = "-";
			File path = new File (FolderName);
			
			if (path.exists()) {//check if path exists
			
				StatFs stat = new StatFs(path.getPath());
			    long blockSize = stat.getBlockSize();
			    long availableBlocks = stat.getAvailableBlocks();
			    
			    
			    // Both factors are long, so the product does not overflow on large volumes.
			    memory = formatSize(availableBlocks*blockSize); 
			}
		    return memory;
		}
	    
		/**
		 * Format a size in bytes as whole megabytes (1 MB = 1024*1024 bytes).
		 * 
		 * @param sizeOfFile Size in bytes to format
		 * @return Formatted string with size
		 */
		public static String formatSize (long sizeOfFile) {
			
			String suffix = "MB";
	        // Integer division truncates: 1,572,864 bytes (1.5 MB) gives "1MB", and anything below
	        // 1048576 gives "0MB".
	        long size=sizeOfFile /(1024*1024);
	        
	        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
	        resultBuffer.append(suffix);
	        return resultBuffer.toString();
		}
		
		
		// download file... (must be async)
		private class DownloadTask extends AsyncTask<String, Integer, String> {
		/**
		 * Field initializers run when the task is constructed, which happens after the user
		 * confirmed, so this is the path the dialog showed.
		 */
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		String userPath = settings.getString("expansion_user_path", "");
		private Context context;
		    
			    public DownloadTask(Context context) {
			        this.context = context;
			    }
		 
			    @Override
			    protected String doInBackground(String... sUrl) {
			        InputStream input = null;
			        OutputStream output = null;
			        HttpURLConnection connection = null;
			        
			        PowerManager pm = (PowerManager) context.getSystemService (Context.POWER_SERVICE);
			        // A partial wake lock keeps the CPU running while the screen may be off. The
			        // outer finally releases it on every way out, including errors and
			        // cancellation.
			        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			        wl.acquire();
			        
			        try {
			        try {
			            URL url = new URL(sUrl[0]);
			            connection = (HttpURLConnection) url.openConnection();
			            connection.connect();
		 
			            // expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
			            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			                // A reply other than 200 comes back as the error text that
			                // onPostExecute shows. The inner finally still disconnects.
			                return "Server returned HTTP " + connection.getResponseCode() + " "
			                        + connection.getResponseMessage();
			            }
		 
			            // this will be useful to display download percentage might be -1: server did not report the length
			            int fileLength = connection.getContentLength();
		 
			            // download the file
			            input = connection.getInputStream();
			            // Writes straight to the final name in the user's folder, the first path
			            // expansionAlreadyDownloaded checks. A download that stops early leaves a
			            // shorter file there, which is later reported as broken with code 4.
			            output = new FileOutputStream(userPath + "/" + ExpansionFileName);
		 
			            byte data[] = new byte[4096];
			            // total is long because total*100 exceeds the int range for this file. At
			            // 681,644,060 of 1,363,288,121 bytes, total*100 is about 6.8e10, and the
			            // division gives 50.
			            long total = 0;
			            int count;
			            while ((count = input.read(data)) != -1) {
			                // allow canceling with back button
			                if (isCancelled()) {
			                    // null is also the success value, but after cancel AsyncTask calls
			                    // onCancelled instead of onPostExecute, so no restart follows.
			                    return null;
			                }
			                total += count;
			                // publishing the progress....
			                if (fileLength > 0) // only if total length is known
			                    publishProgress((int) (total * 100 / fileLength));
			                output.write(data, 0, count);
			            }
			        } catch (Exception e) {
			            // Any exception, including a malformed URL or a failed write, becomes its
			            // toString text for the error toast.
			            return e.toString();
			        } finally {
			            // Streams close before the connection disconnects. A close failure is
			            // ignored so that disconnect still runs.
			            try {
			                if (output != null)
			                    output.close();
			                if (input != null)
			                    input.close();
			            } catch (IOException ignored) {
			            }
		 
			            if (connection != null)
			                connection.disconnect();
			        }
			        }
			        finally {
			            wl.release();
			        }
			        // null tells onPostExecute that the loop reached the end of the stream without
			        // error.
			        return null;
			    }
		 
			    @Override
			    protected void onPreExecute() {
			        super.onPreExecute();
			        
			        // The dialog is shown only if the target folder exists, which the click
			        // handler has already checked.
			        File dir_userPath = new File(userPath);
			        if (dir_userPath.exists())
			        	mProgressDialog.show();
			    }
		 
			    @Override
			    protected void onProgressUpdate(Integer... progress) {
			        // Runs on the UI thread with values from publishProgress; setMax(100) matches
			        // the percentage computed in doInBackground.
			        super.onProgressUpdate(progress);
			        // if we get here, length is known, now set indeterminate to false
			        mProgressDialog.setIndeterminate(false);
			        mProgressDialog.setMax(100);
			        mProgressDialog.setProgress(progress[0]);
			    }
		 
			    @Override
			    protected void onPostExecute(String result) {
			        // Runs on the UI thread after doInBackground returns, on success and on
			        // failure alike.
			        mProgressDialog.dismiss();
			        if (result != null)
			        	for (int i = 0; i<3; i++)
			        		Toast.makeText(getBaseContext(), "Downloadfehler: " + result, Toast.LENGTH_LONG).show();
			        else
			        	Toast.makeText(getBaseContext(), "Download erfolgreich - App wird neu gestartet.", Toast.LENGTH_LONG).show();
			        
			        // Both outcomes relaunch the app from its launch intent. CLEAR_TOP closes
			        // activities above an existing instance of the launch activity so that it
			        // comes back on top.
			        Intent i = getBaseContext().getPackageManager()
			                .getLaunchIntentForPackage( getBaseContext().getPackageName() );
			        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        startActivity(i);

			    }
			    
} // class DownloadTask...
    
}
