/*
 * Shows the effect functor of a FunctorAction as an inlined child settings context instead of
 * widgets of its own; createControl is empty and isInlineChildren returns true.
 */
package de.obvara.tools.macro.ui.swt;

import com.rentatix.claptz.common.properties.PropertiesTools;
import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;

import de.obvara.tools.action.FunctorAction;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.widgets.Composite;

public class FunctorActionPage extends CommonPropertiesPage<FunctorAction> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public FunctorActionPage() {
	}

	@Override
	protected ISettingsContext createChildContext() {
		// The action is read from the settings context, not through getObject. Its effect functor
		// becomes the object of a child context, which is filled with property pages before it is
		// returned.
		final IFunctor f = ((FunctorAction) getSettingsContext().getObject())
				.getEffectFunctor();
		final ISettingsContext childContext = getSettingsContext().createChildContext(
				f, null);
		PropertiesTools.createPropertiesPages(childContext);
		return childContext;
	}

	@Override
	public void createControl(Composite parent) {
	}

	@Override
	public boolean isInlineChildren() {
		return true;
	}
}
