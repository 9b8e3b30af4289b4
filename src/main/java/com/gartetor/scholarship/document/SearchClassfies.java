/*
 * Node of a category tree used for category search: each node has an id and text, a list of
 * children, a parent link and a selected child. setId, setText and setChildren return the node for
 * chaining, while setParent and setSelectedChild do not. setChildren does not set the children's
 * parent, so callers link both directions themselves.
 */
package com.gartetor.scholarship.document;

import java.io.Serializable;
import java.util.List;

/**
 * 类别查找
 *
 */
public class SearchClassfies implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * id defaults to an empty string, while text stays null until set.
	 */
	private String id = "";
	private String text;
	private List<SearchClassfies> children;
	/**
	 * Parent and children are both serialized, so writing one node writes the whole linked tree.
	 */
	private SearchClassfies parent;
	private SearchClassfies selectedChild;// the selected child, if any

	
	public SearchClassfies() {
	}

	public SearchClassfies(String id, String text, List<SearchClassfies> children) {
		this.id = id;
		this.text = text;
		this.children = children;
	}
	public String getId() {
		return id;
	}
	public SearchClassfies setId(String id) {
		this.id = id;
		return this;
	}
	public String getText() {
		return text;
	}
	public SearchClassfies setText(String text) {
		this.text = text;
		return this;
	}
	public List<SearchClassfies> getChildren() {
		return children;
	}
	public SearchClassfies setChildren(List<SearchClassfies> children) {
		this.children = children;
		return this;
	}
	
	@Override
	public String toString() {
		return "SearchClassfies [id=" + id + ", text=" + text +", ]";
	}
	public SearchClassfies getParent() {
		return parent;
	}
	public void setParent(SearchClassfies parent) {
		this.parent = parent;
	}
	/**
	 * False both for a null list and for an empty one.
	 */
	public boolean hasChildren(){
		return children!=null&&children.size()>0;
	}
	public boolean hasParent(){
		return parent !=null;
	}
	public SearchClassfies getSelectedChild() {
		return selectedChild;
	}
	public void setSelectedChild(SearchClassfies selectedChild) {
		this.selectedChild = selectedChild;
	}
	
	
}
