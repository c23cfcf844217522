/*
 * Carries a survey in a reply: an id, the question, a multiple flag, the vote total and the
 * AnswerOption array. Every field has a getter and none has a setter.
 */
package de.renberel.io.model;

public class SurveyResponse extends Response {

	private long id;
	private String question;
	private boolean multiple;
	private int numVotes;
	private AnswerOption[] answerOptions;
	
	public long getId() {
		return id;
	}

	public String getQuestion() {
		return question;
	}

	public boolean getMultiple() {
		return multiple;
	}
	
	public int getNumVotes() {
		return numVotes;
	}
	
	public AnswerOption[] getAnswerOptions() {
		return answerOptions;
	}
	
}
