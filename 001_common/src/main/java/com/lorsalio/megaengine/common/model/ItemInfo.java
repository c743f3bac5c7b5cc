/*
 * Named container whose children are itemList elements in NS_URI; addItemList appends one, while
 * setItemLists replaces every existing itemList child.
 */
package com.lorsalio.megaengine.common.model;

public class ItemInfo extends CommonModel {	
	private static final long serialVersionUID = 6177989193877546558L;
	
	public ItemInfo() {
		super("itemInfo");
	}
	
	public String getName() {
		return getAttribute("name");
	}
	
	public void setName(String name) {
		setAttribute("name", name);
	}
	
	public ItemList[] getItemLists() {
		// Looks up children under this element's own namespace, which the constructor set to
		// NS_URI.
		return (ItemList[])getChildElementExtensibles(getNamespaceURI(), "itemList", ItemList.class);
	}
	
	public void addItemList(ItemList itemList) {
		addChildElementExtensible(itemList);
	}
	
	public void setItemLists(ItemList[] itemLists) {
		removeChildElementExtensible(NS_URI, "itemList");
		addChildElementExtensible(itemLists);
	}
}
