/*
 * Properties page for linked nodes with no target type, letting the user edit a node's label and
 * description. createControl fills two text fields straight from the node, and pageCommit writes
 * both fields back to the node before the superclass commit runs. The page title reuses the
 * favorites node properties title key.
 */
package com.rentatix.instrument.favorites;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.tools.linkednode.ILinkedNode;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class LinkedNodeProperties extends CommonPropertiesPage {
	private final static IMessageBundle Msg = PACKAGE.Messages;
	public static final String NAME = "com.rentatix.instrument.favorites.LinkedNodeProperties"; //$NON-NLS-1$
	private Text descriptionText;
	private Text labelText;
	private Composite composite;

	public LinkedNodeProperties() {
		super(Msg.getString("FavoritesEditorNodeProperties.Title")); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		GridLayout gridLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gridLayout, false);
		composite.setLayout(gridLayout);

		new Label(composite, SWT.NONE)
				.setText(Msg.getString("FavoritesEditorNodeProperties.LabelLabel")); //$NON-NLS-1$
		labelText = new Text(composite, SWT.LEFT | SWT.BORDER | SWT.SINGLE);
		// Values are read from the node only when the controls are built; later changes to the
		// node are not shown until the page is rebuilt.
		labelText.setText(myObject().getLabel());
		labelText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
				false));

		Label label = new Label(composite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.NONE, SWT.BEGINNING, false,
				false));
		label.setText(Msg
				.getString("FavoritesEditorNodeProperties.DescriptionLabel")); //$NON-NLS-1$
		descriptionText = new Text(composite, SWT.LEFT | SWT.BORDER
				| SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		descriptionText.setText(myObject().getDescription());
		descriptionText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
	}

	protected ILinkedNode myObject() {
		return (ILinkedNode) getObject();
	}

	@Override
	protected boolean pageCommit() {
		// Both fields are written back every time, even if unchanged, before the superclass
		// decides the commit result.
		myObject().setLabel(labelText.getText());
		myObject().setDescription(descriptionText.getText());
		return super.pageCommit();
	}

	/**
	 * Counterpart of FavoritesEditorNodeProperties: only nodes whose target type is null are
	 * handled here.
	 */
	public boolean supports(Object object) {
		return object instanceof ILinkedNode
				&& ((ILinkedNode) object).getTargetType() == null;
	}

}
