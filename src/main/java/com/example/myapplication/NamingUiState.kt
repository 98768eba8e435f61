/*
 * UI states for naming: idle, loading, an error message, or success wrapping NamingResponseData.
 */
package com.example.myapplication

import com.example.myapplication.model.NamingResponseData

sealed class NamingUiState {
    object Idle : NamingUiState()
    object Loading : NamingUiState()
    data class Success(val data: NamingResponseData) : NamingUiState()
    data class Error(val message: String) : NamingUiState()
}
