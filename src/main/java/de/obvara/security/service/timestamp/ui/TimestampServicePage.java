/*
 * Page for a general timestamp service that adds a read-only combo for the timestamp creator
 * factory next to the inherited device viewer. Candidate factories are looked up once and cached.
 * basicUpdateView selects the factory named by the service's creator id and adds it to the cached
 * list if it is missing. basicUpdateModel writes the selected factory's id back, and pageCommit
 * runs that update before the base commit.
 */
package de.obvara.security.service.timestamp.ui;

import de.obvara.security.service.timestamp.TimestampService;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.PresentationLabelProvider;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.validation.IValidationResult;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The definition page for an {@link TimestampService}
 * 
 */
public class TimestampServicePage
		extends CommonTimestampServicePage<TimestampService> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Holds IFactory elements from getTimestampCreatorFactories, shown through their presentation
	 * labels.
	 */
	private ComboViewer cTimestampCreatorFactory;

	/**
	 * Built lazily on first use; basicUpdateView may later append the service's current factory to
	 * it.
	 */
	private List<IFactory> timestampCreatorFactories;

	public TimestampServicePage() {
		super(Msg.getString("TimestampServicePage.title")); //$NON-NLS-1$
	}

	@Override
	protected void basicCreateControl(Composite composite) {
		// Two-column grid: the label and the combo share the first row, and the timestamp viewer
		// spans both columns below them.
		Composite parent = new Composite(composite, SWT.NONE);
		GridLayout ly = new GridLayout(2, false);
		SWTTools.configureLayout(ly, false);
		parent.setLayout(ly);
		Label label = new Label(parent, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false));
		label.setText(Msg.getString("TimestampServicePage.LabelTimestampCreator")); //$NON-NLS-1$
		//
		cTimestampCreatorFactory = new ComboViewer(parent, SWT.DROP_DOWN
				| SWT.READ_ONLY);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		cTimestampCreatorFactory.getControl().setLayoutData(gd);
		ArrayContentProvider provider = new ArrayContentProvider();
		cTimestampCreatorFactory.setContentProvider(provider);
		//
		PresentationLabelProvider labelProvider = new PresentationLabelProvider(
				null);
		cTimestampCreatorFactory.setLabelProvider(labelProvider);
		TimestampViewer timestampViewer = createTimestampViewer(parent);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.horizontalSpan = 2;
		timestampViewer.getControl().setLayoutData(gd);
	}

	@Override
	protected IValidationResult basicUpdateModel() {
		IValidationResult result = super.basicUpdateModel();
		// Takes the first selected element, so it relies on basicUpdateView having filled the
		// combo and set a selection.
		IFactory selectedFactory = (IFactory) ((IStructuredSelection) cTimestampCreatorFactory
				.getSelection()).getFirstElement();
		getObject().setTimestampCreator(selectedFactory.getId());
		return result;
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		// Resolves the stored creator id to a registered factory. A factory outside the default
		// list is appended so it can still be shown and selected. An id that resolves to nothing
		// falls back to the first default factory.
		IFactory currentTimestampCreatorFactory = (IFactory) FactoryTools
				.lookupFactoryFuzzy(getObject().getTimestampCreator(), null);
		if (currentTimestampCreatorFactory != null) {
			if (!getTimestampCreatorFactories()
					.contains(currentTimestampCreatorFactory)) {
				getTimestampCreatorFactories().add(
						currentTimestampCreatorFactory);
			}
		} else {
			currentTimestampCreatorFactory = getTimestampCreatorFactories()
					.get(0);
		}
		ISelection sel = new StructuredSelection(currentTimestampCreatorFactory);
		// Input is set before the selection, since a JFace viewer can only select elements that
		// are already in its input.
		cTimestampCreatorFactory.setInput(getTimestampCreatorFactories());
		cTimestampCreatorFactory.setSelection(sel);
	}

	/**
	 * Looks up three fixed factory ids in this order and keeps only those that are registered, so
	 * the first build holds zero to three entries.
	 */
	protected List<IFactory> getTimestampCreatorFactories() {
		if (timestampCreatorFactories == null) {
			timestampCreatorFactories = new ArrayList<IFactory>();
			IFactory factory = null;
			if ((factory = Outlet
					.get()
					.lookupFactory(
							"com.rentatix.security.document.timestamp.DocumentTimestampCreatorFactory")) != null) { //$NON-NLS-1$
				timestampCreatorFactories.add(factory);
			}
			if ((factory = Outlet
					.get()
					.lookupFactory(
							"com.rentatix.security.method.pdf.timestamp.PDFDocumentTimestampCreatorFactory")) != null) { //$NON-NLS-1$
				timestampCreatorFactories.add(factory);
			}
			if ((factory = Outlet
					.get()
					.lookupFactory(
							"com.rentatix.security.method.rfc3161.RFC3161DocumentTimestampCreatorFactory")) != null) { //$NON-NLS-1$
				timestampCreatorFactories.add(factory);
			}
		}
		return timestampCreatorFactories;
	}

	@Override
	protected boolean pageCommit() {
		// Copies the combo choice into the service before the base commit reads the viewer; the
		// validation result is not used here.
		basicUpdateModel();
		return super.pageCommit();
	}

}
