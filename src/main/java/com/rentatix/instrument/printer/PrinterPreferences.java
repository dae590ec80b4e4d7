/*
 * Builds a preference page for PDF printing settings and keeps them under the args child node of
 * the page's preferences. createControl lays out widgets for the job name template, print area,
 * four border margins in millimetres, a rotate option, a scaling mode and a scale factor, filling
 * each one from stored values or defaults. Selection listeners enable the margin fields only for a
 * user print area, and the scale factor field only for a user scaling mode. pageCommit reads the
 * widgets back into the same keys, replaces an empty job name template with the default, and then
 * runs the superclass commit.
 */
package com.rentatix.instrument.printer;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;
import com.rentatix.processor.document.pdf.common.PDFPrinterFactory;

import de.obvara.processor.document.model.EnumPrintArea;
import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.common.EnumScaleWhen;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.swt.LayoutConstants;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class PrinterPreferences extends CommonPreferencesPage {
	/**
	 * Equals this class's fully qualified name and serves as a string id for the page.
	 */
	static public final String NAME = "com.rentatix.instrument.printer.PrinterPreferences";
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Composite composite;

	private ComboViewer areaViewer;

	private ComboViewer scaleViewer;

	/**
	 * Holds the scale factor as raw text with no number check; it is enabled only while the
	 * selected scaling mode is a user one.
	 */
	protected Text scaleFactorText;

	/**
	 * Margin fields hold millimetre values as raw text; pageCommit stores them unparsed, so an
	 * empty or non-numeric entry is saved as typed.
	 */
	protected Text topBorderText;

	protected Text bottomBorderText;

	protected Text leftBorderText;

	protected Text rightBorderText;
	private Text jobnameText;
	private Button reorientButton;

	public PrinterPreferences() {
		super(Msg.getString("PrinterPreferencesPage.TitlePage"));
	}

	public void createControl(Composite parent) {
		// Widgets are filled from the args child node, the same node pageCommit writes to, so the
		// key names here and there must match.
		IPreferences prefs = getPreferences().node("args");
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);

		// Uses two columns, labels left and inputs right; rows that should cover the full width
		// use a horizontal span of 2.
		GridLayoutTools.applyLayout(composite, 2, false);
		Label jobnameLabel = new Label(composite, SWT.NONE);
		jobnameLabel.setText(Msg
				.getString("PrinterPreferencesPage.LabelJobName"));
		
		jobnameText = new Text(composite, SWT.BORDER);
		// The default template ${s}-${c} is also what pageCommit stores when the field is left
		// empty.
		jobnameText.setText(prefs.get("jobNameTemplate", "${s}-${c}"));
		jobnameText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
				false));

		Label printLabel = new Label(composite, SWT.NONE);
		printLabel.setText(Msg
				.getString("PrinterPreferencesPage.LabelPrintArea"));
		Combo combo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		areaViewer = new ComboViewer(combo);
		areaViewer.setContentProvider(new EnumerationContentProvider());
		areaViewer.setLabelProvider(new EnumerationLabelProvider());
		areaViewer.setInput(EnumPrintArea.META);

		// A missing or unknown id yields no item, so the enumeration default is chosen; it is
		// applied only after the listener below is attached.
		String areaId = prefs.get("area", null);
		EnumItem area = EnumPrintArea.META.getItem(areaId);
		if (area == null) {
			area = EnumPrintArea.META.getDefault();
		}

		// The margin fields form a cross: a top row, a middle row with left and right, and a
		// bottom row, inside an indented composite that spans both columns.
		Composite borderComposite = new Composite(composite, SWT.NONE);
		GridLayoutTools.applyLayout(borderComposite, 1, false);
		GridData borderData = new GridData(SWT.NONE, SWT.NONE, false,
				false, 2, 1);
		borderData.horizontalIndent = LayoutConstants.getIndent();
		borderComposite.setLayoutData(borderData);

		Composite topComposite = new Composite(borderComposite, SWT.NONE);
		GridLayoutTools.applyLayout(topComposite, 3, false);
		topComposite.setLayoutData(new GridData(SWT.CENTER, SWT.NONE, false,
				false, 2, 1));
		Label labelTop = new Label(topComposite, SWT.NONE);
		labelTop.setText(Msg.getString("PrinterPreferences.LabelTop"));
		topBorderText = new Text(topComposite, SWT.BORDER);
		GridData gridData = new GridData();
		gridData.widthHint = LayoutConstants.getSmallEntryFieldWidth();
		topBorderText.setLayoutData(gridData);
		topBorderText.setText(prefs.get("topBorder", ""));
		Label labelTop_mm = new Label(topComposite, SWT.NONE);
		labelTop_mm.setText(Msg.getString("PrinterPreferences.LabelMM"));

		Composite middleComposite = new Composite(borderComposite, SWT.NONE);
		// Six columns hold label, field and mm unit for the left margin, then the same three for
		// the right.
		GridLayoutTools.applyLayout(middleComposite, 6, false);
		Label labelLeft = new Label(middleComposite, SWT.NONE);
		labelLeft.setText(Msg.getString("PrinterPreferences.LabelLeft"));
		leftBorderText = new Text(middleComposite, SWT.BORDER);
		gridData = new GridData();
		gridData.widthHint = LayoutConstants.getSmallEntryFieldWidth();
		leftBorderText.setLayoutData(gridData);
		leftBorderText.setText(prefs.get("leftBorder", ""));
		Label labelLeft_mm = new Label(middleComposite, SWT.NONE);
		labelLeft_mm.setText(Msg.getString("PrinterPreferences.LabelMM"));
		Label labelRight = new Label(middleComposite, SWT.NONE);
		gridData = new GridData();
		// The indent separates the right group from the left group in the same row.
		gridData.horizontalIndent = LayoutConstants.getIndent();
		labelRight.setLayoutData(gridData);
		labelRight.setText(Msg.getString("PrinterPreferences.LabelRight"));
		rightBorderText = new Text(middleComposite, SWT.BORDER);
		gridData = new GridData();
		gridData.widthHint = LayoutConstants.getSmallEntryFieldWidth();
		rightBorderText.setLayoutData(gridData);
		rightBorderText.setText(prefs.get("rightBorder", ""));
		Label labelRight_mm = new Label(middleComposite, SWT.NONE);
		labelRight_mm.setText(Msg.getString("PrinterPreferences.LabelMM"));

		Composite bottomComposite = new Composite(borderComposite, SWT.NONE);
		GridLayoutTools.applyLayout(bottomComposite, 3, false);
		bottomComposite.setLayoutData(new GridData(SWT.CENTER, SWT.NONE,
				false, false, 2, 1));
		Label labelBottom = new Label(bottomComposite, SWT.NONE);
		labelBottom.setText(Msg.getString("PrinterPreferences.LabelBottom"));
		bottomBorderText = new Text(bottomComposite, SWT.BORDER);
		gridData = new GridData();
		gridData.widthHint = LayoutConstants.getSmallEntryFieldWidth();
		bottomBorderText.setLayoutData(gridData);
		bottomBorderText.setText(prefs.get("bottomBorder", ""));
		Label labelBottom_mm = new Label(bottomComposite, SWT.NONE);
		labelBottom_mm.setText(Msg.getString("PrinterPreferences.LabelMM"));

		reorientButton = new Button(composite, SWT.CHECK);
		reorientButton.setLayoutData(new GridData(SWT.NONE, SWT.NONE,
				false, false, 2, 1));
		// Rotation defaults to on when no value is stored.
		reorientButton.setSelection(prefs.getBoolean("reorient", true));
		reorientButton.setText(Msg
				.getString("PrinterPreferencesPage.LabelRotate"));

		Label scalingLabel = new Label(composite, SWT.NONE);
		scalingLabel.setText(Msg
				.getString("PrinterPreferencesPage.LabelScaling"));
		Combo scaleCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		scaleCombo.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		scaleViewer = new ComboViewer(scaleCombo);
		scaleViewer.setContentProvider(new EnumerationContentProvider());
		scaleViewer.setLabelProvider(new EnumerationLabelProvider());
		scaleViewer.setInput(EnumScaleWhen.META);

		// Resolves the scaling mode the same way as the print area: an unknown or missing id falls
		// back to the enumeration default.
		String scaleId = prefs.get("scaleWhen", null);
		EnumItem scaleWhen = EnumScaleWhen.META.getItem(scaleId);
		if (scaleWhen == null) {
			scaleWhen = EnumScaleWhen.META.getDefault();
		}

		Composite scaleComposite = new Composite(composite, SWT.NONE);
		GridLayoutTools.applyLayout(scaleComposite, 2, false);
		GridData scaleData = new GridData(SWT.NONE, SWT.NONE, false,
				false, 2, 1);
		scaleData.horizontalIndent = LayoutConstants.getIndent();
		scaleComposite.setLayoutData(scaleData);
		Label scaleFactorLabel = new Label(scaleComposite, SWT.NONE);
		scaleFactorLabel.setText(Msg
				.getString("PrinterPreferences.LabelScaleFactor"));
		scaleFactorText = new Text(scaleComposite, SWT.BORDER);
		gridData = new GridData();
		gridData.widthHint = LayoutConstants.getSmallEntryFieldWidth();
		scaleFactorText.setLayoutData(gridData);
		scaleFactorText.setText(prefs.get("scaleFactor", ""));

		// Turns all four margin fields on or off together, using isUser of the first selected
		// print area.
		areaViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				EnumPrintArea area = (EnumPrintArea) (((IStructuredSelection) event
						.getSelection()).getFirstElement());
				boolean en = area.isUser();
				leftBorderText.setEnabled(en);
				rightBorderText.setEnabled(en);
				topBorderText.setEnabled(en);
				bottomBorderText.setEnabled(en);
			}
		});
		// Setting the selection after the listener is added fires it, so the margin fields start
		// with the correct enabled state.
		areaViewer.setSelection(new StructuredSelection(area));

		scaleViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				EnumScaleWhen scaleWhen = (EnumScaleWhen) (((IStructuredSelection) event
						.getSelection()).getFirstElement());
				// A non-user mode only disables the field; its text is kept and pageCommit still
				// saves it.
				if (scaleWhen.isUser()) {
					scaleFactorText.setEnabled(true);
				} else {
					scaleFactorText.setEnabled(false);
				}
			}
		});
		// As with the print area, setting the selection here runs the listener once, so the scale
		// factor field starts enabled or disabled to match.
		scaleViewer.setSelection(new StructuredSelection(scaleWhen));

	}

	protected IPreferencesSupport getPreferencesSupport() {
		// The PDF printer factory is found through Outlet by its ID and returned as this page's
		// preferences support.
		return (PDFPrinterFactory) Outlet.get()
				.lookupFactory(PDFPrinterFactory.ID);
	}

	@Override
	protected boolean pageCommit() {
		IPreferences prefs = getPreferences().node("args");
		IStructuredSelection selection = (IStructuredSelection) areaViewer.getSelection();
		// The stored value is the enumeration id, which createControl turns back into an item with
		// getItem.
		prefs.put("area", ((EnumPrintArea) selection.getFirstElement()).getId());
		// Margins are saved even while their fields are disabled, so values typed for a user area
		// are kept after switching to another area.
		prefs.put("topBorder", topBorderText.getText());
		prefs.put("leftBorder", leftBorderText.getText());
		prefs.put("rightBorder", rightBorderText.getText());
		prefs.put("bottomBorder", bottomBorderText.getText());
		selection = (IStructuredSelection) scaleViewer.getSelection();
		prefs.put("scaleWhen", ((EnumScaleWhen) selection.getFirstElement())
				.getId());
		prefs.put("scaleFactor", scaleFactorText.getText());

		String template = jobnameText.getText();
		// If the field has been emptied, the default ${s}-${c} is stored instead, matching the
		// default createControl shows.
		if (StringTools.isEmpty(template)) {
			template = "${s}-${c}";
		}
		prefs.put("jobNameTemplate", template);
		prefs.put("reorient", reorientButton.getSelection());
		
		// Runs the superclass commit only after every key has been put, and returns its result.
		return super.pageCommit();
	}

}
