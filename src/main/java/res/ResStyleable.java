package res;

/** Resource ids of one kind, each the aapt R field it names. */
public final class ResStyleable {
    public static final int[] CustomFont = R.styleable.CustomFont;
    public static final int CustomFont_fontName = R.styleable.CustomFont_fontName;
    public static final int SingleTextRadioButton_text = R.styleable.SingleTextRadioButton_text;
    public static final int[] base_custom_layout = R.styleable.base_custom_layout;
    public static final int[] textViewCustomFont = R.styleable.textViewCustomFont;
    public static final int textViewCustomFontName = R.styleable.textViewCustomFont_fontName;

    private ResStyleable() {
    }
}
