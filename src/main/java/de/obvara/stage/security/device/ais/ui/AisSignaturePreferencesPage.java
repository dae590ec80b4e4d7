/*
 * Shows an overview page with two links that switch the enclosing settings dialog to sibling
 * preference pages. The first link's anchors are matched by their text to choose the on-demand or
 * static page. Any anchor in the second link opens the environment page.
 */
package de.obvara.stage.security.device.ais.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;
import com.rentatix.claptz.common.settings.SettingsContext;
import com.rentatix.claptz.common.settings.swt.SettingsDialog;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

/**
 * Preferences page for Dorvovex with subpages
 *
 */
public class AisSignaturePreferencesPage extends CommonPreferencesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		SWTTools.configureLayout(gridLayout, false);
		composite.setLayout(gridLayout);
		// Must run before convertHorizontalDLUsToPixels below, which needs the font metrics it
		// captures.
		initializeDialogUnits(composite);

		setControl(composite);
		// These two strings are both inserted into the link text and compared with ev.text. The
		// message must therefore render anchors whose text is exactly these values.
		final String textOnDemand = Msg.getString("AisSignaturePreferencesPage.infoLink.text.onDemand");
		final String textStatic = Msg.getString("AisSignaturePreferencesPage.infoLink.text.static");

		Link infoLink = new Link(composite, SWT.WRAP);
		GridData gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
		// A fixed width hint bounds the wrapping link so it does not widen the page to one long
		// line.
		gridData.widthHint = convertHorizontalDLUsToPixels(200);
		infoLink.setLayoutData(gridData);
		infoLink.setText(Msg.getString("AisSignaturePreferencesPage.infoLink.text", textOnDemand, textStatic));
		infoLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent ev) {
				// The settings context is cast to reach the dialog hosting this page, so page
				// switching relies on that container being a SettingsDialog.
				SettingsDialog dialog = (SettingsDialog) ((SettingsContext) getSettingsContext()).getSettingsContainer();
				if (textOnDemand.equals(ev.text)) {
					dialog.selectPage(AisOnDemandPreferencesPage.class.getName());
				} else if (textStatic.equals(ev.text)) {
					dialog.selectPage(AisStaticPreferencesPage.class.getName());
				} else {
					// Reached when the clicked anchor matches neither string.
					throw new InternalError();
				}
			}
		});

		Link environmentLink = new Link(composite, SWT.NONE);
		environmentLink.setText(Msg.getString("AisSignaturePreferencesPage.environmentLink.text"));
		environmentLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent ev) {
				((SettingsDialog) ((SettingsContext) getSettingsContext())
						.getSettingsContainer())
								.selectPage(AisEnvironmentPreferencesPage.class.getName());
			}
		});
	}

}
