/*
 * Turns a string into its UTF-8 bytes, whatever the platform's default charset.
 */
package VelreNia;

import java.nio.charset.StandardCharsets;

public class ByteUtil {
	public static byte[] toBytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
