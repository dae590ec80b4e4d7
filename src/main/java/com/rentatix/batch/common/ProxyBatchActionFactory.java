/*
 * Implements IBatchActionFactory on top of a configuration element, forwarding almost every call
 * to the delegate that ElementProxy realizes. Actions it creates are wrapped in
 * AutomationCheckBatchAction together with this factory. createElement unwraps such an action, so
 * the delegate only receives its own action type. getId reads the element's "id" attribute
 * directly, without calling getRealized.
 */
package com.rentatix.batch.common;

import de.obvara.batch.kernel.BatchException;
import de.obvara.batch.kernel.IBatchAction;
import de.obvara.batch.kernel.IBatchActionFactory;
import de.obvara.tools.category.ICategory;
import de.obvara.tools.infoset.ElementProxy;
import de.obvara.tools.infoset.IElement;

import java.io.File;

public class ProxyBatchActionFactory extends ElementProxy implements
		IBatchActionFactory {

	public IBatchAction createBatchAction(IElement element)
			throws BatchException {
		IBatchAction action = myDelegate().createBatchAction(element);
		// The delegate's action is wrapped with this proxy as its factory, so callers always get
		// an AutomationCheckBatchAction.
		return new AutomationCheckBatchAction(this, action);
	}

	public IElement createElement(IBatchAction action) throws BatchException {
		// Unwraps only one layer; any other action is passed to the delegate unchanged.
		if (action instanceof AutomationCheckBatchAction) {
			action = ((AutomationCheckBatchAction) action).getWrapped();
		}
		return myDelegate().createElement(action);
	}

	public File getBaseDir() {
		return myDelegate().getBaseDir();
	}

	public ICategory getCategory() {
		return myDelegate().getCategory();
	}

	public String getDescription() {
		return myDelegate().getDescription();
	}

	public String getIconName() {
		return myDelegate().getIconName();
	}

	public String getId() {
		// Returns null when the element has no "id" attribute.
		return getElement().attributeValue("id", null); //$NON-NLS-1$
	}

	public String getLabel() {
		return myDelegate().getLabel();
	}

	public File getProfileDir() {
		return myDelegate().getProfileDir();
	}

	public File getTempDir() {
		return myDelegate().getTempDir();
	}

	public String getTip() {
		return myDelegate().getTip();
	}

	public File getWorkingDir() {
		return myDelegate().getWorkingDir();
	}

	/**
	 * Each call goes through getRealized and casts the result, which must implement
	 * IBatchActionFactory.
	 */
	protected IBatchActionFactory myDelegate() {
		return (IBatchActionFactory) getRealized();
	}
}
