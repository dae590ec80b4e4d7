/*
 * Acts as a startup functor under the "application.welcome" role and opens the activation wizard
 * only when startup checking is on and no installed license is still valid.
 */
package com.rentatix.application.activation.ui;

import com.rentatix.application.activation.ActivationEnvironment;

import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.license.License;
import de.obvara.tools.license.LicenseEnvironment;

import java.util.Date;
import java.util.List;

@BeanComponent(role = "application.welcome")
public class ActivationWelcome implements IFunctor {

	public Object perform(IFunctorCall functorCall) throws FunctorException {
		// With check-on-startup switched off, nothing opens and null is returned.
		if (ActivationEnvironment.get().isCheckOnStartup()) {
			Date now = DateEnvironment.get().now();
			for (License license : (List<License>) (List) LicenseEnvironment.get().getLicenses()) {
				// A license with no end date, or one ending after now, counts as valid and stops
				// the wizard. With an empty list, or with a single license that ended yesterday,
				// the loop completes and the wizard opens.
				if (license.getValidTo() == null) {
					// only open welcome page, if no license is within validity...
					return null;
				} else if (license.getValidTo().after(now)) {
					// only open welcome page, if no license is within validity...
					return null;
				}
			}
			ActivationWizard.openActivationWizard();
		}
		return null;
	}

}
