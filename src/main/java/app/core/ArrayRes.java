/*
 * Two named int constants in a class with no behavior.
 */
package app.core;

public final class ArrayRes {
    public ArrayRes() {
    }

    public static final int arr_country_abbreviation = 2130903041;
    public static final int arr_country_name_code = 2130903042;
}
