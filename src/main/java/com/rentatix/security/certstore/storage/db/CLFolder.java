/*
 * A folder item in the store tree whose children, of any item kind, point back to it through
 * parent and keep contiguous positions 0..n-1 in their index field.
 */
package com.rentatix.security.certstore.storage.db;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

@Entity
@DiscriminatorValue("folder")
public class CLFolder extends CLItem {

	/**
	 * Inverse side of CLItem.parent, loaded in ascending index order.
	 */
	@OneToMany(mappedBy = "parent", cascade = CascadeType.MERGE)
	@OrderBy("index ASC")
	private List<CLItem> children;

	public final static DBMeta META = new DBMeta();

	public CLFolder() {
		super();
	}


	/**
	 * Created on first access, so callers never see null.
	 */
	public List<CLItem> getChildren() {
		if (children == null) {
			children = new ArrayList<CLItem>();
		}
		return children;
	}
	
	public void setChildren(List<CLItem> children) {
		this.children = children;
	}
	
	public int size() {
		return getChildren().size();
	}

	public void addChild(CLItem item) {
		addChild(item, -1);
	}
	
	/**
	 * A negative index appends, gives the item the next index and saves only that item. Otherwise
	 * it inserts and renumbers. The inserted item gets -1 first so the renumber always saves it.
	 * Example: with a0,b1,c2, inserting at 1 gives a0, new1, b2, c3, and saves new, b and c.
	 */
	public void addChild(CLItem item, int index) {
		item.setParent(this);
		if (index < 0) {
			int i = getChildren().size();
			getChildren().add(item);
			item.setIndex(i);
			item.save();
		} else {
			item.setIndex(-1);
			getChildren().add(index, item);
			adjustChildIndices();
		}
	}

	/**
	 * Detaches the item with index -1 but does not save it here; only siblings whose index shifts
	 * are saved.
	 */
	public void removeChild(CLItem item) {
		getChildren().remove(item);
		item.setParent(null);
		item.setIndex(-1);
		adjustChildIndices();
	}

	/**
	 * Saves only the items whose stored index differs from their list position.
	 */
	protected void adjustChildIndices() {
		int i = 0;
		for (CLItem item : getChildren()) {
			if (item.getIndex() != i) {
				item.setIndex(i);
				item.save();
			}
			i++;
		}
	}

	public static class DBMeta extends CLItem.DBMeta<CLFolder> {

		protected DBMeta() {
			super(CLFolder.class);
		}
	}

}
