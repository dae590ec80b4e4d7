/*
 * Edits an AcroForm choice field with an SWT list placed on the viewer canvas. The list shows the
 * field's option names while the field stores export values; both are matched by position, so row
 * i stands for export value i. If the field's commit-on-selection-change flag is set, each
 * selection is written back at once through onChange; otherwise the value is written only in
 * handleCommit. updateRectangle positions the list and rebuilds its font from the field's
 * default-appearance size, scaled by the viewer.
 */
package com.rentatix.application.pdf.annotation.widget;

import com.rentatix.claptz.application.model.IViewPart;

import de.obvara.app.activity.common.IComponent;
import de.obvara.pdf.app.acroform.FormHandlerFactory;
import de.obvara.pdf.pd.PDAFChoiceField;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.processor.document.model.IViewer;
import de.obvara.swt.context.DisplayProvider;
import de.obvara.viewer.model.ITransformationSupport;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;

public class ListEditor extends ControlBasedWidgetEditor {

	private List list;
	private Font font;

	public ListEditor(IViewer viewer, WidgetSubHandler subhandler,
			PDWidgetAnnotation widgetAnnotation, PDAcroFormField acroFormField) {
		super(viewer, subhandler, widgetAnnotation, acroFormField);
	}

	/**
	 * Determine the fontSize that is used for the control
	 * 
	 * @return The font size
	 */
	protected int calculateFontSize() {
		float factor = getField().getDefaultAppearanceFontSize();
		if (factor == 0.0) {
			factor = 12.0f;
		}
		// A zero size falls back to 12 before scaling; for example, 12 at scale 1.5 gives 18, and
		// a component 30 pixels high then caps it at 15.
		int fontSize = (int) (factor * ((ITransformationSupport) getViewer()).getScale());

		// Limit the font size to the half of the widget size
		if (fontSize > this.getComponentRect().height / 2) {
			fontSize = this.getComponentRect().height / 2;
		}

		return fontSize;
	}

	protected void doCreateMyComponent() {
		// V_SCROLL lets long option lists scroll inside the field's rectangle; with SINGLE,
		// getStringValues yields at most one entry.
		int flags = SWT.BORDER | SWT.V_SCROLL;
		if (getMyField().isMultiSelect()) {
			flags |= SWT.MULTI;
		} else {
			flags |= SWT.SINGLE;
		}
		list = new List(getViewerComponent().getCanvas(), flags);
		// Every selection goes to onChange, which returns at once unless the field commits on
		// selection change.
		list.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				onChange();
			}
		});
	}

	/**
	 * Fill the widget from the model value
	 */
	protected void doFillValue() {
		// Option names are added in order, so row positions line up with export values.
		java.util.List exportValues = getMyField().getExportValues();
		for (Iterator i = getMyField().getOptionNames().iterator(); i
				.hasNext();) {
			String s = (String) i.next();
			list.add(s);
		}
		java.util.List values = getMyField().getValueList();
		int[] selectedIndices = new int[values.size()];
		int k = 0;
		for (Iterator i = values.iterator(); i.hasNext();) {
			// A value missing from the export values yields index -1, which SWT's setSelection
			// ignores.
			selectedIndices[k++] = exportValues.indexOf(i.next());
		}
		list.setSelection(selectedIndices);
	}

	protected Control getMyComponent() {
		return list;
	}

	protected PDAFChoiceField getMyField() {
		return (PDAFChoiceField) getField();
	}

	protected String getStringValue() {
		// Only the first selected row counts here; with no selection the result is null, and
		// multi-select values come from getStringValues.
		int index = list.getSelectionIndex();
		if (index != -1) {
			java.util.List exportValues = getMyField().getExportValues();
			return (String) exportValues.get(index);
		}
		return null;
	}

	protected java.util.List getStringValues() {
		java.util.List exportValues = getMyField().getExportValues();
		// This local list shadows the field, hence this.list for the SWT widget.
		java.util.List list = new ArrayList();
		int[] selectionIndices = this.list.getSelectionIndices();
		for (int i = 0; i < selectionIndices.length; i++) {
			int index = selectionIndices[i];
			list.add(exportValues.get(index));
		}
		return list;
	}

	protected void handleCommit(int type) {
		// With commit on selection change, onChange has already stored the value, so only the base
		// commit runs.
		if (getWidget().getAcroFormField().getFieldFlags()
				.isCommitOnSelChange()) {
			super.handleCommit(type);
			return;
		}
		// The old value is read before the form handler writes, so changed gets the before and
		// after strings; the keystroke action receives the single value, the field the full
		// selection.
		String oldValue = getWidget().getAcroFormField().getValueString();
		String value = getStringValue();
		java.util.List vector = getStringValues();
		super.handleCommit(type);
		getWidgetHandler().triggerKeystroke(getViewer(), getWidget(), "", true,
				type, false, -1, -1, false, value);
		setSynchPoint();
		FormHandlerFactory.get().createFormHandler(getAnnotation().getDoc(),
				null).setFieldValue(getWidget(), vector);
		changed(oldValue, getWidget().getAcroFormField().getValueString());
	}

	protected void handleDispose(DisposeEvent event) {
		super.handleDispose(event);
		// The font belongs to this editor, created in updateRectangle, so it is released together
		// with the control.
		font.dispose();
	}

	protected void onChange() {
		if (!getWidget().getAcroFormField().getFieldFlags()
				.isCommitOnSelChange()) {
			return;
		}
		String oldValue = getWidget().getAcroFormField().getValueString();
		String value = getStringValue();
		java.util.List vector = getStringValues();
		getWidgetHandler().triggerKeystroke(getViewer(), getWidget(), "", true,
				0, false, -1, -1, false, value);
		setSynchPoint();
		FormHandlerFactory.get().createFormHandler(getAnnotation().getDoc(),
				null).setFieldValue(getWidget(), vector);
		changed(oldValue, getWidget().getAcroFormField().getValueString());
		// After the immediate write the viewer's component is redrawn so the page shows the stored
		// value.
		IComponent component = (IComponent) ((IViewPart) getViewer()).getComponent();
		if (component != null) {
			component.redraw();
		}
	}

	protected void updateRectangle() {
		if ((list == null) || list.isDisposed()) {
			return;
		}
		// The list is 2 pixels wider and taller than the component rectangle: 100x40 becomes
		// 102x42.
		list.setBounds(getComponentRect().x, getComponentRect().y,
				getComponentRect().width + 2, getComponentRect().height + 2);
		// Each call replaces the font; the previous one is disposed first because SWT fonts hold
		// native resources.
		if (font != null) {
			font.dispose();
		}
		int fontSize = calculateFontSize();
		Display display = DisplayProvider.get().getDisplay();
		String fontName = "SansSerif";
		int fontType = SWT.NORMAL;
		font = new Font(display, fontName, fontSize, fontType);
		list.setFont(font);
	}
}
