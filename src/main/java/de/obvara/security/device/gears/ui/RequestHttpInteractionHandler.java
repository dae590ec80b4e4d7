/*
 * Handles RequestHttpInteraction activities. When both outOfBand and useSystemBrowser are set, the
 * handler opens the interaction URL in the desktop browser. Otherwise it passes the activity on to
 * the Toolkit instance, used as an IActivityHandler. Both flags start false and are changed only
 * through their setters, so passing the activity on is the default.
 */
package de.obvara.security.device.gears.ui;

import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.IActivityHandler;
import de.obvara.tools.activity.RequestHttpInteraction;
import de.obvara.tools.ui.Toolkit;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class RequestHttpInteractionHandler implements IActivityHandler {
    /**
     * Activate Out Of Band handling of HTTP interactions.
     */
    public static final String ARG_OUTOFBAND = "outOfBand";

    private boolean outOfBand;

    private boolean useSystemBrowser;

    @Override
    public <R> void activityEnter(IActivity<R> activity) {
        // The cast assumes only RequestHttpInteraction activities are routed to this handler; any
        // other activity fails with a ClassCastException.
        RequestHttpInteraction requestHttpInteraction = (RequestHttpInteraction) activity;
        // The system browser is used only when both flags are set.
        if (outOfBand && useSystemBrowser) {
            try {
                URI uri = new URI(requestHttpInteraction.getUrl());
                Desktop.getDesktop().browse(uri);
            } catch (IOException | UnsupportedOperationException | URISyntaxException e) {
                PACKAGE.Log.warn(e.getMessage(), e);
            }
        } else {
            ((IActivityHandler) Toolkit.get()).activityEnter(activity);
        }
    }

    public void setOutOfBand(boolean outOfBand) {
        this.outOfBand = outOfBand;
    }

    public void setUseSystemBrowser(boolean useSystemBrowser) {
        this.useSystemBrowser = useSystemBrowser;
    }

}
