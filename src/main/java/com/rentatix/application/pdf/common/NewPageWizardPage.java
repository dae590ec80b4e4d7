/*
 * Builds the wizard page that sets up new pages: a preset or custom paper size, the number of
 * pages and the rotation. createControl builds the three sections and then calls update, which
 * selects the default size from the "pageSize" argument. switchCustom keeps the customSelected
 * field in step with the size combo and enables the millimetre fields only for the Custom size.
 * isPageComplete and pageCommit both branch on that field. Sizes are held in points (1/72 inch)
 * and shown in whole millimetres, so pageCommit converts the custom millimetres back to points and
 * stores them as a "width*height" id.
 */
package com.rentatix.application.pdf.common;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;
import com.rentatix.document.pdf.EnumPageSize;
import com.rentatix.document.pdf.EnumRotation;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;

import java.awt.geom.Point2D;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class NewPageWizardPage extends CommonWizardPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	protected static IMessageBundle getMessages() {
		return Msg;
	}

	private ComboViewer areaViewer;

	private Text customWidthText;

	private Text customHeightText;

	private Label customHeightLabel;

	private Label customWidthLabel;

	/**
	 * Only switchCustom writes this field; it decides whether validation and commit use the custom
	 * text fields or the combo selection.
	 */
	private boolean customSelected = false;

	private Spinner numberOfPagesSpinner;

	private ComboViewer rotationViewer;

	public NewPageWizardPage(String pageName) {
		super(pageName);

		setTitle(Msg.getString("CommonNewPageWizardPage.title")); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {

		Composite control = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = false;
		control.setLayout(layout);

		createAreaSection(control);

		createNumberOfPages(control);

		createRotationSection(control);

		setControl(control);

		// Must run after all three sections exist, because update sets the combo selection and
		// writes into the custom fields.
		update();
	}

	private void createAreaSection(Composite control) {

		new Label(control, SWT.NONE).setText(Msg
				.getString("CommonNewPageWizardPage.PaperSize")); //$NON-NLS-1$
		{
			Combo combo = new Combo(control, SWT.DROP_DOWN | SWT.READ_ONLY);
			combo.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

			areaViewer = new ComboViewer(combo);

			areaViewer.setContentProvider(new EnumerationContentProvider());
			areaViewer.setLabelProvider(new EnumerationLabelProvider());
			areaViewer.setInput(EnumPageSize.META);

			areaViewer.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent e) {
					// Shadows the field on purpose; the field is updated only through switchCustom
					// below.
					boolean customSelected = false;
					// Because this point stays at (0,0), switchCustom fills both fields with 0
					// when Custom is chosen and clears them otherwise, replacing the values set
					// just above.
					Point2D size = new Point2D.Float(0.0F, 0.0F);
					IStructuredSelection s = (IStructuredSelection) areaViewer.getSelection();
					if (s != null) {
						EnumPageSize area = (EnumPageSize) s.getFirstElement();
						customSelected = area.equals(EnumPageSize.Custom);
						// points (1/72 inch) to mm
						customHeightText.setText(String.valueOf(Math.round(area.getHeight() / (72 / 25.4))));
						// For example, an A4 width of 595 points becomes 595 / 2.8346 = 209.9,
						// which rounds to 210 mm.
						customWidthText.setText(String.valueOf(Math.round(area.getWidth() / (72 / 25.4))));
					}
					switchCustom(customSelected, size);
					// Completeness depends on customSelected and on the field contents, so the
					// buttons are re-evaluated after every size change.
					getContainer().updateButtons();
				}
			});
		}
		customWidthLabel = new Label(control, SWT.NONE);
		customWidthLabel.setText(Msg.getString("CommonNewPageWizardPage.WidthMM")); //$NON-NLS-1$

		customWidthText = new Text(control, SWT.BORDER);

		customHeightLabel = new Label(control, SWT.NONE);
		customHeightLabel.setText(Msg.getString("CommonNewPageWizardPage.HeightMM")); //$NON-NLS-1$

		customHeightText = new Text(control, SWT.BORDER);

		// One shared listener rechecks completeness on each keystroke in either custom field.
		ModifyListener modifyListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				getContainer().updateButtons();
			}
		};
		customWidthText.addModifyListener(modifyListener);
		customHeightText.addModifyListener(modifyListener);
	}

	private void createNumberOfPages(Composite control) {

		new Label(control, SWT.NONE).setText(Msg
				.getString("CommonNewPageWizardPage.NumberOfPages")); //$NON-NLS-1$

		numberOfPagesSpinner = new Spinner(control, SWT.BORDER);
		numberOfPagesSpinner.setMinimum(1);
		// Caps the range at 1 to 1000 pages; the start value comes from the "pageCount" argument,
		// which defaults to 1.
		numberOfPagesSpinner.setMaximum(1000);
		numberOfPagesSpinner.setSelection(getDefaultNumberOfPages());
		numberOfPagesSpinner.setIncrement(1);
		numberOfPagesSpinner.setPageIncrement(5);
	}

	private void createRotationSection(Composite control) {

		new Label(control, SWT.NONE).setText(Msg
				.getString("CommonNewPageWizardPage.PageRotation")); //$NON-NLS-1$
		{
			Combo combo = new Combo(control, SWT.DROP_DOWN | SWT.READ_ONLY);
			combo.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
			rotationViewer = new ComboViewer(combo);
			rotationViewer.setContentProvider(new EnumerationContentProvider());
			rotationViewer.setLabelProvider(new EnumerationLabelProvider());
			rotationViewer.setInput(EnumRotation.META);
			rotationViewer.setSelection(new StructuredSelection(EnumRotation.META.getItemOrDefault(getDefaultRotation())));
		}
	}

	protected ComboViewer getAreaViewer() {
		return areaViewer;
	}

	protected Label getCustomHeightLabel() {
		return customHeightLabel;
	}

	protected Text getCustomHeightText() {
		return customHeightText;
	}

	protected Label getCustomWidthLabel() {
		return customWidthLabel;
	}

	protected Text getCustomWidthText() {
		return customWidthText;
	}

	public int getDefaultNumberOfPages() {
		return ArgTools.getInt(getArgs(), "pageCount", 1);
	}

	/**
	 * Return the default page size id passed in the wizard arguments.
	 * 
	 * @return defaultPageSize
	 */
	public String getDefaultPageSize() {
		return ArgTools.getString(getArgs(), "pageSize", EnumPageSize.META.getDefault().getId());
	}

	/**
	 * Reads the same "pageSize" argument as a point in 1/72 inch units, falling back to (0,0);
	 * update uses it only for a custom size.
	 */
	public Point2D getDefaultPageSizePoint() {
		return ArgTools.getPoint(getArgs(), "pageSize", new Point2D.Float(0, 0));
	}

	public String getDefaultRotation() {
		return ArgTools.getString(getArgs(), "pageRotation", EnumRotation.META.getDefault().getId());
	}

	protected Spinner getNumberOfPagesSpinner() {
		return numberOfPagesSpinner;
	}

	protected ComboViewer getRotationViewer() {
		return rotationViewer;
	}

	protected boolean isCustomSelected() {
		return customSelected;
	}

	/**
	 * For example, "210" and "297" pass, while an empty, non-numeric or zero entry fails because
	 * the width or height stays 0. Any preset size is always complete.
	 */
	public boolean isPageComplete() {
		if (!customSelected) {
			return true;
		}
		int width = 0;
		int height = 0;
		try {
			// If the width fails to parse, the height is never read and both stay 0.
			width = Integer.parseInt(customWidthText.getText());
			height = Integer.parseInt(customHeightText.getText());
		} catch (Exception e) {
		}
		if (width > 0 && height > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected boolean pageCommit() {
		// id = pageSize
		String id = EnumPageSize.META.getDefault().getId();
		if (customSelected) {
			// mm to point resolution: 72 dpi / 25.4 mm
			int customWidth = 0;
			int customHeight = 0;
			int pointWidth = 0;
			int pointHeight = 0;
			try {
				customWidth = Integer.parseInt(customWidthText.getText());
				customHeight = Integer.parseInt(customHeightText.getText());
				// resolution mm to 1/72 inch
				pointWidth = (int) (customWidth * (72 / 25.4));
				pointHeight = (int) (customHeight * (72 / 25.4));
				// For example, 210 × 297 mm gives 595.27 and 841.89; the int casts truncate these
				// to the id "595*841".
				id = String.valueOf(pointWidth) + "*" //$NON-NLS-1$
						+ String.valueOf(pointHeight);
			} catch (Exception e) {
			}

		} else {
			// A preset is committed by its enumeration id.
			IStructuredSelection s = (IStructuredSelection) areaViewer.getSelection();
			if (s != null) {
				EnumPageSize area = (EnumPageSize) s.getFirstElement();
				id = area.getId();
			}
		}
		getArgs().put("pageSize", id); //$NON-NLS-1$

		// The same "pageCount" key supplies the spinner's start value, so the value committed here
		// is shown again when the page is rebuilt from these arguments.
		getArgs().put("pageCount", //$NON-NLS-1$
				Integer.valueOf(numberOfPagesSpinner.getSelection()));

		IStructuredSelection s = (IStructuredSelection) rotationViewer.getSelection();
		if (s != null) {
			EnumRotation rotation = (EnumRotation) s.getFirstElement();
			getArgs().put("pageRotation", rotation.getId()); //$NON-NLS-1$
		}

		return super.pageCommit();
	}

	/**
	 * Stores the custom flag and enables or disables all four custom widgets with it. For a custom
	 * size it fills the fields from the point, converting points to rounded millimetres; otherwise
	 * it empties them.
	 */
	private void switchCustom(boolean customSelected, Point2D point){
		this.customSelected = customSelected;

		if (customSelected) {
			customWidthLabel.setEnabled(true);
			customWidthText.setEnabled(true);
			customHeightLabel.setEnabled(true);
			customHeightText.setEnabled(true);
			IStructuredSelection option = (IStructuredSelection) areaViewer.getSelection();
			if (option != null) {
				// The point's y is the height and x is the width, both in points.
				customHeightText.setText(String.valueOf(Math.round(point.getY() / (72 / 25.4))));
				customWidthText.setText(String.valueOf(Math.round(point.getX() / (72 / 25.4))));
			}
		} else {
			customWidthLabel.setEnabled(false);
			customWidthText.setEnabled(false);
			customHeightLabel.setEnabled(false);
			customHeightText.setEnabled(false);
			customHeightText.setText(""); //$NON-NLS-1$
			customWidthText.setText(""); //$NON-NLS-1$
		}
	}

	@Override
	protected void update() {
		super.update();

		String pageSize = getDefaultPageSize();
		boolean customSelected = false;
		EnumPageSize area = null;
		// A pageSize that StringTools.isNumeric accepts counts as a custom size; any other value
		// is looked up as a preset id.
		if (StringTools.isNumeric(pageSize)) {
			customSelected = true;
			area = EnumPageSize.Custom;
		} else {
			area = (EnumPageSize) EnumPageSize.META.getItemOrDefault(pageSize);
		}
		
		areaViewer.setSelection(new StructuredSelection(area));
		// Runs after the combo selection, so the custom fields end up holding the stored default
		// point and not the values written by the selection listener.
		switchCustom(customSelected, getDefaultPageSizePoint());
	}
}
