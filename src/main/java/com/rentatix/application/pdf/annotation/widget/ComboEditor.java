/*
 * Edits a choice field with an SWT `Combo` that lists the option names and maps a selected index
 * to the export value at the same index. Editable fields also accept free text. Read-only fields
 * support type-ahead, which matches typed prefixes within one-second bursts. With the
 * CommitOnSelChange flag set, a selection is written to the field at once through a form handler.
 */
package com.rentatix.application.pdf.annotation.widget;

import de.obvara.pdf.app.acroform.FormHandlerFactory;
import de.obvara.pdf.pd.PDAFChoiceField;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.processor.document.model.IViewer;

import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;

public class ComboEditor extends StringEditor {

	private Combo comboBox;
	/**
	 * Created by this editor and released in `handleDispose`.
	 */
	private Color background;

	/**
	 * Type-ahead buffer of at most 10 characters; it restarts after a pause longer than one
	 * second.
	 */
	private char[] inputBuffer = new char[10];
	private long lastInput;
	private int inputBufferLength = 0;

	public ComboEditor(IViewer viewer, WidgetSubHandler handler, PDWidgetAnnotation annotation,
			PDAcroFormField field) {
		super(viewer, handler, annotation, field);
	}

	@Override
	protected void doCreateMyComponent() {
		background = new Color(Display.getCurrent(), 255, 255, 255);
		int style = SWT.DROP_DOWN;
		// Without the edit flag the combo is read-only, which allows only picks from the list.
		if (!getMyField().isEdit()) {
			style |= SWT.READ_ONLY;
		}
		comboBox = new Combo(getViewerComponent().getCanvas(), style);
		comboBox.setVisibleItemCount(WidgetHandler.get().getComboBoxSize());
		comboBox.setBackground(background);
		comboBox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onChange();
			}
		});
	}

	@Override
	protected void doFillValue() {
		// Relies on export values and option names being aligned by index, because the export
		// value's index selects the item built from the option names.
		List exportValues = getMyField().getExportValues();
		List options = getMyField().getOptionNames();
		Iterator iter = options.iterator();
		while (iter.hasNext()) {
			String name = (String) iter.next();
			comboBox.add(name);
		}
		String value = getWidget().getAcroFormField().getValueString();
		// A value that is not an export value is shown as free text only in editable combos;
		// otherwise nothing is selected.
		if (value != null) {
			int idx = exportValues.indexOf(value);
			if (idx != -1) {
				comboBox.select(idx);
			} else if (getMyField().isEdit()) {
				comboBox.setText(value);
			}
		}
	}

	/**
	 * Case-insensitive prefix search that shortens the typed prefix until some item matches. For
	 * example, with the buffer "bex" and the items Apple, Berry and Banana, "bex" matches nothing
	 * and "be" matches Berry, so the result is 1. It returns -1 when the buffer is empty or
	 * nothing matches.
	 */
	protected int findSelection() {
		if (inputBufferLength == 0) {
			return -1;
		}
		String[] items = comboBox.getItems();
		if (items == null) {
			return -1;
		}
		for (int len = inputBufferLength; len > 0; len--) {
			String head = new String(inputBuffer, 0, len).toLowerCase();
			for (int i = 0; i < items.length; i++) {
				String item = items[i].toLowerCase();
				if (item.startsWith(head)) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	protected Combo getMyComponent() {
		return comboBox;
	}

	protected PDAFChoiceField getMyField() {
		return (PDAFChoiceField) getField();
	}

	@Override
	protected String getStringValue() {
		// A selected index yields its export value. Without a selection, the typed text is used if
		// the field is editable, or null if it is not.
		int idx = comboBox.getSelectionIndex();
		String result;
		if (idx != -1) {
			result = (String) getMyField().getExportValues().get(idx);
		} else {
			if (getMyField().isEdit()) {
				result = comboBox.getText();
			} else {
				result = null;
			}
		}
		return result;
	}

	@Override
	protected void handleDispose(DisposeEvent event) {
		super.handleDispose(event);
		background.dispose();
	}

	@Override
	protected void handleKeyPressed(KeyEvent event) {
		super.handleKeyPressed(event);
		if (!event.doit) {
			return;
		}
		if (getMyField().isEdit()) {
			// combo is writeable
			return;
		}
		char ch = event.character;
		// Only printable ASCII characters, 32 to 126, take part in type-ahead.
		if ((ch < 32) || (ch > 126)) {
			return;
		}
		long now = System.currentTimeMillis();
		// For example, "b" at 0 ms and "a" at 500 ms build "ba"; "c" at 2000 ms restarts the
		// buffer as "c".
		if (now - lastInput > 1000) {
			// time between characters > 1sec
			inputBufferLength = 0;
		}
		lastInput = now;
		// Past 10 characters further input is dropped, but the search still runs on the stored
		// prefix.
		if (inputBufferLength < inputBuffer.length) {
			inputBuffer[inputBufferLength] = ch;
			inputBufferLength++;
		}
		int selection = findSelection();
		if (selection != -1) {
			comboBox.select(selection);
			// Suppresses the combo's own key handling once type-ahead has made a selection.
			event.doit = false;
		}
	}

	protected void onChange() {
		// Without CommitOnSelChange, a selection is not written to the field here.
		if (!getWidget().getAcroFormField().getFieldFlags().isCommitOnSelChange()) {
			return;
		}
		String oldValue = getWidget().getAcroFormField().getValueString();
		String value = getStringValue();
		setSynchPoint();
		FormHandlerFactory.get().createFormHandler(getAnnotation().getDoc(), null)
				.setFieldValue(getWidget(), value);
		// Reports the new value as read back from the field after the form handler ran, not the
		// string that was requested.
		changed(oldValue, getWidget().getAcroFormField().getValueString());
	}

}
