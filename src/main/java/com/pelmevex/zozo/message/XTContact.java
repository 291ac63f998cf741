/*
 * Wraps a contact with a blastone flag; both fields are public and start as null and false.
 */
package com.pelmevex.zozo.message;

import com.pelmevex.zozo.db.entity.TContact;

public class XTContact {
    public TContact t;
    public boolean blastone;
}
