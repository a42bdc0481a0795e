/*
 * Resolves a display name from a code string via getNameByAbbr.
 */
package app.calllog;

public interface NameResolver {
    String getNameByAbbr(String countryCode);
}
