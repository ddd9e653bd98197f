package model;

/**
 * The font the samples are shown in. A system font is named by its CSS family; a custom one is a
 * file under assets/fonts/ named after it.
 */
public class FontInfo {
    public final String name;
    public final boolean custom;

    public FontInfo(String name, boolean custom) {
        this.name = name;
        this.custom = custom;
    }

    public String fileName() {
        return name + ".ttf";
    }
}
