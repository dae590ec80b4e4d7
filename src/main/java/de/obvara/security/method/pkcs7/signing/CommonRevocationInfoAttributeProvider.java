/*
 * Base class for unsigned attributes that carry revocation data. On the first getAttribute call,
 * it runs a SignerInfoValidationDataCollector for the given SignerInfo and CMS, configured with
 * this object's depth, type, failOnError and maxSize settings. It caches the result and hands it
 * to the subclass's createAttribute. Because the data is cached, settings changed after the first
 * call have no effect. isToBeSigned is left to subclasses.
 */
package de.obvara.security.method.pkcs7.signing;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.app.validation.RevocationInfoDepth;
import de.obvara.security.app.validation.RevocationInfoType;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;

/**
 * Provides revocation data as 'adbe-revocationInfo' or 'revocation-values'
 * entry for the unsigned attributes in a generated CMS.
 * 
 */
public abstract class CommonRevocationInfoAttributeProvider implements
		IAttributeProvider {

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private RevocationInfoDepth depth;

	private RevocationInfoType type;

	private boolean failOnError;

	private long maxSize;

	/**
	 * Filled once and never cleared in this class, so later calls with a different SignerInfo
	 * still use the data collected for the first one.
	 */
	private IExtendedValidationData extendedValidationData;

	protected CommonRevocationInfoAttributeProvider() {
		super();
		// Defaults: signer depth, the type registry's default, no failure on errors, and a maxSize
		// of -1, all passed unchanged to the collector.
		depth = RevocationInfoDepth.SIGNER;
		type = (RevocationInfoType) RevocationInfoType.META.getDefault();
		failOnError = false;
		maxSize = -1;
	}

	/**
	 * Turns the collected validation data into the concrete attribute; called on every
	 * getAttribute.
	 */
	protected abstract Attribute createAttribute(
			IExtendedValidationData artifactSetCollector) throws IOException;

	public RevocationInfoDepth getDepth() {
		return depth;
	}

	public IExtendedValidationData getExtendedValidationData() {
		return extendedValidationData;
	}

	public long getMaxSize() {
		return maxSize;
	}

	public RevocationInfoType getType() {
		return type;
	}

	public boolean isFailOnError() {
		return failOnError;
	}

	public void setDepth(RevocationInfoDepth depth) {
		this.depth = depth;
	}

	public void setFailOnError(boolean failOnError) {
		this.failOnError = failOnError;
	}

	public void setMaxSize(long maxSize) {
		this.maxSize = maxSize;
	}

	public void setType(RevocationInfoType type) {
		this.type = type;
	}

	@Override
	public Attribute getAttribute(CMS cms, SignerInfo signerInfo, IDigest digest, IPKCS7Signer signer)
			throws IOException {
		// the collected validation data is cached for subsequent calls
		if (extendedValidationData == null) {
			SignerInfoValidationDataCollector collector = new SignerInfoValidationDataCollector(
					signerInfo, cms);
			collector.setDepth(getDepth());
			collector.setFailOnError(isFailOnError());
			collector.setMaxSize(getMaxSize());
			collector.setType(getType());
			// Any IOException from collecting propagates; in that case nothing is cached, so the
			// next call tries again.
			extendedValidationData = collector.collect();
		}
		Attribute attribute = createAttribute(extendedValidationData);
		return attribute;
	}
}
