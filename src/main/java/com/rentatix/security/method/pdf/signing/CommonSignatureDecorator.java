package com.rentatix.security.method.pdf.signing;

import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * Base of the signature decorators: the args configure the appearance (<code>text</code>, the
 * caption; <code>embedFonts</code>); subclasses build the appearance creator.
 */
public abstract class CommonSignatureDecorator implements ISignatureDecorator {

	public static final String ARG_EMBEDFONTS = "embedFonts"; //$NON-NLS-1$

	public static final String ARG_TEXT = "text"; //$NON-NLS-1$

	private IArgs args;

	protected CommonSignatureDecorator() {
		super();
	}

	protected abstract IAppearanceCreator createAppearanceCreator();

	@Override
	public IAppearanceCreator getAppearanceCreator() {
		// A new creator on each call, so it reflects the args as they are at that moment.
		return createAppearanceCreator();
	}

	@Override
	public synchronized IArgs getArgs() {
		// Created lazily under the same lock as setArgs. After setArgs(null) the next call starts
		// with empty args.
		if (args == null) {
			args = Args.create();
		}
		return args;
	}

	/**
	 * The caption of the field, <code>null</code> if none.
	 */
	public String getText() {
		return ArgTools.getString(getArgs(), ARG_TEXT, null);
	}

	public boolean isEmbedFonts() {
		// Fonts are not embedded unless the arg says so.
		return ArgTools.getBool(getArgs(), ARG_EMBEDFONTS, false);
	}

	@Override
	public synchronized void setArgs(IArgs args) {
		this.args = args;
	}
}
