/*
 * Immutable event holding whatever object the creator passes in as its publisher.
 */
package de.renberel.io.events;

public class ForumRefreshedEvent {
  public final Object publisher;

  public ForumRefreshedEvent(Object publisher) {
    this.publisher = publisher;
  }
}
