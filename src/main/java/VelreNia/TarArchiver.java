package VelreNia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

// TarArchiver handles the compression and extraction of tar format archive files.

public class TarArchiver extends ArchiveBase implements ChunkListener, ProgressListener {
	// INSTANCE VARIABLES
	public boolean compressed = false; // This value is set to true if the archive is a tar.gz
	private boolean keepOpen = false;
	public boolean applyPermissions = false;
	public String tempFileName = "";
	public RandomAccessFile archiveFile;
	public Vector entries;
	private boolean wasClosed = false;
	private long archiveTimestamp = 0;
	private Vector permissions = new Vector();
	private int extraNullBytes = 0;
	public static final int DEFAULT_PERMISSIONS = 0666; //-rw-rw-rw
	// constructor

	public TarArchiver(Object input, Object parent) {
		super(parent);
		if (input instanceof ArchiveInput) {
			events = (ArchiveInput)input;
		}
	}

	// implemented from ChunkListener.
	public void writeChunk(byte buffer[], int offset, int size) {		
		fireData(buffer, size, archiveName, bytesProcessed);
	}


	// METHODS
	// This method reads a string (terminated by null, or filling the 100-byte name field) from
	// the tar archive
	private String readHeaderString() throws IOException {
		String result = "";
		int aByte = 0;

		while (result.length() < 100 && (aByte = archiveFile.read()) > 0) {
			result += (char) (byte) aByte;
		}
		if (aByte == -1) {
			// Premature end of stream.
			throw new IOException("Expected null character not found.");
		}
		return result;
	}

	// This method parses an octal number from the archive header
	private long parseOctalField(long offset, int length) throws IOException {
		long result = 0;
		byte aByte;

		archiveFile.seek(offset);
		for (int i = 0; i < length; i++) {
			aByte = (byte)archiveFile.read();
			if (aByte >= '0' && aByte <= '7') {
				result = result * 8 + (aByte - '0');
			}
			else if (aByte != ' ' && aByte != 0) {
				throw new CorruptDataException("A numeric field in the header contains non-numeric data.");
			}
		}

		return result;
	}

	// This method finds the offset of the next header.
	private long nextEntryOffset(long current, long size) throws IOException {
		long result = current + 512 + size;

		// Each header is on a 512-byte boundary
		if (result %512 != 0) {
			result += (512 - result % 512);
		}

		// If this pointer is past the end of the file, there are no more entries
		if (result >= archiveFile.length()) {
			return -1;
		}

		return result;
	}

	// This function returns a zero octal field of the length specified.
	private byte[] zeroField(int length) {
		byte[] result = new byte[length];
		for (int i = 0; i < length; i++) {
			result[i] = (byte)' ';
		}
		result[length-3] = (byte)'0';
		result[length-1] = (byte)0;

		return result;
	}

	// This function creates an octal representation of the value passed and places it into
	// the byte[] at the offset indicated.
	private byte[] formatOctalField(long value, int length) throws IOException {
		byte[] result = new byte[length];
		for (int i = 0; i < length-1; i++) {
			result[i] = (byte)' ';
		}
		result[length-1] = (byte)' ';

		// Use the toOctalString function
		String buffer = Long.toOctalString(value);
		if (buffer.length() > length -1) {
			throw new IOException("Value too large");
		}
		System.arraycopy( ByteUtil.toBytes(buffer), 0, result, length-1-buffer.length(),
				buffer.length());

		return result;
	}

	// This function creates an octal representation of the checksum.  It is 
	// different from formatOctalField in that the last characters put into the field
	// are a 0 followed by ' '.  The returned byte[] is 8 bytes long.
	private byte[] formatChecksum(long value) throws IOException {
		byte[] result = new byte[8];
		for (int i = 0; i < 8; i++ ) {
			result[i] = (byte)' ';
		}
		result[6] = (byte)0;

		// Use the toOctalString function
		String buffer = Long.toOctalString(value);
		if (buffer.length() > 6) {
			throw new IOException("Checksum too large");
		}
		System.arraycopy( ByteUtil.toBytes(buffer), 0, result, 6-buffer.length(),
				buffer.length());

		return result;
	}

