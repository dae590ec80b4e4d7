/*
 * Action handler registry that fills itself lazily from extensions. Before every listing or
 * lookup, it installs the contributions to the namehandlers extension point. Each namehandler
 * element is turned into an IActionHandler and registered in this registry, while other elements
 * go to the adapter's default install. Failures are logged rather than thrown, so lookups still
 * proceed with whatever handlers are registered.
 */
package com.rentatix.application.pdf.action.common;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.IExtensionPointHandler;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.claptz.InstrumentTools;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.pdf.app.action.IActionHandler;
import de.obvara.pdf.app.action.StandardActionHandlerRegistry;
import de.obvara.pdf.cos.COSName;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/**
 * A registry for action handlers that supports deferred registration of
 * handlers via extensions. The extensions are installed when the handlers are
 * first accessed.
 * 
 */
public class DeferredNameHandlerRegistry extends StandardActionHandlerRegistry {
	private static final ILogger Log = PACKAGE.Log;

	public static final String XE_NAMEHANDLER = "namehandler";

	public static final String XP_NAMEHANDLERS = "com.rentatix.application.pdf.namehandlers";

	/**
	 * this extension point handler installs extensions with name
	 * <code>XE_NAMEHANDLER</code> by creating an object from this extension
	 * and calling registerActionHandler
	 * 
	 */
	private IExtensionPointHandler installNameHandler = new ExtensionPointHandlerAdapter() {
		@Override
		protected Object basicInstallInsert(IExtension extension,
				IElement contributionElement) {
			if (XE_NAMEHANDLER.equals(contributionElement.getName())) {
				try {
					// The handler object is built from the contribution element, using the
					// contributing extension's provider and new Args.
					IActionHandler handler = (IActionHandler) ElementTools
							.createObject(contributionElement, IActionHandler.class,
									extension.getProvider(), Args.create());
					DeferredNameHandlerRegistry.this.registerActionHandler(handler);
				} catch (ObjectCreationException e) {
					// A handler that cannot be created is logged at SEVERE; the element is still
					// answered with null, as on success.
					log(Log, Level.SEVERE, extension, contributionElement,
							"error installing extension", e);
				}
				return null;
			}
			return super.basicInstallInsert(extension, contributionElement);
		}
	};

	@Override
	public IActionHandler[] getActionHandlers() {
		// Extensions are installed before delegating, so the parent lists handlers with the
		// contributions already included.
		registerExtensions();
		return super.getActionHandlers();
	}

	@Override
	public synchronized IActionHandler lookupActionHandler(COSName type) {
		registerExtensions();
		return super.lookupActionHandler(type);
	}

	protected void registerExtensions() {
		try {
			InstrumentTools.installExtensions(InstrumentRegistry.get(),
					DeferredNameHandlerRegistry.XP_NAMEHANDLERS, installNameHandler);
		} catch (InstrumentRegistryException e) {
			// A registry failure is logged at WARN without the exception; the caller then sees
			// only handlers registered before.
			Log
					.log(Level.WARN,
							"error registering extension point 'com.rentatix.application.pdf.namehandlers'");
		}
	}
}
