package com.rentatix.claptz.common.wizard.swt;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jface.ExtendedWizardDialog;
import de.obvara.tools.jface.ExtendedWizardPage;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * The base of the pages of a {@link CommonWizard}: the page edits the wizard's args
 * ({@link #getArgs()}); its body is made by {@link #createControlBody(Composite)} and filled by
 * {@link #update()}. A page that may be skipped is passed over when marked skipped.
 * 
 * @param <T>
 *            the type of the wizard
 */
public abstract class CommonWizardPage<T extends CommonWizard> extends ExtendedWizardPage {

	private boolean mayBeSkipped = true;

	private boolean shownBefore;

	protected CommonWizardPage(String pageName) {
		super(pageName);
	}

	protected CommonWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	/**
	 * Creates the page's body ({@link #createControlBody(Composite)}) as page control and shows the
	 * args in it ({@link #update()}).
	 */
	@Override
	public void createControl(Composite parent) {
		Control body = createControlBody(parent);
		setControl(body);
		update();
	}

	/**
	 * The body of the page: an empty grid by default.
	 */
	protected Control createControlBody(Composite parent) {
		return createGridLayoutComposite(parent, 1, false);
	}

	/**
	 * A footer below the page's body showing the page's description; <code>null</code> if the
	 * page has none.
	 */
	protected Control createControlFooter(Composite parent) {
		String description = getDescription();
		if (description == null || description.isEmpty()) {
			return null;
		}
		Label label = new Label(parent, SWT.WRAP);
		label.setText(description);
		return label;
	}

	/**
	 * A composite with a grid of <code>columns</code> (of equal width if <code>equalWidth</code>).
	 */
	protected Composite createGridLayoutComposite(Composite parent, int columns, boolean equalWidth) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(columns, equalWidth);
		composite.setLayout(layout);
		return composite;
	}

	/**
	 * The image descriptor of the resource <code>name</code> (".png" or ".gif" added if it has no
	 * extension), <code>null</code> if there is none.
	 */
	protected ImageDescriptor createImageDescriptor(String name) {
		if (getWizard() != null) {
			return getWizard().createImageDescriptor(name);
		}
		URL url = getClass().getClassLoader().getResource(name + ".png"); //$NON-NLS-1$
		return url == null ? null : ImageDescriptor.createFromURL(url);
	}

	/**
	 * A horizontal separator spanning <code>columns</code> of a grid.
	 */
	protected Label createLine(Composite parent, int columns) {
		Label line = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		line.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, columns, 1));
		return line;
	}

	/**
	 * Go to the next page as if the user pressed "Next".
	 */
	protected void doNextPressed() {
		IWizardContainer container = getContainer();
		if (container instanceof ExtendedWizardDialog) {
			((ExtendedWizardDialog) container).doNextPressed();
		}
	}

	/**
	 * The args of the wizard (empty ones before the page belongs to a wizard).
	 */
	public IArgs getArgs() {
		T wizard = getWizard();
		return wizard == null ? Args.create() : wizard.getArgs();
	}

	@Override
	@SuppressWarnings("unchecked")
	public T getWizard() {
		org.eclipse.jface.wizard.IWizard wizard = super.getWizard();
		return wizard instanceof CommonWizard ? (T) wizard : null;
	}

	public boolean isMayBeSkipped() {
		return mayBeSkipped;
	}

	@Override
	public boolean isSkipped() {
		return mayBeSkipped && super.isSkipped();
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		if (!shownBefore) {
			shownBefore = true;
			pageVisibleFirstTime();
		}
	}

	/**
	 * Called when the page is shown for the first time.
	 */
	protected void pageVisibleFirstTime() {
		// nothing by default
	}

	/**
	 * Put the element selected in <code>viewer</code> into <code>args</code> under
	 * <code>name</code> (an enumeration item by its id); nothing selected removes the arg.
	 */
	protected void setArg(IArgs args, String name, Viewer viewer) {
		Object selected = viewer.getSelection() instanceof IStructuredSelection
				? ((IStructuredSelection) viewer.getSelection()).getFirstElement()
				: null;
		if (selected == null) {
			args.undefine(name);
		} else if (selected instanceof EnumItem) {
			args.put(name, ((EnumItem) selected).getId());
		} else {
			args.put(name, selected);
		}
	}

	/**
	 * Whether the page may be passed over; a page that may not is always shown.
	 */
	public void setMayBeSkipped(boolean mayBeSkipped) {
		this.mayBeSkipped = mayBeSkipped;
	}

	/**
	 * Show the args in the page's controls.
	 */
	protected void update() {
		// nothing by default
	}

}
