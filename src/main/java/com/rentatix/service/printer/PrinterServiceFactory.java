/*
 * Builds PrinterService instances tied to this factory and reports PrinterService as the type it
 * creates.
 */
package com.rentatix.service.printer;

import de.obvara.service.common.CommonServiceFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class PrinterServiceFactory extends CommonServiceFactory {

	protected Object basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		PrinterService service = new PrinterService(this);
		return service;
	}

	public Class getResultType() {
		return PrinterService.class;
	}

}
