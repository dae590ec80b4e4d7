/*
 * Builds the result tree for a directory: child results, plus the state of the directory's own
 * signed description file. Both addChild and setContainerInfoState fold the added state into this
 * directory's state through increaseState, so one bad child or container affects the parent.
 * hasSignedModificationsOnly is true only when the directory's description has at least one
 * validly signing certificate and every child reports true as well.
 */
package de.obvara.directorysigner.validation;

import de.obvara.directorysigner.filesystem.IFSDirectory;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VSSecureDirectory extends VSSecureElement implements
		IVSSecureDirectory {

	static public VSSecureDirectory createInvalid(IFSDirectory targetFile,
			IMessage message) {
		VSSecureDirectory result = new VSSecureDirectory(targetFile, 3);
		result.addMessage(ValidationMessage.createError(message));
		return result;
	}

	static public VSSecureDirectory createInvalid(IFSDirectory targetFile,
			String message) {
		VSSecureDirectory result = new VSSecureDirectory(targetFile, 3);
		result.addMessage(ValidationMessage.createError(message));
		return result;
	}

	static public VSSecureDirectory createValid(IFSDirectory targetFile) {
		VSSecureDirectory result = new VSSecureDirectory(targetFile, 0);
		return result;
	}

	/**
	 * A raw list that is created lazily by getChildren. copy assigns the other directory's list
	 * reference, so both objects then use the same list.
	 */
	private List children;

	/**
	 * While this is null, getSignerCertificates returns an empty list and
	 * hasSignedModificationsOnly returns false.
	 */
	private IVSFileSignature containerInfoState;

	public VSSecureDirectory(IFSDirectory element) {
		super(element);
	}

	public VSSecureDirectory(IFSDirectory element, int state) {
		super(element, state);
	}

	public VSSecureDirectory(IVSSecureDirectory other) {
		super(other);
	}

	@Override
	public void accept(ISecureElementStateVisitor visitor) {
		visitor.visitDirectoryState(this);
	}

	public void addChild(IVSSecureElement child) {
		getChildren().add(child);
		increaseState(child);
	}

	@Override
	protected void copy(IValidationState other) {
		super.copy(other);
		// The child list is taken over only when the source is a directory result and its list is
		// not null; otherwise the current list is kept.
		if (other instanceof IVSSecureDirectory) {
			List otherChildren = ((IVSSecureDirectory) other).getChildren();
			if (otherChildren != null) {
				this.children = otherChildren;
			}
		}
	}

	@Override
	public List getChildren() {
		if (children == null) {
			children = new ArrayList();
		}
		return children;
	}

	@Override
	public IVSFileSignature getContainerInfoState() {
		return containerInfoState;
	}

	@Override
	public List<IX509Certificate> getSignerCertificates() {
		if (getContainerInfoState() == null) {
			return Collections.emptyList();
		}
		return getContainerInfoState().getSignerCertificates();
	}

	@Override
	public boolean hasSignedModificationsOnly() {
		if (getSignerCertificates().isEmpty()) {
			// not even the directory signature is ok
			return false;
		}
		// Stops at the first child that reports false. For example, with two children where one
		// file has no signer with a valid digest, the whole directory reports false.
		for (Object element : getChildren()) {
			if (!((IVSSecureElement) element).hasSignedModificationsOnly()) {
				return false;
			}
		}
		return true;
	}

	public void setContainerInfoState(IVSFileSignature signatureState) {
		this.containerInfoState = signatureState;
		increaseState(this.containerInfoState);
	}

}
