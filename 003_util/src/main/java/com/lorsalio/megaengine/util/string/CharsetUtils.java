/*
 * Resolves a charset by name, falling back to the given default when the name is null or not
 * supported.
 */
package com.lorsalio.megaengine.util.string;

import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

public class CharsetUtils {

    public static Charset lookup(String charSetName, Charset defaultCharSet){
        if(charSetName == null)
            return defaultCharSet;
        try{
            return Charset.forName(charSetName);
        } catch (UnsupportedCharsetException ex){
            return defaultCharSet;
        }

    }
}
