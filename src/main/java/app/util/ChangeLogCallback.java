/*
 * Retrofit callback that reads a successful response body as text and shows it in an AlertDialog
 * on the activity held in the wrapper's delegate. A body that is null or can't be read is replaced
 * by a fixed error message. Responses that aren't successful show nothing, and failures are only
 * passed to the verbose logger.
 */
package app.util;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.misc.TaggedWrapper;
import app.settings.ConfirmClickListener;
import app.ui.CallbackHandler;

public final class ChangeLogCallback implements retrofit2.Callback {
    public final TaggedWrapper host;

    public ChangeLogCallback(TaggedWrapper host) {
        this.host = host;
    }

    @Override
    public final void onFailure(retrofit2.Call call, Throwable t) {
        t.getLocalizedMessage();
        Object[] args = new Object[0];
        timber.log.Timber.Forest.getClass();
        CallbackHandler.logVerbose(args);
    }

    @Override
    public final void onResponse(retrofit2.Call call, retrofit2.Response response) {
        // Only a 2xx status from the raw OkHttp response goes on; any other response is dropped
        // without a dialog.
        if (response.raw().isSuccessful()) {
            Object obj = response.body();
            String changeLog;
            if (obj != null) {
                try {
                    // The bytes are decoded with the platform default charset.
                    changeLog = new String(((okhttp3.ResponseBody) obj).bytes());
                } catch (Exception e) {
                    timber.log.Timber.Forest.getClass();
                    changeLog = "Не могу получить лог изменений!";
                }
            } else {
                changeLog = "Не могу получить лог изменений!";
            }
            // The delegate must be a FragmentActivity, or these casts throw ClassCastException.
            var v = new TextView((FragmentActivity)this.host.delegate);
            v.setText(changeLog);
            AlertDialog.Builder b = new AlertDialog.Builder((FragmentActivity)this.host.delegate)
                    .setTitle("Cписок изменений")
                    .setMessage(changeLog)
                    .setPositiveButton("OK", new ConfirmClickListener(1));
            b.create();
            final float scale = ((FragmentActivity)this.host.delegate).getResources().getDisplayMetrics().density;
            // A dialog is shown only while the activity is not finishing, so none is attached to a
            // window that is going away.
            if (!((FragmentActivity)this.host.delegate).isFinishing())
                b.show();
        }
    }
}
