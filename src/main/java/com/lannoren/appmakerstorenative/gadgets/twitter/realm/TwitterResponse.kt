package com.lannoren.appmakerstorenative.gadgets.twitter.realm

// Named by LannorenApi for the twitter gadget; no screen of this project reads it.
class TwitterResponse {
    /**
     * Empty like its outer class, so it keeps no data.
     */
    class TwitterResponseList
}
