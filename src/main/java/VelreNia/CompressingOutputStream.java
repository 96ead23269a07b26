/*
 * Output stream that passes written bytes to a DeflateEngine, which writes to a StreamSink
 * wrapping the target stream. writeHeader is called on the first write, or on close if nothing was
 * written. close then finishes the deflater, calls writeTrailer, and flushes and closes the sink.
 * Both hooks are empty here, so the output is raw deflate data; subclasses override them to add
 * framing.
 */
package VelreNia;

import java.io.IOException;
import java.io.OutputStream;

public class CompressingOutputStream extends OutputStream
{
	public StreamSink sink;
	public DeflateEngine deflater;
	public boolean headerWritten;
	public boolean closed = true;
	/**
	 * Subclasses such as GzipOutputStream use this constructor implicitly and then assign sink and
	 * deflater themselves.
	 */
	public CompressingOutputStream() {
		sink = null;
		deflater = null;
		closed = false;
	}
	public CompressingOutputStream(OutputStream out)
	{
		sink = new StreamSink(out, null);
		deflater = new DeflateEngine(sink);
		headerWritten = false;
		closed = false;
	}
	public void setFlushMode(boolean flushMode)
	{
		if (sink != null) sink.setFlushMode(flushMode);
	}
	public void setLevel(int compressionLevel)	{
		deflater.setLevel(compressionLevel);
	}
	public void writeHeader() throws IOException { }
	public void writeTrailer() throws IOException { }
	public void write(int b) throws IOException {
		byte[] tmpBuf = new byte[1];
		tmpBuf[0] = (byte) (b & 0xff);
		write(tmpBuf, 0, 1);
	}
	public void write(byte[] buffer) throws IOException {
		write(buffer, 0, buffer.length);
	}
	public void write(byte[] buffer, int offset, int length) throws IOException {
		if (closed) throw new IOException("Output stream was already closed.");
		if (offset < 0 || offset + length > buffer.length) throw new ArrayIndexOutOfBoundsException("Array index out of bounds.");
		if (!headerWritten) {
			writeHeader();
			headerWritten = true;
		}
		deflater.deflate(buffer, offset, length);
	}
	public void close() throws IOException {
		// A second close returns at once, so the trailer is written only once.
		if (closed) return;
		if (!headerWritten) writeHeader();
		deflater.finish();
		writeTrailer();
		sink.flush();
		sink.close();
		closed = true;
	}
	public void flush() throws IOException {
		if (closed) throw new IOException("Output stream was already closed.");
		deflater.flush();
		sink.flush();
	}
	public void writeInt(int x)	throws IOException
	{
		deflater.writeInt(x);
	}
}
