/*
 * Declares the empty class ArbDbLang, which has no fields or methods.
 */
package com.dalvevex.arbdatabase;

public class ArbDbLang {

}
