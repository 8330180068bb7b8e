/*
 * Folder chooser used by ExpansionActivity: an AlertDialog titled with the current folder that
 * lists ".." (when there is a parent) and the subfolders. Tapping one shows that folder in a new
 * dialog; OK hands the current folder to the listener, Abbrechen closes without a choice.
 */
package de.aldano.ultra;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DirectoryChooserDialog {
	public interface ChosenDirectoryListener {
		public void onChosenDir(String chosenDir);
	}

	private Context m_context;
	private ChosenDirectoryListener m_chosenDirectoryListener;

	public DirectoryChooserDialog(Context context, ChosenDirectoryListener chosenDirectoryListener) {
		m_context = context;
		m_chosenDirectoryListener = chosenDirectoryListener;
	}

	/**Neue Ordner lassen sich in diesem Dialog nicht anlegen; der Aufruf mit false ändert nichts.*/
	public void setNewFolderEnabled(boolean isNewFolderEnabled) {
	}

	/**Zeigt den Dialog für einen Ordner; ein leerer oder nicht vorhandener Pfad beginnt im
	 * externen Speicher.
	 * @param dir Pfad des Ordners.*/
	public void chooseDirectory(String dir) {
		File current = new File(dir);
		if (!current.isDirectory()) current = Environment.getExternalStorageDirectory();
		final String currentPath = current.getPath();

		final List<String> subDirs = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		if (current.getParent() != null) {
			names.add("..");
			subDirs.add(current.getParent());
		}
		File[] files = current.listFiles();
		if (files == null) files = new File[0];
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) {
				names.add(file.getName());
				subDirs.add(file.getPath());
			}
		}

		new AlertDialog.Builder(m_context)
			.setTitle(currentPath)
			.setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					chooseDirectory(subDirs.get(which));
				}
			})
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					m_chosenDirectoryListener.onChosenDir(currentPath);
				}
			})
			.setNegativeButton("Abbrechen", null)
			.show();
	}
}
