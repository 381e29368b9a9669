package com.taldaro.container.rest.request;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldaro.container.util.AppConfig;
import com.taldaro.testing.App;
import com.taldaro.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(AppTestRunner.class)
public class RequestHelperTest {

    /** Every REST task rejects a reply that does not carry the app server's tag. */
    @Test
    public void replyWithoutTheServerTagIsInvalid() throws Exception {
        Request request = RequestHelper.getBuilder(App.context()).url(AppConfig.INTERNET_STATUS_URL).get().build();
        try (Response fromServer = new OkHttpClient().newCall(request).execute()) {
            assertFalse(RequestHelper.isInValidResponse(fromServer));
        }
        Response elsewhere = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
                .code(200).message("OK").build();
        assertTrue(RequestHelper.isInValidResponse(elsewhere));
        Response otherTag = elsewhere.newBuilder().header(AppConfig.IF_SERVER_PARAM, "proxy").build();
        assertTrue(RequestHelper.isInValidResponse(otherTag));
    }
}
