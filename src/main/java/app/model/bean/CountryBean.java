/*
 * Describes one country entry for a selectable list: name, name code, abbreviation, numeric code
 * and flag resource id. Its initials are taken from the name code after TextConverter conversion,
 * and getName hides a leading-underscore marker from display.
 */
package app.model.bean;

import android.text.TextUtils;

import app.monitor.TextConverter;

import java.io.Serializable;

public class CountryBean implements Serializable {
    //名字代码
    public String nameCode;
    //国家名
    public String name;
    //缩写
    public String abbreviation;
    public int code;
    //国家标识资源id
    public int resId;

    public void setAbbreviation(String abbreviation)
    {
        this.abbreviation = abbreviation;
    }

    public char getLowerInitial()
    {
        // Lower-case form of the first converted char of nameCode; unlike getUpperInitial, an
        // underscore is returned as is.
        return TextConverter.getInstance().convertString(nameCode).toLowerCase().charAt(0);
    }

    public char getUpperInitial()
    {
        char letter = TextConverter.getInstance().convertString(nameCode).charAt(0);

        // A leading underscore in the converted code becomes a space; any other first char is
        // returned unchanged and is not upper-cased here.
        return letter == '_' ? ' ' : letter;
    }

    public String getName() {
        if (!TextUtils.isEmpty(name)) {
            // When the name starts with an underscore, every underscore is removed, not just the
            // first: "_Foo_Bar" gives "FooBar", while "Foo_Bar" is returned unchanged.
            if (name.startsWith("_")) {
                //去除下划线
                return name.replace("_", "");
            }

            return name;
        }

        // Null or empty names come back as "" so callers can display the result directly.
        return "";
    }

    public String getNameCode() {
        return nameCode;
    }

    public int getResId() {
        return resId;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Every field is printed, including nulls as "null"; a line break comes before the
        // abbreviation.
        builder.append("CountryBean -> { name code:");
        builder.append(nameCode);
        builder.append("; name:");
        builder.append(name);
        builder.append(";\n abbreviation:");
        builder.append(abbreviation);
        builder.append("; code:");
        builder.append(code);
        builder.append("; res id:");
        builder.append(resId);
        builder.append(" }");

        return builder.toString();
    }

    public int getCode() {
        return code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameCode(String nameCode) {
        this.nameCode = nameCode;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
