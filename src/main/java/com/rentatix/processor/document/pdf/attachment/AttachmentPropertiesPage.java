/*
 * Wizard page that collects the description, MIME type, relationship and association flag for a
 * new attachment, exchanging them with the wizard's shared arguments. createControlBody builds the
 * controls and fills them from the arguments, and pageCommit writes the values back. Each time the
 * "locator" argument differs from the one last seen, pageVisible proposes a MIME type for it,
 * unless the arguments already carried one.
 */
package com.rentatix.processor.document.pdf.attachment;

import com.rentatix.application.common.ApplicationLocatorFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;
import com.rentatix.instrument.attachments.AttachmentCreator;
import com.rentatix.instrument.attachments.EnumRelationship;

import de.obvara.pdf.cos.COSName;
import de.obvara.swt.viewer.common.BooleanViewer;
import de.obvara.swt.viewer.common.ObjectDropDownSelector;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.yalf.api.ILogger;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class AttachmentPropertiesPage extends CommonWizardPage {

	private static final IMessageBundle Msg = com.rentatix.instrument.attachments.PACKAGE.Messages;

	private static final ILogger Log = com.rentatix.instrument.attachments.PACKAGE.Log;

	private TextViewer cDescription;

	private TextViewer cMimeType;

	private ObjectDropDownSelector<EnumRelationship> cRelationship;

	private BooleanViewer cAssociate;

	/**
	 * True only when the arguments supplied a non-empty MIME type during initialization; in that
	 * case pageVisible never replaces the field with a guessed type.
	 */
	private boolean mimeTypeSet;

	/**
	 * Locator seen on the last pageVisible call, compared with the current argument to detect a
	 * change.
	 */
	private ILocator locator;

	public AttachmentPropertiesPage() {
		super("AttachmentPropertiesPage");
		setTitle(Msg.getString("AttachmentPropertiesPage.Title")); //$NON-NLS-1$
	}

	protected Control createControlBody(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Two columns: each label sits to the left of its control, while the associate checkbox
		// spans both columns.
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);

		Label label;

		label = new Label(composite, SWT.NONE);
		label.setText(Msg.getString("AttachmentPropertiesPage.description.label")); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.NONE, SWT.TOP, false, false));
		cDescription = new TextViewer(composite, SWT.MULTI
				| SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
		gridData.heightHint = 70;
		cDescription.getControl().setLayoutData(gridData);

		label = new Label(composite, SWT.NONE);
		label.setText(Msg.getString("AttachmentPropertiesPage.mimetype.label")); //$NON-NLS-1$
		cMimeType = new TextViewer(composite, SWT.BORDER);
		cMimeType.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.NONE, true, false));

		label = new Label(composite, SWT.NONE);
		label.setText(Msg.getString("AttachmentPropertiesPage.relationship.label")); //$NON-NLS-1$
		cRelationship = new ObjectDropDownSelector(composite, SWT.NONE);
		cRelationship.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.NONE, true, false));
		cRelationship.setNullable(false);
		cRelationship.setValues(Arrays.asList(EnumRelationship.META.getItems()));

		cAssociate = new BooleanViewer(composite, SWT.NONE);
		cAssociate.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
		cAssociate
				.setText(Msg.getString("AttachmentPropertiesPage.associate.label")); //$NON-NLS-1$

		// Must run after all controls exist, because it sets their values directly.
		initializeFromArgs();

		return composite;
	}

	public String getSkipPageLabel() {
		return Msg.getString("AttachmentPage.SkipPageLabel");
	}

	protected void initializeFromArgs() {
		String s = ArgTools.getString(getArgs(), "description", "");
		cDescription.setValue(s);
		String mt = ArgTools.getString(getArgs(), "mimeType", null);
		if (!StringTools.isEmpty(mt)) {
			mimeTypeSet = true;
			cMimeType.setValue(mt);
		}
		String relationship = null;
		// A missing relationship passes null to getItemOrDefault, so the selector receives that
		// lookup's default item.
		COSName cosRelationship = AttachmentCreator.getRelationship(getArgs());
		if (cosRelationship != null) {
			relationship = cosRelationship.stringValue();
		}
		EnumRelationship o = EnumRelationship.META.getItemOrDefault(
				relationship);
		cRelationship.setValue(o);
		// The checkbox is ticked only when the argument is exactly the string "document", which is
		// what pageCommit writes.
		cAssociate
				.setValue("document".equals(getArgs().get("associate")));
	}

	@Override
	protected boolean pageCommit() {
		getArgs().put("description", cDescription.getValue());
		getArgs().put("mimeType", cMimeType.getValue());
		getArgs().put("relationship", cRelationship.getValue());
		String relationship = null;
		// The flag is stored as "document" when ticked and as null otherwise, so
		// initializeFromArgs reads it back unchanged. The cast assumes the checkbox value is a
		// non-null Boolean.
		if (((Boolean) cAssociate.getValue()).booleanValue()) {
			relationship = "document";
		}
		getArgs().put("associate", relationship);
		return super.pageCommit();
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		ILocator l = ArgTools.getLocator(getArgs(), "locator", null,
				ApplicationLocatorFactory.get());
		// A null stored locator counts as a change, so the first visit always reassigns it.
		if (locator == null || !locator.equals(l)) {
			this.locator = l;
			// the locator has changed, reinit the mime type
			if (!mimeTypeSet && locator != null) {
				// guess the mime type from the locator
				String mimeType = AttachmentCreator.determineMimeType(locator);
				// The guess replaces the field on every locator change, including text typed
				// earlier on this page, because typing never sets mimeTypeSet.
				cMimeType.setValue(mimeType);
			}
		}
	}

}
