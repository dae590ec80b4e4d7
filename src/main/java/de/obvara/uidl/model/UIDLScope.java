package de.obvara.uidl.model;

import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.IBasicAccessSupport;
import de.obvara.tools.reflect.ObjectTools;

import java.util.HashMap;
import java.util.Map;

/**
 * A evaluation context for {@link UIDLModel} values.
 * <p>
 * {@link UIDLScope}s handle the evaluation of expressions. They implicitly
 * provide a scoping mechanism.
 * <p>
 * {@link UIDLScope}s respect the {@link IStringEvaluator} and
 * {@link IBasicAccessSupport} concepts.
 * <p>
 * For expressions, variable resolving is first done against the modelContext.
 * <p>
 * The modelContext object is an object structure that contains the actual model
 * data.
 * <p>
 * If that fails the system falls back to the map build-in the scope, the
 * parent scope if it exists and finally the bean container.
 * <p>
 * As all {@link UIDLScope}'s are typically connected, a single variable
 * shared with all scopes (as long as there is no conflicting variable in any
 * modelContext/map)
 * 
 */
public class UIDLScope implements IBasicAccessSupport {

	private final UIDLScope parentScope;

	private final Object modelContext;

	private final Map<String, Object> map;

	private final IStringEvaluator evaluator;

	public UIDLScope(UIDLScope parentScope, Object modelContext,
			IStringEvaluator evaluator) {
		super();
		this.map = new HashMap<>();
		this.parentScope = parentScope;
		this.modelContext = modelContext;
		this.evaluator = evaluator;
	}

	/**
	 * Variable resolving is first done against the modelContext. If that fails
	 * the system falls back to the map build-in the scope, the parent scope if
	 * it exists and finally the bean container.
	 */
	@Override
	public Object basicGetValue(String name) throws FieldException {
		FieldException fieldException = null;
		Object value = null;
		if (getModelContext() != null) {
			try {
				value = ObjectTools.get(getModelContext(), name);
			} catch (FieldException ex) {
				fieldException = ex;
			}
		}
		if ((getModelContext() == null) || (fieldException != null)) {
			value = map.get(name);
			// Parent failures are swallowed, so the bean container is still tried.
			if ((value == null) && (getParentScope() != null)) {
				try {
					value = getParentScope().basicGetValue(name);
				} catch (FieldException ex) {
					// noop
				}
			}
			if (value == null) {
				value = BeanContainer.get().lookupBean(name, Object.class);
			}
			if (value != null) {
				return value;
			}
			throw fieldException != null ? fieldException : new FieldException("no field '" + name + "'");
		}
		return value;
	}

	/**
	 * Writes go to the model context first. Any failure there is ignored, and the write moves to
	 * the parent, so only the root scope's map stores values set this way.
	 */
	@Override
	public Object basicSetValue(String fieldSpec, Object value)
			throws FieldException {
		if (getModelContext() != null) {
			try {
				return ObjectTools.set(getModelContext(), fieldSpec, value);
			} catch (Exception ex) {
				// ignore
			}
		}
		if (getParentScope() != null) {
			return getParentScope().basicSetValue(fieldSpec, value);
		}
		return map.put(fieldSpec, value);
	}

	/**
	 * Reads only this scope's own map, with no model context, parent or bean lookup.
	 */
	public Object get(String key) {
		return map.get(key);
	}

	/**
	 * @return the modelContext
	 */
	public Object getModelContext() {
		return modelContext;
	}

	public UIDLScope getParentScope() {
		return parentScope;
	}

	/**
	 * The nearest scope with an evaluator wins; null when no scope in the chain has one.
	 */
	public IStringEvaluator getStringEvaluator() {
		if (evaluator != null) {
			return evaluator;
		}
		if (getParentScope() != null) {
			return getParentScope().getStringEvaluator();
		}
		return null;
	}

	public void put(String key, Object value) {
		map.put(key, value);
	}

}
