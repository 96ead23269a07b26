/*
 * Tests the Compressor's three modes against the JDK's own gzip, zlib and raw deflate in both
 * directions, along with stream wrapping and damaged input.
 */
package VelreNia;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;
import org.junit.Test;

public class CompressorTest {
	/**
	 * Highly repetitive text of 13,500 bytes, so level 9 should shrink it far below a tenth of the
	 * stored size.
	 */
	static final byte[] DATA = "The quick brown fox jumps over the lazy dog. ".repeat(300).getBytes();

	static Compressor compressor(int mode) {
		Compressor c = new Compressor(null, null);
		c.mode = mode;
		return c;
	}
	static byte[] inflate(byte[] data, boolean raw) throws Exception {
		Inflater inflater = new Inflater(raw);
		inflater.setInput(data);
		// Twice the input length leaves room, so one inflate call should yield all the output, and
		// finished confirms that nothing was left over.
		byte[] out = new byte[DATA.length * 2];
		int n = inflater.inflate(out);
		assertTrue(inflater.finished());
		return Arrays.copyOf(out, n);
	}

	@Test
	public void bytesRoundTripInEveryFormatAndMatchTheJdk() throws Exception {
		for (int mode = 0; mode < 3; mode++) {
			Compressor c = compressor(mode);
			byte[] packed = c.compressBytes(DATA);
			assertArrayEquals(DATA, c.decompressBytes(packed));
			// Each mode's output must decode with the matching JDK reader: GZIPInputStream for
			// gzip, and Inflater with nowrap for raw and without it for zlib.
			byte[] byJdk = mode == Compressor.MODE_GZIP ? new GZIPInputStream(new ByteArrayInputStream(packed)).readAllBytes()
				: inflate(packed, mode == Compressor.MODE_RAW);
			assertArrayEquals(DATA, byJdk);
			ByteArrayOutputStream jdk = new ByteArrayOutputStream();
			// The reverse direction: data the JDK wrote at level 9 must decode with the
			// Compressor.
			OutputStream out = mode == Compressor.MODE_GZIP ? new GZIPOutputStream(jdk)
				: new DeflaterOutputStream(jdk, new Deflater(9, mode == Compressor.MODE_RAW));
			out.write(DATA);
			out.close();
			assertArrayEquals(DATA, c.decompressBytes(jdk.toByteArray()));
		}
		Compressor c = compressor(Compressor.MODE_RAW);
		c.level = 0;
		int stored = c.compressBytes(DATA).length;
		c.level = 9;
		// Level 0 stores the data uncompressed, so a level-9 result under a tenth of that shows
		// the level setting takes effect.
		assertTrue(c.compressBytes(DATA).length < stored / 10);
	}

	@Test
	public void wrappedStreamsCloseTheirStreamUnlessKeepOpen() throws Exception {
		for (boolean keepOpen : new boolean[] { true, false }) {
			Compressor c = compressor(Compressor.MODE_GZIP);
			c.keepOpen = keepOpen;
			// Set by the overridden close methods to record whether the wrapping streams closed
			// the streams they wrapped.
			boolean[] closed = { false, false };
			ByteArrayOutputStream sink = new ByteArrayOutputStream() {
				public void close() { closed[0] = true; }
			};
			OutputStream out = c.wrapOutput(sink);
			out.write(DATA);
			out.close();
			InputStream source = new ByteArrayInputStream(sink.toByteArray()) {
				public void close() { closed[1] = true; }
			};
			InputStream in = c.wrapInput(source);
			assertArrayEquals(DATA, in.readAllBytes());
			in.close();
			assertEquals(!keepOpen, closed[0]);
			assertEquals(!keepOpen, closed[1]);
		}
		// Mode 3 lies outside the three formats, and wrapping then gives null.
		Compressor other = compressor(3);
		assertNull(other.wrapOutput(new ByteArrayOutputStream()));
		assertNull(other.wrapInput(new ByteArrayInputStream(new byte[0])));
	}

	@Test
	public void damagedInputIsAnError() throws Exception {
		for (int mode = 0; mode < 3; mode++) {
			Compressor c = compressor(mode);
			byte[] packed = c.compressBytes(DATA);
			assertFails(c, Arrays.copyOf(packed, packed.length / 2));
		}
		Compressor gzip = compressor(Compressor.MODE_GZIP);
		byte[] packed = gzip.compressBytes(DATA);
		// A gzip member ends with the CRC-32 and then the size, so flipping a bit in either must
		// be caught.
		packed[packed.length - 8] ^= 1; // CRC-32
		assertFails(gzip, packed);
		packed[packed.length - 8] ^= 1;
		packed[packed.length - 4] ^= 1; // size
		assertFails(gzip, packed);

		byte[] zlib = compressor(Compressor.MODE_ZLIB).compressBytes(DATA);
		ZlibInputStream in = new ZlibInputStream(new ByteArrayInputStream(zlib));
		assertArrayEquals(DATA, in.readAllBytes());
		in.verifyChecksum();
		// The last byte belongs to the zlib Adler-32 trailer; reading can still finish, but
		// verifyChecksum must throw.
		zlib[zlib.length - 1] ^= 1;
		in = new ZlibInputStream(new ByteArrayInputStream(zlib));
		in.readAllBytes();
		try {
			in.verifyChecksum();
			fail("altered Adler-32 accepted");
		}
		catch (CorruptDataException expected) {
		}
	}

	static void assertFails(Compressor c, byte[] data) {
		try {
			c.decompressBytes(data);
			fail("damaged data accepted");
		}
		catch (ComponentException expected) {
		}
	}
}