	public long computeChecksum(byte[] buffer) {
		long result = 0;
		for (int i=0; i < buffer.length; i++) {
			result += buffer[i];
		}
		// In place of the actual checksum, spaces are used.
		result += 8*(byte)' ';
		return result;
	}

	private int parseFileMode(byte[] header) {
		int result;

		for (int i=6; i>=2; i--) {
			if ((header[i] >= '0') & (header[i] <= '7')) {
				result = (header[i] - '0') + ((header[i-1] -'0') <<3)
				+ ((header[i-2] -'0') <<6);
				return result;
			}
		}
		return DEFAULT_PERMISSIONS;
	}

	// This method creates the header for a tar entry
	private byte[] buildHeader(TarEntry entry) throws IOException {	
		byte[] result = new byte[512];
		byte[] buffer;
		long checksum;
		byte[] permissions = new byte[8];

		permissions[0] = (byte)'1';
		permissions[1] = (byte)'0';
		permissions[2] = (byte)'0';
		permissions[3] = (byte)('0' + ((entry.permissions >> 6) & 7));
		permissions[4] = (byte)('0' + ((entry.permissions >> 3) & 7));
		permissions[5] = (byte)('0' + (entry.permissions & 7));
		permissions[6] = (byte)' ';
		permissions[7] = (byte)0;
		// All fields in result are set to 0 to start
		for (int i = 0; i < result.length; i++) {
			result[i] = 0;
		}

		//Copy filename
		buffer = entry.fileName.getBytes();
		if (buffer.length > 100) {
			throw new IOException("File name too long: " + entry.fileName);
		}
		System.arraycopy( buffer, 0, result, 0, buffer.length);

		//^^^^^^^^^^^^^^^^^^^ permissions ^^^^^^^^^^^^^^^^^^^^^^^^^^^
		// bytes 100-107 contain "100", the octal mode, a space and a null

		System.arraycopy( permissions, 0, result, 100, 8);

		//^^^^^^^^^^^^^^^^^^^^ uid/gid -- zero ^^^^^^^^^^^^^^^^^^^^^^
		System.arraycopy( zeroField(8), 0, result, 108, 8);
		System.arraycopy( zeroField(8), 0, result, 116, 8);


		//^^^^^^^^^^^^^^ file size ^^^^^^^^^^^^^^^^
		// In Tar, file size is between 124 and 135 and is encoded as octal.  
		buffer = formatOctalField(entry.size, 12);
		System.arraycopy( buffer, 0, result, 124, buffer.length);

		//^^^^^^^^^^^^^^ time ^^^^^^^^^^^^^^^^
		// In Tar time is between 136 and 147 and is encoded as octal.  
		buffer = formatOctalField( entry.modifiedTime/1000, 12);
		System.arraycopy( buffer, 0, result, 136, buffer.length);

		// The checksum is computed as if positions 148-155 held spaces.
		checksum = computeChecksum(result);

		//^^^^^^^^^^^^ checksum ^^^^^^^^^^^^^
		// In Tar the checksum is between 148 and 155 and is encoded as octal.  However,
		// the last characters in the buffer are a 0 followed by a space.
		buffer = formatChecksum(checksum);
		System.arraycopy( buffer, 0, result, 148, buffer.length);


		return result;
	}

	// For a compressed archive the temporary tar file is kept open (keepOpen is set to true).
	// Otherwise the file is closed and its timestamp recorded.
	public void releaseFile() throws IOException {
		if ( compressed) { // temporary file
			keepOpen = true;
		}
		else {
			archiveFile.close();
			wasClosed = true;
			archiveTimestamp = ( new File( archiveName)).lastModified();
		}
	}

