package app.util;

import timber.log.Timber;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadCursor;
import androidx.preference.PreferenceManager;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.EncodeHintType;
import app.core.CachedList;
import callbacks.UpdateCallback;
import app.misc.TaggedWrapper;
import com.google.android.gms.internal.measurement.h1;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.zxing.WriterException;
import app.settings.DialogDismissRunnable;
import executor.ExecutorPools;
import executor.TaskExecutor;
import filesort.FileComparators;
import filesort.FileFilters;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.Request;
import app.listeners.DispatchRunnable;
import app.listeners.FocusHintListener;
import app.loader.LoadingHandler;
import app.network.NetworkHelper;
import posthelper.ErrorTask;
import common.FileNameUtil;
import app.kino.util.TaskHolder;
import app.kino.ui.ViewRunnable;
import updatecheck.UpdateCheckCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import me.jessyan.retrofiturlmanager.RetrofitUrlManager;

import watch.kino.App;
import watch.kino.R;
import watch.kino.activity.PlayerActivity;
import watch.kino.model.MediaItem3;
import watch.kino.model.MediaItem4;
import watch.kino.model.Season;
import watch.kino.model.Video;
import watch.kino.model.VideoStream;
import watch.kino.utility.AnrReasonReporter;
import watch.kino.utility.PosterTitleTextView;

