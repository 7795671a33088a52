/*
 * Holds one shared, lazily created DiscoverItems list and looks up an item's entity JID by its
 * name.
 */
package com.evrerel.chinamobile.smack;

public class DiscoverdServices {
	private static DiscoverdServices services;
	/**
	 * Starts as an empty list, so lookups before setDiscoverItems return null; if it is set to
	 * null, the lookup is skipped and null is returned.
	 */
	private org.jivesoftware.smackx.disco.packet.DiscoverItems discoverItems = new org.jivesoftware.smackx.disco.packet.DiscoverItems();

	private DiscoverdServices() {
	};

	public static DiscoverdServices getInstance() {
		if (services == null) {
			services = new DiscoverdServices();
		}
		return services;
	}

	public void setDiscoverItems(org.jivesoftware.smackx.disco.packet.DiscoverItems items) {
		this.discoverItems = items;
	}

	public org.jivesoftware.smackx.disco.packet.DiscoverItems getDiscoverItems() {
		return discoverItems;
	}

	/**
	 * Returns the entity ID of the first item whose name equals itemName exactly, else null.
	 * Unnamed or empty-named items never match, so a null or empty itemName always gives null.
	 */
	public String getItemJID(String itemName) {
		String jid = null;
		if (discoverItems != null) {
			for (org.jivesoftware.smackx.disco.packet.DiscoverItems.Item item : discoverItems.getItems()) {
				String name = item.getName();
				if (name != null && !name.isEmpty() && name.equals(itemName)) {
					jid = item.getEntityID();
					break;
				}
			}
		}
		return jid;
	}
}
