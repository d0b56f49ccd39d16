// Stand-in for Sceneform (not served, and its renderer needs ARCore and a GPU): a renderable made from an Android view.
// The builder inflates the given layout for real and returns an already completed future, so the
// view can be read back (getView()) along with the sizer set on it.
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.concurrent.CompletableFuture;

public class ViewRenderable {
    private final View view;
    private ViewSizer sizer;

    ViewRenderable(View view) {
        this.view = view;
    }

    public static Builder builder() {
        return new Builder();
    }

    public View getView() {
        return view;
    }

    public ViewSizer getSizer() {
        return sizer;
    }

    public void setSizer(ViewSizer sizer) {
        this.sizer = sizer;
    }

    public static final class Builder {
        private Context context;
        private int layoutResource;

        public Builder setView(Context context, int layoutResource) {
            this.context = context;
            this.layoutResource = layoutResource;
            return this;
        }

        /** Each call inflates a new view. */
        public CompletableFuture<ViewRenderable> build() {
            View view = LayoutInflater.from(context).inflate(layoutResource, null);
            return CompletableFuture.completedFuture(new ViewRenderable(view));
        }
    }
}
