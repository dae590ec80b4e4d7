package de.obvara.asn1.model;

import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.PrettyPrinter;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * Common base of the ASN.1 model objects: a typed view on an
 * {@link ASN1ValueHolder}.
 * <p>
 * Instances are made by the {@link Factory} of the class, either from an
 * encoded value ({@link Factory#create(ASN1Encodable)}) or empty
 * ({@link Factory#createNew()}). The object is itself an ASN.1 object encoding
 * to the current state of its holder.
 * </p>
 */
public class ASN1Based extends ASN1Object {

	/**
	 * Creates the model objects of one class.
	 * <p>
	 * The class made is the type argument of the factory; abstract (CHOICE)
	 * classes pick the factory of the concrete class in
	 * {@link #selectSubtypeFactory(ASN1Encodable)}.
	 * </p>
	 * 
	 * @param <T>
	 */
	public static class Factory<T extends ASN1Based> {

		/**
		 * Resolved on first use and cached; racing threads compute the same class.
		 */
		private Class<T> type;

		public Factory() {
			super();
		}

		/**
		 * Create the object for value. Objects passed in share their holder with
		 * the result.
		 * 
		 * @param value
		 * @return the new object or null if value is null
		 * @throws IllegalArgumentException
		 *             if value does not fit
		 */
		public T create(ASN1Encodable value) {
			if (value == null) {
				return null;
			}
			try {
				return basicCreate(value);
			} catch (ObjectCreationException e) {
				// Only ObjectCreationException is wrapped; an IllegalStateException from
				// instantiation passes through unchanged.
				throw new IllegalArgumentException("cannot create " + getType().getName() + " from "
						+ value, e);
			}
		}

		/**
		 * Create an empty object ready to be filled.
		 */
		public T createNew() {
			// The holder is set before initializeAfterCreateNew, because subclasses put their
			// mandatory members into it.
			T result = basicCreateInstance();
			result.setValueHolder(basicCreateValueHolder());
			result.initializeAfterCreateNew();
			return result;
		}

		@SuppressWarnings("unchecked")
		protected T basicCreate(ASN1Encodable value) throws ObjectCreationException {
			ASN1Based.Factory subtypeFactory = selectSubtypeFactory(value);
			// A CHOICE factory hands over to the concrete one; the check against this stops a
			// factory that selects itself from recursing forever.
			if (subtypeFactory != null && subtypeFactory != this) {
				return (T) subtypeFactory.basicCreate(value);
			}
			T result = basicCreateInstance();
			ASN1ValueHolder holder = ASN1ValueHolder.create(value);
			// The factory, not the parse, decides whether an application tag is read as explicit.
			if (holder instanceof ASN1ApplicationSpecificHolder) {
				((ASN1ApplicationSpecificHolder) holder).setExplicit(isExplicit());
			}
			result.setValueHolder(holder);
			// The holder is set before initializeAfterCreate so that subclasses can read their
			// members from it.
			result.initializeAfterCreate();
			return result;
		}

		/**
		 * Instantiate the class made by this factory.
		 */
		protected T basicCreateInstance() {
			Class<T> clazz = getType();
			// An abstract class can only be made through a subtype factory; reaching this means
			// none was selected.
			if (Modifier.isAbstract(clazz.getModifiers())) {
				throw new IllegalStateException("no subtype of abstract " + clazz.getName()
						+ " selected");
			}
			try {
				java.lang.reflect.Constructor<T> constructor = clazz.getDeclaredConstructor();
				// This lets model classes keep their no-argument constructors non-public.
				constructor.setAccessible(true);
				return constructor.newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("cannot instantiate " + clazz.getName(), e);
			}
		}

		/**
		 * The holder of a new, empty object; a SEQUENCE by default.
		 */
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1SequenceHolder();
		}

		/**
		 * The class of the objects made.
		 */
		@SuppressWarnings("unchecked")
		public Class<T> getType() {
			if (type == null) {
				type = (Class<T>) resolveType(getClass());
			}
			return type;
		}

		/**
		 * true if the (application) tag of the value is explicit.
		 */
		public boolean isExplicit() {
			// Application tags are read explicitly unless a factory overrides this.
			return true;
		}

		/**
		 * The factory for the concrete class of value, or null if this factory
		 * makes it.
		 * 
		 * @param value
		 * @throws ObjectCreationException
		 */
		protected ASN1Based.Factory selectSubtypeFactory(ASN1Encodable value)
				throws ObjectCreationException {
			return null;
		}

		/**
		 * Walks from the factory class up to Factory and maps each superclass type parameter to
		 * the argument given below it. For example, OctetString.FACTORY has class
		 * OctetString.Factory, whose superclass argument is its own variable T; that variable
		 * stays unbound and resolves to its bound, OctetString.
		 */
		private static Class<?> resolveType(Class<?> factoryClass) {
			Map<TypeVariable<?>, Type> bindings = new HashMap<TypeVariable<?>, Type>();
			Class<?> current = factoryClass;
			while (current != null && current != Factory.class) {
				Type superType = current.getGenericSuperclass();
				Class<?> superClass = current.getSuperclass();
				if (superType instanceof ParameterizedType && superClass != null) {
					Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
					TypeVariable<?>[] params = superClass.getTypeParameters();
					for (int i = 0; i < args.length && i < params.length; i++) {
						Type arg = args[i];
						// A variable passed up from a subclass is followed to the concrete
						// argument bound further down.
						while (arg instanceof TypeVariable && bindings.containsKey(arg)) {
							arg = bindings.get(arg);
						}
						bindings.put(params[i], arg);
					}
				}
				current = superClass;
			}
			Type bound = bindings.get(Factory.class.getTypeParameters()[0]);
			if (bound != null) {
				return toClass(bound);
			}
			// raw factory: the enclosing model class
			Class<?> enclosing = factoryClass.getEnclosingClass();
			if (enclosing != null && ASN1Based.class.isAssignableFrom(enclosing)) {
				return enclosing;
			}
			return ASN1Based.class;
		}

		private static Class<?> toClass(Type type) {
			if (type instanceof Class) {
				return (Class<?>) type;
			}
			if (type instanceof ParameterizedType) {
				return toClass(((ParameterizedType) type).getRawType());
			}
			// An unbound variable resolves to its first bound, so T extends OctetString gives
			// OctetString.
			if (type instanceof TypeVariable) {
				Type[] bounds = ((TypeVariable<?>) type).getBounds();
				if (bounds.length > 0) {
					return toClass(bounds[0]);
				}
			}
			// Any other type falls back to ASN1Based.
			return ASN1Based.class;
		}
	}

	private ASN1ValueHolder valueHolder;

	public ASN1Based() {
		super();
	}

	/**
	 * The DER encoding.
	 */
	public byte[] getDEREncoded() throws IOException {
		// Fails with IOException when there is no holder, since toASN1Primitive is null then.
		return ASN1Tools.toByteArray(this);
	}

	public ASN1ValueHolder getValueHolder() {
		return valueHolder;
	}

	/**
	 * Create the typed views of the children of the value.
	 */
	protected <T extends ASN1Based> List<T> createList(ASN1Based.Factory<T> factory) {
		List<T> result = new ArrayList<T>();
		for (ASN1ValueHolder child : getValueHolder()) {
			// A child for which the factory returns null is kept as a null entry; createAll drops
			// such entries.
			result.add(factory.create(child));
		}
		return result;
	}

	/**
	 * The typed view of the content of the first child at or after start
	 * tagged with tagNo, or null. An implicitly tagged content is read as the
	 * universal type given (ASN1Set or ASN1Sequence); the view is put into the
	 * tag, so that changes to it are part of this value.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends ASN1Based> T getTaggedMember(int start, int tagNo, boolean explicit,
			Class<?> universal, ASN1Based.Factory<T> factory) {
		ASN1TaggedHolder tagged = getValueHolder().getNextTagged(start, tagNo);
		if (tagged == null) {
			return null;
		}
		ASN1Encodable content = tagged.getContent();
		// A member that was already replaced by its view, as below, is returned as is, so repeated
		// calls give the same object.
		if (factory.getType().isInstance(content)) {
			return (T) content;
		}
		ASN1Encodable value;
		if (explicit || universal == null) {
			// Tagging must be set before getChild, which builds the content holder according to
			// the flag.
			tagged.setExplicit(explicit);
			value = tagged.getChild();
		} else {
			// When implicitly tagged, the content has lost its universal tag, so it must be read
			// as the universal type given.
			ASN1TaggedObject taggedObject = ASN1TaggedObject.getInstance(tagged.toASN1Primitive());
			if (universal == ASN1Set.class) {
				value = ASN1Set.getInstance(taggedObject, false);
			} else {
				value = ASN1Sequence.getInstance(taggedObject, false);
			}
		}
		T result = factory.create(value);
		// Putting the view into the tag makes later edits part of this value. setChild drops the
		// parsed source and marks the tag modified, so from now on this member is encoded anew
		// instead of reusing the parsed object.
		tagged.setExplicit(explicit);
		tagged.setChild(result);
		return result;
	}

	/**
	 * Replace the content of the first child at or after start tagged with
	 * tagNo; when there is none, insert the tagged value at insertIndex. A null
	 * value removes the tagged child.
	 */
	protected void setTaggedMember(int start, int tagNo, boolean explicit, ASN1Encodable value,
			int insertIndex) {
		ASN1ValueHolder holder = getValueHolder();
		// A negative start is treated as 0.
		for (int i = Math.max(0, start); i < holder.size(); i++) {
			ASN1ValueHolder child = holder.getChild(i);
			if (child instanceof ASN1TaggedHolder && ((ASN1TaggedHolder) child).getTagNo() == tagNo) {
				if (value == null) {
					holder.removeChild(i);
				} else {
					// The new tag replaces the old holder, so its tagging comes from explicit, not
					// from the way the old one was parsed.
					holder.setChild(i, new ASN1TaggedHolder(explicit, tagNo, value));
				}
				return;
			}
		}
		// Nothing matched: a null value leaves the children unchanged, and any other value is
		// inserted.
		if (value != null) {
			holder.insertChild(insertIndex, new ASN1TaggedHolder(explicit, tagNo, value));
		}
	}

	/**
	 * Called after the object was read from a value; subclasses pick up their
	 * mandatory members here.
	 */
	protected void initializeAfterCreate() {
		// nothing by default
	}

	/**
	 * Called after a new, empty object was made; subclasses create their
	 * mandatory members here.
	 */
	protected void initializeAfterCreateNew() {
		// nothing by default
	}

	public void setValueHolder(ASN1ValueHolder valueHolder) {
		this.valueHolder = valueHolder;
	}

	/**
	 * The number of children of the value.
	 */
	public int size() {
		// An object without a holder has size 0, and toASN1Primitive gives null for it.
		return valueHolder == null ? 0 : valueHolder.size();
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		return valueHolder == null ? null : valueHolder.toASN1Primitive();
	}

	@Override
	public String toString() {
		PrettyPrinter pp = new PrettyPrinter();
		toString(pp);
		return pp.toString();
	}

	/**
	 * Print the members to pp; by default the plain value.
	 */
	public void toString(PrettyPrinter pp) {
		pp.appendValue(toASN1Primitive());
	}
}
