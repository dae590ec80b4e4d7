/*
 * Walks a card file system model from its root and prints each file's contents through write.
 * Directories recurse via dumpDirectory, and files go to dumpFile. dumpFile opens a file-system
 * card application, selects the file by id and reads it whole if transparent or record by record
 * otherwise. Content marked "ber" or "simple" is decoded as one TLV element whose tag and value
 * are printed, and anything else is shown as hex. A missing file is reported with its label, id
 * and message, while any other failure of a single file is skipped silently.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerInputStream;
import de.obvara.security.smartcard.iso.tlv.Iso7816SimpleInputStream;
import de.obvara.security.smartcard.model.ICardFile;
import de.obvara.security.smartcard.model.ICardFileSystem;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvInputStream;

import java.io.IOException;

/**
 * A class to print out all contents in a {@link ICardFileSystem}
 * 
 */
public class FileSystemExplorer {

	public FileSystemExplorer() {
		super();
	}

	protected void dump(ICardProduct cardProduct, ICardConnection connection,
			ICardFile iFile) throws CardApplicationException {
		try {
			if (iFile.isDirectory()) {
				dumpDirectory(cardProduct, connection, iFile);
			} else {
				// The catch order matters: CardFileNotFoundException is rethrown first so the
				// broad Exception catch below does not swallow it, and the outer handler can print
				// it.
				try {
					dumpFile(cardProduct, connection, iFile);
				} catch (CardFileNotFoundException e) {
					throw e;
				} catch (Exception e) {
					// files that cannot be dumped are skipped
				}
			}
		} catch (CardFileNotFoundException e) {
			// Because dumpFile already wrote this header before reading, a file found missing
			// during reading shows its label line twice.
			this.write(iFile.getLabel() + " : " + iFile.getFileId());
			this.write(e.getLocalizedMessage());
			this.write("");
		}
	}

	public void dump(ICardProduct cardProduct, ICardConnection connection,
			ICardFileSystem iCardFileSystem) throws CardApplicationException {
		// Starts only from the root's children; the root itself is not printed.
		for (ICardFile iFile : iCardFileSystem.getRoot().getFiles()) {
			dump(cardProduct, connection, iFile);
		}
	}

	protected void dumpDirectory(ICardProduct cardProduct,
			ICardConnection connection, ICardFile iDirectory)
			throws CardApplicationException {
		for (ICardFile iFile : iDirectory.getFiles()) {
			dump(cardProduct, connection, iFile);
		}
	}

	protected void dumpFile(ICardProduct cardProduct,
			ICardConnection connection, ICardFile iFile)
			throws CardApplicationException {
		// A new application is created for every file dumped.
		IFileSystemApplication fileSystemApplication = cardProduct
				.createCardApplication(connection, IFileSystemApplication.class);

		this.write(iFile.getLabel() + " : " + iFile.getFileId());
		CardFileInfo fileInfo = fileSystemApplication.selectEf(
				new CardFilePath(iFile.getFileId()), true);
		try {
			if (fileInfo.isTransparent()) {
				byte[] output = fileSystemApplication
						.readBinary(new CardFilePath(iFile.getFileId()));
				// The constant comes first, so a file with no content type falls through to plain
				// hex.
				if ("ber".equals(iFile.getContent())) {
					try {
						TlvInputStream in = new Iso7816BerInputStream(output,
								0, output.length);
						// Only the first TLV element is decoded and any bytes after it are
						// ignored. If decoding throws, output has not been replaced yet, so the
						// fallback prints the full raw data.
						TlvElement element = in.readElement();
						output = element.getValue();
						this.write("0x"
								+ Integer.toHexString(element.getIdentifier())
								+ " - "
								+ HexTools.bytesToHexString(output, 0,
										output.length, true));
					} catch (IOException e) {
						this.write("...decoding failed (" + e.getMessage()
								+ ")");
						this.write(HexTools.bytesToHexString(output, 0,
								output.length, true));
					}
				} else if ("simple".equals(iFile.getContent())) {
					try {
						TlvInputStream in = new Iso7816SimpleInputStream(
								output, 0, output.length);
						TlvElement element = in.readElement();
						output = element.getValue();
						this.write("0x"
								+ Integer.toHexString(element.getIdentifier())
								+ " - "
								+ HexTools.bytesToHexString(output, 0,
										output.length, true));
					} catch (IOException e) {
						this.write("...decoding failed (" + e.getMessage()
								+ ")");
						this.write(HexTools.bytesToHexString(output, 0,
								output.length, true));
					}
				} else {
					this.write(HexTools.bytesToHexString(output, 0,
							output.length, true));
				}
			} else {
				// Records are numbered from 1, and the loop ends only when readRecord returns
				// null. A file with three records prints records 1 to 3, and the call for record 4
				// ends it.
				int recordNumber = 1;
				CardFilePath fileSelector = new CardFilePath(iFile.getFileId());
				byte[] output = fileSystemApplication.readRecord(fileSelector,
						recordNumber);
				while (output != null) {
					this.write(HexTools.bytesToHexString(output, 0,
							output.length, true));
					recordNumber++;
					output = fileSystemApplication.readRecord(fileSelector,
							recordNumber);
				}
			}
		} finally {
			// Runs even when reading throws, so every dumped file is followed by a blank separator
			// line.
			this.write("");
		}
	}

	/**
	 * This is the only output point, so a subclass can override it to send the dump somewhere
	 * other than standard output.
	 */
	protected void write(String text) {
		System.out.println(text);
	}

}
