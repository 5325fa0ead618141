/*
 * Answers locally through a post to the main looper, with no network call; executeAsync returns
 * nothing here, whereas the SDK's returns a RequestAsyncTask.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

/**
 * Stand-in for the Facebook Android SDK 3.x Request (Graph API /me only): a plain sign-in
 * stand-in that lets the code run. The me-request answers, on the main thread, a GraphUser built
 * from the email address the stand-in Session was opened with (the system property
 * mivaro.facebook.email). For a session that is not open it answers no user and an error.
 */
public class Request {

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphUser user = null;
                Response response;
                if (session != null && session.isOpened()) {
                    user = new GraphUser(session.getEmail());
                    response = new Response(null);
                } else {
                    response = new Response(new FacebookRequestError("The session is not open"));
                }
                if (callback != null) {
                    callback.onCompleted(user, response);
                }
            }
        });
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }
}
