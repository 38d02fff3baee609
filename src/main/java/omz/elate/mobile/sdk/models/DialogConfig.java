package omz.elate.mobile.sdk.models;

/**
 * Holds the text, background and rating bar colours for a dialog.
 */
public class DialogConfig {

    private int mTextColor;
    private int mBackgroudColor;
    private int mRatingBarColor;

    public DialogConfig(int textColor, int backgroudColor, int ratingBarColor) {
        mTextColor = textColor;
        mBackgroudColor = backgroudColor;
        mRatingBarColor = ratingBarColor;
    }
}
