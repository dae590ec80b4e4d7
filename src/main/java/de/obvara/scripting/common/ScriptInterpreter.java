/*
 * Runs executables on a linked stack of frames, each frame pointing to its parent. process pushes
 * a frame, marks the interpreter as current for the thread and lets the executable accept it. It
 * then pops the frame and restores the previous current interpreter, even when the script throws.
 * evaluate reuses the current frame's receiver with a copy of its args.
 */
package de.obvara.scripting.common;

import de.obvara.scripting.api.IExecutable;
import de.obvara.scripting.api.IInterpreter;
import de.obvara.scripting.api.ILanguage;
import de.obvara.scripting.api.IStackFrame;
import de.obvara.scripting.api.ScriptError;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * The interpreter: runs executables on a stack of frames. While it runs, it is the current
 * interpreter of its thread ({@link #get()}).
 */
public class ScriptInterpreter implements IInterpreter {

	/**
	 * A frame of the stack.
	 */
	protected static class StackFrame implements IStackFrame {

		private final IArgs args;

		private final IExecutable executable;

		private final IStackFrame parent;

		private final Object receiver;

		protected StackFrame(IStackFrame parent, Object receiver, IExecutable executable, IArgs args) {
			this.parent = parent;
			this.receiver = receiver;
			this.executable = executable;
			this.args = args;
		}

		@Override
		public IArgs getArgs() {
			return args;
		}

		@Override
		public IExecutable getExecutable() {
			return executable;
		}

		@Override
		public IStackFrame getParent() {
			return parent;
		}

		@Override
		public Object getReceiver() {
			return receiver;
		}
	}

	/**
	 * Per-thread current interpreter, saved and restored around each process call so nesting
	 * unwinds correctly.
	 */
	private static final ThreadLocal<IInterpreter> Current = new ThreadLocal<>();

	/**
	 * The interpreter running on the current thread, null if none.
	 */
	public static IInterpreter get() {
		return Current.get();
	}

	private final ILanguage language;

	private final String name;

	private IStackFrame stackFrame;

	public ScriptInterpreter(ILanguage language, String name) {
		this.language = language;
		this.name = name;
	}

	@Override
	public Object evaluate(IExecutable executable) throws ScriptError {
		IStackFrame frame = getStackFrame();
		// The args are copied so names the callee declares or sets stay out of the caller's frame;
		// when idle, it runs with no receiver and empty args.
		return process(frame == null ? null : frame.getReceiver(), executable,
				frame == null || frame.getArgs() == null ? Args.create() : frame.getArgs().copy());
	}

	@Override
	public ILanguage getLanguage() {
		return language;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public synchronized IStackFrame getStackFrame() {
		return stackFrame;
	}

	@Override
	public Object process(Object receiver, IExecutable executable, IArgs args) throws ScriptError {
		IInterpreter previous = Current.get();
		IStackFrame frame;
		synchronized (this) {
			frame = new StackFrame(stackFrame, receiver, executable, args == null ? Args.create() : args);
			stackFrame = frame;
		}
		Current.set(this);
		try {
			return executable.accept(this);
		} finally {
			synchronized (this) {
				// Pops to the parent captured at push, restoring the stack exactly as it was on
				// entry.
				stackFrame = frame.getParent();
			}
			// Example: an outer call on an idle thread saves null and an inner call saves this;
			// the inner one restores this, the outer one removes the entry.
			if (previous == null) {
				Current.remove();
			} else {
				Current.set(previous);
			}
		}
	}

	@Override
	public String toString() {
		return "interpreter " + name; //$NON-NLS-1$
	}
}
