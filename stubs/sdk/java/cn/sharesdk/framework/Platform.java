/*
 * Small stand-in for ShareSDK's Platform (cn.sharesdk.framework), written from this app's callers.
 * Not a share/sign-in service: no client app or account exists here, so share, authorize and
 * showUser each answer onError(platform, action, <the platform's "unavailable" error>) on the main
 * thread, as a device without the client app would.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;


public abstract class Platform {

    public static final int SHARE_WEBPAGE = 4;

    private static final int ACTION_AUTHORIZING = 1;
    private static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public abstract String getName();

    /** The error this platform reports when asked to act here. */
    protected abstract Throwable unavailableError();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disable) {
    }

    public boolean isAuthValid() {
        return false;
    }

    public void removeAccount(boolean removeCookie) {
    }

    public PlatformDb getDb() {
        return db;
    }

    public void authorize() {
        answerError(ACTION_AUTHORIZING);
    }

    public void showUser(String account) {
        answerError(ACTION_USER_INFOR);
    }

    public void share(ShareParams params) {
        answerError(ACTION_SHARE);
    }

    private void answerError(final int action) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onError(Platform.this, action, unavailableError());
            }
        });
    }

    /** What to share; no share service is reached, so the values are accepted and ignored. */
    public static class ShareParams {
        public void setTitle(String title) {
        }

        public void setText(String text) {
        }

        public void setUrl(String url) {
        }

        public void setTitleUrl(String titleUrl) {
        }

        public void setImageUrl(String imageUrl) {
        }

        public void setImagePath(String imagePath) {
        }

        public void setSite(String site) {
        }

        public void setSiteUrl(String siteUrl) {
        }

        public void setShareType(int shareType) {
        }

        public void setExtInfo(String extInfo) {
        }
    }
}
