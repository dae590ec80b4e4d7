/*
 * Parses certificate group library XML into a CertificateGroupNode tree with Apache Commons
 * Digester. customizeDigester creates the object factory and installs the rules. parse pushes the
 * parser itself as the bottom of the stack, so the groups element ends up in setLibrary.
 */
package com.rentatix.security.certstore.storage.file;

import de.obvara.security.virtualkeystore.IVirtualKeyStore;
import de.obvara.tools.digester.DigesterBasedParser;
import de.obvara.tools.valueholder.IValueHolder;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.digester.Digester;

public class CertificateGroupLibraryParser extends DigesterBasedParser {

    public static void defineRules(Digester digester, CertificateGroupLibraryDigesterObjectFactory factory) {
        digester.addFactoryCreate("*/groups", factory);
        digester.addFactoryCreate("*/group", factory);
        digester.addFactoryCreate("*/cert", factory);

        digester.addSetNext("*/groups", "setLibrary");
        digester.addSetNext("*/group", "addChild");
        digester.addSetNext("*/cert", "addChild");

        digester.addBeanPropertySetter("*/alias");
    }

    private CertificateGroupLibraryDigesterObjectFactory factory;

    private CertificateGroupNode library;

    @Override
    protected void customizeDigester(Digester digester) {
        super.customizeDigester(digester);

        factory = new CertificateGroupLibraryDigesterObjectFactory();
        factory.setVirtualKeyStoreHolder(getVirtualKeyStoreHolder());

        defineRules(digester, factory);
    }

    /**
     * Delegates to the factory, which exists only after customizeDigester has run; the setter
     * below has the same requirement.
     */
    public IValueHolder<IVirtualKeyStore> getVirtualKeyStoreHolder() {
        return factory.getVirtualKeyStoreHolder();
    }

    @Override
    public Object parse(InputStream content) throws IOException {
        // we are the target for our content
        getDigester().push(this);

        super.parse(content);

        // Stays null when no groups element was parsed.
        return library;
    }

    public void setLibrary(CertificateGroupNode library) {
        this.library = library;
    }

    public void setVirtualKeyStoreHolder(IValueHolder<IVirtualKeyStore> virtualKeyStore) {
        factory.setVirtualKeyStoreHolder(virtualKeyStore);
    }
}
