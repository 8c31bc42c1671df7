/*
 * Manages the app's local SQLite store of devices, device groups, key/value settings, push notices
 * and push subscriptions, and creates the app's storage folders when constructed. The constructor
 * computes DB_PATH and runs DBHelperReady. Callers must then call openDatabase(), which sets the
 * shared database field and creates any missing tables, before using any query method, because all
 * of them read that field. Tables are created in creatDB rather than onCreate, and onUpgrade only
 * adds columns. The subscription and notice lookups catch and log their errors, while most device,
 * group and key/value methods let SQL exceptions reach the caller.
 */
package com.lansatro.camera.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.lansatro.camera.R;
import com.lansatro.camera.utils.Manager;
import com.lansatro.camera.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class DBHelper extends SQLiteOpenHelper{
	/**
	 * Used both as the SQLiteOpenHelper database name and as the file name that
	 * openDatabase(String) checks under DB_PATH.
	 */
	public static String DB_NAME = Manager.packageName+".db";
	/**
	 * When this number is raised, SQLiteOpenHelper calls onUpgrade with the stored old version on
	 * the next getWritableDatabase call.
	 */
	private static final int VERSION =2;
	private int BUFFER_SIZE = 8192; // 8k 
	/**
	 * Shared handle, set by openDatabase and used by every query method; it is null until
	 * openDatabase has run.
	 */
	private SQLiteDatabase database;
	private Context context;
	/**
	 * Holds the last per-group cursor opened by GetDevIdOfFramesGroup; each pass of its loop
	 * replaces it.
	 */
	private Cursor groupDevicesCursor;
	public String PACKAGE_NAME = null;
	public String DB_PATH = null;
	String TAG = "DBHelper";
	public DBHelper(Context mcontext) {
		super(mcontext, DB_NAME, null, VERSION);
		Utils.log(1,TAG,"VERSION:"+VERSION);
		Utils.log(1,TAG,"DBHelper()");
		this.context = mcontext; //获得context  
		 PACKAGE_NAME = context.getPackageName(); // 获得应用包名  
		 // With a data directory of /data and package p, this gives /data/data/p/databases.
		 DB_PATH = File.separator + "data" + Environment.getDataDirectory().getAbsolutePath() + File.separator + PACKAGE_NAME + File.separator + "databases";  
		 // Runs on construction, so the storage folders exist before any database call.
		 DBHelperReady();
	}

	@Override
	public void onCreate(SQLiteDatabase db) { //表在creatDB()中创建
		Utils.log(1,TAG,"onCreate");
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldv, int newv) {
		Utils.log(1,TAG,"onUpgrade:"+oldv+"-to-"+newv);
		// Case 0 has no break. From version 0 both ALTERs run (NoticeList gains arrivetime, then
		// DeviceList gains deviceType). From version 1 only the DeviceList change runs.
		switch(oldv){
		case 0:
			db.execSQL("alter table NoticeList add column arrivetime int(20) default 0");
			Utils.log(1,TAG,"up:0-to-"+newv);
		case 1:
			db.execSQL("alter table DeviceList add column deviceType varchar(10)");
			Utils.log(1,TAG,"up:1-to-"+newv);
			break;

		default:
			break;
		}
		Utils.log(1,TAG,"onUpgrade finish");
	}
	/**
	 * Creates each storage folder if it is missing; the push folder is created only when
	 * Manager.hasPush is set. The results of mkdirs are not checked, and any exception is logged
	 * and swallowed instead of failing the constructor.
	 */
	public void DBHelperReady(){

		try{
			Utils.log(1, TAG,"DBHelperReady()");
			File destDir1 = new File(Manager.Path_sdcard_app);//APP目录
			if(!destDir1.exists()){
				destDir1.mkdirs();
				Utils.log(1, TAG,"==destDir1.mkdirs()");
			}
			File destDir2 = new File(Manager.Path_pic);//图片目录
			if(!destDir2.exists()){
				destDir2.mkdirs();
				Utils.log(1, TAG,"==destDir2.mkdirs()");
			}
			
			File destDir3 = new File(Manager.Path_ScreenShotpic);//截图目录
			if(!destDir3.exists()){
				destDir3.mkdirs();
				Utils.log(1, TAG,"==destDir3.mkdirs()");
			}
			File destDir4 = new File(Manager.Path_record_video);//录像目录
			if(!destDir4.exists()){
				destDir4.mkdirs();
				Utils.log(1, TAG,"==destDir4.mkdirs()");
			}
			
			File destDir5 = new File(Manager.Path_push);//推送目录
			if(!destDir5.exists()&&Manager.hasPush){
				destDir5.mkdirs();
				Utils.log(1, TAG,"==destDir5.mkdirs()");
			}
			
			File destDir6 = new File(Manager.Path_cloud);//云服务目录
			if(!destDir6.exists()){
				destDir6.mkdirs();
				Utils.log(1, TAG,"==destDir6.mkdirs()");
			}
		}catch(Exception e){
			Log.d(TAG, " "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Must run before any other data method. It creates the databases folder if absent, then opens
	 * the file and ensures that every table exists. mkdir creates only the last path level, so the
	 * parent folders must already exist.
	 */
	public SQLiteDatabase openDatabase(){
			Utils.log(1, TAG,"==openDatabase");
			File ttt = new File(DB_PATH);
			if(!ttt.exists()){
				
				ttt.mkdir();
			}
			database =openDatabase(DB_PATH+ File.separator+DB_NAME);
			return database;
	}
	
	 /**
	  * Both branches do the same work. getWritableDatabase opens or creates the file, running
	  * onCreate or onUpgrade as needed, and creatDB then adds any missing tables; the existence
	  * check only changes the log line.
	  */
	 private SQLiteDatabase openDatabase(String dbfile){
		 Utils.log(1, TAG,"openDatabase");
		    File f=new File(dbfile);
		    if(!f.exists())
		    {
		    	Utils.log(1, TAG,"getWritableDatabase db not exists");
		    	database = getWritableDatabase();
		    	creatDB();
		    }
		    else {
		    	Utils.log(1, TAG,"getWritableDatabase db exists");
		    	database = getWritableDatabase();
		    	creatDB();
			}
		    return database;
	 }
	/**
	 * Every statement is create table if not exists, so calling this on each open leaves existing
	 * tables and their data untouched. For the same reason it never adds columns to an existing
	 * table; column additions go through onUpgrade.
	 */
	private void creatDB(){
		Utils.log(1, TAG,"===creatDB()");
		database.execSQL("create table if not exists DeviceList("
				+ "userId varchar(17),"
				+ "deviceId varchar(17) primary key,"
				+ "devicePass varchar(20),"
				+ "deviceName varchar(20),"
				+ "deviceType varchar(10)"
				+ ")");
		
		// Only the 'gesture' key is used in this class, through GetGesture and SetGesture.
		database.execSQL("create table if not exists KeyValue("
				+ "keys varchar(20) primary key,"
				+ "value varchar(20)) ");
		
		database.execSQL("create table if not exists FramesGroup("
				+ "groupName varchar(32) primary key not null,"
				+ "other1 varchar(32))");
		
		// GroupDevicesInsert builds id as groupName_deviceId, so a device can appear once in each
		// group. SQLite applies these cascades only while foreign-key enforcement is on for the
		// connection. FramesGroupDelete therefore also removes member rows with its own statement.
		database.execSQL("create table if not exists GroupDevices("
				+ "id varchar(50) primary key,"
				+ "groupName varchar(32),"
				+ "deviceID varchar(17)"
				+ ",foreign key (groupName) references FramesGroup(groupName) on delete cascade on update cascade,"
				+"foreign key (deviceID) references DeviceList(deviceId) on delete cascade on update cascade)"); 
		
		// This table has no primary key, so duplicates are kept out only by NoticeInsert checking
		// NoticeFind first. arrivetime holds the local insert time that NoticeDelete uses to trim
		// old rows.
		database.execSQL("create table if not exists NoticeList("
				+ "id varchar(17),"
				+ "time int(20),"
				+ "maintype int(2),"
				+ "subtype int(2),"
				+ "plusstr varchar(50),"
				+ "arrivetime int(20))");
		
		

		 /*
		  *表NoticeSub -存储推送订阅
	        检查数据库DeviceList中所有设备是否存在
	        存在设备，判断订阅状态，是否一致
	        不存在设备，则删除该订阅记录
		  */
		database.execSQL("create table if not exists NoticeSub("
				+ "deviceId varchar(17) primary key,"
				+ "time int(20),"
				+ "localsub int(1),"
				+ "farsub int(1),"
				+ "foreign key (deviceId) references DeviceList(deviceId) on delete cascade on update cascade)");
		
	}
	 /**
     * 获取订阅信息 DBHelper.java
     * 检查数据库DeviceList中所有设备是否存在
     * 存在设备，判断订阅状态，是否一致
     * 不存在设备，则删除该订阅记录
     * 
     */
	public ArrayList<NoticeSubInfo> getAllSubInfo(){
		ArrayList<NoticeSubInfo> subList = new ArrayList<NoticeSubInfo>();
		Cursor cursor = null;
		NoticeSubInfo subInfo;
		String devId =null;
		long time;
		int localsub;
		int farSub;
		try{
			 // Column indexes 0 to 3 follow the create order deviceId, time, localsub, farsub, and
			 // rows come back newest time first.
			 cursor =  database.query("NoticeSub", null, null, null, null, null, "time DESC");
			if(cursor.moveToFirst()){
				while(!cursor.isAfterLast()){
					devId = cursor.getString(0);
					time = cursor.getLong(1);
					localsub= cursor.getInt(2);
					farSub = cursor.getInt(3);
					subInfo = new NoticeSubInfo(devId, time,localsub>0?true:false,farSub>0?true:false);
					
					// A device counts as present if DeviceList holds its id either as stored or
					// with the first regex match of Utils.IDHEADSYNTAX replaced by
					// Manager.modifyHead plus a hyphen. Only when both lookups miss is the
					// subscription row deleted, and that deletion happens while the cursor is
					// still being walked.
					if(!DeviceIsFind(devId)&&!DeviceIsFind(devId.replaceFirst(Utils.IDHEADSYNTAX, Manager.modifyHead+"-"))){//设备不存在
						deletSubInfo(devId);
					}else if(localsub != farSub){//订阅不一致 
						subList.add(subInfo);
					}
					cursor.moveToNext();
				}
				Utils.log(1, TAG, "=====getAllSubInfo out"+cursor.getCount());
			}
		}catch(Exception e){
			Utils.log(4, TAG, "订阅getAllSubInfo error");
			e.printStackTrace();
		}
		
		return subList;
		
	}
	/***
     * 获取订阅信息 DBHelper.java
     * @param devId 设备编号
     */
	public NoticeSubInfo getSubInfo(String devId){
		Utils.log(1, TAG, "======getSubInfo into "+devId);
		Cursor cursor = null;
		NoticeSubInfo subInfo = null;
		long time;
		int localsub;
		int farSub;
		
			// Returns null when no row matches or the query fails. deviceId is the primary key, so
			// at most one row matches.
			try{
				String sql = "select * from NoticeSub where deviceId=? ";
				  cursor = database.rawQuery(sql,new String[]{devId});
				if(cursor.moveToFirst()){
					while(!cursor.isAfterLast()){
						devId = cursor.getString(0);
						time = cursor.getLong(1);
						localsub= cursor.getInt(2);
						farSub = cursor.getInt(3);
						subInfo = new NoticeSubInfo(devId, time,localsub>0?true:false,farSub>0?true:false);
						
						cursor.moveToNext();
					}
				}
			}catch(Exception e){
				Utils.log(4, TAG, "订阅getSubInfo error");
				e.printStackTrace();
			}
			
			return subInfo;
		
	}
	/**
     * 新增订阅信息 DBHelper.java
     * @param devId 设备编号
     * @param localsub, farsub
     */
	public void addSubInfo(String devId,boolean localsub, boolean farsub){
		Utils.log(1, TAG, "=====addSubInfo into"+devId);
		 try {  
			 // Each method runs its own findSubInfo check. A found row goes to editSubInfo's
			 // update, and a missing row leads to the insert below. New rows get the current time
			 // in milliseconds, and the booleans are stored as 1 or 0.
			 if(findSubInfo(devId)){
				 editSubInfo(devId, localsub, farsub);
			 }else{
	            database.execSQL("insert into NoticeSub values(?,?,?,?)",
	                    new Object[] { devId,System.currentTimeMillis(), localsub?1:0,farsub?1:0});
			 }
		 }  catch (Exception e) {   
			 Utils.log(4, TAG, "addSubInfo error");
	            e.printStackTrace();  
	     }  
	}
	/**
     * 编辑订阅信息 DBHelper.java
     * @param devId 设备编号
     * @param localsub, farsub
     */
	public void editSubInfo(String devId,boolean localsub, boolean farsub){
		
		 Utils.log(1, TAG, "订阅======editSubInfo into");
		 // Mirrors addSubInfo: an existing row is updated in place with a fresh time, and a
		 // missing row is handed to addSubInfo to insert.
		 if(findSubInfo(devId)){
			 try {  
				 database.execSQL("update NoticeSub set time=?,localsub=?,farsub=? where deviceId=?",
						new Object[]{System.currentTimeMillis(),localsub?1:0,farsub?1:0,devId });
					
			 }  catch (Exception e) {   
				 Utils.log(4, TAG, "editSubInfo error");
		            e.printStackTrace();  
		     }  
		 }else{
			addSubInfo(devId, localsub, farsub);
		 }
		 
	}
	/**
     * 删除订阅信息 DBHelper.java
     * @param devId 设备编号
     */
	public void deletSubInfo(String devId){ 
		Utils.log(1, TAG, "订阅======deletSubInfo into");
		 try {  
	            
	            // Deleting an id with no row is not an error; the statement simply affects
	            // nothing.
	            String sql="delete from NoticeSub where deviceId =? ";//删除条件  
	                database.execSQL(sql,new String[]{devId});//执行删除  
	        } catch (Exception e) {   
	        	Utils.log(4, TAG, "订阅deletSubInfo error");
	            e.printStackTrace();  
	        }  
	}
	
	/**
     * 查找订阅信息是否存在
     * @param devId 设备编号
     */
    public boolean findSubInfo(String devId) {
    	Utils.log(1, TAG, "订阅======findSubInfo into");
        if (devId == null) {
            return false; 
        }
        // count starts at 1, so if the query throws, the row is reported as present and callers
        // take the update path.
        int count = 1;
        try {
            String sql = "select * from NoticeSub where deviceId=? ";
            Cursor cursor = database.rawQuery(sql,new String[]{devId});
            
            count = cursor.getCount();
        } catch (Exception e) {   
        	 Utils.log(4, TAG, "订阅findSubInfo error");
            e.printStackTrace();  
        }
        
        return count > 0  ;
    }
	
	/**
	 * Requires openDatabase to have run first, because database is null before that.
	 */
	public void closeDatabase(){
		Utils.log(1, TAG,"closeDatabase");
		database.close();
	}

	/*Device*/
	public boolean DeviceIsFind(String devid) {
		
		// A null id returns false without querying; otherwise the id must match deviceId exactly.
		if (devid == null) return false;
		Cursor cursor = database.rawQuery(
				"select * from DeviceList where deviceId=? ",
				new String[] { devid });
		int next = cursor.getCount();
		Utils.log(1, TAG, " DeviceIsFind " + devid + "--" + next);
		return next > 0 ? true : false;
	}
	/**
	 * Runs the same query and returns the same result as DeviceIsFind.
	 */
	public boolean DeviceIsFind2(String devid) {
		
		if (devid == null) return false;
		Cursor cursor = database.rawQuery(
				"select * from DeviceList where deviceId=? ",
				new String[] { devid });
		int next = cursor.getCount();
		Utils.log(1, TAG, " DeviceIsFind " + devid + "--" + next);
		return next > 0 ? true : false;
	}
	public boolean FramesGroupFind(String groupname) {
		Utils.log(1, TAG, " FramesGroupFind ");
		if (groupname == null) return false;
	
		Cursor cursor = database.rawQuery(
				"select * from FramesGroup where groupName=? ",
				new String[] { groupname });
		int next = cursor.getCount();
		return next > 0 ? true : false;
	
	}
	public boolean GroupDevicesFind(String groupName, String deviceId) {
		Utils.log(1, TAG, " GroupDevicesFind ");
		if (groupName == null || deviceId == null)
			return false;
		
		Cursor cursor = database
				.rawQuery(
						"select * from GroupDevices where groupName=? and deviceID =? ",
						new String[] { groupName, deviceId });
		int next = cursor.getCount();
		return next > 0 ? true : false;
	}

	/**
	 * Returns the number of member rows in the group, or 0 for a null name.
	 */
	public int GroupDevicesFindCount(String groupName) {
		if (groupName == null)
			return 0;
		Cursor cursor = database.rawQuery(
				"select * from GroupDevices where groupName=?",
				new String[] { groupName });
		int next = cursor.getCount();
		Utils.log(1, TAG, " GroupDevicesFindCount ");

		return next ;
	}
	/**
	 * Removes the device row and its subscription row. GroupDevices rows for the device are
	 * removed only by the foreign-key cascade.
	 */
	public void DeviceDelete(String devid) {
		Utils.log(1, TAG, " DeviceDelete "+devid);
		database.execSQL("delete from DeviceList where deviceId =? ",
				new String[] { devid });
		deletSubInfo(devid);//删除订阅

	}

	/**
	 * Member rows are deleted explicitly. The call to GetDevIdOfFramesGroup is made only for its
	 * side effect of reinserting the default group when no group remains; its returned list is
	 * discarded.
	 */
	public void FramesGroupDelete(String groupname) {
		Utils.log(1, TAG, " FramesGroupDelete ");
		database.execSQL("delete from FramesGroup where groupName =? ",
				new String[] { groupname });
		database.execSQL("delete from GroupDevices where groupName =? ",
				new String[] { groupname });
		GetDevIdOfFramesGroup();
	}

	public void GroupDevicesDelete(String groupname, String devid) {
		Utils.log(1, TAG, " DGroupDevicesDelete ");

		database.execSQL(
				"delete from GroupDevices where groupName =? and deviceID =? ",
				new String[] { groupname, devid });
	}

	/**
	 * Values bind in column order userId, deviceId, devicePass, deviceName, deviceType. A
	 * duplicate deviceId violates the primary key, and the resulting SQLException reaches the
	 * caller.
	 */
	public void DeviceInsert(String userid,String devid, String devpass,
			String devname,String devType) {
		Utils.log(1, TAG, " DeviceInsert "+userid);
		database.execSQL("insert into DeviceList values(?,?,?,?,?)",
				new String[] { userid,devid, devpass, devname,devType });
	}
	/**
	 * Same insert as the five-argument form, but it stores an empty string as deviceType.
	 */
	public void DeviceInsert(String userid,String devid, String devpass,
			String devname) {
		Utils.log(1, TAG, " DeviceInsert "+userid);
		database.execSQL("insert into DeviceList values(?,?,?,?,?)",
				new String[] { userid,devid, devpass, devname,""});
	}

	public void FramesGroupInsert(String groupname) {
		Utils.log(1, TAG, " FramesGroupInsert ");
		// The second column, other1, is always stored as null.
		database.execSQL("insert into FramesGroup values(?,null)",
				new String[] { groupname });
	}

	public void GroupDevicesInsert(String groupname, String deviceid) {
		Utils.log(1, TAG, " GroupDevicesInsert ");
		// For example, group "Home" and device "ABC" give the id "Home_ABC"; inserting the same
		// pair twice fails on the primary key.
		database.execSQL("insert into GroupDevices values(?,?,?)",
				new String[] { groupname + "_" + deviceid, groupname,
						deviceid });
	}

	public void DeviceUpdate(String devid, String devpass, String devname) {
		Utils.log(1, TAG, " DeviceUpdate "+devid);
		// userId and deviceType are left unchanged, and an unknown deviceId updates no rows.
		database.execSQL("update DeviceList set devicePass=?,deviceName=? where deviceId=?",
				new String[] { devpass, devname, devid });
	}
	
	public void DeviceUpdateType(String devid, String devType) {
		Utils.log(1, TAG, " DeviceUpdateType "+devid);
		database.execSQL("update DeviceList set deviceType=? where deviceId=?",
				new String[] { devType, devid });
	}
	public void DeviceAllDelete(){
		Utils.log(1, TAG, "==== DeviceAllDelete ");
		// SQLite matches table names case-insensitively, so devicelist is the DeviceList table.
		// KeyValue, NoticeList and NoticeSub are not cleared.
		database.execSQL("delete from devicelist where 1=1");  
		database.execSQL("delete from FramesGroup where 1=1");  
		database.execSQL("delete from GroupDevices where 1=1");  
	}
	
	/**
	 * Reads columns 1 to 4 and skips userId at column 0. An empty table makes isAfterLast true at
	 * once, so an empty list is returned.
	 */
	public ArrayList<DeviceInfo> GetAllDevices() throws Exception{
		Utils.log(1, TAG, "==== GetAllDevices ");
        ArrayList<DeviceInfo> cmrlst = new ArrayList<DeviceInfo>();
        
        Cursor cursor = database.query("DeviceList", null, null, null, null, null, null);  
        cursor.moveToFirst();  
        while (!cursor.isAfterLast()) {  
        	String deviceId = cursor.getString(1);
            String devicePass = cursor.getString(2);
            String deviceName = cursor.getString(3);
            String deviceType = cursor.getString(4);
            // The image name is the device id plus ".jpg" (device "ABC" gives "ABC.jpg"), and the
            // last two arguments are always -1 and null.
            DeviceInfo cr = new DeviceInfo(
                deviceId, 
                devicePass,
                deviceId+".jpg",deviceName,
                    -1, null);
            cr.setDeviceIdType(deviceType);
            cmrlst.add(cr);
            //遍历游标，由游标对应列数，获取对应值
			cursor.moveToNext();
        }
        return cmrlst;
	}
	/**
	 * Each device is deleted and then reinserted with userId "0". The delete also drops the
	 * device's subscription row. There is no transaction, so a failure partway through leaves the
	 * earlier devices already rewritten.
	 */
	public void ReAddDevices(ArrayList<DeviceInfo> lst){
		Utils.log(1, TAG, "==== ReAddDevices ");
		for (int i = 0; i < lst.size(); i++) {
			DeviceDelete(lst.get(i).getDeviceId());
			DeviceInsert("0",lst.get(i).getDeviceId(), lst.get(i)
					.getDevicePass(), lst.get(i).getDeviceName(),lst.get(i)
							.getDeviceIdType());
		}
        
	}
	/**
	 * Lists every group together with its member device ids. If FramesGroup is empty, the group
	 * named by R.string.groupname_default is inserted. The cursor was already read before that
	 * insert, so this call still returns an empty list and the default group appears on the next
	 * call.
	 */
	public ArrayList<FramesGroup> GetDevIdOfFramesGroup() {
		Utils.log(1, TAG, "==== GetDevIdOfFramesGroup ");
		
		ArrayList<FramesGroup> fglst = new ArrayList<FramesGroup>();
		Cursor cursor = database.query("FramesGroup", null, null, null, null, null, null);
		cursor.moveToFirst();  

		if (cursor != null && cursor.getCount() > 0) {
		} else {
			FramesGroupInsert(context.getResources().getString(
					R.string.groupname_default));
		}
		while (!cursor.isAfterLast()) {
			ArrayList<String> gdlst = new ArrayList<String>();
			String groupname = cursor.getString(0);
			// Device ids are read from GroupDevices column 2 (deviceID) in table order.
			groupDevicesCursor = database.query("GroupDevices", null, "groupName = ?", new String[] { groupname }, null, null, null);
			groupDevicesCursor.moveToFirst();
			while (!groupDevicesCursor.isAfterLast()) {
				String devId = groupDevicesCursor.getString(2);
				gdlst.add(devId);
				groupDevicesCursor.moveToNext();
				
			}
			
			fglst.add(new FramesGroup(groupname, gdlst));
			cursor.moveToNext();
		}
		return fglst;
	}
	

	/**
	 * The argument is matched against the keys column, despite its parameter name.
	 */
	public void KeyValueDelete(String value) {
		Utils.log(1, TAG, " KeyValueDelete "+value);
		database.execSQL("delete from KeyValue where keys=?",
				new String[] { value });
	}
	/**
	 * Inserting a key that already exists violates the primary key and throws to the caller.
	 */
	public void KeyValueInsert(String key,String value) {
		Utils.log(1, TAG, " KeyValueInsert "+key+":"+value);
		database.execSQL("insert into KeyValue values(?,?)",
				new String[] { key,value });
	}

	/**
	 * If the key has no row, nothing changes. SetGesture therefore relies on GetGesture having
	 * created the 'gesture' row first.
	 */
	public void KeyValueUpdate(String key,String newvalue){
		Utils.log(1, TAG, " KeyValueUpdate "+key+":"+newvalue);
		database.execSQL("update KeyValue set value=? where keys=?",
				new String[] { newvalue,key });
	}
	/**
	 * When no 'gesture' row exists, this inserts one with a null value and returns null. Otherwise
	 * it returns column 1 (value), which may itself be null.
	 */
	public String GetGesture() {
		Utils.log(1, TAG, " GetGesture ");
		Cursor cursor = database.rawQuery("select * from KeyValue where keys=? ",
				new String[] { "gesture" });
		cursor.moveToFirst();  
		   
		if(cursor.getCount() < 1) {//没有添加键值，自动添加
			database.execSQL("insert into KeyValue values('gesture',null)");
			return null;
		}
		
		return (String)cursor.getString(1);
	}

	public void SetGesture(String gesture) {
		Utils.log(1, TAG, " SetGesture "+gesture);
		KeyValueUpdate("gesture",gesture);
	}
	
	public boolean NoticeFind(String devid, long time, int maintype,int subtype,String plusstr) {
		
		int next=0;
		try {
			Cursor cursor;
			// With a null plusstr the plusstr column is left out of the match, so a row with any
			// plusstr counts as found. Numbers are bound as text and compared against the integer
			// columns. A query error is logged and gives false.
			if(plusstr!=null )
				cursor = database.rawQuery(
						"select * from NoticeList where id=? and time=? and maintype=? and subtype=? and plusstr=?",
						new String[] { devid , time+"" , maintype+"" , subtype+"",plusstr });
			else
				cursor = database.rawQuery(
						"select * from NoticeList where id=? and time=? and maintype=? and subtype=?",
						new String[] { devid , time+"" , maintype+"" , subtype+"" });
			
			
			next = cursor.getCount();
			
		} catch (Exception e) {
			Utils.log(4, TAG, " "+e.getMessage());
		}
		return next > 0 ? true : false;
	}

	public void NoticeInsert(String devid, long time, int maintype,int subtype,String plusstr) {
		Utils.log(1, TAG, " NoticeInsert "+devid);
		// A notice is inserted only when no row matches, with arrivetime set to the current time
		// in milliseconds. If NoticeFind fails and returns false, the insert is still attempted.
		if(!NoticeFind(devid, time, maintype,subtype,plusstr))
			database.execSQL("insert into NoticeList values(?,?,?,?,?,?)",
					new Object[] { devid, time, maintype,subtype,plusstr,System.currentTimeMillis()});
	}
	public void NoticeDelete() {
		Utils.log(1, TAG, " NoticeDelete ");
		//删除3天前的预览
		long lowtime = Calendar.getInstance().getTimeInMillis()-3*24*60*60*1000;
		database.execSQL("delete from NoticeList where time<="+lowtime);
		//删除超过200条的预览
		String sql = "delete from NoticeList where (select count(id) from NoticeList)>"+200+" and arrivetime in (select arrivetime from NoticeList order by arrivetime desc limit ( select  count(id) from NoticeList ) offset "+200+")";
		database.execSQL(sql);
	}
	public void NoticeClear() {
		Utils.log(1, TAG, " NoticeClear ");
		database.execSQL("delete from NoticeList where 1=1");
	}
	public void NoticeDel(String devid,long time,int maintype,int subtype,String plusstr) {
		Utils.log(1, TAG, " NoticeDel "+devid+":"+time);
		// Matches the same way as NoticeFind, so a null plusstr deletes every row that matches the
		// other four fields.
		if(plusstr!=null)
			database.execSQL("delete from NoticeList where id=? and time=? and maintype=? and subtype=? and plusstr=?",
					new Object[] { devid,time , maintype , subtype,plusstr });
		else
			database.execSQL("delete from NoticeList where id=? and time=? and maintype=? and subtype=?",
					new Object[] { devid,time , maintype , subtype });
	}
	
	public ArrayList<Notice> GetAllNotices() throws Exception{
		Utils.log(1, TAG, " GetAllNotices ");
        ArrayList<Notice> nolst = new ArrayList<Notice>();
        
        // Rows come back newest time first. If the table is empty, moveToFirst fails and an empty
        // list is returned.
        Cursor cursor = database.query("NoticeList", null, null, null, null, null, "time DESC");  
         
        if (cursor.moveToFirst()) {  
        while (!cursor.isAfterLast()) {  
        	String remoteId = cursor.getString(0);
            long time = cursor.getLong(1);
            int maintype = cursor.getInt(2);
            int subtype = cursor.getInt(3);
            String plusstr = cursor.getString(4);
            long arrivetime = cursor.getLong(5);
            
			Notice pushnotice = new Notice(remoteId,time,maintype,subtype,plusstr,arrivetime);
			//用设备名称替换设备编号
			try{
	            // The id is replaced only when the device has a non-empty name. A null deviceName
	            // makes equals throw; that is caught and logged, and the notice keeps its raw id.
	            Cursor cursorName = database.rawQuery("select deviceName from DeviceList where deviceId=? ",
	                    new String[] { remoteId });
	            cursorName.moveToFirst();
	            while (!cursorName.isAfterLast()) {
	                String deviceName = cursorName.getString(0);
	                if(!deviceName.equals("")){
	                	pushnotice.setId(deviceName);
	                }
	                
	                cursorName.moveToNext();
	            }
	            cursorName.close();
			} catch (Exception e) {
				Utils.log(4, TAG, "push id to name error :"+e.getMessage());
			}
            nolst.add(pushnotice);
			cursor.moveToNext();
        }}
        return nolst;
	}
	
	   
}
