/*
 * Stand-in (not served by any registry): thrown by Environment2 when the device has no secondary
 * external storage.
 */
package de.jockels.open;

public class NoSecondaryStorageException extends Exception {
	public NoSecondaryStorageException() {
		super("no secondary external storage");
	}
}
