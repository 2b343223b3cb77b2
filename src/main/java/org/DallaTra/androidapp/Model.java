/*
 * Pairs a text resource id with an icon id; the one-argument constructor leaves iconId at 0.
 */
package org.DallaTra.androidapp;

public class Model {
	int itemTextId;
	int iconId;

	public Model(int itemId, int imgid){
		this.itemTextId = itemId;
		this.iconId=imgid;
	}
	public Model(int itemId){
		this.itemTextId = itemId;
	}
	public int getIcon(){ return iconId; } 
	public int getTextId() { return itemTextId;}
}
