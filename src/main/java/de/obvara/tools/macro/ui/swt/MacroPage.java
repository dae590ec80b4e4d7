/*
 * Supplies the expression handling shared by the macro property pages. A new expression is built
 * by a functor factory: the settings context's IFunctorFactory if one is set, otherwise one chosen
 * by getFunctorFactory. The new expression may then be wrapped in DeclarationFunctor and
 * MacroAssign. Finally it is shown in a property dialog through onExprEdit. Subclasses wire their
 * selectors to onExprSelect and onExprEdit.
 */
package de.obvara.tools.macro.ui.swt;

import com.rentatix.claptz.common.properties.PropertiesTools;
import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;

import de.obvara.app.activity.common.SelectionDialog;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.DeclarationFunctor;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IDeclarationSupport;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorFactory;
import de.obvara.tools.macro.MacroAssign;
import de.obvara.tools.macro.MacroBreak;
import de.obvara.tools.macro.MacroContinue;
import de.obvara.tools.macro.MacroFunctor;
import de.obvara.tools.macro.MacroReturn;
import de.obvara.tools.presentation.IPresentationHandler;
import de.obvara.tools.presentation.PresentationHandler;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Arrays;
import java.util.Comparator;

public abstract class MacroPage<T> extends CommonPropertiesPage<T> {

	/**
	 * Ignores its arguments. Each call asks getFunctorFactory for a factory, which can open a
	 * selection dialog, and returns null when there is no factory or creation throws.
	 */
	class DefaultFunctorFactory implements IFunctorFactory {

		public IFunctor createFunctor(Object... args)
				throws ObjectCreationException {
			try {
				IFactory<IFunctor> factory = getFunctorFactory();
				if (factory == null) {
					return null;
				}
				// The factory always receives an empty Args, whatever args were passed to
				// createFunctor.
				IFunctor result = factory.createInstance(Args.create());
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	public MacroPage() {
		super();
	}

	protected IFactory<IFunctor> createDefaultFactory() {
		// Behaves like DefaultFunctorFactory but as an IFactory, with a null id and IFunctor as
		// its result type.
		return new IFactory<IFunctor>() {

			public IFunctor createInstance(IArgs args)
					throws ObjectCreationException {
				try {
					IFactory<IFunctor> factory = getFunctorFactory();
					if (factory == null) {
						return null;
					}
					IFunctor result = factory.createInstance(Args.create());
					return result;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			public String getId() {
				return null;
			}

			public Class<IFunctor> getResultType() {
				return IFunctor.class;
			}

		};

	}

	protected IFactory<IFunctor> getFunctorFactory() {
		// With exactly one registered IFunctor factory, it is returned without asking the user.
		// Otherwise, including zero factories, the user picks from a dialog.
		IFactory[] factories = Outlet.get().lookupFactories(IFunctor.class);
		if (factories.length == 1) {
			return factories[0];
		}
		final IPresentationHandler provider = new PresentationHandler() {

			@Override
			protected String basicGetLabel(Object obj) {
				return ((IFactory<Object>) obj).getId();
			}
		};
		// Factories are sorted by the label the presentation handler derives from each factory's
		// id, so the dialog lists them in id order.
		Arrays.sort(factories, new Comparator<IFactory>() {

			@Override
			public int compare(IFactory arg0, IFactory arg1) {
				return provider.getLabel(arg0)
						.compareTo(provider.getLabel(arg1));
			}
		});
		SelectionDialog dialog = SelectionDialog.createSelection(
				getComponent(), "Funktionsbaustein auswählen", Arrays
						.asList(factories), null);
		dialog.setShowCategories(true);
		dialog.open();
		// Returns whatever the dialog holds as its selection after it closes.
		return (IFactory<IFunctor>) dialog.getSelection();
	}

	protected IFunctor onExprCreate(boolean shouldCreate) {
		// A factory placed in the settings context under IFunctorFactory.class takes precedence
		// over the dialog-driven default.
		IFunctorFactory functorFactory = (IFunctorFactory) getSettingsContext()
				.getAttribute(IFunctorFactory.class);
		if (functorFactory == null) {
			functorFactory = new DefaultFunctorFactory();
		}
		try {
			IFunctor newFunctor = functorFactory.createFunctor();
			if (newFunctor == null) {
				return null;
			}
			// The declaration check runs first, and the assign check then sees the wrapped value.
			// For a plain functor X the result can be MacroAssign(DeclarationFunctor(X), null).
			if (wrapExprWithDeclarationSupport(newFunctor)) {
				newFunctor = new DeclarationFunctor(newFunctor);
			}
			if (wrapExprWithAssign(newFunctor)) {
				newFunctor = new MacroAssign(newFunctor, null);
			}
			return newFunctor;
		} catch (Exception e) {
			// Any exception is printed and turned into a null result, so callers see the same
			// outcome as when no functor was created.
			e.printStackTrace();
		}
		return null;
	}

	protected IFunctor onExprEdit(IFunctor object, boolean shouldCreate) {
		if (object == null) {
			return null;
		}
		ISettingsContext ctx = getSettingsContext().createChildContext(object,
				"Funktionsbaustein bearbeiten");
		int result = PropertiesTools.showProperties(getComponent(), ctx, true,
				false);
		// With shouldCreate set, a dialog result of 1 makes the method return null, so the caller
		// gets no functor. Otherwise the same instance comes back, edited in place.
		if (result == 1 && shouldCreate) {
			return null;
		}
		return object;
	}

	protected IFunctor onExprSelect(boolean shouldCreate) {
		IFunctor value = onExprCreate(shouldCreate);
		if (value == null) {
			return null;
		}
		// Edits always run with shouldCreate true, so a freshly built functor can be dropped by
		// the dialog result.
		return onExprEdit(value, true);
	}

	protected boolean wrapExprWithAssign(IFunctor newExpression) {
		// no assign for macros
		if (newExpression instanceof MacroFunctor) {
			return false;
		}
		return true;
	}

	protected boolean wrapExprWithDeclarationSupport(IFunctor newExpression) {
		// Declaration-capable expressions and the assign, break, continue and return macros are
		// never wrapped; every other functor is.
		if (newExpression instanceof IDeclarationSupport) {
			return false;
		}
		if (newExpression instanceof MacroAssign) {
			return false;
		}
		if (newExpression instanceof MacroBreak) {
			return false;
		}
		if (newExpression instanceof MacroContinue) {
			return false;
		}
		if (newExpression instanceof MacroReturn) {
			return false;
		}
		return true;
	}

}
