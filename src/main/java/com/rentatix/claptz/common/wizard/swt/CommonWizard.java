package com.rentatix.claptz.common.wizard.swt;

import com.rentatix.claptz.common.wizard.IProcessorWizard;
import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jface.ExtendedWizard;
import de.obvara.tools.jface.ExtendedWizardDialog;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.ui.Toolkit;

import java.net.URL;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The base of the application's wizards. A wizard is created by its factory with the args to
 * edit; {@link #start()} acquires its resources, adds its pages ({@link #basicStart()}), shows
 * it and, on finish, remembers the args with the factory and runs the factory's target with
 * them ({@link #basicPerformFinish()}); the target's result is the wizard's result. If the
 * finish fails, the error page (if any) shows the exception, else the current page's error message.
 */
public abstract class CommonWizard extends ExtendedWizard implements IWizard {

	private final IWizardFactory<?> factory;

	private final IArgs args;

	private Object result;

	private Boolean launchTarget;

	private IWizardPage errorPage;

	private String defaultImageName;

	private boolean started;

	private boolean finished;

	public CommonWizard(IWizardFactory<?> factory, IArgs args) {
		super();
		this.factory = factory;
		this.args = args == null ? Args.create() : args;
		if (factory instanceof IPresentationSupport && ((IPresentationSupport) factory).getLabel() != null) {
			setWindowTitle(((IPresentationSupport) factory).getLabel());
		}
	}

	/**
	 * Acquire what the wizard works on before its pages are added.
	 */
	protected void acquireResources() {
		// nothing by default
	}

	@Override
	public void addWizard(org.eclipse.jface.wizard.IWizard wizard) {
		if (wizard instanceof CommonWizard) {
			((CommonWizard) wizard).ensureStarted();
		}
		super.addWizard(wizard);
	}

	/**
	 * Finish: remember the args with the factory and run the target with them (when this wizard
	 * launches its target); <code>false</code> if that failed.
	 */
	protected boolean basicPerformFinish() {
		if (!performFinishLocal()) {
			return false;
		}
		if (factory != null) {
			factory.saveArgs(getArgs());
		}
		if (isLaunchTarget()) {
			try {
				process();
			} catch (FunctorException e) {
				setException(e.getCause() == null ? e : e.getCause());
				return false;
			}
		}
		finished = true;
		return true;
	}

	/**
	 * Run the factory's target with the wizard's args and keep its result; subclasses wrap it to
	 * confirm or map failures. <code>true</code> if a target ran (a confirmation may follow).
	 */
	protected boolean process() throws FunctorException {
		IFactory<?> target = factory == null ? null : factory.getTargetFactory();
		if (target == null) {
			return false;
		}
		// a wizard working on a processor hands its document on to the target
		if (this instanceof IProcessorWizard && getArgs().get("document") == null //$NON-NLS-1$
				&& ((IProcessorWizard) this).getProcessor() instanceof IDocumentProcessor) {
			getArgs().put("document", ((IDocumentProcessor) ((IProcessorWizard) this).getProcessor()).getDocument()); //$NON-NLS-1$
		}
		setResult(FunctorTools.perform(target, getArgs()));
		return true;
	}

	/**
	 * Add the pages; called once before the wizard is shown.
	 */
	protected void basicStart() {
		if (defaultImageName != null && getDefaultPageImage() == null) {
			ImageDescriptor descriptor = createImageDescriptor(defaultImageName);
			if (descriptor != null) {
				setDefaultPageImageDescriptor(descriptor);
			}
		}
	}

	/**
	 * The image descriptor of the resource <code>name</code> (".png" or ".gif" added when it has
	 * no extension), <code>null</code> if there is none.
	 */
	public ImageDescriptor createImageDescriptor(String name) {
		if (name == null) {
			return null;
		}
		ClassLoader loader = getClass().getClassLoader();
		String[] candidates = name.contains(".") && name.lastIndexOf('.') > name.lastIndexOf('/') //$NON-NLS-1$
				? new String[] { name }
				: new String[] { name + ".png", name + ".gif" }; //$NON-NLS-1$ //$NON-NLS-2$
		for (String candidate : candidates) {
			URL url = loader.getResource(candidate);
			if (url == null) {
				url = getClass().getResource(candidate);
			}
			if (url != null) {
				return ImageDescriptor.createFromURL(url);
			}
		}
		return null;
	}

	/**
	 * Acquire the resources and add the pages, once.
	 */
	protected void ensureStarted() {
		if (!started) {
			started = true;
			acquireResources();
			basicStart();
		}
	}

	@Override
	public IArgs getArgs() {
		return args;
	}

	public String getDefaultImageName() {
		return defaultImageName;
	}

	public IWizardPage getErrorPage() {
		return errorPage;
	}

	@Override
	public IWizardFactory<?> getFactory() {
		return factory;
	}

	@Override
	public Object getResult() {
		return result;
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * <code>true</code> if the wizard runs its target on finish; by default only a top level
	 * wizard does.
	 */
	public boolean isLaunchTarget() {
		return launchTarget == null ? getParentWizard() == null : launchTarget.booleanValue();
	}

	/**
	 * Hook for the wizard's own work on finish, before the target runs; <code>false</code> keeps
	 * the wizard open.
	 */
	protected boolean performFinishLocal() {
		return true;
	}

	@Override
	public boolean performFinish() {
		clearException();
		boolean ok;
		try {
			ok = super.performFinish() && basicPerformFinish();
		} catch (RuntimeException e) {
			setException(e);
			ok = false;
		}
		if (!ok && getException() != null && errorPage != null && getContainer() != null) {
			errorPage.setWizard(this);
			getContainer().showPage(errorPage);
		} else if (!ok && getException() != null && getContainer() != null
				&& getContainer().getCurrentPage() instanceof DialogPage) {
			// without an error page the current page tells why
			((DialogPage) getContainer().getCurrentPage()).setErrorMessage(getExceptionSummary());
			getContainer().updateMessage();
		}
		return ok;
	}

	/**
	 * Release what {@link #acquireResources()} acquired; called when the wizard is done.
	 */
	protected void releaseResources() {
		// nothing by default
	}

	/**
	 * Remove a nested wizard added before.
	 */
	public void removeWizard(org.eclipse.jface.wizard.IWizard wizard) {
		getElements().removeIf(element -> element.isWizard(wizard));
		if (wizard instanceof ExtendedWizard) {
			((ExtendedWizard) wizard).setParentWizard(null);
		}
	}

	public void setDefaultImageName(String defaultImageName) {
		this.defaultImageName = defaultImageName;
	}

	/**
	 * The page shown when the finish fails (it shows {@link #getException()}).
	 */
	public void setErrorPage(IWizardPage errorPage) {
		this.errorPage = errorPage;
		if (errorPage != null) {
			errorPage.setWizard(this);
		}
	}

	public void setLaunchTarget(boolean launchTarget) {
		this.launchTarget = Boolean.valueOf(launchTarget);
	}

	public void setResult(Object result) {
		this.result = result;
	}

	/**
	 * Show the wizard (without a user: finish at once with the args given) and run the target on
	 * finish; a cancel ends in a {@link FunctorCancelledException}.
	 */
	@Override
	public void start() throws FunctorException {
		try {
			ensureStarted();
			if (Toolkit.get().isSilent()) {
				if (!basicPerformFinish()) {
					throw new FunctorExecutionException(String.valueOf(getExceptionSummary()), getException());
				}
				return;
			}
			int[] code = { Window.CANCEL };
			Toolkit.get().invokeNow(() -> {
				ExtendedWizardDialog dialog = new ExtendedWizardDialog(SWTStageTools.getParentShellOrDefault(),
						CommonWizard.this) {
					@Override
					protected ProgressMonitorPart createProgressMonitorPart(Composite composite, GridLayout layout) {
						// without a stop button: the wizards run no cancellable long operations
						return new ProgressMonitorPart(composite, layout, false);
					}
				};
				code[0] = dialog.open();
			});
			if (code[0] != Window.OK || !finished) {
				throw new FunctorCancelledException();
			}
		} finally {
			releaseResources();
		}
	}

}
