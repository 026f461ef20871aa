/*
 * Holds a fetched Location together with three provider flags, which isError turns into one
 * numeric status code.
 */
package com.pelrera.memorial.locationfetcher;

import android.location.Location;

public class GrabbedLocation {
    public Location location = null;
    public Boolean GPS_PROVIDER_DISABLE = false;
    public Boolean NETWORK_PROVIDER_DISABLE = false;
    public Boolean NO_PROVIDER_ENABLE = false;

    /**
     * Gives 0 whenever location is set, whatever the flags. With a null location, the checks run
     * in order no-provider (3), network (2), then GPS (1), so null with both network and GPS
     * flagged gives 2. A null location with no flags set also gives 0.
     */
    public Integer isError() {
        if (location == null) {

            if (NO_PROVIDER_ENABLE)
                return 3;
            else if (NETWORK_PROVIDER_DISABLE)
                return 2;
            else if (GPS_PROVIDER_DISABLE)
                return 1;
        }
        return 0;
    }
}
