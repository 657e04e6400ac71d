/*
 * Lets ViewModelProvider build HistoryViewModel with the given API interface.
 */
package history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import watch.kino.api.ApiInterface

class HistoryViewModelFactory(val apiInterface: ApiInterface) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any requested class that HistoryViewModel cannot be assigned to is rejected with
        // IllegalArgumentException.
        if (modelClass.isAssignableFrom(HistoryViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return HistoryViewModel(apiInterface) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
