package omz.elate.mobile.sdk.services;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.Task;
import com.google.android.gms.gcm.TaskParams;

import omz.elate.mobile.sdk.utils.NetworkUtils;

public class MyTaskService extends GcmTaskService {

    private static final String TAG = MyTaskService.class.getSimpleName();

    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();
    }

    @Override
    public int onRunTask(TaskParams taskParams) {

        Bundle b = taskParams.getExtras();
        // check GCMTask object tag: "post" and a unique suffix
        if (taskParams.getTag().startsWith("post")) {
            boolean success = NetworkUtils.sendPost(b.getString("path"), b.getString("data"));
            // A failed send is rescheduled, so its events are sent later.
            return success ? GcmNetworkManager.RESULT_SUCCESS : GcmNetworkManager.RESULT_RESCHEDULE;
        }
        return GcmNetworkManager.RESULT_FAILURE;
    }

    /**
     * Returns the bundle so callers can see what was queued.
     */
    public static Bundle schedulePostRequest(Context con, String path, String data) {
        Bundle bundle = prepareBundleForPostRequest(path, data);
        scheduleOneOffTask(con, "post" + UUID.randomUUID(), bundle);
        return bundle;
    }

    public static Bundle prepareBundleForPostRequest(String path, String data) {
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putString("data", data);
        return bundle;
    }

    private static void scheduleOneOffTask(Context con, String tag, Bundle data) {
        try {
            // Runs 5 to 10 seconds after scheduling, on any network. With update-current set, a
            // still-pending task with the same tag is replaced by this one, so each post gets a
            // tag of its own.
            OneoffTask oneoff = new OneoffTask.Builder()
                    .setService(MyTaskService.class)
                    .setTag(tag)
                    .setExecutionWindow(5L, 10L)
                    .setRequiredNetwork(Task.NETWORK_STATE_ANY)
                    .setRequiresCharging(false)
                    .setExtras(data)
                    .setUpdateCurrent(true)
                    .build();
            GcmNetworkManager.getInstance(con).schedule(oneoff);
            Log.v(TAG, "oneoff task scheduled");
        } catch (Exception e) {
            // Scheduling errors are only printed; the caller is not told.
            e.printStackTrace();
        }
    }
}
