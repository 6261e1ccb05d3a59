/*
 * Mirrors the server's current order into the local database and reports whether one exists. On
 * success, parse tags the holder with the boolean from isCurrentOrder, which is package-visible so
 * GetTranscriptionsAnswer can reuse it. On failure, "errorMsg" is copied.
 */
package com.cyrano.api.answer;

import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.cyrano.ErrorCodes;
import com.cyrano.android.activity.ControllerActivity;
import com.cyrano.android.functions.FileFunctions;
import com.cyrano.android.holder.AnswerHolder;
import com.cyrano.android.holder.CurrentOrderRecordHolder;
import com.cyrano.db.MainDBAdapter;

import java.util.ArrayList;

public class CurrentOrderAnswer extends Answer<AnswerHolder>
{
  public CurrentOrderAnswer(ControllerActivity controllerActivity)
  {
    super(controllerActivity);
  }

  @Override AnswerHolder parse(AnswerHolder out)
  {
    if(isSuccess())
    {
      out.setStatus(ErrorCodes.NO_ERROR).setTag( isCurrentOrder(_data) );
    }else{
      out.setMsg(JsonFunctions.getString(_jsonObject, "errorMsg"));
    }
    return out;
  }

  /**
   * A non-null data object always yields true once its "audios" are written. Without one, the
   * result is whether the current user has any stored current-order rows. The adapter is closed on
   * both branches.
   */
  boolean isCurrentOrder(JsonObject data)
  {
    MainDBAdapter db = new MainDBAdapter(_controllerActivity);
    db.open();
    if(data != null)
    {
      writeToDBCurrentOrder(db, JsonFunctions.getJsonArray(data, "audios"));
      db.close();
      return true;
    }else{
      int countCurrentOrderRecords = db.getCurrentOrderRecordCount(_controllerActivity.getCurrentUser().getId());
      db.close();
      return countCurrentOrderRecords > 0;
    }
  }


  private void writeToDBCurrentOrder(MainDBAdapter db, JsonArray audios)
  {
    int userId = _controllerActivity.getCurrentUser().getId();
    JsonObject audio;
    CurrentOrderRecordHolder record;
    ArrayList<String> audiosIds = new ArrayList<>();
    for(int i = 0; i < audios.size(); i++)
    {
      audio = JsonFunctions.getJsonObject(audios, i);
      record = new CurrentOrderRecordHolder();
      record.setRemoteId(JsonFunctions.getInt(audio, "id"));
      record.setFilename(FileFunctions.extractFilename(JsonFunctions.getString(audio, "original_filename")));
      // Duration, created_at, from and till are multiplied by 1000, so an original_duration of 90
      // is stored as 90000; size is stored as sent.
      record.setLength(JsonFunctions.getLong(audio, "original_duration") * 1000);
      record.setSize(JsonFunctions.getLong(audio, "size"));
      record.setLastModified(JsonFunctions.getLong(audio, "created_at") * 1000);
      record.setFrom(JsonFunctions.getLong(audio, "from") * 1000);
      record.setTo(JsonFunctions.getLong(audio, "till") * 1000);
      record.setComment(JsonFunctions.getString(audio, "comment"));
      // Upsert by remote id: a row is created only when the update changed none.
      if(db.updateCurrentOrderRecordRemote(record) == 0)
        db.createCurrentOrderRecord(record, userId);
      audiosIds.add(String.valueOf(record.getRemoteId()));
    }
    // ArrayList.toString gives "[3, 7]", which is rewritten to "(3, 7)" and holds the remote ids
    // just written; with no audios the string is "()".
    db.clearCurrentOrderRecords(audiosIds.toString().replace("[", "(").replace("]", ")"));
  }
}
