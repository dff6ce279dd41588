/**
 * Defines the themes as parallel arrays in which one index selects the name, the image resource
 * paths and the color palette of the same theme, so a new theme needs an entry at the same
 * position in every array.
 */
public interface Themes {
    public static final String[] themeNames = new String[] {
            "Zen",
            "Latt\u00E8",
            "Valentine",
            "Vice"
    };
    public static final String[] backgroundImages = new String[] {
            "/bg_standard.png",
            "/bg_latte.png",
            "/bg_valentine.png",
            "/bg_vice.png"
    };
    public static final String[] symbolImages = new String[] {
            "/symbol_standard.png",
            "/symbol_latte.png",
            "/symbol_valentine.png",
            "/symbol_vice.png"
    };
    /**
     * Entries may repeat: the last three themes share one cursor image.
     */
    public static final String[] cursorImages = new String[] {
            "/cursor_standard.png",
            "/cursor_latte.png",
            "/cursor_latte.png",
            "/cursor_latte.png"
    };
    public static final String[] titleImages = new String[] {
            "/title_standard.png",
            "/title_latte.png",
            "/title_valentine.png",
            "/title_vice.png"
    };
    /**
     * Each row holds 18 packed RGB ints for Graphics.setColor; UploadCanvas reads positions 0, 13,
     * 14 and 15, so every row must have at least 16 entries.
     */
    public static final int[][] themePalettes = new int[][] {
            // One row of colors per theme
            { 16777215, 0, 16777215, 4210752, 32768, 0, 49152, 16711680, 0, 0, 4210752, 16711680, 16711680, 4210752, 12632256, 12632256, 14145475, 8421504 },
            { 16777215, 0, 15854556, 10329242, 0, 4157339, 4157339, 0, 0, 0, 15854556, 4157339, 10329242, 15854556, 4157339, 10329242, 14869186, 8421504 },
            { 16777215, 8388608, 16777215, 12938634, 8388608, 0, 4157339, 0, 8912896, 0, 15527148, 8912896, 8388608, 15527148, 8912896, 8388608, 14737632, 8421504 },
            { 16775151, 0, 13426141, 9677483, 13512960, 6514019, 4157339, 0, 6514019, 0, 15527148, 6514019, 8388608, 15527148, 6514019, 6514019, 11191492, 8421504 }
    };
}
