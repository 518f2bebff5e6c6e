package com.loopj.android.http;

import android.content.Context;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

/**
 * The {@code SyncHttpClient} class wraps around {@link AsyncHttpClient} to
 * provide synchronous HTTP requests with a much simpler API.
 * <p> </p>
 * This class is designed to work around Android's
 * {@link android.os.NetworkOnMainThreadException} which gets thrown when trying
 * to perform long running tasks, like HTTP requests, on the main (UI) thread.
 * <p> </p>
 * Since this code's execution is synchronous, no response handlers are
 * required, although you may provide one if you like, since you might return
 * to a UI/main thread context during processing, so it can be useful.
 * Furthermore you can override {@code onStart()}, which is guaranteed
 * to be called before execution is started in the same thread as request will
 * be made. In your response handler callbacks you can also implement the same
 * thread guarantee.
 */

public class SyncHttpClient extends AsyncHttpClient {

    public SyncHttpClient() {
        super(false, 80, 443);
    }


    @Override
    protected RequestHandle sendRequest(DefaultHttpClient client, cz.msebera.android.httpclient.protocol.HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
        if (contentType != null) {
            uriRequest.addHeader("Content-Type", contentType);
        }

        responseHandler.setUseSynchronousMode(true);

        // Create runnable which will be executed synchronously and isn't threaded,
        // we use return pattern here to get call success state, whether it was cancelled in future
        // or not etc..
        AsyncHttpRequest sendRequest = newAsyncHttpRequest(client, httpContext, uriRequest, contentType, responseHandler, context);
        // Now we just run it in current thread
        sendRequest.run();
        // And return defacto "finished" RequestHandle, without any actual handle, because it's never put
        // to ThreadPool and does not need one
        return new RequestHandle(null);
    }

}
