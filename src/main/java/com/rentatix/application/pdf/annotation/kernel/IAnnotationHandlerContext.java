package com.rentatix.application.pdf.annotation.kernel;

/**
 * What an annotation handler gets when it is set up.
 */
public interface IAnnotationHandlerContext {

	/**
	 * The registry the handler belongs to.
	 */
	public AnnotationHandlerRegistry getRegistry();

}
