/*
 * Action handler registry that makes itself the global registry when it is built and pulls
 * handlers from the extension point before every lookup or listing. Each 'actionhandler' element
 * found there is turned into an IActionHandler and registered; other elements go to the adapter's
 * default handling.
 */
package com.rentatix.application.pdf.action.kernel;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.IExtensionPointHandler;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.claptz.InstrumentTools;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.pdf.app.action.ActionHandlerRegistry;
import de.obvara.pdf.app.action.IActionHandler;
import de.obvara.pdf.app.action.StandardActionHandlerRegistry;
import de.obvara.pdf.cos.COSName;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

public class DeferredActionHandlerRegistry extends StandardActionHandlerRegistry {

	static private final ILogger Log = PACKAGE.Log;

	public static final String XE_ACTIONHANDLER = "actionhandler";
	public static final String XP_ACTIONHANDLERS = "com.rentatix.application.pdf.actionhandlers";

	private IExtensionPointHandler installActionHandler = new ExtensionPointHandlerAdapter() {
		@Override
		protected Object basicInstallInsert(IExtension extension, IElement extensionElement) {
			// A failed object creation is logged with the extension and element, and the method
			// returns null rather than propagating the error.
			if (XE_ACTIONHANDLER.equals(extensionElement.getName())) {
				try {
					IActionHandler handler = (IActionHandler) ElementTools.createObject(extensionElement,
							IActionHandler.class, extension.getProvider(), Args.create());
					registerActionHandler(handler);
				} catch (ObjectCreationException e) {
					log(Log, Level.SEVERE, extension, extensionElement, "error installing extension", e);
				}
				return null;
			}
			return super.basicInstallInsert(extension, extensionElement);
		}
	};

	public DeferredActionHandlerRegistry() {
		// Makes this instance the registry held by ActionHandlerRegistry as soon as it is created.
		ActionHandlerRegistry.set(this);
	}

	@Override
	public IActionHandler[] getActionHandlers() {
		// Extensions are installed before delegating, so handlers contributed to the extension
		// point appear in the result.
		registerExtensions();
		return super.getActionHandlers();
	}

	@Override
	public synchronized IActionHandler lookupActionHandler(COSName actionType) {
		registerExtensions();
		return super.lookupActionHandler(actionType);
	}

	protected void registerExtensions() {
		try {
			InstrumentTools.installExtensions(InstrumentRegistry.get(), XP_ACTIONHANDLERS, installActionHandler);
		} catch (InstrumentRegistryException e) {
			// A registry failure is only logged as a warning; the caller then proceeds with
			// whatever handlers are already registered.
			Log.log(Level.WARN, "error registering extension point '" + XP_ACTIONHANDLERS + "'", new Object[] {});
		}
	}

}
