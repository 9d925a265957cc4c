package com.zero.point.one.driver.latte_core.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtils {

    private static final Pattern IMG_TAG = Pattern.compile("<img\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern SRC = Pattern.compile("src\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern TAG = Pattern.compile("<[^>]+>");

    private StringUtils() {
    }

    /** The src of the first img tag in html, or "" when it has none. */
    public static String getImgSrc(String html) {
        Matcher img = IMG_TAG.matcher(html);
        if (img.find()) {
            Matcher src = SRC.matcher(img.group());
            if (src.find()) {
                return src.group(1) != null ? src.group(1) : src.group(2) != null ? src.group(2) : src.group(3);
            }
        }
        return "";
    }

    /**
     * Splits html into its img tags and the text between them, in order. A piece between two tags
     * that holds no text (such as the editor's empty "<p></p>") is dropped.
     */
    public static List<String> cutStringByImgTag(String html) {
        List<String> pieces = new ArrayList<>();
        Matcher img = IMG_TAG.matcher(html);
        int start = 0;
        while (img.find()) {
            addText(pieces, html.substring(start, img.start()));
            pieces.add(img.group());
            start = img.end();
        }
        addText(pieces, html.substring(start));
        return pieces;
    }

    /** The srcs of all img tags in html when isGetImage, otherwise its text pieces without tags. */
    public static ArrayList<String> getTextFromHtml(String html, boolean isGetImage) {
        ArrayList<String> result = new ArrayList<>();
        for (String piece : cutStringByImgTag(html)) {
            boolean isImage = IMG_TAG.matcher(piece).lookingAt();
            if (isGetImage && isImage) {
                result.add(getImgSrc(piece));
            } else if (!isGetImage && !isImage) {
                result.add(TAG.matcher(piece).replaceAll("").trim());
            }
        }
        return result;
    }

    private static void addText(List<String> pieces, String text) {
        if (!TAG.matcher(text).replaceAll("").trim().isEmpty()) {
            pieces.add(text);
        }
    }
}
