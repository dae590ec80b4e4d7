/*
 * Builds the text summary of a multisign signer wizard and adds the connection page when the
 * wizard starts. The summary takes whatever the superclass produces and appends host, port and
 * user from the wizard's args, each after a localized label and on its own line. The password is
 * not shown.
 */
package de.obvara.stage.security.device.multisign;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.security.device.common.signing.CommonStageSignerWizard;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

public class MultisignDigestSignerWizard extends CommonStageSignerWizard {

    private static IMessageBundle Msg = PACKAGE.Messages;

    public MultisignDigestSignerWizard(IWizardFactory factory, IArgs args) {
        super(factory, args);
    }

    @Override
    protected String basicGetSummary() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(super.basicGetSummary());
        // The blank line separates the two parts only when the inherited summary has text, so an
        // empty base summary does not start with two newlines.
        if (buffer.length() > 0) {
            buffer.append("\n\n");
        }
        String labelString = Msg.getString("MultisignDigestSignerWizard.LabelServer"); //$NON-NLS-1$
        // A missing arg falls back to null, which StringBuilder appends as the text "null". With
        // no "host" the line reads as the label followed by " null".
        buffer.append(labelString).append(' ').append(getArgs().get("host", null)).append(StringTools.LS); //$NON-NLS-1$
        labelString = Msg.getString("MultisignDigestSignerWizard.LabelPort"); //$NON-NLS-1$
        buffer.append(labelString).append(' ').append(getArgs().get("port", null)).append(StringTools.LS); //$NON-NLS-1$
        labelString = Msg.getString("MultisignDigestSignerWizard.LabelUsername"); //$NON-NLS-1$
        buffer.append(labelString).append(' ').append(getArgs().get("user", null)).append(StringTools.LS); //$NON-NLS-1$

        return buffer.toString();
    }

    @Override
    protected void basicStart() {
        // The superclass start runs before the connection page is added.
        super.basicStart();
        addPage(new MultisignConnectionPage());
    }
}
