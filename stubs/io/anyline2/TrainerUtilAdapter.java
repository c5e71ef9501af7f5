/*
 * Stand-in for the native core's trainer adapter, which uploads corrected results to the maker's
 * training service. That service can't be reached here: this stand-in only logs each report with
 * android.util.Log and keeps nothing. See README.md, "Stand-ins".
 */
package io.anyline2;

import android.util.Log;

public final class TrainerUtilAdapter {

    private static final String TAG = "TrainerUtilAdapter";
    private static final TrainerUtilAdapter INSTANCE = new TrainerUtilAdapter();

    private TrainerUtilAdapter() {
    }

    public static TrainerUtilAdapter getInstance() {
        return INSTANCE;
    }

    public void reportCorrectedResult(String contextJson, String blobKey, String resultJson) {
        Log.i(TAG, "report context=" + contextJson + " blobKey=" + blobKey + " result=" + resultJson);
    }
}
