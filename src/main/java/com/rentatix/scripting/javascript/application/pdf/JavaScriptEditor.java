/*
 * Edits the JavaScript source of a PDF JavaScript action in an SWT page and checks it while the
 * user types. createPage builds a styled text area above an error table and registers the
 * clipboard actions, binding them to a popup menu and to keyboard shortcuts. initializeValues
 * loads the decoded /JS source into the text, and every change runs compile, which fills the table
 * with the script engine's reports. Opening a table row marks that line and moves the caret to it.
 * commitValues writes the action type and the current text back into the action dictionary.
 */
package com.rentatix.scripting.javascript.application.pdf;

import com.rentatix.application.pdf.action.kernel.CommonActionEditor;
import com.rentatix.claptz.common.widget.IWidgetDefinition;
import com.rentatix.claptz.common.widget.WidgetDefinition;
import com.rentatix.claptz.common.widget.WidgetDefinitionBuilder;
import com.rentatix.claptz.common.widget.WidgetTools;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.javascript.engine.IJSEngine;
import de.obvara.javascript.engine.JSEngine;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.pd.PDAction;
import de.obvara.pdf.pd.PDActionJavaScript;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.action.Action;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.action.StandardActionRegistry;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;

public class JavaScriptEditor extends CommonActionEditor {

	/**
	 * Dispatches on its id to the cut, copy, paste and select-all helpers; a null or unknown id
	 * does nothing.
	 */
	private class EditorAction extends Action {

		public EditorAction(String name) {
			super(name, JavaScriptEditor.this);
		}

		public Object perform() {
			String id = getId();
			if (id == null) {
				return null;
			}
			if (id.equals(CMD_CUT)) {
				doCut();
			} else if (id.equals(CMD_COPY)) {
				doCopy();
			} else if (id.equals(CMD_PASTE)) {
				doPaste();
			} else if (id.equals(CMD_SELECT_ALL)) {
				doSelectAll();
			}
			return null;
		}
	};

	protected static final String CMD_COPY = "copy"; //$NON-NLS-1$
	protected static final String CMD_CUT = "cut"; //$NON-NLS-1$
	protected static final String CMD_PASTE = "paste"; //$NON-NLS-1$
	protected static final String CMD_SELECT_ALL = "selectAll"; //$NON-NLS-1$

	/**
	 * Dictionary key holding the script. TYPE is the subtype that commitValues writes to /S and
	 * that getActionType returns.
	 */
	public static final COSName DK_JS = COSName.constant("JS"); //$NON-NLS-1$
	private static final IMessageBundle Msg = PACKAGE.Messages;
	public static final COSName TYPE = COSName.constant("JavaScript"); //$NON-NLS-1$

	private final IActionRegistry actionRegistry = new StandardActionRegistry();
	private Composite composite;
	private StyledText jsText;
	private TableViewer errorTable;
	private Table errorTableComposite;
	/**
	 * Treats the viewer input as a List, which compile always supplies, and shows its entries in
	 * list order.
	 */
	private IStructuredContentProvider tableContentProvider = new IStructuredContentProvider() {

		public void dispose() {
		}

		public Object[] getElements(Object input) {
			return ((List) input).toArray();
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	};
	private ITableLabelProvider tableLabelProvider = new ITableLabelProvider() {

		public void addListener(ILabelProviderListener listener) {

		}

		public void dispose() {

		}

		// Only column 0 carries an icon: types 0 and 1 use the error icon, and type 2 uses the
		// warning icon.
		public Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex != 0) {
				return null;
			}
			ErrorEntry errorEntry = (ErrorEntry) element;
			String icon = null;
			switch (errorEntry.getType()) {
			case 0:
				icon = "icons/error";//$NON-NLS-1$
				break;
			case 1:
				icon = "icons/error";//$NON-NLS-1$
				break;
			case 2:
				icon = "icons/warning";//$NON-NLS-1$
				break;
			default:
				break;
			}
			return SWTTools.getImage(icon, JavaScriptEditor.class, JavaScriptEditor.class.getClassLoader(), EnumIconSize.SMALL, composite.getDisplay(), true);
		}

