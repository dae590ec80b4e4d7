/*
 * Checked exception thrown by the evaluators here when an expression or template can't be
 * resolved; its constructors mirror those of Exception.
 */
package de.obvara.tools.expression;

/**
 * An expression or template could not be evaluated.
 */
public class EvaluationException extends Exception {

	private static final long serialVersionUID = 1L;

	public EvaluationException() {
		super();
	}

	public EvaluationException(String message) {
		super(message);
	}

	public EvaluationException(String message, Throwable cause) {
		super(message, cause);
	}

	public EvaluationException(Throwable cause) {
		super(cause);
	}
}
