package com.lannoren.appmakerstorenative.gadgets.forecast.model

// Named by LannorenApi for the forecast gadget; no screen of this project reads it.
class ForecastItem
