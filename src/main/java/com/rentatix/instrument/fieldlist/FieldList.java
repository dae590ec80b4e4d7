/*
 * Shows the AcroForm fields of the PDF document held by the current PDFViewer as a tree, where
 * top-level fields and their children pass through the window's IFormFieldFilter and are sorted by
 * local name. A second column lets a field's value be edited as text. While a subject is armed, a
 * FormWatchdog rebuilds the view when field names or the form structure change. Changing the
 * filter first saves the expanded fields by qualified name in a FieldListState attribute on the
 * document processor; updateView then sets the new input and restores that expansion. Selection
 * changes refresh the properties from the selected fields' annotations and fire an ATTR_SELECTION
 * event.
 */
package com.rentatix.instrument.fieldlist;

import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.application.processor.DetailViewer;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.ui.ILayoutInfo;
import com.rentatix.claptz.application.ui.TileLayoutInfo;
import com.rentatix.claptz.common.properties.PropertiesTools;
import com.rentatix.claptz.common.ui.ISelection;
import com.rentatix.claptz.common.ui.ISelectionSupport;
import com.rentatix.claptz.common.ui.ListSelection;
import com.rentatix.claptz.common.ui.swt.SWTComponent;
import com.rentatix.claptz.tools.ui.swt.IMenuCustomizer;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;
import com.rentatix.processor.document.pdf.common.PDFViewer;

import de.obvara.app.activity.common.IComponent;
import de.obvara.pdf.app.design.AnnotationDesignerRegistry;
import de.obvara.pdf.app.design.IAnnotationDesigner;
import de.obvara.pdf.app.observer.FormWatchdog;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDAFIntermediateNode;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAcroFormNode;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.ui.Toolkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;

