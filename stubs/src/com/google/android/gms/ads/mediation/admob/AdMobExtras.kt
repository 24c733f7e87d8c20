// Stand-in for Google Mobile Ads' AdMobExtras: AdMob's network extras.
package com.google.android.gms.ads.mediation.admob

import android.os.Bundle

class AdMobExtras(val extras: Bundle)
