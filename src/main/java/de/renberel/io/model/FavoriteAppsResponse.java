/*
 * Gson-mapped reply listing favorite apps under key fa, with key hpa filling the purchased-apps
 * flag; both are read through getters.
 */
package de.renberel.io.model;

import com.google.gson.annotations.SerializedName;

public class FavoriteAppsResponse extends Response {
    
    @SerializedName("fa")
    private FavoriteApp[] favoriteApps;
    
    @SerializedName("hpa")
    private boolean hasPurchasedApps;
    
    public FavoriteApp[] getFavoriteApps() {
        return favoriteApps;
    }
    
    public boolean getHasPurchasedApps() {
        return hasPurchasedApps;
    }
    
}
