package de.obvara.directorysigner.validation;

import de.obvara.directorysigner.component.CPComponent;
import de.obvara.directorysigner.component.CPFile;
import de.obvara.directorysigner.component.ComponentTools;
import de.obvara.directorysigner.filesystem.FSDirectory;
import de.obvara.directorysigner.filesystem.FSFile;
import de.obvara.directorysigner.filesystem.IFSDirectory;
import de.obvara.directorysigner.filesystem.IFSElement;
import de.obvara.directorysigner.filesystem.IFSFile;
import de.obvara.directorysigner.util.Utils;
import de.obvara.directorysigner.xfile.EnumType;
import de.obvara.directorysigner.xfile.XFile;
import de.obvara.directorysigner.xfile.XFileException;
import de.obvara.directorysigner.xfile.XFileTools;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.commonpki.CommonPKIValidationContextFactory;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Validates a directory tree against the descriptor (container) file of each signed level: each
 * descriptor's signature is verified, required entries are checked for presence, unexpected
 * entries are flagged and each signed file's digest is compared with the digests listed in the
 * component files.
 */
public class StandardDirectoryValidator implements IDirectoryValidator {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final Attribute ATTR_COMPONENT = new Attribute("component");

	private static final Attribute ATTR_SIGNATURES = new Attribute(
			"signatures");

	private IValidationParameters certificateValidationParameters;

	private IValidationParameters rootValidationParameters;

	private IValidationContext validationContext;

	public StandardDirectoryValidator(IValidationParameters certificateParams) {
		// With one parameter set the top-level descriptor and all nested descriptors and component
		// files are verified with the same parameters.
		this(certificateParams, certificateParams);
	}

	public StandardDirectoryValidator(
			IValidationParameters certificateParams,
			IValidationParameters rootParams) {
		setCertificateValidationParameters(certificateParams);
		setRootValidationParameters(rootParams);
	}

	/*
	 * calculate the final and overall validation state from the sub element
	 * validation states.
	 */
	protected void calculateDirectoryState(VSSecureDirectory result) {
		// signed structure or not ?
		IVSFileSignature cistate = result.getContainerInfoState();
		// No container state means no signature was evaluated at all, so the directory is invalid
		// outright.
		if (cistate == null) { // not signed in any case, invalid
			result.invalidate(ValidationMessage.createError(Msg
					.getString("StandardDirectoryValidator.NoValidSignature")));
			return;
		}
		if (cistate.isValid()) { // the signature of info file is valid, nothing
									// more to do
			result.setState(cistate.getState());
		} else {
			// getSignerCertificates only collects signers whose signature itself verified, so an
			// empty list here means no usable signature; a non-empty list means the signature is
			// intact but its certificate is not trusted, reported as state 2 with one warning per
			// signer.
			if (cistate.getSignerCertificates().isEmpty()) {
				// not signed at all, hopeless
				result.invalidate(ValidationMessage.createError(Msg
						.getString("StandardDirectoryValidator.NoValidSignature")));
			} else {
				// a signature that is not (yet) trusted
				result.setState(2);
				for (IX509Certificate signer : cistate.getSignerCertificates()) {
					String signerId = signer.getSubjectX500Principal()
							.toString();
					result.addMessage(ValidationMessage.createWarning(Msg
							.getString(
									"StandardDirectoryValidator.UnknownDirectorySigner",
									new Object[] { signerId })));
				}
			}
		}
	}

	/*
	 * compute the overall state of the file considering all its digest states.
	 */
	protected void calculateFileState(VSSecureFile result) {
		// One valid signer is enough; further signers are not examined once one is found.
		boolean trusted = false;
		for (IVSSigner signer : result.getSignerStates()) {
			if (signer.isValid()) {
				trusted = true;
				break;
			}
		}
		int state;
		if (trusted) {
			// contained in digest, file state is valid regardless of the
			// signature state
			state = 0;
			result.addMessage(ValidationMessage.createInfo(Msg
					.getString("StandardDirectoryValidator.SignatureValid")));
		} else {
			// These certificates come only from signers whose digest matched, so a non-empty list
			// means the content is intact but no signer is trusted.
			List<IX509Certificate> signerStates = result.getSignerCertificates();
			if (signerStates.isEmpty()) {
				// no valid signature, not known and not trusted -> invalid
				state = 3;
				result.addMessage(ValidationMessage.createError(Msg
						.getString("StandardDirectoryValidator.NoValidSignature")));
			} else {
				// digest matches, but the signer is not trusted
				state = 2;
				for (IX509Certificate signer : signerStates) {
					String signerId = signer.getSubjectX500Principal()
							.toString();
					result.addMessage(ValidationMessage.createWarning(Msg
							.getString(
									"StandardDirectoryValidator.UnknownFileSigner",
									new Object[] { signerId })));
				}
			}
		}
		// State is 0 (trusted), 2 (intact, untrusted signer) or 3 (no matching digest);
		// VSSecureFile may already carry a higher state from addSignerState.
		result.setState(state);
	}

