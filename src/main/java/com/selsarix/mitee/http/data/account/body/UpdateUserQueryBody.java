/*
 * Serializable update body: a nickname and an int gender, 0 unless set.
 */
package com.selsarix.mitee.http.data.account.body;

import java.io.Serializable;

public class UpdateUserQueryBody implements Serializable {
    public String nickname;
    public int gender = 0;
}