		// Columns 1 to 3 show line, column and message, in the order built by createTableHeader;
		// column 0 and any other index get empty text.
		public String getColumnText(Object element, int columnIndex) {
			ErrorEntry issue = (ErrorEntry) element;
			switch (columnIndex) {
			case 1:
				return String.valueOf(issue.getLine());
			case 2:
				return String.valueOf(issue.getColumn());
			case 3:
				return issue.getMessage();
			}
			return ""; //$NON-NLS-1$
		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {

		}

	};

	@Override
	public boolean commitValues(PDAction pdAction) {
		// An action that is not backed by a dictionary is left untouched, and the method reports
		// success in either case.
		if (!(pdAction.cosGetObject() instanceof COSDictionary)) {
			return true;
		}
		// /S gets a shallow copy of the JavaScript name and /JS gets a new string of the whole
		// text, replacing any earlier values.
		pdAction.cosSetField(PDAction.DK_S, getActionType().copyShallow());
		COSString jsString = COSString.create(jsText.getText());
		pdAction.cosSetField(DK_JS, jsString);
		return true;
	}

	protected boolean compile() {
		// A fresh list is collected on each run and becomes the table input, so entries from the
		// previous text disappear.
		final List errors = new ArrayList();
		try {
			getJavaScriptEngine().compile(null, new StringReader(jsText.getText()), new ErrorReporter() {

				public void error(String message, String sourceName, int line, String lineSource, int lineOffset) {
					// Errors and warnings are both stored with type 1, together with the engine's
					// line and line offset.
					errors.add(new ErrorEntry(line, lineOffset, lineSource, message, 1));
				}

				public EvaluatorException runtimeError(String message, String sourceName, int line, String lineSource, int lineOffset) {
					// A runtime error becomes an EvaluatorException, which the catch below
					// swallows; entries reported before it still reach the table.
					return new EvaluatorException(message, sourceName, line, lineSource, lineOffset);
				}

				public void warning(String message, String sourceName, int line, String lineSource, int lineOffset) {
					errors.add(new ErrorEntry(line, lineOffset, lineSource, message, 1));
				}

			}, null);
		} catch (EvaluatorException e) {
			// compilation errors already reported
		}
		errorTable.setInput(errors);
		// True only when the engine reported nothing.
		return errors.size() == 0;
	}

