/*
 * Retries a request after socket errors or unsuccessful HTTP statuses, with a growing pause
 * between tries. buildRetryState makes the first attempt, then intercept loops while RetryState
 * reports no success and attempts remain, sleeping on the calling thread before each retry.
 * RetryState holds the latest response and the retry count shared by these steps.
 */
package cn.edu.pellazo.aicfe.goots.network;

import cn.edu.pellazo.aicfe.goots.utils.LogUtils;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {
    /**
     * Up to 2 retries, so 3 tries in all; the waits are 2000 + 0*2000 = 2000 ms, then 2000 +
     * 1*2000 = 4000 ms.
     */
    private int maxRetries = 2;
    private long initialDelayMs = 2000L;
    private long delayIncrementMs = 2000L;

    private RetryState buildRetryState(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        RetryState state = new RetryState(request, maxRetries);
        executeAndStore(chain, request, state);
        return state;
    }

    /**
     * Socket failures and timeouts leave the stored response as it was so the loop can retry;
     * SocketTimeoutException is not a SocketException, so both are listed, and any other
     * IOException propagates to the caller.
     */
    private void executeAndStore(Interceptor.Chain chain, Request request, RetryState state) throws IOException {
        try {
            Response response = chain.proceed(request);
            state.setResponse(response);
        } catch (SocketException | SocketTimeoutException e) {
            // need retry , cal retry

        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        RetryState retryState = buildRetryState(chain);
        LogUtils.errorToFile("need retry is " + retryState.shouldRetry());
        while (retryState.shouldRetry()) {
            retryState.attempts++;
            LogUtils.errorToFile("url is " + retryState.request.url().toString() + "retryNum= " + retryState.attempts);
            try {
                // An interrupt is printed and the retry goes ahead without waiting out the rest of
                // the delay.
                Thread.sleep(initialDelayMs + (retryState.attempts - 1L) * delayIncrementMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            executeAndStore(chain, retryState.request, retryState);
        }
        // After the loop the last response is returned even if unsuccessful; if every try failed
        // with a socket error, one final unguarded proceed lets its exception reach the caller.
        if (retryState.response != null) {
            return retryState.response;
        }
        return chain.proceed(chain.request());
    }

    static class RetryState {
        Request request;
        volatile int attempts = 0;
        Response response;
        private int maxAttempts;

        public RetryState(Request request, int maxAttempts) {
            this.request = request;
            this.maxAttempts = maxAttempts;
        }

        public boolean shouldRetry() {
            return !isResponseSuccessful() && attempts < maxAttempts;
        }

        public boolean isResponseSuccessful() {
            return response != null && response.isSuccessful();
        }

        /**
         * Closes the replaced response so its connection is released before the newer response is
         * kept.
         */
        public void setResponse(Response response) {
            if (this.response != null) {
                this.response.close();
            }
            this.response = response;
        }
    }
}
