package omz.elate.mobile.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import omz.elate.mobile.sdk.gcm.RegistrationIntentService;
import omz.elate.mobile.sdk.managers.CrashManager;
import omz.elate.mobile.sdk.managers.LeakCanaryManager;
import omz.elate.mobile.sdk.managers.TrackingEventsManager;
import omz.elate.mobile.sdk.models.Configuration;
import omz.elate.mobile.sdk.models.DialogConfig;
import omz.elate.mobile.sdk.models.TrackingEvent;
import omz.elate.mobile.sdk.services.MyTaskService;
import omz.elate.mobile.sdk.utils.DialogUtils;
import omz.elate.mobile.sdk.utils.GooglePlayServicesUtils;
import omz.elate.mobile.sdk.utils.NetworkUtils;
import omz.elate.mobile.sdk.utils.PrefsUtils;
import omz.elate.mobile.sdk.utils.WeakRefUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * This is the root class responsible for functionality provided by SDK.
 * </p>
 */
public class ElateSDK {

    public static final String TAG = ElateSDK.class.getSimpleName();

    public static int HARD_CODED_STATUS = 0;

    /**
     * Address of the configuration server; an app points it at its own server
     */
    public static String CONFIGURATION_URL = "http://203.0.113.10:8081/config/";

    private static ElateSDK mInstance;

    private PrefsUtils mPrefs;
    private WeakReference<Context> mContextWeak;
    private WeakReference<Activity> mActivityWeak;

    private Configuration mConfiguration;
    private TrackingEventsManager mTrackingEventsManager;

    private String mLocale;
    private DialogConfig mDialogConfig;
    private Handler mHandler = new Handler();

    /**
     * Since ElateSDK class implements Singleton design pattern you have to call this method
     * to get an instance of manager
     *
     * @return ElateSDK instance
     */
    public static ElateSDK getInstance() {
        if (mInstance == null) {
            mInstance = new ElateSDK();
        }
        return mInstance;
    }


    /**
     * <p>
     * Initialize ElateSDK class for further use inside application
     * </p>
     * To be called inside {@link Application#onCreate()}
     *
     * @param app - reference to Application class of the current context
     */
    public void init(final Application app) {
        mContextWeak = new WeakReference<>(app.getApplicationContext());

        // - initialize crash manager
        CrashManager.getInstance().init();

        // - Init default prefs
        mPrefs = new PrefsUtils(
                app.getSharedPreferences(TAG, Context.MODE_PRIVATE),
                app.getPackageName());

        // - until a configuration is fetched, use the one saved by an earlier start, if any
        Configuration saved = mPrefs.getConfiguration();
        if (!saved.getTrackingHost().isEmpty()) {
            mConfiguration = saved;
            mTrackingEventsManager = new TrackingEventsManager(app, saved.getTrackingHost() + "/tracker/");
        }

        // init gcm
        initGcm(app);
    }


    /**
     * Initialize GCM functionality
     * <ul>
     * <li>First Check Google Play service
     * <li>Start service so we can retreive an GCM Device token
     *
     * @param app
     */
    private void initGcm(final Application app) {
        // Check device for Play Services APK.
        if (GooglePlayServicesUtils.checkPlayServices(app) && !mPrefs.getKeyGcmTokenSentToServer()) {
            Intent intent = new Intent(app, RegistrationIntentService.class);
            app.startService(intent);
        }
    }

    public Activity getActivity() {
        if (WeakRefUtil.isActive(mActivityWeak))
            return mActivityWeak.get();
        else return null;
    }

    /**
     * Binds information about activity. This method should be always called in onResume()  when
     * you want to use functionality of SDK in the activity.
     * <p>
     * Should be :elate.bind(this)
     * </p>
     *
     * @param activity reference to activity
     */
    public void bind(final Activity activity) {

        mActivityWeak = new WeakReference<>(activity);
        mLocale = Locale.getDefault().toString();

        // - default button colors
        mDialogConfig = new DialogConfig(
                Color.WHITE,
                Color.BLACK,
                Color.BLUE);

        // fetch configuration
        fetchConfiguration();

        // - leak canary init
        LeakCanaryManager.getInstance().install(activity.getApplication());
        LeakCanaryManager.getInstance().watchLeak(activity);
    }

