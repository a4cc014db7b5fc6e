/*
 * Declares an empty class with no fields or methods.
 */
package com.pelvolia.xdate.Utils;

public class DefXhsEmoticons {
}
