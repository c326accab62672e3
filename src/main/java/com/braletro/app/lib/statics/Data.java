/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.braletro.app.lib.statics;

public class Data {
}
