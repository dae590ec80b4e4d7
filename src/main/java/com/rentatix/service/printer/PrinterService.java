/*
 * Configures a scripted service whose output locator, append and view settings live as
 * declarations in its declaration block rather than in fields, so each getter reads a declaration
 * default and each setter redeclares it. configure takes these settings from the element's
 * "output", "append" and "view" attributes before the superclass configures the rest. Each request
 * is wrapped so that raw byte content becomes an import locator, and document declarations are
 * acquired on wrap and released on release. A static lookup finds the registered ULS containers
 * whose listener is a P9100Listener.
 */
package com.rentatix.service.printer;

import com.rentatix.instrument.exchange.framework.IStreamImporter;
import com.rentatix.service.common.ServiceDocumentTools;

import de.obvara.service.api.IServiceRequest;
import de.obvara.service.api.ServiceException;
import de.obvara.service.container.IServiceContainerContainer;
import de.obvara.service.container.ServiceContainerRegistry;
import de.obvara.service.functor.ScriptedService;
import de.obvara.service.uls.common.ULSServiceContainer;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.common.DeclarationTools;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.uls.p9100.kernel.P9100Listener;

import java.util.ArrayList;
import java.util.List;

public class PrinterService extends ScriptedService {

	static public final String DEFAULT_OUTPUTLOCATORNAME = "${environment.tempdir}/${Title:#formatTitle}_${serial}.pdf";

	/**
	 * Scans every registered container and keeps, in registry order, the ULS containers with a
	 * P9100Listener. A null listener fails the instanceof test, and no match yields an empty
	 * array.
	 */
	static public IServiceContainerContainer[] lookupPrinterServiceContainer() {
		IServiceContainerContainer[] scc = ServiceContainerRegistry.get()
				.getServiceContainers();
		List result = new ArrayList();
		for (IServiceContainerContainer serviceContainer : scc) {
			if (serviceContainer instanceof ULSServiceContainer) {
				Object slistener = ((ULSServiceContainer) serviceContainer)
						.getListener();
				if (slistener instanceof P9100Listener) {
					result.add(serviceContainer);
				}
			}
		}
		return (IServiceContainerContainer[]) result
				.toArray(new IServiceContainerContainer[result.size()]);
	}

	public PrinterService() {
		super();
	}

	public PrinterService(IFactory factory) {
		super(factory);
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// Each attribute falls back to the currently declared value, so an absent attribute leaves
		// that setting unchanged.
		setOutputLocatorName(element.attributeValue("output",
				getOutputLocatorName()));
		setAppend(ElementTools.getBoolean(element, "append", isAppend()));
		setView(ElementTools.getBoolean(element, "view", isView()));
		super.configure(element);
	}

	@Override
	protected IServiceRequest createWrappedRequest(IServiceRequest request)
			throws ServiceException {
		IServiceRequest wrapped = super.createWrappedRequest(request);
		// the printed bytes (a listener's request body) are what the processor imports
		Object content = wrapped.getArgs().get("content"); //$NON-NLS-1$
		// An import locator the caller already supplied wins. When content is missing or not a
		// byte array, the arguments stay untouched.
		if (wrapped.getArgs().get(IStreamImporter.ARG_IMPORTLOCATOR) == null && content instanceof byte[]) {
			wrapped.getArgs().put(IStreamImporter.ARG_IMPORTLOCATOR, new ByteArrayLocator((byte[]) content, "print", "ps")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Paired with the release in releaseWrappedRequest, which runs it after the superclass
		// release.
		ServiceDocumentTools.applyDocumentDeclarationAcquire(wrapped);
		return wrapped;
	}

	public String getOutputLocatorName() {
		// A fresh empty Args is passed, so the declaration's default is returned, not a value from
		// any request.
		return DeclarationTools.getDeclarationDefaultValueAsString(
				getDeclarationBlock(), "outputLocator", Args.create());
	}

	public boolean isAppend() {
		return DeclarationTools.getDeclarationDefaultValueAsBoolean(
				getDeclarationBlock(), "append", Args.create());
	}

	public boolean isView() {
		return DeclarationTools.getDeclarationDefaultValueAsBoolean(
				getDeclarationBlock(), "view", Args.create());
	}

	@Override
	protected void releaseWrappedRequest(IServiceRequest request) {
		super.releaseWrappedRequest(request);
		ServiceDocumentTools.applyDocumentDeclarationRelease(request);
	}

	public void setAppend(boolean append) {
		try {
			declare("append", null, append, Boolean.class);
		} catch (DeclarationException e) {
			// ignore
		}
	}

	public void setOutputLocatorName(String locator) {
		try {
			declare("outputLocator", null, locator, String.class);
		} catch (DeclarationException e) {
			// ignore
		}
	}

	public void setView(boolean view) {
		try {
			declare("view", null, view, Boolean.class);
		} catch (DeclarationException e) {
			// ignore
		}
	}

}
