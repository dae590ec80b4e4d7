package de.obvara.security.method.ers;

import de.obvara.tools.digest.IDigest;

import java.util.List;

/**
 * One level of the reduced hash tree of an archive timestamp (RFC 4998); the
 * parent is the next level towards the root.
 */
public interface IPartialHashTree {

	/**
	 * The digests at this level. Walking the parents leads towards the root.
	 */
	public List<IDigest> getDigests();

	public IPartialHashTree getParent();

}
