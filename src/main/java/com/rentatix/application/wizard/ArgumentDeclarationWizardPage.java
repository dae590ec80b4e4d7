/*
 * Connects the wizard arguments to a viewer that a subclass supplies through createArgsControl.
 * When the body is built and on each update, readValues turns the arguments into the viewer's
 * value. A CommonInstanceSpecViewer gets an instance spec over a copy of the arguments. A
 * CommonArgumentDeclarationViewer gets a declaration block with one declaration per argument. On
 * commit, pageCommit reads the edited value back into the same arguments and then runs the
 * superclass commit.
 */
package com.rentatix.application.wizard;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgumentDeclaration;
import de.obvara.tools.functor.DeclarationBlock;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.functor.IDeclarationElement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A wizard page editing arguments of the wizard with a viewer ({@link #createArgsControl}):
 * an argument declaration viewer edits the wizard arguments directly, an instance spec viewer
 * the spec the wizard arguments describe.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ArgumentDeclarationWizardPage extends CommonWizardPage {

	// Null when createArgsControl returned none; every method checks this before using it.
	private Viewer viewer;

	public ArgumentDeclarationWizardPage(String pageName) {
		super(pageName);
	}

	/**
	 * The viewer of the arguments; none by default.
	 */
	protected Viewer createArgsControl(Composite parent) {
		return null;
	}

	@Override
	protected Control createControlBody(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new org.eclipse.swt.layout.GridLayout(1, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The viewer is created inside the one-column grid so it can fill the page; readValues
		// runs only once it exists.
		viewer = createArgsControl(composite);
		if (viewer != null) {
			viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			readValues();
		}
		return composite;
	}

	public Viewer getViewer() {
		return viewer;
	}

	@Override
	protected boolean pageCommit() {
		if (viewer != null && !viewer.isDisposed()) {
			// updateModel moves what the control shows into the viewer value before getValue reads
			// it.
			viewer.updateModel();
			Object value = viewer.getValue();
			IArgs args = getArgs();
			if (value instanceof InstanceSpec) {
				IArgs specArgs = ((InstanceSpec) value).getArgs();
				if (specArgs != null) {
					// Spec arguments are copied name by name over the wizard arguments; names
					// absent from the spec keep their old values.
					for (String name : specArgs.names()) {
						args.put(name, specArgs.get(name));
					}
				}
			} else if (value instanceof IDeclarationBlock) {
				// Each argument declaration's default value is written under its name; putPath
				// turns a dotted name such as "renderer.factory" into "factory" inside the nested
				// arguments "renderer". Other element kinds are skipped, and a declaration whose
				// value fails leaves that argument unchanged.
				for (IDeclarationElement element : ((IDeclarationBlock) value).getDeclarationElements()) {
					if (element instanceof ArgumentDeclaration) {
						try {
							CommonArgumentDeclarationViewer.putPath(args, element.getName(),
									((ArgumentDeclaration) element).getDefaultValue(args));
						} catch (FunctorException e) {
							// leave the argument as it is
						}
					}
				}
			}
		}
		return super.pageCommit();
	}

	/**
	 * Hands the wizard arguments to the viewer.
	 */
	protected void readValues() {
		if (viewer == null || viewer.isDisposed()) {
			return;
		}
		IArgs args = getArgs();
		if (viewer instanceof CommonInstanceSpecViewer) {
			// The arguments are copied, so edits in the viewer reach the wizard only through
			// pageCommit.
			viewer.setValue(InstanceSpec.createFromFactory(Object.class, null, args.copy()));
		} else if (viewer instanceof CommonArgumentDeclarationViewer) {
			DeclarationBlock block = new DeclarationBlock(null);
			for (String name : args.names()) {
				Object value = args.get(name);
				// A null value has no class, so it is declared with type Object.
				block.addDeclarationElement(new ArgumentDeclaration(null, name, null, value,
						value == null ? Object.class : value.getClass()));
			}
			viewer.setValue(block);
		}
	}

	@Override
	protected void update() {
		super.update();
		readValues();
	}
}
