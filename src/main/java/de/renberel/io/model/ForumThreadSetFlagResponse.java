package de.renberel.io.model;

import com.google.gson.annotations.SerializedName;

/**
 * Flag state returned after a set-flag call, under the same xc, xa and xs keys as ForumThread.
 */
public class ForumThreadSetFlagResponse extends Response {

    @SerializedName("xc")
    private boolean xc;

    @SerializedName("xa")
    private boolean xa;

    @SerializedName("xs")
    private boolean xs;

    public boolean getXc() {
        return xc;
    }

    public boolean getXa() {
        return xa;
    }

    public boolean getXs() {
        return xs;
    }
}
