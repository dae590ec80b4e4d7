/*
 * Properties page for a ProcessorCall whose real factory is a MultisignDigestSignerFactory. It
 * shows a button that opens the Multisign preference page, above a
 * MultisignDigestSignerArgsViewer. basicUpdateView passes the call's processor factory args to the
 * viewer. pageCommit refuses to commit and reports an error when the viewer says its input is
 * invalid. supports limits the page to calls with a matching factory.
 */
package de.obvara.stage.security.device.multisign;

import com.rentatix.claptz.common.preferences.IPreferencesPageFactory;
import com.rentatix.claptz.common.preferences.PreferencesPageOutlet;
import com.rentatix.claptz.common.preferences.swt.PreferencesTools;
import com.rentatix.claptz.common.processor.ProcessorCall;
import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class MultisignDigestSignerCallPage extends
    CommonPropertiesPage<ProcessorCall> {

  private static final IMessageBundle Msg = PACKAGE.Messages;
  private MultisignDigestSignerArgsViewer argsViewer;

  public MultisignDigestSignerCallPage() {
    super("Multisign Signatur"); //$NON-NLS-1$
  }

  protected void basicUpdateView() {
    // Depends on createControl having built argsViewer; the call's processor factory args become
    // the viewer's value.
    argsViewer.setValue(getObject().getProcessorFactoryArgs());
  }

  public void createControl(Composite parent) {
    // buildup control
    Composite parentComposite = new Composite(parent, SWT.NONE);
    parentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
        true));
    setControl(parentComposite);
    {
      GridLayout layout = new GridLayout(1, false);
      SWTTools.configureLayout(layout, false);
      parentComposite.setLayout(layout);
    }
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
    {
      argsViewer = new MultisignDigestSignerArgsViewer(parentComposite,
          SWT.NONE);
      // Unlike the preferences group, the viewer takes extra vertical space as well as horizontal,
      // so it fills the rest of the page.
      GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
      argsViewer.getControl().setLayoutData(layoutData);
    }
  }

  protected IPreferencesPageFactory[] getPreferencesPageFactories() {
    return new IPreferencesPageFactory[] { PreferencesPageOutlet.get()
        .lookupPreferencesPageFactory(
            "de.obvara.stage.security.device.multisign.MultisignPreferencePage") //$NON-NLS-1$
    };
  }

  @Override
  protected boolean pageCommit() {
    // Invalid viewer input stops the commit: it reports an error and returns false before
    // super.pageCommit runs.
    if (!argsViewer.isValid()) {
      Reporter.get().reportError("Fehler",
          "Die eingegebenen Daten sind nicht korrekt", null,
          0);
      return false;
    }
    argsViewer.getValue();

    return super.pageCommit();
  }

  @Override
  public boolean supports(ISettingsContext context) {
    // The base check runs first, so the cast below happens only for contexts the base page
    // accepts. The context object must be a ProcessorCall, or the cast throws ClassCastException.
    if (!super.supports(context)) {
      return false;
    }
    ProcessorCall processorCall = (ProcessorCall) context.getObject();
    try {
      // Resolving the real factory can throw ObjectCreationException. Such a call is treated as
      // unsupported instead of passing the error on.
      return processorCall.getRealFactory() instanceof MultisignDigestSignerFactory;
    } catch (ObjectCreationException ex) {
      return false;
    }
  }
}
