/*
 * Holds the product list together with the company bank accounts, both loaded by a single fetch.
 */
package com.lornetra.pms.trivxapp.data.repository

import com.lornetra.pms.trivxapp.data.model.CompanyAccount
import com.lornetra.pms.trivxapp.data.model.MyProductItem

data class MyProductsData(
    val products: List<MyProductItem>,
    val bankAccounts: List<CompanyAccount>
)
