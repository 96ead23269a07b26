package VelreNia;

import java.io.IOException;

/**
 * Compressed data or an archive header that is damaged.
 */
public class CorruptDataException extends IOException {
	public CorruptDataException(String message) {
		super(message);
	}
}
