/*
 * Edits a date field with a Nebula `DateChooserCombo`. The stored string is parsed and formatted
 * with the default-locale date format, and an empty or unparsable value shows no date. A popup
 * menu is attached through `SWTStageTools`, with `customizeMenu` as the subclass hook.
 */
package com.rentatix.application.pdf.annotation.widget;

import com.rentatix.claptz.tools.ui.swt.IMenuCustomizer;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.action.StandardActionRegistry;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

public class DateEditor extends StringEditor {

	protected static final String CMD_EXTEDIT = "extEdit";

	protected static final String CMD_PASTE = "paste";

	protected static final String CMD_SELECT_ALL = "selectAll";

	private static IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * One registry per editor instance, exposed to subclasses through `getActionRegistry`.
	 */
	final private IActionRegistry actionRegistry = new StandardActionRegistry();

	protected DateChooserCombo datechooser;

	public DateEditor(IViewer viewer, WidgetSubHandler handler, PDWidgetAnnotation annotation,
			PDAcroFormField field) {
		super(viewer, handler, annotation, field);
	}

	protected void customizeMenu(Menu menu) {
	}

	@Override
	protected void doCreateMyComponent() {
		// Traverse listeners are redirected to the inner text control, so the traverse listener
		// that the base class adds hears Tab and similar keys typed while that text field has
		// focus.
		datechooser = new DateChooserCombo(getViewerComponent().getCanvas(), SWT.BORDER) {
			@Override
			public void addTraverseListener(TraverseListener listener) {
				formattedText.getControl().addTraverseListener(listener);
			}

			@Override
			public void removeTraverseListener(TraverseListener listener) {
				formattedText.getControl().removeTraverseListener(listener);
			}

		};
		// Every modification calls the `valueModified` hook, which does nothing here.
		datechooser.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				valueModified();
			}
		});

		SWTStageTools.createDynamicPopupMenu(datechooser, new IMenuCustomizer() {
			@Override
			public void customizeMenu(Menu menu) {
				DateEditor.this.customizeMenu(menu);
			}
		});

	}

	@Override
	protected void doFillValue() {
		String value = getWidget().getAcroFormField().getValueString();
		Date date = null;
		// An empty or unparsable value leaves `date` null, which clears the chooser.
		if (!StringTools.isEmpty(value)) {
			try {
				date = DateFormat.getDateInstance().parse(value);
			} catch (ParseException e) {
			}
		}
		datechooser.setValue(date);
	}

	protected IActionRegistry getActionRegistry() {
		return actionRegistry;
	}

	@Override
	protected Control getMyComponent() {
		return datechooser;
	}

	@Override
	protected String getStringValue() {
		String value;
		// No chosen date gives an empty string rather than null.
		if (datechooser.getValue() == null) {
			value = "";
		} else {
			// The date is stored in the default-locale date format that doFillValue parses.
			value = DateFormat.getDateInstance().format(datechooser.getValue());
		}
		return value;
	}

	protected void valueModified() {
	}

}
