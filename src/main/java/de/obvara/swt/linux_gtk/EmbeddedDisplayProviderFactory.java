package de.obvara.swt.linux_gtk;

import de.obvara.os.linux_gtk.GLib;
import de.obvara.swt.context.IEmbeddedDisplayProvider;
import de.obvara.swt.context.IEmbeddedDisplayProviderFactory;

public class EmbeddedDisplayProviderFactory implements
		IEmbeddedDisplayProviderFactory {

	@Override
	public IEmbeddedDisplayProvider createEmbeddedDisplayProvider() {
		return new EmbeddedDisplayProvider();
	}

	@Override
	public boolean isSupported() {
		// Embedding is offered only when glib reports threads as initialized and a host loop
		// iterates the default main context (the display is made by that loop).
		return GLib.threadSupported() && GLib.loopIterates(1000);
	}

}
