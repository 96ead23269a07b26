/*
 * Adapts the JDK CRC32 class to ChecksumAlgorithm, for gzip reading and zip writing.
 */
package VelreNia;

import java.util.zip.CRC32;

public class Crc32 implements ChecksumAlgorithm {
	private CRC32 crc = new CRC32();

	public void update(byte[] buf, int off, int len) {
		crc.update(buf, off, len);
	}
	public long getValue() {
		return crc.getValue();
	}
}
