/*
 * Shows the toolkit-independent Dialog objects with SWT/JFace through a replaceable singleton.
 * open first resets the result code to cancel, returns at once when the Toolkit is silent, and
 * otherwise runs the work through Toolkit.invokeNow, picking the widget by dialog type: an
 * EntryDialog becomes a JFace InputDialog, a SelectionDialog a SelectionWindow tree, any other
 * Dialog a confirm box. Results go back into the Dialog only after the JFace window returns from
 * open.
 */
package de.obvara.app.activity.common;

import com.rentatix.claptz.common.ui.swt.SWTComponent;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.tools.category.ICategory;
import de.obvara.tools.category.ICategorySupport;
import de.obvara.tools.swt.PresentationLabelProvider;
import de.obvara.tools.ui.Toolkit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows the toolkit independent dialogs with SWT/JFace; without a user interface a dialog is
 * cancelled at once.
 */
public class DialogMapper {

	/**
	 * The JFace dialog of a {@link SelectionDialog}: the items in a tree, grouped by category if
	 * asked for.
	 */
	protected static class SelectionWindow extends org.eclipse.jface.dialogs.Dialog {

		/**
		 * Source of title, message, items and preset selection; the window never writes to it, its
		 * choice goes to selection and openSelection copies it back.
		 */
		private final SelectionDialog dialog;

		/**
		 * Set in createDialogArea; JFace builds the dialog area before the button bar, so it is
		 * ready when createButtonsForButtonBar calls updateOk.
		 */
		private TreeViewer viewer;

		/**
		 * Taken in okPressed before super.okPressed closes the window, because after closing the
		 * viewer's widgets are gone and can no longer be asked.
		 */
		private Object selection;

		protected SelectionWindow(Shell parentShell, SelectionDialog dialog) {
			super(parentShell);
			this.dialog = dialog;
			// RESIZE is added to the default style so the user can enlarge the tree beyond its
			// size hints.
			setShellStyle(getShellStyle() | SWT.RESIZE);
		}

		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			// Without a title the shell keeps the text JFace gives it.
			if (dialog.getTitle() != null) {
				shell.setText(dialog.getTitle());
			}
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);
			if (dialog.getMessage() != null) {
				new org.eclipse.swt.widgets.Label(area, SWT.WRAP).setText(dialog.getMessage());
			}
			viewer = new TreeViewer(area, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
			// Fill and grab in both directions so the tree takes all space the resizable shell
			// gives it; the hints only set the first size of 400 by 300 pixels.
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
			data.widthHint = 400;
			data.heightHint = 300;
			viewer.getControl().setLayoutData(data);
			// Computed once per area. When categories are off the map is empty, so getChildren
			// returns no children, hasChildren is false and the items form a flat list.
			final Map<Object, List<Object>> groups = group(dialog);
			viewer.setContentProvider(new ITreeContentProvider() {
				@Override
				public Object[] getChildren(Object parentElement) {
					List<Object> children = groups.get(parentElement);
					return children == null ? new Object[0] : children.toArray();
				}

				@Override
				public Object[] getElements(Object inputElement) {
					return dialog.isShowCategories() ? groups.keySet().toArray() : dialog.getItems().toArray();
				}

				@Override
				public Object getParent(Object element) {
					return null;
				}

				@Override
				public boolean hasChildren(Object element) {
					return groups.containsKey(element);
				}
			});
			viewer.setLabelProvider(new PresentationLabelProvider(parent.getDisplay()));
			// The input is the dialog itself, but getElements ignores it and reads the items or
			// groups captured above.
			viewer.setInput(dialog);
			// Expanded before the preset selection is set so an item inside a category is visible;
			// the true argument also scrolls it into view.
			viewer.expandAll();
			if (dialog.getSelection() != null) {
				viewer.setSelection(new StructuredSelection(dialog.getSelection()), true);
			}
			// Added after the preset selection, so only user changes trigger it; OK tracks whether
			// a real item, not a category node, is selected.
			viewer.addSelectionChangedListener(event -> updateOk());
			// A double click on a category node does nothing here, since selected() is null for
			// it.
			viewer.addDoubleClickListener(event -> {
				if (selected() != null) {
					okPressed();
				}
			});
			return area;
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			super.createButtonsForButtonBar(parent);
			// Sets the first enabled state of OK once the button exists, matching the preset
			// selection.
			updateOk();
		}

		/**
		 * Keys are the category objects, or "" for items without a category. The LinkedHashMap
		 * keeps categories in the order of their first item; e.g. a (category X, id "1"), b
		 * (none), c (another category object, id "1") give {X: [a, c], "": [b]}.
		 */
		protected Map<Object, List<Object>> group(SelectionDialog selectionDialog) {
			Map<Object, List<Object>> result = new LinkedHashMap<>();
			if (!selectionDialog.isShowCategories()) {
				return result;
			}
			for (Object item : selectionDialog.getItems()) {
				Object key = item instanceof ICategorySupport && ((ICategorySupport) item).getCategory() != null
						? ((ICategorySupport) item).getCategory()
						: ""; //$NON-NLS-1$
				if (key instanceof ICategory) {
					// one node per category id
					for (Object existing : result.keySet()) {
						if (existing instanceof ICategory
								&& ((ICategory) existing).getId().equals(((ICategory) key).getId())) {
							key = existing;
							break;
						}
					}
				}
				result.computeIfAbsent(key, k -> new ArrayList<>()).add(item);
			}
			return result;
		}

