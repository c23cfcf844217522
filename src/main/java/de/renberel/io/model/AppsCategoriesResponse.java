/*
 * Response holding category types; the getter returns the array itself.
 */
package de.renberel.io.model;

public class AppsCategoriesResponse extends Response {

	private CategoryType[] types;
	
	public CategoryType[] getCategoryTypes() { return types; }

}
