package de.renberel.io;

import android.content.ContentProviderOperation;
import android.content.Context;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Base for parsers that turn a JSON string into content provider operations. The context stays
 * null when the language-only constructor is used.
 */
public abstract class JsonHandler {
  protected Context mContext;
  protected String mLanguage;

  public JsonHandler(String language) {
    mLanguage = language;
  }

  public JsonHandler(Context context, String language) {
    this.mContext = context;
    this.mLanguage = language;
  }

  /**
   * Replaces the language given at construction for later parses.
   */
  public void setLanguage(String language) {
    mLanguage = language;
  }

  /**
   * Parses the json string into content provider operations.
   * 
   * @param jsonString
   *          The json full string
   * @return the operations to apply
   */
  public abstract ArrayList<ContentProviderOperation> parse(String jsonString) throws JSONException;
}
