/*
 * Runs each HTTP GET to the server on a cached thread pool and parses the JSON body with Gson into
 * the asked type. Every outcome, including a failed or unparsable request, ends as one
 * dataCallback on the main thread. That one thread is the only one that touches the cached user
 * detail and the greeted uid set, so both need no locking. Wrappers around request update that
 * state before they pass the answer on to the caller's listener.
 */
package com.app.controller;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.app.model.protocol.BaseProtocol;
import com.app.model.protocol.GreetP;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.UsersP;
import com.app.res.R;
import com.app.util.DebugConfig;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the app's server (R.string.server_url) over HTTP and JSON. Requests run off the main
 * thread; each answer reaches its listener on the main thread, null when there was none.
 */
public class ProtocolClient {

    /**
     * A cached pool, so concurrent requests each get a thread instead of waiting in line.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private final String serverUrl;
    /**
     * Filled only from callbacks on the main thread.
     */
    private final Set<String> greetedUids = new HashSet<String>();
    private UserDetailP currentUserDetail;

    public ProtocolClient(Context context) {
        // Paths are appended straight to this string with no separator, so the configured URL must
        // end where a path can begin.
        serverUrl = context.getString(R.string.server_url);
    }

    /**
     * Loads the signed-in user's detail, which getCurrentUserDetail then returns.
     */
    public void loadCurrentUserDetail(final ResponseListener<UserDetailP> listener) {
        request("user/detail", UserDetailP.class, new ResponseListener<UserDetailP>() {
            @Override
            public void dataCallback(UserDetailP obj) {
                // Stored even when the answer is null, replacing any earlier detail.
                currentUserDetail = obj;
                listener.dataCallback(obj);
            }
        });
    }

    public UserDetailP getCurrentUserDetail() {
        return currentUserDetail;
    }

    /**
     * Asks for the first page when users is null, otherwise for the page after users.
     */
    public void getUsers(UsersP users, String fields, ResponseListener<UsersP> listener) {
        // Example: an answer whose getPage is 2 makes the next request ask for page=3.
        int page = users == null ? 1 : users.getPage() + 1;
        // The fields list is encoded into the query; an empty string sends an empty fields
        // parameter.
        request("users?page=" + page + "&fields=" + Uri.encode(fields), UsersP.class, listener);
    }

    public void greet(final String uid, String type, final ResponseListener<GreetP> listener) {
        request("greet?uid=" + Uri.encode(uid) + "&type=" + Uri.encode(type), GreetP.class,
                new ResponseListener<GreetP>() {
                    @Override
                    public void dataCallback(GreetP obj) {
                        // A null answer, or one whose error code is not 0, leaves the set
                        // unchanged.
                        if (obj != null && obj.getError() == BaseProtocol.Error.ErrorNone.getValue())
                            greetedUids.add(uid);
                        // The uid is added first, so the listener already sees isGreeted as true.
                        listener.dataCallback(obj);
                    }
                });
    }

    /**
     * True for the users whose greet the server accepted.
     */
    public boolean isGreeted(String uid) {
        return greetedUids.contains(uid);
    }

    private <T> void request(final String path, final Class<T> type,
                             final ResponseListener<T> listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T answer = null;
                // MalformedURLException is an IOException, so a bad URL ends the same way as a
                // failed connection.
                try (Reader in = new InputStreamReader(new URL(serverUrl + path).openStream(),
                        StandardCharsets.UTF_8)) {
                    answer = gson.fromJson(in, type);
                } catch (IOException | JsonParseException e) {
                    if (DebugConfig.DEBUG)
                        Log.e("ProtocolClient", path, e);
                }
                final T result = answer;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the main looper, so listeners may touch views directly.
                        listener.dataCallback(result);
                    }
                });
            }
        });
    }
}