	public void closeArchive() throws IOException {
		if (wasClosed && !keepOpen) {
			// if the file was previously closed, do not close it again.
			wasClosed = false;
		}
		else {
			archiveFile.close();
			keepOpen = false;
		}
		archiveTimestamp = 0;
	}

	public void openArchiveFile() throws ComponentException, IOException {
		wasClosed = false;
		if (keepOpen) {
			return;
		}
		else {
			File file = new File( archiveName);
			archiveFile = new RandomAccessFile( file, "r");

			if (archiveTimestamp != ( new File( archiveName)).lastModified()) { //only re-read entries if the file has been modified
				try {
					archiveFile.close(); // readEntries opens the file itself
					readEntries();
					// A plain tar file is closed once its entries are read, so it is opened again.
					if (!keepOpen) {
						archiveFile = new RandomAccessFile( file, "r");
						wasClosed = false;
					}
				}
				catch (IOException e) {
					archiveFile.close();
					throw e;
				}
			}
		}
	}

	private boolean isArchiveModified() throws IOException {
		if (keepOpen) {
			return false;
		}
		return archiveTimestamp != ( new File( archiveName)).lastModified();
	}

	public void setCompressed(boolean value) throws ComponentException {
		if (isBusy()) {
			throwError(125, "Component is busy.");
		}
		compressed = value;
	}

	// This private method writes an entry to the open archive.  This method will handle
	// both compressed and uncompressed tar files
	private void writeEntry(int index, OutputStream out) throws ComponentException, IOException {
		String fileName = (String) filePaths.get(index);
		fireBeginFile( index);
		if (shouldSkip( fileName, index)) {
			return;
		}
		// Data events are fired here only when not writing through the gzip stream.
		boolean uncompressed = !(out instanceof GzipOutputStream);
		TarEntry entry = new TarEntry();
		entry.fileName = (String) entryNames.get(index);
		entry.permissions = ((IntValue) permissions.get(index)).value;
		File file = new File( fileName);

		// Get the last modified value in milliseconds
		entry.modifiedTime = file.lastModified();
		if (entry.modifiedTime < 0) {
			entry.modifiedTime = 0;
		}
		if (isDirectory( fileName)) {
			entry.size = 0;
		}
		else {
			entry.size = file.length();
		}
		// Progress information
		entrySizes[index] = (int)(entry.size);
		compressedSizes[index] = (int)(entry.size);

		if (!file.exists()) { // make sure the file exists
			throw new ComponentException(111, "File not found: " + fileName);	
		}

		// Create the header from the file name, last modified and permissions.
		byte[] header = buildHeader(entry);
		if (out != null) {
			out.write(header);
		}
		if (uncompressed && dataEvents) { // If this is not compressed and in event mode, fire the data event			
			fireData( header, header.length, archiveName, bytesProcessed);
		}


		if (isDirectory( fileName)) { // if this is a directory, there is no need to open the file.
			return;
		}

		byte[] buf = new byte[Component.bufferSize];
		int count;

		FileInputStream is = new FileInputStream( fileName); 
		int progress = 0;

		while ( (count = is.read(buf, 0, buf.length)) != -1 && !aborted) {
			bytesProcessed += count;

			if (uncompressed) {
				if (dataEvents) {
					fireData(buf, count, archiveName, bytesProcessed);
				}
				else {
					fireData(null, 0, archiveName, bytesProcessed); 
				}
			}
			if (out != null) {
				out.write(buf, 0, count );
			}
			doEvents(0);
		}
		is.close();

		// Pad the file out with zeros to the nearest 512-byte boundary
		int zero = 512 - (int)(file.length() %512);

		if (zero == 512) {
			zero = 0;
		}

		byte[] zerobuf = new byte[zero];
		for (int i = 0; i < zero; i++) {
			zerobuf[i] = 0;
		}

		if (out != null) {
			out.write(zerobuf);
		}

		if (uncompressed && dataEvents) { // If this is not compressed and in event mode, fire the data event
			fireData(zerobuf, zerobuf.length, archiveName, bytesProcessed);
		}		
		
		
		fireEndFile(index);
	}

