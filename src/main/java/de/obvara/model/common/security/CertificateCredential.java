package de.obvara.model.common.security;

import de.obvara.jpa.common.JPARealm;

import java.util.List;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Query;
import javax.persistence.Table;

/**
 * A certificate-based credential stored in the joined subtype table and identified by
 * discriminator 'C'.
 */
@Entity
@Table(name = "t_credentialcertificate")
@DiscriminatorValue("C")
@PrimaryKeyJoinColumn(name = "fk_credential")
@SuppressWarnings("serial")
public class CertificateCredential extends Credential {
	/**
	 * Does a search by serial number and credential context.
	 * 
	 * @param context
	 *            The context to search in. The context must be supported by the
	 *            calling application.
	 * @param serial
	 *            The certificate serial.
	 * 
	 * @return The CertificateCredential that matches or {@code null}.
	 */
	public static CertificateCredential select(String context, String serial) {
		// Matches on both context and certificate serial. Because serials are unique only per
		// issuer, this may match more than one row, and the first one is returned.
		EntityManager entityManager = JPARealm.getRealm().getEntityManager();

		Query query = entityManager
				.createQuery("SELECT o FROM CertificateCredential o WHERE (o.context = :context) and (o.certificate.serial = :serial)");
		query.setParameter("context", context);
		query.setParameter("serial", serial);
		List<CertificateCredential> list = query.getResultList();
		if (list.size() > 0) {
			return list.get(0);
		} else {
			return null;
		}
	}

	@OneToOne(optional = false)
	@JoinColumn(name = "fk_certificate", nullable = false)
	private Certificate certificate;

	public Certificate getCertificate() {
		return certificate;
	}

	/**
	 * Only this end changes; no back reference on Certificate is updated.
	 */
	public void setCertificate(Certificate certificate) {
		if (!willChange("certificate", null, null)) {
			return;
		}
		this.certificate = certificate;
	}
}
