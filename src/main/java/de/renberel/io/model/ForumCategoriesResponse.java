/*
 * Gson-mapped reply whose cats key fills the ForumCategory array that ForumCategoriesHandler
 * iterates.
 */
package de.renberel.io.model;

import com.google.gson.annotations.SerializedName;

public class ForumCategoriesResponse extends Response {
    
    @SerializedName("cats")
    private ForumCategory[] categories;
    
    public ForumCategory[] getCategories() {
        return categories;
    }
    
}