	private String uncompressedName(String fileName) {
		if (fileName.equals("")) {
			return "temp.tar";
		}
		fileName = baseName(fileName);
		if (fileName.endsWith(".tar.gz")) {
			return fileName.substring(0, fileName.length() - 3);
		}
		else if (fileName.endsWith(".tgz")) {
			return fileName.substring(0, fileName.length() - 4) + ".tar";
		}
		else {
			return fileName + ".temp.tar";
		}
	}

	// This method removes entries from a tar archive
	public void removeEntries(String criterion) throws ComponentException {			
		if (isBusy()) {
			throwError(125, "Component is busy.");
		}
		if (compressed) {
			throwError(122, ".tar.gz files cannot be deleted from.");
		}
		try {
			aborted = false;
			openArchive();

			// Open the archive if it isn't already open
			openArchiveFile();
			state = 2;


			FileOutputStream fos;
			File tempTarFile = File.createTempFile("ipwz", "tmp"); // temporary tar file
			fos = new FileOutputStream( tempTarFile);
			archiveFile.seek(0);

			byte[] buffer = new byte[1024];
			long length;
			for (int i=0; i<entryCount; i++) {
				if (i == entries.size() - 1) {
					length = archiveFile.length() - ((TarEntry)(entries.get(i))).headerOffset + 512;
				}
				else {
					length = ((TarEntry)(entries.get(i+1))).headerOffset 
					- ((TarEntry)(entries.get(i))).headerOffset;
				}

				String fileName1 = (String) entryNames.get(i);
				// If the file matches the pattern, but not the exclude pattern, then don't copy it
				boolean thisEntry = matches( fileName1, criterion, false) && !matches( fileName1, excludePattern, false);

				if (thisEntry) {
					archiveFile.skipBytes((int)length);
				}
				else { // Copy the file and header to the temporary tar file
					while (length > 0 && !aborted) {
						int thisTime = (int)(length < 1024 ? length : 1024);
						archiveFile.read(buffer, 0, thisTime);
						fos.write(buffer, 0, thisTime);
						length -= thisTime;
						doEvents(0);
					}
					if (aborted) {
						fos.close();
						tempTarFile.delete();
						aborted = false;
						state = 1;
						return;
					}
				}
			}

			// Move the temporary tar file to the archive file
			fos.close();			
			closeArchive();
			// Files.move copies where the temporary file is on another file system, and reports a failure.
			Files.move(tempTarFile.toPath(), ( new File( archiveName)).toPath(), StandardCopyOption.REPLACE_EXISTING);
			archiveFile = new RandomAccessFile( archiveName, "r");
			state = 1;
			openArchive();
		}
		catch (IOException ioe) {
			wrapException(ioe);
		}
	}