	/**
	 * @return the certificate validation parameters.
	 */
	public IValidationParameters getCertificateValidationParameters() {
		return certificateValidationParameters;
	}

	protected CPComponent getComponent(IVSFileSignature signatureState) {
		return (CPComponent) signatureState.getAttribute(ATTR_COMPONENT);
	}

	/**
	 * @return the rootValidationParameters
	 */
	public IValidationParameters getRootValidationParameters() {
		return rootValidationParameters;
	}

	/**
	 * The list of file signatures for all files in a directory.
	 */
	@SuppressWarnings("unchecked")
	protected List<IVSFileSignature> getSignatures(IFSDirectory targetDirectory) {
		// Null unless setupDirectory has run for this directory and releaseDirectory has not yet
		// cleared it.
		return (List) targetDirectory.getAttribute(ATTR_SIGNATURES);
	}

	protected List<IVSFileSignature> getSignaturesForElement(IFSElement element) {
		IFSDirectory targetDirectory = element.getParent();
		if (targetDirectory == null) {
			// An element without a parent has no component files that could cover it.
			return Collections.emptyList();
		}
		// May be null if the parent directory was never set up; validateFile iterates this result
		// directly.
		@SuppressWarnings("unchecked")
		List<IVSFileSignature> signatures = (List) targetDirectory
				.getAttribute(ATTR_SIGNATURES);
		return signatures;
	}

	public IValidationContext getValidationContext() {
		// Built lazily once and then shared by every verification this validator performs.
		if (validationContext == null) {
			IArgs args = Args.create();
			// Revocation checks are turned off; chains end at the first intermediate trust anchor.
			args.put("stopOnIntermediateTrustAnchor", true);
			args.put("checkCRL", false);
			args.put("checkOCSP", false);
			IValidationContext context = CommonPKIValidationContextFactory
					.get().createValidationContext(args);
			// decorate the validation context with our own functionality
			validationContext = new DirectorySignerValidationContextDecorator()
					.decorate(context, args);
		}
		return validationContext;
	}

	/*
	 * Parse the content of a component file and return its signedFile
	 * representation together with its validation result and the CPComponent
	 * representation.
	 */
	protected IVSFileSignature parseAndValidateComponentFile(File containerFile) {
		VTSignedFile signedFile = new VTSignedFile(containerFile);
		signedFile.setValidationContext(getValidationContext());
		// The signature is verified before parsing, so a parse failure replaces the verification
		// result with an invalid state that carries no component.
		IVSFileSignature result = signedFile
				.verify(getCertificateValidationParameters());
		try {
			CPComponent component = ComponentTools
					.parseComponent(containerFile);
			if (component == null) {
				// A null parse result is reported like an I/O error, with an empty detail text.
				return VSFileSignature.createInvalid(
						signedFile,
						Msg.getString(
								"StandardDirectoryValidator.ErrorParsingDescription",
								new Object[] { containerFile.getAbsolutePath(),
										"" }));
			}
			// The component is stored on the signature state so validateFile can look up per-file
			// digests later.
			setComponent(result, component);
			return result;
		} catch (IOException e) {
			String message = e.getLocalizedMessage();
			return VSFileSignature.createInvalid(signedFile, Msg.getString(
					"StandardDirectoryValidator.ErrorParsingDescription",
					new Object[] { containerFile.getAbsolutePath(), message }));
		}
	}

