/*
 * Immutable event exposing a target string, fixed at construction, through a single getter.
 */
package de.renberel.io.events;

public class ShowMorePressedEvent {
  private final String mTarget;

  public ShowMorePressedEvent(String target) {
    mTarget = target;
  }

  public String getTarget() {
    return mTarget;
  }
}
