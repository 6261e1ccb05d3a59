/*
 * Uploads one record's local file to the Dropbox root, showing a toast before the upload and
 * another with the outcome. The work runs in doInBackground, while onPreExecute and onPostExecute
 * run on the UI thread. The Boolean passed between them is true only when putFile returned without
 * throwing.
 */
package com.cyrano.android.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;
import com.cyrano.R;
import com.cyrano.android.functions.FileFunctions;
import com.cyrano.android.holder.RecordHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class UploadDropBoxFile extends AsyncTask<Void, Void, Boolean>
{
  private DropboxAPI _DBApi;
  private Context _context;
  private RecordHolder _record;

  public UploadDropBoxFile(Context context, DropboxAPI api, RecordHolder record)
  {
    this._context = context;
    this._DBApi = api;
    this._record = record;
  }

  @Override protected Boolean doInBackground(Void... params)
  {

    try
    {
      // The remote name is the record's filename plus the extension that FileFunctions.extractExt
      // takes from the full path, placed under "/".
      String filename = _record.getFilename() + FileFunctions.extractExt(_record.getFilenameFull());
      File file = new File(_record.getFilenameFull());
      // The size comes from the local File, so the whole file is sent in one call. The stream is
      // closed after it either way.
      try (FileInputStream inputStream = new FileInputStream(file))
      {
        _DBApi.putFile("/" + filename, inputStream, file.length(), null, null);
      }
      return true;
    } catch (IOException e)
    {
      // An IOException, for example when the file cannot be opened, or a DropboxException is only
      // printed, and control falls through to return false.
      e.printStackTrace();
    } catch (DropboxException e)
    {
      e.printStackTrace();
    }
    return false;
  }

  @Override protected void onPreExecute()
  {
    Toast.makeText(_context, _context.getString(R.string.msg_uploading), Toast.LENGTH_LONG).show();
  }

  @Override protected void onPostExecute(Boolean result)
  {
    if (result)
      Toast.makeText(_context, _context.getString(R.string.msg_file_successfully_uploaded), Toast.LENGTH_LONG).show();
    else
      Toast.makeText(_context, _context.getString(R.string.msg_error_uploading_file), Toast.LENGTH_LONG).show();
  }
}
