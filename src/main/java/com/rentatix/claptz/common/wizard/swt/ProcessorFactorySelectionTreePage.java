/*
 * Lists processor factories in a single-selection table and passes the chosen one to its wizard. A
 * change of selection hands the factory to the wizard at once and sets whether the page is
 * complete. A double click moves on, and commit hands the factory over again, refusing when none
 * is chosen. update preselects the wizard's current choice, or the only factory when exactly one
 * is listed, and shows its description as the message.
 */
package com.rentatix.claptz.common.wizard.swt;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.presentation.IPresentationSupport;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The page of a {@link ProcessorFactorySelectionWizard} listing the processor factories to
 * choose from; a double click goes on to the next page.
 */
@SuppressWarnings("rawtypes")
public class ProcessorFactorySelectionTreePage extends CommonWizardPage<ProcessorFactorySelectionWizard> {

	/**
	 * Never null, because setFactories maps null to an empty array; the viewer input and update's
	 * length check rely on this.
	 */
	private IFactory[] factories = new IFactory[0];

	private TableViewer viewer;

	public ProcessorFactorySelectionTreePage(String pageName) {
		super(pageName);
		// The page stays incomplete until a factory is selected.
		setPageComplete(false);
	}

	@Override
	protected Control createControlBody(Composite parent) {
		Composite body = createGridLayoutComposite(parent, 1, false);
		viewer = new TableViewer(body, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ProcessorFactorySelectionWizard.labelOf((IFactory) element);
			}
		});
		// The list can be set before the control exists; setFactories refreshes the viewer only
		// once it is built and not disposed.
		viewer.setInput(factories);
		viewer.addSelectionChangedListener(event -> {
			// the chosen factory's wizard becomes the next pages at once
			if (getSelectedFactory() != null && getWizard() != null) {
				getWizard().setSelectedFactory(getSelectedFactory());
			}
			setPageComplete(getSelectedFactory() != null);
		});
		// A double click on a factory acts like pressing Next.
		viewer.addDoubleClickListener(event -> {
			if (getSelectedFactory() != null) {
				doNextPressed();
			}
		});
		return body;
	}

	public IFactory[] getFactories() {
		return factories;
	}

	/**
	 * The factory chosen in the list, <code>null</code> if none.
	 */
	public IFactory getSelectedFactory() {
		// Before createControlBody has run there is no viewer, hence no selection.
		if (viewer == null) {
			return null;
		}
		Object selected = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
		return selected instanceof IFactory ? (IFactory) selected : null;
	}

	@Override
	protected boolean pageCommit() {
		IFactory factory = getSelectedFactory();
		if (factory == null) {
			// With nothing chosen, the commit is refused.
			return false;
		}
		if (getWizard() != null) {
			getWizard().setSelectedFactory(factory);
		}
		return super.pageCommit();
	}

	public void setFactories(IFactory[] factories) {
		this.factories = factories == null ? new IFactory[0] : factories;
		if (viewer != null && !viewer.getControl().isDisposed()) {
			viewer.setInput(this.factories);
		}
	}

	@Override
	protected void update() {
		IFactory selected = getWizard() == null ? null : getWizard().getSelectedFactory();
		// Chooses automatically when exactly one factory is listed and the wizard holds no choice.
		if (selected == null && factories.length == 1) {
			selected = factories[0];
		}
		if (selected != null) {
			// JFace setSelection notifies the selection listeners, so the factory also reaches the
			// wizard through the listener above.
			viewer.setSelection(new StructuredSelection(selected), true);
		}
		setPageComplete(getSelectedFactory() != null);
		// The message changes only if the factory offers a description.
		if (selected instanceof IPresentationSupport && ((IPresentationSupport) selected).getDescription() != null) {
			setMessage(((IPresentationSupport) selected).getDescription());
		}
	}

}
