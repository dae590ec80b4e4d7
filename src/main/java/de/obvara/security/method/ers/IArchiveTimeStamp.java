package de.obvara.security.method.ers;

import de.obvara.security.timestamp.ITimestamp;

/**
 * An archive timestamp of an evidence record (RFC 4998): the reduced hash tree
 * and the timestamp over its root.
 */
public interface IArchiveTimeStamp {

	/**
	 * @return The lowest level of the reduced hash tree or <code>null</code>.
	 */
	public IPartialHashTree getReducedHashTree();

	/**
	 * The timestamp over the root of the reduced hash tree.
	 */
	public ITimestamp getTimestamp();

}
