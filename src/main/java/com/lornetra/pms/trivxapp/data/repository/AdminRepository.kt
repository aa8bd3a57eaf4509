/*
 * Wraps each admin API call so that it returns a ChatResult instead of a raw Retrofit Response or
 * a thrown exception. Every method follows the same three-way path. A 2xx response whose body has
 * success == true becomes Success. Any other response becomes Error, using the server's message if
 * it sent one and a fixed per-endpoint text if not. Any exception becomes a shared connectivity
 * Error. The list and detail fetches pass the whole response body through to the caller. The
 * create and action calls reduce it to a confirmation string. No method depends on another, so
 * they can be called in any order.
 */
package com.lornetra.pms.trivxapp.data.repository

import android.content.Context
import com.lornetra.pms.trivxapp.data.model.AdminClientCreateRequest
import com.lornetra.pms.trivxapp.data.model.AdminClientDetailResponse
import com.lornetra.pms.trivxapp.data.model.AdminClientsResponse
import com.lornetra.pms.trivxapp.data.model.AdminDashboardResponse
import com.lornetra.pms.trivxapp.data.model.AdminEmployeeCreateRequest
import com.lornetra.pms.trivxapp.data.model.AdminEmployeeDetailResponse
import com.lornetra.pms.trivxapp.data.model.AdminEmployeesResponse
import com.lornetra.pms.trivxapp.data.model.AdminInvoicesResponse
import com.lornetra.pms.trivxapp.data.model.AdminLeaveActionRequest
import com.lornetra.pms.trivxapp.data.model.AdminLeavesResponse
import com.lornetra.pms.trivxapp.data.model.AdminPerformanceResponse
import com.lornetra.pms.trivxapp.data.model.AdminProjectDetailResponse
import com.lornetra.pms.trivxapp.data.model.AdminProjectsResponse
import com.lornetra.pms.trivxapp.data.model.AdminTasksResponse
import com.lornetra.pms.trivxapp.data.model.AdminTransactionsResponse
import com.lornetra.pms.trivxapp.data.model.AdminUpdateCreateRequest
import com.lornetra.pms.trivxapp.data.model.AdminUpdatesResponse
import com.lornetra.pms.trivxapp.data.model.AdminWalletActionRequest
import com.lornetra.pms.trivxapp.data.model.AdminWalletRequestsResponse
import com.lornetra.pms.trivxapp.data.model.EmployeeRolesResponse
import com.lornetra.pms.trivxapp.data.network.RetrofitClient

/**
 * Thin wrapper around the admin endpoints that turns each response
 * into a [ChatResult].
 */
class AdminRepository(context: Context) {

    /**
     * The API is built from the application context, and the constructor parameter is not kept as
     * a property, so this repository holds no reference to the Context it was given.
     */
    private val api = RetrofitClient.create(context.applicationContext)

    /**
     * The success test needs both a 2xx status and body.success == true. For example, HTTP 200
     * with success=false and message "Session expired" gives Error("Session expired"). An HTTP 500
     * usually leaves body() null, so the fixed text below is used instead.
     */
    suspend fun fetchDashboard(): ChatResult<AdminDashboardResponse> = try {
        val response = api.getAdminDashboard()
        val body = response.body()
        // A body that is present but has success false or null fails this check just as a missing
        // body does, so a non-null body alone never counts as success.
        if (response.isSuccessful && body?.success == true) {
            ChatResult.Success(body)
        } else {
            ChatResult.Error(body?.message ?: "Could not load dashboard.")
        }
    } catch (e: Exception) {
        // Any exception thrown by the call lands here, not only network failures but also errors
        // converting the response. All of them get the same connectivity message, and the
        // exception itself is dropped.
        ChatResult.Error("Could not reach the server. Check your internet connection.")
    }

    /**
     * The optional status filter goes straight to the API call. Null, the default, is passed
     * through unchanged.
     */
    suspend fun fetchLeaves(status: String? = null): ChatResult<AdminLeavesResponse> = try {
        val response = api.getAdminLeaves(status)
        val body = response.body()
        if (response.isSuccessful && body?.success == true) {
            ChatResult.Success(body)
        } else {
            ChatResult.Error(body?.message ?: "Could not load leave requests.")
        }
    } catch (e: Exception) {
        ChatResult.Error("Could not reach the server. Check your internet connection.")
    }

    /**
     * Unlike the fetch methods, a successful action returns only the server's confirmation text,
     * or "Updated" when the server sends none. The response body itself is not returned.
     */
    suspend fun submitLeaveAction(request: AdminLeaveActionRequest): ChatResult<String> = try {
        val response = api.submitAdminLeaveAction(request)
        val body = response.body()
        if (response.isSuccessful && body?.success == true) {
            // The check body?.success == true can only pass when body is non-null, so Kotlin
            // smart-casts body here and no safe call is needed.
            ChatResult.Success(body.message ?: "Updated")
        } else {
            // The same fallback text covers both the leave and wallet actions, so a caller cannot
            // tell from the default text alone which kind of request failed.
            ChatResult.Error(body?.message ?: "Could not update this request.")
        }
    } catch (e: Exception) {
        ChatResult.Error("Could not reach the server. Check your internet connection.")
    }

