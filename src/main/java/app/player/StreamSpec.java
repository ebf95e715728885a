/*
 * Holds one stream request, which StreamController.open and buildMediaSource read. headers and
 * clearKeys come in as Map, are stored as Object and are cast back to Map where used. equals,
 * hashCode and toString each cover all six fields, so two specs with the same values compare
 * equal.
 */
package app.player;

import java.util.Map;
import java.util.Objects;

/**
 * مواصفات البث: الرابط والرؤوس ونظام DRM ورابط الترخيص ومفاتيح ClearKey ووضع توفير البيانات.
 */
public final class StreamSpec {
    public final String url;
    public final Object headers;
    public final String drmScheme;
    public final String licenseUrl;
    public final Object clearKeys;
    public final boolean dataSaver;

    public StreamSpec(String url, Map headers, String drmScheme, String licenseUrl, Map clearKeys, boolean dataSaver) {
        this.url = url;
        this.headers = headers;
        this.drmScheme = drmScheme;
        this.licenseUrl = licenseUrl;
        this.clearKeys = clearKeys;
        this.dataSaver = dataSaver;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof StreamSpec) {
                StreamSpec spec = (StreamSpec) other;
                // url, headers and clearKeys are compared with their own equals, so they must be
                // non-null. drmScheme and licenseUrl may be null and then match only another null.
                if (url.equals(spec.url) && headers.equals(spec.headers)
                        && Objects.equals(drmScheme, spec.drmScheme)
                        && Objects.equals(licenseUrl, spec.licenseUrl)
                        && clearKeys.equals(spec.clearKeys)
                        && dataSaver == spec.dataSaver) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Each field's hash is added and the sum multiplied by 31, with null strings counting as
        // 0. The fields used are the ones equals compares.
        int h = url.hashCode() * 31;
        h += headers.hashCode();
        h *= 31;
        h += drmScheme == null ? 0 : drmScheme.hashCode();
        h *= 31;
        h += licenseUrl == null ? 0 : licenseUrl.hashCode();
        h *= 31;
        h += clearKeys.hashCode();
        h *= 31;
        return h + Boolean.hashCode(dataSaver);
    }

    @Override
    public final String toString() {
        return "StreamSpec(url=" + url
                + ", headers=" + headers
                + ", drmScheme=" + drmScheme
                + ", licenseUrl=" + licenseUrl
                + ", clearKeys=" + clearKeys
                + ", dataSaver=" + dataSaver + ")";
    }
}
