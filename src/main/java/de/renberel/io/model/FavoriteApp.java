/*
 * Gson-mapped favorite app with its name, rating, icon URLs at two sizes, owner and price data.
 * Rating and price stay strings, and installed and id use their field names as JSON keys.
 */
package de.renberel.io.model;

import com.google.gson.annotations.SerializedName;

public class FavoriteApp {
    
    public boolean installed;
    public String id;
    
    @SerializedName("t")
    public String name;
    
    @SerializedName("ar")
    public String rating;
    
    @SerializedName("iu_96dp")
    public String iconUrl96;
    
    @SerializedName("iu_64dp")
    public String iconUrl64;
    
    @SerializedName("oid")
    public String ownerId;
    
    @SerializedName("on")
    public String ownerName;
    
    @SerializedName("pc")
    public String priceCurrency;
    
    @SerializedName("pmm")
    public String priceMicrosInMarket;
    
}
