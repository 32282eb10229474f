// Stand-in for the image chooser library (com.kbeanie.imagechooser.api): the folder under which the chooser
// keeps its pictures, set by the app at start.
package com.kbeanie.imagechooser.api;

public class FileUtils {
    public static String DIRECTORY_CACHE;
}
