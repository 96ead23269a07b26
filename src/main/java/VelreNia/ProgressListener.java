/*
 * A single callback receiving total and current progress counts, used by ProgressAdapter and
 * TarArchiver.
 */
package VelreNia;

public interface ProgressListener {
	public void onProgress(int total, int current);
}
