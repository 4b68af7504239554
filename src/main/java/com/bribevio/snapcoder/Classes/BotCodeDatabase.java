/*
 * Firebase record for saved bot code, holding an id, the bot code string, generated code and a
 * date. The empty constructor lets Firebase build instances, and stored fields with no matching
 * property are ignored.
 */
package com.bribevio.snapcoder.Classes;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class BotCodeDatabase
{
    private String id;
    private String botCodeString;
    private String code;
    private String date;

    public BotCodeDatabase()
    {

    }

    public BotCodeDatabase(String id, String botCodeString, String code, String date)
    {
        // The id is kept upper-cased, so "x7k" becomes "X7K"; passing null throws
        // NullPointerException.
        this.id = id.toUpperCase();
        this.botCodeString = botCodeString;
        this.code = code;
        this.date = date;
    }

    public String getId()
    {
        return id;
    }

    public String getBotCodeString()
    {
        return botCodeString;
    }

    public String getCode()
    {
        return code;
    }

    public String getDate()
    {
        return date;
    }
}
