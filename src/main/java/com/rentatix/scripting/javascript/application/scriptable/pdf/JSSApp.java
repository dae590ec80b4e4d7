/*
 * Script-side application object that scripts reach as a global app, exposing dialogs, menus,
 * document opening, history navigation, timers and viewer facts. publish registers the static
 * varargs-style functions and the read-only properties, whose getters Rhino finds by name
 * (language becomes getLanguage). Dialog calls go through RequestConfirmation or an SWT
 * InputDialog and map their outcomes to small integer codes. popUpMenu turns nested script arrays
 * into widget definitions, shows an SWT menu and pumps the event loop until it closes. setTimeOut
 * runs script text later on a per-instance daemon scheduler, against this object as scope.
 */
package com.rentatix.scripting.javascript.application.scriptable.pdf;

import com.rentatix.application.interactive.InteractiveApplicationWindow;
import de.obvara.viewer.common.ViewerTools;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.common.widget.IWidgetDefinitionContainer;
import com.rentatix.claptz.common.widget.IWidgetItem;
import com.rentatix.claptz.common.widget.IWidgetItemCustomizer;
import com.rentatix.claptz.common.widget.WidgetDefinition;
import com.rentatix.claptz.common.widget.WidgetTools;
import com.rentatix.claptz.stage.main.Stage;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;
import com.rentatix.processor.document.pdf.common.PDFViewer;

