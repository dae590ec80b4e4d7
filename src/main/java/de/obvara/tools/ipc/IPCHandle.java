package de.obvara.tools.ipc;

/**
 * A reference to an object exported by an {@link IPCScope}, sent in place of the object. The
 * receiving side resolves it in the scope; a handle that cannot be resolved any more stays a
 * handle.
 */
public class IPCHandle extends IPCObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Key of the exported object in its IPCScope.
	 */
	private final String id;

	private final String type;

	public IPCHandle(String id, String type) {
		this.id = id;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	/**
	 * The class name of the exported object.
	 */
	public String getType() {
		return type;
	}

	@Override
	public boolean equals(Object obj) {
		// Handles are equal by id alone. The type is informational and is not compared, so
		// hashCode uses the id too.
		return obj instanceof IPCHandle && id.equals(((IPCHandle) obj).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return "IPCHandle " + id + " (" + type + ")";
	}
}