	// This method appends files to a tar archive
	public void appendEntry(String fileName, String entryName) throws ComponentException 
	{
		if (isBusy()) {
			throwError(125, "Component is busy.");
		}
		if (compressed) {
			throwError(121, ".tar.gz files cannot be appended to.");
		}
		aborted = false;
		try {
			bytesProcessed = 0;
			totalBytes = (int)(new File( fileName)).length();
			// Open the archive if it isn't already open.
			if (state != 1 || isArchiveModified()) {
				openArchive();
			}

			state = 2; // Set state to writing
			// Reopen the archive file for writing:
			closeArchive();
			archiveFile = new RandomAccessFile( archiveName, "rw");
			TarEntry entry = new TarEntry();

			entry.fileName = entryName;
			File file = new File( fileName);
			// Get the last modified in milliseconds
			entry.modifiedTime = file.lastModified();
			if (entry.modifiedTime < 0) {
				entry.modifiedTime = 0;
			}
			if (isDirectory( fileName)) {
				entry.size = 0;
			}
			else {
				entry.size = file.length();
			}
			if (!file.exists()) {
				throw new ComponentException(111,
						"File not found: " + fileName);	
			}

			// create the header
			byte[] header = buildHeader(entry);

			// Jump to the end of the archive
			long archiveLength = archiveFile.length();
			archiveFile.seek(archiveLength);
			archiveFile.write(header);
			if (dataEvents) {				
				fireData(header, header.length, archiveName, bytesProcessed);
			}

			if (isDirectory( fileName)) { // if this is a folder, there is no need to open the file.
				return;
			}

			FileInputStream is = new FileInputStream( fileName); 

			byte[] buf = new byte[Component.bufferSize];
			int count;

			while ( (count = is.read(buf, 0, buf.length)) != -1 && !aborted) {
				bytesProcessed += count;
				if (dataEvents) {
					fireData(buf, count, archiveName, bytesProcessed);
				}
				else {
					fireData(null, 0, archiveName, bytesProcessed);
				}
				archiveFile.write(buf, 0, count);
				doEvents(0);
			}
			is.close();

			if (aborted) {
				// Remove the portion of the file already written
				archiveFile.setLength(archiveLength);
				closeArchive();
				state = 0;
				return;
			}

			// Pad the file out with nulls to the nearest 512-byte boundary
			int zero = 512 - (int)(file.length() %512);
			if (zero == 512) {
				zero = 0;
			}
			byte[] zerobuf = new byte[zero];
			for (int i = 0; i < zero; i++) {
				zerobuf[i] = 0;
			}

			// Write the null padding
			archiveFile.write(zerobuf);
			if (dataEvents) {				
				fireData(zerobuf, zerobuf.length, archiveName, bytesProcessed);
			}

			closeArchive();
			state = 0;
			openArchive();
		}
		catch (IOException ioe) {
			wrapException(ioe);
		}
		finally {
			if (state != 1) {
				state = 0;
			}
		}
	}

	// This method writes the changes that have been made to the archive to disk.
	public void writeArchive() throws ComponentException
	{	
		if (isBusy()) {
			throwError(125, "Component is busy.");
		}
		OutputStream out= null;
		try {
			if (!prepareEntries()) {
				return;
			}
			state = 2;
			FileOutputStream fos = null;
			if (!archiveName.equals("")) {
				fos = new FileOutputStream( archiveName);
			}
			if ( compressed ) { // set up the archive specially for a compressed tar file
				out = new GzipOutputStream(fos, "", this);
				((GzipOutputStream)out).setLevel(compressionLevel);
				((GzipOutputStream)out).fileName = uncompressedName(archiveName);
				((GzipOutputStream)out).setFlushMode(true);			
			}
			else {
				out = fos;
			}

			// Step through the selected entries and write them.
			for (int i = 0; i < entryCount; i++) {
				if (!entrySelected[i]) {
					continue;
				}
				if (!aborted) {
					writeEntry(i, out);
				}
			}
			if (extraNullBytes > 0) {
				byte[] extraNulls = new byte[extraNullBytes];
				for (int i=0; i<extraNullBytes; i++) {
					extraNulls[i] = 0;
				}
				if (out != null) {
					out.write(extraNulls, 0, extraNullBytes);
				}
			}
			if (out != null) {
				out.close();
			}
		}
		catch (IOException ioe) {
			try {
				if (out != null) {
					out.close();
				}
			}
			catch (Exception ignored) {
			}
			wrapException(ioe);
		}
		finally {
			state = 0;
		}		
		if (aborted) {
			try {
				(new File( archiveName)).delete();
			}
			catch (Exception ignored) {
			}
			onAborted();
		}
	}

	// implemented from ProgressListener:
	public void onProgress(int total, int current) {
		if (events != null) {
			events.fireProgress(null, "", total, current);
		}
		try {
			doEvents(0);
		}
		catch (ComponentException ex) {
			pendingException = ex;
		}
	}

