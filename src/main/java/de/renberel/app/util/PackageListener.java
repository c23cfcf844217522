/*
 * Callback for a package broadcast's action and package name.
 */
package de.renberel.app.util;

public interface PackageListener {

    public void packageAction(String action, String packageName);
}
