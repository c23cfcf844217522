/*
 * Holds one account statement parsed from a JSON object: a start and end year and month, a balance
 * and a currency code, all fixed at construction.
 */
package de.renberel.app.vo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountStatement implements Serializable
{

	private static final long serialVersionUID = 1L;

	public final int startYear;

	public final int startMonth;

	public final int endYear;

	public final int endMonth;

	public final long balance;

	public final String currency;

	/**
	 * Every key is required, so a missing or mistyped one throws JSONException.
	 */
	public AccountStatement(final JSONObject jsonAccount) throws JSONException
	{
		this.startYear = jsonAccount.getInt("sy");
		this.startMonth = jsonAccount.getInt("sm");
		this.endYear = jsonAccount.getInt("ey");
		this.endMonth = jsonAccount.getInt("em");
		this.balance = jsonAccount.getLong("bal");
		this.currency = jsonAccount.getString("cur");
	}
}