	@Override
	public Control createPage(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		FormLayout layout = new FormLayout();
		composite.setLayout(layout);
		// Cut, copy and paste shortcuts reach jsText.cut, copy and paste through EditorAction,
		// because those methods are called directly and not through invokeAction.
		jsText = new StyledText(composite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL) {
			@Override
			public void invokeAction(int action) {
				// clipboard key bindings are handled by the editor actions
				switch (action) {
				case ST.CUT:
					//$FALL-THROUGH$
				case ST.COPY:
					//$FALL-THROUGH$
				case ST.PASTE:
					return;
				}
				super.invokeAction(action);
			}
		};
		FormData jsFormData = new FormData();
		jsFormData.left = new FormAttachment(0, 5);
		jsFormData.right = new FormAttachment(100, -5);
		jsFormData.top = new FormAttachment(0, 5);
		// The editor runs from 5 pixels below the top to 80 percent of the page height, and the
		// table fills the rest below it; height and width give its preferred size.
		jsFormData.bottom = new FormAttachment(80);
		jsFormData.height = 300;
		jsFormData.width = 500;
		jsText.setLayoutData(jsFormData);
		jsText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Each edit recompiles the whole text, including the setText in initializeValues.
				compile();
			}

		});

		// create a popup menu
		//
		Menu menu = new Menu(jsText);
		jsText.setMenu(menu);

		// error output table
		//
		errorTableComposite = new Table(composite, SWT.FULL_SELECTION);
		errorTableComposite.setLinesVisible(true);
		errorTableComposite.setHeaderVisible(true);
		createTableHeader(errorTableComposite);
		FormData errorFormData = new FormData();
		errorFormData.left = new FormAttachment(0, 5);
		errorFormData.right = new FormAttachment(100, -5);
		errorFormData.top = new FormAttachment(jsText, 5);
		errorFormData.bottom = new FormAttachment(100, -5);
		errorTableComposite.setLayoutData(errorFormData);
		errorTable = new TableViewer(errorTableComposite);
		errorTable.setContentProvider(tableContentProvider);
		errorTable.setLabelProvider(tableLabelProvider);
		errorTable.addOpenListener(new IOpenListener() {

			public void open(OpenEvent event) {
				doOpen();
			}

		});
		// Actions must be registered before updateEditorMenu and declareWidgets run, because both
		// look the actions up by id in the same registry.
		declareActions();
		updateEditorMenu(menu);
		IWidgetDefinition definition = declareWidgets();
		WidgetTools.build(null, jsText, definition, null);
		return composite;
	}

	protected void createTableHeader(Table tree) {
		// Builds four columns: a 20 pixel icon column, then line, column and message. Each column
		// is packed and then given a fixed width, and the width set last wins.
		TableColumn icon = new TableColumn(tree, SWT.CENTER);
		icon.pack();
		icon.setWidth(20);
		TableColumn line = new TableColumn(tree, SWT.CENTER);
		line.setText(Msg.getString("JavaScriptEditor.LabelLine")); //$NON-NLS-1$
		line.pack();
		line.setWidth(50);
		TableColumn column = new TableColumn(tree, SWT.CENTER);
		column.setText(Msg.getString("JavaScriptEditor.LabelColumn")); //$NON-NLS-1$
		column.pack();
		column.setWidth(50);
		TableColumn message = new TableColumn(tree, SWT.LEFT);
		message.setText(Msg.getString("JavaScriptEditor.LabelMessage")); //$NON-NLS-1$
		message.pack();
		message.setWidth(500);
	}

	protected void declareActions() {
		EditorAction action;

		action = new EditorAction(CMD_CUT);
		action.setLabel(Msg.getMessage("JavaScriptEditor.LabelCut")); //$NON-NLS-1$
		getActionRegistry().registerAction(action);

		action = new EditorAction(CMD_COPY);
		action.setLabel(Msg.getMessage("JavaScriptEditor.LabelCopy")); //$NON-NLS-1$
		getActionRegistry().registerAction(action);

		action = new EditorAction(CMD_PASTE);
		action.setLabel(Msg.getMessage("JavaScriptEditor.LabelPaste")); //$NON-NLS-1$
		getActionRegistry().registerAction(action);

		action = new EditorAction(CMD_SELECT_ALL);
		action.setLabel(Msg.getMessage("JavaScriptEditor.LabelSelectAll")); //$NON-NLS-1$
		getActionRegistry().registerAction(action);
	}

	protected IWidgetDefinition declareWidgets() {
		WidgetDefinition rootDefinition = new WidgetDefinition(null);
		rootDefinition.setType("shortcut"); //$NON-NLS-1$
		WidgetDefinitionBuilder builder = new WidgetDefinitionBuilder(getActionRegistry(), rootDefinition);
		builder.createShortcut(CMD_CUT, "Ctrl+X");//$NON-NLS-1$
		builder.createShortcut(CMD_COPY, "Ctrl+C");//$NON-NLS-1$
		builder.createShortcut(CMD_PASTE, "Ctrl+V");//$NON-NLS-1$
		builder.createShortcut(CMD_SELECT_ALL, "Ctrl+A");//$NON-NLS-1$
		return (IWidgetDefinition) builder.getRoot();
	}

	protected void doCopy() {
		jsText.copy();
	}

	protected void doCut() {
		jsText.cut();
	}

	protected void doOpen() {
		IStructuredSelection selection = (IStructuredSelection) errorTable.getSelection();
		if (selection.isEmpty()) {
			return;
		}
		ErrorEntry errorEntry = (ErrorEntry) selection.getFirstElement();
		markError(errorEntry);
	}

	protected void doPaste() {
		jsText.paste();
	}

	protected void doSelectAll() {
		jsText.selectAll();
	}

	protected IActionRegistry getActionRegistry() {
		return actionRegistry;
	}

	@Override
	public COSName getActionType() {
		return TYPE;
	}

	protected int getCharIndex(int line, int column) {
		int result = 0;
		String text = jsText.getText();
		StringReader stringReader = new StringReader(text);
		BufferedReader reader = new BufferedReader(stringReader);
		try {
			for (int i = 0; i < line; i++) {
				String line1 = reader.readLine();
				result += line1.length() + jsText.getLineDelimiter().length();
			}
			result += column;
			// step back before a carriage return ending the line
			if (result > 0 && text.charAt(result - 1) == '\r') {
				result--;
			}
			return result;
		} catch (IOException e) {
			// cannot happen with a StringReader
		}
		return 0;
	}

	@Override
	public String getDescription() {
		String extendedDescription = Msg.getString("JavaScriptEditor.Description"); //$NON-NLS-1$
		return extendedDescription;
	}

	@Override
	public String getExtendedDescription(PDAction pdAction) {
		// For empty source, readLine returns null at end of input, so only the plain description
		// is returned. For source "app.beep();\nx", " (app.beep();)" is appended.
		String firstLine = getFirstLine(pdAction);
		if (firstLine == null) {
			return getDescription();
		}
		return getDescription() + " (" + firstLine + ")";
	}

	protected String getFirstLine(PDAction pdAction) {
		String value = getSourceCode(pdAction);
		StringReader stringReader = new StringReader(value);
		BufferedReader reader = new BufferedReader(stringReader);
		try {
			return reader.readLine();
		} catch (IOException e) {
			// cannot happen with a StringReader
		}
		return ""; //$NON-NLS-1$
	}

	protected IJSEngine getJavaScriptEngine() {
		return JSEngine.get();
	}

	/**
	 * Decodes the /JS entry through PDActionJavaScript, and a null result becomes an empty string,
	 * so callers always get text.
	 */
	protected String getSourceCode(PDAction pdAction) {
		COSDictionary dict = pdAction.cosGetDict();
		COSObject encodedValue = dict.get(DK_JS);
		String value = PDActionJavaScript.decodeSource(encodedValue);
		if (value == null) {
			value = ""; //$NON-NLS-1$
		}
		return value;
	}

	@Override
	public void initializeValues(PDAction pdAction, PDDocument pdDoc) {
		String value = getSourceCode(pdAction);
		// jsText exists only after createPage has run, so that call must come first.
		jsText.setText(value);
		compile();
	}

	protected void markError(ErrorEntry errorEntry) {
		unmark();
		// Entry lines are one-based while StyledText lines are zero-based, hence the minus one;
		// the column is used unchanged as an offset within that line.
		int line = errorEntry.getLine() - 1;
		int column = errorEntry.getColumn();
		// Only the reported line is painted red.
		jsText.setLineBackground(line, 1, jsText.getDisplay().getSystemColor(SWT.COLOR_RED));
		// The first key press afterwards clears the marking, and each listener added here removes
		// itself on that press.
		jsText.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent event) {
				unmark();
				jsText.removeKeyListener(this);
			}
		});
		int charIndex = getCharIndex(line, column);
		// An empty selection at that offset puts the caret on the error.
		jsText.setSelection(charIndex, charIndex);
		composite.setFocus();
	}

	protected void unmark() {
		jsText.setLineBackground(0, jsText.getLineCount(), null);
	}

	protected void updateEditorMenu(Menu popup) {
		// Menu items are looked up in the registry by id, so declareActions must have run first;
		// the separator splits the clipboard items from select all.
		SWTStageTools.createMenuItem(popup, getActionRegistry().lookupAction(CMD_CUT));
		SWTStageTools.createMenuItem(popup, getActionRegistry().lookupAction(CMD_COPY));
		SWTStageTools.createMenuItem(popup, getActionRegistry().lookupAction(CMD_PASTE));
		new MenuItem(popup, SWT.SEPARATOR);
		SWTStageTools.createMenuItem(popup, getActionRegistry().lookupAction(CMD_SELECT_ALL));
	}
}
