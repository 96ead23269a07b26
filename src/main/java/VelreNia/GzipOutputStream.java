/*
 * Adds gzip framing around the deflate stream. writeHeader emits the magic bytes, method, flags,
 * the modification time in seconds and an optional zero-terminated file name. writeTrailer emits
 * the CRC-32 and the length of all input. Each write adds its bytes to the CRC and to the size
 * count.
 */
package VelreNia;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

public class GzipOutputStream extends CompressingOutputStream
{
	private static byte[] ID = { 31, -117 };
	public long modTime = 0;
	/**
	 * Milliseconds are divided by 1000, so 1500 ms is stored as 1 second.
	 */
	public void setModTime(long mt) { modTime = mt / 1000; }
	public String fileName = "";
	private Crc32 crc = new Crc32();
	public long uncompressedSize;
	public GzipOutputStream(OutputStream out)	{
		this(out, "", null);
	}
	public GzipOutputStream(OutputStream out, String aFileName, ChunkListener aProcessor) {
		super.sink = new StreamSink(out, aProcessor);
		super.deflater = new DeflateEngine(sink);
		super.headerWritten = false;
		uncompressedSize = 0;
	}
	public void writeHeader() throws IOException {
		super.sink.write(ID, 0, 2);
		super.sink.writeByte(8); // CM = deflate
		super.sink.writeByte(fileName.equals("") ? 0 : 8); // FNAME flag when a name is stored
		// A zero time means none was set, so the current time is used instead.
		if (modTime == 0) this.setModTime(new Date().getTime());
		writeInt((int) (modTime & 0xffffffff));
		super.sink.writeByte(0);
		super.sink.writeByte(255); // OS unknown
		byte[] nameBytes = fileName.getBytes();
		super.sink.write(nameBytes, 0, nameBytes.length);
		if (fileName.length() > 0) super.sink.writeByte(0);
	}
	public void write(byte[] buffer, int offset, int length) throws IOException {
		super.write(buffer, offset, length);
		crc.update(buffer, offset, length);
		uncompressedSize += length;
	}
	public void writeTrailer() throws IOException {
		writeInt((int) (crc.getValue() & 0xffffffff));
		writeInt((int) (uncompressedSize & 0xffffffff));
	}
}
