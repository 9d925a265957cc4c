/*
 * Unit tests for StringUtils' HTML helpers run on one fixed editor string: cutStringByImgTag
 * splits it into ordered pieces, getImgSrc reads a single src, and getTextFromHtml returns either
 * the image sources or the paragraph texts.
 */
package com.zero.point.one.driver.latte_core.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class StringUtilsTest {

    // What the post editor saves: a <p> per text field, an <img> per image, empty fields between
    private static final String HTML =
            "<p>Hello</p><img src=\"http://h/a.jpg\"/><p></p><img src='http://h/b.png'><p>Bye</p>";

    @Test
    public void cutsTextAndImagesApartInOrder() {
        // The empty <p></p> is dropped, and both quote styles and both self-closing and open img
        // tags are kept exactly as written.
        assertEquals(Arrays.asList("<p>Hello</p>", "<img src=\"http://h/a.jpg\"/>",
                "<img src='http://h/b.png'>", "<p>Bye</p>"), StringUtils.cutStringByImgTag(HTML));
        assertEquals(Arrays.asList("<p>only text</p>"), StringUtils.cutStringByImgTag("<p>only text</p>"));
    }

    @Test
    public void readsImageSources() {
        assertEquals("http://h/a.jpg", StringUtils.getImgSrc("<img src=\"http://h/a.jpg\"/>"));
        assertEquals(Arrays.asList("http://h/a.jpg", "http://h/b.png"), StringUtils.getTextFromHtml(HTML, true));
        // With false, only the texts of non-empty paragraphs come back, in document order.
        assertEquals(Arrays.asList("Hello", "Bye"), StringUtils.getTextFromHtml(HTML, false));
    }
}
