/*
 * Shows the SDK's two rating prompts. One is a non-cancelable dialog that sends the user to the
 * app's store page. The other is an indefinite snackbar with a star bar for an in-app rating. Each
 * prompt's current instance is kept in a static field so its listeners can dismiss it. Each user
 * choice is reported to the SDK singleton or to the given SDK instance. A new call replaces the
 * stored reference, so only the latest prompt of each kind is tracked.
 */
package omz.elate.mobile.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nispok.snackbar.Snackbar;

import omz.elate.mobile.sdk.ElateSDK;
import omz.elate.mobile.sdk.R;
import omz.elate.mobile.sdk.models.DialogConfig;

import org.json.JSONException;

@SuppressWarnings("unused")
public class DialogUtils {

    private static final int VIEW_ID_BUTTON_YES = R.id.bYes;
    private static final int VIEW_ID_BUTTON_NO = R.id.bNo;
    private static Dialog mDialog;
    private static Snackbar mInternalRatingSnackbar;

    /**
     * Inflates the given layout, which must contain views with the ids bYes, bNo and tvText, and
     * wires both buttons to one shared listener. The context is cast to Activity, so it must be
     * one. The dialog is shown only while that Activity is not finishing.
     */
    public static void showDialog(final Context con, @SuppressWarnings("SameParameterValue") int layoutResId, String rtaText) {
        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialoglayout = inflater.inflate(layoutResId, null);
        // the dialog that these buttons sit in, which a later call may no longer hold in mDialog
        final Dialog[] dialog = new Dialog[1];
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == VIEW_ID_BUTTON_YES) {
                    dialog[0].dismiss();
                    try {
                        // Tries the store app's market URI first; if no activity can handle it,
                        // the catch opens the same details page over HTTP instead.
                        Uri uri = Uri.parse("market://details?id=" + con.getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        con.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        con.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + con.getPackageName())));
                    }
                    // Yes is reported after either navigation attempt has been started.
                    ElateSDK.getInstance().pushYesToExternalRating();
                } else if (view.getId() == VIEW_ID_BUTTON_NO) {
                    // Yes and No each dismiss the non-cancelable dialog, and No clears the static
                    // reference so a later showDialog starts fresh.
                    if (dialog[0] != null && dialog[0].isShowing()) {
                        dialog[0].dismiss();
                        mDialog = null;
                    }
                    ElateSDK.getInstance().pushNoToExternalRating();
                }
            }

        };
        dialoglayout.findViewById(VIEW_ID_BUTTON_YES).setOnClickListener(clickListener);
        dialoglayout.findViewById(VIEW_ID_BUTTON_NO).setOnClickListener(clickListener);
        ((TextView) dialoglayout.findViewById(R.id.tvText)).setText(rtaText);

        AlertDialog.Builder builder = new AlertDialog.Builder(con);
        // Back presses and outside taps cannot close the dialog, so only the two buttons dismiss
        // it.
        builder.setCancelable(false);
        builder.setView(dialoglayout);
        mDialog = builder.create();
        // The listener reads this array rather than mDialog, so its dismiss still reaches this
        // dialog after a later call overwrites the field.
        dialog[0] = mDialog;
        if (con != null && !((Activity) con).isFinishing()) {
            mDialog.show();
        }
    }

    /**
     * Creates a customizable Snackbar
     *
     * @param sdk    {@link ElateSDK}
     * @param config {@link DialogConfig}
     * @param text   {@link String}
     */
    public static void createInternalRatingCustomSnackbar(final ElateSDK sdk, final DialogConfig config, String text) {
        // Nothing is shown when the SDK currently holds no Activity.
        final Activity activity = sdk.getActivity();
        if (activity != null) {
            // Must run first, because it assigns mInternalRatingSnackbar, which the listeners and
            // the final show call rely on.
            final View sbView = createInternalRatingSnackbar(activity);
            final View root = LayoutInflater.from(activity).inflate(R.layout.internal_dialog_layout, null);
            TextView tvText = root.findViewById(R.id.sb_text);
            final RatingBar ratingBar = root.findViewById(R.id.ratingBar);

            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // A rating change counts only while the snackbar is shown; it dismisses the
                    // snackbar and sends the value, e.g. 4.0 for four stars. A JSONException from
                    // sending is only printed.
                    if (mInternalRatingSnackbar != null && mInternalRatingSnackbar.isShown()) {
                        mInternalRatingSnackbar.dismiss();
                        try {
                            sdk.pushInternalRatingResult(rating);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            Button buttonNo = root.findViewById(R.id.sb_action);
            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The No action is reported even if the snackbar is already gone, whereas a
                    // rating change in that state is dropped.
                    if (mInternalRatingSnackbar != null && mInternalRatingSnackbar.isShown()) {
                        mInternalRatingSnackbar.dismiss();
                    }
                    ElateSDK.getInstance().pushNoToInternalRating();
                }
            });
            tvText.setText(text);
            // Add the view to the Snackbar's layout
            ((ViewGroup) sbView).addView(root);
            // Show the Snackbar
            mInternalRatingSnackbar.show(activity);
        }
    }

    @NonNull
    private static View createInternalRatingSnackbar(Activity activity) {
        mInternalRatingSnackbar = Snackbar.with(activity.getApplicationContext())
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE);
        return mInternalRatingSnackbar;
    }
}
