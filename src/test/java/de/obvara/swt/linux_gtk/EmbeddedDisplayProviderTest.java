package de.obvara.swt.linux_gtk;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.widgets.Display;

import de.obvara.swt.context.DisplayProvider;
import de.obvara.swt.context.IEmbeddedDisplayProvider;
import de.obvara.swt.executor.SyncDispatchingExecutor;
import org.junit.jupiter.api.Test;

import com.sun.jna.Function;
import com.sun.jna.NativeLibrary;

/**
 * Embedded in a host that runs the GLib main loop, the display is created on the
 * loop's thread, and work handed to the display runs there; where no loop iterates, a hosted
 * program gets a display running in a thread of its own; a call dispatching that display while it
 * waits returns once its task ran.
 */
class EmbeddedDisplayProviderTest {

	@Test
	void displayLivesOnTheHostsGlibLoop() throws Exception {
		EmbeddedDisplayProviderFactory factory = new EmbeddedDisplayProviderFactory();
		// the host's part: a thread iterating GLib's default main context
		Function iteration = NativeLibrary.getInstance("glib-2.0").getFunction("g_main_context_iteration");
		AtomicReference<Thread> loopThread = new AtomicReference<>();
		// An array, so the loop lambda can read a flag that finally sets.
		boolean[] stop = new boolean[1];
		Thread loop = new Thread(() -> {
			loopThread.set(Thread.currentThread());
			while (!stop[0]) {
				// A null context is GLib's default one, and 0 means do not block. A return of 0
				// means nothing was dispatched, so the thread sleeps 5 ms instead of spinning.
				if (iteration.invokeInt(new Object[] { null, 0 }) == 0) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "glib-host");
		// Daemon, so a loop that outlives the 5 s join cannot keep the JVM running.
		loop.setDaemon(true);
		loop.start();
		try {
			assertTrue(factory.isSupported());
			IEmbeddedDisplayProvider provider = factory.createEmbeddedDisplayProvider();
			// Asked for from a pool thread. The display can only end up on the loop thread if the
			// provider hands its creation to the GLib loop.
			Display display = CompletableFuture.supplyAsync(provider::getDisplay).get(30,
					TimeUnit.SECONDS);
			assertSame(loop, display.getThread());

			CompletableFuture<Thread> ranOn = new CompletableFuture<>();
			display.asyncExec(() -> ranOn.complete(Thread.currentThread()));
			assertSame(loop, ranOn.get(30, TimeUnit.SECONDS));
			// Dispose runs on the display's own thread, as SWT requires.
			display.syncExec(display::dispose);
			assertTrue(display.isDisposed());
		} finally {
			stop[0] = true;
			loop.join(5000);
		}
	}

	@Test
	void withoutHostLoopTheDisplayIsSpawned() throws Exception {
		// No thread iterates GLib here, so the provider must fall back to a spawned display.
		DisplayProvider.setToEmbeddedOrSpawned();
		try {
			assertTrue(DisplayProvider.get() instanceof DisplayProvider.SpawnedDisplayProvider);
			Display display = DisplayProvider.get().getDisplay();
			display.syncExec(display::dispose);
			assertTrue(display.isDisposed());
		} finally {
			// Clears the global provider for later tests.
			DisplayProvider.set(null);
		}
	}

	@Test
	void dispatchingCallOnTheDisplayThreadReturnsWhenItsTaskIsDone() throws Exception {
		DisplayProvider.SpawnedDisplayProvider provider = new DisplayProvider.SpawnedDisplayProvider();
		Display display = provider.getDisplay();
		CompletableFuture<Boolean> returned = new CompletableFuture<>();
		try {
			display.asyncExec(() -> {
				// Runs on the display thread. The executor hands the task to another thread after
				// 300 ms and keeps dispatching the display while it waits. execute must return
				// once that empty task ran, or returned never completes and the 10 s wait fails.
				new SyncDispatchingExecutor(task -> CompletableFuture.runAsync(task,
						CompletableFuture.delayedExecutor(300, TimeUnit.MILLISECONDS))).execute(() -> {
						});
				returned.complete(true);
			});
			assertTrue(returned.get(10, TimeUnit.SECONDS));
		} finally {
			display.syncExec(display::dispose);
		}
	}
}
