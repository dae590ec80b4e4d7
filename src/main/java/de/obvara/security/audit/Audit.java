package de.obvara.security.audit;

import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.device.timestamp.device.TimestampTools;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.reflect.ObjectCreationException;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * An Audit is the central base for an audit sequence. It creates audit
 * sessions and holds the global audit parameters.
 */
public class Audit implements IElementConfigurable, IElementSerializable {

	/**
	 * The version of the audit
	 */
	private static final String VERSION = "1.0";

	/**
	 * Creates an audit with the default algorithms and no timestamp device.
	 */
	public static Audit createNew(String name) {
		Audit audit = new Audit(name);
		return audit;
	}

	private final String name;

	private String timestampDevice;

	private String digestAlgorithm = "SHA256";

	private String hmacAlgorithm = "HmacSHA1";

	protected Audit(String name) {
		super();
		this.name = name;
	}

	/**
	 * Attributes missing from the element keep their current values.
	 */
	@Override
	public void configure(IElement element) throws ConfigurationException {
		setTimestampDevice(element.attributeValue("timestampDevice",
				getTimestampDevice()));
		setDigestAlgorithm(element.attributeValue("digestAlgorithm",
				getDigestAlgorithm()));
		setHmacAlgorithm(element.attributeValue("hmacAlgorithm",
				getHmacAlgorithm()));
	}

	/**
	 * Create a new session on the audit trail
	 * 
	 * @return A session object
	 */
	public AuditSession createSession() throws AuditException {
		AuditSession session = new AuditSession(this);
		return session;
	}

	/**
	 * A new, randomly created session key.
	 */
	protected byte[] createSessionKey() {
		// use random bytes for session key mac
		return ByteArrayTools.createRandomBytes(32);
	}

	/**
	 * A MAC for the current session.
	 * 
	 * @param sessionKey
	 * 
	 * @throws GeneralSecurityException
	 */
	protected Mac createSessionMac(byte[] sessionKey)
			throws GeneralSecurityException {
		// The HMAC algorithm name serves both for the Mac instance and as the key algorithm, so it
		// must be a name both accept.
		Mac mac = Mac.getInstance(getHmacAlgorithm());
		mac.init(new SecretKeySpec(sessionKey, getHmacAlgorithm()));
		return mac;
	}

	/**
	 * A Digester for the current session
	 * 
	 * @throws NoSuchAlgorithmException
	 */
	protected IDigester createSessionMessageDigest()
			throws NoSuchAlgorithmException {
		return DigestTools.createDigester(getDigestAlgorithm());
	}

	/**
	 * A {@link ITimestampCreator} for the current audit.
	 */
	protected ITimestampCreator createTimestampCreator()
			throws ObjectCreationException {
		// The timestamp device may be null here, since it has no default.
		return TimestampTools.createTimestampCreator(getTimestampDevice());
	}

	public String getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public String getHmacAlgorithm() {
		return hmacAlgorithm;
	}

	public String getName() {
		return name;
	}

	public String getTimestampDevice() {
		return timestampDevice;
	}

	public String getVersion() {
		return VERSION;
	}

	/**
	 * Writes the same three attributes that configure reads, so serialized settings can be
	 * configured back.
	 */
	@Override
	public void serialize(IElement me) throws ElementSerializationException {
		me.setAttributeValue("timestampDevice", getTimestampDevice());
		me.setAttributeValue("digestAlgorithm", getDigestAlgorithm());
		me.setAttributeValue("hmacAlgorithm", getHmacAlgorithm());
	}

	/**
	 * The digester algorithm to be used in this audit
	 * 
	 * @param digestAlgorithm
	 */
	public void setDigestAlgorithm(String digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}

	public void setHmacAlgorithm(String hmacAlgorithm) {
		this.hmacAlgorithm = hmacAlgorithm;
	}

	/**
	 * Set a timestamp device to be used to issue timestamps in this audit
	 * trail.
	 * 
	 * @param timestampDevice
	 *            The name of the timestamp device to be used.
	 */
	public void setTimestampDevice(String timestampDevice) {
		this.timestampDevice = timestampDevice;
	}

}
