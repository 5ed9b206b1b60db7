package com.zaldarex.dimmi.utility.helper;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Handles the list tags Html.fromHtml leaves out: each item starts on its own line with a bullet.
 */
public class TagHandlerHelper implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("li")) {
            output.append(opening ? "\n• " : "\n");
        } else if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
            output.append("\n");
        }
    }
}
