/*
 * Success carries the returned data; Error carries a message for display.
 */
package com.lornetra.pms.trivxapp.data.repository

sealed class ChatResult<out T> {
    data class Success<T>(val data: T) : ChatResult<T>()
    data class Error(val message: String) : ChatResult<Nothing>()
}
