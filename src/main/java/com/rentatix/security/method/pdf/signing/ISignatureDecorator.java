package com.rentatix.security.method.pdf.signing;

import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.tools.functor.IArgs;

/**
 * Decorates a visible PDF signature field: creates the appearance (text, icon) drawn into the
 * field's widget.
 */
public interface ISignatureDecorator {

	/**
	 * The creator of the appearance, configured by the decorator's args.
	 */
	public IAppearanceCreator getAppearanceCreator();

	/**
	 * The args configuring the appearance; CommonSignatureDecorator reads "text" and "embedFonts"
	 * from them.
	 */
	public IArgs getArgs();

	public void setArgs(IArgs args);
}