	// For compressed tar files, when the archive is opened a temporary file
	// is made for the uncompressed tar archive file.	
	private File createTempFile(String prefix, String ending) throws IOException
	{
		File temp = File.createTempFile( prefix, ending);
		temp.deleteOnExit();
		return temp;
	}

	public FileCompressor tarWorker = null;
	public ComponentException pendingException = null;
	// Decompress the gzip archive into an uncompressed temporary tar file for parsing.
	private void extractToTempFile() throws ComponentException, IOException {
		tempFileName = createTempFile("tmp", ".tmp").getCanonicalPath();

		ProgressAdapter eventAdapter = new ProgressAdapter(this);
		tarWorker = new FileCompressor(eventAdapter, this);
		pendingException = null;
		tarWorker.setArchive( archiveName);
		tarWorker.setInputFile(tempFileName);
		tarWorker.extract();

		tarWorker = null;
		if (pendingException != null) {
			throw pendingException;
		}
	}

	public void abort() throws ComponentException {
		super.abort();
		if (tarWorker != null) {
			tarWorker.abort();
		}
	}

	private void readEntries() throws ComponentException, IOException {
		if (compressed)  { // For compressed tar, uncompress into the temporary file and 
			// then read entries from the temporary file.
			extractToTempFile();
			if (aborted) {
				return;
			}
			archiveFile = new RandomAccessFile(tempFileName, "r");
		}
		else {
			archiveFile = new RandomAccessFile(archiveName, "r");	
		}

		entries = new Vector();
		long offset = 0;

		if (archiveFile.length() == 0) {
			offset = -1;
		}

		// This loop parses through the tar archive, reading information about the 
		// entries and putting this information into a TarEntry object.
		while (offset != -1) {
			// Set the archiveFile pointer to the start of this header 
			archiveFile.seek(offset);
			TarEntry newEntry = new TarEntry();

			// Set the header offset
			newEntry.headerOffset = offset + 512;

			// Read the file name
			newEntry.fileName = readHeaderString();

			if (newEntry.fileName.equals("")) {
				// If this is an empty file name, skip to the next entry
				offset = nextEntryOffset( offset, 0);
				continue;
			}

			// Read the file size, time and checksum
			newEntry.size = parseOctalField(offset + 124, 12);
			newEntry.modifiedTime = parseOctalField(offset + 136, 12);
			newEntry.checksum = parseOctalField(offset + 148, 8);

			archiveFile.seek( offset + 100);
			byte[] permissionBytes = new byte[8];
			if (archiveFile.read( permissionBytes, 0, 8) < 8) {
				throw new CorruptDataException("Unable to read Tar headers.");
			}			
			newEntry.permissions = parseFileMode( permissionBytes);

			// Find the next entry
			entries.add(newEntry);			
			offset = nextEntryOffset(offset, newEntry.size);
		}    	

		entryCount = entries.size();
		entryNames.setSize( entryCount);
		filePaths.setSize( entryCount);
		entrySizes = new int[entryCount];
		compressedSizes = new int[entryCount];
		entryAttributes.setSize( entryCount);
		this.permissions.setSize(entryCount);
		for (int i = 0; i < entryCount; i++) {
			TarEntry entry = (TarEntry)(entries.elementAt(i));
			entryNames.set(i, toLocalPath(entry.fileName));
			filePaths.set(i, toTargetPath(entry.fileName));
			entrySizes[i] = (int)entry.size;
			compressedSizes[i] = entrySizes[i];
			entryAttributes.set(i, new IntValue(0));
			this.permissions.set(i, new IntValue(entry.permissions));
		}
		releaseFile();
	}

	public void openArchive() throws ComponentException {
		aborted = false;
		if (isBusy()) {
			throwError(125, "Component is busy.");
		}

		// if the archive name is empty, raise an error
		if ( archiveName.equals( "")) {
			throwError(119, "A valid archive filename must be specified.");
		}  
		try {
			if (archiveFile != null) {
				closeArchive();
			}

			state = 1;
			aborted = false;
			readEntries();
		}
		catch (IOException ioe) {
			setEntryCount(0);
			clearEntries();
			wrapException(ioe);
		}
	}

