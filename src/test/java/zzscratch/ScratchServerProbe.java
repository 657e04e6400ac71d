package zzscratch;

import android.app.Activity;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchServerProbe {
    @Test
    public void probe() throws Exception {
        System.out.println("PROBE vm=" + System.getProperty("java.vm.name"));
        System.out.println("PROBE retrofit executor=" + new retrofit2.Retrofit.Builder().baseUrl("http://127.0.0.1/").build().callbackExecutor());
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        TextView t = new TextView(a);
        a.setContentView(t);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Throwable[] err = new Throwable[1];
        Thread th = new Thread(() -> { try { t.setText("hello from bg"); t.setVisibility(android.view.View.GONE);} catch (Throwable e) { err[0] = e; } });
        th.start(); th.join();
        System.out.println("PROBE bg setText error=" + err[0]);
    }
}
