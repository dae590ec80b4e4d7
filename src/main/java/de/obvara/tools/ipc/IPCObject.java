package de.obvara.tools.ipc;

/**
 * The form of a value that crosses a process boundary (IPC). Used as conversion target type:
 * converters to IPCObject turn program objects into such a transportable form, for example a
 * certificate into its encoding or a live object into an {@link IPCHandle}.
 */
public abstract class IPCObject implements java.io.Serializable {

	/**
	 * Subclasses travel by Java serialization, so keep their fields serializable.
	 */
	private static final long serialVersionUID = 1L;
}
