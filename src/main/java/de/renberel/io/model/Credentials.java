/*
 * Pairs a login token with a type string; RENBEREL and FACEBOOK hold the two type codes declared
 * here.
 */
package de.renberel.io.model;

public class Credentials {
    
    public static final String RENBEREL = "ep";
    public static final String FACEBOOK = "fb";
    
    public String token;
    public String type;
    
    public Credentials(String token, String type) {
        this.token = token;
        this.type = type;
    }
    
}
