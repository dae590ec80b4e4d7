/*
 * Persists a reference that pairs a key URI with a required certificate, and the one-to-one
 * mapping carries every operation on the reference over to that certificate. When the reference is
 * removed, hookBeforeRemove asks the converter registry to resolve the URI into an entity and
 * removes that entity through the realm's entity manager as well. If the URI cannot be converted,
 * a debug message is logged and only the reference and its certificate go.
 */
package de.obvara.model.common.security;

import de.obvara.jpa.common.IdObject;
import de.obvara.jpa.common.JPARealm;
import de.obvara.jpa.common.Realm;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * Reference to an existing key (and associated certificate).
 */
@Entity
@Table(name = "t_keyref")
@Realm(name = "common")
public class KeyRef extends IdObject {

	private final static ILogger Log = PACKAGE.Log;

	/**
	 * A URI identifying the referenced key object.
	 */
	@Column(name = "c_keyuri", nullable = false)
	private String keyUri;

	/**
	 * CascadeType.ALL means persisting, merging or removing this reference does the same to its
	 * certificate.
	 */
	@OneToOne(optional = false, cascade = { CascadeType.ALL })
	@JoinColumn(name = "fk_certificate", nullable = false)
	private Certificate certificate;

	public static class DBMeta extends IdObject.DBMeta<KeyRef> {

		protected DBMeta() {
			super(KeyRef.class);
		}

	}

	public final static DBMeta META = new DBMeta();

	public Certificate getCertificate() {
		return certificate;
	}

	public String getKeyUri() {
		return keyUri;
	}

	@Override
	public void hookBeforeRemove() {
		// The superclass hook runs first, before the resolved key object is removed.
		super.hookBeforeRemove();
		// remove the object the key URI resolves to

		IdObject keyObject = null;
		try {
			// A failed conversion leaves keyObject null, which skips the removal below.
			keyObject = ConverterRegistry.get().convert(getKeyUri(),
					IdObject.class);
		} catch (ConversionException e) {
			// The exception is swallowed here so that a URI that cannot be resolved does not stop
			// the reference itself from being removed.
			Log.log(Level.DEBUG, e.getMessage(), e);
		}
		if (keyObject != null) {
			JPARealm.getRealm().getEntityManager().remove(keyObject);
		}
	}

	public void setCertificate(Certificate certificate) {
		this.certificate = certificate;
	}

	public void setKeyUri(String keyUri) {
		this.keyUri = keyUri;
	}

}
