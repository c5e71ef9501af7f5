/*
 * Checks a blob key and a corrected field map, then passes a JSON project context built from the
 * API key, the key, and the map as JSON to TrainerUtilAdapter.
 */
package io.anyline2;

import androidx.annotation.NonNull;

import io.anyline2.di.context.ContextProvider;
import io.anyline2.legacy.trainer.AssetContext;
import io.anyline2.legacy.trainer.ProjectContext;

import java.util.Map;

public class CorrectedResultReportingImpl implements CorrectedResultReporting {

    static {
        // Runs once at class initialization; a missing native library makes it fail with
        // UnsatisfiedLinkError.
        System.loadLibrary("opencv_java3_al");
        System.loadLibrary("anylineCore");
    }

    @Override
    public void reportCorrectedResult(@NonNull String blobKey, @NonNull Map<String, String> correctedResult,
                                      String apiKey) throws IllegalArgumentException {
        // The key is checked before the map, so when both are empty the key message wins; null
        // fails in isEmpty.
        if (!blobKey.isEmpty()) {
            if (!correctedResult.isEmpty()) {
                final AssetContext context = new ProjectContext(ContextProvider.getInstance(), "-", null, apiKey);

                TrainerUtilAdapter.getInstance().reportCorrectedResult(context.toJSONObject().toString(), blobKey,
                        JsonParser.getInstance().createJSONFromMap(correctedResult).toString());
            } else {
                throw new IllegalArgumentException("The corrected results cannot be empty");
            }
        } else {
            throw new IllegalArgumentException("BLOB key cannot be empty.");
        }
    }

    @Override
    public void reportCorrectedResult(@NonNull String blobKey, @NonNull Map<String, String> correctedResult) throws IllegalArgumentException {
        reportCorrectedResult(blobKey, correctedResult, null);
    }
}
