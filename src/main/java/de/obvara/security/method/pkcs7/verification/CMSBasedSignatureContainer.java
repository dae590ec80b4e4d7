package de.obvara.security.method.pkcs7.verification;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.EncapsulatedContentInfo;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.method.pkcs7.timestamp.TimestampToken;
import de.obvara.security.method.pkcs7.timestamp.TimestampTokenContainer;
import de.obvara.security.signature.AbstractSignatureContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;
import de.obvara.tools.locator.LocatorByReference;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * An abstract superclass for PKCS7 based signature containers.
 * 
 * Allows to create signature containers from any {@link CMS} object.
 */
public abstract class CMSBasedSignatureContainer extends
		AbstractSignatureContainer {

	private static final Attribute ATTR_SIGNATURECONTAINERS = new Attribute(
			"signatureContainers");

	/**
	 * Accepts either a ContentInfo, whose first element is an object identifier, or a response
	 * whose first element is a sequence and whose second element is the token; anything else,
	 * including an empty sequence, is rejected with IllegalArgumentException.
	 */
	protected static CMS createCMS(ASN1Encodable asn1Encodable)
			throws IOException {
		ASN1Primitive asnprim = asn1Encodable.toASN1Primitive();
		if (asnprim instanceof ASN1Sequence) {
			ASN1Sequence seq = (ASN1Sequence) asnprim;
			if (seq.size() > 0) {
				ASN1Encodable element = seq.getObjectAt(0);
				asnprim = element.toASN1Primitive();
				if (asnprim instanceof ASN1ObjectIdentifier) {
					return (CMS) CMS.FACTORY.create(asn1Encodable);
				} else if (asnprim instanceof ASN1Sequence) {
					// For a response, the status sequence in slot 0 is skipped and only slot 1 is
					// turned into the CMS.
					if (seq.size() > 1) {
						// suspect to be a tsr
						element = seq.getObjectAt(1);
						asnprim = element.toASN1Primitive();
						if ((asnprim instanceof ASN1Sequence)) {
							return (CMS) CMS.FACTORY.create(asnprim);
						}
					}

				}
			}
		}
		throw new IllegalArgumentException("asn1Encodable");
	}

	protected static CMS createCMS(ILocator locator) throws IOException {
		InputStream inputStream = null;
		try {
			inputStream = locator.getInputStream();
			ASN1Encodable encodable = ASN1Tools.create(inputStream);
			return createCMS(encodable);
		} finally {
			// The stream is closed even when parsing fails.
			StreamTools.close(inputStream);
		}
	}

	/**
	 * Create a CMSBasedSignatureContainer for source.
	 * 
	 * @param source
	 *            The source object represented by the locator.
	 * @param locator
	 *            The locator to store.
	 */
	public static ISignatureContainer getSignatureContainer(Object source,
			ILocator locator) throws IOException {
		// Returns null when the data is not SignedData, or when it is plain SignedData whose
		// content is embedded; only timestamp tokens and detached signatures give a container.
		CMSBasedSignatureContainer signatureContainer = null;
		Map signatureContainers = null;
		// Containers are cached per locator in an attribute map on the source, so repeated calls
		// for the same source and locator return the same instance.
		if (source instanceof IAttributeSupport) {
			// detached case - one signature container per source
			signatureContainers = (Map) ((IAttributeSupport) source)
					.getAttribute(ATTR_SIGNATURECONTAINERS);
			if (signatureContainers == null) {
				signatureContainers = new HashMap();
				((IAttributeSupport) source).setAttribute(
						ATTR_SIGNATURECONTAINERS, signatureContainers);
			} else {
				signatureContainer = (CMSBasedSignatureContainer) signatureContainers
						.get(locator);
			}
		}
		if (signatureContainer == null) {
			CMS cms = createCMS(locator);
			if (cms.isSignedData()) {
				EncapsulatedContentInfo info = cms.getSignedData()
						.getEncapContentInfo();
				// A token is recognised by its TSTInfo content type, or by a locator whose type is
				// "tsr" whatever the content type is.
				if (info.isContentTypeId(PKCSObjectIdentifiers.id_ct_TSTInfo)
						|| "tsr".equals(locator.getType())) {
					TimestampToken token = new TimestampToken(cms);
					signatureContainer = new TimestampTokenContainer(token);
				} else {
					if (info.getContentBytes() == null) {
						// detached only
						signatureContainer = new PKCS7SignatureContainer(cms);
					}
				}
				if (signatureContainer != null) {
					signatureContainer.setLocator(locator);
					// The signed data locator stays null when the source is neither a locator nor
					// supports one.
					ILocator contentLocator = null;
					if (source instanceof ILocatorSupport) {
						contentLocator = new LocatorByReference(
								(ILocatorSupport) source);
					} else if (source instanceof ILocator) {
						contentLocator = (ILocator) source;
					}
					signatureContainer.setSignedDataLocator(contentLocator);
					// cache the signatureContaner
					if (signatureContainers != null) {
						// Only successfully built containers are cached; null results are
						// recomputed on every call.
						signatureContainers.put(locator, signatureContainer);
					}
				}
			}
		}
		return signatureContainer;
	}

	private ILocator locator;

	private ILocator signedDataLocator;

	protected CMSBasedSignatureContainer(CMS cms) {
		super(cms);
	}

	/**
	 * Returns null instead of throwing when encoding fails, so the locator built from it may hold
	 * null bytes.
	 */
	public byte[] getBytes() {
		try {
			return getCms().getDEREncoded();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Drops the cached derived state; this base caches nothing.
	 */
	public void clearCaches() {
	}

	public CMS getCms() {
		return getImpl();
	}

	@Override
	public CMS getImpl() {
		return (CMS) super.getImpl();
	}

	public ILocator getLocator() {
		// With no locator set, a locator over the encoded bytes is created lazily; its name is the
		// default, because the locator field is still null when the name is read.
		if (locator == null) {
			locator = new ByteArrayLocator(getBytes(), "embedded",
					getTypedName());
		}
		return locator;
	}

	/**
	 * @return The optional locator to the referenced signed data.
	 */
	public ILocator getSignedDataLocator() {
		return signedDataLocator;
	}

	/**
	 * The hash algorithm names of the signature entries; an unrecognised one adds null.
	 */
	public Set<String> getSignatureDigestAlgorithmsUsed() {
		Set<String> hashAlgorithms = new HashSet<>();
		for (ISignatureContainerEntry entry : getEntries()) {
			if (entry instanceof ISignatureEntry) {
				hashAlgorithms.add(((ISignatureEntry) entry).getHashAlgorithmName());
			}
		}
		return hashAlgorithms;
	}

	/**
	 * The encapsulated content, null for a detached signature.
	 */
	public byte[] getSignedContent() {
		return getCms().getSignedData().getEncapContentInfo().getContentBytes();
	}

	public int getSize() {
		return getEntries().size();
	}

	public String getTypedName() {
		if (locator != null) {
			return locator.getTypedName();
		}
		return getTypedNameDefault();
	}

	/**
	 * Default name for instances of this type.
	 * 
	 * @return the default name
	 */
	protected String getTypedNameDefault() {
		return "default.cms";
	}

	/**
	 * Always true for every subclass.
	 */
	public boolean isDetached() {
		return true;
	}

	/**
	 * @param locator
	 *            This is the locator that created this ISignatureContainer
	 *            instance.
	 */
	public void setLocator(ILocator locator) {
		this.locator = locator;
	}

	/**
	 * Store a locator for the signed data.
	 * 
	 * @param signedDataLocator
	 *            Locator to the signed data.
	 */
	public void setSignedDataLocator(ILocator signedDataLocator) {
		this.signedDataLocator = signedDataLocator;
	}

}
