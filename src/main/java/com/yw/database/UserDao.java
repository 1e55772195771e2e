/*
 * Maintains the Users table, whose rows combine a user's profile, a set of Is-prefixed flag
 * columns stored as text, a parent id and a level. Rows become either full UserAlarmSetting
 * objects or lighter SelectionRef tree nodes. getUsersByParent and getUserItem build nodes and
 * pass each full object to App.putContact along the way; getUser returns the full object, and
 * hasUser only tests whether a row exists. Writes go through saveUser (replace), updateUser (one
 * UserID, null fields skipped), updateUserValues (caller-built columns) or deleteAllUsers. The
 * three readers repeat one column-to-setter mapping, which must stay in step with the two writers.
 */
package com.yw.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.yw.model.SelectionRef;
import com.yw.model.UserAlarmSetting;
import com.yw.utils.App;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户报警表
 */
public class UserDao {

    /**
     * Helper behind every database handle in this class, set once in the constructor.
     */
    private DatabaseHelper databaseHelper;

    public UserDao(){
        // The helper comes from App's application context, so the constructor needs no arguments.
        databaseHelper = DatabaseHelper.getInstance(App.getInstance().getAppContext());
    }

    /**
     * 查询Group下的树节点
     */
    public List<SelectionRef> getUsersByParent(int parentId){
        // Returns the children of one parent as tree nodes sorted by UserName. The list is empty
        // when nothing matches or the database is not open.
        SQLiteDatabase db= databaseHelper.getReadableDatabase();
        List<SelectionRef> items = new ArrayList<>();
        if(db.isOpen()){
            String sql="select * from Users where ParentID = ? order by UserName";
            // parentId is bound as text (5 becomes "5") and compared with ParentID, which the
            // writers store from the string getParentId.
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(parentId)});
            while(cursor.moveToNext()) {
                // Every column is read as text except UserID and Level, which are read as
                // integers, so the Is-prefixed flags keep whatever string was stored.
                int Rid = cursor.getInt(cursor.getColumnIndex("UserID"));
                String UserName = cursor.getString(cursor.getColumnIndex("UserName"));
                String LoginName = cursor.getString(cursor.getColumnIndex("LoginName"));
                String HeadImg = cursor.getString(cursor.getColumnIndex("HeadImg"));
                String FirstName = cursor.getString(cursor.getColumnIndex("FirstName"));
                String CellPhone = cursor.getString(cursor.getColumnIndex("CellPhone"));
                String PrimaryEmail = cursor.getString(cursor.getColumnIndex("PrimaryEmail"));
                String Address = cursor.getString(cursor.getColumnIndex("Address"));

                String IsSOS = cursor.getString(cursor.getColumnIndex("IsSOS"));
                String IsVibrate = cursor.getString(cursor.getColumnIndex("IsVibrate"));
                String IsOffLine = cursor.getString(cursor.getColumnIndex("IsOffLine"));
                String IsLowbat = cursor.getString(cursor.getColumnIndex("IsLowbat"));
                String IsPowerOff = cursor.getString(cursor.getColumnIndex("IsPowerOff"));

                String IsEnter = cursor.getString(cursor.getColumnIndex("IsEnter"));
                String IsExit = cursor.getString(cursor.getColumnIndex("IsExit"));
                String IsExpired = cursor.getString(cursor.getColumnIndex("IsExpired"));

                String IsOpen = cursor.getString(cursor.getColumnIndex("IsOpen"));
                String IsSound = cursor.getString(cursor.getColumnIndex("IsSound"));
                String IsShake = cursor.getString(cursor.getColumnIndex("IsShake"));
                String IsShift = cursor.getString(cursor.getColumnIndex("IsShift"));

                // ParentID stays a string on the setting object and is parsed to an int further
                // down, only when it is non-empty.
                String ParentID = cursor.getString(cursor.getColumnIndex("ParentID"));
                String IsSelected = cursor.getString(cursor.getColumnIndex("IsSelected"));
                int Level = cursor.getInt(cursor.getColumnIndex("Level"));

                // A full UserAlarmSetting is built for every row even though the node keeps little
                // of it, because the full object is what goes to App.putContact.
                UserAlarmSetting userAlarmSetting = new UserAlarmSetting();
                userAlarmSetting.setUserId(Rid);
                userAlarmSetting.setUserName(UserName);
                userAlarmSetting.setLoginName(LoginName);
                userAlarmSetting.setAvatar(HeadImg);
                userAlarmSetting.setNickname(FirstName);
                userAlarmSetting.setPhone(CellPhone);
                userAlarmSetting.setEmail(PrimaryEmail);
                userAlarmSetting.setAddress(Address);

                // The IsSOS column is stored in the SOS property. saveUser and updateUser write that
                // property back to IsSOS, so the pairing must change in all three places together.
                userAlarmSetting.setSosAlarm(IsSOS);
                userAlarmSetting.setVibrateAlarm(IsVibrate);
                userAlarmSetting.setOfflineAlarm(IsOffLine);
                userAlarmSetting.setLowPowerAlarm(IsLowbat);
                userAlarmSetting.setPowerOffAlarm(IsPowerOff);

                userAlarmSetting.setEntryFenceAlarm(IsEnter);
                userAlarmSetting.setExitFenceAlarm(IsExit);
                userAlarmSetting.setExpireAlarm(IsExpired);

                userAlarmSetting.setNotificationOn(IsOpen);
                userAlarmSetting.setSoundAlarm(IsSound);
                userAlarmSetting.setShakeAlarm(IsShake);
                userAlarmSetting.setShift(IsShift);

                userAlarmSetting.setParentId(ParentID);
                userAlarmSetting.setIsSelected(IsSelected);
                userAlarmSetting.setLevel(Level);


                SelectionRef selectionRef = new SelectionRef();
                // Every node built from the Users table gets type 0; getUserItem sets the same
                // value.
                selectionRef.type = 0;
                selectionRef.id = userAlarmSetting.getUserId();
                // Each row is also handed to App.putContact, so listing a parent refreshes
                // that cache as a side effect. The SelectionRef itself keeps only id, level,
                // parent and selection.
                App.getInstance().putContact(userAlarmSetting);
                selectionRef.level = userAlarmSetting.getLevel();
                // An empty or null ParentID leaves parentId at its default; otherwise the text is
                // parsed, so "12" gives 12.
                if(!TextUtils.isEmpty(userAlarmSetting.getParentId())) {
                    selectionRef.parentId = Integer.valueOf(userAlarmSetting.getParentId());
                }
                // selected is true only for the exact text "1"; values such as "true" or "0" give
                // false.
                selectionRef.selected = userAlarmSetting.getIsSelected().equals("1");
                 items.add(selectionRef);
            }
            cursor.close();
        }

        return items;
    }

    /**
     * 查询用户对象
     */
    public UserAlarmSetting getUser(int userID){
        SQLiteDatabase db= databaseHelper.getReadableDatabase();
        // Created before the query and returned even when no row matches or the database is not
        // open, so callers always get an object; for an unknown id it is one whose setters were
        // never called, not null.
        UserAlarmSetting userAlarmSetting = new UserAlarmSetting();
        if(db.isOpen()){
            String sql="select * from Users where UserID = ?";
            // Only the first row for this UserID is used.
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userID)});

            if(null != cursor && cursor.moveToFirst()) {
                // Same column-to-setter mapping as getUsersByParent and getUserItem; a column
                // added in one must be added in all three and in both writers.
                int Rid = cursor.getInt(cursor.getColumnIndex("UserID"));
                String UserName = cursor.getString(cursor.getColumnIndex("UserName"));
                String LoginName = cursor.getString(cursor.getColumnIndex("LoginName"));
                String HeadImg = cursor.getString(cursor.getColumnIndex("HeadImg"));
                String FirstName = cursor.getString(cursor.getColumnIndex("FirstName"));
                String CellPhone = cursor.getString(cursor.getColumnIndex("CellPhone"));
                String PrimaryEmail = cursor.getString(cursor.getColumnIndex("PrimaryEmail"));
                String Address = cursor.getString(cursor.getColumnIndex("Address"));

                String IsSOS = cursor.getString(cursor.getColumnIndex("IsSOS"));
                String IsVibrate = cursor.getString(cursor.getColumnIndex("IsVibrate"));
                String IsOffLine = cursor.getString(cursor.getColumnIndex("IsOffLine"));
                String IsLowbat = cursor.getString(cursor.getColumnIndex("IsLowbat"));
                String IsPowerOff = cursor.getString(cursor.getColumnIndex("IsPowerOff"));

                String IsEnter = cursor.getString(cursor.getColumnIndex("IsEnter"));
                String IsExit = cursor.getString(cursor.getColumnIndex("IsExit"));
                String IsExpired = cursor.getString(cursor.getColumnIndex("IsExpired"));

                String IsOpen = cursor.getString(cursor.getColumnIndex("IsOpen"));
                String IsSound = cursor.getString(cursor.getColumnIndex("IsSound"));
                String IsShake = cursor.getString(cursor.getColumnIndex("IsShake"));
                String IsShift = cursor.getString(cursor.getColumnIndex("IsShift"));

                String ParentID = cursor.getString(cursor.getColumnIndex("ParentID"));
                String IsSelected = cursor.getString(cursor.getColumnIndex("IsSelected"));
                int Level = cursor.getInt(cursor.getColumnIndex("Level"));

                userAlarmSetting.setUserId(Rid);
                userAlarmSetting.setUserName(UserName);
                userAlarmSetting.setLoginName(LoginName);
                userAlarmSetting.setAvatar(HeadImg);
                userAlarmSetting.setNickname(FirstName);
                userAlarmSetting.setPhone(CellPhone);
                userAlarmSetting.setEmail(PrimaryEmail);
                userAlarmSetting.setAddress(Address);

                // IsSOS goes into the SOS property here too, matching the pairing used by the
                // writers.
                userAlarmSetting.setSosAlarm(IsSOS);
                userAlarmSetting.setVibrateAlarm(IsVibrate);
                userAlarmSetting.setOfflineAlarm(IsOffLine);
                userAlarmSetting.setLowPowerAlarm(IsLowbat);
                userAlarmSetting.setPowerOffAlarm(IsPowerOff);

                userAlarmSetting.setEntryFenceAlarm(IsEnter);
                userAlarmSetting.setExitFenceAlarm(IsExit);
                userAlarmSetting.setExpireAlarm(IsExpired);

                userAlarmSetting.setNotificationOn(IsOpen);
                userAlarmSetting.setSoundAlarm(IsSound);
                userAlarmSetting.setShakeAlarm(IsShake);
                userAlarmSetting.setShift(IsShift);

                userAlarmSetting.setParentId(ParentID);
                userAlarmSetting.setIsSelected(IsSelected);
                userAlarmSetting.setLevel(Level);
            }
            cursor.close();
        }

        return userAlarmSetting;
    }

    /**
     * 查询用户对应的树节点
     */
    public SelectionRef getUserItem(int userID){
        SQLiteDatabase db= databaseHelper.getReadableDatabase();
        // Both objects exist from the start, so a missing user yields an empty SelectionRef rather
        // than null, and App.putContact is not called for it.
        UserAlarmSetting userAlarmSetting = new UserAlarmSetting();
        SelectionRef selectionRef = new SelectionRef();
        if(db.isOpen()){
            String sql="select * from Users where UserID = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userID)});

            if(null != cursor && cursor.moveToFirst()) {
                // The mapping repeats getUser. The full object is not returned, though; it only
                // reaches App.putContact below, and the caller sees the node.
                int Rid = cursor.getInt(cursor.getColumnIndex("UserID"));
                String UserName = cursor.getString(cursor.getColumnIndex("UserName"));
                String LoginName = cursor.getString(cursor.getColumnIndex("LoginName"));
                String HeadImg = cursor.getString(cursor.getColumnIndex("HeadImg"));
                String FirstName = cursor.getString(cursor.getColumnIndex("FirstName"));
                String CellPhone = cursor.getString(cursor.getColumnIndex("CellPhone"));
                String PrimaryEmail = cursor.getString(cursor.getColumnIndex("PrimaryEmail"));
                String Address = cursor.getString(cursor.getColumnIndex("Address"));

                String IsSOS = cursor.getString(cursor.getColumnIndex("IsSOS"));
                String IsVibrate = cursor.getString(cursor.getColumnIndex("IsVibrate"));
                String IsOffLine = cursor.getString(cursor.getColumnIndex("IsOffLine"));
                String IsLowbat = cursor.getString(cursor.getColumnIndex("IsLowbat"));
                String IsPowerOff = cursor.getString(cursor.getColumnIndex("IsPowerOff"));

                String IsEnter = cursor.getString(cursor.getColumnIndex("IsEnter"));
                String IsExit = cursor.getString(cursor.getColumnIndex("IsExit"));
                String IsExpired = cursor.getString(cursor.getColumnIndex("IsExpired"));

                String IsOpen = cursor.getString(cursor.getColumnIndex("IsOpen"));
                String IsSound = cursor.getString(cursor.getColumnIndex("IsSound"));
                String IsShake = cursor.getString(cursor.getColumnIndex("IsShake"));
                String IsShift = cursor.getString(cursor.getColumnIndex("IsShift"));

                String ParentID = cursor.getString(cursor.getColumnIndex("ParentID"));
                String IsSelected = cursor.getString(cursor.getColumnIndex("IsSelected"));
                int Level = cursor.getInt(cursor.getColumnIndex("Level"));

                userAlarmSetting.setUserId(Rid);
                userAlarmSetting.setUserName(UserName);
                userAlarmSetting.setLoginName(LoginName);
                userAlarmSetting.setAvatar(HeadImg);
                userAlarmSetting.setNickname(FirstName);
                userAlarmSetting.setPhone(CellPhone);
                userAlarmSetting.setEmail(PrimaryEmail);
                userAlarmSetting.setAddress(Address);

                userAlarmSetting.setSosAlarm(IsSOS);
                userAlarmSetting.setVibrateAlarm(IsVibrate);
                userAlarmSetting.setOfflineAlarm(IsOffLine);
                userAlarmSetting.setLowPowerAlarm(IsLowbat);
                userAlarmSetting.setPowerOffAlarm(IsPowerOff);

                userAlarmSetting.setEntryFenceAlarm(IsEnter);
                userAlarmSetting.setExitFenceAlarm(IsExit);
                userAlarmSetting.setExpireAlarm(IsExpired);

                userAlarmSetting.setNotificationOn(IsOpen);
                userAlarmSetting.setSoundAlarm(IsSound);
                userAlarmSetting.setShakeAlarm(IsShake);
                userAlarmSetting.setShift(IsShift);

                userAlarmSetting.setParentId(ParentID);
                userAlarmSetting.setIsSelected(IsSelected);
                userAlarmSetting.setLevel(Level);

                // Node fields are filled exactly as in getUsersByParent, including the ParentID
                // parsing and the "1" test for selection.
                selectionRef.type = 0;
                selectionRef.id = userAlarmSetting.getUserId();
                App.getInstance().putContact(userAlarmSetting);
                selectionRef.level = userAlarmSetting.getLevel();
                if(!TextUtils.isEmpty(userAlarmSetting.getParentId())) {
                    selectionRef.parentId = Integer.valueOf(userAlarmSetting.getParentId());
                }
                selectionRef.selected = userAlarmSetting.getIsSelected().equals("1");
            }
            cursor.close();
        }

        return selectionRef;
    }

    /**
     * 判断对象是否存在
     */
    public boolean hasUser(int userID){
        // Only existence is checked; the cursor is closed on both paths before returning.
        SQLiteDatabase db= databaseHelper.getReadableDatabase();
        if(db.isOpen()){
            String sql="select * from Users where UserID = ?";
            // The full row is fetched only to learn whether moveToFirst succeeds; no column is
            // read.
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userID)});

            if(null != cursor && cursor.moveToFirst()) {
                cursor.close();
                return true;
            }
            cursor.close();
        }

        return false;
    }

    /**
     * 更新表
     */
    public void updateUser(int userID,UserAlarmSetting userAlarmSetting){
        SQLiteDatabase db= databaseHelper.getWritableDatabase();
        ContentValues values=new ContentValues();

        // The row is chosen by the userID argument but UserID is written from the object, so
        // passing two different ids changes that row's UserID to the object's value.
        values.put("UserID", userAlarmSetting.getUserId());
        if (userAlarmSetting.getUserName() != null)values.put("UserName", userAlarmSetting.getUserName());
        if (userAlarmSetting.getLoginName() != null)values.put("LoginName", userAlarmSetting.getLoginName());
        if (userAlarmSetting.getAvatar() != null)values.put("HeadImg", userAlarmSetting.getAvatar());
        if (userAlarmSetting.getNickname() != null)values.put("FirstName", userAlarmSetting.getNickname());
        if (userAlarmSetting.getPhone() != null)values.put("CellPhone", userAlarmSetting.getPhone());
        if (userAlarmSetting.getEmail() != null)values.put("PrimaryEmail", userAlarmSetting.getEmail());
        if (userAlarmSetting.getAddress() != null)values.put("Address", userAlarmSetting.getAddress());

        // Every text column follows the same rule: a null getter leaves the column out, and update
        // then keeps its stored value, unlike replace in saveUser.
        if (userAlarmSetting.getSosAlarm() != null)values.put("IsSOS", userAlarmSetting.getSosAlarm());
        if (userAlarmSetting.getVibrateAlarm() != null)values.put("IsVibrate", userAlarmSetting.getVibrateAlarm());
        if (userAlarmSetting.getOfflineAlarm() != null)values.put("IsOffLine", userAlarmSetting.getOfflineAlarm());
        if (userAlarmSetting.getLowPowerAlarm() != null)values.put("IsLowbat", userAlarmSetting.getLowPowerAlarm());
        if (userAlarmSetting.getPowerOffAlarm() != null)values.put("IsPowerOff", userAlarmSetting.getPowerOffAlarm());

        if (userAlarmSetting.getEntryFenceAlarm() != null)values.put("IsEnter", userAlarmSetting.getEntryFenceAlarm());
        if (userAlarmSetting.getExitFenceAlarm() != null)values.put("IsExit", userAlarmSetting.getExitFenceAlarm());
        if (userAlarmSetting.getExpireAlarm() != null)values.put("IsExpired", userAlarmSetting.getExpireAlarm());

        if (userAlarmSetting.getNotificationOn() != null)values.put("IsOpen", userAlarmSetting.getNotificationOn());
        if (userAlarmSetting.getSoundAlarm() != null)values.put("IsSound", userAlarmSetting.getSoundAlarm());
        if (userAlarmSetting.getShakeAlarm() != null)values.put("IsShake", userAlarmSetting.getShakeAlarm());
        if (userAlarmSetting.getShift() != null)values.put("IsShift", userAlarmSetting.getShift());

        if (userAlarmSetting.getParentId() != null)values.put("ParentID", userAlarmSetting.getParentId());
        if(userAlarmSetting.getIsSelected() != null)values.put("IsSelected", userAlarmSetting.getIsSelected());

        // Level is written unconditionally, unlike the text fields, so it always replaces the
        // stored value.
        values.put("Level", userAlarmSetting.getLevel());

        // Rows are matched by the userID argument; if none match, nothing changes and no row is
        // inserted.
        if(db.isOpen())
            db.update("Users",values,"UserID = ?",new String[]{String.valueOf(userID)});
    }

    /**
     * 更新表
     */
    public void updateUserValues(int userID,ContentValues values){
        // Writes exactly the columns the caller put into values and leaves the rest of the row as
        // it is; for example, a values object holding only IsSelected changes just the selection.
        SQLiteDatabase db= databaseHelper.getWritableDatabase();
        if(db.isOpen())
            db.update("Users",values,"UserID = ?",new String[]{String.valueOf(userID)});
    }

    /**
     * 清空表
     */
    public void deleteAllUsers(){
        // A null where clause removes every row in Users.
        SQLiteDatabase db= databaseHelper.getWritableDatabase();
        if(db.isOpen())
            db.delete("Users",null,null);
    }

    /**
     * 保存对象
     */
    public void saveUser(UserAlarmSetting userAlarmSetting){
        SQLiteDatabase db= databaseHelper.getWritableDatabase();
        // Builds the same values as updateUser, skipping null text fields and always writing
        // UserID and Level, but sends them to replace instead of update.
        ContentValues values=new ContentValues();

        values.put("UserID", userAlarmSetting.getUserId());
        if (userAlarmSetting.getUserName() != null)values.put("UserName", userAlarmSetting.getUserName());
        if (userAlarmSetting.getLoginName() != null)values.put("LoginName", userAlarmSetting.getLoginName());
        if (userAlarmSetting.getAvatar() != null)values.put("HeadImg", userAlarmSetting.getAvatar());
        if (userAlarmSetting.getNickname() != null)values.put("FirstName", userAlarmSetting.getNickname());
        if (userAlarmSetting.getPhone() != null)values.put("CellPhone", userAlarmSetting.getPhone());
        if (userAlarmSetting.getEmail() != null)values.put("PrimaryEmail", userAlarmSetting.getEmail());
        if (userAlarmSetting.getAddress() != null)values.put("Address", userAlarmSetting.getAddress());

        if (userAlarmSetting.getSosAlarm() != null)values.put("IsSOS", userAlarmSetting.getSosAlarm());
        if (userAlarmSetting.getVibrateAlarm() != null)values.put("IsVibrate", userAlarmSetting.getVibrateAlarm());
        if (userAlarmSetting.getOfflineAlarm() != null)values.put("IsOffLine", userAlarmSetting.getOfflineAlarm());
        if (userAlarmSetting.getLowPowerAlarm() != null)values.put("IsLowbat", userAlarmSetting.getLowPowerAlarm());
        if (userAlarmSetting.getPowerOffAlarm() != null)values.put("IsPowerOff", userAlarmSetting.getPowerOffAlarm());

        if (userAlarmSetting.getEntryFenceAlarm() != null)values.put("IsEnter", userAlarmSetting.getEntryFenceAlarm());
        if (userAlarmSetting.getExitFenceAlarm() != null)values.put("IsExit", userAlarmSetting.getExitFenceAlarm());
        if (userAlarmSetting.getExpireAlarm() != null)values.put("IsExpired", userAlarmSetting.getExpireAlarm());

        if (userAlarmSetting.getNotificationOn() != null)values.put("IsOpen", userAlarmSetting.getNotificationOn());
        if (userAlarmSetting.getSoundAlarm() != null)values.put("IsSound", userAlarmSetting.getSoundAlarm());
        if (userAlarmSetting.getShakeAlarm() != null)values.put("IsShake", userAlarmSetting.getShakeAlarm());
        if (userAlarmSetting.getShift() != null)values.put("IsShift", userAlarmSetting.getShift());

        if (userAlarmSetting.getParentId() != null)values.put("ParentID", userAlarmSetting.getParentId());
        if(userAlarmSetting.getIsSelected() != null)values.put("IsSelected", userAlarmSetting.getIsSelected());

        values.put("Level", userAlarmSetting.getLevel());

        // replace inserts the row; if it clashes with a unique key in Users the old row is deleted
        // first, so columns omitted for null getters take their defaults rather than keeping
        // earlier values.
        if(db.isOpen())
            db.replace("Users", null, values);
    }

}
