package VelreNia;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;

/**
 * Reads raw deflate data from source. read returns -1 at the end of the deflate data, and
 * readBytes then gives the bytes that follow it.
 */
public class InflatingInputStream extends InputStream {
	public InputStream source;
	public boolean leaveOpen = false;
	private InflateEngine inflater;
	private byte[] input;
	private int inputLength = 0;

	public InflatingInputStream(InputStream in) {
		this(in, new InflateEngine(), 4096);
	}
	public InflatingInputStream(InputStream in, InflateEngine engine, int bufferSize) {
		source = in;
		inflater = engine;
		input = new byte[bufferSize];
	}
	public int read() throws IOException {
		byte[] b = new byte[1];
		return read(b, 0, 1) == -1 ? -1 : b[0] & 0xff;
	}
	public int read(byte[] buffer, int offset, int max) throws IOException {
		if (max == 0) return 0;
		while (!inflater.finished()) {
			try {
				int n = inflater.inflate(buffer, offset, max);
				if (n > 0) return n;
			}
			catch (DataFormatException e) {
				throw new CorruptDataException("Invalid deflate data: " + e.getMessage());
			}
			if (inflater.needsInput()) {
				inputLength = source.read(input, 0, input.length);
				if (inputLength == -1) throw new EOFException("Unexpected end of compressed data.");
				inflater.setInput(input, 0, inputLength);
			}
		}
		return -1;
	}
	/**
	 * The next n bytes after the deflate data: first those the inflater did not use, then the source's.
	 */
	public byte[] readBytes(int n) throws IOException {
		byte[] result = new byte[n];
		int have = Math.min(n, inflater.getRemaining());
		System.arraycopy(input, inputLength - inflater.getRemaining(), result, 0, have);
		inflater.setInput(input, inputLength - inflater.getRemaining() + have, inflater.getRemaining() - have);
		while (have < n) {
			int count = source.read(result, have, n - have);
			if (count == -1) throw new EOFException("Unexpected end of stream.");
			have += count;
		}
		return result;
	}
	public void close() throws IOException {
		inflater.end();
		if (!leaveOpen) source.close();
	}
}
