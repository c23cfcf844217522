/*
 * Wraps a reply that holds an array of TestReportTeaser entries, plus Response's timestamp.
 */
package de.renberel.io.model;

public class TestReportsTeasersResponse extends Response {

    private TestReportTeaser[] teasers;

    public TestReportTeaser[] getTeasers() {
        return teasers;
    }
}
