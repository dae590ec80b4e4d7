/*
 * Wizard page that lists all registered signer presets and lets the user pick one. Picking a
 * preset refreshes the wizard buttons, so their state follows isPageComplete. On commit the chosen
 * preset is stored in the wizard, and its id is put into the page arguments under "presets". The
 * page may be skipped when the wizard already holds a selected preset.
 */
package de.obvara.security.device.gears.ui;

import com.rentatix.security.common.AbstractSecurityWizardPage;

import de.obvara.security.device.gears.app.signature.GearsSignerPresets;
import de.obvara.swt.control.list.IListElementFactory;
import de.obvara.swt.control.list.SimpleListElement;
import de.obvara.swt.control.list.SingleSelectListComposite;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class GearsPresetsSelectionWizardPage extends
        AbstractSecurityWizardPage<GearsDigestSignerWizard> {
    /**
     * Builds one list row per preset, showing its name and its description.
     */
    private static IListElementFactory ListElementFactory = (parent, object) -> {
        GearsSignerPresets presets = (GearsSignerPresets) object;
        SimpleListElement listElement = new SimpleListElement(parent, SWT.NONE);
        listElement.setPresentation(presets.getName(), presets.getDescription());
        return listElement;
    };

    private static final String NAME = GearsPresetsSelectionWizardPage.class.getName();

    private SingleSelectListComposite presetsList;

    public GearsPresetsSelectionWizardPage() {
        super(NAME);
        setTitle(PACKAGE.Messages.getString("GearsPresetsSelectionWizardPage.title"));
        // Allows skipping, which isSkipPage uses together with the wizard's current selection.
        setMayBeSkipped(true);
    }

    @Override
    protected Control createControlBodyScrolled(Composite parent) {
        presetsList = new SingleSelectListComposite(parent, SWT.NONE);
        presetsList.setEmptyListMessage(PACKAGE.Messages.getString(
                "GearsPresetsSelectionWizardPage.presetsList.emptyListMessage"));
        presetsList.setListElementFactory(ListElementFactory);
        // updateButtons makes the container ask isPageComplete again, so Next is enabled as soon
        // as a preset is selected.
        presetsList.addSelectionListener(event -> getWizard().getContainer().updateButtons());
        // Must run after presetsList is assigned, because update fills and selects in that list.
        update();
        return presetsList;
    }

    @Override
    public boolean isPageComplete() {
        if (!super.isPageComplete()) {
            return false;
        }
        // Before the control is created there is no list and no selection, so the page counts as
        // incomplete.
        if (presetsList == null) {
            return false;
        }
        return presetsList.getSelection() != null;
    }

    @Override
    public boolean isSkipPage() {
        // The page is skipped only when the superclass allows it and a preset was already chosen,
        // for example by an earlier commit.
        if (!super.isSkipPage()) {
            return false;
        }
        GearsSignerPresets selectedPresets = getWizard().getSelectedPresets();
        return selectedPresets != null;
    }

    @Override
    protected boolean pageCommit() {
        if (!super.pageCommit()) {
            return false;
        }
        // The superclass commit runs first, and this page commits only with a selected preset.
        GearsSignerPresets presets = (GearsSignerPresets) presetsList.getSelection();
        if (presets == null) {
            return false;
        }
        getWizard().setSelectedPresets(presets);
        // Other steps can read the chosen preset's id from the page arguments under the key
        // "presets".
        getArgs().put("presets", presets.getId());
        return true;
    }

    protected void update() {
        // The registered presets are copied into a new list, so sorting does not touch the
        // registry's own list.
        List<GearsSignerPresets> list = new ArrayList<>(GearsSignerPresets.getRegisteredPresets());
        // default presets first, the rest by name
        list.sort((o1, o2) -> {
            if (o1.isDefault()) {
                return -1;
            } else if (o2.isDefault()) {
                return 1;
            }
            return o1.getName().compareTo(o2.getName());
        });
        presetsList.setListData(list);
        GearsSignerPresets selectedPresets = getWizard().getSelectedPresets();
        // When the page is shown again, the previously chosen preset is selected again.
        if (selectedPresets != null) {
            presetsList.selectObject(selectedPresets);
        }
    }

}
