package com.rentatix.security.app.crl;

import com.rentatix.security.common.CommonSecurityProcessor;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.security.crl.ICRL;
import de.obvara.security.crl.common.CRLContainer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.List;

/**
 * Updates the CRLs of the CRL container in the directory of arg <code>folder</code> (each CRL
 * downloaded from the addresses its <code>crl.xml</code> names) and saves it. The result is the
 * list of the container's CRLs as now held (null for a CRL not downloaded yet).
 */
public class CRLUpdaterFactory extends CommonProcessorFactory<CommonProcessor> {

	/**
	 * The processor updating one container.
	 */
	public static class CRLUpdater extends CommonSecurityProcessor {

		public CRLUpdater(IFactory factory) {
			super(factory);
		}

		@Override
		protected void basicRun() throws Exception {
			String folder = ArgTools.getString(getArgs(), ARG_FOLDER, null);
			if (folder == null) {
				throw new IllegalArgumentException("no CRL container folder"); //$NON-NLS-1$
			}
			FileLocator locator = new FileLocator(folder);
			// A missing folder gets a new container, so the first run creates it and update then
			// fills it.
			CRLContainer container = locator.exists() ? CRLContainer.createFromLocator(locator)
					: CRLContainer.createNew(locator);
			// Update comes before save so that the saved container holds the freshly downloaded
			// CRLs.
			container.update();
			container.save();
			List<Object> result = new ArrayList<>();
			for (Object crl : container.getCRLs()) {
				// The result keeps one entry per CRL in container order. Anything in the container
				// that is not an ICRL fails here with a ClassCastException.
				result.add(((ICRL) crl).getX509CRL());
			}
			setResult(result);
			ok();
		}
	}

	public static final String ARG_FOLDER = "folder"; //$NON-NLS-1$

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args) throws ObjectCreationException {
		return new CRLUpdater(this);
	}

	@Override
	public Class getResultType() {
		return List.class;
	}
}
