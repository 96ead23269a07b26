package VelreNia;

import java.util.zip.Inflater;

/**
 * Raw inflater: deflate data with no zlib header or trailer.
 */
public class InflateEngine extends Inflater {
	public InflateEngine() {
		super(true);
	}
}
