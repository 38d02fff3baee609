/*
 * Stores the text, background and rating bar colors as ints, set once at construction.
 */
package omz.elate.mobile.sdk.models;

public class DialogConfig {

    private int mTextColor;
    private int mBackgroundColor;
    private int mRatingBarColor;

    public DialogConfig(int textColor, int backgroundColor, int ratingBarColor) {
        mTextColor = textColor;
        mBackgroundColor = backgroundColor;
        mRatingBarColor = ratingBarColor;
    }
}
