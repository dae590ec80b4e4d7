/*
 * Lets the user edit how a PDF document opens: the catalog's page mode, the page shown first, and
 * the zoom of that page. createControl reads the current values through getPageMode, getGoToPage
 * and getZoom, and fills two combo viewers and a spinner with them. getGoToPage and getZoom both
 * read the explicit destination that getDestination caches. On commit, pageCommit writes the open
 * action first, then the page mode. setOpenAction either replaces the destination array of an
 * existing GoTo action or builds a new GoTo action, and it asks before replacing an open action of
 * another kind.
 */
package com.rentatix.document.pdf.properties.swt;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.common.properties.swt.MultiEditPropertiesPage;
import com.rentatix.document.pdf.EnumPageMode;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSFixed;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAction;
import de.obvara.pdf.pd.PDActionGoTo;
import de.obvara.pdf.pd.PDDestination;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDExplicitDestination;
import de.obvara.pdf.pd.PDPage;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;
import de.obvara.tools.swt.SWTTools;
import de.obvara.viewer.model.EnumZoom;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

public class PDDocumentOpenActionProperties extends MultiEditPropertiesPage {
	/**
	 * Key under which the destination array is stored in the GoTo action's dictionary.
	 */
	public static final COSName CN_D = COSName.constant("D");

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Auswahl, welches Menü und welche Rubrik standardmäßig geöffnet ist, wenn
	 * das Dokument betrachtet wird.
	 */
	private ComboViewer pageModeViewer;
	/**
	 * Seite, die standardmäßig angezeigt wird, wenn das Dokument geöffnet wird.
	 */
	private Spinner goToPageSpinner;
	/**
	 * Auswahl, mit welcher Darstellung der Seite das Dokument angezeigt wird.
	 * 
	 */
	private ComboViewer zoomComboViewer;

	/**
	 * Cache for getDestination; it is set only once an explicit GoTo destination has been found.
	 */
	PDExplicitDestination destination = null;

	private Composite composite;

	/**
	 * Konstruktor
	 */
	public PDDocumentOpenActionProperties() {
		super(Msg.getString("PDDocumentOpenActionProperties.Title"));
	}

	/**
	 * Konstruktor
	 */
	public PDDocumentOpenActionProperties(String label) {
		super(label);
	}

	/**
	 * Each label is followed by its control, so the two-column grid puts labels on the left and
	 * editors on the right.
	 */
	public void createControl(Composite parent) {
		this.composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);
		// Layout so festsetzen, dass es nur 2 Spalten gibt
		GridLayout compositeLayout = new GridLayout();
		compositeLayout.numColumns = 2;
		compositeLayout.makeColumnsEqualWidth = false;
		composite.setLayout(compositeLayout);

		Label pageModeLabel = new Label(composite, SWT.NONE);
		pageModeLabel.setText(Msg.getString("PDDocumentOpenActionProperties.PageMode"));

		Combo pageModeCombo = new Combo(composite, SWT.READ_ONLY | SWT.DROP_DOWN);
		pageModeCombo.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		pageModeViewer = new ComboViewer(pageModeCombo);
		pageModeViewer.setContentProvider(new EnumerationContentProvider());
		pageModeViewer.setLabelProvider(new EnumerationLabelProvider());
		pageModeViewer.setInput(EnumPageMode.META);
		// The selection must be an EnumPageMode item, because setPageMode casts the first selected
		// element to that type.
		pageModeViewer.setSelection(new StructuredSelection(getPageMode()));

		Label goToPageLabel = new Label(composite, SWT.NONE);
		goToPageLabel.setText(Msg.getString("PDDocumentOpenActionProperties.GoToPage"));

		goToPageSpinner = new Spinner(composite, SWT.BORDER);
		// The spinner counts pages from 1 for the user, while the page tree counts from 0, so the
		// maximum is the page count.
		goToPageSpinner.setMinimum(1);
		goToPageSpinner.setMaximum(getDoc().getPageTree().getCount());
		goToPageSpinner.setSelection(getGoToPage());
		goToPageSpinner.setIncrement(1);
		goToPageSpinner.setPageIncrement(1);

