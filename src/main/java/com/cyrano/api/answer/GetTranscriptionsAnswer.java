/*
 * Stores the server's transcriptions locally and reports whether a current order exists. On
 * success, parse first upserts each entry of data's "audios" through writeToDB, then tags the
 * holder with isCurrentOrder applied to data's "current_order". When that object is null,
 * isCurrentOrder falls back to counting the user's stored current-order rows. writeToDB and
 * isCurrentOrder each open and close their own adapter.
 */
package com.cyrano.api.answer;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.cyrano.ErrorCodes;
import com.cyrano.android.activity.ControllerActivity;
import com.cyrano.android.holder.AnswerHolder;
import com.cyrano.android.holder.TranscriptionHolder;
import com.cyrano.constants.EnumConstants;
import com.cyrano.db.MainDBAdapter;

public abstract class GetTranscriptionsAnswer extends CurrentOrderAnswer
{
  public GetTranscriptionsAnswer(ControllerActivity controllerActivity)
  {
    super(controllerActivity);
  }

  @Override AnswerHolder parse(AnswerHolder out)
  {
    if(isSuccess())
    {
      writeToDB(JsonFunctions.getJsonArray(_data, "audios"));
      out.setStatus(ErrorCodes.NO_ERROR)
          .setTag(isCurrentOrder(JsonFunctions.getJsonObject(_data,
                                                             "current_order")));
    }else{
      out.setMsg(JsonFunctions.getString(_jsonObject, "errorMsg"));
    }
    return out;
  }

  /**
   * Stores the "last_update_at" value for the user
   * @param userId User Id
   */
  private void renewUpdateTime(int userId)
  {
    SharedPreferences settingsPrefs = _controllerActivity.getSharedPreferences("settingsPrefs", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settingsPrefs.edit();
    // The key carries the user id, so user 5's value goes under "lastTranscription5"; apply writes
    // in the background.
    editor.putLong("lastTranscription" + userId, JsonFunctions.getLong(_data, "last_update_at"));
    editor.apply();
  }

  private void writeToDB(JsonArray transcriptions)
  {
    int userId = _controllerActivity.getCurrentUser().getId();
    MainDBAdapter db = new MainDBAdapter(_controllerActivity);
    db.open();
    JsonObject audio;
    TranscriptionHolder transcription;
    for(int i = 0; i < transcriptions.size(); i++)
    {
      audio = JsonFunctions.getJsonObject(transcriptions, i);
      transcription = new TranscriptionHolder();
      transcription.setId(JsonFunctions.getInt(audio, "id"));
      transcription.setFilename(JsonFunctions.getString(audio, "filename"));
      transcription.setLength(JsonFunctions.getLong(audio, "length") * 1000);
      transcription.setSize(JsonFunctions.getLong(audio, "size"));
      transcription.setLastModified(JsonFunctions.getLong(audio, "updated_at") * 1000);
      transcription.setPDF(JsonFunctions.getInt(audio, "transcription_pdf_id"));
      transcription.setDOC(JsonFunctions.getInt(audio, "transcription_doc_id"));
      // FINISHED needs all three conditions: status "finished" and both document ids positive. A
      // "finished" entry with PDF id 12 but DOC id 0 stays IN_PROGRESS.
      transcription.setStatus(JsonFunctions.getString(audio, "status").equals("finished") &&
          transcription.getPDF() > 0 && transcription.getDOC() > 0 ? EnumConstants.ORDER_STATUS.FINISHED
          : EnumConstants.ORDER_STATUS.IN_PROGRESS);
      // Upsert by id: a row is created only when the update changed none.
      if(db.updateTranscription(transcription, true) == 0)
        db.createTranscription(transcription, userId);
    }
    db.close();
    // The stored update time moves only when at least one transcription arrived.
    if(transcriptions.size() > 0)
      renewUpdateTime(userId);
  }
}
