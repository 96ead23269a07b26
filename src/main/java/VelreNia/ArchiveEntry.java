package VelreNia;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

/**
 * One entry that an ArchiveWriter writes. The writer fills in crc, the sizes and offset.
 */
public class ArchiveEntry {
	public String name;
	public byte[] extra = new byte[0];
	public int method = 8;
	public int externalAttributes = 0;
	public long time = System.currentTimeMillis();
	public int dosTime;
	public long crc;
	public long size;
	public long compressedSize;
	public long offset;

	public ArchiveEntry(String name) {
		this.name = name;
	}
	/**
	 * Stamps the entry's time in the DOS date and time format.
	 */
	public void prepare() {
		LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochMilli(time), ZoneId.systemDefault());
		dosTime = (t.getYear() - 1980) << 25 | t.getMonthValue() << 21 | t.getDayOfMonth() << 16
			| t.getHour() << 11 | t.getMinute() << 5 | t.getSecond() >> 1;
	}
}
