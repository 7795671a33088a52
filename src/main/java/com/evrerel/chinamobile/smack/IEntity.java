/*
 * Generic contract: report an item type of T and accept items of type T.
 */
package com.evrerel.chinamobile.smack;

public interface IEntity<T> {
	public T getItemType();
	
	public void addItem(T item);

}
