/*
 * Combines an application name with a path below it. It always counts as absolute, reports the
 * name as its file name and the last path element as its file id. Resolving a relative selector
 * and taking the parent both return new objects rather than changing this one.
 */
package de.obvara.security.smartcard.app.filesystem;

/**
 * A card file selector consisting of an application name and a path relative to
 * this "application root".
 * 
 * 
 */
public class CardNamedPath extends CardFileSelector {

	private final CardFileName root;

	private final CardFilePath path;

	public CardNamedPath(CardFileName root, CardFilePath path) {
		if (root == null) {
			// The root must be present, since equality, hashing and text form all use it.
			throw new NullPointerException("root missing");
		}
		this.root = root;
		this.path = path;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CardNamedPath)) {
			return false;
		}
		CardNamedPath other = (CardNamedPath) obj;
		return root.equals(other.getRoot()) && path.equals(other.getFilePath());
	}

	@Override
	public CardFileId getFileId() {
		// Takes the last element of the path, so an empty path makes this throw.
		return getFilePath().getFileId();
	}

	@Override
	public CardFileName getFileName() {
		return getRoot();
	}

	@Override
	public CardFilePath getFilePath() {
		return path;
	}

	@Override
	public CardFileSelector getParent() {
		return new CardNamedPath(root, path.getParent());
	}

	public CardFileName getRoot() {
		return root;
	}

	@Override
	public int hashCode() {
		// Built from both parts, so two objects equal by root and path always share a hash.
		return root.hashCode() + path.hashCode();
	}

	@Override
	public boolean isAbsolute() {
		return true;
	}

	@Override
	public CardFileSelector resolve(CardFileSelector other) {
		if (other == null) {
			return null;
		}
		if (other.isAbsolute()) {
			return other;
		} else {
			// The relative path is appended below the existing path, not below the root alone.
			return new CardNamedPath(root, path.append(other.getFilePath()));
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(root.toString());
		sb.append(":");
		sb.append(path.toString());
		return sb.toString();
	}

}
