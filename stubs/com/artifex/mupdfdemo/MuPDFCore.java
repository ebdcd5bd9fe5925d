package com.artifex.mupdfdemo;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for MuPDF's native document core, which can't be had here. It opens a PDF file and
 * counts its pages; it renders nothing.
 */
public class MuPDFCore {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private final int pageCount;

    public MuPDFCore(Context context, String filename) throws Exception {
        byte[] data = new byte[(int) new File(filename).length()];
        DataInputStream in = new DataInputStream(new FileInputStream(filename));
        try {
            in.readFully(data);
        } finally {
            in.close();
        }
        String text = new String(data, "ISO-8859-1");
        if (!text.startsWith("%PDF")) {
            throw new IOException("Cannot open document: " + filename);
        }
        int count = 0;
        Matcher matcher = PAGE.matcher(text);
        while (matcher.find()) {
            count++;
        }
        pageCount = count;
    }

    public int countPages() {
        return pageCount;
    }
}
