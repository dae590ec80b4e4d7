/*
 * Detail control for file-signature nodes. Like DefaultStateControl, it puts the node's messages
 * in the overview rather than on a tab, and myState gives subclasses the node's state typed as
 * IVSFileSignature.
 */
package de.obvara.stage.trusted.state;

import com.rentatix.security.app.validation.details.CommonStateControl;
import com.rentatix.security.app.validation.details.MessagesControl;
import com.rentatix.security.app.validation.details.StateNode;

import de.obvara.directorysigner.validation.IVSFileSignature;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class FileSignatureStateControl extends CommonStateControl {

	public FileSignatureStateControl(Composite parent, StateNode node) {
		super(parent, node);
	}

	@Override
	protected void createTabMessages() {
		// we have messages in the overview
	}

	@Override
	protected void customizeOverview(Composite details) {
		MessagesControl messagesControl = new MessagesControl(details);
		messagesControl.setMessages(getNode().getState().getMessages());
		messagesControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	protected IVSFileSignature myState() {
		// Unchecked narrowing that throws a ClassCastException if the node's state is not an
		// IVSFileSignature.
		return (IVSFileSignature) getNode().getState();
	}
}
