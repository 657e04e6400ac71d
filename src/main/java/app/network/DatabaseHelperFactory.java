/*
 * Serves two roles. As a SQLite open-helper factory, it rebuilds each incoming configuration with
 * fixed options. As a token refresher, it exchanges the stored refresh value for new tokens on
 * ApiProvider.account, or resets the account when no body comes back.
 */
package app.network;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import java.io.IOException;

import app.logging.DebugLog;
import watch.kino.model.TokenResponse;

public final class DatabaseHelperFactory implements SupportSQLiteOpenHelper.Factory, TokenRefresher {
    public final Context appContext;

    public DatabaseHelperFactory(Context appContext) {
        this.appContext = appContext;
    }

    // Refreshes the stored tokens; without a response body the account is reset.
    @Override
    public void refreshSession() throws IOException {
        // This is a blocking call on the caller's thread, and network failures surface as
        // IOException. The account's url slot holds the refresh token, as set below.
        TokenResponse res = (TokenResponse) ApiClientFactory.getApi().refreshToken(ApiProvider.account.getUrl()).execute().body();
        if (res != null) {
            ApiProvider.account.setTitle(res.getAccessToken());
            ApiProvider.account.setUrl(res.getRefreshToken());
            // Expiry is in epoch milliseconds: expiresIn 3600 gives now plus 3,600,000. The long
            // literal keeps the product in long arithmetic.
            ApiProvider.account.setPosition(System.currentTimeMillis() + res.getExpiresIn() * 1000L);
            ApiProvider.account.stop(null);
        } else {
            ApiProvider.account.reset(appContext);
            DebugLog.logError(new Object[0]);
        }
    }

    /**
     * Only the name and callback are carried over. The helper always uses the no-backup directory
     * and may delete and recreate a database it cannot open.
     */
    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        // WorkManager's own factory (the lambda inside WorkDatabase.create) is private; this is its body.
        return new FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration.builder(appContext)
                .name(configuration.name).callback(configuration.callback)
                .noBackupDirectory(true).allowDataLossOnRecovery(true).build());
    }
}
