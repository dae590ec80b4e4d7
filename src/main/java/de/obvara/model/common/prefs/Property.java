/*
 * Maps one named string value of a preferences node to t_prefsproperty, with a required node link
 * and a nullable value. setNode keeps the node's property list in step, while basicSetNode changes
 * only this side. Each setter returns without change when willChange refuses.
 */
package de.obvara.model.common.prefs;

import de.obvara.jpa.common.TrackedPersistentObject;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "t_prefsproperty")
@SuppressWarnings("serial")
public class Property extends TrackedPersistentObject {
	@ManyToOne(fetch = FetchType.LAZY, optional = false, cascade = { CascadeType.MERGE })
	@JoinColumn(name = "fk_prefsnode", nullable = false)
	private Node node;

	@Column(name = "c_name", nullable = false)
	private String name;

	@Column(name = "c_value")
	private String value;

	public void basicSetNode(Node node) {
		if (!willChange("node", null, null)) {
			return;
		}
		this.node = node;
	}

	public String getName() {
		return name;
	}

	public Node getNode() {
		return node;
	}

	public String getValue() {
		return value;
	}

	public void setName(String name) {
		if (!willChange("name", null, null)) {
			return;
		}
		this.name = name;
	}

	/**
	 * The identity check avoids adding this property twice to one node. Otherwise it leaves the
	 * old node's list and then joins the new node's list.
	 */
	public void setNode(Node node) {
		if (this.node == node) {
			return;
		}
		if (this.node != null) {
			this.node.basicRemoveProperty(this);
		}
		basicSetNode(node);
		if (this.node != null) {
			this.node.basicAddProperty(this);
		}
	}

	public void setValue(String value) {
		if (!willChange("value", null, null)) {
			return;
		}
		this.value = value;
	}
}
