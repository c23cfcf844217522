/*
 * Gson-mapped reply wrapping a single DeviceTest under the testReport key.
 */
package de.renberel.io.model;

public class DeviceTestResponse extends Response {

    private DeviceTest testReport;
    
    public DeviceTest getTestReport() {
        return testReport;
    }
    
}
