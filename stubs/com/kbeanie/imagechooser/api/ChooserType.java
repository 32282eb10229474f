// Stand-in for the image chooser library (com.kbeanie.imagechooser.api): the kinds of choice, which are
// also the request codes of the activities the chooser starts.
package com.kbeanie.imagechooser.api;

public class ChooserType {
    public static final int REQUEST_PICK_PICTURE = 291;
    public static final int REQUEST_CAPTURE_PICTURE = 294;
}
