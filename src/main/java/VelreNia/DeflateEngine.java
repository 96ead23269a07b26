/*
 * Compresses into raw deflate and passes each chunk to a StreamSink through one reusable buffer.
 * Callers feed deflate, may flush to make what was given decodable, then call finish once, after
 * which the Deflater is ended and cannot be reused; writeInt lets them append a trailer field
 * straight after.
 */
package VelreNia;

import java.io.IOException;
import java.util.zip.Deflater;

/**
 * Raw deflate (no zlib header) into a StreamSink.
 */
public class DeflateEngine {
	private Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
	private StreamSink sink;
	private byte[] buffer = new byte[Component.bufferSize];

	public DeflateEngine(StreamSink sink) {
		this.sink = sink;
	}
	public void setLevel(int level) {
		deflater.setLevel(level);
	}
	public void deflate(byte[] buf, int off, int len) throws IOException {
		deflater.setInput(buf, off, len);
		while (!deflater.needsInput()) drain(Deflater.NO_FLUSH);
	}
	/**
	 * A SYNC_FLUSH is complete once a call leaves the buffer part-empty, because a full buffer may
	 * mean more output is pending.
	 */
	public void flush() throws IOException {
		while (drain(Deflater.SYNC_FLUSH) == buffer.length);
	}
	public void finish() throws IOException {
		deflater.finish();
		while (!deflater.finished()) drain(Deflater.NO_FLUSH);
		deflater.end();
	}
	private int drain(int flushMode) throws IOException {
		int n = deflater.deflate(buffer, 0, buffer.length, flushMode);
		if (n > 0) sink.write(buffer, 0, n);
		return n;
	}
	/**
	 * Four bytes, least significant first, straight to the sink.
	 */
	public void writeInt(int x) throws IOException {
		for (int i = 0; i < 4; i++) sink.writeByte(x >> (8 * i));
	}
}
