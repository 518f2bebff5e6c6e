/*
 * OkHttp callback that discards both the response and the failure, for requests whose outcome
 * nothing reads.
 */
package cn.edu.pellazo.aicfe.goots.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class EmptyCallback implements Callback {
    @Override
    public void onResponse(Call call, Response response) throws IOException {
    }

    @Override
    public void onFailure(Call call, IOException e) {
    }
}
