package com.cyrano.type;

import com.cyrano.android.holder.TranscriptionHolder;

import java.util.ArrayList;

/**
 * A user's transcriptions as MainDBAdapter.getTranscriptions reads them, under its own name.
 */
public class TranscriptionsArray extends ArrayList<TranscriptionHolder>
{
}
