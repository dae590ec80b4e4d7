/*
 * Abstract base whose only member, getAspect, returns an untyped Object.
 */
package com.rentatix.document.pdf.app.trusted;

public abstract class LazyAspect {
	
	public abstract Object getAspect();

}
