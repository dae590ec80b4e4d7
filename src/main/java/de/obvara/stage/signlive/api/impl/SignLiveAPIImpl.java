/*
 * Serves the API's signing, timestamping, validation, digest and device-listing calls by
 * collecting their inputs from IArgs, running the matching registered factory through FunctorTools
 * or WizardTools, and packing the outcome into a result built by ResultTools.createResult. Public
 * entry points first run checkConnected and log their arguments at TRACE level. basicInvoke maps
 * call names to the same methods. Every basic* helper turns FunctorException into
 * SignLiveAPIException through the overridden error factories, so callers only ever catch that one
 * type. Documents acquired from arguments are released in finally blocks. Validation states are
 * turned into nested IArgs trees by the create*Info helpers, which call each other recursively
 * along certificate paths.
 */
package de.obvara.stage.signlive.api.impl;

import com.rentatix.api.common.APIException;
import com.rentatix.api.common.CommonAPI;
import com.rentatix.application.common.ApplicationLocatorFactory;
import com.rentatix.claptz.common.wizard.WizardStyle;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.report.base.DocumentReportCreatorFactory;
import com.rentatix.report.base.IReportRenderer;
import com.rentatix.security.app.timestamp.TimestampCreatorFactory;
import com.rentatix.security.app.validation.CertificateValidatorFactory;
import com.rentatix.security.app.validation.ValidationTools;
import com.rentatix.security.app.validation.details.IStateNode;
import com.rentatix.security.app.validation.details.StateNodeTools;
import com.rentatix.security.app.validation.ui.CertificateValidatorWizardFactory;
import com.rentatix.security.digester.DigesterFactory;
import com.rentatix.security.document.signing.DocumentSignerFactory;
import com.rentatix.security.document.signing.DocumentSignerSessionFactory;
import com.rentatix.security.document.signing.IDocumentSigner;
import com.rentatix.security.document.signing.IDocumentSignerSession;
import com.rentatix.security.document.signing.ui.DocumentSignerSessionWizardFactory;
import com.rentatix.security.document.signing.ui.DocumentSignerWizardFactory;
import com.rentatix.security.document.validation.DocumentValidationDataExtenderFactory;
import com.rentatix.security.document.validation.DocumentValidatorFactory;
import com.rentatix.security.document.validation.ISignedDocument;
import com.rentatix.security.document.validation.IVSSignedDocument;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.EncapsulatedContentInfo;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.ImmortalSigner;
import de.obvara.security.app.signature.SignerTools;
import de.obvara.security.app.validation.RevocationInfoDepth;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.common.PrincipalFilterTools;
import de.obvara.security.extension.IX509ExtensionHandler;
import de.obvara.security.extension.X509ExtensionRegistry;
import de.obvara.security.method.ades.AdESSignerTools;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.timestamp.ITimestamp;
import de.obvara.security.timestamp.ITimestampInfo;
import de.obvara.security.validation.IVSCRL;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IVSMathematicalSignature;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IVSQualification;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IVSTimestampEntry;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.stage.signlive.api.ISignLiveAPI;
import de.obvara.stage.signlive.api.SignLiveAPIException;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.collection.ReverseListIterator;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.ResultTools;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.license.LicenseProperty;
import de.obvara.tools.license.LicenseToken;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ClassResourceLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.IAccessSupport;
import de.obvara.tools.reflect.IInvocationSupport;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Extension;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public class SignLiveAPIImpl extends CommonAPI implements ISignLiveAPI,
		IInvocationSupport {

	/**
	 * Shared package logger; every public call checks TRACE before building the argument dump, so
	 * the string is only built when it will be written.
	 */
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Call names accepted by basicInvoke; a name not listed here is passed to the superclass
	 * dispatcher.
	 */
	public static String CALL_CONNECT = "connect"; //$NON-NLS-1$
	public static String CALL_DISCONNECT = "disconnect"; //$NON-NLS-1$
	public static String CALL_ATTACHSIGNATURE = "attachSignature"; //$NON-NLS-1$
	public static String CALL_DETACHSIGNATURE = "detachSignature"; //$NON-NLS-1$
	public static String CALL_DIGESTDOCUMENT = "digestDocument"; //$NON-NLS-1$
	public static String CALL_DIGESTBYTES = "digestBytes"; //$NON-NLS-1$
	public static String CALL_SIGNDIGEST = "signDigest"; //$NON-NLS-1$
	public static String CALL_SIGNDOCUMENT = "signDocument"; //$NON-NLS-1$
	public static String CALL_SIGNDOCUMENTS = "signDocuments"; //$NON-NLS-1$
	public static String CALL_TIMESTAMPDOCUMENT = "timestampDocument"; //$NON-NLS-1$
	public static String CALL_VALIDATEDOCUMENT = "validateDocument"; //$NON-NLS-1$
	public static String CALL_VALIDATECERTIFICATE = "validateCertificate"; //$NON-NLS-1$
	public static String CALL_ENCRYPTDOCUMENT = "encryptDocument"; //$NON-NLS-1$
	public static String CALL_DECRYPTDOCUMENT = "decryptDocument"; //$NON-NLS-1$

	/**
	 * Formatter for every date this class reports: the pattern gives year-month-day, a literal T,
	 * the time, and a numeric zone offset such as +0100. The offset comes from the formatter's
	 * time zone, which is not set here. The instance is static and shared by all callers.
	 */
	protected static DateFormat DF_UTC = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ssZ"); //$NON-NLS-1$

	/**
	 * Argument key holding the WizardStyle; mapWizardArgs copies its value to "style" for the
	 * wizard factories.
	 */
	public static String ARG_WIZARD = "wizard"; //$NON-NLS-1$

	/**
	 * Values written under "disposition" for each signature entry, chosen by whether its container
	 * is detached.
	 */
	private static final String DISPOSITION_EMBEDDED = "embedded";
	private static final String DISPOSITION_DETACHED = "detached";

	/**
	 * License property name read by checkMaxBatchSize to cap the number of documents in one
	 * signDocuments call.
	 */
	public static final String LICPROP_BATCHSIZE = "batchsize";

	private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Lazily loaded by getKeyStore and kept for the lifetime of this instance.
	 */
	private KeyStore keyStore;

	/**
	 * Lazily read from the key store by getPrivateKey and then reused by createLicenseToken.
	 */
	private PrivateKey privateKey;

	/**
	 * Adds integrity data for a signature to args. "signatureAlgorithm" is only added when a
	 * digest algorithm name is present, because the algorithm OID is built from both the
	 * encryption name and the digest name, plus the encoding scheme. A null state adds nothing.
	 */
	protected void addIntegrityStateInfo(IArgs args, IVSSignature state)
			throws SignLiveAPIException {
		if (state == null) {
			return;
		}
		args.put("integrityState", state.getState());
		IVSMathematicalSignature sigState = state.getSignatureState();
		if (sigState != null) {
			String digestAlgorithmName = sigState.getHashAlgorithmName();
			if (digestAlgorithmName != null) {
				args.put("digestAlgorithm", DigestAlgorithm
						.lookupOID(digestAlgorithmName));
				String signatureAlgorithmName = sigState
						.getEncryptionAlgorithmName();
				if (signatureAlgorithmName != null) {
					args.put("signatureAlgorithm", SignatureAlgorithm
							.createOID(signatureAlgorithmName,
									digestAlgorithmName, sigState
											.getEncodingSchemeName()));
				}
			}
		}
	}

	/**
	 * Adds one line per message: a line separator, then a localized prefix looked up as
	 * SignLiveAPI.MessagePrefix.<severity>, then the message text.
	 */
	protected void appendMessages(StringBuilder sb, List<IValidationMessage> messages) {
		for (IValidationMessage message : messages) {
			sb.append(StringTools.LS);
			sb.append(Msg.getString("SignLiveAPI.MessagePrefix."
					+ message.getSeverity()));
			sb.append(message.getText());
		}
	}

	/**
	 * Rebuilds an enveloping CMS container from a detached signature and its document. The
	 * signature is read from "signature", the document content is placed into the encapsulated
	 * content, and the DER encoding is written to "container".
	 */
	@Override
	public Object attachSignature(IArgs args) throws SignLiveAPIException {
		checkConnected();

		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE,
					"attachSignature\n" + ArgTools.toPrintString(args, "")); //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		}

		IArgs resultArgs = Args.create();

		// The document is acquired here and released in the outer finally, so it stays held while
		// its bytes are read.
		IDocument<?> document = getArgDocumentAcquire(args);
		if (document == null) {
			document = getArgDocumentAcquire(args, "data");
		}
		try {
			ILocator signatureLocator = ArgTools.getLocator(args,
					"signature", null,
					ApplicationLocatorFactory.get());
			ILocator containerLocator = ArgTools.getLocator(args,
					"container", null,
					ApplicationLocatorFactory.get());
			// Without an explicit container, the target sits next to the signature: the signature
			// locator's local name plus ".p7m", as built by deriveLocatorReplaceExtension.
			if (containerLocator == null) {
				containerLocator = deriveLocatorReplaceExtension(
						signatureLocator, "p7m");
			}
			try {
				CMS cms = CMS.createFromLocator(signatureLocator);
				// The whole document is loaded into memory before it is embedded in the CMS.
				byte[] content = StreamTools.toByteArray(document.getLocator()
						.getInputStream());
				cms.getSignedData().getEncapContentInfo().setContent(content);
				write(containerLocator, cms.getDEREncoded());
			} catch (IOException e) {
				throw errorIO(e);
			}
			resultArgs.put("container", containerLocator);
			return ResultTools.createResult(resultArgs, args);
		} finally {
			if (document != null) {
				document.release(null);
			}
		}
	}

	/**
	 * Builds a report document from a validation result only when the args name a renderer spec
	 * that has a factory. Otherwise it returns null and validateDocument adds no "report". The
	 * validation model is passed to the report factory as "model" on a copy of the args.
	 */
	protected IDocument<?> basicCreateValidationReport(
			IVSSignedDocument signedDocument, IArgs args)
			throws SignLiveAPIException {
		InstanceSpec ppSpec = InstanceSpec.get(args, "renderer",
				IReportRenderer.class, null);
		if (ppSpec != null && ppSpec.getFactory() != null) {
			// we try to get an appropriate renderer
			IArgs factoryArgs = args.copy();
			factoryArgs.put("model", signedDocument);
			try {
				return (IDocument<?>) FunctorTools.perform(
						DocumentReportCreatorFactory.ID, factoryArgs);
			} catch (FunctorException e) {
				throw errorInvocation(e);
			}
		}
		return null;
	}

	/**
	 * Extends the signed document with validation data (revocation information) through the
	 * extender factory, which receives the validation result as "state".
	 */
	protected void basicEmbedValidationData(IVSSignedDocument sdState,
			IArgs args) throws SignLiveAPIException {
		// short circuit
		if (AdESSignerTools.getRevocationInfoDepth(args) == RevocationInfoDepth.NONE) {
			return;
		}
		IArgs factoryArgs = args.copy();
		factoryArgs.put("state", sdState);
		try {
			FunctorTools.perform(DocumentValidationDataExtenderFactory.ID,
					factoryArgs);
		} catch (FunctorException e) {
			throw errorInvocation(e);
		}
	}

	/**
	 * Routes a call name to its public method. The digest-document name goes straight to
	 * digestBytes, which is also what digestDocument does, and the sign-digest name goes to
	 * signBytes.
	 */
	@Override
	protected Object basicInvoke(String callSpec, IArgs args)
			throws APIException {
		if (CALL_ATTACHSIGNATURE.equals(callSpec)) {
			return attachSignature(args);
		} else if (CALL_DETACHSIGNATURE.equals(callSpec)) {
			return detachSignature(args);
		} else if (CALL_DIGESTDOCUMENT.equals(callSpec)) {
			return digestBytes(args);
		} else if (CALL_DIGESTBYTES.equals(callSpec)) {
			return digestBytes(args);
		} else if (CALL_SIGNDIGEST.equals(callSpec)) {
			return signBytes(args);
		} else if (CALL_SIGNDOCUMENT.equals(callSpec)) {
			return signDocument(args);
		} else if (CALL_SIGNDOCUMENTS.equals(callSpec)) {
			return signDocuments(args);
		} else if (CALL_TIMESTAMPDOCUMENT.equals(callSpec)) {
			return timestampDocument(args);
		} else if (CALL_VALIDATEDOCUMENT.equals(callSpec)) {
			return validateDocument(args);
		} else if (CALL_VALIDATECERTIFICATE.equals(callSpec)) {
			return validateCertificate(args);
		} else if (CALL_ENCRYPTDOCUMENT.equals(callSpec)) {
			return encryptDocument(args);
		} else if (CALL_DECRYPTDOCUMENT.equals(callSpec)) {
			return decryptDocument(args);
		} else {
			return super.basicInvoke(callSpec, args);
		}
	}

	/**
	 * Extension point for signing raw bytes; currently always silent, with no wizard path.
	 */
	protected ISignatureContainer basicSignBytes(IArgs args)
			throws SignLiveAPIException {
		return basicSignBytesSilent(args);
	}

	/**
	 * Signs the value of "bytes" by handing it, under the key "hash", to the PKCS#7 signer factory
	 * named by its fully qualified string. A caller-supplied "signer" factory spec is rejected
	 * with an illegal-argument error, and a missing "bytes" value is rejected the same way.
	 */
	protected ISignatureContainer basicSignBytesSilent(IArgs args)
			throws SignLiveAPIException {
		byte[] bytes = ArgTools.getByteArray(args, "bytes", null);
		if (bytes == null) {
			throw errorIllegalArgument("bytes missing");
		}
		try {
			InstanceSpec factorySpec = InstanceSpec.get(args,
					"signer", ISigner.class, null);
			if (factorySpec != null) {
				throw errorIllegalArgument("factory not supported");
			}
			IArgs factoryArgs = args.copy();
			factoryArgs.put("hash", bytes);
			return (ISignatureContainer) FunctorTools.perform(
					"com.rentatix.security.method.pkcs7.signing.PKCS7SignerFactory",
					factoryArgs);
		} catch (FunctorException e) {
			throw errorInvocation(e);
		}
	}

	/**
	 * Signs the document either silently or with a wizard, depending on the
	 * wizard style.
	 */
	protected ISignatureContainer basicSignDocument(IArgs args)
			throws SignLiveAPIException {
		// Only WizardStyle.NONE signs silently; any other style, including OPTIONAL, opens the
		// signing wizard. Validation, by contrast, also treats OPTIONAL as silent.
		WizardStyle style = getArgWizardStyle(args);
		if (WizardStyle.NONE == style) {
			return basicSignDocumentSilent(args);
		} else {
			return basicSignDocumentWizard(args, style);
		}
	}

	/**
	 * Signs one document of a batch with a signer shared across the batch. Batch-wide defaults are
	 * copied first and the per-document args are laid over them, so a per-document key wins.
	 * Example: a batch-wide "documentSigner" is used unless this document's args set their own.
	 * The chosen signer is injected as "digestSigner" for the document signer factory.
	 */
	protected ISignatureContainer basicSignDocument(IArgs args, ISigner signer,
			IArgs defaultArgs) throws SignLiveAPIException {
		IDocument<?> document = null;
		try {
			// defaultArgs are lower priority than args
			IArgs factoryArgs = defaultArgs.copy();
			ArgTools.putAll(factoryArgs, args);
			factoryArgs.put("digestSigner", signer);

			// The document is acquired from the merged args before signing so it stays held during
			// signing, and it is released in the finally block.
			document = getArgDocumentAcquire(factoryArgs);
			return basicSignDocumentSilent(factoryArgs);
		} finally {
			if (document != null) {
				document.release(document);
			}
		}
	}

	/**
	 * Signs every entry of documents with one signer session, so the signer is opened and, where
	 * needed, authenticated once per batch. Each binding's value must be an IArgs of per-document
	 * arguments. The batch args serve as their defaults. The session is stopped in finally even if
	 * a document fails. Despite its name, defaultArgs collects the signature locators, which are
	 * returned as "signatures" in binding order.
	 */
	protected Object basicSignDocuments(IArgs documents, IArgs args)
			throws SignLiveAPIException {
		ResultTools.getPropertyDescriptor(args, "signatures");
		IArgs result = Args.create();
		IArgs defaultArgs = Args.create();

		IDocumentSignerSession signerSession = createDocumentSignerSession(args);
		if (signerSession != null) {
			try {
				for (Iterator<?> i = documents.bindings(); i.hasNext();) {
					IArgs.IBinding binding = (IArgs.IBinding) i.next();
					IArgs documentArgs = (IArgs) binding.getValue();
					ISignatureContainer signature = basicSignDocument(
							documentArgs, signerSession.getSigner(), args);
					defaultArgs.add(signature.getLocator());
				}
			} finally {
				signerSession.stop();
			}
		}
		result.put("signatures", defaultArgs);
		return ResultTools.createResult(result, args);
	}

	/**
	 * Runs the document signer factory named by the "documentSigner" spec in args. When no spec is
	 * given, or the spec has no factory, DocumentSignerFactory.ID is used. The unchanged args are
	 * passed to that factory.
	 */
	protected ISignatureContainer basicSignDocumentSilent(IArgs args)
			throws SignLiveAPIException {
		InstanceSpec factorySpec = InstanceSpec.get(args,
				"documentSigner", Object.class, null);
		try {
			if (factorySpec == null) {
				factorySpec = InstanceSpec.createFromFactory(Object.class,
						null, Args.create());
			}
			if (factorySpec.getFactory() == null) {
				factorySpec.setFactory(DocumentSignerFactory.ID);
			}
			return (ISignatureContainer) FunctorTools.perform(
					factorySpec.getFactory(), args);
		} catch (FunctorException e) {
			throw errorInvocation(e);
		}
	}

	/**
	 * Opens the document signer wizard on a copy of the args that carries "style" and cascaded
	 * signer args. A cancelled wizard and a wizard that returns null both end as a cancel error.
	 */
	protected ISignatureContainer basicSignDocumentWizard(IArgs args,
			WizardStyle style) throws SignLiveAPIException {
		IArgs processorArgs = mapWizardArgs(args);
		ISignatureContainer result = null;
		try {
			// by default the document is not viewed
			if (!processorArgs.isDefined("viewDocument")) {
				processorArgs.put("viewDocument", false);
			}
			IArgs factoryArgs = createCascadedDocumentSignerArgs(processorArgs);
			result = (ISignatureContainer) WizardTools
					.processWizardFactoryId(
							DocumentSignerWizardFactory.ID,
							factoryArgs);
		} catch (FunctorCancelledException e) {
			throw errorCancel();
		} catch (FunctorException e) {
			throw errorInvocation(e);
		}
		if (result == null) {
			throw errorCancel();
		}
		return result;
	}

	/**
	 * Validates the certificate either silently or with a wizard, depending on
	 * the wizard style.
	 */
	protected IVSCertificate basicValidateCertificate(IArgs args)
			throws SignLiveAPIException {
		WizardStyle style = getArgWizardStyle(args);
		// NONE and OPTIONAL both validate silently; only the remaining styles show the certificate
		// validation wizard.
		if (WizardStyle.NONE == style || WizardStyle.OPTIONAL == style) {
			return basicValidateCertificateSilent(args);
		} else {
			return basicValidateCertificateWizard(args);
		}
	}

	protected IVSCertificate basicValidateCertificateSilent(IArgs args)
			throws SignLiveAPIException {
		try {
			return (IVSCertificate) FunctorTools.perform(
					CertificateValidatorFactory.ID, args);
		} catch (FunctorException e) {
			throw errorInvocation(e);
		}
	}

	/**
	 * Runs the certificate validator wizard. Cancellation becomes a cancel error, while a null
	 * result is returned as is.
	 */
	protected IVSCertificate basicValidateCertificateWizard(IArgs args)
			throws SignLiveAPIException {
		IArgs processorArgs = mapWizardArgs(args);
		IVSCertificate result = null;
		try {
			result = (IVSCertificate) WizardTools
					.processWizardFactoryId(
							CertificateValidatorWizardFactory.ID,
							processorArgs);
		} catch (FunctorCancelledException e) {
			throw errorCancel();
		} catch (FunctorException e) {
			throw errorInvocation(e);
		}
		return result;
	}

	/**
	 * Validates the document either silently or with a wizard, depending on
	 * the wizard style.
	 */
	protected IVSSignedDocument basicValidateDocument(IArgs args)
			throws SignLiveAPIException {
		WizardStyle style = getArgWizardStyle(args);
		// Same rule as for certificates: NONE and OPTIONAL validate silently.
		if (WizardStyle.NONE == style || WizardStyle.OPTIONAL == style) {
			return basicValidateDocumentSilent(args);
		} else {
			return basicValidateDocumentWizard(args);
		}
	}

	/**
	 * Runs the validator factory whose ID is given as the string "documentValidator", falling back
	 * to DocumentValidatorFactory.ID. The args, including the acquired "document" object, are
	 * passed unchanged.
	 */
	protected IVSSignedDocument basicValidateDocumentSilent(IArgs args)
			throws SignLiveAPIException {
		String factoryId = ArgTools.getString(args, "documentValidator", null);
		IVSSignedDocument result = null;
		try {
			if (factoryId == null) {
				factoryId = DocumentValidatorFactory.ID;
			}
			result = (IVSSignedDocument) FunctorTools.perform(factoryId, args);
		} catch (FunctorException e) {
			throw errorInvocation(e);
		}
		return result;
	}

	/**
	 * Wizard variant of document validation: the same factory lookup, but run as a processor
	 * through WizardTools on args that carry "style". Cancellation becomes a cancel error.
	 */
	protected IVSSignedDocument basicValidateDocumentWizard(IArgs args)
			throws SignLiveAPIException {
		IArgs processorArgs = mapWizardArgs(args);
		String factoryId = ArgTools.getString(processorArgs,
				"documentValidator", null);
		IVSSignedDocument result = null;
		try {
			if (factoryId == null) {
				factoryId = DocumentValidatorFactory.ID;
			}
			result = (IVSSignedDocument) WizardTools
					.processProcessorFactoryId(factoryId, processorArgs);
		} catch (FunctorCancelledException e) {
			throw errorCancel();
		} catch (FunctorException e) {
			throw errorInvocation(e);
		}
		return result;
	}

	/**
	 * Narrows the base connection check so that callers of this API only have to handle
	 * SignLiveAPIException.
	 */
	@Override
	protected void checkConnected() throws SignLiveAPIException {
		try {
			super.checkConnected();
		} catch (APIException e) {
			throw new SignLiveAPIException(e);
		}
	}

	/**
	 * Compare the given document with the hash provided in args for key
	 * 
	 * @param document
	 *            The document to check
	 * @param args
	 *            The args containing the reference digest
	 * @param key
	 *            The key for accessing the reference digest
	 * @throws IOException
	 *             If an io error occurs while fetching the documents content.
	 */
	protected void checkDocumentHash(IDocument<?> document, IArgs args,
			String key) throws IOException {
		// The reference digest must be in args under key; DocumentTools.checkHash compares it with
		// the document content.
		IDigest digest = ArgTools.getDigest(args, key);
		DocumentTools.checkHash(document, digest, true);
	}

	/**
	 * Check whether processing batch mode for the given batch size is allowed
	 * under the current configuration/licensing.
	 * 
	 * @param count
	 *            The intended batch size
	 * @throws LicenseException
	 *             If batch mode is blocked
	 */
	protected void checkMaxBatchSize(int count) {
		// Without the license property the batch limit is 1, so any multi-document batch is
		// refused. Example: count 3 with no property throws; with the property set to 10, count 3
		// passes; with -1 every count passes. A count of 0 always passes.
		int max = 1;
		LicenseProperty property = LicenseEnvironment.get()
				.getLicensePropertyMaxGlobal(LICPROP_BATCHSIZE);
		if (property != null) {
			max = property.getValueInt();
		}
		// -1 means unlimited
		if ((max != -1) && (max < count)) {
			throw new LicenseException(Msg.getString(
					"SignLiveAPIImpl.ErrorBatchSizeExceeded", max));
		}
	}

	/**
	 * Ends a signer kept open by openSigner. Only an ImmortalSigner is disposed here, through
	 * disposeReally; any other signer passed in is left untouched.
	 */
	public void closeSigner(IArgs args) throws SignLiveAPIException {
		checkConnected();

		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE,
					"closeSigner\n" + ArgTools.toPrintString(args, "")); //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		}

		ISigner signer = getArgSigner(args);
		if (signer instanceof ImmortalSigner) {
			((ImmortalSigner)signer).disposeReally();
		}

	}

	@Override
	public void connect(IArgs args) throws SignLiveAPIException {
		try {
			super.connect(args);
		} catch (APIException e) {
			throw new SignLiveAPIException(e);
		}
	}

	/**
	 * Copies the content of one locator into another. Both streams are closed in finally, so a
	 * failed copy does not leave the target open.
	 */
	protected void copyLocator(ILocator from, ILocator to) throws IOException {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = from.getInputStream();
			os = to.getOutputStream();
			StreamTools.copyStream(is, false, os, false);
		} finally {
			StreamTools.close(is);
			StreamTools.close(os);
		}
	}

	/**
	 * Prepares args for the signing wizard and session factories. When the "documentSigner" spec
	 * is absent, or present but with no args of its own, it is filled with a copy of all caller
	 * args, so the nested signer sees the same settings. The caller's args are not modified, since
	 * the work is done on a copy.
	 */
	protected IArgs createCascadedDocumentSignerArgs(IArgs args) {
		IArgs result = args.copy();
		InstanceSpec docSignerSpec = InstanceSpec.get(result,
				"documentSigner", IDocumentSigner.class, null);
		if (docSignerSpec == null || (docSignerSpec.getArgs().size() == 0)) {
			if (docSignerSpec == null) {
				docSignerSpec = InstanceSpec.createNew(IDocumentSigner.class);
				InstanceSpec.put(result, "documentSigner",
						docSignerSpec);
			}
			IArgs docSignerArgs = docSignerSpec.getArgs();
			IArgs sourceArgs = args.copy();
			ArgTools.putAll(docSignerArgs, sourceArgs);
			// The copied args may contain the "documentSigner" spec itself; clearing it keeps the
			// spec's args from pointing back to the spec.
			docSignerArgs.put("documentSigner", null);
		}
		return result;
	}

	/**
	 * Describes a certificate path as its state plus a list of certificate infos. The list is
	 * built by walking the path's certificates backwards.
	 */
	protected IArgs createCertificatePathStateInfo(IVSCertificatePath state)
			throws SignLiveAPIException {
		if (state == null) {
			return null;
		}
		IArgs result = Args.create();
		result.put("state", state.getState());
		IArgs certificates = Args.create();
		boolean first = true;
		// the first certificate in reverse order is skipped
		for (Iterator<?> i = new ReverseListIterator(state
				.getCertificateStates()); i.hasNext();) {
			IVSCertificate certificateState = (IVSCertificate) i.next();
			if (first) {
				first = false;
				continue;
			}
			IArgs certificate = createCertificateStateInfo(certificateState);
			certificates.add(certificate);
		}
		result.put("certificates", certificates);
		return result;
	}

	/**
	 * Turns a certificate validation state into a flat IArgs. It includes the subject, issuer,
	 * serial number, validity dates, key size (for public key certificates), signature algorithm
	 * OID, extensions, attributes and the Base64 DER encoding. Then it adds "ocsp", "crl" and
	 * "path" sub-states, each null when that check has no state. Through "path" this recurses into
	 * every certificate of the chain.
	 */
	protected IArgs createCertificateStateInfo(IVSCertificate state)
			throws SignLiveAPIException {
		if (state == null) {
			return null;
		}
		IArgs result = Args.create();
		result.put("state", state.getState());
		// The certificate fields are only filled when the validation target holds a certificate;
		// the state and the sub-check entries are added in every case.
		if (state.getValidationTarget() != null) {
			IX509Certificate certificate = (IX509Certificate) state
					.getValidationTarget().getImpl();
			if (certificate != null) {
				if (certificate.getSubjectX500Principal() != null) {
					result.put("subject", certificate.getSubjectX500Principal()
							.toString());
				}
				result.put("issuer", certificate.getIssuerX500Principal()
						.toString());
				result.put("serialNumber", certificate.getSerialNumber()
						.toString());
				result.put("notBefore",
						DF_UTC.format(certificate.getNotBefore()));
				result.put("notAfter", DF_UTC.format(certificate.getNotAfter()));
				if (certificate instanceof IX509PublicKeyCertificate) {
					int keySize = ((IX509PublicKeyCertificate) certificate)
							.getKeyBitSize();
					result.put("keyBitSize", keySize);
				}
				result.put("signatureAlgorithm", certificate.getSigAlgOID());
				result.put("extensions",
						createX509ExtensionsInfo(certificate));
				result.put("attributes",
						createX509AttributesInfo(certificate));
				try {
					result.put("encoded",
							Base64.getEncoder().encodeToString(certificate.getEncoded()));
				} catch (CertificateEncodingException e) {
					// An encoding failure ends the whole info with error code 3 rather than
					// leaving "encoded" out.
					throw new SignLiveAPIException(3, e);
				}
			}
		}
		result.put("ocsp", createOCSPStateInfo(state.getOCSPState()));
		result.put("crl", createCRLStateInfo(state.getCRLState()));
		result.put("path", createCertificatePathStateInfo(state
				.getCertificatePathState()));
		return result;
	}

	protected IArgs createCRLStateInfo(IVSCRL state)
			throws SignLiveAPIException {
		if (state == null) {
			return null;
		}
		IArgs result = Args.create();
		result.put("state", state.getState());
		return result;
	}

	/**
	 * Digests a locator's content with the named algorithm. An unknown algorithm gives error code
	 * 2 and a read failure gives code 3; the input stream is closed in finally in both cases.
	 */
	protected IDigest createDigest(String algorithm, ILocator locator)
			throws SignLiveAPIException {
		IDigester digester;
		InputStream is = null;
		try {
			digester = DigestTools.createDigester(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new SignLiveAPIException(2,
					"Digest algorithm " + algorithm + " not found");
		}
		try {
			is = locator.getInputStream();
			return DigestTools.digest(digester, is);
		} catch (IOException e) {
			throw new SignLiveAPIException(3, "IO Error", e);
		} finally {
			StreamTools.close(is);
		}
	}

	/**
	 * Parses a document list with one entry per line: a location, optionally followed by ';' and a
	 * digest string. Each entry becomes a descriptor with a "document" locator and, when a digest
	 * is given, a "documentHash". Example: the line "a.pdf;h" gives document a.pdf with the digest
	 * parsed from "h". The lines "b.pdf" and "b.pdf;" both give b.pdf without a hash, because
	 * split drops the trailing empty part.
	 */
	protected IArgs createDocumentDescriptors(ILocator documentListLocator)
			throws IOException {
		IArgs result = Args.create();

		// clear BOM marker if present...
		String content = StreamTools
				.toString(documentListLocator.getReader())
				.replace("\ufeff", "");
		// Lines may end with "\r\n" or "\n". The hash is trimmed, and empty lines are skipped.
		String[] lines = content.split("\\r?\\n");

		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			if (line.trim().isEmpty()) {
				continue;
			}
			// Only the first two ';'-separated fields are read; any further fields on the line are
			// ignored.
			String[] d = line.split("[;]");
			String docQualParts = d[0].trim();
			String hashStr = null;
			if (d.length > 1) {
				hashStr = d[1].trim();
			}
			IArgs descriptor = Args.create();
			ILocator locator = LocatorTools.createLocator(docQualParts,
					ApplicationLocatorFactory.get(), null);
			descriptor.put("document", locator);

			if (hashStr != null) {
				IDigest hash = DigestTools.createDigest(hashStr);
				// A digest string that DigestTools cannot parse fails the whole list rather than
				// signing that document without a check.
				if (hash == null) {
					throw new IOException("Cannot parse digest string: "
							+ hashStr);
				}
				descriptor.put("documentHash", hash);
			}

			result.add(descriptor);
		}

		return result;
	}

	/**
	 * Opens the signer session used for a whole batch. With WizardStyle.NONE the session factory
	 * is launched directly. Any other style goes through the session wizard. A missing session,
	 * from cancellation or a null result, ends as a cancel error, so callers always receive a
	 * non-null session.
	 */
	protected IDocumentSignerSession createDocumentSignerSession(IArgs args)
			throws SignLiveAPIException {
		IArgs processorArgs = createCascadedDocumentSignerArgs(args);
		IDocumentSignerSession result = null;
		WizardStyle style = getArgWizardStyle(processorArgs);
		if (WizardStyle.NONE == style) {
			try {
				result = (IDocumentSignerSession) FunctorTools.launch(
						DocumentSignerSessionFactory.ID, processorArgs);
			} catch (Exception e) {
				throw errorInvocation(e);
			}
		} else {
			IArgs factoryArgs = mapWizardArgs(processorArgs);
			try {
				result = (IDocumentSignerSession) WizardTools
						.processWizardFactoryId(
								DocumentSignerSessionWizardFactory.ID,
								factoryArgs);
			} catch (FunctorCancelledException e) {
				throw errorCancel();
			} catch (FunctorException e) {
				throw errorInvocation(e);
			}
		}
		if (result == null) {
			throw errorCancel();
		}
		return result;
	}

	/**
	 * Creates a new license token and processes it with the private key from the bundled key
	 * store; the resulting bytes are returned Base64-encoded under "token". Every failure,
	 * including key store loading, becomes error code 0.
	 */
	@Override
	public Object createLicenseToken(IArgs args) throws SignLiveAPIException {
		checkConnected();

		IArgs result = Args.create();

		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE,
					"createLicenseToken\n" + ArgTools.toPrintString(args, "")); //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		}

		try {
			LicenseToken token = LicenseToken.createNew();
			PrivateKey key = getPrivateKey();
			byte[] signature = token.decrypt(key);
			result.put("token", Base64.getEncoder().encodeToString(signature));
			return ResultTools.createResult(result, args);
		} catch (Exception e) {
			throw new SignLiveAPIException(0,
					"faile to create license token", e);
		}
	}

	protected IArgs createOCSPStateInfo(IVSOCSP state)
			throws SignLiveAPIException {
		if (state == null) {
			return null;
		}
		IArgs result = Args.create();
		result.put("state", state.getState());
		return result;
	}

	/**
	 * Wraps a signature entry's qualification state under "qes"; the value is null when the entry
	 * has no qualification state.
	 */
	protected IArgs createProfilesInfo(IVSSignatureEntry entryState)
			throws SignLiveAPIException {
		IArgs result = Args.create();
		result.put("qes",
				createQESStateInfo(entryState.getQualificationState()));
		return result;
	}

	/**
	 * Same "qes" wrapper for a timestamp's qualification state.
	 */
	protected IArgs createProfilesInfo(IVSTimestamp timestampState)
			throws SignLiveAPIException {
		IArgs result = Args.create();
		result.put("qes",
				createQESStateInfo(timestampState.getQualificationState()));
		return result;
	}

	protected IArgs createQESStateInfo(IVSQualification state)
			throws SignLiveAPIException {
		if (state == null) {
			return null;
		}
		IArgs result = Args.create();
		result.put("state", state.getState());
		return result;
	}

	/**
	 * Adds one info per entry of a container to results, tagged with the container locator, the
	 * entry's position among the entries added so far, and whether the container is detached. Any
	 * entry that is not a signature entry is treated as a timestamp entry. configurationArgs is
	 * passed along but not read here.
	 */
	protected void createSignatureContainerInfos(
			IVSSignatureContainer containerState, IArgs configurationArgs,
			IArgs results) throws SignLiveAPIException {
		int containerIndex = 0;
		for (IVSSignatureContainerEntry entryState : containerState
				.getEntryStates()) {
			IArgs argResult = null;
			if (entryState instanceof IVSSignatureEntry) {
				argResult = createSignatureStateInfo((IVSSignatureEntry) entryState);
			} else {
				argResult = createTimestampStateInfo((IVSTimestampEntry) entryState);
			}
			// containerIndex only advances when an info was added, so the indexes stay consecutive
			// within one container and restart at 0 for the next container.
			if (argResult != null) {
				argResult.put("container", containerState
						.getSignatureContainer().getLocator());
				argResult.put("containerIndex", containerIndex);
				String disposition = null;
				if (containerState.getSignatureContainer().isDetached()) {
					disposition = DISPOSITION_DETACHED;
				} else {
					disposition = DISPOSITION_EMBEDDED;
				}
				argResult.put("disposition", disposition);
				results.add(argResult);
				containerIndex++;
			}
		}
	}

	/**
	 * Collects the infos of all containers of a signed document into one flat list, in container
	 * order, then entry order.
	 */
	protected IArgs createSignatureInfos(IVSSignedDocument state,
			IArgs configurationArgs) throws SignLiveAPIException {
		IArgs result = Args.create();

		for (IVSSignatureContainer containerState : state
				.getSignatureContainerStates()) {
			createSignatureContainerInfos(containerState, configurationArgs,
					result);
		}
		return result;
	}

	/**
	 * Describes a signature entry: its state and message, integrity and algorithm data, signer
	 * certificate, attribute certificates (only when there are some), signing time (only when
	 * known) and qualification profile.
	 */
	protected IArgs createSignatureStateInfo(IVSSignatureEntry entryState)
			throws SignLiveAPIException {
		IArgs args = Args.create();
		args.put("type", "signature");
		args.put("state", entryState.getState());
		args.put("message", getStateMessage(entryState));
		addIntegrityStateInfo(args, entryState.getSignatureState());
		args.put("signerCertificate",
				createCertificateStateInfo(entryState.getCertificateState()));
		List<?> atributeCertificateStates = entryState
				.getAttributeCertificateStates();
		if (!atributeCertificateStates.isEmpty()) {
			IArgs c = Args.create();
			for (Iterator<?> i = atributeCertificateStates.iterator(); i
					.hasNext();) {
				IVSCertificate certificateState = (IVSCertificate) i.next();
				c.add(createCertificateStateInfo(certificateState));
			}
			args.put("attributeCertificates", c);
		}
		Date creationDate = entryState.getCreationDate();
		if (creationDate != null) {
			args.put("signingTime", DF_UTC.format(creationDate));
		}
		args.put("profiles", createProfilesInfo(entryState));
		return args;
	}

	protected void createTimestampInfo(IVSTimestamp entryState, IArgs args)
			throws SignLiveAPIException {
		if (entryState == null) {
			return;
		}
		ITimestamp timestamp = entryState.getTimestamp();
		if (timestamp != null) {
			ITimestampInfo timestampInfo = null;
			try {
				timestampInfo = timestamp.getTimestampInfo();
			} catch (IOException e) {
				Log.log(Level.WARN, e.getMessage(), e);
			}
			if (timestampInfo != null) {
				Date genTime = timestampInfo.getGenTime();
				if (genTime != null) {
					args.put("generationTime",
							DF_UTC.format(genTime));
				}
				X500Principal tsa = timestampInfo.getTsa();
				if (tsa != null) {
					args.put("authority", tsa.toString());
				}
				BigInteger serialNumber = timestampInfo.getSerialNumber();
				if (serialNumber != null) {
					args.put("serialNumber",
							serialNumber.toString());
				}
				String digestAlgorithmName = timestampInfo
						.getMessageImprintAlgorithmName();
				if (digestAlgorithmName != null) {
					args.put("digestAlgorithm",
							DigestAlgorithm.lookupOID(digestAlgorithmName));
				}
			}
		}
	}

	/**
	 * Like createSignatureInfos, but each entry is cast to a signature entry, and containerIndex
	 * counts containers rather than entries: all entries of the second container get 1.
	 * configurationArgs is not read.
	 */
	protected IArgs createTimestampInfos(IVSSignedDocument state,
			IArgs configurationArgs) throws SignLiveAPIException {
		IArgs result = Args.create();

		int containerIndex = 0;
		for (IVSSignatureContainer containerState : state
				.getSignatureContainerStates()) {
			for (IVSSignatureContainerEntry entryState : containerState
					.getEntryStates()) {
				IArgs argResult = createSignatureStateInfo((IVSSignatureEntry) entryState);
				argResult.put("container", containerState
						.getSignatureContainer().getLocator());
				argResult.put("containerIndex", containerIndex);
				result.add(argResult);
			}
			containerIndex++;
		}
		return result;
	}

	/**
	 * Describes a timestamp entry: its own state, the token's fields, the first signature of the
	 * timestamp's own signature container under "signature", and the qualification profile.
	 */
	protected IArgs createTimestampStateInfo(IVSTimestampEntry entryState)
			throws SignLiveAPIException {
		IArgs args = Args.create();
		args.put("type", "timestamp");
		args.put("state", entryState.getState());
		createTimestampInfo(entryState.getTimestampState(), args);
		IVSSignatureContainer signatureState = entryState.getTimestampState()
				.getSignatureState();
		// Only the first entry of the timestamp's signature container is reported; further entries
		// are not included.
		if (signatureState.getEntryStates().size() > 0) {
			IVSSignatureEntry entryStateX = (IVSSignatureEntry) signatureState
					.getEntryStates().get(0);
			IArgs signatureArgs = createSignatureStateInfo(entryStateX);
			args.put("signature", signatureArgs);
		}
		args.put("profiles", createProfilesInfo(entryState.getTimestampState()));

		return args;
	}

	protected IArgs createX509AttributeInfo(IX509Attribute attribute)
			throws SignLiveAPIException {
		IArgs result = Args.create();
		result.put("oid", attribute.getType());
		result.put("value", attribute.getStringValue());
		return result;
	}

	/**
	 * Returns null rather than an empty list when the certificate carries no attributes.
	 */
	protected IArgs createX509AttributesInfo(IX509Certificate certificate)
			throws SignLiveAPIException {
		IX509Attribute attributes[] = certificate.getX509Attributes();
		if (attributes == null || attributes.length == 0) {
			return null;
		}
		IArgs result = Args.create();
		for (IX509Attribute extension : attributes) {
			result.add(createX509AttributeInfo(extension));
		}
		return result;
	}

	/**
	 * Reports one extension by OID and criticality. A value is only added when a handler is
	 * registered for the OID. A handler failure is logged and reported as "???", so one unreadable
	 * extension does not fail the whole certificate info.
	 */
	protected IArgs createX509ExtensionInfo(X509Extension extension, String oid,
			boolean critical) throws SignLiveAPIException {
		IArgs result = Args.create();
		result.put("oid", oid);
		result.put("critical", critical);
		IX509ExtensionHandler extensionHandler = X509ExtensionRegistry.get()
				.lookupExtensionHandler(oid);
		if (extensionHandler != null) {
			try {
				result.put("value",
						extensionHandler.getStringValue(extension));
			} catch (Exception e) {
				// don't throw an runtime exception if we cant show a value...
				if (Log.isLoggable(Level.DEBUG)) {
					Log.warn("error creating X509 extension info", e);
				} else {
					Log.warn(
							"error creating X509 extension info ({})",
							ExceptionTools.getMessage(e));
				}
				result.put("value", "???");
			}
		}
		return result;
	}

	/**
	 * Lists the critical extensions first, then the non-critical ones. A null set from either
	 * getter is skipped, and a null certificate gives null.
	 */
	protected IArgs createX509ExtensionsInfo(X509Extension certificate)
			throws SignLiveAPIException {
		if (certificate == null) {
			return null;
		}
		IArgs result = Args.create();
		Set<?> oids = certificate.getCriticalExtensionOIDs();
		if (oids != null) {
			for (Iterator<?> i = oids.iterator(); i.hasNext();) {
				String oid = (String) i.next();
				result.add(createX509ExtensionInfo(certificate, oid, true));
			}
		}
		oids = certificate.getNonCriticalExtensionOIDs();
		if (oids != null) {
			for (Iterator<?> i = oids.iterator(); i.hasNext();) {
				String oid = (String) i.next();
				result.add(createX509ExtensionInfo(certificate, oid, false));
			}
		}
		return result;
	}

	@Override
	public Object decryptDocument(IArgs args) throws SignLiveAPIException {
		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE,
					"decryptDocument\n" + ArgTools.toPrintString(args, "")); //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		}
		return null;
	}

	/**
	 * Derives a sibling locator named by the input's typed name plus "." and the extension, for
	 * example a document with typed name "x" gives "x.tsr". With no parent, an in-memory
	 * ByteArrayLocator is returned with the typed name and the extension passed separately.
	 */
	protected ILocator deriveLocatorAddExtension(ILocator input,
			String extension) {
		ILocator parent = input.getParent();
		if (parent == null) {
			return new ByteArrayLocator(null, input.getTypedName(), extension);
		} else {
			return parent.getChild(input.getTypedName() + "." + extension);
		}
	}

	/**
	 * Derives a sibling locator named by the input's local name. With no parent, an in-memory
	 * locator with that name is returned.
	 */
	protected ILocator deriveLocatorRemoveExtension(ILocator input) {
		ILocator parent = input.getParent();
		if (parent == null) {
			return new ByteArrayLocator(null, input.getLocalName());
		} else {
			return parent.getChild(input.getLocalName());
		}
	}

	/**
	 * Derives a sibling locator named by the input's local name plus "." and the new extension,
	 * which is how ".p7m" and ".p7s" targets are built from a given container or signature.
	 */
	protected ILocator deriveLocatorReplaceExtension(ILocator input,
			String extension) {
		ILocator parent = input.getParent();
		if (parent == null) {
			return new ByteArrayLocator(null, input.getLocalName(), extension);
		} else {
			return parent
					.getChild(input.getLocalName() + "." + extension);
		}
	}

	/**
	 * Splits an enveloping CMS container into the document content and a detached signature.
	 * Output locators come from "document" (or "data") and "signature". When one is missing and
	 * its result property is requested, which is the default, it is derived from the container
	 * locator.
	 */
	@Override
	public Object detachSignature(IArgs args) throws SignLiveAPIException {
		checkConnected();

		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE,
					"detachSignature\n" + ArgTools.toPrintString(args, "")); //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		}

		IArgs descriptorDocument = ResultTools.getPropertyDescriptor(args,
				"document");
		IArgs descriptorSignature = ResultTools.getPropertyDescriptor(args,
				"signature");

		IArgs resultArgs = Args.create();
		boolean softReturnDocument = ResultTools.isPropertyReturn(
				descriptorDocument, true);
		boolean softReturnSignature = ResultTools.isPropertyReturn(
				descriptorSignature, true);
		ILocator containerLocator = ArgTools.getLocator(args,
				"container", null,
				ApplicationLocatorFactory.get());
		ILocator documentLocator = ArgTools.getLocator(args,
				"document", null,
				ApplicationLocatorFactory.get());
		if (documentLocator == null) {
			// ...alternatively
			documentLocator = ArgTools.getLocator(args,
					"data", null,
					ApplicationLocatorFactory.get());
		}
		// With no document locator and the document result not requested, no content is written
		// and "document" in the result is null; the signature side follows the same rule.
		if (documentLocator == null && softReturnDocument) {
			documentLocator = deriveLocatorRemoveExtension(containerLocator);
		}
		ILocator signatureLocator = ArgTools.getLocator(args,
				"signature", null,
				ApplicationLocatorFactory.get());
		if (signatureLocator == null && softReturnSignature) {
			signatureLocator = deriveLocatorReplaceExtension(
					containerLocator, "p7s");
		}
		try {
			CMS cms = CMS.createFromLocator(containerLocator);
			byte[] content = cms.getSignedData().getEncapContentInfo()
					.getContentBytes();
			// The content bytes are taken before the encapsulated content is replaced by a new
			// empty one, so the signature written below no longer carries the document.
			EncapsulatedContentInfo eci = (EncapsulatedContentInfo) EncapsulatedContentInfo.FACTORY
					.createNew();
			cms.getSignedData().setEncapContentInfo(eci);
			if (documentLocator != null) {
				write(documentLocator, content);
			}
			if (signatureLocator != null) {
				write(signatureLocator, cms.getDEREncoded());
			}
		} catch (IOException e) {
			throw errorIO(e);
		}
		resultArgs.put("document", documentLocator);
		resultArgs.put("signature", signatureLocator);
		return ResultTools.createResult(resultArgs, args);
	}

	/**
	 * Digests the content at "document" by running the digester factory with that locator under
	 * "locator". The locator is resolved without an application locator factory, unlike the other
	 * calls. The digest object is returned as "digest".
	 */
	@Override
	public Object digestBytes(IArgs args) throws SignLiveAPIException {
		checkConnected();

		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE,
					"digestBytes\n" + ArgTools.toPrintString(args, "")); //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		}

		IArgs resultArgs = Args.create();

		ILocator source = ArgTools.getLocator(args, "document", null, null);
		Object digest;
		try {
			IArgs factoryArgs = args.copy();
			factoryArgs.put("locator", source);
			digest = FunctorTools.perform(DigesterFactory.class
					.getName(), factoryArgs);
		} catch (FunctorException e) {
			throw errorInvocation(e);
		}
		resultArgs.put("digest", digest);
		return ResultTools.createResult(resultArgs, args);
	}

	@Override
	public Object digestDocument(IArgs args) throws SignLiveAPIException {
		return digestBytes(args);
	}

	@Override
	public void disconnect() throws SignLiveAPIException {
		try {
			super.disconnect();
		} catch (APIException e) {
			throw new SignLiveAPIException(e);
		}
	}

	@Override
	public Object encryptDocument(IArgs args) throws SignLiveAPIException {
		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE,
					"encryptDocument\n" + ArgTools.toPrintString(args, "")); //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		}
		return null;
	}

	/**
	 * Each error factory wraps the exception from the base class, so the base class decides the
	 * message and code while callers see SignLiveAPIException.
	 */
	@Override
	protected SignLiveAPIException errorCancel() {
		return new SignLiveAPIException(super.errorCancel());
	}

	@Override
	protected SignLiveAPIException errorIllegalArgument(String message) {
		return new SignLiveAPIException(super.errorIllegalArgument(message));
	}

	@Override
	protected SignLiveAPIException errorInvocation(Throwable e) {
		return new SignLiveAPIException(super.errorInvocation(e));
	}

	@Override
	protected SignLiveAPIException errorIO(IOException e) {
		return new SignLiveAPIException(super.errorIO(e));
	}

	/**
	 * Acquires the document from the "document" argument.
	 */
	protected IDocument<?> getArgDocumentAcquire(IArgs args)
			throws SignLiveAPIException {
		return getArgDocumentAcquire(args, "document");
	}

	/**
	 * Creates and acquires the document named by property. A missing document is an
	 * illegal-argument error that names the property, so callers get a non-null document or an
	 * exception, and must release it when done.
	 */
	protected IDocument<?> getArgDocumentAcquire(IArgs args, String property)
			throws SignLiveAPIException {
		try {
			IDocument<?> document = DocumentTools.createDocument(args, property);
			if (document == null) {
				throw errorIllegalArgument(property);
			}
			return document;
		} catch (IOException e) {
			throw errorIO(e);
		}
	}

	/**
	 * Resolves the "signer" argument; a signer that cannot be created becomes error code 0.
	 */
	protected ISigner getArgSigner(IArgs args) throws SignLiveAPIException {
		try {
			return SignerTools.getSigner(args, "signer");
		} catch (ObjectCreationException e) {
			throw new SignLiveAPIException(0, e);
		}
	}

	/**
	 * Reads the WizardStyle enum item stored under ARG_WIZARD.
	 */
	protected WizardStyle getArgWizardStyle(IArgs args) {
		return (WizardStyle) ArgTools.getEnumItem(args, WizardStyle.META,
				ARG_WIZARD);
	}

	/**
	 * Loads a JKS key store from the "keystore" class resource beside this class on first use and
	 * caches it. Because it is loaded with a null password, the store's integrity is not checked,
	 * as KeyStore.load defines.
	 */
	protected KeyStore getKeyStore() throws Exception {
		if (keyStore == null) {
			keyStore = KeyStore.getInstance("JKS", "SUN");
			ILocator locator = new ClassResourceLocator(getClass(), "keystore");
			InputStream is = null;
			try {
				is = locator.getInputStream();
				keyStore.load(is, null);
			} finally {
				StreamTools.close(is);
			}
		}
		return keyStore;
	}

	/**
	 * Reads one named property of the principal in "principal". The principal must implement
	 * IAccessSupport; a missing principal, an empty property name or a read failure each give
	 * error code 0.
	 */
	public Object getPrincipalProperty(IArgs args) throws SignLiveAPIException {
		checkConnected();

		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE,
					"getPrinicpalProperty\n" + ArgTools.toPrintString(args, "")); //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		}

		IPrincipal principal = DeviceTools.getPrincipal(args,
				"principal");
		if (principal == null) {
			throw new SignLiveAPIException(0,
					"principal missing");
		}
		String property = ArgTools.getString(args, "property",
				null);
		if (StringTools.isEmpty(property)) {
			throw new SignLiveAPIException(0,
					"argument 'property' missing");
		}
		try {
			return ((IAccessSupport) principal).getValue(property);
		} catch (FieldException e) {
			throw new SignLiveAPIException(0,
					"error reading property '" + property + "'", e);
		}
	}

	/**
	 * Reads the license token key under a fixed alias on first use and caches it. A null key from
	 * the store is not cached, so it is looked up again on the next call.
	 */
	protected PrivateKey getPrivateKey() throws Exception {
		if (privateKey == null) {
			char[] aliaspw = "KEY_PASSWORD_PLACEHOLDER".toCharArray();
			privateKey = (PrivateKey) getKeyStore().getKey(
					"SignLiveLicenseTokenAuthority", aliaspw);
		}
		return privateKey;
	}

	/**
	 * Builds a readable status from the state tree. For an invalid or unknown state, it joins the
	 * primary messages of the direct children that are themselves invalid or unknown. Otherwise,
	 * or when no such child exists, it uses the root's primary message. Example: an invalid state
	 * with children valid, invalid "A" and unknown "B" gives " A B". Each message is preceded by a
	 * space, so the result starts with a space.
	 */
	protected String getStateMessage(IValidationState state) {
		StringBuilder builder = new StringBuilder();
		IStateNode stateNode = StateNodeTools.createNode(state);
		boolean bsuccess = true;
		if (state.isInvalid() || state.isUnknown()) {
			for (IStateNode childr : stateNode.getChildren()) {
				if (childr.getState().isInvalid()
						|| childr.getState().isUnknown()) {
					bsuccess = false;
					builder.append(" ").append(childr.getPrimaryMessage());
				}
			}
		}
		if (bsuccess) {
			builder.append(" ").append(stateNode.getPrimaryMessage());
		}
		return builder.toString();
	}

	/**
	 * Copies the registered device providers into a new list, in registry order.
	 */
	public List<IDeviceProvider> listDeviceProviders(IArgs args)
			throws SignLiveAPIException {
		checkConnected();

		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE, "listDeviceProviders\n"
					+ ArgTools.toPrintString(args, "")); //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		}

		List<IDeviceProvider> list = new ArrayList<IDeviceProvider>();
		IDeviceProvider[] providerList = DeviceProviderRegistry.get()
				.getDeviceProviders();
		for (int i = 0; i < providerList.length; i++) {
			list.add(providerList[i]);
		}
		return list;
	}

	/**
	 * Lists the devices of the provider given by "deviceProvider", or else by "deviceType". A
	 * missing provider or a creation failure gives error code 0.
	 */
	public List<IDevice> listDevices(IArgs args) throws SignLiveAPIException {
		checkConnected();

		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE,
					"listPrincipals\n" + ArgTools.toPrintString(args, "")); //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		}
		try {
			IDeviceProvider provider = DeviceTools.getDeviceProvider(args,
					"deviceProvider");
			if (provider == null) {
				provider = DeviceTools.getDeviceProvider(args,
						"deviceType");
			}
			if (provider == null) {
				throw new SignLiveAPIException(0,
						"device provider missing");
			}
			return ListTools.toList(provider.listDevices(null));
		} catch (ObjectCreationException e) {
			throw new SignLiveAPIException(0,
					"device provider creation failed", e);
		}
	}

	/**
	 * Lists the principals of the device in "device" that pass the filter built from the optional
	 * "filter" argument, in the device's order.
	 */
	public List<IPrincipal> listPrincipals(IArgs args)
			throws SignLiveAPIException {
		checkConnected();

		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE,
					"listPrincipals\n" + ArgTools.toPrintString(args, "")); //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		}
		List<IPrincipal> result = new ArrayList<IPrincipal>();

		IDevice device;
		try {
			device = DeviceTools.getDevice(args, "device");
		} catch (ObjectCreationException e) {
			throw new SignLiveAPIException(0,
					"device creation error");
		}
		if (device == null) {
			throw new SignLiveAPIException(0,
					"device missing");
		}

		Object filterRef = args.get("filter", null);
		IPrincipalFilter filter;
		try {
			filter = PrincipalFilterTools.createFilter(filterRef);
		} catch (ObjectCreationException e) {
			throw new SignLiveAPIException(0,
					"can't create IPrincipalFilter", e);
		}

		for (Iterator<?> i = device.listPrincipals(filter); i.hasNext();) {
			IPrincipal principal = (IPrincipal) i.next();
			result.add(principal);
		}
		return result;
	}

	/**
	 * Copies args and mirrors the ARG_WIZARD value under "style", the key the wizard factories
	 * read; the original args keep their keys.
	 */
	protected IArgs mapWizardArgs(IArgs args) {
		IArgs result = args.copy();
		result.put("style", args.get(ARG_WIZARD));
		return result;
	}

	/**
	 * Wraps the resolved signer in an ImmortalSigner and returns it, so it can be passed back as
	 * "signer" to later calls. It stays open until closeSigner disposes it. Errors other than
	 * SignLiveAPIException become error code 0.
	 */
	public Object openSigner(IArgs args) throws SignLiveAPIException {
		checkConnected();

		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE,
					"openSigner\n" + ArgTools.toPrintString(args, "")); //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		}

		try {
			ISigner signer = getArgSigner(args);
			return new ImmortalSigner(signer);
		} catch (SignLiveAPIException e) {
			throw e;
		} catch (Exception e) {
			throw new SignLiveAPIException(0, e);
		}
	}

	/**
	 * Signs the "bytes" argument and returns the PKCS#7 container's locator as "signature". A null
	 * container returns null without a result wrapper.
	 */
	@Override
	public Object signBytes(IArgs args) throws SignLiveAPIException {
		checkConnected();

		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE,
					"signDigest\n" + ArgTools.toPrintString(args, "")); //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		}

		IArgs resultArgs = Args.create();
		ISignatureContainer signatureContainer = basicSignBytes(args);
		if (signatureContainer == null) {
			return null;
		}
		resultArgs.put("signature", signatureContainer.getLocator());

		return ResultTools.createResult(resultArgs, args);
	}

	/**
	 * Signs one document silently or with a wizard and returns the signature locator. The document
	 * is acquired first, so a missing document fails before any signer is opened, and it is held
	 * until signing ends.
	 */
	@Override
	public Object signDocument(IArgs args) throws SignLiveAPIException {
		checkConnected();

		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE,
					"signDocument\n" + ArgTools.toPrintString(args, "")); //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		}

		IArgs resultArgs = Args.create();

		IDocument<?> document = getArgDocumentAcquire(args);
		try {
			ISignatureContainer signatureContainer = basicSignDocument(args);
			if (signatureContainer == null) {
				return null;
			}
			resultArgs.put("signature", signatureContainer
					.getLocator());
		} finally {
			if (document != null) {
				document.release(document);
			}
		}
		return ResultTools.createResult(resultArgs, args);
	}

	/**
	 * Signs a batch. The documents come from the "documents" args or, if that is absent, from a
	 * list file in "documentList" that is first checked against "documentListHash" and then
	 * parsed. The number of descriptors is checked against the licensed batch size before any
	 * signing starts.
	 */
	@Override
	public Object signDocuments(IArgs args) throws SignLiveAPIException {
		checkConnected();

		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE,
					"signDocuments\n" + ArgTools.toPrintString(args, "")); //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		}

		IArgs documents = ArgTools.getArgs(args, "documents", null);
		if (documents == null) {

			IDocument<?> document = null;
			try {
				document = getArgDocumentAcquire(args, "documentList");
				// The list is checked against its expected digest before it is parsed, so a list
				// that does not match is never used to select documents.
				checkDocumentHash(document, args,
						"documentListHash");
				documents = createDocumentDescriptors(document.getLocator());
			} catch (IOException e) {
				throw errorIO(e);
			} finally {
				if (document != null) {
					document.release(document);
				}
			}
		}

		// check license
		checkMaxBatchSize(documents.size());

		return basicSignDocuments(documents, args);
	}

	/**
	 * Timestamps the whole content of one document and copies the timestamp token's container to
	 * the target locator. The target is "timestamp", else "locator", else the document's typed
	 * name plus ".tsr". A null timestamp from the factory returns null; the document is still
	 * released by the finally block.
	 */
	@Override
	public Object timestampDocument(IArgs args) throws SignLiveAPIException {
		checkConnected();

		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE,
					"timestampDocument\n" + ArgTools.toPrintString(args, "")); //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		}

		IArgs resultArgs = Args.create();

		IDocument<?> document = getArgDocumentAcquire(args);
		try {
			ILocator timestampTarget = null;

			timestampTarget = ArgTools.getLocator(args,
					"timestamp", null,
					ApplicationLocatorFactory.get());
			if (timestampTarget == null) {
				timestampTarget = ArgTools.getLocator(args,
						"locator", null,
						ApplicationLocatorFactory.get());
			}
			if (timestampTarget == null) {
				timestampTarget = deriveLocatorAddExtension(document
						.getLocator(), "tsr");
			}
			IArgs factoryArgs = args.copy();
			try {
				// The document content is read fully into memory and passed to the timestamp
				// factory as "data".
				factoryArgs
						.put("data", StreamTools
								.toByteArray(document.getLocator()
										.getInputStream()));
			} catch (IOException e) {
				throw errorIO(e);
			}
			ITimestamp timestamp = null;
			try {
				timestamp = (ITimestamp) FunctorTools.perform(
						TimestampCreatorFactory.ID, factoryArgs);
			} catch (FunctorException e) {
				throw errorInvocation(e);
			}
			if (timestamp == null) {
				return null;
			}
			ILocator timestampSource = timestamp.getSignatureContainer()
					.getLocator();
			try {
				copyLocator(timestampSource, timestampTarget);
			} catch (IOException e) {
				throw errorIO(e);
			}
			resultArgs.put("timestamp", timestampTarget);
		} finally {
			if (document != null) {
				document.release(document);
			}
		}
		return ResultTools.createResult(resultArgs, args);
	}

	/**
	 * Checks a raw signature over "bytes" with the public key of the certificate in "certificate".
	 * Any exception during the check counts as an invalid signature. A failure to build the
	 * certificate or its key raises error code 0.
	 */
	@Override
	public Object validateBytes(IArgs args) throws SignLiveAPIException {
		checkConnected();

		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE,
					"validateBytes\n" + ArgTools.toPrintString(args, "")); //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		}

		IArgs resultArgs = Args.create();

		try {
			byte[] bytes = ArgTools.getByteArray(args, "bytes", null);
			byte[] signature = ArgTools.getByteArray(args,
					"signature", null);
			PublicKey publicKey = ((IX509PublicKeyCertificate) CertificateTools
					.createCertificate(ArgTools.getObject(args,
							"certificate", null))).getPublicKey();
			boolean valid = false;
			try {
				valid = PpkTools.validate(signature, publicKey, null, bytes);
			} catch (Exception e) {
				valid = false;
			}
			// state 0: valid, 3: invalid
			resultArgs.put("state", valid ? 0 : 3);
		} catch (Exception e) {
			throw new SignLiveAPIException(0,
					"'certificate' not a valid certificate", e);
		}
		return ResultTools.createResult(resultArgs, args);
	}

	/**
	 * Validates a certificate and returns its state. A localized message and a full certificate
	 * info are included unless their result properties turn them off. The state is shown to the
	 * user only when its display property is set, since display defaults to false.
	 */
	@Override
	public Object validateCertificate(IArgs args) throws SignLiveAPIException {
		checkConnected();

		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE,
					"validateCertificate\n" + ArgTools.toPrintString(args, "")); //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		}

		IArgs descriptorState = ResultTools.getPropertyDescriptor(args,
				"state");
		IArgs descriptorMessage = ResultTools.getPropertyDescriptor(args,
				"message");
		IArgs descriptorCertificate = ResultTools.getPropertyDescriptor(args,
				"certificate");
		IArgs resultArgs = Args.create();

		IVSCertificate state = basicValidateCertificate(args);

		resultArgs.put("state", state.getState());
		if (ResultTools.isPropertyDisplay(descriptorState, false)) {
			ValidationTools.showState(state);
		}
		if (ResultTools.isPropertyReturn(descriptorMessage, true)) {
			resultArgs.put("message", getStateMessage(state));
		}
		if (ResultTools.isPropertyReturn(descriptorCertificate, true)) {
			resultArgs.put("certificate",
					createCertificateStateInfo(state));
		}

		return ResultTools.createResult(resultArgs, args);
	}

	/**
	 * Validates a signed document and builds the result in a fixed order: state, optional display,
	 * message, optional report, signature infos, embedding of validation data, then optional
	 * document and container locators. Validation data is embedded after the infos are built, so
	 * the infos describe the document as validated. The acquired document is released in finally.
	 */
	@Override
	public Object validateDocument(IArgs args) throws SignLiveAPIException {
		checkConnected();

		if (Log.isLoggable(Level.TRACE)) {
			Log.log(Level.TRACE,
					"validateDocument\n" + ArgTools.toPrintString(args, "")); //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		}

		IArgs stateDescriptor = ResultTools.getPropertyDescriptor(args,
				"state");
		IArgs messageDescriptor = ResultTools.getPropertyDescriptor(args,
				"message");
		IArgs signaturesDescriptor = ResultTools.getPropertyDescriptor(args,
				"signatures");
		IArgs documentDescriptor = ResultTools.getPropertyDescriptor(args,
				"document");
		IDocument<?> document = getArgDocumentAcquire(args);

		IArgs resultArgs = Args.create();
		try {
			IArgs validationArgs = args.copy();
			// The validators get the acquired document object rather than the raw argument, on a
			// copy so the caller's args keep their original value.
			validationArgs.put("document", document); //$NON-NLS-1$
			IVSSignedDocument state = basicValidateDocument(validationArgs);
			resultArgs.put("state", state.getState());
			if (ResultTools.isPropertyDisplay(stateDescriptor, false)) {
				ValidationTools.showState(state);
			}
			if (ResultTools.isPropertyReturn(messageDescriptor, true)) {
				resultArgs.put("message", getStateMessage(state));
			}
			IDocument<?> documentResult = basicCreateValidationReport(state,
					args);
			if (documentResult != null) {
				// A report is only saved when it was changed. A read-only locator is replaced by
				// an in-memory locator with the same typed name so the save has a writable target.
				// A save failure is only logged and the report locator is still returned.
				if (documentResult.isChanged()) {
					ILocator locator = documentResult.getLocator();
					if (locator.isReadOnly()) {
						// in memory
						locator = new ByteArrayLocator(null, locator
								.getTypedName());
					}
					try {
						// use content-aware save mechanism
						FunctorTools.perform(
								"com.rentatix.application.document.processor.DocumentSaverFactory",
								Args
										.createNamed("document",
												documentResult, "locator",
												locator));
					} catch (FunctorException e) {
						Log.warn("Error saving report document ({})", e.getMessage());
					}
				}
				try {
					resultArgs
							.put("report", documentResult.getLocator());
				} finally {
					// The report document is released as soon as its locator is in the result.
					documentResult.release(null);
				}
			}
			if (ResultTools.isPropertyReturn(signaturesDescriptor, true)) {
				IArgs signatures = createSignatureInfos(state,
						signaturesDescriptor);
				resultArgs.put("signatures", signatures);
			}
			basicEmbedValidationData(state, args);
			// Returning the document is off by default. When it is on, the result holds the
			// document locator plus the locators of all signature containers other than the
			// document itself, so a container embedded in the document is not listed twice.
			// "signatureContainers" is only added when at least one remains.
			if (ResultTools.isPropertyReturn(documentDescriptor, false)) {
				ISignedDocument signedDocument = state.getSignedDocument();
				resultArgs.put("document", document.getLocator());
				IArgs signatureContainers = Args.create();
				for (ISignatureContainer container : IterableTools.in(
						signedDocument.containerIterator())) {
					if (container.getLocator().equals(document.getLocator())) {
						continue;
					}
					signatureContainers.add(container.getLocator());
				}
				if (signatureContainers.size() > 0) {
					resultArgs.put("signatureContainers",
							signatureContainers);
				}
			}
		} finally {
			if (document != null) {
				document.release(null);
			}
		}
		return ResultTools.createResult(resultArgs, args);
	}

	/**
	 * Writes all bytes to the locator's output stream and closes it in finally, whether or not the
	 * write succeeded.
	 */
	protected void write(ILocator locator, byte[] bytes) throws IOException {
		OutputStream os = null;
		try {
			os = locator.getOutputStream();
			os.write(bytes);
		} finally {
			StreamTools.close(os);
		}
	}

}
