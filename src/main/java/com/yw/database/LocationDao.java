/*
 * Reads and writes device location rows in the Locations table of the app's SQLite database.
 * getLocation runs a parameterised select on DeviceID and copies the first matching row, column by
 * column, into a DeviceLocation. saveLocation goes the other way, building ContentValues from a
 * DeviceLocation and handing them to replace. Both methods take their database handle from the
 * helper set in the constructor. When that handle is not open, getLocation returns null and
 * saveLocation does nothing.
 */
package com.yw.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yw.model.DeviceLocation;
import com.yw.utils.App;

/**
 * 位置信息表
 */
public class LocationDao {

    /**
     * Helper behind every database handle in this class. The constructor sets it from the
     * application context held by App, so a LocationDao can be created without passing a Context.
     */
    private DatabaseHelper databaseHelper;

    public LocationDao(){
        databaseHelper = DatabaseHelper.getInstance(App.getInstance().getAppContext());
    }

    /**
     * 查询设备最后上报数据
     */
    public DeviceLocation getLocation(int deviceID){
        SQLiteDatabase db= databaseHelper.getReadableDatabase();
        // Stays null unless a row matches, so callers must handle null both for an unknown device
        // and for a database that is not open.
        DeviceLocation location = null;
        if(db.isOpen()){
            String sql="select * from Locations where DeviceID = ?";
            // The id is bound as a text argument rather than spliced into the SQL; for example,
            // deviceID 42 becomes the argument "42".
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(deviceID)});
            // Only the first matching row is read; any further rows with the same DeviceID are
            // ignored.
            if(null != cursor && cursor.moveToFirst()){
                location = new DeviceLocation();

                int Rid = cursor.getInt(cursor.getColumnIndex("DeviceID"));
                String DeviceName = cursor.getString(cursor.getColumnIndex("DeviceName"));
                String DeviceUtcDate = cursor.getString(cursor.getColumnIndex("DeviceUtcDate"));
                double Latitude = cursor.getDouble(cursor.getColumnIndex("Latitude"));
                double Longitude = cursor.getDouble(cursor.getColumnIndex("Longitude"));
                // OLatitude and OLongitude are a second coordinate pair kept beside Latitude and
                // Longitude and copied into OLat and OLng; saveLocation writes the same pairing
                // back, so the two places must change together.
                double OLatitude = cursor.getDouble(cursor.getColumnIndex("OLatitude"));
                double OLongitude = cursor.getDouble(cursor.getColumnIndex("OLongitude"));
                String Course = cursor.getString(cursor.getColumnIndex("Course"));
                String Speed = cursor.getString(cursor.getColumnIndex("Speed"));
                String CarNowStatus = cursor.getString(cursor.getColumnIndex("CarNowStatus"));
                String Status = cursor.getString(cursor.getColumnIndex("Status"));
                String CarStopTime = cursor.getString(cursor.getColumnIndex("CarStopTime"));
                int icon = cursor.getInt(cursor.getColumnIndex("icon"));
                int battery = cursor.getInt(cursor.getColumnIndex("battery"));
                String ServerUtcDate = cursor.getString(cursor.getColumnIndex("ServerUtcDate"));
                // The batdj column feeds BatteryLevel, which is kept apart from the battery column
                // read above.
                int batdj = cursor.getInt(cursor.getColumnIndex("batdj"));

                location.setDeviceId(Rid);
                location.setDeviceName(DeviceName);
                location.setDeviceUtcDate(DeviceUtcDate);
                location.setLatitude(Latitude);
                location.setLongitude(Longitude);
                location.setOLat(OLatitude);
                location.setOLng(OLongitude);
                location.setCourse(Course);
                location.setSpeed(Speed);
                location.setCarNowStatus(CarNowStatus);
                location.setStatus(Status);
                location.setCarStopTime(CarStopTime);
                location.setIcon(icon);
                location.setBattery(battery);
                location.setServerUtcDate(ServerUtcDate);
                location.setBatteryLevel(batdj);
            }
            cursor.close();
        }
        return location;
    }

    /**
     * 保存设备最后上报数据
     */
    public void saveLocation(DeviceLocation location){
        SQLiteDatabase db= databaseHelper.getWritableDatabase();
        // Text fields are added only when non-null, while numeric fields are always written, so a
        // null name, date, course or status leaves that column out of the values entirely.
        ContentValues values=new ContentValues();
        values.put("DeviceID", location.getDeviceId());
        if(location.getDeviceName()!=null)values.put("DeviceName", location.getDeviceName());
        if(location.getDeviceUtcDate()!=null)values.put("DeviceUtcDate", location.getDeviceUtcDate());
        values.put("Latitude",location.getLatitude());
        values.put("Longitude",location.getLongitude());
        values.put("OLatitude",location.getOLat());
        values.put("OLongitude",location.getOLng());
        if(location.getCourse()!=null)values.put("Course", location.getCourse());
        if(location.getSpeed()!=null)values.put("Speed", location.getSpeed());
        if(location.getCarNowStatus()!=null)values.put("CarNowStatus", location.getCarNowStatus());
        if(location.getStatus()!=null)values.put("Status", location.getStatus());
        if(location.getCarStopTime()!=null)values.put("CarStopTime", location.getCarStopTime());
        values.put("icon",location.getIcon());
        values.put("battery",location.getBattery());
        if(location.getServerUtcDate()!=null)values.put("ServerUtcDate", location.getServerUtcDate());
        values.put("batdj",location.getBatteryLevel());

        // replace inserts the row, and if it clashes with a unique key it deletes the old row
        // first; columns left out above then take their table defaults instead of keeping earlier
        // values.
        if(db.isOpen())
            db.replace("Locations", null, values);
    }

}
