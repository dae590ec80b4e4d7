/*
 * Checks that a signed PDF container entry covers exactly its signed revision and rates any later
 * incremental updates, leaving the cryptographic check to subclasses through the abstract verify
 * and createTargetState. validate obtains a random access to the file, wraps the entry's byte
 * range and hands both to verify; subclasses then call checkByteRange on the digest state they
 * build. When the file extends past the signed revision, checkIncrementalChanges rates the later
 * changes against the MDP permission through updateChangeSeverity and getChangeSeverity. All
 * results are recorded as state levels and messages on the passed VSDigest.
 */
package de.obvara.pdf.signature.verification;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSTools;
import de.obvara.pdf.pd.MDPPermission;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.signature.change.CommonDocumentChange;
import de.obvara.pdf.signature.change.FieldValueChange;
import de.obvara.pdf.signature.change.FormChangeType;
import de.obvara.pdf.signature.change.IPDFDocumentChange;
import de.obvara.pdf.signature.change.WidgetChange;
import de.obvara.pdf.signature.common.PDSignatureByteRange;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.standard.validation.ValidationState;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * The abstract superclass for validators of PDF container elements (signature
 * and timestamp).
 * 
 * @param <T>
 *            The type of signature/timestamp
 */
abstract public class PDFSignatureContainerEntryValidator<T extends PDFSignatureContainerEntry, S extends ValidationState> {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Parameter attribute that can carry an already opened random access to the file; when set,
	 * validate uses it and leaves closing it to the caller.
	 */
	public static final Attribute ATTR_RANDOMACCESS = new Attribute(
			"randomAccess");

	/**
	 * State attribute that subclasses set on the digest state to record whether the permission
	 * used came from getDefaultPermissions rather than from the document.
	 */
	public static final Attribute STATEATTR_DEFAULTPERMISSIONS = new Attribute(
			"defaultPermissions");

	/**
	 * State attribute holding the MDP permission that the incremental changes were judged against.
	 */
	public static final Attribute STATEATTR_PERMISSION = new Attribute(
			"permission");

	/**
	 * The application logger instance.
	 */
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * When true, subclasses read the permission from the container instead of always using the
	 * default permissions.
	 */
	private boolean considerTransformations;

	/**
	 * While this stays Unknown and no document permission is used, checkIncrementalChanges only
	 * issues a warning and does not examine the changes.
	 */
	private MDPPermission defaultPermissions = MDPPermission.Unknown;

	protected PDFSignatureContainerEntryValidator() {
		super();
	}

