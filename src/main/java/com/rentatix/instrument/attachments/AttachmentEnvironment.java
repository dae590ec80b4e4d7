/*
 * Remembers the most recent load and save locations for attachments in a shared locator memory
 * under one fixed context key, and falls back to the file environment's base directory when
 * nothing is stored. One process-wide instance is reached through get(); the load and save methods
 * only fix the use-case string passed to the generic getRecentLocation and setRecentLocation.
 */
package com.rentatix.instrument.attachments;

import com.rentatix.application.common.LocatorUseMemory;

import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;

/**
 * Manager of common information used by the attachment facilities.
 */
public class AttachmentEnvironment {

    /**
     * Created eagerly when the class loads; get() returns only this instance, even though the
     * protected constructor allows subclasses.
     */
    private static final AttachmentEnvironment INSTANCE = new AttachmentEnvironment();

    /**
     * Context key that keeps these use cases apart from other entries in the shared locator
     * memory.
     */
    public static final String LOCATOR_RECENTCONTEXT = "com.rentatix.instrument.attachments";

    public static AttachmentEnvironment get() {
        return INSTANCE;
    }

    protected AttachmentEnvironment() {
        super();
    }

    public String getRecentLoadLocation() {
        return getRecentLocation("load");
    }

    /**
     * When the memory holds no location for the use case, the base directory's absolute path is
     * returned instead, so a first load or save starts there.
     */
    public String getRecentLocation(String usecase) {
        String result = LocatorUseMemory.get().getLocation(usecase, LOCATOR_RECENTCONTEXT);
        if (result == null) {
            result = FileEnvironment.get().getBaseDir().getAbsolutePath();
        }
        return result;
    }

    public String getRecentSaveLocation() {
        return getRecentLocation("save");
    }

    public void setRecentLoadLocation(String location) {
        setRecentLocation(
            "load",
            location);
    }

    public void setRecentLocation(String usecase, ILocator locator) {
        LocatorUseMemory.get().setLocator(
            usecase,
            AttachmentEnvironment.LOCATOR_RECENTCONTEXT,
            locator);
    }

    /**
     * Wraps the path in a FileLocator before storing it, so a later getRecentLocation with the
     * same use case reads it back.
     */
    public void setRecentLocation(String usecase, String location) {
        ILocator locator = new FileLocator(location);
        setRecentLocation(usecase, locator);
    }

    public void setRecentSaveLocation(String location) {
        setRecentLocation(
            "save",
            location);
    }

}
