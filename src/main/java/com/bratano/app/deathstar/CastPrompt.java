/*
 * Shows a prompt dialog at the bottom-right of the screen one second after it is requested, unless
 * AppcastPrefs reports it as already shown. scheduleShow checks that flag and two
 * RecentsLongPressHelper conditions, then posts a ShowAppcastRunnable. dismiss removes that post
 * and closes any open dialog. The pendingShow and dialog fields stop a second request from queuing
 * a duplicate.
 */
package com.bratano.app.deathstar;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;

import com.bratano.app.R;
import com.bratano.app.agreements.RecentsLongPressHelper;

public class CastPrompt  {

	private final Context context;
	/**
	 * Created without a Looper argument, so its posts run on the thread that built this prompt.
	 */
	private final Handler handler;
	private final AppcastPrefs checker;
	private Runnable pendingShow;
	private Dialog dialog;

    public CastPrompt(Context context) {
        this.context = context;
        handler = new Handler();
        checker = new AppcastPrefs(context);
    }
	

	public void scheduleShow() {
        // Skipped when the prompt was already shown, when either helper check fails, or while a
        // show is queued or visible.
        if (!canShow() || isPendingOrShowing()) {
            return;
        }

		pendingShow = new ShowAppcastRunnable(this);
        handler.postDelayed(pendingShow, 1000);
    }

    private boolean canShow() {
        return !checker.isShown() &&
                RecentsLongPressHelper.hasNavigationBar(context) &&
                RecentsLongPressHelper.isLongPressActivityEnabled(context);
    }

    final Dialog createDialog() {
        dialog = new AppcastDialog(this, context, R.style.NextbitAppCastBluesCluesTheme);
        dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.RIGHT;
        return dialog;
    }

    public void dismiss() {
        cancelPending();
        dismissDialog();
    } 

    private void cancelPending() {
        if(pendingShow != null) {
            handler.removeCallbacks(pendingShow);
            pendingShow = null;
        }
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private boolean isPendingOrShowing() {
        return pendingShow != null || (dialog != null && dialog.isShowing());
    }
}
