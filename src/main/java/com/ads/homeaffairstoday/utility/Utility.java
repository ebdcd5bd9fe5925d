/*
 * Returns the last path segment of a path or URL string through File.getName.
 */
package com.ads.homeaffairstoday.utility;

import java.io.File;

public class Utility {
    public String getFileName(String file) {
        File fileObject = new File(file);
        return fileObject.getName();
    }
}
