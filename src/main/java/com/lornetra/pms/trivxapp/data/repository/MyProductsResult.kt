/*
 * Result of loading products: the data on success, otherwise a message.
 */
package com.lornetra.pms.trivxapp.data.repository

sealed class MyProductsResult {
    data class Success(val data: MyProductsData) : MyProductsResult()
    data class Error(val message: String) : MyProductsResult()
}
