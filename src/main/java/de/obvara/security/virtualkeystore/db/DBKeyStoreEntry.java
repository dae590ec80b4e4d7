package de.obvara.security.virtualkeystore.db;

import com.rentatix.security.certstore.storage.db.CertificateDBEnvironment;

import de.obvara.jpa.common.IdObject;
import de.obvara.jpa.common.JPARealm;
import de.obvara.model.common.security.Certificate;
import de.obvara.model.common.tag.Tag;
import de.obvara.security.virtualkeystore.IVirtualKeyStore;
import de.obvara.security.virtualkeystore.IVirtualKeyStoreEntry;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Transient;

/**
 * Certificate-backed keystore entry whose properties are stored as Tag rows owned by the
 * certificate returned by getDBCertificate(); every property method requires setParent to have
 * been called first.
 */
public abstract class DBKeyStoreEntry implements IVirtualKeyStoreEntry {

	public final static String PROP_TRUSTAPP = "trustapp";

	@Transient
	private DBKeyStore parent;

	protected DBKeyStoreEntry() {
		super();
	}

	/**
	 * Add a (property) entry for the certificate.
	 * 
	 * @param name
	 *            The property name.
	 * @param value
	 *            The property value.
	 */
	public void addProperty(final String name, final String value) {
		getParent().getCertificateDB()
				.performTransaction(new IFunctor<Object>() {

					@Override
					public Object perform(IFunctorCall call) {
						// Adds only when the exact name/value pair is absent, so one name can hold
						// several values, but the same pair is never stored twice.
						if (Tag.META.selectSingleByOwner(getDBCertificate(),
								name, value) == null) {
							basicAddTag(getDBCertificate(), name, value);
						}
						return null;
					}

				});
	}

	/**
	 * Add a Tag entry for an {@link IdObject}.
	 * 
	 * @param owner
	 *            The {@link IdObject} to add a tag to
	 * @param name
	 *            The tag name.
	 * @param value
	 *            The tag value.
	 * 
	 * @return the created {@link Tag} instance.
	 */
	protected Tag basicAddTag(IdObject owner, String name, String value) {
		Tag tag = new Tag();
		tag.setEntity(owner);
		tag.setName(name);
		tag.setValue(value);
		// A tag must point at a persisted owner, so a transient certificate is persisted and
		// flushed first; a transaction is begun only if none is active.
		if (!owner.isPersistent()) {
			EntityManager em = JPARealm.getRealm().getEntityManager();
			if (!em.getTransaction().isActive()) {
				em.getTransaction().begin();
			}
			em.persist(owner);
			em.flush();
		}
		tag.save();
		return tag;
	}

	protected void basicDispose() {
		// Deletes every tag of the certificate; subclasses extend this to remove the entity itself
		// within the same transaction.
		List<Tag> tags = (List<Tag>) (List) Tag.META
				.selectByOwner(getDBCertificate());
		for (Tag tag : tags) {
			tag.delete();
		}
	}

	@Override
	public void dispose() {
		// Runs on the environment's certificate DB rather than the parent's; the parent is
		// notified only after the transaction returns.
		CertificateDBEnvironment.get().getCertificateDB()
				.performTransaction(new IFunctor<Object>() {

					@Override
					public Object perform(IFunctorCall call) {
						basicDispose();
						return null;
					}

				});
		getParent().triggerChanged();
	}

	protected abstract Certificate getDBCertificate();

	@Override
	public DBKeyStore getParent() {
		return parent;
	}

	/**
	 * The map of all properties of the certificate.
	 * 
	 * @return A Map of all properties
	 */
	public Map<String, String> getProperties() {
		return (Map<String, String>) getParent().getCertificateDB()
				.performAction(new IFunctor<Map<String, String>>() {

					@Override
					public Map<String, String> perform(IFunctorCall call)
							throws FunctorException {
						// Tags sharing a name collapse to one entry; which value survives depends
						// on the order selectByOwner returns them in.
						List<Tag> tags = (List<Tag>) (List) Tag.META
								.selectByOwner(getDBCertificate());
						Map<String, String> result = new HashMap<String, String>();
						for (Tag tag : tags) {
							result.put(tag.getName(), tag.getValue());
						}
						return result;
					}
				});
	}

