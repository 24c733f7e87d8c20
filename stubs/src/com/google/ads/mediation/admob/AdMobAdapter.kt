// Stand-in for Google Mobile Ads' AdMob adapter: the class that keys AdMob's network extras bundle.
package com.google.ads.mediation.admob

class AdMobAdapter
