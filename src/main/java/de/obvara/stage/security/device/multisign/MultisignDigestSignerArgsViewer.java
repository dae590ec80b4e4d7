/*
 * Edits an IArgs that holds the Multisign connection keys "host", "port", "user" and "password"
 * through four labelled fields in a two-column group. basicUpdateView copies the keys into the
 * fields, and basicUpdateModel writes the fields back. It removes a key instead of storing an
 * empty string or a zero port, so a blank field and an absent key are equivalent. Every field's
 * change listener calls onValueChanged, which updates the model before notifying this viewer's own
 * listeners, so those listeners see args that include the latest edit. The password is stored in
 * the args as a Secret, not as a plain string.
 */
package de.obvara.stage.security.device.multisign;

import com.rentatix.claptz.common.preferences.IPreferencesPageFactory;
import com.rentatix.claptz.common.preferences.PreferencesPageOutlet;

import de.obvara.swt.viewer.common.IValueChangedListener;
import de.obvara.swt.viewer.common.IntegerViewer;
import de.obvara.swt.viewer.common.NumberViewer;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.swt.viewer.common.ValueChangedEvent;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class MultisignDigestSignerArgsViewer extends Viewer<IArgs> {

  private static final IMessageBundle Msg = PACKAGE.Messages;

  /**
   * These field widgets are created in createControl, so basicUpdateModel and basicUpdateView must
   * not run before the control exists.
   */
  private TextViewer cHost;

  private NumberViewer cPort;

  private TextViewer cUser;

  private TextViewer cPassword;

  public MultisignDigestSignerArgsViewer(Composite parent, int style) {
    super(parent, style);
  }

  public MultisignDigestSignerArgsViewer(Composite parent, int style, Object... initData) {
    super(parent, style, initData);
  }

  @Override
  protected void basicUpdateModel() {
    super.basicUpdateModel();
    // Writes into the current value object. Each field is handled on its own, so one empty field
    // does not affect the keys of the others.
    IArgs args = getValue();
    String string = cHost.stringValue();
    if (StringTools.isEmpty(string)) {
      args.undefine("host"); //$NON-NLS-1$
    } else {
      args.put("host", string); //$NON-NLS-1$
    }
    int port = cPort.intValue();
    // Zero stands for "no port": a port of 0 removes the key. basicUpdateView's default of 0 maps
    // an absent key back to that same empty state.
    if (port == 0) {
      args.undefine("port"); //$NON-NLS-1$
    } else {
      args.put("port", port); //$NON-NLS-1$
    }
    string = cUser.stringValue();
    if (StringTools.isEmpty(string)) {
      args.undefine("user"); //$NON-NLS-1$
    } else {
      args.put("user", string); //$NON-NLS-1$
    }
    string = cPassword.stringValue();
    if (StringTools.isEmpty(string)) {
      args.undefine("password"); //$NON-NLS-1$
    } else {
      // The typed characters are wrapped by Secret.hideTrimmed before storage, so the value under
      // "password" is a Secret, not a String.
      args.put("password", Secret.hideTrimmed(string.toCharArray())); //$NON-NLS-1$
    }
  }

  @Override
  protected void basicUpdateView() {
    super.basicUpdateView();
    IArgs args = getValue();
    // Missing keys fall back to "" and 0, the same values basicUpdateModel treats as unset. A
    // view-then-model round trip therefore leaves an absent key absent, e.g. no "port" key shows 0
    // and writes back as no "port" key.
    String string = ArgTools.getString(args, "host", ""); //$NON-NLS-1$ //$NON-NLS-2$
    cHost.setValue(string);
    int port = ArgTools.getInt(args, "port", 0); //$NON-NLS-1$
    cPort.setValue(port);
    string = ArgTools.getString(args, "user", ""); //$NON-NLS-1$ //$NON-NLS-2$
    cUser.setValue(string);
    // The stored Secret is turned back into text for the masked field. A missing key falls back to
    // Secret.EMPTY and then to the "" default.
    Secret secret = ArgTools.getSecretHide(args, "password", Secret.EMPTY); //$NON-NLS-1$
    cPassword.setValue(CryptoTools.getString(secret, ""));
  }

  protected Control createControl(Composite parent, int style) {
    Composite parentComposite = new Composite(parent, SWT.NONE);
    GridLayout parentLayout = new GridLayout();
    SWTTools.configureLayout(parentLayout, false);
    parentComposite.setLayout(parentLayout);
    {
      Group group = new Group(parentComposite, SWT.NONE);
      // Two columns put each label to the left of its field, one row per setting.
      GridLayout groupLayout = new GridLayout(2, false);
      SWTTools.configureLayout(groupLayout, true);
      group.setLayout(groupLayout);
      group.setText("Individuelle Einstellungen"); //$NON-NLS-1$
      group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
      // host
      {
        Label label = new Label(group, SWT.WRAP);
        label.setText("Server"); //$NON-NLS-1$
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        cHost = new TextViewer(group, SWT.BORDER);
        GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
        cHost.getControl().setLayoutData(layoutData);
        cHost.addValueChangedListener(new IValueChangedListener() {
          @Override
          public void valueChanged(ValueChangedEvent event) {
            onValueChanged();
          }
        });
      }
      // port
      {
        Label label = new Label(group, SWT.WRAP);
        label.setText("Port"); //$NON-NLS-1$
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        cPort = new IntegerViewer(group, SWT.BORDER) {
          @Override
          protected boolean onVerify(VerifyEvent e) {
            // Accepts only digits and control characters, so editing keys such as Backspace still
            // work. A typed "-" or "a" is rejected, so the field cannot take a sign or letters.
            return Character.isDigit(e.character) || Character.isISOControl(e.character);
          }
        };
        GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
        cPort.getControl().setLayoutData(layoutData);
        cPort.addValueChangedListener(new IValueChangedListener() {
          @Override
          public void valueChanged(ValueChangedEvent event) {
            onValueChanged();
          }
        });
      }
      // user
      {
        Label label = new Label(group, SWT.WRAP);
        label.setText("Benutzer"); //$NON-NLS-1$
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        cUser = new TextViewer(group, SWT.BORDER);
        GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
        cUser.getControl().setLayoutData(layoutData);
        cUser.addValueChangedListener(new IValueChangedListener() {
          @Override
          public void valueChanged(ValueChangedEvent event) {
            onValueChanged();
          }
        });
      }
      // password
      {
        Label label = new Label(group, SWT.WRAP);
        label.setText("Kennwort"); //$NON-NLS-1$
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        // SWT.PASSWORD masks the typed characters on screen.
        cPassword = new TextViewer(group, SWT.PASSWORD | SWT.BORDER);
        GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
        cPassword.getControl().setLayoutData(layoutData);
        cPassword.addValueChangedListener(new IValueChangedListener() {
          @Override
          public void valueChanged(ValueChangedEvent event) {
            onValueChanged();
          }
        });
      }
    }
    return parentComposite;
  }

  @Override
  protected IArgs defaultValue() {
    return Args.create();
  }

  protected IPreferencesPageFactory[] getPreferencesPageFactories() {
    return new IPreferencesPageFactory[] { PreferencesPageOutlet.get().lookupPreferencesPageFactory(
        "de.obvara.stage.security.device.multisign.MultisignPreferencePage") //$NON-NLS-1$
    };
  }

  /**
   * Returns true for any field contents; the port field's keystroke filter is the only restriction
   * applied to input here.
   */
  public boolean isValid() {
    return true;
  }

  /**
   * Order matters: updateModel must run first, so listeners notified by valueChanged read args
   * that already hold the new field value.
   */
  protected void onValueChanged() {
    updateModel();
    valueChanged();
  }
}
