/*
 * Holds one ICY stream metadata block as a Media3 metadata entry: the raw bytes plus a title and
 * url supplied alongside them. When Media3 fills its media metadata, only the title is copied into
 * the builder. Equality and hashing look at the raw bytes alone, so two entries with identical
 * bytes but different title or url compare equal.
 */
package app.metadata;

import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;

import java.util.Arrays;

public final class IcyMetadata implements Metadata.Entry {
    public final String title;
    public final String url;
    public final byte[] rawMetadata;

    public IcyMetadata(byte[] rawMetadata, String title, String url) {
        this.rawMetadata = rawMetadata;
        this.title = title;
        this.url = url;
    }

    @Override
    public final void populateMediaMetadata(MediaMetadata.Builder builder) {
        // A null title leaves whatever title the builder already holds.
        if (title != null) {
            builder.setTitle(title);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || IcyMetadata.class != obj.getClass()) {
            return false;
        }
        IcyMetadata metadata = (IcyMetadata) obj;
        return Arrays.equals(this.rawMetadata, metadata.rawMetadata);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.rawMetadata);
    }

    @Override
    public final String toString() {
        return "ICY: title=\"" + title + "\", url=\"" + url + "\", rawMetadata.length=\"" + rawMetadata.length + "\"";
    }
}
