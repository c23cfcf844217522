/*
 * Callback receiving a loaded image's URL and a stream of its data.
 */
package de.renberel.app.interfaces;

import java.io.InputStream;

public interface OnImageLoadedListener {
	public void imageLoaded(String imageURL, InputStream imageData);
}
