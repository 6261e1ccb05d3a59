package com.cyrano;

import android.content.Context;
import android.os.Looper;

import com.cyrano.android.activity.Main;
import com.cyrano.android.functions.Functions;
import com.cyrano.android.holder.AnswerHolder;
import com.cyrano.api.answer.LoginAnswer;
import com.cyrano.api.answer.UploadFileAnswer;
import com.cyrano.api.request.TranscriptionOptionsRequest;
import com.cyrano.server.CyranoServer;
import com.google.gson.JsonObject;
import com.prilevel.androidtools.network.HttpAnswer;
import com.prilevel.androidtools.network.HttpHelper;
import com.prilevel.androidtools.tools.JsonFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the account jobs rest on: Answer's failed status and auth_required, and HttpHelper's gzip. */
@RunWith(RobolectricTestRunner.class)
public class ApiRulesTest {

    @Test
    public void answerKeepsAFailedStatusAndLogsOutOnAuthRequired() {
        Host.grantPermissions();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        AccountTest.storeUser("ann@example.com", "s1");
        main.setUser(null);
        LoginAnswer answer = new LoginAnswer(main);

        AnswerHolder refused = answer.parser("{\"status\": false, \"errorMsg\": \"Wrong password\", \"errors\": {\"password\": \"Wrong password\"}}");
        assertEquals(-1, refused.getStatus());
        answer.onSuccess(refused);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertEquals("an empty body fails", -1, answer.parser("").getStatus());
        assertEquals("a success ignores errors", 0, answer.parser("{\"status\": true, \"errors\": {\"auth_required\": 1}}").getStatus());
        assertTrue(main.getUser_2().isAuth());

        String expired = "{\"status\": false, \"errors\": {\"auth_required\": \"Please log in again\"}}";
        assertEquals("without an activity (the upload service) nothing logs out", -1, new UploadFileAnswer(null) {}.parser(expired).getStatus());
        assertTrue(main.getUser_2().isAuth());
        AnswerHolder loggedOut = answer.parser(expired);
        assertFalse(main.getUser_2().isAuth());
        assertFalse(Functions.getUserFromDB(main).isAuth());
        answer.onSuccess(loggedOut);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no message: the no-server one", main.getString(R.string.msg_error_no_server), ShadowToast.getTextOfLatestToast());
    }

    /** Through the server's replacement: it reads the gzipped request and answers gzipped, which HttpHelper unzips. */
    @Test
    public void httpHelperGzipsBothWays() {
        CyranoServer server = Host.startServer();
        List<String> wire = new ArrayList<>();
        HttpHelper helper = new HttpHelper(RuntimeEnvironment.getApplication()) {
            @Override
            public OkHttpClient.Builder getHttpClientBuilder(Context context) {
                return super.getHttpClientBuilder(context).addNetworkInterceptor(chain -> {
                    Response response = chain.proceed(chain.request());
                    wire.add(chain.request().header("Content-Encoding") + " " + response.header("Content-Encoding"));
                    return response;
                });
            }
        };
        String[] body = new String[1];
        helper.call(RuntimeEnvironment.getApplication(), new TranscriptionOptionsRequest(), new HttpAnswer<String>() {
            @Override public String parser(String answer) { return answer; }
            @Override public void onSubscribe(Disposable d) { }
            @Override public void onSuccess(String answer) { body[0] = answer; }
            @Override public void onError(Throwable e) { body[0] = e.toString(); }
        });
        Host.waitUntil(() -> body[0] != null);
        server.stop();
        assertEquals("gzip gzip", wire.get(0));
        JsonObject answer = JsonFunctions.getJsonObject(body[0]);
        assertTrue(body[0], JsonFunctions.getBoolean(answer, "status"));
        assertEquals(3, JsonFunctions.getJsonArray(JsonFunctions.getJsonObject(answer, "data"), "tats").size());
    }
}
