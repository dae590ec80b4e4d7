/*
 * Holds the required reference from a link node to its target, merging cascades only. Link
 * subclasses forward their file or folder behaviour to the target.
 */
package de.obvara.model.common.file;

import javax.persistence.CascadeType;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

/**
 * Base class for a node that links to another node.
 */
@MappedSuperclass
public abstract class DBLink extends DBNode {

	/**
	 * the actual file/folder
	 */
	@ManyToOne(fetch = FetchType.LAZY, optional = false, cascade = CascadeType.MERGE)
	@JoinColumn(name = "fk_link", nullable = false)
	private DBNode linked;

	public DBNode getLinked() {
		return linked;
	}

	@Override
	public boolean isLink() {
		return true;
	}

	/**
	 * Assigns directly, with no willChange check.
	 */
	public void setLinked(DBNode linked) {
		this.linked = linked;
	}

}
