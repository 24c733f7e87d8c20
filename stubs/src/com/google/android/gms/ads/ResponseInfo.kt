// Stand-in for Google Mobile Ads' ResponseInfo: which adapter filled an ad, and the response's id.
package com.google.android.gms.ads

class ResponseInfo(val mediationAdapterClassName: String?, val responseId: String?)
