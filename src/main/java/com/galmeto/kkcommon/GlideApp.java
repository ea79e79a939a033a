package com.galmeto.kkcommon;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

/**
 * The entry of Glide's generated API: the ImageRequests of the application. Its requests live as
 * long as the application, as those of Glide.with(applicationContext) do.
 */
public final class GlideApp {

    private static ImageRequests requests;

    private GlideApp() {
    }

    public static synchronized ImageRequests with(@NonNull Context context) {
        if (requests == null) {
            Context app = context.getApplicationContext();
            requests = new ImageRequests(Glide.get(app), new Lifecycle() {
                @Override
                public void addListener(@NonNull LifecycleListener listener) {
                    // The application is always started.
                    listener.onStart();
                }

                @Override
                public void removeListener(@NonNull LifecycleListener listener) {
                }
            }, new RequestManagerTreeNode() {
                @NonNull
                @Override
                public Set<RequestManager> getDescendants() {
                    return Collections.emptySet();
                }
            }, app);
        }
        return requests;
    }
}
