/*
 * Feeds hand-written bodies straight to a LoginAnswer's parser and onSuccess, with a logged-in
 * Main from OrderRulesTest, and after each one checks the status, the toast and the stored user.
 */
package com.cyrano;

import android.os.Looper;

import com.cyrano.android.activity.Main;
import com.cyrano.android.functions.Functions;
import com.cyrano.android.holder.AnswerHolder;
import com.cyrano.api.answer.LoginAnswer;
import com.cyrano.api.answer.UploadFileAnswer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the account rests on: Answer's failed status and auth_required (HttpHelper's gzip: NetworkTest). */
@RunWith(RobolectricTestRunner.class)
public class ApiRulesTest {

    @Test
    public void answerKeepsAFailedStatusAndLogsOutOnAuthRequired() {
        Main main = OrderRulesTest.loggedIn();
        // The one answer object, tied to this Main, serves every parse below except the upload
        // one.
        LoginAnswer answer = new LoginAnswer(main);

        AnswerHolder refused = answer.parser("{\"status\": false, \"errorMsg\": \"Wrong password\", \"errors\": {\"password\": \"Wrong password\"}}");
        // A false status parses to -1, and onSuccess then shows its errorMsg.
        assertEquals(-1, refused.getStatus());
        answer.onSuccess(refused);
        // Idled so that anything onSuccess posted to the main looper has run before the toast is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertEquals("an empty body fails", -1, answer.parser("").getStatus());
        assertEquals("a success ignores errors", 0, answer.parser("{\"status\": true, \"errors\": {\"auth_required\": 1}}").getStatus());
        // Neither the refused body nor the successful one touched the logged-in user.
        assertTrue(main.getCurrentUser().isAuth());

        String expired = "{\"status\": false, \"errors\": {\"auth_required\": \"Please log in again\"}}";
        assertEquals("without an activity (the upload service) nothing logs out", -1, new UploadFileAnswer(null) {}.parser(expired).getStatus());
        assertTrue(main.getCurrentUser().isAuth());
        // The parser itself logs out, before onSuccess runs: both Main's current user and the
        // stored one lose their authentication.
        AnswerHolder loggedOut = answer.parser(expired);
        assertFalse(main.getCurrentUser().isAuth());
        assertFalse(Functions.getUserFromDB(main).isAuth());
        answer.onSuccess(loggedOut);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no message: the no-server one", main.getString(R.string.msg_error_no_server), ShadowToast.getTextOfLatestToast());
    }
}
