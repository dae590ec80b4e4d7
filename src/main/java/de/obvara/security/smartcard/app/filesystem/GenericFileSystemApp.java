/*
 * Gives file access on an ISO 7816-4 card by turning file selectors into SELECT commands, then
 * sending READ/UPDATE BINARY and READ/UPDATE/APPEND RECORD commands built from command objects
 * that getCommand returns. Each data operation first calls selectEf, which resolves the selector
 * against the current DF and reaches the parent DF (by name, via the MF, up by parent selects or
 * down by child selects). It then records the new current DF and EF, so later calls can skip
 * selects that are not needed. Cached reads keep file contents and records in maps stored as
 * attributes on the card object, keyed by the resolved selector, so they outlive a single call.
 * Short file ids skip the EF select and are passed straight into the read command.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.iso.tlv.Iso7816SimpleElement;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardStatusCodeException;
import de.obvara.security.smartcard.model.cmd.ICmdAppendRecord;
import de.obvara.security.smartcard.model.cmd.ICmdReadBinary;
import de.obvara.security.smartcard.model.cmd.ICmdReadRecord;
import de.obvara.security.smartcard.model.cmd.ICmdSelect;
import de.obvara.security.smartcard.model.cmd.ICmdUpdateBinary;
import de.obvara.security.smartcard.model.cmd.ICmdUpdateRecord;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.tlv.common.TlvElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Generic implementation of a ISO7816-4 compatible file system interface.
 * 
 */
public class GenericFileSystemApp extends AbstractFileSystemApp {
	/**
	 * Attribute key under which the card object holds the map from resolved selector to cached
	 * whole-file bytes.
	 */
	private static final Attribute ATTR_FILES = new Attribute("files");

	/**
	 * Attribute key under which the card object holds, per resolved selector, a map from record
	 * number to cached record bytes.
	 */
	private static final Attribute ATTR_RECORDS = new Attribute("records");

	/**
	 * Specifies, whether the card supports select-parent commands
	 */
	private boolean supportsSelectParent = true;

