/*
 * Builds the detail pane for one state node: the constructor wraps everything in a fill-layout
 * composite, and createContents adds a tab folder with an overview tab and then a messages tab.
 * The overview shows the node's display message, a property table of name, primary message and
 * validation time, then whatever customizeOverview adds; the messages tab lists the state's own
 * messages. Because createContents runs inside the constructor, subclass overrides run before the
 * subclass's own fields are set.
 */
package com.rentatix.security.app.validation.details;

import de.obvara.security.standard.validation.Info;
import de.obvara.security.standard.validation.InfoSet;
import de.obvara.security.validation.IInfoSet;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Shows a state node: an overview tab (state text, main properties, subclass additions) and a
 * messages tab.
 */
public class CommonStateControl implements IStateControl {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private final Composite composite;

	private final StateNode node;

	private TabFolder tabFolder;

	public CommonStateControl(Composite parent, StateNode node) {
		// node is set before createContents because the tabs read it through getNode().
		this.node = node;
		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new FillLayout());
		createContents();
	}

	protected void createContents() {
		tabFolder = new TabFolder(composite, SWT.TOP);
		createTabOverview();
		createTabMessages();
	}

	/**
	 * A new tab with a one column grid.
	 */
	protected Composite createTab(String title) {
		// The TabItem is created first and the composite is attached with setControl; both have
		// tabFolder as parent, which SWT needs for the tab to show it.
		TabItem item = new TabItem(tabFolder, SWT.NONE);
		item.setText(title);
		Composite tab = new Composite(tabFolder, SWT.NONE);
		tab.setLayout(new GridLayout(1, false));
		item.setControl(tab);
		return tab;
	}

	protected void createTabMessages() {
		Composite tab = createTab(Msg.getString("CommonStateControl.TabMessages")); //$NON-NLS-1$
		MessagesControl messages = new MessagesControl(tab);
		// A node without a state passes null, which leaves the messages table empty.
		messages.setMessages(getNode().getState() == null ? null : getNode().getState().getMessages());
		messages.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	protected void createTabOverview() {
		Composite tab = createTab(Msg.getString("CommonStateControl.TabOverview")); //$NON-NLS-1$
		Label stateLabel = new Label(tab, SWT.WRAP);
		// String.valueOf turns a null display message into the text "null" instead of an SWT error
		// from setText.
		stateLabel.setText(String.valueOf(getStateText()));
		stateLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		// false hides the column headers of the property table.
		InfoSetControl properties = new InfoSetControl(tab, getMainProperties(), false);
		properties.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		customizeOverview(tab);
	}

	/**
	 * Hook adding controls to the overview.
	 */
	protected void customizeOverview(Composite details) {
		// nothing by default
	}

	@Override
	public void dispose() {
		// Disposing the outer composite also disposes the tab folder and every tab inside it.
		composite.dispose();
	}

	@Override
	public Control getControl() {
		return composite;
	}

	/**
	 * Name, state and validation time of the node's state.
	 */
	protected IInfoSet getMainProperties() {
		InfoSet infoSet = new InfoSet();
		infoSet.addInfo(new Info(Msg.getString("CommonStateControl.LabelName"), getNode().getName())); //$NON-NLS-1$
		infoSet.addInfo(new Info(Msg.getString("CommonStateControl.LabelState"), getNode().getPrimaryMessage())); //$NON-NLS-1$
		// The validation time row appears only when both state and time exist; the name and state
		// rows are always added, with empty cells if their values are null.
		if (getNode().getState() != null && getNode().getState().getValidationTime() != null) {
			infoSet.addInfo(new Info(Msg.getString("CommonStateControl.LabelValidationTime"), getNode().getState() //$NON-NLS-1$
					.getValidationTime()));
		}
		return infoSet;
	}

	@Override
	public StateNode getNode() {
		return node;
	}

	protected String getStateText() {
		return getNode().getDisplayMessage();
	}

	protected TabFolder getTabFolder() {
		return tabFolder;
	}
}
