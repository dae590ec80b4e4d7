package de.obvara.security.app.validation.pkcs7;

import de.obvara.asn1.cms.attr.SigPolicyQualifierInfo;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.method.pkcs7.encoding.AttributeDecoder;
import de.obvara.security.method.pkcs7.encoding.SPURIQualifierEncoder;
import de.obvara.security.method.pkcs7.encoding.SPUserNoticeQualifierEncoder;
import de.obvara.security.method.pkcs7.encoding.SigPolicyQualifierInfoDecoder;
import de.obvara.security.signature.policy.common.SPURIQualifier;
import de.obvara.security.signature.policy.common.SPUserNoticeQualifier;

import javax.annotation.PostConstruct;

/**
 * The "cms" module framework.
 * <p>
 * This framework is based on a singleton.
 * 
 */
public class CMSEnvironment {

	/**
	 * Set by every constructor call, so the last created instance becomes the singleton even when
	 * it was not created via get().
	 */
	static private CMSEnvironment Active;

	/**
	 * @return The singleton instance.
	 */
	static public synchronized CMSEnvironment get() {
		// Lazy creation under the class lock; install() runs here because the constructor does not
		// call it.
		if (Active == null) {
			Active = new CMSEnvironment();
			Active.install();
		}
		return Active;
	}

	/**
	 * Create the instance and make it the active singleton.
	 * 
	 */
	public CMSEnvironment() {
		super();
		Active = this;
	}

	/**
	 * Install the needed custom encoders/decoders etc.
	 * 
	 */
	@PostConstruct
	public void install() {
		ASN1Tools.registerDecoder(Attribute.class, new AttributeDecoder());
		ASN1Tools.registerDecoder(SigPolicyQualifierInfo.class,
				new SigPolicyQualifierInfoDecoder());
		ASN1Tools.registerEncoder(SPURIQualifier.class,
				new SPURIQualifierEncoder());
		ASN1Tools.registerEncoder(SPUserNoticeQualifier.class,
				new SPUserNoticeQualifierEncoder());

	}

}
