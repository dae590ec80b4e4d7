package de.obvara.cryptoki.type;

import de.obvara.nativec.api.INativeHandle;

/**
 * CK_C_INITIALIZE_ARGS: the mutex functions of the application, the flags
 * (CKF_LIBRARY_CANT_CREATE_OS_THREADS, CKF_OS_LOCKING_OK) and pReserved.
 */
public class InitializeArgs {

	public static final int CKF_LIBRARY_CANT_CREATE_OS_THREADS = 0x1;

	public static final int CKF_OS_LOCKING_OK = 0x2;

	/**
	 * The arguments at <code>p</code>; null for a NULL pointer (no arguments).
	 */
	public static InitializeArgs fromNative(long p) {
		if (p == 0) {
			return null;
		}
		int ptr = CK.ptr();
		// The layout is four function pointers, then flags (CK_ULONG), then pReserved.
		int[] layout = CK.layout(ptr, ptr, ptr, ptr, CK.ul(), ptr);
		INativeHandle handle = CK.handle(p);
		InitializeArgs args = new InitializeArgs();
		args.createMutex = address(handle.getPointer(layout[0]));
		args.destroyMutex = address(handle.getPointer(layout[1]));
		args.lockMutex = address(handle.getPointer(layout[2]));
		args.unlockMutex = address(handle.getPointer(layout[3]));
		// The value is truncated to int. Only the two low flag bits are examined.
		args.flags = (int) handle.getCLong(layout[4]);
		args.reserved = address(handle.getPointer(layout[5]));
		return args;
	}

	private static long address(INativeHandle handle) {
		return handle == null ? 0 : handle.getAddress();
	}

	private long createMutex;

	private long destroyMutex;

	private long lockMutex;

	private long unlockMutex;

	private int flags;

	private long reserved;

	public int getFlags() {
		return flags;
	}

	/**
	 * pReserved, which must be 0.
	 */
	public long getReserved() {
		return reserved;
	}

	/**
	 * True if the application gives its mutex functions.
	 */
	public boolean isApplicationDefinedLocking() {
		// All four functions must be given; a partial set counts as no application locking.
		return createMutex != 0 && destroyMutex != 0 && lockMutex != 0 && unlockMutex != 0;
	}

	public boolean isFlagLibraryCantCreateOsThreads() {
		return (flags & CKF_LIBRARY_CANT_CREATE_OS_THREADS) != 0;
	}

	public boolean isFlagOsLockingOk() {
		return (flags & CKF_OS_LOCKING_OK) != 0;
	}

	/**
	 * True if the library is used from several threads: the application gives mutex functions or
	 * allows OS locking.
	 */
	public boolean isMultiThreaded() {
		// This is true when either condition holds; CKF_LIBRARY_CANT_CREATE_OS_THREADS plays no
		// part.
		return isApplicationDefinedLocking() || isFlagOsLockingOk();
	}

}
