/*
 * Batch action outlet that installs itself as the global BatchActionOutlet on construction. Each
 * listing or lookup first runs extension installation for XP_BATCHACTIONFACTORIES. During that
 * pass, each "batchactionfactory" element is wrapped in a ProxyBatchActionFactory and registered
 * under its id attribute, while other elements go to the adapter's default handling.
 */
package com.rentatix.batch.common;

import de.obvara.batch.kernel.BatchActionOutlet;
import de.obvara.batch.kernel.CommonBatchActionOutlet;
import de.obvara.batch.kernel.IBatchActionFactory;
import de.obvara.claptz.IExtension;
import de.obvara.claptz.IExtensionPointHandler;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.claptz.InstrumentTools;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class enables registration of named action factories from extensions
 * at runtime.
 * 
 * @see IBatchActionFactory
 * 
 */
public class DeferredBatchActionOutlet extends CommonBatchActionOutlet {

	public static final String XE_BATCHACTIONFACTORY = "batchactionfactory"; //$NON-NLS-1$

	/**
	 * The extension handling point for extension
	 * "com.rentatix.batch.batchactionfactories"
	 */
	public static final String XP_BATCHACTIONFACTORIES = "com.rentatix.batch.batchactionfactories"; //$NON-NLS-1$

	/**
	 * Handler passed to InstrumentTools.installExtensions; it is called for each element of the
	 * extension point.
	 */
	private IExtensionPointHandler installer = new ExtensionPointHandlerAdapter() {
		@Override
		protected Object basicInstallInsert(IExtension extension,
				IElement element) {
			if (XE_BATCHACTIONFACTORY.equals(element.getName())) {
				ProxyBatchActionFactory factory = new ProxyBatchActionFactory();
				factory.setContext(extension.getProvider());
				factory.setProxyClass(IBatchActionFactory.class);
				factory.configure(element);
				// The factory's id comes from the element's "id" attribute, so two elements with
				// the same id register under one key.
				registerBatchActionFactory(factory.getId(), factory);
				return null;
			}
			return super.basicInstallInsert(extension, element);
		}
	};

	public DeferredBatchActionOutlet() {
		super();
		// Publishing this instance as the outlet from the constructor makes it global before any
		// factory has been installed.
		BatchActionOutlet.set(this);
	}

	@Override
	public List<IBatchActionFactory> getBatchActionFactories() {
		// Installation runs before every listing, so factories from extensions are registered
		// before the inherited list is read.
		registerExtensions();
		List<IBatchActionFactory> factories = new ArrayList<IBatchActionFactory>();
		List list = super.getBatchActionFactories();
		for (Iterator it = list.iterator(); it.hasNext();) {
			// Every factory registered with the superclass must be a ProxyBatchActionFactory, or
			// this cast throws ClassCastException.
			ProxyBatchActionFactory factory = (ProxyBatchActionFactory) it.next();
			factories.add(factory);
		}
		return factories;
	}

	@Override
	public IBatchActionFactory lookupBatchActionFactory(String id) {
		registerExtensions();
		return super.lookupBatchActionFactory(id);
	}

	protected void registerExtensions() {
		try {
			InstrumentTools.installExtensions(InstrumentRegistry.get(),
					XP_BATCHACTIONFACTORIES, installer);
		} catch (InstrumentRegistryException e) {
			// The failure is only logged at WARN and not rethrown, so lookups go on with the
			// factories already registered.
			PACKAGE.Log
					.log(
							Level.WARN,
							"error registering extension point 'com.rentatix.batch.batchactionfactories'"); //$NON-NLS-1$
		}

	}

}
