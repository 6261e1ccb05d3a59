/*
 * Shows the order-complete screen and marks the order as at its fourth step. Its message holds a
 * clickable phrase that finishes the activity with RESULT_OK and a "showTranscriptions" extra,
 * while the submit button finishes with RESULT_OK and no data. The view is inflated once and
 * reused, and the submit listener is registered again on every start.
 */
package com.cyrano.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrano.R;
import com.cyrano.android.activity.Order;
import com.cyrano.android.interfaces.OnSubmitClickListener;
import com.cyrano.constants.EnumConstants;

/**
 * Class created to show top compleate fragment\activity
 */
public class CompleteFragment extends MainFragment {
    private TextView _textView;

    private OnSubmitClick _onSubmitClick = new OnSubmitClick();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation happens once; the title, text and step are set again on every call.
        if(_main == null) {
            super.onCreateView(inflater, container, savedInstanceState);
            _main = inflater.inflate(R.layout.fragment_compleate, container, false);
        }
        setTitle(R.string.title_complete);
        _textView = _main.findViewById(R.id.textView);
        // The SPANNABLE buffer and LinkMovementMethod are both needed for the clickable span to
        // receive taps.
        _textView.setText(getMsg(), TextView.BufferType.SPANNABLE);
        _textView.setMovementMethod(LinkMovementMethod.getInstance());
        ((Order)getActivity()).setUpStep(EnumConstants.ORDER_STEP.STEP4);
        return _main;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on each start so this fragment's listener is the one the activity's submit
        // button calls.
        setOnSubmitClickListener(_onSubmitClick);
    }

    /**
     * Method to create Span string with links and return it to fill them inside Label
     *
     * @return Span string
     */
    private Spannable getMsg() {
        final String click = getString(R.string.span_transcriptions_page);
        String text = getString(R.string.msg_order_complete, click);
        // Locates the link phrase inside the formatted message, e.g. text "Done, open X now" with
        // phrase "X" gives start 11 and a span over 11 to 12.
        int start = text.indexOf(click);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //SHOW transcriptions
                Intent data = new Intent();
                data.putExtra("showTranscriptions", true);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        };
        Spannable text_ex = new SpannableString(text);
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link.
        text_ex.setSpan(clickable, start, start + click.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return text_ex;
    }

    private class OnSubmitClick implements OnSubmitClickListener {

        @Override
        public void onClick() {
            // Unlike the span, no data intent is set, so the caller gets RESULT_OK without
            // "showTranscriptions".
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }
}
