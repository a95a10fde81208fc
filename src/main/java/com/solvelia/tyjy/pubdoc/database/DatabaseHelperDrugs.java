/*
 * Keeps a local SQLite cache of patients in the patient table of bas_drugs.db, turning
 * AllDoctorOrUserInfo objects into rows and back. insertPatients writes a list row by row,
 * selectAllData rebuilds objects by column position, findId and selectSearchDrugs test for an
 * existing row, and two delete methods remove rows by doc_patient value or by _id. The data
 * methods open the database themselves rather than taking one from the caller. onCreate builds the
 * table once; onUpgrade only prints, so a new VERSION leaves the old table unchanged.
 */
package com.solvelia.tyjy.pubdoc.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solvelia.tyjy.pubdoc.entity.AllDoctorOrUserInfo;
import com.solvelia.tyjy.pubdoc.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 患者数据库
 */
public class DatabaseHelperDrugs extends SQLiteOpenHelper {

    private static final int VERSION = 1;
    /**
     * Column order is relied on: selectAllData reads by index, from 0 for _id up to 9 for uid, so
     * adding a column anywhere but the end shifts those reads.
     */
    private static final String SQL_patient = "create table patient(" +
            "_id INTEGER PRIMARY KEY," +
            "nickname text," +
            "picture text," +
            "sex text," +
            "diabetesduration INTEGER," +
            "bgvalue text," +
            "dayCount text," +
            "doc_patient text," +
            "iseffective text,"+
            "uid text)";
    /**
     * Used by selectSearchDrugs to open a second helper on the same database file.
     */
    private Context mContext;

    public DatabaseHelperDrugs(Context context) {
        //CursorFactory设置为null,使用默认值
        super(context, "bas_drugs.db", null, VERSION);
        mContext=context;
    }

    //数据库第一次被创建时onCreate会被调用
    public void onCreate(SQLiteDatabase db) {
        System.out.println("create a database");
        db.execSQL(SQL_patient);
    }

    //如果VERSION值被改为2,系统发现现有数据库版本不同,即会调用onUpgrade
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("upgrade database");
    }
    
	/**
	 * Each insert has its own try, so a failing row, such as a duplicate _id, is printed and
	 * skipped while later rows still go in. Null or empty input writes nothing, and 1 is returned
	 * in every case, not a row count.
	 */
	public int insertPatients(List<AllDoctorOrUserInfo> patients) {
		SQLiteDatabase db = getWritableDatabase();
		String sta = "insert into patient(_id,nickname,picture,sex,diabetesduration,bgvalue,dayCount,doc_patient,iseffective,uid)values(?,?,?,?,?,?,?,?,?,?)";
		if (patients != null && patients.size() > 0) {
			for (int i = 0; i < patients.size(); i++) {
				try {
					Log.i("info", "id......" + patients.get(i).getId());
					// The doc_patient column is filled from patient_identifications, and
					// deletePatientsByDoc deletes by that value. uid is stored as text.
					db.execSQL(
							sta,
							new Object[] { patients.get(i).getId(),
									patients.get(i).getNickname(),
									patients.get(i).getPicture(),
									patients.get(i).getSex(),
									patients.get(i).getDiabetesduration(),
									patients.get(i).getBgvalue(),
									patients.get(i).getDayCount(),
									patients.get(i).getPatient_identifications(),
									patients.get(i).getIsEffective(),
									String.valueOf(patients.get(i).getUid())});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		db.close();
		return 1;
	}
	/**
	 * 查询表中是否有数据
	 * @param id主键id
	 * @return
	 */
	public int findId(int id){
		// Set to 1 on the first matching row; _id is the primary key, so at most one row matches
		// and the result is 1 or 0.
		int i=0;
		System.out.print("数据库打印........"+i);
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from patient where _id=?", new String[]{id+""});
		 while (cursor.moveToNext()) {
			 i=1;
			 System.out.print("数据库打印........"+i);
		 }
		 cursor.close();
		 db.close();
		 return i;
	}
    
    /**
     * 查询全部表数据
     * @return
     */
    public ArrayList<AllDoctorOrUserInfo> selectAllData(){
    	// Returns an empty list, not null, for an empty table; doc_patient at index 7 is not read,
    	// so patient_identifications stays null on the results.
    	ArrayList<AllDoctorOrUserInfo> patients = new ArrayList<AllDoctorOrUserInfo>();
    	SQLiteDatabase db = getWritableDatabase();
    	 Cursor cursor = db.rawQuery("select * from patient", null);
    	 while (cursor.moveToNext()) {
    		 AllDoctorOrUserInfo userInfo=new AllDoctorOrUserInfo();
    		 userInfo.setId(Integer.parseInt(cursor.getString(0)));
    		 userInfo.setNickname(cursor.getString(1));
    		 userInfo.setPicture(cursor.getString(2));
    		 userInfo.setSex(cursor.getString(3));
    		 userInfo.setDiabetesduration(cursor.getInt(4));
    		 userInfo.setBgvalue(cursor.getString(5));
    		 userInfo.setDayCount(cursor.getString(6));
    		 userInfo.setIsEffective(cursor.getString(8));
    		 // uid was written as text by insertPatients, hence the parse back to long.
    		 userInfo.setUid(Long.parseLong(cursor.getString(9)));
    		 patients.add(userInfo);
    	 }
    	 cursor.close();
    	 db.close();
		return patients;
    }
    
    /**
     * 根据昵称查询是否已有该患者，有返回1，没有返回0
     */
    private int selectSearchDrugs(String name){
    	DatabaseHelperDrugs oh = new DatabaseHelperDrugs(mContext);
    	SQLiteDatabase db = oh.getReadableDatabase();
    	Cursor cursor = null;
    	// Stays 1 when a row with this nickname exists and drops to 0 when none does.
    	int exists = 1;
    	if (!StringUtil.isEmpty(name)) {
    		cursor = db.rawQuery("select * from patient where nickname = ?", new String[]{name});
    		cursor.toString();
    	}
    	if (cursor.moveToNext()) {
    		cursor.close();
    		db.close();
    	}else{
    		db.close();
    		exists = 0;
    	}
		return exists;
    }
    /**
     * 查询表是否存在
     * @param tabName
     * @return
     */
    public boolean tabIsExist(String tabName){
        // False for a null name, a zero count or any exception; the name is trimmed first, so "
        // patient " finds table patient.
        boolean result = false;
        if(tabName == null){
            return false;
        }
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
            Cursor cursor = db.rawQuery(sql, new String[]{tabName.trim()});
            if(cursor.moveToNext()){
                int count = cursor.getInt(0);
                if(count>0){
                    result = true;
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        return result;
    }
    /**
     * 删除该医生的全部患者数据
     * @return
     */
    public int deletePatientsByDoc(String userID) {
		
		SQLiteDatabase db = getWritableDatabase();
		
		try {
			// execSQL reports no row count, so 1 comes back even when no row matched; 0 only when
			// the statement throws.
			db.execSQL("DELETE FROM patient WHERE doc_patient=?", new String[] { userID });
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		db.close();
        return 1;
	}
    /**
     * 删除单条数据
     * @return
     */
    public int deletePatientById(String _id) {
		
		SQLiteDatabase db = getWritableDatabase();
		
		try {
			// Same result rules as deletePatientsByDoc, keyed on _id, so at most one row is
			// removed.
			db.execSQL("DELETE FROM patient WHERE _id=?", new String[] { _id });
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		db.close();
        return 1;
	}
}