    /**
     * Works like fetchLeaves: a null status is passed through as-is, and the whole wallet-requests
     * body is returned on success.
     */
    suspend fun fetchWalletRequests(status: String? = null): ChatResult<AdminWalletRequestsResponse> = try {
        val response = api.getAdminWalletRequests(status)
        val body = response.body()
        if (response.isSuccessful && body?.success == true) {
            ChatResult.Success(body)
        } else {
            ChatResult.Error(body?.message ?: "Could not load wallet requests.")
        }
    } catch (e: Exception) {
        ChatResult.Error("Could not reach the server. Check your internet connection.")
    }

    /**
     * Mirrors submitLeaveAction for wallet requests, with the same "Updated" default on success
     * and the same error fallback.
     */
    suspend fun submitWalletAction(request: AdminWalletActionRequest): ChatResult<String> = try {
        val response = api.submitAdminWalletAction(request)
        val body = response.body()
        if (response.isSuccessful && body?.success == true) {
            ChatResult.Success(body.message ?: "Updated")
        } else {
            ChatResult.Error(body?.message ?: "Could not update this request.")
        }
    } catch (e: Exception) {
        ChatResult.Error("Could not reach the server. Check your internet connection.")
    }

    /**
     * Returns the full employee list body. No filter parameter is taken here.
     */
    suspend fun fetchEmployees(): ChatResult<AdminEmployeesResponse> = try {
        val response = api.getAdminEmployees()
        val body = response.body()
        if (response.isSuccessful && body?.success == true) {
            ChatResult.Success(body)
        } else {
            ChatResult.Error(body?.message ?: "Could not load employees.")
        }
    } catch (e: Exception) {
        ChatResult.Error("Could not reach the server. Check your internet connection.")
    }

    /**
     * The id goes unchecked to the API, so a zero or unknown id is decided by the server and
     * surfaces through the Error branch.
     */
    suspend fun fetchEmployeeDetail(id: Int): ChatResult<AdminEmployeeDetailResponse> = try {
        val response = api.getAdminEmployeeDetail(id)
        val body = response.body()
        if (response.isSuccessful && body?.success == true) {
            ChatResult.Success(body)
        } else {
            ChatResult.Error(body?.message ?: "Could not load employee.")
        }
    } catch (e: Exception) {
        ChatResult.Error("Could not reach the server. Check your internet connection.")
    }

    /**
     * Same pattern as fetchEmployees, for the client list.
     */
    suspend fun fetchClients(): ChatResult<AdminClientsResponse> = try {
        val response = api.getAdminClients()
        val body = response.body()
        if (response.isSuccessful && body?.success == true) {
            ChatResult.Success(body)
        } else {
            ChatResult.Error(body?.message ?: "Could not load clients.")
        }
    } catch (e: Exception) {
        ChatResult.Error("Could not reach the server. Check your internet connection.")
    }

    /**
     * Same as fetchEmployeeDetail: the server decides whether the id is valid.
     */
    suspend fun fetchClientDetail(id: Int): ChatResult<AdminClientDetailResponse> = try {
        val response = api.getAdminClientDetail(id)
        val body = response.body()
        if (response.isSuccessful && body?.success == true) {
            ChatResult.Success(body)
        } else {
            ChatResult.Error(body?.message ?: "Could not load client.")
        }
    } catch (e: Exception) {
        ChatResult.Error("Could not reach the server. Check your internet connection.")
    }

    /**
     * Returns the whole project list body on success.
     */
    suspend fun fetchProjects(): ChatResult<AdminProjectsResponse> = try {
        val response = api.getAdminProjects()
        val body = response.body()
        if (response.isSuccessful && body?.success == true) {
            ChatResult.Success(body)
        } else {
            ChatResult.Error(body?.message ?: "Could not load projects.")
        }
    } catch (e: Exception) {
        ChatResult.Error("Could not reach the server. Check your internet connection.")
    }

    /**
     * The project id is passed through unchanged. Any rejection comes back as the server's message
     * or "Could not load project."
     */
    suspend fun fetchProjectDetail(id: Int): ChatResult<AdminProjectDetailResponse> = try {
        val response = api.getAdminProjectDetail(id)
        val body = response.body()
        if (response.isSuccessful && body?.success == true) {
            ChatResult.Success(body)
        } else {
            ChatResult.Error(body?.message ?: "Could not load project.")
        }
    } catch (e: Exception) {
        ChatResult.Error("Could not reach the server. Check your internet connection.")
    }

