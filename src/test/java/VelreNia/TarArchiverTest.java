/*
 * Checks a tar archiver, plain and gzip-compressed, against the system tar, gzip, diff and cmp
 * tools. setUp builds a src tree under the temporary folder with fixed modification times: a.txt,
 * a 3000-byte b.bin, and sub/c.txt. archiver() sets the archive path (an empty name means no
 * file), the compression flag and an extraction folder named after the archive. writer() adds to
 * that four entries with names and source paths, and sets mode 755 on entry 0 and 750 on the sub/
 * directory. Owner gathers the bytes carried by progress events and can abort its component from
 * inside one.
 */
package VelreNia;

import static org.junit.Assert.*;
import static VelreNia.FileCompressorTest.assertError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TarArchiverTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File dir;

	/**
	 * Keeps the data that events carry; it may abort from a progress event.
	 */
	static class Owner implements ArchiveInput {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		Component abortOnProgress;
		public void fireProgress(byte[] buffer, String name, int total, int current) {
			if (buffer != null) data.write(buffer, 0, buffer.length);
			try {
				if (abortOnProgress != null) abortOnProgress.abort();
			}
			catch (ComponentException e) {
				throw new AssertionError(e);
			}
		}
		public void fireOverwrite(String[] fileName, boolean[] doOverwrite) {}
		public void fireError(String source, int statusCode, int errorCode, String message, boolean[] recover) {}
		public void fireBeginFile(int entryNum) {}
		public void fireEndFile(int entryNum) {}
	}

	@Before
	public void setUp() throws Exception {
		dir = tmp.getRoot();
		// 3000 bytes of 'b' make b.bin span several 512-byte tar blocks; the touch date gives
		// every listing the same time.
		Shell.run(dir, "sh", "-c", "mkdir -p src/sub && echo alpha > src/a.txt && head -c 3000 /dev/zero | tr '\\0' b > src/b.bin"
			+ " && echo gamma > src/sub/c.txt && touch -d '2021-05-06 07:08:09' src/a.txt src/b.bin src/sub/c.txt");
	}
	TarArchiver archiver(Object owner, String name, boolean compressed) {
		TarArchiver t = new TarArchiver(owner, null);
		// An empty name stays empty, so no archive file is used and output goes only to events.
		t.archiveName = name.equals("") ? "" : new File(dir, name).getPath();
		t.compressed = compressed;
		t.extractDir = dir.getPath() + "/x-" + name + "/";
		return t;
	}
	TarArchiver writer(Object owner, String name, boolean compressed) throws Exception {
		TarArchiver t = archiver(owner, name, compressed);
		String[] names = { "a.txt", "b.bin", "sub/", "sub/c.txt" };
		t.setEntryCount(names.length);
		for (int i = 0; i < names.length; i++) {
			t.entryNames.set(i, names[i]);
			t.filePaths.set(i, dir.getPath() + "/src/" + names[i]);
		}
		t.setPermissions(0, "755");
		t.setPermissions(2, "750");
		return t;
	}

	@Test
	public void writeArchiveMakesATarThatTarReads() throws Exception {
		writer(null, "out.tar", false).writeArchive();
		TarArchiver gz = writer(null, "out.tar.gz", true);
		// ExtraNullBytes=1024 appends 1024 more zero bytes. The shell check below requires the
		// decompressed size to be the plain tar size plus 1024, with the first 5120 bytes equal.
		gz.accessOption(new ConfigOption("ExtraNullBytes=1024"));
		gz.writeArchive();
		for (String listing : new String[] { Shell.run(dir, "tar", "-tvf", "out.tar"), Shell.run(dir, "tar", "-tzvf", "out.tar.gz") }) {
			String[] lines = listing.split("\n");
			assertEquals(4, lines.length);
			// Size 6 is "alpha\n"; mode 755 comes from writer(). Entries without a set mode list
			// as rw-rw-rw-.
			assertTrue(lines[0], lines[0].matches("-rwxr-xr-x \\S+ +6 2021-05-06 07:08 a.txt"));
			assertTrue(lines[1], lines[1].matches("-rw-rw-rw- \\S+ +3000 2021-05-06 07:08 b.bin"));
			assertTrue(lines[2], lines[2].matches("drwxr-x--- .* sub/"));
			assertTrue(lines[3], lines[3].matches("-rw-rw-rw- \\S+ +6 2021-05-06 07:08 sub/c.txt"));
		}
		Shell.run(dir, "sh", "-c", "mkdir t && tar -xf out.tar -C t && diff -r src t && gzip -dc out.tar.gz | cmp -n 5120 - out.tar"
			+ " && test $(gzip -dc out.tar.gz | wc -c) = $(( $(wc -c < out.tar) + 1024 ))");

		Owner owner = new Owner();
		TarArchiver events = writer(owner, "", false);
		// With dataEvents on and no archive file, the bytes the owner receives must equal the
		// plain out.tar.
		events.dataEvents = true;
		events.writeArchive();
		assertArrayEquals(Files.readAllBytes(new File(dir, "out.tar").toPath()), owner.data.toByteArray());
	}

	@Test
	public void namesFillAtMostTheHundredByteField() throws Exception {
		TarArchiver t = writer(null, "out.tar", false);
		// 96 + 4 = 100 characters exactly fill the tar name field; one more character, set below,
		// fails with code 1.
		String name = "n".repeat(96) + ".txt";
		t.entryNames.set(0, name);
		t.writeArchive();
		assertTrue(Shell.run(dir, "tar", "-tf", "out.tar").startsWith(name + "\n"));
		TarArchiver read = archiver(null, "out.tar", false);
		read.openArchive();
		assertEquals(name, read.entryNames.get(0));
		t.entryNames.set(0, "n" + name);
		assertError(1, t::writeArchive);
	}

	@Test
	public void openArchiveReadsSystemTarFiles() throws Exception {
		// System tar stores mode 640 for b.bin, which getPermissions must read back as "640".
		Shell.run(dir, "sh", "-c", "chmod 640 src/b.bin && cd src && tar -cf ../sys.tar a.txt b.bin sub && tar -czf ../sys.tar.gz a.txt b.bin sub");
		for (String name : new String[] { "sys.tar", "sys.tar.gz" }) {
			TarArchiver t = archiver(null, name, name.endsWith(".gz"));
			t.openArchive();
			assertEquals(4, t.entryCount);
			assertEquals("[a.txt, b.bin, sub/, sub/c.txt]", t.entryNames.toString());
			assertEquals(3000, t.entrySizes[1]);
			assertEquals(new File(dir, "src/a.txt").lastModified(), t.getLastModified(0));
			assertEquals("640", t.getPermissions(1));
		}
		assertError(119, archiver(null, "", false)::openArchive);
		byte[] bad = Files.readAllBytes(new File(dir, "sys.tar").toPath());
		// Offset 124 is the size field of the first header (100 name + 3 × 8 mode, uid and gid
		// bytes); a non-octal byte there gives code 1.
		bad[124] = 'x'; // the size field
		Files.write(new File(dir, "bad.tar").toPath(), bad);
		assertError(1, archiver(null, "bad.tar", false)::openArchive);
	}

	@Test
	public void extractWritesEntriesWithTimesAndModes() throws Exception {
		writer(null, "out.tar", false).writeArchive();
		TarArchiver t = archiver(null, "out.tar", false);
		// The upper-case pattern still excludes b.bin, so matching here ignores case.
		t.excludePattern = "*.BIN";
		// With SetFilePermissions on, extraction applies the stored 755 to a.txt.
		t.accessOption(new ConfigOption("SetFilePermissions=true"));
		t.extract();
		File a = new File(t.extractDir, "a.txt");
		assertArrayEquals(Files.readAllBytes(new File(dir, "src/a.txt").toPath()), Files.readAllBytes(a.toPath()));
		assertEquals(new File(dir, "src/a.txt").lastModified(), a.lastModified());
		assertEquals("rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(a.toPath())));
		assertEquals("gamma\n", new String(Files.readAllBytes(new File(t.extractDir, "sub/c.txt").toPath())));
		assertFalse(new File(t.extractDir, "b.bin").exists());
		// The same archiver extracts a second time into a new folder.
		t.extractDir = dir.getPath() + "/again/";
		t.extract();
		assertEquals("alpha\n", new String(Files.readAllBytes(new File(t.extractDir, "a.txt").toPath())));

		writer(null, "out.tar.gz", true).writeArchive();
		TarArchiver gz = archiver(null, "out.tar.gz", true);
		gz.extract();
		Shell.run(dir, "diff", "-r", "src", gz.extractDir);
	}

	@Test
	public void appendAndRemoveEntries() throws Exception {
		writer(null, "out.tar", false).writeArchive();
		TarArchiver t = archiver(null, "out.tar", false);
		// The appended entry goes last, and the count rises from 4 to 5.
		t.appendEntry(dir.getPath() + "/src/a.txt", "copy.txt");
		assertEquals(5, t.entryCount);
		assertTrue(Shell.run(dir, "tar", "-tf", "out.tar").endsWith("sub/c.txt\ncopy.txt\n"));
		t.removeEntries("*.bin");
		assertEquals("[a.txt, sub/, sub/c.txt, copy.txt]", t.entryNames.toString());
		t.extract();
		assertEquals("alpha\n", new String(Files.readAllBytes(new File(t.extractDir, "copy.txt").toPath())));
		Shell.run(dir, "sh", "-c", "mkdir t && tar -xf out.tar -C t && cmp t/copy.txt src/a.txt && cmp t/sub/c.txt src/sub/c.txt && test ! -e t/b.bin");

		TarArchiver gz = archiver(null, "out.tar.gz", true);
		// A compressed archive allows neither append (code 121) nor removal (code 122).
		assertError(121, () -> gz.appendEntry(dir.getPath() + "/src/a.txt", "a.txt"));
		assertError(122, () -> gz.removeEntries("*"));
	}

	@Test
	public void permissionAndOptionErrors() throws Exception {
		TarArchiver t = writer(null, "out.tar", false);
		// A mode must be three octal digits: "75" is too short and "8" is not octal, both code
		// 129; index 4 is past the four entries, code 117.
		assertError(129, () -> t.setPermissions(0, "75"));
		assertError(129, () -> t.setPermissions(0, "758"));
		assertError(117, () -> t.setPermissions(4, "755"));
		// The rejected calls left entry 0 at 755.
		assertEquals("755", t.getPermissions(0));
		// An option named without a value reads back its current value, here false.
		assertEquals("false", t.accessOption(new ConfigOption("SetFilePermissions")));
		assertError(128, () -> t.accessOption(new ConfigOption("Unknown=1")));
	}

	@Test
	public void abortDeletesThePartialArchive() throws Exception {
		Owner owner = new Owner();
		TarArchiver t = writer(owner, "out.tar", false);
		owner.abortOnProgress = t;
		// Aborting on the first progress event deletes the partly written archive.
		t.writeArchive();
		assertFalse(new File(dir, "out.tar").exists());
	}
}