import de.obvara.app.activity.common.DialogMapper;
import de.obvara.app.activity.common.IComponent;
import de.obvara.app.application.Application;
import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.javascript.engine.mozilla.JSSObject;
import de.obvara.javascript.engine.mozilla.JSTools;
import de.obvara.pdf.tools.kernel.PDFFileTools;
import de.obvara.swt.dialog.InputDialog;
import de.obvara.tools.action.Action;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.concurrent.ThreadTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextAction;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSSApp extends JSSObject {
    private static final ILogger Log = PACKAGE.Log;

    /**
     * Argument names in positional order; getArg is given this list, the wanted name and a default
     * for each call.
     */
    private static String[] alertArgs = { "cMsg", "nIcon", "nType",
            "cTitle", "oDoc", "oCheckbox" };

    private static String[] responseArgs = { "cQuestion", "cTitle",
            "cDefault", "bPassword", "cLabel" };

    private static String[] openDocArgs = { "cPath", "oDoc", "cFS",
            "bHidden", "bUseConv" };

    /**
     * Maps a two-letter locale language code to the three-letter code reported through the
     * language property.
     */
    private static final Map<String, String> LANGUAGES = new HashMap<String, String>();

    /**
     * Filled once when the class loads, from the JVM default locale; later locale changes do not
     * alter it.
     */
    private static String LANGUAGE;

    /**
     * Result codes returned to scripts by alert; DIALOG_DEFAULT covers any outcome not matched to
     * the four button options.
     */
    private static final int DIALOG_DEFAULT = 0;

    private static final int DIALOG_OK = 1;

    private static final int DIALOG_CANCEL = 2;

    private static final int DIALOG_NO = 3;

    private static final int DIALOG_YES = 4;

    static {
        LANGUAGES.put("zh", "CHT");
        LANGUAGES.put("da", "DAN");
        LANGUAGES.put("de", "DEU");
        LANGUAGES.put("en", "ENU");
        LANGUAGES.put("es", "ESP");
        LANGUAGES.put("fr", "FRA");
        LANGUAGES.put("it", "ITA");
        LANGUAGES.put("ko", "KOR");
        LANGUAGES.put("ja", "JPN");
        LANGUAGES.put("nl", "NLD");
        LANGUAGES.put("no", "NOR");
        LANGUAGES.put("FI", "SUO");
        LANGUAGES.put("sv", "SVE");

        // A language with no entry keeps its own code, so a locale whose language is pt reports
        // pt, while de reports DEU.
        String language = Locale.getDefault().getLanguage();
        LANGUAGE = LANGUAGES.get(language);
        if (LANGUAGE == null) {
            LANGUAGE = language;
        }
    }

    /**
     * Shows a message box and returns which button closed it: nType 1 is an OK confirm, 2 is
     * yes/no, 3 is yes/no/cancel, and anything else is a plain acknowledge. For example, nType 2
     * answered with No yields OPTION_NO and returns 3.
     */
    public static int alert(Context cx, Scriptable thisObj, Object[] args,
            Function funObj) {
        String msg = String.valueOf(getArg(args, alertArgs, "cMsg", "hello"));
        // A script number that is not a Number instance would fail this cast; missing arguments
        // fall back to 0.
        Number icon = (Number) getArg(args, alertArgs, "nIcon", new Integer(0));
        Number type = (Number) getArg(args, alertArgs, "nType", new Integer(0));
        String title = (String) getArg(args, alertArgs, "cTitle", "Achtung"); //$NON-NLS-1$

        IApplicationWindow window = ApplicationTools.getApplicationWindow();
        IMessage iTitle = MessageTools.createMessage("", title); //$NON-NLS-1$
        IMessage iMsg = MessageTools.createMessage("", msg); //$NON-NLS-1$
        int style;

        // get returnstyle
        if (icon == null) {
            // The icon style only reaches the acknowledge dialogs; nIcon 1 gives 20, 2 and 3 both
            // give 10, and null or any other value gives 30.
            style = 30;
        } else {
            if (icon.intValue() == 1) {
                style = 20;
            } else if (icon.intValue() == 2) {
                style = 10;
            } else if (icon.intValue() == 3) {
                style = 10;
            } else {
                style = 30;
            }
        }

        // create result message
        int result;
        if (type == null) {
            result = RequestConfirmation.requestAcknowledge(window,
                    iTitle, iMsg, style);
        } else {
            if (type.intValue() == 1) {
                result = RequestConfirmation.requestConfirm(
                        window, iTitle, iMsg, RequestConfirmation.OPTION_OK);
            } else if (type.intValue() == 2) {
                result = RequestConfirmation.requestYesNo(window,
                        iTitle, iMsg, RequestConfirmation.OPTION_YES);
            } else if (type.intValue() == 3) {
                result = RequestConfirmation.requestYesNoCancel(
                        window, iTitle, iMsg, RequestConfirmation.OPTION_YES);
            } else {
                result = RequestConfirmation.requestAcknowledge(
                        window, iTitle, iMsg, style);
            }
        }

        if (result == RequestConfirmation.OPTION_OK) {
            return DIALOG_OK;
        } else if (result == RequestConfirmation.OPTION_CANCEL) {
            return DIALOG_CANCEL;
        } else if (result == RequestConfirmation.OPTION_NO) {
            return DIALOG_NO;
        } else if (result == RequestConfirmation.OPTION_YES) {
            return DIALOG_YES;
        } else {
            return DIALOG_DEFAULT;
        }
    }

    /**
     * Builds and shows the same menu as popUpMenu from the given elements, but returns result[0]
     * as it stands right after the menu is made visible, without waiting for a choice.
     */
    protected static String basicPopUpMenu(final JSSApp app, final Object[] o,
            final String[] result, Object obj) {

        // create the menu
        WidgetDefinition definition = new WidgetDefinition(null);
        definition.setType("menuitem");
        definition.addStyle("flat");
        definition.setComposite(true);

        {
            IWidgetDefinitionContainer lastsegment = null;
            // lastsegment carries the current separator segment from one element to the next, so
            // consecutive items share a segment until a "-" starts a new one.
            for (Object element : o) {
                lastsegment = processPopupElement(element, definition,
                        lastsegment, "root");
            }
        }

        // The menu is parented to the control of the top-level dialog component; getImpl must
        // yield an SWT Control here.
        Control parent = (Control) DialogMapper.get()
                .getTopLevelComponent().getImpl();
        final Menu menu = new Menu(parent);

        WidgetTools.build(null, menu, definition,
                new IWidgetItemCustomizer() {
                    public void customizeWidgetItem(IWidgetItem od) {
                        od.setAttribute("result", result);
                    }
                });

        if (menu != null) {
            menu.setVisible(true);
        }
        return result[0];
    }

    /**
     * Script entry for app.beep; thisObj must be the JSSApp instance, and the instance beep sounds
     * the system beep whatever nType holds.
     */
    public static void beep(Context cx, Scriptable thisObj, Object[] args,
            Function funObj) {
        JSSApp app = ((JSSApp) thisObj);
        app.beep(0);
    }

    public static JSSApp create() {
        return new JSSApp();
    }

    /**
     * A segment is a composite flat menuitem styled as a separator; items added under it form one
     * separated group.
     */
    protected static WidgetDefinition createSegment(
            IWidgetDefinitionContainer segment) {
        WidgetDefinition definition = new WidgetDefinition(segment);
        definition.setType("menuitem");
        definition.setComposite(true);
        definition.addStyle("flat");
        definition.addStyle("separator");
        return definition;
    }

    /**
     * Opens a document by path and returns its script facade, or null after reporting an
     * IOException. bHidden true loads it without opening a viewer.
     */
    public static Object openDoc(Context cx, Scriptable thisObj,
            Object[] args, Function funObj) {
        JSSApp app = ((JSSApp) thisObj);
        String cPath = (String) getArg(args, openDocArgs, "cPath", null);
        JSSDoc doc = (JSSDoc) getArg(args, openDocArgs, "oDoc", null);
        boolean hide = (Boolean) getArg(args, openDocArgs, "bHidden",
                Boolean.FALSE);
        // The path is converted with PDFFileTools.toOSPath before any resolution.
        String pdf = PDFFileTools.toOSPath(cPath);

        // now check if we've got a parent document
        if (doc != null) {
            File file = new File(pdf);
            // A relative path is resolved only when oDoc is given and its locator has a parent:
            // with parent full name /x and cPath sub/b.pdf the result is /x/sub/b.pdf. Otherwise
            // the path is used as given.
            if (!file.isAbsolute()) {
                // see if parent doc has a locator
                ILocator locator = doc.getDoc().getLocator().getParent();

                // got one, convert relative paths
                if (locator != null) {
                    file = new File(locator.getFullName());
                    pdf = new File(file, pdf).getAbsolutePath();
                }
            }
        }

        IDocument openDoc = null;
        try {
            ILocator docLocator = DocumentLocatorFactory.get()
                    .createLocator(pdf);
            // The locator is passed both directly and under the "locator" option key.
            Args options = Args.create();
            options.put("locator", docLocator); //$NON-NLS-1$
            openDoc = DocumentTools.createFromLocator(docLocator,
                    options);

            // hide?
            if (!hide) {
                ViewerTools.open(openDoc);
            }

            // return document
            return app.createStandardFacade(openDoc);
        } catch (IOException e) {
            Reporter.get().reportError("Error", "Unable to load document.", //$NON-NLS-1$ //$NON-NLS-2$
                    e, 0);
        } finally {
            // The finally block calls release on the document after the facade has been created,
            // and also on the error path.
            if (openDoc != null) {
                openDoc.release(openDoc);
            }
        }
        return null;
    }

    /**
     * Shows a popup menu built from the script arguments and blocks until it closes, returning the
     * chosen item label or null if it was dismissed without a choice. Strings are items, "-"
     * starts a separated group, and an array is a submenu whose first entry is its label.
     */
    public static Object popUpMenu(Context cx, Scriptable thisObj,
            Object[] args, Function funObj) {
        final JSSApp app = ((JSSApp) thisObj);
        // One-element arrays let the anonymous classes and item actions write back results, since
        // captured locals must be effectively final.
        final String[] result = new String[] { null };
        final boolean finished[] = { false };

        // create the menu
        WidgetDefinition definition = new WidgetDefinition(null);
        definition.setType("menuitem");
        definition.addStyle("flat");
        definition.setComposite(true);

        {
            IWidgetDefinitionContainer lastsegment = null;
            for (Object element : args) {
                lastsegment = processPopupElement(element, definition,
                        lastsegment, "root");
            }
        }

        Control parent = (Control) DialogMapper.get()
                .getTopLevelComponent().getImpl();
        final Menu menu = new Menu(parent);

        // Every built widget item gets the shared result array and the menu as attributes; the
        // item actions read both when selected.
        WidgetTools.build(null, menu, definition,
                new IWidgetItemCustomizer() {
                    public void customizeWidgetItem(IWidgetItem od) {
                        od.setAttribute("result", result);
                        od.setAttribute("menu", menu);
                    }
                });

        if (menu != null) {
            menu.setVisible(true);
            // The listener is added after setVisible; menuHidden sets the flag that ends the wait
            // loop below.
            menu.addMenuListener(new MenuAdapter() {
                @Override
                public void menuHidden(MenuEvent e) {
                    finished[0] = true;
                }
            });

            // When a popup Menu is shown, the application must wait for the
            // menu to be finished:
            Display display = Display.getCurrent();
            // Runs the SWT event loop on the calling thread, which must be the display thread,
            // until the menu hides or the parent control is disposed; without it the call would
            // return before any selection.
            while (!finished[0] && !parent.isDisposed()) {
                display.readAndDispatch();
            }

            // The application must make sure that the menu is also disposed
            menu.dispose();
        }
        return result[0];
    }

    /**
     * Adds one popup element under container and returns the segment that following siblings
     * should join. Ids are built from the prefix and labels: root, then "Sub" and "x" inside it,
     * give root.Sub and root.Sub.x. Elements that are neither String nor NativeArray add nothing
     * and keep the segment.
     */
    protected static IWidgetDefinitionContainer processPopupElement(
            Object element, IWidgetDefinitionContainer container,
            IWidgetDefinitionContainer segment, String idPrefix) {
        if (element instanceof String) {
            String string = (String) element;
            // A "-" replaces the current segment, so the next item opens a new separated group; it
            // adds no item of its own.
            if (string.equals("-")) { //$NON-NLS-1$
                // new segment;
                segment = createSegment(container);
            } else {
                final String item = string;
                String id = idPrefix + "." + element;
                // The first item with no open segment creates one, so items always sit inside a
                // segment.
                if (segment == null) {
                    segment = createSegment(container);
                }
                Action action = new Action() {
                    @Override
                    public boolean isEnabled(IFunctorCall call) {
                        return true;
                    }

                    // On selection the item writes its label into the shared result slot and
                    // disposes the menu, which hides it and ends the wait in popUpMenu.
                    public Object perform(IFunctorCall call) {
                        IAttributeSupport as = (IAttributeSupport) call
                                .getReceiver();
                        ((String[]) as.getAttribute("result"))[0] = item;
                        ((Menu) as.getAttribute("menu")).dispose();
                        return null;
                    }
                };
                action.setId(id);
                action.setLabel(item);
                WidgetDefinition def = WidgetDefinition.create(segment,
                        action);
                def.setType("menuitem");
            }
        } else if (element instanceof NativeArray) {
            NativeArray array = (NativeArray) element;
            if (segment == null) {
                segment = createSegment(container);
            }
            // The first array entry must be a String label; entries from index 1 are processed
            // recursively with the wrapper as container and this id as prefix.
            String label = ((String) array.get(0, array));
            String id = idPrefix + "." + label;

            WidgetDefinition wrapper = new WidgetDefinition(segment, id);
            wrapper.setType("menuitem");
            wrapper.setComposite(true);
            wrapper.setLabel(label);
            // Each submenu starts with no segment, so its groups are independent of the enclosing
            // menu's groups.
            IWidgetDefinitionContainer ll = null;
            for (int i = 1; i < array.getLength(); i++) {
                ll = processPopupElement(array.get(i, array), wrapper, ll,
                        id);
            }
        }
        return segment;
    }

    /**
     * Asks the user for text and returns it, or null when the dialog is not closed with result 0.
     * bPassword hides the typed text and cDefault prefills the field with an empty string when
     * missing.
     */
    public static String response(Context cx, Scriptable thisObj,
            Object[] args, Function funObj) {
        // parse args
        String cQuestion = (String) getArg(args, responseArgs, "cQuestion",
                null);
        String cTitle = (String) getArg(args, responseArgs, "cTitle", null);
        String cDefault = (String) getArg(args, responseArgs, "cDefault", "");
        boolean bPassword = (Boolean) getArg(args, responseArgs,
                "bPassword", Boolean.FALSE);
        String cLabel = (String) getArg(args, responseArgs, "cLabel", null);

        IApplicationWindow window = ApplicationTools.getApplicationWindow();
        Shell parent;
        // Falls back to a default shell when there is no application window or it has no
        // component.
        if (window == null || window.getComponent() == null) {
            parent = SWTStageTools.getParentShellOrDefault();
        } else {
            parent = SWTStageTools.getShellOrDefault((IComponent) window
                    .getComponent());
        }
        InputDialog dialog = new InputDialog(parent, cTitle, cQuestion,
                cLabel, cDefault, bPassword);
        if (dialog.open() == 0) {
            return dialog.getValue();
        }
        return null;
    }

    /**
     * One daemon thread per app object, so pending timeouts run in sequence and do not keep the
     * JVM alive.
     */
    private ScheduledExecutorService timeDaemon = Executors
            .newSingleThreadScheduledExecutor(ThreadTools
                    .newThreadFactoryDaemon("JSSApp timer deamon"));

    private JSSApp() {
        super();
    }

    protected void beep(int nType) {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        toolkit.beep();
    }

    /**
     * Collects a facade for every PDFViewer view part across all application windows, in window
     * then part order; an empty array when none are open.
     */
    public NativeArray getActiveDocs() {
        List<Object> result = new ArrayList<Object>();
        IApplicationWindow[] windows = ApplicationTools.getApplicationWindows();
        for (int nWindow = 0; nWindow < windows.length; nWindow++) {
            IViewPart[] parts = windows[nWindow].getViewParts();
            for (int nPart = 0; nPart < parts.length; nPart++) {
                IViewPart part = parts[nPart];
                if (part instanceof PDFViewer) {
                    result
                            .add(createStandardFacade((part)));
                }
            }
        }
        return JSTools.toNativeArray(result);
    }

    @Override
    public String getClassName() {
        return "JSSApp";
    }

    /**
     * Reports the same major.minor string as viewerVersion.
     */
    public String getFormsVersion() {
        return getViewerVersion();
    }

    @Override
    public Object getImpl() {
        return Application.get();
    }

    public String getLanguage() {
        return LANGUAGE;
    }

    public String getPlatform() {
        return "WIN";
    }

    protected ScheduledExecutorService getTimeDaemon() {
        return timeDaemon;
    }

    public String getViewerType() {
        return "CABAReT";
    }

    public String getViewerVariation() {
        return "Full";
    }

    public String getViewerVersion() {
        return Stage.get().getMajor() + "." + Stage.get().getMinor(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Navigates history only when the current window is an InteractiveApplicationWindow; otherwise
     * nothing happens.
     */
    public void goBack() {
        IApplicationWindow window = ApplicationTools.getApplicationWindow();
        if (window instanceof InteractiveApplicationWindow) {
            ((InteractiveApplicationWindow) window).cmdBackward();
        }
    }

    public void goForward() {
        IApplicationWindow window = ApplicationTools.getApplicationWindow();
        if (window instanceof InteractiveApplicationWindow) {
            ((InteractiveApplicationWindow) window).cmdForward();
        }
    }

    @Override
    protected void publish() {
        // Functions are defined non-enumerable; Rhino resolves each name to a method of this
        // class, using the (Context, Scriptable, Object[], Function) form for the static ones.
        String[] methods = { "alert", "beep", "goBack", "goForward",
                "setTimeOut", "response", "openDoc", "popUpMenu", };

        defineFunctionProperties(methods, getClass(), ScriptableObject.DONTENUM);

        String[] properties = { "formsVersion", "language", "platform",
                "viewerType", "viewerVariation", "viewerVersion",
                "activeDocs", };

        // Each property becomes read-only and is backed by the matching getter, e.g. activeDocs by
        // getActiveDocs.
        for (int nMethod = 0; nMethod < properties.length; nMethod++) {
            defineProperty(properties[nMethod],
                    getClass(), ScriptableObject.READONLY);
        }
    }

    /**
     * Schedules script text to run after delay milliseconds and returns the ScheduledFuture, which
     * can be used to cancel it. The factory is captured on the calling thread because the timer
     * thread has no current Context; factory.call enters one there.
     */
    public Object setTimeOut(String expression, int delay) {
        final ContextFactory factory = Context.getCurrentContext().getFactory();
        return getTimeDaemon().schedule(new Runnable() {
            public void run() {
                factory.call(new ContextAction() {
                    public Object run(Context context) {
                        try {
                            return context.evaluateString(JSSApp.this,
                                    expression, "timer task", 1, null);
                        } catch (RuntimeException e) {
                            // Runtime errors from the script are logged at WARN and the task
                            // yields null instead of propagating to the executor.
                            Log.log(Level.WARN, e.getMessage(),
                                    new Object[] { e });
                        }
                        return null;
                    }
                });
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

}
