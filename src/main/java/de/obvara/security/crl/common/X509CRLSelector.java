/*
 * A mutable selector whose criteria start as null, meaning they are not checked. Issuers can be
 * added one at a time or replaced all at once.
 */
package de.obvara.security.crl.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.crl.IX509CRLSelector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

/**
 * The standard CRL selector with settable criteria.
 */
public class X509CRLSelector implements IX509CRLSelector {

	private IX509Certificate certificateChecking;

	private Date dateAndTime;

	/**
	 * null means no issuer criterion. The list is created on the first addIssuer, so an empty list
	 * only comes from setIssuers with an empty collection.
	 */
	private Collection<X500Principal> issuers;

	public X509CRLSelector() {
		super();
	}

	public void addIssuer(X500Principal issuer) {
		if (issuer == null) {
			return;
		}
		if (issuers == null) {
			issuers = new ArrayList<X500Principal>();
		}
		// Duplicates are found with equals, so adding the same principal twice keeps one entry.
		if (!issuers.contains(issuer)) {
			issuers.add(issuer);
		}
	}

	@Override
	public IX509Certificate getCertificateChecking() {
		return certificateChecking;
	}

	@Override
	public Date getDateAndTime() {
		return dateAndTime;
	}

	@Override
	public Collection<X500Principal> getIssuers() {
		// Returns the list itself, so changes a caller makes to it change the criterion.
		return issuers;
	}

	public void setCertificateChecking(IX509Certificate certificateChecking) {
		this.certificateChecking = certificateChecking;
	}

	public void setDateAndTime(Date dateAndTime) {
		this.dateAndTime = dateAndTime;
	}

	public void setIssuers(Collection<X500Principal> issuers) {
		// Copies the collection, so later changes to the caller's collection have no effect here.
		// Duplicates in it are kept, unlike with addIssuer.
		this.issuers = issuers == null ? null : new ArrayList<X500Principal>(issuers);
	}
}
