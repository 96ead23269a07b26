package VelreNia;

import static org.junit.Assert.*;
import static VelreNia.FileCompressorTest.assertError;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ManifestArchiverTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File dir;
	String a, b;

	@Before
	public void setUp() throws Exception {
		dir = tmp.getRoot();
		a = dir.getPath() + "/a.txt";
		b = dir.getPath() + "/b.bin";
		Files.write(new File(a).toPath(), "alpha\n".getBytes());
		Files.write(new File(b).toPath(), CompressorTest.DATA);
	}
	ManifestArchiver archiver(String name) {
		ManifestArchiver m = new ManifestArchiver(null, null);
		m.archiveName = new File(dir, name).getPath();
		m.extractDir = dir.getPath() + "/x-" + name + "/";
		return m;
	}
	ManifestArchiver writer(String name) {
		ManifestArchiver m = archiver(name);
		m.setEntryCount(2);
		m.entryNames.set(0, a);
		m.entryNames.set(1, b);
		return m;
	}

	@Test
	public void compressWritesAJarWithTheManifestFirst() throws Exception {
		ManifestArchiver m = writer("default.jar");
		m.compress();
		m.compress(); // the manifest entries now stand in the list: no second pair
		String listing = Shell.run(dir, "unzip", "-t", "default.jar");
		assertTrue(listing, listing.contains("No errors"));
		String files = a.substring(1) + "\n" + b.substring(1) + "\n";
		assertEquals("META-INF/\nMETA-INF/MANIFEST.MF\n" + files, Shell.run(dir, "jar", "tf", "default.jar"));
		assertEquals("Manifest-Version: 1.0\n\n", Shell.run(dir, "unzip", "-p", "default.jar", "META-INF/MANIFEST.MF"));
		try (JarFile jar = new JarFile(m.archiveName)) {
			assertArrayEquals(CompressorTest.DATA, jar.getInputStream(jar.getEntry(b.substring(1))).readAllBytes());
		}
		// The first central directory header is META-INF/'s: its extra field and external attributes.
		byte[] bytes = Files.readAllBytes(new File(m.archiveName).toPath());
		int central = new String(bytes, "ISO-8859-1").indexOf("PK\u0001\u0002");
		ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(4, header.getShort(central + 30));
		assertEquals(16, header.getInt(central + 38));
		assertEquals((short) 0xcafe, header.getShort(central + 46 + 9));

		ManifestArchiver custom = writer("custom.jar");
		custom.setManifest("Manifest-Version: 1.0\nMain-Class: Foo\n\n");
		custom.compress();
		try (JarFile jar = new JarFile(custom.archiveName)) {
			assertEquals("Foo", jar.getManifest().getMainAttributes().getValue("Main-Class"));
		}
	}

	@Test
	public void extractWritesEntriesAndReadsTheManifest() throws Exception {
		writer("own.jar").compress();
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
		manifest.getMainAttributes().putValue("Main-Class", "Bar");
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(dir, "jdk.jar")), manifest)) {
			jar.putNextEntry(new ZipEntry("dir/a.txt"));
			jar.write(Files.readAllBytes(new File(a).toPath()));
		}
		ManifestArchiver own = archiver("own.jar");
		own.extract();
		assertEquals("Manifest-Version: 1.0\n\n", own.manifest);
		assertArrayEquals(CompressorTest.DATA, Files.readAllBytes(new File(own.extractDir + b).toPath()));
		ManifestArchiver jdk = archiver("jdk.jar");
		jdk.extract();
		assertTrue(jdk.manifest.contains("Main-Class: Bar"));
		assertEquals("alpha\n", new String(Files.readAllBytes(new File(jdk.extractDir + "dir/a.txt").toPath())));

		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "plain.zip")))) {
			zip.putNextEntry(new ZipEntry("a.txt"));
		}
		assertError(120, archiver("plain.zip")::extract);
	}

	@Test
	public void scanListsEntriesAndClearsTheManifest() throws Exception {
		writer("own.jar").compress();
		ManifestArchiver m = archiver("own.jar");
		m.setManifest("Manifest-Version: 1.0\n\n");
		m.scan();
		assertEquals("", m.manifest);
		assertEquals(4, m.entryCount);
		assertEquals(b.substring(1), m.entryNames.get(3));
		assertEquals(CompressorTest.DATA.length, m.entrySizes[3]);
	}
}
