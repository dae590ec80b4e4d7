package de.obvara.aaa.resource;

/**
 * A resource named by a fixed id (e.g. a function of the application); a static permission
 * grants access to the resource of its id.
 */
public class StaticResource implements IResource {

	private final String id;

	public StaticResource(String id) {
		if (id == null) {
			throw new IllegalArgumentException("id required"); //$NON-NLS-1$
		}
		this.id = id;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality and hash code depend only on the id, so instances with the same id are
		// interchangeable keys in sets and maps.
		return obj instanceof StaticResource && ((StaticResource) obj).id.equals(id);
	}

	public String getId() {
		return id;
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return "StaticResource " + id; //$NON-NLS-1$
	}
}
