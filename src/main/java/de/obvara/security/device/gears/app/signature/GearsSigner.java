/*
 * Signs data by sending its digest to a remote Gears signer flow instead of signing locally.
 * basicSign digests the data, and callSignerCreate builds a RequestSignerCreate and starts the
 * conversation. The promise delivers a ResultSigner, whose first signature processSignatureResult
 * turns into the returned container; as side effects it also replaces the certificate path and the
 * extended validation data. Configuration, options, args, credential and item name are set through
 * setters, for example by GearsSignerFactory, before signing, and every signing overwrites the
 * state derived from results.
 */
package de.obvara.security.device.gears.app.signature;

import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.cloudsuite.gears.core.service.signer.api.RequestSignerCreate;
import de.obvara.cloudsuite.gears.core.service.signer.api.ResponseSignerCreate;
import de.obvara.cloudsuite.gears.core.service.signer.api.ResultSigner;
import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.AdESFamily;
import de.obvara.security.app.signature.CommonSigner;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.gears.device.GearsConversationHandler;
import de.obvara.security.device.gears.device.GearsDevice;
import de.obvara.security.method.pkcs7.verification.PKCS7Signature;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IExtendedValidationDataSupport;
import de.obvara.tools.authenticate.UserPasswordCredential;
import de.obvara.tools.concurrent.Promise;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.exception.UnreachableCodeError;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.ArgsBuilder;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.WebApplicationException;

