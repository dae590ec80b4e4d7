/*
 * Gives the product a lazily built preferences node and, in install, sets the shared validation
 * environment's default qualification severity to error. Each constructor call stores itself in a
 * static field that get() returns. The first getPreferences() call builds the node under the name
 * from getPreferencesName() and passes its DEFAULT-restricted view to the empty preferencesInit
 * hook.
 */
package de.obvara.stage.product.signlivecc;

import com.rentatix.security.app.validation.ValidationEnvironment;

import de.obvara.security.app.validation.commonpki.qes.QualificationSeverity;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesFactory;

import javax.annotation.PostConstruct;

public final class SignLiveCC implements IPreferencesSupport {
    private static final IMessageBundle Msg = PACKAGE.Messages;

    @SuppressWarnings("hiding")
    public static final String NAME = SignLiveCC.class.getName();

    /**
     * Null until the first construction; afterward it holds the last instance built.
     */
    private static SignLiveCC Instance;

    public static SignLiveCC get() {
        return Instance;
    }

    private IPreferences preferences;

    public SignLiveCC() {
        Instance = this;
    }

    protected IPreferences createPreferences() {
        String preferencesName = getPreferencesName();
        IPreferences preferences = PreferencesFactory.get().getRoot()
                .node(preferencesName);
        preferencesInit(preferences.restrict("DEFAULT")); //$NON-NLS-1$
        return preferences;
    }

    @Override
    public final IPreferences getPreferences() {
        if (preferences == null) {
            preferences = createPreferences();
        }
        return preferences;
    }

    protected String getPreferencesName() {
        return "de.obvara.prefs.signlivecc"; //$NON-NLS-1$
    }

    @PostConstruct
    public void install() {
        // Writes to the validation environment's own preferences, not to this class's node.
        ValidationEnvironment.get()
                .getPreferences()
                .restrict("DEFAULT")
                .put("qualificationSeverity",
                        QualificationSeverity.ERROR.getId());

    }

    protected void preferencesInit(IPreferences preferences) {
    }

}
