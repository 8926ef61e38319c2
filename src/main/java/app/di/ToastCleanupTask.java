/*
 * Runnable that cancels the toast kept in the static MyApplication.toast and clears that field.
 * Values other than 0 do nothing.
 */
package app.di;

import android.widget.Toast;

import com.sylerel.medical.app.application.MyApplication;

public final class ToastCleanupTask implements Runnable {
    public final int value;

    public ToastCleanupTask(int value) {
        this.value = value;
    }

    @Override
    public final void run() {
        // Value 0 cancels the shared toast.
        switch (value) {
            case 0:
                Toast toast = MyApplication.toast;
                if (toast != null) {
                    toast.cancel();
                }
                // Cleared even if it was already null, so the next toast starts with no leftover
                // reference.
                MyApplication.toast = null;
                break;
        }
    }
}
