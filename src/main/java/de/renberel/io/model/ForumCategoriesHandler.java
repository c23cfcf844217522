/*
 * Turns a JSON list of forum categories into writes for the ForumCategories content URI, tagging
 * each row with the handler's language. All three methods share the same Gson parse. parse builds
 * a batch of delete and insert operations for the caller to apply. parseValues returns row values
 * for every category, deleted ones included, without touching the provider. handle writes directly
 * through mContext's ContentResolver.
 */
package de.renberel.io.model;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;

import com.google.gson.Gson;

import de.renberel.io.JsonHandler;
import de.renberel.provider.RenbeRelContract;
import de.renberel.util.ModelHelper;

import java.util.ArrayList;

import org.json.JSONException;

public class ForumCategoriesHandler extends JsonHandler {
    
    public ForumCategoriesHandler(String language) {
        super(language);
    }
    
    public ForumCategoriesHandler(Context context, String language) {
        super(context, language);
    }
    
    @Override
    public ArrayList<ContentProviderOperation> parse(String json) throws JSONException {
        
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        
        ForumCategoriesResponse response = 
                new Gson().fromJson(json, ForumCategoriesResponse.class);
        
        // A reply without a cats array leaves getCategories null, and this for-each loop then
        // throws NullPointerException.
        for (ForumCategory cat : response.getCategories()) {
    
            ContentValues values = new ContentValues();
            // lang is put after the ModelHelper values, so it replaces any lang value that
            // conversion produced.
            values.putAll(ModelHelper.toContentValues(cat));
            values.put("lang", mLanguage);
            
            // A deleted category becomes a delete by id appended to the content URI, so id 7 gives
            // a URI ending in /7. Every other category becomes an insert, and values is built but
            // unused on the delete path.
            if (cat.deleted) {
                batch.add(ContentProviderOperation
                        .newDelete(ContentUris.withAppendedId(
                                RenbeRelContract.ForumCategories.CONTENT_URI, cat.id))
                        .build());
            } else {
                batch.add(ContentProviderOperation
                        .newInsert(RenbeRelContract.ForumCategories.CONTENT_URI)
                        .withValues(values)
                        .build());
            }
        }
                
        return batch;
    }
    
    public ArrayList<ContentValues> parseValues(String json) throws JSONException {
        
        ArrayList<ContentValues> batch = new ArrayList<ContentValues>();
        
        ForumCategoriesResponse response = 
                new Gson().fromJson(json, ForumCategoriesResponse.class);
        
        for (ForumCategory cat : response.getCategories()) {
    
            ContentValues values = new ContentValues();
            values.putAll(ModelHelper.toContentValues(cat));
            values.put("lang", mLanguage);
            batch.add(values);
        }
                
        return batch;
    }
    
    /**
     * Unlike parse, this applies changes at once. Each flagged category is deleted as the loop
     * meets it, then all remaining rows go in one bulkInsert, so deletions happen before any
     * inserts.
     */
    public void handle(String json) throws JSONException {

        ForumCategoriesResponse response = 
                new Gson().fromJson(json, ForumCategoriesResponse.class);
        
        ArrayList<ContentValues> batch = new ArrayList<ContentValues>();

        for (ForumCategory cat : response.getCategories()) {
            
            ContentValues values = new ContentValues();
            values.putAll(ModelHelper.toContentValues(cat));
            values.put("lang", mLanguage);
            
            if (cat.deleted) {
                mContext.getContentResolver().delete(
                        ContentUris.withAppendedId(
                                RenbeRelContract.ForumCategories.CONTENT_URI, cat.id), null, null);

            } else {
                batch.add(values);
            }
        }
        
        // bulkInsert runs even when every category was deleted, passing a zero-length array.
        mContext.getContentResolver().bulkInsert(
                RenbeRelContract.ForumCategories.CONTENT_URI, batch.toArray(new ContentValues[batch.size()]));
    }

}