		Label zoomLabel = new Label(composite, SWT.NONE);
		zoomLabel.setText(Msg.getString("PDDocumentOpenActionProperties.Zoom"));

		Combo zoomCombo = new Combo(composite, SWT.READ_ONLY | SWT.DROP_DOWN);
		zoomComboViewer = new ComboViewer(zoomCombo);
		zoomComboViewer.setContentProvider(new EnumerationContentProvider());
		zoomComboViewer.setLabelProvider(new EnumerationLabelProvider());
		zoomComboViewer.setInput(EnumZoom.META);
		zoomComboViewer.setSelection(new StructuredSelection(getZoom()));
	}

	/**
	 * Das explizite Ziel der Öffnungsaktion abrufen.
	 * 
	 * @return Das Ziel oder null.
	 */
	private PDExplicitDestination getDestination() {
		// Returns the cached destination once one is found. A missing open action, an action that
		// is not GoTo, or a destination that is not explicit all yield null and are looked up
		// again on the next call.
		if (destination != null)
			return destination;
		PDAction openAction = getDoc().getOpenAction();
		if (openAction == null)
			return destination;
		if (openAction instanceof PDActionGoTo) {
			PDDestination dest = ((PDActionGoTo) openAction).getDestination();
			if (dest instanceof PDExplicitDestination) {
				destination = (PDExplicitDestination) dest;
				return destination;
			}
		}
		return destination;
	}

	protected PDDocument getDoc() {
		// The edited object is an IDocument whose implementation is the PDDocument.
		return (PDDocument) ((IDocument) getObject()).getImpl();
	}

	private int getGoToPage() {
		int pageNumber = 1;
		// Page 1 is the fallback when there is no explicit destination or it names no page.
		if (getDestination() == null || getDestination().getPage(getDoc()) == null)
			return pageNumber;
		// The node index is 0-based, so a destination pointing at index 4 shows page 5.
		pageNumber = getDestination().getPage(getDoc()).getNodeIndex() + 1;
		return pageNumber;
	}

	private EnumItem getPageMode() {
		// die PageMode muss zum Dokument passen
		if (getDoc().getCatalog().getPageMode() != null) {
			// A page mode found in the catalog is resolved through the enumeration; with none, the
			// enumeration's default is selected.
			EnumItem pageMode = EnumPageMode.META.getItemOrDefault(getDoc().getCatalog().getPageMode());
			return pageMode;
		}
		return EnumPageMode.META.getDefault();
	}

	private EnumItem getZoom() {
		PDExplicitDestination dest = getDestination();
		if (dest != null) {
			COSName displayMode = getDestination().getDisplayMode();
			// Fit, FitH and FitV map directly to zoom items; other display modes fall through to
			// the default item.
			if (displayMode.equals(PDExplicitDestination.CN_DISPLAY_MODE_Fit))
				return EnumZoom.FitPage;
			if (displayMode.equals(PDExplicitDestination.CN_DISPLAY_MODE_FitH))
				return EnumZoom.FitPageHorizontal;
			if (displayMode.equals(PDExplicitDestination.CN_DISPLAY_MODE_FitV))
				return EnumZoom.FitPageVertical;
			if (displayMode.equals(PDExplicitDestination.CN_DISPLAY_MODE_XYZ)) {
				// The XYZ parameters are left, top and zoom, so index 2 is the zoom factor. A
				// factor of exactly 1 means Original; any other value, including 0, is shown as
				// Current.
				float zoomFactor = dest.getParameters()[2];
				if (zoomFactor == 1)
					return EnumZoom.Original;
				return EnumZoom.Current;

			}
		}
		return EnumZoom.META.getDefault();
	}

	@Override
	protected boolean pageCommit() {
		// The open action is written before the page mode, then the superclass commit decides the
		// result.
		setOpenAction();
		setPageMode();
		return super.pageCommit();
	}

	private void setOpenAction() {
		// Both the zoom item and the page number are read from the controls, not from the
		// document.
		EnumZoom selectedZoom = (EnumZoom) ((IStructuredSelection) zoomComboViewer.getSelection()).getFirstElement();
		String selectedZoomItem = selectedZoom.getId();
		int selectedPageNumber = goToPageSpinner.getSelection();
		// da ermittelte Seitennummer in der Baumstruktur, beginnt mit 0
		// für User wird sie als Number behandelt beginnend mit 1
		selectedPageNumber -= 1;
		// Page 1 with Current zoom counts as no start setting. An existing GoTo open action is
		// removed, an action of another kind is kept, and nothing is written.
		if (selectedPageNumber == 0 && selectedZoom.equals(EnumZoom.Current)) {
			if (getDoc().getOpenAction() instanceof PDActionGoTo)
				getDoc().setOpenAction(null);
			return;
		}
		// Looked up by the 0-based index, so it must lie within the page tree; the spinner's range
		// keeps it there.
		PDPage selectedPage = getDoc().getPageTree().getPageAt(selectedPageNumber);
		// An existing GoTo action is reused, and only its destination array is replaced.
		if (getDoc().getOpenAction() != null && getDoc().getOpenAction() instanceof PDActionGoTo) {

			if (getDoc().getOpenAction() instanceof PDActionGoTo) {
				PDActionGoTo goToAction = (PDActionGoTo) getDoc().getOpenAction();

				if (selectedZoomItem.equals(EnumZoom.Current.getId())) {

					COSFixed cosLeft = null;
					COSFixed cosTop = null;
					COSFixed cosZoom = null;

					// For Current, an existing XYZ destination keeps its left, top and zoom
					// values. Otherwise the view starts at the top-left corner with zoom 0, where
					// top is the media box height.
					PDExplicitDestination dest = getDestination();
					COSName type = dest == null ? null : dest.getDisplayMode();
					if (PDExplicitDestination.CN_DISPLAY_MODE_XYZ.equals(type)) {
						float[] params = dest.getParameters();
						cosLeft = COSFixed.create(params[0]);
						cosTop = COSFixed.create(params[1]);
						cosZoom = COSFixed.create(params[2]);
					} else {
						cosLeft = COSFixed.create(0f);
						cosTop = COSFixed.create(selectedPage.getMediaBox().getHeight());
						cosZoom = COSFixed.create(0f);
					}
					COSArray destinationArray = COSArray.create();
					destinationArray.add(selectedPage.cosGetObject());
					destinationArray.add(PDExplicitDestination.CN_DISPLAY_MODE_XYZ);
					destinationArray.add(cosLeft);
					destinationArray.add(cosTop);
					destinationArray.add(cosZoom);
					// Overwriting the D entry replaces the whole old destination. The action is
					// then set again on the document.
					goToAction.cosGetDict().put(CN_D, destinationArray);
					getDoc().setOpenAction(goToAction);
				}

				else {
					// Zieltyp der vom Benutzer ausgewählt ist.
					COSArray destinationArray = COSArray.create();
					destinationArray.add(selectedPage.cosGetObject());
					COSFixed cosLeft = COSFixed.create(0f);
					COSFixed cosTop = COSFixed.create(selectedPage.getMediaBox().getHeight());
					if (selectedZoomItem.equals(EnumZoom.FitPage.getId()))
						destinationArray.add(PDExplicitDestination.CN_DISPLAY_MODE_Fit);
					if (selectedZoomItem.equals(EnumZoom.FitPageHorizontal.getId())) {
						destinationArray.add(PDExplicitDestination.CN_DISPLAY_MODE_FitH);
						destinationArray.add(cosTop);
					}
					if (selectedZoomItem.equals(EnumZoom.FitPageVertical.getId())) {
						destinationArray.add(PDExplicitDestination.CN_DISPLAY_MODE_FitV);
						destinationArray.add(cosTop);
					}
					if (selectedZoomItem.equals(EnumZoom.Original.getId())) {
						destinationArray.add(PDExplicitDestination.CN_DISPLAY_MODE_XYZ);
						destinationArray.add(cosLeft);
						destinationArray.add(cosTop);
						// Original is an XYZ destination at the top-left corner with zoom factor
						// 1, which getZoom reads back as Original.
						destinationArray.add(COSFixed.create(1.0f));
					}
					goToAction.cosGetDict().put(CN_D, destinationArray);
					getDoc().setOpenAction(goToAction);
				}

			}

		} else {
			// Replacing a non-GoTo open action needs confirmation; any answer other than yes
			// leaves the document unchanged.
			if (getDoc().getOpenAction() != null && !(getDoc().getOpenAction() instanceof PDActionGoTo)) {
				IMessage message1 = Msg.getMessage("PDDocumentOpenActionProperties.Overwrite");
				IMessage message2 = Msg.getMessage("PDDocumentOpenActionProperties.OverwriteExistingAction");
				int returnCode = RequestConfirmation.requestYesNo(ApplicationTools.getApplicationWindow(), message1, message2, RequestConfirmation.OPTION_YES);
				if (returnCode != RequestConfirmation.OPTION_YES)
					return;
			}
			// A new GoTo action is built with the same arrays as above, and Current becomes XYZ at
			// the top-left corner with zoom 0.
			PDActionGoTo goToAction = (PDActionGoTo) PDActionGoTo.META.createNew();
			COSArray destinationArray = COSArray.create();
			destinationArray.add(selectedPage.cosGetObject());
			COSFixed cosLeft = COSFixed.create(0f);
			COSFixed cosTop = COSFixed.create(selectedPage.getMediaBox().getHeight());
			if (selectedZoomItem.equals(EnumZoom.FitPage.getId()))
				destinationArray.add(PDExplicitDestination.CN_DISPLAY_MODE_Fit);
			if (selectedZoomItem.equals(EnumZoom.FitPageHorizontal.getId())) {
				destinationArray.add(PDExplicitDestination.CN_DISPLAY_MODE_FitH);
				destinationArray.add(cosTop);
			}
			if (selectedZoomItem.equals(EnumZoom.FitPageVertical.getId())) {
				destinationArray.add(PDExplicitDestination.CN_DISPLAY_MODE_FitV);
				destinationArray.add(cosTop);
			}
			if (selectedZoomItem.equals(EnumZoom.Original.getId())) {
				destinationArray.add(PDExplicitDestination.CN_DISPLAY_MODE_XYZ);
				destinationArray.add(cosLeft);
				destinationArray.add(cosTop);
				destinationArray.add(COSFixed.create(1.0f));
			}
			if (selectedZoomItem.equals(EnumZoom.Current.getId())) {
				destinationArray.add(PDExplicitDestination.CN_DISPLAY_MODE_XYZ);
				destinationArray.add(cosLeft);
				destinationArray.add(cosTop);
				destinationArray.add(COSFixed.create(0f));
			}
			goToAction.cosGetDict().put(CN_D, destinationArray);
			getDoc().setOpenAction(goToAction);
		}
	}

	private void setPageMode() {
		IStructuredSelection selection = (IStructuredSelection) pageModeViewer.getSelection();
		// Nothing is written when the viewer returns no selection.
		if (selection != null) {
			EnumPageMode selectedPageMode = (EnumPageMode) selection.getFirstElement();
			// Writing is skipped only when the catalog already holds UseNone and UseNone is
			// selected. Any other choice is written, including UseNone into a catalog that has no
			// page mode yet.
			if (!(EnumPageMode.UseNone.getId().equals(getDoc().getCatalog().getPageMode()) && selectedPageMode.equals(EnumPageMode.UseNone)))
				getDoc().getCatalog().setPageMode(selectedPageMode.getId());
		}
	}

}
