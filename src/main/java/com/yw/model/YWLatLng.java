/*
 * Latitude and longitude pair that can be sent in an Intent, the way Fence receives the places
 * found by SearchAddress.
 */
package com.yw.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A map-independent coordinate (degrees).
 */
public class YWLatLng implements Parcelable
{
	public double latitude;
	public double longitude;

	public YWLatLng()
	{
	}

	public YWLatLng(double latitude, double longitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	public static final Parcelable.Creator<YWLatLng> CREATOR = new Parcelable.Creator<YWLatLng>()
	{
		@Override
		public YWLatLng createFromParcel(Parcel in)
		{
			// Reads in the order writeToParcel wrote, latitude then longitude. Java evaluates
			// arguments left to right, which keeps that order.
			return new YWLatLng(in.readDouble(), in.readDouble());
		}

		@Override
		public YWLatLng[] newArray(int size)
		{
			return new YWLatLng[size];
		}
	};
}
