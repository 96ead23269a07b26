/*
 * Compresses one file into a gzip archive file, and extracts or inspects such an archive,
 * reporting progress through component events. compress streams inputFile through a
 * GzipOutputStream and passes this object as its ChunkListener, so writeChunk raises a data event
 * for each compressed chunk. extract and scan open the archive with GzipInputStream and read the
 * stored name and checksum from it; extract also writes the data out through extractStream. The
 * state field is 2 while compressing and 3 while extracting. Afterwards it is 1 following compress
 * and 0 following extract, and setArchive and setInputFile refuse changes while it is 2.
 */
package VelreNia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileCompressor extends Component implements ChunkListener{
	public FileCompressor(Object owner, Object context)	{
		super(context);
		if (owner instanceof ArchiveStreamProvider) events = (ArchiveStreamProvider) owner;
	}
	public void compress() throws ComponentException	{
		if (isBusy()) throwError(125, "Component is busy.");
		try {
			if (isReady())
			{
				// When an archive path is given, both paths are made canonical, so two spellings
				// of the same file are still caught.
				if (!archiveFile.equals( "")) {
					String outfile = new File(archiveFile).getCanonicalPath();
					String infile = new File(inputFile).getCanonicalPath();
					if (outfile.equals(infile)) throwError(112, "File cannot be compressed to itself.");
				}
				bytesProcessed = 0;
				totalBytes = (int) new File(inputFile).length();
				state = 2;
			fireBeginFile(0);
				// without an archive file the compressed data is not written to disk
				OutputStream out = archiveFile.equals( "") ? null : new FileOutputStream(archiveFile);
				GzipOutputStream zs = new GzipOutputStream(out, charset, this);
				FileInputStream is = new FileInputStream(inputFile);
				// With no stored name set, defaultCompressedName derives it, here from inputFile,
				// which isReady guarantees is non-empty.
				if (storedName.equals("")) storedName = defaultCompressedName();
				zs.fileName = storedName;
				zs.setModTime(new File(inputFile).lastModified());
				zs.setModTime(modifiedTime);
				int length;
				byte[] buffer = new byte[Component.bufferSize];
				// The loop ends at end of file, or before the next chunk once aborted has become
				// true.
				while ((length = is.read(buffer, 0, Component.bufferSize)) > 0 && !aborted) {
					bytesProcessed += length;
					if (!suppressEvents) fireData(null, 0, archiveFile, bytesProcessed);
					zs.write(buffer, 0, length);
					doEvents(0);
				}
				is.close();
				zs.close();
				if (out != null) out.close();
				// An aborted run deletes the partial archive and clears the flag, so the next run
				// is not treated as aborted.
				if (aborted) {
					new File(archiveFile).delete();
					aborted = false;
				}
				state = 1;
			fireEndFile(0);
			}
		}
		catch (IOException exception) {
			wrapException(exception);
		}
		finally {
			// Whatever the outcome, compress leaves the component in state 1.
			state = 1;
		}
	}
	public String storedName = "";
	public long checksum = 0;
	public String inputFile = "";
	public String archiveFile = "";
	public long modifiedTime = 0;
	public boolean suppressEvents = false;
	public boolean isReady() {
		return !inputFile.equals("");
	}
	// A stored name keeps no folders, so it is written under extractDir.
	private String adjustFileName(String n) {
		return baseName(n);
	}
	private String checkFileName(String fileName) {
		return checkString(fileName);
	}
	public void setArchive(String archive) throws ComponentException
	{
		if (state == 2)	throwError(125, "Component is busy.");
		this.archiveFile = checkFileName(archive);
	}
	public void extract() throws ComponentException	{
		aborted = false;
		if (isBusy()) throwError(125, "Component is busy.");
		if (archiveFile.equals( "")) throwError(119, "A valid archive filename must be specified.");
		GzipInputStream gz = null;
		FileInputStream in = null;
		try {
			bytesProcessed = 0;
			totalBytes = (int) new File(archiveFile).length();
			state = 3;
			fireBeginFile(0);
			in = new FileInputStream(archiveFile);
			gz = new GzipInputStream(in);
			storedName = gz.fileName;
			if (inputFile.equals("")) inputFile = defaultDecompressedName();
			extractStream(inputFile, storedName, gz, gz.getChecksum(), 0);
			checksum = gz.getChecksum();
			in.close();
			state = 1;
			fireEndFile(0);
		}
		catch (IOException exception) {
			try {
				// The GzipInputStream is closed if it was built, otherwise the raw file stream.
				// Errors from closing are ignored, so the original exception is the one reported.
				if (gz != null) gz.close();
				else if (in != null) in.close();
			}
			catch (Exception e) {}
			wrapException(exception);
		}
		finally {
			state = 0;
		}
	}
	private String defaultCompressedName() {
		// Picks inputFile when set. Otherwise it strips a trailing .gz, so data.txt.gz gives
		// data.txt, or else appends .zipped. The result then goes through adjustFileName.
		String n = archiveFile + ".zipped";
		if (!inputFile.equals( ""))	n = inputFile;
		else if (archiveFile.length() > 4 && archiveFile.substring(archiveFile.length() - 3).equals( ".gz")) {
			n = archiveFile.substring(0, archiveFile.length() - 3);
		}
		n = adjustFileName(n);
		return n;
	}

	private String defaultDecompressedName() {
		// Picks the name stored in the gzip header first, and otherwise falls back the same way,
		// so backup.gz gives backup. The length test needs more than four characters, so a.gz
		// becomes a.gz.unzipped.
		String n = archiveFile + ".unzipped";
		if (!storedName.equals(""))	n = storedName;
		else if (archiveFile.length() > 4 && archiveFile.substring(archiveFile.length() - 3).equals(".gz")) {
			n = archiveFile.substring(0, archiveFile.length() - 3);
		}
		n = adjustFileName(n);
		return n;
	}
	public void setStoredName(String storedName)	throws ComponentException
	{
		if (isBusy()) throwError(125, "Component is busy.");
		this.storedName = checkString(storedName);
	}

	public void setInputFile(String inFile) throws ComponentException
	{
		if (state == 2)	throwError(125, "Component is busy.");
		this.inputFile = checkFileName(inFile);
	}

	public void scan() throws ComponentException	{
		IOException failure = null;
		if (isBusy()) throwError(125, "Component is busy.");
		if (archiveFile.equals("")) throwError(119, "A valid archive filename must be specified.");
		GzipInputStream gz = null;
		FileInputStream in = null;
		try {
			gz = new GzipInputStream(in = new FileInputStream(archiveFile));
			storedName = gz.fileName;
			// inputFile is cleared so that a later extract derives the output name again from the
			// stored name.
			inputFile = "";
			checksum = gz.getChecksum();
		}
		catch (IOException e) {
			failure = e;
		}
		finally {
			try {
				if (gz != null) gz.close();
				else if (in != null) in.close();
			}
			catch (IOException e) {}
		}
		// Streams are closed in finally before the failure is rethrown as a component exception.
		if (failure != null) throw new IOComponentException(failure);
	}
	public void writeChunk(byte[] buffer, int offset, int size) {
		// Reports the compressed chunk together with bytesProcessed, which counts input bytes read
		// so far, not compressed bytes.
		fireData(buffer, size, archiveFile, bytesProcessed);
	}
}
