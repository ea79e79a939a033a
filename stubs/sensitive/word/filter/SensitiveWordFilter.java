package sensitive.word.filter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the word filter library (not served here): a dictionary of one word a line, and a
 * mask that replaces each dictionary word found in a text, longest first, with the mask character.
 */
public class SensitiveWordFilter {

    private static volatile List<String> words;

    public static boolean isInitialized() {
        return words != null;
    }

    /** Reads the dictionary and closes the stream; blank lines are skipped. */
    public static synchronized void init(InputStream in) throws IOException {
        List<String> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty()) list.add(line);
            }
        }
        list.sort((a, b) -> b.length() - a.length());
        words = Collections.unmodifiableList(list);
    }

    /** Without a dictionary the text comes back unchanged. */
    public static Result maskWords(String text, char mask) {
        List<String> dictionary = words;
        if (text == null || dictionary == null) {
            return new Result(text);
        }
        StringBuilder out = new StringBuilder(text);
        String lower = text.toLowerCase(java.util.Locale.ROOT);
        if (lower.length() != text.length()) lower = text;
        for (String word : dictionary) {
            String w = lower == text ? word : word.toLowerCase(java.util.Locale.ROOT);
            int from = 0;
            int at;
            while ((at = lower.indexOf(w, from)) >= 0) {
                for (int i = at; i < at + w.length(); i++) {
                    out.setCharAt(i, mask);
                }
                from = at + w.length();
            }
        }
        return new Result(out.toString());
    }

    public static class Result {
        private final String text;

        Result(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}
