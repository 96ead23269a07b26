/*
 * The callbacks a component fires to its owner; the one-element arrays are out parameters that the
 * handler may set.
 */
package VelreNia;

/**
 * The events a component fires to its owner.
 */
public interface ComponentEvents {
	public void fireProgress(byte[] buffer, String name, int total, int current);
	public void fireOverwrite(String[] fileName, boolean[] doOverwrite);
	public void fireError(String source, int statusCode, int errorCode, String message, boolean[] recover);
	public void fireBeginFile(int entryNum);
	public void fireEndFile(int entryNum);
}
