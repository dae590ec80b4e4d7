/*
 * Wizard page that collects Multisign connection settings (host, port, user, password) through a
 * MultisignDigestSignerArgsViewer placed below a button that opens the Multisign preference page.
 * Each change in the viewer calls updateButtons, so the wizard re-evaluates isPageComplete, which
 * requires a non-empty user and password in the page arguments. update pushes the page arguments
 * into the viewer, so the viewer must exist before update runs. On commit, the chosen hash
 * algorithm is checked against the signature policy, and the finding is added to the wizard's
 * validation results.
 */
package de.obvara.stage.security.device.multisign;

import com.rentatix.claptz.common.preferences.IPreferencesPageFactory;
import com.rentatix.claptz.common.preferences.PreferencesPageOutlet;
import com.rentatix.claptz.common.preferences.swt.PreferencesTools;
import com.rentatix.security.app.signing.SignatureEnvironment;
import com.rentatix.security.device.common.signing.ConnectionPage;

import de.obvara.security.algorithm.common.AlgorithmTools;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.multisign.MultisignSigner;
import de.obvara.security.digest.DigestTools;
import de.obvara.swt.viewer.common.IValueChangedListener;
import de.obvara.swt.viewer.common.ValueChangedEvent;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.validation.IValidationResult;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class MultisignConnectionPage extends ConnectionPage {
  private static final IMessageBundle Msg = PACKAGE.Messages;

  public static final String NAME = "MultisignConnectionPage";

  private MultisignDigestSignerArgsViewer cCallViewer;

  public MultisignConnectionPage() {
    super(NAME);
    setTitle(Msg.getString("MultisignConnectionPage.Title", new Object[] {})); //$NON-NLS-1$
    setDescription(Msg.getString(
        "MultisignConnectionPage.Description", new Object[] {})); //$NON-NLS-1$
  }

  /**
   * Resolves the hash algorithm name from the page arguments, limited to
   * MultisignSigner.SUPPORTED_DIGEST_ALGORITHMS, and has AlgorithmTools rate it against the
   * current SignatureEnvironment policy. The result is added to the wizard whether or not it
   * reports a problem, and the wizard decides how to present it.
   */
  protected void checkForWeakAlgorithm() {
    // report a warning if the selected hash algorithm is considered weak
    String algo = DigestTools.getHashAlgorithmName(
        DigestTools.getHashAlgorithmName(getArgs()), MultisignSigner.SUPPORTED_DIGEST_ALGORITHMS);
    IValidationResult result = AlgorithmTools.checkForWeakHashAlgorithm(
        SignatureEnvironment.get().getPolicy(), algo);
    getWizard().addValidationResult(result);
  }

  protected void createSpecificPageContentControl(Composite parent) {
    Composite parentComposite;

    parentComposite = parent;
    {
      Group group = new Group(parentComposite, SWT.NONE);
      GridLayout groupLayout = new GridLayout();
      SWTTools.configureLayout(groupLayout, true);
      group.setLayout(groupLayout);
      group.setText("Standardeinstellungen"); //$NON-NLS-1$
      group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
      // push button for preferences
      Button button = new Button(group, SWT.NONE);
      button.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
      button.setText("Einstellungen..."); //$NON-NLS-1$
      button.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
          if (PreferencesTools.openPreferences(null, "",
              getPreferencesPageFactories()) == Window.OK) {
          }
        }
      });
    }
    // The viewer is created after the preferences group, so it is laid out below it. Its
    // value-changed listener refreshes the wizard buttons.
    cCallViewer = new MultisignDigestSignerArgsViewer(parentComposite, SWT.NONE);
    cCallViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
    cCallViewer.addValueChangedListener(new IValueChangedListener() {
      @Override
      public void valueChanged(ValueChangedEvent event) {
        onCallViewerChanged();
      }
    });
  }

  protected IPreferencesPageFactory[] getPreferencesPageFactories() {
    return new IPreferencesPageFactory[] { PreferencesPageOutlet.get().lookupPreferencesPageFactory(
        "de.obvara.stage.security.device.multisign.MultisignPreferencePage") //$NON-NLS-1$
    };
  }

  /**
   * Returns true when the failure is a SecurityApplicationException, whose localized message is
   * shown as the page error. Any other exception returns false and is left to the caller.
   */
  public boolean handleFinishFailed(Exception e) {
    if (e instanceof SecurityApplicationException) {
      setErrorMessage(e.getLocalizedMessage());
      return true;
    }
    return false;
  }

  @Override
  public boolean isPageComplete() {
    // The page is incomplete as soon as the base page is. After that, both user and password must
    // be present and non-empty: a set user with an empty password still leaves the page
    // incomplete.
    if (!super.isPageComplete()) {
      return false;
    }
    IArgs args = null;
    if (cCallViewer == null) {
      args = getArgs();
    } else {
      args = cCallViewer.getValue();
    }
    // With the "" default, a missing user key counts the same as an empty one.
    if (StringTools.isEmpty(ArgTools.getString(getArgs(), "user", ""))) { //$NON-NLS-1$ //$NON-NLS-2$
      return false;
    }
    if (CryptoTools.isEmpty(ArgTools.getSecretHide(getArgs(), "password", Secret.EMPTY))) { //$NON-NLS-1$
      return false;
    }
    return true;
  }

  /**
   * Attribute changes can change completeness, so the buttons are refreshed to run isPageComplete
   * again.
   */
  protected void onAttributeChangeEvent(AttributeChangedEvent event) {
    getContainer().updateButtons();
  }

  protected void onCallViewerChanged() {
    getContainer().updateButtons();
  }

  @Override
  protected boolean pageCommit() {
    // The weak-algorithm check runs only after the base commit succeeds. A failed base commit
    // returns false without adding any validation result.
    if (!super.pageCommit()) {
      return false;
    }
    checkForWeakAlgorithm();
    return true;
  }

  @Override
  protected void pageVisible() {
    super.pageVisible();
  }

  @Override
  protected void update() {
    super.update();
    // Requires createSpecificPageContentControl to have run first; before that, cCallViewer is
    // null and this call would throw.
    cCallViewer.setValue(getArgs());
  }
}
