/*
 * Shows a property presentation group in a two-column JFace tree viewer. Groups become expandable
 * rows showing their label, and properties become leaf rows showing label and value. The content
 * provider asks only groups for children, and the label providers choose each cell's text by the
 * element's type. The whole tree is expanded when the constructor sets the input.
 */
package de.obvara.swt.control;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.PropertyPresentationGroup;

/**
 * Shows a {@link PropertyPresentationGroup} as a tree of its groups with the properties' labels
 * and values in two columns.
 */
public class PropertyPresentationControl extends Composite {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private final TreeViewer viewer;

	/**
	 * viewerStyle is ORed onto the fixed border, full-selection and scroll styles, while the
	 * composite itself always gets SWT.NONE.
	 */
	public PropertyPresentationControl(Composite parent, PropertyPresentationGroup data, int viewerStyle) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		viewer = new TreeViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | viewerStyle);
		viewer.getTree().setHeaderVisible(true);
		viewer.getTree().setLinesVisible(true);
		TreeViewerColumn labelColumn = new TreeViewerColumn(viewer, SWT.LEFT);
		labelColumn.getColumn().setText(Msg.getString("PropertyPresentationControl.property")); //$NON-NLS-1$
		labelColumn.getColumn().setWidth(200);
		labelColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof PropertyPresentationGroup) {
					return ((PropertyPresentationGroup) element).getLabel();
				}
				if (element instanceof PropertyPresentationGroup.Property) {
					return ((PropertyPresentationGroup.Property) element).getLabel();
				}
				// Any other element shows as String.valueOf, which is "null" for a null element.
				return String.valueOf(element);
			}
		});
		TreeViewerColumn valueColumn = new TreeViewerColumn(viewer, SWT.LEFT);
		valueColumn.getColumn().setText(Msg.getString("PropertyPresentationControl.value")); //$NON-NLS-1$
		valueColumn.getColumn().setWidth(300);
		valueColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof PropertyPresentationGroup.Property) {
					Object value = ((PropertyPresentationGroup.Property) element).getValue();
					// A null value shows as an empty cell rather than as "null".
					return value == null ? "" : String.valueOf(value); //$NON-NLS-1$
				}
				// Group rows leave the value column blank.
				return ""; //$NON-NLS-1$
			}
		});
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getChildren(Object parentElement) {
				// Only groups have children; properties and anything else give an empty array.
				if (parentElement instanceof PropertyPresentationGroup) {
					return ((PropertyPresentationGroup) parentElement).getChildren().toArray();
				}
				return new Object[0];
			}

			@Override
			public Object[] getElements(Object inputElement) {
				// The input group gets no row of its own, because its children form the top level.
				return getChildren(inputElement);
			}

			@Override
			public Object getParent(Object element) {
				// Answering null means the viewer cannot walk upward from an element to its group.
				return null;
			}

			@Override
			public boolean hasChildren(Object element) {
				// An empty group shows without an expand arrow.
				return element instanceof PropertyPresentationGroup
						&& !((PropertyPresentationGroup) element).getChildren().isEmpty();
			}
		});
		// Set before setInput so the first fill already expands every level.
		viewer.setAutoExpandLevel(TreeViewer.ALL_LEVELS);
		viewer.setInput(data);
	}

	public TreeViewer getViewer() {
		return viewer;
	}
}
