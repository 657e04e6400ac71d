/*
 * Runs one of four click actions, chosen by the kind given at construction, and casts target to
 * the type that action needs. Kind 0 shows the refresh spinner on an ISeeActivity and reloads its
 * history. Kind 1 cancels a pending speed test call. Kind 2 opens FilterActivity for a result. Any
 * other kind finishes a ScreensaverService. If kind and target don't match, the click fails with a
 * ClassCastException.
 */
package app.listeners;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.navigation.SidebarController;
import okhttp3.Call;
import watch.kino.activity.FilterActivity;
import watch.kino.activity.ISeeActivity;
import watch.kino.activity.RootActivity;
import watch.kino.activity.SpeedtestActivity;
import watch.kino.screensaver.ScreensaverService;

public final class ActionClickListener implements View.OnClickListener {

    public final int kind;

    public final Object target;

    public ActionClickListener(Object object, int i) {
        this.kind = i;
        this.target = object;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {
            case 0:
                // The reload passes the history's current type filter, so a pull-to-refresh keeps
                // the filter the user chose.
                ISeeActivity iSeeActivity = (ISeeActivity) this.target;
                ((SwipeRefreshLayout) iSeeActivity.binding.swipeLayout).setRefreshing(true);
                iSeeActivity.loadHistory(iSeeActivity.history.getTypeFilter());
                return;
            case 1:
                int i = SpeedtestActivity.DEFAULT_INT;

                SpeedtestActivity speedtestActivity = (SpeedtestActivity) this.target;
                Call taskHandle = speedtestActivity.taskHandle;
                // The handle is null when no test request is in flight, and then the click does
                // nothing.
                if (taskHandle != null) {
                    taskHandle.cancel();
                    return;
                }
                return;
            case 2:
                SidebarController sidebarController = (SidebarController) this.target;
                RootActivity rootActivity = sidebarController.context;
                Intent intent = new Intent(rootActivity.getBaseContext(), FilterActivity.class);
                Bundle extras = new Bundle();
                // FilterActivity reads the sidebar's current type index from this extra to
                // preselect the matching type.
                extras.putInt("current_type_id", sidebarController.filters.typeIndex);
                intent.putExtras(extras);
                // Request code 1 is the value rootActivity sees in onActivityResult when the
                // filter screen returns.
                rootActivity.startActivityForResult(intent, 1);
                return;
            default:
                int i2 = ScreensaverService.DEFAULT_FLAG;

                ((ScreensaverService) this.target).finish();
        }
    }
}
