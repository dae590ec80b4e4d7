package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;

/**
 * File control parameters (ISO 7816-4, tag 62), as returned by SELECT.
 */
public class FCP {

	public static final int TAG = 0x62;

	private final TlvElement element;

	/**
	 * The element is kept as given; its tag is not checked.
	 */
	public FCP(TlvElement element) {
		this.element = element;
	}

	public TlvElement getElement() {
		return element;
	}

	/**
	 * The file descriptor (tag 82), or <code>null</code>.
	 */
	public FileDescriptor getFileDescriptor() {
		TlvElement e = lookup(FileDescriptor.TAG);
		return e == null ? null : new FileDescriptor(e);
	}

	/**
	 * The file identifier (tag 83), or <code>null</code>.
	 */
	public FileID getFileID() {
		TlvElement e = lookup(FileID.TAG);
		return e == null ? null : new FileID(e);
	}

	/**
	 * The number of data bytes (tag 80), or <code>null</code>.
	 */
	public SizeExcludingStructure getSizeExcludingStructure() {
		TlvElement e = lookup(SizeExcludingStructure.TAG);
		return e == null ? null : new SizeExcludingStructure(e);
	}

	/**
	 * The number of bytes including structural information (tag 81), or <code>null</code>.
	 */
	public SizeIncludingStructure getSizeIncludingStructure() {
		TlvElement e = lookup(SizeIncludingStructure.TAG);
		return e == null ? null : new SizeIncludingStructure(e);
	}

	/**
	 * Only the direct children of the 62 template are searched. Each getter builds a new wrapper
	 * per call and returns null when the tag is missing.
	 */
	protected TlvElement lookup(int tag) {
		return element.getTemplate().getElementTagged(tag);
	}

	@Override
	public String toString() {
		return "FCP " + element; //$NON-NLS-1$
	}
}
