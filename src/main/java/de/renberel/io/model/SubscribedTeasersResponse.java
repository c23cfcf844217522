package de.renberel.io.model;

public class SubscribedTeasersResponse extends Response {

    /**
     * Gson leaves this null when the teasers key is absent.
     */
    private SubscribedTeaser[] teasers;

    public SubscribedTeaser[] getTeasers() {
        return teasers;
    }
}
