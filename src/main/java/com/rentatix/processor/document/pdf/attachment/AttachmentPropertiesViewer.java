/*
 * Editor for one EmbeddedFile that shows its description, MIME type, relationship, size and dates,
 * and writes edits of the first three back to the file specification. In editable mode each
 * editable field calls updateModel on every change. basicUpdateModel writes only values that
 * differ from the model, while basicUpdateView refills every field from the model. The readonly
 * flag decides which controls exist: switching it disposes and rebuilds all children, swapping the
 * relationship drop-down for a read-only text field or back.
 */
package com.rentatix.processor.document.pdf.attachment;

import com.rentatix.instrument.attachments.EnumRelationship;

import de.obvara.pdf.app.files.EmbeddedFile;
import de.obvara.pdf.cds.CDSDate;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDEmbeddedFile;
import de.obvara.pdf.pd.PDEmbeddedFileParams;
import de.obvara.pdf.pd.PDFileSpecification;
import de.obvara.swt.viewer.common.IValueChangedListener;
import de.obvara.swt.viewer.common.ObjectDropDownSelector;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.swt.viewer.common.ValueChangedEvent;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.text.DecimalFormat;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Shows and edits the properties of an embedded file.
 * 
 */
public class AttachmentPropertiesViewer extends Viewer<EmbeddedFile> {

	/**
	 * The local message bundle.
	 * 
	 */
	private static final IMessageBundle Msg = com.rentatix.instrument.attachments.PACKAGE.Messages;

	private TextViewer cDescription;

	private TextViewer cMimeType;

	private ObjectDropDownSelector<EnumRelationship> cRelationship;

	/**
	 * Read-only counterpart of cRelationship; after createControls, exactly one of the two is
	 * non-null, depending on readonly.
	 */
	private TextViewer tRelationship;

	/**
	 * The size, created and modified fields are always created read-only and are set only by
	 * basicUpdateView.
	 */
	private TextViewer cSize;

	private TextViewer cCreated;

	private TextViewer cModified;

	private boolean readonly;

	/**
	 * Whole numbers with grouping for byte and KB sizes, while MB_FORMAT keeps one decimal; both
	 * use the default locale's symbols.
	 */
	private static DecimalFormat BYTE_KB_FORMAT = new DecimalFormat();

	private static DecimalFormat MB_FORMAT;

	static {
		BYTE_KB_FORMAT.setGroupingUsed(true);
		BYTE_KB_FORMAT.setMaximumFractionDigits(0);
		MB_FORMAT = new DecimalFormat();
		MB_FORMAT.setGroupingUsed(true);
		MB_FORMAT.setMaximumFractionDigits(1);
	};

