/*
 * Decodes one gzip member. The constructor reads the header straight from source, byte by byte,
 * before the inflater sees any input, keeping the stored file name and skipping the extra field,
 * comment and header CRC. Reads then inflate while a CRC-32 and a byte count run, and the first
 * end of data checks both against the trailer.
 */
package VelreNia;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a gzip member: the header when constructed, then the data, whose CRC-32 and size are
 * checked against the trailer at the end.
 */
public class GzipInputStream extends InflatingInputStream {
	public String fileName = "";
	private Crc32 crc = new Crc32();
	private long size = 0;
	private boolean trailerChecked = false;

	public GzipInputStream(InputStream in) throws IOException {
		super(in);
		if (readByte() != 31 || readByte() != 139) throw new CorruptDataException("Not in gzip format.");
		if (readByte() != 8) throw new CorruptDataException("Unsupported compression method.");
		int flags = readByte();
		for (int i = 0; i < 6; i++) readByte(); // MTIME, XFL, OS
		if ((flags & 4) != 0) {
			int extraLength = readByte() + (readByte() << 8);
			for (int i = 0; i < extraLength; i++) readByte();
		}
		if ((flags & 8) != 0) fileName = readString();
		if ((flags & 16) != 0) readString(); // comment
		if ((flags & 2) != 0) { readByte(); readByte(); } // header CRC
	}
	private int readByte() throws IOException {
		int b = source.read();
		if (b == -1) throw new EOFException("The gzip header is incomplete.");
		return b;
	}
	private String readString() throws IOException {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		int b;
		while ((b = readByte()) != 0) bytes.write(b);
		return bytes.toString();
	}
	public long getChecksum() {
		return crc.getValue();
	}
	public int read(byte[] buffer, int offset, int max) throws IOException {
		int n = super.read(buffer, offset, max);
		if (n > 0) {
			crc.update(buffer, offset, n);
			size += n;
		}
		else if (n == -1 && !trailerChecked) {
			trailerChecked = true;
			byte[] trailer = readBytes(8);
			long expectedCrc = 0, expectedSize = 0;
			// The trailer holds two little-endian 32-bit fields, so bytes are folded in from the
			// highest; bytes 10 27 00 00 give 0x2710, that is 10000.
			for (int i = 3; i >= 0; i--) {
				expectedCrc = (expectedCrc << 8) | (trailer[i] & 0xff);
				expectedSize = (expectedSize << 8) | (trailer[i + 4] & 0xff);
			}
			if (expectedCrc != crc.getValue()) throw new CorruptDataException("The gzip CRC-32 is incorrect.");
			// The trailer stores the size modulo 2^32, so only the low 32 bits of the count are
			// compared.
			if (expectedSize != (size & 0xffffffffL)) throw new CorruptDataException("The gzip data size is incorrect.");
		}
		return n;
	}
}