public class FieldList extends DetailViewer implements ISelectionSupport,
		IMenuCustomizer {

	public static final String ATTR_SELECTION = "selection"; //$NON-NLS-1$

	public static final String ICON_NAME = "icons/fieldlist"; //$NON-NLS-1$

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Composite control;

	private IFormFieldFilter filter;

	private FormWatchdog formWatchdog;

	/**
	 * Feeds the tree from PDAcroFormNode elements; whatever input is set, here a PDAcroForm, is
	 * treated as the root node.
	 */
	private ITreeContentProvider treeContentProvider = new ITreeContentProvider() {
		private PDAcroFormNode rootNode = null;

		public void dispose() {
			if (rootNode != null) {
				//
			}
			rootNode = null;
		}

		public Object[] getChildren(Object parentElement) {
			return getChildren((PDAcroFormNode) parentElement);
		}

		protected Object[] getChildren(PDAcroFormNode node) {
			List children = node.getGenericChildren();
			if (children == null) {
				return new Object[] {};
			}
			// The children are copied so that removing rejected fields leaves the node's own list
			// untouched; getFilter must not be null here, which updateView ensures by clearing the
			// input when there is no filter.
			List<PDAcroFormField> result = new ArrayList<PDAcroFormField>(
					children);
			// filter for the fields that are of intrest
			for (Iterator<PDAcroFormField> i = result.iterator(); i.hasNext();) {
				PDAcroFormField nextChild = i.next();
				if (!getFilter().accept(nextChild)) {
					i.remove();
				}
			}
			Object[] children2 = result.toArray();
			// Null local names compare as empty strings, so they sort first: names "b", null, "a"
			// come out as null, "a", "b".
			Arrays.sort(children2, new Comparator<Object>() {
				public int compare(Object o1, Object o2) {
					PDAcroFormField f1 = (PDAcroFormField) o1;
					PDAcroFormField f2 = (PDAcroFormField) o2;
					String n1 = f1.getLogicalRoot().getLocalName();
					String n2 = f2.getLogicalRoot().getLocalName();
					if (n1 == null) {
						n1 = ""; //$NON-NLS-1$
					}
					if (n2 == null) {
						n2 = ""; //$NON-NLS-1$
					}
					return n1.compareTo(n2);
				}
			});
			return children2;
		}

		public Object[] getElements(Object inputElement) {
			return getChildren((PDAcroFormNode) inputElement);
		}

		public Object getParent(Object element) {
			if (element instanceof PDAcroFormField) {
				return ((PDAcroFormField) element).getParent();
			}
			return null;
		}

		public boolean hasChildren(Object element) {
			// Builds the full filtered and sorted child array just to test for emptiness.
			return getChildren((PDAcroFormNode) element).length > 0;
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			if (rootNode != null) {
				//
			}
			rootNode = (PDAcroFormNode) newInput;
		}
	};

	private Tree treeControl;

	private ILabelProvider treeLabelProvider = new LabelProvider() {
		@Override
		public Image getImage(Object element) {
			// The icon path comes from getIconName(PDAcroFormField) and is loaded with this
			// class's loader at small size on the control's display.
			return SWTTools.getImage(
					getIconName((PDAcroFormField) element),
					FieldList.class,
					FieldList.this.getClass().getClassLoader(),
					EnumIconSize.SMALL, control.getDisplay(), true);
		}

		@Override
		public String getText(Object element) {
			String localName = ((PDAcroFormField) element).getLogicalRoot()
					.getLocalName();
			// A field without a local name shows as an empty label instead of throwing.
			if (localName == null) {
				localName = ""; //$NON-NLS-1$
			}
			return localName;
		}
	};

	private TreeViewer treeViewer;

	public FieldList(IFactory creator) {
		super(creator);
	}

	@Override
	protected void armSubject() {
		super.armSubject();
		// Built on the document of the newly armed subject and started at once, followed by an
		// immediate refresh so the tree matches that document.
		formWatchdog = new FormWatchdog(pdGetDoc()) {
			@Override
			protected void basicFieldEntryChanged(COSObject document,
					Object key, Object kidsAction, Object kidsItem) {
				// Only a null key or DK_T triggers a refresh; every change is still passed on to
				// the superclass afterwards.
				if (key == null || PDAcroFormField.DK_T.equals(key)) {
					safeUpdateView();
				}
				super.basicFieldEntryChanged(document, key, kidsAction,
						kidsItem);
			};

			protected void basicFormStructureChanged() {
				safeUpdateView();
			}
		};
		formWatchdog.start();
		safeUpdateView();
	}

	@Override
	protected void basicStop() throws Exception {
		// basicStop and disarmSubject both stop and clear the watchdog, so whichever runs second
		// finds null and skips.
		if (formWatchdog != null) {
			formWatchdog.stop();
			formWatchdog = null;
		}
		super.basicStop();
	}

	public void createComponent(IComponent parent) {
		Composite parentControl = (Composite) parent.getImpl();
		control = new Composite(parentControl, SWT.NONE);
		control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout();
		SWTTools.configureLayout(layout, false);
		control.setLayout(layout);

		// SWT.MULTI allows several fields to be selected, which getSelection and
		// getAnnotationSelection both handle.
		treeControl = new Tree(control, SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL);
		treeControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Registers this viewer as the menu customizer, so the popup is built from getSelection
		// each time it opens.
		SWTStageTools.createDynamicPopupMenu(treeControl, this);

		treeViewer = new TreeViewer(treeControl);
		treeViewer.setLabelProvider(treeLabelProvider);
		treeViewer.setContentProvider(treeContentProvider);

		SWTTools.mapOpenToReturnKey(treeViewer);

		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				FieldList.this.selectionChanged();
			}
		});

		//
		// Editable support
		//
		final TextCellEditor textCellEditor = new TextCellEditor(
				(Tree) treeViewer.getControl());
		// Column 0, the name, gets no editor, so only column 1, the value, is editable, even
		// though canModify returns true for everything.
		CellEditor[] cellEditors = new CellEditor[] { null, textCellEditor };
		treeViewer.setCellEditors(cellEditors);

		ICellModifier cellModifier = new ICellModifier() {
			public boolean canModify(Object element, String property) {
				return true;
			}

			public Object getValue(Object element, String property) {
				return ((PDAcroFormField) element).getValueString();
			}

			// JFace hands over the tree Item, so the field is taken from its data, and the text is
			// written to the field's logical root; other element types are ignored.
			public void modify(Object element, String property, Object value) {
				if (element instanceof Item) {
					element = ((Item) element).getData();
					((PDAcroFormField) element).getLogicalRoot().setValueString(
							String.valueOf(value));
				}
			}
		};

		treeViewer.setCellModifier(cellModifier);
		treeViewer.setColumnProperties(new String[] {"name", "value" });

		// Filled before pack so the initial size reflects any input already available.
		updateView();
		control.pack();

		setComponent(new SWTComponent(control));
	}

	public void customizeMenu(Menu menu) {
		WidgetContributionTools.customizeMenu(menu, this, getSelection());
	}

	@Override
	protected void disarmSubject() {
		if (formWatchdog != null) {
			formWatchdog.stop();
			formWatchdog = null;
		}
		super.disarmSubject();
	}

	protected void filterChanged() {
		// A null application window yields a null filter, which clears the tree.
		setFilter(FieldListFilter.get(getApplicationWindow()));
	}

	public ISelection getAnnotationSelection() {
		IStructuredSelection selection = (IStructuredSelection) treeViewer
				.getSelection();
		List<?> selectedNodes = selection.toList();
		List<PDAnnotation> resultList = new ArrayList<PDAnnotation>();
		// Flattens the annotations of every selected field into one list: two fields with 2 and 1
		// annotations give a selection of 3.
		for (Iterator<?> i = selectedNodes.iterator(); i.hasNext();) {
			PDAcroFormField field = (PDAcroFormField) i.next();
			resultList.addAll(field.getAnnotations());
		}
		return new ListSelection(resultList);
	}

	public IDocumentProcessor getDocumentProcessor() {
		return (IDocumentProcessor) getSubject();
	}

	protected IFormFieldFilter getFilter() {
		return filter;
	}

	public String getIconName() {
		return ICON_NAME;
	}

	protected String getIconName(PDAcroFormField node) {
		// An intermediate node is checked before the field type, so it always gets the
		// intermediate icon.
		if ((Object) node instanceof PDAFIntermediateNode) {
			return "icons/intermediate"; //$NON-NLS-1$
		}
		COSName ft = node.cosGetFieldType();
		if (PDAcroFormField.CN_FT_Tx.equals(ft)) {
			return "icons/text"; //$NON-NLS-1$
		}
		if (PDAcroFormField.CN_FT_Btn.equals(ft)) {
			// Among button fields, pushbutton takes precedence over radio, and anything else is
			// shown as a checkbox.
			if (node.getFieldFlags().isPushbutton())
				return "icons/pushbutton"; //$NON-NLS-1$
			if (node.getFieldFlags().isRadio())
				return "icons/radio"; //$NON-NLS-1$
			return "icons/checkbox"; //$NON-NLS-1$
		}
		if (PDAcroFormField.CN_FT_Ch.equals(ft)) {
			if (node.getFieldFlags().isCombo())
				return "icons/combo"; //$NON-NLS-1$
			return "icons/list"; //$NON-NLS-1$
		}
		if (PDAcroFormField.CN_FT_Sig.equals(ft)) {
			return "icons/signature"; //$NON-NLS-1$
		}
		// Null for a field type that is not listed here.
		return null;
	}

	public String getLabelPrefix() {
		return Msg.getString("FieldList.Label"); //$NON-NLS-1$
	}

	public ILayoutInfo getLayoutInfo() {
		return new TileLayoutInfo("W"); //$NON-NLS-1$
	}

	@Override
	public ISelection getSelection() {
		IStructuredSelection selection = (IStructuredSelection) treeViewer
				.getSelection();
		return new ListSelection(selection.toList());
	}

	protected Tree getTreeControl() {
		return treeControl;
	}

	@Override
	protected void onApplicationWindowChanged(AttributeChangedEvent event) {
		// Compared by identity, because ATTR_FILTER is a plain Object used as a key.
		if (event.getAttribute() == FieldListFilter.ATTR_FILTER) {
			filterChanged();
		}
		super.onApplicationWindowChanged(event);
	}

	protected PDDocument pdGetDoc() {
		// Null when no subject is set, which includes any subject that is not a PDFViewer.
		if (getDocumentProcessor() == null) {
			return null;
		}
		return (PDDocument) getDocument().getImpl();
	}

	protected void restoreState() {
		// Stops quietly when there is no filter, no saved state or no tree input.
		if (getFilter() == null) {
			return;
		}
		FieldListState state = (FieldListState) getDocumentProcessor()
				.getAttribute(FieldListState.class);
		if (state == null) {
			return;
		}
		PDAcroForm acroForm = (PDAcroForm) treeViewer.getInput();
		if (acroForm == null) {
			return;
		}
		String[] expandedNames = state.getExpandedNames();
		if (expandedNames != null && expandedNames.length > 0) {
			List<PDAcroFormField> expanded = new ArrayList<PDAcroFormField>();
			for (int i = 0; i < expandedNames.length; i++) {
				// Names are looked up again in the current form; names that no longer resolve are
				// skipped rather than failing.
				PDAcroFormField field = acroForm.getField(expandedNames[i]);
				if (field != null) {
					expanded.add(field);
				}
			}
			treeViewer.setExpandedElements(expanded.toArray());
		}
	}

	protected void selectionChanged() {
		// Properties are updated before listeners receive the new selection.
		updateProperties();
		triggerEvent(new AttributeChangedEvent(this, ATTR_SELECTION, null,
				getSelection()));
	}

	@Override
	public void setApplicationWindow(IApplicationWindow newApplicationWindow) {
		super.setApplicationWindow(newApplicationWindow);
		filterChanged();
	}

	public void setFilter(IFormFieldFilter newFilter) {
		// Setting the same instance again does nothing, so the view is not rebuilt and the state
		// is not overwritten.
		if (getFilter() == newFilter) {
			return;
		}
		// The expansion is saved under the old filter before the swap, so that updateView can
		// restore it under the new one.
		storeState();
		this.filter = newFilter;
		safeUpdateView();
	}

	/**
	 * do nothing, no selection setting in this variant
	 */
	final public void setSelection(ISelection selection) {
		// do nothing
	}

	@Override
	protected void setSubject(IProcessor subject) {
		// Any other processor is replaced by null, leaving this viewer without a document and its
		// tree cleared.
		if (subject instanceof PDFViewer) {
			super.setSubject(subject);
		}
		else {
			super.setSubject(null);
		}
	}

	protected Object storeState() {
		// nothing to store without a filter or a document
		if (getFilter() == null) {
			return null;
		}
		if (getDocumentProcessor() == null) {
			return null;
		}
		// A fresh state is attached before the widget check, so when the tree is disposed the
		// stored state has no names and the next restore expands nothing; the return value is
		// always null.
		Toolkit.get().invokeNow(new Runnable() {
			public void run() {
				FieldListState state = new FieldListState();
				getDocumentProcessor().setAttribute(FieldListState.class, state);
				if (treeControl == null || treeControl.isDisposed()) {
					return;
				}
				state.setExpandedElements(treeViewer.getExpandedElements());
			}
		});
		return null;
	}

	protected void updateProperties() {
		ISelection selection = getAnnotationSelection();
		List<?> annotations = selection.getElements();
		String label = ""; //$NON-NLS-1$
		// A label is built only for exactly one annotation: the designer's label if one is
		// registered for its subtype, otherwise the subtype label; with zero or several
		// annotations the label stays empty.
		if (annotations.size() == 1) {
			PDAnnotation annotation = (PDAnnotation) annotations.get(0);
			IAnnotationDesigner designer = AnnotationDesignerRegistry.get()
					.lookupAnnotationDesigner(annotation.cosGetSubtype());
			if (designer == null) {
				label = annotation.getSubtypeLabel();
			}
			else {
				label = designer.getAnnotationLabel(annotation);
			}
		}
		PropertiesTools.updateProperties(annotations, label);
	}

	protected void updateView() {
		if (treeControl == null || treeControl.isDisposed()) {
			return;
		}
		if (getFilter() == null) {
			treeViewer.setInput(null);
			return;
		}
		if (getDocumentProcessor() == null) {
			treeViewer.setInput(null);
			return;
		}
		// pdGetDoc is non-null here because the document processor was checked just above.
		PDAcroForm acroForm = pdGetDoc().getAcroForm();
		if (acroForm == null) {
			treeViewer.setInput(null);
			return;
		}
		List<?> fields = acroForm.getFields();
		if (acroForm.getFields() != null) {
			// Caches of every top-level field and of the form are invalidated before setInput, so
			// the content provider reads current data.
			for (Iterator<?> i = fields.iterator(); i.hasNext();) {
				((PDAcroFormField) i.next()).invalidateCaches();
			}
			acroForm.invalidateCaches();
		}
		// Redraw is off across setInput and restoreState, so the tree is painted once, already
		// expanded.
		treeViewer.getControl().setRedraw(false);
		treeViewer.setInput(acroForm);
		restoreState();
		treeViewer.getControl().setRedraw(true);
	}
}
