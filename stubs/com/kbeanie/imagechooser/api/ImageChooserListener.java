// Stand-in for the image chooser library (com.kbeanie.imagechooser.api): hears the chosen picture or the
// reason there is none. Called off the UI thread.
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {
    void onImageChosen(ChosenImage image);

    void onError(String reason);
}
