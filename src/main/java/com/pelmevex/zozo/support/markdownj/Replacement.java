/*
 * Callback that builds the replacement text for the current regex match.
 */
package com.pelmevex.zozo.support.markdownj;

import java.util.regex.Matcher;

public interface Replacement {
    public String replacement(Matcher m);
}
