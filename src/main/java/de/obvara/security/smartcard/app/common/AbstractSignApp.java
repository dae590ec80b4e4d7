package de.obvara.security.smartcard.app.common;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.encoding.PSSEncoding;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.app.CardApplicationBinding;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.annotation.PostConstruct;

/**
 * {@link ISignApplication}.
 * 
 */
public abstract class AbstractSignApp extends AbstractCardHolderApplication
		implements ISignApplication {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Collection<String> supportedHashAlgorithmNames = null;

	private String hashAlgorithmName;

	private AlgorithmParameterSpec algorithmParameterSpec;

	protected abstract byte[] basicSign(byte[] message)
			throws CardApplicationException;

	protected AlgorithmParameterSpec createAlgorithmParameterSpec()
			throws CardApplicationException {
		String hash = getHashAlgorithmName();
		if (hash == null) {
			return null;
		}
		IMechanism mechanism = detectMechanism();
		return createAlgorithmParameterSpec(mechanism);
	}

	/**
	 * @param mechanism
	 *            The {@link IMechanism} to use
	 * 
	 * @return The {@link AlgorithmParameterSpec} to be used in case the
	 *         signature is computed in software.
	 * @throws CardApplicationException
	 */
	protected AlgorithmParameterSpec createAlgorithmParameterSpec(
			IMechanism mechanism) throws CardApplicationException {
		// A null mechanism or one with no output encoding means the signature needs no software
		// parameter spec.
		if (mechanism == null) {
			return null;
		}
		String encoding = mechanism.getOutputEncodingAlgorithmName();
		if (encoding == null) {
			return null;
		}
		// Only PSS output is handled; any other named output encoding is rejected rather than
		// silently ignored.
		if ("PSS".equals(encoding)) {
			return createAlgorithmParameterSpecPSS(getHashAlgorithmName());
		}
		throw new CardApplicationException("encoding " + encoding
				+ " not supported");
	}

	protected AlgorithmParameterSpec createAlgorithmParameterSpecPSS(
			String digestAlgorithmName) {
		AlgorithmParameterSpec parameterSpec;
		DigestAlgorithm digestAlgorithm = DigestAlgorithm
				.lookupAlgorithm(digestAlgorithmName);
		// we have to set the exact parameters for our mechanism
		parameterSpec = new PSSParameterSpec(digestAlgorithm.getOid(), "MGF1",
				new MGF1ParameterSpec(digestAlgorithm.getOid()),
				digestAlgorithm.getSize(), 1);
		return parameterSpec;
	}

	/**
	 * Encodes the message as required by the input encoding of the
	 * mechanism.
	 */
	protected byte[] createPSOInput(byte[] message, IMechanism mechanism)
			throws CardApplicationException {
		// The message is always expected as a DigestInfo; with no input encoding or "DigestInfo"
		// it is passed to the card unchanged.
		String encoding = mechanism.getInputEncodingAlgorithmName();
		if (encoding == null) {
			return message;
		}
		if ("DigestInfo".equals(encoding)) {
			return message;
		}
		// "Raw" strips the DigestInfo wrapper and sends only the bare hash bytes.
		if ("Raw".equals(encoding)) {
			IDigest d = parseDigest(message);
			return d.getBytes();
		}
		if ("PSS".equals(encoding)) {
			try {
				IDigest d = parseDigest(message);
				PSSEncoding e = new PSSEncoding();
				e.setDerEncoded(false);
				// PSS is padded in software to the key size, e.g. 2048 bits for a 2048-bit key,
				// and the digester must match the digest inside the message.
				e.setIntendedLengthBits(getCardHolderCertificate().getKeyBitSize());
				e.setDigester(DigestTools.createDigester(d.getAlgorithmName()));
				// The salt length is the bare hash length, matching the parameter spec.
				e.setSaltLength(d.getBytes().length);
				return e.encode(d.getBytes());
			} catch (Exception e) {
				throw CardApplicationException.create("encoding failed", e);
			}
		}
		throw new CardApplicationException("encoding " + encoding
				+ " not supported");
	}

	@Override
	protected boolean detectMechanismSupports(IMechanism mechanism)
			throws CardApplicationException {
		// Mechanisms that list hash names are matched against the chosen hash; those that list
		// none fall back to the general check.
		String digestAlgorithms = mechanism.getHashAlgorithmNames();
		if (!StringTools.isEmpty(digestAlgorithms)) {
			String hashAlgorith = getHashAlgorithmName();
			if (hashAlgorith == null) {
				// we do not know the digest. let's try it later...
				return true;
			}
			return DigestAlgorithm.contains(digestAlgorithms, hashAlgorith);
		} else {
			return super.detectMechanismSupports(mechanism);
		}
	}

	@Override
	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return algorithmParameterSpec;
	}

	protected String getDefaultEncodingSchemeName() {
		return "PKCS1Type1";
	}

	@Override
	public String getEncryptionAlgorithmName() {
		// The selected certificate wins; otherwise the first binding decides, and with no bindings
		// the result is null.
		if (getCardHolderCertificate() != null) {
			return getCardHolderCertificate().getPrivateKeyInfo()
					.getEncryptionAlgorithmName();
		}
		Iterator iter = getBindings().iterator();
		if (iter.hasNext()) {
			CardApplicationBinding binding = (CardApplicationBinding) iter
					.next();
			return binding.getCardHolderCertificateInfo().getPrivateKeyInfo()
					.getEncryptionAlgorithmName();
		}
		return null;
	}

	/**
	 * @return The {@link DigestAlgorithm} to be used.
	 */
	@Override
	public String getHashAlgorithmName() {
		return hashAlgorithmName;
	}

	@Override
	protected IMessageBundle getMessageBundle() {
		return Msg;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "SignApp";
	}

	@Override
	public Collection<String> getSupportedEncryptionAlgorithmNames() {
		// Built as a set, so bindings sharing an algorithm contribute it once.
		Set result = new HashSet();
		for (Iterator iter = getBindings().iterator(); iter.hasNext();) {
			CardApplicationBinding binding = (CardApplicationBinding) iter
					.next();
			result.add(binding.getCardHolderCertificateInfo().getPrivateKeyInfo()
					.getEncryptionAlgorithmName());
		}
		return result;
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return supportedHashAlgorithmNames;
	}

	/**
	 * The initialization hook gives the possibility to prepare down the
	 * inheritance chain.
	 * 
	 * If overridden, subclasses are responsible to call
	 * {@link AbstractSignApp#initialize()} at some safe point.
	 * 
	 * @throws CardApplicationException
	 */
	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		// The parent must be initialized first so the bindings and their mechanisms are available
		// below.
		super.initialize();
		// retrieve all supported digests for all mechanisms of all bindings
		Set s = new HashSet();
		for (CardApplicationBinding binding : getBindings()) {
			for (Iterator miter = binding.getMechanisms().iterator(); miter
					.hasNext();) {
				IMechanism mechanism = (IMechanism) miter.next();
				String hashAlgorithmName = mechanism.getHashAlgorithmNames();
				for (DigestAlgorithm algorithm : DigestAlgorithm
						.lookupAlgorithms(hashAlgorithmName)) {
					s.add(algorithm.getCanonicalName());
				}
			}
		}
		// If no mechanism names any digest, every known digest is assumed to be supported.
		if (s.isEmpty()) {
			s.addAll(DIGEST_ALGORITHMS_ALL);
		}
		setSupportedHashAlgorithmNames(s);
	}

	/**
	 * Parses the user input into a {@link IDigest} instance.
	 * 
	 * By default we expect a (ASN.1 DigestInfo) message
	 * 
	 * @param message
	 * @return
	 * @throws CardApplicationException
	 */
	protected IDigest parseDigest(byte[] message)
			throws CardApplicationException {
		try {
			// Any decode failure is reported uniformly, so callers see only that the input was not
			// a DigestInfo.
			return DigestTools.decode(message);
		} catch (Exception e) {
			throw new CardApplicationException(
					"message must be a ASN.1 DigestInfo");
		}
	}

	/**
	 * @param algorithmParameterSpec
	 *            the algorithmParameterSpec to set
	 */
	protected void setAlgorithmParameterSpec(
			AlgorithmParameterSpec algorithmParameterSpec) {
		this.algorithmParameterSpec = algorithmParameterSpec;
	}

	/**
	 * @param digestAlgorithmName
	 *            The {@link DigestAlgorithm} to be used.
	 * @throws CardApplicationException
	 * 
	 */
	@Override
	public void setHashAlgorithmName(String digestAlgorithmName)
			throws CardApplicationException {
		// The parameter spec depends on the hash, so it is rebuilt each time the hash changes.
		hashAlgorithmName = digestAlgorithmName;
		setAlgorithmParameterSpec(createAlgorithmParameterSpec());
	}

	protected void setSupportedHashAlgorithmNames(
			Collection<String> supportedHashAlgorithmNames) {
		this.supportedHashAlgorithmNames = supportedHashAlgorithmNames;
	}

	/*
	 * Prepare the sign immediately with a pre-check of the given message.
	 */
	@Override
	public final byte[] sign(byte[] message) throws CardApplicationException {
		// A certificate is required because key size, key reference and algorithm all come from
		// it.
		if (getCardHolderCertificate() == null) {
			throw new CardApplicationException("key not specified");
		}
		// detect the correct digest
		setHashAlgorithmName(parseDigest(message).getAlgorithmName());
		authenticate();
		try {
			incUseCount();
			byte[] result = basicSign(message);
			return result;
		} catch (CardApplicationException e) {
			basicResetSecurityState();
			throw e;
		} finally {
			basicOperationCleanup();
		}
	}
}