public abstract class AppUtils {
    public static String baseUrl = "";
    public static String lastSearchQuery = "";
    public static String updateChecksum = "";
    // Second update URL, tried once when the download from baseUrl fails; empty means none.
    public static String fallbackUrl = "";
    public static String currentVersion = "";
    public static File pendingUpdateFile = null;
    public static final AvatarSprite[] avatarSprites = {
            new AvatarSprite("Кот", -12891541, new String[]{
                    "............",
                    "..o......o..",
                    "..oo....oo..",
                    "..oooooooo..",
                    ".oooooooooo.",
                    ".owkooookwo.",
                    ".okkooookko.",
                    ".ooooppoooo.",
                    ".oowoooowoo.",
                    "..oowwwwoo..",
                    "...oooooo...",
                    "............"
            }, 8),
            new AvatarSprite("Призрак", -14012598, new String[]{
                    "............",
                    "...wwwwww...",
                    "..wwwwwwww..",
                    ".wwwwwwwwww.",
                    ".wwkkwwkkww.",
                    ".wwkkwwkkww.",
                    ".wwwwwwwwww.",
                    ".wwwwkkwwww.",
                    ".wwwwkkwwww.",
                    ".wwwwwwwwww.",
                    ".ww.www.www.",
                    "............"
            }, 8),
            new AvatarSprite("Инопланетянин", -14796246, new String[]{
                    "............",
                    "...gggggg...",
                    "..gggggggg..",
                    ".gggggggggg.",
                    ".gkkkggkkkg.",
                    ".gkkkggkkkg.",
                    ".gggggggggg.",
                    "..gggggggg..",
                    "...gkkkkg...",
                    "....gggg....",
                    ".....gg.....",
                    "............"
            }, 8),
            new AvatarSprite("Робот", -11908518, new String[]{
                    ".....rr.....",
                    ".....ss.....",
                    "..ssssssss..",
                    ".ssssssssss.",
                    ".sscccscccs.",
                    ".sscccscccs.",
                    ".ssssssssss.",
                    ".skskskskss.",
                    ".sskkkkkkss.",
                    "..ssssssss..",
                    "...ss..ss...",
                    "............"
            }, 8),
            new AvatarSprite("Лягушка", -13673136, new String[]{
                    "............",
                    "..ww....ww..",
                    ".wkkw..wkkw.",
                    ".gggggggggg.",
                    "gggggggggggg",
                    "gggggggggggg",
                    "gggkggggkggg",
                    "gggggggggggg",
                    ".gkkkkkkkkg.",
                    ".gggrrrrggg.",
                    "..gggggggg..",
                    "............"
            }, 8),
            new AvatarSprite("Череп", -11850194, new String[]{
                    "............",
                    "...wwwwww...",
                    "..wwwwwwww..",
                    ".wwwwwwwwww.",
                    ".wkkkwwkkkw.",
                    ".wkkkwwkkkw.",
                    ".wwwwkkwwww.",
                    "..wwwkkwww..",
                    "..wwwwwwww..",
                    "...wkwkwkw..",
                    "...wwwwwww..",
                    "............"
            }, 8),
            new AvatarSprite("Гриб", -13743301, new String[]{
                    "............",
                    "....rrrr....",
                    "..rrwwrrrr..",
                    ".rrwwwrrwrr.",
                    ".rrrrrrrwwr.",
                    "rrrrrrrrrrrr",
                    "............",
                    "....wwww....",
                    "...wwkwkww..",
                    "...wwwwwww..",
                    "....wwww....",
                    "............"
            }, 8),
            new AvatarSprite("Пицца", -11846866, new String[]{
                    "............",
                    "nnnnnnnnnnnn",
                    "noooooooooon",
                    ".noooroooon.",
                    ".noooooooon.",
                    "..nooooron..",
                    "..noroooon..",
                    "...nooooon..",
                    "...nooron...",
                    "....noon....",
                    ".....nn.....",
                    "............"
            }, 8),
            new AvatarSprite("Пришелец", -15066578, new String[]{
                    "..c......c..",
                    "...c....c...",
                    "..cccccccc..",
                    ".cc.cccc.cc.",
                    "cccccccccccc",
                    "cc.cccccc.cc",
                    "cccccccccccc",
                    "..c.cccc.c..",
                    "...c....c...",
                    "..c......c..",
                    "............",
                    "............"
            }, 8),
            new AvatarSprite("Пингвин", -13743525, new String[]{
                    "............",
                    "....kkkk....",
                    "...kkkkkk...",
                    "..kwwkkwwk..",
                    "..kwkkkwkk..",
                    "..kkkooookk.",
                    ".kkwwwwwwkk.",
                    ".kkwwwwwwkk.",
                    ".kkwwwwwwkk.",
                    "..kwwwwwwk..",
                    "...oo..oo...",
                    "............"
            }, 8),
            new AvatarSprite("Единорог", -11915685, new String[]{
                    ".......y....",
                    "......yy....",
                    "..p..wwww...",
                    ".pp.wwwwww..",
                    ".ppwwkwwwww.",
                    ".pwwwwwwwwww",
                    ".pwwwwwwwppw",
                    "..wwwwwwwwww",
                    "...wwwwwww..",
                    "...ww..ww...",
                    "............",
                    "............"
            }, 8),
            new AvatarSprite("Тыква", -13750710, new String[]{
                    ".....gg.....",
                    "....gg......",
                    "..oooooooo..",
                    ".oooooooooo.",
                    "oookkoookkoo",
                    "oookkoookkoo",
                    "oooooooooooo",
                    "okoooooookok",
                    "ookooookkoo.",
                    ".ooookkooo..",
                    "..oooooooo..",
                    "............"
            }, 8),
            new AvatarSprite("Сова", -11846866, new String[]{
                    "..n......n..",
                    ".nnn....nnn.",
                    ".nnnnnnnnnn.",
                    ".nwwwnnwwwn.",
                    ".nwkwnnwkwn.",
                    ".nwwwnnwwwn.",
                    ".nnnnooonnn.",
                    ".nnyyyyyynn.",
                    ".nnyyyyyynn.",
                    "..nnyyyynn..",
                    "...oo..oo...",
                    "............"
            }, 8),
            new AvatarSprite("Свинья", -11912357, new String[]{
                    "............",
                    "..pp....pp..",
                    ".pppp..pppp.",
                    ".pppppppppp.",
                    ".pkpppppkpp.",
                    ".pppppppppp.",
                    "..ppnnnnpp..",
                    "..ppnknkpp..",
                    "..ppnnnnpp..",
                    ".pppppppppp.",
                    "..pppppppp..",
                    "............"
            }, 8),
            new AvatarSprite("Панда", -13743557, new String[]{
                    "............",
                    ".kkk....kkk.",
                    ".kkwwwwwwkk.",
                    ".wwwwwwwwww.",
                    ".wkkwwwwkkw.",
                    ".wkwkwwkwkw.",
                    ".wwwwkkwwww.",
                    ".wwwwkkwwww.",
                    "..wwwkkwww..",
                    "..wwwwwwww..",
                    "...wwwwww...",
                    "............"
            }, 8),
            new AvatarSprite("Бургер", -13750710, new String[]{
                    "............",
                    "...oooooo...",
                    "..oowoowoo..",
                    ".oooooooooo.",
                    ".gggggggggg.",
                    ".rrrrrrrrrr.",
                    ".nnnnnnnnnn.",
                    ".yyyyyyyyyy.",
                    ".oooooooooo.",
                    "..oooooooo..",
                    "............",
                    "............"
            }, 8),
            new AvatarSprite("Мороженое", -12891541, new String[]{
                    "....pppp....",
                    "...pppppp...",
                    "..pppwpppp..",
                    "..pppppppp..",
                    "...wwwwww...",
                    "...oonnoo...",
                    "....onoo....",
                    "....onno....",
                    ".....oo.....",
                    ".....oo.....",
                    ".....oo.....",
                    "............"
            }, 8),
            new AvatarSprite("Ниндзя", -10801618, new String[]{
                    "............",
                    "...kkkkkk...",
                    "..kkkkkkkk..",
                    ".kkkkkkkkkk.",
                    ".kppppppppk.",
                    ".kpwkppwkpk.",
                    ".kppppppppk.",
                    ".kkkkkkkkkk.",
                    "..kkkkkkkk..",
                    "....rrrr....",
                    "...rr..rr...",
                    "............"
            }, 8),
            new AvatarSprite("Космонавт", -15066578, new String[]{
                    "...wwwwww...",
                    "..wwwwwwww..",
                    ".wwssssssww.",
                    ".wsbbbbbbsw.",
                    ".wsbwbbbbsw.",
                    ".wsbbbbbbsw.",
                    ".wwssssssww.",
                    "..wwwwwwww..",
                    "..wwrwwrww..",
                    "...ww..ww...",
                    "...ss..ss...",
                    "............"
            }, 8),
            new AvatarSprite("Динозавр", -13743301, new String[]{
                    "..y..y..y...",
                    "..g..g..g...",
                    ".gggggggggg.",
                    ".gwkggggkwg.",
                    ".gggggggggg.",
                    ".gggggggggg.",
                    ".gggkggkggg.",
                    ".gggggggggg.",
                    "..gwwwwwwg..",
                    "..gggggggg..",
                    "...gggggg...",
                    "............"
            }, 8),
            new AvatarSprite("Кактус", -11846866, new String[]{
                    "....dddd....",
                    "...dddddd...",
                    "..ddkddkdd..",
                    "d.dddddddd.d",
                    "d.dddkkddd.d",
                    "dddddddddddd",
                    "..dddddddd..",
                    "..dddddddd..",
                    "...dddddd...",
                    "..nnnnnnnn..",
                    "..nnnnnnnn..",
                    "............"
            }, 8),
            new AvatarSprite("Попкорн", -13747365, new String[]{
                    "..ww.ww.ww..",
                    ".wwwywwwyww.",
                    ".wywwwywwww.",
                    "rwrwrwrwrwrw",
                    "rwrwrwrwrwrw",
                    "rwkwrwrwkwrw",
                    "rwrwrwrwrwrw",
                    "rwrwkkkkrwrw",
                    ".rwrwrwrwrw.",
                    ".rwrwrwrwrw.",
                    "..rwrwrwrw..",
                    "............"
            }, 8),
            new AvatarSprite("Яблоко", -13739173, new String[]{
                    "......n.gg..",
                    ".....n.gg...",
                    "..rrrrrrrr..",
                    ".rwrrrrrrrr.",
                    ".rrkrrrrkrr.",
                    ".rrrrrrrrrr.",
                    ".rrrkkkkrrr.",
                    ".rrrrrrrrrr.",
                    "..rrrrrrrr..",
                    "...rr..rr...",
                    "............",
                    "............"
            }, 8),
            new AvatarSprite("Утка", -13743525, new String[]{
                    "....yyyy....",
                    "...yyyyyy...",
                    "...yykyyy...",
                    "..oooyyyy...",
                    "...yyyyy....",
                    "...yyyyyyy..",
                    "..yyyyyyyyy.",
                    ".yyyyyyyyyyy",
                    ".yyyyyyyyyy.",
                    "..yyyyyyyy..",
                    "....oo.oo...",
                    "............"
            }, 8),
            new AvatarSprite("Рыба", -14792085, new String[]{
                    "............",
                    "....bbbb....",
                    "..bbbbbbb.b.",
                    ".bbwkbbbbbbb",
                    ".bbbbbbbbbbb",
                    ".bbbrrbbbbbb",
                    "..bbbbbbb.b.",
                    "....bbbb....",
                    "............",
                    "............",
                    "............",
                    "............"
            }, 8),
            new AvatarSprite("Сердце", -12898742, new String[]{
                    "............",
                    "..rrr..rrr..",
                    ".rrwrr.rrrr.",
                    ".rwrrrrrrrr.",
                    ".rrrrrrrrrr.",
                    ".rrrrrrrrrr.",
                    "..rrrrrrrr..",
                    "...rrrrrr...",
                    "....rrrr....",
                    ".....rr.....",
                    "............",
                    "............"
            }, 8),
            new AvatarSprite("Звезда", -14800309, new String[]{
                    ".....yy.....",
                    "....yyyy....",
                    "yyyyyyyyyyyy",
                    ".yyyyyyyyyy.",
                    "..yykyykyy..",
                    "...yyyyyy...",
                    "..yyykkyyy..",
                    "..yyy..yyy..",
                    ".yyy....yyy.",
                    ".yy......yy.",
                    "............",
                    "............"
            }, 8),
            new AvatarSprite("Ракета", -15066562, new String[]{
                    ".....ww.....",
                    "....wwww....",
                    "....wbbw....",
                    "....wbbw....",
                    "....wwww....",
                    "...rwwwwr...",
                    "..rrwwwwrr..",
                    "..rr.ww.rr..",
                    ".....oo.....",
                    "....oyyo....",
                    ".....yy.....",
                    "............"
            }, 8),
            new AvatarSprite("Бомба", -11843013, new String[]{
                    ".........o..",
                    "........oy..",
                    ".......nn...",
                    "....kkkkk...",
                    "..kkkkkkkkk.",
                    ".kkwwkkkkkkk",
                    ".kkwkkkkkkkk",
                    ".kkkkkkkkkkk",
                    ".kkkkkkkkkkk",
                    "..kkkkkkkkk.",
                    "...kkkkkkk..",
                    "............"
            }, 8),
            new AvatarSprite("Монстр", -13747397, new String[]{
                    "..m......m..",
                    "..mm....mm..",
                    "..mmmmmmmm..",
                    ".mmmmmmmmmm.",
                    ".mwwmmmmwwm.",
                    ".mwkmmmmwkm.",
                    ".mmmmmmmmmm.",
                    ".mmwwwwwwmm.",
                    ".mmwkwkwkmm.",
                    ".mmmmmmmmmm.",
                    "..mm.mm.mm..",
                    "............"
            }, 8),
            new AvatarSprite("Пончик", -13743541, new String[]{
                    "............",
                    "....nnnn....",
                    "..nnppppnn..",
                    ".nppwpppppn.",
                    ".npppp..ppn.",
                    ".nppp....ppn",
                    ".nppp....ppn",
                    ".npppp..pppn",
                    ".nppppppppn.",
                    "..nnppppnn..",
                    "....nnnn....",
                    "............"
            }, 8),
            new AvatarSprite("Кролик", -12887222, new String[]{
                    "..ww....ww..",
                    "..wp....pw..",
                    "..wp....pw..",
                    "..wwwwwwww..",
                    ".wwwwwwwwww.",
                    ".wwkwwwwkww.",
                    ".wwwwwwwwww.",
                    ".wwwwppwwww.",
                    "..wwwwwwww..",
                    "...wwwwww...",
                    "............",
                    "............"
            }, 8),
            new AvatarSprite("Лиса", -13747365, new String[]{
                    "o..........o",
                    "oo........oo",
                    "ooo......ooo",
                    "oooooooooooo",
                    "owkooooookwo",
                    "oooooooooooo",
                    ".owoooooowo.",
                    "..owwwwwwo..",
                    "...owwwwo...",
                    "....ookoo...",
                    ".....oo.....",
                    "............"
            }, 8),
            new AvatarSprite("Корона", -12898725, new String[]{
                    "y....y....y.",
                    "yy..yyy..yy.",
                    "yyy.yyy.yyy.",
                    "yyyyyyyyyyyy",
                    "yyyyyyyyyyyy",
                    "yyryyybyyryy",
                    "yyyyyyyyyyyy",
                    "nnnnnnnnnnnn",
                    "............",
                    "............",
                    "............",
                    "............"
            }, 8)
    };

