package de.obvara.cryptoki.type;

import de.obvara.nativec.api.INativeHandle;

/**
 * A Cryptoki mechanism (CK_MECHANISM): its type (CKM_*) and parameter bytes.
 */
public class Mechanism {

	/**
	 * The mechanism at <code>p</code>; null for a NULL pointer.
	 */
	public static Mechanism fromNative(long p) {
		if (p == 0) {
			return null;
		}
		int[] layout = CK.layout(CK.ul(), CK.ptr(), CK.ul());
		INativeHandle handle = CK.handle(p);
		// The CK_ULONG type is truncated to int.
		Mechanism mechanism = new Mechanism((int) handle.getCLong(layout[0]));
		INativeHandle parameter = handle.getPointer(layout[1]);
		long length = handle.getCLong(layout[2]);
		// The parameter is read only for a non-null pointer with a positive length; otherwise it
		// stays null.
		if (parameter != null && !parameter.isNull() && length > 0) {
			mechanism.setParameter(parameter.getByteArray(0, (int) length));
		}
		return mechanism;
	}

	private final int type;

	private byte[] parameter;

	public Mechanism(int type) {
		super();
		this.type = type;
	}

	/**
	 * The parameter, null if none.
	 */
	public byte[] getParameter() {
		return parameter;
	}

	public int getType() {
		return type;
	}

	public void setParameter(byte[] parameter) {
		// The parameter is stored by reference, not copied.
		this.parameter = parameter;
	}

	@Override
	public String toString() {
		return "CKM 0x" + Integer.toHexString(type); //$NON-NLS-1$
	}

}
