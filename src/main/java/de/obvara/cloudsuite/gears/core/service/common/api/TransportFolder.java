/*
 * Represents a folder among transported items, written with type "f". It either lists its child
 * items by value or points to folder data through a path or a handle locator. Adding or setting
 * items makes each child point back to this folder as its parent, so parent links match the list.
 * getLocator prefers the path over the handle, and isLink depends only on whether a handle is set.
 */
package de.obvara.cloudsuite.gears.core.service.common.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.obvara.cloudsuite.gears.core.service.common.jackson.TransportFolderLocatorPathDeserializer;
import de.obvara.cloudsuite.gears.core.service.common.jackson.TransportItemLocatorHandleDeserializer;
import de.obvara.cloudsuite.gears.core.service.common.jackson.TransportItemLocatorHandleSerializer;
import de.obvara.cloudsuite.gears.core.service.common.jackson.TransportItemLocatorPathSerializer;
import de.obvara.tools.locator.ILocator;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of transport items; given by its items, a path or a handle.
 */
public class TransportFolder extends TransportItem {

	@JsonInclude(Include.NON_EMPTY)
	private List<TransportItem> items = new ArrayList<>();

	/**
	 * Written as the locator's full name and read back by the folder path deserializer; left out
	 * of the JSON when null.
	 */
	@JsonSerialize(using = TransportItemLocatorPathSerializer.class)
	@JsonDeserialize(using = TransportFolderLocatorPathDeserializer.class)
	@JsonInclude(Include.NON_NULL)
	private ILocator path;

	@JsonSerialize(using = TransportItemLocatorHandleSerializer.class)
	@JsonDeserialize(using = TransportItemLocatorHandleDeserializer.class)
	@JsonInclude(Include.NON_NULL)
	private ILocator handle;

	public TransportFolder() {
		super();
	}

	public TransportFolder(String name) {
		super(name);
	}

	/**
	 * Add <code>item</code> and make this its parent.
	 */
	public void addItem(TransportItem item) {
		// Each child holds a back reference to its folder; setItems applies the same rule to a
		// whole list.
		item.setParent(this);
		items.add(item);
	}

	public ILocator getHandle() {
		return handle;
	}

	public List<TransportItem> getItems() {
		return items;
	}

	@Override
	public ILocator getLocator() {
		// When both are set the path wins; when neither is set the result is null.
		return path != null ? path : handle;
	}

	public ILocator getPath() {
		return path;
	}

	@Override
	public String getType() {
		return "f"; //$NON-NLS-1$
	}

	@Override
	public boolean isDocument() {
		return false;
	}

	@Override
	public boolean isLink() {
		// A folder with a handle counts as a link even if it also has a path or items.
		return handle != null;
	}

	/**
	 * A folder has no content of its own.
	 */
	@Override
	@JsonIgnore
	public void setContent(ILocator content) {
		// The JsonIgnore keeps Jackson from calling this setter, so reading a folder never reaches
		// the exception.
		throw new UnsupportedOperationException("a folder has no content"); //$NON-NLS-1$
	}

	@Override
	public void setHandle(ILocator handle) {
		this.handle = handle;
	}

	public void setItems(List<TransportItem> items) {
		this.items = items;
		// The given list is stored as it is, not copied; every element gets this folder as its
		// parent.
		for (TransportItem item : items) {
			item.setParent(this);
		}
	}

	@Override
	public void setPath(ILocator path) {
		this.path = path;
	}

}
