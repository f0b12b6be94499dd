/*
 * Wraps throwing an IllegalArgumentException with the given message; a call to it never returns
 * normally.
 */
package com.lorvivia.zjh.property.http.okhttp.utils;

public class Exceptions
{
    public static void illegalArgument(String msg)
    {
        throw new IllegalArgumentException(msg);
    }
}
