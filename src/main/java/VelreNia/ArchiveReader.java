package VelreNia;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A zip file whose entries can be taken by their index.
 */
public class ArchiveReader extends ZipFile {
	private List<? extends ZipEntry> entryList;

	public ArchiveReader(String name) throws IOException {
		super(name);
		entryList = Collections.list(entries());
	}
	public ZipEntry getEntry(int index) {
		return entryList.get(index);
	}
}
