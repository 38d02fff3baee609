package omz.elate.mobile.sdk.example;

import android.app.Application;

import omz.elate.mobile.sdk.ElateSDK;

/**
 * An app's Application: it starts the library.
 */
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ElateSDK.getInstance().init(this);
    }
}
