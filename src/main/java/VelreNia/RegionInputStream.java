/*
 * Presents a slice of a RandomAccessFile as an InputStream. Each read seeks to its own position
 * first, so several regions can share one file and interleave their reads. A file shorter than the
 * region is reported as corrupt rather than as an early end.
 */
package VelreNia;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Reads length bytes of a file from offset on.
 */
public class RegionInputStream extends InputStream {
	private RandomAccessFile file;
	private long position;
	private long end;

	public RegionInputStream(RandomAccessFile file, long offset, long length) {
		this.file = file;
		position = offset;
		end = offset + length;
	}
	public int read() throws IOException {
		byte[] b = new byte[1];
		return read(b, 0, 1) == -1 ? -1 : b[0] & 0xff;
	}
	public int read(byte[] buffer, int offset, int max) throws IOException {
		if (position >= end) return -1;
		file.seek(position);
		int n = file.read(buffer, offset, (int) Math.min(max, end - position));
		if (n == -1) throw new CorruptDataException("The archive ends inside an entry.");
		position += n;
		return n;
	}
}