	protected void releaseDirectory(IFSDirectory targetDirectory) {
		// Clears the per-directory signature list so it does not outlive the validation of that
		// directory.
		setSignatures(targetDirectory, null);
	}

	/**
	 * @param certificateValidationParameters
	 *            the certificate validation parameters to set.
	 */
	public void setCertificateValidationParameters(
			IValidationParameters certificateValidationParameters) {
		this.certificateValidationParameters = certificateValidationParameters;
	}

	protected void setComponent(IVSFileSignature signatureState,
			CPComponent component) {
		signatureState.setAttribute(ATTR_COMPONENT, component);
	}

	/**
	 * @param rootValidationParameters
	 *            the rootValidationParameters to set
	 */
	public void setRootValidationParameters(
			IValidationParameters rootValidationParameters) {
		this.rootValidationParameters = rootValidationParameters;
	}

	/**
	 * Prepare a list of signatures for the files in targetDirectory.
	 * 
	 * @param targetDirectory
	 *            the directory of whose files a signature list should be
	 *            prepared.
	 * @param signatures
	 *            the signature list to provide for the files in the target
	 *            directory
	 */
	protected void setSignatures(IFSDirectory targetDirectory,
			List<IVSFileSignature> signatures) {
		targetDirectory.setAttribute(ATTR_SIGNATURES, signatures);
	}

	/*
	 * setup signature states
	 */
	protected void setupDirectory(IFSDirectory targetDirectory) {
		// Every component file is kept, even unparsable ones; validateFile skips entries without a
		// component.
		List<IVSFileSignature> signatures = new ArrayList<IVSFileSignature>();
		// collect and validate signature states
		for (File signatureFile : targetDirectory.getComponentFiles()) {
			signatures.add(parseAndValidateComponentFile(signatureFile));
		}
		setSignatures(targetDirectory, signatures);
	}

	protected IVSSecureDirectory validate(IFSDirectory targetDirectory,
			XFile target, IFSElement[] children, VSSecureDirectory result,
			int depth) {
		// first check if all required entries exist
		for (XFile context : target.getComponents()) {
			if (context.isRequired()) {
				// A required descriptor entry with no matching child on disk is reported as an
				// invalid placeholder element so the missing item shows in the result tree.
				IFSElement[] resultElements = Utils.findFiles(context, children);
				if (resultElements.length == 0) {
					// not fulfilled -> create a fake element and add
					// as a result (invalid)
					IVSSecureElement element;
					String message;
					if (context.getType() == EnumType.DIR) {
						message = Msg
								.getString("StandardDirectoryValidator.ErrorMissingDirectory");
					} else if (context.getType() == EnumType.FILE) {
						message = Msg
								.getString("StandardDirectoryValidator.ErrorMissingFile");
					} else {
						message = Msg
								.getString("StandardDirectoryValidator.ErrorMissingElement");
					}
					String name = context.getName();
					// The placeholder gets an absolute path when the directory has a file;
					// otherwise only the bare descriptor name is used.
					if (targetDirectory.getFile() != null) {
						name = new File(targetDirectory.getFile(), name)
								.getAbsolutePath();
					}
					if (context.getType() == EnumType.FILE) {
						element = VSSecureFile.createInvalid(new FSFile(
								new File(name), targetDirectory), message);
					} else if (context.getType() == EnumType.DIR) {
						element = VSSecureDirectory.createInvalid(
								new FSDirectory(new File(name), targetDirectory),
								message);
					} else {
						element = VSSecureFile.createInvalid(new FSFile(
								new File(name), targetDirectory), message);
					}
					result.addChild(element);
				}
			}
		}
		for (IFSElement child : children) {
			// Children not named in the descriptor are invalid (state 3), which also makes the
			// whole directory invalid through addChild.
			XFile childContext = Utils.findChildXFile(child, target);
			IVSSecureElement childResult = null;
			if (childContext == null) {
				// element that is not referenced from the descriptor
				// file (unexpected)
				File file = child.getFile();
				if (file.isDirectory()) {
					String message = Msg
							.getString("StandardDirectoryValidator.ErrorUnexpectedDirectory");
					childResult = VSSecureDirectory.createInvalid(
							new FSDirectory(file, targetDirectory), message);
				} else {
					String message = Msg
							.getString("StandardDirectoryValidator.ErrorUnexpectedFile");
					childResult = VSSecureFile.createInvalid(new FSFile(file,
							targetDirectory), message);
				}
			} else {
				childResult = validate(childContext, child, depth);
			}
			result.addChild(childResult);
		}
		return result;
	}

