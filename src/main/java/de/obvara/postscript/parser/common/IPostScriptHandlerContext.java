package de.obvara.postscript.parser.common;

/**
 * Definition of a handler context state.
 * 
 */
public interface IPostScriptHandlerContext {

	/**
	 * Stream the handler may read directly to consume data the tokenizer should skip.
	 */
	public PostScriptInputStream getInputStream();

}
