package com.dornemex.jdbc.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtils {
    /**
     * jdbc:mysql://h:3306/db?x=1, jdbc:postgresql://h:5432/db, jdbc:dm://h:5236/db and
     * jdbc:oracle:thin:@//h:1521/db.
     */
    private static final Pattern HOST_URL = Pattern.compile("^jdbc:\\w+:(?:thin:@)?//([^:/?;,]+):(\\d+)/([^/?;]+)");

    /**
     * @return {ip, port, databaseName}, or null for a URL without a single host and port
     */
    public static String[] parseIpAndPortFromUrl(String jdbcUrl) {
        Matcher matcher = HOST_URL.matcher(jdbcUrl);
        if (!matcher.find()) {
            return null;
        }
        return new String[]{matcher.group(1), matcher.group(2), matcher.group(3)};
    }
}
