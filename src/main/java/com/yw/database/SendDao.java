/*
 * Records command sends for each device in the Sends table and lists them back for one device.
 * saveSend maps an ItemRecord onto the imei, time, sendtype, command and description columns, and
 * getSends reverses that mapping.
 */
package com.yw.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yw.model.ItemRecord;
import com.yw.utils.App;

import java.util.ArrayList;
import java.util.List;

/**
 * 指令发送记录
 */
public class SendDao {

    private DatabaseHelper databaseHelper;

    public SendDao(Context context){
        // Database access goes through the helper obtained from App's application context, as in
        // the other DAOs.
        databaseHelper = DatabaseHelper.getInstance(App.getInstance().getAppContext());
    }

    /**
     * 保存指令发送记录
     */
    public void saveSend(ItemRecord send){
        SQLiteDatabase db= databaseHelper.getWritableDatabase();
        // Optional text fields are omitted when null, while deviceId and sendMode are always
        // written.
        ContentValues values=new ContentValues();
        values.put("imei",send.deviceId);
        if(send.sendTime!=null)values.put("time",send.sendTime);
        values.put("sendtype", send.sendMode);
        if(send.commandKey!=null)values.put("command",send.commandKey);
        if(send.content!=null) values.put("description",send.content);

        if(db.isOpen())
            db.replace("Sends", null, values);
    }

    /**
     * 查询设备的指令发送记录 (the imei column holds the device id), newest first
     */
    public List<ItemRecord> getSends(int deviceId){
        SQLiteDatabase db= databaseHelper.getReadableDatabase();
        List<ItemRecord> sends = new ArrayList<>();
        if(db.isOpen()){
            // The id is bound as text, so 7 becomes "7" and is compared with the imei column; time
            // desc puts the largest stored time value first.
            Cursor cursor = db.rawQuery("select * from Sends where imei = ? order by time desc", new String[]{String.valueOf(deviceId)});
            while(cursor.moveToNext()){
                ItemRecord send = new ItemRecord();
                // deviceId is set from the argument rather than read back from the row, because
                // every row returned matched that id.
                send.deviceId = deviceId;
                send.sendTime = cursor.getString(cursor.getColumnIndex("time"));
                send.sendMode = cursor.getInt(cursor.getColumnIndex("sendtype"));
                send.commandKey = cursor.getString(cursor.getColumnIndex("command"));
                send.content = cursor.getString(cursor.getColumnIndex("description"));
                sends.add(send);
            }
            cursor.close();
        }
        return sends;
    }

}
