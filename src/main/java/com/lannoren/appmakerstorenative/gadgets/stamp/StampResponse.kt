package com.lannoren.appmakerstorenative.gadgets.stamp

// Named by LannorenApi for the stamp gadget; no screen of this project reads it.
class StampResponse {
    /**
     * Empty, so it keeps no data of its own.
     */
    class StampCreate
}
