// Stand-in for d_2 of the Google Maps library: the camera update factory delegate.
package ua

interface d_2
