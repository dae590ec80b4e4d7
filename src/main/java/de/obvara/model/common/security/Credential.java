package de.obvara.model.common.security;

import de.obvara.jpa.common.TrackedPersistentObject;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A base class to implement user-credential schemes like username/password or
 * credit card combination.
 * 
 */
@Entity
@Table(name = "t_credential")
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(name = "c_type", discriminatorType = DiscriminatorType.CHAR)
@SuppressWarnings("serial")
public class Credential extends TrackedPersistentObject {

	/**
	 * The standard context to use for user authentication.
	 * 
	 */
	public static final String CONTEXT_AUTHENTICATE = "authenticate";

	/**
	 * The user owning the credential.
	 */
	@ManyToOne(fetch = FetchType.LAZY, optional = false)
	@JoinColumn(name = "fk_user", nullable = false)
	private User user;

	/**
	 * The first date the credential is valid. If {@code null} the credential is
	 * valid from the user creation date.
	 */
	@Temporal(TemporalType.DATE)
	@Column(name = "c_valid_from", nullable = true)
	private Date validFrom;

	/**
	 * The last date the credential is valid. If {@code null} the credential is
	 * valid until the user is destroyed.
	 */
	@Temporal(TemporalType.DATE)
	@Column(name = "c_valid_to", nullable = true)
	private Date validTo;

	/**
	 * The application context. Use {@value #CONTEXT_AUTHENTICATE} for all
	 * applications using the Credential instance for user login.
	 */
	@Column(name = "c_context")
	private String context;

	/**
	 * Protected, so a concrete subtype has to be created rather than a plain Credential.
	 */
	protected Credential() {
		super();
	}

	/*
	 * Setter for the user member that does not touch the other end. Needed
	 * for proper bi-directed association handling.
	 */
	public void basicSetUser(User user) {
		if (!willChange("user", null, null)) {
			return;
		}
		this.user = user;
	}

	/**
	 * @return Returns the context.
	 */
	public String getContext() {
		return context;
	}

	public User getUser() {
		return user;
	}

	/**
	 * @return Returns the validFrom.
	 * 
	 */
	public Date getValidFrom() {
		return validFrom;
	}

	/**
	 * @return Returns the validTo.
	 * 
	 */
	public Date getValidTo() {
		return validTo;
	}

	/**
	 * @param context
	 *            The context to set.
	 */
	public void setContext(String context) {
		if (!willChange("context", null, null)) {
			return;
		}
		this.context = context;
	}

	// bi-directional setter
	public void setUser(User user) {
		if (this.user == user) {
			return;
		}
		if (this.user != null) {
			this.user.basicRemoveCredential(this);
		}
		basicSetUser(user);
		if (this.user != null) {
			this.user.basicAddCredential(this);
		}
	}

	/**
	 * @param validFrom
	 *            The validFrom to set.
	 */
	public void setValidFrom(Date validFrom) {
		if (!willChange("validFrom", null, null)) {
			return;
		}
		this.validFrom = validFrom;
	}

	/**
	 * @param validTo
	 *            The validTo to set.
	 */
	public void setValidTo(Date validTo) {
		if (!willChange("validTo", null, null)) {
			return;
		}
		this.validTo = validTo;
	}

}
