/*
 * Result of a product action: a message for success or for an error.
 */
package com.lornetra.pms.trivxapp.data.repository

sealed class MyProductsActionResult {
    data class Success(val message: String) : MyProductsActionResult()
    data class Error(val message: String) : MyProductsActionResult()
}
