/*
 * Shows a web page in a modal, resizable SWT window and reports page navigation and window
 * disposal to registered listeners. The open and close methods run their work through Toolkit's
 * invokeInUI and share the shell field: open reuses a live window or builds one through
 * createBrowser, and close disposes the window and clears the field. Listeners, width and height
 * are read only when a window is built, so later changes affect only the next window.
 */
package de.obvara.tools.swt;

import de.obvara.tools.ui.Toolkit;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SimpleBrowser {

    /**
     * Static, so a single hidden browser serves every instance; it is created lazily by the first
     * createBrowser call.
     */
    private static Browser KEEP_ALIVE;

    /**
     * Null until the first open, and set back to null by close; a window closed by the user stays
     * here but reports isDisposed.
     */
    private Shell shell;

    private boolean closeable;
    private List<LocationListener> locationListeners = new ArrayList<>();
    private List<Consumer<Object>> closeListeners = new ArrayList<>();
    private int width = 1400;
    private int height = 800;

    public SimpleBrowser() {
        this(true);
    }

    public SimpleBrowser(boolean closeable) {
        this.closeable = closeable;
    }

    public void addCloseListener(Consumer<Object> consumer) {
        closeListeners.add(consumer);
    }

    public void addLocationListener(LocationListener locationListener) {
        locationListeners.add(locationListener);
    }

    public void close() {
        Toolkit.get().invokeInUI(new Runnable() {
            @Override
            public void run() {
                if (shell != null) {
                    shell.dispose();
                    shell = null;
                }
            }
        });
    }

    /**
     * Must run on the UI thread, because Display.getCurrent() is used to find the display and the
     * active shell.
     */
    protected Shell createBrowser(final String url) {
        int style = SWT.APPLICATION_MODAL | SWT.RESIZE;

        if (isCloseable()) {
            style |= SWT.CLOSE;
        }

        // hidden browser instance shared by all browser windows and never disposed
        if (KEEP_ALIVE == null) {
            Shell keepAliveShell = new Shell(Display.getCurrent(), SWT.NONE);
            keepAliveShell.setLayout(new FillLayout());

            KEEP_ALIVE = new Browser(keepAliveShell, SWT.NONE);

            KEEP_ALIVE.addDisposeListener(new DisposeListener() {
                @Override
                public void widgetDisposed(DisposeEvent e) {
                    System.out.print("test");
                }
            });
        }

        Shell shell = new Shell(Display.getCurrent().getActiveShell(), style);

        // The same values are used as the minimum size, so with the defaults of 1400 by 800 the
        // window can only be enlarged.
        shell.setMinimumSize(getWidth(), getHeight());
        shell.setSize(getWidth(), getHeight());

        FillLayout layout = new FillLayout();
        shell.setLayout(layout);
        Browser browser = new Browser(shell, SWT.NONE);
        browser.setUrl(url);
        locationListeners.stream().forEach(b -> {
            browser.addLocationListener(b);
        });
        // Each close listener receives the DisposeEvent, whether close() or the window's own close
        // button disposed it.
        shell.addDisposeListener(event -> {
            closeListeners.forEach(c -> {
                c.accept(event);
            });
        });
        return shell;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public boolean isCloseable() {
        return closeable;
    }

    public void open(final String contextUrl) {

        Toolkit.get().invokeInUI(new Runnable() {
            @Override
            public void run() {
                // The URL is only used when a new window is built, so opening with another URL
                // while a window is still live keeps the old page.
                if (shell == null || shell.isDisposed()) {
                    shell = createBrowser(contextUrl);
                }
                shell.open();
                shell.forceActive();
            }
        });
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

}
