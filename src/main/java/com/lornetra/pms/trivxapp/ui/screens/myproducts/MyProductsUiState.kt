/*
 * Holds one immutable snapshot of the products screen: the list data and its load status, plus the
 * renewal submit status.
 */
package com.lornetra.pms.trivxapp.ui.screens.myproducts

import com.lornetra.pms.trivxapp.data.model.CompanyAccount
import com.lornetra.pms.trivxapp.data.model.MyProductItem

data class MyProductsUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val products: List<MyProductItem> = emptyList(),
    val bankAccounts: List<CompanyAccount> = emptyList(),
    val errorMessage: String? = null,

    val isSubmitting: Boolean = false,
    val submitError: String? = null,
    val submitSuccess: String? = null
)
