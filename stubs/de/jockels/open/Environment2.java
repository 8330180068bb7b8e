/*
 * Stand-in for the Environment2 helper (not served by any registry): finds the secondary external
 * storage (a removable SD card) of the device. This replacement reads the folders of the
 * SECONDARY_STORAGE environment variable, as the platform sets it (or of the system property of the
 * same name, where the host runs on a JVM), and takes the first one that exists; without one it
 * throws NoSecondaryStorageException.
 */
package de.jockels.open;

import java.io.File;

public class Environment2 {
	public static File getSecondaryExternalStorageDirectory() throws NoSecondaryStorageException {
		String paths = System.getProperty("SECONDARY_STORAGE", System.getenv("SECONDARY_STORAGE"));
		if (paths != null) {
			for (String path : paths.split(":")) {
				File dir = new File(path);
				if (path.length() > 0 && dir.isDirectory()) return dir;
			}
		}
		throw new NoSecondaryStorageException();
	}
}
