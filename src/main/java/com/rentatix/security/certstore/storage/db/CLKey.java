/*
 * Maps a certificate-store tree item, stored with discriminator value "key", to exactly one
 * required KeyRef row.
 */
package com.rentatix.security.certstore.storage.db;

import de.obvara.model.common.security.KeyRef;
import de.obvara.tools.yalf.api.ILogger;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;

@Entity
@DiscriminatorValue("key")
public class CLKey extends CLItem {

	private final static ILogger Log = PACKAGE.Log;

	/**
	 * Required one-to-one link. Merging the item also merges the key reference.
	 */
	@JoinColumn(name = "fk_keyref", nullable = false)
	@OneToOne(optional = false, cascade = CascadeType.MERGE)
	private KeyRef keyRef;

	public final static DBMeta META = new DBMeta();

	public KeyRef getKeyRef() {
		return keyRef;
	}

	public void setKeyRef(KeyRef keyRef) {
		this.keyRef = keyRef;
	}

	public static class DBMeta extends CLItem.DBMeta<CLKey> {

		protected DBMeta() {
			super(CLKey.class);
		}
	}
}
