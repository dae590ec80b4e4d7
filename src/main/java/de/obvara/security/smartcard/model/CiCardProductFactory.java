/*
 * Builds a card product from an XML card info resource on the class path. createCardProduct gets
 * the parsed description through getConfiguration, which reads and parses the resource once and
 * caches it. It then creates the product class named by the root's "class" attribute. The product
 * receives this factory and the description, and decides through accept whether the card on the
 * connection is its kind. Only then is accepted called and the product returned; otherwise the
 * result is null. setCardInfoFile drops the cache, so the next call reads the new resource.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A card product factory configured by a card info file (an XML resource). The root element
 * names the product class ("class", default {@link CiCardProduct}) and holds the product
 * description read by the product.
 */
public class CiCardProductFactory implements ICardProductFactory {

	/**
	 * Class-path resource name; it also serves as the id while no id is set.
	 */
	private String cardInfoFile;

	private IElement configuration;

	private String id;

	public CiCardProductFactory() {
		super();
	}

	@Override
	public ICardProduct createCardProduct(ICardConnection connection) throws CardApplicationException {
		IElement config;
		try {
			config = getConfiguration();
		} catch (IOException e) {
			throw CardApplicationException.create("card info " + cardInfoFile + " not readable", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		CiCardProduct product = createProductInstance(config);
		// Factory and description are set before accept so the product can use them while
		// deciding.
		product.setFactory(this);
		product.setConfiguration(config);
		if (!product.accept(this, connection)) {
			return null;
		}
		product.accepted(this, connection);
		return product;
	}

	protected CiCardProduct createProductInstance(IElement config) throws CardApplicationException {
		String className = config.attributeValue("class", null); //$NON-NLS-1$
		if (className == null) {
			return new CiCardProduct();
		}
		try {
			// The class is initialized through this class's loader. A class that is not a
			// CiCardProduct fails the cast and is reported as not available, just like a missing
			// class.
			Class<?> clazz = Class.forName(className, true, getClass().getClassLoader());
			return (CiCardProduct) clazz.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw CardApplicationException.create("card product " + className + " not available", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public String getCardInfoFile() {
		return cardInfoFile;
	}

	/**
	 * The parsed card info file (read once).
	 */
	public synchronized IElement getConfiguration() throws IOException {
		if (configuration == null) {
			if (cardInfoFile == null) {
				throw new IOException("no card info file"); //$NON-NLS-1$
			}
			// ClassLoader.getResourceAsStream expects names without a leading slash, so
			// "/cards/x.xml" becomes "cards/x.xml".
			String resource = cardInfoFile.startsWith("/") ? cardInfoFile.substring(1) : cardInfoFile; //$NON-NLS-1$
			ClassLoader loader = getClass().getClassLoader();
			try (InputStream in = loader.getResourceAsStream(resource)) {
				if (in == null) {
					throw new IOException("card info " + cardInfoFile + " not found"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				in.transferTo(out);
				configuration = ElementTools.parseElement(new String(out.toByteArray(), StandardCharsets.UTF_8));
			}
		}
		return configuration;
	}

	@Override
	public String getId() {
		return id != null ? id : cardInfoFile;
	}

	public void setCardInfoFile(String cardInfoFile) {
		this.cardInfoFile = cardInfoFile;
		this.configuration = null;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "CiCardProductFactory[" + getId() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
