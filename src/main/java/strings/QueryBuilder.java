/*
 * Joins a query string onto a URL, turning the leading "&" into "?" when the URL has none yet.
 */
package strings;

/**
 * Pieces of request URLs.
 */
public final class QueryBuilder {

    /**
     * Appends query ("&name=value...") to url; when url has no query yet, its first "&" becomes
     * "?".
     */
    public static String appendQuery(String url, String query) {
        if (url.indexOf('?') < 0 && query.startsWith("&")) {
            return url + "?" + query.substring(1);
        }
        return url + query;
    }
}
