/*
 * Parses the transcription options response. On success, the holder is tagged with the languages
 * first and the tats second, each built in array order from data's "languages" and "tats" arrays.
 * On failure, "errorMsg" is copied and status stays UNKNOWN.
 */
package com.cyrano.api.answer;

import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.cyrano.ErrorCodes;
import com.cyrano.android.activity.ControllerActivity;
import com.cyrano.android.holder.AnswerHolder;
import com.cyrano.android.holder.LanguageHolder;
import com.cyrano.android.holder.TatHolder;
import com.cyrano.type.LanguagesArray;
import com.cyrano.type.TatArray;

public abstract class TranscriptionOptionsAnswer extends Answer<AnswerHolder>
{

  public TranscriptionOptionsAnswer(ControllerActivity controllerActivity)
  {
    super(controllerActivity);
  }

  @Override AnswerHolder parse(AnswerHolder out)
  {
    if(isSuccess())
    {
      out.setStatus(ErrorCodes.NO_ERROR)
          .setTag(getLanguages(JsonFunctions.getJsonArray(_data, "languages")),
                  getTats(JsonFunctions.getJsonArray(_data, "tats")));
    }else{
      out.setMsg(JsonFunctions.getString(_jsonObject, "errorMsg"));
    }
    return out;
  }

  /**
   * Each language object supplies an "id" and a "name", and the name is stored as the title; an
   * empty array gives an empty LanguagesArray.
   */
  private LanguagesArray getLanguages(JsonArray languages)
  {
    LanguagesArray lArray = new LanguagesArray();
    JsonObject language;
    LanguageHolder languageHolder;
    for(int i = 0; i < languages.size(); i++)
    {
      language = JsonFunctions.getJsonObject(languages, i);
      languageHolder = new LanguageHolder();
      languageHolder.setId(JsonFunctions.getInt(language, "id"));
      languageHolder.setTitle(JsonFunctions.getString(language, "name"));
      lArray.add(languageHolder);
    }
    return lArray;
  }

  /**
   * Each tat keeps "title" as its title and "slug" as its value. Every TatHolder is constructed
   * with the activity, and an empty array gives an empty TatArray.
   */
  private TatArray getTats(JsonArray tats)
  {
    TatArray tArray = new TatArray();
    JsonObject tat;
    TatHolder tatHolder;
    for(int i = 0; i < tats.size(); i++)
    {
      tat = JsonFunctions.getJsonObject(tats, i);
      tatHolder = new TatHolder(_controllerActivity);
      tatHolder.setTitle(JsonFunctions.getString(tat, "title"));
      tatHolder.setValue(JsonFunctions.getString(tat, "slug"));
      tArray.add(tatHolder);
    }
    return tArray;
  }
}
