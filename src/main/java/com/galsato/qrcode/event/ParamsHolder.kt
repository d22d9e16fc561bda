package com.galsato.qrcode.event

/**
 * EventBus message; code tells subscribers what happened.
 */
class ParamsHolder(val code: Int)
