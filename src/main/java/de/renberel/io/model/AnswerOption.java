/*
 * Read-only answer option exposing an id, answer text and vote count through getters, with no
 * setters.
 */
package de.renberel.io.model;

public class AnswerOption {
	private long id;
	private String answer;
	private int numVotes;

	public long getId() {
		return id;
	}

	public int getNumVotes() {
		return numVotes;
	}

	public String getAnswer() {
		return answer;
	}
}
