/*
 * Holds one tar entry's header fields; permissions default to octal 0666.
 */
package VelreNia;

public class TarEntry {
	public String fileName;
	/**
	 * Offset of the entry's data, 512 bytes past the header start.
	 */
	public long headerOffset;
	public long size;
	/**
	 * Seconds when parsed from a header, milliseconds when built for writing.
	 */
	public long modifiedTime;
	public long checksum;	
	public int permissions = TarArchiver.DEFAULT_PERMISSIONS;
}
