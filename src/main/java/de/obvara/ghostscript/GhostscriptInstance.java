package de.obvara.ghostscript;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * One run of Ghostscript with arguments as for the Ghostscript API: the first argument stands
 * for the program name and is not passed on. Runs the program as a process; its output is logged.
 */
public class GhostscriptInstance {

	/**
	 * The full Ghostscript API argument vector; index 0 is only the program-name slot.
	 */
	private List<String> args = new ArrayList<>();

	private final Ghostscript ghostscript;

	private Process process;

	private final String program;

	protected GhostscriptInstance(Ghostscript ghostscript, String program) {
		this.ghostscript = ghostscript;
		this.program = program;
	}

	/**
	 * The command line run: the program and the arguments after the first.
	 */
	public List<String> createCommand() {
		List<String> command = new ArrayList<>();
		command.add(program);
		// Starts at 1 because args[0] is the API's program-name slot and the real executable takes
		// its place. Example: args ["x", "-dBATCH", "in.ps"] give [program, "-dBATCH", "in.ps"].
		for (int i = 1; i < args.size(); i++) {
			command.add(args.get(i));
		}
		return command;
	}

	/**
	 * End a run still going and release the instance.
	 */
	public synchronized void freeInstance() {
		// Can be called from another thread while run waits. It takes the same lock under which
		// run publishes the process.
		if (process != null && process.isAlive()) {
			process.destroy();
		}
		process = null;
	}

	public List<String> getArgs() {
		return args;
	}

	public Ghostscript getGhostscript() {
		return ghostscript;
	}

	/**
	 * Run Ghostscript and wait for it.
	 * 
	 * @return its exit code (0 on success)
	 */
	public int run() throws GhostscriptException {
		List<String> command = createCommand();
		PACKAGE.Log.info("run {}", command); //$NON-NLS-1$
		Process p;
		try {
			ProcessBuilder builder = new ProcessBuilder(command);
			// Errors are merged into the output, so only one stream has to be drained and a
			// second, unread pipe cannot fill and stall the process.
			builder.redirectErrorStream(true);
			// Published under the lock, so freeInstance sees the process that is running.
			synchronized (this) {
				p = builder.start();
				process = p;
			}
			// no interactive input
			p.getOutputStream().close();
		} catch (IOException e) {
			throw new GhostscriptException("can't start " + program, e); //$NON-NLS-1$
		}
		try (InputStream in = p.getInputStream()) {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// Read all output before waiting; waiting first could block once the pipe buffer is
			// full.
			in.transferTo(output);
			int code = p.waitFor();
			String text = output.toString(Charset.defaultCharset());
			if (!text.isEmpty()) {
				PACKAGE.Log.info("ghostscript: {}", text.trim()); //$NON-NLS-1$
			}
			return code;
		} catch (IOException e) {
			throw new GhostscriptException("ghostscript output failed", e); //$NON-NLS-1$
		} catch (InterruptedException e) {
			// Restore the interrupt flag so the caller still sees the interruption.
			Thread.currentThread().interrupt();
			throw new GhostscriptException("ghostscript interrupted", e); //$NON-NLS-1$
		}
	}

	public void setArgs(List<String> args) {
		// Copied, so later changes to the caller's list don't change the command; null gives no
		// arguments.
		this.args = args == null ? new ArrayList<>() : new ArrayList<>(args);
	}
}
