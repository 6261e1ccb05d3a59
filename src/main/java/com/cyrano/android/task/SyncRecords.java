/*
 * Brings stored records in line with the files on the device, in the background. Rows whose file
 * no longer exists are deleted, then each record from FileFunctions.getRecordsList is updated or
 * inserted, and finally the firstRun preference is set to false.
 */
package com.cyrano.android.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.cyrano.android.functions.FileFunctions;
import com.cyrano.android.holder.RecordHolder;
import com.cyrano.db.MainDBAdapter;

import java.util.ArrayList;

public class SyncRecords extends AsyncTask<Void, Void, Void>
{
  protected Context _context;
  protected MainDBAdapter _db;

  public SyncRecords(Context context)
  {
    _context = context;
    _db = new MainDBAdapter(_context);
  }

  @Override
  protected Void doInBackground(Void... par)
  {
    clearRecords();
    _db.open();
    // A positive id marks a stored row to update; zero or negative ids are inserted as new rows.
    for (RecordHolder record : FileFunctions.getRecordsList(_db))
      if (record.getId() > 0)
        _db.updateRecord(record);
      else
        _db.createRecord(record);
    _db.close();
    SharedPreferences settingsPrefs = _context.getSharedPreferences("settingsPrefs", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settingsPrefs.edit();
    editor.putBoolean("firstRun", false);
    editor.commit();

    return null;
  }

  private void clearRecords()
  {
    // Rows are read in one open/close cycle and deleted in a second.
    ArrayList<RecordHolder> recordList = getRecords();
    _db.open();
    for (RecordHolder record : recordList)
      if (!FileFunctions.exists(record.getFilenameFull()))
        _db.deleteRecord(record.getId());
    _db.close();
    
  }

  private ArrayList<RecordHolder> getRecords()
  {
    _db.open();
    ArrayList<RecordHolder> recordList = _db.getRecords();
    _db.close();
    return recordList;
  }
}
