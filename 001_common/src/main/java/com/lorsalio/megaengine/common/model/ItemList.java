/*
 * Named container of item children in NS_URI, which getItems reads back as an Item array.
 */
package com.lorsalio.megaengine.common.model;

public class ItemList extends CommonModel {	
	private static final long serialVersionUID = 6177989193877546558L;
	
	public ItemList() {
		super("itemList");
	}
	
	public String getName() {
		return getAttribute("name");
	}
	
	public void setName(String name) {
		setAttribute("name", name);
	}

	public Item[] getItems() {
		return (Item[])getChildElementExtensibles(NS_URI, "item", Item.class);
	}
	
	public void addItem(Item info) {
		addChildElementExtensible(info);
	}
	
	public void setItems(Item[] infos) {
		// Removing first turns setItems into a replace; without it the new items would follow the
		// old ones.
		removeChildElementExtensible(NS_URI, "item");
		addChildElementExtensible(infos);
	}
}