	protected IVSSecureDirectory validate(IFSDirectory targetDirectory,
			XFile target, VSSecureDirectory result, int depth) {
		// Signatures are set up only for the duration of this directory's pass; finally releases
		// them even if validation throws.
		try {
			setupDirectory(targetDirectory);
			return validate(targetDirectory, target,
					targetDirectory.listContent(), result, depth);
		} finally {
			releaseDirectory(targetDirectory);
		}
	}

	/*
	 * Validate the element child against the definition provided by target
	 */
	protected IVSSecureElement validate(XFile target, IFSElement child, int depth) {
		File file = child.getFile();
		// A missing referenced element is treated as valid here because its absence violates no
		// signature; required entries are already reported as missing by the loop over descriptor
		// components.
		if (file.exists()) {
			if (file.isDirectory()) {
				return validateDirectory(target, new FSDirectory(file,
						child.getParent()), depth);
			}
			return validateFile(target, new FSFile(file, child.getParent()));
		}
		// referenced element not available
		if (target.getType() == EnumType.DIR) {
			// Referenced directory not found (it is possible that there are
			// still child elements, but we suppose that this is covered by a
			// different signature).
			// Return this result as valid.
			return VSSecureDirectory.createValid(new FSDirectory(file, child
					.getParent()));
		} else if (target.getType() == EnumType.FILE) {
			// Referenced file not found (although required). But, we violate no
			// signature.
			// Return this result as valid.
			return VSSecureFile.createValid(new FSFile(file, child.getParent()));
		}
		return VSSecureFile
				.createValid(new FSFile(file, child.getParent()));
	}

	/**
	 * Validate the content of targetDirectory.
	 */
	@Override
	public IVSSecureDirectory validateDirectory(IFSDirectory targetDirectory) {
		return validateDirectory(targetDirectory, 0);
	}

	/*
	 * Validate the content of targetDirectory with currently available child
	 * signatures.
	 */
	protected IVSSecureDirectory validateDirectory(
			IFSDirectory targetDirectory, int depth) {
		// here we have to check all signature files inside targetDirectory and
		// check the sub elements against these signature requests
		VSSecureDirectory result = null;
		// check if we are signed and validate outer layer
		File containerFile = targetDirectory.getContainerFile();
		// Without a descriptor file the directory cannot be validated at all.
		if (!containerFile.exists()) {
			return VSSecureDirectory.createInvalid(targetDirectory, Msg
					.getString(
							"StandardDirectoryValidator.ErrorMissingDescription",
							new Object[] { containerFile.getAbsolutePath() }));
		}
		XFile target = null;
		try {
			target = XFileTools.parseXFile(containerFile);
			if (target == null) {
				return VSSecureDirectory.createInvalid(targetDirectory, Msg
						.getString(
								"StandardDirectoryValidator.ErrorParsingDescription",
								new Object[] { containerFile.getAbsolutePath(),
										"" }));
			}
		} catch (IOException e) {
			String message = e.getLocalizedMessage();
			return VSSecureDirectory.createInvalid(targetDirectory, Msg
					.getString(
							"StandardDirectoryValidator.ErrorParsingDescription",
							new Object[] { containerFile.getAbsolutePath(),
									message }));
		}
		// here we have an existing and readable signature description (the
		// one which defines the content of the targetDirectory)
		result = new VSSecureDirectory(targetDirectory, 0);
		VTSignedFile vSignedFile = new VTSignedFile(containerFile);
		vSignedFile.setValidationContext(getValidationContext());
		IVSFileSignature containerInfoState;
		// Depth 0 is the top directory and uses the root parameters; nested signed directories use
		// the certificate parameters.
		if (depth == 0) {
			containerInfoState = vSignedFile
					.verify(getRootValidationParameters());
		} else {
			containerInfoState = vSignedFile
					.verify(getCertificateValidationParameters());
		}
		// a valid validation of a directory signature is equivalent to a valid
		// state of a directory digest.
		result.setContainerInfoState(containerInfoState);
		// The directory state is computed from the container signature before children are added;
		// addChild can only raise it afterwards.
		calculateDirectoryState(result);
		return validate(targetDirectory, target, result, depth);
	}

