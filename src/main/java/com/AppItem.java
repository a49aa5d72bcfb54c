package com;

/** One app of an app list, as the server sends it and saveList stores it. */
public class AppItem {
	/**
	 * Filled by Gson from the "name" key; it is the text a list row shows.
	 */
	public String name;
}
