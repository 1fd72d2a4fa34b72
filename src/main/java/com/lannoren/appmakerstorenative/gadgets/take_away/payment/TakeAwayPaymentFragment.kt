package com.lannoren.appmakerstorenative.gadgets.take_away.payment

// Named by LannorenApi for the take-away payments; no screen of this project reads them.
class TakeAwayPaymentFragment {
    /**
     * Both classes are empty and keep no response data.
     */
    class MidtransResponse
    class VippsResponse
}
