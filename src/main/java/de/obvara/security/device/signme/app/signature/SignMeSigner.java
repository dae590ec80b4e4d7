/*
 * Creates one signature over a data block through a sign me portal activity, for the principal
 * fixed at construction. basicSignPrepare must run first: it builds the activity from the device's
 * partner session and the principal and loads the certificate path. basicSign then submits the
 * data as a single task, opens a browser for the user's consent, polls until the portal finishes
 * and takes the first signature. For a basic format that signature is reduced from a PKCS#7
 * container to the raw signature bytes. The hash name read from the data also sets the algorithm
 * parameters: a PSS spec for RSA keys, otherwise none.
 */
package de.obvara.security.device.signme.app.signature;

import de.bdr.signme.api.v2.ApiSession;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonSigner;
import de.obvara.security.app.signature.SignatureTask;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.signme.activity.SignMePortalGuardedSignActivity;
import de.obvara.security.device.signme.common.IdentityVerificationType;
import de.obvara.security.device.signme.common.SignMeTools;
import de.obvara.security.device.signme.common.SignatureFormat;
import de.obvara.security.device.signme.device.SignMeDevice;
import de.obvara.security.device.signme.device.SignMePrincipal;
import de.obvara.security.encoding.PSSEncoding;
import de.obvara.security.method.pkcs7.verification.PKCS7Signature;
import de.obvara.tools.activity.IInteraction;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.BrowserUI;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A signer creating signatures via a sign me device.
 */
public class SignMeSigner extends CommonSigner {

	/**
	 * Name of the redirect argument and its three outcome values.
	 */
	public static final String ARG_REDIRECT = "redirect";
	public static final String ARG_REDIRECT_OK = "ok";
	public static final String ARG_REDIRECT_CANCEL = "cancel";
	public static final String ARG_REDIRECT_FAIL = "fail";
	private static final IMessageBundle Msg = PACKAGE.Messages;
	private static final ILogger Log = PACKAGE.Log;
	/**
	 * Hash algorithm names this signer reports through getSupportedHashAlgorithmNames;
	 * Arrays.asList makes the collection fixed-size.
	 */
	public static final Collection<String> SUPPORTED_DIGEST_ALGORITHMS = Arrays
			.asList(new String[] { "SHA256", "SHA384", "SHA512" });

	private SignMePrincipal principal;

	/**
	 * Name given to the single signature task built in basicSign.
	 */
	private String documentName = "Sign_Live_CC_Dokument";

	private AlgorithmParameterSpec algorithmParameterSpec;

	private String hashAlgorithmName;

	private SignMePortalGuardedSignActivity signActivity;

	/**
	 * The requested format of the signature container.
	 */
	private SignatureFormat signatureFormat = SignatureFormat.CMS_BASIC;

	/**
	 * The requested verification type of the identity.
	 */
	private IdentityVerificationType identityVerificationType;

	public SignMeSigner(SignMeDevice device, SignMePrincipal principal) {
		super(device);
		// A null principal is rejected at once, so getPrincipal never returns null.
		if (principal == null) {
			throw new NullPointerException();
		}
		this.principal = principal;
	}

	protected byte[] basicSign(byte[] data) throws SecurityApplicationException {
		IDigest digest;
		try {
			// The data is turned into an IDigest so that its hash algorithm name can be read; an
			// IOException here becomes an InternalError.
			digest = DigestTools.createDigest(data);
		} catch (IOException e) {
			throw new InternalError();
		}
		// This also recomputes algorithmParameterSpec; for example "SHA256" with an RSA principal
		// gives a PSS spec for SHA256.
		setHashAlgorithmName(digest.getAlgorithmName());

		List tasks = new ArrayList();
		SignatureTask task = new SignatureTask();
		task.data = data;
		task.index = 0;
		task.name = documentName;
		tasks.add(task);

		// signActivity is set only by basicSignPrepare, so basicSign needs that preparation to
		// have run first.
		signActivity.signUpdate(tasks);
		// Starts the consent interaction and, once its stage completes, polling of the signature
		// state.
		proceedWithSign();

		try {
			List signatures = (List) signActivity.get();
			// Only entry 0 is used, because exactly one task was submitted. Any failure, including
			// a failed cast, is mapped through SignMeTools.handleError.
			return convertSignature((byte[]) signatures.get(0));
		} catch (Exception e) {
			throw SignMeTools.handleError(e);
		}

	}

