/*
 * Body with a single string, sent under its field name custumKey.
 */
package com.selsarix.mitee.http.data.account.body;

public class MetaInfoQueryBody {
    public String custumKey;
}
