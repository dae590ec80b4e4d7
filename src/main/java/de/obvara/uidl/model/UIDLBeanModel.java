/*
 * A model whose value lives outside itself: reading, writing and performing all resolve the stored
 * expression by reflection, with the scope passed as the target object. Reflection failures are
 * logged as warnings. A failed read yields null, and a failed write or invocation does nothing.
 */
package de.obvara.uidl.model;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.ObjectTools;
import de.obvara.tools.yalf.api.ILogger;

public class UIDLBeanModel extends UIDLModel {

	private static final ILogger Log = PACKAGE.Log;

	private String expression;

	public UIDLBeanModel() {
		super();
	}

	public String getExpression() {
		return expression;
	}

	@Override
	public Object getValue(UIDLScope scope) {
		try {
			return reflectGet(scope, getExpression());
		} catch (FieldException ex) {
			Log.warn("can not read {}", getExpression(), ex);
			return null;
		}
	}

	@Override
	public void perform(UIDLScope scope, IArgs args) {
		try {
			reflectPerform(scope, getExpression());
		} catch (MethodException ex) {
			Log.warn("can not perform {}", getExpression(), ex);
		}
	}

	/**
	 * The three reflect methods are the only place the target is touched, so overriding them
	 * changes how get, set and perform reach it.
	 */
	protected Object reflectGet(Object target, String expression)
			throws FieldException {
		return ObjectTools.get(target, expression);
	}

	protected Object reflectPerform(Object target, String expression)
			throws MethodException {
		return ObjectTools.invokeArgs(target, expression, Args.create());
	}

	protected void reflectSet(Object target, String expression, Object value)
			throws FieldException {
		ObjectTools.set(target, expression, value);
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	@Override
	public void setValue(UIDLScope scope, Object value) {
		try {
			reflectSet(scope, getExpression(), value);
		} catch (FieldException ex) {
			Log.warn("can not write {}", getExpression(), ex);
		}
	}

	@Override
	public String toString() {
		return "@" + expression;
	}

}
