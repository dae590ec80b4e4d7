/*
 * Keeps the handler context between the calls: start stores it for subclasses to reach through
 * getContext, and end sets it back to null.
 */
package de.obvara.postscript.parser.common;

/**
 * A basic handler implementation.
 * 
 */
public abstract class CommonPostScriptHandler implements IPostScriptHandler {

	private IPostScriptHandlerContext context;

	public CommonPostScriptHandler() {
		super();
	}

	@Override
	public boolean end() {
		context = null;
		return true;
	}

	protected IPostScriptHandlerContext getContext() {
		return context;
	}

	@Override
	public boolean start(IPostScriptHandlerContext context) {
		this.context = context;
		return true;
	}

}
