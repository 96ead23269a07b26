/*
 * A running checksum that is fed byte ranges and read with getValue.
 */
package VelreNia;

public interface ChecksumAlgorithm {
	public void update(byte[] buf, int off, int len);
	public long getValue();
}
