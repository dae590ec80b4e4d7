package com.rentatix.claptz.common.wizard.swt;

import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.WizardTools;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A wizard letting the user choose one of several processor factories (the standard ones of
 * the subclass); the choice is kept in the args under the child role (
 * <code>&lt;role&gt;.factory</code>, its args under <code>&lt;role&gt;.args</code>). When the chosen
 * factory has a wizard, that wizard follows as nested wizard; on finish the chosen processor
 * runs with its args.
 */
@SuppressWarnings("rawtypes")
public abstract class ProcessorFactorySelectionWizard extends CommonWizard {

	/**
	 * With the default role, the args paths are "processor.factory" and "processor.args".
	 */
	private String childRole = "processor"; //$NON-NLS-1$

	private CommonWizard childWizard;

	private IFactory selectedFactory;

	public ProcessorFactorySelectionWizard(IWizardFactory<?> factory, IArgs args) {
		super(factory, args);
		// the chosen factory's wizard follows the selection page
		setForcePreviousAndNextButtons(true);
	}

	/**
	 * Run the chosen processor (the result of its wizard if that ran it); the base finish
	 * remembers the args and marks the wizard finished.
	 */
	@Override
	protected boolean process() throws FunctorException {
		// When the nested wizard has already run the processor, its result is taken and the
		// processor is not run a second time.
		if (childWizard != null && childWizard.isLaunchTarget() && childWizard.isFinished()) {
			setResult(childWizard.getResult());
			return true;
		}
		InstanceSpec spec = getChildSpec();
		try {
			// The page's choice wins over the factory named in the args.
			IFactory factory = selectedFactory != null ? selectedFactory : spec.getRealFactory();
			setResult(FunctorTools.perform(factory, getChildArgs()));
			return true;
		} catch (ObjectCreationException e) {
			// Wrapped so that callers only see a FunctorException.
			throw new FunctorExecutionException(e);
		}
	}

	/**
	 * The args path of the chosen processor.
	 */
	public String getChildRole() {
		return childRole;
	}

	/**
	 * The args of the chosen processor (<code>&lt;role&gt;.args</code>), completed by the args of
	 * this wizard they lack (the document, the component ...).
	 */
	protected IArgs getChildArgs() {
		IArgs childArgs = getChildSpec().getArgs();
		for (Iterator<IArgs.IBinding> it = getArgs().bindings(); it.hasNext();) {
			IArgs.IBinding binding = it.next();
			String name = binding.getName();
			// The role binding itself is never copied, and the child's own args win. For example,
			// wizard args {document=D, component=C, processor=...} and child args {component=X}
			// give {component=X, document=D}.
			if (name != null && !name.equals(getChildRole()) && !childArgs.isDefined(name)) {
				childArgs.put(name, binding.getValue());
			}
		}
		return childArgs;
	}

	@SuppressWarnings("unchecked")
	protected InstanceSpec getChildSpec() {
		return InstanceSpec.getOrCreate(getArgs(), getChildRole(), Object.class);
	}

	/**
	 * The factories offered: the standard ones, sorted by label.
	 */
	public IFactory[] getProcessorFactories() {
		IFactory[] standard = getStandardProcessorFactories();
		List<IFactory> result = new ArrayList<>();
		if (standard != null) {
			result.addAll(Arrays.asList(standard));
		}
		// Nulls are dropped because labelOf needs a factory to call getId() on.
		result.removeIf(f -> f == null);
		// The sort ignores case, and List.sort is stable, so factories with equal labels keep
		// their given order.
		result.sort(Comparator.comparing(ProcessorFactorySelectionWizard::labelOf, String.CASE_INSENSITIVE_ORDER));
		return result.toArray(new IFactory[result.size()]);
	}

	/**
	 * The chosen factory: set by the selection page, else the one named in the args.
	 */
	public IFactory getSelectedFactory() {
		if (selectedFactory == null) {
			try {
				Object factory = getChildSpec().getFactory();
				// A factory is resolved only when the args name one. A creation failure returns
				// null and is not cached, so the next call tries again.
				if (factory != null) {
					selectedFactory = getChildSpec().getRealFactory();
				}
			} catch (ObjectCreationException e) {
				return null;
			}
		}
		return selectedFactory;
	}

	/**
	 * The factories the user may choose from.
	 */
	public abstract IFactory[] getStandardProcessorFactories();

	/**
	 * The label of a factory for display.
	 */
	public static String labelOf(IFactory factory) {
		if (factory instanceof IPresentationSupport && ((IPresentationSupport) factory).getLabel() != null) {
			return ((IPresentationSupport) factory).getLabel();
		}
		// Without a label the id is shown; a null id shows as "null".
		return String.valueOf(factory.getId());
	}

	public void setChildRole(String childRole) {
		this.childRole = childRole;
	}

	/**
	 * Choose <code>factory</code>: stored in the args; its wizard (if any) replaces the nested
	 * wizard of the previous choice.
	 */
	public void setSelectedFactory(IFactory factory) {
		// Choosing the same factory again is skipped. A choice whose wizard is still missing is
		// redone, so creating that wizard is tried once more.
		if (factory == selectedFactory && (factory == null || childWizard != null)) {
			return;
		}
		selectedFactory = factory;
		// The args name the choice even when no wizard can be made for it.
		ArgTools.putPath(getArgs(), getChildRole() + "." + InstanceSpec.ARG_FACTORY, factory); //$NON-NLS-1$
		if (childWizard != null) {
			// The previous choice's wizard goes first, so there is at most one nested wizard.
			removeWizard(childWizard);
			childWizard = null;
		}
		if (factory == null) {
			return;
		}
		try {
			IWizard wizard = WizardTools.createWizardForFactory(factory, getChildArgs());
			if (wizard instanceof CommonWizard) {
				childWizard = (CommonWizard) wizard;
				// Marked as launch target so that process() takes its result.
				childWizard.setLaunchTarget(true);
				addWizard(childWizard);
				// Early in the wizard's life the container may not be set yet.
				if (getContainer() != null) {
					childWizard.setContainer(getContainer());
				}
			}
		} catch (ObjectCreationException e) {
			// the processor runs without a wizard of its own
			childWizard = null;
		}
	}

}