	public long getLastModified(int index)
	{
		if (state != 1 && state != 3) {
			return 0;
		}
		try {
			return ((TarEntry)entries.get(index)).modifiedTime * 1000;
		}
		catch (Exception ignored) {
			return 0;
		}
	}

	// New entries get the default permissions until setPermissions changes them.
	public void setEntryCount(int count) {
		super.setEntryCount(count);
		sizeList(permissions, count, () -> new IntValue(DEFAULT_PERMISSIONS));
	}

	// Permissions uses the chmod format.
	public void setPermissions(int index, String permissions) throws ComponentException {
		int result;
		if (index < 0 || index >= entryCount) {
			throwError(117, "Index out of range.");
		}
		byte[] buffer = ByteUtil.toBytes(permissions);
		if (buffer.length != 3) {
			throwError(129, "Invalid tar permissions format. Must be three digits from 0 to 7.");
		}
		result = 0;
		for (int i = 0; i < 3; i++) {
			if (buffer[i] < '0' || buffer[i] > '7') {
				throwError(129, "Invalid tar permissions format. Must be three digits from 0 to 7.");
			}
			result = (result << 3) + (buffer[i] - '0');
		}
		this.permissions.set(index, new IntValue(result));
	}

	public String getPermissions(int index) {
		String result = "";
		if (index < 0 || index >= entryCount) {
			return "";
		}
		for (int i=2; i>=0; i--) {
			result += ((IntValue)this.permissions.get(index)).value >> 3 * i & 7;
		}
		return result;
	}

	public String accessOption(ConfigOption opt) throws ComponentException {
		if (opt.nameIs("setfilepermissions")) {
			if (opt.query) {
				return "" + applyPermissions;
			}
			else {
				applyPermissions = (opt.boolValue());
			}
		}
		else if (opt.nameIs("extranullbytes")) {
			if (opt.query) {
				return "" + extraNullBytes;
			}
			else {
				extraNullBytes = opt.intValue();
			}		
		}
		else {
			return super.accessOption(opt);
		}
		return "";	       	
	}

	// applies file permissions when extracting
	private void applyFilePermissions(int index) throws ComponentException {
		if ( System.getProperty("os.name").startsWith("Win")) { 
			// Chmod isn't supported in windows.
			throw new ComponentException(131, "Tar permissions are not supported in Microsoft Windows.");
		}
		try {
			Process process = Runtime.getRuntime().exec(new String[] {"chmod", getPermissions(index),
					"--", toLocalPath(extractDir + ((String)filePaths.get(index)))});
			InputStream s = process.getErrorStream();
			int errorCode = process.waitFor();

			if (errorCode != 0) {
				// An error occurred
				byte[] errorMessage = new byte[200];
				int bytes = s.read( errorMessage);

				if (bytes != 0) {
					reportError("Unable to set file permissions: " + new String( errorMessage, 0, bytes), 131, index, (String) filePaths.get(index));
				}
			}
		}
		catch (Exception e) {
			if (!(e instanceof ComponentException)) {
				reportError("Unable to set file permissions: " + e.getMessage(), 131, index, (String) filePaths.get(index));
			}
		}
	}

	// Extracts a single entry and optionally applies its permissions
	public void extractEntry(int index) throws ComponentException {
		TarEntry te = (TarEntry)entries.get(index);
		RegionInputStream is = new RegionInputStream(archiveFile, te.headerOffset, te.size);
		extractStream((String) filePaths.get(index), (String) entryNames.get(index), is, te.modifiedTime*1000, index);
		if (applyPermissions){
			applyFilePermissions(index);
		}
	}

	public void resetEntries() throws IOException {
		if (archiveFile != null) {
			closeArchive();
		}
		entries = null;
	}
} // MAIN CLASS TarArchiver ends here
