/*
 * File picker started by SettingsScreen. It lists the folders and the files of the current folder
 * whose endings are in FORMAT_FILTER, goes into a tapped folder and up through "..", and a tapped
 * file becomes the selection. "Auswählen" returns the selected file (or, with CAN_SELECT_DIR, the
 * current folder) as RESULT_PATH with RESULT_OK; "Abbrechen" and back return RESULT_CANCELED
 * without data. It only opens existing files, so SELECTION_MODE is not read.
 */
package de.aldano.ultra;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileDialog extends ListActivity {
	public static final String START_PATH = "START_PATH";
	public static final String CAN_SELECT_DIR = "CAN_SELECT_DIR";
	public static final String FORMAT_FILTER = "FORMAT_FILTER";
	public static final String SELECTION_MODE = "SELECTION_MODE";
	public static final String RESULT_PATH = "RESULT_PATH";

	private String[] formatFilter;
	private boolean canSelectDir;
	private String currentPath;
	private String selectedFile;
	/**Pfade der Listenzeilen, in der Reihenfolge der Zeilen.*/
	private List<String> paths = new ArrayList<String>();
	private TextView myPath;
	private Button selectButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_dialog_main);
		myPath = (TextView) findViewById(R.id.path);
		selectButton = (Button) findViewById(R.id.fdButtonSelect);

		formatFilter = getIntent().getStringArrayExtra(FORMAT_FILTER);
		canSelectDir = getIntent().getBooleanExtra(CAN_SELECT_DIR, false);

		selectButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra(RESULT_PATH, selectedFile != null ? selectedFile : currentPath);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		((Button) findViewById(R.id.fdButtonCancel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		String startPath = getIntent().getStringExtra(START_PATH);
		getDir(startPath != null ? startPath : "/");
	}

	/**Zeigt den Inhalt eines Ordners: zuerst ".." (falls es einen Elternordner gibt), dann die
	 * Ordner, dann die Dateien mit passender Endung, jeweils nach Namen sortiert.
	 * @param dirPath Pfad des Ordners.*/
	private void getDir(String dirPath) {
		File dir = new File(dirPath);
		currentPath = dir.getPath();
		selectedFile = null;
		selectButton.setEnabled(canSelectDir);
		myPath.setText(currentPath);

		paths.clear();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		if (dir.getParent() != null) addRow(rows, "..", R.drawable.filedialog_folder, dir.getParent());

		File[] files = dir.listFiles();
		if (files == null) files = new File[0];
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) addRow(rows, file.getName() + "/", R.drawable.filedialog_folder, file.getPath());
		}
		for (File file : files) {
			if (!file.isDirectory() && hasFormat(file.getName())) addRow(rows, file.getName(), R.drawable.filedialog_file, file.getPath());
		}

		setListAdapter(new SimpleAdapter(this, rows, R.layout.file_dialog_row,
				new String[] { "text", "image" }, new int[] { R.id.fdrowtext, R.id.fdrowimage }));
	}

	private void addRow(List<Map<String, Object>> rows, String text, int image, String path) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("text", text);
		row.put("image", image);
		rows.add(row);
		paths.add(path);
	}

	/**Ohne FORMAT_FILTER passt jede Datei, sonst nur eine mit einer der Endungen.*/
	private boolean hasFormat(String name) {
		if (formatFilter == null) return true;
		for (String ending : formatFilter) {
			if (name.toLowerCase().endsWith("." + ending.toLowerCase())) return true;
		}
		return false;
	}

	/**Ein Ordner wird geöffnet, eine Datei wird ausgewählt.*/
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File file = new File(paths.get(position));
		if (file.isDirectory()) {
			getDir(file.getPath());
		} else {
			selectedFile = file.getPath();
			myPath.setText(selectedFile);
			selectButton.setEnabled(true);
		}
	}
}
