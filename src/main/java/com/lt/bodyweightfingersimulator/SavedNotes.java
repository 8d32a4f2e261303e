/*
 * Holds one static Note shared by activities across their recreation.
 */
package com.lt.bodyweightfingersimulator;

public class SavedNotes {

    public static Note note1;

}
