/*
 * Answers CardFileInfo queries by reading fields of a parsed FCP: the file id, the file size, and
 * the file descriptor's record count, maximum record size and structure flags. Each getter handles
 * a missing field by returning 0, null or false instead of throwing. Because of this, a caller
 * cannot tell an absent field from a real zero or false.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.iso.dataobject.FCP;
import de.obvara.security.smartcard.iso.dataobject.FileDescriptor;
import de.obvara.security.smartcard.iso.dataobject.FileID;
import de.obvara.security.smartcard.iso.dataobject.SizeExcludingStructure;
import de.obvara.security.smartcard.iso.dataobject.SizeIncludingStructure;
import de.obvara.tools.tlv.common.TlvElement;

/**
 * The basic implementation of the {@link CardFileInfo} part of a
 * {@link IFileSystemApplication}.
 * 
 */
public class FCPbasedFileInfo implements CardFileInfo {
	private FCP fcp;

	public FCPbasedFileInfo(FCP fcp) {
		super();
		this.fcp = fcp;
	}

	@Override
	public CardFileId getCardFile() {
		FileID fileID = fcp.getFileID();
		return (fileID != null) ? fileID.asCardFile() : null;
	}

	@Override
	public TlvElement getElement() {
		return fcp.getElement();
	}

	/**
	 * @return the FCP content of a file
	 */
	public FCP getFCP() {
		return fcp;
	}

	/**
	 * Returns 0 when the FCP has no file id, so 0 doubles as "unknown".
	 */
	public int getFileID() {
		FileID fileID = fcp.getFileID();
		return (fileID != null) ? fileID.asInt() : 0;
	}

	@Override
	public int getLength() {
		// The size excluding structure wins when both sizes are present; the including size is
		// used only as a fallback, and 0 when neither exists.
		SizeExcludingStructure sizeExcluding = fcp.getSizeExcludingStructure();
		if (sizeExcluding != null) {
			return sizeExcluding.getSize();
		}
		SizeIncludingStructure sizeIncluding = fcp.getSizeIncludingStructure();
		if (sizeIncluding != null) {
			return sizeIncluding.getSize();
		}
		return 0;
	}

	@Override
	public int getNumberOfRecords() {
		FileDescriptor fileDescriptor = fcp.getFileDescriptor();
		return (fileDescriptor != null) ? fileDescriptor.getNumberOfRecords()
				: 0;
	}

	@Override
	public int getRecordSize() {
		FileDescriptor fileDescriptor = fcp.getFileDescriptor();
		return (fileDescriptor != null) ? fileDescriptor.getMaximumRecordSize()
				: 0;
	}

	@Override
	public boolean isCyclic() {
		// Only cyclic fixed-length structure counts as cyclic here.
		FileDescriptor fileDescriptor = fcp.getFileDescriptor();
		return (fileDescriptor != null) ? fileDescriptor.isCyclicFixed()
				: false;
	}

	@Override
	public boolean isDirectory() {
		FileDescriptor fileDescriptor = fcp.getFileDescriptor();
		return (fileDescriptor != null) ? fileDescriptor.isDirectory() : false;
	}

	@Override
	public boolean isTlv() {
		FileDescriptor fileDescriptor = fcp.getFileDescriptor();
		return (fileDescriptor != null) ? fileDescriptor.isTlv() : false;
	}

	@Override
	public boolean isTransparent() {
		FileDescriptor fileDescriptor = fcp.getFileDescriptor();
		return (fileDescriptor != null) ? fileDescriptor.isTransparent()
				: false;
	}

	@Override
	public boolean isVariable() {
		FileDescriptor fileDescriptor = fcp.getFileDescriptor();
		return (fileDescriptor != null) ? fileDescriptor.isLinearVariable()
				: false;
	}

}
