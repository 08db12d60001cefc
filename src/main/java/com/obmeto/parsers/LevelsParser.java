/*
 * Fills one shared static list with the level texts from asset files. Each call appends to the
 * list instead of replacing it, so reading two files joins their levels in call order, and reading
 * the same file twice adds its levels twice. Each level's text content is trimmed before it is
 * stored.
 */
package com.obmeto.parsers;

import android.content.Context;
import android.util.Log;

import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the levels of an XML file in the assets, one &lt;level&gt; element a level.
 */
public class LevelsParser {
    public static ArrayList<String> listOfLevels;

    /**
     * Appends the file's levels to listOfLevels in file order. A file that cannot be read adds
     * nothing.
     */
    public void parseXML(Context context, String fileName) {
        if (listOfLevels == null) {
            listOfLevels = new ArrayList<>();
        }
        try (InputStream in = context.getAssets().open(fileName)) {
            // getElementsByTagName finds level elements at any depth and returns them in document
            // order.
            NodeList levels = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("level");
            for (int i = 0; i < levels.getLength(); i++) {
                listOfLevels.add(levels.item(i).getTextContent().trim());
            }
        } catch (Exception ex) {
            Log.e("LevelsParser", "Cannot read " + fileName, ex);
        }
    }
}
