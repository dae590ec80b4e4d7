/*
 * Reads a gzip-compressed XML profile from a card file. The file id is looked up in the card info,
 * and the whole file is read. The compressed block is located through 2-byte big-endian header
 * slots, where slot n occupies bytes 2n and 2n+1. The block is then decompressed and decoded as
 * ISO-8859-1. Callers set the file id and either a start/end slot pair or a length slot before
 * calling readContent.
 */
package de.obvara.security.smartcard.product.gematik.ehc.common;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.reflect.ClassTools;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.yalf.api.ILogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * An application to read XML based card profiles.
 * 
 */
public class ReadXMLData extends CardApplicationAdapter implements IReadXMLData {
	private static final ILogger Log = PACKAGE.Log;

	private String fileSystemId;

	/**
	 * A value of -1 means unset. Any value of 0 or more switches readContent to start/end slot
	 * mode, which then also needs offsetEndSlot.
	 */
	private int offsetStartSlot = -1;

	private int offsetEndSlot = -1;

	/**
	 * The length slot is consulted only when no start slot is set.
	 */
	private int lengthSlot = 0;

	@Override
	protected IPinInfo getAuthenticationPinInfo() {
		// Returns null, so this application supplies no PIN for authentication.
		return null;
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IReadXMLData.class;
	}

	public String getFileSystemId() {
		return fileSystemId;
	}

	public int getLengthSlot() {
		return lengthSlot;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return ClassTools.getUnqualifiedName(getClass());
	}

	public int getOffsetEndSlot() {
		return offsetEndSlot;
	}

	public int getOffsetStartSlot() {
		return offsetStartSlot;
	}

	@Override
	public String readContent() throws CardApplicationException {
		CardFileSelector selector = getCardInfo().lookupFileSelector(getFileSystemId());
		byte[] bytes = getFileSystem().readBinary(selector);
		int offSet = 0;
		int length = 0;
		if (getOffsetStartSlot() >= 0) {
			// The end offset is inclusive. For example, a start of 0x0010 and an end of 0x0115
			// give a length of 0x0115 - 0x0010 + 1 = 262 bytes.
			offSet = ((bytes[getOffsetStartSlot() * 2] & 0xFF) << 8) + (bytes[getOffsetStartSlot() * 2 + 1] & 0xFF);
			length = ((bytes[getOffsetEndSlot() * 2] & 0xFF) << 8) + (bytes[getOffsetEndSlot() * 2 + 1] & 0xFF) - offSet
					+ 1;
		} else {
			// In length mode the data start is fixed at byte 2 whatever the slot is. With slot 0,
			// bytes 0 and 1 hold the length and the block follows directly.
			offSet = 2;
			length = ((bytes[getLengthSlot() * 2] & 0xFF) << 8) + (bytes[getLengthSlot() * 2 + 1] & 0xFF);
		}
		// A start offset of 0xffff marks empty content.
		if (offSet == 0xffff) {
			return "";
		}
		// Only the located block is decompressed. A malformed gzip stream raises IOException,
		// which is wrapped in a CardApplicationException.
		bytes = ByteArrayTools.copy(bytes, offSet, length);
		ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
		try {
			bytes = StreamTools.getBytes(new GZIPInputStream(inputStream));
			return new String(bytes, StandardCharsets.ISO_8859_1);
		} catch (IOException e) {
			throw CardApplicationException.create("can not read data", e);
		}
	}

	@Override
	public void setFileSystemId(String id) {
		this.fileSystemId = id;
	}

	@Override
	public void setLengthSlot(int slot) {
		this.lengthSlot = slot;
	}

	@Override
	public void setOffsetEndSlot(int slot) {
		this.offsetEndSlot = slot;
	}

	@Override
	public void setOffsetStartSlot(int slot) {
		this.offsetStartSlot = slot;
	}

}
