/*
 * Builds and reads jar-style archives on top of ZipComponent and makes sure a META-INF/ directory
 * entry and a META-INF/MANIFEST.MF entry exist. compress inserts any missing entries at the front
 * of the entry lists and sets two pending flags. writeEntry then writes those entries itself,
 * using a default manifest text when the manifest data is empty, and hands every other entry to
 * the base class. extract copies the manifest entry's data into the manifest field and raises an
 * error when no such entry exists.
 */
package VelreNia;

import java.io.IOException;

public class ManifestArchiver extends ZipComponent{

	private boolean dirPending;
	private boolean manifestPending;
	private byte[] extraField;
	public String manifest = "";

	private void initExtraField()
	{
		extraField =  new byte[4];
		extraField[0] = -2; extraField[1] = -54; extraField[2] = 0; extraField[3] = 0;
	}

	public ManifestArchiver(Object owner, Object context)	{
		super(new Object(), context);
		initExtraField();
		charset = "UTF-8";
		if (owner instanceof ArchiveOutput) events = (ArchiveOutput) owner;
	}
	private byte[] defaultManifest()
	{
		return ByteUtil.toBytes("Manifest-Version: 1.0\n\n");
	}
	public void compress() throws ComponentException {
		if (isBusy()) throwError(125, "Component is busy.");
		int metaInf = -1;
		int metaInfManifest = -1;
		// The loop stops once both entries are found. Names are compared upper-case, with or
		// without a leading slash.
		for (int i = 0; i < entryCount && (metaInf == -1 || metaInfManifest == -1); i++)
		{
			String name = (String) entryNames.get(i);
			if (name.toUpperCase().equals("META-INF/")) metaInf = i;
			else if (name.toUpperCase().equals("/META-INF/")) metaInf = i;
			else if (name.toUpperCase().equals("META-INF/MANIFEST.MF") || name.toUpperCase().equals("/META-INF/MANIFEST.MF")) {
				metaInfManifest = i;
			}
		}
		// The manifest is inserted at index 0 before the directory, so META-INF/ ends up first and
		// MANIFEST.MF second.
		if (metaInfManifest == -1) {
			entryNames.add(0, "META-INF/MANIFEST.MF");
			entryData.add(0, manifest);
			entryAttributes.add(0, new IntValue(32));
			entryComments.add(0, "");
			entryCount++;
			metaInfManifest = 0;
		}
		if (metaInf == -1) {
			entryNames.add(0, "META-INF/");
			entryData.add(0, "");
			entryAttributes.add(0, new IntValue(16));
			entryComments.add(0, "");
			entryCount++;
			// Inserting at index 0 shifts the manifest entry down by one, whether it was just
			// added or found earlier, so its index must follow.
			metaInfManifest++;
		}
		if (!manifest.equals("")) entryData.set(metaInfManifest, manifest);
		dirPending = true;
		// The default manifest text is written only if the manifest entry's data is still empty
		// after the manifest field has been applied.
		manifestPending = ((String) entryData.get(metaInfManifest)).equals("");
	 	super.compress();
	}
	public void setManifest(String manifest)	throws ComponentException
	{
		if (state == 2)	throwError(125, "Component is busy.");
		this.manifest = checkString(manifest);
	}
	public void writeEntry(int index, ArchiveWriter writer) throws ComponentException, IOException {
		String entryName = ((String) entryNames.get(index)).toUpperCase();
		// Each pending flag is cleared on use, so each entry is written this way at most once per
		// compress.
		if (dirPending && entryName.equals("META-INF/")) {
			fireBeginFile(index);
			dirPending = false;
			ArchiveEntry ze = new ArchiveEntry("META-INF/");
			ze.extra = extraField;
			ze.method = 8;
			ze.prepare();
			ze.externalAttributes = 16;
			writer.putNextEntry(ze);
			writer.closeEntry();
			fireEndFile(index);
		}
		else if (manifestPending && entryName.equals("META-INF/MANIFEST.MF")) {
			fireBeginFile(index);
			manifestPending = false;
			ArchiveEntry ze = new ArchiveEntry("META-INF/MANIFEST.MF");
			ze.method = 8;
			ze.prepare();
			writer.putNextEntry(ze);
			byte[] data = defaultManifest();
			writer.write(data, 0, data.length);
			writer.closeEntry();
			fireEndFile(index);
		}
		else {
			super.writeEntry(index, writer);
		}
	}
	public void extract() throws ComponentException {
		// After the base extract, the first manifest entry found, in either spelling, supplies the
		// manifest field.
		super.extract();
		manifest = "";
		for (int i = 0; i < entryCount; i++) {
		String entryName = ((String) entryNames.get(i)).toUpperCase();
			if (entryName.equals("META-INF/MANIFEST.MF") || entryName.equals("/META-INF/MANIFEST.MF")) {
				manifest = (String) entryData.get(i);
				return;
			}
		}
		throwError(120, "The jar file does not contain a manifest.");
	}
	public void readEntry(int index) throws ComponentException {
		String entryName = ((String) entryNames.get(index)).toUpperCase();
		// The base reader is used for other entries, when manifest is empty, or after an abort.
		// Otherwise the manifest string is passed as the first two arguments of extractStream.
		if ((!entryName.equals("META-INF/MANIFEST.MF") && !entryName.equals("/META-INF/MANIFEST.MF")) || manifest.equals("") || aborted) {
			super.readEntry(index);
		}
		else {
			try{
				extractStream(manifest, manifest, reader.getInputStream(reader.getEntry(index)), reader.getEntry(index).getSize(), index);
			}
			catch(IOException exception){wrapException(exception);}
		}
	}
	public void scan() throws ComponentException {
		super.scan();
		// The setter also refuses to run while state is 2. charset is set back to UTF-8 after the
		// base scan.
		this.setManifest("");
		charset = "UTF-8";
	}
}
