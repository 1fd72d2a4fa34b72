package com.lannoren.appmakerstorenative.gadgets.take_away

// Named by LannorenApi for the take-away gadget; no screen of this project reads it.
class TakeAwayGadgetItemWrapper
