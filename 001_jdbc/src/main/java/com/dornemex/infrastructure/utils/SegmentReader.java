package com.dornemex.infrastructure.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the pieces of a text that stand between a start key and an end key. A start key seen
 * again before the end key restarts the piece, so on "jdbc:postgresql://h1:5432/test?x=1" the keys
 * "/" and "?" give "test".
 */
public class SegmentReader {
    private boolean keyCaseSensitive = true;
    private final Map<String, String[]> keys = new LinkedHashMap<>();
    private final Map<String, List<StringBuilder>> solved = new LinkedHashMap<>();

    public void setKeyCaseSensitive(boolean keyCaseSensitive) {
        this.keyCaseSensitive = keyCaseSensitive;
    }

    public void addKey(String start, String end) {
        keys.put(start + end, new String[]{start, end});
    }

    /**
     * Reads the text for every key pair, replacing earlier results.
     *
     * @return what was found, for the log
     */
    public String read(String text) {
        solved.clear();
        for (Map.Entry<String, String[]> key : keys.entrySet()) {
            String start = key.getValue()[0];
            String end = key.getValue()[1];
            List<StringBuilder> pieces = new ArrayList<>();
            int from = -1;
            int i = 0;
            while (i < text.length()) {
                if (from >= 0 && matches(text, i, end)) {
                    pieces.add(new StringBuilder(text.substring(from, i)));
                    from = -1;
                    i += end.length();
                } else if (matches(text, i, start)) {
                    from = i + start.length();
                    i = from;
                } else {
                    i++;
                }
            }
            solved.put(key.getKey(), pieces);
        }
        StringBuilder sb = new StringBuilder("SegmentReader:");
        keys.forEach((name, key) -> sb.append(' ').append(key[0]).append("..").append(key[1])
                .append('=').append(solved.get(name)));
        return sb.toString();
    }

    public List<StringBuilder> getSolvedList(String start, String end) {
        return solved.get(start + end);
    }

    private boolean matches(String text, int offset, String key) {
        return text.regionMatches(!keyCaseSensitive, offset, key, 0, key.length());
    }
}
