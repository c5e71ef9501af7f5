/*
 * The two overloads differ only in that the first takes an API key from the caller; either may
 * throw IllegalArgumentException for input it rejects.
 */
package io.anyline2;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * Reports a result that the user corrected, so that the scanning can be trained on it.
 */
public interface CorrectedResultReporting {

    void reportCorrectedResult(@NonNull String blobKey, @NonNull Map<String, String> correctedResult,
                               String apiKey) throws IllegalArgumentException;

    void reportCorrectedResult(@NonNull String blobKey, @NonNull Map<String, String> correctedResult)
            throws IllegalArgumentException;
}
