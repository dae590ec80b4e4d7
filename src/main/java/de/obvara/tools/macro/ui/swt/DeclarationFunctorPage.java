/*
 * Shows the nested functor of a DeclarationFunctor as a child settings context rather than with
 * widgets of its own. createChildContext wraps getFunctor in a child context, fills it with
 * property pages and returns it. createControl builds nothing, and isInlineChildren reports true.
 */
package de.obvara.tools.macro.ui.swt;

import com.rentatix.claptz.common.properties.PropertiesTools;
import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;

import de.obvara.tools.functor.DeclarationFunctor;
import de.obvara.tools.functor.IFunctor;

import org.eclipse.swt.widgets.Composite;

public class DeclarationFunctorPage extends CommonPropertiesPage<DeclarationFunctor> {

	public DeclarationFunctorPage() {
	}

	@Override
	protected ISettingsContext createChildContext() {
		final IFunctor f = getObject().getFunctor();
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
