/*
 * Base for validation data collectors that holds the revocation info depth and type, a
 * fail-on-error flag and a size limit. The two revocation getters fill in a default on first read,
 * so the depth and type are never null to callers.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.IValidationDataCollector;
import de.obvara.security.app.validation.RevocationInfoDepth;
import de.obvara.security.app.validation.RevocationInfoType;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

abstract public class CommonValidationDataCollector implements IValidationDataCollector {
	private static final ILogger Log = PACKAGE.Log;
	
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private RevocationInfoDepth revocationInfoDepth;

	private RevocationInfoType revocationInfoType;

	private boolean failOnError = false;

	/**
	 * Starts at -1 and keeps that value until setMaxSize is called.
	 */
	private long maxSize = -1;

	protected CommonValidationDataCollector() {
		super();
	}

	@Override
	public RevocationInfoDepth getRevocationInfoDepth() {
		// Passing null to the setter restores the default: setRevocationInfoDepth(null) followed
		// by this getter yields ALL again.
		if (revocationInfoDepth == null) {
			revocationInfoDepth = RevocationInfoDepth.ALL;
		}
		return revocationInfoDepth;
	}

	@Override
	public RevocationInfoType getRevocationInfoType() {
		// Same lazy default as the depth: a null field becomes ANY on the next read.
		if (revocationInfoType == null) {
			revocationInfoType = RevocationInfoType.ANY;
		}
		return revocationInfoType;
	}

	@Override
	public void setRevocationInfoDepth(RevocationInfoDepth revocationInfoMode) {
		this.revocationInfoDepth = revocationInfoMode;
	}

	@Override
	public void setRevocationInfoType(RevocationInfoType revocationInfoType) {
		this.revocationInfoType = revocationInfoType;
	}

	public long getMaxSize() {
		return maxSize;
	}

	public boolean isFailOnError() {
		return failOnError;
	}

	public void setFailOnError(boolean failOnError) {
		this.failOnError = failOnError;
	}

	public void setMaxSize(long maxSize) {
		this.maxSize = maxSize;
	}

}
