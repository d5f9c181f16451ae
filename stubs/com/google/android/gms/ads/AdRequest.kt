// Stand-in for Google Mobile Ads' AdRequest, which no registry reachable here serves: holds nothing.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
