/*
 * Writes and reads zip archives on top of ArchiveBase. compress sends each entry, taken from its
 * stored text or from the named file, through an ArchiveWriter into archiveName. scan lists the
 * archive with an ArchiveReader, filling in names, target paths and sizes, then closes it; during
 * extract openArchiveFile opens a new reader, readEntry decodes each entry into entryData and onto
 * disk, and closeArchive closes the reader.
 */
package VelreNia;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.zip.ZipEntry;

/**
 * The zip format. Its per-entry lists entryNames, entryData, entryAttributes and entryComments
 * stay aligned. When writing, an entry's name is the file to read, unless its entryData holds
 * the text to store; a name ending in "/" is a folder.
 */
public class ZipComponent extends ArchiveBase {
	public Vector entryData = new Vector();
	public Vector entryComments = new Vector();
	public ArchiveReader reader;

	public ZipComponent(Object owner, Object context) {
		super(context);
	}
	/**
	 * Keeps entryData and entryComments the same length as the base lists; new slots are empty
	 * strings, so those entries are read from files.
	 */
	public void setEntryCount(int count) {
		super.setEntryCount(count);
		sizeList(entryData, count, () -> "");
		sizeList(entryComments, count, () -> "");
	}
	public void compress() throws ComponentException {
		if (isBusy()) throwError(125, "Component is busy.");
		if (archiveName.equals("")) throwError(119, "A valid archive filename must be specified.");
		try {
			state = 2;
			bytesProcessed = 0;
			ArchiveWriter writer = new ArchiveWriter(new FileOutputStream(archiveName));
			for (int i = 0; i < entryCount; i++) writeEntry(i, writer);
			writer.close();
		}
		catch (IOException exception) {
			wrapException(exception);
		}
		finally {
			// Reset to idle even on failure, so a failed write does not leave the component busy.
			state = 0;
		}
	}
	public void writeEntry(int index, ArchiveWriter writer) throws ComponentException, IOException {
		String name = (String) entryNames.get(index);
		String text = (String) entryData.get(index);
		fireBeginFile(index);
		ArchiveEntry ze = new ArchiveEntry(toTargetPath(name));
		ze.externalAttributes = ((IntValue) entryAttributes.get(index)).value;
		// Text takes priority: a file is read only when entryData is empty and the name is not a
		// folder, and a folder entry gets no data.
		boolean fromFile = text.equals("") && !name.endsWith("/");
		// Only file entries take the file's time; others keep the time set when the ArchiveEntry
		// was created.
		if (fromFile) ze.time = new File(name).lastModified();
		ze.prepare();
		writer.putNextEntry(ze);
		if (!text.equals("")) {
			byte[] bytes = text.getBytes(charset);
			writer.write(bytes, 0, bytes.length);
		}
		else if (fromFile) {
			FileInputStream in = new FileInputStream(name);
			byte[] buffer = new byte[bufferSize];
			int n;
			while ((n = in.read(buffer, 0, buffer.length)) != -1) {
				writer.write(buffer, 0, n);
				bytesProcessed += n;
				fireData(null, 0, name, bytesProcessed);
			}
			in.close();
		}
		writer.closeEntry();
		fireEndFile(index);
	}
	/**
	 * Reads the entry list: names, sizes, and the target paths in filePaths.
	 */
	public void scan() throws ComponentException {
		if (isBusy()) throwError(125, "Component is busy.");
		if (archiveName.equals("")) throwError(119, "A valid archive filename must be specified.");
		try {
			reader = new ArchiveReader(archiveName);
			setEntryCount(reader.size());
			for (int i = 0; i < entryCount; i++) {
				ZipEntry ze = reader.getEntry(i);
				entryNames.set(i, ze.getName());
				filePaths.set(i, toTargetPath(ze.getName()));
				// Sizes are cast to int; the zip library reports -1 when a size is unknown.
				entrySizes[i] = (int) ze.getSize();
				compressedSizes[i] = (int) ze.getCompressedSize();
				entryData.set(i, "");
			}
			reader.close();
			state = 1;
		}
		catch (IOException exception) {
			wrapException(exception);
		}
	}
	/**
	 * Extracts one entry and keeps its text in entryData.
	 */
	public void readEntry(int index) throws ComponentException {
		try {
			ZipEntry ze = reader.getEntry(index);
			// The whole entry is held in memory, because it is both kept as text in entryData and
			// written out to disk.
			byte[] bytes = reader.getInputStream(ze).readAllBytes();
			entryData.set(index, new String(bytes, charset));
			extractStream((String) filePaths.get(index), ze.getName(), new ByteArrayInputStream(bytes), ze.getTime(), index);
		}
		catch (IOException exception) {
			wrapException(exception);
		}
	}
	public void openArchive() throws ComponentException {
		scan();
	}
	public void openArchiveFile() throws IOException {
		reader = new ArchiveReader(archiveName);
	}
	public void extractEntry(int index) throws ComponentException {
		readEntry(index);
	}
	public void closeArchive() throws IOException {
		reader.close();
	}
}
