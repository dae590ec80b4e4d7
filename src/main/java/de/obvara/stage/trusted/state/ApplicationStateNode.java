/*
 * Tree node for an application's validation state. It adds a child node for each state that is
 * present and chooses localized primary messages. The valid message depends on directory integrity
 * and on the operating system. ApplicationStateControl renders it, and the state is cast to
 * VSApplication on each access.
 */
package de.obvara.stage.trusted.state;

import com.rentatix.security.app.validation.details.IStateControl;

import de.obvara.directorysigner.validation.IVSSecureDirectory;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.system.SystemTools;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class ApplicationStateNode extends DefaultStateNode {

	private static IMessageBundle Msg = PACKAGE.Messages;

	public ApplicationStateNode(IValidationState state) {
		// The one-argument constructor takes its label from the message bundle.
		this(Msg.getString("ApplicationStateNode.DefaultLabel"), state); //$NON-NLS-1$
	}

	public ApplicationStateNode(String label, IValidationState state) {
		super(label, state);
	}

	@Override
	public IStateControl createControl(Composite parent) {
		return new ApplicationStateControl(parent, this);
	}

	@Override
	public List getChildren() {
		// Starts from the superclass's children and appends in a fixed order: validation, signing
		// and scripting preferences, then directory integrity. Each absent state is skipped, so
		// the list gains zero to four entries.
		List children = super.getChildren();
		if (myState().getValidationPreferencesState() != null) {
			children.add(new DefaultStateNode(
					Msg.getString("ApplicationStateNode.LabelValidationPreferences"), //$NON-NLS-1$
					myState().getValidationPreferencesState()));
		}
		if (myState().getSigningPreferencesState() != null) {
			children.add(new DefaultStateNode(
					Msg.getString("ApplicationStateNode.LabelSigningPreferences"), //$NON-NLS-1$
					myState().getSigningPreferencesState()));
		}
		if (myState().getJavaScriptPreferencesState() != null) {
			children.add(new DefaultStateNode(
					Msg.getString("ApplicationStateNode.LabelScriptingPreferences"), //$NON-NLS-1$
					myState().getJavaScriptPreferencesState()));
		}
		if (myState().getDirectoryState() != null) {
			// The directory state gets a SecureDirectoryStateNode, not a DefaultStateNode.
			children.add(new SecureDirectoryStateNode(
					Msg.getString("ApplicationStateNode.LabelDirectoryInegrity"), //$NON-NLS-1$
					myState().getDirectoryState()));
		}
		return children;
	}

	@Override
	protected String getPrimaryInvalidMessage() {
		return Msg.getString("ApplicationStateNode.MessageInvalid"); //$NON-NLS-1$
	}

	@Override
	protected String getPrimaryUndefinedMessage() {
		return Msg.getString("ApplicationStateNode.MessageUndefined"); //$NON-NLS-1$
	}

	@Override
	protected String getPrimaryUnknownMessage() {
		return Msg.getString("ApplicationStateNode.MessageUnknown"); //$NON-NLS-1$
	}

	@Override
	protected String getPrimaryValidMessage() {
		IVSSecureDirectory directoryState = myState().getDirectoryState();
		// Integrity holds only when a directory state exists and is not undefined. Either a null
		// state or an undefined one selects a no-integrity message, with separate wording on
		// macOS.
		boolean hasIntegrity = !(directoryState == null || directoryState.isUndefined());
		if (hasIntegrity) {
			return Msg.getString("ApplicationStateNode.MessageValid"); //$NON-NLS-1$
		} else {
			if (SystemTools.isMac()) {
				return Msg.getString("ApplicationStateNode.MessageValidNoIntegrityMacOS"); //$NON-NLS-1$
			} else {
				return Msg.getString("ApplicationStateNode.MessageValidNoIntegrity"); //$NON-NLS-1$
			}
		}
	}

	private VSApplication myState() {
		// The cast is unchecked, so a state of another type throws ClassCastException in any
		// method above that calls this.
		return (VSApplication) getState();
	}

}
