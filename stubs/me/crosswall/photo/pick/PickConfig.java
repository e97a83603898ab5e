// Stands for the photo picker library's PickConfig: a plain stand-in letting the app's calls run (opens the system image picker).
package me.crosswall.photo.pick;

import android.app.Activity;
import android.content.Intent;

public final class PickConfig {
    public static final int d = 2;
    public static final int PICK_REQUEST_CODE = 10607;

    private PickConfig() {
    }

    public static class Builder {
        private final Activity activity;
        private int mode;

        /** Grid, size and colour options mean nothing to the system picker: they are taken and dropped. */
        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder c(int pickMode) {
            mode = pickMode;
            return this;
        }

        public Builder b(int spanCount) {
            return this;
        }

        public Builder d(int maxPickSize) {
            return this;
        }

        public Builder a(int actionBarColor) {
            return this;
        }

        public Builder e(int toolbarColor) {
            return this;
        }

        public void a() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mode == d);
            activity.startActivityForResult(intent, PICK_REQUEST_CODE);
        }
    }
}
