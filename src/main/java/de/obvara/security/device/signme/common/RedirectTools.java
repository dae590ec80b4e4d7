/*
 * Builds the three return addresses that are handed to sign-me in a RedirectURLs object. Each
 * address reuses the caller's redirect path and adds the caller's state and one outcome value.
 */
package de.obvara.security.device.signme.common;

import de.bdr.signme.api.v2.gen.RedirectURLs;

import java.net.URI;

public class RedirectTools {

    public static final String ARG_REDIRECT = "redirect";

    public static final String ARG_REDIRECT_CANCEL = "cancel";

    public static final String ARG_REDIRECT_FAIL = "fail";

    public static final String ARG_REDIRECT_OK = "ok";

    public static final String OUTCOME_CANCEL = "cancel";

    public static final String OUTCOME_FAIL = "fail";

    public static final String OUTCOME_OK = "ok";

    public static RedirectURLs createRedirectUrls(URI redirect, String state) {
        RedirectURLs result = new RedirectURLs();
        result.setRedirectURLOnOk(resultUri(redirect, OUTCOME_OK, state));
        result.setRedirectURLOnFail(resultUri(redirect, OUTCOME_FAIL, state));
        result.setRedirectURLOnCancel(resultUri(redirect, OUTCOME_CANCEL, state));
        return result;
    }

    protected static String resultUri(URI redirect, String outcome, String state) {
        return redirect.resolve(URI.create(redirect.getRawPath() + "?state=" + state + "&outcome=" + outcome)).toString();
    }

    private RedirectTools() {
    }

}
