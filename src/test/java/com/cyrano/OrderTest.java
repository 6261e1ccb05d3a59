/*
 * Runs the order flow end to end under Robolectric against a CyranoServer started before each test
 * and stopped after it, with a user registered through the server's API. Tests check records in
 * the library and walk Order through its records, settings, payment and completion steps. They
 * also read the transcriptions page and its downloads, checking the server's side through direct
 * calls with the same session key. Helpers build Main and Order with the user stored, upload files
 * as another client, fill the card widget, and find rows, dialogs and fragments.
 */
package com.cyrano;

import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrano.android.UploadFileService;
import com.cyrano.android.activity.ControllerActivity;
import com.cyrano.android.activity.Main;
import com.cyrano.android.activity.Order;
import com.cyrano.android.activity.Splash;
import com.cyrano.android.fragment.AudioLibraryFragment;
import com.cyrano.android.fragment.CompleteFragment;
import com.cyrano.android.fragment.PaymentFragment;
import com.cyrano.android.fragment.TranscriptionSettingsFragment;
import com.cyrano.android.fragment.TranscriptionsFragment;
import com.cyrano.android.holder.CurrentOrderRecordHolder;
import com.cyrano.android.holder.TranscriptionHolder;
import com.cyrano.db.MainDBAdapter;
import com.cyrano.server.CyranoServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.stripe.android.PaidForTests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order's four steps from the library's Transcribe, and the transcriptions, against the server's replacement. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CyranoServer server;
    /**
     * The session key from registration, used both for the user the app stores and for the test's
     * own server calls.
     */
    private String session;
    /**
     * Set by order() and read by returnTo, which delivers Order's result against the request that
     * started it.
     */
    private Intent orderIntent;

    @Before
    public void startServer() throws Exception {
        Host.grantPermissions();
        touchScreen();
        server = Host.startServer();
        // The app is not logged in yet; tests that need it store this session as the user.
        session = Host.send("Register", "email", "ann@example.com", "password", "pass1")
                .getAsJsonObject("data").get("api_session_key").getAsString();
    }

    @After
    public void stop() {
        server.stop();
        // PaidForTests is turned off again so a test that allowed payment cannot affect the next
        // one.
        PaidForTests.set(false);
    }

    @Test
    public void step1TrimsCommentsPlaysRemovesAndUploadsOneByOne() throws Exception {
        File records = new File(Environment.getExternalStorageDirectory(), "CyraNo/records");
        records.mkdirs();
        // Silent MP3s (Host.mp3); a, the newest, is listed first, so its row stays in sight with its panel and the player open.
        for (String name : new String[]{"c10", "b30", "a21"})
            Files.write(new File(records, name.charAt(0) + ".mp3").toPath(), Host.mp3(Integer.parseInt(name.substring(1))));
        // The media decoder: a file lasts as long as its frames (1152 samples at 44.1 kHz, 417 bytes each).
        Host.decodeMp3s(records, 417 * 44100 / 1152.0);
        // No user is stored yet, so the first Transcribe is refused with must-login.
        Main main = start();
        click(library(main), R.id.btnTranscribe);
        assertEquals(main.getString(R.string.msg_must_login), ShadowToast.getTextOfLatestToast());

        AccountTest.storeUser("ann@example.com", session);
        // start() builds a new Splash and Main, which now run with the stored user.
        main = start();
        AudioLibraryFragment library = library(main);
        click(library, R.id.btnTranscribe);
        assertEquals(main.getString(R.string.msg_select_records), ShadowToast.getTextOfLatestToast());
        ListView list = library.getView().findViewById(R.id.list);
        // All three rows fit on screen, so getChildAt reaches each to check it.
        for (int i = 0; i < 3; i++)
            list.getChildAt(i).findViewById(R.id.btnCheck).performClick();
        click(library, R.id.btnTranscribe);
        // Transcribe asks for Order by an intent, from which the test builds the activity.
        Order order = Robolectric.buildActivity(Order.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Host.drawFrames(order);
        assertEquals(3, list(order).getCount());

        // a (20.98 s): trimmed to 5..15 s on the range bar of its whole seconds, commented and played
        row(order, "a").findViewById(R.id.layoutInfo).performClick();
        // btnSubmit3 opens the trim dialog; its bar holds a's whole seconds, 0 to 20.
        row(order, "a").findViewById(R.id.btnSubmit3).performClick();
        Dialog trim = dialog(order);
        View bar = ((ViewGroup) trim.findViewById(R.id.rangeBar)).getChildAt(0);
        // 0.25 × 20 = 5 and 0.75 × 20 = 15, the from and to the dialog shows.
        drag(bar, 0, 0.25f);
        drag(bar, 1, 0.75f);
        assertEquals("00:05", ((TextView) trim.findViewById(R.id.textFrom)).getText().toString());
        assertEquals("00:15", ((TextView) trim.findViewById(R.id.textTo)).getText().toString());
        trim.findViewById(R.id.btnPositive).performClick();
        row(order, "a").findViewById(R.id.btnSubmit2).performClick();
        Dialog comment = dialog(order);
        ((EditText) comment.findViewById(R.id.editInput)).setText("two voices");
        comment.findViewById(R.id.btnPositive).performClick();
        row(order, "a").findViewById(R.id.btnSubmit1).performClick();
        Host.drawFrames(order);
        // Playing a opens the page's player panel; closing the row with its info area hides the
        // player again.
        assertEquals(View.VISIBLE, fragment(order).getView().findViewById(R.id.layoutPlayer).getVisibility());
        row(order, "a").findViewById(R.id.layoutInfo).performClick();
        Host.drawFrames(order);
        assertEquals(View.GONE, fragment(order).getView().findViewById(R.id.layoutPlayer).getVisibility());

        // c: removed before its upload
        remove(order, "c");
        assertEquals(2, list(order).getCount());

        // Clearing the started services lets getNextStartedService give the upload service started
        // by this submit.
        shadowOf(app).clearStartedServices();
        submit(order);
        // The caption switches to uploading at the submit itself, before any file has gone.
        assertEquals(order.getString(R.string.uploading), caption(order));
        // The host starts the service that the app asked for.
        ServiceController<UploadFileService> service = Robolectric.buildService(UploadFileService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The service runs in the foreground with a notification on the MAIN channel, and that
        // channel must be registered with the notification manager.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("MAIN", notification.getChannelId());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("MAIN"));
        Host.drawFrames(order);
        assertNull("no network, no upload", currentOrder());

        // The network comes and goes at once: one record goes up; when it comes back, the other.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        // uploaded counts records with a positive remote id; it stops at 1 after the network went
        // down, and the caption still shows uploading.
        Host.waitUntil(() -> uploaded(order) == 1);
        assertEquals(order.getString(R.string.uploading), caption(order));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI));
        // The second up broadcast sends the other record; then the caption offers to proceed and
        // the service stops itself.
        Host.waitUntil(() -> uploaded(order) == 2);
        Host.waitUntil(() -> order.getString(R.string.proceed_order).equals(caption(order)));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        JsonArray audios = currentOrder().getAsJsonArray("audios");
        assertEquals(2, audios.size());
        JsonObject a = audios.get(0).getAsJsonObject();
        assertEquals("a.mp3", a.get("original_filename").getAsString());
        // The server keeps a's trim in seconds under from and till, with its comment.
        assertEquals(5, a.get("from").getAsInt());
        assertEquals(15, a.get("till").getAsInt());
        assertEquals("two voices", a.get("comment").getAsString());

        // b: removed from the server's order once uploaded
        Host.drawFrames(order);
        remove(order, "b");
        assertEquals(1, list(order).getCount());
        // Removing an uploaded record also removes it from the server's order, leaving one audio
        // there.
        assertEquals(1, currentOrder().getAsJsonArray("audios").size());
    }

    @Test
    public void step2FillsTheServersOptionsKeepsTheGroupsExclusiveAndSendsTheChoice() throws Exception {
        // A 90 s file uploaded by another device is the server's open order, which Main then
        // fetches.
        uploadAsAnotherClient(90);
        Order order = order(main());
        // The upload is already done, so the button offers to proceed at once.
        assertEquals(order.getString(R.string.proceed_order), caption(order));
        submit(order);
        // The settings step appears later, filled from the server's options, so the test waits for
        // it.
        Host.waitUntil(() -> fragment(order) instanceof TranscriptionSettingsFragment);
        View settings = fragment(order).getView();
        Spinner tat = settings.findViewById(R.id.spinnerTat);
        Spinner language = settings.findViewById(R.id.spinnerLanguage);
        assertEquals(Arrays.asList("3 days", "1 day", "7 days"), items(tat));
        assertEquals(Arrays.asList("English", "Spanish", "French", "German"), items(language));
        // Each group: text format 1-2, timestamps 3-5, speakers 6-7, subtitles 8-9
        int[][] groups = {{R.id.radioButton1, R.id.radioButton2}, {R.id.radioButton3, R.id.radioButton4, R.id.radioButton5},
                {R.id.radioButton6, R.id.radioButton7}, {R.id.radioButton8, R.id.radioButton9}};
        // Each group's last button and then its second are clicked, and after each click only the
        // clicked one may be checked. The second button of each group ends checked, which the
        // price below counts as full verbatim, every 2 minutes, 3 speakers or more and SRT.
        for (int[] group : groups)
            for (int chosen : new int[]{group[group.length - 1], group[1]})
                for (int button : group) {
                    settings.findViewById(chosen).performClick();
                    assertEquals(button == chosen, ((RadioButton) settings.findViewById(button)).isChecked());
                }
        tat.setSelection(1);
        language.setSelection(1);
        submit(order);
        Host.waitUntil(() -> fragment(order) instanceof PaymentFragment);
        // 2 started minutes at 1.00 x 1.5 (Spanish) x 1.5 (1 day) + 0.25 (full verbatim) + 0.10 (every 2 minutes)
        // + 0.25 (3 speakers or more) + 0.20 (SRT), as options.json prices them
        assertEquals("$6.10", text(fragment(order), R.id.textTotal));
        assertEquals(order.getString(R.string.template_less_days, 1), text(fragment(order), R.id.textEstimate));
    }

    @Test
    public void step3RefusesAnIncompleteCardAndAnUnpaidOneThenPays() throws Exception {
        uploadAsAnotherClient(90);
        Order order = order(main());
        // Default options: 2 started minutes at 1.00 give $2.00, no discount and the 3-day
        // estimate.
        toPayment(order);
        Fragment payment = fragment(order);
        assertEquals("$2.00", text(payment, R.id.textSubtotal));
        assertEquals("", text(payment, R.id.textDiscountMsg));
        assertEquals("$0.00", text(payment, R.id.textDiscount));
        assertEquals("$2.00", text(payment, R.id.textTotal));
        assertEquals(order.getString(R.string.template_less_days, 3), text(payment, R.id.textEstimate));

        card(order, "12/9");
        submit(order);
        assertEquals(order.getString(R.string.error_invalid_card), ShadowToast.getTextOfLatestToast());
        card(order, "12/99");
        submit(order);
        // A complete card is declined while PaidForTests is off; the progress bar is hidden again
        // and the payment step stays.
        assertEquals("Payment declined: card payments are not available in this build", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, order.findViewById(R.id.progressBar).getVisibility());
        assertTrue(fragment(order) instanceof PaymentFragment);

        // With payment allowed, the same submit pays: Order reaches its completion step, its
        // stored records are emptied, the server has no open order and the paid audio is in
        // progress.
        PaidForTests.set(true);
        submit(order);
        Host.waitUntil(() -> fragment(order) instanceof CompleteFragment);
        assertEquals(order.getString(R.string.back_to_recorder), caption(order));
        assertEquals(0, records(order).size());
        assertNull(currentOrder());
        JsonObject paid = Host.send("GetTranscriptions", "api_session_key", session).getAsJsonObject("data").getAsJsonArray("audios").get(0).getAsJsonObject();
        assertEquals("in_progress", paid.get("status").getAsString());
    }

    @Test
    public void step4LinksToTheTranscriptionsAndItsButtonToTheRecorder() throws Exception {
        PaidForTests.set(true);
        uploadAsAnotherClient(90);
        Main main = main();
        ViewPager pager = main.findViewById(R.id.pager);
        Order order = order(main);
        pay(order);
        // A second upload after paying opens a new order on the server.
        uploadAsAnotherClient(30);
        TextView message = fragment(order).getView().findViewById(R.id.textView);
        Spanned text = (Spanned) message.getText();
        // Clicking the message's first link finishes Order; its result, handed to Main, shows the
        // transcriptions page, index 2.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(message);
        returnTo(main, order);
        assertEquals(2, pager.getCurrentItem());

        // The transcriptions page fetches the order that is open now; it is paid from the library too.
        Host.waitUntil(() -> records(main).size() > 0);
        Order next = order(main);
        pay(next);
        // On the completion step the submit button goes back to the recorder, page 0.
        submit(next);
        returnTo(main, next);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void transcriptionsAreFetchedKeptDownloadedAndFavoured() throws Exception {
        // finished is the 60 s audio and other the 30 s one; both are paid through the calls
        // below.
        int finished = uploadAsAnotherClient(60);
        int other = uploadAsAnotherClient(30);
        // Options and payment go straight to the server API, as another client would send them.
        Host.send("UpdateCurrentOrder", "api_session_key", session, "text_format", "clean_verbatim", "timestamping", "not_required",
                "speaker", "max_2", "subtitle", "not_required", "tat", "days_3", "language", "1");
        // The customer id is the first associated object of the ephemeral key, which the
        // transaction call needs.
        String customer = Host.send("GetStripeEphemeralKey", "api_session_key", session).getAsJsonObject("data")
                .getAsJsonObject("ephemeral_key").getAsJsonArray("associated_objects").get(0).getAsJsonObject().get("id").getAsString();
        Host.send("CreateStripeTransaction", "api_session_key", session, "stripe_card", "src_1", "customer_id", customer);
        byte[] pdf = "%PDF-1.4 interview".getBytes(), docx = "PK docx interview".getBytes();
        // The given bytes become the documents of the 60 s audio.
        server.finishTranscription(finished, pdf, docx);
        // A third, unpaid upload becomes the open order that the unpaid bar reopens.
        uploadAsAnotherClient(10);

        Main main = main();
        main.findViewById(R.id.btnTranscriptions).performClick();
        TranscriptionsFragment page = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof TranscriptionsFragment) page = (TranscriptionsFragment) f;
        ListView list = page.getView().findViewById(R.id.list);
        // Two transcriptions, the paid 60 s and 30 s; the 10 s upload is in the open order
        // instead.
        Host.waitUntil(() -> list.getCount() == 2);
        Host.drawFrames(main);
        assertEquals(2, transcriptions(main).size());

        // The unpaid bar reopens the open order at its first step.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.layoutUnpaidOrder).getVisibility());
        // The bar's button starts Order on the open order's single record, at its proceed step.
        page.getView().findViewById(R.id.btnCompleate).performClick();
        Order order = Robolectric.buildActivity(Order.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(1, list(order).getCount());
        assertEquals(order.getString(R.string.proceed_order), caption(order));

        // Rows are found by their length text, 00:01:00 for the finished 60 s audio.
        View done = row(list, "00:01:00");
        done.findViewById(R.id.layoutInfo).performClick();
        assertEquals(View.VISIBLE, done.findViewById(R.id.layoutPanel).getVisibility());
        done.findViewById(R.id.btnSubmit1).performClick();
        done.findViewById(R.id.btnSubmit2).performClick();
        // The two buttons enqueue one download each; the query lists the DOCX, titled record.docx,
        // before the PDF, and each URL must serve the exact bytes given to finishTranscription.
        Cursor downloads = ((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        assertEquals(2, downloads.getCount());
        for (byte[] document : new byte[][]{docx, pdf}) {
            downloads.moveToNext();
            assertEquals(document == docx ? "record.docx" : "record.pdf", downloads.getString(downloads.getColumnIndex(DownloadManager.COLUMN_TITLE)));
            assertArrayEquals(document, fetch(downloads.getString(downloads.getColumnIndex(DownloadManager.COLUMN_URI))));
        }

        row(list, "00:00:30").findViewById(R.id.layoutInfo).performClick();
        // The 30 s transcription is not finished, so its info click shows the incomplete toast and
        // no panel.
        assertEquals(main.getString(R.string.text_order_incomplete), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, row(list, "00:00:30").findViewById(R.id.layoutPanel).getVisibility());
        // A scroll gives the open row's view to the other record: its panel is closed.
        int position = list.getPositionForView(done);
        // 1 - position is the other of the two rows; done is given back to its own position
        // afterwards so the clicks below act on the finished record.
        list.getAdapter().getView(1 - position, done, list);
        assertEquals(View.GONE, done.findViewById(R.id.layoutPanel).getVisibility());
        list.getAdapter().getView(position, done, list);

        // Favoured, then fetched again once the other one is finished too: the favourite is kept.
        done.findViewById(R.id.btnSubmit3).performClick();
        // Finishing the 30 s one too means the next fetch brings both as finished.
        server.finishTranscription(other, pdf, docx);
        // Switching to the library and back makes the transcriptions page fetch again.
        main.findViewById(R.id.btnAudioLibrary).performClick();
        main.findViewById(R.id.btnTranscriptions).performClick();
        Host.waitUntil(() -> transcriptions(main).stream().allMatch(TranscriptionHolder::isFinished));
        Host.drawFrames(main);
        assertTrue(row(list, "00:01:00").findViewById(R.id.imageFavorite).isSelected());
        assertTrue(transcriptions(main).get(0).isFavorite());
    }

    /** An MP3 of the given seconds uploaded by the user on another device: the server's open order. Gives its audio id. */
    private int uploadAsAnotherClient(int seconds) throws Exception {
        // The reply's audio_id is what finishTranscription takes to attach documents.
        return Host.send("UploadFile", "api_session_key", session, "in_queue", "0", "file", Host.mp3(seconds))
                .getAsJsonObject("data").get("audio_id").getAsInt();
    }

    /** The server's open order, as another client asks for it. */
    private JsonObject currentOrder() throws Exception {
        // Null when the reply has no data member, as the tests expect once the order is paid or
        // before any upload.
        return Host.send("CurrentOrder", "api_session_key", session).getAsJsonObject("data");
    }

    /** The logged-in user's start: Main fetches the open order. */
    private Main main() {
        AccountTest.storeUser("ann@example.com", session);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The wait holds until Main's fetch of the open order has stored its records.
        Host.waitUntil(() -> records(main).size() > 0);
        return main;
    }

    /** The library's Transcribe, and the Order screen that it starts. */
    private Order order(Main main) {
        // The library page must be shown and drawn before its Transcribe is clicked.
        main.findViewById(R.id.btnAudioLibrary).performClick();
        Host.drawFrames(main);
        click(library(main), R.id.btnTranscribe);
        orderIntent = shadowOf(main).getNextStartedActivity();
        Order order = Robolectric.buildActivity(Order.class, orderIntent).setup().get();
        Host.drawFrames(order);
        return order;
    }

    /** Steps 1 and 2 with the default options. */
    private static void toPayment(Order order) {
        // Each submit is followed by a wait, as the next step's fragment appears later.
        submit(order);
        Host.waitUntil(() -> fragment(order) instanceof TranscriptionSettingsFragment);
        submit(order);
        Host.waitUntil(() -> fragment(order) instanceof PaymentFragment);
    }

    private static void pay(Order order) {
        toPayment(order);
        // 12/99 is a valid expiry; the payment succeeds only with PaidForTests on.
        card(order, "12/99");
        submit(order);
        Host.waitUntil(() -> fragment(order) instanceof CompleteFragment);
    }

    /** The card typed into the card widget's number, expiry and CVC fields. */
    private static void card(Order order, String expiry) {
        // The number and CVC stay fixed and only the expiry varies, so a test can give an invalid
        // one.
        ViewGroup widget = fragment(order).getView().findViewById(R.id.cardInputWidget);
        ((EditText) widget.getChildAt(0)).setText("4242 4242 4242 4242");
        ((EditText) widget.getChildAt(1)).setText(expiry);
        ((EditText) widget.getChildAt(2)).setText("123");
    }

    /** The platform hands the finished Order's result to Main. */
    private void returnTo(Main main, Order order) {
        // Order must already be finishing; its result code and intent go to Main, and idling lets
        // Main act on them.
        assertTrue(order.isFinishing());
        shadowOf(main).receiveResult(orderIntent, shadowOf(order).getResultCode(), shadowOf(order).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user's current order, as the app keeps it. */
    static List<CurrentOrderRecordHolder> records(ControllerActivity activity) {
        // Opens the database for one read and closes it, so each call sees what the app has
        // written by then.
        MainDBAdapter db = new MainDBAdapter(activity).open();
        List<CurrentOrderRecordHolder> records = db.getCurrentOrderRecords(activity.getCurrentUser().getId());
        db.close();
        return records;
    }

    static List<TranscriptionHolder> transcriptions(ControllerActivity activity) {
        MainDBAdapter db = new MainDBAdapter(activity).open();
        List<TranscriptionHolder> transcriptions = db.getTranscriptions(activity.getCurrentUser().getId());
        db.close();
        return transcriptions;
    }

    private static List<Object> items(Spinner spinner) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++)
            items.add(spinner.getItemAtPosition(i).toString());
        return items;
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** The download manager's fetch of a URL. */
    private static byte[] fetch(String url) throws Exception {
        // The URL is fetched directly with OkHttp, and only a 200 reply counts.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, response.code());
            return response.body().bytes();
        }
    }

    /** The user's finger: the screen is in touch mode, where lists keep no selected row. */
    static void touchScreen() {
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
    }

    /** The app's start: Splash (which reads the recordings on disk on the first run), then Main. */
    private static Main start() {
        // Splash hands over to Main by an intent; the test waits for it and builds Main from it.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Main main = Robolectric.buildActivity(Main.class, Host.waitForNextActivity(splash)).setup().get();
        main.findViewById(R.id.btnAudioLibrary).performClick();
        Host.drawFrames(main);
        return main;
    }

    static AudioLibraryFragment library(Main main) {
        for (Fragment page : main.getSupportFragmentManager().getFragments())
            if (page instanceof AudioLibraryFragment) return (AudioLibraryFragment) page;
        return null;
    }


    private static Fragment fragment(Order order) {
        return order.getSupportFragmentManager().findFragmentById(R.id.mainFragment);
    }

    private static ListView list(Order order) {
        return fragment(order).getView().findViewById(R.id.list);
    }

    private static View row(Order order, String name) {
        return row(list(order), name + ".mp3");
    }

    /** The row that shows this file name or this length. */
    private static View row(ListView list, String text) {
        // Only the children on screen are searched, so a row scrolled out of view counts as
        // missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            for (int id : new int[]{R.id.textFilename, R.id.textLength})
                if (((TextView) row.findViewById(id)).getText().toString().equals(text))
                    return row;
        }
        throw new AssertionError("no row " + text);
    }

    /** The dialog that the screen shows (the app shows one at a time, under the tag "dialog"). */
    static Dialog dialog(FragmentActivity screen) {
        Host.drawFrames(screen);
        // Frames are drawn first so a dialog fragment just shown has been added before the tag
        // lookup.
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    private static void remove(Order order, String name) {
        row(order, name).findViewById(R.id.layoutInfo).performClick();
        row(order, name).findViewById(R.id.btnSubmit4).performClick();
        ((AlertDialog) dialog(order)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The count is read before the removal ends, and the wait holds until the list is one
        // shorter.
        int count = list(order).getCount();
        Host.waitUntil(() -> list(order).getCount() == count - 1);
        Host.drawFrames(order);
    }

    /** The user's finger takes a thumb (0: from, 1: to) of the range bar and lets it go at the given part of the bar. */
    static void drag(View bar, int thumb, float to) {
        // r is 12 dp, taken as the thumb's radius: the track runs from r to the width less r, so a
        // part p lies at x = r + p × width, y = r. At density 1 on a 300 px bar, 0.9 gives 12 +
        // 0.9 × 276 = 260.4.
        float r = 12 * bar.getResources().getDisplayMetrics().density;
        float width = bar.getWidth() - 2 * r;
        long now = SystemClock.uptimeMillis();
        // The down lands at the left end for thumb 0 and the right end for thumb 1, so only a
        // thumb still at its end can be taken.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, r + thumb * width, r, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, r + to * width, r, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, r + to * width, r, 0));
    }

    /** Order's own btnSubmit1 (the rows' play buttons have its id too), the caption's parent. */
    private static void submit(Order order) {
        ((View) order.findViewById(R.id.btnSubmitCaption).getParent()).performClick();
        // Idling runs the click's posted work before the test looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String caption(Order order) {
        return ((TextView) order.findViewById(R.id.btnSubmitCaption)).getText().toString();
    }

    private static long uploaded(Order order) {
        // Remote ids above 0 mark records the server has accepted; -1 marks those not yet sent.
        return records(order).stream().filter(record -> record.getRemoteId() > 0).count();
    }

    private static void click(Fragment page, int id) {
        page.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
