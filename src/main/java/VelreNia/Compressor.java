/*
 * Wraps streams and byte arrays in compressing or decompressing streams chosen by mode: raw
 * deflate, zlib framing or gzip framing. wrapInput and wrapOutput pick the stream class.
 * compressBytes and decompressBytes run whole arrays through those streams in memory. The compress
 * and extract methods here have empty bodies.
 */
package VelreNia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Compressor extends Component{
	public void compress() throws ComponentException {}
	public void extract() throws ComponentException {}
	public static int MODE_RAW = 0;
	public static int MODE_ZLIB = 1;
	public static int MODE_GZIP = 2;
	public int mode = MODE_RAW;
	public int level = 4;
	public boolean keepOpen = false;
	public Compressor(Object owner, Object context){
		super(context);
	}
	public InputStream wrapInput(InputStream in)	throws ComponentException
	{
		try {
			InflatingInputStream x = null;
			if (mode == MODE_GZIP) x = new GzipInputStream(in);
			else if (mode == MODE_ZLIB) x = new ZlibInputStream(in);
			else if (mode == MODE_RAW) x = new InflatingInputStream(in);
			// A mode other than the three constants leaves x null, and null is returned.
			if (x != null)	{
				x.leaveOpen = keepOpen;
			}
			return x;
		}
		catch (IOException exception) {
			throw new IOComponentException(exception);
		}
	}
	public OutputStream wrapOutput(OutputStream out) throws ComponentException
	{
		CompressingOutputStream x = null;
		if (mode == MODE_GZIP)
			x = new GzipOutputStream(out);
		else if (mode == MODE_ZLIB)
			x = new ZlibOutputStream(out);
		else if (mode == MODE_RAW)
			x = new CompressingOutputStream(out);
		if (x != null)	{
			// keepOpen becomes the sink's flush mode, and level goes to the deflater.
			x.setFlushMode(keepOpen);
			x.setLevel(level);
		}
		return x;
	}
	public byte[] compressBytes(byte[] data) throws ComponentException	{
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			OutputStream out = wrapOutput(baos);
			out.write(data, 0, data.length);
			// close must come before toByteArray, because it finishes the deflater and writes any
			// trailer into baos.
			out.close();
			if (!keepOpen) baos.close();
			return baos.toByteArray();
		}
		catch (IOException exception) {
			throw new IOComponentException(exception);
		}
	}

	public byte[] decompressBytes(byte[] data) throws ComponentException {
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			InputStream in = wrapInput(bais);
			byte[] buffer = new byte[2000];
			int nRead = 0;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Reads in 2000-byte chunks until read returns -1, and skips chunks where nothing was
			// read.
			while ((nRead = in.read(buffer, 0, buffer.length)) != -1) {
				if (nRead > 0) baos.write(buffer, 0, nRead);
			}
			in.close();
			if (!keepOpen) bais.close();
			return baos.toByteArray();
		}
		catch (IOException exception) {
			throw new IOComponentException(exception);
		}
	}
}
