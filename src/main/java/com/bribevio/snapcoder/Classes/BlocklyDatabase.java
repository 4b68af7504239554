/*
 * Firebase record for a saved Blockly program, holding its id, XML, generated code and date as
 * strings. Firebase builds instances through the empty constructor and ignores stored fields that
 * have no matching property.
 */
package com.bribevio.snapcoder.Classes;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class BlocklyDatabase
{
    private String id;
    private String xml;
    private String code;
    private String date;

    public BlocklyDatabase()
    {

    }

    public BlocklyDatabase(String id, String xml, String code, String date)
    {
        // The id is stored upper-cased, so "ab12" becomes "AB12"; a null id throws
        // NullPointerException here.
        this.id = id.toUpperCase();
        this.xml = xml;
        this.code = code;
        this.date = date;
    }

    public String getId()
    {
        return id;
    }

    public String getXml()
    {
        return xml;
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
