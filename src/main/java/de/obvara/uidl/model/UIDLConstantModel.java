/*
 * Model holding a literal value. A string containing "${" is run through the scope's string
 * evaluator on each read, so "Hello ${name}" can change with the scope while "Hello" comes back as
 * is; without an evaluator, the raw text is returned. Evaluation errors yield the text
 * "<evaluation error>". Performing does nothing, and both setters simply replace the stored value.
 */
package de.obvara.uidl.model;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

public class UIDLConstantModel extends UIDLModel {

	private Object value;

	private String type;

	public UIDLConstantModel() {
		super();
	}

	public String getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public Object getValue(UIDLScope scope) {
		IStringEvaluator stringEvaluator = scope.getStringEvaluator();
		if ((stringEvaluator != null) && (value instanceof String)
				&& ((String) value).contains("${")) {
			try {
				return stringEvaluator.evaluate((String) value, Args.create());
			} catch (EvaluationException ex) {
				return "<evaluation error>";
			}
		}
		return value;
	}

	@Override
	public void perform(UIDLScope scope, IArgs args) {
		// ignore
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public void setValue(UIDLScope scope, Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return StringTools.safeString(value);
	}

}
