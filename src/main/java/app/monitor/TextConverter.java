package app.monitor;

import lib.text.convert.core.CharMapper;

/**
 * text converter: maps characters through the conversion table
 * 
 */
public class TextConverter {
    
    public static TextConverter instance;
    
    public static TextConverter getInstance() {
        if (instance == null) {
            synchronized (TextConverter.class) {
                if (instance == null) {
                    instance = new TextConverter();
                }
            }
        }
        return instance;
    }
    
    public TextConverter() {
        // CharMapper is loaded statically, so every new instance reloads the same default table.
        CharMapper.load(CharMapper.defaultTable());
    }
    
    public String mapChar(char ch) {
        return CharMapper.mapChar(ch);
    }
    
    public String mapString(String chs) {
        return CharMapper.mapText(chs, "");
    }
    
    /**
     * convert a single char, returns the char itself if it has no mapping
     */
    public char convertChar(char ch) {
        String res = mapChar(ch);
        // Only the first char of a mapping is kept. A null or empty mapping leaves the char
        // unchanged.
        return (res != null && !res.equals("")) ? res.charAt(0) : ch;
    }
    
    /**
     * convert every char of the string
     */
    public String convertString(String chs) {
        StringBuilder sb = new StringBuilder();
        // Works one UTF-16 unit at a time, so each half of a surrogate pair is looked up
        // separately.
        for (int i = 0; i < chs.length(); i++) {
            sb.append(convertChar(chs.charAt(i)));
        }
        return sb.toString();
    }
}
