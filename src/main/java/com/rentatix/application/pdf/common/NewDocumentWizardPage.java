/*
 * Builds the wizard page where the user picks a page mode, a start page and a zoom level. Every
 * control takes its starting value from the wizard arguments. The spinner's upper bound and the
 * completeness check both use the "pageCount" argument, which defaults to 1. On commit the chosen
 * page mode, zoom and a zero-based "gotoPage" are written back to the arguments.
 */
package com.rentatix.application.pdf.common;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;
import com.rentatix.document.pdf.EnumPageMode;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;
import de.obvara.viewer.model.EnumZoom;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

public class NewDocumentWizardPage extends CommonWizardPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private ComboViewer pageModeViewer;
	private Spinner goToPageSpinner;
	private ComboViewer zoomComboViewer;

	public NewDocumentWizardPage(String pageName) {
		super(pageName);

		setTitle(Msg.getString("NewDocumentWizardPage.title")); //$NON-NLS-1$
	}

	@Override
	protected Control createControlBody(Composite parent) {

		Composite control = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = false;
		control.setLayout(layout);

		new Label(control, SWT.NONE).setText(Msg
				.getString("NewDocumentWizardPage.PageMode")); //$NON-NLS-1$
		{
			Combo combo = new Combo(control, SWT.DROP_DOWN | SWT.READ_ONLY);
			combo.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
			pageModeViewer = new ComboViewer(combo);
			pageModeViewer.setContentProvider(new EnumerationContentProvider());
			pageModeViewer.setLabelProvider(new EnumerationLabelProvider());
			pageModeViewer.setInput(EnumPageMode.META);
			// Preselects the entry whose id comes from the "pageMode" argument, or the
			// enumeration's default id when that argument is absent.
			pageModeViewer.setSelection(new StructuredSelection(EnumPageMode.META.getItemOrDefault(getDefaultPageMode())));
		}
		new Label(control, SWT.NONE).setText(Msg
				.getString("NewDocumentWizardPage.GoToPage")); //$NON-NLS-1$
		{
			goToPageSpinner = new Spinner(control, SWT.BORDER);
			goToPageSpinner.setMinimum(1);
			// The "gotoPage" default is used as the spinner value as it stands, while pageCommit
			// stores the spinner value minus one.
			goToPageSpinner.setSelection(getDefaultGoToPage());
			goToPageSpinner.setIncrement(1);
			goToPageSpinner.setPageIncrement(1);
			// isPageComplete reads this spinner, so each edit makes the container re-evaluate its
			// buttons.
			goToPageSpinner.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					getContainer().updateButtons();
				}
			});
		}
		new Label(control, SWT.NONE).setText(Msg
				.getString("NewDocumentWizardPage.Zoom")); //$NON-NLS-1$
		{
			Combo combo = new Combo(control, SWT.DROP_DOWN | SWT.READ_ONLY);
			zoomComboViewer = new ComboViewer(combo);
			zoomComboViewer.setContentProvider(new EnumerationContentProvider());
			zoomComboViewer.setLabelProvider(new EnumerationLabelProvider());
			zoomComboViewer.setInput(EnumZoom.META);
			zoomComboViewer.setSelection(new StructuredSelection(EnumZoom.META.getItemOrDefault(getDefaultZoom())));
		}
		return control;
	}

	protected int getDefaultGoToPage() {
		return ArgTools.getInt(getArgs(), "gotoPage", 0);
	}

	protected String getDefaultPageMode() {
		return ArgTools.getString(getArgs(), "pageMode", EnumPageMode.META.getDefault().getId());
	}
	
	protected String getDefaultZoom() {
		return ArgTools.getString(getArgs(), "zoom", ((EnumZoom) EnumZoom.META.getDefault()).getId());
	}

	@Override
	public boolean isPageComplete() {
		int i = goToPageSpinner.getSelection();
		// For example, with pageCount 10 any value from 1 to 10 passes and 11 fails; with no
		// pageCount only 1 passes.
		int max = ArgTools.getInt(getArgs(), "pageCount", 1);
		if (i > 0 && i <= max) {
			return true;
		}
		return false;
	}

	@Override
	protected boolean pageCommit() {
		setArg(getWizard().getArgs(), "pageMode", pageModeViewer);
		setArg(getWizard().getArgs(), "zoom", zoomComboViewer);
		// Converts the one-based spinner value to a zero-based index, so spinner value 3 is stored
		// as gotoPage 2.
		getArgs().put("gotoPage", Integer.valueOf(goToPageSpinner.getSelection() - 1));
		return super.pageCommit();
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		// The page count can change between showings, so the bound is read again each time the
		// page becomes visible.
		int max = ArgTools.getInt(getArgs(), "pageCount", 1);
		this.goToPageSpinner.setMaximum(max);
		// Pulls the current value down into the new range, for example from 12 to 8 when pageCount
		// shrinks to 8.
		if(this.goToPageSpinner.getSelection()>max){
			this.goToPageSpinner.setSelection(max);
		}
	}
}