public class GearsSigner extends CommonSigner
		implements
			IExtendedValidationDataSupport {

	/**
	 * Digest names accepted by getPreferredHashAlgorithmName and reported by
	 * getSupportedHashAlgorithmNames; matching is exact and case-sensitive, and Arrays.asList
	 * makes the list fixed-size.
	 */
	public static final Collection<String> SUPPORTED_DIGEST_ALGORITHMS = Arrays
			.asList("SHA1", "SHA256", "SHA384", "SHA512", "RIPEMD160",
					"RIPEMD256");

	private String preferredHashAlgorithmName;

	private String signerConfiguration;

	/**
	 * Options sent with each request, with a redirectUri entry always added; null means starting
	 * from empty args.
	 */
	private IArgs signerOptions;

	/**
	 * Flow args; a copy is taken for each request before the AdES format default is put into it,
	 * and null means starting from empty args.
	 */
	private IArgs signerArgs;

	/**
	 * Used both for the device version query and for the conversation handler; it stays null when
	 * the factory got no credential.
	 */
	private UserPasswordCredential credential;

	/**
	 * Derived from the last processed signature result; null when that result carried no
	 * validationData args.
	 */
	private IExtendedValidationData extendedValidationData;

	/**
	 * Content name for the digest document, used only on devices at or above
	 * GearsDevice.VERSION_8_5; older devices always get "adhoc.digest", and so does a null name.
	 */
	private String itemName;

	/**
	 * Create a new instance using device.
	 * 
	 * @param device
	 *            The Gears device to use for operations.
	 */
	public GearsSigner(GearsDevice device) {
		super(device);
	}

	protected byte[] basicSign(byte[] data) throws SecurityApplicationException {
		IDigest digest;
		try {
			// Only the digest, not the data itself, travels to the device; an IOException here
			// becomes a SecurityApplicationException.
			digest = DigestTools.createDigest(data);
		} catch (IOException e) {
			throw new SecurityApplicationException(e);
		}
		byte[] result = null;
		Promise<ResultSigner> promise = new Promise<>();
		// On a setup failure, callSignerCreate fails the promise and returns null, and the get
		// below then reports that failure as an ExecutionException.
		GearsConversationHandler flowHandler = callSignerCreate(digest, promise);
		try {
			ResultSigner resp;
			try {
				resp = promise.get();
			} catch (InterruptedException e) {
				// cancel the conversation and give it a short time to finish
				flowHandler.callCancel();
				// If the cancelled conversation does not complete within two seconds, the
				// TimeoutException is wrapped as a SecurityApplicationException below.
				resp = promise.get(2, TimeUnit.SECONDS);
			}
			// Only the first returned signature is used, and an empty list gives a null result;
			// processSignatureResult also updates the certificate path and the validation data.
			result = resp.getSignatures().stream().findFirst()
					.map(this::processSignatureResult).orElse(null);
		} catch (CancellationException e) {
			// A cancelled promise is reported as AuthenticationCanceled rather than as a general
			// failure.
			throw new AuthenticationCanceled();
		} catch (ExecutionException | InterruptedException
				| TimeoutException e) {
			throw new SecurityApplicationException(ExceptionTools.unwrap(e));
		}
		return result;
	}

	/**
	 * Builds the signer request and starts the conversation. It returns the handler so basicSign
	 * can cancel the conversation, or null after failing the promise when the digest cannot be
	 * encoded or the device version cannot be read.
	 */
	protected GearsConversationHandler callSignerCreate(
			IDigest digest,
			Promise<ResultSigner> promise) {
		RequestSignerCreate req = new RequestSignerCreate();
		req.setConfiguration(signerConfiguration);
		req.setOptions(new ArgsBuilder(signerOptions == null ? Args.create()
				: signerOptions)
						.put("redirectUri",
								"http://service.example/callback/")
						.getArgs());
		IArgs args = signerArgs == null ? Args.create() : signerArgs.copy();
		// A format given explicitly in the signer args wins. Otherwise CAdES gives "CAdES-B" and
		// PAdES gives "CMS/PAdES-B", and any other family leaves the format unset.
		if (!ArgTools.isDefined(args, "documentSigner.args.format")) {
			AdESFamily adESFamily = getAdESFamily();
			if (adESFamily == AdESFamily.CAdES) {
				ArgTools.putPath(args, "documentSigner.args.format",
						"CAdES-B");
			} else if (adESFamily == AdESFamily.PAdES) {
				ArgTools.putPath(args, "documentSigner.args.format",
						"CMS/PAdES-B");
			}
		}
		req.setArgs(args);
		TransportDocument doc = new TransportDocument();
		byte[] bytes;
		try {
			bytes = digest.getEncoded();
		} catch (IOException e) {
			promise.fail(e);
			return null;
		}
		GearsDevice.VersionString version;
		try {
			// The device version decides how the digest document is described; any failure to read
			// it fails the promise instead of throwing.
			version = getDevice().getVersion(credential);
		} catch (GeneralSecurityException | IOException
				| ProcessingException | WebApplicationException e) {
			promise.fail(e);
			return null;
		}
		// From VERSION_8_5 on, the content gets the digest-info content type and may carry the
		// configured item name; older devices get a document with no content type, always named
		// "adhoc.digest".
		if (version.compareTo(GearsDevice.VERSION_8_5) >= 0) {
			doc.setContentType("application/vnd.obvara.asn1.digestinfo");
			doc.setContent(new ByteArrayLocator(bytes,
					itemName == null ? "adhoc.digest" : itemName));
		} else {
			doc.setContent(new ByteArrayLocator(bytes, "adhoc.digest"));
		}
		// The request carries exactly one document: the encoded digest.
		req.setDocuments(Arrays.asList(doc));
		GearsConversationHandler flowHandler = new GearsConversationHandler(
				this.getDevice().getClient(), credential);
		// This promise is the one basicSign waits on; the handler is returned so that wait can be
		// cut short by cancelling.
		flowHandler.call("flow/signer/create", req, ResponseSignerCreate.class,
				promise);
		return flowHandler;
	}

	/**
	 * No meaningful {@link IPrincipal} can be created for the certificate, so
	 * none is returned.
	 */
	protected IPrincipal createPrincipal(IX509PublicKeyCertificate certificate) {
		return null;
	}

	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return null;
	}

	/**
	 * Fixed estimate of the container size that does not depend on the data or on the certificate
	 * chain.
	 */
	public int getApproximatedContainerSize() {
		return 32768;
	}

	@Override
	public GearsDevice getDevice() {
		return (GearsDevice) super.getDevice();
	}

	/**
	 * Constant, not derived from the certificate that comes back with the signature.
	 */
	public String getEncryptionAlgorithmName() {
		return "RSA";
	}

	public IExtendedValidationData getExtendedValidationData() {
		return extendedValidationData;
	}

	public String getPreferredHashAlgorithmName() {
		// Examples: "SHA256" is returned as it is, null stays null, and "MD5" or "sha256" (case
		// differs) logs a warning and yields null.
		if (preferredHashAlgorithmName == null
				|| SUPPORTED_DIGEST_ALGORITHMS
						.contains(preferredHashAlgorithmName)) {
			return preferredHashAlgorithmName;
		}
		PACKAGE.Log.warn("Hash algorithm name {} unsupported, using default",
				preferredHashAlgorithmName);
		return null;
	}

	public Collection<String> getSupportedHashAlgorithmNames() {
		return SUPPORTED_DIGEST_ALGORITHMS;
	}

	public boolean isBasic() {
		return false;
	}

	/**
	 * Turns one returned TransportDocument into the signature container bytes. As side effects, it
	 * replaces the extended validation data and, when the container parses, the certificate path.
	 */
	protected byte[] processSignatureResult(TransportDocument document) {
		Object obj = document.getProperty("validationData");
		// validationData is used only if it is an IArgs; any other value, including an absent one,
		// clears the data left by a previous signing.
		if (obj instanceof IArgs) {
			IArgs args = (IArgs) obj;
			setExtendedValidationData(new ArgsValidationData(args));
		} else {
			setExtendedValidationData(null);
		}
		byte[] container;
		try {
			container = LocatorTools.getBytes(document.getLocator());
		} catch (IOException e) {
			// reading the result locator is not expected to fail
			throw new UnreachableCodeError();
		}
		// the signature container names the signer's certificate and carries its issuers: they
		// are this signer's certificate path
		try {
			PKCS7Signature signature = new PKCS7Signature(container);
			List<IX509PublicKeyCertificate> path = new ArrayList<IX509PublicKeyCertificate>();
			// The signer certificate with index 0 goes first, and every other embedded certificate
			// that is not equal to it follows in container order; copies of the signer certificate
			// are dropped, while other duplicates stay.
			path.add(signature.getSignerCertificate(0));
			for (IX509PublicKeyCertificate certificate : signature.getCertificates()) {
				if (!CertificateTools.equals(certificate, path.get(0))) {
					path.add(certificate);
				}
			}
			setCertificatePath(path.toArray(new IX509PublicKeyCertificate[path.size()]));
		} catch (IOException | CertificateException e) {
			// An unparsable container is still returned; only the certificate path update is
			// skipped, leaving whatever path was set before.
			PACKAGE.Log.warn("no certificate path in the signature: {}", e.getMessage());
		}
		return container;
	}

	public void setCredential(UserPasswordCredential credential) {
		this.credential = credential;
	}

	protected void setExtendedValidationData(
			IExtendedValidationData extendedValidationData) {
		this.extendedValidationData = extendedValidationData;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setPreferredHashAlgorithmName(
			String preferredHashAlgorithmName) {
		this.preferredHashAlgorithmName = preferredHashAlgorithmName;
	}

	public void setSignerArgs(IArgs signerArgs) {
		this.signerArgs = signerArgs;
	}

	public void setSignerConfiguration(String signerConfiguration) {
		this.signerConfiguration = signerConfiguration;
	}

	public void setSignerOptions(IArgs signerOptions) {
		this.signerOptions = signerOptions;
	}

}
