/*
 * Stores and reads the app's local SQLite data in four tables: users, local records,
 * transcriptions and current order records. open() builds the helper and the writable database,
 * and it must run before any other method because every query goes through _db. The create, update
 * and delete methods map holder objects to ContentValues. Each fetch method returns a Cursor
 * already moved to its first row. The matching get method copies those rows into holders by column
 * position and then closes the cursor.
 */
package com.cyrano.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyrano.android.holder.CurrentOrderRecordHolder;
import com.cyrano.android.holder.RecordHolder;
import com.cyrano.android.holder.TranscriptionHolder;
import com.cyrano.android.holder.UserHolder;
import com.cyrano.constants.EnumConstants;
import com.cyrano.type.TranscriptionsArray;

import java.util.ArrayList;

public class MainDBAdapter {  
	/**
	 * Every table uses this column as its primary key, and the delete and update methods match it
	 * by pasting the integer id straight into the where clause.
	 */
	public static final String KEY_ID = "_id";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_SESSION = "session";
	public static final String KEY_FBID = "fb_id";
	public static final String KEY_GID = "g_id";
	public static final String KEY_ACCESS_TOKEN = "access_token";
	public static final String KEY_ACTIVE = "active";
	public static final String KEY_FILENAME = "filename";
	public static final String KEY_FILENAME_FULL = "filename_full";
	/**
	 * The constant keeps its spelling, but the column it names is "length".
	 */
	public static final String KEY_LENGHT = "length";
	public static final String KEY_SIZE = "size";
	public static final String KEY_MODIFIED_TIME = "modified_time";
	public static final String KEY_FAVORITE = "favorite";
	public static final String KEY_STATUS = "status";
	public static final String KEY_PDF = "pdf";
	public static final String KEY_DOC = "doc";
	public static final String KEY_REMOTE_ID = "remote_id";
	public static final String KEY_TRIM_FROM = "trim_from";
	public static final String KEY_TRIM_TO = "trim_to";
	public static final String KEY_COMMENT = "comment";
	
	public static final String TABLE_USERS = "users";
	/**
	 * Column active is the only not-null column besides the key; fetchUser reads just the rows
	 * where it is 1.
	 */
	private static final String TABLE_USERS_CREATE =
        "create table "+TABLE_USERS+" (" + KEY_ID +" integer primary key autoincrement, " 
        					+ KEY_EMAIL + " text, " 
        					+ KEY_PASSWORD + " text, "
        					+ KEY_SESSION + " text, "
        					+ KEY_FBID + " text, "
        					+ KEY_GID + " text, "
        					+ KEY_ACCESS_TOKEN + " text, "
        					+ KEY_ACTIVE + " integer not null);";
	
	public static final String TABLE_RECORDS = "records";
	/**
	 * Rows are looked up by filename_full in fetchRecord, so that column works as the lookup key
	 * even though it has no unique constraint.
	 */
	private static final String TABLE_RECORDS_CREATE =
        "create table "+TABLE_RECORDS+" (" + KEY_ID +" integer primary key autoincrement, " 
        					+ KEY_FILENAME + " text not null, "
        					+ KEY_FILENAME_FULL + " text not null, "
        					+ KEY_LENGHT + " integer not null, "
        					+ KEY_SIZE + " integer not null, "
        					+ KEY_MODIFIED_TIME + " integer not null, "
        					+ KEY_FAVORITE + " integer not null);";
	
	public static final String TABLE_TRANSCRIPTIONS = "transcriptions";
	/**
	 * The _id column has no autoincrement here, so createTranscription supplies the id from the
	 * holder. Column status holds an enum ordinal.
	 */
	private static final String TABLE_TRANSCRIPTIONS_CREATE =
        "create table "+TABLE_TRANSCRIPTIONS+" (" + KEY_ID +" integer primary key, "
        					+ KEY_USER_ID + " integer not null, " 
        					+ KEY_FILENAME + " text not null, "
        					+ KEY_LENGHT + " integer not null, "
        					+ KEY_SIZE + " integer not null, "
        					+ KEY_MODIFIED_TIME + " integer not null, "
        					+ KEY_FAVORITE + " integer not null, "
        					+ KEY_STATUS+ " integer not null, "
        					+ KEY_PDF+ " integer, "
        					+ KEY_DOC+ " integer);";

