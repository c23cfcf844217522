/*
 * Parses the entries of a monthly account statement detail from JSON, either one object at a time
 * or as a whole list read from the array under the key arr.
 */
package de.renberel.app.vo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountStatementMonthDetail implements Serializable
{

	private static final long serialVersionUID = 1L;

	public final long date;

	public final String type;

	public final String detail;

	public final String accBalChange;

	public AccountStatementMonthDetail(final JSONObject json) throws JSONException
	{
		this.date = (Long) json.get("dts");
		this.type = json.getString("tps");
		// The detail text is optional and stays null when its key is absent, while all other
		// fields are required.
		this.detail = json.has("dtls") ? json.getString("dtls") : null;
		this.accBalChange = json.getString("abc");
	}

	public static ArrayList<AccountStatementMonthDetail> getDetailsFromJSONObject(final JSONObject json)
			throws JSONException
	{
		final ArrayList<AccountStatementMonthDetail> details = new ArrayList<AccountStatementMonthDetail>();
		final JSONArray arr = json.getJSONArray("arr");

		for (int i = 0; i < arr.length(); i++)
		{
			// Each array element must be a JSON object, or the cast throws ClassCastException.
			details.add(new AccountStatementMonthDetail((JSONObject) arr.get(i)));
		}

		return details;
	}

}
