package VelreNia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * The base of every component: state, events, errors and writing extracted files.
 */
public class Component {
	public static int bufferSize = 16384;
	public ComponentEvents events = null;
	/**
	 * 0 idle, 1 open, 2 writing, 3 reading.
	 */
	public int state = 0;
	public boolean aborted = false;
	public long bytesProcessed = 0;
	public int totalBytes = 0;
	public String charset = "UTF-8";
	/**
	 * Extracted files go to extractDir + their name, so a folder ends with a separator.
	 */
	public String extractDir = "";

	public Component(Object context) {
		// The context is the caller's host object; nothing here needs it.
	}
	public boolean isBusy() {
		return state == 2 || state == 3;
	}
	public void throwError(int code, String message) throws ComponentException {
		throw new ComponentException(code, message);
	}
	public void wrapException(IOException exception) throws ComponentException {
		throw new IOComponentException(exception);
	}
	public String checkString(String s) {
		return s == null ? "" : s;
	}
	public void fireBeginFile(int index) {
		if (events != null) events.fireBeginFile(index);
	}
	public void fireEndFile(int index) {
		if (events != null) events.fireEndFile(index);
	}
	/**
	 * The progress event; it carries the first length bytes of data when there is data.
	 */
	public void fireData(byte[] data, int length, String name, long processed) {
		if (events != null) events.fireProgress(data == null ? null : Arrays.copyOf(data, length), name, totalBytes, (int) processed);
	}
	/**
	 * A point between blocks where other threads, such as one that calls abort, get their turn.
	 */
	public void doEvents(int timeout) throws ComponentException {
		Thread.yield();
	}
	public void abort() throws ComponentException {
		aborted = true;
	}
	public String toLocalPath(String path) {
		return path.replace('/', File.separatorChar);
	}
	public String baseName(String path) {
		return new File(path).getName();
	}
	/**
	 * Writes in to extractDir + fileName; a name ending in "/" is a folder. An existing file is
	 * offered to fireOverwrite and overwritten unless the handler says no.
	 */
	public void extractStream(String fileName, String entryName, InputStream in, long modifiedTime, int index) throws ComponentException {
		File file = new File(toLocalPath(extractDir + fileName));
		try {
			if (fileName.endsWith("/")) file.mkdirs();
			else {
				if (file.getParentFile() != null) file.getParentFile().mkdirs();
				if (file.exists() && events != null) {
					String[] name = { file.getPath() };
					boolean[] overwrite = { true };
					events.fireOverwrite(name, overwrite);
					if (!overwrite[0]) return;
					file = new File(name[0]);
				}
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[bufferSize];
					int n;
					while (!aborted && (n = in.read(buffer, 0, buffer.length)) != -1) {
						out.write(buffer, 0, n);
						bytesProcessed += n;
						fireData(buffer, n, entryName, bytesProcessed);
					}
				}
				finally {
					out.close();
				}
			}
			if (modifiedTime > 0) file.setLastModified(modifiedTime);
		}
		catch (IOException exception) {
			wrapException(exception);
		}
	}
}