	public static final String TABLE_CURRENT_ORDER_RECORDS = "current_order_records";
	/**
	 * remote_id -1 marks the rows that fetchCurrentOrderRecord and the "New" count select. Only
	 * values above 0 can be deleted by clearCurrentOrderRecords(String). A null remote_id matches
	 * neither test.
	 */
	private static final String TABLE_CURRENT_ORDER_RECORDS_CREATE =
        "create table "+TABLE_CURRENT_ORDER_RECORDS+" (" + KEY_ID +" integer primary key autoincrement, " 
        					+ KEY_USER_ID + " integer not null, "
        					+ KEY_REMOTE_ID + " integer, "
        					+ KEY_FILENAME + " text not null, "
        					+ KEY_FILENAME_FULL + " text not null, "
        					+ KEY_LENGHT + " integer not null, "
        					+ KEY_SIZE + " integer not null, "
        					+ KEY_TRIM_FROM + " integer, "
        					+ KEY_TRIM_TO + " integer, "
        					+ KEY_COMMENT + " text);";
	
	
    private static final String DATABASE_NAME = "sttsdata";
  
    /**
     * SQLiteOpenHelper compares this number with the version stored in the database file, and runs
     * onCreate when the file is new.
     */
    private static final int DATABASE_VERSION = 1;

    private final Context _context;    

