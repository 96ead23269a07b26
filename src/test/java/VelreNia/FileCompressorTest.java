/*
 * Checks a gzip file compressor against the system gzip tool and the gzip header layout. setUp
 * writes the shared test data to input.txt in a temporary folder, and compressor() builds a
 * FileCompressor over that file with a given archive path and a fixed modification time, so header
 * bytes are predictable. Owner counts begin, end and progress events, gathers the bytes that
 * progress events carry, and can abort its component from inside an event. assertError runs a job
 * and requires a ComponentException with the given code.
 */
package VelreNia;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.CRC32;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileCompressorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File dir, input;
	byte[] data;

	/**
	 * Counts the events and keeps the data they carry; it may abort from a progress event.
	 */
	static class Owner extends ProgressAdapter {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int begins, ends, progress;
		Component abortOnProgress;
		Owner() {
			super(null);
			// progress counts calls of this listener, so a positive count shows progress reached
			// the owner.
			listener = (total, current) -> progress++;
		}
		public void fireProgress(byte[] buffer, String name, int total, int current) {
			super.fireProgress(buffer, name, total, current);
			if (buffer != null) data.write(buffer, 0, buffer.length);
			try {
				if (abortOnProgress != null) abortOnProgress.abort();
			}
			catch (ComponentException e) {
				// fireProgress declares no checked exception here, so a failed abort is rethrown
				// as an AssertionError to fail the test.
				throw new AssertionError(e);
			}
		}
		public void fireBeginFile(int entryNum) { begins++; }
		public void fireEndFile(int entryNum) { ends++; }
	}

	@Before
	public void setUp() throws Exception {
		dir = tmp.getRoot();
		input = new File(dir, "input.txt");
		data = CompressorTest.DATA;
		Files.write(input.toPath(), data);
	}
	FileCompressor compressor(Object owner, String archive) throws ComponentException {
		FileCompressor fc = new FileCompressor(owner, null);
		fc.setInputFile(input.getPath());
		fc.setArchive(archive);
		// Milliseconds; the gzip header stores seconds, so 1600000000 is expected at bytes 4 to 7.
		fc.modifiedTime = 1600000000000L;
		return fc;
	}

	@Test
	public void compressWritesAGzipFileWithNameAndTime() throws Exception {
		File gz = new File(dir, "out.gz");
		compressor(null, gz.getPath()).compress();
		assertEquals(new String(data), Shell.run(dir, "gzip", "-dc", "out.gz"));
		byte[] header = Files.readAllBytes(gz.toPath());
		// Byte 3 is the gzip flag byte; exactly 8 means only the file-name flag is set.
		assertEquals(8, header[3]); // FNAME
		// Bytes 4 to 7 are the little-endian modification time: 1600000000000 ms / 1000 =
		// 1600000000 s.
		assertEquals(1600000000, (header[4] & 0xff) | (header[5] & 0xff) << 8 | (header[6] & 0xff) << 16 | (header[7] & 0xff) << 24);
		// The name follows the 10-byte fixed header: "input.txt" fills bytes 10 to 18, and its
		// zero terminator must sit at 10 + 9 = 19.
		assertEquals("input.txt", new String(header, 10, 9));
		assertEquals(0, header[19]);

		FileCompressor self = compressor(null, input.getPath());
		// The archive path equals the input path, which is refused with code 112.
		assertError(112, self::compress);
		// The one-element arrays let the anonymous owner reach the compressor and report the code
		// it receives.
		FileCompressor[] busy = { null };
		int[] code = { 0 };
		busy[0] = compressor(new Owner() {
			public void fireBeginFile(int entryNum) {
				try {
					busy[0].compress();
				}
				catch (ComponentException e) {
					code[0] = e.code;
				}
			}
		}, "");
		// A nested compress() from fireBeginFile hits a compressor already running, and is refused
		// with code 125.
		busy[0].compress();
		assertEquals(125, code[0]);
	}

	@Test
	public void compressWithoutArchiveFileHandsTheGzipBytesToTheOwner() throws Exception {
		File gz = new File(dir, "out.gz");
		compressor(null, gz.getPath()).compress();
		Owner owner = new Owner();
		compressor(owner, "").compress();
		// With an empty archive name, the bytes passed through progress events must equal the gzip
		// file written for the same input.
		assertArrayEquals(Files.readAllBytes(gz.toPath()), owner.data.toByteArray());
	}

	@Test
	public void extractRestoresOwnAndSystemGzipFiles() throws Exception {
		compressor(null, new File(dir, "own.gz").getPath()).compress();
		// gzip -n stores no name, so extraction falls back to the archive name without ".gz"; -N
		// stores "input.txt".
		Shell.run(dir, "sh", "-c", "gzip -nc input.txt > plain.txt.gz && gzip -Nc input.txt > named.gz");
		CRC32 crc = new CRC32();
		crc.update(data);
		String[][] cases = { { "own.gz", "input.txt" }, { "plain.txt.gz", "plain.txt" }, { "named.gz", "input.txt" } };
		for (String[] c : cases) {
			FileCompressor fc = new FileCompressor(null, null);
			fc.setArchive(new File(dir, c[0]).getPath());
			fc.extractDir = dir.getPath() + "/out-" + c[0] + "/";
			fc.extract();
			assertEquals(c[1], fc.inputFile);
			assertArrayEquals(data, Files.readAllBytes(new File(fc.extractDir + c[1]).toPath()));
			// checksum must be the CRC-32 of the restored data.
			assertEquals(crc.getValue(), fc.checksum);
		}
		// Without an archive, extraction fails with code 119.
		assertError(119, new FileCompressor(null, null)::extract);
		byte[] own = Files.readAllBytes(new File(dir, "own.gz").toPath());
		// Keeping only the first half loses the end of the stream, which extract() reports as code
		// 1.
		Files.write(new File(dir, "cut.gz").toPath(), java.util.Arrays.copyOf(own, own.length / 2));
		FileCompressor cut = new FileCompressor(null, null);
		cut.setArchive(new File(dir, "cut.gz").getPath());
		cut.extractDir = dir.getPath() + "/cut/";
		assertError(1, cut::extract);
	}

	@Test
	public void scanReadsOnlyTheHeader() throws Exception {
		File gz = new File(dir, "out.gz");
		FileCompressor fc = compressor(null, gz.getPath());
		fc.setStoredName("stored.txt");
		fc.compress();
		FileCompressor scanner = compressor(null, gz.getPath());
		// scan() reads only the header: storedName is filled, and inputFile stays empty.
		scanner.scan();
		assertEquals("stored.txt", scanner.storedName);
		assertEquals("", scanner.inputFile);
	}

	@Test
	public void eventsReachTheOwnerAndAbortDeletesThePartialFile() throws Exception {
		Owner owner = new Owner();
		compressor(owner, new File(dir, "out.gz").getPath()).compress();
		assertEquals(1, owner.begins);
		assertEquals(1, owner.ends);
		assertTrue(owner.progress > 0);

		// bufferSize is static; shrinking it spreads the data over several progress events, so
		// aborting on the first one stops early. The finally block restores it for later tests.
		Component.bufferSize = 1000;
		try {
			Owner aborting = new Owner();
			File partial = new File(dir, "partial.gz");
			FileCompressor fc = compressor(aborting, partial.getPath());
			aborting.abortOnProgress = fc;
			fc.compress();
			// An aborted compress deletes the archive it had begun writing.
			assertFalse(partial.exists());
			assertTrue(fc.bytesProcessed < data.length);
		}
		finally {
			Component.bufferSize = 16384;
		}
	}

	interface Job {
		void run() throws Exception;
	}
	static void assertError(int code, Job job) throws Exception {
		try {
			job.run();
			// fail() throws an AssertionError, which the catch below does not take, so a job that
			// succeeds fails the test.
			fail("no error " + code);
		}
		catch (ComponentException e) {
			assertEquals(code, e.code);
		}
	}
}
