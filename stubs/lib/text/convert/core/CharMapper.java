package lib.text.convert.core;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Stand-in for the TinyPinyin-style pinyin mapper (com.github.promeg.pinyinhelper.Pinyin: init(newConfig()),
 * toPinyin(char), toPinyin(String, separator)), which is not served. It hands on to pinyin4j
 * (net.sourceforge.pinyin4j). Only the members TextConverter calls are here.
 * A Chinese character maps to its upper-case pinyin without tone (first reading); any other character maps
 * to itself.
 */
public final class CharMapper {

    /** The conversion table: the pinyin4j output format. */
    public static final class Table {
        final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

        Table() {
            format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
            format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            format.setVCharType(HanyuPinyinVCharType.WITH_V);
        }
    }

    private static volatile Table table = new Table();

    private CharMapper() {
    }

    public static Table defaultTable() {
        return new Table();
    }

    public static void load(Table t) {
        if (t != null) {
            table = t;
        }
    }

    public static String mapChar(char c) {
        String[] readings = null;
        try {
            readings = PinyinHelper.toHanyuPinyinStringArray(c, table.format);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            readings = null;
        }
        if (readings == null || readings.length == 0 || readings[0] == null || readings[0].length() == 0) {
            return String.valueOf(c);
        }
        return readings[0];
    }

    public static String mapText(String text, String separator) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            sb.append(mapChar(text.charAt(i)));
            if (i != text.length() - 1) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }
}