    /**
     * Both filters are optional and default to null. They are passed by position as (type,
     * sourceType), so reordering these parameters would silently swap the filters sent to the API.
     */
    suspend fun fetchTransactions(
        type: String? = null,
        sourceType: String? = null,
    ): ChatResult<AdminTransactionsResponse> = try {
        val response = api.getAdminTransactions(type, sourceType)
        val body = response.body()
        if (response.isSuccessful && body?.success == true) {
            ChatResult.Success(body)
        } else {
            ChatResult.Error(body?.message ?: "Could not load transactions.")
        }
    } catch (e: Exception) {
        ChatResult.Error("Could not reach the server. Check your internet connection.")
    }

    /**
     * Fetches tasks with no filters and returns the whole response body.
     */
    suspend fun fetchTasks(): ChatResult<AdminTasksResponse> = try {
        val response = api.getAdminTasks()
        val body = response.body()
        if (response.isSuccessful && body?.success == true) {
            ChatResult.Success(body)
        } else {
            ChatResult.Error(body?.message ?: "Could not load tasks.")
        }
    } catch (e: Exception) {
        ChatResult.Error("Could not reach the server. Check your internet connection.")
    }

    /**
     * Fetches invoices with no filters and returns the whole response body.
     */
    suspend fun fetchInvoices(): ChatResult<AdminInvoicesResponse> = try {
        val response = api.getAdminInvoices()
        val body = response.body()
        if (response.isSuccessful && body?.success == true) {
            ChatResult.Success(body)
        } else {
            ChatResult.Error(body?.message ?: "Could not load invoices.")
        }
    } catch (e: Exception) {
        ChatResult.Error("Could not reach the server. Check your internet connection.")
    }

    /**
     * Reads the posted updates. createUpdate below is the write side of the same feature.
     */
    suspend fun fetchUpdates(): ChatResult<AdminUpdatesResponse> = try {
        val response = api.getAdminUpdates()
        val body = response.body()
        if (response.isSuccessful && body?.success == true) {
            ChatResult.Success(body)
        } else {
            ChatResult.Error(body?.message ?: "Could not load updates.")
        }
    } catch (e: Exception) {
        ChatResult.Error("Could not reach the server. Check your internet connection.")
    }

    /**
     * On success the caller receives the server's message, or "Update posted" when the message is
     * null, not the created update.
     */
    suspend fun createUpdate(request: AdminUpdateCreateRequest): ChatResult<String> = try {
        val response = api.createAdminUpdate(request)
        val body = response.body()
        if (response.isSuccessful && body?.success == true) {
            ChatResult.Success(body.message ?: "Update posted")
        } else {
            ChatResult.Error(body?.message ?: "Could not post update.")
        }
    } catch (e: Exception) {
        ChatResult.Error("Could not reach the server. Check your internet connection.")
    }

    /**
     * Returns the performance body unchanged. Any aggregation is left to the server.
     */
    suspend fun fetchPerformance(): ChatResult<AdminPerformanceResponse> = try {
        val response = api.getAdminPerformance()
        val body = response.body()
        if (response.isSuccessful && body?.success == true) {
            ChatResult.Success(body)
        } else {
            ChatResult.Error(body?.message ?: "Could not load performance.")
        }
    } catch (e: Exception) {
        ChatResult.Error("Could not reach the server. Check your internet connection.")
    }

    /**
     * Loads the role list, usually needed before an AdminEmployeeCreateRequest can be filled in.
     * This method does not enforce that order.
     */
    suspend fun fetchEmployeeRoles(): ChatResult<EmployeeRolesResponse> = try {
        val response = api.getEmployeeRoles()
        val body = response.body()
        if (response.isSuccessful && body?.success == true) {
            ChatResult.Success(body)
        } else {
            ChatResult.Error(body?.message ?: "Could not load roles.")
        }
    } catch (e: Exception) {
        ChatResult.Error("Could not reach the server. Check your internet connection.")
    }

    /**
     * Reports success as a message string, "Employee created" by default. The new employee's data
     * is not returned, so callers have to refetch the list to see it.
     */
    suspend fun createEmployee(request: AdminEmployeeCreateRequest): ChatResult<String> = try {
        val response = api.createEmployee(request)
        val body = response.body()
        if (response.isSuccessful && body?.success == true) {
            ChatResult.Success(body.message ?: "Employee created")
        } else {
            ChatResult.Error(body?.message ?: "Could not create employee.")
        }
    } catch (e: Exception) {
        ChatResult.Error("Could not reach the server. Check your internet connection.")
    }

    /**
     * Same contract as createEmployee: a confirmation string on success, "Client created" by
     * default, and no client data returned.
     */
    suspend fun createClient(request: AdminClientCreateRequest): ChatResult<String> = try {
        val response = api.createClient(request)
        val body = response.body()
        if (response.isSuccessful && body?.success == true) {
            ChatResult.Success(body.message ?: "Client created")
        } else {
            ChatResult.Error(body?.message ?: "Could not create client.")
        }
    } catch (e: Exception) {
        // The final catch maps every failure to the same connectivity text, as every method above
        // does.
        ChatResult.Error("Could not reach the server. Check your internet connection.")
    }
}
