/*
 * Carries a reply's closed, answered and subscribed flags under the xc, xa and xs keys that
 * ForumThread also uses, plus Response's timestamp.
 */
package de.renberel.io.model;

import com.google.gson.annotations.SerializedName;

public class ForumThreadSetFlagResponse extends Response {

    @SerializedName("xc")
    private boolean closed;

    @SerializedName("xa")
    private boolean answered;

    @SerializedName("xs")
    private boolean subscribed;

    public boolean getClosed() {
        return closed;
    }

    public boolean getAnswered() {
        return answered;
    }

    public boolean getSubscribed() {
        return subscribed;
    }
}
