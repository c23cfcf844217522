/*
 * Plain holder that Gson fills with one category type: its numeric type, name, the label and count
 * for an all entry, and its AppCategory array.
 */
package de.renberel.io.model;

public class CategoryType {

    private int type;
    private String name;
    private String allName;
    private String allCount;
    private AppCategory[] cats;
    
    public CategoryType() {
        // empty
    }
    
    public int getType() {
        return type;
    }
    
    public String getName() {
        return name;
    }
    
    public String getAllName() {
        return allName;
    }
    
    public String getAllCount() {
        return allCount;
    }
    
    public AppCategory[] getCategories() {
        return cats;
    }
    
}
