/*
 * Response holding blog categories; the getter returns the array itself.
 */
package de.renberel.io.model;

public class BlogCategoriesResponse extends Response {

	private BlogCategory[] categories;
	
	public BlogCategory[] getCategories() { return categories; }

}
