/*
 * Pairs one TestReport with its Comment array in a single reply, plus Response's timestamp.
 */
package de.renberel.io.model;

public class TestReportResponse extends Response {

    private TestReport testReport;
    private Comment[] comments;

    public TestReport getTestReport() {
        return testReport;
    }

    public Comment[] getComments() {
        return comments;
    }
}
