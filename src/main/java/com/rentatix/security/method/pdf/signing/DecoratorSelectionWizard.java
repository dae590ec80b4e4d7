/*
 * Lets the user pick one decorator factory for a visible signature field and stores the choice in
 * the wizard's args under the child role. basicStart adds one page. That page fills a read-only
 * combo with a "none" entry followed by each factory the outlet finds for ISignatureDecorator, and
 * preselects the factory whose id matches the spec already stored. On commit the page either
 * stores null under the role or writes a new instance spec for the chosen factory. The
 * selectionRequired flag must be set before the page is built; it decides whether "none" is
 * accepted and whether the first decorator is preselected.
 */
package com.rentatix.security.method.pdf.signing;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;
import com.rentatix.security.common.AbstractSecurityWizardPage;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.presentation.IPresentationSupport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A child wizard choosing the decorator (a factory of {@link ISignatureDecorator}s) of a visible
 * signature field; the choice is kept as instance spec under the role {@link #getChildRole()}.
 * When no selection is required, "no decoration" may be chosen.
 */
public class DecoratorSelectionWizard extends CommonWizard {

	/**
	 * The page offering the decorators.
	 */
	public static class DecoratorSelectionPage extends AbstractSecurityWizardPage<DecoratorSelectionWizard> {

		private Combo combo;

		/**
		 * Kept in combo order: combo index i (i ≥ 1) maps to factories.get(i - 1), because index 0
		 * is the "none" entry.
		 */
		private final List<IFactory> factories = new ArrayList<IFactory>();

		public DecoratorSelectionPage() {
			super(DecoratorSelectionPage.class.getName());
			setTitle(PACKAGE.Messages.getString("DecoratorSelectionWizard.Title")); //$NON-NLS-1$
		}

		@Override
		protected Control createControlBody(Composite parent) {
			Composite composite = createGridLayoutComposite(parent, 1, false);
			combo = new Combo(composite, SWT.READ_ONLY);
			combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			combo.add(PACKAGE.Messages.getString("DecoratorSelectionWizard.None")); //$NON-NLS-1$
			IFactory[] all = Outlet.get().lookupFactories(ISignatureDecorator.class);
			// The spec already stored in the wizard's args, null if none; it is used here only to
			// preselect its factory.
			InstanceSpec<?> current = InstanceSpec.get(getArgs(), getWizard().getChildRole(), Object.class, null);
			int selected = 0;
			for (IFactory factory : all == null ? new IFactory[0] : all) {
				factories.add(factory);
				combo.add(factory instanceof IPresentationSupport && ((IPresentationSupport) factory).getLabel() != null
						? ((IPresentationSupport) factory).getLabel() : factory.getId());
				if (current != null && factory.getId().equals(current.getFactoryId())) {
					// The list size right after the add equals the combo index of the entry just
					// added, e.g. a match on the second factory selects index 2.
					selected = factories.size();
				}
			}
			// With no match, a required selection starts on the first decorator (index 1) instead
			// of "none", as long as at least one decorator exists.
			if (selected == 0 && getWizard().isSelectionRequired() && !factories.isEmpty()) {
				selected = 1;
			}
			combo.select(selected);
			return composite;
		}

		@Override
		protected boolean pageCommit() {
			// A missing or disposed combo counts as "none". So does -1, which getSelectionIndex
			// returns when nothing is selected, since both fall under index <= 0.
			int index = combo == null || combo.isDisposed() ? 0 : combo.getSelectionIndex();
			if (index <= 0) {
				// When no decorator factory exists at all, "none" is accepted even though a
				// selection is required.
				if (getWizard().isSelectionRequired() && !factories.isEmpty()) {
					setErrorMessage(PACKAGE.Messages.getString("DecoratorSelectionWizard.ErrorNoDecorator")); //$NON-NLS-1$
					return false;
				}
				getArgs().put(getWizard().getChildRole(), null);
			} else {
				InstanceSpec<?> current = InstanceSpec.get(getArgs(), getWizard().getChildRole(), Object.class, null);
				// Reusing the previous spec's args keeps decorator settings, such as caption text,
				// when the user recommits or switches factory; a fresh Args is used when there are
				// none.
				IArgs decoratorArgs = current == null || current.getArgs() == null ? Args.create() : current.getArgs();
				InstanceSpec.put(getArgs(), getWizard().getChildRole(), InstanceSpec.createFromFactory(
						ISignatureDecorator.class, factories.get(index - 1).getId(), decoratorArgs));
			}
			return super.pageCommit();
		}
	}

	public static final String ROLE_DECORATOR = "decorator"; //$NON-NLS-1$

	private boolean selectionRequired;

	public DecoratorSelectionWizard(IWizardFactory<?> factory, IArgs args) {
		super(factory, args);
		setLaunchTarget(false);
	}

	@Override
	protected void basicStart() {
		addPage(new DecoratorSelectionPage());
		super.basicStart();
	}

	/**
	 * The arg name of the decorator spec.
	 */
	public String getChildRole() {
		return ROLE_DECORATOR;
	}

	public boolean isSelectionRequired() {
		return selectionRequired;
	}

	public void setSelectionRequired(boolean selectionRequired) {
		this.selectionRequired = selectionRequired;
	}
}
