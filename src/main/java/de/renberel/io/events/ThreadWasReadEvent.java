/*
 * Immutable event carrying a single integer id, fixed at construction.
 */
package de.renberel.io.events;

public class ThreadWasReadEvent {
  public final int id;

  public ThreadWasReadEvent(int id) {
    this.id = id;
  }
}
