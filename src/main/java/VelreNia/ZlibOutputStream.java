/*
 * Adds zlib framing to the deflate stream: a two-byte header before the first data, and a trailer
 * holding the big-endian Adler-32 of all input.
 */
package VelreNia;

import java.io.IOException;
import java.io.OutputStream;

public class ZlibOutputStream extends CompressingOutputStream	{
	private static byte[] HEADER = new byte[] {120, -100};
    private Adler32 adler = new Adler32();
	public ZlibOutputStream(OutputStream out)
	{
		super(out);
	}

    public void write(byte[] buf, int off, int len) throws IOException
	{
        super.write(buf, off, len);
        // The sum covers the uncompressed input, which is what ZlibInputStream checks.
        adler.update(buf, off, len);
    }

    public void writeHeader() throws IOException
	{
		super.sink.write(HEADER, 0, 2);
    }

    public void writeTrailer() throws IOException
	{
		byte[] checksum = adler.toBytes();
		super.sink.write(checksum, 0, checksum.length);
	}
}
