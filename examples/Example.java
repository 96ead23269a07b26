// Runs every component on the files of one folder:
//   mvn -B -q compile && java -cp target/classes examples/Example.java FOLDER
// What it writes goes to a new temporary folder, whose name it prints.
import VelreNia.*;
import java.io.File;
import java.nio.file.Files;

public class Example {
	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception {
		// Only regular files are taken, so subfolders are skipped; the folder must hold at least
		// one, as files[0] is used throughout.
		File[] files = new File(args[0]).listFiles(File::isFile);
		// The temporary folder's name has no trailing separator, and extract folders are joined to
		// entry names by plain concatenation, so a slash is added once here.
		String work = Files.createTempDirectory("example").toString() + "/";
		System.out.println("output in " + work);

		Compressor compressor = new Compressor(null, null);
		compressor.mode = Compressor.MODE_GZIP;
		byte[] data = Files.readAllBytes(files[0].toPath());
		byte[] packed = compressor.compressBytes(data);
		// Prints three sizes: the original, the gzip-packed size, and the size after unpacking
		// again, which matches the first on a correct round trip.
		System.out.println("Compressor: " + data.length + " bytes -> " + packed.length + " gzip bytes -> "
			+ compressor.decompressBytes(packed).length + " bytes");

		FileCompressor gzip = new FileCompressor(null, null);
		gzip.setInputFile(files[0].getPath());
		gzip.setArchive(work + files[0].getName() + ".gz");
		gzip.compress();
		gzip.setInputFile("");
		gzip.extractDir = work + "gunzipped/";
		gzip.extract();
		System.out.println("FileCompressor: " + gzip.archiveFile + " extracted to " + gzip.extractDir + gzip.inputFile
			+ ", CRC-32 " + Long.toHexString(gzip.checksum));

		TarArchiver tar = new TarArchiver(null, null);
		tar.archiveName = work + "files.tar.gz";
		tar.compressed = true;
		// The set calls below only replace slots that already exist, so the lists are sized to the
		// file count first.
		tar.setEntryCount(files.length);
		for (int i = 0; i < files.length; i++) {
			tar.filePaths.set(i, files[i].getPath());
			tar.entryNames.set(i, files[i].getName());
		}
		tar.writeArchive();
		tar.openArchive();
		System.out.println("TarArchiver: " + tar.archiveName + " holds " + tar.entryCount + " entries");
		for (int i = 0; i < tar.entryCount; i++) {
			System.out.println("  " + tar.getPermissions(i) + " " + tar.entrySizes[i] + " " + tar.entryNames.get(i));
		}
		tar.extractDir = work + "untarred/";
		tar.extract();
		System.out.println("  extracted to " + tar.extractDir);

		ManifestArchiver jar = new ManifestArchiver(null, null);
		jar.archiveName = work + "files.jar";
		jar.setEntryCount(files.length);
		// Jar entry names are the full file paths here, whereas the tar kept paths and names in
		// separate lists.
		for (int i = 0; i < files.length; i++) jar.entryNames.set(i, files[i].getPath());
		jar.compress();
		// A separate instance reads the jar, so nothing from the writing instance's lists carries
		// over into what it prints.
		ManifestArchiver unjar = new ManifestArchiver(null, null);
		unjar.archiveName = jar.archiveName;
		unjar.extractDir = work + "unjarred/";
		unjar.extract();
		System.out.println("ManifestArchiver: " + unjar.archiveName + " holds " + unjar.entryCount
			+ " entries, extracted to " + unjar.extractDir + "; its manifest:\n" + unjar.manifest);
	}
}
