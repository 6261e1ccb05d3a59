/*
 * Turns an upload reply into an AnswerHolder. On success it marks the holder as error-free and
 * tags it with the audio_id read from _data; otherwise it copies errorMsg from the raw
 * _jsonObject. Both callbacks are left empty.
 */
package com.cyrano.api.answer;

import com.prilevel.androidtools.tools.JsonFunctions;
import com.cyrano.ErrorCodes;
import com.cyrano.android.activity.ControllerActivity;
import com.cyrano.android.holder.AnswerHolder;

public abstract class UploadFileAnswer extends Answer<AnswerHolder>
{
	public UploadFileAnswer(ControllerActivity activity)
	{
		super(activity);
	}

	@Override
	AnswerHolder parse(AnswerHolder holder)
	{
		if (isSuccess())
		{
			holder.setStatus(ErrorCodes.NO_ERROR)
					.setTag(JsonFunctions.getInt(_data, "audio_id"));
		}
		else
		{
			holder.setMsg(JsonFunctions.getString(_jsonObject, "errorMsg"));
		}
		return holder;
	}

	@Override
	public void onSuccess(AnswerHolder holder)
	{
	}

	@Override
	public void onError(Throwable e)
	{
	}

}
