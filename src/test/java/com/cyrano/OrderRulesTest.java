/*
 * Checks the rules under the order screens one at a time. CurrentOrderAnswer and
 * GetTranscriptionsAnswer turn JSON into rows of the app's database, Order's trim dialog turns a
 * bar of whole seconds into milliseconds, UploadFileRequest builds its multipart form, and
 * RangeSeekBar clamps its thumbs. The answers read the user from Main, so loggedIn stores a user
 * and clears Main's own first. record makes the 125.5 s record the tests share, and parts and
 * value take the built form apart by field name.
 */
package com.cyrano;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyrano.android.activity.Main;
import com.cyrano.android.activity.Order;
import com.cyrano.android.functions.FileFunctions;
import com.cyrano.android.functions.Functions;
import com.cyrano.android.holder.CurrentOrderRecordHolder;
import com.cyrano.android.holder.TranscriptionHolder;
import com.cyrano.api.answer.CurrentOrderAnswer;
import com.cyrano.api.answer.GetTranscriptionsAnswer;
import com.cyrano.api.request.UploadFileRequest;
import com.cyrano.constants.EnumConstants;
import com.cyrano.db.MainDBAdapter;
import com.cyrano.ui.rangeseekbar.RangeSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the order rests on: the answers' parsing, the trim limits, UploadFileRequest's fields, the RangeSeekBar's bounds. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

    @Test
    public void currentOrderKeepsTheUnsentRecordsAndDropsThoseTheServerNoLongerHas() {
        Main main = loggedIn();
        MainDBAdapter db = new MainDBAdapter(main).open();
        // One record never sent (remote id -1) and two sent as 6 and 7; the answer below lists
        // only 7.
        for (int remoteId : new int[]{-1, 6, 7})
            db.createCurrentOrderRecord(record(remoteId), main.getCurrentUser().getId());
        db.close();
        CurrentOrderAnswer answer = new CurrentOrderAnswer(main);
        // getTag()[0] carries the parse result, true here while the user has records in the order.
        assertEquals(true, answer.parser("{\"status\": true, \"data\": {\"id\": 1, \"audios\": [{\"id\": 7, \"original_filename\": \"talk.mp3\","
                + " \"original_duration\": 90, \"size\": 1000, \"created_at\": 100, \"from\": 5, \"till\": 60, \"comment\": \"c\"}]}}").getTag()[0]);
        List<CurrentOrderRecordHolder> records = OrderTest.records(main);
        // 6 is dropped as the server no longer lists it, -1 is kept as it was never sent, and the
        // unsent one comes first.
        assertEquals(2, records.size());
        assertEquals(-1, records.get(0).getRemoteId());
        assertEquals(7, records.get(1).getRemoteId());
        assertEquals("talk", records.get(1).getFilename());
        // till is in seconds and stored in milliseconds (60 → 60000), and the name loses its .mp3.
        assertEquals(60000, records.get(1).getTo());

        assertEquals("no order on the server: the stored records tell", true, answer.parser("{\"status\": true}").getTag()[0]);
        db.open().clearCurrentOrderRecords(main.getCurrentUser().getId());
        db.close();
        assertEquals(false, answer.parser("{\"status\": true}").getTag()[0]);
    }

    @Test
    public void aTranscriptionIsFinishedOnlyWithBothDocuments() {
        Main main = loggedIn();
        String json = "{\"status\": true, \"data\": {\"last_update_at\": 123456, \"audios\": ["
                + "{\"id\": 3, \"filename\": \"a.mp3\", \"length\": 60, \"size\": 10, \"updated_at\": 300, \"status\": \"finished\", \"transcription_pdf_id\": 8, \"transcription_doc_id\": 9},"
                + "{\"id\": 4, \"filename\": \"b.mp3\", \"length\": 60, \"size\": 10, \"updated_at\": 200, \"status\": \"finished\", \"transcription_pdf_id\": 10, \"transcription_doc_id\": 0}]}}";
        // The empty braces make an anonymous subclass of GetTranscriptionsAnswer to parse with.
        assertEquals("no open order", false, new GetTranscriptionsAnswer(main) {}.parser(json).getTag()[0]);
        List<TranscriptionHolder> stored = OrderTest.transcriptions(main);
        assertEquals(EnumConstants.ORDER_STATUS.FINISHED, stored.get(0).getStatus());
        // A document id of 0 keeps b in progress although the server marks it finished.
        assertEquals("no DOCX", EnumConstants.ORDER_STATUS.IN_PROGRESS, stored.get(1).getStatus());
        // length and updated_at arrive in seconds and are kept in milliseconds: 60 → 60000, 300 →
        // 300000.
        assertEquals(60000, stored.get(0).getLength());
        assertEquals(300000, stored.get(0).getLastModified());
        assertEquals(123456, main.getSharedPreferences("settingsPrefs", Context.MODE_PRIVATE).getLong("lastTranscription" + main.getCurrentUser().getId(), 0));
    }

    /** The trim dialog of a 125.5 s record: its bar spans whole seconds, and a "to" under a second stands for the end. */
    @Test
    public void trimLimits() {
        Host.grantPermissions();
        OrderTest.touchScreen();
        AccountTest.storeUser("ann@example.com", "s1");
        ArrayList<CurrentOrderRecordHolder> list = new ArrayList<>();
        list.add(record(-1));
        // Order is built straight from an intent carrying the stored user, the one record and the
        // NONE upload status, without going through Main.
        Intent intent = new Intent().putExtra("user", Functions.getUserFromDB(RuntimeEnvironment.getApplication()))
                .putExtra("list", list).putExtra("status", EnumConstants.UPLOAD_STATUS.NONE.ordinal());
        Order order = Robolectric.buildActivity(Order.class, intent).setup().get();
        ListView rows = order.getSupportFragmentManager().findFragmentById(R.id.mainFragment).getView().findViewById(R.id.list);
        Host.drawFrames(order);
        CurrentOrderRecordHolder record = (CurrentOrderRecordHolder) rows.getAdapter().getItem(0);
        View row = rows.getChildAt(0);
        row.findViewById(R.id.layoutInfo).performClick();
        View trim = row.findViewById(R.id.btnSubmit3);

        trim.performClick();
        // Accepted untouched, the bar ends at 125 whole seconds, yet to stays at the full 125500
        // ms.
        OrderTest.dialog(order).findViewById(R.id.btnPositive).performClick();
        assertEquals(0, record.getFrom());
        assertEquals("the whole range keeps the whole length", 125500, record.getTo());
        assertFalse("so the record is not trimmed", trim.isSelected());

        trim.performClick();
        Dialog dialog = OrderTest.dialog(order);
        // The to thumb is dragged to the left end, giving a to of 0 s; under one second means the
        // end, so to stays 125500.
        OrderTest.drag(((ViewGroup) dialog.findViewById(R.id.rangeBar)).getChildAt(0), 1, 0);
        dialog.findViewById(R.id.btnPositive).performClick();
        assertEquals(125500, record.getTo());
        assertFalse(trim.isSelected());

        trim.performClick();
        dialog = OrderTest.dialog(order);
        OrderTest.drag(((ViewGroup) dialog.findViewById(R.id.rangeBar)).getChildAt(0), 0, 0.5f);
        dialog.findViewById(R.id.btnNegative).performClick();
        assertEquals("cancelled", 0, record.getFrom());
    }

    @Test
    public void uploadFileRequestSendsTheTrimInSecondsAndTheCommentOnlyWhenGiven() throws Exception {
        // FileFunctions.getFilename gives the app's path for a recording named talk; a one-second
        // MP3 from Host is written there.
        File mp3 = new File(FileFunctions.getFilename("talk"));
        Files.write(mp3.toPath(), Host.mp3(1));
        CurrentOrderRecordHolder record = record(-1);
        record.setFilenameFull(mp3.getPath());
        // Values go out in whole seconds, cut down: from 2500 ms → 2, and an unset to means the
        // length, 125500 ms → 125.
        record.setFrom(2500);
        record.setComment("");
        Map<String, MultipartBody.Part> parts = parts(new UploadFileRequest("s1", record, 3));
        assertEquals("UploadFile", value(parts.get("event")));
        assertEquals("s1", value(parts.get("api_session_key")));
        assertEquals("2", value(parts.get("from")));
        assertEquals("the end when not trimmed", "125", value(parts.get("to")));
        assertFalse(parts.containsKey("comment"));
        assertEquals("3", value(parts.get("in_queue")));
        MultipartBody.Part file = parts.get("file");
        // The file part carries the file's own name, the audio/mpeg type and the file's full
        // length.
        assertTrue(file.headers().get("Content-Disposition").endsWith("filename=\"" + mp3.getName() + "\""));
        assertEquals("audio/mpeg", file.body().contentType().toString());
        assertEquals(mp3.length(), file.body().contentLength());

        record.setFrom(0);
        record.setTo(30000);
        record.setComment("two voices");
        parts = parts(new UploadFileRequest("s1", record, 1));
        // A from of 0 leaves the from field out, while a to of 30000 ms goes as 30.
        assertFalse(parts.containsKey("from"));
        assertEquals("30", value(parts.get("to")));
        assertEquals("two voices", value(parts.get("comment")));
    }

    @Test
    public void rangeSeekBarKeepsItsThumbsInItsBoundsAndInOrder() {
        RangeSeekBar<Long> bar = new RangeSeekBar<>(0L, 125L, RuntimeEnvironment.getApplication());
        bar.setSelectedMinValue(-5L);
        bar.setSelectedMaxValue(500L);
        assertEquals(0L, (long) bar.getSelectedMinValue());
        assertEquals(125L, (long) bar.getSelectedMaxValue());
        bar.setSelectedMaxValue(50L);
        // With max at 50, a min of 80 stops at 50; a max of 20 then stops at that min, so both sit
        // at 50.
        bar.setSelectedMinValue(80L);
        bar.setSelectedMaxValue(20L);
        assertEquals(50L, (long) bar.getSelectedMinValue());
        assertEquals(50L, (long) bar.getSelectedMaxValue());
        assertEquals("an empty range", 5L, (long) new RangeSeekBar<>(5L, 5L, RuntimeEnvironment.getApplication()).getSelectedMaxValue());

        // A finger drags the "from" thumb past the "to" thumb: it stops there, and the listener hears it.
        bar = new RangeSeekBar<>(10L, 110L, RuntimeEnvironment.getApplication());
        bar.setSelectedMaxValue(60L);
        bar.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bar.layout(0, 0, 300, bar.getMeasuredHeight());
        List<Long> heard = new ArrayList<>();
        bar.setOnRangeSeekBarChangeListener((b, min, max) -> { heard.add(min); heard.add(max); });
        // The from thumb is let go at 0.9 of the track, past the to thumb at 60, and stops at 60.
        OrderTest.drag(bar, 0, 0.9f);
        assertEquals(60L, (long) bar.getSelectedMinValue());
        // The last two values heard are that min and max, both 60, so the listener gets the
        // clamped values.
        assertEquals(60L, heard.get(heard.size() - 2).longValue());
        assertEquals(60L, heard.get(heard.size() - 1).longValue());
    }

    /** Main with a user who logged in earlier (the answers read the user from their activity). */
    static Main loggedIn() {
        // Main is set up before the user is stored; setUser(null) drops what it held, and
        // getCurrentUser then gives the stored user, as the database calls in the tests rely on.
        Host.grantPermissions();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        AccountTest.storeUser("ann@example.com", "s1");
        main.setUser(null);
        return main;
    }

    /**
     * A 125500 ms record named r plus its id; -1 is the id the tests use for a record not yet
     * sent.
     */
    private static CurrentOrderRecordHolder record(int remoteId) {
        CurrentOrderRecordHolder record = new CurrentOrderRecordHolder();
        record.setRemoteId(remoteId);
        record.setFilename("r" + remoteId);
        record.setLength(125500);
        return record;
    }

    /** The request's form fields by their names. */
    private static Map<String, MultipartBody.Part> parts(UploadFileRequest request) {
        // Each part is keyed by the name in its Content-Disposition header: form-data; name="from"
        // gives from.
        Map<String, MultipartBody.Part> parts = new HashMap<>();
        for (MultipartBody.Part part : ((MultipartBody) request.getRequest()).parts())
            parts.put(part.headers().get("Content-Disposition").replaceAll(".*; name=\"([^\"]*)\".*", "$1"), part);
        return parts;
    }

    private static String value(MultipartBody.Part part) throws Exception {
        Buffer buffer = new Buffer();
        part.body().writeTo(buffer);
        return buffer.readUtf8();
    }
}