	/**
	 * Check the byte range correctness and increase signed range state
	 * accordingly.
	 * 
	 * @param byteRange
	 *            The byte range data to be checked.
	 * @param entry
	 * @throws IOException
	 */
	protected void checkByteRange(Optional<PDSignatureByteRange> byteRange, IRandomAccess ra, VSDigest state,
			int expectedSize, T entry, MDPPermission permission) throws IOException {
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("Checking byte range...");
		}
		// Without a byte range nothing can be compared, so the state is invalidated and neither
		// the revision checks nor the array checks run.
		if (!byteRange.isPresent()) {
			errorByteRangeMissing(state);
			return;
		}
		long enfOfFile = ra.getLength();
		long endOfByteRange = byteRange.get().getTotalLength();
		COSTools.IRevision lastRevision = entry.getSignedRevision();
		// Without a signed revision the length checks and the incremental-change check are
		// skipped, but the byte range array is still checked below.
		if (lastRevision == null) {
			state.invalidate(ValidationMessage.createError(Msg
					.getString("PDFSignatureContainerEntryValidator.ErrorRevisionNotFound"))); //$NON-NLS-1$
		} else {
			// The byte range must end exactly where the signed revision ends; for example, a range
			// totalling 5000 bytes over a 5000 byte revision passes, while 4990 bytes leaves data
			// unsigned and invalidates the state.
			long endOfRevision = lastRevision.getLength();
			// Check whether the byte data range fits the revision
			if (endOfByteRange > endOfRevision) {
				if (Log.isLoggable(Level.TRACE)) {
					Log.trace("Byte range larger than revision size.");
				}
				state.invalidate(CommonValidationMessages.ERROR_DATA_SCOPE_BIGGER());
			} else if (endOfByteRange < endOfRevision) {
				if (Log.isLoggable(Level.TRACE)) {
					Log.trace("Byte range smaller than revision size.");
				}
				state.invalidate(CommonValidationMessages.ERROR_DATA_SCOPE_SMALLER());
			} else {
				if (Log.isLoggable(Level.TRACE)) {
					Log.trace("Byte range matches revision size.");
				}
				IValidationMessage scopeMessage = CommonValidationMessages.INFO_DATA_SCOPE_EXACT();
				state.increaseState(0);
				state.addMessage(scopeMessage);
			}
			// Check if there are more changes to the file (incremental)
			if (endOfRevision < enfOfFile) {
				if (Log.isLoggable(Level.TRACE)) {
					Log.trace("File was extended. Checking incremental changes...");
				}
				checkIncrementalChanges(permission, state, entry);
			} else {
				// everything signed
				IValidationMessage message = CommonValidationMessages.INFO_DATA_UNCHANGED();
				state.increaseState(0);
				state.addMessage(message);
			}
		}
		// The array must have four entries, and the value of entry 2 minus that of entry 1 must
		// equal a hex string of expectedSize bytes plus its two delimiters; for example,
		// expectedSize 4096 requires 8194, and anything else is reported as ambiguous.
		COSArray byteRangeArray = byteRange.get().cosGetObject();
		if (byteRangeArray.size() != 4) {
			errorByteRangeAmbiguous(state);
		} else {
			long start1 = byteRangeArray.get(1).asInteger().longValue();
			long start2 = byteRangeArray.get(2).asInteger().longValue();
			int size = (int) (start2 - start1);
			if (size != expectedSize * 2 + 2) {
				errorByteRangeAmbiguous(state);
			}
		}
	}

	/**
	 * With Unknown permission the changes are not examined: the change level and the state are
	 * raised to 2 with a warning. Otherwise the change level is raised by the highest severity
	 * among the subsequent changes, and the state is raised to 3 only when that severity is 2.
	 */
	protected void checkIncrementalChanges(MDPPermission permission, VSDigest state, T entry) {
		if (permission == MDPPermission.Unknown) {
			state.increaseChangeLevel(2);
			IValidationMessage message = CommonValidationMessages.WARNING_DATA_INCREMENTALLY_CHANGED();
			state.increaseState(2);
			state.addMessage(message);
		} else {
			state.increaseState(0);
			int result = updateChangeSeverity(permission, state, entry);
			state.increaseChangeLevel(result);
			if (result == 2) {
				state.increaseState(3);
			}
		}
	}

	protected S createTargetState(T entry) {
		return createTargetState(entry, -1);
	}

	abstract protected S createTargetState(T entry, int entryNumber);

	protected void errorByteRangeAmbiguous(VSDigest state) {
		state.invalidate(ValidationMessage.createError(Msg
				.getString("PDFSignatureEntryValidator.ErrorByteRangeAmbiguous"))); //$NON-NLS-1$
	}

	protected void errorByteRangeMissing(VSDigest state) {
		state.invalidate(ValidationMessage.createError(Msg
				.getString("PDFSignatureEntryValidator.ErrorByteRangeMissing"))); //$NON-NLS-1$

	}

	/**
	 * Returns 1 when the permission accepts the change and 2 otherwise; unlisted types, and
	 * annotations under any permission but FillSignAndAnnotate, keep the default 2. Every accepted
	 * change except a timestamp field under NoChanges also gets its own severity set to 2 through
	 * a cast to CommonDocumentChange.
	 */
	protected int getChangeSeverity(IPDFDocumentChange change,
			MDPPermission permission) {
		int result = 2;
		if ("ignorable".equals(change.getType())) { //$NON-NLS-1$
			result = 1;
			((CommonDocumentChange) change).setSeverity(2);
		} else if ("allowed".equals(change.getType())) { //$NON-NLS-1$
			if (permission == MDPPermission.NoChanges) {
				result = 2;
			} else {
				result = 1;
				((CommonDocumentChange) change).setSeverity(2);
			}
		} else if ("field".equals(change.getType())) { //$NON-NLS-1$
			// Under NoChanges only a change to a timestamp field is tolerated; a changed text
			// field value, for example, rates 2.
			if (permission == MDPPermission.NoChanges) {
				FieldValueChange fvc = (FieldValueChange) change;
				if (FormChangeType.TYPE_TIMESTAMP.equals(fvc.getFieldType())) {
					result = 1;
				} else {
					result = 2;
				}
			} else {
				result = 1;
				((CommonDocumentChange) change).setSeverity(2);
			}
		} else if ("annotation".equals(change.getType())) { //$NON-NLS-1$
			if (permission == MDPPermission.FillSignAndAnnotate) {
				result = 1;
				((CommonDocumentChange) change).setSeverity(2);
			}
		} else if ("widget".equals(change.getType())) { //$NON-NLS-1$
			// A timestamp widget may always be added, and a signature widget may be added unless
			// the permission is NoChanges; any other modification or widget type rates 2.
			WidgetChange wc = (WidgetChange) change;
			Set<String> allowedAnnotationTypes = new HashSet<String>();
			allowedAnnotationTypes.add(FormChangeType.TYPE_TIMESTAMP);
			if (permission != MDPPermission.NoChanges) {
				allowedAnnotationTypes.add(FormChangeType.TYPE_SIGNATURE);
			}
			if (allowedAnnotationTypes.contains(wc.getAnnotationType())
					&& "added".equals(wc.getModification())) { //$NON-NLS-1$
				result = 1;
				((CommonDocumentChange) change).setSeverity(2);
			} else {
				result = 2;
			}
		}
		return result;
	}

	public MDPPermission getDefaultPermissions() {
		return defaultPermissions;
	}

	public boolean isConsiderTransformations() {
		return considerTransformations;
	}

	public void setConsiderTransformations(boolean considerTransformations) {
		this.considerTransformations = considerTransformations;
	}

	public void setDefaultPermissions(MDPPermission defaultPermissions) {
		this.defaultPermissions = defaultPermissions;
	}

	/**
	 * Returns the highest severity among the subsequent changes, or -1 when there are none. If the
	 * changes cannot be determined, an error is added, the state is set to 2, and -1 is returned.
	 */
	protected int updateChangeSeverity(MDPPermission permission, VSDigest state, T entry) {
		List<IPDFDocumentChange> changes;
		try {
			changes = state.getChangeProvider().getSubsequentChanges();
		} catch (IOException e) {
			state
					.addMessage(ValidationMessage
							.createError(Msg.getString("PDFSignatureEntryValidator.ErrorChangesUndetermined"))); //$NON-NLS-1$
			state.setState(2);
			return -1;
		}
		int result = -1;
		for (IPDFDocumentChange change : changes) {
			int sev = getChangeSeverity(change, permission);
			if (sev > result) {
				result = sev;
			}
		}
		return result;
	}

	/**
	 * Opens its own random access only when the parameters carry none under ATTR_RANDOMACCESS, and
	 * closes only that one. An IOException from opening or from verification yields a fresh state
	 * for the entry, numbered -1 and invalidated with an I/O error.
	 */
	protected S validate(T entry, IDigest dataDigest,
			IValidationParameters parameters) {
		PDDocument doc = entry.getDoc();
		PDFSignatureContainer container = PDFSignatureContainer
				.createSignatureContainer(doc);

		IRandomAccess ra = (IRandomAccess) parameters
				.getAttribute(ATTR_RANDOMACCESS);
		boolean closeRa = false;
		try {
			if (ra == null) {
				// is it really a good idea to open the file twice for reading?
				ra = doc.getLocator().getRandomAccess();
				ra.seek(0);
				ra.mark();
				closeRa = true;
			}
			return validate(entry, container, ra, parameters);
		} catch (IOException e) {
			S state = createTargetState(entry);
			state.invalidate(CommonValidationMessages.ERROR_IO(e));
			return state;
		} finally {
			if (closeRa) {
				StreamTools.close(ra);
			}
		}
	}

	/**
	 * Verify the signature/timestamp data.
	 * 
	 * @return The validation state of the entry.
	 * @throws IOException
	 */
	protected S validate(T entry, PDFSignatureContainer container,
			IRandomAccess ra, IValidationParameters parameters)
			throws IOException {
		// A missing byte range entry becomes an empty Optional, which checkByteRange reports as an
		// error.
		PDSignatureByteRange byteRange = Optional.ofNullable(entry.getPDSignature().cosGetByteRange())
				.map(ba -> new PDSignatureByteRange(ba, ra)).orElse(null);
		return verify(entry, container, ra, Optional.ofNullable(byteRange), parameters);
	}

	protected abstract S verify(T entry, PDFSignatureContainer container, IRandomAccess ra,
			Optional<PDSignatureByteRange> byteRange, IValidationParameters parameters) throws IOException;

}