    public static void reportAnrReasons(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return;
        SharedPreferences prefs = context.getSharedPreferences("anr_reason_reporter", Context.MODE_PRIVATE);
        long lastReportedTimestamp = prefs.getLong("last_timestamp", 0L);
        long maxTimestamp = lastReportedTimestamp;
        List<ApplicationExitInfo> exits = am.getHistoricalProcessExitReasons(null, 0, 0);
        for (int i = exits.size() - 1; i >= 0; i--) {
            ApplicationExitInfo info = exits.get(i);
            if (info.getTimestamp() <= lastReportedTimestamp) continue;
            if (info.getReason() == ApplicationExitInfo.REASON_ANR) {
                String description = info.getDescription() != null ? info.getDescription() : "no description";
                String subject = null;
                try (InputStream traceStream = info.getTraceInputStream()) {
                    if (traceStream != null) {
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(traceStream, StandardCharsets.UTF_8));
                        String line;
                        int linesRead = 0;
                        while ((line = reader.readLine()) != null && linesRead++ < 40) {
                            if (line.startsWith("Subject:")) {
                                subject = line.substring("Subject:".length()).trim();
                                break;
                            }
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    Timber.d("reportAnrReasons");
                }
                int importance = info.getImportance();
                String procState;
                switch (importance) {
                    case ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
                        procState = "foreground";
                        break;
                    case ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE:
                        procState = "foreground service";
                        break;
                    case ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE:
                        procState = "visible";
                        break;
                    case ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE:
                        procState = "perceptible";
                        break;
                    case ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE:
                        procState = "service";
                        break;
                    case ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED:
                        procState = "cached";
                        break;
                    case ActivityManager.RunningAppProcessInfo.IMPORTANCE_GONE:
                        procState = "gone";
                        break;
                    default:
                        procState = FileNameUtil.withPrefix(importance, "importance ");
                        break;
                }
                Timber.w("reportAnrReasons %s %s %s %s", description, subject, procState, info.getProcessName());
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.setCustomKey("anr_description", description);
                crashlytics.setCustomKey("anr_subject", subject != null ? subject : "");
                crashlytics.setCustomKey("anr_importance", procState);
                crashlytics.setCustomKey("anr_process", String.valueOf(info.getProcessName()));
                crashlytics.log("ANR at " + info.getTimestamp() + ": " + description + (subject != null ? " | " + subject : "") + " | " + procState);
                crashlytics.recordException(new AnrReasonReporter.AnrReason(description));
            }
            maxTimestamp = Math.max(maxTimestamp, info.getTimestamp());
        }
        if (maxTimestamp != lastReportedTimestamp) {
            prefs.edit().putLong("last_timestamp", maxTimestamp).apply();
        }
    }

    public static long resolvePlaybackPosition(AppCompatActivity activity, String videoId, long sessionPosition) {
        long savedPrexisting = getSavedPosition(activity, videoId);
        long sendValue = -1L;
        if (videoId != null && !videoId.isEmpty()) {
            SharedPreferences sp = activity.getApplicationContext().getSharedPreferences("playback_positions", Context.MODE_PRIVATE);
            sendValue = sp.getLong(videoId + "_sent", -1L);
        }
        SharedPreferences sp = activity.getApplicationContext().getSharedPreferences("playback_positions", Context.MODE_PRIVATE);
        long finishedPos = sp.getLong(videoId + "_finished", 0L);
        if (finishedPos > 0 && savedPrexisting == 0
                && (sessionPosition == 0 || Math.abs(sessionPosition - finishedPos) < 15000L)) {
            Timber.v("resolvePlaybackPosition %s %s", videoId, sessionPosition);
            return 0;
        }
        long sendSeq = sp.getLong(videoId + "_sendseq", 0L);
        long seenPosition = sp.getLong(videoId + "_seen", -1L);
        long seenSeq = sp.getLong(videoId + "_seen_seq", -1L);
        boolean resumetStateStale = seenSeq != sendSeq;
        boolean skipSentUpdate = sendValue >= 0
                && (sessionPosition == sendValue
                || (sessionPosition == seenPosition && resumetStateStale));
        long currentSessionPos = savedPrexisting > 0 ? savedPrexisting : Math.max(sendValue, 0L);
        if (!skipSentUpdate) {
            currentSessionPos = Math.max(savedPrexisting, sessionPosition);
        }
        sp.edit().putLong(videoId + "_seen", sessionPosition)
                .putLong(videoId + "_seen_seq", sendSeq).apply();
        Timber.v("resolvePlaybackPosition %s %s %s %s %s %s", videoId, savedPrexisting, sessionPosition, sendValue, seenPosition, currentSessionPos);
        return currentSessionPos;
    }

    public static void markPlaybackFinished(Context context, String videoId, long duration) {
        if (videoId == null || videoId.isEmpty() || duration <= 0) return;
        SharedPreferences sp = getPlaybackPrefs(context);
        sp.edit().putLong(videoId + "_finished", duration).apply();
    }

    public static void markPlaybackSent(android.content.ContextWrapper contextWrapper, String videoId, long position) {
        if (videoId == null || videoId.isEmpty()) return;
        Context context = contextWrapper;
        SharedPreferences sp = getPlaybackPrefs(context);
        long seq = sp.getLong(videoId + "_sendseq", 0L);
        sp.edit().putLong(videoId + "_sent", position)
                .putLong(videoId + "_sendseq", seq + 1).apply();
    }

    // ── Media items (movies, series) ──────────────────────────────────────────

    public static void cacheItemDetails(Context context, MediaItem3 item) {
        if (item == null || item.getId() == null || item.getId() <= 0) return;

        File cacheFile = getItemDetailsFile(context, item.getId());
        File dir = new File(context.getApplicationContext().getCacheDir(), "item_details");
        if (!dir.exists()) dir.mkdirs();

        try {
            PlaybackUtils.writeFileAtomically(cacheFile, new androidx.media3.datasource.a(item, 21));
        } catch (Exception e) {
            Timber.i("cacheItemDetails %s", item.getId());
            return;
        }

        // Keep at most 50 cached entries
        final int maxEntries = 50;
        File[] files = dir.listFiles(new FileFilters(2));
        if (files != null && files.length > maxEntries) {
            Arrays.sort(files, new FileComparators(10));
            for (int i = 0; i < files.length - maxEntries; i++) {
                files[i].delete();
            }
        }

        // Prefetch the sources of the item's videos and of the next two episodes
        if (context.getApplicationContext() instanceof App) {
            App app = (App) context.getApplicationContext();
            ArrayList<List<VideoStream>> videoFileGroups = new ArrayList<>();
            if (item.getVideos() != null) {
                for (Video video : item.getVideos()) {
                    if (video != null) videoFileGroups.add(video.getFiles());
                }
            }
            if (item.getSeasons() != null) {
                ArrayList<MediaItem4> allEpisodes = new ArrayList<>();
                for (Season season : item.getSeasons()) {
                    if (season != null && season.getEpisodes() != null) {
                        allEpisodes.addAll(season.getEpisodes());
                    }
                }
                int startIdx = 0;
                for (int i = allEpisodes.size() - 1; i >= 0; i--) {
                    Integer progress = allEpisodes.get(i) != null && allEpisodes.get(i).getWatching() != null
                            ? allEpisodes.get(i).getWatching().getStatus() : null;
                    if (progress != null && progress >= 0) {
                        startIdx = progress == 1 ? i + 1 : i;
                        break;
                    }
                }
                ArrayList<MediaItem4> episodesToCache = new ArrayList<>();
                for (int i = startIdx; i < allEpisodes.size() && episodesToCache.size() < 2; i++) {
                    if (allEpisodes.get(i) != null) episodesToCache.add(allEpisodes.get(i));
                }
                for (MediaItem4 episode : episodesToCache) {
                    videoFileGroups.add(episode.getFiles());
                }
            }
            for (List<VideoStream> sources : videoFileGroups) {
                if (sources == null || sources.isEmpty()) continue;
                VideoStream best = (VideoStream) FileNameUtil.getFromEnd(1, sources);
                String videoUrl = best != null && best.getUrl() != null
                        ? best.getUrl().getLink() : null;
                if (videoUrl == null || videoUrl.isEmpty()) continue;
                Uri uri = Uri.parse(videoUrl);
                TaskExecutor ioPool = ExecutorPools.ioPool;
                ioPool.submit(new androidx.media3.common.audio.e(app, uri, 24));
            }
        }
    }

    /**
     * Run by RecentUpdateTask kind 0 off the main thread: the item's posters go into Glide's disk
     * cache, so a saved copy shows them offline.
     */
    public static void handleItem(Context context, MediaItem3 item) {
        watch.kino.model.PosterImages posters = item.getPosters();
        if (posters == null) return;
        for (String url : new String[]{posters.getBigUrl(), posters.getMediumUrl(), posters.getSmallUrl(), posters.getWideUrl()}) {
            if (!android.text.TextUtils.isEmpty(url)) {
                com.bumptech.glide.Glide.with(context).downloadOnly().load(url).submit();
            }
        }
    }

    public static void cacheItemImages(Context context, MediaItem3 item) {
        if (item == null || item.getId() == null || item.getId() <= 0) return;
        Context appContext = context.getApplicationContext();
        TaskExecutor diskPool = ExecutorPools.diskPool;
        try {
            diskPool.submit(new RecentUpdateTask(appContext, item, 0));
        } catch (RejectedExecutionException e) {
            Timber.i("cacheItemImages");
        }
    }

    public static boolean isPlaybackFinished(Context context, String videoId, long position) {
        if (videoId == null || videoId.isEmpty() || position <= 0) return false;
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("playback_positions", Context.MODE_PRIVATE);
        long finishedDuration = sp.getLong(videoId + "_finished", 0L);
        return finishedDuration > 0 && Math.abs(position - finishedDuration) < 15000;
    }

    public static void setNavigationBarBlack(Activity activity) {
        activity.getWindow().setNavigationBarColor(activity.getResources().getColor(android.R.color.black));
    }

    public static void showToast(Context context, String text) {
        new Handler(Looper.getMainLooper()).post(new androidx.media3.common.audio.e(context, text, 22));
    }

    public static void fetchVersionInfo(FragmentActivity activity, UpdateCallback callback, ProgressDialog progressDialog) {
        Request.Builder builder = new Request.Builder();
        builder.url(baseUrl);
        Request request = builder.build();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        NetworkHelper.installTrustManager(clientBuilder);
        TimeUnit seconds = TimeUnit.SECONDS;
        clientBuilder.connectTimeout(60L, seconds);
        clientBuilder.readTimeout(120L, seconds);
        OkHttpClient client = clientBuilder.build();
        client.newCall(request)
                .enqueue(new LoadingHandler(activity, callback, progressDialog, 24));
    }

    public static void downloadUpdate(FragmentActivity activity, UpdateCallback callback, ProgressDialog progressDialog, ResponseBody responseBody) {
        try {
            long total = responseBody.contentLength();
            long current = 0;
            if (total > 0) {
                activity.runOnUiThread(new DialogDismissRunnable(progressDialog, 2));
            }
            File updateDir = new File(activity.getFilesDir(), "updates");
            if (!updateDir.isDirectory() && !updateDir.mkdirs()) {
                throw new IOException("Cannot create update directory");
            }
            File updateFile = new File(updateDir, "kino-watch.apk");
            String expectedChecksum = updateChecksum;
            MessageDigest digest = MessageDigest.getInstance("MD5");
            try (InputStream is = responseBody.source().inputStream();
                 FileOutputStream fos = new FileOutputStream(updateFile)) {
                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, bytesRead);
                    digest.update(buffer, 0, bytesRead);
                    current += bytesRead;
                    if (total > 0) {
                        int progress = (int) (current * 100L / total);
                        activity.runOnUiThread(new DispatchRunnable(progressDialog, progress, 11));
                    }
                }
            }

            if (!expectedChecksum.isEmpty()) {
                String actualChecksum = String.format(Locale.ROOT, "%032x", new BigInteger(1, digest.digest()));
                if (!actualChecksum.equals(expectedChecksum)) {
                    Timber.e("downloadUpdate %s %s", expectedChecksum, actualChecksum);
                    if (!updateFile.delete()) {
                        updateFile.deleteOnExit();
                    }
                    throw new IOException("контрольная сумма файла не совпала с version.info");
                }
            }
            activity.runOnUiThread(new watch.kino.api2.DispatchRunnable(progressDialog, activity, updateFile, 23));
        } catch (Exception e) {
            Timber.w(e);
            activity.runOnUiThread(new ErrorTask(progressDialog, activity, callback, e, 6));
        }
    }

    public static boolean isTelevision(Context context) {
        UiModeManager modeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return modeManager != null && modeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static String findCookieValue(String name, String[] cookies) {
        String needle = name + "=";
        for (String rawCookie : cookies) {
            String cookie = rawCookie.trim();
            if (cookie.startsWith(needle)) {
                return cookie.substring(needle.length()).trim();
            }
        }
        return "";
    }

    public static void addSearchQuery(Context context, String query) {
        if (TextUtils.isEmpty(query)) return;
        String trimmed = query.trim();
        if (trimmed.isEmpty()) return;

        ArrayList<String> existing = getSearchHistory(context);
        Iterator<String> it = existing.iterator();
        while (it.hasNext()) {
            if (it.next().equalsIgnoreCase(trimmed)) it.remove();
        }
        existing.add(0, trimmed);
        // Keep at most 20 entries
        int maxHistory = 20;
        while (existing.size() > maxHistory) {
            existing.remove(existing.size() - 1);
        }

        SharedPreferences prefs = context.getSharedPreferences("search_history", Context.MODE_PRIVATE);
        prefs.edit().putString("queries", TextUtils.join("\u0001", existing)).apply();
    }

    // ── Focus scale animation ────────────────────────────────────────────────

    /** The name SelectionHighlighter calls setFocusScale by. */
    public static void setHighlighted(View view, boolean focused, boolean useUnderlineHighlight) {
        setFocusScale(view, focused, useUnderlineHighlight);
    }

    public static void setFocusScale(View view, boolean focused, boolean useUnderlineHighlight) {
        if (view == null) return;
        view.setSelected(focused);
        View titleView = view.findViewById(R.id.poster_title);
        if (titleView instanceof PosterTitleTextView) {
            TextView title = (TextView) titleView;
            TitleTextUtils.setViewFocused(title, focused);
        }
        View highlightView = view.findViewById(R.id.focus_ring_host);
        if (highlightView == null) highlightView = view;
        if (useUnderlineHighlight) {
            PlaybackUtils.setHighlightOverlay(highlightView, 12f, 3f, focused);
        }

        // Wide views (at least 70% of the parent's width) use a small fixed scale.
        if (view.getParent() instanceof android.view.View) {
            int parentWidth = ((android.view.View) view.getParent()).getWidth();
            if (parentWidth > 0 && view.getWidth() >= parentWidth * 0.7f) {
                final float scale = 1.02f;
                float visiblePart = Math.max(0f, view.getTop());
                float topPivotY = visiblePart / (scale - 1f);
                float actualPivotY = Math.min(view.getHeight() / 2f, topPivotY);
                view.setPivotX(view.getWidth() / 2f);
                view.setPivotY(actualPivotY);

                view.animate().cancel();
                if (focused) {
                    view.setElevation(10f);
                    view.animate()
                            .scaleX(scale).scaleY(scale)
                            .translationZ(10f)
                            .setDuration(180)
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .start();
                } else {
                    view.animate()
                            .scaleX(1f).scaleY(1f)
                            .translationZ(0f)
                            .setDuration(180)
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .withEndAction(new ViewRunnable(view, 8))
                            .start();
                }
                return;
            }
        }

        float scale = (view.getParent() instanceof android.view.View &&
                ((android.view.View) view.getParent()).getTag(R.id.grid_scale_tag) instanceof Float)
                ? (float) ((android.view.View) view.getParent()).getTag(R.id.grid_scale_tag)
                : 1.08f;
        float scaleDelta = scale - 1f;
        float topPivotY = Math.max(0f, view.getTop()) / scaleDelta;
        float actualPivotY = Math.min(view.getHeight() / 2f, topPivotY);
        float leftPivotX = Math.max(0f, view.getLeft()) / scaleDelta;
        float leftPivotXClamped = Math.min(view.getWidth() / 2f, leftPivotX);
        float leftPivotXFinal = leftPivotXClamped;
        if (view.getParent() instanceof android.view.View) {
            int parentWidth = ((android.view.View) view.getParent()).getWidth();
            if (parentWidth > 0) {
                float rightMargin = Math.max(0f, parentWidth - view.getRight());
                float rightPivotX = view.getWidth() - rightMargin / scaleDelta;
                leftPivotXFinal = Math.max(leftPivotXClamped, rightPivotX);
            }
        }
        view.setPivotX(leftPivotXFinal);
        view.setPivotY(actualPivotY);

        view.animate().cancel();
        if (focused) {
            view.setElevation(10f);
            view.animate()
                    .scaleX(scale).scaleY(scale)
                    .translationZ(10f)
                    .setDuration(180)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .start();
        } else {
            view.animate()
                    .scaleX(1f).scaleY(1f)
                    .translationZ(0f)
                    .setDuration(180)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .withEndAction(new ViewRunnable(view, 9))
                    .start();
        }
    }

    // ── Shared focus handling for lists (AbsListView) ───────────────────────

    public static void setupListFocus(AbsListView listView, AdapterView.OnItemSelectedListener onItemSelected) {
        if (listView == null) return;
        listView.setClipChildren(false);
        listView.setClipToPadding(false);

        final View[] lastFocused = new View[1];
        listView.setOnItemSelectedListener(new SelectionHighlighter(lastFocused, onItemSelected));
        View.OnFocusChangeListener existingListener = listView.getOnFocusChangeListener();
        listView.setOnFocusChangeListener(new FocusHintListener(lastFocused, listView, existingListener, 2));
    }

    public static Bitmap createQrCode(String text) {
        try {
            Map<EncodeHintType, Object> hints = Collections.singletonMap(EncodeHintType.MARGIN, 2);
            BitMatrix matrix = h1.f(text, hints);
            int size = matrix.getWidth();
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (WriterException | RuntimeException e) {
            return null;
        }
    }

    public static String buildErrorReport(PlayerActivity activity, String headerLine, String title, String displayTitle,
                                          long position, ExoPlaybackException error,
                                          Format videoFormat, Format audioFormat,
                                          String videoDecoder, String audioDecoder, String bufferInfo) {
        StringBuilder sb = new StringBuilder(headerLine);
        sb.append("\n\nВидео ID: ");
        sb.append(TextUtils.isEmpty(title) ? "—" : title);
        sb.append("\nНазвание: ");
        sb.append(TextUtils.isEmpty(displayTitle) ? "—" : displayTitle);
        sb.append("\nПозиция в видео: ");
        long safePositionMs = Math.max(0L, position);
        long totalSeconds = safePositionMs / 1000L;
        sb.append(String.format(Locale.US, "%d:%02d:%02d", totalSeconds / 3600, (totalSeconds / 60) % 60, totalSeconds % 60));
        sb.append("\nПриложение: 2.26 (169)");
        sb.append("\nAndroid: ").append(Build.VERSION.RELEASE)
                .append(" (API ").append(Util.SDK_INT).append(")");
        sb.append("\nУстройство: ").append(Util.MANUFACTURER).append(' ').append(Util.MODEL);
        String[] extraNameKeys = {"ro.product.marketname", "ro.config.marketing_name", "ro.product.vendor.marketname", "ro.vendor.product.display"};
        String extraDeviceName = null;
        for (String key : extraNameKeys) {
            try {
                Class<?> systemProperties = Class.forName("android.os.SystemProperties");
                java.lang.reflect.Method getMethod = systemProperties.getMethod("get", String.class);
                extraDeviceName = (String) getMethod.invoke(null, key);
            } catch (Exception ignored) {}
            if (!TextUtils.isEmpty(extraDeviceName)) break;
        }
        if (!TextUtils.isEmpty(extraDeviceName) && !extraDeviceName.equalsIgnoreCase(Util.MODEL)) {
            sb.append(" — ").append(extraDeviceName);
        }
        sb.append("\nUtil.DEVICE: ").append(Util.DEVICE);
        sb.append("\nExoPlayer: 1.11.1");
        sb.append('\n');
        Format effectiveVideoFormat = videoFormat;
        if (effectiveVideoFormat == null
                && error.type == ExoPlaybackException.TYPE_RENDERER
                && error.rendererFormat != null
                && MimeTypes.isVideo(error.rendererFormat.sampleMimeType)) {
            effectiveVideoFormat = error.rendererFormat;
        }
        sb.append("Видео: ").append(describeFormat(effectiveVideoFormat));
        sb.append("\nДекодер видео (codecInfo.name): ")
                .append(TextUtils.isEmpty(videoDecoder) ? "—" : videoDecoder);
        sb.append("\nАудио: ").append(describeFormat(audioFormat));
        sb.append("\nДекодер аудио (codecInfo.name): ")
                .append(TextUtils.isEmpty(audioDecoder) ? "—" : audioDecoder);
        sb.append("\nБуфер: ")
                .append(TextUtils.isEmpty(bufferInfo) ? "—" : bufferInfo);
        String memInfo = "—";
        try {
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            int heapLimitMb = am.getMemoryClass();
            boolean isLowRam = am.isLowRamDevice();
            memInfo = heapLimitMb + " МиБ (куча), " + (isLowRam ? "low RAM" : "обычное устройство");
        } catch (RuntimeException ignored) { }
        sb.append("\nПамять: ").append(memInfo);
        TaskExecutor ioPool = ExecutorPools.ioPool;
        String backend = ExecutorPools.describe("io", ExecutorPools.ioPool) + "; "
                + ExecutorPools.describe("catalog", ExecutorPools.catalogPool) + "; "
                + ExecutorPools.describe("playback", ExecutorPools.playbackPool) + " "
                + ExecutorPools.describe("disk", ExecutorPools.diskPool);
        sb.append("\nФоновые задачи: ").append(backend);
        sb.append("\nВремя: ").append(new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss Z", Locale.US).format(new Date()));
        sb.append('\n').append("Ошибка:\n");

        StringBuilder errorTrace = new StringBuilder();
        Throwable t = error;
        Throwable last = error;
        for (int i = 0; t != null && i < 4; i++) {
            errorTrace.append(t.getClass().getSimpleName());
            if (!TextUtils.isEmpty(t.getMessage())) {
                errorTrace.append(": ").append(t.getMessage());
            }
            errorTrace.append('\n');
            last = t;
            t = t.getCause();
        }
        // Stack frames of the deepest throwable listed above
        StackTraceElement[] frames = last.getStackTrace();
        for (int i = 0; i < Math.min(4, frames.length); i++) {
            errorTrace.append("  at ").append(frames[i]).append('\n');
        }
        sb.append(errorTrace.toString().trim());
        return sb.toString();
    }

    public static String describeFormat(Format format) {
        if (format == null) return "—";
        StringBuilder sb = new StringBuilder();
        sb.append(format.sampleMimeType != null ? format.sampleMimeType : "?");
        if (!TextUtils.isEmpty(format.codecs)) sb.append(" [").append(format.codecs).append(']');
        if (format.width > 0 && format.height > 0) {
            sb.append(' ').append(format.width).append('x').append(format.height);
        }
        if (format.channelCount > 0) sb.append(' ').append(format.channelCount).append("ch");
        if (format.bitrate > 0) sb.append(' ').append(format.bitrate / 1000).append(" kbps");
        return sb.toString();
    }

    // ── Version check ────────────────────────────────────────────────────────

    public static void checkUpdateOnStart(AppCompatActivity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String lastSeenVersion = prefs.getString("current_version", "");
        String currentVersion = watch.kino.App.versionName;

        if (!TextUtils.isEmpty(lastSeenVersion) && !TextUtils.isEmpty(currentVersion) && !lastSeenVersion.equals(currentVersion)) {
            if (!activity.isFinishing()) {
                new TaggedWrapper(activity, 9).fetchChangelog();
            }
            prefs.edit().putString("current_version", currentVersion).apply();
        }

        checkForUpdate(activity, false, new com.google.gson.internal.a(16), false, null);
    }

    public static void checkForUpdate(FragmentActivity activity, boolean showResult, UpdateCallback synchronizationTimer, boolean withProgress, Runnable onComplete) {
        long timeoutMillis = TimeUnit.DAYS.toMillis(1L);
        SharedPreferences prefs = activity.getSharedPreferences("current_version", Context.MODE_PRIVATE);
        if (!showResult && watch.kino.App.versionName.equals(prefs.getString("ignored_update_version", ""))) {
            return;
        }
        long lastCheck = prefs.getLong("last_check", 0L);
        if (lastCheck != 0L) {
            new Date(lastCheck).toString();
            new Date(lastCheck + timeoutMillis).toString();
            Timber.v("checkForUpdate");
        }
        if (showResult || lastCheck == 0L || System.currentTimeMillis() - lastCheck > timeoutMillis) {
            prefs.edit().putLong("last_check", System.currentTimeMillis()).apply();
            currentVersion = watch.kino.App.versionName;
            String baseUrl = RetrofitUrlManager.getInstance().getGlobalDomain().toString();
            StringBuilder urlBuilder = androidx.concurrent.futures.a.r(baseUrl.concat("api2/download/version.info"), "?version=");
            urlBuilder.append(currentVersion);
            urlBuilder.append("&id=").append(getDeviceModel()).append(" ").append(getAndroidVersion());
            String url = urlBuilder.toString().replace(" ", "_")
                    + "_" + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase(Locale.ROOT);
            Timber.v("checkForUpdate %s", url);
            watch.kino.App.getApiService().downloadFile(url)
                    .enqueue(new UpdateCheckCallback(withProgress, onComplete, activity, synchronizationTimer));
        }
    }

    public static void checkForUpdateWithDialog(FragmentActivity activity) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        String title = "Проверка версии";
        String message = "Проверяю новую версию...";
        ProgressDialog progressDialog = ProgressDialog.show(activity, title, message, true);
        checkForUpdate(activity, true,
                new androidx.media3.exoplayer.analytics.q_2(progressDialog, activity, 11),
                false, new DialogDismissRunnable(progressDialog, 1));
    }

    public static HomeSection getHomeSection(Context context) {
        CachedList entry = RecentListCache.readCache(context, "isee_recent.json");
        boolean hasDownloads = hasDownloads(context);
        boolean withinTwentyHours = false;
        if (entry != null) {
            long now = System.currentTimeMillis();
            long ageMs = now - entry.time;
            final long twentyHoursMs = 20 * 60 * 60_000L;
            withinTwentyHours = ageMs <= twentyHoursMs;
        }
        HomeSection section;
        if (withinTwentyHours) {
            section = HomeSection.RECENT;
        } else if (hasDownloads) {
            section = HomeSection.DOWNLOADS;
        } else {
            section = HomeSection.NONE;
        }
        Object[] logArgs = new Object[]{entry != null, withinTwentyHours, hasDownloads, section};
        Timber.v("getHomeSection %s", java.util.Arrays.toString(logArgs));
        return section;
    }

    public static HomeSection getDownloadsSection(Context context) {
        boolean hasDownloads = hasDownloads(context);
        HomeSection section = hasDownloads ? HomeSection.DOWNLOADS : HomeSection.NONE;
        Object[] logArgs = new Object[]{hasDownloads, section};
        Timber.v("getDownloadsSection %s", java.util.Arrays.toString(logArgs));
        return section;
    }

    public static boolean isApi26OrHigher() {
        return Build.VERSION.SDK_INT >= 26;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static synchronized java.io.File stageUpdateApk(java.io.File downloadedApk, java.io.File filesDir) throws java.io.IOException {
        if (!downloadedApk.isFile() || downloadedApk.length() == 0) {
            throw new java.io.IOException("Update APK is missing or empty");
        }
        java.io.File updateDir = new java.io.File(filesDir, "updates");
        if (!updateDir.isDirectory() && !updateDir.mkdirs()) {
            throw new java.io.IOException("Cannot create update directory");
        }

        java.io.File stableApk = new java.io.File(updateDir, "kino-watch.apk");
        if (downloadedApk.getCanonicalFile().equals(stableApk.getCanonicalFile())) {
            return stableApk;
        }

        java.io.File temporaryApk = java.io.File.createTempFile("apk-", ".pending", updateDir);
        try {
            try (java.io.InputStream input = new java.io.FileInputStream(downloadedApk);
                 java.io.FileOutputStream output = new java.io.FileOutputStream(temporaryApk)) {
                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = input.read(buffer)) != -1) {
                    output.write(buffer, 0, bytesRead);
                }
                output.getFD().sync();
            }
            if (!temporaryApk.renameTo(stableApk)) {
                throw new java.io.IOException("Cannot stage update APK");
            }
            return stableApk;
        } finally {
            if (temporaryApk.exists() && !temporaryApk.delete()) {
                temporaryApk.deleteOnExit();
            }
        }
    }

    public static void installUpdateApk(Activity activity, File apkFile, boolean fromCallback) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        boolean isApiOrHigher26 = Build.VERSION.SDK_INT >= 26;
        if (isApiOrHigher26 && !activity.getPackageManager().canRequestPackageInstalls()) {
            pendingUpdateFile = apkFile;
            Intent settingsIntent = new Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:" + activity.getPackageName()));
            try {
                activity.startActivity(settingsIntent);
            } catch (ActivityNotFoundException e) {
                Timber.i("installUpdateApk");
                try {
                    activity.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                } catch (ActivityNotFoundException ignored) {
                    Toast.makeText(activity, "Разрешите установку из неизвестных источников в настройках устройства и повторите обновление", Toast.LENGTH_LONG).show();
                }
            }
            return;
        }

        pendingUpdateFile = null;
        Uri apkUri;
        try {
            apkUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", apkFile);
        } catch (IllegalArgumentException e) {
            Timber.i("installUpdateApk %s", apkFile);
            if (fromCallback) {
                ExecutorPools.execute(new ApkInstallTask(apkFile, activity));
            } else {
                showToast(activity, "Не удалось открыть файл обновления для установки");
            }
            return;
        }

        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(installIntent);
        } catch (ActivityNotFoundException | NullPointerException | SecurityException exception) {
            Timber.d("installUpdateApk");
            Toast.makeText(activity, "Не удалось открыть установщик. Файл обновления: " + apkFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
        }
    }

    public static MediaItem3 readCachedItemDetails(Context context, int itemId) {
        File cacheFile = getItemDetailsFile(context, itemId);
        if (!cacheFile.exists()) return null;

        try (Reader r = new InputStreamReader(new FileInputStream(cacheFile), StandardCharsets.UTF_8)) {
            MediaItem3 cached = new Gson().fromJson(r, MediaItem3.class);
            return cached != null && cached.getId() != null ? cached : null;
        } catch (Exception e) {
            Timber.i("readCachedItemDetails %s", itemId);
            return null;
        }
    }

    // ── Downloads availability ───────────────────────────────────────────────

    public static boolean hasDownloads(Context context) {
        try {
            App app = (App) context.getApplicationContext();
            try (DownloadCursor cursor = app.getDownloadManager().getDownloadIndex()
                    .getDownloads(Download.STATE_COMPLETED)) {
                return cursor.getCount() > 0;
            }
        } catch (Exception e) {
            Timber.i("hasDownloads");
        }
        return false;
    }

    // ── Error message ────────────────────────────────────────────────────────

    /** The device's marketing name from the system properties, or null when none is set. */
    public static String getMarketingName(Context context) {
        for (String key : new String[]{"ro.product.marketname", "ro.config.marketing_name", "ro.product.vendor.marketname", "ro.vendor.product.display"}) {
            try {
                String name = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
                if (!TextUtils.isEmpty(name)) return name;
            } catch (Exception ignored) {}
        }
        return null;
    }

    public static String getErrorMessage(Throwable t) {
        String message = t.getLocalizedMessage();
        return TextUtils.isEmpty(message) ? t.getClass().getSimpleName() : message;
    }

    // ── Playback position ────────────────────────────────────────────────────

    public static Pair<Long, Long> findResumePosition(Context context, int itemId) {
        SharedPreferences sp = getPlaybackPrefs(context);
        java.util.Map<String, ?> all = sp.getAll();
        String prefix = itemId + "_";
        long maxPos = 0;
        long maxDur = 0;

        for (java.util.Map.Entry<String, ?> entry : all.entrySet()) {
            if (entry.getKey().startsWith(prefix) && entry.getKey().endsWith("_pos")) {
                Object posVal = entry.getValue();
                if (posVal instanceof Long) {
                    long pos = (Long) posVal;
                    String durKey = entry.getKey().substring(0, entry.getKey().length() - 4) + "_dur";
                    Object durVal = all.get(durKey);
                    long dur = durVal instanceof Long ? (Long) durVal : 0;
                    if (pos > maxPos) {
                        maxPos = pos;
                        maxDur = dur;
                    }
                }
            }
        }
        return new Pair<>(maxPos, maxDur);
    }

    public static SharedPreferences getPlaybackPrefs(Context ctx) {
        return ctx.getApplicationContext()
                .getSharedPreferences("playback_positions", Context.MODE_PRIVATE);
    }

    // ── Cached item details ──────────────────────────────────────────────────

    public static File getItemDetailsFile(Context ctx, int id) {
        File dir = new File(ctx.getApplicationContext().getCacheDir(), "item_details");
        if (!dir.exists()) dir.mkdirs();
        return new File(dir, id + ".json");
    }

    // ── SharedPreferences for playback ───────────────────────────────────────

    public static long getSavedPosition(Context context, String videoId) {
        if (videoId == null || videoId.isEmpty()) return 0L;
        SharedPreferences sp = context.getApplicationContext()
                .getSharedPreferences("playback_positions", Context.MODE_PRIVATE);
        return sp.getLong(videoId + "_pos", 0L);
    }

    public static void savePlaybackPosition(Activity activity, String videoId, long position, long duration) {
        if (videoId == null || videoId.isEmpty()) return;
        boolean finishedWatching = duration > 0 && position >= duration - 15000L;
        SharedPreferences.Editor ed = getPlaybackPrefs(activity).edit();
        if (finishedWatching || position < 5000L) {
            ed.remove(videoId + "_pos").remove(videoId + "_dur");
        } else {
            ed.remove(videoId + "_finished")
                    .putLong(videoId + "_pos", position)
                    .putLong(videoId + "_dur", duration);
        }
        ed.apply();
    }

    // ── Search history ───────────────────────────────────────────────────────

    public static ArrayList<String> getSearchHistory(Context context) {
        String stored = context.getSharedPreferences("search_history", Context.MODE_PRIVATE).getString("queries", "");
        ArrayList<String> queries = new ArrayList<>();
        if (TextUtils.isEmpty(stored)) {
            return queries;
        }
        for (String query : stored.split("\u0001")) {
            if (!TextUtils.isEmpty(query)) {
                queries.add(query);
            }
        }
        return queries;
    }

    // ── Device information ───────────────────────────────────────────────────

    public static String getDeviceModel() {
        String device = Build.DEVICE;
        String model = Build.MODEL;
        if (!model.equals(device)) {
            new StringBuilder("/").append(model);
        }
        String product = Build.PRODUCT;
        return model.replaceAll("\\n", "").replaceAll("\\r", "").replace("\u00a0", "");
    }

    /**
     * Looks the device model up in a raw "name=model" resource and returns "name (model)" when found.
     */
    public static String getDeviceDisplayName(Context context) {
        System.currentTimeMillis();
        String model = Build.MODEL;
        String content;
        try {
            InputStream stream = context.getResources().openRawResource(R.raw.device_names);
            byte[] bytes = new byte[stream.available()];
            stream.read(bytes);
            content = new String(bytes);
        } catch (Exception e) {
            e.getLocalizedMessage();
            Timber.v("getDeviceDisplayName");
            content = "";
        }
        for (String line : content.split("\n")) {
            String[] parts = line.split("=");
            if (parts.length == 2 && parts[1].trim().equals(model)) {
                model = parts[0].trim() + " (" + model + ")";
                break;
            }
        }
        System.currentTimeMillis();
        Timber.v("getDeviceDisplayName");
        return model;
    }

    public static String getAndroidVersion() {
        System.getProperty("os.version");
        String incremental = Build.VERSION.INCREMENTAL;
        return androidx.concurrent.futures.a.k("Android", Build.VERSION.RELEASE);
    }

    public static String buildUserAgent(Context context) {
        String userName = "?";
        String androidId = ",";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase(Locale.ROOT);
        } catch (Exception ignored) {}
        String versionName = "?";
        try {
            String packageName = context.getPackageName();
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {}
        try {
            userName = PreferenceManager.getDefaultSharedPreferences(context).getString("user_name", "");
        } catch (Exception ignored) {}
        return FileNameUtil.builderOf("kino.watch/", versionName, " device/").append(getDeviceModel())
                .append(" os/").append(getAndroidVersion()).append(" id/").append(androidId)
                .append(" username/").append(userName).toString();
    }

    // ── Avatar ───────────────────────────────────────────────────────────────

    /**
     * Draws the avatar sprite with the given index as a pixel-art bitmap; null for a bad index or a too small size.
     */
    public static Bitmap createAvatarBitmap(int spriteIndex, int tileSizePx, int tileGapPx) {
        if (spriteIndex < 0 || spriteIndex >= avatarSprites.length || tileSizePx < 13 + tileGapPx) return null;
        AvatarSprite sprite = avatarSprites[spriteIndex];
        String[] rows = sprite.rows;
        int px = Math.max(2, tileSizePx / (13 + tileGapPx));
        int bmp = px * (13 + tileGapPx);
        int outlineW = Math.max(1, px * 2 / 3);
        int offset = Math.max(0, (bmp - 12 * px - outlineW) / 2);
        Bitmap bm = Bitmap.createBitmap(bmp, bmp, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        Paint p = new Paint();
        p.setAntiAlias(false);

        p.setShader(new RadialGradient(
                bmp * 0.4f, bmp * 0.35f, bmp * 0.85f,
                scaleColor(1.45f, sprite.color), scaleColor(0.55f, sprite.color),
                Shader.TileMode.CLAMP));
        c.drawRect(0, 0, bmp, bmp, p);
        p.setShader(null);
        int darkenUnit = Math.max(1, px / 5);
        p.setColor(0x66000000);
        for (int row = 0; row < 12; row++) {
            String line = rows[row];
            for (int col = 0; col < 12 && col < line.length(); col++) {
                char ch = line.charAt(col);
                if (getPosterColor(ch) != 0) {
                    int dropShadow = darkenUnit * 2;
                    c.drawRect(
                            offset + outlineW + dropShadow + col * px,
                            offset + outlineW + dropShadow + row * px,
                            offset + outlineW + dropShadow + (col + 1) * px,
                            offset + outlineW + dropShadow + (row + 1) * px,
                            p);
                }
            }
        }
        // Outline: dark copies shifted by every offset from outlineW down to 1
        for (int outline = outlineW; outline >= 1; outline--) {
            for (int row = 0; row < 12; row++) {
                String line = rows[row];
                for (int col = 0; col < 12 && col < line.length(); col++) {
                    char ch = line.charAt(col);
                    if (getPosterColor(ch) != 0) {
                        p.setColor(scaleColor(0.42f, getPosterColor(ch)));
                        c.drawRect(
                                offset + outline + col * px,
                                offset + outline + row * px,
                                offset + outline + (col + 1) * px,
                                offset + outline + (row + 1) * px,
                                p);
                    }
                }
            }
        }

        for (int row = 0; row < 12; row++) {
            String line = rows[row];
            for (int col = 0; col < 12 && col < line.length(); col++) {
                char ch = line.charAt(col);
                int color = getPosterColor(ch);
                if (color == 0) continue;
                int x = offset + col * px;
                int y = offset + row * px;
                p.setColor(color);
                c.drawRect(x, y, x + px, y + px, p);

                p.setColor(scaleColor(1.4f, color));
                c.drawRect(x, y, x + px, y + darkenUnit, p);
                c.drawRect(x, y, x + darkenUnit, y + px, p);

                p.setColor(scaleColor(0.62f, color));
                c.drawRect(x, y + px - darkenUnit, x + px, y + px, p);
                c.drawRect(x + px - darkenUnit, y, x + px, y + px, p);
            }
        }

        p.setColor(0x22000000);
        for (int y = 0; y < bmp; y += 3) {
            c.drawRect(0, y, bmp, y + 1, p);
        }
        return bm;
    }

    // Palette color of a sprite character; 0 means transparent
    public static int getPosterColor(char ch) {
        switch (ch) {
            case 'b':
                return -12409355;
            case 'c':
                return -14235942;
            case 'd':
                return -13730510;
            case 'g':
                return -10044566;
            case 'k':
                return -15658735;
            case 'm':
                return -5552196;
            case 'n':
                return -7508381;
            case 'o':
                return -26624;
            case 'p':
                return -749647;
            case 'r':
                return -1754827;
            case 's':
                return -6381922;
            case 'w':
                return -657931;
            case 'y':
                return -10929;
            default:
                return 0;
        }
    }

    public static String sanitizeFileName(String name) {
        for (char c : "|\\?*<\":>+[]/'".toCharArray()) name = name.replace(c, '_');
        return name;
    }

    public static int scaleColor(float factor, int argbColor) {
        int r = Math.min(255, Math.round(((argbColor >> 16) & 0xFF) * factor));
        int g = Math.min(255, Math.round(((argbColor >> 8) & 0xFF) * factor));
        int b = Math.min(255, Math.round((argbColor & 0xFF) * factor));
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    public static void showRetryDialog(FragmentActivity activity, String errorDetail, UpdateCallback synchronizationTimer) {
        String title = activity.getResources().getString(R.string.update_error_title);
        String message = activity.getResources().getString(R.string.update_error_message, errorDetail);
        String positiveButton = activity.getResources().getString(R.string.update_error_positive);
        String neutralButton = activity.getResources().getString(R.string.update_error_neutral);
        String negativeButton = activity.getResources().getString(R.string.update_error_negative);
        DialogUtils.showDialog(
                activity,
                title,
                message,
                positiveButton, neutralButton, negativeButton,
                false,
                new TaskHolder(11, synchronizationTimer, activity, false),
                new androidx.media3.common.audio.e(activity, synchronizationTimer, 23)
        );
    }
}
