/*
 * Builds a Gson whose int, Integer, long and Long fields all go through one lenient adapter. The
 * adapter reads JSON numbers, numeric strings, empty strings and null. Its two flags choose the
 * result type and whether an empty value becomes null or zero.
 */
package com.zero.point.one.driver.utils.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * A Gson that reads an empty string or null in a number field as 0 (null for a boxed field),
 * which plain Gson rejects for primitives.
 */
public class GsonHelper {

    public static Gson createGson() {
        return new GsonBuilder()
                .registerTypeAdapter(int.class, new LenientNumber(false, false))
                .registerTypeAdapter(Integer.class, new LenientNumber(false, true))
                .registerTypeAdapter(long.class, new LenientNumber(true, false))
                .registerTypeAdapter(Long.class, new LenientNumber(true, true))
                .create();
    }

    private static final class LenientNumber extends TypeAdapter<Number> {
        /**
         * Chooses Long parsing and a 0L default over Integer.
         */
        private final boolean isLong;
        /**
         * True for the wrapper types, where an empty value reads as null instead of 0.
         */
        private final boolean boxed;

        LenientNumber(boolean isLong, boolean boxed) {
            this.isLong = isLong;
            this.boxed = boxed;
        }

        @Override
        public void write(JsonWriter out, Number value) throws IOException {
            out.value(value);
        }

        @Override
        public Number read(JsonReader in) throws IOException {
            String text;
            if (in.peek() == JsonToken.NULL) {
                // The null token must be consumed so the reader moves on to the next value.
                in.nextNull();
                text = "";
            } else {
                // nextString also accepts a number token and returns its text, so 12 and "12" read
                // the same.
                text = in.nextString().trim();
            }
            if (text.isEmpty()) {
                return boxed ? null : (isLong ? (Number) 0L : (Number) 0);
            }
            try {
                return isLong ? (Number) Long.parseLong(text) : (Number) Integer.parseInt(text);
            } catch (NumberFormatException e) {
                // A decimal such as "3.0" is cut to its whole part.
                try {
                    // The cast truncates toward zero: "3.9" gives 3 and "-3.9" gives -3.
                    double d = Double.parseDouble(text);
                    return isLong ? (Number) (long) d : (Number) (int) d;
                } catch (NumberFormatException e2) {
                    // Text that is not a number at all, such as "abc", fails the whole parse.
                    throw new JsonSyntaxException(e2);
                }
            }
        }
    }
}
