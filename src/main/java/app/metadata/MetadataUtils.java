/*
 * Static helpers for metadata entries; as shown, populateMetadata leaves the builder unchanged and
 * both converters return null for every entry, so callers must handle null.
 */
package app.metadata;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.metadata.Metadata;

public final class MetadataUtils {
    public static void populateMetadata(Metadata.Entry entry, MediaMetadata.Builder builder) {
    }

    @Nullable
    public static Format toFormat(Metadata.Entry entry) {
        return null;
    }

    @Nullable
    public static byte[] toBytes(Metadata.Entry entry) {
        return null;
    }
}
