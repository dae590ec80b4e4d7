package de.obvara.model.common.security;

import de.obvara.jpa.common.BasicPersistentObject;
import de.obvara.jpa.common.IdObject;
import de.obvara.jpa.common.JPARealm;
import de.obvara.jpa.common.Realm;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;

import java.util.Arrays;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.CloneCopyPolicy;

/**
 * A certificate.
 */
@Entity
@Table(name = "t_certificate")
@CloneCopyPolicy(method = "cloneCopy", workingCopyMethod = "cloneWorkingCopy")
@Realm(name = "common")
@SuppressWarnings("serial")
public class Certificate extends IdObject implements IAttributeSupport {

	/**
	 * Metadata object for Certificate, exposed through the static META field.
	 */
	public static class DBMeta extends IdObject.DBMeta<Certificate> {
		protected DBMeta() {
			super(Certificate.class);
		}

	}

	public static String TYPE_X509 = "X509";

	public static final DBMeta META = new DBMeta();

	/**
	 * Returns the first certificate with the serial, or null if none is found.
	 */
	public static Certificate select(String serial) {
		EntityManager entityManager = JPARealm.getRealm().getEntityManager();

		Query query = entityManager
				.createQuery("SELECT o FROM Certificate o WHERE o.serial = :serial");
		query.setParameter("serial", serial);
		List<Certificate> list = query.getResultList();
		if (list.size() > 0) {
			return list.get(0);
		} else {
			return null;
		}
	}

	/**
	 * The type of the certificate.
	 */
	@Column(name = "c_type", nullable = false)
	private String type = TYPE_X509;

	/**
	 * The subject of the certificate. This is a string representation of a RFC
	 * 4514 or RFC 1779 distinguished name.
	 */
	@Column(name = "c_subject", nullable = false)
	private String subject;

	/**
	 * The issuer of the certificate. This is a string representation of a RFC
	 * 4514 or RFC 1779 distinguished name.
	 */
	@Column(name = "c_issuer", nullable = false)
	private String issuer;

	/**
	 * The serial number of certificate. Each issuer uses its own number range.
	 */
	@Column(name = "c_serial", nullable = false)
	private String serial;

	/**
	 * RFC 5280 subject key identifier
	 * <PRE>
	 * id-ce-subjectKeyIdentifier OBJECT IDENTIFIER ::=  { id-ce 14 }
	 *  
	 * SubjectKeyIdentifier ::= KeyIdentifier
	 * 
	 * KeyIdentifier ::= OCTET STRING
	 * </PRE>
	 */
	@Column(name = "c_subjectkeyidentifier", nullable = true)
	private String subjectKeyIdentifier;

	/**
	 * The binary representation of the certificate (probably DER encoded for
	 * X509 certificates).
	 */
	@Column(name = "c_certificate", nullable = false)
	private byte[] certificate;

	@Transient
	private AttributeMap attributes = new AttributeMap();

	public Certificate() {
		super();
	}

	/**
	 * Used by the persistence provider as its copy policy; the working copy is built the same way.
	 */
	public Certificate cloneCopy() {
		Certificate duplicate = new Certificate();
		updateCopy(duplicate);
		return duplicate;
	}

	public Certificate cloneWorkingCopy() {
		return cloneCopy();
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	public byte[] getCertificate() {
		return certificate;
	}

	public String getIssuer() {
		return issuer;
	}

	public String getSerial() {
		return serial;
	}

	public String getSubject() {
		return subject;
	}

	public String getSubjectKeyIdentifier() {
		return subjectKeyIdentifier;
	}

	public String getType() {
		return type;
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	public void setCertificate(byte[] certificate) {
		if (!willChange("certificate", null, null)) {
			return;
		}
		this.certificate = certificate;
	}

	public void setIssuer(String issuer) {
		if (!willChange("issuer", null, null)) {
			return;
		}
		this.issuer = issuer;
	}

	public void setSerial(String serial) {
		if (!willChange("serial", null, null)) {
			return;
		}
		this.serial = serial;
	}

	public void setSubject(String subject) {
		if (!willChange("subject", null, null)) {
			return;
		}
		this.subject = subject;
	}

	/**
	 * Unlike the other setters, this one does not go through the willChange check.
	 */
	public void setSubjectKeyIdentifier(String subjectKeyIdentifier) {
		this.subjectKeyIdentifier = subjectKeyIdentifier;
	}

	public void setType(String type) {
		if (!willChange("type", null, null)) {
			return;
		}
		this.type = type;
	}

	/**
	 * The attribute map is shared between the original and the copy, not duplicated. The
	 * certificate bytes are copied, and this throws if certificate is null. subjectKeyIdentifier
	 * is not carried over.
	 */
	@Override
	protected void updateCopy(BasicPersistentObject copy) {
		super.updateCopy(copy);
		Certificate dest = (Certificate) copy;
		dest.attributes = attributes;
		dest.certificate = Arrays.copyOf(certificate, certificate.length);
		dest.issuer = issuer;
		dest.serial = serial;
		dest.subject = subject;
		dest.type = type;
	}

}
