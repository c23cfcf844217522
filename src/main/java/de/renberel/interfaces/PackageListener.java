package de.renberel.interfaces;

/**
 * Callback for package actions, receiving the full package name and the intent action string.
 */
public interface PackageListener {

  /**
   * Called on a package action.
   * 
   * @param packageName
   *          The full package name
   * @param action
   *          The package action, see {@link android.content.Intent#Intent(String)}
   */
  public void packageAction(String packageName, String action);
}
