package de.renberel.io.model;

/**
 * Base of the API responses; every subclass inherits the timestamp key.
 */
public class Response {

    private long timestamp;

    /**
     * @return The timestamp or 0 if its not set. 
     */
    public long getTimestamp() {
        return timestamp;
    }
}