    private DatabaseHelper _dbHelper;
    /**
     * This field stays null until open() runs, and close() does not reset it.
     */
    protected SQLiteDatabase _db;
    
   
    /**
     * The helper opens the "sttsdata" database. onCreate builds all four tables in one pass.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
        	// The statements run in order. If one throws, the tables after it are not created, and
        	// the exception is printed rather than rethrown.
        	try{
        		db.execSQL(TABLE_USERS_CREATE);
        		db.execSQL(TABLE_RECORDS_CREATE);
        		db.execSQL(TABLE_TRANSCRIPTIONS_CREATE);
        		db.execSQL(TABLE_CURRENT_ORDER_RECORDS_CREATE);
        	} catch (Exception e) {
				e.printStackTrace();
			}
        }

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}       
    }    
    
    public MainDBAdapter(Context ctx) 
    {
        this._context = ctx;
    }
        
    /**
     * Each call builds a new helper. getWritableDatabase may create the file and run onCreate, and
     * throws SQLException when the database cannot be opened. It returns this so that open() can
     * be chained to the constructor.
     */
    public MainDBAdapter open() throws SQLException 
    {
        _dbHelper = new DatabaseHelper(_context);
        _db = _dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * This closes the helper, which also closes the database that _db points to. Queries made
     * afterwards fail until open() is called again.
     */
    public void close() 
    {
        _dbHelper.close();
    }
    
    public boolean deleteRecord(int id)
	{
		// The result is true when at least one row was removed, and false when no row has that id.
		return _db.delete(TABLE_RECORDS, KEY_ID  + "=" + id, null) > 0;
	}
    
    public boolean deleteTranscription(int id)
	{
		return _db.delete(TABLE_TRANSCRIPTIONS, KEY_ID  + "=" + id, null) > 0;
	}
    
    public boolean deleteCurrentOrderRecord(int id)
	{
		return _db.delete(TABLE_CURRENT_ORDER_RECORDS, KEY_ID  + "=" + id, null) > 0;
	}
    
    public boolean clearCurrentOrderRecords(String keptRemoteIds)//clearing uploaded records whose remote id is not in keptRemoteIds
	{
		// keptRemoteIds is pasted into the SQL as it is, so it must be a parenthesised list such as "(3,7)".
		// With that list, rows with remote id 5 are deleted, while rows with 3, 7, -1 or null are
		// kept, because only remote ids above 0 can match.
		return _db.delete(TABLE_CURRENT_ORDER_RECORDS, KEY_REMOTE_ID  + " > 0 and " + KEY_REMOTE_ID + " not in "+ keptRemoteIds, null) > 0;
	}
    
    /**
     * This removes every row of the user whatever its remote id, unlike the String overload, which
     * keeps remote ids that are -1 or missing.
     */
    public boolean clearCurrentOrderRecords(int userId)
	{
		return _db.delete(TABLE_CURRENT_ORDER_RECORDS, KEY_USER_ID  + "=" + userId, null) > 0;
	}

    /**
     * The new user is always inserted as active, but other rows keep their own flag. insert
     * returns the new row id, or -1 on failure.
     */
    public long createUser(UserHolder user) 
    {
    	ContentValues _values = new ContentValues();
    	_values.put(KEY_EMAIL, user.getEmail());
    	_values.put(KEY_PASSWORD, user.getPassword());
    	_values.put(KEY_SESSION, user.getSession());
    	_values.put(KEY_FBID, user.getFBId());
    	_values.put(KEY_GID, user.getGId());
    	_values.put(KEY_ACCESS_TOKEN, user.getAccessToken());
    	_values.put(KEY_ACTIVE, 1);        
        return _db.insert(TABLE_USERS, null, _values);
	}
    
    public long createRecord(RecordHolder record)
	{
    	ContentValues _values = new ContentValues();
    	_values.put(KEY_FILENAME, record.getFilename());
    	_values.put(KEY_FILENAME_FULL, record.getFilenameFull());
    	_values.put(KEY_LENGHT, record.getLength());
    	_values.put(KEY_SIZE, record.getSize());
    	_values.put(KEY_MODIFIED_TIME, record.getLastModified());
    	_values.put(KEY_FAVORITE, 0);        
        return _db.insert(TABLE_RECORDS, null, _values);
	}
    
    /**
     * The id comes from the holder, so inserting an id that already exists makes insert fail and
     * return -1. Status is stored as its ordinal, for example 2 for the third enum constant.
     */
    public long createTranscription(TranscriptionHolder transcription, int user_id)
	{
    	ContentValues _values = new ContentValues();
    	_values.put(KEY_ID, transcription.getId());
    	_values.put(KEY_USER_ID, user_id);
    	_values.put(KEY_FILENAME, transcription.getFilename());
    	_values.put(KEY_LENGHT, transcription.getLength());
    	_values.put(KEY_SIZE, transcription.getSize());
    	_values.put(KEY_MODIFIED_TIME, transcription.getLastModified());
    	_values.put(KEY_FAVORITE, 0);
    	_values.put(KEY_STATUS, transcription.getStatus().ordinal());
    	_values.put(KEY_PDF, transcription.getPDF());
    	_values.put(KEY_DOC, transcription.getDOC());    	     
        return _db.insert(TABLE_TRANSCRIPTIONS, null, _values);
	}
    
    /**
     * The remote id is stored as the holder gives it. A value of -1 makes the row count as new for
     * fetchCurrentOrderRecord and getCurrentOrderRecordCountNew.
     */
    public long createCurrentOrderRecord(CurrentOrderRecordHolder currentOrderRecord, int userId)
	{
    	ContentValues _values = new ContentValues();
    	_values.put(KEY_USER_ID, userId);
    	_values.put(KEY_REMOTE_ID, currentOrderRecord.getRemoteId());
    	_values.put(KEY_FILENAME, currentOrderRecord.getFilename());
    	_values.put(KEY_FILENAME_FULL, currentOrderRecord.getFilenameFull());
    	_values.put(KEY_LENGHT, currentOrderRecord.getLength());
    	_values.put(KEY_SIZE, currentOrderRecord.getSize());
    	_values.put(KEY_TRIM_FROM, currentOrderRecord.getFrom());
    	_values.put(KEY_TRIM_TO, currentOrderRecord.getTo());
    	_values.put(KEY_COMMENT, currentOrderRecord.getComment());    	
        return _db.insert(TABLE_CURRENT_ORDER_RECORDS, null, _values);
	}
    
    /**
     * Rows are matched by email rather than by id, so every row with that email is rewritten and
     * the method returns how many matched. The active flag is stored as 1 or 0.
     */
    public int updateUser(UserHolder user, boolean active) 
    {
    	ContentValues _values = new ContentValues();
    	_values.put(KEY_EMAIL, user.getEmail());
    	_values.put(KEY_PASSWORD, user.getPassword());
    	_values.put(KEY_SESSION, user.getSession());
    	_values.put(KEY_FBID, user.getFBId());
    	_values.put(KEY_GID, user.getGId());
    	_values.put(KEY_ACCESS_TOKEN, user.getAccessToken());
    	_values.put(KEY_ACTIVE, (active) ? 1 : 0);
        return _db.update(TABLE_USERS, _values, KEY_EMAIL + "=?", new String[] {String.valueOf(user.getEmail())});
	}
	
	/**
	 * Unlike createRecord, which always writes 0, this stores the holder's favorite flag as 1 or
	 * 0. The row is matched by the holder's local id.
	 */
	public int updateRecord(RecordHolder record)
	{
    	ContentValues _values = new ContentValues();
    	_values.put(KEY_FILENAME, record.getFilename());
    	_values.put(KEY_FILENAME_FULL, record.getFilenameFull());
    	_values.put(KEY_LENGHT, record.getLength());
    	_values.put(KEY_SIZE, record.getSize());
    	_values.put(KEY_MODIFIED_TIME, record.getLastModified());
    	_values.put(KEY_FAVORITE, record.isFavorite() ? 1 : 0);
        return _db.update(TABLE_RECORDS, _values, KEY_ID + "=" + record.getId(), null);
	}
	
	/**
	 * When exceptFavorite is true, the favorite column is left out of the values and keeps its
	 * stored value. Every other listed column is overwritten.
	 */
	public int updateTranscription(TranscriptionHolder transcription, boolean exceptFavorite)
	{
    	ContentValues _values = new ContentValues();
    	_values.put(KEY_FILENAME, transcription.getFilename());
    	_values.put(KEY_LENGHT, transcription.getLength());
    	_values.put(KEY_SIZE, transcription.getSize());
    	_values.put(KEY_MODIFIED_TIME, transcription.getLastModified());
    	_values.put(KEY_STATUS, transcription.getStatus().ordinal());
    	_values.put(KEY_PDF, transcription.getPDF());
    	_values.put(KEY_DOC, transcription.getDOC());
    	if (!exceptFavorite)
    		_values.put(KEY_FAVORITE, transcription.isFavorite() ? 1 : 0);        
        return _db.update(TABLE_TRANSCRIPTIONS, _values, KEY_ID + "=" + transcription.getId(), null);
	}
	
	/**
	 * Only the remote id, trim bounds and comment change; the filename, length and size stay as
	 * stored. The row is matched by its local id.
	 */
	public int updateCurrentOrderRecord(CurrentOrderRecordHolder currentOrderRecord)
	{
    	ContentValues _values = new ContentValues();
    	_values.put(KEY_REMOTE_ID, currentOrderRecord.getRemoteId());
    	_values.put(KEY_TRIM_FROM, currentOrderRecord.getFrom());
    	_values.put(KEY_TRIM_TO, currentOrderRecord.getTo());
    	_values.put(KEY_COMMENT, currentOrderRecord.getComment());    	
        return _db.update(TABLE_CURRENT_ORDER_RECORDS, _values, KEY_ID + "=" + currentOrderRecord.getId(), null);
	}

	/**
	 * The where clause uses the holder's remote id, so every row with that remote id is rewritten,
	 * whatever the user. With remote id -1, that means every new row in the table.
	 */
	public int updateCurrentOrderRecordRemote(CurrentOrderRecordHolder currentOrderRecord)//matched by remote id
	{
    	ContentValues _values = new ContentValues();
    	_values.put(KEY_REMOTE_ID, currentOrderRecord.getRemoteId());
    	_values.put(KEY_FILENAME, currentOrderRecord.getFilename());
    	_values.put(KEY_FILENAME_FULL, currentOrderRecord.getFilenameFull());
    	_values.put(KEY_LENGHT, currentOrderRecord.getLength());
    	_values.put(KEY_SIZE, currentOrderRecord.getSize());
    	_values.put(KEY_TRIM_FROM, currentOrderRecord.getFrom());
    	_values.put(KEY_TRIM_TO, currentOrderRecord.getTo());
    	_values.put(KEY_COMMENT, currentOrderRecord.getComment());
        return _db.update(TABLE_CURRENT_ORDER_RECORDS, _values, KEY_REMOTE_ID + "=" + currentOrderRecord.getRemoteId(), null);
	}
    
    public Cursor fetchUser() throws SQLException 
    {
         // The distinct query with limit "1" returns at most one active user. When several rows
         // are active, no order clause decides which one comes back.
         Cursor _cursor =_db.query(true, TABLE_USERS, new String[] {KEY_ID,
         				KEY_EMAIL, 
         				KEY_PASSWORD,
         				KEY_SESSION,
         				KEY_FBID,
         				KEY_GID,
         				KEY_ACCESS_TOKEN}, KEY_ACTIVE+" = 1", 
                 		null, null, null, null, "1");
         if(_cursor != null)
             _cursor.moveToFirst();
         return _cursor;
    }   
    
    /**
     * The argument is compared with filename_full, not filename, so callers must pass the full
     * name.
     */
    public Cursor fetchRecord(String filename) throws SQLException 
    {
         Cursor _cursor =_db.query(true, TABLE_RECORDS, new String[] {KEY_ID,
         				KEY_FILENAME,
         				KEY_FILENAME_FULL,
         				KEY_LENGHT,
         				KEY_SIZE,
         				KEY_MODIFIED_TIME,
         				KEY_FAVORITE}, KEY_FILENAME_FULL+"=?",
                 		new String[] {String.valueOf(filename)}, null, null, null, null);
         if(_cursor != null)
             _cursor.moveToFirst();
         return _cursor;
    }
    
    /**
     * Favorites come first, then newer modified times, then names. A favorite modified at time 100
     * therefore comes before a non-favorite modified at time 500.
     */
    public Cursor fetchRecords() throws SQLException 
    {
         Cursor _cursor =_db.query(true, TABLE_RECORDS, new String[] {KEY_ID,
         				KEY_FILENAME,
         				KEY_FILENAME_FULL,
         				KEY_LENGHT,
         				KEY_SIZE,
         				KEY_MODIFIED_TIME,
         				KEY_FAVORITE}, null,
                 		null, null, null, KEY_FAVORITE+" desc, "+KEY_MODIFIED_TIME+" desc, "+KEY_FILENAME, null);
         if(_cursor != null)
             _cursor.moveToFirst();
         return _cursor;
    }
    
    /**
     * The ordering matches fetchRecords, limited to one user's transcriptions.
     */
    public Cursor fetchTranscriptions(int user_id) throws SQLException 
    {
         Cursor _cursor =_db.query(true, TABLE_TRANSCRIPTIONS, new String[] {KEY_ID,
         				KEY_FILENAME,
         				KEY_LENGHT,
         				KEY_SIZE,
         				KEY_MODIFIED_TIME,
         				KEY_FAVORITE,
         				KEY_STATUS,
         				KEY_PDF,
         				KEY_DOC}, KEY_USER_ID+"="+user_id, 
                 		null, null, null, KEY_FAVORITE+" desc, "+KEY_MODIFIED_TIME+" desc, "+KEY_FILENAME, null);
         if(_cursor != null)
             _cursor.moveToFirst();
         return _cursor;
    }
    
    /**
     * This selects one new row (remote_id -1) for the user. With no order clause, which one comes
     * back is whatever SQLite returns first.
     */
    public Cursor fetchCurrentOrderRecord(int userId) throws SQLException 
    {
         Cursor _cursor =_db.query(true, TABLE_CURRENT_ORDER_RECORDS, new String[] {KEY_ID,
         				KEY_REMOTE_ID,
         				KEY_FILENAME,
         				KEY_FILENAME_FULL,
         				KEY_LENGHT,
         				KEY_SIZE,
         				KEY_TRIM_FROM,
         				KEY_TRIM_TO,
         				KEY_COMMENT},
         				KEY_REMOTE_ID + " = -1 and "+KEY_USER_ID+"="+userId,
                 		null, null, null, null, "1");
         if(_cursor != null)
             _cursor.moveToFirst();
         return _cursor;
    }

    /**
     * All of the user's rows come back, new and uploaded alike, sorted by filename.
     */
    public Cursor fetchCurrentOrderRecords(int userId) throws SQLException 
    {
         Cursor _cursor =_db.query(true, TABLE_CURRENT_ORDER_RECORDS, new String[] {KEY_ID,
         				KEY_REMOTE_ID,
         				KEY_FILENAME,
         				KEY_FILENAME_FULL,
         				KEY_LENGHT,
         				KEY_SIZE,
         				KEY_TRIM_FROM,
         				KEY_TRIM_TO,
         				KEY_COMMENT},KEY_USER_ID+"="+userId,
                 		null, null, null, KEY_FILENAME, null);
         if(_cursor != null)
             _cursor.moveToFirst();
         return _cursor;
    }
    
    public Cursor fetchCurrentOrderRecordsCount(int userId) throws SQLException 
    {
         // The cursor always holds one row with one column, the count, which is 0 when the user
         // has no rows.
         Cursor _cursor =_db.rawQuery("select count("+KEY_ID+") from "+TABLE_CURRENT_ORDER_RECORDS+" where "+KEY_USER_ID+" = "+userId, null);
         if(_cursor != null)
             _cursor.moveToFirst();
         return _cursor;
    }

    public Cursor fetchCurrentOrderRecordsCountNew(int userId) throws SQLException 
    {
         // The count is the same as in fetchCurrentOrderRecordsCount, but only rows with remote_id
         // -1 are counted.
         Cursor _cursor =_db.rawQuery("select count("+KEY_ID+") from "+TABLE_CURRENT_ORDER_RECORDS+" where "+KEY_USER_ID+" = " + userId +" and "+KEY_REMOTE_ID + " = -1", null);
         if(_cursor != null)
             _cursor.moveToFirst();
         return _cursor;
    }
    
    /**
     * This clears the active flag on every user row and returns how many rows changed. fetchUser
     * then finds nothing until a user is created or updated as active.
     */
    public int setUsersInactive()
    {
    	ContentValues _values = new ContentValues();
    	_values.put(KEY_ACTIVE, 0);
        return _db.update(TABLE_USERS, _values, null, null);
    }
    
    /**
     * The column indexes follow fetchUser's projection order, so changing that projection means
     * changing these indexes too. With no active user, a holder with nothing set is returned.
     */
    public UserHolder getUser()
    {
    	UserHolder usr = new UserHolder();
    	Cursor cursor = fetchUser();
    	// moveToFirst is called again, and it returns false when the cursor is empty, which skips
    	// the copy.
    	if (cursor.moveToFirst())
    	{
    		usr.setId(cursor.getInt(0));
    		usr.setEmail(cursor.getString(1));
    		usr.setPassword(cursor.getString(2));
    		usr.setSession(cursor.getString(3));
    		usr.setFBId(cursor.getString(4));
    		usr.setGId(cursor.getString(5));
    		usr.setAccessToken(cursor.getString(6));
    	}
    	cursor.close();
    	return usr;
    }
    
    /**
     * With no matching full filename, the returned holder carries no values from the database.
     */
    public RecordHolder getRecord(String filenameFull)
    {
    	RecordHolder record = new RecordHolder();
    	Cursor cursor = fetchRecord(filenameFull);
    	if (cursor.moveToFirst())
    	{
    		record.setId(cursor.getInt(0));
    		record.setFilename(cursor.getString(1));
    		record.setFilenameFull(cursor.getString(2));
    		record.setLength(cursor.getLong(3));
    		record.setSize(cursor.getLong(4));
    		record.setLastModified(cursor.getLong(5));
    		// Only a stored 1 reads as favorite; any other value reads as false.
    		record.setFavorite(cursor.getInt(6) == 1);
    	}
    	cursor.close();
    	return record;
    }
    
    public ArrayList<RecordHolder> getRecords()
	{
    	ArrayList<RecordHolder> records = new ArrayList<RecordHolder>();
		Cursor cursor = fetchRecords();
		cursor.moveToFirst();
		// On an empty cursor isAfterLast is true at once, so an empty list is returned.
		while(!cursor.isAfterLast())
		{
			RecordHolder record = new RecordHolder();
			record.setId(cursor.getInt(0));
    		record.setFilename(cursor.getString(1));
    		record.setFilenameFull(cursor.getString(2));
    		record.setLength(cursor.getLong(3));
    		record.setSize(cursor.getLong(4));
    		record.setLastModified(cursor.getLong(5));
    		record.setFavorite(cursor.getInt(6) == 1 ? true : false);
    		// Records are added in the order that fetchRecords sorted them.
    		records.add(record);
			cursor.moveToNext();
		}
		cursor.close();
		
		return records;
	}
    
    public TranscriptionsArray getTranscriptions(int user_id)
	{
    	TranscriptionsArray transcriptions = new TranscriptionsArray();
		Cursor cursor = fetchTranscriptions(user_id);
		cursor.moveToFirst();
		while(!cursor.isAfterLast())
		{
			TranscriptionHolder transcription = new TranscriptionHolder();
			transcription.setId(cursor.getInt(0));
			transcription.setFilename(cursor.getString(1));
			transcription.setLength(cursor.getLong(2));
			transcription.setSize(cursor.getLong(3));
			transcription.setLastModified(cursor.getLong(4));
			transcription.setFavorite(cursor.getInt(5) == 1 ? true : false);
			// The stored ordinal indexes values(), so reordering or inserting enum constants
			// changes how existing rows decode. A stored 2 always becomes the third constant.
			transcription.setStatus(EnumConstants.ORDER_STATUS.values()[cursor.getInt(6)]);
			transcription.setPDF(cursor.getInt(7));
			transcription.setDOC(cursor.getInt(8));
			transcriptions.add(transcription);
			cursor.moveToNext();
		}
		cursor.close();		
		return transcriptions;
	}
    
    public CurrentOrderRecordHolder getCurrentOrderRecord(int userId)
    {
    	CurrentOrderRecordHolder currentOrderRecord = new CurrentOrderRecordHolder();
    	Cursor cursor = fetchCurrentOrderRecord(userId);
    	// With no new row for the user, the holder is returned without values from the database.
    	if (cursor.moveToFirst())
    	{
    		currentOrderRecord.setId(cursor.getInt(0));
    		currentOrderRecord.setRemoteId(cursor.getInt(1));
    		currentOrderRecord.setFilename(cursor.getString(2));
    		currentOrderRecord.setFilenameFull(cursor.getString(3));
    		currentOrderRecord.setLength(cursor.getLong(4));
    		currentOrderRecord.setSize(cursor.getLong(5));
    		currentOrderRecord.setFrom(cursor.getLong(6));
    		currentOrderRecord.setTo(cursor.getLong(7));
    		currentOrderRecord.setComment(cursor.getString(8));
    	}
    	cursor.close();
    	return currentOrderRecord;
    }
    
    public ArrayList<CurrentOrderRecordHolder> getCurrentOrderRecords(int userId)
	{
    	ArrayList<CurrentOrderRecordHolder> currentOrderRecords = new ArrayList<CurrentOrderRecordHolder>();
		Cursor cursor = fetchCurrentOrderRecords(userId);
		// The list keeps the filename order from fetchCurrentOrderRecords and is empty when the
		// user has none.
		cursor.moveToFirst();
		while(!cursor.isAfterLast())
		{
			CurrentOrderRecordHolder currentOrderRecord = new CurrentOrderRecordHolder();
			currentOrderRecord.setId(cursor.getInt(0));
			currentOrderRecord.setRemoteId(cursor.getInt(1));
			currentOrderRecord.setFilename(cursor.getString(2));
			currentOrderRecord.setFilenameFull(cursor.getString(3));
			currentOrderRecord.setLength(cursor.getLong(4));
			currentOrderRecord.setSize(cursor.getLong(5));
			currentOrderRecord.setFrom(cursor.getLong(6));
			currentOrderRecord.setTo(cursor.getLong(7));
			currentOrderRecord.setComment(cursor.getString(8));
			currentOrderRecords.add(currentOrderRecord);
			cursor.moveToNext();
		}
		cursor.close();		
		return currentOrderRecords;
	}
    
    public int getCurrentOrderRecordCount(int userId){
    	int result = 0;
    	// The result stays 0 when the cursor has no first row. Otherwise it is the count from
    	// column 0.
    	Cursor cursor = fetchCurrentOrderRecordsCount(userId);
    	if (cursor.moveToFirst())
    		result = cursor.getInt(0);
    	
    	cursor.close();		
		return result;
    }

    public int getCurrentOrderRecordCountNew(int userId){
    	int result = 0;
    	// Only rows with remote_id -1 are counted, so this never exceeds
    	// getCurrentOrderRecordCount for the same user.
    	Cursor cursor = fetchCurrentOrderRecordsCountNew(userId);
    	if (cursor.moveToFirst())
    		result = cursor.getInt(0);
    	
    	cursor.close();		
		return result;
    }
}