    /**
     * Determine if we are ready to show rating dialog or not
     */
    private void fireRatingDialogProcess() {
        final Configuration config = mPrefs.getConfiguration();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (WeakRefUtil.isActive(mActivityWeak)) {

                    switch (config.getStatus()) {
                        case 1:
                            if (config.isMinTimeReached(mPrefs.getLastRatingShownTimestamp())) {
                                mActivityWeak.get().runOnUiThread(
                                        new ShowInternalRatingDialog(
                                                ElateSDK.getInstance(),
                                                mDialogConfig,
                                                config.getInternalRateAppDialogText(),
                                                mPrefs));
                            }
                            break;
                        case 2:
                            if (config.isMinTimeReached(mPrefs.getLastRatingShownTimestamp())) {
                                mActivityWeak.get().runOnUiThread(
                                        new ShowPlayStoreRatingDialog(
                                                ElateSDK.getInstance(),
                                                mDialogConfig,
                                                config.getExternalRateAppDialogText(),
                                                mPrefs));
                            }
                            break;
                    }
                }
            }
        }, config.getdelay());
    }


    /**
     * Unbind activity from SDK. This method should be always called inside onPause()
     * <p/>
     * Should be : elate.unbind(this)
     *
     * @param activity reference to activity
     */
    public void unbind(final Activity activity) {
        mActivityWeak = null;
    }

    /**
     * Tracking any user action can be performed by using ElateSDK method pushTrackingEvent
     *
     * @param params HashMap containing key-value pair which should be sent to server
     */
    public void pushTrackingEvent(final Map<String, String> params) {
        Log.d(TAG, "pushTrackingEvent()");

        try {
            // - with no configuration yet there is no tracking host, and the event is dropped
            if (mTrackingEventsManager != null) {
                mTrackingEventsManager.appendTrackingEvent(setRequestParams(params));
            }
        } catch (JSONException e) {
        }
    }

    public void pushPowerEvent(String powerAction) {
        HashMap<String, String> params = new HashMap<>();

        params.put("a", powerAction);

        try {
            if (mTrackingEventsManager != null) {
                mTrackingEventsManager.appendTrackingEvent(setRequestParams(params));
            }
        } catch (JSONException e) {
        }
    }

    public void pushPowerActionShare() {
        Log.d(TAG, "pushPowerActionShare()");

        pushPowerEvent("share");
    }

    public void pushPowerEventCrash() {
        Log.d(TAG, "pushPowerEventCrash()");

        HashMap<String, String> params = new HashMap<>();

        params.put("a", "crash");

        if (WeakRefUtil.isActive(mContextWeak)) {
            try {
                TrackingEvent trackingEvent = setRequestParams(params);

                // create tracking array and add one event to it
                JSONArray trackingEvents = new JSONArray();
                trackingEvents.put(trackingEvent);

                MyTaskService.schedulePostRequest(
                        mContextWeak.get(),
                        mConfiguration.getTrackingHost(),
                        trackingEvents.toString());

            } catch (JSONException e) {
            }
        }

    }

    public void pushNoToExternalRating() {
        Log.d(TAG, "pushNoToExternalRating()");

        pushPowerEvent("noExternal");
    }

    public void pushNoToInternalRating() {
        Log.d(TAG, "pushNoToInternalRating()");
        pushPowerEvent("noInternal");
    }

    public void pushYesToExternalRating() {
        Log.d(TAG, "pushYesToExternalRating()");
        pushPowerEvent("yesExternal");
    }

    /**
     * Helper method to get {@link TrackingEvent} with all params which are shared between all events
     *
     * @return {@link TrackingEvent} ready to be converted to JSON and to be sent to server
     * @throws JSONException Exception thrown when value is not accepted as a correct JSON element
     */
    private TrackingEvent setRequestParams(final Map<String, String> params) throws JSONException {
        final TrackingEvent trackingEvent = mTrackingEventsManager.newTrackingEvent();

        trackingEvent.put("u", mPrefs.getUuid());
        trackingEvent.put("p", mPrefs.getPackageName());
        trackingEvent.put("t", System.currentTimeMillis());
        trackingEvent.put("g", new JSONObject(params).toString());

        return trackingEvent;

    }

    /**
     * <p>
     * In case of Internal rating, result of the rating needs to be pushed to server to be
     * saved.
     * </p>
     */
    public void pushInternalRatingResult(final float stars)
            throws JSONException {
        Log.d(TAG, "pushInternalRatingResult()");

        final JSONObject requestParams = new JSONObject();

        requestParams.put("u", mPrefs.getUuid());
        requestParams.put("p", mPrefs.getPackageName());
        requestParams.put("t", System.currentTimeMillis());
        requestParams.put("v", getAppVersionName());
        requestParams.put("r", stars);

        if (WeakRefUtil.isActive(mContextWeak)) {

            MyTaskService.schedulePostRequest(
                    mContextWeak.get(),
                    mConfiguration.getTrackingHost() + "/rating/",
                    requestParams.toString());
        }
    }

    /**
     * <p>
     * GCM Registration token
     * </p>
     */
    public void pushPushDeviceToken(final String pushDeviceToken)
            throws JSONException {

        Log.d(TAG, "pushPushDeviceToken()");

        final JSONObject requestParams = new JSONObject();

        requestParams.put("u", mPrefs.getUuid());
        requestParams.put("p", mPrefs.getPackageName());
        requestParams.put("tk", pushDeviceToken);

        if (WeakRefUtil.isActive(mContextWeak)) {

            MyTaskService.schedulePostRequest(
                    mContextWeak.get(),
                    mConfiguration.getTrackingHost() + "/push/config/",
                    requestParams.toString());
        }
    }


    private class GetConfigurationAsyncTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {

            try {
                Configuration previous = mConfiguration;
                mConfiguration = new Configuration(
                        new JSONObject(NetworkUtils.sendGet(strings[0], strings[1])));

                mPrefs.saveConfiguration(mConfiguration);

                // - a new tracking queue only for a new tracking host, so queued events are kept
                if (previous == null
                        || !TextUtils.equals(previous.getTrackingHost(), mConfiguration.getTrackingHost())) {
                    mTrackingEventsManager = new TrackingEventsManager(
                            mContextWeak.get(),
                            mConfiguration.getTrackingHost() + "/tracker/");
                }

                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            fireRatingDialogProcess();
        }
    }

    /**
     * Helper method to get request configuration from server
     */
    private void fetchConfiguration() {
        if (WeakRefUtil.isActive(mContextWeak)) {

            String appVersionName = getAppVersionName();

            String params = String.format(
                    "?l=%s&u=%s&p=%s&v=%s",
                    mLocale,
                    mPrefs.getUuid(),
                    mPrefs.getPackageName(),
                    appVersionName
            );

            new GetConfigurationAsyncTask().execute(CONFIGURATION_URL, params);
        }
    }

    private String getAppVersionName() {
        // - get app version
        PackageInfo pInfo = null;
        Context con = mContextWeak.get();
        try {
            pInfo = con.getPackageManager().getPackageInfo(con.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String appVersionName = "";
        if (pInfo != null) {
            appVersionName = pInfo.versionName;
        }

        return appVersionName;
    }

    /**
     * Base class holding the data shared by all rating dialog runnables, both
     * {@link ShowInternalRatingDialog} and {@link ShowPlayStoreRatingDialog} derived from it
     */
    private static class ShowRatingDialog {

        protected ElateSDK sdk;
        protected String mText;
        protected DialogConfig mDialogConfig;
        protected PrefsUtils mPrefs;

        /**
         * Constructor to be called from derived classes
         *
         * @param sdk     Reference to the {@link ElateSDK} sdk
         * @param text    Text that will be shown inside the rating dialog
         * @param prefs   Reference to the Preference sdk to be able to update
         *                the last rating shown timestamp
         */
        public ShowRatingDialog(final ElateSDK sdk, final DialogConfig dialogConfig, final String text, final PrefsUtils prefs) {
            this.sdk = sdk;
            this.mDialogConfig = dialogConfig;
            this.mPrefs = prefs;
            this.mText = text;
        }
    }

    /**
     * Helper class to show internal rating dialog
     */
    private static class ShowInternalRatingDialog extends ShowRatingDialog
            implements Runnable {

        /**
         * See {@link ShowRatingDialog#ShowRatingDialog(ElateSDK, DialogConfig, String, PrefsUtils)}
         */
        public ShowInternalRatingDialog(final ElateSDK sdk, final DialogConfig dialogConfig, final String text, final PrefsUtils prefs) {
            super(sdk, dialogConfig, text, prefs);
        }

        @Override
        public void run() {
            Log.d(TAG, "Internal Rating dialog shown");

            // - show custom dialog snack bar
            DialogUtils.createInternalRatingCustomSnackbar(sdk, mDialogConfig, mText);


            // - update last shown timestamp
            mPrefs.setLastRatingShownTimestamp();
        }
    }

    private static class ShowPlayStoreRatingDialog extends ShowRatingDialog
            implements Runnable {

        /**
         * See {@link ShowRatingDialog#ShowRatingDialog(ElateSDK, DialogConfig, String, PrefsUtils)}
         */
        public ShowPlayStoreRatingDialog(final ElateSDK sdk, final DialogConfig dialogConfig, final String text, final PrefsUtils prefs) {
            super(sdk, dialogConfig, text, prefs);
        }

        @Override
        public void run() {
            Log.d(TAG, "App Store Rating dialog shown");

            // - show simple dialog
            DialogUtils.showDialog(sdk.getActivity(), R.layout.dialog_layout, mText);

            // - update last shown timestamp
            mPrefs.setLastRatingShownTimestamp();
        }
    }

}
