// Stands in for the app's PHP backend, which can't be had: a small in-memory HTTP server that
// serves the app's api/*.php endpoints from its own state. This file holds the server and routing.
package com.lornetra.pms.standin

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import okhttp3.MultipartReader
import okio.Buffer

val ALL = setOf("client", "employee", "admin")
val STAFF = setOf("employee", "admin")
val CLIENT = setOf("client")
val EMPLOYEE = setOf("employee")
val ADMIN = setOf("admin")

/** A file sent in a multipart body. */
class Part(val filename: String, val mime: String, val bytes: ByteArray)

/** A refused request: answered with HTTP 200, success false and this message. */
class Refused(message: String) : Exception(message)

fun refuse(message: String): Nothing = throw Refused(message)
fun need(condition: Boolean, message: String) { if (!condition) refuse(message) }
fun ok(vararg pairs: Pair<String, Any?>): Map<String, Any?> = mapOf("success" to true, *pairs)
fun done(message: String) = ok("message" to message)

/** One request: its fields come from the query and from a JSON, form or multipart body. */
class Call(val fields: Map<String, Any?>, val files: Map<String, Part>, val token: String?, private val who: Person?) {
    val user: Person get() = who!!
    fun str(key: String): String? = when (val v = fields[key]) {
        is Double -> if (v % 1.0 == 0.0) v.toLong().toString() else v.toString()
        null -> null
        else -> v.toString()
    }
    fun text(key: String): String = str(key)?.trim().orEmpty()
    fun int(key: String): Int? = str(key)?.toDoubleOrNull()?.toInt()
    fun id(key: String): Int = int(key) ?: refuse("Missing $key.")
    fun dbl(key: String): Double? = str(key)?.toDoubleOrNull()
    fun bool(key: String): Boolean = str(key) in setOf("1", "true")
    fun ints(key: String): List<Int> = (fields[key] as? List<*>).orEmpty().mapNotNull { (it as? Number)?.toInt() ?: it.toString().toIntOrNull() }
}

typealias Handler = State.(Call) -> Any

/** Method and path (without "api/" and ".php") to the roles allowed and the handler; null roles = no token needed. */
class Router {
    val routes = HashMap<String, Pair<Set<String>?, Handler>>()
    fun get(path: String, roles: Set<String>?, handler: Handler) { routes["GET $path"] = roles to handler }
    fun post(path: String, roles: Set<String>?, handler: Handler) { routes["POST $path"] = roles to handler }
}

class BackendStandIn {
    val state = State()
    private val gson = Gson()
    private val router = Router().apply { account(); client(); employee(); chat(); groups(); admin() }
    private var server: HttpServer? = null

    /** Starts on 127.0.0.1 at a free port and returns the base URL, ending in "/". */
    fun start(): String {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/") { exchange -> exchange.use { serve(it) } }
        http.start()
        server = http
        state.base = "http://127.0.0.1:${http.address.port}/"
        return state.base
    }

    fun shutdown() { server?.stop(0); server = null }

    private fun serve(ex: HttpExchange) {
        val path = ex.requestURI.path.removePrefix("/")
        val body = ex.requestBody.readBytes()
        val (status, type, bytes) = if (path.startsWith("api/")) {
            val (code, reply) = try { answer(ex, path, body) } catch (e: Exception) { 500 to mapOf("success" to false, "message" to "Server error: $e") }
            Triple(code, "application/json; charset=utf-8", gson.toJson(reply).toByteArray())
        } else synchronized(state) { state.files[path] }?.let { Triple(200, it.mime, it.bytes) }
            ?: Triple(404, "text/plain", "Not found".toByteArray())
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun answer(ex: HttpExchange, path: String, body: ByteArray): Pair<Int, Any> {
        val key = ex.requestMethod + " " + path.removePrefix("api/").removeSuffix(".php")
        val (roles, handler) = router.routes[key] ?: return 404 to mapOf("success" to false, "message" to "Unknown endpoint.")
        val header = ex.requestHeaders.getFirst("Authorization") ?: ex.requestHeaders.getFirst("X-Auth-Token")
        val token = header?.removePrefix("Bearer ")?.trim()
        val fields = HashMap<String, Any?>()
        val files = HashMap<String, Part>()
        ex.requestURI.rawQuery?.let { fields += form(it) }
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        when {
            body.isEmpty() -> Unit
            type.startsWith("application/json") ->
                fields += gson.fromJson<Map<String, Any?>>(String(body), object : TypeToken<Map<String, Any?>>() {}.type) ?: emptyMap()
            type.startsWith("application/x-www-form-urlencoded") -> fields += form(String(body))
            type.startsWith("multipart/") -> MultipartReader(Buffer().write(body), type.substringAfter("boundary=").trim('"')).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    val disposition = part.headers["Content-Disposition"].orEmpty()
                    val name = Regex("\\bname=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: continue
                    val filename = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                    val bytes = part.body.readByteArray()
                    if (filename == null) fields[name] = String(bytes)
                    else files[name] = Part(filename, part.headers["Content-Type"] ?: "application/octet-stream", bytes)
                }
            }
        }
        synchronized(state) {
            val user = token?.let { state.sessions[it] }?.let { id -> state.people.first { it.id == id } }
            if (roles != null && user == null) return 401 to mapOf("success" to false, "message" to "Unauthorized.")
            if (roles != null && user!!.role !in roles) return 200 to mapOf("success" to false, "message" to "Access denied.")
            return try {
                200 to state.handler(Call(fields, files, token, user))
            } catch (refused: Refused) {
                200 to mapOf("success" to false, "message" to refused.message)
            }
        }
    }

    private fun form(text: String): Map<String, String> = text.split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }
}
