/*
 * Shows an application's validation state in an SWT control, using the node's display message as
 * the state text and adding no message tab.
 */
package de.obvara.stage.trusted.state;

import com.rentatix.security.app.validation.details.CommonStateControl;
import com.rentatix.security.app.validation.details.StateNode;

import org.eclipse.swt.widgets.Composite;

public class ApplicationStateControl extends CommonStateControl {

	public ApplicationStateControl(Composite parent,
			StateNode node) {
		super(parent, node);
	}

	@Override
	protected String getStateText() {
		return getNode().getDisplayMessage(); 
	}

	protected void createTabMessages() {
		// no additional info for application
	}

}
