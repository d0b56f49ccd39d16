// Stand-in for the Mapbox Maps SDK (a native OpenGL renderer that can't run on this JVM): a style
// is only the URI it was built from.
package com.mapbox.mapboxsdk.maps;

public class Style {
    private final String uri;

    Style(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public static class Builder {
        private String uri;

        public Builder fromUri(String uri) {
            this.uri = uri;
            return this;
        }

        public String getUri() {
            return uri;
        }
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }
}
