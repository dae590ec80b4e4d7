/*
 * Builds a one-page wizard whose page lists the renderer factories fitting the class of the
 * "model" arg and writes the chosen factory's id back as "renderer" on commit. basicCreateInstance
 * creates the wizard, basicStart adds its page, and DocumentReportCreatorFactory.ID is given as
 * the target factory id.
 */
package com.rentatix.report.base.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;
import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;
import com.rentatix.report.base.DocumentReportCreatorFactory;
import com.rentatix.report.base.ReportEnvironment;

import de.obvara.tools.factory.CommonFactory;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * The report wizard: the user chooses the renderer among those rendering the model ("model" in
 * the args); finishing creates the report with {@link DocumentReportCreatorFactory}.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class DocumentReportCreatorWizardFactory extends CommonWizardFactory {

	public static final String ID = DocumentReportCreatorWizardFactory.class.getName();

	/**
	 * The page choosing the renderer.
	 */
	protected static class RendererPage extends CommonWizardPage {

		private Combo combo;

		/**
		 * Kept parallel to the combo items, so combo index i stands for factories[i]; it starts
		 * empty so it is never null.
		 */
		private IFactory[] factories = new IFactory[0];

		protected RendererPage() {
			super("renderer"); //$NON-NLS-1$
			setTitle(PACKAGE.Messages.getString("DocumentReportCreatorWizard.rendererTitle")); //$NON-NLS-1$
		}

		@Override
		protected Control createControlBody(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(2, false));
			new Label(composite, SWT.NONE).setText(PACKAGE.Messages.getString("DocumentReportCreatorWizard.renderer")); //$NON-NLS-1$
			combo = new Combo(composite, SWT.READ_ONLY | SWT.DROP_DOWN);
			combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			Object model = getArgs().get("model"); //$NON-NLS-1$
			// With no model, every registered CommonReportRendererFactory is offered.
			factories = ReportEnvironment.get().getReportRendererFactories(model == null ? null : model.getClass());
			Object current = getArgs().get("renderer"); //$NON-NLS-1$
			// The entry whose id equals the current "renderer" arg is preselected, else the first;
			// a renderer id matching the third factory selects index 2.
			int selected = 0;
			for (int i = 0; i < factories.length; i++) {
				IFactory factory = factories[i];
				String label = factory instanceof CommonFactory ? ((CommonFactory) factory).getLabel() : null;
				// A factory that is not a CommonFactory, or has no label, is shown by its id.
				combo.add(label == null ? factory.getId() : label);
				if (factory.getId().equals(current)) {
					selected = i;
				}
			}
			if (factories.length > 0) {
				combo.select(selected);
			}
			// With no renderer to offer, the page stays incomplete and nothing is selected.
			setPageComplete(factories.length > 0);
			return composite;
		}

		@Override
		protected boolean pageCommit() {
			// The "renderer" arg changes only while the combo is live and has a selection;
			// otherwise the earlier value stays, and the super commit runs in either case.
			if (combo != null && !combo.isDisposed() && combo.getSelectionIndex() >= 0) {
				getArgs().put("renderer", factories[combo.getSelectionIndex()].getId()); //$NON-NLS-1$
			}
			return super.pageCommit();
		}
	}

	/**
	 * The wizard with the renderer page.
	 */
	protected static class DocumentReportCreatorWizard extends CommonWizard {

		protected DocumentReportCreatorWizard(DocumentReportCreatorWizardFactory factory, IArgs args) {
			super(factory, args);
			setLaunchTarget(true);
		}

		@Override
		protected void basicStart() {
			super.basicStart();
			// The renderer page is added only after the base start has run.
			addPage(new RendererPage());
		}
	}

	public DocumentReportCreatorWizardFactory() {
		super();
		setId(ID);
	}

	@Override
	protected IWizard basicCreateInstance(IArgs args) throws ObjectCreationException {
		return new DocumentReportCreatorWizard(this, args);
	}

	@Override
	protected String getTargetFactoryId() {
		return DocumentReportCreatorFactory.ID;
	}
}
