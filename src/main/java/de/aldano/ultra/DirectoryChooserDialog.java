package de.aldano.ultra;
// SKELETON - to be replaced
public class DirectoryChooserDialog {
	public interface ChosenDirectoryListener { void onChosenDir(String chosenDir); }
	public DirectoryChooserDialog(android.content.Context c, ChosenDirectoryListener l) {}
	public void setNewFolderEnabled(boolean b) {}
	public void chooseDirectory(String dir) {}
}