	public AttachmentPropertiesViewer(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * @param parent
	 * @param style
	 * @param args
	 */
	public AttachmentPropertiesViewer(Composite parent, int style,
			Object... args) {
		super(parent, style, args);
	}

	/**
	 * @param control
	 */
	public AttachmentPropertiesViewer(Control control) {
		super(control);
	}

	protected void basicUpdateModel() {
		// Read-only viewers never write to the model, and with no value there is nothing to write
		// to.
		if (isReadonly()) {
			return;
		}
		EmbeddedFile embeddedFile = getValue();
		if (embeddedFile == null) {
			return;
		}
		PDFileSpecification fs = embeddedFile.getFileSpecification();
		// If the specification has no description, equals returns false, so the field's text is
		// written even when it is empty.
		if (!cDescription.getValue().equals(fs.getDescription())) {
			// only write back real changes
			fs.setDescription((String) cDescription.getValue());
		}
		// An absent relationship resolves to the same default item the view shows, so leaving that
		// default selected writes nothing; the comparison is by identity of the enum items.
		COSName fsRelationship = fs.getAFRelationship();
		EnumRelationship existingRelationship = EnumRelationship.META.getItemOrDefault(
				fsRelationship == null ? null : fsRelationship.stringValue());
		if (cRelationship.getValue() != existingRelationship) {
			// only write back real changes
			fs.setAFRelationship(COSName.create(cRelationship.getValue()
					.getId()));
		}
		// The MIME type is kept on the stream stored under DK_F; without that stream an edited
		// MIME type is not written anywhere.
		PDEmbeddedFile stream = fs
				.getEmbeddedFile(PDFileSpecification.DK_F);
		if (stream != null) {
			if (!cMimeType.getValue().equals(stream.getSubtype())) {
				stream.setSubtype((String) cMimeType.getValue());
			}
		}
	}

	protected void basicUpdateView() {
		// These empty defaults clear the fields when there is no value. size instead stays null in
		// that case, and also when the stream, its params or its size are missing.
		String description = ""; //$NON-NLS-1$
		String mimeType = ""; //$NON-NLS-1$
		String size = null;
		String created = ""; //$NON-NLS-1$
		String modified = ""; //$NON-NLS-1$
		EnumRelationship relationship = null;
		if (getValue() != null) {
			description = ((EmbeddedFile) getValue()).getDescription();
			if (description == null) {
				description = "";
			}
			PDFileSpecification fs = ((EmbeddedFile) getValue())
					.getFileSpecification();
			PDEmbeddedFile stream = fs
					.getEmbeddedFile(PDFileSpecification.DK_F);
			if (stream != null) {
				mimeType = stream.getSubtype();
				if (mimeType == null) {
					mimeType = "";
				}
				PDEmbeddedFileParams params = stream.getParams();
				if (params != null) {
					Integer tmp = params.getSize();
					if (tmp != null) {
						// The thresholds are strict. For example, 3,500,000 bytes is above
						// 1,048,576 and shows as 3.3 MB, and 5,000 bytes is above 1,024 and rounds
						// to 5 KB. Exactly 1,024 bytes is not above 1,024, so it shows as 1,024
						// Bytes (English locale).
						long l = 1024L * 1024L;
						if (tmp > l) {
							size = MB_FORMAT.format(tmp.floatValue() / l)
									+ " MB";
						} else {
							l = 1024L;
							if (tmp > l) {
								size = BYTE_KB_FORMAT.format(tmp
										.floatValue() / l) + " KB";
							} else {
								size = BYTE_KB_FORMAT.format(tmp) + " Bytes";
							}
						}
					}
					CDSDate date = params.getCreationDate();
					if (date != null) {
						created = date.toFormattedString();
					}
					date = params.getModDate();
					if (date != null) {
						modified = date.toFormattedString();
					}
				}
			}
			// The relationship is resolved even without a stream, using the same null-to-default
			// lookup as basicUpdateModel.
			COSName afRelationship = fs.getAFRelationship();
			relationship = (EnumRelationship) EnumRelationship.META
					.getItemOrDefault(afRelationship == null ? null
							: afRelationship.stringValue());
		}
		cDescription.setValue(description);
		cMimeType.setValue(mimeType);
		// Only one of the two relationship controls exists, depending on readonly, so both are
		// null-checked.
		if (cRelationship != null) {
			cRelationship.setValue(relationship);
		}
		if (tRelationship != null) {
			tRelationship.setValue(relationship == null ? "" : relationship
					.getLabel());
		}
		cSize.setValue(size);
		cCreated.setValue(created);
		cModified.setValue(modified);
	}

	protected Control createControl(Composite parent, int style) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gridLayout, true);
		composite.setLayout(gridLayout);
		createControls(composite);
		return composite;
	}

	protected void createControls(Composite composite) {
		// READ_ONLY is added to the editable fields only when readonly is set, whereas the size
		// and date fields always get it.
		int viewerStyle = 0;
		if (isReadonly()) {
			viewerStyle |= SWT.READ_ONLY;
		}

		Label label;

		{
			label = new Label(composite, SWT.NONE);
			label.setText(Msg
					.getString("AttachmentPropertiesViewer.description.label")); //$NON-NLS-1$
			label.setLayoutData(new GridData(SWT.NONE, SWT.TOP, false,
					false));
			cDescription = new TextViewer(composite, viewerStyle | SWT.MULTI
					| SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
			GridData gridData = new GridData(SWT.FILL, SWT.NONE, true,
					false);
			gridData.heightHint = 70;
			cDescription.getControl().setLayoutData(gridData);
			// Each edit calls updateModel immediately; this class has no separate commit step.
			cDescription
					.addValueChangedListener(new IValueChangedListener() {
						public void valueChanged(ValueChangedEvent event) {
							updateModel();
						}
					});
		}

		{
			label = new Label(composite, SWT.NONE);
			label.setText(Msg
					.getString("AttachmentPropertiesViewer.mimetype.label")); //$NON-NLS-1$
			cMimeType = new TextViewer(composite, viewerStyle | SWT.BORDER);
			cMimeType.getControl().setLayoutData(
					new GridData(SWT.FILL, SWT.NONE, true, false));
			cMimeType
					.addValueChangedListener(new IValueChangedListener() {
						public void valueChanged(ValueChangedEvent event) {
							updateModel();
						}
					});
		}

		{
			label = new Label(composite, SWT.NONE);
			label.setText(Msg
					.getString("AttachmentPropertiesViewer.relationship.label")); //$NON-NLS-1$
			// Read-only mode shows the relationship label as plain text. Otherwise a non-nullable
			// drop-down offers all relationship items and reports changes like the other editable
			// fields.
			if (isReadonly()) {
				tRelationship = new TextViewer(composite, viewerStyle | SWT.BORDER);
				tRelationship.getControl().setLayoutData(
						new GridData(SWT.FILL, SWT.NONE, true, false));
			} else {
				cRelationship = new ObjectDropDownSelector(composite,
						viewerStyle | SWT.NONE);
				cRelationship.getControl().setLayoutData(
						new GridData(SWT.FILL, SWT.NONE, true, false));
				cRelationship.setValues(Arrays.asList(EnumRelationship.META
						.getItems()));
				cRelationship.setNullable(false);
				cRelationship
						.addValueChangedListener(new IValueChangedListener() {
							public void valueChanged(ValueChangedEvent event) {
								updateModel();
							}
						});
			}
		}

		{
			label = new Label(composite, SWT.NONE);
			label.setText(Msg
					.getString("AttachmentPropertiesViewer.size.label")); //$NON-NLS-1$
			cSize = new TextViewer(composite, SWT.READ_ONLY | SWT.BORDER);
			cSize.getControl().setLayoutData(
					new GridData(SWT.FILL, SWT.NONE, true, false));
		}

		{
			label = new Label(composite, SWT.NONE);
			label.setText(Msg
					.getString("AttachmentPropertiesViewer.created.label")); //$NON-NLS-1$
			cCreated = new TextViewer(composite, SWT.READ_ONLY | SWT.BORDER);
			cCreated.getControl().setLayoutData(
					new GridData(SWT.FILL, SWT.NONE, true, false));
		}

		{
			label = new Label(composite, SWT.NONE);
			label.setText(Msg
					.getString("AttachmentPropertiesViewer.modified.label")); //$NON-NLS-1$
			cModified = new TextViewer(composite, SWT.READ_ONLY | SWT.BORDER);
			cModified.getControl().setLayoutData(
					new GridData(SWT.FILL, SWT.NONE, true, false));
		}
	}

	/**
	 * Returns the readonly.
	 * 
	 * @return Returns the readonly.
	 */
	public boolean isReadonly() {
		return readonly;
	}

	protected void recreateControls() {
		// Assumes the control is the Composite returned by createControl; all its children are
		// disposed and rebuilt under the current readonly setting.
		Composite composite = (Composite) getControl();
		Control[] children = composite.getChildren();
		for (Control control : children) {
			control.dispose();
		}
		// Both relationship fields are cleared because only one of them is recreated; otherwise
		// basicUpdateView and setEnabled would still reach the disposed one.
		cDescription = null;
		cMimeType = null;
		cRelationship = null;
		tRelationship = null;
		createControls(composite);
		// The new controls start empty, so the view is refilled from the model, and then both the
		// parent and this composite are laid out again because the set of children changed.
		updateView();
		composite.getParent().layout();
		composite.layout();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		cDescription.setEnabled(enabled);
		cMimeType.setEnabled(enabled);
		if (cRelationship != null) {
			cRelationship.setEnabled(enabled);
		}
		if (tRelationship != null) {
			tRelationship.setEnabled(enabled);
		}
	}

	/**
	 * Set the readonly.
	 * 
	 * @param readonly
	 *            The readonly to set.
	 */
	public void setReadonly(boolean readonly) {
		// Setting the current value again does nothing, which avoids a needless dispose and
		// rebuild of every control.
		if (readonly == this.readonly) {
			return;
		}
		this.readonly = readonly;
		recreateControls();
	}

}
