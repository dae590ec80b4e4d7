/*
 * Edits a text form field in place with an SWT Text on the viewer canvas, styled from the field's
 * multiline, scroll, quadding and password settings and filled from the field's value. Printable
 * keystrokes are routed through the widget handler's keystroke trigger, and the change it returns
 * is written into the text only if the field's maxLen allows it. Cut, copy, paste, select-all and
 * an external-edit dialog are registered as actions in a per-editor registry, then bound to
 * shortcuts and a popup menu by a widget definition tree. doCreateMyComponent must run before most
 * other methods, because they use the text field it creates.
 */
package com.rentatix.application.pdf.annotation.widget;

import com.rentatix.claptz.common.widget.IWidgetDefinition;
import com.rentatix.claptz.common.widget.IWidgetDefinitionContainer;
import com.rentatix.claptz.common.widget.WidgetDefinition;
import com.rentatix.claptz.common.widget.WidgetDefinitionBuilder;
import com.rentatix.claptz.common.widget.WidgetTools;

import de.obvara.pdf.app.action.TriggerEvent;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.action.Action;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.action.StandardActionRegistry;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TextEditor extends StringEditor {

	/**
	 * Maps its own id to the matching can/do method pair of the enclosing editor. An id outside
	 * the five commands falls back to Action's own enabled state and performs nothing.
	 */
	private class EditorAction extends Action {
		public EditorAction(String id) {
			super(id, TextEditor.this);
		}

		@Override
		public boolean isEnabled(IFunctorCall call) {
			String id = getId();
			if (CMD_EXTEDIT.equals(id)) {
				return TextEditor.this.canExtEdit();
			}
			else if (CMD_CUT.equals(id)) {
				return TextEditor.this.canCut();
			}
			else if (CMD_COPY.equals(id)) {
				return TextEditor.this.canCopy();
			}
			else if (CMD_PASTE.equals(id)) {
				return TextEditor.this.canPaste();
			}
			else if (CMD_SELECT_ALL.equals(id)) {
				return TextEditor.this.canSelectAll();
			}
			return super.isEnabled(call);
		}

		public Object perform(IFunctorCall call) {
			String id = getId();
			if (CMD_EXTEDIT.equals(id)) {
				TextEditor.this.doExtEdit();
			}
			else if (CMD_CUT.equals(id)) {
				TextEditor.this.doCut();
			}
			else if (CMD_COPY.equals(id)) {
				TextEditor.this.doCopy();
			}
			else if (CMD_PASTE.equals(id)) {
				TextEditor.this.doPaste();
			}
			else if (CMD_SELECT_ALL.equals(id)) {
				TextEditor.this.doSelectAll();
			}
			return null;
		}
	}

	/**
	 * Resizable dialog holding a larger copy of the field editor, seeded from the inline text. Its
	 * keys pass through the same handleKeyPressed(Text, KeyEvent) as the inline field, so the
	 * trigger and maxLen rules apply here too.
	 */
	private class TextEditorDialog extends Dialog {

		private Text valueText;

		public TextEditorDialog(Shell parent) {
			super(parent);
		}

		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText(Msg.getString("TextEditor.TitleExtEdit"));
			SWTTools.configureShell(newShell);
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout(1, false);

			parent.setLayout(layout);

			layout = new GridLayout();
			composite.setLayout(layout);

			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			composite.setLayoutData(gridData);

			// Unlike the inline editor, multiline here replaces SINGLE instead of adding to it,
			// and no WRAP flag is set.
			int flags = SWT.BORDER | SWT.SINGLE;
			if (getField().isMultiline()) {
				flags = SWT.BORDER | SWT.MULTI;
			}
			if (!getField().isDoNotScroll()) {
				flags |= SWT.V_SCROLL;
			}
			// quadding 1 is centered, 2 is right aligned
			if (getField().getQuadding() == 1) {
				flags |= SWT.CENTER;
			}
			else if (getField().getQuadding() == 2) {
				flags |= SWT.RIGHT;
			}
			if (getField().getFieldFlags().isPassword()) {
				flags |= SWT.PASSWORD;
			}
			valueText = new Text(composite, flags);
			gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			gridData.widthHint = 300;
			// Multiline fields get a 300x300 area, and single-line fields a 300x20 one.
			if (getField().isMultiline()) {
				gridData.heightHint = 300;
			}
			else {
				gridData.heightHint = 20;
			}

			valueText.setLayoutData(gridData);
			valueText.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent event) {
					handleKeyPressed(valueText, event);
				}
			});
			// Reads the inline text, so the editor's component must already exist when the dialog
			// opens.
			valueText.setText(text.getText());

			return composite;
		}

		@Override
		protected boolean isResizable() {
			return true;
		}

		@Override
		protected void okPressed() {
			// Copies the value back before the dialog closes, so doExtEdit can commit it after
			// open returns OK. Cancel leaves the inline text unchanged.
			text.setText(valueText.getText());
			super.okPressed();
		}
	}

	private static IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Command ids serve as action ids in declareActions, as shortcut and trigger references in
	 * declareWidgets, and as keys EditorAction uses to pick an operation, so all three must agree.
	 */
	protected static final String CMD_EXTEDIT = "extEdit";

	protected static final String CMD_CUT = "cut";

	protected static final String CMD_COPY = "copy";

	protected static final String CMD_PASTE = "paste";

	protected static final String CMD_SELECT_ALL = "selectAll";

	private Text text;

	private IWidgetDefinitionContainer root;

	/**
	 * Each editor has its own registry, so the actions registered here belong to this instance
	 * only.
	 */
	private IActionRegistry actionRegistry = new StandardActionRegistry();

	public TextEditor(IViewer viewer, WidgetSubHandler widgetHandler,
			PDWidgetAnnotation widget, PDAcroFormField field) {
		super(viewer, widgetHandler, widget, field);
	}

	/**
	 * Returns false when replacing the current selection with change would exceed the field's
	 * maxLen. For example, text 8, selection 3, change 5 gives 10, which is refused when maxLen is
	 * 9. A null or 0 maxLen (the field has no /MaxLen) accepts everything, and a null change
	 * counts as length 0.
	 */
	protected boolean acceptChange(Text text, String change) {
		Integer maxLen = getField().getMaxLen();
		if (maxLen != null && maxLen.intValue() > 0) {
			int changeLen = 0;
			if (change != null) {
				changeLen = change.length();
			}
			String selection = text.getSelectionText();
			int selectionLen = 0;
			if (selection != null) {
				selectionLen = selection.length();
			}
			String textStr = text.getText();
			int textLen = 0;
			if (textStr != null) {
				textLen = textStr.length();
			}
			int len = textLen - selectionLen + changeLen;
			if (len > maxLen.intValue()) {
				return false;
			}
		}
		return true;
	}

	protected boolean canCopy() {
		return text.getSelectionCount() > 0;
	}

	protected boolean canCut() {
		return text.getSelectionCount() > 0;
	}

	protected boolean canExtEdit() {
		return true;
	}

	protected boolean canPaste() {
		// A temporary Clipboard is created on each check and disposed in the finally block,
		// including on the early return. The result is true as soon as any available type is text.
		Display display = getViewerComponent().getDisplay();
		Clipboard clipboard = new Clipboard(display);
		try {
			TransferData[] supportedTypes = clipboard.getAvailableTypes();
			for (int i = 0; i < supportedTypes.length; i++) {
				TransferData transfer = supportedTypes[i];
				if (TextTransfer.getInstance().isSupportedType(transfer)) {
					return true;
				}
			}
			return false;
		}
		finally {
			clipboard.dispose();
		}
	}

	protected boolean canSelectAll() {
		// An empty field disables select-all.
		return text.getText().length() > 0;
	}

	/**
	 * Builds the text that would result without touching the widget: "hello" with selection (1,3)
	 * and change "XY" gives "h" + "XY" + "lo" = "hXYlo".
	 */
	protected String createChangedText(Text text, String change) {
		String changedText = text.getText().substring(0,
				text.getSelection().x)
				+ change;
		changedText += text.getText().substring(text.getSelection().y);
		return changedText;
	}

	/**
	 * Runs before declareWidgets in doCreateMyComponent, which hands the same registry to the
	 * widget builder. Labels come from message keys looked up for this class.
	 */
	protected void declareActions() {
		Action extEditAction = new EditorAction(CMD_EXTEDIT);
		extEditAction.setLabel(MessageTools.getMessage(TextEditor.class,
				"LabelExtEdit"));
		getActionRegistry().registerAction(extEditAction);

		Action cutAction = new EditorAction(CMD_CUT);
		cutAction.setLabel(MessageTools
				.getMessage(TextEditor.class, "LabelCut"));
		getActionRegistry().registerAction(cutAction);

		Action copyAction = new EditorAction(CMD_COPY);
		copyAction.setLabel(MessageTools.getMessage(TextEditor.class,
				"LabelCopy"));
		getActionRegistry().registerAction(copyAction);

		Action pasteAction = new EditorAction(CMD_PASTE);
		pasteAction.setLabel(MessageTools.getMessage(TextEditor.class,
				"LabelPaste"));
		getActionRegistry().registerAction(pasteAction);

		Action selectAllAction = new EditorAction(CMD_SELECT_ALL);
		selectAllAction.setLabel(MessageTools.getMessage(TextEditor.class,
				"LabelSelectAll"));
		getActionRegistry().registerAction(selectAllAction);
	}

	/**
	 * Builds a root group holding an empty toolbar group, a shortcut group and a popup-menu group.
	 * doCreateMyComponent later looks up the last two by their "root/child" paths.
	 */
	protected void declareWidgets() {
		WidgetDefinitionBuilder builder = new WidgetDefinitionBuilder(
				getActionRegistry(), new WidgetDefinition(null));
		builder.startGroup("com.rentatix.widget.root", null, null);
		// toolbar contributions
		builder.startGroup("com.rentatix.widget.toolbar", null, "toolitem");
		builder.endGroup();
		// keyboard shortcuts
		builder.startGroup("com.rentatix.widget.shortcuts", null,
				"shortcut");
		builder.createShortcut(CMD_EXTEDIT, "F2");
		builder.createShortcut(CMD_CUT, "Ctrl+X");
		builder.createShortcut(CMD_COPY, "Ctrl+C");
		builder.createShortcut(CMD_PASTE, "Ctrl+V");
		builder.createShortcut(CMD_SELECT_ALL, "Ctrl+A");
		builder.endGroup();
		// popup menu contributions
		builder.startGroup("com.rentatix.widget.contributions.popup", null,
				"menuitem");
		builder.createTrigger(CMD_EXTEDIT);
		builder.createTrigger(CMD_CUT);
		builder.createTrigger(CMD_COPY);
		builder.createTrigger(CMD_PASTE);
		builder.createTrigger(CMD_SELECT_ALL);
		builder.endGroup();
		// end root
		builder.endGroup();
		root = builder.getRoot();
	}

	protected void doCopy() {
		text.copy();
	}

	@Override
	protected void doCreateMyComponent() {
		// Multiline fields also wrap. Single-line fields use SINGLE.
		int flags = SWT.BORDER;
		if (getField().isMultiline()) {
			flags |= SWT.MULTI | SWT.WRAP;
		}
		else {
			flags |= SWT.SINGLE;
		}
		if (!getField().isDoNotScroll()) {
			flags |= SWT.V_SCROLL;
		}
		// quadding 1 is centered, 2 is right aligned
		if (getField().getQuadding() == 1) {
			flags |= SWT.CENTER;
		}
		else if (getField().getQuadding() == 2) {
			flags |= SWT.RIGHT;
		}
		if (getField().getFieldFlags().isPassword()) {
			flags |= SWT.PASSWORD;
		}
		// The Text is a child of the viewer's canvas, not of a separate shell.
		text = new Text(getViewerComponent().getCanvas(), flags);
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Each edit, including programmatic setText calls, reaches the valueModified hook.
				valueModified();
			}
		});
		declareActions();
		declareWidgets();
		// Only the shortcut and popup groups are built onto the text. The toolbar group is
		// declared but not used here, and the popup build result is cast to a Menu and attached as
		// the context menu.
		if (root != null) {
			IWidgetDefinition def = root.getWidgetDefinition("com.rentatix.widget.root"
					+ "/"
					+ "com.rentatix.widget.shortcuts");
			WidgetTools.build(null, text, def, null);

			def = root.getWidgetDefinition("com.rentatix.widget.root"
					+ "/"
					+ "com.rentatix.widget.contributions.popup");
			Menu menu = (Menu) WidgetTools.build(null, text, def, null).getImpl();
			text.setMenu(menu);
		}
	}

	protected void doCut() {
		text.cut();
	}

	protected void doExtEdit() {
		TextEditorDialog dialog = new TextEditorDialog(text.getShell());
		int rc = dialog.open();
		if (rc == Window.OK) {
			// OK commits with mode 2, while closing the dialog any other way cancels the edit.
			handleCommit(2);
		}
		else {
			handleCancel();
		}
	}

	@Override
	protected void doFillValue() {
		PDWidgetAnnotation widget = getWidget();
		PDAcroFormField field = widget.getAcroFormField();
		String value = field.getValueString();
		// A null field value shows as empty. Selecting everything lets the first typed character
		// replace the whole value.
		text.setText((value != null) ? value : "");
		text.selectAll();
	}

	protected void doPaste() {
		text.paste();
	}

	protected void doSelectAll() {
		text.selectAll();
	}

	protected IActionRegistry getActionRegistry() {
		return actionRegistry;
	}

	@Override
	protected Text getMyComponent() {
		return text;
	}

	@Override
	protected String getStringValue() {
		return text.getText();
	}

	@Override
	protected void handleKeyPressed(KeyEvent event) {
		// The superclass sees the key first and can veto it through doit. Only keys it lets
		// through reach the trigger logic.
		super.handleKeyPressed(event);
		if (!event.doit) {
			return;
		}
		handleKeyPressed(text, event);
	}

	/**
	 * Carriage return is only checked against maxLen and is otherwise left to the widget.
	 * Characters from 32 upward, except 127, are always taken over by the trigger. Other control
	 * keys pass through untouched. For example, with maxLen 5 and text "abcd" with no selection, a
	 * trigger change of "e" gives length 5 and is inserted, while a further "f" would give 6 and
	 * is refused.
	 */
	protected void handleKeyPressed(Text text, KeyEvent event) {
		char character = event.character;
		if (character == SWT.CR) {
			String eventChar = String.valueOf(character);
			if (!acceptChange(text, eventChar)) {
				event.doit = false;
			}
			return;
		}

		if (character != 127 && character >= 32) {
			// 127 is 'DEL'
			event.doit = false;
			String eventChar = String.valueOf(character);
			int stateMask = event.stateMask;
			boolean shift = (stateMask & SWT.SHIFT) != 0;
			boolean ctrl = (stateMask & SWT.CTRL) != 0;
			// The trigger receives the key, the ctrl and shift states, the selection start and
			// end, and the full current text, and may return a different change string.
			TriggerEvent trigger = getWidgetHandler().triggerKeystroke(
					getViewer(), getWidget(), eventChar, false, 0, ctrl,
					text.getSelection().x, text.getSelection().y, shift,
					text.getText());
			if (trigger.getRc()) {
				String change = trigger.getChange();
				if (acceptChange(text, change)) {
					replaceSelection(text, change);
				}
			}
		}
	}

	@Override
	protected boolean isUseAltEnter() {
		// Alt+Enter handling is enabled only for multiline fields.
		return getField().isMultiline();
	}

	/**
	 * Writes the replacement and puts the caret right after it. For example, "hello" with
	 * selection (1,3) and replace "XY" becomes "hXYlo" with the caret at 3.
	 */
	protected void replaceSelection(Text text, String replace) {
		String changedText = text.getText().substring(0,
				text.getSelection().x)
				+ replace;
		int pos = changedText.length();
		changedText += text.getText().substring(text.getSelection().y);
		text.setText(changedText);
		text.setSelection(pos, pos);
	}

	/**
	 * Empty hook called on every modification, available for subclasses to override.
	 */
	protected void valueModified() {
	}
}
