/*
 * Forwards only progress callbacks to a ProgressListener as (total, current); the other callbacks
 * do nothing. TarArchiver wraps itself in one so that gzip extraction progress reaches its
 * onProgress.
 */
package VelreNia;

public class ProgressAdapter implements ArchiveStreamProvider {
	public ProgressListener listener;

	public ProgressAdapter(ProgressListener listen) {
		listener = listen;
	}	
	public void fireProgress(byte[] buffer, String name, int total, int current) {
		// With a null listener, progress is dropped.
		if (listener != null) {
			listener.onProgress(total, current);
		}
	}		
	public void fireOverwrite(String[] fileName, boolean[] 
	                                        doOverwrite) {}
	public void fireError(String source, int statusCode,
			int errorCode, String message, boolean[] recover) {}

	public void fireBeginFile(int entryNum) {}
	public void fireEndFile(int entryNum) {}
}
