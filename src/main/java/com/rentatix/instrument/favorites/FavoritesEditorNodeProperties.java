/*
 * Properties page for linked nodes whose target type is File, showing the node's path, label and
 * description. setSettingsContext must run before createControl, because it copies the node's
 * target, label and description into a PresentationWrapper. The browse button and update() then
 * read and change only that wrapper, never the node. The label and description fields are
 * disabled, and pageCommit just defers to the superclass, so this class writes nothing back to the
 * node.
 */
package com.rentatix.instrument.favorites;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;
import com.rentatix.claptz.common.ui.UITools;

import de.obvara.tools.linkednode.ILinkedFolder;
import de.obvara.tools.linkednode.ILinkedNode;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.common.PresentationWrapper;
import de.obvara.tools.swt.SWTTools;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class FavoritesEditorNodeProperties extends CommonPropertiesPage {
	private final static IMessageBundle Msg = PACKAGE.Messages;
	public static final String NAME = "com.rentatix.instrument.favorites.FavoritesEditorNodeProperties"; //$NON-NLS-1$
	private Text descriptionText;
	private Text labelText;
	private Label pathText;
	/**
	 * Working copy of the node's target, label and description; created in setSettingsContext and
	 * null until then.
	 */
	private PresentationWrapper wrapper;
	private Composite composite;

	public FavoritesEditorNodeProperties() {
		super(Msg.getString("FavoritesEditorNodeProperties.Title")); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		GridLayout gridLayout = new GridLayout(3, false);
		SWTTools.configureLayout(gridLayout, false);
		composite.setLayout(gridLayout);

		new Label(composite, SWT.NONE).setText(""); //$NON-NLS-1$
		pathText = new Label(composite, SWT.LEFT | SWT.SHADOW_IN);
		GridData pathGridData = new GridData(SWT.FILL, SWT.CENTER, true,
				false);
		// A node whose parent has a target gets no browse button, and the path label spans both
		// remaining columns; otherwise the third column holds a "..." button for choosing a new
		// target.
		if (myObject().getParent() != null && myObject().getParent().getTarget() != null) {
			pathGridData.horizontalSpan = 2;
		}
		else {
			Button button = new Button(composite, SWT.NONE);
			button.setText("..."); //$NON-NLS-1$
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					String fileName = queryNewTarget();
					if (fileName != null) {
						// When the dialog yields null nothing changes; a chosen name replaces the
						// wrapper's object and the fields are refreshed.
						wrapper.setObject(new File(fileName));
						update();
					}
				}
			});
		}
		pathText.setLayoutData(pathGridData);

		new Label(composite, SWT.NONE)
				.setText(Msg.getString("FavoritesEditorNodeProperties.LabelLabel")); //$NON-NLS-1$
		labelText = new Text(composite, SWT.LEFT | SWT.BORDER | SWT.SINGLE);
		// Shown read-only; the values come from the wrapper via update().
		labelText.setEnabled(false);
		GridData labelGridData = new GridData(SWT.FILL, SWT.NONE, true,
				false);
		labelGridData.horizontalSpan = 2;
		labelText.setLayoutData(labelGridData);

		Label label = new Label(composite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.NONE, SWT.BEGINNING, false,
				false));
		label.setText(Msg
				.getString("FavoritesEditorNodeProperties.DescriptionLabel")); //$NON-NLS-1$
		descriptionText = new Text(composite, SWT.LEFT | SWT.BORDER
				| SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		descriptionText.setEnabled(false);
		GridData descriptionGridData = new GridData(SWT.FILL, SWT.FILL, true,
				true);
		descriptionGridData.horizontalSpan = 2;
		descriptionText.setLayoutData(descriptionGridData);

		// Fills the newly built widgets from the wrapper, so the wrapper must already exist at
		// this point.
		update();
	}

	protected ILinkedNode myObject() {
		return (ILinkedNode) getObject();
	}

	@Override
	protected boolean pageCommit() {
		return super.pageCommit();
	}

	protected String queryNewTarget() {
		String filename = ""; //$NON-NLS-1$
		// The dialog starts at the current target's absolute path, or with an empty name when
		// there is no target.
		if (wrapper.getObject() != null) {
			filename = ((File) wrapper.getObject()).getAbsolutePath();
		}
		// Folder nodes get a directory chooser and all other nodes a file chooser; both dialog
		// titles are fixed strings rather than bundle messages.
		if (myObject() instanceof ILinkedFolder) {
			return UITools.queryDirectory("Verzeichnis auswählen", null, //$NON-NLS-1$
					filename);
		}
		return UITools.queryFilenameLoad("Datei auswählen", null, null, //$NON-NLS-1$
				filename);
	}

	@Override
	public void setSettingsContext(ISettingsContext settingsContext) {
		super.setSettingsContext(settingsContext);
		// The target is read from the node once here; later browsing changes only the wrapper.
		this.wrapper = PresentationWrapper.create(myObject().getTarget());
		wrapper.setLabel(myObject().getLabel());
		wrapper.setDescription(myObject().getDescription());
	}

	/**
	 * Picks this page only for nodes targeting File; LinkedNodeProperties takes the nodes whose
	 * target type is null.
	 */
	public boolean supports(Object object) {
		return object instanceof ILinkedNode
				&& ((ILinkedNode) object).getTargetType() == File.class;
	}

	/**
	 * A missing target shows an empty path; label and description are set exactly as the wrapper
	 * returns them.
	 */
	protected void update() {
		String text;
		if (wrapper.getObject() != null) {
			text = ((File) wrapper.getObject()).getAbsolutePath();
			pathText.setText(text);
		}
		else {
			pathText.setText(""); //$NON-NLS-1$
		}
		text = wrapper.getLabel();
		labelText.setText(text);
		text = wrapper.getDescription();
		descriptionText.setText(text);
	}

}
