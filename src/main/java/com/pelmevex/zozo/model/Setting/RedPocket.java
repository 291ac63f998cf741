/*
 * Empty class with no fields or methods.
 */
package com.pelmevex.zozo.model.Setting;

public class RedPocket {
}
