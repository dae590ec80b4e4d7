/*
 * Preference page that lists the configured PKCS#11 modules in a sortable table and lets the user
 * add, edit and delete them through ModuleElementDialog. All edits change the in-memory list taken
 * from the environment at construction; pageCommit hands that list back to the environment and
 * stores the preferences. updateTable re-sorts the list by name and refreshes the viewer after
 * every change, and updateButtons enables edit and delete only while a row is selected.
 */
package de.obvara.stage.security.device.pkcs11.common;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.security.device.pkcs11.common.ModuleDescriptor;
import de.obvara.swt.control.table.TableColumnsSizeAdapter;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class PKCS11DigestSignerPreferencesPage extends CommonPreferencesPage {

	/**
	 * One instance is set on each column; the column index of the cell decides which descriptor
	 * property it shows.
	 */
	static class ModuleLabelProvider extends CellLabelProvider {

		@Override
		public void update(ViewerCell cell) {
			switch (cell.getColumnIndex()) {
			case 0:
				cell.setText(((ModuleDescriptor) cell.getElement()).getName());
				break;
			case 1:
				cell.setText(((ModuleDescriptor) cell.getElement())
						.getModulePath());
				break;
			case 2:
				cell.setText(((ModuleDescriptor) cell.getElement())
						.isAutoRefresh() ? "+" : "-"); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			}
		}

	}

	private static Comparator<? super ModuleDescriptor> ModuleElementComparator = new Comparator<ModuleDescriptor>() {

		@Override
		public int compare(ModuleDescriptor o1, ModuleDescriptor o2) {
			// Names are compared with the default locale's Collator, so the order follows locale
			// rules instead of raw character codes.
			return Collator.getInstance().compare(o1.getName(), o2.getName());
		}
	};

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Add, edit and delete change only this list; the environment sees the result in pageCommit.
	 */
	private final List<ModuleDescriptor> moduleElements;

	private Button addButton;

	private Button deleteButton;

	private Button editButton;

	protected TableViewer modulesTableViewer;

	public PKCS11DigestSignerPreferencesPage() {
		super();
		moduleElements = PKCS11Environment.get().getModuleDescriptors();
	}

	@Override
	public void createControl(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		setControl(c);
		GridLayout layout = new GridLayout();
		SWTTools.configureLayout(layout, false);
		c.setLayout(layout);
		{
			Composite c2 = new Composite(c, SWT.NONE);
			GridLayout gl = new GridLayout(2, false);
			SWTTools.configureLayout(gl, false);
			c2.setLayout(gl);
			c2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			{
				Table table = new Table(c2, SWT.FULL_SELECTION
						| SWT.BORDER | SWT.V_SCROLL);
				table.setHeaderVisible(true);
				table.setLinesVisible(true);
				table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
						true, 1, 3));
				modulesTableViewer = new TableViewer(table);
				modulesTableViewer.setContentProvider(new ArrayContentProvider());
				new TableColumnsSizeAdapter(table);
				{
					TableColumn column = new TableColumn(table, SWT.NONE);
					column.setResizable(true);
					column.setText(Msg.getString("PKCS11DigestSignerPreferencesPage.LabelName")); //$NON-NLS-1$
					// Initial widths: 100 for the name, 200 for the path and 20 for the narrow
					// "+"/"-" refresh column.
					column.setWidth(100);
					TableViewerColumn columnViewer = new TableViewerColumn(
							modulesTableViewer, column);
					columnViewer.setLabelProvider(new ModuleLabelProvider());
				}
				{
					TableColumn column = new TableColumn(table, SWT.NONE);
					column.setResizable(true);
					column.setText(Msg.getString("PKCS11DigestSignerPreferencesPage.LabelModule")); //$NON-NLS-1$
					column.setWidth(200);
					TableViewerColumn columnViewer = new TableViewerColumn(
							modulesTableViewer, column);
					columnViewer.setLabelProvider(new ModuleLabelProvider());
				}
				{
					TableColumn column = new TableColumn(table, SWT.NONE);
					column.setResizable(true);
					column.setText(Msg.getString("PKCS11DigestSignerPreferencesPage.LabelRefresh")); //$NON-NLS-1$
					column.setWidth(20);
					TableViewerColumn columnViewer = new TableViewerColumn(
							modulesTableViewer, column);
					columnViewer.setLabelProvider(new ModuleLabelProvider());
				}
				modulesTableViewer
						.addSelectionChangedListener(new ISelectionChangedListener() {
							@Override
							public void selectionChanged(
									SelectionChangedEvent event) {
								updateButtons();
							}
						});
				// Opening a row, for example by double-clicking it, edits the first selected
				// descriptor, the same as the edit button.
				modulesTableViewer.addOpenListener(event -> editElement((ModuleDescriptor) ((IStructuredSelection) event.getSelection()).getFirstElement()));
			}
			{
				addButton = new Button(c2, SWT.NONE);
				addButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
						false, false));
				addButton.setText(Msg.getString("PKCS11DigestSignerPreferencesPage.LabelAdd")); //$NON-NLS-1$
				addButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						ModuleElementDialog dialog = new ModuleElementDialog(
								getShell(), "", "", false); //$NON-NLS-1$ //$NON-NLS-2$
						dialog.open();
						if (dialog.getReturnCode() == Dialog.OK) {
							ModuleDescriptor mi = new ModuleDescriptor(dialog
									.getName(), dialog.getModule());
							mi.setAutoRefresh(dialog.isAutoRefresh());
							moduleElements.add(mi);
						}
						// The table is refreshed even when the dialog was cancelled.
						updateTable();
					}
				});
			}
			{
				editButton = new Button(c2, SWT.NONE);
				editButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
						false, false));
				editButton.setText(Msg.getString("PKCS11DigestSignerPreferencesPage.LabelEdit")); //$NON-NLS-1$
				editButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// The button is enabled only while a row is selected, so the first element
						// is a descriptor when this runs.
						ModuleDescriptor selected = (ModuleDescriptor) ((IStructuredSelection) modulesTableViewer
								.getSelection()).getFirstElement();
						editElement(selected);
					}
				});
			}
			{
				deleteButton = new Button(c2, SWT.NONE);
				deleteButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
						false, false));
				deleteButton.setText(Msg.getString("PKCS11DigestSignerPreferencesPage.LabelDelete")); //$NON-NLS-1$
				deleteButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						ModuleDescriptor selected = (ModuleDescriptor) ((IStructuredSelection) modulesTableViewer
								.getSelection()).getFirstElement();
						// The descriptor is removed by list equality and then the table is
						// re-sorted and refreshed.
						moduleElements.remove(selected);
						updateTable();
					}
				});
			}
		}
		{
			Label l = new Label(c, SWT.SEPARATOR | SWT.HORIZONTAL);
			l.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		}
		// Fills and sorts the table first so updateButtons sees the initial empty selection and
		// disables edit and delete.
		updateTable();
		updateButtons();
	}

	/**
	 * Replaces the entry instead of changing it: on OK the old descriptor is removed and a new one
	 * holding the dialog values is added, and a renamed module moves to its sorted position; on
	 * cancel nothing changes.
	 */
	protected void editElement(ModuleDescriptor selected) {
		ModuleElementDialog dialog = new ModuleElementDialog(getShell(),
				selected.getName(), selected.getModulePath(), selected
						.isAutoRefresh());
		dialog.open();
		if (dialog.getReturnCode() == Dialog.OK) {
			moduleElements.remove(selected);
			ModuleDescriptor mi = new ModuleDescriptor(dialog.getName(),
					dialog.getModule());
			mi.setAutoRefresh(dialog.isAutoRefresh());
			moduleElements.add(mi);
			updateTable();
		}
	}

	@Override
	public String getLabel() {
		return Msg.getString("PKCS11DigestSignerPreferencesPage.Label"); //$NON-NLS-1$
	}

	@Override
	protected boolean pageCommit() {
		// The environment re-registers every descriptor in this list, then writes the settings and
		// the module list to its preferences.
		PKCS11Environment.get().setModuleDescriptors(moduleElements);
		PKCS11Environment.get().preferencesStore();
		return super.pageCommit();
	}

	protected void updateButtons() {
		IStructuredSelection selection = (IStructuredSelection) modulesTableViewer
				.getSelection();
		// Both buttons follow the same rule, so an empty or null selection disables both.
		editButton.setEnabled(!(selection == null || selection.isEmpty()));
		deleteButton.setEnabled(!(selection == null || selection.isEmpty()));
	}

	protected void updateTable() {
		// Sorts the shared list in place before handing it to the viewer, so the list order and
		// the table rows stay the same.
		Collections.sort(moduleElements, ModuleElementComparator);
		modulesTableViewer.setInput(moduleElements);
	}

}
