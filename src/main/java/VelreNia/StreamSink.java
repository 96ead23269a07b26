package VelreNia;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes to out when there is one and hands every chunk to listener when there is one.
 * In flush mode close only flushes, so out stays open.
 */
public class StreamSink {
	public OutputStream out;
	public ChunkListener listener;
	private boolean flushMode = false;

	public StreamSink(OutputStream out, ChunkListener listener) {
		this.out = out;
		this.listener = listener;
	}
	public void setFlushMode(boolean flushMode) {
		this.flushMode = flushMode;
	}
	public void write(byte[] buffer, int offset, int length) throws IOException {
		if (out != null) out.write(buffer, offset, length);
		// The listener gets its own copy, starting at offset 0.
		if (listener != null) listener.writeChunk(java.util.Arrays.copyOfRange(buffer, offset, offset + length), 0, length);
	}
	public void writeByte(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}
	public void flush() throws IOException {
		if (out != null) out.flush();
	}
	public void close() throws IOException {
		if (out == null) return;
		if (flushMode) out.flush();
		else out.close();
	}
}
