package VelreNia;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.Supplier;
import java.util.regex.Pattern;

/**
 * The base of the archive components: the entry lists and the extract loop.
 */
public abstract class ArchiveBase extends Component {
	public String archiveName = "";
	public int entryCount = 0;
	public Vector entryNames = new Vector();
	public Vector filePaths = new Vector();
	public Vector entryAttributes = new Vector();
	public int[] entrySizes = new int[0];
	public int[] compressedSizes = new int[0];
	public boolean[] entrySelected = new boolean[0];
	public String excludePattern = "";
	public int compressionLevel = 6;
	public boolean dataEvents = false;

	public ArchiveBase(Object context) {
		super(context);
	}
	public abstract void openArchive() throws ComponentException;
	public abstract void openArchiveFile() throws ComponentException, IOException;
	public abstract void extractEntry(int index) throws ComponentException;
	public abstract void closeArchive() throws IOException;

	/**
	 * Sizes every list; new entries have "" for names and paths and IntValue(0) for attributes.
	 */
	public void setEntryCount(int count) {
		sizeList(entryNames, count, () -> "");
		sizeList(filePaths, count, () -> "");
		sizeList(entryAttributes, count, () -> new IntValue(0));
		entrySizes = Arrays.copyOf(entrySizes, count);
		compressedSizes = Arrays.copyOf(compressedSizes, count);
		entrySelected = Arrays.copyOf(entrySelected, count);
		entryCount = count;
	}
	/**
	 * Grows list to count with new slots from slot, or cuts it to count.
	 */
	protected static void sizeList(Vector list, int count, Supplier<Object> slot) {
		while (list.size() < count) list.add(slot.get());
		list.setSize(count);
	}
	public void clearEntries() {
		entryNames.clear();
		filePaths.clear();
		entryAttributes.clear();
	}
	/**
	 * Selects every entry; false when there is none.
	 */
	public boolean prepareEntries() {
		entrySelected = new boolean[entryCount];
		Arrays.fill(entrySelected, true);
		return entryCount > 0;
	}
	/**
	 * True when the entry is excluded by excludePattern, or the run was aborted.
	 */
	public boolean shouldSkip(String fileName, int index) {
		return aborted || matches(fileName, excludePattern, false);
	}
	/**
	 * Wildcards: * any run of characters, ? one character. An empty pattern matches nothing.
	 */
	public boolean matches(String name, String pattern, boolean caseSensitive) {
		if (pattern.equals("")) return false;
		String regex = "";
		for (char c : pattern.toCharArray()) {
			regex += c == '*' ? ".*" : c == '?' ? "." : Pattern.quote("" + c);
		}
		int flags = Pattern.DOTALL | (caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		return Pattern.compile(regex, flags).matcher(name).matches();
	}
	/**
	 * The path an entry is extracted to under extractDir: its name without leading slashes.
	 */
	public String toTargetPath(String name) {
		while (name.startsWith("/")) name = name.substring(1);
		return name;
	}
	public boolean isDirectory(String path) {
		return path.endsWith("/") || new File(path).isDirectory();
	}
	/**
	 * Offers the error to the owner; it is thrown unless the handler recovers.
	 */
	public void reportError(String message, int code, int index, String fileName) throws ComponentException {
		boolean[] recover = { false };
		if (events != null) events.fireError(fileName, index, code, message, recover);
		if (!recover[0]) throwError(code, message);
	}
	public void onAborted() {
		aborted = false;
	}
	public String accessOption(ConfigOption opt) throws ComponentException {
		throwError(128, "Unknown setting: " + opt.name);
		return "";
	}
	/**
	 * Extracts every entry that excludePattern does not match into extractDir.
	 */
	public void extract() throws ComponentException {
		if (isBusy()) throwError(125, "Component is busy.");
		aborted = false;
		try {
			if (state != 1) openArchive();
			openArchiveFile();
			state = 3;
			for (int i = 0; i < entryCount; i++) {
				if (matches((String) entryNames.get(i), excludePattern, false)) continue;
				fireBeginFile(i);
				if (aborted) break;
				extractEntry(i);
				fireEndFile(i);
			}
			closeArchive();
		}
		catch (IOException exception) {
			wrapException(exception);
		}
		finally {
			if (state == 3) state = 1;
			onAborted();
		}
	}
}
