/*
 * Digest part of a validation state: the algorithm name, a calculated digest next to a reference
 * digest, a change level and a list of later document changes.
 */
package de.obvara.security.validation;

import java.util.List;

public interface IVSDigest extends IValidationState {

	/**
	 * The change-level constants ascend numerically from -1 to 2.
	 */
	public static final int CHANGELEVEL_FORBIDDEN = 2;
	public static final int CHANGELEVEL_PERMITTED = 1;
	public static final int CHANGELEVEL_UNCHANGED = 0;
	public static final int CHANGELEVEL_UNDEFINED = -1;

	public abstract String getAlgorithmName();

	public abstract byte[] getCalculatedDigest();

	public abstract int getChangeLevel();

	public abstract byte[] getReferenceDigest();

	public abstract List<IDocumentChange> getSubsequentChanges();

}
