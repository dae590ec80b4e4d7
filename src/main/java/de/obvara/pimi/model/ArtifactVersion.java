/*
 * Models a version as a leading integer, optionally followed by a patch label and a nested
 * version, forming a chain such as 3.fix.2.b.1. parse builds that chain recursively from dotted
 * text, and getValue writes it back the same way. compareTo orders by the local number, then puts
 * unpatched before patched, then compares the patch label as text, then the nested version.
 * getDepth, getLeadVersion and getTrailVersion cut the chain at a level, and createPatchVersion
 * appends a new link at its end.
 */
package de.obvara.pimi.model;

/**
 * A version class for artifacts.
 * 
 */
public class ArtifactVersion implements Comparable<ArtifactVersion> {

	/**
	 * Marks an unknown version with local number -1 and no patch.
	 */
	public static final ArtifactVersion UNDEFINED = new ArtifactVersion(-1);

	public static ArtifactVersion parse(String versionString)
			throws PimiException {
		String patch = null;
		ArtifactVersion patchVersion = null;

		// The limit of 3 keeps the rest intact: "2.fix.1.b.4" splits into "2", "fix" and "1.b.4",
		// and the last part is parsed recursively.
		String[] parts = versionString.split("\\.", 3);
		int localVersion = Integer.parseInt(parts[0]);

		// A single part is a plain version; two parts, as in "2.fix", or a nested rest like "1.b"
		// are rejected.
		if (parts.length != 1) {
			if (parts.length != 3) {
				throw new PimiModelException("invalid version string "
						+ versionString);
			}
			patch = parts[1];
			patchVersion = parse(parts[2]);
		}
		return new ArtifactVersion(localVersion, patch, patchVersion);
	}

	private final int localVersion;

	private final String patch;

	private final ArtifactVersion patchVersion;

	protected ArtifactVersion(int localVersion) {
		super();
		this.localVersion = localVersion;
		this.patch = null;
		this.patchVersion = null;
	}

	protected ArtifactVersion(int localVersion, String patch,
			ArtifactVersion patchVersion) {
		super();
		this.localVersion = localVersion;
		this.patch = patch;
		this.patchVersion = patchVersion;
	}

	@Override
	public int compareTo(ArtifactVersion o) {
		if (getLocalVersion() < o.getLocalVersion()) {
			return -1;
		}
		if (getLocalVersion() > o.getLocalVersion()) {
			return 1;
		}
		// same local version, compare patches
		if (getPatch() == null) {
			// no patch means "less" than with patch
			return o.getPatch() == null ? 0 : -1;
		}
		if (o.getPatch() == null) {
			return getPatch() == null ? 0 : 1;
		}
		// both have patches, compare their local ids
		int patchCompare = getPatch().compareTo(o.getPatch());
		if (patchCompare == 0) {
			return getPatchVersion().compareTo(o.getPatchVersion());
		}
		return patchCompare;
	}

	/**
	 * Walks down to the end of the chain before attaching, so 1.a.2 with ("b", 3) gives 1.a.2.b.3.
	 */
	public ArtifactVersion createPatchVersion(String patch,
			ArtifactVersion patchVersion) {
		if (isPatchVersion()) {
			return new ArtifactVersion(getLocalVersion(), getPatch(),
					getPatchVersion().createPatchVersion(patch, patchVersion));
		}
		return new ArtifactVersion(getLocalVersion(), patch, patchVersion);
	}

	@Override
	public boolean equals(Object obj) {
		if ((obj instanceof ArtifactVersion)) {
			ArtifactVersion av = (ArtifactVersion) obj;
			if (getLocalVersion() != av.getLocalVersion()) {
				return false;
			}
			if (getPatch() == null) {
				return av.getPatch() == null;
			}
			return getPatch().equals(av.getPatch())
					&& getPatchVersion().equals(av.getPatchVersion());
		}
		return false;
	}

	/**
	 * Counts the links: 1 gives 1, and 1.a.2.b.3 gives 3.
	 */
	public int getDepth() {
		if (getPatchVersion() != null) {
			return getPatchVersion().getDepth() + 1;
		}
		return 1;
	}

	/**
	 * Keeps the first level links. For 1.a.2.b.3 at level 2, depth 3 differs and level is not 1,
	 * so the nested 2.b.3 is cut at level 1 to 2, giving 1.a.2.
	 */
	public ArtifactVersion getLeadVersion(int level) {
		if (level == 0) {
			return null;
		}
		if (getDepth() == level) {
			return this;
		}
		if (level == 1) {
			return new ArtifactVersion(getLocalVersion());
		}
		ArtifactVersion trailLead = getPatchVersion().getLeadVersion(level - 1);
		if (trailLead == null) {
			return new ArtifactVersion(getLocalVersion());
		}
		return new ArtifactVersion(getLocalVersion(), getPatch(), trailLead);
	}

	public int getLocalVersion() {
		return this.localVersion;
	}

	public String getPatch() {
		return this.patch;
	}

	public ArtifactVersion getPatchVersion() {
		return this.patchVersion;
	}

	/**
	 * Drops the first level links: level 1 of 1.a.2.b.3 gives 2.b.3, and a level past the end
	 * gives null.
	 */
	public ArtifactVersion getTrailVersion(int level) {
		if (level == 0) {
			return this;
		}
		if (getPatchVersion() != null) {
			return getPatchVersion().getTrailVersion(level - 1);
		}
		return null;
	}

	public String getValue() {
		if (getPatchVersion() == null) {
			return "" + getLocalVersion();
		}
		// The nested version is rendered through its toString, which is getValue again.
		return getLocalVersion() + "." + getPatch() + "." + getPatchVersion();
	}

	@Override
	public int hashCode() {
		if (getPatchVersion() == null) {
			return 31 * localVersion;
		}
		// Combines the same fields that equals checks, so equal chains hash alike.
		return 31 * localVersion + patch.hashCode()
				+ getPatchVersion().hashCode();
	}

	/**
	 * True when the given version's chain is a prefix of this one, so 1.a.2 descends from 1 and
	 * from 1.a.2 but not from 1.b.2 or 2.
	 */
	public boolean isDescendentOf(ArtifactVersion version) {
		if (getLocalVersion() != version.getLocalVersion()) {
			return false;
		}
		if (version.getPatch() == null) {
			return true;
		}
		// Here the given version has a patch and this one does not, so the result is false.
		if (getPatch() == null) {
			return version.getPatch() == null;
		}
		return getPatch().equals(version.getPatch())
				&& getPatchVersion().isDescendentOf(version.getPatchVersion());
	}

	public boolean isPatchVersion() {
		return patch != null;
	}

	@Override
	public String toString() {
		return getValue();
	}

}