	/**
	 * The value of the certificate property with the name provided.
	 * 
	 * @param name
	 *            The property name to lookup the value for.
	 * 
	 * @return The value of the certificate property or <code>null</code>.
	 */
	public String getProperty(final String name) {
		return (String) getParent().getCertificateDB().performAction(
				new IFunctor<String>() {

					@Override
					public String perform(IFunctorCall call)
							throws FunctorException {
						// Returns one tag for the name even when several exist; use
						// getPropertyList to see all values.
						Tag tag = Tag.META.selectSingleByOwner(
								getDBCertificate(), name);
						return tag == null ? null : tag.getValue();
					}
				});
	}

	/**
	 * The list of values for the certificate property with the name provided.
	 * 
	 * @param name
	 *            The property name to lookup the values for.
	 * 
	 * @return The list of property values
	 */
	public List<String> getPropertyList(final String name) {
		return (List<String>) getParent().getCertificateDB()
				.performAction(new IFunctor<List<String>>() {
					@Override
					public List<String> perform(IFunctorCall call)
							throws FunctorException {
						List<Tag> tags = (List<Tag>) (List) Tag.META
								.selectByOwner(getDBCertificate(), name);
						List<String> result = new ArrayList<String>();
						for (Tag tag : tags) {
							result.add(tag.getValue());
						}
						return result;
					}
				});
	}

	/**
	 * An entry counts as trusted only when a trustapp tag with value "default" exists; other
	 * trustapp values are ignored.
	 */
	@Override
	public boolean isTrusted() {
		List<String> props = getPropertyList(PROP_TRUSTAPP);
		return props.contains("default");
	}

	/**
	 * Remove a property entry for a certificate based on propertyname/value
	 * 
	 * @param propertyName
	 *            The property name.
	 * @param value
	 *            The property value
	 */
	public void removeProperty(final String propertyName, final String value) {
		getParent().getCertificateDB()
				.performTransaction(new IFunctor<Object>() {

					@Override
					public Object perform(IFunctorCall call) {
						// Removes a single matching tag; nothing happens when the pair is absent.
						Tag tag = Tag.META.selectSingleByOwner(
								getDBCertificate(), propertyName, value);
						if (tag != null) {
							tag.delete();
						}
						return null;
					}

				});
	}

	/**
	 * Does nothing; the alias is derived internally and cannot be set from
	 * outside.
	 * 
	 * @param alias
	 *            ignored
	 */
	public void setAlias(String alias) {
	}

	/**
	 * The cast fails with ClassCastException for any keystore other than DBKeyStore.
	 */
	public void setParent(IVirtualKeyStore keyStore) {
		this.parent = (DBKeyStore) keyStore;
	}

	/**
	 * Set the property for the certificate.
	 * 
	 * @param name
	 *            The property name.
	 * @param value
	 *            The property value.
	 */
	public void setProperty(final String name, final String value) {
		getParent().getCertificateDB()
				.performTransaction(new IFunctor<Object>() {

					@Override
					public Object perform(IFunctorCall call) {
						// Replaces the value of the first tag with this name rather than adding
						// another, unlike addProperty.
						Tag tag = Tag.META.selectSingleByOwner(
								getDBCertificate(), name);
						if (tag == null) {
							basicAddTag(getDBCertificate(), name, value);
						} else {
							tag.setValue(value);
						}
						return null;
					}

				});
	}

	/**
	 * Trust is modelled as the trustapp/"default" property, so toggling it goes through the same
	 * tag storage.
	 */
	@Override
	public void setTrusted(boolean trust) {
		if (trust) {
			addProperty(PROP_TRUSTAPP, "default");
		} else {
			removeProperty(PROP_TRUSTAPP, "default");
		}
	}

}
