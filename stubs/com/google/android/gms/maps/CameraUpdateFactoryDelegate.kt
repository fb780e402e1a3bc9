// Stand-in for the camera update factory delegate of the Google Maps library.
package com.google.android.gms.maps

interface CameraUpdateFactoryDelegate