		@Override
		protected void okPressed() {
			selection = selected();
			super.okPressed();
		}

		protected Object selected() {
			Object element = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
			// Category nodes are not in the items, so choosing one counts as no selection.
			return element != null && dialog.getItems().contains(element) ? element : null;
		}

		protected void updateOk() {
			// The button is null while the button bar is not yet built.
			if (getButton(IDialogConstants.OK_ID) != null) {
				getButton(IDialogConstants.OK_ID).setEnabled(selected() != null);
			}
		}
	}

	/**
	 * The default mapper; set(null) restores a fresh default rather than leaving no mapper.
	 */
	private static DialogMapper instance = new DialogMapper();

	public static DialogMapper get() {
		return instance;
	}

	public static void set(DialogMapper mapper) {
		instance = mapper == null ? new DialogMapper() : mapper;
	}

	protected DialogMapper() {
		super();
	}

	/**
	 * The component of the application's top level window (the active shell), <code>null</code>
	 * without a user interface.
	 */
	public IComponent getTopLevelComponent() {
		// In silent mode no UI call is made at all.
		if (Toolkit.get().isSilent()) {
			return null;
		}
		// A one-element array carries the shell out of the lambda, since a lambda cannot assign a
		// local variable; it is read right after invokeNow returns.
		Shell[] shell = { null };
		Toolkit.get().invokeNow(() -> shell[0] = SWTStageTools.getParentShellOrDefault());
		return shell[0] == null ? null : new SWTComponent(shell[0]);
	}

	/**
	 * Show <code>dialog</code>; its result code (and result) are set when it is closed.
	 */
	public void open(final Dialog dialog) {
		// Resetting first means a silent run, or a dialog that never reaches its OK branch, always
		// ends with RC_CANCEL.
		dialog.setResultCode(Dialog.RC_CANCEL);
		if (Toolkit.get().isSilent()) {
			return;
		}
		Toolkit.get().invokeNow(() -> {
			Shell parent = SWTStageTools.getShellOrDefault(dialog.getParent());
			// Subtypes are checked before the generic fallback, which shows every other Dialog as
			// an OK/Cancel confirm box.
			if (dialog instanceof EntryDialog) {
				openEntry(parent, (EntryDialog) dialog);
			} else if (dialog instanceof SelectionDialog) {
				openSelection(parent, (SelectionDialog) dialog);
			} else {
				boolean ok = org.eclipse.jface.dialogs.MessageDialog.openConfirm(parent, dialog.getTitle(),
						dialog.getMessage());
				dialog.setResultCode(ok ? Dialog.RC_OK : Dialog.RC_CANCEL);
			}
		});
	}

	protected void openEntry(Shell parent, final EntryDialog dialog) {
		String message = dialog.getMessage();
		if (dialog.getLabel() != null) {
			// With a message the label follows after a blank line with a colon, e.g. "Name needed"
			// and "Name" give "Name needed\n\nName:"; without a message the label alone is used,
			// without colon.
			message = message == null ? dialog.getLabel() : message + "\n\n" + dialog.getLabel() + ":"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		InputDialog input = new InputDialog(parent, dialog.getTitle(), message,
				dialog.getEntry() == null ? "" : dialog.getEntry(), null) { //$NON-NLS-1$
			{
				if (!dialog.isModal()) {
					setShellStyle((getShellStyle() & ~SWT.APPLICATION_MODAL) | SWT.MODELESS);
				}
			}
		};
		input.setBlockOnOpen(dialog.isBlock());
		int code = input.open();
		// A non-blocking open returns before the user answers, so result code and result entry are
		// left as they were.
		if (dialog.isBlock()) {
			if (code == Window.OK) {
				dialog.setResultEntry(input.getValue());
				dialog.setResultCode(Dialog.RC_OK);
			} else {
				dialog.setResultEntry(null);
			}
		}
	}

	protected void openSelection(Shell parent, final SelectionDialog dialog) {
		SelectionWindow window = new SelectionWindow(parent, dialog);
		// Always blocks, whatever isBlock says, because the selection is read right after open
		// returns.
		window.setBlockOnOpen(true);
		if (window.open() == Window.OK) {
			dialog.setSelection(window.selection);
			dialog.setResultCode(Dialog.RC_OK);
		} else {
			// On cancel the selection is cleared, so the preset choice is not reported as the
			// result.
			dialog.setSelection(null);
		}
	}

}
