/*
 * Detail control for file and directory nodes. It shows the node's messages in the overview, adds
 * a Path entry with the element's file path to the main properties, and replaces the state text
 * with a dedicated message when the element is valid, free of warnings and in its initial state.
 */
package de.obvara.stage.trusted.state;

import com.rentatix.security.app.validation.details.CommonStateControl;
import com.rentatix.security.app.validation.details.MessagesControl;
import com.rentatix.security.app.validation.details.StateNode;

import de.obvara.directorysigner.filesystem.IFSElement;
import de.obvara.directorysigner.validation.IVSSecureElement;
import de.obvara.security.standard.validation.Info;
import de.obvara.security.standard.validation.InfoSet;
import de.obvara.security.validation.IInfoSet;
import de.obvara.tools.message.IMessageBundle;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class SecureElementStateControl extends CommonStateControl {

	private static IMessageBundle Msg = PACKAGE.Messages;

	public SecureElementStateControl(Composite parent, StateNode node) {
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

	@Override
	protected IInfoSet getMainProperties() {
		InfoSet infoSet = new InfoSet();
		infoSet.addInfos(super.getMainProperties());
		// The path can be null when any link from the state to the file is missing; it is still
		// added as an Info.
		infoSet.addInfo(new Info(Msg.getString("SecureElementStateControl.LabelPath"), getPath()));
		return infoSet;
	}

	@Override
	public SecureElementStateNode getNode() {
		return (SecureElementStateNode) super.getNode();
	}

	protected String getPath() {
		IVSSecureElement myState = myState();
		// Each step returns null instead of throwing, so a node without a state, element or file
		// simply has no path.
		if (myState == null) {
			return null;
		}
		IFSElement secureElement = myState.getSecureElement();
		if (secureElement == null) {
			return null;
		}
		File file = secureElement.getFile();
		if (file == null) {
			return null;
		}
		return file.getPath();
	}

	@Override
	protected String getStateText() {
		// All three conditions are needed; a valid element that carries a warning, or one that is
		// not initial, falls back to the base text.
		if (!getNode().isWarning() && getNode().getState().isValid() && getNode().isInitialState()) {
			return Msg.getString("SecureElementStateControl.MessageValidInitial");
		}
		return super.getStateText();
	}

	protected IVSSecureElement myState() {
		return getNode().getState();
	}
}
