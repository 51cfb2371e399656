/*
 * Fetches the latest version info once from ApiService and exposes it as a StateFlow, where null
 * means no dialog should be shown. checkForUpdate starts the request and dismiss clears the value.
 */
package com.dallaria.wetalk.ui.update

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dallaria.wetalk.data.api.ApiService
import com.dallaria.wetalk.data.model.AppVersionResponse
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@HiltViewModel
class AppUpdateViewModel @Inject constructor(
    private val api: ApiService
) : ViewModel() {

    /**
     * Set before the launch, so later calls on this ViewModel never send a second request, even if
     * the first one failed.
     */
    private var checked = false

    private val _updateInfo = MutableStateFlow<AppVersionResponse?>(null)
    val updateInfo = _updateInfo.asStateFlow()

    fun checkForUpdate() {
        if (checked) return
        checked = true
        viewModelScope.launch {
            try {
                val resp = api.getAppVersion()
                // 5 is the version code of this build
                if (resp.success && resp.versionCode > 5) {
                    // Only a successful response with a versionCode above 5 is published. A
                    // versionCode of 5 or an unsuccessful response leaves the value null.
                    _updateInfo.value = resp
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Clearing to null hides the dialog, and because checked stays true it does not come back for
     * this ViewModel.
     */
    fun dismiss() { _updateInfo.value = null }
}