	public GenericFileSystemApp() {
		super();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void appendRecord(CardFileSelector selector, byte[] content)
			throws CardApplicationException {
		// APPEND RECORD acts on the selected EF, so the select must come first; no file info is
		// requested because none is used.
		selectEf(selector, false);
		ICmdAppendRecord cmd = getCommand(ICmdAppendRecord.class);
		RequestAPDU request = cmd.create(content);
		sendRequest(cmd, request);
	}

	private byte[] getCachedFile(CardFileSelector selector) {
		return getCachedFiles().get(selector);
	}

	/**
	 * The map is created on first use and stored on the card, so it lives as long as that card
	 * object; the cast is unchecked, so another value type under the same key would only fail when
	 * an entry is used.
	 */
	private Map<CardFileSelector, byte[]> getCachedFiles() {
		Map<CardFileSelector, byte[]> files = (Map<CardFileSelector, byte[]>) getCardConnection()
				.getCard().getAttribute(ATTR_FILES);
		if (files == null) {
			files = new HashMap<CardFileSelector, byte[]>();
			getCardConnection().getCard().setAttribute(ATTR_FILES, files);
		}
		return files;
	}

	private byte[] getCachedRecord(CardFileSelector selector, int recordNo) {
		return getCachedRecords(selector).get(recordNo);
	}

	/**
	 * Creates the outer map on the card and then this selector's inner map when absent, so the
	 * result is never null and entries put into it are found by later lookups.
	 */
	private Map<Integer, byte[]> getCachedRecords(CardFileSelector selector) {
		Map<CardFileSelector, Map<Integer, byte[]>> records = (Map<CardFileSelector, Map<Integer, byte[]>>) getCardConnection()
				.getCard().getAttribute(ATTR_RECORDS);
		if (records == null) {
			records = new HashMap<CardFileSelector, Map<Integer, byte[]>>();
			getCardConnection().getCard().setAttribute(ATTR_RECORDS, records);
		}
		Map<Integer, byte[]> fileRecords = records.get(selector);
		if (fileRecords == null) {
			fileRecords = new HashMap<Integer, byte[]>();
			records.put(selector, fileRecords);
		}
		return fileRecords;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isSelected(CardFileSelector selector) {
		// Compares against the DF and EF recorded by the select methods of this class, so only
		// selections made through them are seen.
		if (selector.equals(getCurrentDf())) {
			return true;
		}
		if (selector.equals(getCurrentEf())) {
			return true;
		}
		return false;
	}

	/**
	 * @return Whether the card supports select-parent commands
	 */
	public boolean isSupportsSelectParent() {
		return supportsSelectParent;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte[] readBinary(CardFileSelector selector)
			throws CardApplicationException {
		// When the select returned no info (short file id, or no info in the response), a single
		// READ BINARY from offset 0 with Le 0 is sent, which in short form asks for up to 256
		// bytes.
		CardFileInfo info = selectEf(selector, true);
		if (info == null) {
			ICmdReadBinary cmd = getCommand(ICmdReadBinary.class);
			RequestAPDU request = cmd.create(selector.getFileId(), 0, 0);
			return sendRequest(cmd, request).getData();
		}
		byte[] collected = new byte[info.getLength()];
		// readBinaryAll may stop early at end of file, so a trimmed copy is returned; e.g. a
		// declared length of 300 with only 280 readable bytes yields 280 bytes.
		int count = readBinaryAll(selector, collected);
		if (count == collected.length) {
			return collected;
		}
		return ByteArrayTools.copy(collected, 0, count);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int readBinary(CardFileSelector selector, int offset, byte[] buffer,
			int start, int length) throws CardApplicationException {
		selectEf(selector, false);
		// A short Le is one byte, so lengths above 0xFF send 0, the card's maximum; e.g. length
		// 600 sends Le 0 and the caller loops on the returned count.
		int le = (length > 0xff) ? 0 : length;
		ICmdReadBinary cmd = getCommand(ICmdReadBinary.class);
		RequestAPDU request = cmd.create(selector.getFileId(), offset, le);
		int count = 0;
		try {
			// On 6B00 the exception is swallowed and 0 is returned, which readBinaryAll takes as
			// end of data.
			count = sendRequest(cmd, request).getData(buffer, start, length);
		} catch (CardStatusCodeException e) {
			// 6B00 means the file has ended; anything else is an error
			if (e.getSw1() != 0x6b || e.getSw2() != 0) {
				throw e;
			}
		}
		return count;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte[] readBinary(CardFileSelector selector, int offset, int length)
			throws CardApplicationException {
		selectEf(selector, false);
		int le = (length > 0xff) ? 0 : length;
		ICmdReadBinary cmd = getCommand(ICmdReadBinary.class);
		RequestAPDU request = cmd.create(selector.getFileId(), offset, le);
		byte[] data = null;
		try {
			// Same end-of-file handling as the buffer variant, but the caller gets null instead of
			// a count.
			data = sendRequest(cmd, request).getData();
		} catch (CardStatusCodeException e) {
			// 6B00 means the file has ended; anything else is an error
			if (e.getSw1() != 0x6b || e.getSw2() != 0) {
				throw e;
			}
		}
		return data;
	}

	/**
	 * Reads from the current offset into the same position of buffer until it is full or a read
	 * yields 0 bytes; e.g. a 600-byte buffer with 256-byte responses reads at offsets 0, 256 and
	 * 512 and returns 600.
	 */
	protected int readBinaryAll(CardFileSelector selector, byte[] buffer)
			throws CardApplicationException {
		int offset = 0;
		while (offset < buffer.length) {
			int count = readBinary(selector, offset, buffer, offset, buffer.length - offset);
			if (count == 0) {
				break;
			}
			offset += count;
		}
		return offset;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte[] readBinaryCached(CardFileSelector selector)
			throws CardApplicationException {
		// The key is resolved against the current DF so equal relative selectors in different DFs
		// do not collide; readBinary still gets the plain selector because selectEf resolves it
		// itself.
		CardFileSelector resolved = getCurrentDf().resolve(selector);
		byte[] file = getCachedFile(resolved);
		if (file == null) {
			file = readBinary(selector);
			setCachedFile(resolved, file);
		}
		return file;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte[] readRecord(CardFileSelector selector, int recordNo)
			throws CardApplicationException {
		// The record size from the file info becomes Le; with no info it stays 0.
		int size = 0;
		CardFileInfo info = selectEf(selector, true);
		if (info != null) {
			size = info.getRecordSize();
		}
		ICmdReadRecord cmd = getCommand(ICmdReadRecord.class);
		RequestAPDU request = cmd.create(selector.getFileId(), recordNo, size);
		byte[] data = sendRequest(cmd, request).getData();
		// Without file info the record is assumed to be TLV-wrapped; a null parse result keeps the
		// raw bytes, and a parse error becomes a CardApplicationException.
		if (info == null || info.isTlv()) {
			try {
				TlvElement tlvElement = Iso7816SimpleElement.parseElement(
						data, 0, data.length);
				if (tlvElement != null) {
					data = tlvElement.getValue();
				}
			} catch (IOException e) {
				throw CardApplicationException.create(e);
			}
		}
		return data;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte[] readRecordCached(CardFileSelector selector, int recordNo)
			throws CardApplicationException {
		// Keyed like readBinaryCached, by the resolved selector and then the record number as
		// given.
		CardFileSelector resolved = getCurrentDf().resolve(selector);
		byte[] data = getCachedRecord(resolved, recordNo);
		if (data == null) {
			data = readRecord(selector, recordNo);
			setCachedRecord(resolved, recordNo, data);
		}
		return data;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte[][] readRecords(CardFileSelector selector, int limit)
			throws CardApplicationException {
		// Unlike readRecord, a missing file info is an error here, because the count and size of
		// records come from it.
		CardFileInfo info = selectEf(selector, true);
		if (info == null) {
			throw new CardApplicationException("cannot read file '" + selector
					+ "' due to missing file info");
		}
		int records = info.getNumberOfRecords();
		int size = info.getRecordSize();
		// When no record count is reported for a fixed-size file, it is derived from length and
		// record size; e.g. length 120 and size 30 gives 4 records.
		if (records <= 0 && size > 0 && !info.isVariable() && info.getLength() > 0) {
			records = info.getLength() / size;
		}
		// A non-negative limit caps the count and also replaces an unknown count; a negative limit
		// means no cap. E.g. 4 records with limit 2 reads records 1 and 2, an unknown count with
		// limit 10 tries up to 10.
		if (limit >= 0 && (limit < records || records <= 0)) {
			records = limit;
		}
		// Math.max keeps the capacity from going negative when the count stays unknown and the
		// limit is negative; the loop then runs zero times.
		List<byte[]> result = new ArrayList<byte[]>(Math.max(records, 0));
		for (int i = 0; i < records; i++) {
			ICmdReadRecord cmd = getCommand(ICmdReadRecord.class);
			// Record numbers start at 1, hence i + 1.
			RequestAPDU request = cmd.create(selector.getFileId(), i + 1, size);
			try {
				byte[] data = sendRequest(cmd, request).getData();
				if (info.isTlv()) {
					try {
						TlvElement tlvElement = Iso7816SimpleElement
								.parseElement(data, 0, data.length);
						if (tlvElement != null) {
							data = tlvElement.getValue();
						}
					} catch (IOException e) {
						throw CardApplicationException.create(e);
					}
				}
				result.add(data);
			} catch (CardStatusCodeException e) {
				// 6A83: record not found, no more records
				if (e.getSw() != 0x6A83) {
					throw e;
				}
				break;
			}
		}
		byte[][] b = new byte[result.size()][];
		return result.toArray(b);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public byte[][] readRecordsCached(CardFileSelector selector, int limit)
			throws CardApplicationException {
		// With file info a limit of 0 or less does not cap the count, unlike readRecords; without
		// info the limit itself is the count.
		int records = limit;
		CardFileInfo info = selectEf(selector, true);
		if (info != null) {
			records = info.getNumberOfRecords();
			if (limit > 0 && limit < records) {
				records = limit;
			}
		}
		List<byte[]> result = new ArrayList<byte[]>();
		try {
			// Each record goes through the cache, and a 6A83 stops the loop while keeping earlier
			// results.
			for (int i = 0; i < records; i++) {
				byte[] data = readRecordCached(selector, i + 1);
				result.add(data);
			}
		} catch (CardStatusCodeException e) {
			// 6A83: record not found, no more records
			if (e.getSw() != 0x6A83) {
				throw e;
			}
		}
		byte[][] b = new byte[result.size()][];
		return result.toArray(b);
	}

	/**
	 * Moves the tracked current DF to the child and clears the current EF, since it belonged to
	 * the old DF.
	 */
	protected CardFileInfo selectChildDf(CardFileId fileId, boolean withInfo)
			throws CardApplicationException {
		ICmdSelect cmd = getCommand(ICmdSelect.class);
		RequestAPDU request = cmd.createSelectChildDf(fileId,
				cmd.getResultType(withInfo));
		ResponseAPDU response = sendRequest(cmd, request);
		CardFileInfo info = withInfo ? cmd.createCardFileInfo(response) : null;
		setCurrentDf(getCurrentDf().resolve(fileId), info);
		setCurrentEf(null, null);
		return info;
	}

	/**
	 * Only the tracked EF changes, set to the child resolved against the current DF.
	 */
	protected CardFileInfo selectChildEf(CardFileId fileId, boolean withInfo)
			throws CardApplicationException {
		ICmdSelect cmd = getCommand(ICmdSelect.class);
		RequestAPDU request = cmd.createSelectChildEf(fileId,
				cmd.getResultType(withInfo));
		ResponseAPDU response = sendRequest(cmd, request);
		CardFileInfo info = withInfo ? cmd.createCardFileInfo(response) : null;
		setCurrentEf(getCurrentDf().resolve(fileId), info);
		return info;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CardFileInfo selectDf(CardFileSelector selector, boolean withInfo)
			throws CardApplicationException {
		// Selection runs in stages: by DF name if one is given, then to the MF when the path is
		// absolute, then along the path.
		CardFileName fileName = selector.getFileName();
		if (fileName != null) {
			selectRootName(fileName, withInfo);
		}
		if (selector.getFilePath().isAbsolute()) {
			selectRootMf(withInfo);
		}
		CardFileInfo info = selectDfPath(selector.getFilePath(), selector.isAbsolute(),
				withInfo);
		return info;
	}

	protected CardFileInfo selectDfName(CardFileName fileName, boolean withInfo)
			throws CardApplicationException {
		setCardTransmitter(null);
		ICmdSelect cmd = getCommand(ICmdSelect.class);
		RequestAPDU request = cmd.createSelectDfName(fileName,
				cmd.getResultType(withInfo));
		ResponseAPDU response = sendRequest(cmd, request);
		CardFileInfo info = withInfo ? cmd.createCardFileInfo(response) : null;
		setCurrentDf(fileName, info);
		setCurrentEf(null, null);
		return info;
	}

	protected CardFileInfo selectDfPath(CardFilePath filePath, boolean absolute,
			boolean withInfo) throws CardApplicationException {
		// For an absolute path equal to the current DF no command is sent if its info is already
		// held or not wanted.
		CardFilePath current = getCurrentDf().getFilePath();
		if (absolute) {
			// already selected, no new select needed
			if (filePath.equals(current)
					&& (getCurrentDfFileInfo() != null || !withInfo)) {
				return getCurrentDfFileInfo();
			}
			return selectDfPathAbsolute(filePath, withInfo);
		}
		return selectDfPathRelative(filePath, withInfo);
	}

	protected CardFileInfo selectDfPathAbsolute(CardFilePath filePath,
			boolean withInfo) throws CardApplicationException {

		// E.g. current A/B/C and target A/B/D: the common prefix A/B takes one parent select, then
		// D is selected as a child.
		CardFilePath current = getCurrentDf().getFilePath();
		CardFilePath common = CardFileTools.commonPrefix(current, filePath);
		CardFileInfo info = null;
		// go up until the common prefix is reached
		while (common.size() < current.size()) {
			CardFilePath parent = current.getParent();
			info = selectParent(withInfo);
			current = parent;
		}
		// Advancing both iterators together over the shared prefix leaves iterator2 at the first
		// component still to select.
		Iterator<CardFileId> iterator1 = current.iterator();
		Iterator<CardFileId> iterator2 = filePath.iterator();
		while (iterator1.hasNext() && iterator2.hasNext()) {
			CardFileId fileId1 = iterator1.next();
			CardFileId fileId2 = iterator2.next();
			if (fileId1.equals(fileId2)) {
			}
		}
		// go down the remaining path
		while (iterator2.hasNext()) {
			CardFileId fileId2 = iterator2.next();
			info = selectChildDf(fileId2, withInfo);
		}
		return info;
	}

	protected CardFileInfo selectDfPathRelative(CardFilePath filePath,
			boolean withInfo) throws CardApplicationException {
		CardFileInfo info = null;
		// Each component is selected as a child of the previous one; the last info is returned,
		// null for an empty path.
		for (CardFileId fileId : filePath) {
			info = selectChildDf(fileId, withInfo);
		}
		return info;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CardFileInfo selectEf(CardFileSelector selector, boolean withInfo)
			throws CardApplicationException {
		// The parent DF is selected without info; selectDfPath may then send nothing if it is
		// already current.
		CardFileSelector resolved = getCurrentDf().resolve(selector);
		selectDf(resolved.getParent(), false);
		// short file ids are addressed directly in the command
		if (selector.getFileId().isShort()) {
			// Callers treat the null info as unknown, e.g. readBinary then falls back to a single
			// read.
			return null;
		}
		// The SELECT is skipped when this EF is already current and no info is wanted, its info is
		// already held, or the command would not return info anyway.
		if (resolved.equals(getCurrentEf())) {
			if (!withInfo) {
				return null;
			}
			if (getCurrentEfFileInfo() != null) {
				return getCurrentEfFileInfo();
			}
			// 0x0C: the select command returns no file info
			ICmdSelect cmd = getCommand(ICmdSelect.class);
			if (cmd.getResultType(withInfo) == 0x0C) {
				return null;
			}
		}
		// The EF is selected by id as a child of the DF just made current.
		return selectChildEf(selector.getFileId(), withInfo);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CardFileInfo selectParent(boolean withInfo)
			throws CardApplicationException {
		setCardTransmitter(null);
		ICmdSelect cmd = getCommand(ICmdSelect.class);
		RequestAPDU request = cmd.createSelectParent(cmd
				.getResultType(withInfo));
		// The parent is taken from the tracked DF before sending; if the command offers no
		// select-parent form, the parent is selected by its own file id.
		CardFileSelector parent = getCurrentDf().getParent();
		if (request == null) {
			request = cmd.createSelectAny(parent.getFileId(),
					cmd.getResultType(withInfo));
		}
		ResponseAPDU response = sendRequest(cmd, request);
		CardFileInfo info = withInfo ? cmd.createCardFileInfo(response) : null;
		setCurrentDf(parent, info);
		setCurrentEf(null, null);
		return info;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CardFileInfo selectRoot(boolean withInfo)
			throws CardApplicationException {
		setCardTransmitter(null);
		ICmdSelect cmd = getCommand(ICmdSelect.class);
		RequestAPDU request = cmd.createSelectMf(cmd.getResultType(withInfo));
		ResponseAPDU response = sendRequest(cmd, request);
		CardFileInfo info = withInfo ? cmd.createCardFileInfo(response) : null;
		// The tracked DF becomes the root path and the EF is cleared.
		setCurrentDf(CardFilePath.ROOT, info);
		setCurrentEf(null, null);
		return info;
	}

	protected CardFileInfo selectRootMf(boolean withInfo)
			throws CardApplicationException {
		// Selects the MF only if the current DF path is not yet absolute; otherwise null is
		// returned even when info was asked for.
		CardFilePath current = getCurrentDf().getFilePath();
		if (current.isAbsolute()) {
			return null;
		}
		return selectRoot(withInfo);
	}

	protected CardFileInfo selectRootName(CardFileName fileName, boolean withInfo)
			throws CardApplicationException {
		// No select is sent when the current DF already has this name, and null is returned even
		// if info was wanted.
		CardFileSelector dfSelector = getCurrentDf();
		if (dfSelector != null && fileName.equals(dfSelector.getFileName())) {
			return null;
		}
		return selectDfName(fileName, withInfo);
	}

	private void setCachedFile(CardFileSelector selector, byte[] content) {
		CardFileSelector resolved = getCurrentDf().resolve(selector);
		getCachedFiles().put(resolved, content);
	}

	private void setCachedRecord(CardFileSelector selector, int recordNo,
			byte[] content) {
		CardFileSelector resolved = getCurrentDf().resolve(selector);
		getCachedRecords(resolved).put(recordNo, content);
	}

	/**
	 * @see #isSupportsSelectParent()
	 * 
	 * @param supportsSelectParent
	 */
	public void setSupportsSelectParent(boolean supportsSelectParent) {
		this.supportsSelectParent = supportsSelectParent;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateBinary(CardFileSelector selector, int offset, byte[] content,
			int start, int length) throws CardApplicationException {
		// Content is sent in pieces of at most 0xFF bytes at increasing offsets; e.g. length 600
		// writes 255 at offset, 255 at offset+255 and 90 at offset+510, while length 0 sends
		// nothing.
		selectEf(selector, false);
		ICmdUpdateBinary cmd = getCommand(ICmdUpdateBinary.class);
		int pos = 0;
		while (pos < length) {
			int remaining = length - pos;
			int chunk = remaining > 0xff ? 0xff : remaining;
			byte[] part = Arrays.copyOfRange(content, start + pos, start + pos + chunk);
			RequestAPDU request = cmd.create(selector.getFileId(), offset + pos, part);
			sendRequest(cmd, request);
			pos += chunk;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateRecord(CardFileSelector selector, int recordNo, byte[] content)
			throws CardApplicationException {
		// A single command writes the whole content to the numbered record of the selected EF.
		selectEf(selector, false);
		ICmdUpdateRecord cmd = getCommand(ICmdUpdateRecord.class);
		RequestAPDU request = cmd.create(selector.getFileId(), recordNo, content);
		sendRequest(cmd, request);
	}
}
