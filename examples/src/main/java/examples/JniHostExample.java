package examples;

import com.rentatix.api.sharedlib.context.GenericStageContext;
import com.sun.jna.Function;
import com.sun.jna.NativeLibrary;

import de.obvara.jnicallin.ExecutionParameters;
import de.obvara.swt.context.DisplayProvider;
import de.obvara.swt.context.IDisplayProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Does the part of a native program hosting the stage as a shared library (GenericStageContext
 * over the jnicallin bridge) whose GUI thread iterates the GLib main loop: inits the
 * context from a configuration file, launches the stage, shows the embedded display running work
 * and a shell on the loop's thread, calls a function by name and shuts down. Usage:
 * <code>&lt;config.xml&gt; &lt;function&gt; [arg...]</code>.
 */
public class JniHostExample {

	/**
	 * Volatile so the loop thread sees the false written in the finally block and leaves its while
	 * loop.
	 */
	private static volatile boolean running = true;

	public static void main(String[] args) throws Exception {
		// the host's GUI thread: iterates GLib's default main context
		Function iteration = NativeLibrary.getInstance("glib-2.0").getFunction("g_main_context_iteration");
		// Started before the context is initialized, so the GLib loop is already iterating when
		// the stage launches.
		Thread loop = new Thread(() -> {
			while (running) {
				// The call uses GLib's default context (null) without blocking (0). It returns 0
				// when nothing was dispatched, and then the thread sleeps 5 ms instead of
				// spinning.
				if (iteration.invokeInt(new Object[] { null, 0 }) == 0) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						// An interrupt ends the loop thread.
						return;
					}
				}
			}
		}, "host-glib-loop");
		// A daemon thread, so it never keeps the JVM alive after main returns.
		loop.setDaemon(true);
		loop.start();

		ExecutionParameters parameters = new ExecutionParameters();
		parameters.setConfigurationString(Files.readString(new File(args[0]).toPath()));
		GenericStageContext context = new GenericStageContext();
		context.init(parameters, JniHostExample.class.getClassLoader());
		context.activate();
		System.out.println("launch: " + context.launch(""));
		try {
			IDisplayProvider provider = DisplayProvider.get();
			Display display = provider.getDisplay();
			System.out.println("display provider: " + provider.getClass().getName() + ", display thread: "
					+ display.getThread().getName());
			display.asyncExec(() -> System.out.println("asyncExec on " + Thread.currentThread().getName()));
			display.syncExec(() -> {
				Shell shell = new Shell(display);
				shell.setText("embedded");
				shell.open();
				System.out.println("shell '" + shell.getText() + "' open on " + Thread.currentThread().getName());
				shell.dispose();
			});
			try {
				// Arguments from index 2 on are passed to the function; with exactly two arguments
				// it gets an empty array.
				Object result = context.callArgs(args[1], Arrays.copyOfRange(args, 2, args.length));
				System.out.println(args[1] + ": " + result);
			} catch (Exception e) {
				// Walks to the innermost cause so the printed refusal is the root exception, not
				// its wrappers.
				Throwable cause = e;
				while (cause.getCause() != null) {
					cause = cause.getCause();
				}
				System.out.println(args[1] + " refused: " + cause);
			}
		} finally {
			context.shutdown();
			// Cleared only after shutdown, so the GLib loop keeps iterating while the context
			// shuts down.
			running = false;
		}
	}

}