	protected IVSSecureDirectory validateDirectory(XFile target,
			IFSDirectory childDirectory, int depth) {
		// A signed subdirectory has its own descriptor, so it is validated recursively at depth +
		// 1; unsigned ones are just listed.
		if (target.isSigned()) {
			// there is a signature below ! Don't get the directory content, but
			// revalidate the child structure now !
			return validateDirectory(childDirectory, depth + 1);
		}
		return validateDirectoryList(childDirectory);
	}

	/**
	 * Just create a list of all file states in the directory and all its
	 * children.
	 */
	protected IVSSecureDirectory validateDirectoryList(
			IFSDirectory targetDirectory) {
		// Listed entries all get state 0 because no signature covers them.
		VSSecureDirectory result = new VSSecureDirectory(targetDirectory, 0);
		for (IFSElement element : targetDirectory.listContent()) {
			IVSSecureElement childResults = null;
			if (element.isDirectory()) {
				// dig deeper
				childResults = validateDirectoryList((IFSDirectory) element);
			} else {
				// just add all files to the list
				childResults = new VSSecureFile((IFSFile) element, 0);
			}
			result.addChild(childResults);
		}
		return result;
	}

	/*
	 * Check if file is contained in the list of signature file to result a hash
	 * value.
	 */
	protected IVSSecureFile validateFile(XFile target, IFSFile vFile) {
		// Files not marked as signed in the descriptor are accepted without a digest check.
		if (!target.isSigned()) {
			return VSSecureFile.createValid(vFile);
		}
		// check all signature files that are defined for this
		// directory
		VSSecureFile result = new VSSecureFile(vFile);
		// Each component file of the parent directory that names this file adds one signer state;
		// files named by none end up with state 3 in calculateFileState.
		for (IVSFileSignature signatureState : getSignaturesForElement(vFile)) {
			CPComponent component = getComponent(signatureState);
			if (component == null) {
				// component file could not be parsed
				continue;
			}
			CPFile cpFile = component.getFile(vFile.getName());
			if (cpFile == null) {
				// no digest given for this file,
				// completely uncovered from the signature
				continue;
			}
			// file is contained in the component, the
			// signer states was already checked
			VSSigner state = new VSSigner(vFile, 0);
			state.setSignatureState(signatureState);
			VSDigest digestState = new VSDigest(0);
			if (cpFile.getDigest() == null) {
				// no digest given, not valid
				digestState.increaseState(2);
				digestState
						.addMessage(ValidationMessage.createError(Msg
								.getString("StandardDirectoryValidator.ErrorDigestMissing")));
			} else {
				try {
					// The reference digest is decoded with the algorithm named in the component
					// file and compared with a digest computed freshly from the file contents.
					DigestAlgorithm algorithm = DigestAlgorithm
							.lookupAlgorithm(cpFile.getHashAlgorithmName());
					IDigest refDigest = DigestTools.createDigest(algorithm
							.getCanonicalName(), Utils.decodeBase64(cpFile
							.getDigest()));
					digestState.setAlgorithmName(algorithm.getCanonicalName());
					digestState.setReferenceDigest(refDigest.getBytes());
					// calc the file digest
					IDigest fileDigest = Utils.computeDigest(vFile, algorithm
							.getCanonicalName());
					digestState.setCalculatedDigest(fileDigest.getBytes());
					// A mismatch invalidates only this signer's digest state; another component
					// file may still cover the file correctly.
					if (!refDigest.equals(fileDigest)) {
						// digest not valid
						digestState.invalidate(Msg
								.getString("StandardDirectoryValidator.ErrorFileDigestCorrupt"));
					}
				} catch (IOException e) {
					digestState.increaseState(2);
					digestState.addMessage(ValidationMessage.createError(e
							.getLocalizedMessage()));
				} catch (XFileException e) {
					digestState.increaseState(2);
					digestState.addMessage(ValidationMessage.createError(e
							.getLocalizedMessage()));
				}
			}
			state.setDigestState(digestState);
			result.addSignerState(state);
		}
		calculateFileState(result);
		return result;
	}

}
