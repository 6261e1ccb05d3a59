/*
 * Builds the UploadFile multipart post for one recording. The optional from, to and comment parts
 * are added first, but only when they hold a value. Then come the session key, the audio file
 * itself and a queue count.
 */
package com.cyrano.api.request;

import android.text.TextUtils;

import com.cyrano.android.holder.CurrentOrderRecordHolder;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadFileRequest extends Request
{
	private String _session;
	private CurrentOrderRecordHolder _record;
	private int _count;

	public UploadFileRequest(String session, CurrentOrderRecordHolder holder, int count)
	{
		_session = session;
		_record = holder;
		_count = count;
	}

	@Override
	MultipartBody.Builder getParams()
	{
		MultipartBody.Builder builder = getParamsBuilder();
		// A from or to of zero or below is left out entirely; a positive one is sent divided by
		// 1000.
		if (_record.getFrom() > 0)
		{
			builder.addFormDataPart("from", String.valueOf(_record.getFrom() / 1000));
		}
		if (_record.getTo() > 0)
		{
			builder.addFormDataPart("to", String.valueOf(_record.getTo() / 1000));
		}
		// TextUtils.isEmpty treats null and "" alike, so either one leaves out the comment part.
		if (!TextUtils.isEmpty(_record.getComment()))
		{
			builder.addFormDataPart("comment", _record.getComment());
		}
		// The path comes from getFilenameFull; the part is named after the file's last path
		// segment and typed audio/mpeg, and OkHttp opens the file only when the body is written.
		File file = new File(_record.getFilenameFull());
		return builder
                .addFormDataPart("api_session_key", _session)
				.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("audio/mpeg"), file))
				.addFormDataPart("in_queue", String.valueOf(_count));
	}

	@Override
	String getEndpoint()
	{
		return "UploadFile";
	}
}
