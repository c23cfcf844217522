/*
 * Immutable event carrying a thread id, a last post id and that post's index in the thread, all
 * set once.
 */
package de.renberel.io.events;

public class ForumPostPostedEvent {
  public final int threadId;
  public final int lastPostId;
  public final int lastPostIndexInThread;

  public ForumPostPostedEvent(int threadId, int lastPostId, int lastPostIndexInThread) {
    this.threadId = threadId;
    this.lastPostId = lastPostId;
    this.lastPostIndexInThread = lastPostIndexInThread;
  }
}
