package com.prilevel.androidtools;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prilevel.androidtools.example.Example.ExampleActivity;
import com.prilevel.androidtools.ui.CleanableAutoCompleteTextView;
import com.prilevel.androidtools.ui.CleanableEditText;
import com.prilevel.androidtools.ui.RecyclerView;
import com.prilevel.androidtools.ui.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 25 and 26: the library's views, in the example's activity. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private ExampleActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
    }

    /** Job 25. */
    @Test
    public void clearIconWhileFocusedWithText() {
        int[] cleared = new int[1];
        CleanableEditText edit = new CleanableEditText(activity, Robolectric.buildAttributeSet().build());
        edit.setListener(() -> cleared[0]++);
        CleanableAutoCompleteTextView auto = new CleanableAutoCompleteTextView(activity, Robolectric.buildAttributeSet().build());
        auto.setListener(() -> cleared[0]++);
        CleanableEditText off = new CleanableEditText(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.cleanable, "false").build());
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        for (EditText field : new EditText[]{edit, auto, off}) {
            form.addView(field, new LinearLayout.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        activity.addContentView(form, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shadowOf(Looper.getMainLooper()).idle();

        for (EditText field : new EditText[]{edit, auto}) {
            field.setText("draft");
            assertNull("not focused", icon(field));
            field.requestFocus();
            assertNotNull(icon(field));
            field.setText("");
            assertNull("empty", icon(field));
            field.setText("draft");
            tap(field, field.getWidth() - field.getPaddingRight() - 2);
            assertEquals("", field.getText().toString());
            field.setText("draft");
            off.requestFocus();
            assertNull("focus left", icon(field));
        }
        assertEquals(2, cleared[0]);
        off.setText("draft");
        assertNull(icon(off));
        tap(off, off.getWidth() - off.getPaddingRight() - 2);
        assertEquals("draft", off.getText().toString());
    }

    /** Job 26. */
    @Test
    public void emptyViewAndSwipeDeferringToAScrollableView() {
        RecyclerView list = new RecyclerView(activity);
        TextView empty = new TextView(activity);
        list.setEmptyView(empty);
        Items items = new Items();
        list.setAdapter(items);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        items.count = 3;
        items.notifyDataSetChanged();
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        SwipeRefreshLayout swipe = new SwipeRefreshLayout(activity);
        ScrollView scroll = new ScrollView(activity);
        View page = new View(activity);
        page.setMinimumHeight(1000);
        scroll.addView(page);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 100, 100);
        scroll.scrollTo(0, 50);
        assertFalse("no view set", swipe.canChildScrollUp());
        swipe.setView(scroll);
        assertTrue("the view scrolls up first", swipe.canChildScrollUp());
        scroll.setVisibility(View.GONE);
        assertFalse("hidden", swipe.canChildScrollUp());
        scroll.setVisibility(View.VISIBLE);
        scroll.scrollTo(0, 0);
        assertFalse("at its top", swipe.canChildScrollUp());
    }

    private static Object icon(EditText field) {
        return field.getCompoundDrawablesRelative()[2];
    }

    private static void tap(EditText field, int x) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            field.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, field.getHeight() / 2f, 0));
        }
    }

    private static class Items extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int count;

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) { return null; }
        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}
        @Override public int getItemCount() { return count; }
    }
}
