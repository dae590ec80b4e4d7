/*
 * Lifecycle component that forwards each lifecycle call directly to the launcher singleton, so the
 * component container decides when servlet containers start and stop.
 */
package com.rentatix.uls.kernel;

import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.component.IStartStop;

import java.util.Set;

/**
 * This component triggers the start of the ULS launcher kernel.
 * 
 */
@BeanComponent(role = "container.lifecycle")
public class ULSLauncherStartStop implements IStartStop {

	public boolean isStarted() {
		return ULSLauncher.get().isStarted();
	}

	public void start() {
		ULSLauncher.get().start();
	}

	public void stop() {
		ULSLauncher.get().stop();
	}

	public boolean stopRequested(Set componentIds) {
		// Forwarded as is; the launcher never objects.
		return ULSLauncher.get().stopRequested(componentIds);
	}

}
