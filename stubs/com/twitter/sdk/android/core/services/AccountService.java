/*
 * Stand-in for Twitter Kit's AccountService: verifyCredentials answers the session's user, or
 * HTTP 401 without a session, through a retrofit2.Call answered on the main thread (no network).
 */
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

import okhttp3.Request;
import okhttp3.ResponseBody;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountService {

    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    /**
     * All three flags are ignored, while Twitter Kit sends them as query parameters.
     */
    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        return new VerifyCall();
    }

    private class VerifyCall implements Call<User> {
        private boolean executed;
        private boolean canceled;

        /**
         * Unlike Retrofit's calls, a second execute or enqueue runs again instead of throwing, and
         * cancel stops nothing.
         */
        @Override
        public Response<User> execute() {
            executed = true;
            if (session == null) {
                return Response.error(401, ResponseBody.create(null, "{\"errors\":[{\"code\":89}]}"));
            }
            return Response.success(new User(session.getUserId(), session.getUserName()));
        }

        @Override
        public void enqueue(final Callback<User> callback) {
            final Response<User> response = execute();
            new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(this, response));
        }

        @Override
        public boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public Call<User> clone() {
            return new VerifyCall();
        }

        @Override
        public Request request() {
            return new Request.Builder().url("https://localhost/1.1/account/verify_credentials.json").build();
        }

        @Override
        public Timeout timeout() {
            return Timeout.NONE;
        }
    }
}
