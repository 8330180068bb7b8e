/*
 * Passes a stream through and moves a progress bar along with the bytes read. The bar's maximum is
 * the length the stream reports as available at the start, which for an asset is its full size.
 * ProgressBar itself hands updates from a background thread over to the UI thread.
 */
package de.aldano.ultra;

import android.widget.ProgressBar;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProgressFilterInputStream extends FilterInputStream {

	private final ProgressBar progressBar;
	private int bytesRead = 0;

	public ProgressFilterInputStream(InputStream in, ProgressBar progressBar) throws IOException {
		super(in);
		this.progressBar = progressBar;
		progressBar.setMax(in.available());
		progressBar.setProgress(0);
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		if (b != -1) advance(1);
		return b;
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		int n = super.read(buffer, offset, count);
		if (n > 0) advance(n);
		return n;
	}

	@Override
	public long skip(long count) throws IOException {
		long n = super.skip(count);
		advance((int) n);
		return n;
	}

	private void advance(int count) {
		bytesRead += count;
		progressBar.setProgress(bytesRead);
	}
}
