/*
 * Carries the reply to a user check: a role, the user id under uid, the full name under fn and an
 * avatar image URL.
 */
package de.renberel.io.model;

import com.google.gson.annotations.SerializedName;

public class ValidateUserResponse extends Response {

    public String role;

    @SerializedName("uid")
    public int userId;

    @SerializedName("fn")
    public String fullname;

    @SerializedName("ai65x70")
    public String avatarImageUrl;
}
