/*
 * Backs a privacy settings screen. It seeds two LiveData values from the repository when created.
 * It writes each toggle change through the repository before updating the exposed value. It
 * fetches the privacy preferences URL on a coroutine and turns the result into an open-URL event
 * or a load-error event. The nested Factory builds it around a given repository.
 */
package com.dradalor.lutronconnect.presenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.dradalor.logginglib.LutLog
import com.dradalor.lutronconnect.repositories.PrivacySettingsRepo
import com.dradalor.sharedutils.helper.ConsumableEvent
import kotlinx.coroutines.launch

class PrivacySettingsViewModel(
    val repo: PrivacySettingsRepo,
) : ViewModel() {
    private val LOGGER_TAG = PrivacySettingsViewModel::class.java.simpleName

    /**
     * Backend values
     */
    private val _appUsageDataOptedIn = MutableLiveData<Boolean>()
    private val _showAdditionalPrivacySettingsLink = MutableLiveData<Boolean>()

    /**
     * Events
     */
    private val _openUrlEvent = MutableLiveData<ConsumableEvent<String>>()
    private val _loadErrorEvent = MutableLiveData<ConsumableEvent<Unit>>()

    /**
     * This block must stay below the backing fields it assigns. Kotlin runs initializers in
     * declaration order, so moving it above them would hit fields that are still null.
     */
    init {
        // When the VM is initialized, we load the initial values from the repo
        _appUsageDataOptedIn.value = repo.initialAppUsageDataOptedIn
        _showAdditionalPrivacySettingsLink.value = repo.initialShowAdditionalPrivacySettingsLink
    }

    val appUsageDataOptedIn: LiveData<Boolean> = _appUsageDataOptedIn
    val showAdditionalPrivacySettingsLink: LiveData<Boolean> = _showAdditionalPrivacySettingsLink
    val openUrlEvent: LiveData<ConsumableEvent<String>> = _openUrlEvent
    val loadErrorEvent: LiveData<ConsumableEvent<Unit>> = _loadErrorEvent

    /**
     * Persists the new opt in state right away and updates the toggle value
     */
    fun onAppUsageDataToggle(newOptIn: Boolean) {
        LutLog.i(LOGGER_TAG, "onAppUsageDataToggle: $newOptIn")
        // The repository call comes first. If it throws, the exposed toggle value keeps its old
        // state.
        repo.onAppUsageDataToggle(newOptIn)
        _appUsageDataOptedIn.value = newOptIn
    }

    /**
     * Fetch the "Privacy preferences" link and then request to open the
     * web browser on a successful fetch
     */
    fun onAdditionalPrivacySettingsClicked() {
        // viewModelScope runs on the main dispatcher, which lets the results be posted with value.
        // The fetch is cancelled when the view model is cleared.
        viewModelScope.launch {
            try {
                val url = repo.getAdditionalPrivacySettingsUrl()
                // A null URL gives the user the same load-error event as a thrown exception.
                if (url != null) {
                    _openUrlEvent.value = ConsumableEvent(url)
                } else {
                    _loadErrorEvent.value = ConsumableEvent(Unit)
                }
            } catch (e: Exception) {
                LutLog.i(LOGGER_TAG, "Error while fetching the privacy preferences link", e)
                _loadErrorEvent.value = ConsumableEvent(Unit)
            }
        }
    }

    class Factory(
        val repo: PrivacySettingsRepo
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The cast is unchecked. This factory returns a PrivacySettingsViewModel whatever
            // class is requested.
            return PrivacySettingsViewModel(repo) as T
        }
    }

}
