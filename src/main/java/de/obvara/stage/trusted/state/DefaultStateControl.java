/*
 * Detail control for a state node that shows the node's state messages inside the overview area
 * instead of on a separate messages tab, and uses the node's display message as its state text.
 */
package de.obvara.stage.trusted.state;

import com.rentatix.security.app.validation.details.CommonStateControl;
import com.rentatix.security.app.validation.details.MessagesControl;
import com.rentatix.security.app.validation.details.StateNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class DefaultStateControl extends CommonStateControl {

	public DefaultStateControl(Composite parent, StateNode node) {
		super(parent, node);
	}

	@Override
	protected void createTabMessages() {
		// we have messages in the overview
	}

	@Override
	protected void customizeOverview(Composite detail) {
		MessagesControl messagesControl = new MessagesControl(detail);
		messagesControl.setMessages(getNode().getState().getMessages());
		// GridData takes effect only if the detail composite uses a GridLayout; the control fills
		// and grabs space in both directions.
		messagesControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	@Override
	protected String getStateText() {
		return getNode().getDisplayMessage();
	}
}
