/*
 * Immutable event carrying an integer type and an action string, both fixed at construction.
 */
package de.renberel.io.events;

public class ErrorEvent {
  public final int type;
  public final String action;

  public ErrorEvent(int type, String action) {
    this.type = type;
    this.action = action;
  }

}
