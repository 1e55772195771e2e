/*
 * Stores saved login records (mode, name and password) in the Logins table. getLogins lists the
 * rows for one mode, and saveLogin writes a record with replace. updateLogin and deleteLogin each
 * target the rows matching one pair of loginMode and loginName.
 */
package com.yw.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yw.model.LoginInfo;
import com.yw.utils.App;

import java.util.ArrayList;
import java.util.List;

/**
 * 登陆记录表
 */
public class LoginDao {

    private DatabaseHelper databaseHelper;

    public LoginDao(){
        databaseHelper = DatabaseHelper.getInstance(App.getInstance().getAppContext());
    }

    /**
     * 查询登陆记录
     * @param mode 登录方式
     */
    public List<LoginInfo> getLogins(int mode){
        SQLiteDatabase db= databaseHelper.getReadableDatabase();
        // Returned even when the database is not open or no row matches, so callers get an empty
        // list rather than null.
        List<LoginInfo> loginInfos = new ArrayList<>();
        if(db.isOpen()){
            String sql="select * from Logins where loginMode = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(mode)});
            // The SQL has no order by, so rows come back in whatever order SQLite yields.
            while(cursor.moveToNext()){

                int loginMode = cursor.getInt(cursor.getColumnIndex("loginMode"));
                String loginName = cursor.getString(cursor.getColumnIndex("loginName"));
                String pwd = cursor.getString(cursor.getColumnIndex("pwd"));

                LoginInfo loginInfo = new LoginInfo();
                loginInfo.loginMode = loginMode;
                loginInfo.loginName = loginName;
                loginInfo.pwd = pwd;
                loginInfos.add(loginInfo);
            }
            cursor.close();
        }
        return loginInfos;
    }

    public void updateLogin(int mode,String loginName,ContentValues values){
        // Only the columns the caller put into values change. The filter needs both mode and name
        // to match, so the same name under another mode is left untouched.
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        if(db.isOpen())
            db.update("Logins", values, "loginMode = ? and loginName = ?", new String[]{String.valueOf(mode),loginName});
    }
    public void deleteLogin(int mode,String loginName){
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        if(db.isOpen())
            db.delete("Logins", "loginMode = ? and loginName = ?", new String[]{String.valueOf(mode),loginName});
    }

    /**
     * 保存登录记录
     */
    public void saveLogin(LoginInfo loginInfo){
        SQLiteDatabase db= databaseHelper.getWritableDatabase();
        // A null name or password is left out of the values; if replace then removes a clashing
        // row, those columns fall back to their defaults.
        ContentValues values=new ContentValues();
        values.put("loginMode",loginInfo.loginMode);
        if(loginInfo.loginName!=null)values.put("loginName",loginInfo.loginName);
        if(loginInfo.pwd!=null) values.put("pwd",loginInfo.pwd);

        if(db.isOpen())
            db.replace("Logins", null, values);
    }

}
