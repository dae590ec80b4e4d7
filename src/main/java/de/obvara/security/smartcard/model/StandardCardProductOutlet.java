/*
 * Keeps card product factories in the shared BeanContainer rather than in its own state.
 * Registration stores each factory under its own id, unregistration removes it by that id, and
 * listing looks up every bean of type ICardProductFactory.
 */
package de.obvara.security.smartcard.model;

import de.obvara.tools.bean.BeanContainer;

import java.util.List;

public class StandardCardProductOutlet implements ICardProductOutlet {

	/*
	 * @see
	 * de.obvara.security.smartcard.model.ICardProductOutlet#getCardProductFactories
	 * ()
	 */
	@Override
	public ICardProductFactory[] getCardProductFactories() {
		List<ICardProductFactory> factories = BeanContainer.get().lookupBeans(
				"ICardProductFactory", ICardProductFactory.class); //$NON-NLS-1$
		return factories.toArray(new ICardProductFactory[factories.size()]);
	}

	/*
	 * @see
	 * de.obvara.security.smartcard.model.ICardProductOutlet#registerCardProductFactory
	 * (de.obvara.security.smartcard.model.ICardProductFactory)
	 */
	@Override
	public void registerCardProductFactory(ICardProductFactory factory) {
		// Keyed by factory.getId(), so a factory must return the same id when it is later
		// unregistered.
		BeanContainer.get().registerBean(factory.getId(), null, factory);
	}

	/*
	 * @see
	 * de.obvara.security.smartcard.model.ICardProductOutlet#unregisterCardProductFactory
	 * (de.obvara.security.smartcard.model.ICardProductFactory)
	 */
	@Override
	public void unregisterCardProductFactory(ICardProductFactory factory) {
		BeanContainer.get().unregisterBean(factory.getId());
	}

}