	@Override
	protected void basicSignPrepare() throws SecurityApplicationException {
		super.basicSignPrepare();
		// A new activity is built on every preparation and replaces any earlier one.
		signActivity = new SignMePortalGuardedSignActivity();
		signActivity.setSession(getDevice().getPartnerSession());
		signActivity.setCallbackUriProvider(BrowserUI.DEFAULT_CALLBACK_URI_PROVIDER);
		signActivity.setIdentityVerificationType(getIdentityVerificationType());
		signActivity.setPrincipal(getPrincipal());
		signActivity.signPrepare();

		// The certificate path is loaded only after signPrepare has returned without an exception.
		buildCertificatePath();
	}

	public void buildCertificatePath() {
		try {
			// An error while reading the principal's certificate path is swallowed, leaving any
			// earlier path in place.
			setCertificatePath(getPrincipal().getCertificatePath());
		} catch (SecurityApplicationException e) {
		}
	}

	protected byte[] convertSignature(byte[] signature) {
		try {
			// Non-basic formats keep the portal's container unchanged. Basic formats return only
			// the signature value of the first signer info in the parsed PKCS#7 data. Any parse
			// error is rethrown unchecked as a TunnelingException.
			if (!isBasic()) {
				// do nothing
				return signature;
			}
			PKCS7Signature signedData = new PKCS7Signature(signature);

			return signedData.getSignerInfo(0).getSignature().getBytes();
		} catch (Exception e) {
			throw new TunnelingException(e);
		}
	}

	protected AlgorithmParameterSpec createAlgorithmParameterSpec() {
		// No parameters exist until a hash name is known. After that, only an "RSA" principal gets
		// a PSS spec for that hash, and any other key algorithm gets null.
		if (getHashAlgorithmName() == null) {
			return null;
		}
		if ("RSA".equals(getEncryptionAlgorithmName())) {
			return PSSEncoding.createPSSParameterSpec(getHashAlgorithmName());
		}
		return null;
	}

	protected IPrincipal createPrincipal(IX509PublicKeyCertificate certificate) {
		// does not make any sense to search for principal as it is already the
		// constructor arg
		return null;
	}

	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return algorithmParameterSpec;
	}

	public int getApproximatedContainerSize() {
		// Fixed estimate of 16 KiB for the container, regardless of format or certificate path.
		return 16 * 1024;
	}

	@Override
	public IX509PublicKeyCertificate[] getCertificatePath() {
		return super.getCertificatePath();
	}

	@Override
	public SignMeDevice getDevice() {
		return (SignMeDevice) super.getDevice();
	}

	public String getEncryptionAlgorithmName() {
		return getPrincipal().getEncryptionAlgorithmName();
	}

	public String getHashAlgorithmName() {
		return hashAlgorithmName;
	}

	public IdentityVerificationType getIdentityVerificationType() {
		return identityVerificationType;
	}

	protected PartnerAccess getPartnerAccess() {
		return getDevice().getPartnerAccess();
	}

	protected ApiSession getPartnerSession() {
		return getDevice().getPartnerAccess().getApiSession();
	}

	@Override
	public SignMePrincipal getPrincipal() {
		return principal;
	}

	public SignatureFormat getSignatureFormat() {
		return signatureFormat;
	}

	public Collection<String> getSupportedHashAlgorithmNames() {
		return SUPPORTED_DIGEST_ALGORITHMS;
	}

	public boolean isBasic() {
		return getSignatureFormat().isBasic();
	}

	protected void proceedWithPoll() {
		signActivity.checkSignatureProcessStateLoop();
	}

	protected void proceedWithSign() {
		IInteraction interaction = signActivity.enterConsentInteraction();
		// Polling starts only when the interaction's stage completes, not when the browser opens.
		interaction.getStage().thenAccept(v -> {
			proceedWithPoll();
		});
		// The browser opens only if the interaction is not already done, and it is bound to the
		// interaction's completable.
		if (!interaction.getCompletable().isDone()) {
			BrowserUI
					.createBrowser(signActivity.getConsentInteractionUrl(),
							interaction.getCompletable()).open();
		}
	}

	protected void setAlgorithmParameterSpec(
			AlgorithmParameterSpec algorithmParameterSpec) {
		this.algorithmParameterSpec = algorithmParameterSpec;
	}

	public void setHashAlgorithmName(String hashAlgorithmName) {
		this.hashAlgorithmName = hashAlgorithmName;
		// Keeps the parameter spec in step with the hash name on every change; null resets it to
		// no parameters.
		setAlgorithmParameterSpec(createAlgorithmParameterSpec());
	}

	public void setIdentityVerificationType(
			IdentityVerificationType identityVerificationType) {
		this.identityVerificationType = identityVerificationType;
	}

	public void setSignatureFormat(SignatureFormat signatureFormat) {
		this.signatureFormat = signatureFormat;
	}

}
