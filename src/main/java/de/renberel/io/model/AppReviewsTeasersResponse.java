/*
 * Response holding review teasers; the getter returns the array itself.
 */
package de.renberel.io.model;

public class AppReviewsTeasersResponse extends Response {

	private AppReviewTeaser[] teasers;
	
	public AppReviewTeaser[] getTeasers() { return teasers; }
}
