package com.rentatix.application.wizard;

import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgumentDeclaration;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.DeclarationBlock;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.functor.IDeclarationElement;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A viewer editing argument declarations (the arguments a processor or service is called with):
 * its value is a declaration block. Subclasses show the arguments in
 * {@link #basicUpdateView(IArgs)} and write them back with
 * {@link #declare(IDeclarationBlock, String, Object)} in
 * {@link #basicUpdateModel(IDeclarationBlock)}.
 */
public abstract class CommonArgumentDeclarationViewer extends Viewer<IDeclarationBlock> {

	/**
	 * A value removing the declaration.
	 */
	public static final Object UNDEFINED = new Object() {
		// A marker compared by identity; toString only makes it readable in messages.
		@Override
		public String toString() {
			return "UNDEFINED"; //$NON-NLS-1$
		}
	};

	protected CommonArgumentDeclarationViewer(Composite parent, int style) {
		super(parent, style);
	}

	protected CommonArgumentDeclarationViewer(Composite parent, int style, Object... initArgs) {
		super(parent, style, initArgs);
	}

	/**
	 * A viewer over an existing control.
	 */
	protected CommonArgumentDeclarationViewer(Control control) {
		super(control);
	}

	/**
	 * Objects kept per factory while the viewer lives (e.g. the arguments of a signer the user
	 * switched away from, restored when the signer is selected again).
	 */
	private final Map<IFactory, Object> dependentObjects = new HashMap<IFactory, Object>();

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		// A missing value is replaced by an empty block first, so basicUpdateModel(block) never
		// gets null.
		IDeclarationBlock block = basicGetValue();
		if (block == null) {
			block = new DeclarationBlock(null);
			basicSetValue(block);
		}
		try {
			basicUpdateModel(block);
		} catch (DeclarationException e) {
			// Wrapped unchecked, keeping the message and the cause.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * Writes the arguments shown into the block.
	 */
	protected void basicUpdateModel(IDeclarationBlock block) throws DeclarationException {
		// nothing by default
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		basicUpdateView(getValueAsArgs());
	}

	/**
	 * Shows the arguments.
	 */
	protected void basicUpdateView(IArgs args) {
		// nothing by default
	}

	/**
	 * Declares the argument with the value (its class as type); {@link #UNDEFINED} removes it.
	 */
	protected void declare(IDeclarationBlock block, String name, Object value) throws DeclarationException {
		// Null and UNDEFINED are typed Object; UNDEFINED is then removed, never declared.
		declare(block, name, null, value, value == null || value == UNDEFINED ? Object.class : value.getClass());
	}

	/**
	 * Declares the argument with modifiers, value and type; {@link #UNDEFINED} removes it.
	 */
	protected void declare(IDeclarationBlock block, String name, String modifiers, Object value, Class<?> type)
			throws DeclarationException {
		// Only a DeclarationBlock can be edited; any other block implementation is rejected.
		if (!(block instanceof DeclarationBlock)) {
			throw new DeclarationException("block can not be changed: " + block); //$NON-NLS-1$
		}
		DeclarationBlock declarations = (DeclarationBlock) block;
		IDeclarationElement existing = declarations.lookupDeclaration(name);
		// Removing a name that is not declared is a no-op.
		if (value == UNDEFINED) {
			if (existing != null) {
				declarations.removeDeclarationElement(existing);
			}
			return;
		}
		ArgumentDeclaration declaration = new ArgumentDeclaration(null, name, modifiers, value, type);
		// An existing declaration of the name is replaced, not added a second time.
		if (existing != null) {
			declarations.replaceDeclarationElement(declaration);
		} else {
			declarations.addDeclarationElement(declaration);
		}
	}

	/**
	 * Remembers an object for the factory (null forgets it).
	 */
	protected void registerDependentObject(IFactory factory, IArgs object) {
		// A null factory is ignored here and in lookupDependentObject.
		if (factory == null) {
			return;
		}
		if (object == null) {
			dependentObjects.remove(factory);
		} else {
			dependentObjects.put(factory, object);
		}
	}

	/**
	 * The object remembered for the factory, or null.
	 */
	protected Object lookupDependentObject(IFactory factory) {
		return factory == null ? null : dependentObjects.get(factory);
	}

	@Override
	protected IDeclarationBlock defaultValue() {
		return new DeclarationBlock(null);
	}

	/**
	 * The declared arguments with their values (dotted names as nested arguments).
	 */
	protected IArgs getValueAsArgs() {
		IArgs args = Args.create();
		IDeclarationBlock block = basicGetValue();
		if (block == null) {
			return args;
		}
		for (IDeclarationElement element : block.getDeclarationElements()) {
			// Other declaration elements are skipped.
			if (!(element instanceof ArgumentDeclaration)) {
				continue;
			}
			ArgumentDeclaration declaration = (ArgumentDeclaration) element;
			Object value;
			try {
				// The value is computed with the arguments collected from the earlier declarations
				// passed in.
				value = declaration.getDefaultValue(args);
			} catch (FunctorException e) {
				// A declaration whose value fails to evaluate is left out instead of failing the
				// whole view.
				continue;
			}
			putPath(args, declaration.getName(), value);
		}
		return args;
	}

	/**
	 * Puts a value under a dotted name ("renderer.factory" into the arguments "renderer").
	 */
	protected static void putPath(IArgs args, String name, Object value) {
		// E.g. "a.b.c" with value v puts v as "c" into the arguments "b" inside the arguments "a",
		// creating missing levels.
		int dot = name.indexOf('.');
		if (dot < 0) {
			args.put(name, value);
			return;
		}
		String head = name.substring(0, dot);
		Object nested = args.get(head);
		// A non-IArgs value already under the head is replaced by fresh nested arguments.
		if (!(nested instanceof IArgs)) {
			nested = Args.create();
			args.put(head, nested);
		}
		putPath((IArgs) nested, name.substring(dot + 1), value);
	}
}
