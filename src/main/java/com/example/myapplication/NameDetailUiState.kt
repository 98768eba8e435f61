/*
 * UI states for name details: idle, loading, an error message, or success carrying HTML content
 * with its NameResult.
 */
package com.example.myapplication

import com.example.myapplication.model.NameResult

sealed interface NameDetailUiState {
    object Idle : NameDetailUiState
    object Loading : NameDetailUiState
    data class Success(val htmlContent: String, val nameResult: NameResult) : NameDetailUiState
    data class Error(val message: String) : NameDetailUiState
}
