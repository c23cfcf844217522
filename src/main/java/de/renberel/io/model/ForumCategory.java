/*
 * One forum category as Gson reads it from short keys. ForumCategoriesHandler converts the public
 * fields to column values and uses deleted and id to choose between delete and insert.
 */
package de.renberel.io.model;

import com.google.gson.annotations.SerializedName;

public class ForumCategory {

    public int id;
    
    @SerializedName("pid")
    public int parentId;
    
    public String name;
    
    @SerializedName("desc")
    public String description;
    
    @SerializedName("del")
    public boolean deleted;
    
    @SerializedName("pos")
    public int position;
    
    @SerializedName("xta")
    public boolean allowsThreads;
    
    @SerializedName("nt")
    public int numberThreads;
    
    @SerializedName("np")
    public int numberPost;
    
}
