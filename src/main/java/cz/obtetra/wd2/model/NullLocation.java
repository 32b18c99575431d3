/*
 * A Location with fixed coordinates, provider "Dummy" and time 0. DataModel uses one at 0, 0 when
 * no real fix exists.
 */
package cz.obtetra.wd2.model;

import android.location.Location;

public class NullLocation
	extends Location
{
	/**
	 * Returns a new instance at a fixed coordinate pair.
	 */
	public static Location getPrague()
	{
		return new NullLocation( 50.024761, 14.774844 );
	}

	double latitude;
	double longitude;

	public NullLocation( double latitude, double longitude )
	{
		super( "" );

		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String getProvider()
	{
		return "Dummy";
	}

	@Override
	public long getTime()
	{
		return 0;
	}

	@Override
	public double getLatitude()
	{
		return latitude;
	}

	@Override
	public double getLongitude()
	{
		return longitude;
	}
}
