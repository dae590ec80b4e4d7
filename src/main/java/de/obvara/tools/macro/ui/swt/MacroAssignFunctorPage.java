/*
 * Shows the value expression of a MacroAssign as an inlined child settings context.
 * createChildContext wraps getValueExpression, adds its property pages and returns it, while
 * createControl builds no widgets.
 */
package de.obvara.tools.macro.ui.swt;

import com.rentatix.claptz.common.properties.PropertiesTools;
import com.rentatix.claptz.common.settings.ISettingsContext;

import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.macro.MacroAssign;

import org.eclipse.swt.widgets.Composite;

public class MacroAssignFunctorPage extends MacroPage<MacroAssign> {

	public MacroAssignFunctorPage() {
	}

	@Override
	protected ISettingsContext createChildContext() {
		final IFunctor valueExpression = getObject().getValueExpression();
		final ISettingsContext childContext = getSettingsContext().createChildContext(
				valueExpression, null);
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
