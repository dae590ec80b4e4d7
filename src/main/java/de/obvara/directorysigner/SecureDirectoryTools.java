package de.obvara.directorysigner;

import de.obvara.directorysigner.filesystem.FSDirectory;
import de.obvara.directorysigner.filesystem.IFSElement;
import de.obvara.directorysigner.filesystem.IFileResolver;
import de.obvara.directorysigner.signing.StandardDirectorySigner;
import de.obvara.directorysigner.validation.IVSSecureDirectory;
import de.obvara.directorysigner.validation.IVSSecureFile;
import de.obvara.directorysigner.validation.SecureElementStateVisitor;
import de.obvara.directorysigner.validation.StandardDirectoryValidator;
import de.obvara.directorysigner.validation.VTSignedFile;
import de.obvara.directorysigner.xfile.XFileException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.pkcs7.CMSEnvironment;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SecureDirectoryTools {

	/**
	 * Texts of thrown exceptions are looked up in this bundle by key.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Name of the signed marker file inside the component info directory.
	 */
	private static final String NAME_IDFILE = "id.txt";

	static {
		// what the stage's security instrument installs, for the tools used outside of a stage
		if (Security.getProvider("BC") == null) { //$NON-NLS-1$
			new BouncyCastleProviderInstaller().install();
		}
		CMSEnvironment.get();
	}

	/**
	 * Adds only errors and warnings of one element to the list, each prefixed with the element's
	 * absolute path; info messages are dropped.
	 */
	protected static void collectQualifiedErrorsAndWarnings(IFSElement fsElement, IValidationState validationState,
			List<IValidationMessage> messages) {
		final List<IValidationMessage> elementMessages = (List<IValidationMessage>) (List) validationState
				.getMessages();
		for (IValidationMessage message : elementMessages) {
			if (message.isError() || message.isWarning()) {
				messages.add(qualify(message, fsElement));
			}
		}
	}

	/**
	 * Writes the current time in milliseconds into the id file and signs it, so every sealing
	 * yields a new id and a new digest.
	 */
	public static IDigest createDirectoryId(File directory, ISigner signer) throws IOException {
		File file = getIdFile(directory);
		FileTools.write(file, String.valueOf(System.currentTimeMillis()));
		VTSignedFile signedFile = new VTSignedFile(file);
		signedFile.sign(signer);
		return signedFile.getFileDigest();
	}

	public static IDigest getDigest(File source, Certificate certificate) throws IOException {
		IX509PublicKeyCertificate x509Certificate = CertificateTools.wrapJDKCert(
				(X509Certificate) certificate);
		return getDigest(source, x509Certificate);
	}

	/**
	 * The given certificates become the trust anchors for checking the id file signature.
	 */
	public static IDigest getDigest(File source, Collection certs) throws IOException {
		ValidationParameters parameters = new ValidationParameters();
		parameters.setTrustedCerts(certs);
		return getDigest(source, parameters);
	}

	/**
	 * This checks for the presence of the security marker first. If this is not
	 * present, then the signature of the directory could not be verified.
	 * 
	 * Once, the security marker has been verified, the digest of this marker
	 * file is returned.
	 * 
	 * @param source
	 * @param parameters
	 * @return
	 * @throws IOException
	 */
	public static IDigest getDigest(File source, IValidationParameters parameters) throws IOException {
		// getIdFile never returns null, so a missing file is not caught by this check but fails
		// later in verify.
		File file = getIdFile(source);
		if (file == null) {
			throw new IOException(Msg.getString("SecureDirectoryTools.IdFileMissing")); //$NON-NLS-1$
		}
		VTSignedFile signedFile = new VTSignedFile(file);
		IValidationState validationState = signedFile.verify(parameters);
		// An unverified marker is never returned as a digest; callers get an IOException instead.
		if (!validationState.isValid()) {
			throw new IOException(Msg.getString("SecureDirectoryTools.IdFileInvalidSignature")); //$NON-NLS-1$
		}
		return signedFile.getFileDigest();
	}

	public static IDigest getDigest(File source, IX509PublicKeyCertificate certificate) throws IOException {
		Set<IX509PublicKeyCertificate> certificates = new HashSet<IX509PublicKeyCertificate>();
		certificates.add(certificate);
		return getDigest(source, certificates);
	}

	/**
	 * The id file path is built from the directory's component info directory, whether or not the
	 * file exists.
	 */
	protected static File getIdFile(File source) {
		FSDirectory directory = new FSDirectory(source);
		File componentInfDirectory = directory.getComponentInf();
		File file = new File(componentInfDirectory, NAME_IDFILE);
		return file;
	}

	/**
	 * Returns an empty list for a valid directory; otherwise walks all nested states and collects
	 * messages of every invalid directory and file.
	 */
	public static List<IValidationMessage> getModificationMessages(IVSSecureDirectory validationState) {
		final List<IValidationMessage> messages = new ArrayList<IValidationMessage>();

		// Skipping the visit for a valid tree keeps the result empty even if valid states carry
		// warnings.
		if (validationState.isValid()) {
			return messages;
		}

		validationState.accept(new SecureElementStateVisitor() {

			@Override
			protected void basicVisitDirectoryState(IVSSecureDirectory state) {
				if (!state.isValid()) {
					collectQualifiedErrorsAndWarnings(state.getSecureElement(), state, messages);
				}
			}

			@Override
			protected void basicVisitFileState(IVSSecureFile state) {
				if (!state.isValid()) {
					collectQualifiedErrorsAndWarnings(state.getSecureElement(), state, messages);
				}
			}
		});

		return messages;
	}

	/**
	 * With a null element or an element without a file the text is kept unchanged; the severity is
	 * always kept.
	 */
	protected static IValidationMessage qualify(IValidationMessage message, IFSElement element) {
		String qualifiedText = message.getText();
		if (element != null) {
			File file = element.getFile();
			if (file != null) {
				qualifiedText = file.getAbsolutePath() + ": " + qualifiedText; //$NON-NLS-1$
			}
		}
		return new ValidationMessage(message.getSeverity(), qualifiedText);
	}

	/**
	 * Sign a directory and all it's subdirectories.
	 * 
	 * @param source
	 * @param resolver
	 * @param signer
	 * @throws IOException
	 * @throws XFileException
	 */
	public static void sealDirectory(File source, IFileResolver resolver, ISigner signer) throws IOException,
			XFileException {
		// A null component name is passed on to the signer.
		sealDirectory(source, resolver, signer, null);
	}

	/**
	 * Sign a directory and all it's subdirectories.
	 * 
	 * @param source
	 * @param resolver
	 * @param signer
	 * @param componentName
	 * @throws IOException
	 * @throws XFileException
	 */
	public static void sealDirectory(File source, IFileResolver resolver, ISigner signer, String componentName)
			throws IOException, XFileException {
		// A null resolver is passed as is to FSDirectory.
		FSDirectory directory = new FSDirectory(source, resolver);
		StandardDirectorySigner directorySigner = new StandardDirectorySigner(signer);
		directorySigner.setComponentName(componentName);
		directorySigner.signDirectory(directory);
	}

	/**
	 * Sign a directory and all it's subdirectories.
	 * 
	 * @param source
	 * @param signer
	 * @throws IOException
	 * @throws XFileException
	 */
	public static void sealDirectory(File source, ISigner signer) throws IOException, XFileException {
		sealDirectory(source, null, signer);
	}

	/**
	 * One line per message: timestamp, severity and text. hh is a 12 hour clock with no AM or PM,
	 * so 01:00 and 13:00 print alike.
	 */
	public static String toString(IVSSecureDirectory vsDirectory) {
		StringWriter sw = new StringWriter();
		List<IValidationMessage> messages = getModificationMessages(vsDirectory);
		for (Iterator<IValidationMessage> iterator = messages.iterator(); iterator.hasNext();) {
			IValidationMessage message = iterator.next();
			// SimpleDateFormat is not thread safe, so a new one is made for each message.
			sw.write(new SimpleDateFormat("dd.MM.yyyy hh:mm:ss").format(message.getTimestamp()) + "   "); //$NON-NLS-1$
			if (message.isInfo()) {
				sw.write("Info:   "); //$NON-NLS-1$
			} else if (message.isWarning()) {
				sw.write("Warning:   "); //$NON-NLS-1$
			} else if (message.isError()) {
				sw.write("Error:   "); //$NON-NLS-1$
			}
			sw.write(message.getText());
			sw.write(StringTools.LS);
		}
		return sw.toString();
	}

	/**
	 * Validate the integrity of a directory and all it's subdirectories
	 * 
	 * @param source
	 *            The directory to validate
	 * @param certificate
	 *            The certificate to use for validating the directory signature
	 * @return The secure directory object holding the (negative) validation
	 *         result.
	 */
	public static IVSSecureDirectory validateDirectory(File source, Certificate certificate) {
		// The certificate must be an X509Certificate or the cast throws ClassCastException.
		IX509PublicKeyCertificate xcertificate = CertificateTools.wrapJDKCert(
				(X509Certificate) certificate);
		return validateDirectory(source, xcertificate);
	}

	/**
	 * Validate the integrity of a directory and all it's subdirectories
	 * 
	 * @param source
	 *            The directory to validate
	 * @param caCertificates
	 *            A collection of trusted certificates.
	 * @return The secure directory object holding the (negative) validation
	 *         result.
	 */
	public static IVSSecureDirectory validateDirectory(File source, Collection caCertificates) {
		return validateDirectory(source, null, caCertificates);
	}

	/**
	 * Validate the integrity of a directory and all it's subdirectories
	 * 
	 * @param source
	 *            The directory to validate
	 * @param resolver
	 *            The file resolver
	 * @param certificate
	 *            The certificate to use for validating the directory signature
	 * @return The secure directory object holding the (negative) validation
	 *         result.
	 */
	public static IVSSecureDirectory validateDirectory(File source, IFileResolver resolver, Certificate certificate) {
		IX509PublicKeyCertificate xcertificate = CertificateTools.wrapJDKCert(
				(X509Certificate) certificate);
		return validateDirectory(source, resolver, xcertificate);
	}

	/**
	 * Validate the integrity of a directory and all it's subdirectories
	 * 
	 * @param source
	 *            The directory to validate
	 * @param resolver
	 *            The file resolver
	 * @param caCertificates
	 *            A collection of trusted certificates.
	 * @return The secure directory object holding the (negative) validation
	 *         result.
	 */
	public static IVSSecureDirectory validateDirectory(File source, IFileResolver resolver, Collection caCertificates) {
		ValidationParameters dsParameters = new ValidationParameters();
		dsParameters.setTrustedCerts(caCertificates);
		return validateDirectory(source, resolver, dsParameters);
	}

	/**
	 * Validate the integrity of a directory and all it's subdirectories
	 * 
	 * @param source
	 *            The directory to validate
	 * @param resolver
	 *            The file resolver
	 * @param dsParameters
	 *            The validation parameters
	 * @return The secure directory object holding the (negative) validation
	 *         result.
	 */
	public static IVSSecureDirectory validateDirectory(File source, IFileResolver resolver,
			IValidationParameters dsParameters) {
		FSDirectory directory = new FSDirectory(source, resolver);
		StandardDirectoryValidator directoryValidator = new StandardDirectoryValidator(dsParameters);
		return directoryValidator.validateDirectory(directory);
	}

	/**
	 * Validate the integrity of a directory and all it's subdirectories
	 * 
	 * @param source
	 *            The directory to validate
	 * @param resolver
	 *            The file resolver
	 * @param dsParameters
	 *            The validation parameters for the directory signature
	 * @param cpParamters
	 *            The validation parameters for the component
	 * @return The secure directory object holding the (negative) validation
	 *         result.
	 */
	public static IVSSecureDirectory validateDirectory(File source, IFileResolver resolver,
			IValidationParameters dsParameters, IValidationParameters cpParamters) {
		// Unlike the overloads above, the component data is checked with its own parameters.
		FSDirectory directory = new FSDirectory(source, resolver);
		StandardDirectoryValidator directoryValidator = new StandardDirectoryValidator(dsParameters, cpParamters);
		return directoryValidator.validateDirectory(directory);
	}

	/**
	 * Validate the integrity of a directory and all it's subdirectories
	 * 
	 * @param source
	 *            The directory to validate
	 * @param resolver
	 *            The file resolver
	 * @param certificate
	 *            The certificate to use for validating the directory signature
	 * @return The secure directory object holding the (negative) validation
	 *         result.
	 */
	public static IVSSecureDirectory validateDirectory(File source, IFileResolver resolver,
			IX509PublicKeyCertificate certificate) {
		// A single certificate becomes a one element trust set.
		Set<IX509PublicKeyCertificate> certificates = new HashSet<IX509PublicKeyCertificate>();
		certificates.add(certificate);
		return validateDirectory(source, resolver, certificates);
	}

	/**
	 * Validate the integrity of a directory and all it's subdirectories
	 * 
	 * @param source
	 *            The directory to validate
	 * @param certificate
	 *            The certificate to use for validating the directory signature
	 * @return The secure directory object holding the (negative) validation
	 *         result.
	 */
	public static IVSSecureDirectory validateDirectory(File source, IX509PublicKeyCertificate certificate) {
		Set<IX509PublicKeyCertificate> certificates = new HashSet<IX509PublicKeyCertificate>();
		certificates.add(certificate);
		return validateDirectory(source, certificates);
	}
}
