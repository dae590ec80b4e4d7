/*
 * Tree node for a signed directory. Its children are the base children, then one node per
 * directory entry (SecureDirectoryStateNode for subdirectories, SecureFileStateNode otherwise,
 * each named after its file), then a FileSignatureStateNode for the container info when there is
 * any. It supplies folder icons, and it counts as initial only if its own state and every entry
 * node are initial, which recurses through subdirectories.
 */
package de.obvara.stage.trusted.state;

import de.obvara.directorysigner.validation.IVSFileSignature;
import de.obvara.directorysigner.validation.IVSSecureDirectory;
import de.obvara.directorysigner.validation.IVSSecureElement;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SecureDirectoryStateNode extends SecureElementStateNode {

	private static IMessageBundle Msg = PACKAGE.Messages;

	private List<SecureElementStateNode> directoryChildren;

	private FileSignatureStateNode signatureStateNode;

	private List children;

	public SecureDirectoryStateNode(IValidationState state) {
		super(state);
	}

	public SecureDirectoryStateNode(String name, IValidationState state) {
		super(name, state);
	}

	@Override
	public List getChildren() {
		if (children != null) {
			return children;
		}
		List result = super.getChildren();
		// Entry nodes are placed before the container signature node in the returned list.
		result.addAll(getDirectoryChildren());
		if (getSignatureStateNode() != null) {
			result.add(getSignatureStateNode());
		}
		return result;
	}

	protected List getDirectoryChildren() {
		// Entry nodes are created once from the state's children and then reused, so later changes
		// to the state's child list are not reflected.
		if (directoryChildren == null) {
			directoryChildren = new ArrayList<SecureElementStateNode>();
			List children = getState().getChildren();
			for (Iterator iter = children.iterator(); iter.hasNext();) {
				// Each child must be an IVSSecureElement, or this cast fails.
				IVSSecureElement element = (IVSSecureElement) iter.next();
				SecureElementStateNode node = null;
				if (element instanceof IVSSecureDirectory) {
					node = new SecureDirectoryStateNode(element.getSecureElement().getFile().getName(), element);
				}
				else {
					node = new SecureFileStateNode(element.getSecureElement().getFile().getName(), element);
				}
				directoryChildren.add(node);
			}
		}
		return directoryChildren;
	}

	@Override
	protected String getIconInvalid() {
		return "icons/folder_delete";
	}

	@Override
	protected String getIconUndefined() {
		return "icons/folder";
	}

	@Override
	protected String getIconUnknown() {
		return "icons/folder_information";
	}

	/**
	 * Overrides the base method even though it has no annotation; the inherited getIconValid uses
	 * it for a valid directory that is not initial.
	 */
	protected String getIconValidBasic() {
		return "icons/folder_ok";
	}

	@Override
	protected String getIconValidInitialState() {
		return "icons/folder_lock_ok";
	}

	@Override
	protected String getIconWarning() {
		return "icons/folder_warning";
	}

	public FileSignatureStateNode getSignatureStateNode() {
		// Stays null, and is looked up again on the next call, for as long as the state has no
		// container info.
		if (signatureStateNode == null) {
			IVSFileSignature containerInfoState = getState().getContainerInfoState();
			if (containerInfoState != null) {
				signatureStateNode = new FileSignatureStateNode(containerInfoState);
			}
		}
		return signatureStateNode;
	}

	@Override
	public IVSSecureDirectory getState() {
		return (IVSSecureDirectory) super.getState();
	}

	@Override
	protected boolean isInitialState() {
		if (!super.isInitialState()) {
			return false;
		}
		// Example: a valid directory holding one initial file and one non-initial file is not
		// initial, so it shows the ordinary valid folder icon.
		for (SecureElementStateNode stateNode : (List<SecureElementStateNode>) getDirectoryChildren()) {
			if (!stateNode.isInitialState()) {
				return false;
			}
		}
		return true;
	}

}
