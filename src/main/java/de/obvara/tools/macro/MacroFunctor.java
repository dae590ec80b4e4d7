package de.obvara.tools.macro;

import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

/**
 * Base of the elements of a macro (a small program of functors): presentation (label, tip,
 * description, icon) and the control flow of break, continue and return. A return ends the
 * outermost macro element running on the thread with its value.
 */
public abstract class MacroFunctor implements IFunctor<Object> {

	/**
	 * Leaves the innermost loop.
	 */
	protected static class BreakSignal extends RuntimeException {
		private static final long serialVersionUID = 1L;

		BreakSignal() {
			// No message, no cause, no suppression and no stack trace: the signal only carries
			// control flow, so throwing it is cheap.
			super(null, null, false, false);
		}
	}

	/**
	 * Continues with the next round of the innermost loop.
	 */
	protected static class ContinueSignal extends RuntimeException {
		private static final long serialVersionUID = 1L;

		ContinueSignal() {
			super(null, null, false, false);
		}
	}

	/**
	 * Ends the macro with a value.
	 */
	protected static class ReturnSignal extends RuntimeException {
		private static final long serialVersionUID = 1L;

		final transient Object value;

		ReturnSignal(Object value) {
			super(null, null, false, false);
			this.value = value;
		}
	}

	/**
	 * Nesting depth of perform calls on this thread. It is an int array so the count changes in
	 * place without setting the ThreadLocal again.
	 */
	private static final ThreadLocal<int[]> depth = ThreadLocal.withInitial(() -> new int[1]);

	/**
	 * True for null, false, zero and the text "false".
	 */
	protected static boolean isTrue(Object value) {
		if (value == null) {
			return false;
		}
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		if (value instanceof Number) {
			// Compared as double, so 0.0 and -0.0 give false and NaN gives true.
			return ((Number) value).doubleValue() != 0;
		}
		if (value instanceof String) {
			String text = ((String) value).trim();
			// After trimming, only "", "false" in any case and "0" give false; "0.0" or "no" give
			// true.
			return !(text.length() == 0 || "false".equalsIgnoreCase(text) || "0".equals(text)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return true;
	}

	/**
	 * Runs expression (null: nothing, value null).
	 */
	protected static Object run(IFunctor<?> expression, IFunctorCall call) throws FunctorException {
		return expression == null ? null : expression.perform(call);
	}

	private String description;

	private String iconName;

	private String label;

	private String tip;

	/**
	 * The label as set (null when none is set).
	 */
	public String basicGetLabel() {
		return label;
	}

	/**
	 * The work of this element.
	 */
	protected abstract Object basicPerform(IFunctorCall call) throws FunctorException;

	protected String createDefaultLabel() {
		return getClass().getSimpleName();
	}

	public String getDescription() {
		return description;
	}

	public String getIconName() {
		return iconName;
	}

	public String getLabel() {
		return label == null ? createDefaultLabel() : label;
	}

	public String getTip() {
		return tip;
	}

	@Override
	public final Object perform(IFunctorCall call) throws FunctorException {
		int[] level = depth.get();
		// The count also goes up for a nested macro that is run from inside another one on the
		// same thread.
		level[0]++;
		try {
			return basicPerform(call);
		} catch (ReturnSignal signal) {
			// Only the outermost element (depth 1) turns a signal into its result. Inner ones
			// rethrow, so the signal reaches the enclosing loop or the top.
			if (level[0] == 1) {
				return signal.value;
			}
			throw signal;
		} catch (BreakSignal | ContinueSignal signal) {
			if (level[0] == 1) {
				return null;
			}
			throw signal;
		} finally {
			// Done in finally, so a FunctorException or any other exception also restores the
			// depth.
			level[0]--;
			if (level[0] == 0) {
				// At depth zero the value is removed, so no counter stays behind on a pooled
				// thread.
				depth.remove();
			}
		}
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
