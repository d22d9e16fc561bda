/*
 * Holds one observable string for a screen, kept across configuration changes.
 */
package com.galsato.qrcode.model.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class StringViewModel(application: Application) : AndroidViewModel(application) {

    val text = MutableLiveData<String>()

}
