/*
 * Blog category id and label; toString returns the label.
 */
package de.renberel.io.model;

public class BlogCategory {

	public String id;
	public String label;
	
	public String toString() {
		return label;
	}
}
