/*
 * Shows every field of an IFieldSet in a checkbox table, so the user can check a subset. Callers
 * hand in a selection before opening, either as references through setSelection or as names
 * through setSelectionNames. initializeValues checks those entries, and the two buttons check or
 * uncheck every row. commitValues then stores the checked rows as the new selection, which callers
 * read back through getSelection or getSelectionNames. The PDDocument constructor wraps the
 * document in a DocumentFieldSet.
 */
package com.rentatix.pdf.ui;

import com.rentatix.claptz.tools.ui.swt.ResetDialog;
import com.rentatix.document.pdf.DocumentFieldSet;
import com.rentatix.document.pdf.IFieldSet;

import de.obvara.pdf.design.widget.IFieldReference;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.swt.SWTTools;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Plain dialog to select/deselect PDFormfields in a checkbox table.
 */
public class FieldSelectionDialog extends ResetDialog {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Resolves each name through fieldSet.getField in input order, and silently drops names for
	 * which it returns null. For example, the names ["a", "x"], where only "a" exists, give one
	 * handle. A name given twice is looked up twice and can appear twice.
	 */
	protected static List<IFieldReference> createHandles(IFieldSet fieldSet,
			List<String> fieldNames) {
		List<IFieldReference> handles = new ArrayList<IFieldReference>();
		for (String name : fieldNames) {
			IFieldReference field = fieldSet.getField(name);
			if (field != null) {
				handles.add(field);
			}
		}
		return handles;
	}

	private IFieldSet fieldSet;

	/**
	 * Stays null until setSelection or commitValues assigns it; getSelection replaces null with an
	 * empty list.
	 */
	private List<IFieldReference> selection;

	private Button deselectAllButton;

	private Button selectAllButton;

	/**
	 * Column 0 holds only the check box, so it gets no text. Column 1 shows the label of elements
	 * that implement IPresentationSupport; any other element gets null text in both columns.
	 */
	private ITableLabelProvider tableLabelProvider = new ITableLabelProvider() {

		public void addListener(ILabelProviderListener listener) {
		}

		public void dispose() {
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof IPresentationSupport) {
				if (columnIndex == 1) {
					return ((IPresentationSupport) element).getLabel();
				}
			}
			return null;
		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {
		}
	};

	private CheckboxTableViewer viewer;

	public FieldSelectionDialog(Shell parentShell, IFieldSet fieldSet) {
		super(parentShell);
		this.fieldSet = fieldSet;
		// Adds SWT.RESIZE to the inherited shell style so the dialog window can be resized.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	public FieldSelectionDialog(Shell parentShell, PDDocument document) {
		this(parentShell, new DocumentFieldSet(document));
	}

