package com.galsato.qrcode.model.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData

/**
 * Keeps a private LiveData that accepts any value type; the Application comes from
 * AndroidViewModel.
 */
class AppOnlineViewModel(application: Application) : AndroidViewModel(application) {
    private val liveData : MutableLiveData<Any> = MutableLiveData()
}
