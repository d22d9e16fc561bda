/*
 * Application-scoped ViewModel holding a private, untyped LiveData that starts with no value.
 */
package com.galsato.qrcode.model.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class AppOnlineViewModel(application: Application) : AndroidViewModel(application) {
    private val liveData : MutableLiveData<Any> = MutableLiveData()
}