	@Override
	protected Control basicCreateDialogArea(Composite parent) {
		Composite area = new Composite(parent, SWT.NULL);
		parent.setLayout(new GridLayout(1, false));
		area.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true));
		{
			FormLayout layout = new FormLayout();
			SWTTools.configureLayout(layout, false);
			area.setLayout(layout);
		}
		final String[] columnNames = new String[] { "",
				Msg.getString("FieldSelectionDialog.ColumnName") }; //$NON-NLS-1$
		// SWT.CHECK gives each row the check box that CheckboxTableViewer reads and writes as the
		// checked state.
		Table table = new Table(area, SWT.CHECK | SWT.FULL_SELECTION
				| SWT.V_SCROLL);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		TableColumn column0 = new TableColumn(table, SWT.NULL);
		TableColumn column1 = new TableColumn(table, SWT.NULL);

		column0.setText(columnNames[0]);
		column1.setText(columnNames[1]);
		column0.setWidth(35);
		column1.setWidth(400);
		viewer = new CheckboxTableViewer(table);
		viewer.setColumnProperties(new String[] { "update", "name" }); //$NON-NLS-1$ //$NON-NLS-2$

		// Tell the viewer which way to get the content to present
		viewer.setContentProvider(new ArrayContentProvider());

		// Set the label provider
		viewer.setLabelProvider(this.tableLabelProvider);

		// Call setInput(Object) to fill the viewer
		viewer.setInput(getFieldSet().getFields());
		{
			// The grid has three columns but holds only the two buttons.
			Composite buttonArea = new Composite(area, SWT.NULL);
			GridLayout layout = new GridLayout(3, false);
			SWTTools.configureLayout(layout, true);
			buttonArea.setLayout(layout);
			this.selectAllButton = new Button(buttonArea, SWT.PUSH);
			this.selectAllButton.setText(Msg
					.getString("FieldSelectionDialog.LabelSelectAll")); //$NON-NLS-1$
			this.selectAllButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					selectAll();
				}
			});
			this.deselectAllButton = new Button(buttonArea, SWT.PUSH);
			this.deselectAllButton.setText(Msg
					.getString("FieldSelectionDialog.LabelDeselectAll")); //$NON-NLS-1$
			this.deselectAllButton
					.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							deselectAll();
						}
					});
			{
				// The table keeps 5 px margins on the sides and top and stops 60 px above the
				// bottom. That strip holds the button row, which starts 5 px below the table and
				// ends 5 px above the bottom.
				FormData data = new FormData();
				data.left = new FormAttachment(0, 5);
				data.right = new FormAttachment(100, -5);
				data.top = new FormAttachment(0, 5);
				data.bottom = new FormAttachment(100, -60);
				table.setLayoutData(data);
			}
			{
				FormData data = new FormData();
				data.left = new FormAttachment(0, 5);
				data.right = new FormAttachment(100, -5);
				data.top = new FormAttachment(viewer.getTable(), 5);
				data.bottom = new FormAttachment(100, -5);
				buttonArea.setLayoutData(data);
			}
		}
		return area;
	}

	@Override
	protected boolean commitValues() {
		List<IFieldReference> result = new ArrayList<IFieldReference>();
		Object[] objects = this.viewer.getCheckedElements();
		for (int i = 0; i < objects.length; i++) {
			result.add((IFieldReference) objects[i]);
		}
		this.selection = result;
		return true;
	}

	protected void deselectAll() {
		this.viewer.setAllChecked(false);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(300, 400);
	}

	/**
	 * Never returns null. The lazily created empty list is stored, so repeated calls return the
	 * same instance until the selection is replaced.
	 */
	public List<IFieldReference> getSelection() {
		if (selection == null) {
			selection = new ArrayList<IFieldReference>();
		}
		return selection;
	}

	@Override
	protected String getTitle() {
		return Msg.getString("FieldSelectionDialog.Title"); //$NON-NLS-1$
	}

	@Override
	protected void initializeValues() {
		// Checks the rows for the current selection. viewer must already exist, because this line
		// would fail on a null viewer before basicCreateDialogArea.
		viewer.setCheckedElements(getSelection().toArray());
	}

	protected void selectAll() {
		this.viewer.setAllChecked(true);
	}

	public IFieldSet getFieldSet() {
		return fieldSet;
	}

	/**
	 * Stores the given list itself; null is accepted and later turned into an empty list by
	 * getSelection.
	 */
	public void setSelection(List<IFieldReference> selection) {
		this.selection = selection;
	}

	/**
	 * The names of the selected PDFormFields in the dialog.
	 */
	public List<String> getSelectionNames() {
		// References whose isNew is true are left out, and the rest give the qualified name of
		// their underlying field. For example, a selection of two references, one of them new,
		// yields one name.
		List<String> names = new ArrayList<String>();
		for (IFieldReference field : getSelection()) {
			if (!field.isNew()) {
				names.add(field.getField().getQualifiedName());
			}
		}
		return names;
	}

	/**
	 * Set the names of all PDFormFields that should be contained in the
	 * selection.
	 */
	public void setSelectionNames(List<String> names) {
		// A null argument is treated as an empty list, which clears the selection.
		if (names == null) {
			names = new ArrayList<String>();
		}
		// Builds a new list in the order of the names and replaces the whole selection with it,
		// rather than adding to it.
		List<IFieldReference> selection = new ArrayList<IFieldReference>();
		for (String name : names) {
			// As in createHandles, unknown names are skipped.
			IFieldReference field = getFieldSet().getField(name);
			if (field != null) {
				selection.add(field);
			}
		}
		setSelection(selection);
	}

}
