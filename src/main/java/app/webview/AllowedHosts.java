/*
 * Decides whether a URL points to one of a fixed set of hosts. normalizeHost accepts only strictly
 * formed https URLs and returns their lowercase host, or null for anything else. isAllowedUrl then
 * requires an exact match in the set, so other subdomains of the same sites do not pass.
 */
package app.webview;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public abstract class AllowedHosts {
    public static final Set<String> allowedHosts = Collections.unmodifiableSet(new HashSet(Arrays.asList("site-one.example", "www.site-one.example", "site-two.example", "www.site-two.example", "site-three.example", "www.site-three.example")));

    public static String normalizeHost(String url) {
        // Rejects null, empty input, and input with leading or trailing whitespace.
        if (url == null || url.isEmpty() || !url.equals(url.trim())) {
            return null;
        }
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            // Rejects any control character, space, DEL or backslash anywhere in the string.
            if (c <= ' ' || c == 127 || c == '\\') {
                return null;
            }
        }
        try {
            URI uri = new URI(url);
            if ("https".equalsIgnoreCase(uri.getScheme()) && !uri.isOpaque()) {
                String rawAuthority = uri.getRawAuthority();
                // The authority must be present, must contain no percent escapes or user info, and
                // must have either no port or port 443.
                if (rawAuthority == null || rawAuthority.contains("%") || rawAuthority.contains("@") || uri.getRawUserInfo() != null || (uri.getPort() != -1 && uri.getPort() != 443)) {
                    return null;
                }
                String host = uri.getHost();
                if (host == null) {
                    return null;
                }
                String lowerCase = host.toLowerCase(Locale.ROOT);
                // One trailing dot is dropped, so "site-one.example." normalizes to
                // "site-one.example".
                if (lowerCase.endsWith(".")) {
                    lowerCase = lowerCase.substring(0, lowerCase.length() - 1);
                }
                if (!lowerCase.matches("[a-z0-9](?:[a-z0-9.-]*[a-z0-9])?") || lowerCase.contains("..")) {
                    return null;
                }
                return lowerCase;
            }
        } catch (Exception unused) {
        }
        // Non-https schemes, opaque URIs and parse exceptions all end here with null.
        return null;
    }

    public static boolean isAllowedUrl(String url) {
        String host = normalizeHost(url);
        return host != null && allowedHosts.contains(host);
    }
}
