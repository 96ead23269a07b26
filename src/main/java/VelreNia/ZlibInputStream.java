/*
 * Reads zlib-framed deflate data. The two header bytes are read and checked before any data is
 * returned. Every decompressed byte that read returns updates an Adler-32 sum, which
 * verifyChecksum compares with the four trailer bytes.
 */
package VelreNia;

import java.io.IOException;
import java.io.InputStream;

public class ZlibInputStream extends InflatingInputStream	{
	private static int trailerLength = 4;
	private boolean headerRead = false;
    private String comment = "";
	private Adler32 adler = new Adler32();
	public ZlibInputStream(InputStream in) throws IOException
	{
		this(in, true);
	}

	public ZlibInputStream(InputStream in, boolean expectHeader) throws IOException
	{
		super(in, new InflateEngine(), 4096);
		if (expectHeader) readHeader();
	}
	private void readHeader() throws IOException
	{
		int cmf = source.read();
		if (cmf == -1)	throw new IOException("The ZLIB header is invalid.");
		int flg = source.read();
		if (flg == -1) throw new IOException("The ZLIB header is invalid."); 
		if (((cmf & 0xf) != 8)) throw new IOException("Unsupported compression algorithm, or stream is not in zlib format."); 
		// In the zlib format, a CMF above 0x7F means a window larger than 32K. FCHECK must make
		// the 16-bit header value a multiple of 31.
		if (cmf > 0x7F) throw new IOException("Unsupported LZ77 window size.");		
		if (((flg & 0x20) == 0x20)) throw new IOException("Dictionaries are not supported.");
		if (((cmf << 8) + flg) % 31 != 0) throw new IOException("FCHECK value is incorrect.");
		headerRead = true;
	}

	public int read(byte[] buffer, int offset, int max)	throws IOException
	{
		if (!headerRead)	readHeader();
		int ret = super.read(buffer, offset, max);
		// At end of stream ret is -1, so the loop inside update runs zero times.
		adler.update(buffer, offset, ret);
		return ret;
	}
    public void verifyChecksum() throws IOException
	{
		byte[] expected = readBytes(trailerLength);
		byte[] actual = adler.toBytes();
		for (int i = 0; i < expected.length; i++)
		{
			if (expected[i] != actual[i])
				throw new CorruptDataException("The Adler-32 checksum is incorrect.");
		}
	}
}
