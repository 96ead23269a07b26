package VelreNia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Writes a zip archive: each entry's local header and deflated data, then the central
 * directory and the end record. An entry's data is held until closeEntry, so its local header
 * carries the CRC-32 and sizes.
 */
public class ArchiveWriter {
	private OutputStream out;
	private long written = 0;
	private Vector entries = new Vector();
	private ArchiveEntry current;
	private ByteArrayOutputStream data;
	private CompressingOutputStream deflater;
	private Crc32 crc;

	public ArchiveWriter(OutputStream out) {
		this.out = out;
	}
	public void putNextEntry(ArchiveEntry entry) {
		current = entry;
		current.size = 0;
		data = new ByteArrayOutputStream();
		deflater = new CompressingOutputStream(data);
		crc = new Crc32();
	}
	public void write(byte[] buffer, int offset, int length) throws IOException {
		deflater.write(buffer, offset, length);
		crc.update(buffer, offset, length);
		current.size += length;
	}
	public void closeEntry() throws IOException {
		deflater.close();
		current.crc = crc.getValue();
		current.compressedSize = data.size();
		current.offset = written;
		writeHeader(0x04034b50, current, false);
		data.writeTo(out);
		written += data.size();
		entries.add(current);
	}
	public void close() throws IOException {
		long start = written;
		for (int i = 0; i < entries.size(); i++) writeHeader(0x02014b50, (ArchiveEntry) entries.get(i), true);
		long size = written - start;
		writeInt(0x06054b50);
		writeShort(0); // this disk
		writeShort(0); // disk of the central directory
		writeShort(entries.size());
		writeShort(entries.size());
		writeInt((int) size);
		writeInt((int) start);
		writeShort(0); // comment length
		out.close();
	}
	private void writeHeader(int signature, ArchiveEntry e, boolean central) throws IOException {
		byte[] name = e.name.getBytes(StandardCharsets.UTF_8);
		writeInt(signature);
		if (central) writeShort(20); // made by: MS-DOS, version 2.0
		writeShort(20); // needed to extract
		writeShort(0x800); // the name is UTF-8
		writeShort(e.method);
		writeInt(e.dosTime);
		writeInt((int) e.crc);
		writeInt((int) e.compressedSize);
		writeInt((int) e.size);
		writeShort(name.length);
		writeShort(e.extra.length);
		if (central) {
			writeShort(0); // comment length
			writeShort(0); // disk number
			writeShort(0); // internal attributes
			writeInt(e.externalAttributes);
			writeInt((int) e.offset);
		}
		write(name);
		write(e.extra);
	}
	private void writeShort(int x) throws IOException {
		write(new byte[] { (byte) x, (byte) (x >> 8) });
	}
	private void writeInt(int x) throws IOException {
		writeShort(x);
		writeShort(x >> 16);
	}
	private void write(byte[] bytes) throws IOException {
		out.write(bytes);
		written += bytes.length;
	}
}
