package app.network;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.work.impl.WorkDatabase;

import java.io.IOException;

import app.log.DebugLog;
import watch.kino.model.TokenResponse;

public final class DatabaseHelperFactory implements SupportSQLiteOpenHelper.Factory {
    public final Context appContext;

    public DatabaseHelperFactory(Context appContext) {
        this.appContext = appContext;
    }

    // Refreshes the stored tokens; without a response body the account is reset.
    public void refreshSession() throws IOException {
        // Sends the stored refresh token, which setUrl saves below.
        TokenResponse res = (TokenResponse) ApiClientFactory.getApi().refreshToken(ApiProvider.account.getUrl()).execute().b;
        if (res != null) {
            ApiProvider.account.setTitle(res.getAccessToken());
            ApiProvider.account.setUrl(res.getRefreshToken());
            // The expiry is an absolute epoch-millisecond time. For example, expiresIn 3600 gives
            // now + 3,600,000 ms; 1000L keeps the product in long arithmetic.
            ApiProvider.account.setPosition(System.currentTimeMillis() + res.getExpiresIn() * 1000L);
            ApiProvider.account.stop(null);
        } else {
            ApiProvider.account.reset(appContext);
            DebugLog.logError(new Object[0]);
        }
    }

    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        return ((WorkDatabase.Companion) null).a(appContext, configuration);
    }
}
