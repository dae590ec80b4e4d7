package de.obvara.security.standard.validation.ocsp;

import java.util.Date;

import org.bouncycastle.cert.ocsp.BasicOCSPResp;

/**
 * An OCSP response in the {@link StandardOCSPCache}, with the time it was cached.
 */
public class StandardOCSPCacheEntry {

	/**
	 * Set when the entry is built, not when the response was produced; cleanUp ages entries by
	 * this time.
	 */
	private final Date creationTime = new Date();

	private BasicOCSPResp responseObject;

	public StandardOCSPCacheEntry() {
		super();
	}

	/**
	 * The time the entry was created.
	 */
	public Date getCreationTime() {
		return creationTime;
	}

	/**
	 * The producedAt time of the response, null without a response.
	 */
	public Date getProducedAt() {
		return responseObject == null ? null : responseObject.getProducedAt();
	}

	public BasicOCSPResp getResponseObject() {
		return responseObject;
	}

	/**
	 * Replacing the response here keeps the original creation time.
	 */
	public void setResponseObject(BasicOCSPResp responseObject) {
		this.responseObject = responseObject;
	}
}
