/*
 * Acts as an app's screen: binding in onResume and unbinding in onPause tie the library's prompts
 * to the time this screen is in front. Each click pushes a tracking event map, then a share
 * action.
 */
package omz.elate.mobile.sdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;

import omz.elate.mobile.sdk.ElateSDK;

/**
 * An app's screen: bound to the library while it is resumed; its Share button sends a tracking
 * event and a share.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The button is the whole content view; tests reach it as the content frame's only child.
        Button share = new Button(this);
        share.setText("Share");
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> event = new HashMap<>();
                event.put("screen", "example");
                event.put("button", "share");
                ElateSDK.getInstance().pushTrackingEvent(event);
                ElateSDK.getInstance().pushPowerActionShare();
            }
        });
        setContentView(share);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ElateSDK.getInstance().bind(this);
    }

    @Override
    protected void onPause() {
        // Unbinds first, while the activity is still in its resumed state.
        ElateSDK.getInstance().unbind(this);
        super.onPause();
    }
}
