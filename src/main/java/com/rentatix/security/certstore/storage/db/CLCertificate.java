/*
 * Maps a certificate-store tree item, stored with discriminator value "certificate", to exactly
 * one required Certificate row. META gives typed queries over these rows.
 */
package com.rentatix.security.certstore.storage.db;

import de.obvara.model.common.security.Certificate;
import de.obvara.tools.yalf.api.ILogger;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;

@Entity
@DiscriminatorValue("certificate")
public class CLCertificate extends CLItem {

	private final static ILogger Log = PACKAGE.Log;

	/**
	 * Required one-to-one link. Merging the item also merges the certificate.
	 */
	@JoinColumn(name = "fk_certificate", nullable = false)
	@OneToOne(optional = false, cascade = CascadeType.MERGE)
	private Certificate certificate;

	public final static DBMeta META = new DBMeta();

	public Certificate getCertificate() {
		return certificate;
	}

	public void setCertificate(Certificate certificate) {
		this.certificate = certificate;
	}

	public static class DBMeta extends CLItem.DBMeta<CLCertificate> {

		protected DBMeta() {
			super(CLCertificate.class);
		}
	}
}
