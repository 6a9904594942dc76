/*
 * Location listener that acts on its first location update by unregistering itself through
 * removeUpdates on a_4.e_3 and passing the Location to a.access$4800; the provider and status
 * callbacks do nothing.
 */
package cn.jpush.android.a;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class b
implements LocationListener
{

	final a a_4;

	b(a a1)
	{
		a_4 = a1;
	}

	@Override
	public final void onLocationChanged(Location location)
	{
		// one-shot listener: stop updates after the first fix
		a_4.e_3.removeUpdates(this);
		a.access$4800(a_4, location);
	}

	@Override
	public final void onProviderDisabled(String s)
	{
	}

	@Override
	public final void onProviderEnabled(String s)
	{
	}

	@Override
	public final void onStatusChanged(String s, int i, Bundle bundle)
	{
	}
}
