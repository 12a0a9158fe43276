/*
 * Reads a Guid from an element's text and fetches the entity of the configured class with that id
 * through the EntityManager from RestoServiceLocator. It yields null when the Guid parse gives
 * null.
 */
package resto.xml;

import org.w3c.dom.Element;

import resto.core.RestoServiceLocator;
import resto.db.CachedEntity;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.utils.Exceptions;

public class CachedEntityTagReader<T extends CachedEntity> implements TagReader<T> {

	public CachedEntityTagReader(Class<T> cls){
		// The generic bound does not hold at run time for raw or unchecked Class arguments, so
		// this check rejects them.
		if(!CachedEntity.class.isAssignableFrom(cls)){
			throw Exceptions.illegalArgument("Class is not derived from CachedEntity: %s", cls);
		}
		this.cls = cls;
	}

	@Override
	public T read(Element elem, CachedEntity prevVal, EntityResolver entityResolver) {
		// prevVal and the resolver are ignored; only the element text is used.
		return read(elem.getTextContent());
	}

	@Override
	public T read(String textContent) {
		Guid guid = Guid.parseUUID(textContent);
		if(guid == null){
			return null;
		}
		// The EntityManager is looked up from the locator on every call, not held by the reader.
		return RestoServiceLocator.get(EntityManager.class).get(cls, guid);
	}

	@Override
	public T createDefaultValue() {
		return null;
	}

	@Override
	public boolean acceptDuplicateTags() {
		return false;
	}

	@Override
	public boolean alwaysInit() {
		return false;
	}

	private final Class<T> cls;
}
